/*
 * Callback for the end of a track-info read on one item. It removes dialog 3, clears trackInfoTask
 * and sets all track-info fields from the item and the result. It then sets showingTrackInfo,
 * clears pendingItem and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606851208_9fc3862c3d_TrackInfoCallback implements TrackInfoCallback {

	Podcast_1606851208_9fc3862c3d_TrackInfoCallback(Podcast_1606851208_9fc3862c3d podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	// Called after attempting to read track info from a file
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Every track info field is set before dialog 2 opens, so nothing from an earlier track
		// remains.
		podcast.removeDialog(3); // Wait dialog
		podcast.trackInfoTask = null;
		podcast.trackInfoTitle = item.title;
		// A null trackInfo (read failed) shows empty artist, album and year instead of nulls.
		if (trackInfo != null) {
			podcast.trackInfoArtist = trackInfo.artist;
			podcast.trackInfoAlbum = trackInfo.album;
			podcast.trackInfoYear = trackInfo.year;
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// The shoutcast field is cleared here; it is set only through the separate shoutcast item.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.description;
		// Title and description always come from the item, whatever the read returned, and the
		// scroll offset goes back to 0.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.pendingItem = null;
		podcast.showDialog(2); // Track info dialog
	}

	private final Podcast_1606851208_9fc3862c3d podcast;
	private final AudioItem item;
}
