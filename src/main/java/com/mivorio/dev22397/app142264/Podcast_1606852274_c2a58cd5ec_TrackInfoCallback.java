/*
 * Handles one item's track-info lookup result on the owner: it closes dialog 3, drops the task
 * reference, writes title and description from the item and artist, year and album from the
 * result, clears the shoutcast field, resets scroll, then marks the dialog as showing and clears
 * the pending item before opening dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the track info for one audio item once the lookup returns, and then shows the dialog.
 */
final class Podcast_1606852274_c2a58cd5ec_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1606852274_c2a58cd5ec owner;
    final AudioItem item;

    Podcast_1606852274_c2a58cd5ec_TrackInfoCallback(Podcast_1606852274_c2a58cd5ec owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.trackInfoTask = null;
        this.owner.trackInfoTitle = this.item.title;
        // A null result leaves artist, year and album empty rather than null.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoYear = trackInfo.year;
            this.owner.trackInfoAlbum = trackInfo.album;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoYear = "";
            this.owner.trackInfoAlbum = "";
        }
        // Cleared whether or not a result came back.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The scroll offset is reset before dialog 2 opens, so it shows the new values from the
        // top.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        // Cleared after showingTrackInfo is set and just before showDialog(2).
        this.owner.trackInfoItem = null;
        this.owner.showDialog(2);
    }
}
