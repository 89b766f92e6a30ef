/*
 * Forwards the result of a Shoutcast info lookup for one audio item to its owner. Loaded info goes
 * to showTrackInfoFor with that item, and two specific error codes store the failing URL on the
 * owner.
 */
package com.mivorio.dev22397.app142264;

final class AudioItemDownloadListener implements LiveStreamInfoTask.ShoutcastInfoListener {

    final Podcast_1606850788_e9763d0339 owner;
    final AudioItem item;


    AudioItemDownloadListener(Podcast_1606850788_e9763d0339 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(final ShoutcastInfo shoutcastInfo) {
        owner.showTrackInfoFor(item, shoutcastInfo);
    }

    @Override
    public void onError(final String url, final int errorCode) {
        // Other error codes are ignored, so lastFailedUrl keeps its previous value.
        if ((errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER)
                || (errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE)) {
            owner.lastFailedUrl = url;
        }
    }
}
