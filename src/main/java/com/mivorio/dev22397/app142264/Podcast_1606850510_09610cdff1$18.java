package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606850510_09610cdff1$18 implements Runnable {
	final Podcast_1606850510_09610cdff1 this$0;
	
	Podcast_1606850510_09610cdff1$18(final Podcast_1606850510_09610cdff1 activity) {
		this$0 = activity;
	}
	
	@Override
	public final void run() {
		this$0.removeDialog(3);
		// Duration 1 equals Toast.LENGTH_LONG; dialog 3 is dismissed before the message.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
