package com.mivorio.dev22397.app142264;

/**
 * Receives results from HtmlFetchTask for one item.
 */
final class Podcast_1606851161_be65f03505$15 implements HtmlFetchTask.DownloadListener2
{
    final Podcast_1606851161_be65f03505 activity;
    final AudioItem item;

    Podcast_1606851161_be65f03505$15(Podcast_1606851161_be65f03505 main2, AudioItem item)
    {   
    	super();
    	this.activity = main2;
        this.item = item;
    }

    @Override
    public final void onShoutcastInfo(ShoutcastInfo info)
    {
        activity.showShoutcastInfo(item, info);
    }

    @Override
    public final void onResult(String html, int result)
    {
        // Only results -3 and -1 keep the HTML. All other results are ignored.
        if (result == -3 || result == -1) {
            activity.lastBadHtml = html;
        }
    }

}
