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
 * IntentService that loads, expands and saves the playlist on one worker thread, one intent at a
 * time. Cancel intents are handled in onStartCommand so they can reach work already running.
 * Status is kept in shared preferences so other components can query it through the static
 * helpers.
 */
public class Podcast_1606850865_1423a79706_PlaylistManager extends IntentService
{
    /**
     * Indicates that a playlist is being loaded
     */
    private static final String ACTION_LOAD = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.action.LOAD";
    /**
     * Indicates that a playlist is being expanded
     */
    private static final String ACTION_EXPAND = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.action.EXPAND";
    /**
     * Indicates that a playlist is being saved
     */
    private static final String ACTION_SAVE = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.action.SAVE";
    /**
     * Indicates that current operations are being cancelled
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.action.CANCEL";
    /**
     * A playlist has been loaded successfully
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * A playlist was not found or could not be loaded
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * A playlist has been saved successfully
     */
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * A playlist has been expanded successfully
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * An error occurred when loading, expanding or saving the playlist,
     * or the operation has been cancelled
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.ERROR";
    /**
     * The filename where the playlist is being loaded from
     * or saved to
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
    /**
     * The maximum age of a cached playlist in milliseconds
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The resource ID for the files to build a playlist from
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
    /**
     * The resource ID for the titles to build a playlist from
     */
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * The resource ID for the descriptions to build a playlist from
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * The resource ID for the track types to build a playlist from
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * The ID of the playlist the broadcast refers to
     */
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Whether the playlist should be saved after expanding it
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The playlist manager status
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";
    /**
     * Name of the preferences the status is stored in
     */
    private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager";
    /**
     * The current playlist, used by the expand and save actions
     */
    private static Playlist mCurrentPlaylist = null;
    /**
     * Broadcast manager used to send intents about the progress
     * of playlist loading, expanding and saving.
     */
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Component that manages reading and writing playlists
     */
    private volatile Playlist.PlaylistFile mPlaylistStore;
    /**
     * Component that expands the current playlist
     */
    private volatile Playlist.PlaylistBuilder mPlaylistExpander;
    /**
     * The current status of the playlist manager
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * True when this service has been cancelled
     */
    private volatile boolean mCancelled;

    /**
     * @return an Intent to load a playlist
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Podcast_1606850865_1423a79706_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist. The one-day default in
        // onHandleIntent applies only when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or cannot be read. The
     * status records which case happened, except cancel, which leaves the caller's LOADING status
     * in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        mPlaylistStore = new Playlist.PlaylistFile();

        if (mPlaylistStore != null)
        {
            try
            {
                // Load the playlist and notify listeners if it is
                // not older than the given maximum age

                long currentTime = System.currentTimeMillis();
                // The time is taken before loading, so time spent loading does not add to the age.
                mPlaylistStore.load(this, filename);

                // A cancelled load leaves playlist null and the status unchanged.
                if (!mPlaylistStore.isCancelled() &&
                    !mPlaylistStore.isFailed())
                {
                    // With a max age of 86400000 and a timestamp 90000000 ms old, the age exceeds
                    // the limit and the playlist is stale. A future timestamp gives a negative
                    // age, which also counts as stale.
                    long age = currentTime - mPlaylistStore.timestamp;
                    boolean isStale = (maxAgeMillis > 0
                            && (age < 0 || age > maxAgeMillis));

                    if (isStale)
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // Only a fresh playlist is built and passed to AudioService.
                        playlist = mPlaylistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (mPlaylistStore.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException must be caught before IOException, its superclass, or this
                // handler could not compile.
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
     * @return the saved status, or UNKNOWN if none has been saved
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Returns UNKNOWN when nothing has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // The stored string must be the name of a PlaylistStatus constant, because valueOf
            // throws IllegalArgumentException otherwise.
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    /**
     * This is the prefix of the ACTION_ and BROADCAST_ constants. The EXTRA_ keys use a shorter
     * prefix.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.";
    }

    /**
     * Static, so it is shared by every instance. Expand and save operate on whatever was set last.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        mCurrentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast. A
     * successful save returns early, so the trailing error path runs only on failure.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            mPlaylistStore = new Playlist.PlaylistFile(playlist);

            if (mPlaylistStore == null)
            {
                return;
            }

            try
            {
                mPlaylistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes the field and the preferences together, so the static status queries see each change.
     */
    private void setStatus(PlaylistStatus status)
    {
        mStatus = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * @return current playlist to operate on
     */
    static Playlist getCurrentPlaylist()
    {
        return mCurrentPlaylist;
    }

    /**
     * Reads the persisted status, which outlives the service, so it reports the last written state
     * even when no work is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        boolean result = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        boolean result = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        boolean result = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }

    /**
     * The name is used for the IntentService worker thread.
     */
    public Podcast_1606850865_1423a79706_PlaylistManager()
    {
        super("Podcast_1606850865_1423a79706_PlaylistManager");
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast helper relies on this being set here.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        if (mStatus != PlaylistStatus.SAVING &&
            mPlaylistStore != null &&
            (mPlaylistStore.isRunning() || mPlaylistStore.isPending()))
        {
            // Only cancel when not already saving
            mPlaylistStore.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }

        // The expander is cancelled whatever the current status is.
        if (mPlaylistExpander != null &&
            (mPlaylistExpander.isRunning() || mPlaylistExpander.isPending()))
        {
            mPlaylistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
        }
        else
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // Set before validation, so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                // A missing or empty filename is reported as ERROR_LOADING without touching the
                // store.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked first and overrides any loaded result. The expander
                    // is checked too, because a cancel intent cancels both components.
                    if (mCancelled ||
                            (mPlaylistStore != null && mPlaylistStore.isCancelled()) ||
                            (mPlaylistExpander != null && mPlaylistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null)
                    {
                        // Playlist not found or can't load - notify listeners
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers find the reason here: STALE, NOT_FOUND or ERROR_LOADING.
                        result.putExtra(EXTRA_STATUS, mStatus.name());
                        result.putExtra(EXTRA_FILENAME, filename);
                        mBroadcastManager.sendBroadcast(result);
                    }
                    else
                    {
                        // Playlist found and loaded - notify listeners
                        if (playlist != null)
                        {
                            Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);

                            // The current playlist is replaced only on success, so a failed load
                            // keeps the previous one for expand and save.
                            mCurrentPlaylist = playlist;
                            result.putExtra(EXTRA_FILENAME, filename);
                            result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            mBroadcastManager.sendBroadcast(result);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                int playlistFilesResID;
                int playlistTitlesResID;
                int playlistDescriptionsResID;
                int playlistTrackTypesResID;
                boolean saveAfterExpanding;
                String savePlaylistFileName;
                Playlist playlistToExpand;
                Playlist expandedPlaylist;
                String currentPlaylistID;

                // Expand always works on the static current playlist. When there is none it
                // reports ERROR_EXPANDING and returns.
                setStatus(PlaylistStatus.EXPANDING);
                expandedPlaylist = null;
                playlistToExpand = getCurrentPlaylist();

                if (playlistToExpand != null)
                {
                    // Read the resource IDs and save options from the intent
                    currentPlaylistID = playlistToExpand.id;
                    // Callers must supply all four IDs. 0 is not a valid resource ID, and
                    // getStringArray throws for it.
                    playlistFilesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    playlistTitlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    playlistDescriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    playlistTrackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    savePlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving. A null filename passes this check, and
                    // savePlaylist then reports it as ERROR_SAVING.
                    saveAfterExpanding = !"".equals(savePlaylistFileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (mCancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    }
                    else if (playlistToExpand != null)
                    {
                        Resources resources = getResources();
                        if (resources == null)
                        {
                        }
                        else
                        {
                            // The builder takes only id and title. Name and shuffle are copied
                            // below so the expanded playlist keeps its settings.
                            mPlaylistExpander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);

                            if (mPlaylistExpander != null)
                            {
                                String[] filenames;
                                String[] titles;
                                String[] descriptions;
                                String[] trackTypes;

                                // Get the lists of files and details to build a playlist from

                                filenames = resources.getStringArray(playlistFilesResID);
                                titles = resources.getStringArray(playlistTitlesResID);
                                descriptions = resources.getStringArray(playlistDescriptionsResID);
                                trackTypes = resources.getStringArray(playlistTrackTypesResID);

                                // Copy the settings of the current playlist
                                Playlist.PlaylistBuilder expander = mPlaylistExpander;
                                expander.id = playlistToExpand.id;

                                expander.shuffleMode = playlistToExpand.shuffleMode;

                                // Build the expanded playlist
                                expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    else
                    {
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // A cancelled build is discarded even if it produced a playlist.
                if (mPlaylistExpander != null && mPlaylistExpander.isCancelled())
                {
                    // Manual cancel - ignore result of expanding
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistID);
                }
                else if (expandedPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(playlistToExpand);

                    // Notify listeners that the expanded playlist is available
                    if (expandedPlaylist != null)
                    {
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);

                        // The expanded playlist becomes the current one, so a later ACTION_SAVE
                        // saves it.
                        mCurrentPlaylist = expandedPlaylist;
                        result.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        mBroadcastManager.sendBroadcast(result);
                    }

                    // Saving runs in the same intent after the EXPANDED broadcast. The status then
                    // moves to SAVING and either SAVED or ERROR_SAVING.
                    if (saveAfterExpanding)
                    {
                        savePlaylist(expandedPlaylist, savePlaylistFileName);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistID);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again only when its inputs pass validation.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while another
     * intent is still being handled on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if (Podcast_1606850865_1423a79706_PlaylistManager.ACTION_CANCEL.equals(action))
            {
                // An instance field, so it lasts only for this service instance.
                mCancelled = true;

                if (mPlaylistStore != null)
                {
                    mPlaylistStore.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
                }
                if (mPlaylistExpander != null)
                {
                    mPlaylistExpander.cancel();
                }

                stopSelf();
            }
        }

        // All intents, cancel included, are still queued for onHandleIntent. There, ACTION_CANCEL
        // does nothing further.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Save PlaylistManager status to preferences
     */
    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!(prefs == null))
        {
            SharedPreferences.Editor edt = prefs.edit();
            if (!(edt == null))
            {
                edt.putString(key, status.name());
                // commit writes synchronously, so the status is stored before setStatus returns.
                edt.commit();
            }
        }
    }

    // Broadcasts an error together with the current status
    private void broadcastError(String filename, String id)
    {
        // The status is always included, because receivers tell the failed operation apart by it.
        // Filename and id are added only when not null.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, mStatus.name());

        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        mBroadcastManager.sendBroadcast(intent);
    }
}
