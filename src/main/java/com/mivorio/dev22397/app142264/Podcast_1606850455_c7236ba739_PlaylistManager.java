/*
 * Loads, expands and saves one in-memory playlist, handling one intent at a time on the
 * IntentService worker thread. onHandleIntent chooses a path by action. Each path records its
 * progress through setStatus, which updates a field and persists the value to shared preferences,
 * so the static readStatus, isLoading, isSaving and isExpanding queries can read it from any
 * context. Results go out as local broadcasts. Cancellation arrives through onStartCommand on the
 * main thread and flips the volatile flag and helper objects that the worker path checks; the
 * static currentPlaylist links load, expand and save.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1606850455_c7236ba739_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; successful load and expand replace it, expand and
     * save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent assigns it on the worker thread; it holds the most recent loader or saver,
     * since savePlaylist reuses this field.
     */
    private volatile Playlist.PlaylistFile playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Set to true only by a CANCEL intent in onStartCommand; the load and expand paths check it
     * after or before their work.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast copy
     * its name into EXTRA_STATUS, so setStatus must run before they do.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Podcast_1606850455_c7236ba739_PlaylistManager() {
        super("Podcast_1606850455_c7236ba739_PlaylistManager");
    }

    /**
     * Creates and returns an intent to load the specified playlist filename.
     *
     * @param filename name of the playlist file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 makes loadPlaylist accept the file whatever its timestamp, unlike the
        // one-day default onHandleIntent applies when the extra is absent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606850455_c7236ba739_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the playlist only when the file loads and is fresh enough, otherwise null with
     * status STALE, NOT_FOUND or ERROR_LOADING. For example, with now 1,000,000 and a file
     * timestamp of 900,000, age is 100,000, which is within a one-day max of 86,400,000, so the
     * status becomes FRESH. A timestamp later than now gives a negative age and counts as stale. A
     * cancelled load leaves the status at LOADING for the caller to handle.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistFile();
        if (playlistLoader != null) {
            try {
                // Captured before the load so that time spent reading the file does not add to the
                // measured age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long age = (now - playlistLoader.timestamp);
                    if (maxAge <= 0 || (age >= 0L && age <= maxAge)) {
                        playlist = playlistLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before the caller
                        // broadcasts it or stores it in currentPlaylist.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Gets the last persisted playlist load/save/expand status.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        // Falls back to UNKNOWN when nothing has been stored yet; PlaylistStatus.valueOf throws
        // IllegalArgumentException if the stored name matches no constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                String name = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(name);
            }
        }
        return status;
    }

    /**
     * Returns `true` if the current playlist associated with the given
     * context, is being expanded.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns `true` if the current playlist associated with the given
     * context, is being loaded or expanded.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        // EXPANDING also counts as loading, and isSaving treats it the same way, because an expand
        // can end in a save.
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns `true` if the current playlist associated with the given
     * context, is being saved or expanded.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Gets the prefix of the actions used by `PlaylistManager`.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the current playlist in memory.
     *
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and goes straight to
     * ERROR_SAVING plus an error broadcast. SAVING is set before the write, and onDestroy checks
     * for it so that it does not cancel a save in progress.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean savedOk = false;

        if ((playlist != null)
                && (filename != null)
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The saver replaces playlistLoader, so a CANCEL intent arriving during the write sets
            // the cancel mode on the saver.
            playlistLoader = new Playlist.PlaylistFile(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                savedOk = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!savedOk) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated first and then written to preferences, so both this instance and
     * readStatus callers see the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(KEY_STATUS, status);
    }

    /**
     * Filename and playlist id are added only when non-null; receivers must expect either to be
     * missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // broadcastManager is assigned in onCreate, so every broadcast helper depends on onCreate
        // having run.
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, which here runs on the worker thread, so the status
                // is on disk before the next step.
                editor.commit();
            }
        }
    }

    /**
     * Gets the current playlist.
     * @return
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Leaves the loader alone while SAVING so a write in progress can finish; otherwise marks
        // a pending or running load for cancellation.
        if ((status != PlaylistStatus.SAVING)
            && (playlistLoader != null)
            && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }

        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Persisted before validating the filename, so observers see isLoading true even
                // for a request that fails immediately.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading, so a load cancelled through the flag or the loader is
                    // reported as CANCELLED_LOADING even if a playlist came back.
                    if (cancelled
                            || ((playlistLoader != null) && playlistLoader.isCancelled())
                            || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Playlist successfully loaded from file
                            // broadcast status message
                            Intent statusIntent = new Intent();
                            statusIntent.setAction(ACTION_PLAYLIST_LOADED);
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only by a load that succeeded and was
                            // not cancelled.
                            currentPlaylist = playlist;
                            statusIntent.putExtra(EXTRA_FILENAME, filename);
                            statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(statusIntent);
                        } else {
                            // Playlist not successfully loaded from file
                            Intent statusIntent = new Intent();
                            statusIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                            // receivers can tell an old file from a missing one.
                            statusIntent.putExtra(EXTRA_STATUS, status.name());
                            statusIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(statusIntent);
                        }
                    }
                }

                return;
            }

            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from whatever currentPlaylist holds; if nothing is loaded, the
                // else branch reports ERROR_EXPANDING with no id.
                Playlist expanding = currentPlaylist;
                if (expanding != null) {
                    String playlistId = expanding.id;
                    // Each resource id defaults to 0 when absent; getStringArray throws
                    // Resources.NotFoundException for an id with no string array, and nothing here
                    // catches it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    boolean mustSave;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a filename other than ""; a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    mustSave = !("".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expanding.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new Playlist.PlaylistBuilder(expanding.id,
                                    expanding.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The new playlist keeps the id, title and metadata of the current
                                // one, with its tracks taken from the four string arrays.
                                Playlist.PlaylistBuilder builder = playlistExpander;
                                builder.description = expanding.description;
                                builder.imageUrl = expanding.imageUrl;
                                builder.author = expanding.author;
                                builder.link = expanding.link;

                                playlist = builder.addTracks(
                                        files, titles, descriptions, trackTypes
                                ).build();
                            }
                        }
                    }

                    // The expander can be cancelled from onStartCommand while it builds, so it is
                    // checked before the result is used.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the playlist as it was before expansion;
                            // currentPlaylist is replaced with the built one just below.
                            AudioService.onPlaylistExpanded(expanding);
                            if (playlist != null) {
                                Intent statusIntent = new Intent();
                                statusIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(statusIntent);
                            }

                            // The save runs after the EXPANDED broadcast, so the persisted status
                            // moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                            if (mustSave) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

                return;
            }

            if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again only when its inputs are valid, so this earlier
                // call marks the save even for a request about to fail.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);

                return;
            }

            if (ACTION_CANCEL.equals(action)) {
                // Action has already been handled in onStartCommand().
                // Provided here for completeness.

                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shared by persistStatus and readStatus, so the static status queries read what the service
     * writes.
     */
    public static final String SHARED_PREFS_NAME =
            "com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Ends with a dot so each action and broadcast name can be appended directly.
     */
    private static final String ACTION_PREFIX =
            "com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.";

    public static final String ACTION_CANCEL =
            ACTION_PREFIX + "action.CANCEL";

    public static final String ACTION_LOAD =
            ACTION_PREFIX + "action.LOAD";

    public static final String ACTION_SAVE =
            ACTION_PREFIX + "action.SAVE";

    public static final String ACTION_EXPAND =
            ACTION_PREFIX + "action.EXPAND";

    public static final String ACTION_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    public static final String ACTION_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String ACTION_ERROR =
            ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extra keys use their own fixed namespace and are not built from ACTION_PREFIX.
     */
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_STATUS =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Read as a long in milliseconds; onHandleIntent uses one day when it is absent, and a value
     * of 0 or less disables the freshness check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

}
