/*
 * Runs playlist load, expand, save and cancel requests on an IntentService worker thread and
 * reports each outcome to the app through local broadcasts. Callers start it with intents whose
 * action is one of the action constants and whose extras carry a filename, string-array resource
 * ids, a save flag and a maximum age. Every status change goes into a volatile field and into
 * private shared preferences, so the static readStatus and is* helpers can query progress from any
 * context. The loaded or expanded playlist lives in a static field, and expand and save both work
 * on whatever playlist it holds, so a load or setCurrentPlaylist call has to come first. Cancel
 * requests are acted on in onStartCommand on the main thread, which sets a flag and cancels the
 * active file reader or builder while the worker may still be busy.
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

public class Podcast_1606852350_aae25318a1_PlaylistManager extends IntentService {
  /**
   * Root for action and broadcast names; extra keys use EXTRA_PREFIX, which has a different root.
   */
  private static final String PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.";
  /**
   * Preferences file that holds the single STATUS key, written by saveStatus and read by
   * readStatus.
   */
  private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";
  /**
   * 24 * 60 * 60 * 1000; the max age a load intent gets when it has no age extra.
   */
  private static final long MILLISECONDS_PER_DAY = 86400000L;
  private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
  private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.extra.";
  private static final String ACTION_PREFIX = PREFIX + "action.";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
  private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
  private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
  private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private LocalBroadcastManager broadcastManager;
  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
   */
  private volatile boolean cancelled;
  /**
   * Last status set by this instance; error and not-loaded broadcasts copy its name into
   * EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Holds the reader during a load and the writer during a save, since savePlaylist reuses this
   * field; onDestroy and onStartCommand cancel through it.
   */
  private volatile Playlist.PlaylistFile playlistLoader;
  private volatile Playlist.PlaylistBuilder playlistExpander;
  /**
   * Static, so it outlives each service instance, which IntentService stops once its queue is
   * empty.
   */
  private static Playlist currentPlaylist;
  
  /**
   * Lets other code supply the playlist that ACTION_EXPAND and ACTION_SAVE operate on.
   */
  static void setCurrentPlaylist(Playlist nowPlaylist) {
    currentPlaylist = nowPlaylist;
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  /**
   * Returns null when the reader is cancelled or fails, or the file is stale, missing or
   * unreadable. Status becomes STALE, NOT_FOUND or ERROR_LOADING for the last three, ERROR_LOADING
   * when the reader fails, and is left unchanged when it is cancelled.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    // A fresh reader per call, so cancel or failure flags from an earlier load or save do not
    // carry over.
    playlistLoader = new Playlist.PlaylistFile();
    Playlist result = null;
    if (playlistLoader != null) {
      try {
        boolean reallyLoad = true;
        // Taken before load(), so time spent opening does not count toward the file's age.
        long fileTime = System.currentTimeMillis();
        playlistLoader.load(this, filename);
        if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
          reallyLoad = false;
        }
        if (playlistLoader.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        if (reallyLoad) {
          // Check if it's stale, and if so return null.
          long elapsed = fileTime - playlistLoader.timestamp;
          // Example: maxAgeMillis 86400000 and a file stamped 90000000 ms before fileTime gives
          // elapsed 90000000, which is over the limit, so STALE. A negative elapsed (timestamp in
          // the future) also counts as stale, and maxAgeMillis 0 skips the check.
          if ((maxAgeMillis > 0) && ((elapsed < 0) || (elapsed > maxAgeMillis))) {
            // Couldn't really load listing because it was stale.
            setStatus(PlaylistStatus.STALE);
            result = null;
            reallyLoad = false;
          }
        }
        if (reallyLoad) {
          result = playlistLoader.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService receives the playlist here, before onHandleIntent runs its cancel check
          // and broadcasts.
          AudioService.onPlaylistLoaded(result);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }
  
  /**
   * Handle loading, cancellation, etc. on a separate thread from the UI.
   */
  public Podcast_1606852350_aae25318a1_PlaylistManager() {
    // The string is the name given to the worker thread.
    super("Podcast_1606852350_aae25318a1_PlaylistManager");
  }
  
  public static String getPrefix() {
    return PREFIX;
  }

  /**
   * Age 0 turns off the staleness check in loadPlaylist; without this extra the load would use one
   * day.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent result = new Intent(ACTION_LOAD, null, context,
        Podcast_1606852350_aae25318a1_PlaylistManager.class);
    result.putExtra(EXTRA_FILENAME, filename);
    result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return result;
  }
 
  /**
   * Keeps the field and the stored preference in step; saveStatus commits synchronously on the
   * calling thread.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    saveStatus(PREF_STATUS, newStatus);
  }

  /**
   * UNKNOWN when nothing was stored. valueOf throws if the stored string is not a constant name;
   * saveStatus only stores name() values.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);
    if ((prefs != null) && prefs.contains(PREF_STATUS)) {
        result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  /**
   * Reads the persisted status, so it reflects the last value written by any instance, even after
   * the service has stopped.
   */
  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }
  @Override
  public void onCreate() {
      super.onCreate();
      // Needed before any broadcast; onCreate runs before onStartCommand and onHandleIntent.
      broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
      // Cancel any long running load or expand operations.
      if (status != PlaylistStatus.SAVING) {
        if ((playlistLoader != null) && 
            (playlistLoader.isRunning() || 
                playlistLoader.isPending())) {
          playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }
      }
      if ((playlistExpander != null) && 
          (playlistExpander.isRunning() || playlistExpander.isPending())) {
        playlistExpander.cancel();
      }
      super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      // Load path: LOADING, then a loaded, not-loaded or error broadcast depending on the outcome.
      if (ACTION_LOAD.equals(action)) {
        // In an IntentService, onHandleIntent is run on a worker thread.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A missing extra means one day; createLoadIntent always sends 0.
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECONDS_PER_DAY);
        boolean handled = true;
        // A null or empty filename stops the load with ERROR_LOADING and an error broadcast.
        if ((filename == null) || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          handled = false; 
        }
        String playlistId = null;
        Playlist loadedPlaylist = null;
        if (handled) {
          loadedPlaylist = loadPlaylist(filename, maxAge);
          // A cancel from any source replaces a successful load with CANCELLED_LOADING and an
          // error broadcast. The builder may be one left over from an earlier expand in this
          // instance.
          if (cancelled || 
              ((playlistLoader != null) && playlistLoader.isCancelled()) || 
              ((playlistExpander != null) && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            handled = false;
            loadedPlaylist = null;
          } else if ((loadedPlaylist != null)) {
            playlistId = loadedPlaylist.id;
            // Stored so later expand and save requests act on this playlist.
            currentPlaylist = loadedPlaylist;
          }
        }
        if (loadedPlaylist != null) {
          if (loadedPlaylist != null) {
            // We've just loaded a saved playlist.
            // Broadcast success.  Provide playlist id to show next.
            Intent intentToBroadcast = new Intent();
            intentToBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
             currentPlaylist = loadedPlaylist;
            intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
            intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
            broadcastManager.sendBroadcast(intentToBroadcast);
          }
        } else if (handled) {
          // Tell the UI that no saved playlist was loaded.
          Intent intentToBroadcast = new Intent();
          // The status extra tells the receiver why nothing was loaded: STALE, NOT_FOUND or
          // ERROR_LOADING.
          intentToBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
          intentToBroadcast.putExtra(EXTRA_STATUS, status.name());
          intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(intentToBroadcast);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        Playlist expandedPlaylist = null;
        setStatus(PlaylistStatus.EXPANDING);
        // Taken once when this intent is handled; a later setCurrentPlaylist does not change what
        // is expanded here.
        Playlist playlistToExpand = currentPlaylist;
        if (playlistToExpand != null) {
          final String playlistId = playlistToExpand.id;
          // Each of the four ids defaults to 0 when its extra is absent.
          final int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int typesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          boolean save = false;
          // Saving is considered only for a non-empty filename; savePlaylist also rejects null or
          // empty names.
          if (!"".equals(filename)) {
            save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          }
          if (cancelled) {
            // Don't expand.
            expandedPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return;
          } else if (playlistToExpand != null) {
            Resources resources = getResources();
            if (resources != null) {
              // The builder gets id and title here; the lines below copy description, image URL,
              // author and link from the same source.
              Playlist.PlaylistBuilder pe = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);
              // Kept in the field so onDestroy or a cancel intent can reach it while tracks are
              // being added.
              playlistExpander = pe;
              if (playlistExpander != null) {
                String[] files = resources.getStringArray(filesRes);
                String[] titles = resources.getStringArray(titlesRes);
                String[] descriptions = resources.getStringArray(descsRes);
                String[] trackTypes = resources.getStringArray(typesRes);
                
                playlistExpander.description = 
                    playlistToExpand.description;
                playlistExpander.imageUrl = playlistToExpand.imageUrl;
                playlistExpander.author = playlistToExpand.author;
                playlistExpander.link = playlistToExpand.link;
                pe = playlistExpander.addTracks(files,
                    titles, descriptions, trackTypes);
                expandedPlaylist = pe.build();
              }
            }
          }
          // Should we continue with our expansion?
          if ((playlistExpander != null) && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else {
            if (expandedPlaylist != null) {
              setStatus(PlaylistStatus.EXPANDED);
              // AudioService gets the playlist as it was before expansion, while currentPlaylist
              // and the broadcast use the built one.
              AudioService.onPlaylistExpanded(playlistToExpand);
              if (expandedPlaylist != null) {
                // We've just expanded a new playlist.
                Intent intentToBroadcast = new Intent();
                intentToBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Replaced before sending, so receivers calling getCurrentPlaylist see the
                // expanded playlist.
                currentPlaylist = expandedPlaylist;
                intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcastManager.sendBroadcast(intentToBroadcast);
              }
              if (save) {
                // Runs within the same request, so status goes EXPANDED, SAVING, then SAVED or
                // ERROR_SAVING.
                savePlaylist(expandedPlaylist, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }

          }
        } else {
          // No current playlist: error broadcast carries neither filename nor playlist id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Whatever is current is saved; a null playlist ends in ERROR_SAVING.
        Playlist toSave = currentPlaylist;
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(toSave, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Handled in onStartCommand.
      }
    }
  }

  /**
   * Runs on the main thread for each startService call, before the intent is queued, so a cancel
   * takes effect while the worker is still busy. The cancel intent is still passed to super and
   * queued, and onHandleIntent does nothing with it.
   */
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
  
  /**
   * Reports SAVED with a saved broadcast, or ERROR_SAVING with an error broadcast carrying the
   * filename. A null playlist or a null or empty filename goes straight to the error.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean saved = false;
    if ((playlist != null) && (filename != null) 
        && (!"".equals(filename))) {
      
      setStatus(PlaylistStatus.SAVING);
      saved = true;
      // The writer replaces the reader in the shared field, so onDestroy during SAVING finds it
      // and skips cancelling it.
      playlistLoader = new Playlist.PlaylistFile(playlist);
      if (playlistLoader == null) {
        saved = false;
      }
      if (saved) {
        try {
          playlistLoader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          saved = false;
        }
      }
    }
    if (!saved) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * EXTRA_STATUS carries the current status, so callers set the status first to say which step
   * failed. Filename and id extras are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intentToBroadcast = new Intent();
    intentToBroadcast.setAction(BROADCAST_ERROR);
    intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    intentToBroadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intentToBroadcast);
  }

  /**
   * Receivers get only the filename, not a playlist id.
   */
  private void broadcastPlaylistSaved(String filename) {
    Intent intentToBroadcast = new Intent();
    intentToBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intentToBroadcast);
  }

  /**
   * commit writes synchronously on the calling thread, which is the worker for every call made
   * from onHandleIntent.
   */
  private void saveStatus(String key, PlaylistStatus theStatus) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEdit = prefs.edit();
      if (prefsEdit != null) {
        prefsEdit.putString(key, theStatus.name());
        prefsEdit.commit();
      }
    }
  }
}
