/*
 * Listener handed to a LiveStreamInfoTask for one item: a successful load goes to showTrackInfo
 * together with that item, while errors only update lastFailedUrl on the outer screen.
 */
package com.mivorio.dev22397.app142264;

/**
 * Receives fetch callbacks for one item and passes station info on to the outer screen.
 */
final class Podcast_1606851283_250f329f0f_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
    final Podcast_1606851283_250f329f0f outer;
    final AudioItem item;

    Podcast_1606851283_250f329f0f_ShoutcastInfoListener(Podcast_1606851283_250f329f0f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo info) {
        // The item comes from the constructor, not the callback, so the info is shown against the
        // item the request was started for.
        outer.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only result codes -3 and -1 keep the url. Any other code leaves lastFailedUrl as it was.
        if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
            outer.lastFailedUrl = url;
        }
    }
}
