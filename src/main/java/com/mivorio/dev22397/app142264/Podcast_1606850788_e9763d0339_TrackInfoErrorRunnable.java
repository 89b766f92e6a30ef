/*
 * Shows that track info could not be got: removes dialog 3 and shows a long toast, using the owner
 * as Context.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

/**
 * Hides the progress dialog and reports the failure; no track info dialog opens.
 */
final class Podcast_1606850788_e9763d0339_TrackInfoErrorRunnable implements Runnable {

    final Podcast_1606850788_e9763d0339 owner;

    Podcast_1606850788_e9763d0339_TrackInfoErrorRunnable(Podcast_1606850788_e9763d0339 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // 3: "getting track info" dialog
        owner.removeDialog(3);
        // No owner field or flag is touched, so any track info set before stays as it was.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
