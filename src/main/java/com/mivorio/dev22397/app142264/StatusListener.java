/*
 * The callback a cache reports each episode's new CacheState through, keyed by the episode uri.
 */
package com.mivorio.dev22397.app142264;

/**
 * Told of each change of an episode's cache state.
 */
public interface StatusListener {
    void onStatusChanged(String uri, CacheItem.CacheState status);
}
