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
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoItem = null;
        this.this$0.trackInfoTitle = this.val$audioItem.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$audioItem.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
