/*
 * Listener given to a LiveStreamInfoTask for one audio item: onInfoLoaded forwards the result with
 * that item to showTrackInfo, while onError only records the url in lastFailedUrl for two error
 * constants.
 */
package com.mivorio.dev22397.app142264;

/**
 * Passes a loaded info result to the activity for the given item.
 */
final class Podcast_1606851796_8fb30e52cb_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
    final Podcast_1606851796_8fb30e52cb podcast;
    final AudioItem item;

    /**
     * The item is captured here and never changes, so a listener reports for one item only.
     */
    Podcast_1606851796_8fb30e52cb_ShoutcastInfoListener(final Podcast_1606851796_8fb30e52cb podcastAudioActivity, final AudioItem audioItem) {
        podcast = podcastAudioActivity;
        item = audioItem;
    }

    @Override
    public final void onInfoLoaded(final ShoutcastInfo shoutcastInfo) {
        podcast.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        // Only codes -3 and -1 keep the url. Other codes are ignored.
        if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
            // The url is stored as given, overwriting any earlier value.
            podcast.lastFailedUrl = url;
        }
    }
}
