/*
 * Runs playlist load, expand and save jobs one at a time on the worker thread of an Android
 * IntentService, and reports each outcome through local broadcasts. Each job writes a
 * PlaylistStatus both to the status_ field and to private shared preferences, so other components
 * can ask through the static readStatus helpers whether a load, expand or save is under way. The
 * loaded or expanded playlist is kept in a static field that the expand and save jobs read, so
 * those jobs need a successful load or a setCurrentPlaylist call first. A cancel intent is caught
 * in onStartCommand on the main thread, before it is queued, and it flags the running loader or
 * builder.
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

public class Podcast_1606852274_c2a58cd5ec_PlaylistManager extends IntentService {
	static final String ACTION_LOAD = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.action.CANCEL";

	static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String ACTION_ERROR = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.ERROR";

	static final String INTENT_EXTRA_FILENAME = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
	static final String INTENT_EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String INTENT_EXTRA_STATUS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";
	static final String INTENT_EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";
	static final String INTENT_EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
	static final String INTENT_EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
	static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Names the preferences file that setStatus writes and readStatus reads, so any component with
	 * a Context can check progress without binding to the service.
	 */
	static final String SHARED_PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager";
	static final String SHARED_PREFS_KEY_STATUS = "STATUS";

	/**
	 * Static, so the playlist outlives each service instance and is shared by every job in the
	 * process.
	 */
	private static Playlist currentPlaylist_ = null;
	/**
	 * Volatile because onDestroy and onStartCommand read it on the main thread while jobs write it
	 * on the worker thread.
	 */
	private volatile PlaylistStatus status_;
	private volatile Playlist.PlaylistFile playlistLoader_;
	private volatile Playlist.PlaylistBuilder playlistExpander_;
	private volatile boolean cancelled_;
	private LocalBroadcastManager broadcastManager_;

	public Podcast_1606852274_c2a58cd5ec_PlaylistManager() {
		super("Podcast_1606852274_c2a58cd5ec_PlaylistManager");
		status_ = PlaylistStatus.UNKNOWN;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606852274_c2a58cd5ec_PlaylistManager.class);
		intent.putExtra(INTENT_EXTRA_FILENAME, filename);
		// A max age of zero makes loadPlaylist accept the file however old it is; the one-day
		// default in onHandleIntent applies only when this extra is absent.
		intent.putExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the file loads, is neither cancelled nor failed, and is young
	 * enough; otherwise it returns null with the status set to NOT_FOUND, ERROR_LOADING or STALE,
	 * or left at LOADING when the loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistLoader_ = new Playlist.PlaylistFile();
		if (playlistLoader_ != null) {
			try {
				// Taken before loading, so the time spent reading the file is not counted in the
				// playlist's age.
				long now = System.currentTimeMillis();
				playlistLoader_.load(this, filename);
				if (!playlistLoader_.isCancelled() && !playlistLoader_.isFailed()) {
					// For example, with now at 10000 and a saved timestamp of 4000 the age is
					// 6000; a max age of 5000 gives STALE and null, while 8000 gives FRESH. A
					// timestamp later than now gives a negative age, which passes only when the
					// max age is zero or less.
					long playlistAge = now - playlistLoader_.timestamp;
					// A max age of zero or less accepts the saved playlist whatever its age
					if (maxAgeMillis <= 0 ||
							(playlistAge >= 0 && playlistAge <= maxAgeMillis)) {
						playlist = playlistLoader_.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistLoader_.isFailed()) {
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

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(SHARED_PREFS_KEY_STATUS)) {
				// The stored string must be a PlaylistStatus constant name, since valueOf throws
				// for any other value.
				status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * The shared start of the action and broadcast names above, trailing dot included.
	 */
	public static String getPrefix() {
		return "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist_ = playlist;
	}

	/**
	 * The null and empty checks run before any file is touched. playlistLoader_ is then replaced
	 * by a file wrapper around the playlist, so onDestroy and a cancel act on this writer.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is set before the write so that onDestroy leaves the writer alone.
		setStatus(PlaylistStatus.SAVING);
		playlistLoader_ = new Playlist.PlaylistFile(playlist);
		if (playlistLoader_ != null) {
			try {
				playlistLoader_.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * status_ is set first; broadcastError reads it, so callers must set the status before
	 * broadcasting an error.
	 */
	private void setStatus(PlaylistStatus status) {
		status_ = status;
		saveStatus(SHARED_PREFS_KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(INTENT_EXTRA_FILENAME, filename);
		broadcastManager_.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes the change before returning, on the worker thread, so a readStatus
				// call made after setStatus returns sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which job failed and why.
		intent.putExtra(INTENT_EXTRA_STATUS, status_.name());
		if (filename != null) {
			intent.putExtra(INTENT_EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager_.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist_;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager_ = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is not asked to cancel; any other pending or running load is.
		if (status_ != PlaylistStatus.SAVING && playlistLoader_ != null) {
			if (playlistLoader_.isPending() || playlistLoader_.isRunning()) {
				playlistLoader_.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
			}
		}
		if (playlistExpander_ != null) {
			if (playlistExpander_.isPending() || playlistExpander_.isRunning()) {
				playlistExpander_.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is written before the filename is checked, so isLoadingOrExpanding
				// reports true as soon as the job starts.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeMillis = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked even when a playlist came back, so a cancelled load is reported as
				// CANCELLED_LOADING and its result is never published.
				if (cancelled_ || (playlistLoader_ != null && playlistLoader_.isCancelled())
						|| (playlistExpander_ != null && playlistExpander_.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast, so receivers that call getCurrentPlaylist
						// see the new playlist.
						currentPlaylist_ = playlist;
						broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager_.sendBroadcast(broadcastIntent);
					}
				}
				else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Receivers learn why nothing loaded, for example STALE or NOT_FOUND.
					broadcastIntent.putExtra(INTENT_EXTRA_STATUS, status_.name());
					broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
					broadcastManager_.sendBroadcast(broadcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Get the current playlist (to extend by the specified files, titles, & descriptions) & its ID (to identify the expanded playlist):
				final Playlist sourcePlaylist = currentPlaylist_;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String sourcePlaylistId = sourcePlaylist.id;
				// Each id must name a string array resource; the four arrays are passed together
				// to addTracks.
				int filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
				String outputFilename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// An empty filename turns saving off. A missing filename is null, so the flag is
				// still read, and savePlaylist then rejects the null name with ERROR_SAVING.
				if (!"".equals(outputFilename)) {
					saveAfterExpanding = intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				if (cancelled_) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
				}
				else if (sourcePlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The builder gets the source's id and title; author, image and
						// description are copied just below.
						playlistExpander_ = new Playlist.PlaylistBuilder(sourcePlaylistId, sourcePlaylist.title);
						if (playlistExpander_ != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlistExpander_.author = sourcePlaylist.author;
							playlistExpander_.imageUrl = sourcePlaylist.imageUrl;
							playlistExpander_.description = sourcePlaylist.description;
							playlist = playlistExpander_.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A cancel that arrives during building wins over a built playlist, which is then
				// dropped.
				if (playlistExpander_ != null && playlistExpander_.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylistId);
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(sourcePlaylist);
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces the current playlist, so a later SAVE writes the expanded one.
						currentPlaylist_ = playlist;
						broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager_.sendBroadcast(broadcastIntent);
					}
					// Runs only after the EXPANDED broadcast, so receivers see EXPANDED and then
					// SAVED or an error.
					if (saveAfterExpanding) {
						savePlaylist(playlist, outputFilename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourcePlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again; with no current playlist it ends at ERROR_SAVING
				// and broadcasts an error.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist_;
				String outputFilename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				savePlaylist(playlist, outputFilename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread even while the worker is busy, so handling cancel
		// here reaches a job that is still running. The intent is still passed to super and
		// queued, where onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled_ = true;
			if (playlistLoader_ != null) {
				playlistLoader_.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
			}
			if (playlistExpander_ != null) {
				playlistExpander_.cancel();
			}
			// Asks the service to stop; onDestroy then cancels a loader or builder that is still
			// pending or running.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
