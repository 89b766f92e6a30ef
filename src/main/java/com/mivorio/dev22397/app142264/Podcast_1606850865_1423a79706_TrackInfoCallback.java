/*
 * Completes a track-info request. It clears dialog 3 and pendingTask, fills title and description
 * from the item and tags from the result, resets scroll, sets trackInfoShowing, clears pendingItem
 * and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850865_1423a79706_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1606850865_1423a79706 owner;
    final AudioItem item;

    Podcast_1606850865_1423a79706_TrackInfoCallback(final Podcast_1606850865_1423a79706 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed first, then the track-info fields are filled, and dialog 2 is shown
        // last.
        owner.removeDialog(3);
        // Drops the owner's reference to the finished task before any field is filled.
        owner.pendingTask = null;
        owner.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year instead of keeping earlier values. The
        // shoutcast field is always cleared.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.trackInfoShowing = true;
        // Cleared before showDialog(2), so no pending item remains once dialog 2 opens.
        owner.pendingItem = null;
        owner.showDialog(2);
    }
}
