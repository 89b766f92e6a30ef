/*
 * Saves one registered map per request on the worker thread and answers with a local broadcast;
 * showSaveNotification is shared with AudioCacheUpdater, so both services enter the foreground the
 * same way.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map AudioCacheService registered under FILENAME to that file in the app's files
 * folder, then broadcasts SAVED or ERROR with FILENAME. It is started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    /**
     * A service started with startForegroundService must call startForeground within seconds. The
     * channel "audio_cache" is made by AudioCacheService, which starts the saver and the updater.
     */
    static void showSaveNotification(Service service) {
        // The notification has only an icon and is ongoing; the saver and the updater share
        // R.id.audio_cache_notification, so they use a single notification slot.
        final Notification notification = new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true).setShowWhen(false)
                .build();
        service.startForeground(R.id.audio_cache_notification, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before the first request is handled, so startForeground
        // comes early on every start.
        showSaveNotification(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
        // Only a map that AudioCacheService has registered is saved; a name with no registered map
        // reports ERROR without touching the file.
        final AudioCacheMap map = AudioCacheService.findCache(fileName);
        String result = "ERROR";
        if (map != null) {
            try {
                // The map is written where AudioCacheLoader reads it: the same name in the app's
                // private files folder.
                map.save(getFileStreamPath(fileName));
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final Intent resultIntent = new Intent("com.mivorio.dev22397.app142264.AudioCacheSaver.broadcast." + result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev22397.app142264.extra.FILENAME", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
