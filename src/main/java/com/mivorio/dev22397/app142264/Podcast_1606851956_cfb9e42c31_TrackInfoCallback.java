/*
 * Receives one item's track-info lookup result and prepares the owner's dialog 2 from it. Title
 * and description come from the bound item, and artist, album and year from the result, with empty
 * strings when the result is null.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606851956_cfb9e42c31_TrackInfoCallback
        implements TrackInfoCallback {

     Podcast_1606851956_cfb9e42c31_TrackInfoCallback(
            Podcast_1606851956_cfb9e42c31 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        owner.removeDialog(3);
        // Dropping the task reference marks this lookup as done.
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            // Clears these fields, so values from an earlier track are not shown when no info came
            // back.
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Cleared on both branches, so no stream info from an earlier display remains.
        owner.trackInfoShoutcast = "";
        // Title and description always come from the item, whatever the callback returns.
        owner.trackInfoDescription = item.description;
        // Scroll returns to 0 so the dialog opens at the top.
        owner.trackInfoScrollY = 0;
        // Set before the fetched item is cleared.
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }

    final Podcast_1606851956_cfb9e42c31 owner;
    final AudioItem item;
}
