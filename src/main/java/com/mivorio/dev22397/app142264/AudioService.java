package com.mivorio.dev22397.app142264;

/**
 * The playback service; only its state type is here so far, the service is written in its own issue.
 */
public class AudioService {
    /** The player's state; the constant names are sent and parsed as text, so keep them as they are. */
    public enum PlaybackState { Playing, Paused, Preparing, Stopped }
}
