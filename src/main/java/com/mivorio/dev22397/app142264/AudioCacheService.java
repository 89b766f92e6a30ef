/*
 * Keeps an in-memory map of audio cache entries keyed by URI for the currently selected cache
 * file, and coordinates the loader, saver, downloader and updater services by starting them with
 * intents and reacting to their local broadcasts. Status changes on the map come back through
 * cacheListener, which stamps lastChangeTime, rebroadcasts them and forwards them to an optional
 * listener, so saves happen only when something changed. Each started download raises
 * foregroundCount and posts a foreground notification; each finished, cancelled or failed download
 * for a tracked URI lowers it, and at zero the service saves if needed and leaves the foreground.
 * Maps are also kept in a static table by file name, which lets a preloaded map be adopted and
 * merged into the current selection. When a save ends in any way, a non-empty pendingFilename is
 * loaded next.
 */
package com.mivorio.dev22397.app142264;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients use the public methods directly, while other components drive it through
 * onStartCommand actions; both paths end in the same cache map and the same broadcasts.
 */
public class AudioCacheService extends Service implements CacheSnapshot {
    /**
     * Name of the cache file whose map is selected; empty means none yet. Downloads are tagged
     * with this name, and receivers compare it with the tag to tell whether a broadcast belongs to
     * the current selection.
     */
    private String currentFilename = "";
    /**
     * Name of the save now in flight. startSaver skips a request for the same name, and the saver
     * receiver acts only on broadcasts that carry this name.
     */
    private String savingFilename;
    /**
     * Name of the load now in flight. loadFile skips a request for the same name, and the loader's
     * CANCELLED, FILE_NOT_FOUND and ERROR broadcasts are handled only when they carry it.
     */
    private String loadingFilename;
    /**
     * File to load once the current save ends. Every write to it shown here clears it; it is only
     * ever read and compared.
     */
    private String pendingFilename = "";
    /**
     * Both times start at zero, so hasChangedSinceSave is false until the first status change.
     * Example: a change at 5000 ms and a save at 4000 ms means there are unsaved changes.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Static, so registered maps outlive a service instance. It is created lazily by
     * registerCache, and until then findCache returns null.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Turns the map's delete result into a DELETED broadcast, or into an ERROR broadcast with a
     * formatted message naming the path.
     */
    private AudioCacheMap.DeleteListener mapListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleteResult(String fromUri, String filePath, boolean success) {
            if(success) {
                broadcastDeleted(fromUri, filePath);
            } else {
                broadcastFileError(fromUri, getString(R.string.unable_to_delete_file, filePath));
            }
        }
    };
    /**
     * Built when the object is constructed; onCreate replaces it only when it is null or the EMPTY
     * sentinel, and later selections swap in other maps.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), mapListener);
    /**
     * Runs on every status change in the selected map. Setting lastChangeTime here is what makes
     * saveIfChanged write the file later. The broadcast carries the state name and the URI, and
     * uses broadcastManager, which onCreate sets up before it attaches this listener.
     */
    private StatusListener cacheListener = new StatusListener() {
        @Override
        public void onStatusChanged(String uri, CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.STATUS", status.name());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.FILE", uri);
            broadcastManager.sendBroadcast(intent);
            if(listener != null) listener.onStatusChanged(uri, status);
        }
    };
    /**
     * Optional; it is told after the broadcast is sent, and skipped when null.
     */
    private StatusListener listener;
    /**
     * Number of downloads that currently hold the foreground notification. It is clamped at zero
     * on every decrement, so extra terminal broadcasts cannot drive it negative.
     */
    private int foregroundCount;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * URIs whose downloads this service is tracking. It is set back to null whenever the last
     * entry is removed, so every reader checks for null first.
     */
    private Set<String> pendingDownloads;
    /**
     * Package-private; onCreate assigns it, and every broadcast helper here depends on it.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Handles the loader's replies for both normal loads and preloads; the MERGE_AND_DELETE extra
     * tells the two apart.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public AudioCacheLoaderReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A normal load and a preload both report success with this action.
            if("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // A broadcast with a missing or empty name is ignored completely.
                if(fileName != null && fileName.length() > 0) {
                    // preload sets this extra to true, so a true value means the reply is for a
                    // preload.
                    final boolean preload = intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.MERGE_AND_DELETE", false);
                    if(preload) {
                        //the audio cache for this file has been preloaded, merged and deleted
                        if(!fileName.equals(currentFilename)) {
                            // Adopts the map registered under the preloaded name; if no map is
                            // registered under that name, the broadcast does nothing.
                            final AudioCacheMap preloadedCache = findCache(fileName);
                            if(preloadedCache != null) {
                                // Repointed to this service so that deletions and status changes
                                // in the adopted map arrive here.
                                preloadedCache.deleteListener = mapListener;
                                preloadedCache.statusListener = cacheListener;
                                //we have to merge the preloaded cache with the current cache
                                if(preloadedCache != cache && cache != null) {
                                    // Entries from the current map are merged into the preloaded
                                    // one, so nothing selected so far is lost when the map is
                                    // replaced.
                                    preloadedCache.mergeFrom(cache);
                                }
                                cache = preloadedCache;
                                // The adopted map is registered under the current file name, not
                                // the preloaded one; the preloaded name's entry is dropped further
                                // below. Example: current "a", preloaded "b" gives a map holding
                                // both sets of entries, stored as "a", with "b" removed.
                                registerCache(currentFilename, cache);
                                //delete the audio cache file
                                final File file = getFileStreamPath(fileName);
                                final String path = file.getAbsolutePath();
                                if(file.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                        }
                                    }).execute(path);
                                }
                                //we save the 'not found' setting with SharedPreferences so it is still valid after the service is recreated
                                markNotFound(AudioCacheService.this, fileName);
                                // Removed so findCache no longer returns the adopted map under the
                                // old name.
                                if(cacheMaps != null) cacheMaps.remove(fileName);
                                lastChangeTime = System.currentTimeMillis();
                                //send the loaded message
                                broadcastLoaded(fileName);
                            }
                        }
                    } else {
                        //the audio cache for this file has been loaded
                        if(fileName.equals(currentFilename)) {
                            //select the loaded cache and merge the current entries into it
                            selectCache(fileName, true);
                            if(fileName.equals(pendingFilename)) {
                                //clear pending file selection
                                pendingFilename = "";
                            }
                            lastChangeTime = System.currentTimeMillis();
                            //send the loaded message
                            broadcastLoaded(fileName);
                            // Cleared last, so a later loadFile for the same name is no longer
                            // skipped as a duplicate.
                            loadingFilename = "";
                        }
                    }
                }
            } else if("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String cancelledFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // Only the load now in flight is reported as cancelled; stale replies are dropped.
                if(cancelledFilename != null && cancelledFilename.equals(loadingFilename)) {
                    //the current file selection is left unchanged
                    broadcastCancelled(cancelledFilename);
                    loadingFilename = "";
                }
            } else if("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String notFoundFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                final boolean postLoad = intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.MERGE_AND_DELETE", false);
                // For a preload the missing file is only recorded, so later preload calls skip it;
                // no error is broadcast. markNotFound ignores a null or empty name.
                if(postLoad) {
                    //we save the 'not found' setting with SharedPreferences so it is still valid after the service is recreated
                    markNotFound(AudioCacheService.this, notFoundFilename);
                } else {
                    // A missing file on a normal load is reported as the generic error with an
                    // empty FILE.
                    if(notFoundFilename != null && notFoundFilename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            } else if("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String failedFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                final boolean postLoad = intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.MERGE_AND_DELETE", false);
                // Errors from preloads are dropped without a broadcast; only the load now in
                // flight clears loadingFilename.
                if(!postLoad && failedFilename != null && failedFilename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Ends a save in all three outcomes; each one clears savingFilename and then starts a pending
     * load, if there is one.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public AudioCacheSaverReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if("com.mivorio.dev22397.app142264.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String savedFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // Replies for a save that has since been replaced by another name do not match and
                // are ignored.
                if(savedFilename != null && savedFilename.equals(savingFilename)) {
                    // Stamped when the reply arrives, so hasChangedSinceSave stays false until the
                    // next status change after this point.
                    lastSaveTime = System.currentTimeMillis();
                    //send the saved message
                    broadcastSaved(savedFilename);
                    savingFilename = "";
                    //load the pending file, if any
                    if(pendingFilename != null && pendingFilename.length() > 0) {
                        // loadFile clears pendingFilename itself when the names match; this line
                        // also clears it when loadFile skips a duplicate.
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if("com.mivorio.dev22397.app142264.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String cancelledFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if(cancelledFilename != null && cancelledFilename.equals(savingFilename)) {
                    // A cancelled save still lets the queued load go ahead.
                    broadcastCancelled(cancelledFilename);
                    savingFilename = "";
                    if(pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if("com.mivorio.dev22397.app142264.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String failedFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // A failed save is reported and the queued load still starts; lastSaveTime is left
                // unchanged, so the changes still count as unsaved.
                if(failedFilename != null && failedFilename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if(pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Tracks downloader progress for the current selection. taskCurrent compares the download's
     * file-name tag with currentFilename; without that match, only URIs already in the current map
     * are handled.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // startDownload and cancelDownload put the currentFilename of that moment into this
            // extra.
            final String taskFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.AUDIO_CACHE_FILENAME");
            final boolean taskCurrent = (taskFilename != null && taskFilename.equals(currentFilename));
            // This is a separate if, not part of the chain below, so a DOWNLOADING broadcast
            // matches none of the later actions.
            if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && (taskCurrent || cache.containsItem(uri))) {
                    String path = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.TO_PATH");
                    cache.setStatus(uri, CacheState.DOWNLOADING);
                    // Added here too, so a download reported as running also counts as tracked;
                    // the set ignores duplicates.
                    addPending(uri);
                    broadcastDownloading(uri, path);
                }
            }
            if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                boolean fileMatched = false;
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    if(taskCurrent || cache.containsItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.TO_PATH");
                        //mark this download as persistent
                        cache.setPersistent(fromUri, true);
                        cache.setStatus(fromUri, CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                        // The autoplay PendingIntent travels with the download; a cancelled one is
                        // ignored and does not stop the rest of the bookkeeping.
                        if(autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT");
                            if(autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch(PendingIntent.CanceledException ex) {
                                }
                            }
                        }
                        // Computed before the URI leaves pendingDownloads, because isPending
                        // returns false once it is removed.
                        fileMatched = (taskCurrent || isPending(fromUri));
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUri, toPath);
                        // Only tracked downloads lower the count. When it reaches zero the current
                        // map is saved if changed and the notification is removed.
                        if(fileMatched) {
                            foregroundCount--;
                            if(foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download tagged with another cache file is passed to AudioCacheUpdater, so
                    // that file's stored cache records it. The file name, URI and path must all be
                    // non-empty.
                    if(!taskCurrent) {
                        String toPath = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.TO_PATH");
                        if(taskFilename != null && !taskFilename.isEmpty() &&
                                fromUri != null && !fromUri.isEmpty() &&
                                toPath != null && !toPath.isEmpty()) {
                            Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    getApplicationContext(), AudioCacheUpdater.class);
                            if(intent != null) {
                                // All downloader extras, such as AUTOPLAY and AUTOPLAY_INTENT, are
                                // copied first; the three puts below then set the file name, KEY
                                // and PATH.
                                startIntent.putExtras(intent.getExtras());
                            }
                            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUDIO_CACHE_FILENAME", taskFilename);
                            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.KEY", fromUri);
                            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PATH", toPath);
                            // If the block above already removed the URI from pendingDownloads,
                            // the updater's later reply finds it untracked and does not lower
                            // foregroundCount a second time. A URI missing from the current map
                            // stays tracked until that reply comes.
                            ContextCompat.startForegroundService(AudioCacheService.this, startIntent);
                        }
                    }
                }
            } else if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && (taskCurrent || cache.containsItem(uri))) {
                    final long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                    final long total = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
                    final String path = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.TO_PATH");
                    // Only the last path segment is shown. Example: "/data/files/song.mp3" becomes
                    // "song.mp3", a path without any slash is shown whole, and a null path shows
                    // an empty text.
                    String localPath = "";
                    if(path != null) {
                        localPath = path;
                        int slash = localPath.lastIndexOf('/');
                        if(slash < 0) slash = localPath.lastIndexOf('\\');
                        if(slash >= 0) {
                            localPath = localPath.substring(slash + 1);
                        }
                    }
                    // The same builder is reused on every update. The byte counts are cast to int
                    // for setProgress.
                    final Notification notification = getNotificationBuilder()
                            .setContentText(localPath)
                            .setProgress((int)total, (int)progress, false)
                            .build();
                    // This is the same notification id that startForeground uses, so the
                    // foreground notification itself is updated.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && (taskCurrent || cache.containsItem(uri))) {
                    // Worked out before any removal, as in the DOWNLOADED branch.
                    boolean fileMatched = (taskCurrent || isPending(uri));
                    // The status is set whether or not the download is tracked, so the map shows
                    // CANCELLED in both cases.
                    cache.setStatus(uri, CacheState.CANCELLED);
                    if(fileMatched) {
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if(foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && (taskCurrent || cache.containsItem(uri))) {
                    // The status becomes ERROR first, and only then is the failure broadcast.
                    cache.setStatus(uri, CacheState.ERROR);
                    // With a message, the message text travels in the ERROR_MESSAGE extra. Without
                    // one, broadcastError sends an empty FILE.
                    final String error = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if(error != null && error.length() > 0) {
                        final Intent errorIntent = new Intent();
                        errorIntent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE", error);
                        broadcastManager.sendBroadcast(errorIntent);
                    } else {
                        broadcastError();
                    }
                    // Same bookkeeping as for a cancel: only a tracked URI lowers the foreground
                    // count.
                    boolean fileMatched = (taskCurrent || isPending(uri));
                    if(fileMatched) {
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if(foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater's replies for downloads that were tagged with a non-current cache
     * file. They match only through pendingDownloads, because the KEY may not be in the current
     * map.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public AudioCacheUpdaterReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if("com.mivorio.dev22397.app142264.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String key = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.KEY");
                if(key != null && key.length() > 0) {
                    final String path = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.PATH");
                    final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    if(autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT");
                        if(autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch(PendingIntent.CanceledException ex) {
                            }
                        }
                    }
                    // When isPending is true, pendingDownloads is non-null, so the removal below
                    // needs no null check.
                    final boolean fileMatched = isPending(key);
                    if(fileMatched) {
                        //stop tracking this file as the save has completed.
                        pendingDownloads.remove(key);
                        if(pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    // Listeners are told the download finished whether or not it was tracked, with
                    // the same DOWNLOADED broadcast the downloader path uses.
                    broadcastDownloaded(key, path);
                    if(fileMatched) {
                        foregroundCount--;
                        if(foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if("com.mivorio.dev22397.app142264.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String key = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.KEY");
                if(key != null && key.length() > 0) {
                    // A cancelled update releases the foreground slot of a tracked URI but sends
                    // no broadcast.
                    final boolean fileMatched = isPending(key);
                    if(fileMatched) {
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if(foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if("com.mivorio.dev22397.app142264.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String key = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.KEY");
                if(key != null && key.length() > 0) {
                    // A failed update also sends no broadcast; it only releases the foreground
                    // slot of a tracked URI.
                    final boolean fileMatched = isPending(key);
                    if(fileMatched) {
                        if(pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if(pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if(foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    public AudioCacheService() {
        super();
    }

    /**
     * Stores a "notfound_" flag under the given name in the private "AudioCacheService"
     * preferences; preload reads this flag. apply writes it asynchronously, and a null or empty
     * name is ignored.
     */
    private static void markNotFound(Context context, String uri) {
        if(uri != null && uri.length() > 0) {
            final SharedPreferences shared = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if(shared != null) {
                final SharedPreferences.Editor editor = shared.edit();
                if(editor != null) {
                    editor.putBoolean("notfound_" + uri, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Every map this service creates gets this capacity argument.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on each bind, holding this instance.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        // Sets up notifications and the receivers. These must be registered before any downloader,
        // saver, loader or updater reply can reach this service.
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The id "audio_cache" must match the one
        // used by getNotificationBuilder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            final String channelName = getString(R.string.audio_manager_notification_channel);
            final String channelId = "audio_cache";
            final int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            // A low-importance channel with no badge, light or vibration, hidden on the lock
            // screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // After onDestroy sets cache to null, a recreated instance starts with a fresh empty map
        // here.
        if(cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap(getDefaultCacheSize(), mapListener);
        // Attached here rather than at construction, because cacheListener broadcasts through
        // broadcastManager, which is assigned only at the top of this method.
        cache.statusListener = cacheListener;
        // The null checks keep a receiver from being registered twice.
        if(downloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if(downloaderReceiver != null) broadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if(saverReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if(saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Reset with the registration, so no save from before is considered in flight.
                savingFilename = "";
            }
        }
        if(loaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if(loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // Reset the same way, so a fresh load request is not skipped as a duplicate.
                loadingFilename = "";
            }
        }
        if(updaterReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if(updaterReceiver != null) broadcastManager.registerReceiver(updaterReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no reply can reach the map after it is set to null
        // below.
        if(downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if(loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if(updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // This must run before cache is cleared, because saveFile passes the current map to the
        // saver.
        saveIfChanged();
        if(cache != null) {
            // The map may stay in the static table, so its listeners are detached to stop it
            // calling into this stopped instance.
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action; unknown actions and SET_ITEM do nothing, and the service
        // always returns START_NOT_STICKY.
        final String action = intent.getAction();
        if("com.mivorio.dev22397.app142264.AudioCache.action.START".equals(action)) {
            //nothing to do
        } else if("com.mivorio.dev22397.app142264.AudioCache.action.SAVE_CACHE".equals(action)) {
            // With no FILENAME extra, the current file is used; if that is empty too, startSaver
            // ignores the empty name.
            String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
            if(filename == null || filename.length() == 0) {
                if(currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }
            // With ONLY_IF_CHANGED set, the save runs only when a status change came after the
            // last completed save.
            final boolean changed = intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.ONLY_IF_CHANGED", false);
            if(!changed || hasChangedSinceSave()) {
                saveFile(filename);
            }
        } else if("com.mivorio.dev22397.app142264.AudioCache.action.LOAD_CACHE".equals(action)) {
            // Same fallback to the current file as for saving; loadFile ignores an empty name.
            String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
            if(filename == null || filename.length() == 0) {
                if(currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }
            loadFile(filename);
        } else if("com.mivorio.dev22397.app142264.AudioCache.action.SET_ITEM".equals(action)) {
            //ignore this action
        } else if("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD".equals(action)) {
            // The extras are passed straight through; startDownload rejects a null or empty URI.
            startDownload(intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI"),
                    intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false),
                    (PendingIntent) intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT"));
        } else if("com.mivorio.dev22397.app142264.AudioCache.action.DELETE".equals(action)) {
            // The boolean result is not used here; the outcome reaches listeners through DELETED
            // or ERROR broadcasts.
            deleteCache(intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI"));
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // return true to allow rebinding
        return true;
    }

    /**
     * Sent after a file is deleted, by both the map's delete listener and deleteCache's callback.
     */
    final void broadcastDeleted(String fromUri, String filePath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TO_PATH", filePath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for downloader results and also for updater results, so listeners see one kind of
     * completion event.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when a download for the current file or a known URI starts transferring.
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Same action as broadcastFileError but with an empty FILE and no ERROR_MESSAGE or FROM_URI extra.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by loader and saver cancellations, so the FILENAME extra is the only way to tell
     * which file was cancelled.
     */
    final void broadcastCancelled(String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FILENAME", file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent for both normal loads and adopted preloads.
     */
    final void broadcastLoaded(String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FILENAME", file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent only for the save whose name matches savingFilename.
     */
    final void broadcastSaved(String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FILENAME", file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * startDownload sends this instead of downloading when the cached file already exists on disk.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same ERROR action as broadcastError; receivers tell the two apart by the
     * ERROR_MESSAGE and FROM_URI extras.
     */
    final void broadcastFileError(String fromUri, String message) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private boolean hasChangedSinceSave() {
        // A strict comparison, so a change and a save stamped in the same millisecond count as
        // saved.
        return lastChangeTime > lastSaveTime;
    }

    final boolean isPending(String uri) {
        // Returns false for a null URI or when nothing is tracked.
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    private void addPending(String uri) {
        if(pendingDownloads == null) {
            // Created on first use; the receivers set it back to null after the last removal.
            pendingDownloads = new android.support.v4.util.ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        // Created once and then changed in place: the progress branch sets its text and progress,
        // and startDownload resets the text to empty.
        if(notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("").setOnlyAlertOnce(true)
                    .setOngoing(true).setShowWhen(false);
        }
        return notificationBuilder;
    }

    private void showForegroundNotification(Notification notification) {
        // Every call counts one download. startForeground with the same id only replaces the
        // notification already shown.
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * These delegates do nothing, or return defaults, while cache is null, as it is after
     * onDestroy.
     */
    public final void setStatus(String uri, CacheState status) {
        if(cache != null) cache.setStatus(uri, status);
    }

    @Override
    public final CacheState getStatus(String uri) {
        // NONE is returned when there is no map.
        return cache != null ? cache.getStatus(uri) : CacheState.NONE;
    }

    @Override
    public final int getProgress(String uri) {
        // -1 is returned when there is no map.
        return cache != null ? cache.getProgress(uri) : -1;
    }

    public final void setProgressWithStatus(String uri, int value, CacheState status) {
        if(cache != null) cache.setProgressWithStatus(uri, value, status);
    }

    public final void setProgress(String uri, int value) {
        if(cache != null) cache.setProgress(uri, value);
    }

    private void startSaver(String name, AudioCacheMap saveCache) {
        // An empty name or a null map starts nothing.
        if(name != null && name.length() > 0 && saveCache != null) {
            // A request for a different name overwrites savingFilename, so the earlier save's
            // reply no longer matches and is ignored.
            if(!name.equals(savingFilename)) {
                final Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
                // The intent carries only the file name, so the map is put into the static table
                // under that name before the saver starts.
                registerCache(name, saveCache);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.FILENAME", name);
                savingFilename = name;
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    private void saveFile(String name) {
        startSaver(name, cache);
    }

    private void selectCache(String filename, boolean loaded) {
        // If no map is registered under the name, a new empty map is created, registered and
        // loaded, and the previous map is not merged into it. If one exists, it is adopted, and
        // the current entries are merged only when loaded is true.
        AudioCacheMap selectedCache = findCache(filename);
        if(selectedCache == null) {
            cache = new AudioCacheMap(getDefaultCacheSize(), mapListener);
            cache.statusListener = cacheListener;
            registerCache(filename, cache);
            loadFile(filename);
        } else {
            selectedCache.deleteListener = mapListener;
            selectedCache.statusListener = cacheListener;
            if(loaded && cache != null && selectedCache != cache) {
                selectedCache.mergeFrom(cache);
            }
            cache = selectedCache;
        }
        // Set in both branches, so later downloads are tagged with the new name even before its
        // load finishes.
        currentFilename = filename;
    }

    /**
     * Example: with "a" selected, selecting "b" registers and saves "a" and then switches to "b"
     * without merging. With nothing selected, the entries gathered so far are merged into "b". A
     * repeat of the current name is ignored.
     */
    public final void selectFile(String name) {
        if(name.length() > 0) {
            if(cache != null) {
                if(name.equals(this.currentFilename)) {
                    //ignore this request as the file is already selected
                } else {
                    if(currentFilename != null && currentFilename.length() > 0) {
                        registerCache(currentFilename, cache);
                        saveFile(currentFilename);
                        selectCache(name, false);
                    } else {
                        selectCache(name, true);
                    }
                }
            } else {
                selectCache(name, false);
            }
        }
    }

    final void loadFile(String name) {
        // Requests for an empty name, or for the load already in flight, are ignored.
        if(name != null && name.length() > 0) {
            if(!name.equals(loadingFilename)) {
                final Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.FILENAME", name);
                loadingFilename = name;
                // A plain startService is used here, unlike the saver, which is started as a
                // foreground service.
                startService(intent);
                if(name.equals(pendingFilename)) {
                    pendingFilename = "";
                }
            }
        }
    }

    /**
     * Asks the loader to load, merge and delete another file's cache in the background. Names
     * flagged not-found and the current file are skipped; the reply is handled by the
     * MERGE_AND_DELETE branches of the loader receiver.
     */
    public final void preload(String name) {
        if(name.length() > 0) {
            boolean notFound = false;
            if(name.length() > 0) {
                final SharedPreferences shared = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if(shared != null) {
                    notFound = shared.getBoolean("notfound_" + name, false);
                }
            }
            if(!notFound) {
                if(!name.equals(currentFilename)) {
                    final Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FILENAME", name);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.MERGE_AND_DELETE", true);
                    startService(intent);
                }
            }
        }
    }

    public final void setPersistent(String uri, boolean isPersistent) {
        if(cache != null) cache.setPersistent(uri, isPersistent);
    }

    public final boolean startDownload(String url, boolean autoplay) {
        // Short form: no overwrite and no autoplay intent.
        return startDownload(url, false, autoplay, null);
    }

    /**
     * Returns true if the URI is already tracked, is already on disk, or a new download was
     * started. Returns false if the URI is null or empty, there is no map, or storage is
     * unavailable.
     */
    public final boolean startDownload(String url, boolean overwrite, boolean autoplay, PendingIntent intent) {
        boolean success = true;
        if(isPending(url)) {
            success = true;
        } else {
            if(cache != null && url != null && url.length() > 0) {
                // With overwrite false, an existing file wins: the status becomes READY and
                // ALREADY_IN_CACHE is sent. If the map says cached but the file is gone, a new
                // download starts.
                if(!overwrite && cache.isCached(url)) {
                    final String destFile = cache.getFilePath(url);
                    if(new File(destFile).exists()) {
                        this.cache.setStatus(url, CacheState.READY);
                        this.broadcastAlreadyInCache(url, destFile);
                        return true;
                    }
                }
                if(StorageUtils.isStorageAvailable()) {
                    // QUEUED is set before anything else, so cancelDownload can already act on
                    // this URI.
                    this.cache.setStatus(url, CacheState.QUEUED);
                    File cacheDir = new File(this.cache.getCacheDirectory());
                    cacheDir.mkdirs();
                    // The temp path is stored in the map, while the downloader's TO_PATH is the
                    // final file path.
                    String destFile = this.cache.getTempPath(url);
                    this.cache.setTempPath(url, destFile);
                    Intent downloadIntent = new Intent(this, FileDownloader.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", url);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.TO_PATH", this.cache.getFilePath(url));
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.ACCEPT_HEADER", "audio/*");
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", autoplay);
                    // This tag lets the receivers match the results against currentFilename, even
                    // if the selection changes before the download ends.
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUDIO_CACHE_FILENAME", currentFilename);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.TIMESTAMP", System.currentTimeMillis());
                    if (intent != null) {
                        downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", intent);
                    }
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableTypes = new ArrayList<String>();
                    // text/html is the single type the downloader receives as unacceptable for
                    // this request.
                    unacceptableTypes.add("text/html");
                    downloadIntent.putStringArrayListExtra("com.mivorio.dev22397.app142264.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                    // Posted only for a download that starts, as only its end lowers the count.
                    final NotificationCompat.Builder builder = getNotificationBuilder().setContentText("");
                    final Notification note = builder.build();
                    // The notification goes up before the downloader starts and before the URI is
                    // tracked; the matching decrement comes from that URI's terminal broadcast.
                    showForegroundNotification(note);
                    this.startService(downloadIntent);
                    addPending(url);
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Only QUEUED or DOWNLOADING entries get a cancel request; the result arrives as the
     * downloader's CANCELLED broadcast.
     */
    public final void cancelDownload(String uri) {
        if(cache != null && uri != null && uri.length() > 0) {
            final CacheState status = cache.getStatus(uri);
            if(status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev22397.app142264.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.TIMESTAMP", System.currentTimeMillis());
                // Tagged with the current file, so the downloader's CANCELLED reply for this URI
                // is treated as belonging to the current selection.
                intent.putExtra("com.mivorio.dev22397.app142264.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Returns true when storage is available and the URI is cached, even when the path is empty or
     * the delete is still running. A missing file is reset to READY and non-persistent at once.
     */
    public final boolean deleteCache(String uri) {
        boolean deleted = false;
        if(cache != null && uri != null && uri.length() > 0) {
            if(StorageUtils.isStorageAvailable() && cache.isCached(uri)) {
                final String path = cache.getFilePath(uri);
                if(path != null && path.length() > 0) {
                    final File file = new File(path);
                    if(file.exists()) {
                        final String theUri = uri;
                        final String thePath = path;
                        // The callback applies the same reset once the file is gone, or reports
                        // the failure with the path.
                        new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if(success) {
                                    cache.setPersistent(theUri, false);
                                    cache.setStatus(theUri, CacheState.READY);
                                    broadcastDeleted(theUri, thePath);
                                } else {
                                    broadcastFileError(theUri, getString(R.string.unable_to_delete_file, thePath));
                                }
                            }
                        }).execute(path);
                    } else {
                        cache.setPersistent(uri, false);
                        cache.setStatus(uri, CacheState.READY);
                        deleted = true;
                    }
                }
                deleted = true;
            }
        }
        return deleted;
    }

    public final CacheItem getItem(String uri) {
        // With no map, an empty item, empty strings, or false are returned instead.
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    public final boolean containsItem(String uri) {
        return cache != null && cache.containsItem(uri);
    }

    public final boolean isCached(String uri) {
        return cache != null && cache.isCached(uri);
    }

    public final String getFilePath(String uri) {
        return cache != null ? cache.getFilePath(uri) : "";
    }

    public final String getFileName(String uri) {
        return cache != null ? cache.getFileName(uri) : "";
    }

    public final String getCacheDirectory() {
        return cache != null ? cache.getCacheDirectory() : "";
    }

    /**
     * A bound instance saves directly. Otherwise a SAVE_CACHE intent with ONLY_IF_CHANGED is sent;
     * if the service has to be created for it, both times start at zero and nothing is saved.
     */
    static void requestSave(Context context, AudioCacheService service) {
        if(service != null) {
            service.saveIfChanged();
        } else {
            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.SAVE_CACHE", null,
                    context.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.ONLY_IF_CHANGED", true);
            context.startService(intent);
        }
    }

    /**
     * Saves the current file only when a change came after the last completed save; startSaver
     * ignores an empty current name.
     */
    private void saveIfChanged() {
        if(hasChangedSinceSave()) {
            long time = System.currentTimeMillis();
            saveFile(currentFilename);
        }
    }

    /**
     * A null map removes the entry and an empty name is ignored. ConcurrentHashMap allows lookups
     * from other components while entries change.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if(filename != null && filename.length() > 0) {
            if(cacheMaps == null) cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            if(cacheMaps != null) {
                if(cache != null) {
                    cacheMaps.put(filename, cache);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any registration, or when the name is unknown.
     */
    public static AudioCacheMap findCache(String filename) {
        AudioCacheMap foundCache = null;
        if(filename != null && filename.length() > 0 && cacheMaps != null) {
            foundCache = cacheMaps.get(filename);
        }
        return foundCache;
    }
}
