/*
 * Fills the owner's track-info state from the item alone. It removes dialog 3, clears
 * trackInfoTask and trackInfoItem, copies only title and description from the item and opens
 * dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850510_09610cdff1_EmptyTrackInfoRunnable implements Runnable {
	final Podcast_1606850510_09610cdff1 owner;
	final AudioItem item;
	
	Podcast_1606850510_09610cdff1_EmptyTrackInfoRunnable(final Podcast_1606850510_09610cdff1 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	/**
	 * Shows only the item's title and description with every other field empty, then opens dialog
	 * 2 as the callback path does.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		this.owner.trackInfoTask = null;
		// Cleared here before the fields, while the callback clears it after the showing flag.
		// Both leave it null before dialog 2 opens.
		this.owner.trackInfoItem = null;
		this.owner.trackInfoTitle = this.item.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		this.owner.trackInfoScrollY = 0;
		this.owner.trackInfoShowing = true;
		this.owner.showDialog(2);
	}
}
