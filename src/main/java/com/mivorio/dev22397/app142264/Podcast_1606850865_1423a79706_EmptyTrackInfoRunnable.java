/*
 * Fills the owner's track-info state from the item alone. It removes dialog 3, clears pendingTask
 * and pendingItem, copies only title and description from the item, blanks the rest and opens
 * dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850865_1423a79706_EmptyTrackInfoRunnable implements Runnable {
    final Podcast_1606850865_1423a79706 owner;
    final AudioItem item;

    Podcast_1606850865_1423a79706_EmptyTrackInfoRunnable(final Podcast_1606850865_1423a79706 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Has no track info to show, so artist, album, year and shoutcast are always blank. Here
        // pendingItem is cleared before the fields are set.
        owner.removeDialog(3);
        owner.pendingTask = null;
        owner.pendingItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Scroll goes back to 0 so an offset kept from an earlier item is not reused.
        owner.trackInfoScrollY = 0;
        owner.trackInfoShowing = true;
        owner.showDialog(2);
    }
}
