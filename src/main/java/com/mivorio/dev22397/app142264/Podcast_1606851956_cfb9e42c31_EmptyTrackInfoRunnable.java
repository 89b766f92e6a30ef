/*
 * Handles the no-track-info case on the owner: it closes dialog 3, drops the task and fetched
 * item, fills title and description from the item with the lookup fields empty, resets scroll,
 * marks the dialog as showing and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606851956_cfb9e42c31_EmptyTrackInfoRunnable
        implements Runnable {

     Podcast_1606851956_cfb9e42c31_EmptyTrackInfoRunnable(
            Podcast_1606851956_cfb9e42c31 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        // The fetched item is cleared right after the task, before the fields below are refilled
        // and before showingTrackInfo is set.
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        // No track info is available here, so these fields stay empty.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Scroll starts at the top for the new item.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    /**
     * Owner whose dialogs and shared track-info fields this runnable writes.
     */
    final Podcast_1606851956_cfb9e42c31 owner;
    final AudioItem item;
}
