package com.mivorio.dev22397.app142264;

/**
 * Download listener bound to one item. Stats are passed to the owner together with that item.
 */
final class Podcast_1606851027_c95a451148$15 implements LiveStreamInfoTask.ShoutcastInfoListener {
   Podcast_1606851027_c95a451148$15(final Podcast_1606851027_c95a451148 activity, final AudioItem audioItem) {
      owner = activity;
      item = audioItem;
   }

   @Override
   public final void onInfoLoaded(ShoutcastInfo stats) {
      owner.showTrackInfo(item, stats);
   }

   @Override
   public final void onError(String html, int reason) {
      // Only reasons -3 and -1 store the html. Any other reason leaves lastBadHtml unchanged.
      if (reason == LiveStreamInfoTask.ERROR_BAD_NUMBER || reason == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
         owner.lastBadHtml = html;
      }
   }

   final AudioItem item;
   final Podcast_1606851027_c95a451148 owner;
}
