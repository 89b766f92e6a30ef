/*
 * Failure path for a track-info lookup: run closes dialog 3 and shows a long toast, changing none
 * of the podcast's track fields.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606851347_16a7c9cb9d_TrackInfoErrorRunnable implements Runnable {

    /**
     * Serves as both the dialog owner and the Context for the toast.
     */
    final Podcast_1606851347_16a7c9cb9d podcast;
    
    Podcast_1606851347_16a7c9cb9d_TrackInfoErrorRunnable(Podcast_1606851347_16a7c9cb9d podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the long toast is shown.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();        
    }
}
