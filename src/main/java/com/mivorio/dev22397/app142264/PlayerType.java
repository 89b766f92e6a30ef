package com.mivorio.dev22397.app142264;

/**
 * How a remote episode is played, as the preferences choose it: streamed at once, or downloaded
 * first and then played from the cache.
 */
public enum PlayerType { STREAM, DOWNLOAD }
