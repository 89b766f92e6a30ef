/*
 * Fills the owner's track-info state from the item alone. After removing dialog 3 it clears the
 * task and pending item, copies only title and description from the item, resets scroll, sets
 * showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850455_c7236ba739_EmptyTrackInfoRunnable implements Runnable {
    
    final Podcast_1606850455_c7236ba739 owner;
    final com.mivorio.dev22397.app142264.AudioItem item;
    
    /**
     * Both references are kept until run(), which reads the item's title and description only
     * then, not at construction.
     */
    Podcast_1606850455_c7236ba739_EmptyTrackInfoRunnable(
            Podcast_1606850455_c7236ba739 owner, com.mivorio.dev22397.app142264.AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Used when no track info is available. It fills the same fields as the callback, with
        // artist, album, year and shoutcast always empty.
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        // Here pendingTrackItem is cleared before the fields are set; in the callback after
        // showingTrackInfo is set.
        owner.pendingTrackItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
