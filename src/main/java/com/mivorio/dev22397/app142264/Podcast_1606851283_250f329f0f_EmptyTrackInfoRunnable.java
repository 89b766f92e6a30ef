/*
 * Fills the outer screen's track-info fields when no lookup data exists, then swaps dialog 3 for
 * dialog 2. It clears trackInfoTask and pendingInfoItem first, so no lookup stays marked as
 * pending once the dialog shows.
 */
package com.mivorio.dev22397.app142264;

/**
 * Shows track info using only the item's own title and description; artist, album, year and
 * Shoutcast are all blanked.
 */
final class Podcast_1606851283_250f329f0f_EmptyTrackInfoRunnable implements Runnable {
    final Podcast_1606851283_250f329f0f outer;
    final AudioItem item;

    Podcast_1606851283_250f329f0f_EmptyTrackInfoRunnable(Podcast_1606851283_250f329f0f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.pendingInfoItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // Resetting the scroll offset makes the dialog open at the top rather than where an
        // earlier item left it.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
