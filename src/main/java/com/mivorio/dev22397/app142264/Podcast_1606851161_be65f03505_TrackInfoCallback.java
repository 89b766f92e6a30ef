/*
 * Callback for a finished track-info lookup on one item. It first removes dialog 3 and clears
 * pendingTask, then writes every track-info field: title and description from the item, artist,
 * album and year from the result or empty, and shoutcast empty. Only then does it set
 * showingTrackInfo, clear pendingAudioItem and open dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the track-info panel for one item from looked-up details.
 */
final class Podcast_1606851161_be65f03505_TrackInfoCallback implements TrackInfoCallback
{
    final Podcast_1606851161_be65f03505 activity;
    final AudioItem item;

    Podcast_1606851161_be65f03505_TrackInfoCallback(Podcast_1606851161_be65f03505 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.pendingTask = null;
        activity.trackInfoTitle = item.title;
        // A null result clears artist, album and year, so values from a previously shown item do
        // not remain.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast text is always cleared on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        // Set only after the fields and the scroll position have been reset.
        activity.showingTrackInfo = true;
        activity.pendingAudioItem = null;
        // Opening dialog 2 comes last, so every field it may read is already set.
        activity.showDialog(2);
    }
}
