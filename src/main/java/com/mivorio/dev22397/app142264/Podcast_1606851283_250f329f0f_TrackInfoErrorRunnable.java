/*
 * Failure path for a track-info lookup on the outer screen; it writes no track-info field, so
 * trackInfoTask and pendingInfoItem keep whatever values they had.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports failure with a long toast. No track info dialog is shown on this
 * path.
 */
final class Podcast_1606851283_250f329f0f_TrackInfoErrorRunnable implements Runnable {
    final Podcast_1606851283_250f329f0f outer;

    Podcast_1606851283_250f329f0f_TrackInfoErrorRunnable(Podcast_1606851283_250f329f0f outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // The outer screen serves as the Context for the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
