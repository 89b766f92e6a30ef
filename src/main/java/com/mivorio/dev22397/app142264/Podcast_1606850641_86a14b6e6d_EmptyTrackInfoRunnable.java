/*
 * Fills the owner's track-info state from the item alone. It removes dialog 3, clears
 * trackInfoTask and trackInfoItem, takes only title and description from the item, blanks the
 * other fields and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850641_86a14b6e6d_EmptyTrackInfoRunnable implements Runnable {
   final AudioItem item;
   final Podcast_1606850641_86a14b6e6d owner;

   Podcast_1606850641_86a14b6e6d_EmptyTrackInfoRunnable(Podcast_1606850641_86a14b6e6d activity, AudioItem item) {
      this.owner = activity;
      this.item = item;
   }

   /**
    * Fallback that shows dialog 2 with only the item's title and description. All fields are set
    * before showDialog(2).
    */
   @Override
   public final void run() {
      this.owner.removeDialog(3);
      this.owner.trackInfoTask = null;
      this.owner.trackInfoItem = null;
      this.owner.trackInfoTitle = this.item.title;
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.description;
      // Scroll returns to 0 so an offset kept from an earlier item is not reused.
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
   }
}
