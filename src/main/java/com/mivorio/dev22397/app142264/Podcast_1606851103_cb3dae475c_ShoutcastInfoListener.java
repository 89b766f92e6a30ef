/*
 * Listener passed to LiveStreamInfoTask for one item. A loaded result is handed, with the item, to
 * the activity's showTrackInfo. An error stores the failed url in lastFailedUrl only for
 * ERROR_BAD_NUMBER or ERROR_NOT_STATUS_PAGE and leaves it unchanged for any other code.
 */
package com.mivorio.dev22397.app142264;

/**
 * Download listener for one item: on success it shows the track info, and on failure it keeps the
 * stream's url only for status codes -3 and -1.
 */
final class Podcast_1606851103_cb3dae475c_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener
{
	final /* synthetic */ Podcast_1606851103_cb3dae475c activity;
	final /* synthetic */ AudioItem item;
	
	Podcast_1606851103_cb3dae475c_ShoutcastInfoListener (Podcast_1606851103_cb3dae475c activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onInfoLoaded(ShoutcastInfo shoutInfo)
	{
		this.activity.showTrackInfo(this.item, shoutInfo);
	}
	
	@Override
	public final void onError(String url, int errorCode)
	{
		if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE)
		{
			this.activity.lastFailedUrl = url;
		}
	}
}
