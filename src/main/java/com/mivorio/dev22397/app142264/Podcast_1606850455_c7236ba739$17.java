package com.mivorio.dev22397.app142264;

final class Podcast_1606850455_c7236ba739$17 implements Runnable {
    
    final Podcast_1606850455_c7236ba739 this$0;
    final com.mivorio.dev22397.app142264.AudioItem val$item;
    
    Podcast_1606850455_c7236ba739$17(
            Podcast_1606850455_c7236ba739 podcast_1606850455_c7236ba739, com.mivorio.dev22397.app142264.AudioItem audioitem) {
        this$0 = podcast_1606850455_c7236ba739;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        // Used when no track info is available. It fills the same fields as the callback, with
        // artist, album, year and shoutcast always empty.
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        // Here pendingTrackItem is cleared before the fields are set; in the callback after
        // showingTrackInfo is set.
        this$0.pendingTrackItem = null;
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
