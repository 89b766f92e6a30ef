package com.mivorio.dev22397.app142264;

final class ShowTrackInfoRunnable implements Runnable {
   ShowTrackInfoRunnable(Podcast_1606850564_bb626af160 outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   /**
    * Shows the item's title and description only, with every other track field blanked. Dialog 3
    * is removed before dialog 2 is shown, as in TrackInfoShowCallback.
    */
   public final void run() {
      this.outer.removeDialog(3);
      this.outer.trackInfoTask = null;
      this.outer.pendingTrackInfoItem = null;
      this.outer.trackInfoTitle = this.item.title;
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      this.outer.trackInfoScrollY = 0;
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }

   final Podcast_1606850564_bb626af160 outer;
   final AudioItem item;
}
