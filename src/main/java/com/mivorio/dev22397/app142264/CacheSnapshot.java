/*
 * A read-only view that the list rows query by episode uri for its cache state and saved play
 * position.
 */
package com.mivorio.dev22397.app142264;

/**
 * The download state of episodes, as the list rows read it from the audio cache.
 */
public interface CacheSnapshot {
    CacheItem.CacheState getStatus(String uri);

    /** The saved play position in milliseconds; -1 when none is saved. */
    int getProgress(String uri);
}
