/*
 * Listener for one LiveStreamInfoTask request on the owner: errors may store the url in
 * lastFailedUrl, and a loaded result is forwarded with the bound item to showTrackInfo.
 */
package com.mivorio.dev22397.app142264;

/**
 * Download callback tied to one audio item.
 */
final class Podcast_1606852350_aae25318a1_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
	
	Podcast_1606852350_aae25318a1_ShoutcastInfoListener(Podcast_1606852350_aae25318a1 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onError(String url, int errorCode) {
		// Only statuses -3 and -1 record the url text; other statuses are ignored.
		if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
			owner.lastFailedUrl = url;
		}
	}
	
	@Override
	public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
		// The item comes from the constructor, so the result is shown for the item this listener
		// was made for.
		owner.showTrackInfo(item, shoutcastInfo);
	}
	
	final Podcast_1606852350_aae25318a1 owner;
	final AudioItem item;
}
