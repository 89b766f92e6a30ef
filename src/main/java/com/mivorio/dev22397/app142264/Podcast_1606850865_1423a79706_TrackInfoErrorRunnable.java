/*
 * Shows that track info could not be got: removes dialog 3 and shows a long toast with the owner
 * as Context, changing no track-info field.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606850865_1423a79706_TrackInfoErrorRunnable implements Runnable {
    final Podcast_1606850865_1423a79706 owner;

    Podcast_1606850865_1423a79706_TrackInfoErrorRunnable(final Podcast_1606850865_1423a79706 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed, and a long toast is shown instead of the track-info dialog.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
