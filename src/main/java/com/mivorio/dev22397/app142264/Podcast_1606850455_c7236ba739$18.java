package com.mivorio.dev22397.app142264;

import android.widget.Toast;

final class Podcast_1606850455_c7236ba739$18 implements Runnable {
    
    final Podcast_1606850455_c7236ba739 this$0;
    
    Podcast_1606850455_c7236ba739$18(Podcast_1606850455_c7236ba739 podcast_1606850455_c7236ba739) {
        this$0 = podcast_1606850455_c7236ba739;
    }

    @Override
    public final void run()
    {
    	final int dialogId = 3;
    	
        this$0.removeDialog(dialogId);
        // Dialog 3 is removed first. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
