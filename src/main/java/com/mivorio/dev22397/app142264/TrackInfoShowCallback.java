/*
 * Receives track info and shows it in the owner's dialog 2, first closing dialog 3 and clearing
 * the owner's task and pending item.
 */
package com.mivorio.dev22397.app142264;

final class TrackInfoShowCallback implements TrackInfoCallback {
   TrackInfoShowCallback(Podcast_1606850564_bb626af160 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   public final void onTrackInfo(TrackInfo trackInfo) {
      this.owner.removeDialog(3);
      this.owner.trackInfoTask = null;
      this.owner.trackInfoTitle = this.item.title;
      // A null trackInfo still opens the dialog, with artist, album and year left blank. The title
      // and description always come from the item.
      if(trackInfo != null) {
         this.owner.trackInfoArtist = trackInfo.artist;
         this.owner.trackInfoAlbum = trackInfo.album;
         this.owner.trackInfoYear = trackInfo.year;
      } else {
         this.owner.trackInfoArtist = "";
         this.owner.trackInfoAlbum = "";
         this.owner.trackInfoYear = "";
      }

      // The shoutcast field is always blank on this path.
      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.description;
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.pendingTrackInfoItem = null;
      this.owner.showDialog(2);
   }

   final Podcast_1606850564_bb626af160 owner;
   final AudioItem item;
}
