/*
 * Closes the owner's dialog 3 and opens dialog 2 with track info taken from the AudioItem alone.
 * It clears the owner's pending task and item.
 */
package com.mivorio.dev22397.app142264;

final class ShowTrackInfoRunnable implements Runnable {
   ShowTrackInfoRunnable(Podcast_1606850564_bb626af160 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   public final void run() {
      this.owner.removeDialog(3);
      this.owner.trackInfoTask = null;
      this.owner.pendingTrackInfoItem = null;
      this.owner.trackInfoTitle = this.item.title;
      // Artist, album, year and shoutcast are blanked so that values set for an earlier item do
      // not carry over.
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.description;
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
   }

   final Podcast_1606850564_bb626af160 owner;
   final AudioItem item;
}
