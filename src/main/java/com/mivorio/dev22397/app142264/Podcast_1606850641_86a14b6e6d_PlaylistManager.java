/*
 * Runs playlist loading, expansion and saving as queued background work and reports each outcome
 * through local broadcasts. Requests pass through onHandleIntent one at a time. Each step calls
 * setStatus, which keeps the status both in a volatile field and in private shared preferences, so
 * other components can poll it through readStatus, isLoading and the other static helpers. The
 * static lastPlaylist holds the playlist from the latest load or expansion, and expand and save
 * work from it, so a load or setLastPlaylist must come first. Cancel requests are caught in
 * onStartCommand and flag the current loader and expander.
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

import static com.mivorio.dev22397.app142264.PlaylistStatus.*;

public class Podcast_1606850641_86a14b6e6d_PlaylistManager extends IntentService {
    // Actions

    private static final String ACTION_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.action.";
    /**
     * Actions handled by onHandleIntent; only the load intent has a factory method here.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    // Extras

    private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Read as a long; a value of zero or less means no age limit, and an intent without this extra
     * gets a 24-hour limit.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    // Broadcasts

    private static final String BROADCAST_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    // Others

    private static final String SHARED_PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager";
    /**
     * Preference key under which the status enum's name is stored.
     */
    private static final String PLAYLIST_STATUS = "STATUS";


    private LocalBroadcastManager broadcastManager;

    /**
     * Written by the worker thread in onHandleIntent and read on the main thread by onStartCommand
     * and onDestroy. Both a load and a save replace it.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Static, so it outlives this service instance and is shared with every caller of
     * getLastPlaylist and setLastPlaylist.
     */
    private static Playlist lastPlaylist;
    /**
     * Only onStartCommand sets this, and nothing here clears it, so it affects every later request
     * handled by the same instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = UNKNOWN;

    public static String getPrefix() {
        return "com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.";
    }

    /**
     * Age zero accepts the file however old it is, unlike an intent missing the extra, which gets
     * the 24-hour default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606850641_86a14b6e6d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, cancelled, in error or too old. On cancel
     * the status is left as the caller set it; an error without an exception sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistFile();

        if (loader != null) {
            try {
                // The time is taken before loading. For example, a file stamped 1000 ms earlier
                // with a 5000 ms limit has age 1000 and is accepted.
                long currentDate = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long fileAge = currentDate - loader.timestamp;

                    // A negative age, meaning a timestamp after currentDate, counts as too old
                    // whenever a limit is set.
                    if ((maxAgeMillisecs <= 0)
                            || ((fileAge >= 0) && (fileAge <= maxAgeMillisecs))) {
                        playlist = loader.toPlaylist(this);
                        setStatus(FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                        setStatus(STALE);
                }
                else if (loader.isFailed())
                    setStatus(ERROR_LOADING);
            }
            catch (FileNotFoundException e) {
                // This must stay above the IOException catch because FileNotFoundException is a
                // subclass of it.
                setStatus(NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;

        SharedPreferences appState = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing preferences object or a missing key yields UNKNOWN; otherwise the stored name
        // is turned back into the enum with valueOf.
        if ((appState != null) && appState.contains(PLAYLIST_STATUS))
            status = PlaylistStatus.valueOf(appState.getString(PLAYLIST_STATUS, UNKNOWN.name()));

        return status;
    }

    static void setLastPlaylist(Playlist lastPlaylist) {
        Podcast_1606850641_86a14b6e6d_PlaylistManager.lastPlaylist = lastPlaylist;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == EXPANDING;
    }

    // Expanding counts as loading here.
    static boolean isLoading(ContextWrapper context) {
        // Reads the persisted status, so it reflects the last setStatus even from another
        // component.
        PlaylistStatus status = readStatus(context);
        return (status == LOADING) || (status == EXPANDING);
    }

    // Expanding counts as saving here.
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == SAVING) || (status == EXPANDING);
    }

    public Podcast_1606850641_86a14b6e6d_PlaylistManager() {
        super(Podcast_1606850641_86a14b6e6d_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel a pending or running load unless a save is in progress
        if ((status != SAVING)
                && (loader != null) && (loader.isPending() || loader.isRunning()))
            loader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        // The expander is cancelled regardless of status, unlike the loader, which is spared
        // during a save.
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L); // 24 hours (default)
                // A null or empty filename skips loading and reports ERROR_LOADING. broadcastError
                // omits the filename extra when it is null.
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked after loading, so a cancel flag turns even a
                    // successfully read playlist into CANCELLED_LOADING. A leftover cancelled
                    // expander from an earlier request on this instance also counts.
                    if (cancelled
                            || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                        broadcastPlaylistLoaded(playlist, filename);
                    else
                        broadcastPlaylistNotLoaded(filename);
                }
                else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);

                Playlist expandedPlaylist = null;
                // Expansion starts from the static lastPlaylist; if none exists, the else branch
                // reports ERROR_EXPANDING with no ids.
                Playlist playlist = lastPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;

                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty. A null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // An earlier cancel stops the request before any resources are read, and the
                    // status is left as CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        playlist = null;
                        return;
                    }
                    if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder starts from the source playlist's id and title. Its
                            // metadata is copied next, and the tracks come from four string arrays
                            // read from resources.
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;
                                expander.description = playlist.description;

                                expander.link = playlist.link;
                                expandedPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancelled builder wins even if build produced a playlist, so a cancelled
                    // expansion is never broadcast as expanded.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // broadcastPlaylistExpanded replaces lastPlaylist with the expanded
                        // playlist before any save runs.
                        setStatus(EXPANDED);

                        AudioService.onPlaylistExpanded(playlist);

                        broadcastPlaylistExpanded(expandedPlaylist);

                        // The save runs in this same request, so the status moves on from EXPANDED
                        // to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    }
                    else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // If no playlist has been loaded or set, savePlaylist reports ERROR_SAVING.
                savePlaylist(lastPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(SAVING);

            // The loader now wraps the playlist being saved, so onDestroy sees a save in progress
            // and does not cancel it.
            loader = new Playlist.PlaylistFile(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(SAVED);
                    saved = true;

                    broadcastPlaylistSaved(filename);
                }
                catch (IOException exception) {
                    // The exception leaves saved false, so the code below reports ERROR_SAVING.
                    exception.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // Broadcasts read this field for their status extra, so setStatus must run before each
        // broadcast.
        this.status = status;

        saveStatus(PLAYLIST_STATUS, status);
    }

    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences appState = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (appState != null) {
            SharedPreferences.Editor editor = appState.edit();
            if (editor != null) {
                editor.putString(name, status.name());

                // commit writes synchronously, so a receiver calling readStatus after a broadcast
                // sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent playlistLoadedIntent = new Intent();
            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // lastPlaylist is updated before sending, so receivers that call getLastPlaylist get
            // this playlist.
            lastPlaylist = playlist;

            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            playlistLoadedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(playlistLoadedIntent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status left by loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING, so
        // receivers can tell why nothing was loaded.
        errorIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        errorIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSavedIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent playlistExpandedIntent = new Intent();
            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

            lastPlaylist = playlist;

            playlistExpandedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(playlistExpandedIntent);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Each error broadcast carries the current status name, so one action serves every kind of
        // failure. The filename and playlist id extras are added only when they are not null.
        errorIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
                if (expander != null)
                    expander.cancel();
                // stopSelf asks the service to stop; onDestroy then cancels again whatever is
                // still pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
