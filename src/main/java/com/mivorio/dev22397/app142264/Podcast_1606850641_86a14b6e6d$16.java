package com.mivorio.dev22397.app142264;

final class Podcast_1606850641_86a14b6e6d$16 implements TrackInfoCallback {
   final AudioItem item;
   final Podcast_1606850641_86a14b6e6d this$0;

   Podcast_1606850641_86a14b6e6d$16(Podcast_1606850641_86a14b6e6d activity, AudioItem item) {
      this.this$0 = activity;
      this.item = item;
   }

   @Override
   public final void onInfoLoaded(TrackInfo trackInfo) {
      // Dialog 3 and the timeout task are cleared before dialog 2 is shown.
      this.this$0.removeDialog(3);
      this.this$0.removeRepeatableTimeoutTask();
      this.this$0.trackTitle = this.item.title;
      // With no info, these fields are set to empty strings so values from the previous track are
      // not shown.
      if (trackInfo != null) {
         this.this$0.trackArtist = trackInfo.artist;
         this.this$0.trackAlbum = trackInfo.album;
         this.this$0.trackYear = trackInfo.year;
      } else {
         this.this$0.trackArtist = "";
         this.this$0.trackAlbum = "";
         this.this$0.trackYear = "";
      }

      this.this$0.trackShoutcast = "";
      this.this$0.trackDescription = this.item.description;
      this.this$0.releaseWakeLock();
      this.this$0.showingTrackInfo = true;
      this.this$0.dismissTrackInfoDialog();
      this.this$0.showDialog(2);
   }
}
