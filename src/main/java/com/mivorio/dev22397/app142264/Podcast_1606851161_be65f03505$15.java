package com.mivorio.dev22397.app142264;

/**
 * Receives results from LiveStreamInfoTask for one item.
 */
final class Podcast_1606851161_be65f03505$15 implements LiveStreamInfoTask.ShoutcastInfoListener
{
    final Podcast_1606851161_be65f03505 activity;
    final AudioItem item;

    Podcast_1606851161_be65f03505$15(Podcast_1606851161_be65f03505 activity, AudioItem item)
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
    public final void onError(String html, int result)
    {
        // Only results -3 and -1 keep the HTML. All other results are ignored.
        if (result == LiveStreamInfoTask.ERROR_BAD_NUMBER || result == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE) {
            activity.lastBadHtml = html;
        }
    }

}
