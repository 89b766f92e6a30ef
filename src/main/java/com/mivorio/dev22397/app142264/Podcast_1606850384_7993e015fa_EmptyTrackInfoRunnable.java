/*
 * Fills the owner's track-info state from the item alone. It removes dialog 3, clears pendingTask
 * and pendingAudioItem, takes only title and description from the item, blanks the other fields,
 * sets trackInfoShowing and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Same path as the track-info callback, but artist, album and year are always empty. The pending
 * item is cleared before the fields are set here.
 */
final class Podcast_1606850384_7993e015fa_EmptyTrackInfoRunnable implements Runnable {
		final Podcast_1606850384_7993e015fa owner;
		final AudioItem item;

		Podcast_1606850384_7993e015fa_EmptyTrackInfoRunnable(Podcast_1606850384_7993e015fa owner, final AudioItem item) {
			this.owner = owner;
			this.item = item;
		}

		@Override
		public final void run() {
			owner.removeDialog(3);
			owner.pendingTask = null;
			owner.pendingAudioItem = null;
			owner.trackInfoTitle = item.title;
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = item.description;
			// Scroll goes back to 0 so an offset from an earlier item is not reused.
			owner.trackInfoScrollY = 0;
			owner.trackInfoShowing = true;
			owner.showDialog(2);
		}
	}
