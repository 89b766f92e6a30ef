/*
 * Ties one item to a live-stream info request. Loaded info goes with that item to
 * owner.showTrackInfo; two failure codes only store the url in owner.lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

/**
 * Passes listener stats for the bound AudioItem on to the activity's track-info display.
 */
final class Podcast_1606850510_09610cdff1_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
	final Podcast_1606850510_09610cdff1 owner;
	final AudioItem item;
	
	Podcast_1606850510_09610cdff1_ShoutcastInfoListener(final Podcast_1606850510_09610cdff1 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onInfoLoaded(final ShoutcastInfo listenerStats) {
		// The item comes from construction, so the stats always pair with the item this listener
		// was made for.
		this.owner.showTrackInfo(this.item, listenerStats);
	}
	
	@Override
	public final void onError(final String url, final int errorCode) {
		// Only codes -3 and -1 keep the response in lastFailedUrl; other codes are ignored.
		if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
			owner.lastFailedUrl = url;
		}
	}
}
