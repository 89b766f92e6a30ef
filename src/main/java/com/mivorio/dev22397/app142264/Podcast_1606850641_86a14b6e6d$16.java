package com.mivorio.dev22397.app142264;

final class Podcast_1606850641_86a14b6e6d$16 implements TrackInfoCallback {
   final AudioItem item;
   final Podcast_1606850641_86a14b6e6d this$0;

   Podcast_1606850641_86a14b6e6d$16(Podcast_1606850641_86a14b6e6d activity, AudioItem item) {
      this.this$0 = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      // Dialog 3 and the timeout task are cleared before dialog 2 is shown.
      this.this$0.removeDialog(3);
      this.this$0.trackInfoTask = null;
      this.this$0.trackInfoTitle = this.item.title;
      // With no info, these fields are set to empty strings so values from the previous track are
      // not shown.
      if (trackInfo != null) {
         this.this$0.trackInfoArtist = trackInfo.artist;
         this.this$0.trackInfoAlbum = trackInfo.album;
         this.this$0.trackInfoYear = trackInfo.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.item.description;
      this.this$0.trackInfoScrollY = 0;
      this.this$0.showingTrackInfo = true;
      this.this$0.trackInfoItem = null;
      this.this$0.showDialog(2);
   }
}
