package com.mivorio.dev22397.app142264;

/**
 * Shows the track info dialog with just the item's title and description when no tags can be
 * fetched.
 */
final class FallbackTrackInfoRunnable implements Runnable {

    final Podcast_1606850788_e9763d0339 podcast;
    final AudioItem item;

    FallbackTrackInfoRunnable(Podcast_1606850788_e9763d0339 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        // 3: "getting track info" dialog, 2: track info dialog
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        podcast.getTrackInfoItem = null;
        podcast.trackInfoTitle = item.title;
        // Tag fields stay empty because this path never reads track info.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
