/*
 * Fills the owner's track-info state from the item alone. It removes dialog 3, drops the task and
 * pending-item references, copies only the title and description, blanks every other field and
 * opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Same path as the track-info callback, but artist, album and year are always empty: the asset
 * could not be opened.
 */
final class Podcast_1606850307_2b46daad76_EmptyTrackInfoRunnable implements Runnable {
	final Podcast_1606850307_2b46daad76 owner;
	final AudioItem item;

	Podcast_1606850307_2b46daad76_EmptyTrackInfoRunnable(Podcast_1606850307_2b46daad76 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.pendingTrackInfoItem = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// Scroll resets to 0 so an offset kept from an earlier item is not reused.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
