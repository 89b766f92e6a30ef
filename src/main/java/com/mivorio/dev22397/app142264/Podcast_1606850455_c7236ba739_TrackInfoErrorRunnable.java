/*
 * Shows that track info could not be got: removes dialog 3 and shows a long toast with the owner
 * as Context, with no track-info field changed.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606850455_c7236ba739_TrackInfoErrorRunnable implements Runnable {
    
    final Podcast_1606850455_c7236ba739 owner;
    
    Podcast_1606850455_c7236ba739_TrackInfoErrorRunnable(Podcast_1606850455_c7236ba739 owner) {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
    	// Same id the other track-info classes remove.
    	final int dialogId = 3;
    	
        owner.removeDialog(dialogId);
        // Dialog 3 is removed first. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
