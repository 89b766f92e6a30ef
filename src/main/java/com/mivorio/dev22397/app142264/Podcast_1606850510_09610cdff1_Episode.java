/*
 * Shows one podcast episode from a playlist shared through the playlist manager, with play and
 * pause buttons, a seek bar, cache and download status, and context and options menus for
 * streaming, downloading, deleting, rewinding and sharing. onStart loads the shared playlist,
 * shows the episode at trackIndex, binds AudioService and AudioCacheService, and registers three
 * local broadcast receivers; onStop saves cache state, unbinds both services, unregisters the
 * receivers and drops the cached view references. showEpisode is the main render path: it sets
 * trackIndex, fills the text views, restores saved progress, and then aligns the buttons and
 * status with the audio service. Playback commands go to AudioService as started-service intents
 * that always carry player type 2. The service connections and receivers only act on broadcasts
 * whose URI matches the episode shown now.
 */
package com.mivorio.dev22397.app142264;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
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

public class Podcast_1606850510_09610cdff1_Episode extends MivorioActivity {
    /**
     * One static checker is shared by every instance of this screen; isParentReachable asks it
     * whether the parent can be reached under the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new ParentChecker();

	/**
	 * -1 means the title id has not been looked up; onCreate resolves it once through ThemeHelper,
	 * and showEpisode passes it back to ThemeHelper.getTitle.
	 */
	int titleId = -1;
	/**
	 * Set to true only after audioConnection receives a non-null service. onServiceDisconnected
	 * and onStop clear it, and startAudioIntent uses it to decide whether to bind again.
	 */
	private boolean audioBound;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private Playlist playlist;
    private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
    private TextView statusView;
    private FileDownloaderReceiver downloaderReceiver;
    private ProgressBar downloadProgress;
    private boolean timeVisible;
    /**
     * Replaced with the user's preference in every onStart. startPlayback treats STREAM as "play
     * uncached remote episodes directly", while any other value starts a download instead.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private int toolbarColor;
    /**
     * Index of the episode shown in the playlist, or -1 before any episode is shown. Only
     * showEpisode changes it, and only after the playlist returns an item for the index. It is
     * saved under "Track" across recreation.
     */
    private int trackIndex = -1;
    /**
     * Static, so one value holds for every instance; it gates the download entries in both the
     * context menu and the options menu.
     */
    private static boolean showDownloadActions = true;
    /**
     * The pending flags stop onStart and startAudioIntent from calling bindService again while a
     * bind is in progress. onStop clears them only when the matching service was actually bound.
     */
    private boolean audioBindPending;
    private boolean cacheBindPending;
    private boolean cacheBound;

    /**
     * Looks the view up once and keeps it. onStop sets the field back to null, so after a restart
     * the view is found again in the current layout.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Prefers the state stored by the cache service and falls back only when it reports NONE or is
     * not bound. For example, a Playing broadcast for an episode the cache marks DOWNLOADED shows
     * DOWNLOADED, while an episode with state NONE shows the fallback, PLAYING.
     */
    private CacheItem.CacheState resolveStatus(String fileName, CacheItem.CacheState fallback) {
        CacheItem.CacheState status = cacheService != null
                ? cacheService.getStatus(fileName)
                : CacheItem.CacheState.NONE;
        return status != CacheItem.CacheState.NONE ? status : fallback;
    }
	/**
	 * Tapping play uses the preferred playerType, so the STREAM or download choice follows the
	 * user's settings. The analytics title is fetched, but the value is not used here.
	 */
	class PlayClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
            startPlayback(playerType);
            getActivityTitleForAnalytics();

		}
	}

	class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            // pausePlayback sends PAUSE only when the service is on this playlist at trackIndex,
            // so a tap for another episode does nothing.
            pausePlayback();
		}
	}
	
	/**
	 * One instance of each listener is reused; setPlayPauseVisibility swaps which one handles taps
	 * on the buttons container.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Reconciles this screen's playlist with the one the audio service already holds, then
	 * refreshes the seek bar, the menus and the blink state.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder must be a ServiceBinder. If its reference has been cleared, the method
			// returns before marking the service bound, so a later startAudioIntent binds again.
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService)binder.serviceReference.get();
            if (audioService == null)
                return;
			audioBound = true;
            updateSeekBar();
            // When this screen already has a playlist: if it is the same playlist, the service's
            // instance is adopted so its current index and state are shared. If it is a different
            // playlist and the service is not Preparing, Playing or Paused, this playlist is
            // pushed to the service. If the service has no playlist or an empty one, this playlist
            // is pushed too. A different playlist that is busy is left alone.
            if (playlist != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                    } else if (serviceList.playbackState != AudioService.PlaybackState.Preparing
                            && serviceList.playbackState != AudioService.PlaybackState.Playing
                            && serviceList.playbackState != AudioService.PlaybackState.Paused) {
                        // New playlist
                        audioService.setPlaylist(playlist);
                        // Player type 2 is the value every intent from this screen carries;
                        // AudioServiceReceiver ignores state broadcasts with any other type.
                        audioService.playerType = 2;
                    }
                } else {
                    // New playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // The goto-current item and the cache items depend on the service's playlist, so
                // the menu is rebuilt after the reconciliation above.
                supportInvalidateOptionsMenu();
                if (audioService != null) {
                    // If the service is paused on the episode shown here, stopTimer starts the
                    // blinking of the current-time text, which matches what the state receiver
                    // does for Paused.
                    if (playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem pausedItem = playlist.getCurrentItem();
                        boolean isPausedItem = pausedItem != null && pausedItem.isSameAs(audioService.getCurrentItem());
                        if (isPausedItem)
                            stopTimer();
                    }
                }
            } else {
                // With no playlist yet, this screen adopts the service's playlist only when the
                // service uses player type 2 and that playlist names this class as its detail
                // activity, or contains its owner name in this class name. It then shows the
                // playlist's current index.
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String cls = getClass().getName();
                        if (cls.equals(serviceList.detailActivityClassName) || cls.contains(serviceList.ownerName)) {
                            playlist = serviceList;
                            showEpisode(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

		// Called when the service process goes away. Both fields are cleared so that no method
		// uses the dead service reference.
		public void onServiceDisconnected(ComponentName name) {
			audioBound = false;
			audioService = null;
		}
	};
	
	/**
	 * The service is always started with the command intent, and the intent's action and extras
	 * are what it processes. If the service is not bound, it is also bound here so audioConnection
	 * can sync the UI. If it is already bound, the seek bar is refreshed at once.
	 */
	private void startAudioIntent(Intent intent) {
		startService(intent);
        if (!audioBound) {
            audioBindPending = true;
		    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
	}

    /**
     * Skips ids already present in the menu, so one entry per action appears even if the same id
     * is added twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title) {
        MenuItem existing = menu.findItem(id);
        if (existing == null)
            menu.add(Menu.NONE, id, Menu.NONE, title);
    }

    /**
     * STOPPED and READY clear the status line; every other state shows its own label. The view
     * lookup is cached, and the method does nothing if the layout has no status view.
     */
    private void showCacheStatus(CacheItem.CacheState status) {
        if (statusView == null)
            statusView = findViewById(R.id.status_text);
        if (statusView == null)
            return;

        switch (status) {
            case STOPPED:
            case READY:
                statusView.setText("");
                break;
            default:
                statusView.setText(status.getLabel(this));
                break;
        }
    }

    /**
     * Needs a playlist and a valid trackIndex. The service receives the playlist and is marked
     * active before the route is chosen. The routes are: local, asset or live items play at once.
     * Cached remote items play from the cache. Uncached remote items stream when type is STREAM,
     * and otherwise start a download if canDownload allows it. Each play intent carries the track
     * index, type 2 and the seek bar position as the start point.
     */
    private void startPlayback(PlayerType type) {
        if (playlist == null)
            return;

        if (!playlist.isValidIndex(trackIndex))
            return;

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }

        AudioItem track = playlist.getItem(trackIndex);
        if (track == null)
            return;

        // Only remote items reach the cache logic inside this branch. An item that is none of
        // local, asset, live or remote is neither played nor reported.
        if (!track.isLocalFile() && !track.isAsset() && !track.isLiveStream()) {
            if (!track.isLiveStream() && track.isRemote()) {
                if (cacheService != null) {
                    if (cacheService.isCached(track.uri)) {
                        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                        // Playback resumes from the bar, and the same position is stored as this
                        // URI's progress. For example, a bar at 90000 sends SEEK_TO 90000 and
                        // saves 90000 for the file.
                        int progress = getSeekProgress();
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                        cacheService.setProgress(track.uri, progress);
                        CacheItem.CacheState status;
                        // The label depends on whether the service is already on this file: if it
                        // is and it is streaming, the label is STREAMING; otherwise it is PLAYING.
                        if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri)) {
                            if (audioService.isStreaming()) {
                                status = CacheItem.CacheState.STREAMING;
                            } else {
                                status = CacheItem.CacheState.PLAYING;
                            }
                        } else {
                            status = CacheItem.CacheState.PLAYING;
                        }
                        showCacheStatus(status);
                        startAudioIntent(intent);
                    } else {
                        // Streaming an uncached file shows STREAMING, unless the service is
                        // already on this file and playing it from the cache, in which case it
                        // shows PLAYING.
                        if (type == PlayerType.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            int progress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                            cacheService.setProgress(track.uri, progress);
                            CacheItem.CacheState status;
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri)) {
                                if (audioService.isPlayingCachedFile()) {
                                    status = CacheItem.CacheState.PLAYING;
                                } else {
                                    status = CacheItem.CacheState.STREAMING;
                                }
                            } else {
                                status = CacheItem.CacheState.STREAMING;
                            }
                            showCacheStatus(status);
                            startAudioIntent(intent);
                        } else if (canDownload(track.uri)) {
                            String fromUri = track.uri;
                            if (fromUri != null && fromUri.length() > 0) {
                                // Storage is checked before anything is queued; the saved progress
                                // is written first so playback after the download can resume from
                                // the bar.
                                if (StorageUtils.isStorageAvailable()) {
                                    cacheService.setProgress(track.uri, getSeekProgress());
                                    // A false return from startDownload is the only failure
                                    // reported here, as a toast.
                                    if (!cacheService.startDownload(fromUri, true))
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } else {
                    // Remote playback needs the bound cache service to choose between the cached
                    // copy and the network; before the bind completes, only a toast appears.
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Local, asset and live items skip the cache checks entirely. Their progress is still
            // recorded, but only when the cache service is bound.
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            int progress = getSeekProgress();
            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
            if (cacheService != null)
                cacheService.setProgress(track.uri, progress);
            showCacheStatus(CacheItem.CacheState.PLAYING);
            startAudioIntent(intent);
        }
    }

	/**
	 * When playing, the pause button is shown, the play button is hidden, and a tap on the
	 * container pauses; when not playing, the reverse. Views are looked up lazily, and missing
	 * ones are skipped.
	 */
	private void setPlayPauseVisibility(boolean playing) {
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
     * Returns false when no cache service is bound. Otherwise it allows a download for every state
     * except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, for example NONE, CANCELLED or ERROR.
     */
    private boolean canDownload(String fileName) {
        if (cacheService == null)
            return false;
        CacheItem.CacheState status = cacheService.getStatus(fileName);
        return status != CacheItem.CacheState.QUEUED
                && status != CacheItem.CacheState.DOWNLOADING
                && status != CacheItem.CacheState.DOWNLOADED
                && status != CacheItem.CacheState.PLAYING;
    }

	/**
	 * Renders the episode at index. An index with no item returns before trackIndex changes, so
	 * the previous episode stays shown. trackIndex is set first because getCurrentFile and every
	 * status helper called below read it.
	 */
	private void showEpisode(int index) {
		if (playlist == null)
			return;
		
		AudioItem item = playlist.getItem(index);
        if (item == null)
            return;

        trackIndex = index;
		String episodeTitle = item.title;
		String description = item.description;
        String published = "";
        // A parseable date becomes an abbreviated relative span measured against now, with minute
        // resolution. A date DateParser cannot read is shown as the raw string.
        if (item.date != null && item.date.length() > 0) {
            Date pd = DateParser.parse(item.date);
            Date now = new Date();
            published = pd != null
                    ? DateUtils.getRelativeTimeSpanString(pd.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString()
                    : item.date;
        }
        TextView titleView = findViewById(R.id.title_text);
        if (titleView != null)
            titleView.setText(episodeTitle);
        TextView trackView = findViewById(R.id.track_text);
        // The position is shown 1-based: index 2 in a playlist of 5 shows the x_of_y text with 3
        // and 5.
        if (trackIndex != -1 && playlist != null) {
			String numTracks = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackView != null) {
                trackView.setText(numTracks);
                trackView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackView != null)
                trackView.setVisibility(View.GONE);
        }
        TextView dateView = findViewById(R.id.date_text);
        if (published != null && published.length() > 0) {
            if (dateView != null) {
                dateView.setText(published);
                dateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null)
                dateView.setVisibility(View.GONE);
        }
        // descriptionView is the description text view. The status_text view held in the
        // statusView field is left alone.
        TextView descriptionView = findViewById(R.id.description_text);
        if (descriptionView != null)
            descriptionView.setText(description != null ? description : getString(R.string.no_description));

        TextView artistHeading = findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = findViewById(R.id.artist_text);
        int len = "".length();
        if (len > 0) {
            if (artistHeading != null)
                artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null)
                artistLine.setVisibility(View.VISIBLE);
            if (artistText != null) {
                artistText.setText("");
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

        String currentFile = item.uri;
		// The status line comes from the cache state. The download bar belongs only to an active
		// download of this file, so it is hidden for any other state.
		updateCacheStatus(currentFile);
        CacheItem.CacheState cacheStatus = getCacheStatus(currentFile);
        if (cacheStatus != CacheItem.CacheState.DOWNLOADING)
            hideDownloadProgress();
        // The bar's max is the item's duration times 1000. For example, a duration of 1800 gives a
        // max of 1,800,000. A duration of zero or less leaves the previous max and total time in
        // place.
        if (item.duration > 0) {
            String duration = TimeFormatter.formatDuration(item.duration);
            setTotalTime(duration);
            if (getSeekBar() != null)
                seekBar.setMax(item.duration * 1000);
        }
        // The saved position is restored first. syncPlaybackState then runs last, so the service's
        // live position and state win when it is on this episode.
        restoreCachedProgress(currentFile);
        updateGotoMenuItem();
        updateCacheMenuItems();
        syncPlaybackState();
        getActivityTitleForAnalytics();
        String screenTitle = ThemeHelper.getTitle(this, titleId);
        String title = "Podcast" + " (" + screenTitle + ")";
	}

    /**
     * True whenever the service holds this playlist, whichever track it is on.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isDownloading(String fileName) {
        if (cacheService == null)
            return false;
        CacheItem.CacheState status = cacheService.getStatus(fileName);
        return status == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Compares with the playlist's own current index, not the service's currentIndex.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Used by the cancel entries, which should appear while a download is queued as well as while
     * it runs.
     */
    private boolean isQueuedOrDownloading(String fileName) {
        if (cacheService == null)
            return false;
        CacheItem.CacheState status = cacheService.getStatus(fileName);
        if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING)
            return true;
        return false;
    }

	/**
	 * Only checks that the service is on this playlist at trackIndex; it does not look at whether
	 * playback is running, so callers add isPlaying or isPaused when that matters.
	 */
	private boolean isTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

	/**
	 * Receives AudioService broadcasts through LocalBroadcastManager while the screen is started.
	 * It keeps the buttons, seek bar, status line and shown episode in step with the service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                // A state change for another player type, with no playlist, or for another item is
                // treated as "not playing here". The bar resets to 0, the play button shows, and
                // startTimer stops the blinking and makes the time visible.
                if (playerType != 2) {
                    resetSeekBar();
                    setPlayPauseVisibility(false);
                    startTimer();
                    return;
                }
                if (playlist == null) {
                    resetSeekBar();
                    setPlayPauseVisibility(false);
                    startTimer();
                    return;
                }

                // Both conditions must hold: the playlist's current index is the episode shown,
                // and the broadcast item is that same current item.
                AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                if (audioItem == null || playlist.getCurrentIndex() != trackIndex || !audioItem.isSameAs(playlist.getCurrentItem())) {
                    resetSeekBar();
                    setPlayPauseVisibility(false);
                    startTimer();
                    return;
                }

                // STATE must be the name of a PlaybackState; Enum.valueOf throws if it is null or
                // unknown.
                AudioService.PlaybackState playback = AudioService.PlaybackState.valueOf(state);
                setPlayPauseVisibility(playback == AudioService.PlaybackState.Playing);

                CacheItem.CacheState status;
                // Playing refreshes the bar and shows the cache-derived label. Paused blinks the
                // time and shows PAUSED. Stopped zeroes the bar and shows the cache state or
                // STOPPED.
                if (playback == AudioService.PlaybackState.Playing) {
                    updateSeekBar();
                    startTimer();
                    status = resolveStatus(getCurrentFile(), CacheItem.CacheState.PLAYING);
                } else if (playback == AudioService.PlaybackState.Paused) {
                    stopTimer();
                    status = CacheItem.CacheState.PAUSED;
                } else if (playback == AudioService.PlaybackState.Stopped) {
                    resetSeekBar();
                    startTimer();
                    status = resolveStatus(getCurrentFile(), CacheItem.CacheState.STOPPED);
                } else if (playback == AudioService.PlaybackState.Preparing) {
                    startTimer();
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null && track.isRemote()) {
                            if (cacheService == null || !cacheService.isCached(track.uri))
                                setStatusMessage(getString(R.string.buffering));
                        }
                    }
                    return;
                }
                else
                    return;

                showCacheStatus(status);
                // Reaching this point with Playing means the service is on this episode, so the
                // goto-current item may need to be hidden.
                if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
                    updateGotoMenuItem();
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only to the episode shown. Each one moves the bar and the
                // time text, and stores the position so that reopening the episode restores it.
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (!isCurrentFile(fileName))
                    return;
                int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                if (getSeekBar() != null) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.formatTime(seekPosition));
                }
                if (cacheService != null)
                    cacheService.setProgress(fileName, seekPosition);
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only when it is playing this playlist, so
                // that browsing another playlist's episode is not interrupted.
                int index = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                if (index != trackIndex && isPlayingPlaylist())
                    showEpisode(index);
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // Error broadcasts are ignored while the service is not bound.
                if (audioService == null)
                    return;
                showCacheStatus(CacheItem.CacheState.ERROR);
            }
        }
    }

    /**
     * Null or empty names never match, so a broadcast with no file name is never applied to the
     * shown episode.
     */
    private boolean isCurrentFile(String fileName) {
        return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile());
    }

    private CacheItem.CacheState getCacheStatus(String fileName) {
        return cacheService != null ? cacheService.getStatus(fileName) : CacheItem.CacheState.NONE;
    }

    /**
     * PAUSE is sent only when the service is on this playlist at trackIndex. The cache is marked
     * PAUSED before the intent is sent, so status readers see the new state even before the
     * service broadcasts it.
     */
    private void pausePlayback() {
        boolean playingPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isCurrentTrack = playingPlaylist && audioService.currentIndex == trackIndex;
        boolean isPlaying = playingPlaylist && isCurrentTrack;
        if (isPlaying) {
            if (cacheService != null)
                cacheService.setStatus(getCurrentFile(), CacheItem.CacheState.PAUSED);

            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Returns 0 when the seek bar is not in the layout, so playback then starts from the
     * beginning.
     */
    private int getSeekProgress() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Writes free text, such as buffering, deletion or error messages, where showCacheStatus
     * writes a state label.
     */
    private void setStatusMessage(String text) {
        if (statusView == null)
            statusView = findViewById(R.id.status_text);
        if (statusView != null)
            statusView.setText(text);
    }

    /**
     * URI of the episode shown, or an empty string when there is no playlist or no item at
     * trackIndex. Receivers compare broadcast URIs against this value.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null)
                return track.uri;
        }
        return "";
    }

    /**
     * Does nothing until the cache service is bound; cacheConnection calls this again once it
     * connects.
     */
    private void updateCacheStatus(String fileName) {
        if (cacheService == null)
            return;
        CacheItem.CacheState status = cacheService.getStatus(fileName);
        showCacheStatus(status);
    }

    /**
     * Handles progress, cancel and error broadcasts from the file downloader for the episode
     * shown.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fileName == null || fileName.length() == 0 || !fileName.equals(getCurrentFile()))
                    return;

                long currentSize = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                long totalSize = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
                // With a known total, both byte counts go through the same toProgressValue
                // conversion, so the bar's ratio follows the bytes. The bar hides once the current
                // value reaches the total. With an unknown total, only the byte count received is
                // shown and the bar is left as it was.
                if (totalSize > 0) {
                    setStatusMessage(TimeFormatter.formatProgress(context, currentSize, totalSize, context.getString(R.string.downloading_x_of_y_bytesize)));

                    int cur = TimeFormatter.toProgressValue(currentSize);
                    int total = TimeFormatter.toProgressValue(totalSize);
                    if (downloadProgress == null)
                        downloadProgress = findViewById(R.id.download_progress);
                    if (downloadProgress != null) {
                        downloadProgress.setMax(total);
                        downloadProgress.setProgress(cur);
                        downloadProgress.setVisibility(cur < total ? View.VISIBLE : View.GONE);
                    }
                } else {
                    setStatusMessage(TimeFormatter.formatProgress(context, currentSize, context.getString(R.string.downloading_x_bytesize)));
                }
                // During a download, the download item must hide and the cancel item must show, so
                // the menu is rechecked on every progress tick.
                updateCacheMenuItems();
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fileName == null || fileName.length() == 0 || !fileName.equals(getCurrentFile()))
                    return;

                showCacheStatus(CacheItem.CacheState.CANCELLED);
                hideDownloadProgress();
                updateCacheMenuItems();
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fileName == null || fileName.length() == 0 || !fileName.equals(getCurrentFile()))
                    return;

                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    // A message sent by the downloader is shown verbatim inside error_message;
                    // without one, the generic ERROR label is used.
                    setStatusMessage(context.getString(R.string.error_message, errorMessage));
                } else {
                    showCacheStatus(CacheItem.CacheState.ERROR);
                }
                hideDownloadProgress();
                updateCacheMenuItems();
            }
        }
    }

    /**
     * Handles AudioCacheService broadcasts. Apart from LOADED, each action applies only when its
     * URI is the episode shown.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // Only the shared audio cache file and this podcast's own cache file affect the
                // menus; loads of other cache files are ignored.
                boolean audioCache = fileName != null && fileName.equals("audio_cache.dat");
                boolean podcastCache = fileName != null && fileName.equals("Podcast_1606850510_09610cdff1_cache.dat");
                if (audioCache || podcastCache)
                    updateCacheMenuItems();
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    showCacheStatus(CacheItem.CacheState.DOWNLOADED);
                    // Writing DOWNLOADED into the cache keeps later getStatus calls, such as those
                    // from the menus, in step with the label just shown.
                    if (fromUri != null && cacheService != null && playlist != null) {
                        // -1 is the marker for "the audio service is not playing or paused on this
                        // episode". In that case only the status is stored, and any progress
                        // already saved for the URL is kept.
                        int progress = isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()) ? audioService.getPosition() : -1;
                        if (progress != -1)
                            cacheService.setProgressWithStatus(fromUri, progress, CacheItem.CacheState.DOWNLOADED);
                        else
                            cacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    // The deleted message stays for 4500 ms. The runnable then replaces it with
                    // the live state: PLAYING or PAUSED from the service, otherwise the cache's
                    // state for the episode shown at that moment.
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying())
                                        showCacheStatus(CacheItem.CacheState.PLAYING);
                                    else if (audioService.isPaused())
                                        showCacheStatus(CacheItem.CacheState.PAUSED);
                                    else
                                    if (cacheService != null)
                                        showCacheStatus(cacheService.getStatus(getCurrentFile()));
                                } else if (cacheService != null)
                                    showCacheStatus(cacheService.getStatus(getCurrentFile()));
                                updateCacheMenuItems();
                            }
                        }, 4500);
                    }
                    // The toast is shown immediately, alongside the status text, so the deletion
                    // is reported even if the delayed update shows another state.
                    Toast.makeText(Podcast_1606850510_09610cdff1_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    showCacheStatus(CacheItem.CacheState.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        showCacheStatus(CacheItem.CacheState.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
                    String statusName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                    if (statusName != null) {
                        // STATUS must be a CacheState name; valueOf throws on any unknown value.
                        CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusName);
                        showCacheStatus(status);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Looks the view up lazily and hides it; it is safe to call when no download bar exists in the
     * layout.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Only a positive saved position moves the bar and the time text. Zero or nothing saved leaves
     * the current values in place.
     */
    private void restoreCachedProgress(String fileName) {
        if (cacheService != null) {
            int cachedProgress = cacheService.getProgress(fileName);
            if (cachedProgress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(cachedProgress);
                    setCurrentTime(TimeFormatter.formatTime(cachedProgress));
                }
            }
        }
    }

    /**
     * The item shows when the service plays this playlist and the playlist's current index is not
     * the episode shown. The menu is invalidated only when the visibility actually flips, to avoid
     * needless rebuilds.
     */
    private void updateGotoMenuItem() {
        if (gotoCurrentItem != null) {
            boolean currentVisible = gotoCurrentItem.isVisible();
            boolean visible = audioService != null && trackIndex != -1 && isPlayingPlaylist() && !isCurrentTrack();
            if (currentVisible != visible) {
                gotoCurrentItem.setVisible(visible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null)
            totalTimeView = findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(totalTime);
    }

    /**
     * For a remote file that is not cached: download shows while canDownload allows it, and cancel
     * shows while it is downloading. Delete shows for a remote file that is cached. For example, a
     * remote file with state DOWNLOADING hides download and shows cancel. Without a cache service
     * or playlist, all three items are hidden. The menu is invalidated only when something
     * changed.
     */
    private void updateCacheMenuItems() {
        boolean menuStateChanged = false;
        if (cacheService != null && playlist != null) {
            String fileName = getCurrentFile();
            AudioItem curTrack = playlist.getItem(trackIndex);
            boolean enable = curTrack != null && curTrack.isRemote() && !cacheService.isCached(fileName);
            if (downloadItem != null) {
                boolean currentVisible = downloadItem.isVisible();
                boolean visible = enable && canDownload(fileName);
                if (currentVisible != visible) {
                    downloadItem.setVisible(visible);
                    menuStateChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean currentVisible = cancelDownloadItem.isVisible();
                boolean visible = enable && isDownloading(fileName);
                if (currentVisible != visible) {
                    cancelDownloadItem.setVisible(visible);
                    menuStateChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean currentVisible = deleteItem.isVisible();
                boolean visible = curTrack != null && curTrack.isRemote() && cacheService.isCached(getCurrentFile());
                if (currentVisible != visible) {
                    deleteItem.setVisible(visible);
                    menuStateChanged = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuStateChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuStateChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuStateChanged = true;
            }
        }
        if (menuStateChanged)
            supportInvalidateOptionsMenu();
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null)
            currentTimeView = findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(currentTime);
    }

    /**
     * Mirrors the state receiver, but reads the state directly from the bound service, for use
     * when an episode is shown. When the service is on another track, it only shows the play
     * button and keeps the time visible.
     */
    private void syncPlaybackState() {
        if (isTrackPlaying()) {
            setPlayPauseVisibility(audioService.isPlaying());
            AudioService.PlaybackState playback = audioService.getPlaybackState();
            CacheItem.CacheState status;
            if (playback == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                startTimer();
                status = resolveStatus(getCurrentFile(), CacheItem.CacheState.PLAYING);
            } else if (playback == AudioService.PlaybackState.Paused) {
                stopTimer();
                status = CacheItem.CacheState.PAUSED;
            } else if (playback == AudioService.PlaybackState.Stopped) {
                // Stopped zeroes the bar before the label is chosen, so a restored cache position
                // is not shown for a stopped track.
                resetSeekBar();
                startTimer();
                status = resolveStatus(getCurrentFile(), CacheItem.CacheState.STOPPED);
            } else if (playback == AudioService.PlaybackState.Preparing) {
                startTimer();
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null && track.isRemote()) {
                        if (cacheService == null || !cacheService.isCached(track.uri))
                            setStatusMessage(getString(R.string.buffering));
                    }
                }
                // Preparing returns before showCacheStatus so the buffering text stays on screen.
                return;
            } else
                return;

            showCacheStatus(status);
        } else if (audioService != null) {
            setPlayPauseVisibility(false);
            startTimer();
        }
    }

    /**
     * Zeroes both the bar and the time text; the time is written as the literal "0:00" rather than
     * going through TimeFormatter.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * The view is fetched again on every call. If the service is not prepared or is on another
     * track, the bar shows this episode's saved progress. Otherwise the max, position and total
     * time come from the service, and progressUpdater is scheduled. Finally the drag listener and
     * the play or pause buttons are set.
     */
    private void updateSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null)
            return;

        boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isCurrentPosition = isCurrentPlaylist && audioService.currentIndex == trackIndex;
        if (!audioService.isPrepared() || !isCurrentPosition) {
            AudioItem track = null;
            if (playlist != null)
                track = playlist.getItem(trackIndex);
            if (cacheService != null && track != null) {
                int cachedProgress = cacheService.getProgress(track.uri);
                if (cachedProgress > 0) {
                    seekBar.setProgress(cachedProgress);
                    setCurrentTime(TimeFormatter.formatTime(cachedProgress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                // Without a cache service or a track, only the bar is zeroed and the time text
                // keeps its previous value.
                seekBar.setProgress(0);
            }
        } else {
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
            setTotalTime(duration > 0 ? TimeFormatter.formatTime(duration) : "0:00");
            // progressUpdater then re-posts itself every 1000 ms while the service keeps playing.
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        }

        // A user drag seeks the service only when it is on this episode. The time text and saved
        // progress are updated either way, so a later play from this screen starts at the dragged
        // position, because startPlayback reads the bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentPosition = isCurrentPlaylist && audioService.currentIndex == trackIndex;
                    if (isCurrentPlaylist && isCurrentPosition)
                        audioService.seekTo(progress);
                    setCurrentTime(TimeFormatter.formatTime(progress));
                    if (cacheService != null)
                        cacheService.setProgress(getCurrentFile(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The pause button shows only when the service is playing this very episode, not just any
        // track.
        setPlayPauseVisibility(audioService.isPlaying() && isCurrentPosition);
    }

    /**
     * Reposts itself every second while the service is playing. It stops after one last update
     * once the service pauses, and returns at once after onStop has cleared seekBar or the
     * service.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar == null || audioService == null || !(audioService.isPlaying() || audioService.isPaused()))
                return;

            boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isCurrentPosition = isCurrentPlaylist && audioService.currentIndex == trackIndex;
            boolean isPlaying = isCurrentPlaylist && isCurrentPosition;
            if (isPlaying) {
                int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatTime(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }

            // Paused playback is not rescheduled, so the loop ends. updateSeekBar starts it again
            // when playback resumes.
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * Starts the blink timer, so a paused episode shows a blinking current time.
     */
    private void stopTimer() {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * Stops the blink timer and leaves the time view visible. It only acts once currentTimeView
     * has been looked up by setCurrentTime.
     */
    private void startTimer() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created during construction, so it posts to the looper of the thread that built the
     * activity. The delayed status restore after a deletion uses it.
     */
    private Handler handler = new Handler();
    // Toggles the current time view on each tick
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Set in onCreate. Every receiver is registered through it, so only broadcasts from inside
     * this app reach them.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}
	
    @Override
    protected String getActivityTitleForAnalytics() {
        int resId = R.string.Podcast_1606850510_09610cdff1_activity_title;
        return getString(resId);
    }



	/**
	 * A new launch intent replaces the old one, so later getIntent calls read its TRACK_INDEX. The
	 * shared playlist is reloaded before the index is shown.
	 */
	@Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist sharedPlaylist = Podcast_1606850510_09610cdff1_PlaylistManager.getSharedPlaylist();
            if (sharedPlaylist != null)
                playlist = sharedPlaylist;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showEpisode(index);
            }
        }
    }

    @Override
	protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
	}

    /**
     * Colour used for the button tints and text until applyThemeColor resolves one from the theme
     * or the toolbar.
     */
    private int themeColor = -536870913;

    /**
     * -1 means the colour is derived from the toolbar swatch as its contrast colour. If the theme
     * has no toolbar attribute, the previous themeColor is kept. The play and pause icons are
     * tinted, and five text views get the colour.
     */
    private void applyThemeColor(int textColor) {
        if (textColor == -1) {
            int toolbarSwatchResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (toolbarSwatchResId != 0) {
                int primaryColor = ThemeUtils.getToolbarColor(this, toolbarSwatchResId);
                int contrastColor = ThemeUtils.getContrastColor(primaryColor);
                textColor = contrastColor;
                themeColor = textColor;
            }
        } else {
            themeColor = textColor;
        }
        ImageView ib = findViewById(R.id.play);
        if (ib != null)
            ib.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        ib = findViewById(R.id.pause);
        if (ib != null)
            ib.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        TextView tv = findViewById(R.id.time_current);
        if (tv != null)
            tv.setTextColor(themeColor);
        tv = findViewById(R.id.status_text);
        if (tv != null)
            tv.setTextColor(themeColor);
        tv = findViewById(R.id.time_total);
        if (tv != null)
            tv.setTextColor(themeColor);
        tv = findViewById(R.id.track_text);
        if (tv != null)
            tv.setTextColor(themeColor);
        tv = findViewById(R.id.date_text);
        if (tv != null)
            tv.setTextColor(themeColor);
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return (false);
	}

    @Override
    protected boolean isToolbarEnabled() {
        return (true);
    }

    @Override
    protected boolean isDetailActivity() {
		return (true);
	}
	
	@Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
	}
	
	/**
	 * Looks the parent up through the shared static checker under the "material" key.
	 */
	@Override
    protected boolean isParentReachable() {
        return (parentChecker.isReachable(this, "material"));
	}
	
	@Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        // The parent class names come from a string array resource rather than from code.
        return (res.getStringArray(R.array.activity_000_classes));
	}
	
	/**
	 * rgb -1 means no swatch, so the backgrounds keep their layout colours. The text colour is
	 * still applied, and -1 there makes applyThemeColor derive a colour itself.
	 */
	@Override
    protected void onToolbarSwatchReady(int rgb, int titleTextColor) {
		if (rgb != -1) {
			toolbarColor = rgb;
            LinearLayout buttons = findViewById(R.id.music_controls);
			if (buttons != null)
				buttons.setBackgroundColor(toolbarColor);
            LinearLayout header = findViewById(R.id.episode_header);
            if (header != null)
                header.setBackgroundColor(toolbarColor);
		}
        applyThemeColor(titleTextColor);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        int activityTitleId = R.string.Podcast_1606850510_09610cdff1_activity_title;
        setToolbarTitle(activityTitleId);
		
		// The controls live in a ViewStub that must be inflated before the play, pause and buttons
		// views can be found below. With NO_ID as the inflated id, the inflated root keeps the id
		// from its own layout.
		ViewStub viewStub =	findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.episode_controls);
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null)
				viewStub.setVisibility(View.GONE);
		}
		
		// Play button
		playButton = findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		// Pause button
		pauseButton = findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
        buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
		    registerForContextMenu(buttonsView);

		// Get the title id
		if (titleId == -1) {
			// The id is resolved from the podcast's class-name string, once per instance.
			titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1");
		}
		
        // The saved index is restored here. If the playlist has not been loaded yet, the episode
        // is not drawn now; onStart loads the shared playlist and shows the restored trackIndex.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showEpisode(trackIndex);
            }
        }
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1606850510_09610cdff1_PlaylistManager.getSharedPlaylist();
                showEpisode(index);
            }
        }

		View adView = findViewById(R.id.contentAdLayout);
        AdManager.refresh();
		
		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Applies the derived theme colour once, before any toolbar swatch arrives.
        applyThemeColor(-1);
    }

    /**
     * Rebuilt on each long press from the current cache and service state. Nothing is added unless
     * both the cache service and the playlist are present. Ids 11 to 19 match the cases in
     * onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem curTrack = playlist.getItem(trackIndex);
            // Remote files that are not cached get download, cancel and stream entries; the cached
            // and local case is handled in the else branch.
            if (curTrack != null && curTrack.isRemote() && !cacheService.isCached(getCurrentFile())) {
                if (showDownloadActions && canDownload(getCurrentFile())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                boolean canStream = false;
                String fileName = getCurrentFile();
                if (cacheService != null) {
                    CacheItem.CacheState status = cacheService.getStatus(fileName);
                    // canStream is true when the file is not streaming,
                    // downloading, downloaded, playing or paused. It gates the "Stream" entry.
                    canStream = status != CacheItem.CacheState.STREAMING
                            && status != CacheItem.CacheState.DOWNLOADING
                            && status != CacheItem.CacheState.DOWNLOADED
                            && status != CacheItem.CacheState.PLAYING
                            && status != CacheItem.CacheState.PAUSED;
                }
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                if (audioService == null) {
                    if (!isTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered only when the bar is past zero, and delete only when a cached copy
            // exists.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            if (cacheService.isCached(getCurrentFile())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Cases that break fall through to the analytics title call and return true; cases that return
     * directly skip that call.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int menuItemIndex = item.getItemId();
        Intent intent;
        switch (menuItemIndex) {
            case 11:
                // Download and play
                if (playlist == null)
                    return true;
                AudioItem curTrack = playlist.getItem(trackIndex);
                if (curTrack == null)
                    return true;
                // The fresh request code serves as the notification id and goes into the play
                // PendingIntent, which the cache service uses to start playback once the download
                // finishes.
                int notificationId = RequestCodes.next();
                PendingIntent pendingIntent = Podcast_1606850510_09610cdff1.buildPlayPendingIntent(this, playlist, trackIndex, curTrack.title, notificationId);
                if (cacheService != null) {
                    // A bound cache service is called directly. Otherwise the same request is sent
                    // as a DOWNLOAD intent with the URI, autoplay flag and PendingIntent, so the
                    // action also works before the bind completes.
                    cacheService.startDownload(getCurrentFile(), false, true, pendingIntent);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingIntent);
                    startService(intent);
                }
                break;
            case 12:
                // Download
                if (cacheService != null) {
                    // The plain download passes false, as the options-menu download does;
                    // download-and-play adds a third flag and the PendingIntent.
                    cacheService.startDownload(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13:
                // Cancel download
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFile());
                return true;
            case 14:
                // Stream
                startPlayback(PlayerType.STREAM);
                break;
            case 15:
                // Play
                startPlayback(playerType);
                break;
            case 16:
                // Pause
                if (isTrackPlaying())
                    pausePlayback();
                return true;
            case 17:
                // Stop
                if (isPlayingPlaylist()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                // Rewind
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null)
                            cacheService.setProgress(currentTrack.uri, 0);
                    }
                    if (getSeekBar() != null && isTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                // Delete
                if (cacheService != null)
                    cacheService.deleteCache(getCurrentFile());
                else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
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
	 * Keeps references to the goto, download, cancel and delete items so later state changes can
	 * toggle them without rebuilding the menu. The share action goes on the toolbar when enabled,
	 * and is removed otherwise.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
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
        // Finishes through the base class's three-argument overload with the inflater.
        return super.onCreateOptionsMenu(inflater, menu, true);
	}

    private boolean shareEnabled = true;

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        View adView = findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		case R.id.preferences: {
			Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
			return (true);
		}
        // Jumps the screen to the playlist's current index. Toasts explain when there is no
        // current track or no playlist.
        case R.id.goto_current_track: {
            if (playlist != null) {
                int currentTrack = playlist.getCurrentIndex();
                if (currentTrack != -1) {
                    showEpisode(currentTrack);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        case R.id.download:
            if (cacheService != null)
                cacheService.startDownload(getCurrentFile(), false);
            else {
                Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                startService(intent);
            }
            return true;
            // Cancel, delete, rewind, stop and share break out of the switch and reach the common
            // return true at the end.
            case R.id.cancel_download:
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFile());
                break;
            case R.id.delete:
                if (cacheService != null)
                    cacheService.deleteCache(getCurrentFile());
                else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;
            case R.id.rewind:
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null)
                            cacheService.setProgress(currentTrack.uri, 0);
                    }
                    if (getSeekBar() != null && isTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.stop:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            // Builds the share text from the episode shown. For example, title "Ep 5", artist "A",
            // album "B" and a parseable date give "Ep 5 (A, B, <short date>) <uri>", while a title
            // with none of the three gives "Ep 5 <uri>". With no playlist, the activity title is
            // shared instead.
            case R.id.share: {
                String title = getTitle().toString();
                if (playlist != null) {
                    String trackText = "";
                    AudioItem currentTrack = playlist.getItem(trackIndex);
                    if (currentTrack != null) {
                        String name = currentTrack.title;
                        String artist = currentTrack.artist;
                        String album = currentTrack.album;
                        String date = currentTrack.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            String details = name + " (";
                            if (hasArtist) {
                                details = details + artist;
                                if (hasAlbum) {
                                    details = details + ", " + album;
                                }
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null)
                                        details = details + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (hasAlbum) {
                                details = details + album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null)
                                        details = details + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null)
                                    details = details + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                            details = details + ")";
                            name = details;
                        }
                        name = name + " ";
                        name += currentTrack.uri;
                        trackText = name;
                    }
                    title = trackText;
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The composed text is wrapped in the listening_to string and sent as plain text
                // through a chooser-free ACTION_SEND.
                String shareBody = getString(R.string.listening_to, title);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
                break;
            }
        default:
            return (super.onOptionsItemSelected(item));
        }
		return (true);
	}

    @Override
    public void onPause() {
        super.onPause();
    }

	/**
	 * Recomputed on every invalidate. Goto-current shows when the service holds this playlist and
	 * its current index is set and differs from trackIndex. Unlike updateCacheMenuItems, cancel
	 * here shows for queued downloads as well as running ones.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist == null || audioService == null) {
                gotoCurrentItem.setVisible(false);
            } else {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(isCurrentPlaylist && currentTrack != -1 && currentTrack != trackIndex);
            }
        }
        if (showDownloadActions && cacheService != null && playlist != null) {
            String fileName = getCurrentFile();
            AudioItem currentTrack = playlist.getItem(trackIndex);
            boolean enable = currentTrack != null && currentTrack.isRemote() && !cacheService.isCached(fileName);
            if (downloadItem != null) {
                downloadItem.setVisible(enable && canDownload(fileName));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(enable && isQueuedOrDownloading(fileName));
            }
            if (deleteItem != null) {
                boolean visible = currentTrack != null && currentTrack.isRemote() && cacheService.isCached(getCurrentFile());
                deleteItem.setVisible(visible);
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
    public void onResume() {
        super.onResume();
    }

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        // Read back under the same key in onCreate; -1 is saved when no episode was shown.
        savedInstanceState.putInt("Track", trackIndex);
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Order of steps: load the playlist and show trackIndex or the intent's TRACK_INDEX; read the
	 * player type; bind the audio service; start and bind the cache service; register the
	 * receivers; then refresh the seek bar, which does nothing until the audio service is bound.
	 */
	@Override
    public void onStart() {
        super.onStart();
        if (playlist == null)
            playlist = Podcast_1606850510_09610cdff1_PlaylistManager.getSharedPlaylist();
        if (playlist != null) {
            int index = -1;
            if (trackIndex != -1) {
                index = trackIndex;
                showEpisode(index);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showEpisode(index);
                    }
                }
            }
        }
        playerType = PodcastPreferences.getPlayerType(this);
		if (!audioBound && !audioBindPending) {
            audioBindPending = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			// The audio service is only bound here, not started; the START action with type 2
			// travels in the bind intent.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606850510_09610cdff1_cache.dat");
        }
        // Each receiver is created and registered only when its field is null, and onStop nulls
        // the fields, so a start after a stop registers each one exactly once.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, filter);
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
            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, filter);
        }
        updateSeekBar();
	}

    @Override
    public void onStop() {
        super.onStop();
        
        // Runs before the unbind below, while cacheService still refers to the bound service.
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
            cacheBindPending = false;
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
        // The cached view references are dropped so that the next start looks them up in the
        // layout again.
        statusView = null;
        seekBar = null;
    }
    /**
     * Marks the cache service bound even when its reference is empty, unlike audioConnection. It
     * then selects the shared cache file, preloads this podcast's file, shows the status, and
     * restores the saved position unless the audio service is on this episode, whose live position
     * wins. Finally the menus are refreshed.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            cacheService = (AudioCacheService)binder.serviceReference.get();
            cacheBound = true;
            if (cacheService == null)
                return;
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606850510_09610cdff1_cache.dat");
            if (playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);
                if (track != null) {
                    updateCacheStatus(track.uri);
                    boolean isCurrentFile = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && audioService.currentIndex == trackIndex;
                    if (audioService == null || !isCurrentFile)
                        restoreCachedProgress(track.uri);
                }
                updateCacheMenuItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

}
