/*
 * Completes a track-info request. It clears dialog 3 and trackInfoTask, fills title and
 * description from the item and tags from the result, blanks shoutcast text, resets scroll, sets
 * trackInfoShowing, clears trackInfoItem and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850510_09610cdff1_TrackInfoCallback implements TrackInfoCallback {
	final Podcast_1606850510_09610cdff1 owner;
	final AudioItem item;
	
	Podcast_1606850510_09610cdff1_TrackInfoCallback(final Podcast_1606850510_09610cdff1 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	/**
	 * Fills the track-info fields for the bound item and shows dialog 2. A null trackInfo leaves
	 * artist, album and year as empty strings, never null.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 goes first, then the fields are reset, so no values from an earlier track
		// remain.
		owner.removeDialog(3);
		this.owner.trackInfoTask = null;
		this.owner.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			this.owner.trackInfoArtist = trackInfo.artist;
			this.owner.trackInfoAlbum = trackInfo.album;
			this.owner.trackInfoYear = trackInfo.year;
		}
		else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		// Only artist, album and year come from the result, so shoutcast text is blanked to drop
		// any value from an earlier item.
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		this.owner.trackInfoScrollY = 0;
		// Set after the scroll reset and before the dialog opens.
		this.owner.trackInfoShowing = true;
		this.owner.trackInfoItem = null;
		// Last step, so every field above holds this item's values when dialog 2 opens.
		this.owner.showDialog(2);
	}
}
