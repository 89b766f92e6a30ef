/*
 * Failure path of a track-info lookup: when run, it drops dialog 3 and shows a long toast, leaving
 * every track field unchanged.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606851208_9fc3862c3d_TrackInfoErrorRunnable implements Runnable {

	Podcast_1606851208_9fc3862c3d_TrackInfoErrorRunnable(Podcast_1606851208_9fc3862c3d podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3); // Wait dialog
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	/**
	 * Used both to remove the dialog and as the Context the toast needs.
	 */
	private final Podcast_1606851208_9fc3862c3d podcast;
}
