/*
 * Hands the result of a live stream's status lookup back to the owner for the AudioItem bound at
 * construction: loaded stats go to showTrackInfo with that item, and two kinds of failure record
 * the stream's url in the owner's lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

/**
 * Download listener bound to one item. Stats are passed to the owner together with that item.
 */
final class Podcast_1606851027_c95a451148_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
   Podcast_1606851027_c95a451148_ShoutcastInfoListener(final Podcast_1606851027_c95a451148 activity, final AudioItem audioItem) {
      owner = activity;
      item = audioItem;
   }

   @Override
   public final void onInfoLoaded(ShoutcastInfo stats) {
      // stats is passed on as received, with no null check here.
      owner.showTrackInfo(item, stats);
   }

   @Override
   public final void onError(String url, int errorCode) {
      // Only reasons -3 and -1 store the url. Any other errorCode leaves lastFailedUrl unchanged.
      if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
         owner.lastFailedUrl = url;
      }
   }

   final AudioItem item;
   final Podcast_1606851027_c95a451148 owner;
}
