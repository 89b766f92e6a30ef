/*
 * Handles the case without lookup data: it drops the owner's task and pending item, fills the
 * track-info fields from the item with the rest blank, and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Shows the track dialog with only the item's own title and description; all looked-up fields are
 * left blank.
 */
final class Podcast_1606852274_c2a58cd5ec_EmptyTrackInfoRunnable implements Runnable {
    final Podcast_1606852274_c2a58cd5ec owner;
    final AudioItem item;

    Podcast_1606852274_c2a58cd5ec_EmptyTrackInfoRunnable(Podcast_1606852274_c2a58cd5ec owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, in the same order as the lookup callback.
        this.owner.removeDialog(3);
        // Clears the task and the item first; the lookup callback clears the item last instead.
        this.owner.trackInfoTask = null;
        this.owner.trackInfoItem = null;
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        // Year is set before album here; the order has no effect, since each only receives an
        // empty string.
        this.owner.trackInfoYear = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // Reset so the dialog opens at the top.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
