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
        // access$4900 runs before the fields are set.
        this$0.removeDialog(3);
        Podcast_1606850865_1423a79706.access$4700(this$0);
        Podcast_1606850865_1423a79706.access$4900(this$0);
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        Podcast_1606850865_1423a79706.access$4500(this$0);
        this$0.trackInfoShowing = true;
        this$0.showDialog(2);
    }
}
