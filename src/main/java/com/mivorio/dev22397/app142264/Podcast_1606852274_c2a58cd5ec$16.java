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
        this.this$0.resetTrackInfo();
        this.this$0.trackItemTitle = this.val$audioItem.title;
        // A null result leaves artist, title and album empty rather than null.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackTitle = trackInfo.title;
            this.this$0.trackAlbum = trackInfo.album;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackTitle = "";
            this.this$0.trackAlbum = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackItemDescription = this.val$audioItem.description;
        // The views are refreshed before dialog 2 opens, so it shows the new values and not the
        // ones resetTrackInfo() cleared.
        this.this$0.refreshTrackViews();
        this.this$0.trackInfoShown = true;
        this.this$0.startRefreshAnimation();
        this.this$0.showDialog(2);
    }
}
