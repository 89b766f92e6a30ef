/*
 * Shows one podcast episode from a shared playlist and controls its playback, streaming and
 * offline caching through two bound services. The audio service plays tracks; the audio cache
 * service downloads remote episodes and keeps a status and a saved seek position for each uri.
 * Taps on the play and pause buttons and picks from the context and options menus reach these
 * services by direct calls on the bound objects, or by intents when the cache service is not
 * bound. Three local broadcast receivers, registered in onStart and removed in onStop, feed
 * playback state, download progress and cache changes back into the status text, seek bar, buttons
 * and menu items. trackIndex and playlist name the shown episode, and helper checks compare them
 * with the audio service's playlist and index to tell whether the service is on this episode.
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
 * Lifecycle order matters here: onCreate sets up the broadcast manager and the controls, onStart
 * loads the playlist, binds both services and registers the receivers, the two ServiceConnection
 * callbacks then fill in audioService and cacheService, and onStop undoes the bindings and
 * registrations. Until a connection callback has run, the service fields are null, so nearly every
 * helper checks them first and falls back to doing nothing or to sending an intent.
 */
public class Podcast_1606850641_86a14b6e6d_Episode extends MivorioActivity {
    /**
     * Gates the download entries in the context menu and the download, cancel and delete entries
     * in onPrepareOptionsMenu; it is static, so it is shared by every instance of this activity.
     */
    private static boolean downloadEnabled = true;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity; the cache receiver uses it to restore the status text after a delay once a
     * deletion message has been shown.
     */
    private final Handler handler;
    /**
     * Stays -1 until onCreate looks up a title id for this podcast through ThemeHelper; it is only
     * read again when showTrack builds its analytics title text.
     */
    int titleId;

    private TextView statusText;
    private Playlist playlist;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    /**
     * The three receiver fields are non-null only between onStart and onStop. The null checks in
     * onStart keep a receiver from being registered twice, and onStop sets each one back to null
     * after unregistering it.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * -1 means no episode is shown. showTrack assigns it only when the playlist has an item at the
     * requested index, and onSaveInstanceState stores it under "Track".
     */
    private int trackIndex;
    private MenuItem gotoTrackItem;
    /**
     * Null until audioConnection reports the service, and null again after onServiceDisconnected
     * or onStop.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    private View buttonsView;
    private static ParentChecker navigationHelper = new ParentChecker();
    private LocalBroadcastManager broadcastManager;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean shareEnabled;
    /**
     * Chosen player mode for plain play taps; it starts as STREAM and onStart replaces it with the
     * value from PodcastPreferences.
     */
    private PlayerType playMode;
    /**
     * audioBound is true once the connection has delivered a service; audioBindRequested is set as
     * soon as bindService is called, so onStart and startAudioService do not bind a second time
     * while the first bind is still pending. onStop clears both.
     */
    private boolean audioBound;
    private boolean audioBindRequested;
    /**
     * Same pairing as the audio flags, for the cache service binding made in onStart.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    /**
     * Read and flipped by the blink runnable on each tick, so the current-time text alternates
     * between visible and invisible while playback is paused.
     */
    private boolean statusTextVisible;
    private BlinkTimer statusBlinker;
    private int tintColor;
    private int toolbarColor;
    private PlayClickListener playClickListener;
    private PauseClickListener pauseClickListener;

    /**
     * Polls the audio service for the position and reschedules itself on the seek bar each second
     * while the service is playing; setupSeekBar starts the first run.
     */
    private final Runnable progressUpdater;
    /**
     * True when the bound service holds the same playlist and its current index is the shown
     * track. It does not check whether the service is actually playing; callers that need that
     * also call audioService.isPlaying().
     */
    private boolean isCurrentPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex;
    }
    /**
     * Returns the shown item's uri, or an empty string when there is no playlist or no item at
     * trackIndex, so callers can pass the result on without a null check.
     */
    private String getCurrentUri() {
        if(this.playlist != null) {
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            if(currentItem != null) {
                return currentItem.uri;
            }
        }
        return "";
    }
    /**
     * Compares against the playlist's own current index rather than the audio service's index, so
     * it can be true even when no service is bound.
     */
    private boolean isCurrentTrack() {
        return this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex;
    }

    /**
     * A track can be downloaded unless its cache status is QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING; any other status, including NONE, allows it. Without a bound cache service the
     * answer is false.
     */
    private boolean canDownload(String currentItemUri) {
        if(this.cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = this.cacheService.getStatus(currentItemUri);
        return status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING;
    }
    /**
     * Only DOWNLOADING counts here; a QUEUED download is not reported. isQueuedOrDownloading below
     * covers both.
     */
    private boolean isDownloading(String currentItemUri) {
        if(this.cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = this.cacheService.getStatus(currentItemUri);
        return status == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Used for the cancel entries, so a download waiting in the queue can also be cancelled.
     */
    private boolean isQueuedOrDownloading(String currentItemUri) {
        if(this.cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = this.cacheService.getStatus(currentItemUri);
        return status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Picks one of three ways to play the shown item. Local files, assets and live streams are
     * played directly. A remote item that is already cached is played from the cache. Otherwise
     * the STREAM mode plays it from the network, and any other mode starts a download if
     * canDownload allows it. The seek bar position is saved to the cache service before each
     * start, so the service and later visits resume at the same place.
     */
    private void startPlayback(PlayerType playerType) {
        if(this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
            if(this.audioService != null) {
                // Handing the activity's playlist to the service first makes the later index-based
                // checks, such as isCurrentPlaying, match this playlist; the value 2 is the same
                // player type sent in the intent extras and tested by the receivers and the
                // connection callback.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                this.audioService.setActive(true);
            }

            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            if(currentItem != null) {
                // These sources never need the cache, so they skip every cache check and go
                // straight to the audio service.
                if(currentItem.isLocalFile() || currentItem.isAsset()
                        || currentItem.isLiveStream()) {
                    Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.trackIndex);
                    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    // The seek bar progress becomes both the SEEK_TO extra and the stored progress
                    // for the uri; with the seek bar missing it is 0, which starts from the
                    // beginning.
                    int seekPosition = this.getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
                    if(this.cacheService != null) {
                        this.cacheService.setProgress(currentItem.uri, seekPosition);
                    }
                    this.setStatusText(CacheItem.CacheState.PLAYING);
                    this.startAudioService(playIntent);
                } else if(!currentItem.isLiveStream() && currentItem.isRemote()) {
                    if(this.cacheService != null) {
                        // A cached remote file plays like a local one. The status shows STREAMING
                        // only when the service is already on this same uri and reports streaming;
                        // otherwise it shows PLAYING.
                        if(this.cacheService.isCached(currentItem.uri)) {
                            Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.trackIndex);
                            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            int seekPosition = this.getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
                            this.cacheService.setProgress(currentItem.uri, seekPosition);
                            this.setStatusText(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isStreaming()?CacheItem.CacheState.STREAMING:CacheItem.CacheState.PLAYING);
                            this.startAudioService(playIntent);
                        } else if(playerType == PlayerType.STREAM) {
                            Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.trackIndex);
                            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            int seekPosition = this.getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
                            this.cacheService.setProgress(currentItem.uri, seekPosition);
                            this.setStatusText(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isPlayingCachedFile()?CacheItem.CacheState.PLAYING:CacheItem.CacheState.STREAMING);
                            this.startAudioService(playIntent);
                        } else if(this.canDownload(currentItem.uri)) {
                            String fromUri = currentItem.uri;
                            // An empty or null uri gives the cache service nothing to fetch, so
                            // the method returns without any message.
                            if(fromUri == null || fromUri.length() <= 0) {
                                return;
                            }

                            // Downloads need external storage; when it is not available the user
                            // sees a toast and nothing is queued.
                            if(StorageUtils.isStorageAvailable()) {
                                this.cacheService.setProgress(currentItem.uri, this.getSeekPosition());
                                // startDownload reports false when it cannot start, which is
                                // turned into a toast; a true result shows nothing here, as
                                // progress arrives later through the downloader broadcasts.
                                if(!this.cacheService.startDownload(fromUri, true)) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Remote items cannot be played or downloaded through this path without
                        // the cache service, so the user is told the cache could not be reached.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }
    /**
     * Goes through getSeekBar so a seek bar cleared by onStop is looked up again before reading
     * it.
     */
    private int getSeekPosition() {
        if(this.getSeekBar() != null) {
            return this.seekBar.getProgress();
        } else {
            return 0;
        }
    }
    /**
     * Only pauses when the service is on this playlist and track, so a pause tap here never stops
     * another episode. The cache status is set to PAUSED before the PAUSE intent is sent.
     */
    private void pausePlayback() {
        if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex) {
            if(this.cacheService != null) {
                this.cacheService.setStatus(this.getCurrentUri(), CacheItem.CacheState.PAUSED);
            }

            Intent pauseIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
            this.startService(pauseIntent);
        }

    }
    /**
     * startService keeps the audio service running on its own, while the binding gives direct
     * access to it. When already bound, the seek bar is refreshed at once; otherwise the refresh
     * happens in audioConnection.onServiceConnected.
     */
    private void startAudioService(Intent intent) {
        this.startService(intent);
        if(!this.audioBound) {
            this.audioBindRequested = true;
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            this.setupSeekBar();
        }
    }

    /**
     * Stopping the blinker can leave the time text in its invisible phase, so it is forced back to
     * VISIBLE.
     */
    private void stopBlink() {
        if(this.statusBlinker != null && this.currentTimeText != null) {
            this.statusBlinker.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only starts the timer; the toggling itself is done by the runnable given to BlinkTimer in
     * the constructor.
     */
    private void startBlink() {
        if(this.statusBlinker != null) {
            this.statusBlinker.start();
        }
    }
    /**
     * Puts the seek bar at 0 and the time text at "0:00"; the stored progress in the cache service
     * is left as it is.
     */
    private void resetProgress() {
        if(this.seekBar == null) {
            this.seekBar = this.findViewById(R.id.seekbar);
        }

        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Brings the buttons, blink and status text in line with the audio service when a track is
     * shown. Playing refreshes the seek bar and shows the cache status or PLAYING; Paused starts
     * the blink; Stopped resets the progress display; Preparing may show "buffering".
     */
    private void syncPlaybackState() {
        if(this.isCurrentPlaying()) {
            this.updateControls(this.audioService.isPlaying());
            AudioService.PlaybackState state = this.audioService.getPlaybackState();
            CacheItem.CacheState status;
            if(state == AudioService.PlaybackState.Playing) {
                this.setupSeekBar();
                this.stopBlink();
                // getCacheStatusOr lets a more specific cache status such as STREAMING or
                // DOWNLOADING win; PLAYING is only the fallback for a uri without a cache entry.
                status = this.getCacheStatusOr(this.getCurrentUri(), CacheItem.CacheState.PLAYING);
                this.setStatusText(status);
            } else if(state == AudioService.PlaybackState.Paused) {
                this.startBlink();
                this.setStatusText(CacheItem.CacheState.PAUSED);
            } else if(state == AudioService.PlaybackState.Stopped) {
                this.resetProgress();
                this.stopBlink();
                status = this.getCacheStatusOr(this.getCurrentUri(), CacheItem.CacheState.STOPPED);
                this.setStatusText(status);
            } else if(state == AudioService.PlaybackState.Preparing) {
                this.stopBlink();
                if(this.playlist != null) {
                    AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                    // Buffering is shown only for remote items that must come over the network,
                    // meaning no cache service is bound or the uri is not cached yet.
                    if(currentItem != null && currentItem.isRemote() && (this.cacheService == null || !this.cacheService.isCached(currentItem.uri))) {
                        String statusText = this.getString(R.string.buffering);
                        this.setStatusMessage(statusText);
                    }
                }
            }

        } else if(this.audioService != null) {
            this.updateControls(false);
            this.stopBlink();
        }
    }
    /**
     * Shows exactly one of the play and pause buttons. The surrounding buttons view gets the
     * listener that matches: pause while playing, play otherwise.
     */
    private void updateControls(boolean playing) {
        if(this.playButton == null) {
            this.playButton = this.findViewById(R.id.play);
        }

        if(this.pauseButton == null) {
            this.pauseButton = this.findViewById(R.id.pause);
        }

        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if(this.buttonsView != null) {
            this.buttonsView.setOnClickListener(playing?this.pauseClickListener:this.playClickListener);
        }

        if(this.playButton != null) {
            this.playButton.setVisibility(playing?View.GONE:View.VISIBLE);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setVisibility(playing?View.VISIBLE:View.GONE);
        }

    }
    /**
     * The "go to current track" item is visible only when the service is bound, a track is shown,
     * the playlist is the service's one, and the shown track is not the playlist's current one.
     * The menu is rebuilt only when the visibility actually changes.
     */
    private void updateGotoItem() {
        if(this.gotoTrackItem != null) {
            boolean visible = this.gotoTrackItem.isVisible();
            boolean newVisible = this.audioService != null && this.trackIndex != -1 && this.isPlaylistActive() && !this.isCurrentTrack();
            if(visible != newVisible) {
                this.gotoTrackItem.setVisible(newVisible);
                this.supportInvalidateOptionsMenu();
            }
        }

    }
    /**
     * Keeps the download, cancel and delete items in step with the cache status of the shown uri.
     * With no cache service or no playlist all three are hidden. Each item is compared with its
     * current visibility, and supportInvalidateOptionsMenu runs only if at least one changed.
     */
    private void updateMenuItems() {
        if(this.cacheService == null || this.playlist == null) {
            boolean needToRefresh = false;
            if(this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                needToRefresh = true;
            }

            if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                needToRefresh = true;
            }

            if(this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                needToRefresh = true;
            }

            if(needToRefresh) {
                this.supportInvalidateOptionsMenu();
            }

        } else {
            String currentUri = this.getCurrentUri();
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            // downloadable means a remote item not yet in the cache; download and cancel both
            // depend on it, while delete needs the opposite, a cached remote item.
            boolean downloadable = currentItem != null && currentItem.isRemote() && !this.cacheService.isCached(currentUri);
            boolean needToRefresh = false;
            boolean newVisible;
            if(this.downloadItem != null) {
                boolean visible = this.downloadItem.isVisible();
                newVisible = downloadable && this.canDownload(currentUri);
                if(visible != newVisible) {
                    this.downloadItem.setVisible(newVisible);
                    needToRefresh = true;
                }
            }

            if(this.cancelDownloadItem != null) {
                boolean visible = this.cancelDownloadItem.isVisible();
                newVisible = downloadable && this.isDownloading(currentUri);
                if(visible != newVisible) {
                    this.cancelDownloadItem.setVisible(newVisible);
                    needToRefresh = true;
                }
            }

            if(this.deleteItem != null) {
                boolean visible = this.deleteItem.isVisible();
                newVisible = currentItem != null && currentItem.isRemote() && this.cacheService.isCached(currentUri);
                if(visible != newVisible) {
                    this.deleteItem.setVisible(newVisible);
                    needToRefresh = true;
                }
            }

            if(needToRefresh) {
                this.supportInvalidateOptionsMenu();
            }

        }
    }
    /**
     * Loads item trackIndex from the playlist into the title, position, date and description
     * views, then refreshes status, total time, saved progress, menu items and play controls. If
     * the playlist has no item at that index, nothing changes, trackIndex included.
     */
    private void showTrack(int trackIndex) {
        if(this.playlist != null) {
            AudioItem currentItem = this.playlist.getItem(trackIndex);
            if(currentItem != null) {
                // The field is only updated after the item has been found, so an invalid index
                // leaves the earlier track on screen.
                this.trackIndex = trackIndex;
                String title = currentItem.title;
                String description = currentItem.description;
                String date = "";
                // An empty or missing date leaves date as "", which hides the date view below.
                if(currentItem.date != null && currentItem.date.length() > 0) {
                    Date publishedDate = DateParser.parse(currentItem.date);
                    Date curDate = new Date();
                    if(publishedDate != null) {
                        // A parsed date is shown relative to now with minute resolution and
                        // abbreviated units; a date string DateParser cannot parse is shown
                        // unchanged.
                        date = DateUtils.getRelativeTimeSpanString(publishedDate.getTime(), curDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = currentItem.date;
                    }
                }

                TextView titleText = this.findViewById(R.id.title_text);
                if(titleText != null) {
                    titleText.setText(title);
                }

                String trackText = "";
                TextView trackTextView;
                if(this.trackIndex != -1 && this.playlist != null) {
                    // Positions shown to the user are 1-based: trackIndex 0 in a playlist of 12
                    // items passes 1 and 12 to the x_of_y string.
                    trackText = this.getString(R.string.x_of_y, new Object[]{Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size())});
                    trackTextView = this.findViewById(R.id.track_text);
                    if(trackTextView != null) {
                        trackTextView.setText(trackText);
                        trackTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    trackTextView = this.findViewById(R.id.track_text);
                    if(trackTextView != null) {
                        trackTextView.setVisibility(View.GONE);
                    }
                }

                TextView dateTextView;
                if(date != null && date.length() > 0) {
                    dateTextView = this.findViewById(R.id.date_text);
                    if(dateTextView != null) {
                        dateTextView.setText(date);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dateTextView = this.findViewById(R.id.date_text);
                    if(dateTextView != null) {
                        dateTextView.setVisibility(View.GONE);
                    }
                }

                TextView descriptionTextView = this.findViewById(R.id.description_text);
                if(descriptionTextView != null) {
                    // A null description shows the no_description string instead; an empty
                    // description is shown as it is.
                    descriptionTextView.setText(description != null?description:this.getString(R.string.no_description));
                }

                TextView artistTextHeading = this.findViewById(R.id.artist_heading);
                View artistTextLinebreak = this.findViewById(R.id.artist_line);
                TextView artistTextView = this.findViewById(R.id.artist_text);
                String artistText = "";
                if(artistText != null && artistText.length() > 0) {
                    if(artistTextHeading != null) {
                        artistTextHeading.setVisibility(View.VISIBLE);
                    }

                    if(artistTextLinebreak != null) {
                        artistTextLinebreak.setVisibility(View.VISIBLE);
                    }

                    if(artistTextView != null) {
                        artistTextView.setText(artistText);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistTextHeading != null) {
                        artistTextHeading.setVisibility(View.GONE);
                    }

                    if(artistTextLinebreak != null) {
                        artistTextLinebreak.setVisibility(View.GONE);
                    }

                    if(artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // The status text is taken from the cache service, and the download bar is hidden
                // unless this uri is currently downloading.
                this.updateStatus(currentItem.uri);
                if(this.getCacheStatus(currentItem.uri) != CacheItem.CacheState.DOWNLOADING) {
                    this.hideDownloadProgress();
                }

                // Without a positive duration the total-time text and seek bar maximum keep their
                // previous values; setupSeekBar later replaces them with the service's own
                // duration when the service is on this track.
                if(currentItem.duration > 0) {
                    String totalTime = TimeFormatter.formatDuration(currentItem.duration);
                    this.setTotalTime(totalTime);
                    if(this.getSeekBar() != null) {
                        // The duration is scaled by 1000 for the seek bar maximum: a duration of
                        // 90 gives a maximum of 90000.
                        int totalMilliseconds = currentItem.duration * 1000;
                        this.seekBar.setMax(totalMilliseconds);
                    }
                }
                // Runs after setMax because a SeekBar clamps progress to its maximum; restoring
                // first could cut a saved position down to the old maximum.
                this.restoreSeekProgress(currentItem.uri);

                // These three calls depend on the new trackIndex, so they come last.
                this.updateGotoItem();
                this.updateMenuItems();
                this.syncPlaybackState();
                this.getActivityTitleForAnalytics();
                (new StringBuilder("Podcast (")).append(ThemeHelper.getTitle(this, this.titleId)).append(")");
            }
        }
    }
    /**
     * The view is looked up lazily because onStop does not clear it but it may not be found until
     * the layout exists.
     */
    private void setCurrentTime(String time) {
        if(this.currentTimeText == null) {
            this.currentTimeText = this.findViewById(R.id.time_current);
        }

        if(this.currentTimeText != null) {
            this.currentTimeText.setText(time);
        }

    }
    private void setTotalTime(String time) {
        if(this.totalTimeText == null) {
            this.totalTimeText = this.findViewById(R.id.time_total);
        }

        if(this.totalTimeText != null) {
            this.totalTimeText.setText(time);
        }

    }
    /**
     * Only a stored position above 0 is applied, so a fresh track keeps whatever resetProgress or
     * the layout set.
     */
    private void restoreSeekProgress(String currentUri) {
        if(this.cacheService != null) {
            int seekPosition = this.cacheService.getProgress(currentUri);
            if(seekPosition > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(seekPosition);
                this.setCurrentTime(TimeFormatter.formatTime(seekPosition));
            }
        }

    }
    /**
     * Does nothing until the cache service is bound; cacheConnection calls it again once it is.
     */
    private void updateStatus(String currentUri) {
        if(this.cacheService != null) {
            CacheItem.CacheState status = this.cacheService.getStatus(currentUri);
            this.setStatusText(status);
        }

    }
    private void hideDownloadProgress() {
        if(this.downloadProgress == null) {
            this.downloadProgress = this.findViewById(R.id.download_progress);
        }

        if(this.downloadProgress != null) {
            this.downloadProgress.setVisibility(View.GONE);
        }

    }
    /**
     * Takes free text, used for buffering, byte progress, errors and deletion messages, while
     * setStatusText maps a cache state to its label.
     */
    private void setStatusMessage(String message) {
        if(this.statusText == null) {
            this.statusText = this.findViewById(R.id.status_text);
        }

        if(this.statusText != null) {
            this.statusText.setText(message);
        }

    }
    /**
     * STOPPED and READY clear the text; any other state is shown by its label from getLabel.
     */
    private void setStatusText(CacheItem.CacheState status) {
        if(this.statusText == null) {
            this.statusText = this.findViewById(R.id.status_text);
        }

        if(this.statusText != null) {
            if(status != CacheItem.CacheState.STOPPED && status != CacheItem.CacheState.READY) {
                String statusName = status.getLabel(this);
                this.statusText.setText(statusName);
            } else {
                this.statusText.setText("");
            }
        }

    }
    /**
     * Rejects null and empty strings, so an empty uri from getCurrentUri never counts as a match.
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(this.getCurrentUri());
    }
    /**
     * Unlike isCurrentPlaying, this only checks the playlist, not which track the service is on.
     */
    private boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    /**
     * Falls back to defaultStatus when the cache has no entry: with no cache service, or a status
     * of NONE, asking with PLAYING returns PLAYING, while a cached DOWNLOADING status is returned
     * unchanged.
     */
    private CacheItem.CacheState getCacheStatusOr(String fileName, CacheItem.CacheState defaultStatus) {
        CacheItem.CacheState status = CacheItem.CacheState.NONE;
        if(this.cacheService != null) {
            status = this.cacheService.getStatus(fileName);
        }

        return status != CacheItem.CacheState.NONE?status:defaultStatus;
    }
    /**
     * Returns NONE when the cache service is not bound, so callers can compare it without a null
     * check.
     */
    private CacheItem.CacheState getCacheStatus(String fileName) {
        CacheItem.CacheState status = CacheItem.CacheState.NONE;
        if(this.cacheService != null) {
            status = this.cacheService.getStatus(fileName);
        }

        return status;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Podcast_1606850641_86a14b6e6d_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    /**
     * Re-finds the seek bar because onStop sets the field to null.
     */
    private SeekBar getSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * Skips an id already in the menu, so an entry added from two branches appears only once.
     */
    private static void addMenuItem(ContextMenu contextMenu, int itemId, int titleResId) {
        if(contextMenu.findItem(itemId) == null) {
            contextMenu.add(0, itemId, 0, titleResId);
        }

    }

    /**
     * -1 asks for a color derived from the theme: the toolbar color from the toolbar_theme
     * attribute is turned into a contrasting color. Any other value is used as given. The color
     * tints the play and pause icons and the time, status, track and date texts.
     */
    private void applyTint(int color) {
        if(color == -1) {
            int colorId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            // If the attribute does not resolve, tintColor keeps its previous value, which is the
            // constructor's default on the first call.
            if(colorId != 0) {
                int toolbarColor = ThemeUtils.getToolbarColor(this, colorId);
                this.tintColor = ThemeUtils.getContrastColor(toolbarColor);
            }
        } else {
            this.tintColor = color;
        }

        ImageView imageView = this.findViewById(R.id.play);
        if(imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = this.findViewById(R.id.pause);
        if(imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = this.findViewById(R.id.time_current);
        if(textView != null) {
            textView.setTextColor(this.tintColor);
        }

        textView = this.findViewById(R.id.status_text);
        if(textView != null) {
            textView.setTextColor(this.tintColor);
        }

        textView = this.findViewById(R.id.time_total);
        if(textView != null) {
            textView.setTextColor(this.tintColor);
        }

        textView = this.findViewById(R.id.track_text);
        if(textView != null) {
            textView.setTextColor(this.tintColor);
        }

        textView = this.findViewById(R.id.date_text);
        if(textView != null) {
            textView.setTextColor(this.tintColor);
        }

    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Restores the playlist and track, reads the player mode, binds the audio service, starts and
     * binds the cache service, and registers the three receivers. Binding only happens when no
     * bind is active or pending, so a quick stop and start does not stack connections.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(this.playlist == null) {
            // The playlist comes from the playlist manager's last playlist; it is only fetched
            // when the activity has none yet, which is the case after creation.
            this.playlist = Podcast_1606850641_86a14b6e6d_PlaylistManager.getLastPlaylist();
        }

        if(this.playlist != null) {
            // A track index kept from saved state wins over the intent's TRACK_INDEX extra; the
            // extra is read only when no track is shown yet.
            if(this.trackIndex != -1) {
                this.showTrack(this.trackIndex);
            } else {
                Intent intent = this.getIntent();
                if(intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if(trackIndex != -1) {
                        this.showTrack(trackIndex);
                    }
                }
            }
        }

        this.playMode = PodcastPreferences.getPlayerType(this);
        IntentFilter intentFilter;
        Intent intent;
        // The audio service is bound with a START action but not started here; it is started only
        // when the user plays something, through startAudioService.
        if(!this.audioBound && !this.audioBindRequested) {
            this.audioBindRequested = true;
            intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound so it outlives this binding; BIND_IMPORTANT
        // raises its priority while bound. When it is already bound, the cache files are selected
        // and preloaded again directly, since onServiceConnected will not run.
        if(!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(intent);
            this.bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if(this.cacheBound && this.cacheService != null) {
            this.cacheService.selectFile("audio_cache.dat");
            this.cacheService.preload("Podcast_1606850641_86a14b6e6d_cache.dat");
        }

        // Each receiver listens through the local broadcast manager created in onCreate, so
        // onCreate must run before this.
        if(this.audioReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if(this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }

        if(this.downloaderReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            if(this.downloaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.downloaderReceiver, intentFilter);
            }
        }

        if(this.cacheReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if(this.cacheReceiver != null) {
                this.broadcastManager.registerReceiver(this.cacheReceiver, intentFilter);
            }
        }

        // Covers the case where the audio service is already bound and onServiceConnected will not
        // fire again.
        this.setupSeekBar();
    }
    private void setupSeekBar() {
        // Always looks the view up again rather than trusting the field, since onStop clears it.
        this.seekBar = this.findViewById(R.id.seekbar);
        if(this.seekBar != null && this.audioService != null) {
            boolean playlistMatches = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            boolean currentTrackMatches = playlistMatches && this.audioService.currentIndex == this.trackIndex;
            // The service's own duration and position are used only when it is prepared and on
            // this exact track; otherwise the saved cache progress is shown.
            if(this.audioService.isPrepared() && currentTrackMatches) {
                this.seekBar.setMax(this.audioService.getDuration());
                int seekPosition = this.audioService.getPosition();
                String currentTimeText;
                if(seekPosition > 0) {
                    this.seekBar.setProgress(seekPosition);
                    currentTimeText = TimeFormatter.formatTime(seekPosition);
                } else {
                    this.seekBar.setProgress(0);
                    currentTimeText = "0:00";
                }

                this.setCurrentTime(currentTimeText);
                seekPosition = this.audioService.getDuration();
                String totalTimeText;
                if(seekPosition > 0) {
                    totalTimeText = TimeFormatter.formatTime(seekPosition);
                } else {
                    totalTimeText = "0:00";
                }

                this.setTotalTime(totalTimeText);
                // The one-second update loop is started only while the service is actually
                // playing.
                if(this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                // No live player for this track: the seek bar and time show the position saved in
                // the cache service, or 0 and "0:00" when nothing is saved or the service is not
                // bound.
                AudioItem currentItem = null;
                if(this.playlist != null) {
                    currentItem = this.playlist.getItem(this.trackIndex);
                }

                if(this.cacheService != null && currentItem != null) {
                    int seekPosition = this.cacheService.getProgress(currentItem.uri);
                    this.setCurrentTime(seekPosition > 0?TimeFormatter.formatTime(seekPosition):"0:00");
                    this.seekBar.setProgress(seekPosition > 0?seekPosition:0);
                } else {
                    this.seekBar.setProgress(0);
                }
            }

            // The listener is replaced on each setup so it always reads the current fields through
            // the outer instance.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act. The service is asked to seek only when it is on this
                    // track, but the time text and the stored progress are updated either way, so
                    // a later play starts at the dragged point.
                    if(fromUser && Podcast_1606850641_86a14b6e6d_Episode.this.audioService != null) {
                        boolean playlistMatches = Podcast_1606850641_86a14b6e6d_Episode.this.playlist != null && Podcast_1606850641_86a14b6e6d_Episode.this.playlist.isSamePlaylist(Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getPlaylist());
                        boolean currentTrackMatches = playlistMatches && Podcast_1606850641_86a14b6e6d_Episode.this.audioService.currentIndex == Podcast_1606850641_86a14b6e6d_Episode.this.trackIndex;
                        if(currentTrackMatches) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.audioService.seekTo(progress);
                        }

                        Podcast_1606850641_86a14b6e6d_Episode.this.setCurrentTime(TimeFormatter.formatTime(progress));
                        if(Podcast_1606850641_86a14b6e6d_Episode.this.cacheService != null) {
                            String currentUri = Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri();
                            Podcast_1606850641_86a14b6e6d_Episode.this.cacheService.setProgress(currentUri, progress);
                        }
                    }

                }
                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The pause button is shown only if the service is playing and on this track.
            boolean isPlaying = this.audioService.isPlaying() && currentTrackMatches;
            this.updateControls(isPlaying);
        }

    }
    /**
     * On connect it takes the service from the binder's weak reference and reconciles playlists.
     * If both sides hold a playlist, the service's copy is adopted when it is the same one, and
     * ours is handed over when the service is idle. If the activity has none, the service's
     * playlist is taken when it belongs to this screen.
     */
    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The reference may already be cleared, in which case the service is treated as
            // unbound and nothing else happens.
            Podcast_1606850641_86a14b6e6d_Episode.this.audioService = (AudioService)((ServiceBinder) binder).serviceReference.get();
            if(Podcast_1606850641_86a14b6e6d_Episode.this.audioService != null) {
                Podcast_1606850641_86a14b6e6d_Episode.this.audioBound = true;
                Podcast_1606850641_86a14b6e6d_Episode.this.setupSeekBar();
                if(Podcast_1606850641_86a14b6e6d_Episode.this.playlist != null) {
                    Playlist serviceList = Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getPlaylist();
                    // An empty or missing service playlist is simply replaced by this activity's
                    // playlist.
                    if(serviceList != null && serviceList.size() != 0) {
                        if(Podcast_1606850641_86a14b6e6d_Episode.this.playlist.isSamePlaylist(serviceList)) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.playlist = serviceList;
                        } else if(serviceList.playbackState != AudioService.PlaybackState.Preparing && serviceList.playbackState != AudioService.PlaybackState.Playing && serviceList.playbackState != AudioService.PlaybackState.Paused) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.audioService.setPlaylist(Podcast_1606850641_86a14b6e6d_Episode.this.playlist);
                            Podcast_1606850641_86a14b6e6d_Episode.this.audioService.playerType = 2;
                        }
                    } else {
                        Podcast_1606850641_86a14b6e6d_Episode.this.audioService.setPlaylist(Podcast_1606850641_86a14b6e6d_Episode.this.playlist);
                        Podcast_1606850641_86a14b6e6d_Episode.this.audioService.playerType = 2;
                    }

                    // The menu depends on the service, so it is rebuilt now that the service is
                    // known.
                    supportInvalidateOptionsMenu();
                    // Resumes the blink when the page opens onto the paused current track, matched
                    // by both index and item identity.
                    if(Podcast_1606850641_86a14b6e6d_Episode.this.audioService != null && Podcast_1606850641_86a14b6e6d_Episode.this.playlist.getCurrentIndex() == Podcast_1606850641_86a14b6e6d_Episode.this.trackIndex && Podcast_1606850641_86a14b6e6d_Episode.this.audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem item = Podcast_1606850641_86a14b6e6d_Episode.this.playlist.getCurrentItem();
                        if(item != null && item.isSameAs(Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getCurrentItem())) {
                            startBlink();
                        }
                    }
                } else {
                    Playlist serviceList = Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getPlaylist();
                    if(serviceList != null && serviceList.size() > 0 && Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getPlayerType() == 2) {
                        String className = Podcast_1606850641_86a14b6e6d_Episode.this.getClass().getName();
                        // The service's playlist is adopted only when it belongs to this screen:
                        // its detailActivityClassName equals this class name, or this class name
                        // contains its ownerName. The playlist's current item is then shown.
                        if(className.equals(serviceList.detailActivityClassName) || className.contains(serviceList.ownerName)) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.playlist = serviceList;
                            Podcast_1606850641_86a14b6e6d_Episode.this.showTrack(Podcast_1606850641_86a14b6e6d_Episode.this.playlist.getCurrentIndex());
                        }
                    }
                }
            }

        }
        // Clearing the fields lets a later start bind again and makes every helper fall back to
        // its unbound path.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Podcast_1606850641_86a14b6e6d_Episode.this.audioBound = false;
            Podcast_1606850641_86a14b6e6d_Episode.this.audioService = null;
        }
    };
    /**
     * After connecting it selects and preloads the cache files, shows the shown uri's status, and
     * restores saved progress when the audio service is not on this track, then refreshes the menu
     * items.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Podcast_1606850641_86a14b6e6d_Episode.this.cacheService = (AudioCacheService)((ServiceBinder) binder).serviceReference.get();
            Podcast_1606850641_86a14b6e6d_Episode.this.cacheBound = true;
            if(Podcast_1606850641_86a14b6e6d_Episode.this.cacheService != null) {
                // The same two calls are made in onStart when the service is already bound, so the
                // files are selected on each visit.
                Podcast_1606850641_86a14b6e6d_Episode.this.cacheService.selectFile("audio_cache.dat");
                Podcast_1606850641_86a14b6e6d_Episode.this.cacheService.preload("Podcast_1606850641_86a14b6e6d_cache.dat");
                if(Podcast_1606850641_86a14b6e6d_Episode.this.playlist != null) {
                    AudioItem currentItem = Podcast_1606850641_86a14b6e6d_Episode.this.playlist.getItem(Podcast_1606850641_86a14b6e6d_Episode.this.trackIndex);
                    if(currentItem != null) {
                        Podcast_1606850641_86a14b6e6d_Episode.this.updateStatus(currentItem.uri);
                        boolean isPlaying = false;
                        // When the audio service is on this track its live position is used
                        // instead, so the saved value would only overwrite it.
                        if(Podcast_1606850641_86a14b6e6d_Episode.this.audioService != null && Podcast_1606850641_86a14b6e6d_Episode.this.playlist.isSamePlaylist(Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getPlaylist()) && Podcast_1606850641_86a14b6e6d_Episode.this.audioService.currentIndex == Podcast_1606850641_86a14b6e6d_Episode.this.trackIndex) {
                            isPlaying = true;
                        }

                        if(!isPlaying) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.restoreSeekProgress(currentItem.uri);
                        }
                    }

                    updateMenuItems();
                }
            }

        }
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Podcast_1606850641_86a14b6e6d_Episode.this.cacheBound = false;
            Podcast_1606850641_86a14b6e6d_Episode.this.cacheService = null;
        }
    };


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Checks reachability of the parent screen with the "material" key through the shared static
     * navigationHelper.
     */
    @Override
    protected boolean isParentReachable() {
        return Podcast_1606850641_86a14b6e6d_Episode.navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Sets the defaults that the rest of the class relies on: no title id and no track (-1),
     * sharing on, STREAM as the first player mode, and both click listeners, the blinker and the
     * progress updater created once for the activity's life.
     */
    public Podcast_1606850641_86a14b6e6d_Episode() {
        this.titleId = -1;
        this.trackIndex = -1;
        this.shareEnabled = true;
        this.playMode = PlayerType.STREAM;
        this.handler = new Handler();
        this.tintColor = -536870913;
        this.playClickListener = new PlayClickListener();
        this.pauseClickListener = new PauseClickListener();
        // Toggles the current time text to make it blink while paused
        this.statusBlinker = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if(Podcast_1606850641_86a14b6e6d_Episode.this.currentTimeText != null) {
                    Podcast_1606850641_86a14b6e6d_Episode.this.currentTimeText.setVisibility(Podcast_1606850641_86a14b6e6d_Episode.this.statusTextVisible?View.VISIBLE:View.INVISIBLE);
                    Podcast_1606850641_86a14b6e6d_Episode.this.statusTextVisible = !Podcast_1606850641_86a14b6e6d_Episode.this.statusTextVisible;
                }

            }
        });
        // Runs on the seek bar's queue. While the service is playing or paused it copies the
        // position into the seek bar and time text when the service is on this track, but it
        // reschedules itself only while playing, so a pause ends the loop after one last update.
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if(Podcast_1606850641_86a14b6e6d_Episode.this.seekBar != null && Podcast_1606850641_86a14b6e6d_Episode.this.audioService != null && (Podcast_1606850641_86a14b6e6d_Episode.this.audioService.isPlaying() || Podcast_1606850641_86a14b6e6d_Episode.this.audioService.isPaused())) {
                    boolean playlistMatches = Podcast_1606850641_86a14b6e6d_Episode.this.playlist != null && Podcast_1606850641_86a14b6e6d_Episode.this.playlist.isSamePlaylist(Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getPlaylist());
                    boolean currentTrackMatches = playlistMatches && Podcast_1606850641_86a14b6e6d_Episode.this.audioService.currentIndex == Podcast_1606850641_86a14b6e6d_Episode.this.trackIndex;
                    if(currentTrackMatches) {
                        int seekPosition = Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getPosition();
                        String currentTimeText;
                        if(seekPosition > 0) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.seekBar.setProgress(seekPosition);
                            currentTimeText = TimeFormatter.formatTime(seekPosition);
                        } else {
                            Podcast_1606850641_86a14b6e6d_Episode.this.seekBar.setProgress(0);
                            currentTimeText = "0:00";
                        }

                        Podcast_1606850641_86a14b6e6d_Episode.this.setCurrentTime(currentTimeText);
                    }

                    if(Podcast_1606850641_86a14b6e6d_Episode.this.audioService.isPlaying()) {
                        Podcast_1606850641_86a14b6e6d_Episode.this.seekBar.postDelayed(this, 1000L);
                    }
                }

            }
        };
    }
    /**
     * Builds the long-press menu from the shown track's cache state. Tracks that are not
     * downloadable, meaning local or already cached, get play, pause and stop. Downloadable tracks
     * get download, cancel, stream, pause and stop entries as their status allows. Rewind and
     * delete are added in both cases when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if(this.cacheService != null && this.playlist != null) {
                AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                boolean downloadable = currentItem != null && currentItem.isRemote() && !this.cacheService.isCached(this.getCurrentUri());
                if(!downloadable) {
                    boolean playing = this.isCurrentPlaying();
                    // With no service, isCurrentPlaying is false, so the first operand is true and
                    // isPlaying is never called; play is the only entry offered.
                    if(this.audioService == null) {
                        if(!playing || !this.audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }
                    } else {
                        if(!playing || !this.audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }

                        if(playing && this.audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                        }

                        if(playing && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                        }
                    }
                } else {
                    // Both download choices depend on the static switch and on canDownload, so a
                    // track already queued or downloading offers cancel instead.
                    if(Podcast_1606850641_86a14b6e6d_Episode.downloadEnabled && this.canDownload(this.getCurrentUri())) {
                        addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                    }

                    if(this.isQueuedOrDownloading(this.getCurrentUri())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheState status = CacheItem.CacheState.NONE;
                    if(this.cacheService != null) {
                        String uri = this.getCurrentUri();
                        status = this.cacheService.getStatus(uri);
                    }

                    // Streaming is offered only when the uri is not already streaming,
                    // downloading, downloaded, playing or paused.
                    if(status != CacheItem.CacheState.STREAMING && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING && status != CacheItem.CacheState.PAUSED) {
                        addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                    }

                    if(this.isCurrentPlaying() && this.audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }

                    if(this.isCurrentPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }

                // Rewind appears only when the seek bar shows some progress.
                if(this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                }

                if(this.cacheService.isCached(this.getCurrentUri())) {
                    addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
                }

            }
        }
    }
    /**
     * Handles the long-press menu picks. Download and delete fall back to intents when the cache
     * service is not bound; cancel is skipped in that case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Stream always takes the STREAM path of startPlayback, while play follows the player
            // mode from preferences.
            case MENU_STREAM:
                this.startPlayback(PlayerType.STREAM);
                this.getActivityTitleForAnalytics();
                return true;
            case MENU_PLAY:
                this.startPlayback(this.playMode);
                this.getActivityTitleForAnalytics();
                return true;
            case MENU_PAUSE:
                if(this.isCurrentPlaying()) {
                    this.pausePlayback();
                }

                return true;
            // Stop is sent whenever the service has this playlist, even if it is on another track.
            case MENU_STOP:
                if(this.isPlaylistActive()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(intent);
                }

                return true;
            case MENU_DOWNLOAD:
                if(this.cacheService != null) {
                    this.cacheService.startDownload(this.getCurrentUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    this.startService(intent);
                }

                return true;
            case MENU_DOWNLOAD_AND_PLAY:
                if(this.playlist != null) {
                    AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                    if(currentItem != null) {
                        // A new request code for each tap keeps the pending intents from separate
                        // download-and-play requests apart, so one autoplay does not replace
                        // another.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoplayIntent = Podcast_1606850641_86a14b6e6d.buildPlayPendingIntent(this, this.playlist, this.trackIndex, currentItem.title, requestCode);
                        if(this.cacheService != null) {
                            this.cacheService.startDownload(this.getCurrentUri(), false, true, autoplayIntent);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentUri());
                            cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoplayIntent);
                            this.startService(cacheIntent);
                        }
                        this.getActivityTitleForAnalytics();
                    }
                }

                return true;
            case MENU_CANCEL_DOWNLOAD:
                if(this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentUri());
                }

                return true;
            case MENU_DELETE:
                if(this.cacheService != null) {
                    this.cacheService.deleteCache(this.getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent);
                }

                return true;
            // Seeks the service to 0 and clears the saved progress of the playlist's current item,
            // which can differ from the shown track; the seek bar is reset only when the shown
            // track is the one playing.
            case MENU_REWIND:
                if(this.isPlaylistActive()) {
                    this.audioService.seekTo(0);
                    if(this.cacheService != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.cacheService.setProgress(currentItem.uri, 0);
                        }
                    }

                    if(this.getSeekBar() != null && this.isCurrentPlaying()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_episode_main);
    }


    /**
     * Inflates the control bar from the stub, wires the play, pause and buttons views to their
     * click listeners and the context menu, resolves the title id and the saved track index, and
     * applies the theme tint. The broadcast manager is created here because onStart registers
     * receivers with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1606850641_86a14b6e6d_activity_title);
        ViewStub viewStub = this.findViewById(R.id.music_controls);
        if(viewStub != null) {
            viewStub.setLayoutResource(R.layout.episode_controls);
            // NO_ID keeps the inflated layout's own id instead of giving it the stub's id.
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if(view == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        if(this.playButton == null) {
            this.playButton = this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            // Registering for the context menu is what makes a long press on these controls open
            // the menu built in onCreateContextMenu.
            this.registerForContextMenu(this.playButton);
        }

        if(this.pauseButton == null) {
            this.pauseButton = this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }

        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if(this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

        if(this.titleId == -1) {
            this.titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d");
        }

        // The saved index is kept in the field; onStart shows it once the playlist is loaded.
        if(savedInstanceState != null) {
            this.trackIndex = savedInstanceState.getInt("Track");
            if(this.playlist != null && this.trackIndex != -1) {
                this.showTrack(this.trackIndex);
            }
        }

        if(this.playlist != null && this.trackIndex == -1) {
            Intent intent = this.getIntent();
            if(intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast_1606850641_86a14b6e6d_PlaylistManager.getLastPlaylist();
                this.showTrack(trackIndex);
            }
        }

        this.findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        // Makes the hardware volume keys change the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.applyTint(-1);
    }
    /**
     * Pairs with onCreate, which reads the same "Track" key back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", this.trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Asks the cache service to save its state, then unbinds both services, clears the pending
     * flags so onStart binds again, and unregisters all receivers. The status text and seek bar
     * fields are cleared so they are found again on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.requestSave(this, this.cacheService);
        if(this.audioBound) {
            this.unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBindRequested = false;
            this.audioService = null;
        }

        if(this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.cacheService = null;
        }

        if(this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if(this.downloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if(this.cacheReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        this.statusText = null;
        this.seekBar = null;
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * A backgroundColor of -1 leaves the control bar and header backgrounds unchanged; textColor
     * goes to applyTint, where -1 also means a color derived from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if(backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout controls = this.findViewById(R.id.music_controls);
            if(controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }

            LinearLayout episodeHeader = this.findViewById(R.id.episode_header);
            if(episodeHeader != null) {
                episodeHeader.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyTint(textColor);
    }
    /**
     * The new intent replaces the old one so later getIntent calls see it. The last playlist is
     * taken if one exists, and the track from its TRACK_INDEX extra is shown; -1 leaves the
     * current track.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if(intent != null) {
            this.setIntent(intent);
            Playlist pl = Podcast_1606850641_86a14b6e6d_PlaylistManager.getLastPlaylist();
            if(pl != null) {
                this.playlist = pl;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if(trackIndex != -1) {
                this.showTrack(trackIndex);
            }
        }

    }
    /**
     * Keeps references to the goto, download, cancel and delete items so later status changes can
     * toggle them without a menu rebuild. The share item is always shown as an action when sharing
     * is on and removed otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if(this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(this.gotoTrackItem != null) {
            if(this.playlist != null && this.audioService != null) {
                boolean isPlaylistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentIndex = this.playlist.getCurrentIndex();
                // The goto item needs the playlist to be the service's, a current index other than
                // -1, and that index to differ from the shown track.
                this.gotoTrackItem.setVisible(isPlaylistActive && currentIndex != -1 && currentIndex != this.trackIndex);
            } else {
                this.gotoTrackItem.setVisible(false);
            }
        }

        String currentUri;
        AudioItem currentItem;
        boolean newVisible;
        // Same rules as updateMenuItems, except that cancel also appears for a queued download,
        // and all three items are hidden when the static download switch is off.
        if(Podcast_1606850641_86a14b6e6d_Episode.downloadEnabled && this.cacheService != null && this.playlist != null) {
            currentUri = this.getCurrentUri();
            currentItem = this.playlist.getItem(this.trackIndex);
            newVisible = currentItem != null && currentItem.isRemote() && !this.cacheService.isCached(currentUri);
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(newVisible && this.canDownload(currentUri));
            }

            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(newVisible && this.isQueuedOrDownloading(currentUri));
            }

            if(this.deleteItem != null) {
                this.deleteItem.setVisible(currentItem != null && currentItem.isRemote() && this.cacheService.isCached(currentUri));
            }
        } else {
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }

            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }

            if(this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Handles the options menu: share, preferences, download, cancel, delete, goto current track,
     * rewind and stop. Rewind and stop follow the same rules as their context menu entries.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Intent sendIntent;
        switch(item.getItemId()) {
            // Starts from the activity title; with a playlist, the text becomes the episode title
            // with optional details plus its uri, or "" when there is no item at trackIndex.
            case R.id.share:
                String shareText = "";
                String text = this.getTitle().toString();
                if(this.playlist != null) {
                    AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                    if(currentItem != null) {
                        String title = currentItem.title;
                        String artist = currentItem.artist;
                        String album = currentItem.album;
                        String releaseDate = currentItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = releaseDate != null && releaseDate.length() > 0;
                        // Details go in parentheses, separated by ", ", in the order artist,
                        // album, date: a title "T" with artist "A" and a parsable date gives "T
                        // (A, formatted date)". An unparsable date is dropped, which can leave "T
                        // ()" when it was the only detail.
                        if(hasArtist || hasAlbum || hasDate) {
                            String details = title + " (";
                            if(hasArtist) {
                                details += artist;
                                if(hasAlbum) {
                                    details += ", " + album;
                                }

                                if(hasDate) {
                                    Date date = DateParser.parse(releaseDate);
                                    if(date != null) {
                                        details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if(hasAlbum) {
                                details += album;
                                if(hasDate) {
                                    Date date = DateParser.parse(releaseDate);
                                    if(date != null) {
                                        details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if(hasDate) {
                                Date date = DateParser.parse(releaseDate);
                                if(date != null) {
                                    details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }

                            title = details + ")";
                        }

                        shareText = title + " ";

                        shareText += currentItem.uri;
                    }

                    text = shareText;
                }

                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The text is wrapped in the listening_to string and sent through a plain-text
                // ACTION_SEND chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, text));
                this.startActivity(sendIntent);
                return true;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                this.startActivity(intent);
                return true;
            // Without a bound cache service, the download request is sent as an intent with
            // AUTOPLAY false, which starts the service.
            case R.id.download:
                if(this.cacheService != null) {
                    this.cacheService.startDownload(this.getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    this.startService(intent);
                }

                return true;
            case R.id.cancel_download:
                if(this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentUri());
                }

                return true;
            case R.id.delete:
                if(this.cacheService != null) {
                    this.cacheService.deleteCache(this.getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent);
                }

                return true;
            // Jumps to the playlist's current index; a toast explains when there is no current
            // track or no playlist.
            case R.id.goto_current_track:
                int messageId;
                if(this.playlist != null) {
                    int currentIndex = this.playlist.getCurrentIndex();
                    if(currentIndex != -1) {
                        this.showTrack(currentIndex);
                        return true;
                    }

                    messageId = R.string.no_current_track;
                } else {
                    messageId = R.string.error_no_playlist;
                }

                Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();

                return true;
            case R.id.rewind:
                if(this.isPlaylistActive()) {
                    this.audioService.seekTo(0);
                    if(this.cacheService != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.cacheService.setProgress(currentItem.uri, 0);
                        }
                    }

                    if(this.getSeekBar() != null && this.isCurrentPlaying()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }

                return true;
            case R.id.stop:
                if(this.isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(intent);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Ids for the context menu entries; each must be distinct, since addMenuItem and
     * onContextItemSelected tell entries apart only by id.
     */
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_DELETE = 19;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    /**
     * A play tap uses the preference-based player mode, the same as the play entry in the context
     * menu.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            Podcast_1606850641_86a14b6e6d_Episode.this.startPlayback(Podcast_1606850641_86a14b6e6d_Episode.this.playMode);
            Podcast_1606850641_86a14b6e6d_Episode.this.getActivityTitleForAnalytics();
        }
    }
    /**
     * pausePlayback itself ignores taps when the service is on another track.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            Podcast_1606850641_86a14b6e6d_Episode.this.pausePlayback();
        }
    }
    /**
     * Turns cache service broadcasts into status text and menu updates. Each branch acts only when
     * the broadcast's file name or uri matches the shown track or the cache files selected in
     * onStart.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A loaded cache file changes which uris count as cached, so the menu items are
            // recomputed.
            if("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if(fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606850641_86a14b6e6d_cache.dat"))) {
                    updateMenuItems();
                }
            } else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                    updateMenuItems();
                }
            } else if(!"com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri;
                if("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                    fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                    if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                        Podcast_1606850641_86a14b6e6d_Episode.this.setStatusMessage(context.getString(R.string.status_deleted));
                        if(handler != null) {
                            // The deletion message stays up for 4.5 seconds, then the status is
                            // rebuilt: PLAYING or PAUSED from the audio service when it reports
                            // them, otherwise the cache status of the shown uri.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if(Podcast_1606850641_86a14b6e6d_Episode.this.audioService != null) {
                                        if(Podcast_1606850641_86a14b6e6d_Episode.this.audioService.isPlaying()) {
                                            Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(CacheItem.CacheState.PLAYING);
                                        } else if(Podcast_1606850641_86a14b6e6d_Episode.this.audioService.isPaused()) {
                                            Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(CacheItem.CacheState.PAUSED);
                                        } else if(Podcast_1606850641_86a14b6e6d_Episode.this.cacheService != null) {
                                            Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(Podcast_1606850641_86a14b6e6d_Episode.this.cacheService.getStatus(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri()));
                                        }
                                    } else if(Podcast_1606850641_86a14b6e6d_Episode.this.cacheService != null) {
                                        Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(Podcast_1606850641_86a14b6e6d_Episode.this.cacheService.getStatus(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri()));
                                    }

                                    updateMenuItems();
                                }
                            }, 4500L);
                        }

                        Toast.makeText(Podcast_1606850641_86a14b6e6d_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                } else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                    fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                    if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                        // A cancelled download shows CANCELLED and lets the menu offer download
                        // again.
                        Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(CacheItem.CacheState.CANCELLED);
                        updateMenuItems();
                    }
                } else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                    fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                    if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        // A non-empty error message from the service is shown through
                        // error_message; otherwise the ERROR label is used.
                        if(errorMessage != null && errorMessage.length() > 0) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.setStatusMessage(context.getString(R.string.error_message, new Object[]{errorMessage}));
                        } else {
                            Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(CacheItem.CacheState.ERROR);
                        }

                        updateMenuItems();
                    }
                } else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                    fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                    if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                        String status = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                        if(status != null) {
                            // The STATUS extra must be the name of a CacheState constant, as
                            // Enum.valueOf throws for any other string.
                            CacheItem.CacheState cacheState = CacheItem.CacheState.valueOf(status);
                            Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(cacheState);
                            updateMenuItems();
                        }
                    }
                }
            } else {
                // Reached for DOWNLOADED and ALREADY_IN_CACHE. The finished uri is marked
                // DOWNLOADED. If the audio service is on this track, its current position is
                // stored too, so a later play from the cached file resumes there.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(CacheItem.CacheState.DOWNLOADED);
                    if(cacheService != null && playlist != null) {
                        int currentPosition = -1;
                        if(Podcast_1606850641_86a14b6e6d_Episode.this.isCurrentPlaying()) {
                            currentPosition = Podcast_1606850641_86a14b6e6d_Episode.this.audioService.getPosition();
                        }
                        if(currentPosition != -1) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.cacheService.setProgressWithStatus(fromUri, currentPosition, CacheItem.CacheState.DOWNLOADED);
                        } else {
                            Podcast_1606850641_86a14b6e6d_Episode.this.cacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows progress, cancellation and errors of the shown uri's download under the status text
     * and in the download progress bar.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fromUri;
            if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0L);
                    // A positive total gives both a "x of y" message and a bar. Both byte counts
                    // are converted by toProgressValue before they reach the bar, since
                    // ProgressBar takes int values.
                    if(totalBytes > 0L) {
                        String status = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                        Podcast_1606850641_86a14b6e6d_Episode.this.setStatusMessage(status);
                        int progress = TimeFormatter.toProgressValue(progressBytes);
                        int total = TimeFormatter.toProgressValue(totalBytes);
                        if(downloadProgress == null) {
                            downloadProgress = findViewById(R.id.download_progress);
                        }

                        if(Podcast_1606850641_86a14b6e6d_Episode.this.downloadProgress != null) {
                            Podcast_1606850641_86a14b6e6d_Episode.this.downloadProgress.setMax(total);
                            Podcast_1606850641_86a14b6e6d_Episode.this.downloadProgress.setProgress(progress);
                            // The bar stays visible until progress reaches the total: 50 of 100
                            // shows it, 100 of 100 hides it.
                            int visibility = progress < total?View.VISIBLE:View.GONE;
                            Podcast_1606850641_86a14b6e6d_Episode.this.downloadProgress.setVisibility(visibility);
                        }
                    } else {
                        // With an unknown total only the byte count so far is shown, and the bar
                        // is left as it was.
                        String downloadingBytes = context.getString(R.string.downloading_x_bytesize);
                        String statusMessage = TimeFormatter.formatProgress(context, progressBytes, downloadingBytes);
                        Podcast_1606850641_86a14b6e6d_Episode.this.setStatusMessage(statusMessage);
                    }

                    Podcast_1606850641_86a14b6e6d_Episode.this.updateMenuItems();
                }
            } else if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                    Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(CacheItem.CacheState.CANCELLED);
                    Podcast_1606850641_86a14b6e6d_Episode.this.hideDownloadProgress();
                    Podcast_1606850641_86a14b6e6d_Episode.this.updateMenuItems();
                }
            } else if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri())) {
                    String error = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if(error != null && error.length() > 0) {
                        Podcast_1606850641_86a14b6e6d_Episode.this.setStatusMessage(context.getString(R.string.error_message, new Object[]{error}));
                    } else {
                        Podcast_1606850641_86a14b6e6d_Episode.this.setStatusText(CacheItem.CacheState.ERROR);
                    }

                    // Any error hides the download bar, and the menu is refreshed so download
                    // becomes available again.
                    Podcast_1606850641_86a14b6e6d_Episode.this.hideDownloadProgress();
                    Podcast_1606850641_86a14b6e6d_Episode.this.updateMenuItems();
                }
            }

        }
    }
    /**
     * Turns audio service broadcasts into button, seek bar, blink and status updates for the shown
     * track, and follows the service when it moves to another track of this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                // Any state change that is not for player type 2, or not for the playlist's
                // current item on the shown track, puts this page in its idle look: progress
                // reset, play button, no blink.
                if(playerType != 2 || playlist == null || currentItem == null || playlist.getCurrentIndex() != trackIndex || !currentItem.isSameAs(playlist.getCurrentItem())) {
                    resetProgress();
                    updateControls(false);
                    stopBlink();
                } else {
                    // stateName must name a PlaybackState constant, since Enum.valueOf throws for
                    // a null or unknown name.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    String statusText = null;
                    CacheItem.CacheState status;
                    updateControls(state == AudioService.PlaybackState.Playing);
                    if(state == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        stopBlink();
                        status = Podcast_1606850641_86a14b6e6d_Episode.this.getCacheStatusOr(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri(), CacheItem.CacheState.PLAYING);
                        setStatusText(status);
                    } else if(state == AudioService.PlaybackState.Paused) {
                        startBlink();
                        setStatusText(CacheItem.CacheState.PAUSED);
                    } else {
                        // Stopped returns early, so the goto item check below runs only for the
                        // other states.
                        if(state == AudioService.PlaybackState.Stopped) {
                            resetProgress();
                            stopBlink();
                            status = Podcast_1606850641_86a14b6e6d_Episode.this.getCacheStatusOr(Podcast_1606850641_86a14b6e6d_Episode.this.getCurrentUri(), CacheItem.CacheState.STOPPED);
                            setStatusText(status);
                            return;
                        }

                        // As in syncPlaybackState, buffering is shown only for remote items not
                        // yet in the cache.
                        if(state == AudioService.PlaybackState.Preparing) {
                            stopBlink();
                            if(playlist != null) {
                                AudioItem trackItem = playlist.getItem(trackIndex);
                                if(trackItem != null && trackItem.isRemote() && (cacheService == null || !cacheService.isCached(trackItem.uri))) {
                                    statusText = getString(R.string.buffering);
                                    setStatusMessage(statusText);
                                }
                            }
                        }

                    }

                    // Once playing starts, the goto item can become visible or hidden depending on
                    // the playlist's current index.
                    if(AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
                        updateGotoItem();
                    }
                }
            } else if("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are matched by file uri; the seek bar and time follow the
                // service, and the position is saved in the cache so the episode resumes there
                // later.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if(isCurrentFile(fromUri)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    if(getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.formatTime(seekPosition));
                    }

                    if(cacheService != null) {
                        cacheService.setProgress(fromUri, seekPosition);
                    }
                }
            } else if(!"com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                if("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                    // This local trackIndex hides the field of the same name, so the comparison
                    // below reads the field through the outer instance.
                    int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                    // The page follows the service to its new track only when the service holds
                    // this playlist and the index differs from the shown one.
                    if(trackIndex != Podcast_1606850641_86a14b6e6d_Episode.this.trackIndex && Podcast_1606850641_86a14b6e6d_Episode.this.isPlaylistActive()) {
                        Podcast_1606850641_86a14b6e6d_Episode.this.showTrack(trackIndex);
                    }
                } else if("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action) && audioService != null) {
                    setStatusText(CacheItem.CacheState.ERROR);
                }
            }

        }
    }
}
