/*
 * Runs playlist work for the app on the IntentService worker thread, one queued intent at a time:
 * LOAD reads a stored playlist and checks its age, EXPAND rebuilds the current playlist with
 * tracks from string-array resources (optionally saving it), and SAVE writes the current playlist
 * to a file. Each step records a PlaylistStatus both in a field and in shared preferences, so
 * other components can poll it through the static read helpers. Results go out as local broadcasts
 * carrying filename, playlist id or status, while the playlist itself stays in a static field for
 * getCurrentPlaylist. CANCEL is acted on in onStartCommand on the main thread, through volatile
 * flags the worker checks after loading or expanding.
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

public class Podcast_1606850384_7993e015fa_PlaylistManager extends IntentService
{
	/**
	 * Prefix for the command actions and, through BROADCAST_ACTION_PREFIX, for every result
	 * broadcast, so receivers can match all of them by one prefix.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.";
	
	/**
	 * Preferences file written by saveStatusPref and read by readStatus; both must use this same
	 * name for the static status checks to see the worker's status.
	 */
	private static final String PREF_NAME = "com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager";
	private static final String PREF_ID_STATUS = "STATUS";
	
	public static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
	
	public static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";
	
	/**
	 * Static, so the last loaded or expanded playlist outlives a single service instance and can
	 * be read or replaced by other classes in the process.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
	// Current load or save operation; may be cancelled from another thread.
	private volatile Playlist.PlaylistFile playlistStore;
	
	/**
	 * Builder for the expansion in progress, kept in a field so onStartCommand and onDestroy can
	 * cancel it from the main thread.
	 */
	private volatile Playlist.PlaylistBuilder playlistExpander;
	
	public Podcast_1606850384_7993e015fa_PlaylistManager()
	{
		super("Podcast_1606850384_7993e015fa_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// Cancel a load still in progress unless a save is running,
		// and stop any expansion in progress.
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null))
		{	
			if ((playlistStore.isPending()) || (playlistStore.isRunning()))
			{
				playlistStore.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
			}
		}
		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{ 
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Broadcast actions also begin with this prefix.
	 */
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent is ignored.
		if (intent != null)
		{
			String cmd = intent.getAction();
			
			if (ACTION_LOAD.equals(cmd))
			{
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the default max age is 24 hours, i.e. 86,400,000 ms.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
				
				if ((filename != null) && (! "".equals(filename)))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	
					// The load may have been cancelled by a CANCEL intent.
					if (cancelled || 
							((playlistStore != null) && playlistStore.isCancelled()) ||
							((playlistExpander != null) && playlistExpander.isCancelled()))
					{
						// Any of the three cancel sources wins, even if loadPlaylist already set
						// FRESH and returned a playlist; this includes a cancel on a builder left
						// over from an earlier EXPAND.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}			
					else if (playlist == null)
					{ 
						// Here the status left by loadPlaylist tells why: STALE, NOT_FOUND or
						// ERROR_LOADING. For example, a 25-hour-old file loaded with the default
						// max age gives STALE.
						Intent resultIntent = new Intent();
						resultIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						resultIntent.putExtra(EXTRA_STATUS, status.name());
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(resultIntent);
					}
					else if (playlist != null)
					{
						// Only the filename and id are broadcast; receivers fetch the playlist
						// itself through getCurrentPlaylist.
						Intent resultIntent = new Intent();
						resultIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Keep the loaded playlist.
						currentPlaylist = playlist;
						
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(resultIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(cmd))
			{
				// Expansion works on whatever an earlier LOAD or setCurrentPlaylist left in
				// currentPlaylist; with none, ERROR_EXPANDING is broadcast with neither filename
				// nor id.
				setStatus(PlaylistStatus.EXPANDING);
				
				// Check that the currentPlaylist exists
				Playlist origPlaylist = currentPlaylist;

				if (origPlaylist != null)
				{
					String origPlaylistId = origPlaylist.id;

					// Each of the four ids must name a string-array resource; the default 0 is not
					// a valid resource id, and getStringArray throws Resources.NotFoundException
					// for it.
					int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both the flag and a filename that is not empty; a null filename
					// is later rejected by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = (! "".equals(saveFilename)) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;
					
					// Expand the file array resources and use them to fill the playlist.
					if (cancelled)
					{
						// Checked before building so a cancel that arrived earlier skips the
						// resource work entirely; the early return bypasses the branches below.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.id);
						return;
					}
					else if (origPlaylist != null)
					{ 	
						Resources resources = getResources();
					
						if (resources != null) 
						{
							// The new builder starts from the original id and title; the remaining
							// metadata is copied just below.
							playlistExpander = new Playlist.PlaylistBuilder(origPlaylist.id, origPlaylist.title);
						
							if (playlistExpander != null)
							{
								String[] filesArray = resources.getStringArray(filesArrayResId);
								String[] titlesArray = resources.getStringArray(titlesArrayResId);
								String[] descriptionsArray = resources.getStringArray(descriptionsArrayResId);
								String[] trackTypesArray = resources.getStringArray(trackTypesArrayResId);					
								 
								playlistExpander.description = origPlaylist.description;
								playlistExpander.link = origPlaylist.link;
								playlistExpander.author = origPlaylist.author;
								playlistExpander.imageUrl = origPlaylist.imageUrl;
								
								Playlist.PlaylistBuilder expandPlaylist = playlistExpander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray);

								expandedPlaylist = expandPlaylist.build();
							}
						}
					}
						
					// A cancel delivered to the builder during addTracks or build overrides a
					// built result.
					if ((playlistExpander != null) && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService is given the original playlist, before currentPlaylist is
						// replaced by the expanded one.
						AudioService.onPlaylistExpanded(origPlaylist);
						
						if (expandedPlaylist != null)
						{		
							Intent resultIntent = new Intent();
							resultIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Keep the expanded playlist.
							currentPlaylist = expandedPlaylist;
							
							resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(resultIntent);
						}
						// Saving follows the EXPANDED broadcast, so the status then moves on to
						// SAVING and ends as SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, saveFilename);
						}
					}
					else 
					{ 
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(cmd))
			{
				// Saves currentPlaylist as it is now; with none set, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist saveList = currentPlaylist;
				String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(saveList, saveFilename);
			}
			else if (ACTION_CANCEL.equals(cmd))
			{
				// Cancel is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Sets the cancelled flag if the intent has action ACTION_CANCEL. This flag is checked
	 * during load and expand operations.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before super queues the intent, so a cancel reaches the running
		// load or expansion at once instead of waiting behind it; the queued CANCEL later reaches
		// onHandleIntent as a no-op.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			
			// Flag playlistStore as cancelled.
			if (playlistStore != null)
			{
				playlistStore.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
			}	
			
			// Cancel the playlistExpander.
			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}
				
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId); 
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Starts as true and is cleared only after a successful save, so a null playlist, a null
		// or empty filename or an IOException all end in the single error path below.
		boolean error = true;
		
		if ((playlist != null) && (filename != null) && (! "".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Stored in the field so a CANCEL can flag it; onDestroy leaves it alone while the
			// status is SAVING.
			playlistStore = new Playlist.PlaylistFile(playlist);
			
			if (playlistStore != null)
			{
				try
				{
					playlistStore.save(this, filename);
	
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					
					error = false;
				}
				catch (IOException e)
				{
					// Only logged; the status and error broadcast follow from the error flag.
					e.printStackTrace();
				}
			}
		}

		if (error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		// A fresh store per load; the field is what the cancel paths and onHandleIntent inspect
		// afterwards.
		playlistStore = new Playlist.PlaylistFile();
	
		if (playlistStore != null)
		{
			try
			{ 
				// Taken before load so time spent reading the file does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();

				playlistStore.load(this, filename);

				if (! (playlistStore.isCancelled() || playlistStore.isFailed()))
				{
					// Example: now = 100,000,000 and timestamp = 10,000,000 give an age of
					// 90,000,000 ms, above the 86,400,000 default, so STALE. A timestamp later
					// than now gives a negative age, which is also STALE unless the check is
					// disabled.
					long playlistAge = now - playlistStore.timestamp;

					// A max age of 0 or less disables the age check.
					if ((maxAgeMillis <= 0) ||
							((playlistAge >= 0) && (playlistAge <= maxAgeMillis)))
					{
						playlist = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught ahead of IOException, its superclass, so a missing file yields NOT_FOUND
				// instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Field and preference are updated together; broadcasts read the field, other components read
	 * the preference.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatusPref(PREF_ID_STATUS, status);
	}
	
	private void saveStatusPref(String prefId, PlaylistStatus status)
	{
		SharedPreferences statePref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		
		if (statePref != null)
		{
			SharedPreferences.Editor statePrefEditor = statePref.edit();
			
			if (statePrefEditor != null)
			{
				statePrefEditor.putString(prefId, status.name());
				// commit writes synchronously on the worker thread, so the new status is stored
				// before any broadcast that follows it.
				statePrefEditor.commit();
			}
		}
	}
	
	/**
	 * Null filename or playlist id are left out of the intent; the status extra carries the reason
	 * for the failure.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_ACTION_ERROR);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			resultIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(resultIntent);
	}
	
	private void broadcastSaved(String filename)
	{
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(resultIntent);
	}
	
	/**
	 * How receivers of the LOADED and EXPANDED broadcasts obtain the playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist)
	{ 
		Podcast_1606850384_7993e015fa_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	
	/**
	 * Returns UNKNOWN when no status was ever written; valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String statusStr;
		SharedPreferences statePref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		
		if ((statePref != null) && (statePref.contains(PREF_ID_STATUS)))
		{
			statusStr = statePref.getString(PREF_ID_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}
	
	/**
	 * Is the stored status Loading or Expanding?
	 */
	
	static boolean isLoading(ContextWrapper context)
	{
		// Reads the persisted status, so it reflects the last setStatus call.
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Is the stored status Expanding?
	 */
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Is the stored status Expanding or Saving?
	 */
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static Intent buildLoadIntent(Context context, String filename)
	{
        // Targets this service class explicitly; the caller still has to start the service with
        // the returned intent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606850384_7993e015fa_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the age check.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
}
