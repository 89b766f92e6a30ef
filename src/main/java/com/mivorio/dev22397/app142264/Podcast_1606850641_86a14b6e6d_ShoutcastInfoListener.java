/*
 * Ties one item to a live-stream info request. Loaded info goes with that item to
 * owner.prepareTrackInfo; two failure codes only store the url in owner.lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

/**
 * Handles the outcome of an info fetch for one item.
 */
final class Podcast_1606850641_86a14b6e6d_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
   final AudioItem item;
   final Podcast_1606850641_86a14b6e6d owner;

   Podcast_1606850641_86a14b6e6d_ShoutcastInfoListener(Podcast_1606850641_86a14b6e6d activity, AudioItem item) {
      this.owner = activity;
      this.item = item;
   }

   @Override
   public final void onInfoLoaded(ShoutcastInfo info) {
      this.owner.prepareTrackInfo(this.item, info);
   }

   @Override
   public final void onError(String url, int errorCode) {
      // Failure types -1 and -3 store the url. -2 and all other codes are ignored.
      switch(errorCode) {
      case LiveStreamInfoTask.ERROR_BAD_NUMBER:
         this.owner.lastFailedUrl = url;
         break;
      // ERROR_IO shares default's break, so it leaves lastFailedUrl as it was, the same as any
      // unknown code.
      case LiveStreamInfoTask.ERROR_IO:
      default:
         break;
      // Case labels match by value, not position, so default sitting above this label does not
      // catch it. Being last, it needs no break.
      case LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE:
         this.owner.lastFailedUrl = url;
      }

   }
}
