/*
 * Completes a track-info request. It clears dialog 3 and trackInfoTask, fills title and
 * description from the item and artist, album and year from the result, blanks shoutcast text,
 * resets scroll, sets showingTrackInfo, clears pendingItem and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

// Referenced classes of package com.mivorio.dev22397.app142264:
//            Podcast_1606850914_3abc181c7e, TrackInfo, TrackInfoCallback, AudioItem

final class Podcast_1606850914_3abc181c7e_TrackInfoCallback
    implements TrackInfoCallback
{

    final Podcast_1606850914_3abc181c7e owner;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before the track info dialog 2 is shown.
        owner.removeDialog(3);
        // Drops the owner's reference to the finished task before any field is filled.
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        if (trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else
        {
            // Without track info the fields are set to empty strings, so values from a previously
            // shown item do not remain.
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always cleared for this item.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Scroll returns to 0 so an offset kept from an earlier item is not reused.
        owner.trackInfoScrollY = 0;
        // The flag is set before dialog 2 is shown.
        owner.showingTrackInfo = true;
        // Cleared before showDialog(2), so no pending item remains once dialog 2 opens.
        owner.pendingItem = null;
        owner.showDialog(2);
    }

    Podcast_1606850914_3abc181c7e_TrackInfoCallback(Podcast_1606850914_3abc181c7e activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }
}
