/*
 * Completes a track-info request. It clears dialog 3 and trackInfoTask, fills title and
 * description from the item and tags from the result, blanks shoutcast text, resets scroll, sets
 * showingTrackInfo, clears trackInfoItem and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850641_86a14b6e6d_TrackInfoCallback implements TrackInfoCallback {
   final AudioItem item;
   final Podcast_1606850641_86a14b6e6d owner;

   Podcast_1606850641_86a14b6e6d_TrackInfoCallback(Podcast_1606850641_86a14b6e6d activity, AudioItem item) {
      this.owner = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      // Dialog 3 and the timeout task are cleared before dialog 2 is shown.
      this.owner.removeDialog(3);
      this.owner.trackInfoTask = null;
      this.owner.trackInfoTitle = this.item.title;
      // With no info, these fields are set to empty strings so values from the previous track are
      // not shown.
      if (trackInfo != null) {
         this.owner.trackInfoArtist = trackInfo.artist;
         this.owner.trackInfoAlbum = trackInfo.album;
         this.owner.trackInfoYear = trackInfo.year;
      } else {
         this.owner.trackInfoArtist = "";
         this.owner.trackInfoAlbum = "";
         this.owner.trackInfoYear = "";
      }

      // Only artist, album and year come from the result, so any shoutcast text from an earlier
      // item is blanked.
      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.description;
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      // Cleared before showDialog(2), so no pending item remains once dialog 2 opens.
      this.owner.trackInfoItem = null;
      this.owner.showDialog(2);
   }
}
