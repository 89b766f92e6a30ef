/*
 * Listener for one item's LiveStreamInfoTask result. A successful load passes the item and the
 * ShoutcastInfo to the activity's showTrackInfo, which does the display. An error only records the
 * url in lastFailedUrl, and only for ERROR_BAD_NUMBER or ERROR_NOT_STATUS_PAGE.
 */
package com.mivorio.dev22397.app142264;

/**
 * Receives results from LiveStreamInfoTask for one item.
 */
final class Podcast_1606851161_be65f03505_ShoutcastInfoListener implements LiveStreamInfoTask.ShoutcastInfoListener
{
    final Podcast_1606851161_be65f03505 activity;
    final AudioItem item;

    Podcast_1606851161_be65f03505_ShoutcastInfoListener(Podcast_1606851161_be65f03505 activity, AudioItem item)
    {   
    	super();
    	this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo info)
    {
        activity.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only results -3 and -1 keep the url. All other results are ignored.
        if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
            activity.lastFailedUrl = url;
        }
    }

}
