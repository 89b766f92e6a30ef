/*
 * Wraps one activity start as a Runnable so that AdManager.launch decides when it runs; run calls
 * startActivity on the held activity with the held intent.
 */
package com.mivorio.dev22397.app142264;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen to start from an activity, run when the ad service lets it.
 */
public class ActivityLaunchRequest implements Runnable {
    private final Activity activity;
    private final Intent intent;

    public ActivityLaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
