package com.mivorio.dev22397.app142264;

final class Podcast_1606851347_16a7c9cb9d$15 implements LiveStreamInfoTask.ShoutcastInfoListener {

    final Podcast_1606851347_16a7c9cb9d podcast;
    final AudioItem                   item;
    
    Podcast_1606851347_16a7c9cb9d$15(Podcast_1606851347_16a7c9cb9d podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo stats) {
    	// Passes the stats on together with the item this listener was created for.
    	podcast.showTrackInfo(item, stats);
    }

    @Override
    public final void onError(String result, int socketName) {
    	// Only these two codes store the result; any other code leaves lastBadHtml unchanged.
    	if (socketName == LiveStreamInfoTask.ERROR_BAD_NUMBER || socketName == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE){
    		podcast.lastBadHtml = result;
    	}    
    }
}
