/*
 * Failure path: no track-info field or pending reference on the owner changes; only the dialog is
 * closed and a long toast shown.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and reports that track info could not be fetched.
 */
final class Podcast_1606852350_aae25318a1_TrackInfoErrorRunnable implements Runnable {
	
	Podcast_1606852350_aae25318a1_TrackInfoErrorRunnable(Podcast_1606852350_aae25318a1 owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The owner also serves as the toast's Context.
	 */
	final Podcast_1606852350_aae25318a1 owner;
}
