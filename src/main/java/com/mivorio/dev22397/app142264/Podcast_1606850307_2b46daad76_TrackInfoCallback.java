/*
 * Completes a track-info request on the owner. It clears dialog 3 and the task reference, copies
 * title and description from the item and artist, album and year from the result, resets scroll
 * and shoutcast text, marks the info as showing, clears the pending item, then opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the owner's track-info fields from the item and the tags read from it, then shows dialog 2.
 */
final class Podcast_1606850307_2b46daad76_TrackInfoCallback implements TrackInfoCallback {
	final Podcast_1606850307_2b46daad76 owner;
	final AudioItem item;

	Podcast_1606850307_2b46daad76_TrackInfoCallback(Podcast_1606850307_2b46daad76 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.title;
		// A null result blanks artist, album and year, so values from an earlier item never carry
		// over.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.pendingTrackInfoItem = null;
		// showDialog comes last, so every field set above already holds this item's values when
		// dialog 2 opens.
		owner.showDialog(2);
	}
}
