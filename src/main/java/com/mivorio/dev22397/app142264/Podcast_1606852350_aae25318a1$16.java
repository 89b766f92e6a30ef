package com.mivorio.dev22397.app142264;

/**
 * Fills the track fields once track info arrives, then shows dialog 2.
 */
final class Podcast_1606852350_aae25318a1$16 implements TrackInfoCallback {
	
	Podcast_1606852350_aae25318a1$16(Podcast_1606852350_aae25318a1 paramPodcast_1606852350_aae25318a1, AudioItem paramAudioItem) {
		super();
		outer = paramPodcast_1606852350_aae25318a1;
		item = paramAudioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Podcast_1606852350_aae25318a1.access$4700(outer);
		outer.trackTitle = item.title;
		// When there is no track info, artist, album and genre are blanked; title and link always
		// come from the item.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		}
		else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackLink = item.link;
		Podcast_1606852350_aae25318a1.access$4500(outer);
		// Set after all fields are filled and before dialog 2 is shown.
		outer.trackInfoReady = true;
		Podcast_1606852350_aae25318a1.access$4900(outer);
		outer.showDialog(2);
	}
	
	final Podcast_1606852350_aae25318a1 outer;
	final AudioItem item;
}
