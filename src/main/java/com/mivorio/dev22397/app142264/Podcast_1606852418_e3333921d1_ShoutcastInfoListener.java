/*
 * Listener for one LiveStreamInfoTask request: loaded info is forwarded with the bound item to
 * showTrackInfo, while errors can only set lastFailedUrl on the owner.
 */
package com.mivorio.dev22397.app142264;

/**
 * Bound to one activity and one audio item.
 */
final class Podcast_1606852418_e3333921d1_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener{
	final Podcast_1606852418_e3333921d1 owner;
	final AudioItem item;

	@Override
	public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
		// Uses the item fixed at construction rather than anything in the callback.
		owner.showTrackInfo(item, shoutcastInfo);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only codes -3 and -1 store the url. Other failures leave any earlier value in
		// place.
		if ((errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER) || (errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE)) {
			owner.lastFailedUrl = url;
		}
	}

	Podcast_1606852418_e3333921d1_ShoutcastInfoListener(final Podcast_1606852418_e3333921d1 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
}
