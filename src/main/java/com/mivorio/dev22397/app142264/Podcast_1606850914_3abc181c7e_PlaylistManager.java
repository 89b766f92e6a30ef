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
 * Handles load, expand and save requests one at a time on the IntentService worker thread. Results
 * go out as local broadcasts. Each status change is also persisted, so the static helpers can
 * query it without binding. currentPlaylist is static and outlives any one service instance.
 */
public class Podcast_1606850914_3abc181c7e_PlaylistManager extends IntentService
{
  // Actions (intents) supported by the service
  private static final String ACTION_CANCEL =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.action.CANCEL";
  private static final String ACTION_LOAD =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.action.SAVE";

  // Intent parameters
  private static final String PARAM_FILENAME =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
  private static final String PARAM_FILES_RES_ID =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
  private static final String PARAM_TITLES_RES_ID =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
  private static final String PARAM_DESCRIPTIONS_RES_ID =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String PARAM_TRACK_TYPES_RES_ID =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String PARAM_SAVE_AFTER_EXPANDING =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String PARAM_MAX_AGE_MILLISECS =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";

  // Extras
  private static final String EXTRA_PLAYLIST_ID =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";

  // Status info
  private static final String INFO_STATUS =
    "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";

  // Broadcasts
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_LOADED =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.ERROR";

  // Name of the shared preferences file holding the status
  private static final String PREFERENCES_NAME =
    "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager";

  // Default maximum age of a loaded playlist (one day)
  private static final long ONE_DAY_MILLISECS = 86400000L;

  /** Used to define a local broadcast channel
   */
  private LocalBroadcastManager localBroadcaster;

  /** Used to manage file operations
   */
  private volatile Playlist.PlaylistFile playlistLoader;

  /** Used to manage expand operations
   */
  private volatile Playlist.PlaylistBuilder playlistExpander;

  /** The current playlist.
   */
  private static Playlist currentPlaylist;

  /**
   * Record the current status of the playlist
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /** Cancellation flag */
  private volatile boolean cancelled;

  /**
   * Create an intent to load the passed filename
   *
   * @param filename Name of the playlist file
   * @return the intent
   */
  static Intent createLoadIntent (Context context, String filename)
  {
    // This is an explicit component intent, so it only ever reaches this service.
    Intent intent = new Intent (
      ACTION_LOAD,
      null,
      context,
      Podcast_1606850914_3abc181c7e_PlaylistManager.class
    );

    intent.putExtra (PARAM_FILENAME, filename);
    // NOTE: Zero indicates that it's always usable
    intent.putExtra (PARAM_MAX_AGE_MILLISECS, (long) 0);

    return intent;
  }

  /**
   * Returns null when the file is missing, too old, cancelled, failed or unreadable. If open ends
   * failed, the status becomes ERROR_LOADING.
   */
  private Playlist loadPlaylist (String filename, long maxTimeMilliSecs)
  {
    Playlist newPlaylist = null;

    // Load the playlist - synchronously
    playlistLoader = new Playlist.PlaylistFile();
    if (playlistLoader != null)
    {
      // FileNotFoundException must stay caught ahead of its superclass IOException, or NOT_FOUND
      // would never be recorded.
      try
      {
        // Attempt to load the file
        long nowMilliSecs = System.currentTimeMillis();
        // nowMilliSecs is taken before open, so the time spent opening is not counted in the
        // file's age.
        playlistLoader.load (this, filename);
        if (!playlistLoader.isCancelled() && !playlistLoader.isFailed())
        {
          // See if it is too old
          long ageMilliSecs = nowMilliSecs - playlistLoader.timestamp;
          // A non-positive max disables the age check. A negative age (timestamp ahead of now)
          // counts as too old. For example, with max 86400000 and a timestamp 90000000 ms ago,
          // ageMilliSecs exceeds max and the status becomes STALE.
          if (maxTimeMilliSecs <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxTimeMilliSecs))
          {
            // If reading throws, FRESH is never set and the IOException handler records
            // ERROR_LOADING.
            newPlaylist = playlistLoader.toPlaylist (this);
            setStatus (PlaylistStatus.FRESH);
            com.mivorio.dev22397.app142264.AudioService.onPlaylistLoaded (newPlaylist);
          }
          else
          {
            // It's too old
            setStatus (PlaylistStatus.STALE);
          }
        }
        else if (playlistLoader.isFailed())
        {
          setStatus (PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        // Ignore. It's quite possible that the file won't exist.
        setStatus (PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus (PlaylistStatus.ERROR_LOADING);
      }
    }

    // Let the caller know
    return newPlaylist;
  }

  /**
   * Reads what setStatus persisted, so it works from any context even when the service isn't
   * running. It returns UNKNOWN if nothing was ever stored.
   */
  static PlaylistStatus getStatus (ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences preferences = context.getSharedPreferences (
      PREFERENCES_NAME,
      Context.MODE_PRIVATE
    );
    if (preferences != null)
    {
      if (preferences.contains ("STATUS"))
      {
        // Work out the status from its stored name
        String statusName = preferences.getString ("STATUS", PlaylistStatus.UNKNOWN.name());
        // valueOf throws IllegalArgumentException for a stored name with no matching constant.
        // saveStatus only writes status.name().
        status = PlaylistStatus.valueOf (statusName);
      }
    }

    return status;
  }

  /**
   * Matches the start of the ACTION_ and BROADCAST_ strings, but not the extra keys, which lack
   * the podcast segment.
   */
  public static String getActionPrefix()
  {
    return "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.";
  }

  static void setCurrentPlaylist (Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist, a null or empty name, or a save that throws all end as ERROR_SAVING plus an
   * error broadcast. PLAYLIST_SAVED is sent only on success.
   */
  private void savePlaylist (Playlist playlist, String fileName)
  {
    boolean saved = false;

    // Only if there's an actual filename and data
    if (playlist != null && fileName != null && !"".equals (fileName))
    {
      // Save the playlist - synchronously
      setStatus (PlaylistStatus.SAVING);
      playlistLoader = new Playlist.PlaylistFile (playlist);
      if (playlistLoader != null)
      {
        try
        {
          playlistLoader.save (this, fileName);
          // saved is set only after save returns, so a throwing save falls through to the error
          // path below.
          saved = true;
          setStatus (PlaylistStatus.SAVED);

          // Let listeners know the file was saved
          broadcastPlaylistSaved (fileName);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    if (!saved)
    {
      setStatus (PlaylistStatus.ERROR_SAVING);
      // fileName may be null here, in which case the error broadcast carries no filename extra.
      broadcastError (fileName, null);
    }
  }

  /**
   * Updates both the field and the preferences, so getStatus in other components sees the same
   * value.
   */
  private void setStatus (PlaylistStatus status)
  {
    this.status = status;
    saveStatus ("STATUS", status);
  }

  private void broadcastPlaylistSaved (String fileName)
  {
    Intent intent = new Intent();
    intent.setAction (BROADCAST_PLAYLIST_SAVED);
    intent.addCategory (Intent.CATEGORY_DEFAULT);

    intent.putExtra (PARAM_FILENAME, fileName);

    // Use a local broadcaster
    localBroadcaster.sendBroadcast (intent);
  }

  private void saveStatus (String key, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences (
      PREFERENCES_NAME,
      Context.MODE_PRIVATE
    );
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString (key, status.name());
        // commit writes synchronously, so the status is stored before any broadcast that follows.
        editor.commit();
      }
    }
  }

  /**
   * The status extra is whatever setStatus last stored, so callers set the failure status before
   * calling this.
   */
  private void broadcastError (String fileName, String playlistID)
  {
    Intent intent = new Intent();
    intent.setAction (BROADCAST_ERROR);
    intent.addCategory (Intent.CATEGORY_DEFAULT);

    // Status
    intent.putExtra (INFO_STATUS, status.name());

    // Optionally include the filename if the error is for a file
    if (fileName != null)
    {
      intent.putExtra (PARAM_FILENAME, fileName);
    }

    // Optionally include the playlist ID
    if (playlistID != null)
    {
      intent.putExtra (EXTRA_PLAYLIST_ID, playlistID);
    }

    // Use a local broadcaster
    localBroadcaster.sendBroadcast (intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding (ContextWrapper context)
  {
    PlaylistStatus status = getStatus (context);
    return status == PlaylistStatus.EXPANDING;
  }

  /**
   * Based on the persisted status, not on whether the service is actually running.
   */
  static boolean isLoadingOrExpanding (ContextWrapper context)
  {
    PlaylistStatus status = getStatus (context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding (ContextWrapper context)
  {
    PlaylistStatus status = getStatus (context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  public Podcast_1606850914_3abc181c7e_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super ("Podcast_1606850914_3abc181c7e_PlaylistManager");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Get an instance of the local broadcaster
    localBroadcaster = LocalBroadcastManager.getInstance (this);
  }

  /**
   * The loader is left alone while SAVING so an in-progress save can complete. The expander is
   * cancelled whenever it is pending or running.
   */
  @Override
  public void onDestroy()
  {
    // Cancel any operations
    if (status != PlaylistStatus.SAVING &&
        playlistLoader != null &&
        (playlistLoader.isPending() || playlistLoader.isRunning()))
    {
      playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
    }
    if (playlistExpander != null &&
        (playlistExpander.isPending() || playlistExpander.isRunning()))
    {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent (Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals (action))
      {
        // LOADING is persisted first, so isLoadingOrExpanding reports it for the whole load.
        setStatus (PlaylistStatus.LOADING);
        Playlist loadedPlaylist = null;
        final String fileName = intent.getStringExtra (PARAM_FILENAME);
        // Without the extra, the one-day default applies. createLoadIntent always sets 0, so its
        // loads never expire.
        final long maxAgeMilliSecs = intent.getLongExtra (
          PARAM_MAX_AGE_MILLISECS,
          ONE_DAY_MILLISECS
        );
        if (fileName != null && !"".equals (fileName))
        {
          // Once this returns, a cancel takes precedence: the status becomes CANCELLED_LOADING
          // even if a playlist was read.
          loadedPlaylist = loadPlaylist (fileName, maxAgeMilliSecs);
        }
        else
        {
          // Unexpected error
          setStatus (PlaylistStatus.ERROR_LOADING);
          broadcastError (fileName, null);
          return;
        }

        // If it was cancelled, send a notification of that fact
        if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
            || (playlistExpander != null && playlistExpander.isCancelled()))
        {
          // Save as cancelled status
          setStatus (PlaylistStatus.CANCELLED_LOADING);

          // Send cancelled message
          broadcastError (fileName, null);

          // All done here
          return;
        }

        // If successful...
        if (loadedPlaylist != null)
        {
          // Non-expired report result
          if (loadedPlaylist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);

            // Keep it as the current playlist
            currentPlaylist = loadedPlaylist;

            // currentPlaylist is replaced before the broadcast, so a receiver calling
            // getCurrentPlaylist gets the new playlist.
            broadcastIntent.putExtra(PARAM_FILENAME, fileName);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

            // Use a local broadcaster
            localBroadcaster.sendBroadcast (broadcastIntent);
          }
        }
        else
        {
          // Failed
          Intent broadcastIntent = new Intent();
          // INFO_STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
          broadcastIntent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
          broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);

          // Status
          broadcastIntent.putExtra (INFO_STATUS, status.name());

          // Include the filename
          broadcastIntent.putExtra (PARAM_FILENAME, fileName);

          // NOTE No playlist ID

          // Use a local broadcaster
          localBroadcaster.sendBroadcast (broadcastIntent);
        }
      }
      else if (ACTION_EXPAND.equals (action))
      {
        // Expansion works from the static currentPlaylist. Without one it ends in ERROR_EXPANDING
        // with neither a filename nor an ID.
        setStatus (PlaylistStatus.EXPANDING);
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null)
        {
          // Get the ID of the source playlist
          final String sourcePlaylistID = sourcePlaylist.id;

          // Get parameters from the intent
          int filesResID = intent.getIntExtra (PARAM_FILES_RES_ID, 0);
          // Missing resource IDs default to 0, for which getStringArray throws
          // Resources.NotFoundException.
          int titlesResID = intent.getIntExtra (PARAM_TITLES_RES_ID, 0);
          int descriptionsResID = intent.getIntExtra (PARAM_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResID = intent.getIntExtra (PARAM_TRACK_TYPES_RES_ID, 0);
          String fileName = intent.getStringExtra (PARAM_FILENAME);
          // A null filename passes this test, so a null name with the flag set still reaches
          // savePlaylist, which reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals (fileName) &&
            intent.getBooleanExtra (PARAM_SAVE_AFTER_EXPANDING, false);

          // Expand the playlist
          Playlist result = null;
          if (!cancelled)
          {
            if (sourcePlaylist != null)
            {
              Resources resources = getResources();
              if (resources != null)
              {
                playlistExpander = new Playlist.PlaylistBuilder (sourcePlaylist.id, sourcePlaylist.title);
                if (playlistExpander != null)
                {
                  String[] files = resources.getStringArray(filesResID);
                  String[] titles = resources.getStringArray(titlesResID);
                  String[] descriptions = resources.getStringArray(descriptionsResID);
                  String[] trackTypes = resources.getStringArray(trackTypesResID);

                  // Carry the source playlist's details over
                  Playlist.PlaylistBuilder builder = playlistExpander;
                  // The built playlist keeps the source's metadata along with its ID and title.
                  builder.title = sourcePlaylist.title;
                  builder.description = sourcePlaylist.description;
                  builder.author = sourcePlaylist.author;
                  builder.imageUrl = sourcePlaylist.imageUrl;

                  result = builder.addTracks (files, titles, descriptions, trackTypes).build();
                }
              }
            }
          }
          else
          {
            setStatus (PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError (null, sourcePlaylist.id);
            return;
          }

          // If it was cancelled, send a notification of that fact
          if (playlistExpander != null && playlistExpander.isCancelled())
          {
            setStatus (PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError (null, sourcePlaylistID);
            return;
          }

          // If successful...
          if (result != null)
          {
            // Let the audio service know
            setStatus (PlaylistStatus.EXPANDED);
            // AudioService gets the source playlist, and is told before currentPlaylist is
            // replaced.
            AudioService.onPlaylistExpanded (sourcePlaylist);

            // Expanded result
            if (result != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction (BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);

              // Keep it as the current playlist
              currentPlaylist = result;

              broadcastIntent.putExtra (EXTRA_PLAYLIST_ID, result.id);

              // Use a local broadcaster
              localBroadcaster.sendBroadcast (broadcastIntent);
            }

            // Need to save after expansion
            if (saveAfterExpanding)
            {
              // The save runs after the EXPANDED broadcast, so the status moves on to SAVING, then
              // SAVED or ERROR_SAVING.
              savePlaylist (result, fileName);
            }
          }
          else
          {
            // Failed
            setStatus (PlaylistStatus.ERROR_EXPANDING);

            // Send error message
            broadcastError (null, sourcePlaylistID);
          }
        }
        else
        {
          setStatus (PlaylistStatus.ERROR_EXPANDING);
          broadcastError (null, null);
        }
      }
      else if (ACTION_SAVE.equals (action))
      {
        // Saves the static currentPlaylist. If there is none, the result is ERROR_SAVING.
        setStatus (PlaylistStatus.SAVING);
        final String fileName = intent.getStringExtra (PARAM_FILENAME);
        final Playlist sourcePlaylist = currentPlaylist;
        savePlaylist (sourcePlaylist, fileName);
      }
      else if (ACTION_CANCEL.equals (action))
      {
        // NOTE: Nothing to do here, cancellation is handled in onStartCommand
      }
    }
  }

  /* (non-Javadoc)
   * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
   */
  @Override
  public int onStartCommand (Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued. Cancellation therefore
    // takes effect while onHandleIntent is still busy, instead of waiting behind the running job.
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals (action))
      {
        // First make sure that onHandleIntent will finish - cancel any operations
        cancelled = true;
        // playlistLoader, playlistExpander and cancelled are volatile, so the worker thread sees
        // these writes.
        if (playlistLoader != null)
        {
          playlistLoader.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }
        if (playlistExpander != null)
        {
          playlistExpander.cancel();
        }

        // Request that service gets stopped - quickly!
        stopSelf();
      }
    }

    // The cancel intent is still queued and later reaches the empty CANCEL branch in
    // onHandleIntent.
    return (super.onStartCommand(intent, flags, startId));
  }
}
