/*
 * Shows that track info could not be got: removes dialog 3 and shows a long toast with the owner
 * as Context, changing no track-info field.
 */
package com.mivorio.dev22397.app142264;

import android.widget.Toast;

// Referenced classes of package com.mivorio.dev22397.app142264:
//            Podcast_1606850914_3abc181c7e

final class Podcast_1606850914_3abc181c7e_TrackInfoErrorRunnable
    implements Runnable
{

    final Podcast_1606850914_3abc181c7e owner;

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Removes dialog 3 and shows the failure message.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps only the owner, since this path reads no item data.
     */
    Podcast_1606850914_3abc181c7e_TrackInfoErrorRunnable(Podcast_1606850914_3abc181c7e activity)
    {
        owner = activity;
    }
}
