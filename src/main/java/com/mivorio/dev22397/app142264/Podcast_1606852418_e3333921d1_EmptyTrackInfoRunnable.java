/*
 * Handles a lookup with no data: it closes dialog 3, drops the owner's task and
 * gettingTrackInfoItem, fills the track-info fields from the item alone, resets scroll and opens
 * dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Shows dialog 2 using only the item's title and description; all other fields are blanked. Unlike
 * the TrackInfoCallback, gettingTrackInfoItem is cleared before the fields are filled.
 */
final class Podcast_1606852418_e3333921d1_EmptyTrackInfoRunnable implements Runnable{
	final Podcast_1606852418_e3333921d1 owner;
	final AudioItem item;

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.gettingTrackInfoItem = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// Reset to 0 so the dialog opens at the top.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

	Podcast_1606852418_e3333921d1_EmptyTrackInfoRunnable(final Podcast_1606852418_e3333921d1 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
}
