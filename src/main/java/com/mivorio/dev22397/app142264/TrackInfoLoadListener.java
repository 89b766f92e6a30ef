/*
 * Receives loaded track info for one audio item and stores it in the activity's track-info fields,
 * then opens dialog 2 to show it. The title and description always come from the item; artist,
 * album and year come from the result, or are set empty when it is null.
 */
package com.mivorio.dev22397.app142264;

final class TrackInfoLoadListener implements TrackInfoCallback {
    final Podcast_1606851796_8fb30e52cb podcast;
    final AudioItem item;

    TrackInfoLoadListener(final Podcast_1606851796_8fb30e52cb podcastAudioActivity, final AudioItem audioItem) {
        podcast = podcastAudioActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        podcast.removeDialog(3);
        // Clearing the pending task and item marks the request as finished, so the activity no
        // longer waits on it.
        podcast.pendingTask = null;
        podcast.trackInfoTitle = item.title;
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.artist;
            podcast.trackInfoAlbum = trackInfo.album;
            podcast.trackInfoYear = trackInfo.year;
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        // Scroll position starts at 0, so the dialog opens at the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.pendingTrackItem = null;
        podcast.showDialog(2);
    }
}
