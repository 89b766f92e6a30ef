/*
 * Closes dialog 3, clears the owner's trackInfoTask and pendingTrackItem, writes the item's title
 * and description with every other track-info field empty, resets scroll and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fallback used when no track info is available. It fills only the title and description from the item
 * and blanks the other fields.
 */
final class Podcast_1606852350_aae25318a1_EmptyTrackInfoRunnable implements Runnable {
	
	Podcast_1606852350_aae25318a1_EmptyTrackInfoRunnable(Podcast_1606852350_aae25318a1 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		// Runs before the fields are set, unlike the track-info callback.
		owner.pendingTrackItem = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		// Marked as showing before showDialog(2) is called.
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
	
	final Podcast_1606852350_aae25318a1 owner;
	final AudioItem item;
}
