/*
 * Repeats the given Runnable on the main looper while running: start posts the loop once, each run
 * of the loop calls the tick and then posts itself again if the timer is still running, and stop
 * clears the flag and removes any pending post. The shared flag is only touched on the thread that
 * calls start and stop.
 */
package com.mivorio.dev22397.app142264;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second, first one period after start: the episode
 * screens toggle their time label with it while an item is paused. Starting a running timer does
 * nothing; stopping only cancels the ticks and leaves the view as the last tick left it.
 */
public class BlinkTimer {
    private static final long PERIOD_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            tick.run();
            // The flag is checked after the tick, so a tick that calls stop ends the loop without
            // a further post.
            if (running) {
                handler.postDelayed(this, PERIOD_MS);
            }
        }
    };

    public BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(loop, PERIOD_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(loop);
    }
}
