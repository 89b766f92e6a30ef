/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. A load reads a playlist
 * file, rejects it when it is older than the requested age, and publishes it in the static current
 * playlist. An expand rebuilds that current playlist with tracks from four string-array resources
 * and can then save it, while a save writes the current playlist to a file. Every phase change is
 * written to SharedPreferences, so the static status queries can read it without a service
 * instance. Cancel intents are caught in onStartCommand on the main thread, where they flag the
 * running file or builder work directly.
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

public class Podcast_1606851103_cb3dae475c_PlaylistManager extends IntentService {

	/**
	 * Action strings select the branch in onHandleIntent; CANCEL is also checked earlier, in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD  = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "action.EXPAND";
    private static final String ACTION_SAVE  = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "action.CANCEL";

    /**
     * Result broadcasts go through LocalBroadcastManager and each carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager." + "broadcast.ERROR";

    /**
     * Extra keys are shared by request intents and result broadcasts; EXTRA_STATUS carries a
     * PlaylistStatus constant name.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142264." + "PlaylistManager." + "extra.STATUS";

    private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    /**
     * Applies only when a load intent has no max-age extra: 24 * 3600 * 1000 = 86,400,000 ms,
     * which fits in int arithmetic because it is below 2^31.
     */
    private static final long DEFAULT_MAX_AGE = 24 * 3600 * 1000; // 1 day

    /**
     * Mirrors the last value given to setStatus. broadcastError and the NOT_LOADED broadcast read
     * it, so setStatus must come before them. A new instance starts at UNKNOWN even when the
     * preferences hold an older status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy read or change these on the main thread while
     * onHandleIntent works on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Static so callers can place a playlist here with setCurrentPlaylist before an expand, and
     * read the loaded or expanded result afterwards, across service instances in the process.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager localBroadcastManager;

    //
    // Public interface
    public static String getKeyPrefix() {
    	return PREFS_NAME + ".";
    }

	public Podcast_1606851103_cb3dae475c_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Podcast_1606851103_cb3dae475c_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status rather than a service instance, so they report the
	 * last recorded phase even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING ||
		    status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

    static boolean isExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	if (status == PlaylistStatus.EXPANDING) {
    		return true;
    	} else {
    		return false;
    	}
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

	/**
     * Extracts calling status from shared preferences.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // With no STATUS key yet, the result stays UNKNOWN; a stored value goes back through
        // valueOf, so it must be an exact PlaylistStatus name, as putStatus writes.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {
            	String prefsStatus = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            	status = PlaylistStatus.valueOf(prefsStatus);
            }
        }
        return status;
    }

	static Intent buildLoadIntent(Context context, String  filename) {
		Intent serviceIntent = new Intent(ACTION_LOAD, null, context, Podcast_1606851103_cb3dae475c_PlaylistManager.class);
		serviceIntent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness test in loadPlaylist, so a file of any age is
		// accepted.
		serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return serviceIntent;
	}

	//
    // Android lifecycle callbacks
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService queues an intent for onHandleIntent only when super is called below, so a
        // cancel handled here takes effect at once instead of waiting behind the job it must stop.
        if (intent != null) {
            final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Sets all three signals the load and expand paths check: the service flag, the
				// file's cancel mode and the builder's cancel.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
				}
                if (playlistBuilder != null) {
                	playlistBuilder.cancel();
                }
				stopSelf();
			}
        }
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Status becomes LOADING before any check, so an invalid filename moves it straight to
            // ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
            	// Load params from the Intent
            	setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // DEFAULT_MAX_AGE applies only when the extra is absent; buildLoadIntent always
                // supplies 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                // Invalid filename?
                if (filename == null || "".equals(filename)) {
                	// Status is set before broadcastError because the broadcast copies the current
                	// status name.
                	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Load Playlist from file
                Playlist playlist = null;
                // loadPlaylist sets NOT_FOUND, STALE, ERROR_LOADING or FRESH itself; on a file
                // cancel it leaves LOADING for the check below to replace.
                playlist = loadPlaylist(filename, maxAgeMillisecs);

                // There is always the possibility that we have been cancelled
                // at the last moment, prior to broadcasting our results.
                if (cancelled ||
        		         (playlistFile != null && playlistFile.isCancelled()) ||
        		         (playlistBuilder != null && playlistBuilder.isCancelled())) {
                	// Cancellation wins even when a playlist was loaded: the result is dropped and
                	// currentPlaylist keeps its previous value.
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result sends the status loadPlaylist left, such as STALE or NOT_FOUND, in
                // a NOT_LOADED broadcast rather than an ERROR one.
                if (playlist == null) {
                	Intent broadcastIntent = new Intent();
                	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                	localBroadcastManager.sendBroadcast(broadcastIntent);
                } else {
                	Intent broadcastIntent = new Intent();
                	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	// Only a successful, uncancelled load replaces the shared playlist, and it
                	// does so before the broadcast, so receivers can fetch it with
                	// getCurrentPlaylist.
                	currentPlaylist = playlist;
                	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                	localBroadcastManager.sendBroadcast(broadcastIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// The playlist to expand must have been stored in the static variable
            	// prior to calling us.
            	Playlist latestPlaylist = currentPlaylist;
            	// Expansion always starts from the static currentPlaylist; with none set, the
            	// request ends as ERROR_EXPANDING with no id.
            	if (latestPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	// The id is captured here so later error broadcasts can name the playlist even
            	// after currentPlaylist changes.
            	String playlistId = latestPlaylist.id;
            	// Load params from the Intent
            	Playlist playlist;
            	// Each extra names a string-array resource; the four arrays go to addTracks in
            	// this order.
            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean savePlaylist = false;
            	// Saving is considered only for a non-empty filename. A null filename still reads
            	// the flag, and savePlaylist then rejects it with ERROR_SAVING after the expanded
            	// broadcast.
            	if (!"".equals(filename)) {
            		savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	}
            	// There is always the possibility that we have been cancelled
                // at the last moment, prior to broadcasting our results.
            	if (cancelled) {
            		// A cancel that arrived before building skips resource reading entirely.
            		playlist = null;
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, latestPlaylist.id);
            		return;
            	} else {
            		Resources res = getResources();
            		if (res == null) {
            			playlist = null;
            		} else {
            			// The builder is stored in the field before addTracks runs, so
            			// onStartCommand or onDestroy can cancel it mid-build.
            			playlistBuilder = new Playlist.PlaylistBuilder(latestPlaylist.id, latestPlaylist.title);
            			if (playlistBuilder != null) {
            				final String[] files = res.getStringArray(filesResId);
            				final String[] titles = res.getStringArray(titlesResId);
            				final String[] descriptions = res.getStringArray(descriptionsResId);
            				final String[] trackTypes = res.getStringArray(trackTypesResId);
            				Playlist.PlaylistBuilder builder = playlistBuilder;
            				// Metadata is copied from the playlist being expanded; id and title
            				// already went to the constructor.
            				builder.description = latestPlaylist.description;
            				builder.author = latestPlaylist.author;
            				builder.imageUrl = latestPlaylist.imageUrl;
            				builder.link = latestPlaylist.link;
            				playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
            			} else {
            				playlist = null;
            			}
            		}
            	}

                // A builder cancelled during addTracks discards whatever build produced and
                // reports CANCELLED_EXPANDING with the captured id.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                	// AudioService is handed latestPlaylist, the playlist before expansion, and
                	// then currentPlaylist is replaced by the built one before the EXPANDED
                	// broadcast.
                	setStatus(PlaylistStatus.EXPANDED);
                	// Pass raw playlist loaded to Audio Service
                	AudioService.onPlaylistExpanded(latestPlaylist);
                	Intent broadcastIntent = new Intent();
                	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	currentPlaylist = playlist;
                	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                	localBroadcastManager.sendBroadcast(broadcastIntent);
                    // The save runs on the same worker thread after the broadcast, so receivers
                    // learn of the expansion first and then get a separate SAVED or ERROR
                    // broadcast.
                    if (savePlaylist) {
                        savePlaylist(playlist, filename);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
            	// Saves whatever currentPlaylist holds at this moment; a null playlist or an empty
            	// filename ends as ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * While status is SAVING, the file is left running so a write in progress is not cut off; in
     * other phases a running file is told to cancel.
     */
    @Override
    public void onDestroy() {
        // Cancel any file I/O operations
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isRunning()) {
            	playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
            }
        }
        // Cancel any Playlist.PlaylistBuilder operations
        if (playlistBuilder != null) {
            if (playlistBuilder.isRunning()) {
            	playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

	//
	// Internal interface
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns a playlist only when the file loaded without cancel or failure and passed the
        // age test; every other path returns null.
        Playlist playlist = null;
        // Load Playlist from file
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile == null) {
        	return null;
        }
        try {
        	// The clock is read before loading, so time spent reading the file does not count
        	// toward its age.
        	long now = System.currentTimeMillis();
        	playlistFile.load(this, filename);
        	if (playlistFile.isFailed()) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        	}
        	// A cancel leaves the status unchanged here. The caller's cancellation check decides
        	// what is reported.
        	if (playlistFile.isCancelled() || playlistFile.isFailed()) {
        		// the process has been stopped
                return null;
        	}
			// With a max age of 86,400,000, a file stamped 30 hours earlier gives an age of
			// 108,000,000 and is STALE. A timestamp later than now gives a negative age and is
			// also rejected.
			long age = (now - playlistFile.timestamp);
			if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
				// File too old, reject as stale
				setStatus(PlaylistStatus.STALE);
				return null;
			}
    		// Conversion, FRESH and the AudioService notice come only after the age test, but
    		// before the caller's cancellation check.
    		playlist = playlistFile.toPlaylist(this);
    		setStatus(PlaylistStatus.FRESH);
    		// Pass raw playlist loaded to Audio Service
    		AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
        	// A missing file is reported as NOT_FOUND rather than ERROR_LOADING; this catch must
        	// precede IOException because FileNotFoundException is its subclass.
        	setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
    		e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Serves both the save action and expand-with-save. The new PlaylistFile replaces the field,
     * so the field now refers to the save, which onDestroy leaves alone while status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set again here because the expand path calls this while status is EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new Playlist.PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, filename);
        	// SAVED is recorded before the broadcast, so receivers that query getStatus see it.
        	setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
	}

	/*
	 * Store calling status in shared preferences
	 */
	private void setStatus(PlaylistStatus status) {
		// Field and preferences are updated together: the field feeds broadcasts and onDestroy,
		// and the preferences feed the static queries.
		this.status = status;
		putStatus(PREFS_STATUS, status);
	}

    private void broadcastPlaylistSaved(String filename) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	localBroadcastManager.sendBroadcast(intent);
	}

    /**
     * Filename and id are added only when known, so receivers must allow either extra to be
     * missing.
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
    	localBroadcastManager.sendBroadcast(intent);
    }

    /*
	 * Put calling status in shared preferences
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the stored status is
				// updated before the next step runs.
				editor.commit();
			}
		}
	}
}
