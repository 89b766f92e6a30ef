/*
 * A TrackInfoTask that takes one URL. It opens the URL with MediaMetadataRetriever on the
 * background thread, reads the tags through readTags, and hands the result, or null, to the
 * callback on the main thread.
 */
package com.mivorio.dev22397.app142264;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file, given as its URL. The retriever blocks while it fetches
 * the file's start; cancel(true) interrupts it.
 */
class StreamInfoTask extends TrackInfoTask<String, TrackInfo> {
    /**
     * The receiver of the result. It is called once, unless the task is cancelled first.
     */
    private final TrackInfoCallback callback;

    StreamInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty map sends no extra request headers. A URL that cannot be reached or parsed
            // makes setDataSource throw a RuntimeException, which is caught below.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // Unreachable, or not a media file the retriever can read.
            return null;
        } finally {
            try {
                // Release runs on every path, including after a failed setDataSource.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        // AsyncTask runs this on the main thread, and skips it for a cancelled task. So the
        // callback never hears from a cancelled lookup, and a null means only that nothing was
        // readable.
        callback.onTrackInfo(trackInfo);
    }
}
