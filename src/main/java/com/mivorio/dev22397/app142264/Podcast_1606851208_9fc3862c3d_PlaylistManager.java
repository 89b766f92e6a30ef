/*
 * Loads, expands and saves a single podcast playlist on the IntentService worker thread, holding
 * the current playlist in a static field that other components can read and replace. Each queued
 * request goes through onHandleIntent: load reads a file through Playlist.PlaylistFile and checks
 * its age, expand builds a new Playlist from four string-array resources with
 * Playlist.PlaylistBuilder, and save writes the static playlist out again. Every step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so the static
 * isLoading, isSaving and isExpanding helpers can check progress from elsewhere. Outcomes go out
 * as local broadcasts carrying status, filename and playlist-id extras. Cancel requests are caught
 * in onStartCommand on the main thread, so they can reach a job that is already running.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1606851208_9fc3862c3d_PlaylistManager extends IntentService {
    /**
     * Shared start of every action string; getPrefix returns the same text up to
     * "PlaylistManager.".
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.action.";
    public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    private static final String BROADCAST_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * Keys for the extras on incoming request intents and outgoing broadcasts.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Name of the preferences file that setStatus writes and readStatus reads; the status is kept
     * there so it can be read without a reference to the running service.
     */
    private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager";
    public static final String PREF_STATUS_KEY = "STATUS";

	/**
	 * These four fields are volatile because onHandleIntent writes them on the worker thread while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	/**
	 * Set to true only by a cancel request in onStartCommand.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives each service instance; load and expand replace it, expand
     * and save read it, and setLoadedPlaylist lets other code install one.
     */
    private static Playlist loadedPlaylist = null;

    public Podcast_1606851208_9fc3862c3d_PlaylistManager() {
		super("Podcast_1606851208_9fc3862c3d_PlaylistManager");
	}

    /**
     * A max age of 0 turns the freshness check off, because loadPlaylist only compares ages when
     * the limit is above zero; without this extra the load branch would default to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent serviceIntent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Podcast_1606851208_9fc3862c3d_PlaylistManager.class);
        serviceIntent.putExtra(EXTRA_FILENAME, filename);
        serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return serviceIntent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. A cancel
     * leaves the status as LOADING; a failed read sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistFile();
        if (playlistLoader != null) {
            try {
                // Taken before the load, so time spent reading the file does not count toward the
                // file's age.
                long currentTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long age = currentTime - playlistLoader.timestamp;
                    // Example: with a one-day limit of 86,400,000 ms and a file timestamp
                    // 90,000,000 ms in the past, age exceeds the limit and the result is STALE
                    // with a null playlist; a timestamp in the future gives a negative age and is
                    // also treated as stale.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        // Playlist is too old to use
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Fresh enough, so read the playlist
                        playlist = playlistLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Only runs after FRESH has been recorded, so listeners reading the status
                        // see the load as finished.
                        AudioService.onPlaylistLoaded(playlist);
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

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null or empty filename or a missing playlist ends at once with ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Stored in the shared field rather than a local so onDestroy can see it; onDestroy leaves
        // it running while the status is SAVING, so a write in progress is not cut off.
        playlistLoader = new Playlist.PlaylistFile(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been written yet; stored values only come from saveStatus
     * using name(), so valueOf gets a valid constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS_KEY)) {
            String statusName = preferences.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit() writes synchronously, so the new status is readable by readStatus
                // before the following broadcast is sent.
                editor.commit();
            }
        }
    }

    /**
     * The field feeds the EXTRA_STATUS of broadcasts, and the preference feeds the static status
     * checks; both must be updated together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS_KEY, status);
    }

    /**
     * The status extra is whatever setStatus last recorded, so callers set the failure status
     * before calling this; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * EXPANDING also counts as loading and as saving below, because an expand request may end with
     * a save.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method depends on this manager, which is set up before any intent
        // reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On shutdown a running or pending load is flagged to cancel, but not while saving, and a
        // running or pending expansion is cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
		final String action = intent.getAction();
        if (ACTION_LOAD_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day when the extra is absent.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after loadPlaylist returns, so a cancel overrides whatever status it
                // set, FRESH included, and loadedPlaylist is left unchanged.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Covers stale, missing and failed files; the EXTRA_STATUS value tells receivers
                // which one happened.
                if (newPlaylist == null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    if (newPlaylist != null) {
                        // Broadcast that the playlist was loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before the broadcast so a receiver that calls getLoadedPlaylist
                        // gets the new playlist.
                        loadedPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            // Local copy, so a setLoadedPlaylist call from another thread cannot swap the playlist
            // partway through expansion.
            final Playlist playlist = loadedPlaylist;
            String playlistId = null;
            if (playlist != null) {
                playlistId = playlist.id;
                // Each id defaults to 0 when absent, which names no resource, so getStringArray
                // would throw Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty string blocks saving here; a missing filename is null, passes this
                // check, and savePlaylist then records ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The builder starts from the old playlist's id and title; the other
                            // header fields are copied below, and the tracks come from the four
                            // parallel resource arrays.
                            playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Copy the header details over
                                Playlist.PlaylistBuilder builder = playlistExpander;
                                builder.description = playlist.description;
                                builder.link = playlist.link;
                                builder.author = playlist.author;
                                builder.imageUrl = playlist.imageUrl;

                                newPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }

                // The expander can be cancelled from the main thread by onStartCommand or
                // onDestroy while build runs; a cancelled expansion is reported even when a
                // playlist was built.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (newPlaylist != null) {
                        // Broadcast that the playlist was expanded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast so receivers see the expanded playlist.
                        loadedPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (saveAfterExpanding) {
                        // Moves the status on from EXPANDED to SAVING and then SAVED or
                        // ERROR_SAVING, and sends a second broadcast for the save.
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                // With no playlist loaded there is nothing to expand, so the error broadcast
                // carries neither filename nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            // savePlaylist sets SAVING again; when loadedPlaylist is null or the filename is
            // missing it switches to ERROR_SAVING instead.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(loadedPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread, so unlike onHandleIntent it is not queued behind the
			// running job; it flags the loader and expander, and stopSelf leads to onDestroy
			// cancelling them as well.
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
		// The cancel intent is still passed to the superclass and queued; its branch in
		// onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Prefix of this service's action and broadcast names.
     */
    public static String getPrefix() {
        // Same text as the start of the action and broadcast prefixes, but not of the extra keys,
        // which use a shorter prefix.
        return "com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.";
    }

}
