/*
 * Owns one MediaPlayer at a time and a Playlist that a bound screen hands in or that a manager
 * delivers through a PendingIntent; commands and screen calls funnel into play, which releases the
 * old player, picks a source and prepares asynchronously. onPrepared, onCompletion and onError
 * then drive the state through setState, which mirrors it into the playlist, into the cache
 * service's status for the current uri, into a STATE_CHANGED broadcast and into the foreground
 * notification. The player callbacks and the once-a-second position ticker run on the main thread.
 */
package com.mivorio.dev22397.app142264;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * The player of the podcast screens. Screens bind it with START to hand over their playlist and
 * start it with PLAY, PAUSE, STOP, NEXT and PREVIOUS; it alone decides where an item plays from
 * (an asset, a local file, the cached copy, or the stream) and tells every screen what it does by
 * local broadcasts. It stays in the foreground while an item is preparing, playing or paused.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /** The player's state; the constant names are sent and parsed as text, so keep them as they are. */
    public enum PlaybackState { Playing, Paused, Preparing, Stopped }

    /**
     * Every action, extra and broadcast name starts with this prefix; the screens must build the
     * same strings to reach the service or to hear it.
     */
    private static final String PREFIX = "com.mivorio.dev22397.app142264.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
    private static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PREFIX + "extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    private static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    /** The screens' repeat choice, as they save it: REPEAT_MODE = RepeatMode.name(). */
    private static final String REPEAT_PREFERENCES = PREFIX + "SoundBoardActivity";
    private static final String CHANNEL_ID = "audio_playback";
    /**
     * One notification id for the player, so each startForeground replaces the previous
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * The ticker's period: a playing item reports its position about once a second.
     */
    private static final long POSITION_INTERVAL_MS = 1000;

    /**
     * The playlist that a PLAY for a playlist the service lacked waits for, by id, and the one
     * its manager has loaded. The managers' worker threads write loadedPlaylist, the main thread
     * takes it on the manager's PLAYLIST_LOADED broadcast, which follows onPlaylistLoaded.
     */
    private static volatile String pendingPlaylistId;
    private static volatile Playlist loadedPlaylist;

    /** Sent back as PLAYER_TYPE with every state change; the screens set it and act only on their own (2). */
    public int playerType;
    /** The index, in the playlist, of the item loaded in the player; -1 before the first. */
    public int currentIndex = -1;
    public PlaybackState state = PlaybackState.Stopped;

    /**
     * Bound to the main looper, so the ticker runs on the same thread that changes the state and
     * the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;
    private Playlist playlist;
    /** The screens' saved repeat choice; null until they have saved one. */
    private Playlist.RepeatMode repeatMode;
    private AudioItem currentItem = AudioItem.empty();
    private String nowPlayingText = "";
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release; getPosition and getDuration use it to
     * avoid touching an unprepared or released player.
     */
    private boolean prepared;
    /**
     * streaming and playingCachedFile are set by setSource for each item and are not cleared on
     * stop; isStreaming and isPlayingCachedFile mask them with hasTrack.
     */
    private boolean streaming;
    private boolean playingCachedFile;
    /** A position to go to once the item is prepared; -1 for none. */
    private int pendingSeek = -1;
    /**
     * Set by the screen that handed over its playlist: the service then plays cached copies and
     * keeps the current item's cache state in step with the player.
     */
    private boolean active;
    private AudioCacheService cacheService;
    /**
     * Where a PLAY that had to fetch its playlist first keeps its index, seek and title until the
     * list arrives.
     */
    private int pendingIndex;
    private int pendingSeekTo;
    private String pendingTitle;
    private BroadcastReceiver playlistReceiver;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder's serviceReference yields the cache service object; until then
            // cacheService is null, and every use tests for that.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // The ticker reschedules itself only while Playing, so any other state ends the chain
            // at its next run.
            if (state == PlaybackState.Playing) {
                broadcastPosition(getPosition());
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    /** Called by a playlist manager's worker after a fresh load; the manager's PLAYLIST_LOADED broadcast follows. */
    public static void onPlaylistLoaded(Playlist playlist) {
        // A load for another id, or one that arrives when nothing waits and pendingPlaylistId is
        // null, is dropped.
        if (playlist != null && playlist.id != null && playlist.id.equals(pendingPlaylistId)) {
            loadedPlaylist = playlist;
        }
    }

    /**
     * Called by a playlist manager's worker with the playlist it has just expanded. The screen
     * that asked for the expansion hands the new list over with setPlaylist; until then the
     * service keeps playing the item it has loaded.
     */
    public static void onPlaylistExpanded(Playlist source) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        String mode = getSharedPreferences(REPEAT_PREFERENCES, MODE_PRIVATE).getString("REPEAT_MODE", null);
        if (mode != null) {
            repeatMode = Playlist.RepeatMode.valueOf(mode);
        }
        // On Android 8 and later a notification needs its channel to exist, so the channel is made
        // here, before any setState can call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // BIND_AUTO_CREATE creates the cache service when needed; onDestroy undoes the binding.
        bindService(new Intent(PREFIX + "AudioCache.action.START", null, this, AudioCacheService.class),
                cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service, and the screens reach the service
        // object through it.
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks for onRebind when a screen binds again after all of them have
        // unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action and changes nothing.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // Missing extras keep the current player type and index; a seekTo of -1 means no seek.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, currentIndex);
            int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
            String title = intent.getStringExtra(EXTRA_TITLE);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            // The playlist is fetched only when the PLAY names one, brings a load intent, and the
            // service holds no list, an empty one, or one with another id; otherwise the index
            // plays from the list already held.
            if (playlistId != null && loadIntent != null
                    && (playlist == null || playlist.size() == 0 || !playlistId.equals(playlist.id))) {
                requestPlaylist(playlistId, intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX), loadIntent,
                        index, seekTo, title);
            } else {
                play(index, seekTo, title);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        } else if (ACTION_NEXT.equals(action)) {
            // NEXT plays only when the playlist reports an advance; otherwise nothing changes.
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex(), 0, null);
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                playlist.previous();
                // The new current index plays from 0; if previous left the index as it was, play
                // finds the same prepared item and restarts it from the start.
                play(playlist.getCurrentIndex(), 0, null);
            }
        }
        // Not sticky: a service the system kills is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels the ticker, releases the player, drops any waiting playlist request with its
        // receiver, and then unbinds the cache service.
        handler.removeCallbacks(positionUpdater);
        releasePlayer();
        clearPendingPlaylist();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /** The playlist the service plays, the very instance it was given; null before one is given. */
    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the screen's playlist, the same or another instance, without interrupting the item that plays. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            // The saved repeat mode overrides the list's own, and the list learns the current
            // player state at once.
            if (repeatMode != null) {
                playlist.repeatMode = repeatMode;
            }
            playlist.playbackState = state;
        }
    }

    public int getPlayerType() {
        return playerType;
    }

    /** A screen that hands over its playlist turns this on; the service alone chooses each item's source. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** Nothing is playing, paused or preparing. */
    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** An item is playing, paused or preparing. */
    public boolean hasTrack() {
        return state != PlaybackState.Stopped;
    }

    /** The title of the item that plays, or the no_track text when none does. */
    public String getNowPlayingText() {
        return hasTrack() ? nowPlayingText : getString(R.string.no_track);
    }

    /** The item loaded in the player; AudioItem.empty() before the first. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** In ms; -1 when no item is prepared. */
    public int getPosition() {
        // prepared is cleared before every release, so a true flag means player is set and
        // prepared.
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** In ms; -1 when no item is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** The item is prepared (playing or paused), so its position and duration are known. */
    public boolean isPrepared() {
        return prepared;
    }

    /** Seeks now when the item is prepared, else once it is. */
    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
            // The position is broadcast at once, so the screens' seek bars move without waiting
            // for the next tick.
            broadcastPosition(ms);
        } else {
            // onPrepared seeks only to values above 0, so a pending seek of 0 simply plays from
            // the start.
            pendingSeek = ms;
        }
    }

    /** The item plays from the network. */
    public boolean isStreaming() {
        return hasTrack() && streaming;
    }

    /** The item plays from a file on the device: a local file or the cached copy of a remote one. */
    public boolean isPlayingCachedFile() {
        return hasTrack() && playingCachedFile;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /** Completion follows this mode; it holds for every playlist the service is given. */
    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    /**
     * The cached copy of a remote item: asked of the bound cache service, or of the shared cache
     * map when none is bound. Null when there is no whole file.
     */
    static String findCachedFile(AudioCacheService cacheService, String uri) {
        String path = null;
        if (cacheService != null) {
            if (cacheService.isCached(uri)) {
                path = cacheService.getFilePath(uri);
            }
        } else {
            // Without a bound service only the map registered as "audio_cache.dat" is asked, and
            // only when such a map is registered.
            AudioCacheMap cache = AudioCacheService.findCache("audio_cache.dat");
            if (cache != null && cache.isCached(uri)) {
                path = cache.getFilePath(uri);
            }
        }
        // Example: a kept entry whose file was deleted still yields a path, but the exists check
        // turns it into null, so the item streams instead.
        return path != null && path.length() > 0 && new File(path).exists() ? path : null;
    }

    /**
     * Plays the item at index: a prepared item that is already loaded resumes (from seekTo when it
     * is 0 or more), any other is loaded and prepared first.
     */
    private void play(int index, int seekTo, String title) {
        // A list that has not played yet has no current track: playing it starts its play order.
        if (index == -1 && playlist != null && playlist.getCurrentIndex() == -1 && playlist.next(Playlist.AdvanceReason.MANUAL)) {
            index = playlist.getCurrentIndex();
        }
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            // A missing item ends the service only when nothing plays, so a bad PLAY never
            // interrupts the current item.
            broadcastError(getString(R.string.error_could_not_get_selected_item));
            if (isStopped()) {
                stopSelf();
            }
            return;
        }
        // Example: PLAY with the current index and seekTo -1 on a paused, prepared item resumes it
        // where it paused, and seekTo 0 restarts it; while the item is still preparing only the
        // seek is stored, and onPrepared starts it.
        if (index == currentIndex && item.isSameAs(currentItem) && (prepared || state == PlaybackState.Preparing)) {
            if (prepared) {
                if (seekTo >= 0) {
                    seekTo(seekTo);
                }
                start();
            } else if (seekTo >= 0) {
                pendingSeek = seekTo;
            }
            return;
        }
        // Every other case reloads from scratch: the old player is released before the cache state
        // of the item left behind is reset.
        releasePlayer();
        // The item left behind loses the playing state that this service wrote for it.
        if (active && cacheService != null && currentItem.uri != null && currentItem.uri.length() > 0
                && !currentItem.uri.equals(item.uri)) {
            CacheItem.CacheState left = cacheService.getStatus(currentItem.uri);
            if (left == CacheItem.CacheState.PLAYING || left == CacheItem.CacheState.STREAMING
                    || left == CacheItem.CacheState.PAUSED) {
                cacheService.setStatus(currentItem.uri, stoppedCacheState(currentItem.uri));
            }
        }
        playlist.setCurrentIndex(index);
        // Compared before currentIndex moves, so TRACK_CHANGED goes out only for a new index;
        // reloading the same index after a stop sends none.
        boolean trackChanged = index != currentIndex;
        currentIndex = index;
        currentItem = item;
        // Seeks of 0 or less are dropped, since a new player starts at 0 anyway.
        pendingSeek = seekTo > 0 ? seekTo : -1;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            setSource(item);
        } catch (IOException | RuntimeException e) {
            // fail stops playback and releases this new player, so a source error leaves the
            // service Stopped with an error broadcast.
            fail(getString(R.string.cannot_access_track, item.uri));
            return;
        }
        if (trackChanged) {
            Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            send(intent);
        }
        // The title extra wins, then the item's title, then its uri; NOW_PLAYING_TEXT_CHANGED goes
        // out only when the text actually changes.
        String text = title != null && title.length() > 0 ? title
                : item.title != null && item.title.length() > 0 ? item.title : item.uri;
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
        }
        // The state becomes Preparing before prepareAsync, so the foreground notification is up
        // while the player loads and a PAUSE sent meanwhile is recorded.
        setState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    /** Where the service alone decides where an item plays from. */
    private void setSource(AudioItem item) throws IOException {
        streaming = false;
        playingCachedFile = false;
        if (item.isAsset()) {
            String folder = playlist.folder;
            // An asset uri is relative to the playlist's folder; with no folder the uri is used as
            // the asset path itself.
            AssetFileDescriptor asset = getAssets().openFd(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri);
            try {
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            } finally {
                // MediaPlayer no longer needs the descriptor once setDataSource has returned, so
                // it is closed on success as well.
                asset.close();
            }
        } else if (item.isLocalFile()) {
            playingCachedFile = true;
            // A file: uri is turned into its path, and a plain path is used as given.
            player.setDataSource(item.uri.startsWith("file:") ? Uri.parse(item.uri).getPath() : item.uri);
        } else {
            // Live streams skip the cache; any other remote item plays its cached copy when
            // findCachedFile returns one, and streams from the uri otherwise.
            String cached = !item.isLiveStream() ? findCachedFile(cacheService, item.uri) : null;
            playingCachedFile = cached != null;
            streaming = cached == null;
            player.setDataSource(cached != null ? cached : item.uri);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // Only positive seeks are applied, and pendingSeek is reset either way so that a later
        // prepare never reuses it.
        if (pendingSeek > 0) {
            mediaPlayer.seekTo(pendingSeek);
        }
        pendingSeek = -1;
        // A PAUSE while preparing keeps the item paused at its start.
        if (state == PlaybackState.Paused) {
            broadcastPosition(getPosition());
        } else {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // What follows the last item is decided by the playlist through its repeat mode; when next
        // reports no advance, playback stops.
        if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            play(playlist.getCurrentIndex(), 0, null);
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail(getString(R.string.cannot_access_track, currentItem.uri));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void start() {
        player.start();
        setState(PlaybackState.Playing);
        // Removing first keeps a single ticker chain, and the direct run broadcasts the position
        // at once and schedules the next tick.
        handler.removeCallbacks(positionUpdater);
        positionUpdater.run();
    }

    private void pause() {
        // Pausing while preparing changes only the state; onPrepared then leaves the item paused.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        // A service that is Stopped or already Paused is left as it is.
        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
            setState(PlaybackState.Paused);
            if (prepared) {
                broadcastPosition(getPosition());
            }
        }
    }

    /** Stops at position 0 and lets the service end once no screen is bound. */
    private void stopPlayback() {
        releasePlayer();
        pendingSeek = -1;
        // setState(Stopped) leaves the foreground and removes the notification before stopSelf is
        // called.
        setState(PlaybackState.Stopped);
        // Position 0 is broadcast so that the screens reset their seek bars.
        broadcastPosition(0);
        stopSelf();
    }

    /** Stops, then reports the error, so that the screens show it after the stop. */
    private void fail(String message) {
        stopPlayback();
        broadcastError(message);
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionUpdater);
        // prepared is cleared first, so getPosition and getDuration stop using the player before
        // it is released.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Asks the playlist's manager to load it, and plays the index once it has arrived. */
    private void requestPlaylist(String playlistId, String managerPrefix, PendingIntent loadIntent, int index,
            int seekTo, String title) {
        // Only one request waits at a time: an earlier request's receiver and pending id are
        // dropped.
        clearPendingPlaylist();
        pendingPlaylistId = playlistId;
        pendingIndex = index;
        pendingSeekTo = seekTo;
        pendingTitle = title;
        // The manager's broadcasts start with the manager's own prefix, which the PLAY intent
        // supplied.
        final String loadedAction = managerPrefix + "broadcast.PLAYLIST_LOADED";
        IntentFilter filter = new IntentFilter(loadedAction);
        filter.addAction(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(managerPrefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Playlist loaded = loadedPlaylist;
                boolean arrived = loadedAction.equals(intent.getAction());
                // A PLAYLIST_LOADED with no matching loaded list is ignored, and the receiver
                // stays registered for the next broadcast.
                if (arrived && (loaded == null || !loaded.id.equals(pendingPlaylistId))) {
                    return;
                }
                clearPendingPlaylist();
                if (arrived) {
                    // The fetched list is taken as if a screen had handed it over: active is set,
                    // so cache states follow the player.
                    setPlaylist(loaded);
                    active = true;
                    play(pendingIndex, pendingSeekTo, pendingTitle);
                } else {
                    // PLAYLIST_NOT_LOADED and ERROR both end the wait with one error message, and
                    // the service ends only when nothing plays.
                    broadcastError(getString(R.string.error_no_playlist));
                    if (isStopped()) {
                        stopSelf();
                    }
                }
            }
        };
        // Registered before the load intent is sent, so a reply that comes at once is not missed.
        broadcastManager.registerReceiver(playlistReceiver, filter);
        try {
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled load intent drops the wait and reports that there is no playlist,
            // without stopping the service.
            clearPendingPlaylist();
            broadcastError(getString(R.string.error_no_playlist));
        }
    }

    private void clearPendingPlaylist() {
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing the static id makes onPlaylistLoaded ignore any loads that arrive later.
        pendingPlaylistId = null;
        loadedPlaylist = null;
    }

    /** A stopped item's cache state: DOWNLOADED while the cache keeps its file, else STOPPED. */
    private CacheItem.CacheState stoppedCacheState(String uri) {
        // Callers check that cacheService is bound before calling this.
        return cacheService.isCached(uri) ? CacheItem.CacheState.DOWNLOADED : CacheItem.CacheState.STOPPED;
    }

    /** Tells the screens and the playlist, and keeps the service in the foreground while an item is loaded. */
    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            playlist.playbackState = state;
        }
        // The screens read the cache state before the player's: it follows the player while active.
        if (active && cacheService != null && currentItem.uri != null && currentItem.uri.length() > 0
                && state != PlaybackState.Preparing) {
            // Example: Playing maps to STREAMING while streaming and PLAYING otherwise, Paused
            // maps to PAUSED, and Stopped maps to DOWNLOADED when the cache keeps the file, else
            // STOPPED; Preparing writes nothing.
            cacheService.setStatus(currentItem.uri, state == PlaybackState.Paused ? CacheItem.CacheState.PAUSED
                    : state == PlaybackState.Stopped ? stoppedCacheState(currentItem.uri)
                    : streaming ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        // The state goes as its constant name, with the player type and the current item, so each
        // screen can tell which player and which item it concerns.
        intent.putExtra(PREFIX + "extra.STATE", state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        intent.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem);
        send(intent);
        if (state == PlaybackState.Stopped) {
            // true removes the notification as well as leaving the foreground.
            stopForeground(true);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
    }

    private Notification buildNotification() {
        // Preparing counts as playing here: the notification shows Pause and cannot be swiped away
        // until the item is paused.
        boolean playing = state != PlaybackState.Paused;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setContentText(playlist != null ? playlist.title : null)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true).setShowWhen(false).setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.previous), getServiceIntent(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.pause : R.string.play), getServiceIntent(playing ? ACTION_PAUSE : ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.next), getServiceIntent(ACTION_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.stop), getServiceIntent(ACTION_STOP));
        if (playlist != null) {
            // A list that its manager built or read back has no class name: each podcast's episode
            // screen is named after the podcast.
            String episodeScreen = playlist.detailActivityClassName != null ? playlist.detailActivityClassName
                    : getPackageName() + "." + playlist.ownerName + "_Episode";
            Intent intent = new Intent().setClassName(this, episodeScreen)
                    .putExtra("TRACK_INDEX", currentIndex).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose
            // TRACK_INDEX is replaced on each rebuild.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    private PendingIntent getServiceIntent(String action) {
        // The service intents differ only by action, which is enough to keep them apart under the
        // same request code 0.
        return PendingIntent.getService(this, 0, new Intent(action, null, this, AudioService.class),
                PendingIntent.FLAG_IMMUTABLE);
    }

    private void broadcastPosition(int position) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.putExtra(PREFIX + "extra.SEEK_POSITION", position);
        // The uri goes with the position so that a screen can ignore reports about another item.
        intent.putExtra(PREFIX + "extra.FILE", currentItem.uri);
        send(intent);
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        send(intent);
    }

    private void send(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
        // to match it.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }
}
