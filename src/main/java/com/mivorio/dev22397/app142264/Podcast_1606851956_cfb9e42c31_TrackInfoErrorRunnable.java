/*
 * Failure path for a track-info lookup: it closes dialog 3 on the owner and shows a long error
 * toast, leaving the owner's track fields untouched.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606851956_cfb9e42c31_TrackInfoErrorRunnable
        implements Runnable {

     Podcast_1606851956_cfb9e42c31_TrackInfoErrorRunnable(
            Podcast_1606851956_cfb9e42c31 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * Also used as the Context for the toast.
     */
    final Podcast_1606851956_cfb9e42c31 owner;
}
