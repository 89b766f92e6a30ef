/*
 * Runnable that opens the track-info display for one item without any looked-up details. It closes
 * dialog 3, drops the activity's pending task and item, copies only the item's title and
 * description, blanks the other fields and then opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Shows track info using only the item's title and description. Every other field is cleared,
 * matching the null-info case of the lookup callback.
 */
final class Podcast_1606851103_cb3dae475c_EmptyTrackInfoRunnable implements Runnable
{
	final /* synthetic */ Podcast_1606851103_cb3dae475c activity;
	final /* synthetic */ AudioItem item;
	
	Podcast_1606851103_cb3dae475c_EmptyTrackInfoRunnable (Podcast_1606851103_cb3dae475c activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		this.activity.trackInfoTask = null;
		this.activity.pendingItem = null;
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		// Dialog 2 is opened last, after every field it may read has been set.
		this.activity.showDialog(2);
	}
}
