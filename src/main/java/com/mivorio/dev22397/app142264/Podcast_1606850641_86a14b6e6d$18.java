package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606850641_86a14b6e6d$18 implements Runnable {
   final Podcast_1606850641_86a14b6e6d this$0;

   Podcast_1606850641_86a14b6e6d$18(Podcast_1606850641_86a14b6e6d activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      // Dialog 3 is removed first.
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
