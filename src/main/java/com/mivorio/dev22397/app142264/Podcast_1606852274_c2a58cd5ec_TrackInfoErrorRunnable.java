/*
 * Failure path for a track-info lookup: it closes dialog 3 on the owner, then shows a long toast
 * saying track info could not be fetched.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606852274_c2a58cd5ec_TrackInfoErrorRunnable implements Runnable {
    /**
     * Owner, also used as the toast's Context.
     */
    final Podcast_1606852274_c2a58cd5ec owner;

    Podcast_1606852274_c2a58cd5ec_TrackInfoErrorRunnable(Podcast_1606852274_c2a58cd5ec owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
