/*
 * An IntentService that loads, expands and saves a single shared playlist on its worker thread and
 * reports each outcome through local broadcasts. A caller starts it with an action intent, such as
 * the one from createLoadIntent, and onHandleIntent dispatches on the action. Load stores its
 * result in the static currentPlaylist, expand rebuilds that playlist from string-array resources,
 * and save writes currentPlaylist to a file. Cancel is acted on in onStartCommand on the main
 * thread by flagging and stopping the PlaylistFile or PlaylistBuilder the worker is using, which
 * is why those fields are volatile. Every status change is also written to SharedPreferences, so
 * the static readers such as readStatus and isLoading can query progress without a service
 * instance.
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

public class Podcast_1606850788_e9763d0339_PlaylistManager extends IntentService {
    /**
     * Playlist most recently loaded or expanded.
     */
    static private Playlist currentPlaylist;

    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and the not-loaded
     * broadcast read it to report why a request ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request in onStartCommand, and nothing here clears it, so it lasts for
     * the life of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * The loader or saver in use, kept in a field so that onStartCommand and onDestroy, on the
     * main thread, can cancel it while the worker thread runs it.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private LocalBroadcastManager localBroadcastManager;

    private static final String PACKAGE_NAME = "com.mivorio.dev22397.app142264";
    private static final String TAG = "PlaylistManager";
    private static final String PREF_NAME = PACKAGE_NAME + ".Podcast_1606850788_e9763d0339." + TAG;
    /**
     * 24*60*60*1000 = 86,400,000 ms, used only when a load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE = 24*60*60*1000; // 1 day

    private static final String PREFIX = PACKAGE_NAME + ".Podcast_1606850788_e9763d0339." + TAG + ".";
    /**
     * Extras use this shorter prefix without the Podcast segment, so receivers must read them with
     * exactly these keys rather than by building on getPrefix.
     */
    private static final String EXTRA_PREFIX = PACKAGE_NAME + "." + TAG + ".";
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String CATEGORY_DEFAULT = Intent.CATEGORY_DEFAULT;

    /**
     * Lets receivers build the action and broadcast names, which all start with PREFIX.
     */
    public static String getPrefix() {
        return PREFIX;
    }

    public Podcast_1606850788_e9763d0339_PlaylistManager() {
        // The name is handed to IntentService for its worker thread.
        super(Podcast_1606850788_e9763d0339_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent for loading a playlist, without a maximum age.
     *
     * @param ctx the Context
     * @param filename the full path to the playlist file
     * @return The Intent that can be passed to Context.startService(Intent).
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent retVal = new Intent(ACTION_LOAD, null, ctx, Podcast_1606850788_e9763d0339_PlaylistManager.class);
        retVal.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the freshness check in loadPlaylist; without this extra the
        // one-day default would apply.
        retVal.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return retVal;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE);

                com.mivorio.dev22397.app142264.Playlist pl = null;
                // A null or empty filename skips loading and reports ERROR_LOADING; the error
                // broadcast then carries no filename for null and an empty one for "".
                if (filename != null && !"".equals(filename)) {
                    pl = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over the result, so even a playlist that did load is
                    // thrown away and currentPlaylist stays as it was.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                            (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (pl != null){
                        if (pl != null) {
                            Intent msg = new Intent();
                            msg.setAction(BROADCAST_PLAYLIST_LOADED);
                            msg.addCategory(CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only on a successful load and before the
                            // broadcast, so a receiver calling getCurrentPlaylist sees the new
                            // playlist.
                            currentPlaylist = pl;
                            msg.putExtra(EXTRA_FILENAME, filename);
                            msg.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                            localBroadcastManager.sendBroadcast(msg);
                        }
                    }
                    else {
                        Intent msg = new Intent();
                        msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        msg.addCategory(CATEGORY_DEFAULT);
                        // The status is whatever loadPlaylist left. That is STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        msg.putExtra(EXTRA_STATUS, status.name());
                        msg.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(msg);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Reads the static once into a local, so a setCurrentPlaylist call during the
                // expansion does not change which playlist is expanded.
                final Playlist playlist = currentPlaylist;
                final String originalPlaylistId = playlist != null ? playlist.id : null;
                if (playlist != null) {
                    // All four ids must be supplied; with the default 0, getStringArray throws
                    // Resources.NotFoundException, which this method does not catch.
                    final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename is null, which passes this test, so with the flag set
                    // savePlaylist still runs and reports ERROR_SAVING; only an empty string turns
                    // saving off.
                    final boolean saveAfterExpanding = !"".equals(playlistFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // Checked before any work, so a cancel that arrived earlier stops the
                    // expansion without building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new builder keeps the id and title, the lines below copy the
                            // other metadata, and the tracks come from the four resource arrays.
                            playlistBuilder = new Playlist.PlaylistBuilder(
                                    playlist.id, playlist.title);
                            if (playlistBuilder != null) {
                                final String[] files = resources.getStringArray(filesResourceId);
                                final String[] titles = resources.getStringArray(titlesResourceId);
                                final String[] descriptions = resources.getStringArray(
                                        descriptionsResourceId);
                                final String[] trackTypes = resources.getStringArray(
                                        trackTypesResourceId);

                                playlistBuilder.author = playlist.author;
                                playlistBuilder.imageUrl = playlist.imageUrl;
                                playlistBuilder.description = playlist.description;
                                playlistBuilder.link = playlist.link;
                                expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                    // Checked after build, so a cancel that hit the builder while it ran discards
                    // the result and reports the original id.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before currentPlaylist is swapped for the expanded
                        // one, and it receives the playlist as it was before expansion.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            Intent msg = new Intent();
                            msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            msg.addCategory(CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            msg.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(msg);
                        }

                        // Saving runs after the expanded broadcast, so listeners get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR, and the final
                        // status is SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                }
                else {
                    // No playlist has been loaded or set, so there is no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; if none is, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancel requests are handled in onStartCommand.
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so every broadcast below has a manager to
        // send through.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load that is still running is cancelled, but a save in progress is left alone so the
        // file is not cut off partway.
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
                playlistFile.isRunning()) {
            playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        }
        // The builder is cancelled whether it is running or still pending.
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent is busy on the worker, so a
        // cancel takes effect at once instead of waiting in the queue behind the current job.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                this.stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent, where the cancel action does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist retVal = null;

        // A fresh PlaylistFile for each load, published in the field so that cancel and onDestroy
        // can reach it.
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so the age counts from when the load began.
                // With the default max age of 86,400,000 ms, a file stamped 90,000,000 ms earlier
                // is STALE and null is returned.
                final long currentTimeMillis = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load leaves the status at LOADING; onHandleIntent then sees
                // isCancelled and sets CANCELLED_LOADING.
                if (playlistFile.isCancelled()) { }
                else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else {
                    final long age = currentTimeMillis - playlistFile.timestamp;
                    // A negative age, from a timestamp later than now, counts as stale unless the
                    // age check is off.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        retVal = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears only of fresh loads, before the loaded broadcast goes
                        // out.
                        AudioService.onPlaylistLoaded(retVal);
                    } else {
                        retVal = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                retVal = null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                retVal = null;
            }
        }

        return retVal;
    }

    private void savePlaylist(final Playlist pl, final String filename) {
        // A missing playlist or a null or empty filename fails at once, without touching any file.
        if ((pl == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field with a save-mode file. While the status is SAVING, onDestroy
            // skips it, but a cancel request still sets its cancel mode.
            playlistFile = new Playlist.PlaylistFile(pl);
            if (playlistFile == null) {
            }
            else {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // The saved broadcast goes out only when save returns without an IOException.
                    broadcastSaved(filename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Reads the status that setStatus writes. It uses the same preference name, so any
     * ContextWrapper in the app can call it.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = contextWrapper.getSharedPreferences(
                PREF_NAME,
                Context.MODE_PRIVATE);
        if (settings != null) {
            String statusName = null;
            // A missing key leaves statusName null and gives UNKNOWN. A stored name that is not a
            // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
            if (settings.contains("STATUS")) {
                statusName = settings.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name());
            }

            retVal = statusName != null ? PlaylistStatus.valueOf(statusName) :
                    PlaylistStatus.UNKNOWN;
        }

        return retVal;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING also counts as loading here.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static com.mivorio.dev22397.app142264.Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replacing the playlist here changes what the next EXPAND or SAVE request works on.
     */
    static void setCurrentPlaylist(com.mivorio.dev22397.app142264.Playlist pl) {
        currentPlaylist = pl;
    }

    private void broadcastSaved(final String filename) {
        final Intent msg = new Intent();
        msg.setAction(BROADCAST_PLAYLIST_SAVED);
        msg.addCategory(CATEGORY_DEFAULT);
        msg.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(msg);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent msg = new Intent();
        msg.setAction(BROADCAST_ERROR);
        msg.addCategory(CATEGORY_DEFAULT);
        // Reports the status at the time of the call, so each caller sets the status first.
        msg.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            msg.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(msg);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences(
                PREF_NAME,
                Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is in place before the caller
                // goes on to broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Sets the status and caches it in preferences so that it survives state changes.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is set before the preference write, so broadcasts from this thread never wait
        // on storage to see the new value.
        this.status = status;
        saveStatus("STATUS", this.status);
    }

}
