package com.mivorio.dev22397.app142264;

/**
 * Receives the tags of an asset or remote file on the main thread.
 */
public interface TrackInfoCallback {
    /** trackInfo is null when the file has no readable tags. */
    void onTrackInfo(TrackInfo trackInfo);
}
