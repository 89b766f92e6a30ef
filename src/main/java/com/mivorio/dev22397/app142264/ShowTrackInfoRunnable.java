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
      Podcast_1606850564_bb626af160.access$4700(this.outer);
      Podcast_1606850564_bb626af160.access$4900(this.outer);
      this.outer.trackInfoTitle = this.item.title;
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      Podcast_1606850564_bb626af160.access$4500(this.outer);
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }

   final Podcast_1606850564_bb626af160 outer;
   final AudioItem item;
}
