package com.mivorio.dev22397.app142264;

final class Podcast_1606850865_1423a79706$17 implements Runnable {
    final Podcast_1606850865_1423a79706 this$0;
    final AudioItem item;

    Podcast_1606850865_1423a79706$17(final Podcast_1606850865_1423a79706 obj, final AudioItem item) {
        this.this$0 = obj;
        this.item = item;
    }

    @Override
    public final void run() {
        // Has no track info to show, so artist, album, year and shoutcast are always blank. Here
        // pendingItem is cleared before the fields are set.
        this$0.removeDialog(3);
        this$0.pendingTask = null;
        this$0.pendingItem = null;
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.trackInfoScrollY = 0;
        this$0.trackInfoShowing = true;
        this$0.showDialog(2);
    }
}
