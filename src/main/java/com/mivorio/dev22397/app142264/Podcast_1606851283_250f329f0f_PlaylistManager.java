/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, driven by action
 * intents, and reports each outcome as a local broadcast. Every step records a PlaylistStatus in a
 * volatile field and mirrors it to shared preferences, so the static helpers can check progress
 * from other components without an instance. The static currentPlaylist holds the last loaded or
 * expanded playlist; EXPAND and SAVE read it, so a successful load or setCurrentPlaylist must come
 * first. Cancel intents are caught in onStartCommand on the main thread, which sets flags and
 * cancels the in-flight PlaylistFile or PlaylistBuilder; onHandleIntent checks those after each
 * long step.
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

public class Podcast_1606851283_250f329f0f_PlaylistManager extends IntentService {

	private static final String PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.";
	/**
	 * Extras use a shorter prefix than actions and broadcasts, so extra keys do not contain the
	 * PREFIX segment.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.extra.";
	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";

	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	private LocalBroadcastManager localBroadcastManager;

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Status is stored in this preferences file under PREF_STATUS as the enum constant name.
	 */
	private static final String SHARED_PREFERENCES_NAME = "com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Static, so it outlives any one service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * reads and writes these on the worker thread.
	 */
	private volatile boolean cancelRequested;
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistBuilder expandBuilder;
	/**
	 * Starts as UNKNOWN for each new instance, while the preferences copy keeps the last status
	 * across instances.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Podcast_1606851283_250f329f0f_PlaylistManager() {
		super("Podcast_1606851283_250f329f0f_PlaylistManager");
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Podcast_1606851283_250f329f0f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylistFile skip the staleness check, because that check runs
		// only when maxAge is above 0.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. In the last
	 * two cases no exception is thrown; a cancel leaves the status unchanged here and a failure
	 * sets ERROR_LOADING.
	 */
	private Playlist loadPlaylistFile(final String filename, final long maxAge) {
		// Stored in the field before loading so a cancel arriving mid-load can reach it.
		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile != null) {
			try {
				// Taken before the load, so age is measured from when reading began.
				final long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !(playlistFile.isFailed())) {
					final long age = now - playlistFile.timestamp;
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// age exceeds maxAge and the result is STALE; a timestamp in the future gives
					// a negative age and is also STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					final Playlist playlist = playlistFile.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the playlist before onHandleIntent broadcasts it.
					AudioService.onPlaylistLoaded(playlist);
					return playlist;
				} else if (playlistFile.isFailed()) {
					// A cancelled file reaches here with neither branch taken, so the status stays
					// LOADING until the caller marks it cancelled.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored name that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			final String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast; a
	 * null filename adds no filename extra.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Kept in the field so cancel requests see the file being written.
		playlistFile = new Playlist.PlaylistFile(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is set first, then the preferences, so broadcastError and the static helpers both
	 * see the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, this.status);
	}

	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void putStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is persisted before setStatus
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so callers must call setStatus before this.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they work from any
	 * context.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method depends on this being set here.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During SAVING the file write is left to finish, but a running expand builder is still
		// cancelled below.
		if (status == PlaylistStatus.SAVING) {
			// Do not cancel if we're saving
		} else if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
			playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
		}
		if (expandBuilder != null && (expandBuilder.isRunning() || expandBuilder.isPending())) {
			expandBuilder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 24 hours, that is 24 × 60 × 60 × 1000 =
				// 86,400,000 ms.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylistFile(filename, maxAge);
				// Checked after the load returns, so a cancel overrides whatever status the load
				// set, including a successful result, which is then dropped.
				if (cancelRequested || playlistFile != null && playlistFile.isCancelled()
						|| expandBuilder != null && expandBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending so receivers calling getCurrentPlaylist see the new
						// playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries STALE, NOT_FOUND or ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once so the whole expansion works from one playlist even if currentPlaylist
				// is replaced meanwhile.
				final Playlist source = currentPlaylist;
				if (source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = source.id;
				// Each resource ID defaults to 0 when its extra is absent.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns off saving after expansion; a null filename does not,
				// and savePlaylist then reports ERROR_SAVING.
				final boolean createAfter = "".equals(filename)
						? false
						: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist playlist = null;
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					playlist = null;
					return;
				} else {
					if (source != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Stored in the field so onStartCommand and onDestroy can cancel the
							// build.
							expandBuilder = new Playlist.PlaylistBuilder(source.id, source.title);
							if (expandBuilder != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypeStrings = resources.getStringArray(trackTypesResId);
								// Copies the source's metadata so the expanded playlist keeps it
								// alongside the new tracks.
								expandBuilder.description = source.description;
								expandBuilder.link = source.link;
								expandBuilder.imageUrl = source.imageUrl;
								expandBuilder.author = source.author;
								playlist = expandBuilder.addTracks(files, titles, descriptions,
										trackTypeStrings)
										.build();
							}
						}
					}
				}
				// Catches a cancel that arrived while tracks were being built, before any success
				// is reported.
				if (expandBuilder != null && expandBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the source playlist, while the broadcast below carries
					// the id of the built one.
					AudioService.onPlaylistExpanded(source);
					if (playlist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
					// Runs synchronously on this worker thread, moving the status from EXPANDED to
					// SAVING and then SAVED or ERROR_SAVING.
					if (createAfter) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again unless its input check fails first.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This flag stays set for the rest of this instance's life, so later LOAD or
				// EXPAND intents on the same instance report as cancelled.
				cancelRequested = true;
				if (playlistFile != null) {
					playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
				}
				if (expandBuilder != null) {
					expandBuilder.cancel();
				}
				// stopSelf ends the service once queued intents are done; the cancel intent still
				// reaches onHandleIntent, which ignores it.
				stopSelf();
			}
		}
		// Passing the intent on queues it for onHandleIntent as usual.
		return super.onStartCommand(intent, flags, startId);
	}
}
