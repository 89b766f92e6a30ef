/*
 * Ties one item to a live-stream info request. Loaded info goes with that item to
 * owner.showTrackInfo; the two listed failure codes only store the url in owner.lastFailedUrl and
 * show nothing.
 */
package com.mivorio.dev22397.app142264;

/**
 * Download listener bound to one audio item.
 */
final class Podcast_1606850455_c7236ba739_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
    
    final Podcast_1606850455_c7236ba739 owner;
    final com.mivorio.dev22397.app142264.AudioItem item;
    
    /**
     * One instance serves one item, so a request for another item needs its own listener or its
     * info would appear under this item.
     */
    Podcast_1606850455_c7236ba739_ShoutcastInfoListener(
            Podcast_1606850455_c7236ba739 owner, com.mivorio.dev22397.app142264.AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // For result codes -3 and -1 the string is kept in lastFailedUrl; other codes leave it
        // unchanged.
        if(errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE)
            owner.lastFailedUrl = url;
    }

    @Override
    public final void onInfoLoaded(final ShoutcastInfo stats)
    {
        // Stats are passed on with the item this listener was created for.
        owner.showTrackInfo(item, stats);
    }
}
