/*
 * Shows one podcast episode from a playlist and lets the user play, pause, rewind, stream,
 * download or delete it through a bound AudioService and AudioCacheService. The playlist comes
 * from the playlist manager or is adopted from the audio service, and trackIndex picks the item
 * that loadTrack puts into the views. User actions go to playTrack or pausePlayback, which send
 * intents to the audio service, or go straight to the cache service for downloads. onStart binds
 * both services and registers three local broadcast receivers, and onStop undoes all of it, so
 * between those two calls every service and receiver field is null. The receivers keep the seek
 * bar, buttons, status text and menu items matching service events.
 */
package com.mivorio.dev22397.app142264;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/**
 * Detail screen for a single episode, called by index into the playlist. Its fields hold the bound
 * services, the cached views and menu items, and the playlist and index being shown. The menus and
 * receivers read and update all of these.
 */
public class Podcast_1606850564_bb626af160_Episode extends MivorioActivity {

    /**
     * Static, so every instance of this screen shares it. It gates the download entries in both
     * the options menu and the context menu. It is read in this class but never assigned.
     */
    private static boolean downloadEnabled = true;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606850564_bb626af160_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    /**
     * Shared checker used by isParentReachable to decide whether the parent screen named by the
     * "material" key can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    private LocalBroadcastManager broadcastManager;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop. Many paths test
     * audioService for null directly instead of this flag.
     */
    private boolean serviceBound;
    private boolean cacheBound;
    /**
     * Set just before bindService so a second onStart cannot issue a duplicate bind while the
     * first is still outstanding. It is cleared in onStop only when the bind actually completed.
     */
    private boolean autoBindPending;
    /**
     * Does the same job as autoBindPending, but for the cache-service binding.
     */
    private boolean cacheBindPending;
    /**
     * -1 means the title id has not been resolved yet.
     */
    int titleId = -1;

    /**
     * Index into playlist of the episode on screen, with -1 while none is loaded. loadTrack
     * changes it only after getItem returns an item, and onCreate restores it from the saved
     * "Track" value.
     */
    private int trackIndex = -1;
    /**
     * May be swapped for the audio service's own Playlist instance when both describe the same
     * playlist. Shown state and service state then live in one object.
     */
    private Playlist playlist;

    private TextView statusText;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ProgressBar downloadProgress;
    /**
     * Flips on each blinker tick. It decides whether the next tick shows or hides the current-time
     * text.
     */
    private boolean timeVisible;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Last toolbar background colour reported by the theme swatch. It is also painted onto the
     * controls and header layouts.
     */
    private int toolbarColor;

    /**
     * These fields stay null until onCreateOptionsMenu runs, so every method that changes their
     * visibility checks for null first.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * When true the share entry is forced onto the toolbar as an icon. When false it is removed
     * from the menu.
     */
    private boolean showShareItem = true;

    /**
     * Starts as STREAM and is replaced by the saved preference in each onStart. Play clicks and
     * context item 15 use it.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Created when the activity is constructed, so its Runnables run on that thread. The DELETED
     * receiver uses it to restore the status text later.
     */
    private final Handler handler = new Handler();

    /**
     * Tint for the buttons and time/status texts. applyAccentColor overwrites it with a theme or
     * swatch colour.
     */
    private int accentColor =  0xDFFFFFFF;
    /**
     * A single listener instance for each action. updatePlayPauseButtons swaps them on the buttons
     * container.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Plays the shown episode in the mode chosen in preferences.
            playTrack(playbackMode);
            getActivityTitleForAnalytics();
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Pauses only when the service's current item is this episode. Otherwise the click
            // does nothing.
            pausePlayback();
        }
    }

    /**
     * Reconciles this screen's playlist with the one the audio service already holds once the
     * binding arrives.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder only carries a reference. If get() returns null the connection is left
            // unmarked and serviceBound stays false.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            if (audioService == null) return;
            serviceBound = true;
            // The first real seek-bar refresh after binding, since the call made in onStart
            // returns early while audioService is still null.
            updateSeekBar();
            // Three cases follow. If the service has no playlist, ours is pushed. If it holds the
            // same playlist, its instance is adopted. If it holds another playlist that is not
            // preparing, playing or paused, ours replaces it. A different playlist that is still
            // active is left running.
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                } else if (servicePlaylist.playbackState != AudioService.PlaybackState.Preparing &&
                        servicePlaylist.playbackState != AudioService.PlaybackState.Playing &&
                        servicePlaylist.playbackState != AudioService.PlaybackState.Paused) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Rebuilds the menu so the go-to-track and cache entries reflect the service just
                // bound.
                supportInvalidateOptionsMenu();
                // If the service is paused on this very episode, the time text stops blinking so
                // the paused position stays readable.
                if (audioService != null &&
                        playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem trackPlaylistItem = playlist.getCurrentItem();
                    AudioItem trackServiceItem = audioService.getCurrentItem();
                    if (trackPlaylistItem != null && trackPlaylistItem.isSameAs(trackServiceItem)) {
                        stopBlinking();
                    }
                }
            } else {
                // With no local playlist, the service's playlist is taken over only when it uses
                // player type 2 and its owner matches this activity. The owner matches when the
                // stored class name equals this one or the owner name appears inside it.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null &&
                        servicePlaylist.size() > 0 &&
                        audioService.getPlayerType() == 2) {
                    String activityName = Podcast_1606850564_bb626af160_Episode.this.getClass().getName();
                    if (activityName.equals(servicePlaylist.detailActivityClassName) || activityName.contains(servicePlaylist.ownerName)) {
                        playlist = servicePlaylist;
                        // Shows whichever item the adopted playlist is currently on.
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service dies unexpectedly. It is not called for a normal unbind,
            // which onStop handles.
            serviceBound = false;
            audioService = null;
        }
    };
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * On connect, selects and preloads the cache files and then brings the status, seek position
     * and cache menu entries up to date for the shown episode.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            // Marked bound before the null check, so a null reference still counts as bound and
            // onStop will still unbind it.
            cacheBound = true;
            if (audioCacheService != null) {
                // The shared cache file is selected first, then the podcast-specific file is
                // preloaded. onStart repeats the same pair when the service is already bound.
                audioCacheService.selectFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1606850564_bb626af160_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        // Restores the saved seek position only when the service is not on this
                        // episode. When it is, updateSeekBar's live position is kept instead of a
                        // stale stored value.
                        boolean playing = false;
                        if (audioService != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex) {
                            playing = true;
                        }
                        if (!playing) {
                            restoreSeekProgress(item.uri);
                        }
                    }

                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only the reference. cacheBindPending stays set, so onStart will not rebind
            // until onStop resets it.
            cacheBound = false;
            ((Podcast_1606850564_bb626af160_Episode)Podcast_1606850564_bb626af160_Episode.this).audioCacheService = null;
        }
    };
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private FileDownloaderReceiver fileDownloadReceiver;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with this activity and the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity class names come from a string-array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that the base class installs during onCreate.
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The base class installs the layout through setContentView(), so the findViewById calls
        // below can find their views.
        super.onCreate(bundle);

        // Receivers are registered with this local manager, so they only hear broadcasts sent
        // inside the app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1606850564_bb626af160_activity_title);

        {
            // Swaps the controls placeholder for the episode controls layout. With NO_ID, the
            // inflated root keeps the id from its own layout instead of taking one from the stub.
            ViewStub stub = findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.episode_controls);
                stub.setInflatedId(View.NO_ID);
                View view = stub.inflate();
                if (view == null) {
                    stub.setVisibility(View.GONE);
                }
            }

            // Each button is looked up only when not already cached. Each is registered for the
            // context menu, so a long press opens the menu built in onCreateContextMenu.
            if (playButton == null) {
                playButton = findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setOnClickListener(playClickListener);
                registerForContextMenu(playButton);
            }
            if (pauseButton == null) {
                pauseButton = findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setOnClickListener(pauseClickListener);
                registerForContextMenu(pauseButton);
            }
            if (buttonsView == null) {
                buttonsView = findViewById(R.id.buttons);
            }
            if (buttonsView != null) {
                registerForContextMenu(buttonsView);
            }

        }

        // Resolved once per instance, since -1 means not yet looked up. loadTrack later uses it to
        // get the title.
        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160");
        }

        // A saved state brings back the last shown index. A track is loaded here only if a
        // playlist is already set; otherwise onStart loads it from the restored trackIndex.
        if (bundle != null) {
            trackIndex = bundle.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        // When a playlist exists but no index was restored, the index comes from the launching
        // intent's TRACK_INDEX extra, with -1 when it is absent.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1606850564_bb626af160_PlaylistManager.getLoadedPlaylist();
                loadTrack(index);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // 0xFFFFFFFF is the "no colour yet" value, which makes applyAccentColor resolve the tint
        // from the toolbar theme.
        applyAccentColor(0xFFFFFFFF);
    }

    /**
     * Called with the colours taken from the toolbar swatch. A background equal to 0xFFFFFFFF is
     * ignored, while the text colour is always passed on.
     */
    @Override
    protected void onToolbarSwatchReady(int colorBackground, int colorText) {
        if (colorBackground != 0xFFFFFFFF) {
            toolbarColor = colorBackground;
            {
                LinearLayout musicControlsLayout = findViewById(R.id.music_controls);
                if (musicControlsLayout != null) {
                    musicControlsLayout.setBackgroundColor(toolbarColor);
                }
                LinearLayout contentLayout = findViewById(R.id.episode_header);
                if (contentLayout != null) {
                    contentLayout.setBackgroundColor(toolbarColor);
                }
            }
        }
        applyAccentColor(colorText);
    }

    /**
     * Picks the tint and applies it to the buttons and texts. When the colour is 0xFFFFFFFF it is
     * looked up from the toolbar_theme attribute. If that attribute resolves to 0, accentColor
     * keeps its earlier value.
     */
    private void applyAccentColor(int color) {
        if (color == 0xFFFFFFFF) {
            int attr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (attr != 0) {
                color = ThemeUtils.getToolbarTextColor(this, attr);
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        {
            // These locals shadow the fields of the same name, so the cached fields are neither
            // read nor updated here.
            ImageView playButton = findViewById(R.id.play);
            if (playButton != null) {
                // SRC_IN replaces the icon's colour with the tint and keeps its shape.
                playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }
            ImageView pauseButton = findViewById(R.id.pause);
            if (pauseButton != null) {
                pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }
            TextView currentTimeText = findViewById(R.id.time_current);
            if (currentTimeText != null) {
                currentTimeText.setTextColor(accentColor);
            }

            TextView statusText = findViewById(R.id.status_text);
            if (statusText != null) {
                statusText.setTextColor(accentColor);
            }

            TextView totalTimeText = findViewById(R.id.time_total);
            if (totalTimeText != null) {
                totalTimeText.setTextColor(accentColor);
            }

            TextView trackText = findViewById(R.id.track_text);
            if (trackText != null) {
                trackText.setTextColor(accentColor);
            }
            TextView dateText = findViewById(R.id.date_text);
            if (dateText != null) {
                dateText.setTextColor(accentColor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the track, reads the player preference, binds both services, registers the receivers
     * and refreshes the seek bar, in that order.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The manager's playlist is used only when none is held, so a playlist adopted from the
        // service survives a stop and start.
        if (playlist == null) {
            playlist = Podcast_1606850564_bb626af160_PlaylistManager.getLoadedPlaylist();
        }

        if (playlist != null) {
            int index;
            // A known trackIndex wins over the intent extra. This way, returning to the screen
            // shows the episode last displayed rather than the one first launched.
            if (trackIndex != -1) {
                index = trackIndex;
                loadTrack(index);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }

        playbackMode = PodcastPreferences.getPlayerType(this);

        // Binds with the START action and player type 2. BIND_AUTO_CREATE creates the service if
        // needed, and onServiceConnected finishes the setup.
        if (!serviceBound && !autoBindPending) {
            autoBindPending = true;
            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, so it keeps running for downloads after
        // onStop unbinds. BIND_IMPORTANT asks the system to treat it at this screen's priority.
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            startService(serviceIntent);
            bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1606850564_bb626af160_cache.dat");
        }

        // Each receiver is created only when null. onStop nulls all three, so each start registers
        // exactly one of each.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (fileDownloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloadReceiver = new FileDownloaderReceiver();
            if (fileDownloadReceiver != null) {
                broadcastManager.registerReceiver(fileDownloadReceiver, filter);
            }
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }
        // Usually returns early because the audio service has not connected yet.
        // onServiceConnected repeats the call.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cache is asked to save before the reference is cleared below. Saved seek positions
        // survive the stop.
        AudioCacheService.requestSave(this, audioCacheService);

        // Unbinding happens only after a completed connection. The pending flags are reset so the
        // next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            autoBindPending = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            audioCacheService = null;
        }

        // Receivers are removed so no broadcast reaches a stopped screen. The fields are nulled so
        // onStart registers fresh ones.
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (fileDownloadReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloadReceiver);
            fileDownloadReceiver = null;
        }

        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // These two view references are dropped. progressUpdater then stops at its null check, and
        // later lookups find the views again.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles a relaunch of this running activity with a new index. Without setIntent, getIntent
     * in a later onStart would still return the old extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            // The held playlist is replaced only when the manager has one loaded, so a null there
            // keeps the current playlist.
            Playlist loadedPlaylist = Podcast_1606850564_bb626af160_PlaylistManager.getLoadedPlaylist();
            if (loadedPlaylist != null) {
                playlist = loadedPlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            // An intent without TRACK_INDEX leaves the shown episode unchanged.
            if (index != -1) {
                loadTrack(index);
            }
        }
    }

    /**
     * Inflates the menu and keeps the four entries whose visibility changes at runtime. Their
     * initial state is then set by onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The base overload takes the inflater and a flag as well as the menu.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Runs each time the menu is invalidated. It recomputes every dynamic entry from the current
     * playlist and service state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                // Go-to-track shows when the service plays this playlist but is on another
                // episode. For example, a shown index of 3 with a current index of 5 makes it
                // visible, while a current index of 3 or -1 hides it.
                boolean currentTrack = (isPlaying && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
                gotoTrackItem.setVisible(currentTrack);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        // Download shows for a downloadable item that is not cached and whose cache state is not
        // queued, downloading, downloaded or playing. Cancel shows while it is queued or
        // downloading. Delete shows once the item is cached.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentFileUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = (item != null &&
                    item.isDownloadable() &&
                    !audioCacheService.isCached(uri));
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable &&isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable &&isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFileUri()));
            }
        } else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Cases that do their own work return true at once. The preferences and share cases break out
     * of the switch to launch the intent they built.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Playlist currentPlaylist;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Go-to-track shows the episode the playlist marks as current, or a toast when
                // there is no playlist or no current index.
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return true;
                }

                int index = playlist.getCurrentIndex();
                if (index == -1) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    return true;
                }

                loadTrack(index);
                return true;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;

            case R.id.share:
                // Builds the share text as title, an optional bracket of artist, album and date,
                // then the episode URI. For example, title "Ep 1", artist "A" and no album give
                // "Ep 1 (A, <short date>) <uri>".
                String episodeText = "";
                String shareText = getTitle().toString();
                if (playlist != null) {
                    AudioItem loadedTrack = playlist.getItem(this.trackIndex);
                    if (loadedTrack != null) {
                        String title = loadedTrack.title;
                        String artist = loadedTrack.artist;
                        String album = loadedTrack.album;
                        String date = loadedTrack.date;
                        boolean hasArtist = (artist != null) && (artist.length() > 0);
                        boolean hasAlbum = (album != null) && (album.length() > 0);
                        boolean hasDate = (date != null) && (date.length() > 0);
                        // Inside the bracket, artist comes first, album follows after ", ", and
                        // the date is added last only if DateParser can parse it. An unparsable
                        // date is dropped.
                        if (hasArtist || hasAlbum|| hasDate) {
                            title = title + " (";
                            if (hasArtist) {
                                title = title + artist;
                                if (hasAlbum) title = title + ", " + album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) title = title + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (hasAlbum) {
                                title = title + album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) title = title + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) title = title + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                            title = title + ")";
                        }
                        // The URI is always added after a space, even when no bracket was written.
                        title = title + " ";
                        title = title + loadedTrack.uri;
                        episodeText = title;
                    }
                    // Once a playlist exists this replaces the title fallback. When the index has
                    // no item, the shared text is therefore empty.
                    shareText = episodeText;
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The listening_to resource formats the final message around the built text.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                break;

            // Rewind works only when the service holds this playlist. It seeks the service to 0
            // and saves progress 0 for the playlist's current item.
            case R.id.rewind:
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        currentPlaylist = this.playlist;
                        if (currentPlaylist != null) {
                            AudioItem currentTrack = currentPlaylist.getCurrentItem();
                            if (currentTrack != null) {
                                audioCacheService.setProgress(currentTrack.uri, 0);
                            }
                        }
                    }
                    // The on-screen bar is reset only if the service is on this episode. Rewinding
                    // another track leaves this bar alone.
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case R.id.stop:
                if (isServicePlayingPlaylist()) {
                    // Stop goes through startService with the STOP action rather than a direct
                    // call on the bound service.
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;

            case R.id.download:
                // When bound, the download is started directly on the cache service. Otherwise the
                // same request is sent as a DOWNLOAD intent with autoplay off, which also starts
                // the service.
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentFileUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                // Cancel only works while bound. There is no intent fallback here.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUri());
                }
                return true;

            case R.id.delete:
                // Delete follows the download pattern: a direct call when bound, or a DELETE
                // intent when not.
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentFileUri());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
        startActivity(intent);
        return true;
    }

    /**
     * Builds the long-press menu for the buttons. Its fixed ids 11 to 19 are matched by
     * onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) return;

        // The header is always set. Entries are added only when the cache service and a playlist
        // are both present.
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // This branch is for a downloadable episode that is not cached yet. Download-and-play
            // and download require the global switch and a state that allows downloading.
            if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentFileUri())) {
                if (downloadEnabled && isDownloadable(getCurrentFileUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFileUri())) addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

                String uri = getCurrentFileUri();
                CacheItem.CacheState state;
                // Stream is offered unless the cache state is streaming, downloading, downloaded,
                // playing or paused. The state is read once and the result is reused in each
                // comparison.
                if (audioCacheService != null &&
                        (state = audioCacheService.getStatus(uri)) != CacheItem.CacheState.STREAMING &&
                        state != CacheItem.CacheState.DOWNLOADING &&
                        state != CacheItem.CacheState.DOWNLOADED &&
                        state != CacheItem.CacheState.PLAYING &&
                        state != CacheItem.CacheState.PAUSED) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }

                // Pause needs the service on this episode and playing. Stop is also allowed while
                // paused.
                if (isCurrentTrackPlaying() && audioService.isPlaying()) addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            } else {
                if (audioService == null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                } else {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    if (isCurrentTrackPlaying() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }

            // Rewind is offered once the bar has moved past 0. Delete is offered whenever the file
            // is cached.
            if (seekBar != null && seekBar.getProgress() > 0) addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            if (audioCacheService.isCached(getCurrentFileUri())) addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Adds an entry only when its id is not already in the menu, so a repeated call leaves one
     * entry. All entries use group 0 and order 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
        MenuItem item = menu.findItem(id);
        if (item == null) menu.add(0, id, 0, resourceId);
    }

    /**
     * Acts on the long-press entries by id. Cases that break fall through to the analytics call,
     * while cases that return true skip it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentFileUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUri());
                }
                return true;

            // Download-and-play builds a PendingIntent that will start playing this episode. It
            // uses a fresh request code so it is not merged with an earlier PendingIntent built
            // from an equal intent.
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1606850564_bb626af160.buildPlayPendingIntent(this, playlist, trackIndex, track.title, requestCode);

                        // Without a binding, the download goes as an intent carrying AUTOPLAY true
                        // and the PendingIntent. With a binding, the same PendingIntent goes to
                        // startDownload.
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUri());
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                            break;
                        }
                        audioCacheService.startDownload(getCurrentFileUri(), false, true, pendingIntent);
                        break;
                    }
                }
                return true;

            case 14:
                // Streams regardless of the preferred mode.
                playTrack(PlayerType.STREAM);
                break;

            case 15:
                // Plays using the mode from preferences, as the play button does.
                playTrack(playbackMode);
                break;

            // Rewind repeats the options-menu rewind: seek to 0, save progress 0, and reset the
            // bar only for this episode.
            case 18:
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null) {
                            audioCacheService.setProgress(currentTrack.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case 16:
                // Pause is sent only when the service is on this episode, and pausePlayback checks
                // the same condition again.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;

            case 17:
                if (isServicePlayingPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;

            case 19:
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentFileUri());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
        getActivityTitleForAnalytics();

        return true;
    }

    /**
     * Starts playback of the shown episode. Local files, assets and live streams play directly.
     * Downloadable items play from cache or by streaming, or are downloaded first when the mode is
     * not STREAM.
     */
    private void playTrack(PlayerType playerType) {
        // An invalid index or a missing playlist does nothing, with no message to the user.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // The service is given this playlist and marked active before any PLAY intent, so the
        // TRACK_INDEX extra refers to this playlist.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }

        // Local items, items without a source and live streams play straight away. Downloadable
        // items go through the cache. Either way the saved progress is set to the SEEK_TO value
        // before the service starts, so both agree.
        if (item.isLocalFile() || item.isAsset() || item.isLiveStream()) {
            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
            serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            // The bar position becomes the start position, so a spot the user dragged to before
            // playing is honoured.
            int seekTo = getSeekProgress();
            serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
            if (audioCacheService != null) {
                audioCacheService.setProgress(item.uri, seekTo);
            }
            setStatusFromState(CacheItem.CacheState.PLAYING);
            startAndBind(serviceIntent);
        } else if (!item.isLiveStream() && item.isDownloadable()) {
            if (audioCacheService != null) {
                // A cached file plays through the same PLAY intent. The status reads STREAMING
                // only if the service is already streaming this very file, and otherwise PLAYING.
                if (audioCacheService.isCached(item.uri)) {
                    Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekProgress();
                    serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                    audioCacheService.setProgress(item.uri, seekTo);
                    setStatusFromState(
                            (audioService != null &&
                                    isCurrentFile(audioService.getCurrentItem().uri) &&
                                    audioService.isStreaming()
                            ) ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                    startAndBind(serviceIntent);
                } else if (playerType == PlayerType.STREAM) {
                    Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekProgress();
                    serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                    audioCacheService.setProgress(item.uri, seekTo);
                    setStatusFromState(
                            (audioService != null &&
                                    isCurrentFile(audioService.getCurrentItem().uri) &&
                                    audioService.isPlayingCachedFile()
                            ) ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                    startAndBind(serviceIntent);
                } else if (isDownloadable(item.uri)) {
                    String uri = item.uri;
                    if (uri != null && uri.length() > 0) {
                        // Storage is checked before the download starts, and a toast explains
                        // whichever step fails.
                        if (StorageUtils.isStorageAvailable()) {
                            audioCacheService.setProgress(item.uri, getSeekProgress());
                            if (!audioCacheService.startDownload(uri, true)) {
                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // A downloadable item cannot be played at all without the cache service, so the
                // user is told instead.
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Marks the episode PAUSED in the cache before sending PAUSE. The saved status then matches
     * what the service will report.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean playing = (playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.currentIndex == trackIndex);
            if (playing) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentFileUri(), CacheItem.CacheState.PAUSED);
                }
                startService(new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
            }
        }
    }

    /**
     * STOPPED and READY clear the status line. Every other state shows its own label.
     */
    private void setStatusFromState(CacheItem.CacheState state) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Used for free text such as buffering, deletion and error messages that have no cache state.
     */
    private void setStatusMessage(String text) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Returns the bar position, in the same units as seekTo and service positions, or 0 when the
     * bar is missing.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Applies the saved position only when it is above 0. A zero or missing value leaves the bar
     * as it was.
     */
    private void restoreSeekProgress(String uri) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getProgress(uri);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTimeText(TimeFormatter.formatTime(progress));
            }
        }
    }

    /**
     * Compares against the playlist's own current index, not the service's, and does not check
     * that the service holds this playlist.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True only when the bound service holds this playlist and its current index is the shown
     * episode.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex;
    }

    /**
     * Weaker than isCurrentTrackPlaying: the service just has to hold this playlist, on any
     * episode.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * URI of the shown episode, or an empty string when no playlist or item is loaded.
     */
    private String getCurrentFileUri() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Null and empty URIs never match, so a broadcast without a file is ignored.
     */
    private boolean isCurrentFile(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentFileUri());
    }

    /**
     * False while unbound. Otherwise any state except queued, downloading, downloaded or playing
     * counts as downloadable, including NONE.
     */
    private boolean isDownloadable(String uri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheState state = audioCacheService.getStatus(uri);
        return state != CacheItem.CacheState.QUEUED &&
                state != CacheItem.CacheState.DOWNLOADING &&
                state != CacheItem.CacheState.DOWNLOADED &&
                state != CacheItem.CacheState.PLAYING;
    }

    private boolean isDownloading(String uri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheState state = audioCacheService.getStatus(uri);
        return state == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Only a queued or downloading file can be cancelled.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheState state = audioCacheService.getStatus(uri);
        return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Falls back to NONE when the cache service is not bound.
     */
    private CacheItem.CacheState getCacheStatus(String uri) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(uri);
        }
        return CacheItem.CacheState.NONE;
    }

    /**
     * Gives the cache state unless it is NONE or the service is unbound, in which case the
     * fallback is used. For example, DOWNLOADING passes through, while NONE with a fallback of
     * PLAYING returns PLAYING.
     */
    private CacheItem.CacheState getCacheStatusOr(String uri, CacheItem.CacheState defaultState) {
        CacheItem.CacheState state = (audioCacheService == null ? CacheItem.CacheState.NONE : audioCacheService.getStatus(uri));
        if (state != CacheItem.CacheState.NONE) {
            return state;
        }
        return defaultState;
    }

    /**
     * Looks the bar up lazily and caches it. onStop clears the cache so the view is found again
     * later.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Shows the episode at index and makes it current. An index with no item is ignored, which
     * keeps the previous episode and trackIndex.
     */
    private void loadTrack(int index) {
        if (playlist == null) {
            return;
        }
        AudioItem track = playlist.getItem(index);
        if (track == null) {
            return;
        }

        trackIndex = index;
        String title = track.title;
        String description = track.description;
        // The artist section is always hidden on this screen
        String artist = "";
        String date = track.date;
        String dateText = "";
        // A parsable date becomes a relative span measured from now with minute resolution. An
        // unparsable date is shown as written.
        if (date != null && date.length() > 0) {
            Date parsedDate = DateParser.parse(date);
            Date now = new Date();
            if (parsedDate != null) {
                dateText = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateText = date;
            }
        }

        TextView titleTextView = findViewById(R.id.title_text);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }

        TextView trackTextView = findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The position text is 1-based. Index 0 in a playlist of 5 items is formatted with 1
            // and 5.
            String track_of_series_format = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackTextView != null) {
                trackTextView.setText(track_of_series_format);
                trackTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackTextView != null) {
                trackTextView.setVisibility(View.GONE);
            }
        }

        TextView dateTextView = findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (dateTextView != null) {
                dateTextView.setText(dateText);
                dateTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateTextView != null) {
                dateTextView.setVisibility(View.GONE);
            }
        }

        // A null description shows the no_description text, while an empty one is shown empty.
        TextView descriptionTextView = findViewById(R.id.description_text);
        if (descriptionTextView != null) {
            descriptionTextView.setText(description == null ? getString(R.string.no_description) : description);
        }

        TextView artistHeadingTextView = findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistTextView = findViewById(R.id.artist_text);
        // Because artist is always empty here, the else branch runs and hides all three artist
        // views.
        if (artist.length() > 0) {
            if (artistHeadingTextView != null) {
                artistHeadingTextView.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(artist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        }  else {
            if (artistHeadingTextView != null) {
                artistHeadingTextView.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }

        // The status line shows the cache state before any playback sync below.
        updateCacheStatus(track.uri);

        // Keep the download progress bar while a download is running.
        CacheItem.CacheState status = getCacheStatus(track.uri);
        if (status != CacheItem.CacheState.DOWNLOADING) {
            hideDownloadProgress();
        }

        // A duration of 0 or less leaves the previous total time and maximum in place. Otherwise
        // the maximum is the duration times 1000, so 90 gives 90000.
        if (track.duration > 0) {
            setTotalTimeText(TimeFormatter.formatDuration(track.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(track.duration * 1000);
            }
        }

        // Loads the saved position. syncPlaybackState then corrects the UI if the service is
        // actually on this episode.
        restoreSeekProgress(track.uri);

        updateGotoTrackItem();
        updateCacheMenuItems();
        syncPlaybackState();

        getActivityTitleForAnalytics();

        StringBuilder builder = new StringBuilder();
        builder.append("Podcast (");
        builder.append(ThemeHelper.getTitle(this, titleId));
        builder.append(")");
    }

    /**
     * Starts the service so it outlives this binding. It binds only if not bound yet; otherwise it
     * refreshes the seek bar at once.
     */
    private void startAndBind(Intent serviceIntent) {
        startService(serviceIntent);
        if (!serviceBound) {
            autoBindPending = true;
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Shows go-to-track when the service holds this playlist but its current index is another
     * episode. The menu is rebuilt only when visibility changes.
     */
    private void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean visibleBefore = gotoTrackItem.isVisible();
            boolean visibleAfter = audioService != null && trackIndex != -1 && isServicePlayingPlaylist() && !isCurrentTrack();
            if (visibleBefore != visibleAfter) {
                gotoTrackItem.setVisible(visibleAfter);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void updateCacheStatus(String uri) {
        if (audioCacheService != null) {
            CacheItem.CacheState status = audioCacheService.getStatus(uri);
            setStatusFromState(status);
        }
    }

    /**
     * Recomputes the three cache entries and counts changes, so the menu is invalidated at most
     * once and only when something changed. Here cancel follows the DOWNLOADING state alone.
     */
    private void updateCacheMenuItems() {
        boolean menuChanged = false;
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentFileUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = (item != null &&
                    item.isDownloadable() &&
                    !audioCacheService.isCached(uri));
            if (downloadItem != null) {
                boolean visibleBefore = downloadItem.isVisible();
                boolean visibleAfter = downloadable && isDownloadable(uri);
                if (visibleBefore != visibleAfter) {
                    downloadItem.setVisible(visibleAfter);
                    menuChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visibleBefore = cancelDownloadItem.isVisible();
                boolean visibleAfter = downloadable && isDownloading(uri);
                if (visibleBefore != visibleAfter) {
                    cancelDownloadItem.setVisible(visibleAfter);
                    menuChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean visibleBefore = deleteItem.isVisible();
                boolean visibleAfter = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFileUri());
                if (visibleBefore != visibleAfter) {
                    deleteItem.setVisible(visibleAfter);
                    menuChanged = true;
                }
            }
        } else {
            if (downloadItem != null) {
                boolean visibleBefore = downloadItem.isVisible();
                boolean visibleAfter = false;
                if (visibleBefore != visibleAfter) {
                    downloadItem.setVisible(visibleAfter);
                    menuChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visibleBefore = cancelDownloadItem.isVisible();
                boolean visibleAfter = false;
                if (visibleBefore != visibleAfter) {
                    cancelDownloadItem.setVisible(visibleAfter);
                    menuChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean visibleBefore = deleteItem.isVisible();
                boolean visibleAfter = false;
                if (visibleBefore != visibleAfter) {
                    deleteItem.setVisible(visibleAfter);
                    menuChanged = true;
                }
            }
        }
        if (menuChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the bar from the service once a second while the service is on this episode. It
     * reposts itself only while playing, so pausing ends the loop after one more tick.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop also ends once onStop has nulled seekBar or the service is gone.
            if (seekBar == null || audioService == null) return;
            if (audioService.isPlaying() || audioService.isPaused()) {
                boolean playing = (playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        audioService.currentIndex == trackIndex);
                if (playing) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Sets the bar from the service when it is prepared and on this episode. Otherwise the bar
     * shows the saved position, or 0 when none exists. It then installs the drag listener and
     * fixes the buttons.
     */
    private void updateSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) return;

        boolean isPlaying = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex);
        int position = 0;
        // When the service is not prepared or is on another episode, the position comes from the
        // cache service. With no cache service or item, only the bar is zeroed and the time text
        // is left alone.
        if (!audioService.isPrepared() || !isPlaying) {
            AudioItem item = (playlist != null ? playlist.getItem(trackIndex) : null);
            if (audioCacheService != null && item != null) {
                position = audioCacheService.getProgress(item.uri);
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatTime(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        } else {
            // While this episode is loaded in the service, the service's duration replaces the max
            // that loadTrack set.
            seekBar.setMax(audioService.getDuration());

            position = audioService.getPosition();
            if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.formatTime(position));
            } else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }

            int duration = audioService.getDuration();
            setTotalTimeText(duration > 0 ? TimeFormatter.formatTime(duration) : "0:00");

            // Starts the once-a-second updater only while actually playing.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count. The service seeks only when it is on this episode, but
                // the position is always saved so a later play starts there.
                if (fromUser && audioService != null) {
                    boolean playing = (playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            audioService.currentIndex == trackIndex);
                    if (playing) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(TimeFormatter.formatTime(progress));
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(getCurrentFileUri(), progress);
                    }
                }
            }
        });

        // The pause button shows only when the service is playing and is on this episode.
        updatePlayPauseButtons(audioService.isPlaying() && isPlaying);
    }

    /**
     * Shows exactly one of play and pause and points a tap on the container at the matching
     * action. Views are looked up only while not cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    // Toggles the current time text on each tick
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Ticks do nothing until currentTimeText has been cached by setCurrentTimeText. After
            // that, each tick alternates between visible and invisible.
            if (currentTimeText != null) {
                if (timeVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Starts only when the time text is cached, and makes it visible so the blink starts from a
     * shown state.
     */
    private void startBlinking() {
        if (blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the timer without resetting the text's visibility itself.
     */
    private void stopBlinking() {
        if (blinker != null) {
            blinker.stop();
        }
    }

    /**
     * Zeroes the bar and shows 0:00, for stopped or foreign playback.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under the "Track" key that onCreate reads back.
        bundle.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Refreshes ads when the base class signals a delayed load, as onCreate does.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /**
     * Matches the buttons, blinking and status to the service's state for this episode. If the
     * service is elsewhere, the play button shows and the time blinks.
     */
    private void syncPlaybackState() {
        if (audioService == null) {
            return;
        }
        if (!isCurrentTrackPlaying()) {
            updatePlayPauseButtons(false);
            startBlinking();
            return;
        }

        boolean playing = audioService.isPlaying();
        updatePlayPauseButtons(playing);
        AudioService.PlaybackState playbackState = audioService.getPlaybackState();

        // While playing, the status shows the cache state if it has one, such as DOWNLOADING, and
        // falls back to PLAYING.
        if (playbackState == AudioService.PlaybackState.Playing) {
            updateSeekBar();
            startBlinking();
            CacheItem.CacheState state = getCacheStatusOr(getCurrentFileUri(), CacheItem.CacheState.PLAYING);
            setStatusFromState(state);
        } else if (playbackState == AudioService.PlaybackState.Paused) {
            stopBlinking();
            CacheItem.CacheState state = CacheItem.CacheState.PAUSED;
            setStatusFromState(state);
        } else if (playbackState == AudioService.PlaybackState.Stopped) {
            resetProgress();
            startBlinking();
            CacheItem.CacheState state = getCacheStatusOr(getCurrentFileUri(), CacheItem.CacheState.STOPPED);
            setStatusFromState(state);
        } else if (playbackState == AudioService.PlaybackState.Preparing) {
            startBlinking();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Listens for the audio service's local broadcasts about state, position, track and errors,
     * and updates only what concerns the shown episode.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                // A state change from another player type, or about another item, resets this
                // screen to its idle look. The STATE extra must name a PlaybackState constant,
                // because valueOf throws otherwise.
                if (playerType != 2 || playlist == null || currentItem == null || playlist.getCurrentIndex() != trackIndex || !currentItem.isSameAs(playlist.getCurrentItem())) {
                    resetProgress();
                    updatePlayPauseButtons(false);
                    startBlinking();
                    return;
                }

                updatePlayPauseButtons(AudioService.PlaybackState.valueOf(stateText) == AudioService.PlaybackState.Playing);
                CacheItem.CacheState cacheState = CacheItem.CacheState.NONE;
                if (AudioService.PlaybackState.valueOf(stateText) == AudioService.PlaybackState.Playing) {
                    updateSeekBar();
                    startBlinking();
                    cacheState = getCacheStatusOr(getCurrentFileUri(), CacheItem.CacheState.PLAYING);
                } else if (AudioService.PlaybackState.valueOf(stateText) == AudioService.PlaybackState.Paused) {
                    stopBlinking();
                    cacheState = CacheItem.CacheState.PAUSED;
                } else if (AudioService.PlaybackState.valueOf(stateText) == AudioService.PlaybackState.Stopped) {
                    resetProgress();
                    startBlinking();
                    cacheState = getCacheStatusOr(getCurrentFileUri(), CacheItem.CacheState.STOPPED);
                } else {
                    // Preparing and unlisted states return early, so the buffering text is not
                    // overwritten by setStatusFromState below.
                    if (AudioService.PlaybackState.valueOf(stateText) == AudioService.PlaybackState.Preparing) {
                        startBlinking();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                    return;
                }
                setStatusFromState(cacheState);
                if (AudioService.PlaybackState.valueOf(stateText) == AudioService.PlaybackState.Playing) {
                    updateGotoTrackItem();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates for other files are ignored. For this file the bar moves and
                // the position is saved in the cache.
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (isCurrentFile(filename)) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(filename, position);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only while it plays this playlist, which
                // keeps the screen on the episode being heard.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                if (newTrackIndex != Podcast_1606850564_bb626af160_Episode.this.trackIndex && isServicePlayingPlaylist()) {
                    loadTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                    setStatusFromState(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Listens for cache-service broadcasts, and each branch acts only when the reported URI
     * matches the shown episode.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // A finished load of either cache file can change which entries apply, so the menu
                // is recomputed.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606850564_bb626af160_cache.dat"))) {
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean isCurrentTrack = fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri());
                if (isCurrentTrack) {
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean isCurrentTrack = fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri());
                if (isCurrentTrack) {
                    hideDownloadProgress();
                    updateCacheMenuItems();

                    // After a download the file is marked DOWNLOADED. If this episode is playing,
                    // its live position is saved with that status.
                    setStatusFromState(CacheItem.CacheState.DOWNLOADED);

                    if (audioCacheService != null && playlist != null) {
                        // -1 stands for "no position known" when the service is not bound or is
                        // not on this track. Only the DOWNLOADED status is stored then, and any
                        // saved progress is kept.
                        int position = isCurrentTrackPlaying() ? audioService.getPosition() : -1;
                        if (position != -1) {
                            audioCacheService.setProgressWithStatus(fromUri, position, CacheItem.CacheState.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean isCurrentTrack = fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri());
                if (isCurrentTrack) {
                    // The deletion message stays for 4500 ms. Then the status shows the playing or
                    // paused state, or else the cache state, and the menu is recomputed.
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setStatusFromState(CacheItem.CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setStatusFromState(CacheItem.CacheState.PAUSED);
                                    } else if (audioCacheService != null) {
                                        setStatusFromState(audioCacheService.getStatus(getCurrentFileUri()));
                                    }
                                } else if (audioCacheService != null) {
                                    setStatusFromState(audioCacheService.getStatus(getCurrentFileUri()));
                                }
                                updateCacheMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1606850564_bb626af160_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean isCurrentTrack = fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri());
                // A cancelled download shows CANCELLED and brings back the download entry.
                if (isCurrentTrack) {
                    setStatusFromState(CacheItem.CacheState.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean isCurrentTrack = fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri());
                if (isCurrentTrack) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    // A missing or empty error message falls back to the generic ERROR label.
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        setStatusFromState(CacheItem.CacheState.ERROR);
                    } else {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Status changes use FILE and STATUS extras. The STATUS text must be a CacheState
                // name for valueOf.
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (filename != null && filename.length() > 0) {
                    boolean isCurrentTrack = filename.equals(getCurrentFileUri());
                    if (isCurrentTrack) {
                        String stateText = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                        if (stateText != null) {
                            CacheItem.CacheState state = CacheItem.CacheState.valueOf(stateText);
                            setStatusFromState(state);
                            updateCacheMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows download progress, cancellation and errors from the file downloader, for the shown
     * episode only.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean isCurrentTrack = fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri());
                if (isCurrentTrack) {
                    long progressSize = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                    long totalSize = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
                    String text;
                    // With a known total the text shows bytes done of total, and the bar is scaled
                    // through toProgressValue. It hides once progress reaches the total.
                    if (totalSize > 0) {
                        text = TimeFormatter.formatProgress(context, progressSize, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusMessage(text);
                        int progress = TimeFormatter.toProgressValue(progressSize);
                        int total = TimeFormatter.toProgressValue(totalSize);
                        if (downloadProgress == null) {
                            downloadProgress = findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(total);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // With no known total, only the bytes downloaded so far are shown and the
                        // bar is left alone.
                        text = TimeFormatter.formatProgress(context, progressSize, context.getString(R.string.downloading_x_bytesize));
                        setStatusMessage(text);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean isCurrentTrack = fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri());
                if (isCurrentTrack) {
                    // A cancel or error hides the bar and recomputes the cache entries.
                    setStatusFromState(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean isCurrentTrack = fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri());
                if (isCurrentTrack) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        setStatusFromState(CacheItem.CacheState.ERROR);
                    } else {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }
}
