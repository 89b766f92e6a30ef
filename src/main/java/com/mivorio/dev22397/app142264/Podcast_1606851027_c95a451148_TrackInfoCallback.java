/*
 * Takes a tag lookup's result for the AudioItem it was built with and writes it into the owner's
 * track info fields. Dialog 3 and the running task are dropped first, then the fields are filled,
 * trackInfoItem is cleared and dialog 2 opens. A null trackInfo still opens dialog 2, with the
 * item's own title and description.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the owner's track info fields, then swaps dialog 3 for dialog 2.
 */
final class Podcast_1606851027_c95a451148_TrackInfoCallback implements TrackInfoCallback {
   Podcast_1606851027_c95a451148_TrackInfoCallback(final Podcast_1606851027_c95a451148 activity, final AudioItem audioItem) {
      owner = activity;
      item = audioItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      // Dialog 3 goes before dialog 2 opens, so the two are never shown together.
      owner.removeDialog(3);
      owner.trackInfoTask = null;

      owner.trackInfoTitle = item.title;
      // With no trackInfo, artist, album and year become empty. Title and description always come
      // from the item, and shoutcast is always cleared.
      if (trackInfo != null) {
         owner.trackInfoArtist = trackInfo.artist;
         owner.trackInfoAlbum = trackInfo.album;
         owner.trackInfoYear = trackInfo.year;
      }
      else
      {
         owner.trackInfoArtist = "";
         owner.trackInfoAlbum = "";
         owner.trackInfoYear = "";
      }
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;

      owner.trackInfoScrollY = 0;
      owner.showingTrackInfo = true;
      owner.trackInfoItem = null;
      owner.showDialog(2);
   }

   final AudioItem item;
   final Podcast_1606851027_c95a451148 owner;
}
