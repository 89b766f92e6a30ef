/*
 * Runs playlist loading, expansion and saving as background work, taking one queued intent at a
 * time on the worker thread of an IntentService and reporting each outcome as a local broadcast.
 * Every step records a PlaylistStatus both in a volatile field and in private SharedPreferences,
 * which the static helpers read back so other components can check progress without holding the
 * service. A static current playlist holds the result of a successful load or expand, and expand
 * and save work on it, so a load or setCurrentPlaylist must come first. Cancel intents are acted
 * on in onStartCommand on the main thread, which flags the running loader or builder while the
 * worker is still busy.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1606851161_be65f03505_PlaylistManager extends IntentService {
	/**
	 * Private preferences file holding a single key, "STATUS", with the name of the last
	 * PlaylistStatus.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager";

	/**
	 * The broadcast actions are built from this prefix too, so getActionPrefix also gives the
	 * start of every broadcast this service sends.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * One day: 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms. It applies only when a load intent has no
	 * max-age extra; buildLoadIntent passes 0, which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1L * 24L * 60L * 60L * 1000L;

	/**
	 * These fields are volatile because the worker thread writes them and onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	/**
	 * Nothing resets this after it is set, so every later load or expand handled by the same
	 * service instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the persisted status; the error and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives a service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;




	public static String getActionPrefix() { return ACTION_PREFIX; }

	/**
	 * Sets a max age of 0, so the resulting load returns whatever is on disk without marking it
	 * stale.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606851161_be65f03505_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}




	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Podcast_1606851161_be65f03505_PlaylistManager() {
		super("Podcast_1606851161_be65f03505_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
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

	// Handles the load, expand and save actions
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The one-day default is used only when the extra is absent, not when it is 0.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			Playlist playlist = null;
			// A null or empty filename skips loading and ends with ERROR_LOADING.
			if (filename != null && !"".equals(filename)) {
				playlist = loadPlaylist(filename, maxAgeMillisecs);
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Checked after loading finishes, so a cancel overrides whatever status loadPlaylist
			// set, even FRESH. A cancelled builder left over from an earlier expand also counts.
			if (cancelled ||
					(playlistLoader != null && playlistLoader.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// A null playlist comes from a STALE, NOT_FOUND, ERROR_LOADING or cancelled load, and
			// the not-loaded broadcast carries that status so receivers can tell the cases apart.
			if (playlist != null) {
				broadcastPlaylistLoaded(playlist, filename);
			} else {
				broadcastPlaylistNotLoaded(filename);
			}
			return;
		}

		// Expand the current playlist with the tracks from the resource arrays
		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = getCurrentPlaylist();
			Playlist expandedPlaylist = null;
			String playlistId = null;
			if (playlist != null) {
				playlistId = playlist.id;
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Missing extras default to 0, which is not a valid resource id, so callers must
			// supply all four arrays.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			boolean saveAfterExpanding = false;
			// A null filename passes this test, and savePlaylist then rejects it with
			// ERROR_SAVING.
			if (!"".equals(filename)) {
				saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				expandedPlaylist = null;
				return;
			} else if (playlist != null) {
				Resources resources = getResources();
				if (resources != null) {
					// Stored in the field before building so onStartCommand or onDestroy can
					// cancel it while addTracks runs.
					playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
					if (playlistExpander != null) {
						final String[] files;
						final String[] titles;
						final String[] descriptions;
						final String[] trackTypes;
						files = resources.getStringArray(filesResId);
						titles = resources.getStringArray(titlesResId);
						descriptions = resources.getStringArray(descrResId);
						trackTypes = resources.getStringArray(trackTypesResId);
						// The builder only receives id and title, so the artwork and its
						// link are copied over from the current playlist.
						playlistExpander.imageUrl = playlist.imageUrl;
						playlistExpander.link = playlist.link;
						expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// Catches a cancel that arrived while the tracks were being added.
			if ((playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			// The expanded broadcast makes the expanded playlist current before an optional save.
			// That save then replaces EXPANDED with SAVING, and then SAVED or ERROR_SAVING.
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);
				broadcastPlaylistExpanded(expandedPlaylist);
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			return;
		}

		// Save the current playlist to file
		if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again once its checks pass, or ERROR_SAVING if they fail.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			return;
		}

		// Cancel intents were already handled in onStartCommand, so nothing is left to do here.
		if (ACTION_CANCEL.equals(action)) {
			return;
		}

		return;
	}

	/**
	 * The loader is kept in a field so cancels can reach it. Results: FRESH returns the playlist;
	 * STALE, NOT_FOUND and ERROR_LOADING return null; a cancelled load returns null and leaves
	 * LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		playlistLoader = new Playlist.PlaylistFile();
		Playlist playlist = null;
		if (playlistLoader == null) return null;
		try {
			// Determine the local age of the playlist
			long nowMillisecs = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			// This branch returns null. A failed load sets ERROR_LOADING, and a cancelled one leaves
			// the status to the caller.
			if (playlistLoader.isCancelled() || playlistLoader.isFailed()) { // Cancelled or error
				if (!playlistLoader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} else {
				// Example: now = 1,000,000,000 and timestamp = 900,000,000 gives an age of
				// 100,000,000 ms. That is over the default 86,400,000, so the result is STALE. A
				// negative age, meaning a timestamp in the future, is also treated as stale.
				long localPlaylistAgeMillisecs = nowMillisecs - playlistLoader.timestamp;

				// Report the playlist as stale if it's too old
				if (maxAgeMillisecs > 0L
						&& (localPlaylistAgeMillisecs < 0 || localPlaylistAgeMillisecs > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				// Else return the local playlist
				playlist = playlistLoader.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Wraps the playlist in a new PlaylistFile held in playlistLoader, replacing any loader from
	 * an earlier load.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistFile(playlist);
		if (playlistLoader == null) return;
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

	/**
	 * Every state change goes through here so the field and the preference always agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Save current playlist.
			currentPlaylist = playlist;

			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Save current playlist.
			currentPlaylist = playlist;

			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Filename and id are added only when non-null, so receivers must allow either extra to be
	 * missing.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs == null) return;

		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;

		editor.putString(key, status.name());
		// commit writes synchronously, so a readStatus call after setStatus returns sees the new
		// value.
		editor.commit();
	}

	@Override
	public void onDestroy() {
		// A playlist that is being saved is left to finish
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
				playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
			}
		}
		// The builder is cancelled whatever the status, unlike the loader above.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
}
