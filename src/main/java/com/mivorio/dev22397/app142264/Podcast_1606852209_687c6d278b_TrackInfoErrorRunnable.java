/*
 * Failure path: closes dialog 3 on the owner and shows a long toast with the
 * unable-to-get-track-info string; no track field changes.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606852209_687c6d278b_TrackInfoErrorRunnable implements Runnable {
	/**
	 * Owner, also the Context for the toast.
	 */
	final Podcast_1606852209_687c6d278b owner;

	Podcast_1606852209_687c6d278b_TrackInfoErrorRunnable(Podcast_1606852209_687c6d278b owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
