package com.mivorio.dev22397.app142264;

/**
 * Fallback used when no track info is available. It fills only the title and description from the item
 * and blanks the other fields.
 */
final class Podcast_1606852350_aae25318a1$17 implements Runnable {
	
	Podcast_1606852350_aae25318a1$17(Podcast_1606852350_aae25318a1 paramPodcast_1606852350_aae25318a1, AudioItem paramAudioItem) {
		super();
		outer = paramPodcast_1606852350_aae25318a1;
		item = paramAudioItem;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		// Runs before the fields are set, unlike the track-info callback.
		outer.pendingTrackItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
	
	final Podcast_1606852350_aae25318a1 outer;
	final AudioItem item;
}
