/*
 * Opens dialog 2 for an item with no looked-up metadata, after closing dialog 3 and clearing the
 * owner's task and pending item.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606852209_687c6d278b_EmptyTrackInfoRunnable implements Runnable {
	final Podcast_1606852209_687c6d278b owner;
	final AudioItem item;

	Podcast_1606852209_687c6d278b_EmptyTrackInfoRunnable(Podcast_1606852209_687c6d278b owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same as the track info path without metadata. Artist, album, year and Shoutcast are
		// always empty here.
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		// Here trackInfoItem is cleared before the fields are filled, not after.
		owner.trackInfoItem = null;
		// Title and description are the only values taken from the item.
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		// Scroll offset resets to 0 for the new item.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
