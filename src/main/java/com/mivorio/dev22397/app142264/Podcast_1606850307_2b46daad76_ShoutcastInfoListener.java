/*
 * Ties one item to a live-stream info request. On success it passes the info with that item to
 * owner.showTrackInfo; the two listed failure codes only record the url in owner.lastFailedUrl and
 * show nothing.
 */
package com.mivorio.dev22397.app142264;

/**
 * Listener for one live item's Shoutcast info. It hands the received info to the owner.
 */
final class Podcast_1606850307_2b46daad76_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
	final Podcast_1606850307_2b46daad76 owner;
	final AudioItem item;

	Podcast_1606850307_2b46daad76_ShoutcastInfoListener(Podcast_1606850307_2b46daad76 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
		// The item comes from construction, so the info always pairs with the item this listener
		// was made for.
		owner.showTrackInfo(item, shoutcastInfo);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only error codes -3 and -1 store the url in lastFailedUrl. Other errors are ignored.
		if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER
			|| errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE)
		{
			owner.lastFailedUrl = url;
		}
	}
}
