/*
 * Shows the owner's track info dialog for one item using only the item's title and description. It
 * closes the progress dialog, clears the pending lookup fields, blanks artist, album, year and
 * Shoutcast, and resets scrolling before opening the dialog.
 */
package com.mivorio.dev22397.app142264;

final class FallbackTrackInfoRunnable implements Runnable {

    final Podcast_1606850788_e9763d0339 owner;
    final AudioItem item;

    FallbackTrackInfoRunnable(Podcast_1606850788_e9763d0339 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // 3: "getting track info" dialog, 2: track info dialog
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.getTrackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        // All fields are assigned before showDialog so they are in place when the dialog opens.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
