/*
 * Runnable for the failure path of the track-info lookup: it removes dialog 3 and shows the
 * unable_to_get_track_info string as a long toast. Unlike the success paths, it leaves
 * trackInfoTask, pendingItem and the track-info fields as they are.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info cannot be obtained.
 */
final class Podcast_1606851103_cb3dae475c_TrackInfoErrorRunnable implements Runnable
{
	final /* synthetic */ Podcast_1606851103_cb3dae475c activity;
	
	Podcast_1606851103_cb3dae475c_TrackInfoErrorRunnable (Podcast_1606851103_cb3dae475c activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
