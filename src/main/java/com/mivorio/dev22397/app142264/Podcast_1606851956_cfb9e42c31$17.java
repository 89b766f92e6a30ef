package com.mivorio.dev22397.app142264;

final class Podcast_1606851956_cfb9e42c31$17
        implements Runnable {

     Podcast_1606851956_cfb9e42c31$17(
            Podcast_1606851956_cfb9e42c31 podcast_1606851956_cfb9e42c31,
            AudioItem audioitem) {
        shown = podcast_1606851956_cfb9e42c31;
        item = audioitem;
    }

    @Override
    public final void run() {
        shown.removeDialog(3);
        shown.trackInfoTask = null;
        // The fetched item is cleared right after the task, before the fields below are refilled
        // and before showingTrackInfo is set.
        shown.trackInfoItem = null;
        shown.trackInfoTitle = item.title;
        // No track info is available here, so these fields stay empty.
        shown.trackInfoArtist = "";
        shown.trackInfoAlbum = "";
        shown.trackInfoYear = "";
        shown.trackInfoShoutcast = "";
        shown.trackInfoDescription = item.description;
        shown.trackInfoScrollY = 0;
        shown.showingTrackInfo = true;
        shown.showDialog(2);
    }

    final Podcast_1606851956_cfb9e42c31 shown;
    final AudioItem item;
}
