package com.mivorio.dev22397.app142264;

final class TrackInfoDownloadListener implements LiveStreamInfoTask.ShoutcastInfoListener {
   final Podcast_1606850564_bb626af160 owner;
   final AudioItem item;

   TrackInfoDownloadListener(Podcast_1606850564_bb626af160 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   public final void onInfoLoaded(ShoutcastInfo info) {
      this.owner.showTrackInfo(this.item, info);
   }

   /**
    * Only error codes -1 and -3 keep the returned HTML in lastBadHtml. Other codes are ignored.
    */
   public final void onError(String html, int error) {
      if(error == LiveStreamInfoTask.ERROR_BAD_NUMBER || error == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
         this.owner.lastBadHtml = html;
      }

   }
}
