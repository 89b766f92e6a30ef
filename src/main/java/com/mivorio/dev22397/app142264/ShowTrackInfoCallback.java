package com.mivorio.dev22397.app142264;

/**
 * Fills the track info fields from the fetched tags and opens the track info dialog.
 */
final class ShowTrackInfoCallback implements TrackInfoCallback {

    final Podcast_1606850788_e9763d0339 podcast;
    final AudioItem item;

    ShowTrackInfoCallback(Podcast_1606850788_e9763d0339 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        // 3: "getting track info" dialog, 2: track info dialog
        podcast.removeDialog(3);
        // Clears any earlier track's values first, so nothing from the previous track remains.
        podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.title;
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.artist;
            podcast.trackInfoAlbum = trackInfo.album;
            podcast.trackInfoYear = trackInfo.year;
        }
        else {
            // With no tags available, these fields are blanked and only the item's own title and
            // description are shown.
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.getTrackInfoItem = null;
        // The dialog opens last, after every field and the view have been set.
        podcast.showDialog(2);
    }
}
