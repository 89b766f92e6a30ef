/*
 * Loads, expands and saves playlists on a single worker thread, reporting each outcome through
 * local broadcasts and also writing a status name to private SharedPreferences so other components
 * can poll it via readStatus and the isBusy helpers. The static currentPlaylist is shared state: a
 * successful load or expand replaces it, expand reads it as its input and save writes it out, so
 * an expand or save needs a playlist set first by a load or setCurrentPlaylist. Cancellation
 * arrives on the main thread through onStartCommand and is seen by the worker through volatile
 * flags and the store and builder objects.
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

public class Podcast_1606851796_8fb30e52cb_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606851796_8fb30e52cb.PlaylistManager.";
	private static final String STATUS_KEY = "STATUS";
	private static final String STATUS_STORE = "com.mivorio.dev22397.app142264.Podcast_1606851796_8fb30e52cb.PlaylistManager";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Static, so it outlives any one service instance and is visible to callers of
	 * getCurrentPlaylist after the service stops.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to request cancellation.
	 */
	private volatile Playlist.PlaylistFile playlistStore;
	private volatile Playlist.PlaylistBuilder expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the last value written by setStatus; broadcasts copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by an ACTION_CANCEL intent and checked by the load and expand branches after their work
	 * finishes.
	 */
	private volatile boolean cancelled;
	public Podcast_1606851796_8fb30e52cb_PlaylistManager() {
		super("Podcast_1606851796_8fb30e52cb_PlaylistManager");
	}
	static Intent createLoadIntent(Context context, String filename) {
		// Explicit component intent, so it only reaches this service.
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606851796_8fb30e52cb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		// a maximum age of 0 accepts a saved playlist of any age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
		SharedPreferences statusStore = context.getSharedPreferences(STATUS_STORE, Context.MODE_PRIVATE); 
		if (statusStore != null) {
			if (statusStore.contains(STATUS_KEY)) {
				returnValue = PlaylistStatus.valueOf(statusStore.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return returnValue;
	}
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * The time is taken before load, so reading the file does not count toward the age. Example:
	 * ageMilliSecs 86400000 and a timestamp two hours old gives an age of 7200000, which is in
	 * range, so the status is FRESH; a timestamp in the future gives a negative age and is STALE
	 * unless ageMilliSecs is 0 or less. A cancelled but unfailed load sets no status here and
	 * returns null.
	 */
	private Playlist loadPlaylist(String filename, long ageMilliSecs) {
		playlistStore = new Playlist.PlaylistFile();
		Playlist playlist = null;
		if (playlistStore != null) {
			try {
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (! playlistStore.isCancelled() && ! playlistStore.isFailed()) {
					long playlistAge = now - playlistStore.timestamp;
					if (ageMilliSecs <= 0L || (playlistAge >= 0L && playlistAge <= ageMilliSecs)) {
						playlist = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.isFailed()) {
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
	 * The field and the stored copy change together; commit writes synchronously, so readStatus
	 * sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS_KEY, status);
	}
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	/**
	 * Filename and playlist id are added only when known, so receivers must treat both extras as
	 * optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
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
	private void savePlaylist(Playlist playlist, String filename) {
		// A missing playlist or a null or empty filename is reported as ERROR_SAVING without
		// touching the store.
		if (playlist == null || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistFile(playlist);
			if (playlistStore == null) { 
				return; 
			}
			try {
				playlistStore.save(this, filename);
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
	 * commit blocks the calling worker thread until the preference file is written.
	 */
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences statusStore = getSharedPreferences(STATUS_STORE, Context.MODE_PRIVATE);
		if (statusStore != null) {
			SharedPreferences.Editor editor = statusStore.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	/**
	 * EXPANDING counts as busy for both loading and saving because an expand can end in a save.
	 */
	static boolean isBusyLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isBusySaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// While the status is SAVING the store is left alone, so only a load that is running or
		// pending is asked to cancel when the service is destroyed.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
			playlistStore.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a cancelled run reports
					// CANCELLED_LOADING rather than a load or not-loaded outcome.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so
							// receivers that call getCurrentPlaylist see the new list.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind, for example STALE when the
						// file is older than the allowed age or NOT_FOUND when it does not exist.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Snapshot of the shared playlist so this run works on one list even if the static
				// is replaced meanwhile.
				final Playlist unexpandedList = currentPlaylist; 
				if (unexpandedList == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String unexpandedListId = unexpandedList.id; 
					// The four resource ids default to 0 when absent; the caller is expected to
					// supply all of them for getStringArray to find the arrays.
					final int filesrid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesrid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsrid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesrid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the save flag set the
					// later savePlaylist call reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedListId);
						return;
					} else if (unexpandedList != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The builder keeps the unexpanded list's id and title, so the
							// expanded list is broadcast under the same id.
							expander = new Playlist.PlaylistBuilder(unexpandedList.id, unexpandedList.title);
							if (expander != null) {
								final String[] files =  resources.getStringArray(filesrid);
								final String[] titles =  resources.getStringArray(titlesrid);
								final String[] descriptions = resources.getStringArray(descriptionsrid);
								final String[] trackTypes = resources.getStringArray(trackTypesrid);
								expander.description = unexpandedList.description;
								expander.link = unexpandedList.link;
								expander.author = unexpandedList.author;
								// The four arrays are handed over together as parallel per-track
								// data.
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedListId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the unexpanded list, before the shared playlist is
						// replaced with the expanded one.
						AudioService.onPlaylistExpanded(unexpandedList);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the optional save, and the save writes this same
							// expanded playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedListId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and then handles a null current playlist or a
				// missing filename as ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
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
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		// super queues every intent, including ACTION_CANCEL, for onHandleIntent, where a cancel
		// does nothing further.
		return super.onStartCommand(intent, flags, startId);
	}
}
