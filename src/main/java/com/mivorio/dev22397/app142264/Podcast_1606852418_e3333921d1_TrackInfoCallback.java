/*
 * Handles one item's track-info lookup: title and description come from the bound item and artist,
 * album and year from the result; the shoutcast field is cleared and scroll reset, then the dialog
 * is marked as showing and gettingTrackInfoItem cleared before dialog 2 opens.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the activity's track-info fields from the item and the received info, then swaps dialog 3
 * for dialog 2.
 */
final class Podcast_1606852418_e3333921d1_TrackInfoCallback implements TrackInfoCallback{
	final Podcast_1606852418_e3333921d1 owner;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		// The finished lookup's task reference is dropped first.
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.title;
		// A null trackInfo still shows the dialog, with artist, album and year set to empty
		// strings rather than null.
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
		// Cleared after all fields are set, the reverse of the empty-info runnable.
		owner.gettingTrackInfoItem = null;
		owner.showDialog(2);
	}

	Podcast_1606852418_e3333921d1_TrackInfoCallback(final Podcast_1606852418_e3333921d1 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
}
