/*
 * Failure path for a track-info lookup: it closes dialog 3 on the owner and shows a long toast,
 * changing no track fields.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606852418_e3333921d1_TrackInfoErrorRunnable implements Runnable{
	/**
	 * Also the Context for the toast.
	 */
	final Podcast_1606852418_e3333921d1 owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		// 1 is Toast.LENGTH_LONG; dialog 3 is closed first.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Podcast_1606852418_e3333921d1_TrackInfoErrorRunnable(final Podcast_1606852418_e3333921d1 owner) {
		this.owner = owner;
	}
}
