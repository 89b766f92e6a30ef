package com.mivorio.dev22397.app142264;

final class Podcast_1606851347_16a7c9cb9d$17 implements Runnable {

    final Podcast_1606851347_16a7c9cb9d podcast;
    final AudioItem                   item;
    
    Podcast_1606851347_16a7c9cb9d$17(Podcast_1606851347_16a7c9cb9d podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Fills the same fields as the null branch of the track-info callback, but calls
        // access$4900 before setting them rather than after.
        podcast.removeDialog(3);
        Podcast_1606851347_16a7c9cb9d.access$4700(podcast);
        Podcast_1606851347_16a7c9cb9d.access$4900(podcast);        
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        Podcast_1606851347_16a7c9cb9d.access$4500(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
