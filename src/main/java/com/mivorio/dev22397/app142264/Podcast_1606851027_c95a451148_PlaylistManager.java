/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in a
 * field and in a private SharedPreferences file, so other components can poll progress through the
 * static readStatus helpers without binding to the service. The playlist most recently loaded or
 * expanded is kept in a static field, which the save action and outside callers share.
 * Cancellation arrives through onStartCommand on the main thread and reaches the running job
 * through the volatile builder and file fields.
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

public class Podcast_1606851027_c95a451148_PlaylistManager extends IntentService {

    /**
     * Builder of the current expand job; volatile because the main thread reads it to cancel while
     * the worker thread replaces it.
     */
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * File object of the current load or save, replaced by each loadPlaylist and savePlaylist call
     * and read by onDestroy and the cancel handling.
     */
    private volatile Playlist.PlaylistFile playlistStore;
    /**
     * In-memory copy of the last status given to setStatus; the broadcasts read it, so setStatus
     * must run before any broadcast that should carry the new value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and checked after a load finishes and before an expansion starts.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * Shared by all instances and callers: written by setCurrentPlaylist and by the loaded and
     * expanded broadcasts, read by the EXPAND and SAVE actions.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns UNKNOWN when the preferences file holds no status key; otherwise maps the stored
     * name back with valueOf, which throws IllegalArgumentException for a name that is not a
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = ctx.getSharedPreferences(getPreferencesFilename(), MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(KEY_STATUS)) {
                String statusName = sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSavingOrExpanding, so both checks report
     * true while an expansion runs.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        boolean rval = false;

        PlaylistStatus status = readStatus(ctx);
        if (status == PlaylistStatus.LOADING  ||
                status == PlaylistStatus.EXPANDING) {
            rval = true;
        }

        return rval;
    }

    static boolean isSavingOrExpanding (ContextWrapper ctx) {
        boolean rval = false;

        PlaylistStatus status = readStatus(ctx);
        if (status == PlaylistStatus.SAVING  ||
                status == PlaylistStatus.EXPANDING) {
            rval = true;
        }

        return rval;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        boolean rval = false;

        PlaylistStatus status = readStatus(ctx);
        if (status == PlaylistStatus.EXPANDING) {
            rval = true;
        }

        return rval;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    public Podcast_1606851027_c95a451148_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Podcast_1606851027_c95a451148_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once per service instance; every broadcast helper sends through it, so
        // broadcasts reach only receivers registered in this process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to continue when the service is destroyed, so its file write
        // is not abandoned; any other pending or running file job is flagged to cancel.
        if (this.status != PlaylistStatus.SAVING &&
            playlistStore != null) {
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
            }
        }

        // The expansion builder is cancelled whatever the status.
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Asks the service to stop, which leads to onDestroy and its own cancellation
                // checks.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default max age is 24 × 60 × 60 × 1000 = 86,400,000 ms.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L); // default max age is 1 day

                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    // Load the playlist
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result because a cancelled load returns
                    // null, which would otherwise be reported as not loaded.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // The broadcast carries whatever status loadPlaylist set, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // This local shadows the static field for the rest of the branch; the SAVE branch
                // reads the static field directly.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String currentPlaylistId = currentPlaylist.id;

                    boolean saveAfter = false;
                    // Each resource id is 0 when its extra is absent.
                    int nativeFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int nativeTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int nativeDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int nativeTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so saveAfter can be true; savePlaylist
                    // then rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfter = true;
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        // Expand the playlist
                        if (currentPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field before building so a CANCEL arriving
                                // mid-build can call cancel on it.
                                this.playlistBuilder = new Playlist.PlaylistBuilder(
                                        currentPlaylist.id, currentPlaylist.title);
                                if (playlistBuilder != null) {
                                    // The four arrays go to addTracks in this order: files,
                                    // titles, descriptions, track types.
                                    String[] nativeFiles = res.getStringArray(nativeFilesResId);
                                    String[] nativeTitles = res.getStringArray(nativeTitlesResId);
                                    String[] nativeDescriptions = res.getStringArray(nativeDescriptionsResId);
                                    String[] nativeTrackTypes = res.getStringArray(nativeTrackTypesResId);

                                    Playlist.PlaylistBuilder builder = this.playlistBuilder;
                                    builder.title = currentPlaylist.title;
                                    builder.author = currentPlaylist.author;
                                    builder.description = currentPlaylist.description;
                                    builder.imageUrl = currentPlaylist.imageUrl;
                                    playlist = builder
                                        .addTracks(nativeFiles, nativeTitles, nativeDescriptions,
                                            nativeTrackTypes)
                                        .build();
                                }
                            }
                        }
                    }

                    // Checked first so a cancelled build is not reported as expanded.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the source playlist object, while
                        // broadcastPlaylistExpanded stores and announces the built one.
                        AudioService.onPlaylistExpanded(currentPlaylist);
                        broadcastPlaylistExpanded(playlist);
                        // The save runs in this same worker pass after the expanded broadcast, so
                        // receivers hear EXPANDED before SAVED or ERROR.
                        if (saveAfter) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no current playlist the error broadcast carries neither a filename nor
                    // a playlist id.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                String filename = null;
                setStatus(PlaylistStatus.SAVING);
                // Without this extra the filename stays null and savePlaylist reports
                // ERROR_SAVING; the same happens if no playlist has been loaded, expanded or set.
                if (intent.hasExtra(EXTRA_FILENAME)) {
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                }
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }

        }
    }

    /**
     * Load the playlist file
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;

        playlistStore = new Playlist.PlaylistFile();
        if (playlistStore != null) {
            try {
                // The time is taken before the file is read, so the time spent loading does not
                // count toward the age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    final long age = now - playlistStore.timestamp;
                    // A maxAge of zero or less turns the check off, as createLoadIntent does with
                    // 0. With the one-day default, a timestamp two hours old gives age 7,200,000 ≤
                    // 86,400,000, so the playlist is FRESH; a timestamp later than now gives a
                    // negative age and is treated as STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only on the fresh path; a stale file returns null.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException nfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Save the playlist file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename ends the save with ERROR_SAVING.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set again because this is also reached from the expand path, where the
            // status was EXPANDED; onDestroy reads it to let the save finish.
            setStatus(PlaylistStatus.SAVING);
            // A new file object wraps the playlist and replaces the field, so cancellation and
            // onDestroy act on this save.
            playlistStore = (new Playlist.PlaylistFile(playlist));
            if (playlistStore == null) {
                return;
            } else {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Set execution status for the service
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The field and the preferences file are updated together, so the broadcasts and
        // readStatus agree.
        saveStatus(KEY_STATUS, status);
    }


    private void saveStatus(final String key, final PlaylistStatus status) {
        // Create SharedPreferences file if it doesn't already exist
        SharedPreferences sp = getSharedPreferences(getPreferencesFilename(), MODE_PRIVATE);
        if (sp != null) {
            // Save playlist status
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the value is stored by the
                // time setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast a PLAYLIST_LOADED Intent.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            // The loaded playlist becomes the shared current playlist before the broadcast is
            // sent, so receivers calling getCurrentPlaylist see it.
            currentPlaylist = playlist;
            if (filename != null) {
                intent.putExtra(EXTRA_FILENAME, filename);
            }
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Broadcast a PLAYLIST_NOT_LOADED Intent.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // Carries the status name so receivers can tell why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast a PLAYLIST_EXPANDED Intent.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Broadcast a PLAYLIST_SAVED Intent.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // The filename is non-null and non-empty here because savePlaylist sends this only after
        // its own check.
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast a ERROR Intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // Reads the status field, so callers set the failure status before calling this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * This is the manager's asynchronous broadcast prefix.
     */
    public static String getActionPrefix() {
        // Ends with a dot so appended names such as action.LOAD form dotted action strings.
        return "com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148" + ".PlaylistManager.";
    }

    private static String getPreferencesFilename() {
        // The same file name is used by saveStatus in the service and by the static readStatus, so
        // both see one status key.
        return "com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager";
    }

    private static final String KEY_STATUS = "STATUS";

    /**
     * This namespaces the PlaylistManager's actions.
     */
    private static final String ACTION_PREFIX = getActionPrefix();

    // Defines the PlaylistManager's service actions
    public static final String ACTION_LOAD =
            ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE =
            ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND =
            ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL =
            ACTION_PREFIX + "action.CANCEL";

    // Defines the PlaylistManager's broadcast actions
    public static final String ACTION_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_ERROR =
            ACTION_PREFIX + "broadcast.ERROR";

    // Defines the PlaylistManager's supported Intent extended data names
    public static final String EXTRA_STATUS =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Builds an explicit intent aimed at this service; the max age of 0 turns off the staleness
     * check, so the file loads whatever its timestamp. The caller still has to start the service
     * with it.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        final Intent loadIntent = new Intent(
            ACTION_LOAD,
            null, ctx,
            Podcast_1606851027_c95a451148_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(Podcast_1606851027_c95a451148_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }
}
