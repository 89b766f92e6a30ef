/*
 * Runs playlist jobs (load from a file, expand the current playlist with tracks from string-array
 * resources, save to a file) one at a time on the worker thread of an IntentService, and reports
 * each outcome as a local broadcast. Every step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static isExpanding-style checks can see progress without a
 * handle to the service. A successful load or expand replaces the static current playlist, which a
 * later save writes out. A CANCEL intent is acted on in onStartCommand, so it can interrupt a job
 * that is already running.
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

public class Podcast_1606851956_cfb9e42c31_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PREF_FILE = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager";
	private static final String STATUS = "STATUS";

	/**
	 * Written on the worker thread and read by onDestroy and broadcastError; broadcastError copies
	 * this value into EXTRA_STATUS, so callers set it first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance; it is replaced by a successful load or
	 * expand and read by getCurrentPlaylist and ACTION_SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The file job that is in progress or last finished; onStartCommand and onDestroy flag it for
	 * cancel from outside the worker thread.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistBuilder expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by a CANCEL intent and never reset, so later jobs in the same instance see it too.
	 */
	private volatile boolean cancelled;
	
	public Podcast_1606851956_cfb9e42c31_PlaylistManager() {
		super("Podcast_1606851956_cfb9e42c31_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606851956_cfb9e42c31_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept the file however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	/**
	 * Returns the loaded playlist, or null with the status set to why not. Example: with a max age
	 * of 86400000 and a timestamp 90000000 ms before now, age exceeds the limit, so the status is
	 * STALE and null is returned. A timestamp in the future gives a negative age and is also
	 * STALE. If the file job was cancelled, no status is set here and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist plist = null;
		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile != null) {
			try {
				// Taken before the load, so time spent reading does not count toward the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long age = now - playlistFile.timestamp;
					// a non-positive max age accepts a playlist of any age
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						plist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service hears of the new playlist before the LOADED broadcast
						// is sent.
						AudioService.onPlaylistLoaded(plist);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return plist;
	}
	
	/**
	 * Falls back to UNKNOWN when nothing is stored; a stored string that names no enum constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		if (prefs != null) {
			String statusStr = PlaylistStatus.UNKNOWN.name();
			if (prefs.contains(STATUS)) {
				statusStr = prefs.getString(STATUS, statusStr);
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}
	
	/**
	 * Shared start of every ACTION_ and BROADCAST_ string, for receivers that match on it; the
	 * EXTRA_ keys use a different prefix.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null or empty filename or a null playlist ends at ERROR_SAVING with an error broadcast,
	 * and no file is written.
	 */
	private void savePlaylist(Playlist plist, String filename) {
		if (plist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new Playlist.PlaylistFile(plist);
		if (playlistFile != null) {
			try {
				playlistFile.save(this, filename);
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
	 * commit writes the preference synchronously, so a readStatus made right after this returns
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatusPref(STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void writeStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Null filename or id is left out of the intent instead of being sent as an empty extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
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
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A load or expand still pending or running is flagged for cancel; a save in progress is not
	 * flagged.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistFile != null 
			&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
 		// The status is set before each job starts, so isLoadingOrExpanding and
 		// isSavingOrExpanding report it while the job runs.
 		if (intent != null) {
 			final String action = intent.getAction();
 			if (ACTION_LOAD.equals(action)) {
 				setStatus(PlaylistStatus.LOADING);
 				final String filename = intent.getStringExtra(EXTRA_FILENAME);
 				// When the extra is absent, the limit is 86400000 ms, one day; createLoadIntent
 				// always sets it to 0.
 				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
 				if (filename == null || "".equals(filename)) {
 					setStatus(PlaylistStatus.ERROR_LOADING);
 					broadcastError(filename, null);
 				} else {
 					Playlist plist = loadPlaylist(filename, maxAgeMillisecs);
 					// Cancellation is checked after the load returns, since a cancel can arrive
 					// from onStartCommand while it runs; this check comes before the null check,
 					// so a cancelled load gives an error broadcast rather than NOT_LOADED.
 					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) 
 						|| (expander != null && expander.isCancelled())) {
 						setStatus(PlaylistStatus.CANCELLED_LOADING);
 						broadcastError(filename, null);
 					} else {
 						if (plist != null) {
 	 						if (plist != null) {
 	 	 						Intent broadcastIntent = new Intent();
 	 	 						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
 	 	 						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
 	 	 						currentPlaylist = plist;
 	 	 						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
 	 	 						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, plist.id);
 	 	 						broadcastManager.sendBroadcast(broadcastIntent);
 	 						}
 						} else {
 	 						Intent broadcastIntent = new Intent();
 	 						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
 	 						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
 	 						// Carries the status loadPlaylist left behind, such as STALE,
 	 						// NOT_FOUND or ERROR_LOADING, so receivers can tell why.
 	 						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
 	 						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
 	 						broadcastManager.sendBroadcast(broadcastIntent);
 						}
 					}
 				}
 			} else if (ACTION_EXPAND.equals(action)) {
 				setStatus(PlaylistStatus.EXPANDING);
 				// Expanding works only on a playlist already held in currentPlaylist; with none,
 				// the status becomes ERROR_EXPANDING.
 				Playlist origList = currentPlaylist;
 				if (origList != null) {
 	 				Playlist plist = null;
 	 				String origPlaylistId = origList.id;
 	 				// Each id must name a string-array resource; Resources.getStringArray throws
 	 				// for an id, such as the default 0, that names none.
 	 				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
 	 				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
 	 				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
 	 				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
 	 				String filename = intent.getStringExtra(EXTRA_FILENAME);
 	 				// An empty filename turns saving off here, but a null filename with the flag
 	 				// set still reaches savePlaylist, which reports ERROR_SAVING.
 	 				boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
 	 				if (cancelled) {
 	 					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
 	 					broadcastError(null, origList.id);
 	 					return;
 	 				} else {
 	 					if (origList != null) {
 	 	 					Resources res = getResources();
 	 	 					if (res != null) {
 	 	 						// The new playlist keeps the original id, title, description,
 	 	 						// image, author and link, and gets the tracks from the four
 	 	 						// arrays.
 	 	 						expander = new Playlist.PlaylistBuilder(origList.id, origList.title);
 	 	 						if (expander != null) {
 		 	 						String[] files = res.getStringArray(filesResId);
 		 	 						String[] titles = res.getStringArray(titlesResId);
 		 	 						String[] descriptions = res.getStringArray(descriptionsResId);
 		 	 						String[] trackTypes = res.getStringArray(trackTypesResId);
 		 	 						expander.description = origList.description;
 		 	 						expander.imageUrl = origList.imageUrl;
 		 	 						expander.author = origList.author;
 		 	 						expander.link = origList.link;
 		 	 						plist = expander.addTracks(files, titles, descriptions, trackTypes).build();
 	 	 						}
 	 	 					}
 	 					}
 	 				}
 	 				// The builder can be cancelled by onStartCommand or onDestroy while addTracks
 	 				// runs; a cancelled expand neither replaces currentPlaylist nor saves.
 	 				if (expander != null && expander.isCancelled()) {
 	 					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
 	 					broadcastError(null, origPlaylistId);
 	 				} else {
 	 					if (plist != null) {
 	 	 					setStatus(PlaylistStatus.EXPANDED);
 	 	 					// Receives the playlist as it was before expanding; currentPlaylist is
 	 	 					// replaced just below.
 	 	 					AudioService.onPlaylistExpanded(origList);
 	 	 					if (plist != null) {
 	 	 						Intent broadcastIntent = new Intent();
 	 	 						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
 	 	 						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
 	 	 						currentPlaylist = plist;
 	 	 						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, plist.id);
 	 	 						broadcastManager.sendBroadcast(broadcastIntent);
 	 	 					}
 	 	 					// Saving comes after the EXPANDED broadcast, so the status moves on to
 	 	 					// SAVING and then SAVED or ERROR_SAVING.
 	 	 					if (savePlaylist) {
 	 	 						savePlaylist(plist, filename);
 	 	 					}
 	 	 				} else {
 	 	 					setStatus(PlaylistStatus.ERROR_EXPANDING);
 	 	 					broadcastError(null, origPlaylistId);
 	 	 				}
 	 				}
 				} else {
 					setStatus(PlaylistStatus.ERROR_EXPANDING);
 					broadcastError(null, null);
 				}
 			} else if (ACTION_SAVE.equals(action)) {
 				// savePlaylist also sets this status, apart from when its input is rejected.
 				setStatus(PlaylistStatus.SAVING);
 				Playlist plist = currentPlaylist;
 				String filename = intent.getStringExtra(EXTRA_FILENAME);
 				savePlaylist(plist, filename);
   			} else if (ACTION_CANCEL.equals(action)) {
 				// cancellation is handled in onStartCommand
 			}
 		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
	 		final String action = intent.getAction();
 			if (ACTION_CANCEL.equals(action)) {
 				cancelled = true;
	 			if (playlistFile != null) {
	 				playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
	 			}
	 			if (expander != null) {
	 				expander.cancel();
	 			}
 				stopSelf();
 			}
		}
		// The CANCEL intent is still queued by the superclass; onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
