/*
 * Takes the result of a track info lookup for one item and shows it in the owner's track info
 * dialog. It closes the progress dialog, uses the item's title and description, and takes artist,
 * album and year from the result. The Shoutcast field is cleared and scrolling reset before the
 * dialog opens.
 */
package com.mivorio.dev22397.app142264;

final class ShowTrackInfoCallback implements TrackInfoCallback {

    final Podcast_1606850788_e9763d0339 owner;
    final AudioItem item;

    ShowTrackInfoCallback(Podcast_1606850788_e9763d0339 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        // 3: "getting track info" dialog, 2: track info dialog
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year blank.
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
        owner.showingTrackInfo = true;
        owner.getTrackInfoItem = null;
        owner.showDialog(2);
    }
}
