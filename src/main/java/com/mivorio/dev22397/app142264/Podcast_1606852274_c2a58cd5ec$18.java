package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606852274_c2a58cd5ec$18 implements Runnable {
    final Podcast_1606852274_c2a58cd5ec this$0;

    Podcast_1606852274_c2a58cd5ec$18(Podcast_1606852274_c2a58cd5ec this$02) {
        this.this$0 = this$02;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
