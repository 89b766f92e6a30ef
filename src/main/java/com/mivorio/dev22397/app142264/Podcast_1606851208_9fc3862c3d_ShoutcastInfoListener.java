/*
 * Listener given to LiveStreamInfoTask for one item. onInfoLoaded forwards the item and the result
 * to the podcast's showTrackInfo, and onError stores the url in lastFailedUrl only for
 * ERROR_NOT_STATUS_PAGE or ERROR_BAD_NUMBER.
 */
package com.mivorio.dev22397.app142264;

final class Podcast_1606851208_9fc3862c3d_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener {

	Podcast_1606851208_9fc3862c3d_ShoutcastInfoListener(Podcast_1606851208_9fc3862c3d podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(ShoutcastInfo shoutcastInfo) {
		podcast.showTrackInfo(item, shoutcastInfo);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only error codes -1 and -3 keep the url. Other codes leave lastFailedUrl as it was.
		if ((errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) || (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER)) {
			podcast.lastFailedUrl = url;
		}
	}

	/**
	 * Both fields are set once in the constructor and stay fixed for the listener's life.
	 */
	private final Podcast_1606851208_9fc3862c3d podcast;
	private final AudioItem item;
}
