/*
 * Ties one item to a live-stream info request. Loaded info goes to owner.showTrackInfo with that
 * item; two failure codes only store the url in owner.lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606850865_1423a79706_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
    final Podcast_1606850865_1423a79706 owner;
    final AudioItem item;

    Podcast_1606850865_1423a79706_ShoutcastInfoListener(final Podcast_1606850865_1423a79706 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(final ShoutcastInfo shoutcastInfo) {
        // Passes this info, together with the captured item, to showTrackInfo.
        owner.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        // Only codes -3 and -1 keep the url in lastFailedUrl. Other error codes are dropped.
        if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
            // A later matching failure overwrites this url; nothing in this listener clears it.
            owner.lastFailedUrl = url;
        }
    }
}
