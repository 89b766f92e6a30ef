package com.mivorio.dev22397.app142264;

/**
 * Shows dialog 2 using only the item's title and description; all other fields are blanked. Unlike
 * $16, access$4900 runs before the fields are filled.
 */
final class Podcast_1606852418_e3333921d1$17 implements Runnable{
	final Podcast_1606852418_e3333921d1 this$0;
	final AudioItem item;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Podcast_1606852418_e3333921d1.access$4700(this$0);
		Podcast_1606852418_e3333921d1.access$4900(this$0);
		this$0.trackInfoTitle = item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		Podcast_1606852418_e3333921d1.access$4500(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

	Podcast_1606852418_e3333921d1$17(final Podcast_1606852418_e3333921d1 activity, AudioItem audioItem) {
		this$0 = activity;
		item = audioItem;
	}
}
