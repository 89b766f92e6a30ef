/*
 * Closes the track-info progress dialog and shows a long toast saying track info could not be
 * loaded.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Podcast_1606851796_8fb30e52cb podcast;

    ShowTrackInfoErrorRunnable(final Podcast_1606851796_8fb30e52cb podcastAudioActivity) {
        podcast = podcastAudioActivity;
    }

    @Override
    public final void run() {
        // Dialog id 3 is the same one TrackInfoLoadListener removes when track info arrives.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
