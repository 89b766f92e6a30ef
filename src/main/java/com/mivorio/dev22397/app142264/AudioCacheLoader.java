/*
 * Runs each request on IntentService's single worker thread: it checks the name, loads the file
 * into a fresh map, registers that map only when loading succeeds, and always answers with one
 * local broadcast whose action ends in the result.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a saved audio cache file (FILENAME, in the app's files folder) into a new map and registers
 * it with AudioCacheService before it broadcasts LOADED, FILE_NOT_FOUND or ERROR. The requests run
 * one after another, so a preload (MERGE_AND_DELETE, echoed back) queued behind a load follows it.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
        String result = "ERROR";
        // A null or empty name skips the load and reports ERROR, with the same null or empty
        // FILENAME echoed back.
        if (fileName != null && fileName.length() > 0) {
            // The new map has no delete listener, so any entries that it evicts while loading have
            // their files deleted without anyone being told.
            final AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            try {
                map.load(getFileStreamPath(fileName));
                AudioCacheService.registerCache(fileName, map);
                result = "LOADED";
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // reports FILE_NOT_FOUND and any other read failure reports ERROR.
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final Intent resultIntent = new Intent("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast." + result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev22397.app142264.extra.FILENAME", fileName);
        // MERGE_AND_DELETE defaults to false when the request does not carry it.
        resultIntent.putExtra("com.mivorio.dev22397.app142264.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
