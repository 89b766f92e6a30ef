/*
 * Runs when a lookup yields nothing: it closes dialog 3, clears pendingTask and pendingTrackItem
 * on the podcast, writes the item's title and description into the track-info fields and opens
 * dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Shows track info using only the item's own title and description. Every lookup field is left
 * blank.
 */
final class Podcast_1606851796_8fb30e52cb_EmptyTrackInfoRunnable implements Runnable {
    final Podcast_1606851796_8fb30e52cb podcast;
    final AudioItem item;

    Podcast_1606851796_8fb30e52cb_EmptyTrackInfoRunnable(final Podcast_1606851796_8fb30e52cb podcastAudioActivity, final AudioItem audioItem) {
        podcast = podcastAudioActivity;
        item = audioItem;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        // Both pending references are cleared first, before any track field is written.
        podcast.pendingTask = null;
        podcast.pendingTrackItem = null;
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        // Reset to 0 so the dialog opens at the top for this item.
        podcast.trackInfoScrollY = 0;
        // Marked as showing before showDialog(2) is called.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
