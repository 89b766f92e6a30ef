/*
 * Static hooks that the screens call around ads; none keeps state, so they can be called in any
 * order and any number of times.
 */
package com.mivorio.dev22397.app142264;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not part of this app: it shows no ads. Loading and
 * restarting do nothing, and a launch that would wait for an interstitial runs its request at once.
 */
public class AdManager {
    /** Loads the content ad of the current screen. */
    public static void refresh() {
    }

    /** Called when a screen comes back to the front. */
    public static void onActivityRestart() {
    }

    /** Starts the screen that the request names. */
    public static void launch(Activity activity, ActivityLaunchRequest request) {
        // Runs synchronously: the new screen starts before launch returns, and the activity
        // argument is not used.
        request.run();
    }
}
