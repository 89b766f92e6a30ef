package com.mivorio.dev22397.app142264;

final class Podcast_1606850510_09610cdff1$17 implements Runnable {
	final Podcast_1606850510_09610cdff1 this$0;
	final AudioItem val$a;
	
	Podcast_1606850510_09610cdff1$17(final Podcast_1606850510_09610cdff1 activity, final AudioItem a) {
		this$0 = activity;
		val$a = a;
	}
	
	/**
	 * Shows only the item's title and description with every other field empty, then opens dialog
	 * 2 as the callback path does.
	 */
	@Override
	public final void run() {
		this$0.removeDialog(3);
		this.this$0.trackInfoTask = null;
		this.this$0.trackInfoItem = null;
		this.this$0.trackInfoTitle = this.val$a.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$a.description;
		this.this$0.trackInfoScrollY = 0;
		this.this$0.trackInfoShowing = true;
		this.this$0.showDialog(2);
	}
}
