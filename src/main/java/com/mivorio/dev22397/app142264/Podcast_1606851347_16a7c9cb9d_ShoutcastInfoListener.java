/*
 * Per-request listener for a LiveStreamInfoTask, bound to one podcast and one audio item; loaded
 * stats go to showTrackInfo, and two specific error codes record the url in lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606851347_16a7c9cb9d_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {

    final Podcast_1606851347_16a7c9cb9d podcast;
    final AudioItem                   item;
    
    /**
     * Both references are fixed at construction, so a late callback still reports for the item the
     * request began with.
     */
    Podcast_1606851347_16a7c9cb9d_ShoutcastInfoListener(Podcast_1606851347_16a7c9cb9d podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo stats) {
    	// Passes the stats on together with the item this listener was created for.
    	podcast.showTrackInfo(item, stats);
    }

    @Override
    public final void onError(String url, int errorCode) {
    	// Only these two codes store the url; any other code leaves lastFailedUrl unchanged.
    	if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE){
    		podcast.lastFailedUrl = url;
    	}    
    }
}
