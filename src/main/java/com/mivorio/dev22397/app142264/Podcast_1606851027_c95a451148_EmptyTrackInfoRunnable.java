/*
 * When run, it closes the owner's dialog 3, drops the owner's running lookup and its item, and
 * fills the owner's track info fields from the AudioItem given at construction before opening
 * dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Shows dialog 2 with only the item's title and description, the rest empty. Unlike the callback
 * version, trackInfoItem is cleared before the fields are set.
 */
final class Podcast_1606851027_c95a451148_EmptyTrackInfoRunnable implements Runnable {
   Podcast_1606851027_c95a451148_EmptyTrackInfoRunnable(final Podcast_1606851027_c95a451148 activity, final AudioItem audioItem) {
      owner = activity;
      item = audioItem;
   }

   @Override
   public final void run() {
      owner.removeDialog(3);
      owner.trackInfoTask = null;
      owner.trackInfoItem = null;
      // Only title and description come from the item; artist, album, year and shoutcast become
      // empty strings.
      owner.trackInfoTitle = item.title;
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      owner.trackInfoScrollY = 0;
      owner.showingTrackInfo = true;
      owner.showDialog(2);
   }

   final AudioItem item;
   final Podcast_1606851027_c95a451148 owner;
}
