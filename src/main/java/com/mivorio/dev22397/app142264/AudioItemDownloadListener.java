package com.mivorio.dev22397.app142264;

/**
 * Sends a finished download on to the track info display for its podcast and item.
 */
final class AudioItemDownloadListener implements LiveStreamInfoTask.DownloadListener2 {

    final Podcast_1606850788_e9763d0339 podcast;
    final AudioItem item;


    AudioItemDownloadListener(Podcast_1606850788_e9763d0339 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(final ShoutcastInfo audioFile) {
        podcast.showTrackInfoFor(item, audioFile);
    }

    @Override
    public void onError(final String responseData, final int responseCode) {
        // Only these two failure codes keep the response body; every other failure is ignored.
        if ((responseCode == LiveStreamInfoTask.ERROR_BAD_NUMBER)
                || (responseCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE)) {
            podcast.lastBadHtml = responseData;
        }
    }
}
