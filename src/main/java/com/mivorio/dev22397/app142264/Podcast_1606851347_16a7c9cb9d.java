/*
 * Runs a podcast episode list screen: it builds or loads a playlist, shows it in a RecyclerView,
 * and drives playback and downloads through two bound services. onCreate either asks a playlist
 * manager service to load or expand the list, or builds it directly from resource arrays. The
 * manager answers through local broadcasts handled by PlaylistManagerReceiver, which installs the
 * new playlist, syncs it into the audio service and rebuilds the adapter. onStart binds the audio
 * and cache services and registers four receivers, and onStop undoes this in a fixed order; the
 * ServiceConnection callbacks fill audioService and audioCacheService, which the handlers check
 * for null. Menu and click handlers turn user choices into service intents, and CacheSyncTask
 * reconciles each item's cache state with storage and the player after binding or a cache load.
 */
package com.mivorio.dev22397.app142264;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The activity is its own click listener for the player controls and its own episode-click and
 * context-menu callback for the adapter, which is why setupAdapter passes this three times when it
 * constructs PlaylistAdapter.
 */
public class Podcast_1606851347_16a7c9cb9d extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {
    /**
     * Receives the audio service broadcasts registered in onStart. Every action is ignored unless
     * the service's playlist is the same playlist as currentPlaylist, so playback of some other
     * list does not move this screen's seek bar, time label or title text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isServicePlayingPlaylist())
                return;

            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);

                // The state change carries no item index that this code uses, so every row is
                // rebound to pick up play and pause marks.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is cleared in onStop, so position broadcasts that arrive while no bar
                // reference is held are dropped. A missing position extra counts as 0.
                if (seekBar != null) {
                    int value = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    // The same value drives the bar and the formatted time label, so both stay in
                    // step.
                    seekBar.setProgress(value);
                    setCurrentTimeText(TimeFormatter.formatTime(value));
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                // A missing message leaves the title alone. A present one replaces it and is
                // stored in statusText by setStatusText, so onSaveInstanceState keeps it across
                // recreation.
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Handles the playlist manager's replies to the LOAD, EXPAND and SAVE requests this screen
     * starts. LOADED and EXPANDED install the manager's current playlist. NOT_LOADED falls through
     * to an expand, so a failed load is followed by rebuilding the list from resources. An ERROR
     * carrying the ERROR_EXPANDING status only stops the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // autoPlay is computed before currentPlaylist is replaced. It is true when the
                // service has no playlist yet or already holds the old current playlist, meaning
                // the service should follow the new one. With no bound service it is false, which
                // also keeps the later setPlaylist call from touching a null service.
                boolean autoPlay = (audioService != null) ? ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(currentPlaylist))) : false;
                // A newly installed playlist starts with repeat OFF and the shuffle mode from
                // getShuffleMode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // getCurrentPlaylist may return null; the broadcast is then ignored and the list stays as
                // it was.
                Playlist playlist = Podcast_1606851347_16a7c9cb9d_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    // syncServicePlaylist runs before the adapter is rebuilt, so the new playlist
                    // already carries the service's current index and playback state when the rows
                    // are drawn.
                    syncServicePlaylist(currentPlaylist);

                    // setupAdapter also restores the saved scroll row and may start a pending
                    // auto-play, so it must run after currentPlaylist holds the new list.
                    setupAdapter();
                    // The loaded list is written back through the manager. The expanded branch
                    // below has no such call because its EXPAND request already carries
                    // SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (autoPlay) {
                        // The service gets the very instance the list shows, with playerType 2,
                        // the same value sent as PLAYER_TYPE in this screen's intents.
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 2;
                    }
                    // Rebuilds the options menu so onPrepareOptionsMenu recomputes
                    // goto_current_track from the new playlist and the service.
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The expand also starts the refresh indicator. It stops when PLAYLIST_EXPANDED or
                // an ERROR_EXPANDING status arrives.
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the loaded case, except that no save is requested here.
                boolean autoPlay = (audioService != null) ? ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(currentPlaylist))) : false;
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Podcast_1606851347_16a7c9cb9d_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncServicePlaylist(currentPlaylist);

                    setupAdapter();
                    if (autoPlay) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The refresh indicator stops even when getCurrentPlaylist returns null, so a finished
                // expand never leaves it running.
                stopRefresh();
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // Enum valueOf throws IllegalArgumentException for any name that is not a
                    // constant of PlaylistStatus, so the status extra must be an exact constant
                    // name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
                        // Only an expand failure is handled, because expanding is the only request
                        // that starts the refresh indicator.
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Listens for ringtone-service results while the screen is started. Neither action changes any
     * state here.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reacts to cache service broadcasts by redrawing rows, showing toasts, or restarting the
     * cache sync after a cache file finishes loading.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // The status broadcast carries no index that this code uses, so every row is
                // rebound to refresh its cache marks.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (currentPlaylist != null) {
                        currentPlaylist.indexOfUri(fromUri);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (currentPlaylist != null) {
                        // The toast appears only when the deleted URI belongs to this playlist,
                        // that is, when indexOfUri returns something other than -1.
                        int index = currentPlaylist.indexOfUri(fromUri);
                        if (index != -1) {
                            Toast.makeText(Podcast_1606851347_16a7c9cb9d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (filename != null) {
                    // Only the two file names this screen selects and preloads, in the cache
                    // connection and in onStart, trigger a sync. Loads of other file names are
                    // ignored. After a load the sync task compares the freshly read entries with
                    // storage and the player.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606851347_16a7c9cb9d_cache.dat")) {
                        startCacheSync();
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // Empty messages are skipped so that no blank toast appears.
                    if (errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1606851347_16a7c9cb9d.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Brings the cache states of the playlist items in line with the files on storage and the player state
    final class CacheSyncTask extends AsyncTask<Void, Integer, Boolean> {

        // The task keeps its own references, so clearing the activity's fields does not affect a pass in progress.
        private final AudioCacheService audioCacheService = Podcast_1606851347_16a7c9cb9d.this.audioCacheService;
        private final AudioService audioService = Podcast_1606851347_16a7c9cb9d.this.audioService;

        /**
         * A file counts as present only when the cache service is bound and the name is non-empty
         * and resolves, through the service, to a path that exists. Any missing piece yields false
         * without touching the file system.
         */
        private boolean cachedFileExists(String fileName) {
            return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                    && new File(audioCacheService.getFilePath(fileName)).exists();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            if ((currentPlaylist != null) && (audioCacheService != null)) {
                // Both flags are read once per pass. With storage unavailable, every persistent or
                // downloaded entry is treated as having no file. With auto-download off, QUEUED
                // items stay queued.
                boolean storageIsReady = StorageUtils.isStorageAvailable();
                boolean dataIsReady = StorageUtils.isAutoDownloadEnabled();
                String currentUri;

                if (audioService != null) {
                    // The service's current item only matters when the service plays this same
                    // playlist. Otherwise each item is compared against AudioItem.empty().
                    boolean isCurrentPlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    boolean isCurrentItem;
                    int count = currentPlaylist.size();

                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null) {
                            currentUri = audioItem.uri;
                            isCurrentItem = audioItem.isSameAs(currentItem);
                            if (audioCacheService.containsItem(currentUri)) {
                                CacheItem status = audioCacheService.getItem(currentUri);
                                // A persistent entry whose file is gone is demoted to
                                // non-persistent, so the list no longer shows it as saved.
                                if (status.persistent) {
                                    boolean fileExists = storageIsReady && cachedFileExists(status.fileName);
                                    if (!fileExists) {
                                        audioCacheService.setPersistent(currentUri, false);
                                        result = true;
                                    }
                                } else {
                                    // A non-persistent DOWNLOADED entry is promoted to persistent
                                    // when its file exists and reset to NONE when it does not.
                                    // Either way the entry changed, so result becomes true.
                                    // Example: with storage unmounted, fileExists is false and the
                                    // entry drops to NONE.
                                    if (status.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = storageIsReady && cachedFileExists(status.fileName);
                                        if (fileExists) {
                                            audioCacheService.setPersistent(currentUri, true);
                                        } else {
                                            audioCacheService.setStatus(currentUri, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }
                                CacheItem.CacheState state = status.state;
                                // Queued items are handed to the downloader only when
                                // auto-download is on, and only if they are remote and not live
                                // streams. A PLAYING or STREAMING mark on anything other than the
                                // service's current item of this playlist is lowered to STOPPED,
                                // which clears marks left over from earlier playback.
                                if (dataIsReady && (state == CacheItem.CacheState.QUEUED)) {
                                    if (audioItem.isRemote() && !audioItem.isLiveStream()) {
                                        audioCacheService.startDownload(audioItem.uri, false);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    audioCacheService.setStatus(currentUri, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }

                            // The current item's mark is then set from the live player: STREAMING
                            // or PLAYING while playing, PAUSED while paused. A stopped player
                            // leaves the mark as the steps above left it.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    audioCacheService.setStatus(currentUri, audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    result = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setStatus(currentUri, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no bound audio service, only the file checks run, so no download starts
                    // and no play mark changes. The continue statements skip entries that need no
                    // change, such as a persistent entry whose file exists or a non-persistent
                    // entry that is not DOWNLOADED. result becomes true only for entries that were
                    // actually modified.
                    int count = currentPlaylist.size();

                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null) {
                            currentUri = audioItem.uri;
                            if (audioCacheService.containsItem(currentUri)) {
                                CacheItem status = audioCacheService.getItem(currentUri);
                                if (status.persistent) {
                                    boolean fileExists = storageIsReady && cachedFileExists(status.fileName);
                                    if (fileExists) {
                                        continue;
                                    }
                                    audioCacheService.setPersistent(currentUri, false);
                                } else {
                                    if (status.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean fileExists = storageIsReady && cachedFileExists(status.fileName);
                                    if (fileExists) {
                                        audioCacheService.setPersistent(currentUri, true);
                                    } else {
                                        audioCacheService.setStatus(currentUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled()) {
                if (changed) {
                    if (recyclerView != null) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
    /**
     * This offset and the track strings below hold what the track-info dialog shows. showTrackInfo
     * fills them, onSaveInstanceState saves them and onCreate restores them, so onPrepareDialog
     * can rebuild the dialog after recreation.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The metadata task that onPrepareDialog starts for the progress dialog. It is cancelled by
     * that dialog's cancel listener and in onDestroy, and showTrackInfo clears it when the result
     * arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The item whose info is being fetched. It is saved as GettingTrackInfo, and a restored value
     * makes onCreate load the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * volatile makes a write on any thread visible to later reads on the main thread.
     * isNotFailedUrl compares live-stream URIs against this value.
     */
    volatile String lastFailedUrl;
    private View trackInfoView;
    /**
     * The list this screen shows. When isSamePlaylist matches, it is also the list the service
     * plays. Manager broadcasts replace it, and on service connect it is swapped for the service's
     * own instance.
     */
    private Playlist currentPlaylist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * autoPlayFirst and autoPlayTrack are one-shot requests. They are consumed by setupAdapter or
     * by the audio connection, whichever first sees both a playlist and a service. autoPlayTrack
     * comes from the AutoPlayTrack intent extra, and -1 means no request.
     */
    private boolean autoPlayFirst;
    /**
     * True when the resource track arrays describe a list the manager must expand. It selects the
     * load path in onCreate, the reload in onRestart and the save in onStop, and it is kept across
     * recreation.
     */
    private boolean playlistExpandable;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Each service has a bound flag and a binding flag. Binding is set when bindService is called
     * and bound when the connection arrives. onStart checks both so a pending bind is not
     * repeated, and onStop resets both.
     */
    private boolean audioCacheBound;
    private boolean audioCacheBinding;
    private CacheSnapshot cacheIndex;
    /**
     * The most recent sync task, which is the one onStop cancels.
     */
    private CacheSyncTask cacheSyncTask;
    private TextView titleView;
    /**
     * The last text written to the title view by setStatusText, kept across recreation.
     */
    private String statusText;
    private SeekBar seekBar;
    private TextView currentTimeView;
    /**
     * Set when a configuration change retains the instance; onPause clears it.
     */
    private boolean retained;
    /**
     * Records that refresh progress should show once the refresh menu item exists. startRefresh
     * sets it while the menu is not built yet, and onCreateOptionsMenu replays it.
     */
    private boolean progressWhenReady;
    /**
     * Whether the refresh item stays in the options menu. onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Shared across instances; isParentReachable asks it with the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Static switch that gates the download choices in the context menu.
     */
    private static boolean downloadEnabled = true;
    boolean showingTrackInfo;
    /**
     * Together with pendingItemId, remembers a sound request while a permission dialog or the
     * settings screen is open; -1 in both means no request. pendingType also serves as the
     * permission request code, which onRequestPermissionsResult maps back: 1 to ringtone, 2 to
     * notification, 3 to alarm.
     */
    private int pendingType = -1;
    private int pendingItemId = -1;
    int titleId = -1;
    private int toolbarColor;
    private int autoPlayTrack = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int lastPosition = -536870913;
    private int lastDuration = -536870913;
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    /**
     * On connect, the service is adopted. An empty service receives this playlist. A service
     * already holding the same playlist hands its own instance to this screen and to the adapter,
     * so the list and the player share one object. After that, a pending auto-play request runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            audioServiceBound = true;

            if ((currentPlaylist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service playlist that is null or has no items counts as free, so this screen
                // claims it and activates the service.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else {
                    // A different non-empty playlist in the service is left alone: the service
                    // keeps playing it and this screen keeps its own list.
                    if (currentPlaylist.isSamePlaylist(servicePlaylist)) {
                        currentPlaylist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        final PlaylistAdapter cacheAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (cacheAdapter != null) {
                            cacheAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // The sync runs after the swap, so play marks are compared against the adopted
                // playlist.
                startCacheSync();

                // A specific track request wins over autoPlayFirst. Both are cleared, so a
                // reconnect does not play again. Example: an AutoPlayTrack extra of 3 plays index
                // 3 once, and autoPlayTrack returns to -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag resets. The audioService field keeps its last reference until
            // onDestroy clears it.
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            audioCacheBound = true;

            // Selects the shared cache file and preloads this screen's own file. The cache
            // receiver's LOADED branch reacts to either name.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1606851347_16a7c9cb9d_cache.dat");

            if ((audioService != null) && (currentPlaylist != null)) {
                if (currentPlaylist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setActive(true);
                }
            }

            // The adapter may already exist from onCreate, built while the cache service was still
            // null, so it receives the service as its snapshot source now.
            final PlaylistAdapter cacheAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (cacheAdapter != null) {
                cacheAdapter.setCacheSnapshot(audioCacheService);
            }

            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // The adapter stops reading the lost service. The audioCacheService field itself is
            // only cleared in onStop.
            audioCacheBound = false;
            cacheIndex = null;
            final PlaylistAdapter cacheAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (cacheAdapter != null) {
                cacheAdapter.setCacheSnapshot(null);
            }
        }
    };
    private boolean blinkVisible = false;
    /**
     * Each tick flips currentTimeView between visible and invisible. Without a time view the tick
     * does nothing and the phase does not advance.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Polls the service position and reposts itself through the seek bar every 1000 ms while
     * playing. It stops simply by not reposting once playback ends or the service or bar is
     * missing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 is shown as 0:00. It is also written to the bar, where
                    // ProgressBar clamps it to the bar's minimum.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * activity, normally the main thread. showTrackInfo and onPrepareDialog post to it so that
     * dialog work runs there.
     */
    private final Handler handler = new Handler();
    /**
     * The display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * shareEnabled gates the Share context item and its handling. The three allowed flags gate
     * context groups 1 to 3 in onContextItemSelected.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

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
        return "Podcast";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        // Refreshes the ads once the base class runs its delayed ad load.
        AdManager.refresh();
    }

    /**
     * Builds "title (artist, album, date) uri", dropping absent parts, and wraps the result in the
     * listening_to string. Example: title T, artist A, no album and a year give "T (A, date) uri";
     * no artist or album but a year gives "T (date) uri"; a missing title gives just the URI. The
     * year goes through DateParser.parse and is formatted as an abbreviated date for the current
     * locale.
     */
    private String getShareText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = details + ")";
                }
                // The title is non-empty on this path, so a space always separates it from the
                // URI.
                text = ((title.length() > 0) ? title + " " : title) + audioItem.uri;
            } else if ((audioItem.uri != null) && (audioItem.uri.length() > 0)) {
                text = audioItem.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Stores the request, then takes one of three routes. If the storage permission is missing, it
     * asks for WRITE_EXTERNAL_STORAGE with the sound type as request code, first showing a
     * rationale dialog when the platform says one is needed. If the permission is already granted,
     * it calls setSound at once and clears the request. Example: type 2 with the permission
     * granted calls setSound with TYPE_NOTIFICATION.
     */
    private void saveToStorage(int ringtoneType, int itemId) {
        pendingType = ringtoneType;
        pendingItemId = itemId;

        final int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int btn) {
                                switch (btn) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                            // The request code is pendingType, which still holds
                                            // the type stored on entry, so
                                            // onRequestPermissionsResult can route the grant to
                                            // the right sound type.
                                            ActivityCompat.requestPermissions(
                                                    Podcast_1606851347_16a7c9cb9d.this,
                                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Declining or dismissing clears the pending request, so a
                                        // later return from settings does not resume it.
                                        pendingType = -1;
                                        pendingItemId = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                pendingType = -1;
                                pendingItemId = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(
                        Podcast_1606851347_16a7c9cb9d.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // Types other than 1, 2 and 3 set nothing, but the request is cleared all the same.
            switch (ringtoneType) {
                case 1: setSound(itemId, RingtoneManager.TYPE_RINGTONE); break;
                case 2: setSound(itemId, RingtoneManager.TYPE_NOTIFICATION); break;
                case 3: setSound(itemId, RingtoneManager.TYPE_ALARM); break;
                default: break;
            }
            pendingType = -1;
            pendingItemId = -1;
        }
    }

    /**
     * One click listener serves both buttons; the callers tell them apart by the DialogInterface
     * button constant.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Wraps buildPlayIntent in a service PendingIntent. The platform treats PendingIntents that
     * differ only in extras as the same one, so callers pass a fresh request code from
     * RequestCodes.next() to keep each play request distinct.
     */
    static PendingIntent playPendingIntent(Context context, Playlist playlist, int index, String audioTitle, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, audioTitle), 0);
    }

    /**
     * The PLAY intent carries the track index, player type 2, the playlist id when a playlist is
     * given, the manager's action prefix, an optional non-empty title, and a nested PendingIntent
     * for a LOAD of this screen's playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String audioTitle) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606851347_16a7c9cb9d_PlaylistManager.getActionPrefix());
        if ((audioTitle != null) && !audioTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", audioTitle);
        }
        Intent loadIntent = Podcast_1606851347_16a7c9cb9d_PlaylistManager.createLoadIntent(context, "Podcast_1606851347_16a7c9cb9d_playlist.json");
        // A fresh request code keeps this load PendingIntent distinct from others built from the
        // same load intent.
        PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return intent;
    }

    /**
     * maxAge is sent as MAX_AGE_MILLISECS. onCreate passes 0 when a track-info dialog was showing
     * or info was being fetched and one day otherwise, and onRestart passes one day.
     */
    private void startPlaylistLoad(long maxAge) {
        final Intent intent = new Intent(
                "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.action.LOAD",
                null,
                Podcast_1606851347_16a7c9cb9d.this,
                Podcast_1606851347_16a7c9cb9d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851347_16a7c9cb9d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Supplies the shuffle mode stamped on each playlist this screen builds or receives from the
     * manager.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Applies the mode to the service and the local playlist, then commits its name under
     * REPEAT_MODE. commit writes synchronously on the calling thread, which is the main thread for
     * the click and menu handlers that call this.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    /**
     * Unlike setRepeatMode, nothing is sent to the service or saved to preferences. A service
     * holding this same playlist instance sees the changed field on that object.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
        }
        showToast(message);
    }

    /**
     * Reuses a single Toast, so quick mode changes replace the message instead of queueing. Null
     * or empty messages, as the options-menu handlers pass, show nothing.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Stores the request, then opens the system write-settings screen for this package with
     * request code 50. onActivityResult resumes with saveToStorage when writing is allowed and the
     * request is still pending.
     */
    private void requestWriteSettings(int ringtoneType, int itemId) {
        pendingType = ringtoneType;
        pendingItemId = itemId;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int btn) {
                        switch (btn) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeIntent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                                startActivityForResult(writeIntent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingItemId = -1;
                    }
                }
        );
    }

    /**
     * Copies the service's play position and state into a new playlist, then makes the service use
     * it. If the service holds another instance of the same playlist, its current index is carried
     * over, or recomputed by finding the service's current item first by item and then by URI. If
     * the service holds a different playlist, the method returns without touching the service.
     * Example: the service's list reports index -1 while its current item is U, and U sits at 7 in
     * the new copy, so 7 becomes the new current index.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if ((audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // With no service playlist, the index matching is skipped and the new playlist is
            // installed directly.
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isSameInstance(currentPlaylist)) {
                    if (servicePlaylist.isSamePlaylist(playlist)) {
                        int servicePlaylistCurrentIndex = servicePlaylist.getCurrentIndex();
                        if (servicePlaylistCurrentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(servicePlaylistCurrentIndex), audioService.getCurrentItem())) {
                            AudioItem audioItem = audioService.getCurrentItem();
                            if (audioItem != null) {
                                servicePlaylistCurrentIndex = playlist.indexOf(audioItem);
                                if (servicePlaylistCurrentIndex == -1) {
                                    servicePlaylistCurrentIndex = playlist.indexOfUri(audioItem.uri);
                                }
                            } else {
                                servicePlaylistCurrentIndex = -1;
                            }
                        }
                        // An index of -1, or one out of range, leaves the playlist's own current
                        // index unchanged.
                        if (playlist.isValidIndex(servicePlaylistCurrentIndex)) {
                            playlist.setCurrentIndex(servicePlaylistCurrentIndex);
                        }
                    } else {
                        return;
                    }
                }
                // Reached both for the same instance and for a matching playlist, so the playback
                // state is refreshed in either case.
                playlist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
        }
    }

    /**
     * Starts a new pass on each call; the two service connections and the cache LOADED broadcast
     * call it. AsyncTask.execute runs tasks one after another on the default serial executor, so
     * passes do not overlap.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    private void setStatusText(String text) {
        statusText = text;
        //noinspection ResourceType
        titleView = (titleView != null) ? titleView : (TextView)findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            // The time view is looked up once and then reused.
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Sets the index locally first. Only if the adapter has an item at that index and a service is
     * bound does it give the service this playlist and send a play intent with the index, plus the
     * saved progress as SEEK_TO. A negative saved progress adds no SEEK_TO. If the service
     * connection was lost, it binds again with the same intent.
     */
    private void playTrack(int index) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(index);
        }
        final PlaylistAdapter cacheAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = (cacheAdapter != null) ? (AudioItem)cacheAdapter.getItem(index) : null;
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(currentPlaylist);
            audioService.playerType = 2;
            audioService.setActive(true);
            final Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    Podcast_1606851347_16a7c9cb9d.this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getProgress(audioItem.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                }
            }

            startService(intent);
            // Cleared so that setStatusText looks the title view up again.
            titleView = null;
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks, in order: mounted external storage, a playlist, a valid item, not a live stream, and
     * telephony when the type is ringtone. Each failed check shows its own toast. Only when all
     * pass are the item, the playlist folder and the type handed to SetRingtoneService.
     * Notification and alarm sounds skip the telephony check.
     */
    private void setSound(int itemId, int type) {
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem audioItem = currentPlaylist.isValidIndex(itemId) ? currentPlaylist.getItem(itemId) : null;
                if (audioItem != null) {
                    if (audioItem.isLiveStream()) {
                        Toast.makeText(Podcast_1606851347_16a7c9cb9d.this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                            setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(Podcast_1606851347_16a7c9cb9d.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Podcast_1606851347_16a7c9cb9d.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast_1606851347_16a7c9cb9d.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Podcast_1606851347_16a7c9cb9d.this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
     * other value. setSound only ever passes those three.
     */
    private String soundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: resId = R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION: resId = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: resId = R.string.alarm_sound; break;
            default: throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Always yields "podcast_event", from the lower-cased activity type.
     */
    private static String eventName() {
        String activityTypeForAnalytics = "Podcast";
        return activityTypeForAnalytics.toLowerCase() + "_event";
    }

    /**
     * Seeds the manager with a playlist built only from this screen's id and modes. It then asks
     * the manager to fill it from the four resource arrays and to save it after expanding. The
     * refresh indicator runs until PLAYLIST_EXPANDED or an expand error arrives.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent(
                "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast_1606851347_16a7c9cb9d_PlaylistManager.class);

        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        // The same id that onCreate uses when it builds the playlist from resources.
        playlistBuilder.id = "Podcast_1606851347_16a7c9cb9d/podcast_playlist_37";
        playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d_Episode";

        Podcast_1606851347_16a7c9cb9d_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606851347_16a7c9cb9d_track_files);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606851347_16a7c9cb9d_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606851347_16a7c9cb9d_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606851347_16a7c9cb9d_track_types);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851347_16a7c9cb9d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefresh();
    }

    /**
     * Creates the adapter on the first call. Later calls swap in the new playlist and, when bound,
     * the cache service. It then restores the saved scroll row and handles any pending auto-play.
     */
    private void setupAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, audioCacheService, R.layout.podcast_list_row_podcast_1606851347_16a7c9cb9d));
            } else {
                final PlaylistAdapter cacheAdapter = (PlaylistAdapter)recyclerView.getAdapter();
                if (cacheAdapter != null) {
                    cacheAdapter.setPlaylist(currentPlaylist);
                    if (audioCacheService != null) {
                        cacheAdapter.setCacheSnapshot(audioCacheService);
                    }
                }
            }

            restoreScroll();

            if ((currentPlaylist != null) && (audioService != null)) {
                boolean autoPlay = (autoPlayTrack >= 0) ? true : autoPlayFirst;
                if (autoPlay) {
                    // Example: autoPlayTrack 2 gives position 2; autoPlayTrack -1 with
                    // autoPlayFirst true gives position 0.
                    int autoPlayPosition = autoPlayTrack >= 0 ? autoPlayTrack : 0;
                    boolean matches_current = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    // Auto-play starts only while the service is stopped, or when it is
                    // paused on some other playlist. A service already busy with this playlist is
                    // not restarted. The requests are cleared either way, so a later reload does
                    // not play again.
                    if (audioService.isStopped() || (audioService.isPaused() && !matches_current)) {
                        playTrack(autoPlayPosition);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
            }
        }
    }

    /**
     * Reads listIndex from this activity's own preferences, defaulting to row 0.
     */
    private void restoreScroll() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int lastVisibleIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(lastVisibleIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when there is none, together with the playlist's
     * playback state name and current index. commit writes synchronously. onPause and the manual
     * refresh call this so setupAdapter can reopen the list at the same row.
     */
    private void saveScrollState() {
        if (layoutManager != null) {
            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleIndex = (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION ) ? firstCompletelyVisibleItemPosition : 0;
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", lastVisibleIndex);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playbackState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * False whenever the service or the playlist is missing; otherwise true only when the service
     * plays this same playlist.
     */
    private boolean isServicePlayingPlaylist() {
        return (audioService != null) && (currentPlaylist != null) ? currentPlaylist.isSamePlaylist(audioService.getPlaylist()) : false;
    }

    /**
     * Before Android M, writing system settings needed no runtime grant, so true is returned
     * there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; PHONE_TYPE_NONE counts as absent.
     */
    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * False for null or for a value equal to lastFailedUrl.
     */
    private boolean isNotFailedUrl(String url) {
        return (url != null) && !url.equals(lastFailedUrl);
    }

    /**
     * Receives fetched stream info. It clears the task state, then on the main thread replaces the
     * progress dialog with the info dialog. With server info, the title gains the server title
     * after a blank line, and the stream block lists status, listeners and bitrate. Artist, album
     * and year are emptied, so onPrepareDialog hides those sections.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing the progress dialog drops its cached instance, so the next request
                    // builds a fresh one.
                    removeDialog(3);

                    // The comparison with ShoutcastInfo.empty() is by reference, so only that
                    // exact object counts as no info.
                    if ((info != null) && (info != ShoutcastInfo.empty())) {
                        String newline = System.getProperty("line.separator");
                        trackTitle = (info.getServerTitle().length() > 0) ? (item.title + newline + newline + info.getServerTitle()) : item.title;
                        StringBuilder infoSb = new StringBuilder();
                        infoSb.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        infoSb.append(newline);
                        infoSb.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners));
                        infoSb.append(newline);
                        infoSb.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
                        infoSb.append(newline);
                        infoSb.append(getString(R.string.metadata_max_listeners, info.maxListeners));
                        infoSb.append(newline);
                        infoSb.append(getString(R.string.metadata_bitrate, info.bitrate));
                        trackShoutcast = infoSb.toString();
                    } else {
                        trackTitle = item.title;
                        trackShoutcast = "";
                    }
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    // New info always opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNotFailedUrl(item.uri);
                }
            });
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int appColor) {
        // -1 means no swatch and keeps the previous toolbar color.
        if (swatch != -1) {
            toolbarColor = swatch;
        }
    }

    /**
     * Request codes 1, 2 and 3 are the sound types sent by saveToStorage. An empty grantResults
     * array, which the platform delivers when the request is interrupted, counts as denied. The
     * pending request is cleared for every code, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int permissionType, String permissions[], int[] grantResults) {
        switch (permissionType) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(permissionType, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingItemId = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 50 is the settings screen opened by requestWriteSettings. When writing is now
        // allowed and a request is still pending, it resumes through saveToStorage, which may
        // still ask for the storage permission.
        if (requestCode == 50) {
            if (canWriteSettings())
            {
                if ((pendingType != -1) && (pendingItemId != -1))
                    saveToStorage(pendingType, pendingItemId);
            } else {
                pendingType = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it sets
     * progressWhenReady so onCreateOptionsMenu starts the progress once it finds the item.
     */
    private void startRefresh() {
        boolean startProgressWhenReady = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        progressWhenReady = startProgressWhenReady;
    }

    /**
     * Collapses the action view and clears any deferred start.
     */
    private void stopRefresh() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Maps the player control ids to service intents. Play resends the playlist and current index.
     * Previous and next go to the service only while it plays this playlist; otherwise they just
     * move the local current index and redraw. Shuffle toggles between two modes, and repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playerType = 2;
                    final Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            Podcast_1606851347_16a7c9cb9d.this,
                            audioService.getClass());
                    // With no playlist the service is sent index 0.
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", (currentPlaylist != null) ? currentPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

                    startService(intent);

                    eventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Podcast_1606851347_16a7c9cb9d.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Podcast_1606851347_16a7c9cb9d.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Podcast_1606851347_16a7c9cb9d.this, audioService.getClass()));
                } else if (currentPlaylist != null) {
                    currentPlaylist.previous();
                    RecyclerView.Adapter cacheAdapter = recyclerView.getAdapter();
                    if (cacheAdapter != null) {
                        cacheAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Podcast_1606851347_16a7c9cb9d.this, audioService.getClass()));
                } else if (currentPlaylist != null) {
                    currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter cacheAdapter = recyclerView.getAdapter();
                    if (cacheAdapter != null) {
                        cacheAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Without a playlist the comparison uses getShuffleMode, and setShuffleMode then
                // only shows the toast.
                if (((currentPlaylist != null) ? currentPlaylist.shuffleMode : getShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Example: ONE_TRACK becomes ALL_TRACKS and shows repeating_all_songs; with no
                // playlist the cycle starts from OFF.
                Playlist.RepeatMode repeatMode = (currentPlaylist != null) ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The playlist reaches the manager through its static current-playlist slot, which is set
     * before the SAVE intent starts; the intent itself carries only the file name.
     */
    private void savePlaylist() {
        final Intent intent = new Intent(
                "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.action.SAVE",
                null,
                Podcast_1606851347_16a7c9cb9d.this,
                Podcast_1606851347_16a7c9cb9d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851347_16a7c9cb9d_playlist.json");
        Podcast_1606851347_16a7c9cb9d_PlaylistManager.setCurrentPlaylist(currentPlaylist);

        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload here. A status of EXPANDED re-expands from resources,
        // SAVED loads the saved file with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Podcast_1606851347_16a7c9cb9d_PlaylistManager.readStatus(Podcast_1606851347_16a7c9cb9d.this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the track-info dialog state, the refresh flags and the status text. The live
        // scroll offset is written only while the info dialog is showing; otherwise no offset is
        // stored, and onCreate falls back to 0.
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        // Stored under the key LastBad7Html, the same key onCreate reads back.
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag.
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Sets up the list and restores the dialog and refresh state, then picks one of three playlist
     * paths. If the manager is already loading, it only mirrors the expandable flags and shows
     * refresh progress during an expand, then waits for the broadcast. If the arrays are
     * expandable, it requests a load. Otherwise it builds the playlist from the resource arrays
     * and shows it at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        boolean expand = false;
        setToolbarTitle(R.string.Podcast_1606851347_16a7c9cb9d_activity_title);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // expand is true when a track-info fetch was running at save time, and it forces a
            // load with max age 0 below.
            expand = (trackInfoItem != null);
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which means no auto-play request.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;
        if (!Podcast_1606851347_16a7c9cb9d_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851347_16a7c9cb9d_track_types, R.array.Podcast_1606851347_16a7c9cb9d_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a fresh start gives a one-day max age; a restore with the info dialog
                // showing gives 0.
                long maxAge =
                (!showingTrackInfo && !expand) ?  DateUtils.DAY_IN_MILLIS : 0L;
                startPlaylistLoad(maxAge);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Podcast_1606851347_16a7c9cb9d/podcast_playlist_37";
                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(
                    this,
                    R.array.Podcast_1606851347_16a7c9cb9d_track_files,
                    R.array.Podcast_1606851347_16a7c9cb9d_track_titles,
                    R.array.Podcast_1606851347_16a7c9cb9d_track_descriptions,
                    R.array.Podcast_1606851347_16a7c9cb9d_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d_Episode";

                currentPlaylist = resourceBuilder.build();
                setupAdapter();
            }
        } else {
            // A restore keeps the saved flags; only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851347_16a7c9cb9d_track_types, R.array.Podcast_1606851347_16a7c9cb9d_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast_1606851347_16a7c9cb9d_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The current rotation is kept in lastRotation.
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Opens the episode screen for the tapped index, passing the playlist through the manager's
     * static slot rather than the intent. Negative positions are ignored. FLAG_ACTIVITY_CLEAR_TOP
     * reuses an existing episode activity in the task and closes the activities above it.
     */
    @Override
    public void onEpisodeClick(int index) {
        final int position = index;

        if (position >= 0) {
            Intent intent = new Intent(this, Podcast_1606851347_16a7c9cb9d_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Podcast_1606851347_16a7c9cb9d_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            AdManager.launch(this, new ActivityLaunchRequest(this, intent));
        }
    }

    /**
     * Builds a per-item menu in which the group id names the action and the item id is the track
     * index, which onContextItemSelected reads back. Remote, uncached items get download, cancel
     * and stream choices from the cache state. Other items get play, pause and stop from the
     * playlist's playback state. Service pause, stop and rewind apply only when the service plays
     * this playlist and this row is its current item; otherwise rewind appears when the cache
     * service has saved progress.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        final int itemId = position;
        if (currentPlaylist != null) {
            if (currentPlaylist.isValidIndex(itemId)) {
                AudioItem audioItem = currentPlaylist.getItem(itemId);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.title);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (audioCacheService != null) {
                    boolean allowed = true;
                    if ((audioItem != null) && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.uri)) {
                        if (downloadEnabled) {
                            String uri = audioItem.uri;
                            CacheItem.CacheState state;
                            // Download is offered unless the item is already queued, downloading,
                            // downloaded or playing. Download-and-play is also hidden while the
                            // item is streaming.
                            boolean canDownload = (audioCacheService != null)
                                    && ((state = audioCacheService.getStatus(uri)) != CacheItem.CacheState.QUEUED)
                                    && (state != CacheItem.CacheState.DOWNLOADING)
                                    && (state != CacheItem.CacheState.DOWNLOADED)
                                    && (state != CacheItem.CacheState.PLAYING);
                            if (canDownload) {
                                if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                                    menu.add(11, itemId, 0, R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(12, itemId, 0, R.string.audio_context_menu_download);
                            }
                        }

                        String uri = audioItem.uri;
                        boolean downloading = (audioCacheService != null) && (audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING);
                        if (downloading) {
                            menu.add(13, itemId, 0, R.string.audio_context_menu_cancel_download);
                        }

                        String streamUri = audioItem.uri;
                        CacheItem.CacheState streamState;
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        boolean canStream = (audioCacheService != null)
                                && ((streamState = audioCacheService.getStatus(streamUri)) != CacheItem.CacheState.STREAMING)
                                && (streamState != CacheItem.CacheState.DOWNLOADING)
                                && (streamState != CacheItem.CacheState.DOWNLOADED)
                                && (streamState != CacheItem.CacheState.PLAYING);
                        if (canStream) {
                            menu.add(14, itemId, 0, R.string.audio_context_menu_stream);
                        }
                        boolean matchesCurrent = (audioService != null) && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                        if (!matchesCurrent || !currentPlaylist.isCurrentIndex(itemId)) {
                            allowed = false;
                        }
                        // audioService is non-null whenever allowed is still true, because allowed
                        // survives only when matchesCurrent found a service.
                        if (allowed && audioService.isPlaying()) {
                            menu.add(16, itemId, 0, R.string.audio_context_menu_pause);
                        }
                        if (allowed && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(17, itemId, 0, R.string.audio_context_menu_stop);
                            if ((audioService != null) && (audioService.getPosition() > 0)) {
                                menu.add(18, itemId, 0, R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCacheService.getProgress(audioItem.uri) > 0) {
                            menu.add(18, itemId, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        boolean matchesCurrent = (audioService != null) && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                        if (!matchesCurrent || !currentPlaylist.isCurrentIndex(itemId)) {
                            allowed = false;
                        }
                        AudioService.PlaybackState playbackState = currentPlaylist.playbackState;
                        // Play shows for any row that is not the one currently playing, so a
                        // paused current item still offers Play.
                        if (!allowed || (playbackState != AudioService.PlaybackState.Playing)) {
                            menu.add(15, itemId, 0, R.string.audio_context_menu_play);
                        }
                        if (allowed) {
                            if ((playbackState == AudioService.PlaybackState.Playing) || (playbackState == AudioService.PlaybackState.Preparing)) {
                                menu.add(16, itemId, 0, R.string.audio_context_menu_pause);
                            }
                            if (playbackState != AudioService.PlaybackState.Stopped) {
                                menu.add(17, itemId, 0, R.string.audio_context_menu_stop);
                            }
                            if ((audioService != null) && (audioService.getPosition() > 0)) {
                                menu.add(18, itemId, 0, R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCacheService.getProgress(audioItem.uri) > 0) {
                            menu.add(18, itemId, 0, R.string.audio_context_menu_rewind);
                        }
                        // Delete appears only for items the cache service reports as cached.
                        if ((audioItem != null) && audioCacheService.isCached(audioItem.uri)) {
                            menu.add(19, itemId, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }

                // Track info and share are added even when the cache service is unbound.
                menu.add(6, itemId, 0, R.string.track_info_dialog_title);
                if (shareEnabled) {
                    menu.add(4, itemId, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dispatches on the group id set in onCreateTrackContextMenu, using the item id as the track
     * index. Group 6 opens the progress dialog, whose onPrepareDialog starts the metadata fetch.
     * Groups 1 to 3 go to the sound flow, 4 shares, 11 to 13 download or cancel, 14 and 15 play,
     * 16 to 18 pause, stop or rewind the current item, and 19 deletes the cached file. Unknown
     * groups and item id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            int groupId = item.getGroupId();
            if (groupId == 6) {
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(itemId);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                return true;
            }
            switch (groupId) {
                case 1:
                    if (ringtoneAllowed) {
                        // Each sound type first needs write access to system settings. Without it
                        // the settings screen is requested, and the sound is set on return.
                        if (canWriteSettings()) {
                            saveToStorage(1, itemId);
                        } else {
                            requestWriteSettings(1, itemId);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            saveToStorage(2, itemId);
                        } else {
                            requestWriteSettings(2, itemId);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            saveToStorage(3, itemId);
                        } else {
                            requestWriteSettings(3, itemId);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(itemId);
                            if (audioItem != null) {
                                String text = getShareText(audioItem);
                                if (text.length() == 0) {
                                    // Falls back to the screen title when the share text comes out
                                    // empty.
                                    text = getString(R.string.listening_to, ThemeHelper.getTitle(Podcast_1606851347_16a7c9cb9d.this, titleId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 11:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(itemId);
                        if ((audioItem != null) && audioItem.isRemote() && !audioItem.isLiveStream()) {
                            // The cache service receives a PendingIntent that plays this index,
                            // together with the autoplay flag. The fresh request code keeps it
                            // apart from other pending play requests.
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = playPendingIntent(this, currentPlaylist, itemId, audioItem.title, requestCode);
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    // With no bound cache service, the same request goes as a
                                    // DOWNLOAD intent with AUTOPLAY true and the PendingIntent as
                                    // an extra.
                                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                eventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(itemId);
                        if ((audioItem != null) && audioItem.isRemote() && !audioItem.isLiveStream()) {
                            if (audioCacheService == null) {
                                // Plain download without a bound service uses the same DOWNLOAD
                                // intent with AUTOPLAY false.
                                Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.startDownload(audioItem.uri, false);
                            }
                        }
                    }
                    break;
                case 13:
                    if ((currentPlaylist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = currentPlaylist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Stream and play share playTrack, which also sends any saved progress.
                    playTrack(itemId);
                    eventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    if ((audioService != null) && (currentPlaylist != null)) {
                        // Pause and stop reach the service only for the row it is playing from
                        // this playlist; for other rows nothing happens.
                        if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            startService(new Intent(audioService.getPauseAction(), null, Podcast_1606851347_16a7c9cb9d.this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if ((audioService != null) && (currentPlaylist != null)) {
                        if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            startService(new Intent(audioService.getStopAction(), null, Podcast_1606851347_16a7c9cb9d.this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    if ((audioService != null) && (currentPlaylist != null)) {
                        // When this row is playing, rewind seeks the service to 0. In both
                        // branches the saved progress is set to 0, so the next playTrack sends no
                        // old position as SEEK_TO.
                        boolean updated = false;
                        if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(currentPlaylist.getUri(itemId), 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(currentPlaylist.getUri(itemId), 0);
                            updated = true;
                        }
                        if (updated) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(itemId);
                        if (audioItem != null) {
                            // Without a bound service, the delete goes as a DELETE intent. The
                            // DELETED broadcast then shows the toast for items in this list.
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCache(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Inflates the menu, shows Share as an always-visible action, and keeps Refresh only when
     * needRefreshAction is set. Finding the refresh item here replays a refresh that started
     * before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            // has share option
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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefresh();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * goto_current_track shows only when the service plays this playlist and that playlist has a
     * current index. The supportInvalidateOptionsMenu calls elsewhere re-run this check.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if ((currentPlaylist != null) && (audioService != null)) {
                boolean matchesCurrent = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                int index = currentPlaylist.getCurrentIndex();
                if (matchesCurrent && (index != -1)) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items that do nothing, such as mode changes without a playlist, leave handled false and
        // fall through to the superclass.
        boolean handled = false;

        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.share: {
                String text = "";
                // Prefers the track the service reports, skipping the no_track placeholder, and
                // appends that item's URI. Otherwise the current playlist item is used, and an
                // empty result falls back to the screen title.
                if ((audioService != null) && audioService.hasTrack()) {
                    String track = audioService.getNowPlayingText();
                    if ((track != null) && (track.length() > 0)) {
                        if (!track.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, track);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        text += (text.length() > 0 ? " " : "") + currentItem.uri;
                    }
                } else if (currentPlaylist != null) {
                    if (currentPlaylist.getCurrentIndex() != -1) {
                        text = getShareText(currentPlaylist.getCurrentItem());
                    }
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ThemeHelper.getTitle(Podcast_1606851347_16a7c9cb9d.this, titleId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (currentPlaylist != null) {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                }
                }
                break;
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (currentPlaylist != null) {
                    setShuffleMode(shuffleMode, null);
                    handled = true;
                }
                }
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                {
                    // The scroll row is saved first, so setupAdapter restores it after the
                    // expanded list arrives.
                    saveScrollState();
                    expandPlaylist();
                    handled = true;
                    eventName();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.goto_current_track:
                if ((currentPlaylist != null) && (audioService != null)) {
                    boolean matchesCurrent = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    int index = currentPlaylist.getCurrentIndex();
                    if (matchesCurrent && (index != -1)) {
                        intent = new Intent(this, Podcast_1606851347_16a7c9cb9d_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1606851347_16a7c9cb9d_PlaylistManager.setCurrentPlaylist(currentPlaylist);
                        startActivity(intent);
                        handled = true;
                    }
                }
                // Any failure to find a current track shows no_current_track and still counts as
                // handled.
                if (!handled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * Dialog 2 is the track-info dialog, built around an inflated view that is kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState; its OK button and cancel both
     * clear showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose cancel stops the
     * fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog)dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancel acts only while a task exists. removeDialog discards the dialog
                        // so a later request rebuilds it.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For dialog 2, each section is filled from the track fields, and the heading, line and text
     * of any empty section are hidden. For dialog 3, the fetch that fits the item starts: a
     * live-stream query, an asset read or a stream read, each given a listener or callback tied to
     * this activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                if (showingTrackInfo && (trackInfoView != null)) {
                    //noinspection ResourceType
                    TextView titleView = trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        // A null or empty title shows track_has_no_title.
                        titleView.setText((trackTitle != null) && (trackTitle.length() > 0) ? trackTitle : getString(R.string.track_has_no_title));
                    }

                    View labelView = trackInfoView.findViewById(R.id.artist_heading);
                    View separatorView = trackInfoView.findViewById(R.id.artist_line);
                    //noinspection ResourceType
                    TextView infoView = trackInfoView.findViewById(R.id.artist_text);
                    if ((trackArtist != null) && (trackArtist.length() > 0)) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackArtist);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    labelView = trackInfoView.findViewById(R.id.album_heading);
                    separatorView = trackInfoView.findViewById(R.id.album_line);
                    //noinspection ResourceType
                    infoView = trackInfoView.findViewById(R.id.album_text);
                    if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackAlbum);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    labelView = trackInfoView.findViewById(R.id.year_heading);
                    separatorView = trackInfoView.findViewById(R.id.year_line);
                    //noinspection ResourceType
                    infoView = trackInfoView.findViewById(R.id.year_text);
                    if ((trackYear != null) && (trackYear.length() > 0)) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackYear);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
                    //noinspection ResourceType
                    infoView = trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackShoutcast);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }
                    labelView = trackInfoView.findViewById(R.id.description_heading);
                    separatorView = trackInfoView.findViewById(R.id.description_line);
                    //noinspection ResourceType
                    infoView = trackInfoView.findViewById(R.id.description_text);
                    if ((trackDescription != null) && (trackDescription.length() > 0)) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackDescription);
                            infoView.setVisibility(View.VISIBLE);
                            //noinspection ResourceType
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after layout, when the restored
                                // offset can take effect.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                final AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.isLiveStream()) {
                        // A live URI equal to lastFailedUrl skips the fetch and shows the dialog
                        // with empty stream info.
                        if (isNotFailedUrl(audioItem.uri)) {
                            trackInfoItem = audioItem;
                            LiveStreamInfoTask liveTask = new LiveStreamInfoTask(new Podcast_1606851347_16a7c9cb9d_ShoutcastInfoListener(this, audioItem));
                            trackInfoTask = liveTask;
                            liveTask.execute(new String[]{audioItem.uri});
                        } else {
                            showTrackInfo(audioItem, ShoutcastInfo.empty());
                        }
                    } else {
                        trackInfoItem = audioItem;
                        TrackInfoCallback callback = new Podcast_1606851347_16a7c9cb9d_TrackInfoCallback(this, audioItem);

                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                String assetUri = audioItem.uri;
                                // Assets of a playlist with a folder are opened as folder/uri; a
                                // null or empty folder opens the URI as given.
                                String folderName = (currentPlaylist != null) ? currentPlaylist.folder : null;
                                if ((folderName != null) && !"".equals(folderName)) {
                                    assetUri = folderName + "/" + assetUri;
                                }
                                AssetFileDescriptor fileDescriptor = getAssets().openFd(assetUri);
                                assetTask.execute(new AssetFileDescriptor[]{fileDescriptor});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Podcast_1606851347_16a7c9cb9d_EmptyTrackInfoRunnable(this, audioItem));
                                }
                            }
                        } else {
                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else {
                    // With no item, an error runnable is posted instead of starting any fetch.
                    if (handler != null) {
                        handler.post(new Podcast_1606851347_16a7c9cb9d_TrackInfoErrorRunnable(this));
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll row and playback position are saved each time the screen leaves the
        // foreground.
        saveScrollState();
        retained = false;
    }

    /**
     * Binds the audio service with a START intent. It starts the cache service and then binds it;
     * because it was started, the cache service can outlive the binding. A cache service that is
     * already bound is told again which files to use. Each receiver is registered only while its
     * field is null, which matches onStop, where receivers are unregistered and cleared.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (audioCacheBound && (audioCacheService != null)) {
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1606851347_16a7c9cb9d_cache.dat");
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851347_16a7c9cb9d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Order matters here. The sync task is cancelled before audioCacheService becomes null,
     * so it stops using the service. The adapter drops the cache before the service is
     * unbound. requestSave runs before the field is cleared. Receivers are unregistered and set to
     * null, so onStart registers each one again exactly once.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager reports a save already in
        // progress.
        if (playlistExpandable && !Podcast_1606851347_16a7c9cb9d_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        final PlaylistAdapter cacheAdapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (cacheAdapter != null) {
            cacheAdapter.setCacheSnapshot(null);
        }

        AudioCacheService.requestSave(this, audioCacheService);

        if (audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are dropped so later lookups find them again; stopRefresh also
        // collapses any running refresh.
        titleView = null;
        seekBar = null;
        stopRefresh();
    }

    @Override
    public void onDestroy() {

        // The metadata task is cancelled with interruption allowed, and the info item is cleared
        // whether or not a task existed.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        // The service reference is dropped before the base class finishes destroying the activity.
        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
