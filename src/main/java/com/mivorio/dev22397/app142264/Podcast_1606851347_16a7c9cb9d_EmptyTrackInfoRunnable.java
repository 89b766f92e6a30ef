/*
 * Handles the case where no track info can be looked up: it closes dialog 3, clears the pending
 * task and item on the podcast, fills the track fields from the item alone and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606851347_16a7c9cb9d_EmptyTrackInfoRunnable implements Runnable {

    final Podcast_1606851347_16a7c9cb9d podcast;
    final AudioItem                   item;
    
    Podcast_1606851347_16a7c9cb9d_EmptyTrackInfoRunnable(Podcast_1606851347_16a7c9cb9d podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Fills the same fields as the null branch of the track-info callback, but clears
        // trackInfoItem before setting them rather than after.
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;        
        podcast.trackTitle = item.title;
        podcast.trackArtist = "";
        podcast.trackAlbum = "";
        podcast.trackYear = "";
        podcast.trackShoutcast = "";
        podcast.trackDescription = item.description;
        // Scroll goes back to 0 so the dialog starts at the top for the new item.
        podcast.trackInfoScrollY = 0;
        // Set before showDialog(2), so the podcast already marks the dialog as showing when it
        // opens.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
