/*
 * Hands loaded shoutcast info to the owner's showTrackInfo, together with the item this listener
 * was created for.
 */
package com.mivorio.dev22397.app142264;

final class TrackInfoDownloadListener implements LiveStreamInfoTask.ShoutcastInfoListener {
   final Podcast_1606850564_bb626af160 owner;
   final AudioItem item;

   TrackInfoDownloadListener(Podcast_1606850564_bb626af160 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   public final void onInfoLoaded(ShoutcastInfo info) {
      // The item comes from construction, not from the info, so the info is shown against the item
      // that started the request.
      this.owner.showTrackInfo(this.item, info);
   }

   /**
    * Only error codes -1 and -3 keep the url in lastFailedUrl. Other codes are ignored.
    */
   public final void onError(String url, int errorCode) {
      if(errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
         this.owner.lastFailedUrl = url;
      }

   }
}
