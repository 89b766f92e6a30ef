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
        Podcast_1606851956_cfb9e42c31.resetTrackInfoState(shown);
        // Listeners are notified right after the reset, before the fields below are refilled and
        // before showingTrackInfo is set.
        Podcast_1606851956_cfb9e42c31.notifyTrackInfoChanged(shown);
        shown.trackTitle = item.title;
        // No track info is available here, so these fields stay empty.
        shown.trackArtist = "";
        shown.trackAlbum = "";
        shown.trackYear = "";
        shown.trackShoutcast = "";
        shown.trackDescription = item.description;
        Podcast_1606851956_cfb9e42c31.updateTrackInfoDisplay(shown);
        shown.showingTrackInfo = true;
        shown.showDialog(2);
    }

    final Podcast_1606851956_cfb9e42c31 shown;
    final AudioItem item;
}
