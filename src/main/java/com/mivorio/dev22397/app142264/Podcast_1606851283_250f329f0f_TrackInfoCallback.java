/*
 * Receives the result of a track-info lookup for one item and turns it into the outer screen's
 * dialog state. It closes dialog 3, drops the task reference, copies title, description and any
 * looked-up values into shared fields, resets scroll and marks the dialog as showing before
 * opening dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the track info fields for one item and shows dialog 2 once lookup has finished.
 */
final class Podcast_1606851283_250f329f0f_TrackInfoCallback implements TrackInfoCallback {
    final Podcast_1606851283_250f329f0f outer;
    final AudioItem item;

    Podcast_1606851283_250f329f0f_TrackInfoCallback(Podcast_1606851283_250f329f0f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        // Clearing trackInfoTask marks the lookup as done; this runs for a real result and for a
        // null one alike.
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        // A null result blanks artist, album and year, so values from an earlier item never carry
        // over.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared on this path.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // The fields are updated before the dialog is prepared and shown, so the dialog opens with
        // current values.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        // pendingInfoItem is cleared only after showingTrackInfo is set, so both are in their
        // final state before showDialog(2).
        outer.pendingInfoItem = null;
        outer.showDialog(2);
    }
}
