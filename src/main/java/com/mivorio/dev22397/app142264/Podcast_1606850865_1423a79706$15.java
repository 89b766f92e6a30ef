package com.mivorio.dev22397.app142264;

final class Podcast_1606850865_1423a79706$15 implements LiveStreamInfoTask.DownloadListener2 {
    final Podcast_1606850865_1423a79706 this$0;
    final AudioItem item;

    Podcast_1606850865_1423a79706$15(final Podcast_1606850865_1423a79706 obj, final AudioItem item) {
        this.this$0 = obj;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(final ShoutcastInfo shoutcastInfo) {
        // Passes this info, together with the captured item, to showTrackInfo.
        this$0.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onError(final String lastBadHtml, final int n) {
        // Only codes -3 and -1 keep the HTML in lastBadHtml. Other error codes are dropped.
        if (n == LiveStreamInfoTask.ERROR_BAD_NUMBER || n == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
            this$0.lastBadHtml = lastBadHtml;
        }
    }
}
