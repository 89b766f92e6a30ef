/*
 * Runnable that shows the track-info dialog for an item with no looked-up details. It removes
 * dialog 3, clears pendingTask and pendingAudioItem, and takes the title and description from the
 * item. It blanks the other fields before it sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Shows track info for the item using only its own title and description.
 */
final class Podcast_1606851161_be65f03505_EmptyTrackInfoRunnable implements Runnable
{
    final Podcast_1606851161_be65f03505 activity;
    final AudioItem item;

    Podcast_1606851161_be65f03505_EmptyTrackInfoRunnable(Podcast_1606851161_be65f03505 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.pendingTask = null;
        activity.pendingAudioItem = null;
        activity.trackInfoTitle = item.title;
        // Artist, album, year and shoutcast are blanked so that an earlier item's values are not
        // shown.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The stored scroll offset starts at 0 for each newly shown item.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
