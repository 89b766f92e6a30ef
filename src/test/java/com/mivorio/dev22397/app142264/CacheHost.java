/*
 * A test harness standing in for the Android host around AudioCacheService. start creates the
 * service, runs its start command and binds it. runServices then drains the started-service queue
 * by hand, and the receiver collects the app's local broadcasts in a list the tests query with
 * received. Services never run unless a test calls runServices, so a test can assert on queued
 * state first. Work on other threads is awaited with waitFor, and finish tears everything down.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part for the audio cache tests: it starts and binds AudioCacheService the way a screen
 * asks for it, runs the IntentServices the app starts, and delivers the local broadcasts. It keeps
 * every AudioCache broadcast (and the downloader's PROGRESS and CANCELLED) the app sends.
 */
class CacheHost {
    /**
     * Actions are matched as this package prefix plus names such as
     * "AudioCache.broadcast.DOWNLOADED".
     */
    static final String PREFIX = "com.mivorio.dev22397.app142264.";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This list is never cleared, so received returns every matching broadcast since the host was
     * made.
     */
    final List<Intent> broadcasts = new ArrayList<Intent>();
    ServiceController<AudioCacheService> controller;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    CacheHost() {
        // The emulated storage reports mounted, so StorageUtils sees storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter(PREFIX + "FileDownloader.broadcast.PROGRESS");
        filter.addAction(PREFIX + "FileDownloader.broadcast.CANCELLED");
        for (String action : new String[] { "STATUS_CHANGE", "DOWNLOADED", "DELETED", "LOADED", "SAVED", "ERROR" }) {
            filter.addAction(PREFIX + "AudioCache.broadcast." + action);
        }
        // A filter that lists CATEGORY_DEFAULT also matches broadcasts that carry that category,
        // as well as those that carry none.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /** As a screen does: startService with AudioCache.action.START, then bind (flags 65). */
    AudioCacheService start() {
        Intent intent = new Intent(PREFIX + "AudioCache.action.START", null, app, AudioCacheService.class);
        app.startService(intent);
        // Under Robolectric, startService only records the intent. The controller takes it back
        // off the queue and runs onCreate and onStartCommand with start id 1.
        controller = Robolectric.buildService(AudioCacheService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Makes the bindService below hand over the binder that the service's own onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                controller.get().onBind(intent));
        final List<AudioCacheService> bound = new ArrayList<AudioCacheService>();
        app.bindService(intent, new ServiceConnection() {
            @Override
            @SuppressWarnings("unchecked")
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Takes the service instance out of the binder, the way a screen gets it.
                bound.add(((ServiceBinder<AudioCacheService>) binder).serviceReference.get());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 65);
        // The connection callback is posted to the main looper, so bound is empty until this idle
        // runs.
        idle();
        return bound.get(0);
    }

    /**
     * Runs each service the app started, in order: the running AudioCacheService takes its intents
     * (a bind is recorded as one), and each IntentService is made and handles its intent.
     */
    void runServices() throws Exception {
        idle();
        // Started intents come back in the order they were started, until the queue is empty.
        for (Intent intent = next(); intent != null; intent = next()) {
            if (intent.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                // Intents for the already running cache service go straight to its onStartCommand,
                // with no new instance made.
                controller.get().onStartCommand(intent, 0, 2);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<IntentService> type = (Class<IntentService>) Class.forName(intent.getComponent().getClassName());
            IntentServiceController<IntentService> service = Robolectric.buildIntentService(type, intent).create();
            // onHandleIntent is protected, so it is called by reflection. It runs synchronously on
            // the test thread, not on a worker thread.
            Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service.get(), intent);
            service.destroy();
            // Delivers the broadcasts and posts this service sent before the next intent is taken.
            idle();
        }
    }

    Intent next() {
        return shadowOf(app).getNextStartedService();
    }

    /** The broadcasts received with this action (without the package prefix). */
    List<Intent> received(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : broadcasts) {
            // Only an exact full action matches.
            if (intent.getAction().equals(PREFIX + action)) found.add(intent);
        }
        return found;
    }

    void idle() {
        // Runs every task queued on the main looper, including local broadcast deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the work on other threads has brought about the condition. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        for (idle(); !condition.call(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The host ends the service (and with it its receivers) and forgets the registered maps. */
    void finish() {
        if (controller != null) controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Clears the static registration of the default index, so the next test starts without the
        // previous test's map.
        AudioCacheService.registerCache("audio_cache.dat", null);
    }
}
