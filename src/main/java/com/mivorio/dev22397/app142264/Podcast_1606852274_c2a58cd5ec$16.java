package com.mivorio.dev22397.app142264;

/**
 * Fills the track info for one audio item once the lookup returns, and then shows the dialog.
 */
final class Podcast_1606852274_c2a58cd5ec$16 implements TrackInfoCallback {
    final Podcast_1606852274_c2a58cd5ec this$0;
    final AudioItem val$audioItem;

    Podcast_1606852274_c2a58cd5ec$16(Podcast_1606852274_c2a58cd5ec this$02, AudioItem audioItem) {
        this.this$0 = this$02;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoTitle = this.val$audioItem.title;
        // A null result leaves artist, year and album empty rather than null.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoYear = trackInfo.year;
            this.this$0.trackInfoAlbum = trackInfo.album;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoYear = "";
            this.this$0.trackInfoAlbum = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$audioItem.description;
        // The scroll offset is reset before dialog 2 opens, so it shows the new values from the
        // top.
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.trackInfoItem = null;
        this.this$0.showDialog(2);
    }
}
