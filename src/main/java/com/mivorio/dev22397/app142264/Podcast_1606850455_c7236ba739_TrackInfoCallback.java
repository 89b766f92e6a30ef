/*
 * Completes a track-info request on the owner. It clears dialog 3 and trackInfoTask, fills title
 * and description from the item and artist, album and year from the result, resets scroll, sets
 * showingTrackInfo, clears pendingTrackItem and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850455_c7236ba739_TrackInfoCallback implements TrackInfoCallback {
    
    final Podcast_1606850455_c7236ba739 owner;
    final com.mivorio.dev22397.app142264.AudioItem item;
    
    Podcast_1606850455_c7236ba739_TrackInfoCallback(
            Podcast_1606850455_c7236ba739 owner, com.mivorio.dev22397.app142264.AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        owner.removeDialog(3);
        // Drops the owner's reference to the finished task before any field is filled.
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        // A null trackinfo leaves artist, album and year as empty strings rather than null.
        if(trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always cleared for an audio item.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        // Set before showDialog(2) runs.
        owner.showingTrackInfo = true;
        // Cleared before showDialog(2), so no pending item remains once dialog 2 opens.
        owner.pendingTrackItem = null;
        owner.showDialog(2);
    }

}
