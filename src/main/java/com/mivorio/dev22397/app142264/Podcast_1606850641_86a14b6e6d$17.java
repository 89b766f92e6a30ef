package com.mivorio.dev22397.app142264;

final class Podcast_1606850641_86a14b6e6d$17 implements Runnable {
   final AudioItem item;
   final Podcast_1606850641_86a14b6e6d this$0;

   Podcast_1606850641_86a14b6e6d$17(Podcast_1606850641_86a14b6e6d activity, AudioItem item) {
      this.this$0 = activity;
      this.item = item;
   }

   /**
    * Fallback that shows dialog 2 with only the item's title and description. All fields are set
    * before showDialog(2).
    */
   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      this.this$0.trackInfoTask = null;
      this.this$0.trackInfoItem = null;
      this.this$0.trackInfoTitle = this.item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.item.description;
      this.this$0.trackInfoScrollY = 0;
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
