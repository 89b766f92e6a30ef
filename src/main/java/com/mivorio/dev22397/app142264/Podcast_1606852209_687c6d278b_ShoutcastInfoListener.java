/*
 * Listener for one LiveStreamInfoTask request: a loaded result is passed to showTrackInfo on the
 * owner with the bound item, and errors can only update lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606852209_687c6d278b_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
	final Podcast_1606852209_687c6d278b owner;
	final AudioItem item;

	Podcast_1606852209_687c6d278b_ShoutcastInfoListener(Podcast_1606852209_687c6d278b owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
		// The item is the one captured at construction, not taken from the callback.
		owner.showTrackInfo(item, shoutcastInfo);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only error codes -3 and -1 keep the text in lastFailedUrl. All other codes are ignored.
		if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
			owner.lastFailedUrl = url;
		}
	}
}
