/*
 * Holds one episode's cache record in three public, mutable fields, plus a state enum whose
 * constants carry a string resource id. A label of 0 means no resource, and getLabel returns an
 * empty string for it instead of calling getString.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;

/**
 * What the audio cache knows of one episode: its state, its file name in the cache folder, and
 * whether that file is kept (a finished download) rather than a passing copy.
 */
public class CacheItem {
    /**
     * Sent as name() and parsed with valueOf. READY and STOPPED have no label: the screens show
     * nothing for them.
     */
    public enum CacheState {
        NONE(R.string.status_none),
        QUEUED(R.string.status_queued),
        DOWNLOADING(R.string.status_downloading),
        DOWNLOADED(R.string.status_downloaded),
        CANCELLED(R.string.status_cancelled),
        ERROR(R.string.status_error),
        READY(0),
        STREAMING(R.string.status_streaming),
        PLAYING(R.string.status_playing),
        PAUSED(R.string.status_paused),
        STOPPED(0);

        /**
         * Resource id of the state's text, or 0 when the state has none.
         */
        private final int label;

        CacheState(int label) {
            this.label = label;
        }

        public String getLabel(Context context) {
            // Skipping getString for 0 avoids looking up a resource id that does not exist.
            return label != 0 ? context.getString(label) : "";
        }
    }

    public CacheState state;
    public boolean persistent;
    public String fileName;

    public CacheItem(CacheState state, boolean persistent, String fileName) {
        this.state = state;
        this.persistent = persistent;
        this.fileName = fileName;
    }

    /** An episode the cache has no record of: state NONE, not kept, no file. */
    public static CacheItem empty() {
        return new CacheItem(CacheState.NONE, false, "");
    }
}
