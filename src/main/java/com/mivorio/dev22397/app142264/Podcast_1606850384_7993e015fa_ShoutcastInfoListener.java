/*
 * Ties one item to a live-stream info request. Success forwards the info with that item to
 * owner.showTrackInfo; the two listed failure codes only store the url in owner.lastFailedUrl.
 */
package com.mivorio.dev22397.app142264;

/**
 * Listener for one item's Shoutcast info. It hands received info to the owner.
 */
final class Podcast_1606850384_7993e015fa_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {
		final Podcast_1606850384_7993e015fa owner;
		final AudioItem item;

		Podcast_1606850384_7993e015fa_ShoutcastInfoListener(Podcast_1606850384_7993e015fa owner, final AudioItem item) {
			this.owner = owner;
			this.item = item;
		}

		@Override
		public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
			// The item is fixed at construction, so received info always goes out paired with the
			// item this listener was built for.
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
