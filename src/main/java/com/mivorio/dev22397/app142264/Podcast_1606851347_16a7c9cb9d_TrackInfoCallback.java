/*
 * Turns a track-info result for one item into the podcast's dialog state and opens dialog 2. Both
 * branches set the same fields in the same order: title and description from the item, artist,
 * album and year from the result or as empty strings, shoutcast cleared, scroll reset,
 * showingTrackInfo set and trackInfoItem cleared.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606851347_16a7c9cb9d_TrackInfoCallback implements TrackInfoCallback {

    final Podcast_1606851347_16a7c9cb9d podcast;
    final AudioItem                   item;
    
    Podcast_1606851347_16a7c9cb9d_TrackInfoCallback(Podcast_1606851347_16a7c9cb9d podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed in both branches before the info dialog is shown.
        podcast.removeDialog(3);
        // The finished lookup drops its task reference before either branch runs.
        podcast.trackInfoTask = null;
        if (trackInfo != null) {
        	podcast.trackTitle = item.title;
        	podcast.trackArtist = trackInfo.artist;
        	podcast.trackAlbum = trackInfo.album;
        	podcast.trackYear = trackInfo.year;
        	// The shoutcast field is always cleared for an audio item.
        	podcast.trackShoutcast = "";
        	podcast.trackDescription = item.description;
        	podcast.trackInfoScrollY = 0;
        	podcast.showingTrackInfo = true;
            podcast.trackInfoItem = null;
            podcast.showDialog(2);
        }
        else {
        	podcast.trackTitle = item.title;
        	podcast.trackArtist = "";
        	podcast.trackAlbum = "";
        	podcast.trackYear = "";
        	podcast.trackShoutcast = "";
        	podcast.trackDescription = item.description;
        	podcast.trackInfoScrollY = 0;
        	podcast.showingTrackInfo = true;
            podcast.trackInfoItem = null;
            podcast.showDialog(2);
        }
    }
}
