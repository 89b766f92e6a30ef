/*
 * Ties one item to a live-stream info request. Loaded info goes to owner.showTrackInfo with that
 * item; two failure codes only store the url in owner.lastFailedUrl and show nothing.
 */
package com.mivorio.dev22397.app142264;

// Referenced classes of package com.mivorio.dev22397.app142264:
//            Podcast_1606850914_3abc181c7e, LiveStreamInfoTask, ShoutcastInfo

final class Podcast_1606850914_3abc181c7e_ShoutcastInfoListener
    implements LiveStreamInfoTask.ShoutcastInfoListener
{

    final Podcast_1606850914_3abc181c7e owner;
    final AudioItem item;

    @Override
    public final void onInfoLoaded(ShoutcastInfo shoutcastInfo)
    {
        // The item is fixed at construction, so the info always pairs with the item this listener
        // was made for.
        owner.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only codes -3 and -1 record the failing text in lastFailedUrl. Other codes are ignored.
        if (errorCode == LiveStreamInfoTask.ERROR_BAD_NUMBER || errorCode == LiveStreamInfoTask.ERROR_NOT_STATUS_PAGE)
        {
            owner.lastFailedUrl = url;
        }
    }

    /**
     * Captures the activity and the item whose stats are being fetched.
     */
    Podcast_1606850914_3abc181c7e_ShoutcastInfoListener(Podcast_1606850914_3abc181c7e activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }
}
