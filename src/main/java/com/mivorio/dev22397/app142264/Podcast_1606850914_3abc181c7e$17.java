package com.mivorio.dev22397.app142264;

// Referenced classes of package com.mivorio.dev22397.app142264:
//            Podcast_1606850914_3abc181c7e, AudioItem

final class Podcast_1606850914_3abc181c7e$17
    implements Runnable
{

    final Podcast_1606850914_3abc181c7e outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        // Used when no track info is available. Every detail except title and description is
        // cleared, so earlier values do not remain.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.pendingItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        // The flag is set before dialog 2 is shown.
        outer.showDialog(2);
    }

    Podcast_1606850914_3abc181c7e$17(Podcast_1606850914_3abc181c7e podcast_1606850914_3abc181c7e, AudioItem audioitem)
    {
        outer = podcast_1606850914_3abc181c7e;
        item = audioitem;
    }
}
