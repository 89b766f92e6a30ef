/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so other components can poll it through
 * readStatus and the isLoading, isSaving and isExpanding helpers. The static sharedPlaylist holds
 * the playlist last loaded or expanded. EXPAND and SAVE read it as their input, so a LOAD or a
 * call to setSharedPlaylist must come first. Cancellation arrives on the main thread through
 * onStartCommand, which flags the running loader or builder; the worker checks these flags after
 * each step returns.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1606850510_09610cdff1_PlaylistManager extends IntentService {
    /**
     * Prefix for every action and broadcast name; the EXTRA keys below use a different prefix.
     */
    private static final String PACKAGE_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.";
    /**
     * Name of the SharedPreferences file in which the status is stored under PREF_KEY_STATUS.
     */
    private static final String PREFS = "com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager";

    public static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
    public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get these.
     */
    static final String ACTION_SAVE_COMPLETED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String ACTION_LOAD_COMPLETED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String ACTION_LOAD_FAILED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_EXPAND_COMPLETED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The stored value is PlaylistStatus.name(), which readStatus turns back with valueOf.
     */
    public static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives any one service instance. The worker thread writes it in the
     * broadcast methods, and other classes write it through setSharedPlaylist, with no
     * synchronization.
     */
    private static Playlist sharedPlaylist;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread.
     */
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile Playlist.PlaylistFile playlistLoader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by ACTION_CANCEL. No shown code clears it, so it stays set for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which tests maxAge > 0, so a
     * file of any age is accepted. A LOAD intent without this extra gets 86400000 ms instead.
     */
    static Intent createLoadIntent(Context context, String path) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606850510_09610cdff1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, path);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Reads the persisted status, so it works from any component, even while the service is not
     * running. It reflects the last status written.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving here.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the key has never been written. valueOf throws IllegalArgumentException
     * if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Podcast_1606850510_09610cdff1_PlaylistManager() {
        super(Podcast_1606850510_09610cdff1_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcast methods depend on this being set before the first request is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued. CANCEL therefore
        // takes effect at once instead of waiting behind the request now in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    // The loader is signalled through its cancelMode field and the builder through
                    // cancel().
                    playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by super and later reaches onHandleIntent, where its
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // a save in progress is left to finish
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }
        // The builder is cancelled only while it is running or pending.
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is checked, so pollers see the request as
                // soon as it starts.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a file older than 86400000 ms is treated as stale.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename fails before any loader is created. When the filename
                // is null, the error broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load returns because it can be set from
                    // the main thread during loading.
                    if (cancelled
                            || playlistLoader != null && playlistLoader.isCancelled()
                            || playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The status left by loadPlaylist carries the reason: NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        if (playlist == null) {
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(ACTION_LOAD_FAILED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        } else {
                            broadcastPlaylistLoaded(playlist, filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Copied to a local so that a concurrent setSharedPlaylist cannot change the input
                // partway through expansion.
                final Playlist inputPlaylist = sharedPlaylist;
                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The caller must supply all four array resource ids, since each array is read
                // below.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String ouputPath = intent.getStringExtra(EXTRA_FILENAME);
                // An empty path turns saving off. A null path passes this test: with the flag
                // true, savePlaylist(playlist, null) rejects the path and broadcasts ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(ouputPath) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Checked before any resource work, so a cancel that arrived earlier skips the
                // expansion.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, inputPlaylist.id);
                    return;
                } else if (inputPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Assigned to the field so that onStartCommand and onDestroy can cancel it
                        // while addTracks runs.
                        playlistExpander = new Playlist.PlaylistBuilder(inputPlaylist.id, inputPlaylist.title);
                        if (playlistExpander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            playlistExpander.title = inputPlaylist.title;
                            playlistExpander.description = inputPlaylist.description;
                            // The four arrays are passed to addTracks together, in the same order
                            // as the resource ids above.
                            playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancelled builder wins over a playlist that was built anyway.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, inputPlaylist.id);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is notified with the input playlist, not the expanded one.
                    AudioService.onPlaylistExpanded(inputPlaylist);
                    if (playlist != null) {
                        // broadcastPlaylistExpanded replaces sharedPlaylist with the expanded
                        // playlist, so a later SAVE writes the expanded version.
                        broadcastPlaylistExpanded(playlist);
                    }
                    // Saving runs after the broadcast, so the status moves EXPANDED, then SAVING,
                    // then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, ouputPath);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, inputPlaylist.id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever sharedPlaylist holds now. A null playlist or an empty path ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = sharedPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the file loads and is fresh. Otherwise it returns null, and
     * the status it set gives the reason.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in the field so that a cancel from the main thread can reach the loader during
        // load.
        playlistLoader = new Playlist.PlaylistFile();
        if (playlistLoader != null) {
            try {
                // The time is taken before loading, so the duration of the load does not count
                // toward the file's age.
                final long timeAtStart = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isFailed()) {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: with maxAge 86400000 and a timestamp two days before the start, the
                    // age is 172800000, which is over the limit, so the file is STALE. A negative
                    // age, from a timestamp after the start, is also STALE.
                    final long fileAge = timeAtStart - playlistLoader.timestamp;
                    if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        // Only this branch builds a playlist and notifies AudioService.
                        playlist = playlistLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * On success it broadcasts SAVE_COMPLETED and returns early. A null playlist, an empty path or
     * an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String path) {
        if (playlist != null && path != null && !"".equals(path)) {
            setStatus(PlaylistStatus.SAVING);
            //save playlist to file
            playlistLoader = new Playlist.PlaylistFile(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, path);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(path);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(path, null);
    }

    /**
     * Updates the in-memory field, which the broadcasts read, and the persisted copy, which
     * readStatus reads.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_KEY_STATUS, status);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously. Blocking is acceptable here because this runs on
                // the worker thread, and the value is visible to readStatus once setStatus
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries only the id. Receivers get the playlist through getSharedPlaylist, so
     * sharedPlaylist is assigned before sending.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        final Intent loadedIntent = new Intent();
        loadedIntent.setAction(ACTION_EXPAND_COMPLETED);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sharedPlaylist = playlist;
        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, sharedPlaylist.id);
        broadcastManager.sendBroadcast(loadedIntent);
    }

    /**
     * As with expansion, sharedPlaylist is set before sending so that receivers can fetch the
     * loaded playlist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        final Intent loadedIntent = new Intent();
        loadedIntent.setAction(ACTION_LOAD_COMPLETED);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sharedPlaylist = playlist;
        loadedIntent.putExtra(EXTRA_FILENAME, filename);
        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(loadedIntent);
    }

    private void broadcastPlaylistSaved(String path) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(ACTION_SAVE_COMPLETED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        savedIntent.putExtra(EXTRA_FILENAME, path);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * The status extra comes from the current field, so callers call setStatus before this. The
     * filename and id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(errorIntent);
    }

}
