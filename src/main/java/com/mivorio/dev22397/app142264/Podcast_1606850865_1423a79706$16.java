package com.mivorio.dev22397.app142264;

final class Podcast_1606850865_1423a79706$16 implements TrackInfoCallback {
    final Podcast_1606850865_1423a79706 this$0;
    final AudioItem item;

    Podcast_1606850865_1423a79706$16(final Podcast_1606850865_1423a79706 obj, final AudioItem item) {
        this.this$0 = obj;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed first, then the track-info fields are filled, and dialog 2 is shown
        // last.
        this$0.removeDialog(3);
        this$0.pendingTask = null;
        this$0.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year instead of keeping earlier values. The
        // shoutcast field is always cleared.
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.trackInfoScrollY = 0;
        this$0.trackInfoShowing = true;
        this$0.pendingItem = null;
        this$0.showDialog(2);
    }
}
