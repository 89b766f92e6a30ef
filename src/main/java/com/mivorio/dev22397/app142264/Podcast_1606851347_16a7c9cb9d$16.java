package com.mivorio.dev22397.app142264;

final class Podcast_1606851347_16a7c9cb9d$16 implements TrackInfoCallback {

    final Podcast_1606851347_16a7c9cb9d podcast;
    final AudioItem                   item;
    
    Podcast_1606851347_16a7c9cb9d$16(Podcast_1606851347_16a7c9cb9d podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed in both branches before the info dialog is shown.
        podcast.removeDialog(3);
        Podcast_1606851347_16a7c9cb9d.access$4700(podcast);
        if (trackInfo != null) {
        	podcast.trackInfoTitle = item.title;
        	podcast.trackInfoArtist = trackInfo.artist;
        	podcast.trackInfoAlbum = trackInfo.album;
        	podcast.trackInfoYear = trackInfo.year;
        	// The shoutcast field is always cleared for an audio item.
        	podcast.trackInfoShoutcast = "";
        	podcast.trackInfoDescription = item.description;
        	Podcast_1606851347_16a7c9cb9d.access$4500(podcast);
        	podcast.showingTrackInfo = true;
            Podcast_1606851347_16a7c9cb9d.access$4900(podcast);
            podcast.showDialog(2);
        }
        else {
        	podcast.trackInfoTitle = item.title;
        	podcast.trackInfoArtist = "";
        	podcast.trackInfoAlbum = "";
        	podcast.trackInfoYear = "";
        	podcast.trackInfoShoutcast = "";
        	podcast.trackInfoDescription = item.description;
        	Podcast_1606851347_16a7c9cb9d.access$4500(podcast);
        	podcast.showingTrackInfo = true;
            Podcast_1606851347_16a7c9cb9d.access$4900(podcast);
            podcast.showDialog(2);
        }
    }
}
