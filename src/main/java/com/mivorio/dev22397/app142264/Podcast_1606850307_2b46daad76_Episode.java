/*
 * Shows one podcast episode from a playlist and keeps its controls in step with a background audio
 * player service and an audio cache service. onStart fetches the playlist, loads the track into
 * the views, binds both services and registers three local broadcast receivers; onStop saves the
 * cache, unbinds, unregisters and drops cached view references. Play, pause, seek and menu
 * commands go to the services as direct calls when bound or as service intents otherwise, and the
 * services answer through broadcasts handled by the receivers. All handlers share playlist,
 * trackIndex, audioService and cacheService. Most of them first check that the service is on this
 * same playlist with currentIndex equal to trackIndex.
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

import com.mivorio.dev22397.app142264.AudioService.PlaybackState;
import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import java.util.Date;

/**
 * Detail screen for the episode at trackIndex within playlist. Events from the player only change
 * the play controls when they concern that exact entry. Events about another track or playlist
 * reset the controls to an idle state instead.
 */
public class Podcast_1606850307_2b46daad76_Episode extends MivorioActivity {

    //region Variables
    private static ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Looked up once through ThemeHelper in onCreate, where -1 means not yet resolved; loadTrack
     * reads it again through ThemeHelper.getTitle.
     */
    int titleId = -1;
    /**
     * Static switch read by onPrepareOptionsMenu and onCreateContextMenu. When it is false, the
     * download entries are never offered. Nothing in this class changes it.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Starts null and is filled in onStart from the playlist manager. When the bound service holds
     * a playlist that isSamePlaylist reports as equal, audioConnection swaps in the service's own
     * instance, so getCurrentIndex follows what the service is playing.
     */
    private Playlist playlist;
    /**
     * Index of the displayed episode, -1 until loadTrack accepts an index for which the playlist
     * returns an item. It is saved under "Track" in onSaveInstanceState, read back in onCreate and
     * reloaded in onStart.
     */
    private int trackIndex = -1;
    /**
     * When true, onCreateOptionsMenu pins the share item to the toolbar; when false it removes the
     * item from the menu.
     */
    private boolean showShareAction = true;

    /**
     * Mode used by the play button and the context "Play" entry. onStart overwrites it from
     * PodcastPreferences on every start, so this initial STREAM only applies before the first
     * onStart.
     */
    private PlayerType playMode = PlayerType.STREAM;

    private LocalBroadcastManager broadcastManager;
    private AudioService audioService;
    /**
     * True from a successful onServiceConnected until onStop or a disconnect. onStop only unbinds
     * when it is true.
     */
    private boolean audioBound;
    /**
     * Set as soon as bindService is issued, so a repeated onStart does not bind a second time
     * before the connection callback arrives. onStop clears it.
     */
    private boolean audioBindPending;
    /**
     * Null whenever the cache service is not connected, so every use is guarded by a null check or
     * falls back to a service intent.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * Marks that the cache service has already been started and a bind requested in this start
     * cycle. Together with cacheBound it keeps onStart from starting and binding twice.
     */
    private boolean cacheStarted;

    /**
     * Main-thread handler used to post the delayed status refresh after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    // The current time view blinks while playback is paused
    private boolean blinkVisible;
    /**
     * Started when playback of this episode pauses and stopped on playing, stopping or preparing;
     * each tick runs BlinkerCallback.
     */
    private BlinkTimer blinker = new BlinkTimer(new BlinkerCallback());

    /**
     * Initial tint, kept until applyAccentColor stores another value. onCreate calls that method
     * with -1 straight away, which tries the toolbar theme's text color.
     */
    private int accentColor = 0xDFFFFFFF;
    /**
     * Each receiver is null while unregistered. onStart creates and registers a receiver only when
     * its field is null, and onStop unregisters it and nulls it again, so at most one registration
     * of each is live.
     */
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * View references are looked up lazily with findViewById and then cached. onStop nulls
     * statusText and seekBar so they are looked up again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttons;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    private TextView statusText;
    private TextView timeCurrent;
    private TextView timeTotal;
    /**
     * Background color from the toolbar palette, painted onto the controls panel and the episode
     * header in onToolbarSwatchReady.
     */
    private int toolbarColor;
    private AudioServiceReceiver audioReceiver;
    //endregion

    private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, titleResId);
        }
    }

    /**
     * Listener for the play button, and for the whole buttons panel while not playing; starts the
     * episode in the current playMode.
     */
    private final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startPlayback(playMode);

            getActivityTitleForAnalytics();
        }

    }

    /**
     * Listener for the pause button, and for the buttons panel while playing; pausePlayback only
     * acts when the service is on this episode.
     */
    private final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Receives AudioService broadcasts registered in onStart: state, position, track and error
     * events. Each branch first decides whether the event concerns the displayed episode before
     * touching the views or the cache.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");

                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");

                // All of these must hold: the broadcast's player type is 2, the same value this
                // screen puts in its PLAY intents; a playlist is loaded; the playlist's current
                // index equals trackIndex; and the broadcast item matches the playlist's current
                // item. Example: the service plays index 3 while this screen shows index 5, so the
                // else branch resets progress and shows the play button.
                boolean sameAsCurrent = (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem()));
                if (sameAsCurrent) {
                    // Enum valueOf throws if the STATE extra is missing or is not the name of a
                    // PlaybackState constant.
                    final PlaybackState playbackState = PlaybackState.valueOf(state);

                    // Show the correct play/pause button
                    updatePlayButtons(playbackState == PlaybackState.Playing);

                    // Playing and Stopped prefer whatever status the cache holds for the file and
                    // fall back to PLAYING or STOPPED only when the cache reports NONE; Paused
                    // always shows PAUSED.
                    CacheState status;

                    if (playbackState == PlaybackState.Playing) {
                        updateSeekBar();
                        stopBlink();

                        status = resolveCacheStatus(getCurrentFile(), CacheState.PLAYING);
                    } else if (playbackState == PlaybackState.Paused) {
                        startBlink();

                        status = CacheState.PAUSED;
                    } else if (playbackState == PlaybackState.Stopped) {
                        resetProgress();
                        stopBlink();

                        status = resolveCacheStatus(getCurrentFile(), CacheState.STOPPED);
                    } else if (playbackState == PlaybackState.Preparing) {
                        // Show "buffering" only if the item is not cached
                        stopBlink();

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri)))
                                setStatusMessage(getString(R.string.buffering));
                        }
                        return;
                    } else {
                        // Any other playback state leaves buttons, status and blinking as they
                        // are.
                        return;
                    }

                    showStatus(status);

                    // The goto-current-track menu item is refreshed only when playback starts,
                    // since that is when the playlist's current index can have moved.
                    if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                        updateGotoItem();
                    }
                } else {
                    // The event concerns another track, playlist or player, so this screen returns
                    // to idle: zero progress, play button shown, no blinking.
                    resetProgress();

                    updatePlayButtons(false);
                    stopBlink();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                final String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                // isCurrentItem rejects null and empty names, so a broadcast without a FILE extra
                // is ignored.
                if (isCurrentItem(file)) {
                    // Position is in milliseconds, the same unit as the seek bar's max, which is
                    // set from getDuration or from duration times 1000.
                    final int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    }
                    // The position is also stored in the cache so that restoreProgress can show it
                    // when the episode is opened again.
                    if (cacheService != null)
                        cacheService.setProgress(file, position);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignore
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the service to a new track only while the service plays this
                // same playlist and the index differs from the one shown.
                final int index = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                if (index != trackIndex && isServicePlayingPlaylist())
                    loadTrack(index);
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // Check if this is caused by this activity or something else
                if (audioService != null) {
                    showStatus(CacheState.ERROR);
                }
            }
        }

    }

    /**
     * Receives downloader broadcasts and acts only on those whose FROM_URI equals the displayed
     * episode's URI. PROGRESS, CANCELLED and ERROR have branches; a DOWNLOADED broadcast also
     * passes the filter but has no branch here, and completion reaches the screen through the
     * cache receiver instead.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    final long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                    final long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);

                    // With a known total size, the status shows "x of y" and the progress bar is
                    // updated. With an unknown size (0), only the bytes received so far are shown
                    // and the bar is left alone.
                    if (totalBytes > 0) {
                        String data = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusMessage(data);

                        // Both byte counts go through the same conversion, so progress and max
                        // stay on one scale for the int-based ProgressBar.
                        int progress = TimeFormatter.toProgressValue(progressBytes);
                        int max = TimeFormatter.toProgressValue(totalBytes);

                        if (downloadProgress == null) {
                            downloadProgress = findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(progress);

                            // The bar disappears once progress reaches max, that is when the last
                            // byte has arrived.
                            if (progress < max) {
                                downloadProgress.setVisibility(View.VISIBLE);
                            } else {
                                downloadProgress.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        String data = TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                        setStatusMessage(data);
                    }

                    // Called on every progress tick; updateMenuItems only invalidates the menu
                    // when a visibility actually changes.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    showStatus(CacheState.CANCELLED);

                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    // A non-empty message from the downloader is shown verbatim inside
                    // error_message; otherwise the generic ERROR label is used.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        showStatus(CacheState.ERROR);
                    }

                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Receives cache service broadcasts. Each branch except LOADED checks that the URI or FILE
     * extra names the displayed episode, then updates status, progress bar and download menu
     * items.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // Reacts only to the two cache data files this screen selects and preloads in
                // onStart and cacheConnection.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606850307_2b46daad76_cache.dat")))
                    updateMenuItems();
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String string = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (string != null && string.length() > 0 && string.equals(getCurrentFile())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String string = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (string != null && string.length() > 0 && string.equals(getCurrentFile())) {
                    hideDownloadProgress();
                    updateMenuItems();

                    // DOWNLOADED is shown both for a finished download and for ALREADY_IN_CACHE,
                    // and the cache entry is then marked DOWNLOADED as well.
                    showStatus(CacheState.DOWNLOADED);

                    // Save the playback position along with the downloaded status
                    if (cacheService != null && playlist != null) {
                        // -1 stands for "no audio service on this episode". Only the status is
                        // stored then, so no bogus position is saved.
                        int position = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
                        if (position != -1)
                            cacheService.setProgressWithStatus(string, position, CacheState.DOWNLOADED);
                        else
                            cacheService.setStatus(string, CacheState.DOWNLOADED);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                final String string = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (string != null && string.length() > 0 && string.equals(getCurrentFile())) {
                    setStatusMessage(context.getString(R.string.status_deleted));

                    // The "deleted" message stays for 4.5 seconds (postDelayed takes
                    // milliseconds). After that, playing or paused state from a bound service
                    // takes precedence, and otherwise the cache's status for the file is shown.
                    Runnable delayedUpdate = new Runnable() {
                        @Override
                        public void run() {
                            if (audioService != null) {
                                if (audioService.isPlaying())
                                    showStatus(CacheState.PLAYING);
                                else if (audioService.isPaused())
                                    showStatus(CacheState.PAUSED);
                                else if (cacheService != null)
                                    showStatus(cacheService.getStatus(getCurrentFile()));
                            } else if (cacheService != null)
                                showStatus(cacheService.getStatus(getCurrentFile()));

                            // Update the buttons & menus to show the correct
                            // download related buttons
                            updateMenuItems();
                        }
                    };
                    if (handler != null)
                        handler.postDelayed(delayedUpdate, 4500);

                    // The toast is shown at once, alongside the status message, while the status
                    // refresh waits for the delayed runnable.
                    Toast.makeText(Podcast_1606850307_2b46daad76_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String string = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (string != null && string.length() > 0 && string.equals(getCurrentFile())) {
                    showStatus(CacheState.CANCELLED);

                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                final String string = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (string != null && string.length() > 0 && string.equals(getCurrentFile())) {
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        showStatus(CacheState.ERROR);
                    }

                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
                    final String stringState = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                    if (stringState != null) {
                        // Enum valueOf throws if STATUS is not the name of a CacheState constant;
                        // a missing extra is skipped by the null check above.
                        final CacheState status = CacheState.valueOf(stringState);

                        showStatus(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Flips the current-time label between visible and invisible on each run. If the label has not
     * been looked up yet, nothing happens and blinkVisible does not flip.
     */
    private final class BlinkerCallback implements Runnable {
        @Override
        public void run() {
            if (timeCurrent != null) {
                timeCurrent.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    }

    /**
     * Polls the service position once a second while this episode plays, and updates the seek bar
     * and time label.
     */
    private final class SeekBarUpdater implements Runnable {
        @Override
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                // Even when the service is on another track, the loop keeps running while it plays
                // but leaves this screen's bar untouched.
                final boolean sameAsCurrent = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);

                if (sameAsCurrent) {
                    int position = audioService.getPosition();
                    // Zero or a negative position is shown as 0:00.
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                // The runnable reschedules itself only while playing, so pausing or stopping ends
                // the loop until updateSeekBar posts it again. onStop nulls seekBar, so the next
                // tick fails the first check and stops the loop.
                if (audioService.isPlaying())
                    seekBar.postDelayed(seekBarUpdater, 1000);
            }
        }
    }

    /**
     * One shared instance, posted both by updateSeekBar and by its own rescheduling.
     */
    private Runnable seekBarUpdater = new SeekBarUpdater();

    //region MivorioActivity overrides
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    //endregion

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            // If the binder's reference yields no service, the connection is ignored and
            // audioBound stays false.
            if (audioService == null)
                return;

            // Marked bound before updateSeekBar so that it sees the service and can show live
            // position and duration.
            audioBound = true;
            updateSeekBar();

            // If the passed playlist and service playlist is same - use service
            if (playlist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                // A service playlist that is null or empty counts as no playlist, so ours replaces
                // it unconditionally.
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                    } else {
                        // Replace only if the current one is NOT playing
                        if (!(currentPlaylist.playbackState == PlaybackState.Preparing || currentPlaylist.playbackState == PlaybackState.Playing || currentPlaylist.playbackState == PlaybackState.Paused)) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // Rebuilds the options menu so onPrepareOptionsMenu can now use the service for
                // the goto item.
                supportInvalidateOptionsMenu();

                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    // Blink the current time if the current item is paused
                    if (audioService.state == PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                            startBlink();
                        }
                    }
                }
                // Returns here, so the adoption logic below only runs when the screen has no
                // playlist of its own.
                return;
            }

            // If no playlist was passed, need either playing service or none
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null && currentPlaylist.size() > 0) {
                if (audioService.getPlayerType() == 2) {
                    String currentClass = getClass().getName();

                    // Check first exact match then - if class name not match -
                    // partial match
                    if (currentClass.equals(currentPlaylist.detailActivityClassName) || currentClass.contains(currentPlaylist.ownerName)) {
                        playlist = currentPlaylist;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * On connect, selects the shared cache file and preloads this podcast's cache file. Then, for
     * the displayed episode, it shows the cached status, restores the saved position and refreshes
     * the download menu items.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder's reference may yield null; cacheBound is still set, and the block below
            // is skipped.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;

            if (cacheService != null) {
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606850307_2b46daad76_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshStatus(item.uri);

                        // When the service is already on this episode, the live position shown by
                        // updateSeekBar wins over the stored progress.
                        if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)) {
                            restoreProgress(item.uri);
                        }
                    }

                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local broadcasts only reach receivers in this process; all three receivers and their
        // senders use this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1606850307_2b46daad76_activity_title);

        // Set media control panel to "episode controls" layout
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID, the inflated view keeps the id from its own layout instead of being
            // given a new one.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                // If we couldn't inflate layout, hide it.
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);

            // Long-pressing the play button, pause button or controls panel opens the menu built
            // in onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);

            registerForContextMenu(pauseButton);
        }

        if (buttons == null)
            buttons = findViewById(R.id.buttons);
        if (buttons != null) {
            registerForContextMenu(buttons);
        }

        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76");
        }

        // Only the index is restored here; onStart reloads that track once it has fetched the
        // playlist, because trackIndex is no longer -1.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            // Index can be passed as intent extra
            Intent intent = this.getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1606850307_2b46daad76_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        // Handle volume buttons meaningfully
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 is the same int as 0xFFFFFFFF, so applyAccentColor takes the branch that resolves the
        // color from the toolbar theme.
        applyAccentColor(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /**
     * A bgColor of -1 means no background swatch, and the panel and header keep their colors. The
     * accent is passed on unchanged, so -1 there also falls back to the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int accentColor) {
        if (bgColor != -1) {
            toolbarColor = bgColor;

            LinearLayout ll = findViewById(R.id.music_controls);
            if (ll != null)
                ll.setBackgroundColor(toolbarColor);

            LinearLayout header = findViewById(R.id.episode_header);
            if (header != null)
                header.setBackgroundColor(toolbarColor);
        }

        applyAccentColor(accentColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the menu and keeps references to the four items whose visibility
     * onPrepareOptionsMenu, updateMenuItems and updateGotoItem toggle later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareAction) {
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

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Share and preferences build an intent and break out to startActivity at the end. Every other
     * case returns on its own, and stop, rewind and the download actions talk to the services
     * directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;

        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                int message;
                // Jumps the screen to the entry the playlist marks as current, or shows a toast
                // when there is no current entry (-1) or no playlist.
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        loadTrack(index);
                    } else {
                        message = R.string.no_current_track;
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    message = R.string.error_no_playlist;
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.share:
                // The share text is the title, then artist, album and date in parentheses when
                // present, then the URI. Example: artist "A", no album, a parseable date gives
                // "Title (A, <short date>) uri". With a playlist but no item at trackIndex, the
                // text ends up empty; without a playlist, the screen title is used.
                String shareText = "";
                String text = getTitle().toString();

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        String title = item.title;

                        String artist = item.artist;
                        String album = item.album;
                        String date = item.date;

                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;

                        // The parentheses are added whenever any of the three fields is non-empty.
                        // When the date is the only field and does not parse, the result is "Title
                        // ()".
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";

                            if (hasArtist) {
                                title += artist;

                                if (hasAlbum)
                                    title += ", " + album;

                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null)
                                        title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (hasAlbum) {
                                title += album;

                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null)
                                        title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null)
                                    title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }

                            title += ")";
                        }

                        shareText = title + " " + item.uri;
                    }

                    text = shareText;
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is wrapped in the listening_to string before it goes to the chooser as
                // plain text.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
                break;
            case R.id.preferences:
                intent = new Intent(Podcast_1606850307_2b46daad76_Episode.this, PodcastPreferences.class);
                break;
            case R.id.stop:
                // Stop is sent as a STOP intent to AudioService, and only when the service plays
                // this same playlist.
                if (isServicePlayingPlaylist()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.rewind:
                // Rewinding seeks the service to 0 and stores 0 for the playlist's current entry,
                // which is the service's track. The screen's bar is reset only when that track is
                // the one shown.
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null)
                            cacheService.setProgress(item.uri, 0);
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            case R.id.download:
                // When the cache service is bound it is called directly; otherwise a DOWNLOAD
                // intent with AUTOPLAY false starts the service to do the same.
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                // Cancelling needs a bound cache service; without one this does nothing.
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFile());
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    // When the cache service is not bound, a DELETE intent starts it to remove the
                    // file.
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        startActivity(intent);
        return true;
    }

    /**
     * Options menu items cached in onCreateOptionsMenu; they stay null until the menu is first
     * created, and every use is null-checked.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The goto item is shown only when the service holds this playlist and its current index
        // is valid and differs from the shown track. Example: service on 2, screen on 5 makes it
        // visible; screen on 2 hides it.
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean sameAsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                int index = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(sameAsCurrent && index != -1 && index != trackIndex);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Enable cache menu items
        if (downloadsEnabled && cacheService != null && playlist != null) {
            final String file = getCurrentFile();

            final AudioItem item = playlist.getItem(trackIndex);
            final boolean canDownloadItem = item != null && item.isDownloadable() && !cacheService.isCached(file);

            if (downloadItem != null)
                downloadItem.setVisible(canDownloadItem && canDownload(file));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(canDownloadItem && isQueuedOrDownloading(file));
            if (deleteItem != null)
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile()));
        } else {
            if (downloadItem != null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem != null)
                deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rebuilt on each long press from the current cache and playback state. Without a bound cache
     * service and a playlist, only the header title is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null && playlist != null) {
            final AudioItem item = playlist.getItem(trackIndex);
            final boolean canStream = item != null && item.isDownloadable();

            // Only add download/cancel download commands for streamable items
            if (canStream && !cacheService.isCached(getCurrentFile())) {
                // Add download menu items
                if (downloadsEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(getCurrentFile()))
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

                // Add play mode alternative command (play/stream)
                boolean canStartAlternativePlayback = false;

                // Check that download is not running nor playing, not yet, at
                // least
                final String file = getCurrentFile();

                CacheState status;
                if (cacheService != null) {
                    status = cacheService.getStatus(file);
                    // The stream alternative is offered only when the file is none of STREAMING,
                    // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED; NONE or QUEUED, for example,
                    // allow it.
                    canStartAlternativePlayback = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED;
                }

                if (canStartAlternativePlayback)
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);

                // Depending on play state, show play & pause context menu items
                if (isPlayingCurrentTrack() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);

                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            } else {
                if (audioService != null) {
                    // Show play/stream buttons only if either service is inactive
                    // or current item is not playing
                    if (!(isPlayingCurrentTrack() && audioService.isPlaying()))
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);

                    if (isPlayingCurrentTrack() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);

                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                } else {
                    // Show play/stream buttons only if either service is inactive
                    // or current item is not playing
                    if (!(isPlayingCurrentTrack() && audioService.isPlaying()))
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            }

            // Rewind is offered only when the bar shows a position past the start.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            // Delete is offered whenever the file is cached, in both branches.
            if (cacheService.isCached(getCurrentFile()))
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Handles the ids 11 to 19 that onCreateContextMenu adds. Stream, play and download-and-play
     * break out to the analytics call at the end; the other ids return directly.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent;

        switch (menuItem.getItemId()) {
            case 14: // Stream
                startPlayback(PlayerType.STREAM);

                break;
            case 15: // Play
                startPlayback(playMode);
                break;
            case 16: // Pause
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;

            case 17: // Stop
                if (isServicePlayingPlaylist()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18: // Rewind
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null)
                            cacheService.setProgress(item.uri, 0);
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // A request code from RequestCodes.next() is used for the pending intent
                        // that plays this track once the download completes.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1606850307_2b46daad76.buildPlayPendingIntent(this, playlist, trackIndex, item.title, requestCode);

                        if (cacheService != null) {
                            // The true argument here, like AUTOPLAY true in the fallback intent,
                            // asks for playback after the download, unlike the plain download
                            // entry.
                            cacheService.startDownload(getCurrentFile(), false, true, pendingIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        break;
                    }
                }
                // Without a playlist or an item at trackIndex, nothing is downloaded.
                return true;
            case 12: // Download only
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13: // Cancel download
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFile());
                return true;
            case 19: // Delete
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }

        getActivityTitleForAnalytics();
        return true;
    }

    /**
     * Loads the playlist and track, reads the play mode, binds the audio service, starts and binds
     * the cache service, registers the receivers and refreshes the seek bar. The service
     * connections arrive later, so views that depend on them are refreshed again in the connection
     * callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1606850307_2b46daad76_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            int index;

            // A restored or previously loaded index takes precedence over the TRACK_INDEX extra of
            // the launching intent.
            if (trackIndex != -1) {
                index = trackIndex;
                loadTrack(index);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }

        playMode = PodcastPreferences.getPlayerType(this);

        final Context context = getApplicationContext();

        // Bind AudioService if it's not bound yet
        Intent startIntent;

        // Binds with a START action and PLAYER_TYPE 2. The pending flag prevents a second bind in
        // the same start cycle, and onStop clears it.
        if (!audioBound && !audioBindPending) {
            audioBindPending = true;

            startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, context, AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;

            // The cache service is both started and bound, so by Android's rules it keeps running
            // after onStop unbinds it.
            startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, context, AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606850307_2b46daad76_cache.dat");
        }

        if (audioReceiver == null) {
            // Each filter lists the actions whose branches the matching receiver handles, so
            // broadcasts outside these lists never reach it.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (null != audioReceiver) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (null != downloadReceiver) {
                broadcastManager.registerReceiver(downloadReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (null != cacheReceiver) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        // If the audio service has not connected yet this does nothing, and audioConnection calls
        // it again once it has.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Undoes onStart. The cache is saved first, while cacheService still refers to the bound
     * service. Then both services are unbound and all three receivers unregistered. Dropping
     * seekBar also stops the SeekBarUpdater loop on its next tick.
     */
    @Override
    public void onStop() {
        super.onStop();

        AudioCacheService.requestSave(this, cacheService);

        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // Clearing cacheStarted lets the next onStart start and bind the cache service again.
            cacheStarted = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // These views are looked up again on next use.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the track index is kept; the playlist itself is fetched again from the playlist
        // manager in onStart.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606850307_2b46daad76_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    /**
     * finish is called before the base handling of the back key.
     */
    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

    /**
     * -1 (equal to 0xFFFFFFFF) asks for the toolbar theme's text color. If the theme attribute
     * does not resolve (0), the stored accent stays as it was. Any other value is stored as given.
     * The stored color then tints the play and pause icons and colors the time, status, track and
     * date labels.
     */
    private void applyAccentColor(int accentColor) {
        if (accentColor == 0xFFFFFFFF) {
            final int toolbarThemeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeAttr != 0) {
                accentColor = ThemeUtils.getToolbarTextColor(this, toolbarThemeAttr);
                accentColor = accentColor;
                this.accentColor = accentColor;
            }
        } else {
            this.accentColor = accentColor;
        }

        ImageView img = findViewById(R.id.play);
        if (img != null)
            img.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        img = findViewById(R.id.pause);
        if (img != null)
            img.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

        TextView tv = findViewById(R.id.time_current);
        if (tv != null)
            tv.setTextColor(this.accentColor);
        tv = findViewById(R.id.status_text);
        if (tv != null)
            tv.setTextColor(this.accentColor);
        tv = findViewById(R.id.time_total);
        if (tv != null)
            tv.setTextColor(this.accentColor);

        // Change "Episode info" elements' color too
        tv = findViewById(R.id.track_text);
        if (tv != null)
            tv.setTextColor(this.accentColor);
        tv = findViewById(R.id.date_text);
        if (tv != null)
            tv.setTextColor(this.accentColor);
    }

    /**
     * Returns the bar position in milliseconds, or 0 when there is no seek bar; used as SEEK_TO
     * for new playback.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }

        return 0;
    }

    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = findViewById(R.id.seekbar);

        return seekBar;
    }

    /**
     * Starts the service with the given command and binds it if that has not happened, so the
     * connection callback then syncs the screen. If it is already bound, only the seek bar is
     * refreshed.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else
            updateSeekBar();
    }

    /**
     * Only positive saved positions are applied; 0 leaves the bar as it is.
     */
    private void restoreProgress(String currentFile) {
        if (cacheService != null) {
            int savedPosition = cacheService.getProgress(currentFile);
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(TimeFormatter.formatTime(savedPosition));
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (timeTotal == null)
            timeTotal = findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setText(totalTime);
    }

    private void setCurrentTime(String currentTime) {
        if (timeCurrent == null)
            timeCurrent = findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setText(currentTime);
    }

    /**
     * Applies the bound service's playback state to this screen, with the same mapping as the
     * STATE_CHANGED branch of AudioServiceReceiver. When the service is bound but on another
     * track, it shows the play button without blinking. When it is unbound, nothing changes.
     */
    private void syncPlaybackState() {
        if (isPlayingCurrentTrack()) {
            updatePlayButtons(audioService.isPlaying());

            PlaybackState playbackState = audioService.getPlaybackState();

            CacheState status;

            if (playbackState == PlaybackState.Playing) {
                updateSeekBar();
                stopBlink();

                status = resolveCacheStatus(getCurrentFile(), CacheState.PLAYING);
            } else if (playbackState == PlaybackState.Paused) {
                startBlink();

                status = CacheState.PAUSED;
            } else if (playbackState == PlaybackState.Stopped) {
                resetProgress();
                stopBlink();

                status = resolveCacheStatus(getCurrentFile(), CacheState.STOPPED);
            } else if (playbackState == PlaybackState.Preparing) {
                // Show "buffering" only if the item is not cached
                stopBlink();

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri)))
                        setStatusMessage(getString(R.string.buffering));
                }
                return;
            } else {
                return;
            }

            showStatus(status);
        } else if (audioService != null) {
            updatePlayButtons(false);
            stopBlink();
        }
    }

    /**
     * Acts only when the service is on this playlist and track. The cache is marked PAUSED, then a
     * PAUSE intent goes to the service, whose STATE_CHANGED broadcast updates the buttons.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
            if (cacheService != null)
                cacheService.setStatus(getCurrentFile(), CacheState.PAUSED);

            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Exactly one of play and pause is visible, and a tap on the panel does whichever action is
     * opposite to the current state.
     */
    private void updatePlayButtons(boolean playing) {
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (buttons == null)
            buttons = findViewById(R.id.buttons);

        if (buttons != null) {
            buttons.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }

        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike updateSeekBar, this touches only the bar's progress and the time label, never the
     * max.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Decides how to play the displayed episode. Local files, assets and live streams always play
     * directly. A streamable item plays from the cache when cached, streams in STREAM mode, and
     * otherwise starts a download when its status allows one. An item that is none of these, or an
     * index the playlist rejects, does nothing.
     */
    private void startPlayback(final PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            Intent intent;

            // When the service is bound, it gets this playlist before the PLAY intent, so
            // TRACK_INDEX refers to the list shown here.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }

            final AudioItem item = playlist.getItem(trackIndex);
            final boolean canStream = item != null && !item.isLocalFile() && !item.isAsset() && !item.isLiveStream() && item.isDownloadable();

            if (item != null) {
                // Local items, restricted items and live streams always play directly, whatever the
                // play mode.
                if (item.isLocalFile() || item.isAsset() || item.isLiveStream()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

                    // Playback starts where the bar stands. Example: a restored position of 120000
                    // ms gives SEEK_TO 120000, and the same value is stored in the cache.
                    int position = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", position);

                    if (cacheService != null)
                        cacheService.setProgress(item.uri, position);

                    showStatus(CacheState.PLAYING);

                    startAudioService(intent);
                } else if (canStream) {
                    if (cacheService != null) {
                        if (cacheService.isCached(item.uri)) {
                            // Play cache, no matter what mode is selected
                            intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

                            int position = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", position);

                            cacheService.setProgress(item.uri, position);

                            // The label is STREAMING only if the service is already on this item
                            // and streaming it; otherwise PLAYING.
                            CacheState status = audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
                            showStatus(status);

                            startAudioService(intent);
                        } else {
                            if (playerType == PlayerType.STREAM) {
                                intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

                                int position = getSeekPosition();
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", position);

                                cacheService.setProgress(item.uri, position);

                                // The label is PLAYING if the service is already on this item and
                                // playing a cached copy; otherwise STREAMING.
                                CacheState status = audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isPlayingCachedFile() ? CacheState.PLAYING : CacheState.STREAMING;
                                showStatus(status);

                                startAudioService(intent);
                            } else if (canDownload(item.uri)) {
                                // Download mode active and item is downloadable
                                String file = item.uri;
                                // An item without a URI cannot be downloaded, so the method
                                // returns silently.
                                if (file == null || file.length() == 0)
                                    return;

                                // The current bar position is stored before the download so
                                // playback can resume from it.
                                if (StorageUtils.isStorageAvailable()) {
                                    cacheService.setProgress(item.uri, getSeekPosition());
                                    if (!cacheService.startDownload(file, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // Remote items need the cache service to decide between cache, stream and
                        // download, so without it only a toast is shown.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows the entry at trackNumber and makes it the displayed track. An index for which the
     * playlist returns no item is ignored and trackIndex is unchanged. After filling the texts, it
     * refreshes status, download bar, seek range, saved position, menus and playback state.
     */
    private void loadTrack(int trackNumber) {
        if (playlist == null) {
            return;
        }

        AudioItem item = playlist.getItem(trackNumber);
        if (item == null) {
            return;
        }
        trackIndex = trackNumber;

        String title = item.title;
        String description = item.description;
        String finalDate = "";

        if (item.date != null && item.date.length() > 0) {
            Date date = DateParser.parse(item.date);
            Date now = new Date();
            if (date != null) {
                // A parseable date is shown relative to now at minute resolution, for example a
                // date two days back becomes an abbreviated "2 days ago".
                CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE);
                finalDate = relativeTime.toString();
            } else {
                // A date that does not parse is shown as it was given.
                finalDate = item.date;
            }
        }

        TextView textView = findViewById(R.id.title_text);
        if (textView != null)
            textView.setText(title);

        // Fill <x> of <y> text
        textView = findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            int totalTracks = playlist.size();
            // The index is zero-based, so the first of 12 entries reads as 1 of 12.
            String trackOfTotal = getString(R.string.x_of_y, trackIndex + 1, totalTracks);

            if (textView != null) {
                textView.setText(trackOfTotal);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null)
                textView.setVisibility(View.GONE);
        }

        textView = findViewById(R.id.date_text);
        if (finalDate != null && finalDate.length() > 0) {
            if (textView != null) {
                textView.setText(finalDate);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null)
                textView.setVisibility(View.GONE);
        }

        textView = findViewById(R.id.description_text);
        if (textView != null)
            textView.setText(description != null ? description : getString(R.string.no_description));

        // Show artist info only if it's not empty
        TextView artistHeading = findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = findViewById(R.id.artist_text);
        String artistInfo = "";
        if (artistInfo != null && artistInfo.length() > 0) {
            if (artistHeading != null)
                artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null)
                artistLine.setVisibility(View.VISIBLE);
            if (artistText != null) {
                artistText.setText(artistInfo);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null)
                artistHeading.setVisibility(View.GONE);
            if (artistLine != null)
                artistLine.setVisibility(View.GONE);
            if (artistText != null)
                artistText.setVisibility(View.GONE);
        }

        // Show the cached status of the item
        refreshStatus(item.uri);

        // If the item is not downloading - hide progress bar
        if (getCacheStatus(item.uri) != CacheState.DOWNLOADING)
            hideDownloadProgress();

        // Duration is in seconds, the seek bar in milliseconds
        if (item.duration > 0) {
            // Example: a duration of 90 gives a max of 90000 on the bar; a duration of 0 leaves
            // the max and total time unchanged.
            setTotalTime(TimeFormatter.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }

        // This runs after the max is set, because a SeekBar clamps progress to its max and an
        // older, smaller max would cut the restored position.
        restoreProgress(item.uri);

        updateGotoItem();
        updateMenuItems();
        // Runs last, so the live state of a bound service overrides the cached status shown by
        // refreshStatus.
        syncPlaybackState();

        getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(ThemeHelper.getTitle(this, titleId)).append(")");
    }

    /**
     * Looks the bar up again on every call. If the service is prepared on this episode, max,
     * position and total time come from the service and polling starts. Otherwise the position
     * comes from the cache's stored progress. It does nothing while the audio service is unbound.
     */
    private void updateSeekBar() {
        this.seekBar = findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            final boolean sameAsCurrent = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
            if (audioService.isPrepared() && sameAsCurrent) {
                seekBar.setMax(audioService.getDuration());

                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int duration = audioService.getDuration();

                setTotalTime(duration > 0 ? TimeFormatter.formatTime(duration) : "0:00");

                if (audioService.isPlaying())
                    seekBar.postDelayed(seekBarUpdater, 1000);
            } else {
                AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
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
                    // Without cache service or item, only the progress is zeroed and the time
                    // label keeps its text.
                    seekBar.setProgress(0);
                }
            }

            // The listener is replaced on each call, so only one is ever attached.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are handled, so setProgress calls from polling and
                    // broadcasts do not loop back into seekTo.
                    if (fromUser && audioService != null) {
                        final boolean sameAsCurrent = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);

                        if (sameAsCurrent)
                            audioService.seekTo(progress);

                        setCurrentTime(TimeFormatter.formatTime(progress));

                        // The dragged position is stored even when the service is on another
                        // track, so a later play starts there through getSeekPosition.
                        if (cacheService != null)
                            cacheService.setProgress(getCurrentFile(), progress);
                    }
                }
            });

            // The pause button is shown only when the service is playing this exact episode.
            updatePlayButtons(audioService.isPlaying() && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex));
        }
    }

    private void startBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Does nothing until the time label has been looked up. When it runs, it forces the label
     * visible so a stop in the middle of a blink does not leave it hidden.
     */
    private void stopBlink() {
        if (blinker != null && timeCurrent != null) {
            // Stop blinking and leave the current time visible
            blinker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the displayed item's URI, or "" without a playlist or item. Callers check incoming
     * URIs for being non-empty first, so "" never matches a broadcast.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                return item.uri;
        }

        return "";
    }

    private boolean isCurrentItem(String fileUrl) {
        if (fileUrl != null && fileUrl.length() > 0)
            return fileUrl.equals(getCurrentFile());

        return false;
    }

    /**
     * Returns NONE while the cache service is unbound.
     */
    private CacheState getCacheStatus(String fileUrl) {
        if (cacheService != null)
            return cacheService.getStatus(fileUrl);

        return CacheState.NONE;
    }

    /**
     * Checks that the service is bound and on this playlist and track; it does not say whether
     * audio is actually playing.
     */
    private boolean isPlayingCurrentTrack() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
    }

    /**
     * Counts a file as busy while it is queued or downloading; false while the cache service is
     * unbound.
     */
    private boolean isQueuedOrDownloading(String fileUrl) {
        if (cacheService != null) {
            CacheState status = cacheService.getStatus(fileUrl);
            return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
        }

        return false;
    }

    private boolean isDownloading(String fileUrl) {
        if (cacheService != null)
            return cacheService.getStatus(fileUrl) == CacheState.DOWNLOADING;

        return false;
    }

    /**
     * A new download is refused while the file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
     * Other states such as NONE, ERROR or CANCELLED allow one. Without a cache service it returns
     * false.
     */
    private boolean canDownload(String fileUrl) {
        if (cacheService == null)
            return false;

        CacheState status = cacheService.getStatus(fileUrl);
        boolean canDownload = (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING);

        return canDownload;
    }

    /**
     * Computes the visibility of the download, cancel and delete items, as onPrepareOptionsMenu
     * does, but here cancel follows isDownloading (DOWNLOADING only). The menu is rebuilt only
     * when some visibility actually changed, so frequent progress broadcasts do not rebuild it
     * each time.
     */
    private void updateMenuItems() {
        boolean invalidateMenu = false;

        if (cacheService != null && playlist != null) {
            String file = getCurrentFile();

            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownloadItem = item != null && item.isDownloadable() && !cacheService.isCached(file);

            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean shouldBeVisible = (canDownloadItem && canDownload(file));
                if (isVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    invalidateMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = (canDownloadItem && isDownloading(file));
                if (isVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    invalidateMenu = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean shouldBeVisible = (item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile())) ? true : false;
                if (isVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    invalidateMenu = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateMenu = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateMenu = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                boolean isVisible = false;
                deleteItem.setVisible(isVisible);
                invalidateMenu = true;
            }
        }

        if (invalidateMenu) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Shows the cache's status for the file; does nothing while the cache service is unbound.
     */
    private void refreshStatus(String fileUrl) {
        if (cacheService != null)
            showStatus(cacheService.getStatus(fileUrl));
    }

    /**
     * Returns the cache's status unless it is NONE or the cache service is unbound. Example: while
     * playing a downloaded file it returns DOWNLOADED; for an unknown file it returns the given
     * default, such as PLAYING.
     */
    private CacheState resolveCacheStatus(String currentFile, CacheState defaultStatus) {
        CacheState cacheStatus = (cacheService != null) ? cacheService.getStatus(currentFile) : CacheState.NONE;
        if (cacheStatus != CacheState.NONE)
            return cacheStatus;

        return defaultStatus;
    }

    /**
     * Shows the goto item when the service plays this playlist and the playlist's current entry is
     * not the one displayed, and rebuilds the menu only when the visibility flips.
     */
    private void updateGotoItem() {
        if (gotoCurrentItem != null) {
            boolean isVisible = gotoCurrentItem.isVisible();
            boolean shouldBeVisible = (audioService != null && trackIndex != -1 && isServicePlayingPlaylist() && !isOnCurrentTrack());

            if (isVisible != shouldBeVisible) {
                gotoCurrentItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Compares the playlist's own current index, not the service's currentIndex, with the
     * displayed track.
     */
    private boolean isOnCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True when the service is bound and isSamePlaylist matches, whatever track it is on.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Looks up the bar on first use; does nothing if the layout has no such view.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Writes free text such as buffering, download progress or an error message, bypassing the
     * CacheState labels.
     */
    private void setStatusMessage(String message) {
        if (statusText == null)
            statusText = findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(message);
    }

    /**
     * STOPPED and READY clear the status line; every other state shows its own label from
     * getLabel.
     */
    private void showStatus(CacheState status) {
        if (statusText == null)
            statusText = findViewById(R.id.status_text);
        if (statusText != null) {
            if (status != CacheState.STOPPED && status != CacheState.READY)
                statusText.setText(status.getLabel(this));
            else
                statusText.setText("");
        }
    }

}
