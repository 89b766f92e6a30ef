/*
 * Receives one item's track-info result, fills the owner's track-info fields from the item and the
 * result, clears the task and pending item, and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the track fields once track info arrives, then shows dialog 2.
 */
final class Podcast_1606852350_aae25318a1_TrackInfoCallback implements TrackInfoCallback {
	
	Podcast_1606852350_aae25318a1_TrackInfoCallback(Podcast_1606852350_aae25318a1 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		// Drops the finished lookup's task reference.
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.title;
		// When there is no track info, artist, album and year are blanked; title and description always
		// come from the item.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// Shoutcast is cleared on every call, with or without a result.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		// Set after all fields are filled and before dialog 2 is shown.
		owner.showingTrackInfo = true;
		// Cleared last, just before dialog 2 opens.
		owner.pendingTrackItem = null;
		owner.showDialog(2);
	}
	
	final Podcast_1606852350_aae25318a1 owner;
	final AudioItem item;
}
