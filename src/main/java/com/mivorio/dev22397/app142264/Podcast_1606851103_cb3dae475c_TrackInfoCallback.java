/*
 * Callback run when the track-info lookup for one item finishes. It closes dialog 3, clears
 * trackInfoTask and fills the activity's track-info fields from the item and the result. It then
 * marks the info as showing, clears pendingItem and opens dialog 2.
 */
package com.mivorio.dev22397.app142264;

/**
 * Fills the track-info fields when the lookup finishes. With null info, artist, album and year are
 * reset to empty strings so values from a previous item do not show.
 */
final class Podcast_1606851103_cb3dae475c_TrackInfoCallback implements TrackInfoCallback
{
	final /* synthetic */ Podcast_1606851103_cb3dae475c activity;
	final /* synthetic */ AudioItem item;
	
	Podcast_1606851103_cb3dae475c_TrackInfoCallback (Podcast_1606851103_cb3dae475c activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		this.activity.removeDialog(3);
		this.activity.trackInfoTask = null;
		this.activity.trackInfoTitle = this.item.title;
		// Artist, album and year come from info when it is present, while the title and
		// description always come from the item and never from the lookup.
		if (info != null)
		{
			this.activity.trackInfoArtist = info.artist;
			this.activity.trackInfoAlbum = info.album;
			this.activity.trackInfoYear = info.year;
		}
		else
		{
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.pendingItem = null;
		this.activity.showDialog(2);
	}
}
