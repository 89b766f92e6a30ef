/*
 * Per-request listener for a LiveStreamInfoTask: on success it hands the info and its bound item
 * to showTrackInfo on the owner; on error it may store the url in lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

/**
 * Listener tied to one audio item; stream info is passed to the outer screen with that item.
 */
final class Podcast_1606852274_c2a58cd5ec_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
    final Podcast_1606852274_c2a58cd5ec owner;
    final AudioItem item;

    Podcast_1606852274_c2a58cd5ec_ShoutcastInfoListener(Podcast_1606852274_c2a58cd5ec owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
        // Uses the item fixed at construction, so the info is shown for the item the request was
        // started for.
        this.owner.showTrackInfo(this.item, shoutcastInfo);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 are recorded as the stream url; all other codes are dropped.
        if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
            // Overwrites any earlier failed url.
            this.owner.lastFailedUrl = url;
        }
    }
}
