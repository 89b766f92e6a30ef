/*
 * When run, it closes the owner's dialog 3 and shows unable_to_get_track_info in a long toast on
 * the owner, leaving the track info fields and dialog 2 untouched.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast instead of opening dialog 2.
 */
final class Podcast_1606851027_c95a451148_TrackInfoErrorRunnable implements Runnable {
   Podcast_1606851027_c95a451148_TrackInfoErrorRunnable(final Podcast_1606851027_c95a451148 activity) {
      owner = activity;
   }

   @Override
   public final void run() {
      owner.removeDialog(3);
      Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

   final Podcast_1606851027_c95a451148 owner;
}
