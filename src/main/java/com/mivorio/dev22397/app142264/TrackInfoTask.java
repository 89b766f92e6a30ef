/*
 * The shared base type for track-info lookups. It lets a screen keep and cancel any one of them,
 * and it holds the tag reading they all use.
 */
package com.mivorio.dev22397.app142264;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * A track-info lookup for the "getting track info" dialog. The screens hold the running one under
 * this type and cancel it when that dialog is cancelled or the screen is destroyed; a cancelled task
 * reports nothing. Results are reported on the main thread.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /** The tags of the retriever's data source; null when it has none of them. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        // The result is null only when all three tags are missing. A file with just an artist
        // still gets a TrackInfo, with album and year as "".
        if (artist == null && album == null && year == null) {
            return null;
        }
        return new TrackInfo(artist, album, year);
    }
}
