/*
 * Shows that track info could not be got: removes dialog 3 and shows a long toast with the owner
 * as Context, changing no track-info field.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606850510_09610cdff1_TrackInfoErrorRunnable implements Runnable {
	final Podcast_1606850510_09610cdff1 owner;
	
	Podcast_1606850510_09610cdff1_TrackInfoErrorRunnable(final Podcast_1606850510_09610cdff1 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		// Duration 1 equals Toast.LENGTH_LONG; dialog 3 is dismissed before the message.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
