/*
 * Drives a podcast episode screen that shows one item of a Playlist with play and pause controls,
 * a seek bar, a download status line and menus for downloading, streaming, rewinding, stopping,
 * deleting and sharing. onStart binds AudioService and AudioCacheService and registers three local
 * broadcast receivers, and onStop undoes all of it, so the service fields are null while the
 * screen is stopped. showItem is the central path: it sets trackIndex, fills the texts, then
 * restores the stored status and position and syncs the controls with the service. Each broadcast
 * handler acts only when the event's file or track matches the item on screen.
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
 * The base activity calls the overridden hooks below (parent reachability, detail flag, toolbar,
 * analytics titles, content view, toolbar swatch) to configure the shared screen chrome, while
 * everything episode-specific lives in this class.
 */
public class Podcast_1606851347_16a7c9cb9d_Episode extends MivorioActivity {
    /**
     * Gates the download entries in both the context menu and onPrepareOptionsMenu; when false,
     * those menus hide the download, cancel and delete items. Nothing in this class assigns it
     * after initialisation.
     */
    private static boolean downloadEnabled = true;

    /**
     * Static, so one checker instance is shared by every instance of this screen.
     */
    private final static ParentChecker parentChecker = new ParentChecker();
    @Override
    protected boolean isParentReachable() {
        // Delegates the parent reachability test to the shared checker with the fixed key
        // "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource, so changing the parent list
        // needs no code change here.
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    /**
     * Obtained in onCreate and used by onStart and onStop to register and unregister the
     * receivers, so it must be set before the first onStart.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * -1 until onCreate resolves the title id for this feed.
     */
    int titleId = -1;
    /**
     * Null until onStart, onNewIntent or the audio service connection supplies one; nearly every
     * method checks it before use. It may be replaced by the service's own Playlist instance so
     * both sides share the current index and state.
     */
    private Playlist playlist;
    /**
     * Index of the item on screen, or -1 when none is shown. Only showItem and the saved-state
     * restore in onCreate assign it; it is saved under "Track" in onSaveInstanceState.
     */
    private int trackIndex = -1;
    private boolean showShare = true;

    /**
     * audioBinding is set when bindService is requested and audioBound when the connection
     * arrives; onStart binds only when both are false, which keeps a second bind from being issued
     * while one is pending. onStop clears both.
     */
    private boolean audioBound;
    private boolean audioBinding;
    /**
     * Same request/connected pair as the audio flags, for the cache service connection.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    /**
     * Held only between connection and onStop or disconnect; every use is guarded by a null check
     * or by a helper such as isPlayingCurrent that includes one.
     */
    private AudioService audioService;
    /**
     * Starts as STREAM and is overwritten from PodcastPreferences in each onStart; the play button
     * and the context "Play" item pass it to startPlayback, while the context "Stream" item always
     * forces STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioCacheService cacheService;
    private int toolbarColor;

    /**
     * These views are looked up lazily on first use and cached; onStop sets statusView and seekBar
     * back to null so the next lookup finds the current views.
     */
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView statusView;
    private TextView timeCurrentView;
    private SeekBar seekBar;
    private TextView timeTotalView;
    private ProgressBar downloadProgress;

    /**
     * Filled by onCreateOptionsMenu and null before the menu is created, which is why
     * updateMenuItems and updateGoToItem check each one.
     */
    private MenuItem goToCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Each receiver is non-null only between onStart and onStop; the null checks in onStart keep a
     * receiver from being registered twice.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Used only for the delayed status restore after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    /**
     * Replaced by applyTint, which onCreate and onToolbarSwatchReady call; the stored value is
     * reused when a later applyTint cannot resolve a toolbar text colour.
     */
    private int tintColor = 0xDFFFFFFF;
    private final PlayClickListener playClickListener = new PlayClickListener();
    private final PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Flipped on every blink tick, so the current-time text alternates between visible and
     * invisible while playback is paused.
     */
    private boolean blinkVisible;

    /**
     * Reconciles this screen's playlist with the service's each time the audio service connects,
     * then updates the seek bar, controls and menu.
     */
    private final ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            // The binder holds a reference to the service; if that reference has already been
            // cleared, the method returns early and audioBound stays false, so the next onStart
            // may try binding again.
            audioService = (AudioService) ((ServiceBinder) localBinder).serviceReference.get();
            if (audioService == null) {
                return;
            }

            audioBound = true;
            // Runs before the playlist reconciliation, so the seek bar reflects whatever the
            // service is playing at the moment of connection.
            setupSeekBar();

            // Three cases: if the service has no or an empty playlist, ours is pushed to it; if
            // both describe the same playlist, we adopt the service's instance so its current
            // index and state are shared; if they differ, ours replaces it only when the service
            // is not Preparing, Playing or Paused, which leaves another active playlist untouched.
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                } else if (servicePlaylist.playbackState != PlaybackState.Preparing && servicePlaylist.playbackState != PlaybackState.Playing && servicePlaylist.playbackState != PlaybackState.Paused){
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Invalidating the menu re-runs onPrepareOptionsMenu, which can only decide the
                // go-to-current item once audioService is set.
                supportInvalidateOptionsMenu();
                // When the service is paused on the item shown here, the time text starts blinking
                // so a reopened screen shows the paused state right away.
                if (audioService != null &&
                        playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                            startBlink();
                        }
                    }
                }
            } else {
                // With no playlist of our own, the service's playlist is adopted only if its
                // player type is 2 and it names this class, either exactly as
                // detailActivityClassName or through ownerName appearing in the class name; the
                // service's current item is then shown.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0) {
                    // Take over the service's playlist if it belongs to this activity
                    if (audioService.getPlayerType() == 2) {
                        final String shortActivityName = Podcast_1606851347_16a7c9cb9d_Episode.this.getClass().getName();
                        if (shortActivityName.equals(servicePlaylist.detailActivityClassName) || shortActivityName.contains(servicePlaylist.ownerName)) {
                            playlist = servicePlaylist;
                            showItem(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
            audioService = null;
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            // cacheBound is set even when the service reference is null, so onStart will not
            // rebind until onStop clears it.
            cacheService = (AudioCacheService) ((ServiceBinder) localBinder).serviceReference.get();
            cacheBound = true;
            if (cacheService != null) {
                // Selects the shared cache file and preloads this feed's cache file; the LOADED
                // broadcast handler reacts to exactly these two names.
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606851347_16a7c9cb9d_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshStatus(item.uri);
                        // Stored progress is restored only when the service is not on this track,
                        // because otherwise the live position from setupSeekBar and the progress
                        // updater is the right one and would be overwritten.
                        if (!(audioService != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex)) {
                            restoreProgress(item.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Handles playback events from the audio service: state changes, position ticks, track changes
     * and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                // The state is applied only when the broadcast's player type is 2, our playlist's
                // current index is the shown track and the broadcast item matches that current
                // item; any other state change resets the controls to a stopped look.
                if (playerType == 2 &&
                        playlist != null &&
                        currentItem != null &&
                        playlist.getCurrentIndex() == trackIndex && // Is this the current track in the playlist?
                        currentItem.isSameAs(playlist.getCurrentItem())) {          // Is this the item in its display?
                    // The STATE extra must be the name of a PlaybackState constant, since valueOf
                    // throws on null or an unknown name.
                    Podcast_1606851347_16a7c9cb9d_Episode.this.showPlayPause(PlaybackState.valueOf(state) == PlaybackState.Playing);

                    final PlaybackState playbackState = PlaybackState.valueOf(state);
                    if (playbackState == PlaybackState.Playing) {
                        Podcast_1606851347_16a7c9cb9d_Episode.this.setupSeekBar();
                        Podcast_1606851347_16a7c9cb9d_Episode.this.stopBlink();
                        // Playing shows the cache state when there is one, e.g. a downloaded file
                        // shows DOWNLOADED; only a NONE cache state falls back to PLAYING.
                        String file = Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile();
                        CacheState status = statusOrDefault(file, CacheState.PLAYING);
                        Podcast_1606851347_16a7c9cb9d_Episode.this.setStatus(status);
                    }
                    else if (playbackState == PlaybackState.Paused) {
                        Podcast_1606851347_16a7c9cb9d_Episode.this.startBlink();
                        // Paused always shows PAUSED, whatever the cache state, and the blinking
                        // time marks the pause.
                        CacheState status = CacheState.PAUSED;
                        Podcast_1606851347_16a7c9cb9d_Episode.this.setStatus(status);
                    }
                    else if (playbackState == PlaybackState.Stopped) {
                        // Stopped rewinds the display to 0:00; STOPPED itself shows as empty text
                        // in setStatus, so a file with a cache state shows that state instead.
                        Podcast_1606851347_16a7c9cb9d_Episode.this.resetProgress();
                        Podcast_1606851347_16a7c9cb9d_Episode.this.stopBlink();
                        String file = Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile();
                        CacheState status = CacheState.STOPPED;
                        status = statusOrDefault(file, status);
                        Podcast_1606851347_16a7c9cb9d_Episode.this.setStatus(status);
                    }
                    else if (playbackState == PlaybackState.Preparing) {
                        // Preparing shows "buffering" only for a remote item that is not yet
                        // cached; local, asset or cached items keep their current status text.
                        Podcast_1606851347_16a7c9cb9d_Episode.this.stopBlink();

                        // Set the status message
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isRemote()) {
                                // We're not cached, new file being downloaded
                                if (cacheService == null || !cacheService.isCached(item.uri)) {
                                    String message = Podcast_1606851347_16a7c9cb9d_Episode.this.getString(R.string.buffering);
                                    Podcast_1606851347_16a7c9cb9d_Episode.this.setStatusMessage(message);
                                }
                            }
                        }
                    }
                    // Re-evaluated on Playing because a new track may now be current, which
                    // changes whether the go-to-current item should show.
                    if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                        Podcast_1606851347_16a7c9cb9d_Episode.this.updateGoToItem();
                    }
                } else {
                    Podcast_1606851347_16a7c9cb9d_Episode.this.resetProgress();
                    Podcast_1606851347_16a7c9cb9d_Episode.this.showPlayPause(false);
                    Podcast_1606851347_16a7c9cb9d_Episode.this.stopBlink();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // Position ticks update the seek bar and time text, and each tick is also stored
                // in the cache service, so reopening the episode later resumes near this position.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (isCurrentFile(file)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        Podcast_1606851347_16a7c9cb9d_Episode.this.setCurrentTime(TimeFormatter.formatTime(seekPosition));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(file, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the service to a new track only when the service is playing
                // our playlist; a track change in another playlist leaves the shown item alone.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex && isPlaylistPlaying()) {
                    Podcast_1606851347_16a7c9cb9d_Episode.this.showItem(newTrackIndex);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // The error label is shown only while bound to the service.
                if (audioService != null) {
                    setStatus(CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Handles progress, cancel and error events from the file downloader; every branch requires a
     * non-empty FROM_URI equal to the shown item's uri.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0) {
                    if (file.equals(Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile())) {
                        final long cur = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                        final long total = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
                        // With a known total the status reads "x of y" and the progress bar is
                        // shown while progress is below max, hiding once they are equal; with a
                        // total of zero or less only the downloaded byte count is shown and the
                        // bar is left as it is.
                        if (total > 0) {
                            final String message = TimeFormatter.formatProgress(context, cur, total, context.getString(R.string.downloading_x_of_y_bytesize));
                            Podcast_1606851347_16a7c9cb9d_Episode.this.setStatusMessage(message);
                            // Both byte counts go through TimeFormatter.toProgressValue before
                            // reaching the bar's int-based setMax and setProgress.
                            final int progress = TimeFormatter.toProgressValue(cur);
                            final int max = TimeFormatter.toProgressValue(total);
                            if (downloadProgress == null) {
                                downloadProgress = Podcast_1606851347_16a7c9cb9d_Episode.this.findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(max);
                                downloadProgress.setProgress(progress);
                                downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            Podcast_1606851347_16a7c9cb9d_Episode.this.setStatusMessage(TimeFormatter.formatProgress(context, cur, context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0) {
                    if (file.equals(Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile())) {
                        setStatus(CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0) {
                    if (file.equals(Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile())) {
                        // A missing or empty error message falls back to the generic ERROR label;
                        // otherwise the message is wrapped in the error_message format.
                        String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        if (message == null || message.length() <= 0) {
                            setStatus(CacheState.ERROR);
                        } else {
                            setStatusMessage(context.getString(R.string.error_message, message));
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Handles cache service events: cache file loaded, download started, finished or already
     * cached, deleted, cancelled, failed, and generic status changes.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A cache file loading changes what isCached returns, so the menu is recomputed, but
            // only for the two cache files this screen selected.
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (filename != null &&
                        (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606851347_16a7c9cb9d_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0) {
                    if (file.equals(Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0) {
                    if (file.equals(Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile())) {
                        hideDownloadProgress();
                        updateMenuItems();
                        setStatus(CacheState.DOWNLOADED);

                        if (Podcast_1606851347_16a7c9cb9d_Episode.this.cacheService != null &&
                                playlist != null) {
                            // -1 means there is no position from the service on this track. In
                            // that case only the DOWNLOADED status is stored, with no position.
                            int progress = -1;
                            if (isPlayingCurrent()) {
                                progress = audioService.getPosition();
                            }
                            // When the service is on this track, its position is stored together
                            // with the status, so a later play resumes there rather than at an
                            // older stored position.
                            if (progress != -1) {
                                Podcast_1606851347_16a7c9cb9d_Episode.this.cacheService.setProgressWithStatus(file, progress, CacheState.DOWNLOADED);
                            } else {
                                Podcast_1606851347_16a7c9cb9d_Episode.this.cacheService.setStatus(file, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0) {
                    if (file.equals(Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile())) {
                        // The "deleted" text is shown for 4500 ms, after which the runnable
                        // restores a status: playing or paused from the service first, otherwise
                        // the cache state of the current file.
                        setStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            setStatus(CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setStatus(CacheState.PAUSED);
                                        } else if (cacheService != null) {
                                            setStatus(Podcast_1606851347_16a7c9cb9d_Episode.this.cacheService.getStatus(getCurrentFile()));
                                        }
                                    } else if (cacheService != null) {
                                        setStatus(Podcast_1606851347_16a7c9cb9d_Episode.this.cacheService.getStatus(getCurrentFile()));
                                    }
                                    Podcast_1606851347_16a7c9cb9d_Episode.this.updateMenuItems();
                                }}, 4500);
                        }
                        final String message = context.getString(R.string.downloaded_file_deleted);
                        // A long toast confirms the deletion separately from the temporary status
                        // text.
                        Toast.makeText(Podcast_1606851347_16a7c9cb9d_Episode.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0) {
                    if (file.equals(Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile())) {
                        setStatus(CacheState.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (file != null && file.length() > 0) {
                    if (file.equals(Podcast_1606851347_16a7c9cb9d_Episode.this.getCurrentFile())) {
                        String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        if (message == null || message.length() <= 0) {
                            setStatus(CacheState.ERROR);
                        } else {
                            setStatusMessage(context.getString(R.string.error_message, message));
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Generic status changes carry a FILE extra rather than FROM_URI; the STATUS extra
                // must be a CacheState constant name for valueOf to succeed.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (file != null && file.length() > 0) {
                    if (file.equals(getCurrentFile())) {
                        String status = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                        if (status != null) {
                            CacheState state = CacheState.valueOf(status);
                            setStatus(state);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts playback with the player type read from preferences in onStart.
     */
    final private class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            startPlayback(playerType);
            getActivityTitleForAnalytics();
        }
    }

    final private class PauseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Each tick toggles the current-time text; the timer only runs between startBlink and
     * stopBlink, which follow the paused state.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Stopping also forces the text visible, because the last tick may have left it hidden.
     * Nothing happens when the time view was never looked up.
     */
    private void stopBlink() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * startService runs every time so the service keeps running after unbinding; binding happens
     * only when not bound, and when already bound the seek bar is refreshed directly because
     * onServiceConnected will not fire again.
     */
    private void startAudio(Intent requestIntent) {
        startService(requestIntent);
        if (!audioBound) {
            audioBinding = true;
            bindService(requestIntent, audioConnection, BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Without a cache service the status text is left unchanged.
     */
    private void refreshStatus(String file) {
        if (cacheService != null) {
            CacheState state = cacheService.getStatus(file);
            setStatus(state);
        }
    }

    /**
     * Switches the controls between playing and paused looks: the tap target of the whole button
     * area moves to pause while playing and to play otherwise, and exactly one of the two buttons
     * is visible.
     */
    private void showPlayPause(boolean playing) {
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * A download may start from any state except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING; for
     * example NONE, PAUSED, ERROR and CANCELLED all return true. Without a cache service it
     * returns false.
     */
    private boolean canDownload(String file) {
        if (cacheService == null) {
            return false;
        }
        CacheState state = cacheService.getStatus(file);
        return (state != CacheState.QUEUED &&
                state != CacheState.DOWNLOADING &&
                state != CacheState.DOWNLOADED &&
                state != CacheState.PLAYING);
    }

    private boolean isDownloading(String file) {
        if (cacheService == null) {
            return false;
        }
        CacheState state = cacheService.getStatus(file);
        return state == CacheState.DOWNLOADING;
    }

    /**
     * Used by the context menu and onPrepareOptionsMenu to offer cancelling; updateMenuItems uses
     * the narrower isDownloading for the same menu item.
     */
    private boolean isQueuedOrDownloading(String file) {
        if (cacheService == null) {
            return false;
        }
        CacheState state = cacheService.getStatus(file);
        return (state == CacheState.QUEUED ||
                state == CacheState.DOWNLOADING);
    }

    /**
     * Returns NONE while the cache service is unbound, the same value statusOrDefault treats as
     * "no state".
     */
    private CacheState getStatus(String file) {
        if (cacheService != null) {
            return cacheService.getStatus(file);
        }
        return CacheState.NONE;
    }

    /**
     * The empty-string result means no item is shown; the broadcast handlers reject empty file
     * names before comparing, so an empty result never matches an event.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Pushes this playlist to the service, then picks a route by item kind: local, asset and live
     * items play directly; remote cached items play from the cache; remote uncached items stream
     * when the player type is STREAM and otherwise start a download. Each route first stores the
     * seek bar position as the item's progress.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;

                audioService.setActive(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocalFile() || item.isAsset() || item.isLiveStream()) {
                    // The PLAY request carries the shown track, player type 2 and the seek bar's
                    // position as SEEK_TO, so playback starts where the user last left or dragged
                    // the bar.
                    Intent requestIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    final int seekPosition = getSeekPosition();
                    requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
                    if (cacheService != null) {
                        cacheService.setProgress(item.uri, seekPosition);
                    }
                    setStatus(CacheState.PLAYING);
                    startAudio(requestIntent);
                }
                else if (!item.isLiveStream() && item.isRemote()) {
                    // Need to pre-download the file to a temporary location
                    if (cacheService != null) {
                        if (cacheService.isCached(item.uri)) {
                            Intent requestIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                            requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            final int seekPosition = getSeekPosition();
                            requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
                            cacheService.setProgress(item.uri, seekPosition);
                            // A cached file shows STREAMING only if the service is still streaming
                            // this same file; otherwise it shows PLAYING.
                            CacheState state;
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                                state = CacheState.STREAMING;
                            } else {
                                state = CacheState.PLAYING;
                            }
                            setStatus(state);
                            startAudio(requestIntent);
                        } else if (playerType == PlayerType.STREAM) {
                            // This will stream the file and cache it
                            Intent requestIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                            requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            final int seekPosition = getSeekPosition();
                            requestIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
                            Podcast_1606851347_16a7c9cb9d_Episode.this.cacheService.setProgress(item.uri, seekPosition);
                            // The inverse of the cached case: streaming shows STREAMING unless the
                            // service is already playing this file from its cached copy.
                            CacheState state;
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingCachedFile()) {
                                state = CacheState.PLAYING;
                            } else {
                                state = CacheState.STREAMING;
                            }
                            setStatus(state);
                            startAudio(requestIntent);
                        } else if (canDownload(item.uri)) {
                            String url = item.uri;
                            if (url != null && url.length() > 0) {
                                boolean available = StorageUtils.isStorageAvailable();
                                if (available) {
                                    // The position is stored before the download so that a later
                                    // play of the downloaded file resumes at it.
                                    Podcast_1606851347_16a7c9cb9d_Episode.this.cacheService.setProgress(item.uri, getSeekPosition());
                                    boolean started = cacheService.startDownload(url, true);
                                    if (!started) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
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
     * Pausing applies only when the service is on this playlist and on the shown track; PAUSED is
     * written to the cache before the PAUSE request so the stored status already matches when the
     * state broadcast arrives.
     */
    private void pausePlayback() {
        boolean isCurrent = (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex);
        if (isCurrent) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
            }
            Intent requestIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(requestIntent);
        }
    }

    /**
     * Always re-looks up the seek bar, since onStop clears the cached view. Without a bound
     * service it returns before attaching the listener, so dragging does nothing until the service
     * connects and calls this again.
     */
    private void setupSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService == null) {
            return;
        }

        boolean isCurrent = (playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex);

        // Live values are used only when the service is prepared and on the shown track; for
        // example a prepared service at 65000 with duration 1800000 sets max to 1800000 and
        // formats both times.
        if (audioService.isPrepared() && isCurrent) {
            seekBar.setMax(audioService.getDuration());
            String totalTime = "", currentTime = "";

            int position = audioService.getPosition();
            if (position > 0) {
                seekBar.setProgress(position);
                currentTime = TimeFormatter.formatTime(position);
            } else {
                seekBar.setProgress(0);
                currentTime = "0:00";
            }
            setCurrentTime(currentTime);

            int duration = audioService.getDuration();
            if (duration > 0) {
                totalTime = TimeFormatter.formatTime(duration);
            } else {
                totalTime = "0:00";
            }
            setTotalTime(totalTime);
            if (audioService.isPlaying()) {
                // Starts the once-a-second refresh loop, which keeps re-posting itself while the
                // service is playing.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            // Otherwise the bar shows the stored progress for this item and keeps the max set
            // earlier by showItem from the item duration.
            AudioItem item = null;
            if (playlist != null) {
                item = playlist.getItem(trackIndex);
            }
            if (cacheService != null && item != null) {
                String currentTime = "";
                final int progress = cacheService.getProgress(item.uri);
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    currentTime = TimeFormatter.formatTime(progress);
                } else {
                    seekBar.setProgress(0);
                    currentTime = "0:00";
                }
                setCurrentTime(currentTime);
            } else {
                seekBar.setProgress(0);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act; the service seeks only when it is on this track, but the
                // position is always stored, so the next play of an idle item starts from the
                // dragged point through getSeekPosition.
                if (fromUser) {
                    if (Podcast_1606851347_16a7c9cb9d_Episode.this.audioService != null) {
                        boolean isCurrent = (playlist != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex);
                        if (isCurrent) {
                            Podcast_1606851347_16a7c9cb9d_Episode.this.audioService.seekTo(progress);
                        }
                        Podcast_1606851347_16a7c9cb9d_Episode.this.setCurrentTime(TimeFormatter.formatTime(progress));
                        if (cacheService != null) {
                            cacheService.setProgress(getCurrentFile(), progress);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not implemented
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not implemented
            }
        });

        // Play/pause follow the service only when it is on this track, so another item playing
        // still shows the play button here.
        boolean playing = audioService.isPlaying() && isCurrent;
        showPlayPause(playing);
    }


    /**
     * Returns the cached seek bar, looking it up once if needed; it may still be null if the
     * layout lacks it.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Recomputes the download, cancel and delete menu items from the cache state and invalidates
     * the menu only when a visibility actually changed. A remote item that is not cached may show
     * download (if canDownload) and cancel (if downloading); delete shows only for a cached remote
     * item. Without a cache service or playlist all three are hidden.
     */
    private void updateMenuItems() {
        boolean changed = false;
        if (cacheService != null && playlist != null) {
            final String file = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean allowed = (item != null && item.isRemote() && !cacheService.isCached(file));
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean wanted = allowed && canDownload(file);
                if (visible != wanted) {
                    downloadItem.setVisible(wanted);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean wanted = allowed && isDownloading(file);
                if (visible != wanted) {
                    cancelDownloadItem.setVisible(wanted);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean wanted = item != null && item.isRemote() && cacheService.isCached(getCurrentFile());
                if (visible != wanted) {
                    deleteItem.setVisible(wanted);
                    changed = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    private void setCurrentTime(String message) {
        if (timeCurrentView == null)
            timeCurrentView = findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(message);
        }
    }

    private void setTotalTime(String message) {
        if (timeTotalView == null)
            timeTotalView = findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setText(message);
        }
    }

    /**
     * True when the playlist's own current index is the shown item, independent of whether the
     * service is bound.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }
    /**
     * True whenever the service holds the same playlist, whatever its playback state; rewind, stop
     * and track-change handling rely on this broader test.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null &&
                playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Adds the check that the service's current index is the shown track; it does not check that
     * playback is running.
     */
    private boolean isPlayingCurrent() {
        return (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex);
    }

    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /**
     * Falls back to 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        SeekBar bar = getSeekBar();
        if (bar != null) {
            return bar.getProgress();
        }
        return 0;
    }

    /**
     * STOPPED and READY clear the status text; every other state shows its label.
     */
    private void setStatus(CacheState state) {
        if (statusView == null)
            statusView = findViewById(R.id.status_text);
        if (statusView != null) {
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusView.setText("");
            } else {
                statusView.setText(state.getLabel(this));
            }
        }
    }

    /**
     * The cache state wins unless it is NONE; for example statusOrDefault(file, PLAYING) gives
     * DOWNLOADED for a cached file and PLAYING for an unknown one.
     */
    private CacheState statusOrDefault(String file, CacheState defaultState) {
        CacheState dlState = CacheState.NONE;
        if (cacheService != null) {
            dlState = cacheService.getStatus(file);
        }
        if (dlState != CacheState.NONE) {
            return dlState;
        } else {
            return defaultState;
        }
    }

    private void setStatusMessage(String message) {
        if (statusView == null)
            statusView = findViewById(R.id.status_text);
        if (statusView != null) {
            statusView.setText(message);
        }
    }

    /**
     * Only a positive stored progress moves the bar; zero or no entry leaves the bar and time text
     * as they were.
     */
    private void restoreProgress(String file) {
        if (cacheService != null) {
            final int progress = cacheService.getProgress(file);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatTime(progress));
            }
        }
    }

    /**
     * The go-to-current item shows when the service holds our playlist but its current index is
     * not the shown item, e.g. showing index 2 while index 5 plays; the menu is invalidated only
     * on a visibility change.
     */
    private void updateGoToItem() {
        if (goToCurrentItem != null) {
            boolean oldState = goToCurrentItem.isVisible();
            boolean newState = false;
            if (audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack()) {
                newState = true;
            }
            if (oldState != newState) {
                goToCurrentItem.setVisible(newState);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Runs every 1000 ms while playing; a pause stops the re-posting after one more update, and
     * positions are written only when the service is on the shown track.
     */
    final private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null &&
                    (audioService.isPlaying() || audioService.isPaused())) {
                boolean isCurrent = (playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        audioService.currentIndex == trackIndex);
                if (isCurrent) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Moves both the seek bar and the time text back to the start.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Follows the same steps as the STATE_CHANGED handler, for a state read directly from the
     * service after an item is shown. While the service is not on this track, only the play
     * button shows.
     */
    private void syncPlaybackState() {
        CacheState state;
        // With the service on the shown track, each playback state is handled as in the
        // STATE_CHANGED broadcast handler.
        if (isPlayingCurrent()) {
            showPlayPause(audioService.isPlaying());
            final PlaybackState playbackState = audioService.getPlaybackState();
            if (playbackState == PlaybackState.Playing) {
                setupSeekBar();
                stopBlink();
                state = statusOrDefault(getCurrentFile(), CacheState.PLAYING);
                setStatus(state);
            } else if (playbackState == PlaybackState.Paused) {
                startBlink();
                state = CacheState.PAUSED;
                setStatus(state);
            } else if (playbackState == PlaybackState.Stopped) {
                resetProgress();
                stopBlink();
                state = CacheState.STOPPED;
                state = statusOrDefault(getCurrentFile(), state);
                setStatus(state);
            } else if (playbackState == PlaybackState.Preparing) {
                stopBlink();
                // Set the status message
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote()) {
                        // We're not cached, new file being downloaded
                        if (cacheService == null || !cacheService.isCached(item.uri)) {
                            String message = getString(R.string.buffering);
                            setStatusMessage(message);
                        }
                    }
                }
            }
        } else if (audioService != null) {
            // Bound but on another track: show the play button without blinking. With no bound
            // service the controls are left as they are.
            showPlayPause(false);
            stopBlink();
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = findViewById(R.id.download_progress);
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the id first so reopening the menu never adds a duplicate entry.
     */
    private static void addItem(ContextMenu menu, int id, int res) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, res);
        }
    }

    /**
     * An index without an item is ignored and trackIndex keeps its old value. trackIndex is set
     * before anything else because getCurrentFile and the status, menu and playback helpers below
     * all read it.
     */
    private void showItem(int index) {
        if (playlist == null) {
            return;
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }

        trackIndex = index;
        String title = item.title;
        String description = item.description;
        String dateStr = "";

        // A parseable date becomes relative text at minute resolution; an empty date leaves
        // dateStr empty, which hides the date view.
        if (item.date != null && item.date.length() > 0) {
            Date date = DateParser.parse(item.date);
            Date now = new Date();
            if (date != null) {
                // Relative text at minute resolution. An unparseable date is shown as the raw
                // date string.
                dateStr = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateStr = item.date;
            }
        }

        TextView titleView = findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }

        TextView trackIndexText = findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The position text is 1-based: index 0 of a 12-item playlist passes 1 and 12 to the
            // x_of_y format.
            String text = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackIndexText != null) {
                trackIndexText.setText(text);
                trackIndexText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackIndexText != null) {
                trackIndexText.setVisibility(View.GONE);
            }
        }

        TextView dateView = findViewById(R.id.date_text);
        if (dateStr != null && dateStr.length() > 0) {
            if (dateView != null) {
                dateView.setText(dateStr);
                dateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null) {
                dateView.setVisibility(View.GONE);
            }
        }

        TextView descView = findViewById(R.id.description_text);
        if (descView != null) {
            // Only null is replaced by the no-description text; an empty description is shown as
            // empty.
            if (description == null) {
                description = getString(R.string.no_description);
            }
            descView.setText(description);
        }

        TextView artistHeadingView = findViewById(R.id.artist_heading);
        View artistLineView = findViewById(R.id.artist_line);
        TextView artistView = findViewById(R.id.artist_text);
        if ("".length() > 0) {
            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.VISIBLE);
            }
            if (artistLineView != null) {
                artistLineView.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
                artistView.setText("");
                artistView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.GONE);
            }
            if (artistLineView != null) {
                artistLineView.setVisibility(View.GONE);
            }
            if (artistView != null) {
                artistView.setVisibility(View.GONE);
            }
        }

        // The download progress bar stays visible only while the cache reports DOWNLOADING, so
        // switching items hides a bar belonging to another file.
        refreshStatus(item.uri);
        CacheState state = getStatus(item.uri);
        if (state != CacheState.DOWNLOADING) {
            hideDownloadProgress();
        }
        // The seek bar max is the item duration times 1000, so a duration of 90 gives a max of
        // 90000; items without a positive duration keep the previous max and total time.
        if (item.duration > 0) {
            setTotalTime(TimeFormatter.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // Progress restore follows the max update so the stored position is placed against the
        // right scale; the menu and playback sync then run on the new trackIndex.
        restoreProgress(item.uri);

        updateGoToItem();
        updateMenuItems();
        syncPlaybackState();

        getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(ThemeHelper.getTitle(this, titleId)).append(")");
    }

    /**
     * -1 means resolve the colour from the toolbar theme's text colour; if the theme attribute
     * does not resolve, the previously stored tint is reused. The tint is then applied as an
     * SRC_IN filter to both buttons and as text colour to the time, status, track and date texts.
     */
    private void applyTint(int tintColor) {
        if (tintColor == -1) {
            int toolbarThemeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                tintColor = ThemeUtils.getToolbarTextColor(this, toolbarThemeId);
                this.tintColor = tintColor;
            }
        } else {
            this.tintColor = tintColor;
        }

        {
            ImageView playButton = findViewById(R.id.play);
            if (playButton != null) {
                playButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
            }
            ImageView pauseButton = findViewById(R.id.pause);
            if (pauseButton != null) {
                pauseButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
            }
            TextView timeCurrentText = findViewById(R.id.time_current);
            if (timeCurrentText != null) {
                timeCurrentText.setTextColor(this.tintColor);
            }
            TextView statusText = findViewById(R.id.status_text);
            if (statusText != null) {
                statusText.setTextColor(this.tintColor);
            }
            TextView timeTotalText = findViewById(R.id.time_total);
            if (timeTotalText != null) {
                timeTotalText.setTextColor(this.tintColor);
            }
            TextView trackText = findViewById(R.id.track_text);
            if (trackText != null) {
                trackText.setTextColor(this.tintColor);
            }
            TextView dateText = findViewById(R.id.date_text);
            if (dateText != null) {
                dateText.setTextColor(this.tintColor);
            }
        }
    }

    /**
     * Builds the long-press menu afresh each time: only the header without a cache service or
     * playlist, otherwise a download-oriented set for uncached remote items and a play-oriented
     * set for the rest, plus rewind and delete; the numeric ids are dispatched in
     * onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService == null ||
                playlist == null) {
            return;
        }

        // Uncached remote items may offer download and play, download only, cancel, stream, pause
        // and stop.
        final AudioItem item = playlist.getItem(trackIndex);
        if (item != null &&
                item.isRemote() && !cacheService.isCached(getCurrentFile())) {
            // Not cached
            if (Podcast_1606851347_16a7c9cb9d_Episode.downloadEnabled && canDownload(getCurrentFile())) {
                // Can download
                addItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentFile())) {
                // Is either waiting to download, or currently downloading
                addItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }
            String file = getCurrentFile();
            CacheState state = cacheService != null ? cacheService.getStatus(file) : CacheState.NONE;
            // Streaming is offered only from states where nothing is playing or fetching this
            // file; for example NONE or ERROR allow it while DOWNLOADING, DOWNLOADED or PAUSED do
            // not.
            boolean canStream = state != CacheState.STREAMING &&
                    state != CacheState.DOWNLOADING &&
                    state != CacheState.DOWNLOADED &&
                    state != CacheState.PLAYING &&
                    state != CacheState.PAUSED;
            if (canStream) {
                // Can stream
                addItem(menu, 14, R.string.audio_context_menu_stream);
            }
            if (isPlayingCurrent() && audioService.isPlaying()) {
                // Can be paused
                addItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                // Can be stopped
                addItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else {
            // Local, asset and cached items offer play unless the service is already playing this
            // exact track.
            if (!isPlayingCurrent() || !audioService.isPlaying()) {
                // Can be played
                addItem(menu, 15, R.string.audio_context_menu_play);
            }
            if (isPlayingCurrent() && audioService.isPlaying()) {
                // Can be paused
                addItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                // Can be stopped
                addItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        // Rewind is offered only when the seek bar has moved past zero.
        if (seekBar != null && seekBar.getProgress() > 0) {
            // Can rewind
            addItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        if (cacheService.isCached(getCurrentFile())) {
            // Can be deleted
            addItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Handles the numeric ids added in onCreateContextMenu; cases that break rather than return
     * reach the shared return at the end, and unknown ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 11: {
                // Download and play
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        // A fresh request code keeps the autoplay PendingIntent from matching one
                        // created earlier for another item.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = Podcast_1606851347_16a7c9cb9d.playPendingIntent(this, playlist, trackIndex, ai.title, requestCode);
                        // When the cache service is unbound, the same download is requested
                        // through a DOWNLOAD intent carrying the uri and the autoplay
                        // PendingIntent, so it still works before the connection arrives.
                        if (cacheService != null) {
                            cacheService.startDownload(getCurrentFile(), false, true, autoPlayIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(downloadIntent);
                        }
                        break;
                    }
                }
                return true;
            }
            case 12: {
                // Download only
                if (cacheService != null) {
                    // Download only; the unbound fallback sends AUTOPLAY false so nothing plays
                    // when the file arrives.
                    cacheService.startDownload(getCurrentFile(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            }
            case 13: {
                // Cancel download
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            }
            case 14: {
                // Stream
                startPlayback(PlayerType.STREAM);
                break;
            }
            case 15: {
                // Play
                startPlayback(playerType);
                break;
            }
            case 16: {
                // Pause
                if (isPlayingCurrent()) {
                    pausePlayback();
                }
                return true;
            }
            case 17: {
                // Stop
                if (isPlaylistPlaying()) {
                    Intent requestIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(requestIntent);
                }
                return true;
            }
            case 18: {
                // Rewind
                if (isPlaylistPlaying()) {
                    // Rewind resets the service and the stored progress of the playlist's current
                    // item; the seek bar here is reset only when that item is the one shown.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setProgress(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case 19: {
                // Delete
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }

        getActivityTitleForAnalytics();

        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606851347_16a7c9cb9d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controls are inflated into the stub first, so the button lookups below can find the
        // play, pause and buttons views.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1606851347_16a7c9cb9d_activity_title);

        {
            // Inflate the episode controls into the stub
            ViewStub stub = findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.episode_controls);
                // NO_ID keeps the id the inflated layout already has instead of giving it the
                // stub's inflated id.
                stub.setInflatedId(View.NO_ID);
                View inflated = stub.inflate();
                if (inflated == null) {
                    stub.setVisibility(View.GONE);
                }
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long-pressing the play, pause or button area opens the context menu built in
            // onCreateContextMenu.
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

        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d");
        }

        // A restored trackIndex is kept even when there is no playlist yet; onStart then shows it
        // once the playlist is loaded.
        if (savedInstanceState != null) {
            this.trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showItem(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                final int requestedIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1606851347_16a7c9cb9d_PlaylistManager.getCurrentPlaylist();
                showItem(requestedIndex);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initial tint; onToolbarSwatchReady replaces it later with the toolbar text colour.
        applyTint(0xffffffff);
    }

    /**
     * Stores references to the toggled items so updateMenuItems and updateGoToItem can change
     * their visibility without rebuilding the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        goToCurrentItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // When sharing is allowed, the share item is always shown as a toolbar action with the
        // share icon; otherwise it is removed.
        if (showShare) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Runs before every menu display. Go-to-current shows only when the service holds our playlist
     * and its current index is valid and differs from the shown item. The download items follow
     * the same rules as updateMenuItems, except that cancel also shows for a QUEUED download.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentItem != null) {
            if (playlist == null ||
                    audioService == null) {
                goToCurrentItem.setVisible(false);
            } else {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                goToCurrentItem.setVisible(isPlaying && currentTrack != -1 && currentTrack != trackIndex);
            }
        }

        final boolean downloadEnabled = Podcast_1606851347_16a7c9cb9d_Episode.downloadEnabled;
        if (!downloadEnabled || cacheService == null || playlist == null) {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        } else {
            final String filename = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean allowed = (item != null && item.isRemote() && !cacheService.isCached(filename));
            if (downloadItem != null) {
                downloadItem.setVisible(allowed && canDownload(filename));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(allowed && isQueuedOrDownloading(filename));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentFile()));
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reuses this instance for a new request: the intent is stored so onStart reads the new
     * TRACK_INDEX, the playlist is replaced only when the manager has one, and a new index is
     * shown immediately.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist newPlaylist = Podcast_1606851347_16a7c9cb9d_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            final int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newTrackIndex != -1) {
                showItem(newTrackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        Intent intent;
        switch (itemId) {
            // Download without autoplay, falling back to a DOWNLOAD intent when the cache service
            // is unbound.
            case R.id.download:
                // Download
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            // Same rewind logic as the context menu item: the service's current item is reset, and
            // the seek bar only if that item is shown here.
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setProgress(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    Intent requestIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(requestIntent);
                }
                return true;
            // Jumps to the playlist's current item, or explains by toast why there is none.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (current != -1) {
                        showItem(current);
                    } else {
                        Toast.makeText(this,
                                R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                return true;
            // Builds "title (artist, album, date) uri" from the non-empty parts; for example a
            // title "Ep 5" with only an album "Show" gives "Ep 5 (Show) " followed by the uri. A
            // date that does not parse is left out.
            case R.id.share:
                String shareText = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem shareItem = playlist.getItem(trackIndex);
                    if (shareItem != null) {
                        String itemTitle = shareItem.title;
                        final String artist = shareItem.artist;
                        final String album = shareItem.album;
                        final String pubDate = shareItem.date;
                        final boolean hasArtist = artist != null && artist.length() > 0;
                        final boolean hasAlbum = album != null && album.length() > 0;
                        final boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                        if (hasArtist || hasAlbum || hasPubDate) {
                            String bylineText = itemTitle + " (";
                            if (hasArtist) {
                                bylineText = bylineText + artist;
                                if (hasAlbum) {
                                    bylineText = bylineText + ", " + album;
                                }
                                if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        bylineText = bylineText + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                bylineText = bylineText + album;
                                if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        bylineText = bylineText + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date date = DateParser.parse(pubDate);
                                if (date != null) {
                                    bylineText = bylineText + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            bylineText = bylineText + ")";
                            itemTitle = bylineText;
                        }
                        shareText = itemTitle + " ";
                        shareText = shareText + shareItem.uri;
                    }
                    // With a playlist but no item at trackIndex the shared text is empty; without
                    // a playlist the activity title is used instead.
                    title = shareText;
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Sends the composed text through a plain-text ACTION_SEND wrapped in the
                // listening_to format, leaving the target app to the system.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));

                startActivity(intent);
                return true;
            case R.id.preferences:
                intent = new Intent(Podcast_1606851347_16a7c9cb9d_Episode.this,
                        PodcastPreferences.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Loads the playlist, shows the restored or requested item, reads the player type preference,
     * starts the two service connections and registers the receivers. Binding is asynchronous, so
     * the final setupSeekBar usually returns early here and the connection callbacks repeat the
     * work.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1606851347_16a7c9cb9d_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A restored or already shown index wins over the intent, e.g. trackIndex 3 shows item
            // 3 even if the intent asks for 0; with neither, nothing is shown yet.
            final int trackIndexToDisplay = this.trackIndex != -1 ? this.trackIndex : (getIntent() != null) ? getIntent().getIntExtra("TRACK_INDEX", -1) : -1;
            if (trackIndexToDisplay != -1) {
                showItem(trackIndexToDisplay);
            }
        }

        this.playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, not started; startAudio starts it when playback is
        // requested.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound; if it is already bound, the two cache files
        // are selected again instead of rebinding.
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606851347_16a7c9cb9d_cache.dat");
        }

        if (audioReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, broadcastFilter);
            }
        }
        if (downloaderReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, broadcastFilter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, broadcastFilter);
            }
        }

        setupSeekBar();
    }

    /**
     * The cache is asked to save before unbinding, while cacheService is still set. The bound and
     * binding flags and service fields are cleared so the next onStart binds again, and the
     * receivers are unregistered so no handler touches views while stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.requestSave(this, cacheService);
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Clearing these makes the next lookups fetch fresh views.
        statusView = null;

        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * A background of -1 leaves the control backgrounds unchanged; the text colour is always
     * passed to applyTint, where -1 triggers the theme lookup.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int primaryTextColor) {

        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;

            {
                LinearLayout musicLayout = findViewById(R.id.music_controls);
                if (musicLayout != null) {
                    musicLayout.setBackgroundColor(toolbarColor);
                }
                LinearLayout episodeLayout = findViewById(R.id.episode_header);
                if (episodeLayout != null) {
                    episodeLayout.setBackgroundColor(toolbarColor);
                }
            }
        }

        applyTint(primaryTextColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back under the same "Track" key in onCreate.
        savedInstanceState.putInt("Track", trackIndex);
    }
}
