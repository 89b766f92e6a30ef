/*
 * Fills the owner's track-info state from the item alone. It removes dialog 3, clears
 * trackInfoTask and pendingItem, copies only title and description from the item, resets scroll,
 * sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

// Referenced classes of package com.mivorio.dev22397.app142264:
//            Podcast_1606850914_3abc181c7e, AudioItem

final class Podcast_1606850914_3abc181c7e_EmptyTrackInfoRunnable
    implements Runnable
{

    final Podcast_1606850914_3abc181c7e owner;
    final AudioItem item;

    @Override
    public final void run()
    {
        // Used when no track info is available. Every detail except title and description is
        // cleared, so earlier values do not remain.
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        // Cleared here before the fields, while the callback clears it after the flag. Both leave
        // it null before dialog 2 opens.
        owner.pendingItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        // The flag is set before dialog 2 is shown.
        owner.showDialog(2);
    }

    /**
     * Both references are kept until run(), which reads the item's title and description only
     * then.
     */
    Podcast_1606850914_3abc181c7e_EmptyTrackInfoRunnable(Podcast_1606850914_3abc181c7e activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }
}
