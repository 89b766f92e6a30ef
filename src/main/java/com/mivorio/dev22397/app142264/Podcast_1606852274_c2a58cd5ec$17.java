package com.mivorio.dev22397.app142264;

/**
 * Shows the track dialog with only the item's own title and description; all looked-up fields are
 * left blank.
 */
final class Podcast_1606852274_c2a58cd5ec$17 implements Runnable {
    final Podcast_1606852274_c2a58cd5ec this$0;
    final AudioItem val$audioItem;

    Podcast_1606852274_c2a58cd5ec$17(Podcast_1606852274_c2a58cd5ec this$02, AudioItem audioItem) {
        this.this$0 = this$02;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, in the same order as the lookup callback.
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfo();
        this.this$0.startRefreshAnimation();
        this.this$0.trackItemTitle = this.val$audioItem.title;
        this.this$0.trackArtist = "";
        this.this$0.trackTitle = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackComment = "";
        this.this$0.trackItemDescription = this.val$audioItem.description;
        this.this$0.refreshTrackViews();
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
