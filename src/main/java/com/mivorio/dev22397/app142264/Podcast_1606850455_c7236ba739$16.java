package com.mivorio.dev22397.app142264;

final class Podcast_1606850455_c7236ba739$16 implements TrackInfoCallback {
    
    final Podcast_1606850455_c7236ba739 this$0;
    final com.mivorio.dev22397.app142264.AudioItem val$item;
    
    Podcast_1606850455_c7236ba739$16(
            Podcast_1606850455_c7236ba739 podcast_1606850455_c7236ba739, com.mivorio.dev22397.app142264.AudioItem audioitem) {
        this$0 = podcast_1606850455_c7236ba739;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoTitle = val$item.title;
        // A null trackinfo leaves artist, album and year as empty strings rather than null.
        if(trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared for an audio item.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        // Set before showDialog(2) runs.
        this$0.showingTrackInfo = true;
        this$0.pendingTrackItem = null;
        this$0.showDialog(2);
    }

}
