/*
 * Completes a track-info request. It clears dialog 3 and pendingTask, copies title and description
 * from the item and tags from the result, blanks shoutcast text, resets scroll, sets
 * trackInfoShowing, clears pendingAudioItem and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the owner's track-info fields from the item and the received info, then shows dialog 2.
 */
final class Podcast_1606850384_7993e015fa_TrackInfoCallback implements TrackInfoCallback {
	final Podcast_1606850384_7993e015fa owner;
	final AudioItem item;

	Podcast_1606850384_7993e015fa_TrackInfoCallback(Podcast_1606850384_7993e015fa owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.pendingTask = null;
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
		// Only artist, album and year come from the result, so shoutcast text is blanked to drop
		// any value left from an earlier item.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.trackInfoShowing = true;
		owner.pendingAudioItem = null;
		owner.showDialog(2);
	}
}
