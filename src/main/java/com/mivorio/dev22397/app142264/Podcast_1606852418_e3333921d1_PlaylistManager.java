/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: loading a
 * playlist from a file, expanding it with tracks from string-array resources, and saving it to a
 * file. Each step moves a status through setStatus, which keeps it in a volatile field and in
 * SharedPreferences, so static helpers such as isLoading can query it from other components.
 * Results go out as local broadcasts. Loaded or expanded playlists are kept in the static
 * lastPlaylist, which EXPAND and SAVE take as input, so a load or setCurrentPlaylist has to come
 * before them. Cancel intents are caught in onStartCommand on the main thread and reach the
 * running job through shared fields.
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

public class Podcast_1606852418_e3333921d1_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX =
          "com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.";
    private static final String EXTRA_PREFIX =
          "com.mivorio.dev22397.app142264.PlaylistManager.extra.";
    private static final String ACTION_LOAD =
          ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE =
          ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND =
          ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL =
          ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED =
          ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
          ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
          ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
          ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
          ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME =
          EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
          EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
          EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
          EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
          EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
          EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS =
          EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
          EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS =
          EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Default for a LOAD intent without a max-age extra: 24 * 60 * 60 * 1000 = 86,400,000 ms, one
     * day; the product fits in an int before it is widened to long.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * Default resource id used when an EXPAND intent lacks one of its four resource-id extras.
     */
    private static final int NO_RESOURCE = 0;
    private static final String STATUS_PREF_NAME =
          "com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager";
    private static final String STATUS_PREF = "STATUS";

    /**
     * Static, so it outlives a single service instance; set on a successful load or expand and by
     * setCurrentPlaylist, and read by EXPAND, SAVE and getCurrentPlaylist.
     */
    private static Playlist lastPlaylist;

    /**
     * The status, playlist file, expander and cancel flag are written on the worker thread and
     * read by onStartCommand and onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a cancel intent in onStartCommand; the LOAD path checks it after reading the file,
     * and the EXPAND path checks it before building.
     */
    private volatile boolean cancelRequested;
    /**
     * Obtained in onCreate; every broadcast goes through it, so broadcasting depends on onCreate
     * having run first.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Builds the intent that starts this service to load a playlist from a file,
     * regardless of the file's age.
     *
     * @return The intent to start the service that will perform this work.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
              Podcast_1606852418_e3333921d1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 skips the staleness test in loadPlaylist, so a file of any age is
        // accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. A cancelled
     * open sets no status here, so the status stays at LOADING; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        playlistFile = new Playlist.PlaylistFile();

        if (playlistFile != null) {
            try {
                // Taken before the read, so time spent loading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();

                playlistFile.load(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // Example: with maxAgeMillis 86,400,000 and a file written 90,000,000 ms
                    // before now, age is 90,000,000, which is above the limit, so the status
                    // becomes STALE and null is returned.
                    long age = now - playlistFile.timestamp;

                    // A negative age, meaning a timestamp later than now, is also treated as
                    // stale; a maxAgeMillis of zero or less disables both tests.
                    if ((maxAgeMillis > 0)
                          && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent stores it in
                        // lastPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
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

        return playlist;
    }

    /**
     * Reads the last status persisted by setStatus, or UNKNOWN when none was written; it works
     * from any component holding a ContextWrapper, whether or not a service instance is running.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
              context.getSharedPreferences(STATUS_PREF_NAME, Context.MODE_PRIVATE);

        if ((prefs != null) && (prefs.contains(STATUS_PREF))) {
            // valueOf needs the stored text to name an enum constant; saveStatusPref stores
            // status.name(), so values written by this class match.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code supply the playlist that later EXPAND and SAVE intents operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING and an error broadcast.
        if ((playlist != null) && (filename != null)
              && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistFile(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);
                // Returning here keeps the success path away from the error reporting below; an
                // IOException falls through to it instead.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field serves this instance, while the preference serves readStatus callers
        // elsewhere; commit writes to disk before returning, unlike apply.
        this.status = status;
        saveStatusPref(STATUS_PREF, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void saveStatusPref(String pref, PlaylistStatus status) {
        SharedPreferences prefs =
              getSharedPreferences(STATUS_PREF_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(pref, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries the status set just before the call, such as ERROR_SAVING or
        // CANCELLED_EXPANDING, so receivers can tell which failure occurred.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        // EXPANDING counts as loading here, and it also counts as saving in isSaving.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Podcast_1606852418_e3333921d1_PlaylistManager() {
        // The name is handed to IntentService for its worker thread.
        super("Podcast_1606852418_e3333921d1_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An in-progress file read or write is told to cancel unless a save is under way, so a
        // save is left to finish.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null)
              && ((playlistFile.isRunning()) || (playlistFile.isPending()))) {
            playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }

        // A running or pending expansion is cancelled before super.onDestroy shuts down the
        // worker.
        if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            int filesResId, descriptionsResId, titlesResId, trackTypesResId;
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any work, so isLoading reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means the one-day default; createLoadIntent sends 0, which
                // disables the age test.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                      DEFAULT_MAX_AGE_MILLISECS);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation wins even when a playlist was loaded: lastPlaylist is left
                    // unchanged and CANCELLED_LOADING is reported instead of the result.
                    if (cancelRequested || ((playlistFile != null) && (playlistFile.isCancelled()))
                          || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent reply = new Intent();
                            reply.setAction(BROADCAST_PLAYLIST_LOADED);
                            reply.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast, so a receiver calling
                            // getCurrentPlaylist gets this playlist.
                            lastPlaylist = playlist;

                            reply.putExtra(EXTRA_FILENAME, filename);
                            reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(reply);
                        }
                    } else {
                        Intent reply = new Intent();
                        reply.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        reply.addCategory(Intent.CATEGORY_DEFAULT);

                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        reply.putExtra(EXTRA_STATUS, status.name());
                        reply.putExtra(EXTRA_FILENAME, filename);

                        broadcaster.sendBroadcast(reply);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted first, so isLoading, isSaving and isExpanding all report
                // true during the build.
                setStatus(PlaylistStatus.EXPANDING);

                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, NO_RESOURCE);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, NO_RESOURCE);
                descriptionsResId = intent.getIntExtra(
                      EXTRA_DESCRIPTIONS_RES_ID, NO_RESOURCE);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, NO_RESOURCE);
                String expandPlaylistId = null;
                // The expansion starts from the playlist kept by the last load, expand or
                // setCurrentPlaylist; without one it fails at once with ERROR_EXPANDING.
                Playlist basePlaylist = lastPlaylist;
                Playlist expandedPlaylist = null;

                if (basePlaylist != null) {
                    expandPlaylistId = basePlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the extra set to true and a filename other than the empty string; a
                // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding =
                      (!"".equals(saveAsFilename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);

                // A cancel that arrived before the build is reported without touching resources.
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylist.id);
                    return;
                } else if (basePlaylist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        // The new builder keeps the base playlist's id and title, and it is stored
                        // in the field so onStartCommand and onDestroy can cancel it.
                        expander =
                              new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);

                        if (expander != null) {
                            // The four arrays are looked up from the ids in the intent and handed
                            // together to addTracks.
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions =
                                  resources.getStringArray(descriptionsResId);
                            String[] trackTypes =
                                  resources.getStringArray(trackTypesResId);

                            // Copies the base playlist's metadata so the expanded playlist carries
                            // it over.
                            expander.author = basePlaylist.author;
                            expander.imageUrl = basePlaylist.imageUrl;
                            expander.description = basePlaylist.description;
                            expander.link = basePlaylist.link;

                            expandedPlaylist = expander.addTracks(files, titles,
                                  descriptions, trackTypes).build();
                        }
                    }
                }

                // Cancellation during the build is checked before the result, so a cancelled build
                // is reported as CANCELLED_EXPANDING.
                if (((expander != null) && (expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandPlaylistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(basePlaylist);

                    if (expandedPlaylist != null) {
                        Intent reply = new Intent();
                        reply.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        reply.addCategory(Intent.CATEGORY_DEFAULT);

                        // The expanded playlist replaces the base one as the current playlist for
                        // later SAVE or EXPAND intents.
                        lastPlaylist = expandedPlaylist;

                        reply.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                        broadcaster.sendBroadcast(reply);
                    }

                    // The save moves the status on to SAVING and then to SAVED or ERROR_SAVING, so
                    // afterward the persisted status no longer reads EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, saveAsFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, expandPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist persists SAVING again itself; it writes lastPlaylist, and a null
                // one ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                playlist = lastPlaylist;

                String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, saveAsFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches the job
        // the worker is running now instead of waiting behind it.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelRequested = true;

            if (playlistFile != null) {
                playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Asks the service to stop; its onDestroy also cancels a running file read (unless a
            // save is under way) and a running expansion.
            stopSelf();
        }
        // Every intent, a cancel included, is still passed on and queued; a queued cancel does
        // nothing in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
