/*
 * Runs playlist work on a background queue: loading a playlist file, expanding the current
 * playlist with tracks from string-array resources, and saving it back to a file. Each request
 * arrives as an Intent with an action and extras, and each outcome is reported as a local
 * broadcast carrying the filename, playlist id or status name. Every status change is written to
 * private shared preferences, so the static helpers can report progress to other components
 * without a service instance. The last loaded or expanded playlist is kept in a static field that
 * EXPAND and SAVE read. A CANCEL intent is acted on in onStartCommand, before it reaches the
 * queue.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * onHandleIntent runs on the IntentService worker thread, one intent at a time, while
 * onStartCommand and onDestroy run on the main thread; the fields they share are volatile for that
 * reason.
 */
public class Podcast_1606851347_16a7c9cb9d_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.ERROR";
    private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager";
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the value last written under KEY_STATUS; sendErrorBroadcast and the not-loaded
     * broadcast read it, so the status must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String KEY_STATUS = "STATUS";
    /**
     * Set by a CANCEL intent; LOAD and EXPAND handling check it in this service instance.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Static, so the playlist outlives this service instance; LOAD and EXPAND replace it on
     * success, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    public Podcast_1606851347_16a7c9cb9d_PlaylistManager() {
        super("Podcast_1606851347_16a7c9cb9d_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1606851347_16a7c9cb9d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the read is cancelled, fails, is stale, is not found or hits an I/O error.
     * A failed read sets ERROR_LOADING; after a cancelled read, the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        PlaylistStatus statusError;

        playlistFile = new Playlist.PlaylistFile();

        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                long age;

                playlistFile.load(this, filename);

                if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    return playlist;
                }

                // Example: now at 100,000 ms and a timestamp of 40,000 give an age of 60,000 ms.
                age = now - playlistFile.timestamp;

                // A file older than maxAge, or dated in the future, is stale
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                // Reached only for a file that is neither cancelled, failed nor stale; FRESH is
                // set only after the conversion returns.
                playlist = playlistFile.toPlaylist(this);

                setStatus(PlaylistStatus.FRESH);

                // AudioService is told before onHandleIntent sends the loaded broadcast.
                AudioService.onPlaylistLoaded(playlist);

                return playlist;
            }
            catch (FileNotFoundException fnfe) {
                statusError = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                statusError = PlaylistStatus.ERROR_LOADING;
            }

            // Reached only through one of the two catch blocks, so statusError is always set here.
            setStatus(statusError);
        }

        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null && prefs.contains(KEY_STATUS)) {
            // Stored values are enum names written by saveStatus, so valueOf turns them back into
            // the same constant.
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    /**
     * Every action constant in this class, broadcasts included, starts with this prefix, so a
     * receiver can match all of them by it; the extra keys do not share it.
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips the save and falls through
        // to ERROR_SAVING and an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new Playlist.PlaylistFile(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                sendSavedBroadcast(filename);

                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Reached on bad arguments or when save throws an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);

        sendErrorBroadcast(filename, null);
    }

    /**
     * Updates the in-memory field and the stored copy together, so the static readers and the
     * broadcasts see the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void sendSavedBroadcast(String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendLocalBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null) {
                ed.putString(key, playlistStatus.name());
                // commit writes synchronously, so the new status can be read back as soon as
                // setStatus returns.
                ed.commit();
            }
        }
    }

    private void sendLocalBroadcast(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The extra holds the status at the time of sending, which explains the error to the
        // receiver.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus ps = readStatus(context);

        // EXPANDING counts as loading here, and also as saving in isSaving, because an expand may
        // go on to save.
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus ps = readStatus(context);

        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A file operation is left running while the status is SAVING, so a save in progress is
        // not cut short when the service is destroyed.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isRunning() || playlistFile.isPending()) {
                playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
            }
        }

        if (playlistBuilder != null) {
            if (playlistBuilder.isRunning() || playlistBuilder.isPending()) {
                playlistBuilder.cancel();
            }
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
                // Without the extra, the default max age is one day: 24 * 3600 * 1000 = 86,400,000
                // ms.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation can come from the flag, the file reader or the builder; any of
                    // them turns the result into CANCELLED_LOADING, whatever loadPlaylist
                    // returned.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                    else if (playlist == null) {
                        final Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status explains the failure: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        sendLocalBroadcast(broadcastIntent);
                    }
                    else {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast is sent, so a receiver that calls
                            // getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            sendLocalBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
                else {
                    final String playlistId = playlist.id;
                    final String filename;
                    // The four resource ids name parallel string arrays; an id missing from the
                    // intent reads as 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Saving needs a filename that is not empty and the flag set; a null filename
                    // passes the empty check, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename = intent.getStringExtra(EXTRA_FILENAME)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist newPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // The builder is kept in a field so onStartCommand and onDestroy can
                            // cancel it while addTracks runs.
                            playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                            if (playlistBuilder != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);

                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlistBuilder.title = playlist.title;
                                playlistBuilder.author = playlist.author;
                                playlistBuilder.description = playlist.description;
                                playlistBuilder.imageUrl = playlist.imageUrl;

                                // The new playlist keeps the id, title, author, description and
                                // image URL of the current one and gains tracks from the four
                                // arrays.
                                newPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that reaches the builder during addTracks or build is reported as
                    // CANCELLED_EXPANDING, even if a playlist was produced.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                    }
                    else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the playlist as it was before expanding;
                        // currentPlaylist is replaced only on the next lines.
                        AudioService.onPlaylistExpanded(playlist);

                        if (newPlaylist != null) {
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = newPlaylist;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                            sendLocalBroadcast(broadcastIntent);
                        }

                        // The save runs after the expanded broadcast, so receivers hear of the
                        // expansion first and of the save or error after it.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; this first call marks the status even
                // before the arguments are checked.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // A cancel is handled here rather than in the queue, since the worker thread may be
            // busy with a load or expand that only a flag or a cancel call can stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
                }

                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                // stopSelf lets the service end once its queue is done, and onDestroy then cancels
                // any work still running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
