/*
 * Runs the detail screen for one podcast episode taken from a shared playlist. It shows the
 * episode's title, date, description and progress, and it drives playback and downloads through
 * two bound services, one for audio and one for the audio cache. onStart loads the playlist, shows
 * the saved or requested track, binds both services and registers three local broadcast receivers;
 * onStop saves the cache, unbinds and unregisters. User actions from buttons, the options menu and
 * the context menu become direct service calls or service intents. The services answer with
 * broadcasts that the receivers turn into seek bar, status text, button and menu changes. Because
 * either service may be unbound at any moment, almost every step null-checks audioService and
 * cacheService and matches items by uri against getCurrentFile.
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

public class Podcast_1606850455_c7236ba739_Episode extends MivorioActivity {

    /**
     * Static, so one value covers every instance of this activity. It gates the download, cancel
     * and delete options items in onPrepareOptionsMenu and the two download entries of the context
     * menu.
     */
    private static boolean downloadsEnabled = true;

    /**
     * -1 means the theme title id has not been looked up yet; onCreate resolves it once through
     * ThemeHelper.
     */
    int titleId = -1;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled again in onStop, so each stays registered at most once.
     */
    private AudioServiceReceiver playerReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Obtained in onCreate, before onStart uses it to register the receivers.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Shared with the audio service once connected: onServiceConnected may replace this reference
     * with the service's own instance when both describe the same playlist.
     */
    private Playlist playlist;
    /**
     * Index of the episode shown, or -1 when none is shown. showTrack sets it only for an index
     * whose item exists, and onSaveInstanceState stores it under "Track" so onCreate can restore
     * it.
     */
    private int trackIndex = -1;
    /**
     * Reloaded from PodcastPreferences in every onStart. The play button and the
     * CONTEXT_DOWNLOADED entry pass it to startPlayback, where it decides whether an uncached
     * downloadable episode is streamed or downloaded first.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Created with the activity, so delayed runnables posted to it run on the thread that built
     * the activity; the DELETED branch of the cache receiver uses it.
     */
    private final Handler handler = new Handler();

    /**
     * These view fields are looked up lazily by the helpers that use them. onStop nulls seekBar
     * and statusText so they are found again after the screen restarts.
     */
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Set in onCreateOptionsMenu, so they stay null until the options menu has been built; every
     * user checks for null first.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * cacheBound becomes true when the connection arrives, while cacheBindRequested is set as soon
     * as bindService is called. onStart checks both so a second bind is not issued while the first
     * is still pending; onStop resets both.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;

    /**
     * Same pairing as the cache flags: audioConnected follows the connection and
     * audioBindRequested marks a bind already issued by onStart or startAndBind.
     */
    private boolean audioConnected;
    private boolean audioBindRequested;
    private AudioService audioService;

    /**
     * When true, onCreateOptionsMenu promotes the share item to the action bar; when false, the
     * item is removed from the menu.
     */
    private boolean showShareAction = true;

    private int toolbarColor;
    /**
     * Default colour for icons and texts until applyTintColor replaces it with a swatch colour or
     * a contrast colour from the theme.
     */
    private int tintColor = 0xDFFFFFFF;

    /**
     * Created once and reused, because updatePlayPauseButtons swaps these two instances on the
     * buttons area as playback changes.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Lazy lookup. It relies on onStop having nulled the field, so a fresh view is found after a
     * restart.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Connection to the audio service. On connect it reconciles this screen's playlist with the
     * service's; on disconnect it only drops the reference.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName classname, IBinder service) {
            // The binder carries a reference to the service. If that reference yields null, the
            // method returns early and audioConnected stays false.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();

            if (audioService == null)
                return;

            audioConnected = true;

            // Runs before the playlists are reconciled, so the seek bar reflects the service only
            // if the playlist already matches the service's one.
            updateSeekBar();

            if (playlist != null) {
                // Hand our playlist to the service unless it is busy with a different one
                Playlist servicePlaylist = audioService.getPlaylist();

                // Three cases: an empty service takes our playlist; the same playlist means we
                // adopt the service's instance so both sides share one current index and playback
                // state; a different playlist is replaced only when the service is not preparing,
                // playing or paused. Otherwise the service keeps playing its own list and this
                // screen keeps its own.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // Each place that hands a playlist to the service also sets player type 2, the
                    // same value this activity checks in broadcasts and in the no-playlist branch
                    // below.
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                } else if (servicePlaylist.playbackState != AudioService.PlaybackState.Preparing &&
                        servicePlaylist.playbackState != AudioService.PlaybackState.Playing &&
                        servicePlaylist.playbackState != AudioService.PlaybackState.Paused) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // The goto-current-track item depends on which playlist the service now holds, so
                // the options menu is rebuilt.
                supportInvalidateOptionsMenu();

                if (audioService != null) {
                    // If the service is paused on the shown track, stopTimer starts the blink
                    // timer, so the elapsed time blinks the same way a Paused broadcast would make
                    // it blink.
                    if (playlist.getCurrentIndex() == trackIndex) {
                        if (audioService.state == AudioService.PlaybackState.Paused) {
                            AudioItem item = playlist.getCurrentItem();
                            if (item != null) {
                                if (item.isSameAs(audioService.getCurrentItem())) {
                                    stopTimer();
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a playlist of its own, the screen adopts the service's playlist when it
                // is non-empty, has player type 2, and names this activity, either by its exact
                // detail class name or as an owner name contained in this class name. It then
                // shows the service's current track.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null) {
                    if (servicePlaylist.size() > 0) {
                        int playerType = audioService.getPlayerType();
                        if (playerType == 2) {
                            String activityName = getClass().getName();
                            if (activityName.equals(servicePlaylist.detailActivityClassName)
                                    || activityName.contains(servicePlaylist.ownerName)) {
                                playlist = servicePlaylist;
                                showTrack(playlist.getCurrentIndex());
                            }
                        }
                    }
                }
            }
        }

        // Clearing audioService makes every later service call in this activity skip, because they
        // all test it for null.
        public void onServiceDisconnected(ComponentName classname) {
            audioConnected = false;
            audioService = null;
        }
    };

    /**
     * Connection to the cache service. Once connected, it selects and preloads the same two cache
     * files that onStart selects when already bound, then shows the shown episode's cache state.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName classname, IBinder service) {

            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            if (cacheService != null) {
                // selectFile comes before preload, in the same order as the already-bound branch
                // of onStart.
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606850455_c7236ba739_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // Updates the status text from the cache before the progress is restored,
                        // so the label matches the stored state.
                        updateCacheStatus(item.uri);
                        // Stored progress is restored only when the audio service is not already
                        // on this track; otherwise the live position from updateSeekBar would be
                        // overwritten by an older saved value.
                        boolean needsRestoreProgress = true;
                        if (audioService != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                if (audioService.currentIndex == trackIndex) {
                                    needsRestoreProgress = false;
                                }
                            }
                        }
                        if (needsRestoreProgress) {
                            restoreProgress(item.uri);
                        }
                    }
                    // Menu visibility depends on cache state, which was unknown until now.
                    updateMenuItems();
                }
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            cacheBound = false;
            cacheService = null;
        }
    };


    /**
     * Blink phase: each tick applies the current value to the time view and then flips it, so the
     * elapsed time alternates between shown and hidden.
     */
    private boolean timeVisible;
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (timeCurrent != null) {
                timeCurrent.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it plays. It reposts itself only while isPlaying
     * holds, so pausing, stopping, unbinding or onStop nulling seekBar ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar != null && audioService != null) {
                if (audioService.isPlaying() || audioService.isPaused()) {
                    // The service may be playing another playlist or another track of this one;
                    // only progress for the shown track moves this seek bar.
                    boolean relevantProgressChange = false;
                    if (playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (audioService.currentIndex == trackIndex) {
                                relevantProgressChange = true;
                            }
                        }
                    }
                    if (relevantProgressChange) {
                        int progress = audioService.getPosition();
                        // A position of 0 or less shows as "0:00" rather than being formatted.
                        if (progress > 0) {
                            seekBar.setProgress(progress);
                            setCurrentTime(TimeFormatter.formatTime(progress));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    // The repost is attached to the seek bar view, so the delayed run belongs to
                    // that view's message queue.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Always looks the seek bar up again, then fills it from one of two sources: the live service
     * when it is prepared and on the shown track, or otherwise the progress stored in the cache
     * for the shown item. Finally it installs the drag listener and syncs the play and pause
     * buttons.
     */
    private void updateSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        // Does nothing at all until the audio service is connected; onServiceConnected calls this
        // method again once it is.
        if (seekBar != null && audioService != null) {
            boolean relevantProgressChange = false;
            if (playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (audioService.currentIndex == trackIndex) {
                        relevantProgressChange = true;
                    }
                }
            }

            if (audioService.isPrepared() && relevantProgressChange) {
                // Max and progress come from the same service, so both use the service's position
                // units.
                seekBar.setMax(audioService.getDuration());
                int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatTime(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatTime(duration));
                } else {
                    setTotalTime("0:00");
                }
                // Starts the once-a-second polling loop; calling this method again while playing
                // posts another runnable.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            } else {
                // Restore progress from cache, if possible
                AudioItem item = null;
                if (playlist != null)
                    item = playlist.getItem(trackIndex);
                // Falls back to the stored position, so a paused-and-left episode reopens where it
                // was, for example at 95000 if the cache holds 95000 for its uri.
                if (cacheService != null && item != null) {
                    int position = cacheService.getProgress(item.uri);
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // With no cache or no item, only the bar is reset; the time label keeps its
                    // old text.
                    seekBar.setProgress(0);
                }
            }
            // A new listener replaces the previous one on each call.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // Only user drags act; programmatic setProgress calls from the updater and
                    // receivers report fromUser false and are ignored.
                    if (fromUser) {
                        if (audioService != null) {
                            boolean relevantProgressChange = false;
                            if (playlist != null) {
                                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                    if (audioService.currentIndex == trackIndex) {
                                        relevantProgressChange = true;
                                    }
                                }
                            }
                            // The service seeks only when it is on the shown track. Either way the
                            // label and the stored progress change, so a later play starts from
                            // the dragged position through getSeekPosition.
                            if (relevantProgressChange) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.formatTime(progress));

                            if (cacheService != null) {
                                cacheService.setProgress(getCurrentFile(), progress);
                            }
                        }
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The pause button is shown only when the service is playing the shown track itself,
            // not just any track.
            boolean isPlaying = audioService.isPlaying() && relevantProgressChange;

            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Prefers the cache's state for the file and uses the given default only when the cache
     * reports NONE or is unbound. For example, a streamed, uncached episode has cache state NONE,
     * so a Playing broadcast ends up showing PLAYING.
     */
    private CacheItem.CacheState resolveCacheState(String file, CacheItem.CacheState defaultState) {
        CacheItem.CacheState state;
        if (cacheService != null) {
            state = cacheService.getStatus(file);
        } else {
            state = CacheItem.CacheState.NONE;
        }
        if (state != CacheItem.CacheState.NONE)
            return state;
        return defaultState;
    }

    /**
     * Lazy lookup; a missing view silently drops the text.
     */
    private void setCurrentTime(String formatted) {
        if (timeCurrent == null)
            timeCurrent = findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setText(formatted);
    }

    private void setTotalTime(String formatted) {
        if (timeTotal == null)
            timeTotal = findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setText(formatted);
    }

    /**
     * Starts the blink timer, so the elapsed time flashes; it is used when playback pauses.
     */
    private void stopTimer() {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * Stops the blinking and forces the elapsed time visible. It does nothing while timeCurrent
     * has not been looked up yet.
     */
    private void startTimer() {
        if (blinkTimer != null && timeCurrent != null) {
            blinkTimer.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A colour of -1 keeps the current backgrounds of the controls and header; the text colour is
     * passed on to applyTintColor, where -1 means derive one from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout controls = findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
            LinearLayout header = findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(toolbarColor);
            }
        }
        applyTintColor(textColor);
    }

    private void applyTintColor(int textColor) {
        // With -1, the tint becomes a contrast colour for the theme's toolbar colour. If the theme
        // attribute does not resolve (0), the previous tintColor stays in effect.
        if (textColor == -1) {
            int episodeTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (episodeTheme != 0) {
                int appBackgroundColor = ThemeUtils.getToolbarColor(this, episodeTheme);
                tintColor = ThemeUtils.getContrastColor(appBackgroundColor);
            }
        } else {
            tintColor = textColor;
        }

        // SRC_IN recolours the opaque pixels of the play and pause icons to the tint and keeps
        // their shape.
        ImageView playImage = findViewById(R.id.play);
        if (playImage != null)
            playImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseImage = findViewById(R.id.pause);
        if (pauseImage != null)
            pauseImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        TextView time = findViewById(R.id.time_current);
        if (time != null)
            time.setTextColor(tintColor);

        TextView status = findViewById(R.id.status_text);
        if (status != null)
            status.setTextColor(tintColor);

        TextView timeTotalView = findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setTextColor(tintColor);

        TextView trackText = findViewById(R.id.track_text);
        if (trackText != null)
            trackText.setTextColor(tintColor);
        TextView dateText = findViewById(R.id.date_text);
        if (dateText != null)
            dateText.setTextColor(tintColor);
    }

    /**
     * Inflates the controls into the stub. Play and pause buttons and the buttons area get click
     * listeners and context menus. The title id and the saved or intent track are resolved here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart, which registers the receivers through this manager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1606850455_c7236ba739_activity_title);
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            // NO_ID makes the inflated layout keep the id from its own layout file instead of
            // taking one from the stub; if inflation yields nothing, the stub is hidden.
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // The play button, pause button and buttons area are all registered, so a long press
            // on any of them opens the same context menu built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (titleId == -1)
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739");

        if (savedInstanceState != null) {
            // Restores the index saved by onSaveInstanceState. When playlist is still null here,
            // showing the track waits for onStart, which calls showTrack with trackIndex.
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null)
                if (trackIndex != -1)
                    showTrack(trackIndex);
        }

        // Reads the TRACK_INDEX extra only when a playlist exists but no track is chosen, and it
        // takes the manager's current playlist before showing that track.
        if (playlist != null) {
            if (trackIndex == -1) {
                Intent intent = getIntent();
                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    playlist = Podcast_1606850455_c7236ba739_PlaylistManager.getCurrentPlaylist();
                    showTrack(track);
                }
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Initial tint from the theme; onToolbarSwatchReady may replace it later with a swatch
        // text colour.
        applyTintColor(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /**
     * Called when the activity is reused for a new intent. setIntent makes later getIntent calls
     * in onStart see the new extras. The playlist is replaced only by a non-null manager playlist,
     * and a TRACK_INDEX of -1 keeps the shown track.
     */
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist episodeList = Podcast_1606850455_c7236ba739_PlaylistManager.getCurrentPlaylist();
            if (episodeList != null)
                playlist = episodeList;

            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1)
                showTrack(track);
        }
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
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606850455_c7236ba739_activity_title);
    }

    /**
     * True when the service holds this playlist and its current index is the shown track, whether
     * it is playing, paused or stopped.
     */
    private boolean isPlayingCurrent() {
        return audioService != null
                && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex);
    }

    private boolean isServicePlaylistCurrent() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares against the playlist's own current index, which after reconciliation in
     * onServiceConnected can be the service's shared instance.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }


    @Override
    protected boolean isParentReachable() {
        // parentChecker is static, so one instance serves every instance of this screen.
        return parentChecker.isReachable(this, "material");
    }

    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Shows the goto item when the service holds this playlist but its current track differs from
     * the shown one. The menu is invalidated only when visibility actually changes, to avoid
     * needless rebuilds.
     */
    private void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean currentVisible = gotoTrackItem.isVisible();
            boolean shouldBeVisible = (audioService != null &&
                    trackIndex != -1 &&
                    isServicePlaylistCurrent() &&
                    !isCurrentTrack());

            if (currentVisible != shouldBeVisible) {
                gotoTrackItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Does nothing for an index without an item, so trackIndex and the views keep their old
     * values. trackIndex is set first because the helpers called later, such as getCurrentFile,
     * restoreProgress and syncPlaybackState, all read it.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;

                String title = item.title;
                String description = item.description;
                String datePublished = "";
                // A parsable date becomes a relative span at minute resolution with abbreviated
                // units and months; an unparsable one is shown as the raw string.
                if (item.date != null && item.date.length() > 0) {
                    Date parsedCal = DateParser.parse(item.date);
                    Date now = new Date();
                    if (parsedCal != null) {
                        datePublished = DateUtils.getRelativeTimeSpanString(parsedCal.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        datePublished = item.date;
                    }
                }

                TextView titleText = findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView trackText = findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // Positions are shown 1-based: index 0 in a playlist of 12 gives "1" and "12"
                    // to the x_of_y format.
                    String trackInfo = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackInfo);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = findViewById(R.id.date_text);
                // The date row is hidden when there is no date, so no empty line appears.
                if (datePublished != null && datePublished.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(datePublished);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // A null description shows the no_description text instead.
                    descriptionText.setText(description == null ? getString(R.string.no_description) : description);
                }

                String artist = "";
                TextView artistHeader = findViewById(R.id.artist_heading);
                View artistDivider = findViewById(R.id.artist_line);
                TextView artistText = findViewById(R.id.artist_text);

                // Heading, divider and text are shown or hidden together.
                if (artist.length() > 0) {
                    if (artistHeader != null)
                        artistHeader.setVisibility(View.VISIBLE);
                    if (artistDivider != null)
                        artistDivider.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null)
                        artistHeader.setVisibility(View.GONE);
                    if (artistDivider != null)
                        artistDivider.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                updateCacheStatus(item.uri);

                // The progress bar is hidden unless this item is downloading right now; the
                // downloader receiver shows it again on PROGRESS broadcasts.
                if (getCacheState(item.uri) != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // item.duration is scaled by 1000 for the seek bar max, so 125 gives a max of
                // 125000, matching positions formatted with formatTime elsewhere.
                if (item.duration > 0) {
                    setTotalTime(TimeFormatter.formatDuration(item.duration));
                    if (getSeekBar() != null)
                        seekBar.setMax(item.duration * 1000);
                }

                // Stored progress is applied first; syncPlaybackState may then replace it with the
                // live position through updateSeekBar when the service plays this track.
                restoreProgress(item.uri);

                updateGotoItem();
                updateMenuItems();

                syncPlaybackState();

                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(ThemeHelper.getTitle(this, titleId)).append(")");
            }
        }
    }

    /**
     * Same state-to-UI mapping as the STATE_CHANGED receiver, but with a check of the service's
     * track in place of its item and player-type checks.
     */
    private void syncPlaybackState() {
        // Needs the service on this playlist and track; the button state comes from isPlaying,
        // then the label and blink follow the reported state.
        if (isPlayingCurrent()) {
            updatePlayPauseButtons(audioService.isPlaying());
            AudioService.PlaybackState state = audioService.getPlaybackState();
            if (state == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                startTimer();
                updateStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
            } else if (state == AudioService.PlaybackState.Paused) {
                stopTimer();
                updateStatus(CacheItem.CacheState.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                // Stopped clears the bar and label to 0:00 and keeps the time steady.
                resetProgress();
                startTimer();
                updateStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
            } else if (state == AudioService.PlaybackState.Preparing) {
                startTimer();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    // The buffering message appears only for downloadable items not yet cached,
                    // meaning the audio comes over the network.
                    if (currentItem != null && currentItem.isDownloadable()
                            && (cacheService == null || !cacheService.isCached(currentItem.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        } else if (audioService != null) {
            // The service is on another track or playlist: show the play button and a steady time
            // label for this one.
            updatePlayPauseButtons(false);
            startTimer();
        }
    }

    /**
     * Only a positive stored value moves the bar; 0 or a missing entry leaves the current bar and
     * label unchanged rather than resetting them.
     */
    private void restoreProgress(String file) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(file);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatTime(progress));
                }
            }
        }
    }

    /**
     * Keeps references to four items so updateGotoItem and updateMenuItems can toggle them later
     * without a Menu argument.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareAction) {
            MenuItem shareAction = menu.findItem(R.id.share);
            if (shareAction != null) {
                shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareAction != null) {
                    shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareAction.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {

        // The goto item needs the service on this playlist, a current track other than -1, and
        // that track differing from the shown one.
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                boolean isNotYetCurrent = playlistIsCurrent && currentTrack != -1 && currentTrack != trackIndex;
                gotoTrackItem.setVisible(isNotYetCurrent);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        // All three download items stay hidden unless downloads are enabled, the cache is bound
        // and a playlist exists.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String fileName = getCurrentFile();

            // Downloadable here means a downloadable item not yet cached; a cached one offers
            // delete instead.
            boolean downloadable = false;
            AudioItem item = playlist.getItem(trackIndex);
            downloadable = item != null && item.isDownloadable();
            if (downloadable) {
                if (cacheService.isCached(fileName)) {
                    downloadable = false;
                }
            }

            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(fileName));
            }
            if (cancelDownloadItem != null) {
                // The cancel item counts QUEUED as well as DOWNLOADING, while updateMenuItems
                // checks DOWNLOADING alone for this item.
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(fileName));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share case sets intent; every other case returns inside the switch.
        Intent intent = null;

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share:
                // Share text takes the form of the title, an optional parenthesised artist, album
                // and date, then the uri. For example, artist "A" and album "B" with no date give
                // "Ep 3 (A, B) " followed by the uri.
                String shareMessage = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        String name = currentItem.title;
                        String artist = currentItem.artist;
                        String album = currentItem.album;
                        String date = currentItem.date;

                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;

                        if (hasArtist || hasAlbum || hasDate) {
                            name += " (";
                            if (hasArtist) {
                                name += artist;
                                if (hasAlbum) {
                                    name += ", " + album;
                                }
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    // Dates that do not parse are left out of the share text.
                                    if (parsedDate != null)
                                        name += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (hasAlbum) {
                                name += album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null)
                                        name += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null)
                                    name += DateUtils.formatDateTime(this, parsedDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                            }
                            name += ")";
                        }

                        name += " ";
                        name += currentItem.uri;

                        shareMessage = name;
                    }
                    // With a playlist, the share text replaces the activity title that the string
                    // format otherwise receives.
                    title = shareMessage;
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                break;

            // Seeks the service to 0 whenever it holds this playlist, even if it is on another
            // track, and stores 0 for the playlist's current item. The bar is reset only when the
            // service is on the shown track.
            case R.id.rewind:
                if (isServicePlaylistCurrent()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem lastPlayedItem = playlist.getCurrentItem();
                        if (lastPlayedItem != null)
                            cacheService.setProgress(lastPlayedItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if (isServicePlaylistCurrent()) {
                    // Stop goes through a service intent rather than a direct call; the service
                    // reports the change back through STATE_CHANGED.
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            case R.id.download:
                // A bound cache is called directly; otherwise a DOWNLOAD intent carries the uri
                // with AUTOPLAY false, so the episode is only downloaded.
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentFile(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case R.id.delete:
                // Same pattern as download: direct call when bound, DELETE intent otherwise.
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                return true;
            case R.id.goto_current_track:
                int errorMessageId = 0;
                // Jumps to the playlist's current track, or shows a toast when there is no
                // playlist or no current track.
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        showTrack(index);
                        return true;
                    } else {
                        errorMessageId = R.string.no_current_track;
                    }
                } else {
                    errorMessageId = R.string.error_no_playlist;
                }
                if (errorMessageId != 0) {
                    Toast.makeText(this, errorMessageId, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.preferences:
                Intent settingsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(settingsIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Starts the share chooser built above.
        if (intent != null)
            startActivity(intent);

        return true;
    }

    /**
     * Uri of the shown item, or an empty string when no item is shown. Every receiver checks for a
     * non-empty file before comparing, so an empty extra never matches.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                return item.uri;
        }
        return "";
    }

    private void setStatusMessage(String message) {
        if (statusText == null)
            statusText = findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(message);
    }

    private void updateStatus(CacheItem.CacheState state) {
        if (statusText == null)
            statusText = findViewById(R.id.status_text);
        if (statusText != null) {
            // STOPPED and READY clear the status line; every other state shows its own label.
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Does nothing while the cache is unbound, so the previous text remains.
     */
    private void updateCacheStatus(String file) {
        if (cacheService != null) {
            CacheItem.CacheState state = cacheService.getStatus(file);
            updateStatus(state);
        }
    }

    private CacheItem.CacheState getCacheState(String file) {
        if (cacheService != null) {
            return cacheService.getStatus(file);
        } else {
            return CacheItem.CacheState.NONE;
        }
    }

    /**
     * Null and empty names never match, even when getCurrentFile also returns an empty string.
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /**
     * Pauses only when the service holds this playlist on the shown track. The cache is marked
     * PAUSED before the PAUSE intent is sent, so the stored state is ahead of the service's own
     * broadcast.
     */
    private void pausePlayback() {
        boolean pauseRequired = audioService != null
                && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex);
        if (pauseRequired) {
            if (cacheService != null)
                cacheService.setStatus(getCurrentFile(), CacheItem.CacheState.PAUSED);
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    private void startPlayback(PlayerType requestedType) {
        // The shown index must be valid for the playlist; otherwise nothing happens.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {

            if (audioService != null) {
                // The playlist is handed to the service unconditionally, replacing whatever it was
                // playing, and the service is marked active.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {

                boolean isStreamable = false;
                boolean isOffline = false;
                boolean isDownloadable = false;

                // Classification order matters: embedded first, then local file, then remote
                // downloadable. Live streams play directly like local files, and an item that
                // fits none of these is not played.
                if (item.isAsset()) {
                    isStreamable = true;
                } else if (item.isLocalFile() || item.isLiveStream()) {
                    isOffline = true;
                } else if (!item.isLiveStream() && item.isDownloadable()) {
                    isDownloadable = true;
                }

                // Every PLAY intent carries the shown track, player type 2 and SEEK_TO taken from
                // the seek bar, and that same position is stored for the uri so the cache and
                // service agree.
                if (isStreamable) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int pausePosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", pausePosition);
                    if (cacheService != null)
                        cacheService.setProgress(item.uri, pausePosition);
                    updateStatus(CacheItem.CacheState.PLAYING);
                    // startAndBind also binds when the audio connection is missing, so this screen
                    // receives the service once it starts.
                    startAndBind(intent);
                } else if (isOffline) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int pausePosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", pausePosition);
                    if (cacheService != null)
                        cacheService.setProgress(item.uri, pausePosition);
                    updateStatus(CacheItem.CacheState.PLAYING);
                    startAndBind(intent);
                } else if (isDownloadable) {
                    // Downloadable items need the bound cache; without it a toast reports that the
                    // cache cannot be accessed.
                    if (cacheService != null) {
                        if (cacheService.isCached(item.uri)) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            int pausePosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", pausePosition);
                            cacheService.setProgress(item.uri, pausePosition);
                            // A cached copy is played. The label reads STREAMING only if the
                            // service is already streaming this same file, and PLAYING otherwise.
                            boolean paused = audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                                    && audioService.isStreaming();
                            updateStatus(paused ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                            startAndBind(intent);
                        } else if (requestedType == PlayerType.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            int pausePosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", pausePosition);
                            cacheService.setProgress(item.uri, pausePosition);
                            boolean paused = audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                                    && audioService.isPlayingCachedFile();
                            updateStatus(paused ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                            startAndBind(intent);
                        } else if (canDownload(item.uri)) {
                            String fileName = item.uri;
                            if (fileName != null && fileName.length() > 0) {
                                if (StorageUtils.isStorageAvailable()) {
                                    int pausePosition = getSeekPosition();
                                    cacheService.setProgress(item.uri, pausePosition);
                                    // startDownload returning false means the download did not
                                    // start, which is reported with a toast.
                                    if (!cacheService.startDownload(fileName, true)) {
                                        Toast.makeText(this,
                                                R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible, and a tap on the buttons area does the opposite of
     * the current state: pause while playing, play otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns 0 when the seek bar is not found, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null)
            return seekBar.getProgress();
        return 0;
    }

    /**
     * False when the cache is unbound or the file is already queued, downloading, downloaded or
     * playing; every other state, NONE included, allows a download.
     */
    private boolean canDownload(String file) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState state = cacheService.getStatus(file);
        return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING
                && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
    }

    private boolean isQueuedOrDownloading(String file) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState state = cacheService.getStatus(file);
        return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
    }

    private boolean isDownloading(String file) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState state = cacheService.getStatus(file);
        return state == CacheItem.CacheState.DOWNLOADING;
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = findViewById(R.id.download_progress);
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the entries built in onCreateContextMenu, reusing the same service calls and intents
     * as the options menu where they overlap.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CONTEXT_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        // A fresh request code each time keeps every pending play intent distinct,
                        // since PendingIntent identity includes the request code.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = Podcast_1606850455_c7236ba739.getPlayPendingIntent(this, playlist,
                                trackIndex, currentItem.title, requestCode);
                        if (cacheService != null) {
                            // The pending play intent is handed to the cache together with the
                            // download; without a bound cache it travels as the AUTOPLAY_INTENT
                            // extra with AUTOPLAY true.
                            cacheService.startDownload(getCurrentFile(), false, true, playIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", playIntent);
                            startService(downloadIntent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                return true;
            case CONTEXT_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentFile(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            case CONTEXT_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case CONTEXT_PLAY:
                // The stream entry always forces STREAM, whatever the preference says.
                startPlayback(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;
            case CONTEXT_DOWNLOADED:
                // The play entry for non-downloadable or already-cached items follows the
                // preferred playback mode.
                startPlayback(playbackMode);
                getActivityTitleForAnalytics();
                return true;
            case CONTEXT_PAUSE:
                // Pauses only when the service is on the shown track; pausePlayback checks the
                // same condition again.
                if (isPlayingCurrent())
                    pausePlayback();
                return true;
            case CONTEXT_STOP:
                if (isServicePlaylistCurrent()) {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            case CONTEXT_REWIND:
                // Same behaviour as the rewind options item.
                if (isServicePlaylistCurrent()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem lastPlayedItem = playlist.getCurrentItem();
                        if (lastPlayedItem != null)
                            cacheService.setProgress(lastPlayedItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case CONTEXT_DELETE_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Item ids for the context menu, all added in group 0 and handled in onContextItemSelected.
     */
    private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_DOWNLOAD = 12;
    private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_PLAY = 14;
    private static final int CONTEXT_DOWNLOADED = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_REWIND = 18;
    private static final int CONTEXT_DELETE_DOWNLOAD = 19;

    /**
     * Skips an id that is already present, so building the menu twice does not duplicate an entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, stringId);
        }
    }

    /**
     * Entries are offered only while the cache is bound and a playlist exists; otherwise the menu
     * has just its header.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = false;
            if (item != null) {
                if (item.isDownloadable()) {
                    isDownloadable = true;
                    if (cacheService.isCached(getCurrentFile())) {
                        isDownloadable = false;
                    }
                }
            }

            // A non-downloadable or already-cached item gets play, and pause or stop when the
            // service is on this track and playing or paused.
            if (!isDownloadable) {
                if (audioService == null) {
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXT_DOWNLOADED, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXT_DOWNLOADED, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrent() && audioService.isPlaying())
                        addMenuItem(menu, CONTEXT_PAUSE, R.string.audio_context_menu_pause);
                    if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, CONTEXT_STOP, R.string.audio_context_menu_stop);
                }
            } else {
                // An uncached downloadable item gets the download entries when canDownload allows,
                // and cancel while it is queued or downloading.
                if (downloadsEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(menu, CONTEXT_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, CONTEXT_CANCEL_DOWNLOAD,
                            R.string.audio_context_menu_cancel_download);
                }

                boolean isActive = false;
                String fileName = getCurrentFile();
                if (cacheService != null) {
                    CacheItem.CacheState state = cacheService.getStatus(fileName);
                    // The stream entry appears only for states outside STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING and PAUSED, for example NONE.
                    isActive = !(state == CacheItem.CacheState.STREAMING ||
                            state == CacheItem.CacheState.DOWNLOADING ||
                            state == CacheItem.CacheState.DOWNLOADED ||
                            state == CacheItem.CacheState.PLAYING ||
                            state == CacheItem.CacheState.PAUSED);
                }

                if (isActive) {
                    addMenuItem(menu, CONTEXT_PLAY, R.string.audio_context_menu_stream);
                }
                if (isPlayingCurrent() && audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_PAUSE, R.string.audio_context_menu_pause);
                if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, CONTEXT_STOP, R.string.audio_context_menu_stop);
            }
            // Rewind is offered only when the bar shows progress beyond 0.
            if (seekBar != null) {
                if (seekBar.getProgress() > 0) {
                    addMenuItem(menu, CONTEXT_REWIND, R.string.audio_context_menu_rewind);
                }
            }
            // Delete is offered for any cached file, independent of the branches above.
            if (cacheService.isCached(getCurrentFile())) {
                addMenuItem(menu, CONTEXT_DELETE_DOWNLOAD,
                        R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A playlist kept from before a stop is reused; only a missing one is fetched from the
        // manager.
        if (playlist == null)
            playlist = Podcast_1606850455_c7236ba739_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            // A known track, restored or shown earlier, wins over the intent's TRACK_INDEX extra.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    if (track != -1) {
                        showTrack(track);
                    }
                }
            }
        }

        playbackMode = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound, with BIND_AUTO_CREATE, not started; startAndBind starts
        // it when playback begins.
        if (!audioConnected && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            // The cache service is started and then bound, so it keeps running after onStop
            // unbinds it. BIND_IMPORTANT raises its priority while this screen is bound.
            cacheBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else {
            // When already bound, the two cache files are selected and preloaded again, as the
            // connection callback does on first connect.
            if (cacheBound) {
                if (cacheService != null) {
                    cacheService.selectFile("audio_cache.dat");
                    cacheService.preload("Podcast_1606850455_c7236ba739_cache.dat");
                }
            }
        }

        if (playerReceiver == null) {
            IntentFilter playerFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            playerFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            playerFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            playerFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter, so the broadcasts these filters match
            // must carry that category.
            playerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playerReceiver = new AudioServiceReceiver();
            if (playerReceiver != null)
                broadcastManager.registerReceiver(playerReceiver, playerFilter);
        }

        if (downloadReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter(
                    "com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null)
                broadcastManager.registerReceiver(downloadReceiver, downloaderFilter);
        }

        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
        }

        // Refreshes the seek bar; until the audio service connects this does nothing, and
        // onServiceConnected repeats it.
        updateSeekBar();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under "Track" for onCreate to restore.
        savedInstanceState.putInt("Track", trackIndex);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();

        // Asks the cache to save before the unbind below nulls cacheService.
        AudioCacheService.requestSave(this, cacheService);

        // Unbinds only an established connection and resets both flags, so the next onStart binds
        // again.
        if (audioConnected) {
            unbindService(audioConnection);
            audioConnected = false;
            audioBindRequested = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if (playerReceiver != null) {
            broadcastManager.unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Nulling seekBar also ends the progressUpdater loop, which checks it on every run.
        statusText = null;
        seekBar = null;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    /**
     * Reacts to audio service broadcasts: state, position, track and error changes.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");

                // The state applies to this screen only for player type 2 with an item equal to
                // the playlist's current item while that current index is the shown track.
                // Anything else resets the screen to an idle look.
                if (playerType == 2 && playlist != null && item != null
                        && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {

                    // The STATE extra must be the exact name of a PlaybackState constant;
                    // Enum.valueOf throws for a null or unknown name.
                    AudioService.PlaybackState state = AudioService.PlaybackState
                            .valueOf(playerState);

                    updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);

                    if (state == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        startTimer();
                        updateStatus(resolveCacheState(getCurrentFile(),
                                CacheItem.CacheState.PLAYING));
                        updateGotoItem();
                    } else if (state == AudioService.PlaybackState.Paused) {
                        stopTimer();
                        updateStatus(CacheItem.CacheState.PAUSED);
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        startTimer();
                        updateStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        startTimer();
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(trackIndex);
                            if (currentItem != null) {
                                if (currentItem.isDownloadable()
                                        && (cacheService == null || !cacheService.isCached(currentItem.uri))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                } else {
                    resetProgress();
                    updatePlayPauseButtons(false);
                    startTimer();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                // Position updates are matched by file uri rather than by index, and the new
                // position is also stored in the cache so it survives a restart.
                boolean relevantProgressChange = isCurrentFile(file);

                if (relevantProgressChange) {
                    int progress = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatTime(progress));
                    }

                    if (cacheService != null) {
                        cacheService.setProgress(file, progress);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignored on this screen.
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                int track = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                // Follows the service to its new track, but only when it plays this playlist with
                // player type 2 and the track differs from the shown one.
                if (track != trackIndex && isServicePlaylistCurrent() && audioService.getPlayerType() == 2) {
                    showTrack(track);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // The error label is shown only while the audio service is bound.
                if (audioService != null) {
                    updateStatus(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Uses the preferred playback mode, unlike the context stream entry, which forces
            // STREAM.
            startPlayback(playbackMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Recomputes the download, cancel and delete items and invalidates the options menu once, only
     * if at least one visibility changed.
     */
    private void updateMenuItems() {
        boolean menusChanged = false;

        // Without a bound cache or a playlist, all three items are hidden.
        if (cacheService == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menusChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menusChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menusChanged = true;
            }
            if (menusChanged)
                supportInvalidateOptionsMenu();
            return;
        }

        String fileName = getCurrentFile();
        boolean downloadable = false;

        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            downloadable = item.isDownloadable();
        }
        if (downloadable) {
            if (cacheService.isCached(fileName)) {
                downloadable = false;
            }
        }

        if (downloadItem != null) {
            boolean wasVisible = downloadItem.isVisible();
            boolean shouldShow = downloadable && canDownload(fileName);
            if (wasVisible != shouldShow) {
                downloadItem.setVisible(shouldShow);
                menusChanged = true;
            }
        }
        if (cancelDownloadItem != null) {
            boolean wasVisible = cancelDownloadItem.isVisible();
            // Cancel is shown only while the file is actively DOWNLOADING; a QUEUED file does not
            // show it here.
            boolean shouldShow = downloadable
                    && (isDownloading(fileName));
            if (wasVisible != shouldShow) {
                cancelDownloadItem.setVisible(shouldShow);
                menusChanged = true;
            }
        }
        if (deleteItem != null) {
            boolean wasVisible = deleteItem.isVisible();
            boolean shouldShow = item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile());
            if (wasVisible != shouldShow) {
                deleteItem.setVisible(shouldShow);
                menusChanged = true;
            }
        }

        if (menusChanged)
            supportInvalidateOptionsMenu();
    }

    /**
     * Resets the bar and the elapsed label to zero; the total time stays.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Starting keeps the service running on its own. Binding happens only when not connected yet,
     * and onServiceConnected then calls updateSeekBar; otherwise the bar is refreshed right away.
     */
    private void startAndBind(Intent intent) {
        startService(intent);
        if (!audioConnected) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Follows downloader broadcasts for the shown file only, matched by the FROM_URI extra.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
                    long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);

                    // With a known total, the text shows both counts and the bar tracks them; with
                    // a total of 0 only the byte count is shown.
                    if (total > 0) {
                        setStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(
                                R.string.downloading_x_of_y_bytesize)));
                        if (downloadProgress == null)
                            downloadProgress = findViewById(R.id.download_progress);
                        if (downloadProgress != null) {
                            // ProgressBar takes ints, so both byte counts go through toProgressValue before
                            // use.
                            int intProgress = TimeFormatter.toProgressValue(progress);
                            int intTotal = TimeFormatter.toProgressValue(total);
                            downloadProgress.setMax(intTotal);
                            downloadProgress.setProgress(intProgress);
                            // The bar hides itself once progress reaches the total.
                            downloadProgress.setVisibility(intProgress < intTotal ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(
                                R.string.downloading_x_bytesize)));
                    }

                    // Menu items follow the download state, for example showing cancel during a
                    // download.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
                    updateStatus(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");

                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message,
                                errorMessage));
                    } else {
                        updateStatus(CacheItem.CacheState.ERROR);
                    }
                    // An error hides the bar and shows either the sender's message or the generic
                    // ERROR label.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Follows cache service broadcasts for the shown file, matched by FROM_URI or FILE extras.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent
                        .getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (fileName != null) {
                    // Reacts only to the two cache files that onStart and the cache connection
                    // select and preload.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606850455_c7236ba739_cache.dat"))
                        updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent
                        .getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent
                        .getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    // A finished or already-cached download hides the bar, refreshes the menu and
                    // shows DOWNLOADED.
                    hideDownloadProgress();
                    updateMenuItems();
                    updateStatus(CacheItem.CacheState.DOWNLOADED);

                    // The position saved with DOWNLOADED comes from the audio service; -1 stands
                    // for no service on this track, and then only the state is stored.
                    if (cacheService != null && playlist != null) {
                        int currentPosition = -1;
                        if (isPlayingCurrent()) {
                            currentPosition = audioService.getPosition();
                        }
                        if (currentPosition != -1) {
                            cacheService.setProgressWithStatus(fromUri, currentPosition,
                                    CacheItem.CacheState.DOWNLOADED);
                        } else {
                            cacheService.setStatus(fromUri,
                                    CacheItem.CacheState.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                // A deletion of the shown file shows a deleted message and a toast, then after
                // 4500 ms the status is rebuilt from the live service state or from the cache.
                String fromUri = intent
                        .getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The delayed runnable reads the fields when it runs, so if onStop
                                // has nulled both services by then, only the menu is refreshed.
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        updateStatus(CacheItem.CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        updateStatus(CacheItem.CacheState.PAUSED);
                                    } else {
                                        if (cacheService != null)
                                            updateStatus(cacheService.getStatus(getCurrentFile()));
                                    }
                                } else {
                                    if (cacheService != null)
                                        updateStatus(cacheService.getStatus(getCurrentFile()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(
                            Podcast_1606850455_c7236ba739_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent
                        .getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    updateStatus(CacheItem.CacheState.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent
                        .getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");

                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message,
                                errorMessage));
                    } else {
                        updateStatus(CacheItem.CacheState.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE uses the FILE extra, not FROM_URI, and its STATUS extra must be
                // the exact name of a CacheState constant for valueOf to succeed.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
                    String stateString = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                    if (stateString != null) {
                        CacheItem.CacheState state = CacheItem.CacheState
                                .valueOf(stateString);

                        updateStatus(state);
                        updateMenuItems();
                    }
                }
            }
        }
    }

}
