package com.mivorio.dev22397.app142264;

final class Podcast_1606850510_09610cdff1$16 implements TrackInfoCallback {
	final Podcast_1606850510_09610cdff1 this$0;
	final AudioItem val$a;
	
	Podcast_1606850510_09610cdff1$16(final Podcast_1606850510_09610cdff1 podcast_1606850510_09610cdff, final AudioItem a) {
		this.this$0 = podcast_1606850510_09610cdff;
		this.val$a = a;
	}
	
	/**
	 * Fills the track-info fields for the bound item and shows dialog 2. A null trackInfo leaves
	 * artist, album and year as empty strings, never null.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 goes first, then the fields are reset, so no values from an earlier track
		// remain.
		this$0.removeDialog(3);
		this.this$0.trackInfoTask = null;
		this.this$0.trackInfoTitle = this.val$a.title;
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		}
		else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$a.description;
		this.this$0.trackInfoScrollY = 0;
		// Set after the scroll reset and before the dialog opens.
		this.this$0.trackInfoShowing = true;
		this.this$0.trackInfoItem = null;
		this.this$0.showDialog(2);
	}
}
