/*
 * Shows that track info could not be got: removes dialog 3 and shows a long toast with the owner
 * as Context, with no track-info field changed.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606850641_86a14b6e6d_TrackInfoErrorRunnable implements Runnable {
   final Podcast_1606850641_86a14b6e6d owner;

   Podcast_1606850641_86a14b6e6d_TrackInfoErrorRunnable(Podcast_1606850641_86a14b6e6d activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      // Dialog 3 is removed first.
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
