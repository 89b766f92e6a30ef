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
    public final void onTrackInfoReceived(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        shown.removeDialog(3);
        Podcast_1606851956_cfb9e42c31.resetTrackInfoState(shown);
        shown.trackTitle = item.title;
        if (trackinfo != null) {
            shown.trackArtist = trackinfo.artist;
            shown.trackAlbum = trackinfo.album;
            shown.trackYear = trackinfo.year;
        } else {
            // Clears these fields, so values from an earlier track are not shown when no info came
            // back.
            shown.trackArtist = "";
            shown.trackAlbum = "";
            shown.trackYear = "";
        }
        shown.trackShoutcast = "";
        // Title and description always come from the item, whatever the callback returns.
        shown.trackDescription = item.description;
        Podcast_1606851956_cfb9e42c31.updateTrackInfoDisplay(shown);
        // Set before notifying, so listeners see true.
        shown.showingTrackInfo = true;
        Podcast_1606851956_cfb9e42c31.notifyTrackInfoChanged(shown);
        shown.showDialog(2);
    }

    final Podcast_1606851956_cfb9e42c31 shown;
    final AudioItem item;
}
