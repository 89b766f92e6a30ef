/*
 * Runnable for a failed track-info lookup that removes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast. It does not touch pendingTask,
 * pendingAudioItem or the track-info fields.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user track info could not be obtained.
 */
final class Podcast_1606851161_be65f03505_TrackInfoErrorRunnable implements Runnable
{
    final Podcast_1606851161_be65f03505 activity;

    Podcast_1606851161_be65f03505_TrackInfoErrorRunnable(Podcast_1606851161_be65f03505 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
