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
		outer.trackInfoTask = null;
		outer.trackInfoTitle = item.title;
		// When there is no track info, artist, album and year are blanked; title and description always
		// come from the item.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		// Set after all fields are filled and before dialog 2 is shown.
		outer.showingTrackInfo = true;
		outer.pendingTrackItem = null;
		outer.showDialog(2);
	}
	
	final Podcast_1606852350_aae25318a1 outer;
	final AudioItem item;
}
