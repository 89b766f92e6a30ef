package com.mivorio.dev22397.app142264;

final class TrackInfoShowCallback implements TrackInfoCallback {
   TrackInfoShowCallback(Podcast_1606850564_bb626af160 outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   /**
    * With no track info, artist, album and year are blanked, so values from an earlier item are
    * not shown. The Shoutcast field is always cleared.
    */
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.outer.removeDialog(3);
      this.outer.trackInfoTask = null;
      this.outer.trackInfoTitle = this.item.title;
      if(trackInfo != null) {
         this.outer.trackInfoArtist = trackInfo.artist;
         this.outer.trackInfoAlbum = trackInfo.album;
         this.outer.trackInfoYear = trackInfo.year;
      } else {
         this.outer.trackInfoArtist = "";
         this.outer.trackInfoAlbum = "";
         this.outer.trackInfoYear = "";
      }

      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      this.outer.trackInfoScrollY = 0;
      this.outer.showingTrackInfo = true;
      this.outer.pendingTrackInfoItem = null;
      this.outer.showDialog(2);
   }

   final Podcast_1606850564_bb626af160 outer;
   final AudioItem item;
}
