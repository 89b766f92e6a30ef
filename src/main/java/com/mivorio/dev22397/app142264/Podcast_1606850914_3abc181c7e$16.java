package com.mivorio.dev22397.app142264;

// Referenced classes of package com.mivorio.dev22397.app142264:
//            Podcast_1606850914_3abc181c7e, TrackInfo, TrackInfoCallback, AudioItem

final class Podcast_1606850914_3abc181c7e$16
    implements TrackInfoCallback
{

    final Podcast_1606850914_3abc181c7e outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the track info dialog 2 is shown.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            // Without track info the fields are set to empty strings, so values from a previously
            // shown item do not remain.
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The shoutcast field is always cleared for this item.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        // The flag is set before dialog 2 is shown.
        outer.showingTrackInfo = true;
        outer.pendingItem = null;
        outer.showDialog(2);
    }

    Podcast_1606850914_3abc181c7e$16(Podcast_1606850914_3abc181c7e podcast_1606850914_3abc181c7e, AudioItem audioitem)
    {
        outer = podcast_1606850914_3abc181c7e;
        item = audioitem;
    }
}
