/*
 * Closes the owner's dialog 3 and shows a long toast saying track info could not be retrieved. The
 * owner serves as the toast's context.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
   TrackInfoErrorRunnable(Podcast_1606850564_bb626af160 owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.removeDialog(3);
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

   final Podcast_1606850564_bb626af160 owner;
}
