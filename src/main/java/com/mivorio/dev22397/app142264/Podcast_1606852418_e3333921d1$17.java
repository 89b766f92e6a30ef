package com.mivorio.dev22397.app142264;

/**
 * Shows dialog 2 using only the item's title and description; all other fields are blanked. Unlike
 * $16, gettingTrackInfoItem is cleared before the fields are filled.
 */
final class Podcast_1606852418_e3333921d1$17 implements Runnable{
	final Podcast_1606852418_e3333921d1 this$0;
	final AudioItem item;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.trackInfoTask = null;
		this$0.gettingTrackInfoItem = null;
		this$0.trackInfoTitle = item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

	Podcast_1606852418_e3333921d1$17(final Podcast_1606852418_e3333921d1 activity, AudioItem audioItem) {
		this$0 = activity;
		item = audioItem;
	}
}
