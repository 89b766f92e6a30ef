package com.mivorio.dev22397.app142264;

/**
 * Handles the outcome of an info fetch for one item.
 */
final class Podcast_1606850641_86a14b6e6d$15 implements HtmlFetchTask.DownloadListener2 {
   final AudioItem item;
   final Podcast_1606850641_86a14b6e6d this$0;

   Podcast_1606850641_86a14b6e6d$15(Podcast_1606850641_86a14b6e6d activity, AudioItem item) {
      this.this$0 = activity;
      this.item = item;
   }

   @Override
   public final void onLoadComplete(ShoutcastInfo info) {
      this.this$0.showTrackInfo(this.item, info);
   }

   @Override
   public final void onLoadFailed(String message, int failureType) {
      // Failure types -1 and -3 store the message. -2 and all other codes are ignored.
      switch(failureType) {
      case -3:
         this.this$0.loadError = message;
         break;
      case -2:
      default:
         break;
      case -1:
         this.this$0.loadError = message;
      }

   }
}
