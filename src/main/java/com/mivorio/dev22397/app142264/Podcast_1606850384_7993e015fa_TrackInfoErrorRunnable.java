/*
 * Shows that track info could not be got: removes dialog 3 and shows a long toast using the owner
 * as Context, with no track-info field or flag changed.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

/**
 * Drops dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class Podcast_1606850384_7993e015fa_TrackInfoErrorRunnable implements Runnable {
		final Podcast_1606850384_7993e015fa owner;

		Podcast_1606850384_7993e015fa_TrackInfoErrorRunnable(Podcast_1606850384_7993e015fa owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			owner.removeDialog(3);
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
