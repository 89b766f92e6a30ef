/*
 * Handles SET_DOWNLOADED requests one at a time on the worker thread: it picks the live registered
 * map or one read from disk, marks the key kept and DOWNLOADED, saves, and always broadcasts the
 * outcome. Requests with any other action are dropped without a reply.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import java.io.File;
import java.io.IOException;

/**
 * Marks a finished download (KEY, its file at PATH) as kept and DOWNLOADED in another cache file
 * than the selected one (AUDIO_CACHE_FILENAME), and saves that file. The map registered under that
 * name is used when there is one; else the saved file is read first. SAVED, or ERROR, carries the
 * request's extras back, the autoplay ones included.
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super(AudioCacheUpdater.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.showSaveNotification(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.mivorio.dev22397.app142264.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.AUDIO_CACHE_FILENAME");
        final String key = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.KEY");
        String result = "ERROR";
        // The cache file name and the key must both be non-empty; otherwise nothing is read or
        // written and ERROR goes back.
        if (fileName != null && fileName.length() > 0 && key != null && key.length() > 0) {
            final File file = getFileStreamPath(fileName);
            // A registered map is the one the screens use, so marking it changes what they see at
            // once, and its status listener hears DOWNLOADED.
            AudioCacheMap map = AudioCacheService.findCache(fileName);
            try {
                if (map == null) {
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                    // A missing file is not an error: the fresh map starts empty, and the save
                    // below creates the file.
                    if (file.exists()) map.load(file);
                }
                // The file name is not stored: the map derives PATH's name from the key itself.
                map.setPersistent(key, true);
                // The kept flag is set before the status, so a status listener that asks isCached
                // already gets true.
                map.setStatus(key, CacheState.DOWNLOADED);
                map.save(file);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final Intent resultIntent = new Intent("com.mivorio.dev22397.app142264.AudioCacheUpdater.broadcast." + result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        final Bundle extras = intent.getExtras();
        // Copying every request extra lets receivers match the reply to their request by its KEY
        // and PATH.
        if (extras != null) resultIntent.putExtras(extras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
