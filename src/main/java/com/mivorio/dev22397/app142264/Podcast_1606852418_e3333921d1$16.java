package com.mivorio.dev22397.app142264;

/**
 * Fills the activity's track-info fields from the item and the received info, then swaps dialog 3
 * for dialog 2.
 */
final class Podcast_1606852418_e3333921d1$16 implements TrackInfoCallback{
	final Podcast_1606852418_e3333921d1 this$0;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.trackInfoTask = null;
		this$0.trackInfoTitle = item.title;
		// A null trackInfo still shows the dialog, with artist, album and year set to empty
		// strings rather than null.
		if (trackInfo != null) {
		this$0.trackInfoArtist = trackInfo.artist;
		this$0.trackInfoAlbum = trackInfo.album;
		this$0.trackInfoYear = trackInfo.year;
	      } else {
	      this$0.trackInfoArtist = "";
	      this$0.trackInfoAlbum = "";
	      this$0.trackInfoYear = "";
	      }
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.gettingTrackInfoItem = null;
		this$0.showDialog(2);
	}

	Podcast_1606852418_e3333921d1$16(final Podcast_1606852418_e3333921d1 activity, AudioItem audioItem) {
		this$0 = activity;
		item = audioItem;
	}
}
