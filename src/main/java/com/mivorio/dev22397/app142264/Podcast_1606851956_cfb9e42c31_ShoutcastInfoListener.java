/*
 * Callback pair for a LiveStreamInfoTask: a loaded result goes to startTrackInfo on the owner with
 * the bound item, and two error codes store the url in lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

/**
 * Listener for one stream-info request. It reports back for the item it was created with.
 */
final class Podcast_1606851956_cfb9e42c31_ShoutcastInfoListener
        implements LiveStreamInfoTask.ShoutcastInfoListener {
     Podcast_1606851956_cfb9e42c31_ShoutcastInfoListener(
            Podcast_1606851956_cfb9e42c31 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
        owner.startTrackInfo(item, shoutcastInfo);
    }

    /**
     * Any other error code leaves lastFailedUrl unchanged, and this method shows nothing to the
     * user.
     */
    @Override
    public final void onError(String url, int errorCode) {
        // keep the received text for these error codes
        if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE)
            owner.lastFailedUrl = url;
    }

    final Podcast_1606851956_cfb9e42c31 owner;
    final AudioItem item;
}
