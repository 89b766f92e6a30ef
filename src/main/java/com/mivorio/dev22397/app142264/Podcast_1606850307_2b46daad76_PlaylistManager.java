/*
 * Runs playlist work on a background worker thread: loading a saved playlist file, expanding the
 * current playlist with tracks from resource string arrays, and saving it back to a file. Work
 * requests arrive as intents and are handled one at a time in onHandleIntent. Cancel intents are
 * acted on in onStartCommand, which lets them reach work already running. Each step records a
 * PlaylistStatus both in a volatile field and in shared preferences, so other components can poll
 * it through the static read helpers. Results go out as local broadcasts carrying the status,
 * filename or playlist id. The current playlist lives in a static field: load and expand replace
 * it, and expand and save read it, so one of those must succeed before the others can work.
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

public class Podcast_1606850307_2b46daad76_PlaylistManager extends IntentService {

    /**
     * The preferences file and key that hold the name of the last status written by setStatus;
     * readStatus parses it back.
     */
    private final static String PREF_NAME = "com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager";
    private final static String PREF_KEY_STATUS = "STATUS";

    private final static String ACTION_PREFIX = "com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.";
    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private final static String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * Extras use a different prefix from actions and broadcasts, so receivers must use these
     * constants rather than rebuilding the strings from ACTION_PREFIX.
     */
    private final static String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.extra.";
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private final static String EXTRA_MAX_AGE_IN_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and both sides read or change them to cancel work.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, so it stays true for the life of this service instance, and every
     * later load or expand on this instance reports as cancelled.
     */
    private volatile boolean cancelRequested;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private LocalBroadcastManager localBroadcastManager;

    public Podcast_1606850307_2b46daad76_PlaylistManager() {
        super("Podcast_1606850307_2b46daad76_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylistFile, so any saved file is
     * accepted whatever its timestamp; an intent without this extra gets the one-day default
     * instead.
     */
    static Intent buildLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606850307_2b46daad76_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_IN_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before any broadcast; onCreate runs before the first onHandleIntent call.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish, while a pending or running load is told to cancel;
        // the builder is cancelled in either case.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here because onHandleIntent processes intents in order, so a queued
        // cancel would only arrive after the running work had ended. The cancel intent is still
        // passed to super and queued, but onHandleIntent matches no branch for it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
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
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, used when the
                // intent has no max-age extra.
                final long maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 1000 * 60 * 60 * 24);

                // broadcastError leaves out a null filename, so in that case the error broadcast
                // carries only the status.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylistFile(filename, maxAgeInMilliSecs);
                // Checked after loading returns, because the cancel flags are set from the main
                // thread while the load is running.
                if (cancelRequested || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Which case led to a null playlist (stale, not found or failed) is recorded in
                // status by loadPlaylistFile, and the broadcast carries that status name so
                // receivers can tell the cases apart.
                if (playlist == null) {
                    // broadcast not loaded
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }

                if (playlist != null) {
                    // broadcast loaded
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is stored before the broadcast goes out, so receivers calling
                    // getCurrentPlaylist see the new playlist; status stays FRESH from
                    // loadPlaylistFile.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand works only on a playlist that an earlier load or expand made current.
                Playlist playlistToExpand = getCurrentPlaylist();
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String currentPlaylistId = playlistToExpand.id;
                Playlist playlist = null;

                // All four resource ids must be supplied; a missing extra leaves 0, which
                // getStringArray rejects with Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test when the extra is true; savePlaylist then
                // rejects it with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return;
                } else if (playlistToExpand != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field so that onStartCommand and onDestroy can cancel it
                        // during addTracks or build. The builder takes only the id and title, so
                        // the lines below copy the remaining metadata into the expanded playlist.
                        playlistBuilder = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);
                        if (playlistBuilder != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            playlistBuilder.author = playlistToExpand.author;
                            playlistBuilder.imageUrl = playlistToExpand.imageUrl;
                            playlistBuilder.description = playlistToExpand.description;
                            playlistBuilder.link = playlistToExpand.link;
                            playlist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Even if build returned a playlist, a cancel arriving during the build reports
                // CANCELLED_EXPANDING and leaves the current playlist unchanged.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                    return;
                }

                if (playlist != null) {
                    // AudioService is handed playlistToExpand, the playlist as it stood before
                    // expansion; the expanded one becomes current just below.
                    setStatus(PlaylistStatus.EXPANDED);
                    // Update the audio service about the updated playlist.
                    AudioService.onPlaylistExpanded(playlistToExpand);
                    // broadcast expanded
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);

                    // The save runs in the same worker pass, moving status from EXPANDED to SAVING
                    // and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
                return;
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if none has been loaded, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            }
        }
    }

    /**
     * When called from the save action, status is already SAVING, so setting it again changes
     * nothing. playlistFile is kept in the field so a cancel intent can set its cancel mode.
     * onDestroy leaves it alone while status is SAVING. Only IOException is caught, so any other
     * exception propagates out.
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new Playlist.PlaylistFile(playlistToSave);
        if (playlistFile == null) {
            return;
        }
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

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Status is always included, but the filename and playlist id only when non-null, so receivers
     * must treat both as optional.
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

    /**
     * Writes the field and commits to preferences synchronously, so a readStatus call made after
     * this returns sees the new value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        writePreference(PREF_KEY_STATUS, this.status);
    }

    /**
     * now is read before load, so the time spent loading does not count toward the age. Example:
     * with a max age of 86,400,000 and a timestamp 90,000,000 ms before now, the age exceeds the
     * limit and the result is STALE and null. A timestamp in the future gives a negative age and
     * is also treated as stale.
     */
    private Playlist loadPlaylistFile(final String filename, final long maxAgeInMilliSecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    final long age = now - playlistFile.timestamp;
                    if (maxAgeInMilliSecs > 0 && (age < 0 || age > maxAgeInMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }

                    playlist = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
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
     * The field is shared across the process but is neither synchronized nor volatile; load and
     * expand write it from the worker thread.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been written. valueOf throws IllegalArgumentException if
     * the stored name matches no constant. The stored value remains after the service ends, so it
     * reflects the last recorded step, not whether work is still running.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Relies on the persisted status, so it is true only while the last recorded step is LOADING
     * or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Stores the enum by name, the form readStatus parses with valueOf.
     */
    private void writePreference(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcast actions share this prefix, so callers can use it to build matching intent filters.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
