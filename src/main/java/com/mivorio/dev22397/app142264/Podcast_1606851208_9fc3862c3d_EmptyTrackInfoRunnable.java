/*
 * Runnable that opens the track-info display for an item without looked-up details. It clears the
 * podcast's trackInfoTask and pendingItem, takes the title and description from the item and
 * blanks artist, album, year and shoutcast. It removes dialog 3 first and opens dialog 2 at the
 * end.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606851208_9fc3862c3d_EmptyTrackInfoRunnable implements Runnable{

	Podcast_1606851208_9fc3862c3d_EmptyTrackInfoRunnable(Podcast_1606851208_9fc3862c3d podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3); // Wait dialog
		podcast.trackInfoTask = null;
		podcast.pendingItem = null;
		podcast.trackInfoTitle = item.title;
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.description;
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2); // Track info dialog
	}

	private final Podcast_1606851208_9fc3862c3d podcast;
	private final AudioItem item;
}
