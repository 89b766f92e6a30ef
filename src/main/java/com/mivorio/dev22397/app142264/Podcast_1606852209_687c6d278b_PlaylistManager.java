/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts. A load reads a playlist file,
 * checks its age and publishes it as the shared static current playlist. An expand builds a larger
 * playlist from the current one plus string-array resources and can then save it, while a save
 * writes the current playlist to a file. Every status change is also committed to shared
 * preferences so the static query methods can read it. A cancel intent is caught in onStartCommand
 * on the main thread, sets flags that the running job checks, and stops the service.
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

public class Podcast_1606852209_687c6d278b_PlaylistManager extends IntentService
{
	private static final String ACTION_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.";
	// Intent actions
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD"; // use with extras EXTRA_FILENAME, EXTRA_MAX_AGE_MILLISECS
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND"; // use with extras EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID, EXTRA_TRACK_TYPES_RES_ID, EXTRA_FILENAME, EXTRA_SAVE_AFTER_EXPANDING
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE"; // use with extra EXTRA_FILENAME
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Intent broadcasts
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.";
	// booleans
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	// longs
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	// ints
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	// Strings
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	/**
	 * Last status set by setStatus; broadcastError and the not-loaded broadcast copy it, so a
	 * status must be set before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * Static so it outlives the service instance; load and expand replace it, save and expand read
	 * it, and setCurrentPlaylist lets other code set it directly.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set in onCreate, before any intent is handled, and delivers broadcasts only inside this app.
	 */
	private LocalBroadcastManager broadcaster;

	public Podcast_1606852209_687c6d278b_PlaylistManager() {
		super("Podcast_1606852209_687c6d278b_PlaylistManager");
	}

	/**
	 * Max age 0 turns off the staleness test in loadPlaylist, so a load started from this intent
	 * uses the file whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606852209_687c6d278b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the file loads without cancel or failure and passes the age
	 * test; otherwise returns null and leaves the reason in status. A cancelled load sets no
	 * status here, so status stays LOADING until onHandleIntent records the cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		this.loader = new Playlist.PlaylistFile();
		Playlist playlist = null;
		if (this.loader != null) {
			try {
				// Taken before loading, so the age is measured from the start of the load.
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.isFailed()) {
					long age = now - this.loader.timestamp;
					// With the one-day default, a file stamped two days earlier has an age of
					// about 172800000 ms, above 86400000, so it is STALE; a timestamp in the
					// future gives a negative age and is STALE as well.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = this.loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (this.loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status last committed by putStatus, or UNKNOWN when none is stored; valueOf throws
	 * IllegalArgumentException if the stored text names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	// action strings start with the app's package
	public static String getActionPrefix() { return ACTION_PREFIX; }

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Null or empty inputs and an IOException all end at ERROR_SAVING with an error broadcast;
	 * only a successful save sends the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			// bad
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistFile(playlist);
			if (this.loader == null)
				return;
			try {
				this.loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here keeps the success path out of the error reporting below.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field and the stored copy in step: the field feeds broadcasts, and the stored copy
	 * feeds the static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				// commit blocks until the write is done, so the stored status is updated before
				// the job moves on.
				edit.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is copied from the field, which is why every caller sets the error status
		// first.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status rather than an instance field, so any component with a
	 * ContextWrapper can ask without holding the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return PlaylistStatus.EXPANDING == readStatus(context);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish, while a pending or running load is told to cancel;
		// an active expansion is cancelled whatever the status.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
				this.loader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
			}
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored before any work so isLoadingOrExpanding reports true during the load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max-age extra falls back to one day; createLoadIntent always supplies
				// 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					// bad
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is tested before the result, so a cancel arriving during the load
				// wins even when a playlist came back.
				if (cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before sending so receivers that call getCurrentPlaylist
							// see the new playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcast);
						}
					}
					else {
						// Reached when loadPlaylist returned null without a cancel.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// status holds STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcast);
					}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from whatever a load or an earlier expand left in
				// currentPlaylist.
				Playlist from = currentPlaylist;
				Playlist to = null;
				if (from == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String fromId = from.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename or a missing flag gives false; a null filename with the flag
				// set passes here and is turned into ERROR_SAVING by savePlaylist.
				boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// A cancel received before building starts skips the resource reads entirely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, from.id);
					return;
				}
				else {
					Resources res;
					if (from == null || (res = getResources()) == null) {
						// nothing to expand without resources
					}
					else
						if ((this.expander = new Playlist.PlaylistBuilder(from.id, from.title)) != null) {
							// The four arrays come from resource ids carried in the intent and are
							// passed to addTracks together.
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descrResId);
							String[] types = res.getStringArray(trackTypesResId);

							this.expander.author = from.author;
							this.expander.description = (from.description);
							this.expander.link = (from.link);
							to = this.expander.addTracks(files, titles, descriptions, types).build();

						}
				}
				// A cancel during building takes precedence over any built result.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, fromId);
				}
				else
					if (to != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The listener receives the source playlist, while currentPlaylist is
						// switched to the expanded one just below.
						AudioService.onPlaylistExpanded(from);
						if (to != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = to;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, to.id);
							broadcaster.sendBroadcast(broadcast);
						}
						// Saving follows the expanded broadcast, so status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(to, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, fromId);
					}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again itself when its inputs are valid.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Handled here on the main thread because onHandleIntent runs queued intents one by
			// one, so a queued cancel would only be seen after the running job ended. stopSelf
			// then leads to onDestroy, which cancels the workers again.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (this.loader != null) {
					this.loader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
