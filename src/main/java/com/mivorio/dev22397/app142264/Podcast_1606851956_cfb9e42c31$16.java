package com.mivorio.dev22397.app142264;

final class Podcast_1606851956_cfb9e42c31$16
        implements TrackInfoCallback {

     Podcast_1606851956_cfb9e42c31$16(
            Podcast_1606851956_cfb9e42c31 podcast_1606851956_cfb9e42c31,
            AudioItem audioitem) {
        shown = podcast_1606851956_cfb9e42c31;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        shown.removeDialog(3);
        shown.trackInfoTask = null;
        shown.trackInfoTitle = item.title;
        if (trackinfo != null) {
            shown.trackInfoArtist = trackinfo.artist;
            shown.trackInfoAlbum = trackinfo.album;
            shown.trackInfoYear = trackinfo.year;
        } else {
            // Clears these fields, so values from an earlier track are not shown when no info came
            // back.
            shown.trackInfoArtist = "";
            shown.trackInfoAlbum = "";
            shown.trackInfoYear = "";
        }
        shown.trackInfoShoutcast = "";
        // Title and description always come from the item, whatever the callback returns.
        shown.trackInfoDescription = item.description;
        shown.trackInfoScrollY = 0;
        // Set before the fetched item is cleared.
        shown.showingTrackInfo = true;
        shown.trackInfoItem = null;
        shown.showDialog(2);
    }

    final Podcast_1606851956_cfb9e42c31 shown;
    final AudioItem item;
}
