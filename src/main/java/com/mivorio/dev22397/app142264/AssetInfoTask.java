/*
 * Reads an asset's media tags on a background thread and hands the result, or null, to the
 * callback on the main thread through onPostExecute; the inherited readTags does the tag reading
 * once the retriever has its source.
 */
package com.mivorio.dev22397.app142264;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset, given as its AssetFileDescriptor, which the task closes.
 */
class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoCallback callback;

    AssetInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... params) {
        // Only the first descriptor is read; its offset and length pick the asset's bytes out of
        // the larger file that the descriptor points into.
        AssetFileDescriptor descriptor = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // Not a media file the retriever can read.
            return null;
        } finally {
            // The retriever and the descriptor are both released on every path, success or
            // failure, and a failing close is ignored so that it cannot replace the result.
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        callback.onTrackInfo(trackInfo);
    }
}
