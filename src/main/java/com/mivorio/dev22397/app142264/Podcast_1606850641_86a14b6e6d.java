/*
 * Shows a podcast's episode list in a RecyclerView, drives playback through a bound AudioService
 * and handles downloads through a bound AudioCacheService. onStart binds both services and
 * registers four local broadcast receivers. onStop saves, cancels the refresh task, unbinds and
 * unregisters them, so each visible session pairs these calls. The playlist is either built from
 * string-array resources or, when expandable, loaded or expanded by the PlaylistManager service;
 * the manager's broadcasts install it, sync it into the audio service and rebuild the adapter.
 * Context-menu groups select playback, download, info, share and ringtone actions, and
 * RefreshCacheTask reconciles per-track cache states after the services connect or the cache
 * loads.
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

/**
 * PlaylistAdapter receives this activity for its listener roles. The menu built in
 * onCreateTrackContextMenu is answered by onContextItemSelected through shared group ids.
 */
public class Podcast_1606850641_86a14b6e6d extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {
    /**
     * Static, so it is shared by every instance. When false, onCreateTrackContextMenu leaves out
     * the download and download-and-play entries but still offers cancel and stream.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Static checker shared across instances; isParentReachable asks it with the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private LocalBroadcastManager broadcastManager;
    /**
     * Resolved in onCreate through ThemeHelper and used to fetch the screen title for the fallback
     * share text.
     */
    int titleId = -1;
    /**
     * Together with pendingTrackId, carries a ringtone request across the write-settings screen
     * and the storage-permission prompt. Code 1 is ringtone, 2 notification and 3 alarm, and -1
     * means nothing is pending. The flow resets both to -1 when it finishes or is refused.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackId = -1;
    /**
     * Read from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private String statusText;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the toast on screen
     * instead of queueing another.
     */
    private Toast toast = null;
    private AudioServiceReceiver audioReceiver;
    private int maskA = -536870913;
    private int maskB = -536870913;
    /**
     * True between onServiceConnected and either onServiceDisconnected or the unbind in onStop.
     * audioBindRequested keeps onStart from binding again while a connection is still pending.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set by audioConnection and kept after onServiceDisconnected; only onDestroy drops it, so
     * code here null-checks it rather than reading audioBound.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Latest task started by startRefreshTask; onStop cancels it.
     */
    private RefreshCacheTask refreshTask;
    /**
     * Result of Playlist.isExpandable over the track-type and file arrays. When true, the list
     * comes from the PlaylistManager service instead of being built in onCreate, and onStop,
     * onRestart and the refresh action save, reload or re-expand it.
     */
    private boolean playlistExpandable;
    /**
     * These three flags gate context groups 1 to 3 (ringtone, notification, alarm) in
     * onContextItemSelected; all three start false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareContextEnabled gates the share entry of the row menu and its handling; shareMenuEnabled
     * decides whether the share action stays in the options menu.
     */
    private boolean shareContextEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean currentTimeVisible = false;
    /**
     * Created on the thread that constructs the activity, the main thread, so the runnables posted
     * by prepareTrackInfo and onPrepareDialog touch dialogs and views there.
     */
    private final Handler handler = new Handler();
    private boolean autoStartPending;
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private boolean retaining;
    /**
     * Screen rotation read from the default display in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Each tick flips the current-time label between visible and invisible. The flag is read for
     * this tick and then inverted for the next, so the label alternates. Nothing happens while the
     * label has not yet been looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Podcast_1606850641_86a14b6e6d.this.currentTimeText != null) {
                int visibility;
                TextView view = Podcast_1606850641_86a14b6e6d.this.currentTimeText;
                if (Podcast_1606850641_86a14b6e6d.this.currentTimeVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                view.setVisibility(visibility);
                Podcast_1606850641_86a14b6e6d.this.currentTimeVisible = !Podcast_1606850641_86a14b6e6d.this.currentTimeVisible;
            }
        }
    });
    /**
     * Contents of the track-info dialog (id 2), filled by setTrackInfo. They are written to the
     * saved-state bundle and read back in onCreate, so a dialog reopened after recreation shows
     * the same text; trackInfoScrollY restores its scroll position.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private Playlist playlist;
    /**
     * Receives the bound AudioService and reconciles its playlist with the one shown here before
     * any auto-play runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder carries a reference to the service instance, which is cast and stored for
            // direct calls.
            Podcast_1606850641_86a14b6e6d.this.audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            Podcast_1606850641_86a14b6e6d.this.audioBound = true;
            // There are three cases. If the service holds a non-empty playlist equal to ours, its
            // instance, with its current index and state, replaces ours in the field and the
            // adapter. If it holds nothing or an empty list, ours is handed over. If it holds
            // another playlist, that one is left alone and keeps playing. The whole block is
            // skipped while our playlist is still null.
            if (Podcast_1606850641_86a14b6e6d.this.playlist != null && Podcast_1606850641_86a14b6e6d.this.audioService != null) {
                Playlist playlist = Podcast_1606850641_86a14b6e6d.this.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    if (Podcast_1606850641_86a14b6e6d.this.playlist.isSamePlaylist(playlist)) {
                        Podcast_1606850641_86a14b6e6d.this.playlist = playlist;
                        Podcast_1606850641_86a14b6e6d.this.audioService.playerType = 2;
                        Podcast_1606850641_86a14b6e6d.this.audioService.setActive(true);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) Podcast_1606850641_86a14b6e6d.this.recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    Podcast_1606850641_86a14b6e6d.this.audioService.setPlaylist(Podcast_1606850641_86a14b6e6d.this.playlist);
                    Podcast_1606850641_86a14b6e6d.this.audioService.playerType = 2;
                    Podcast_1606850641_86a14b6e6d.this.audioService.setActive(true);
                }
                // Recomputes cache states now that the player state can be read.
                Podcast_1606850641_86a14b6e6d.this.startRefreshTask();
                // An explicit track from the launching intent wins over autoStartPending, and both
                // are cleared afterwards so the start happens once. Example: AutoPlayTrack 4 plays
                // track 4 and resets autoPlayTrack to -1.
                if (Podcast_1606850641_86a14b6e6d.this.autoPlayTrack >= 0) {
                    Podcast_1606850641_86a14b6e6d.this.playTrack(Podcast_1606850641_86a14b6e6d.this.autoPlayTrack);
                    Podcast_1606850641_86a14b6e6d.this.autoPlayTrack = -1;
                    Podcast_1606850641_86a14b6e6d.this.autoStartPending = false;
                } else if (Podcast_1606850641_86a14b6e6d.this.autoStartPending) {
                    Podcast_1606850641_86a14b6e6d.this.playTrack(0);
                    Podcast_1606850641_86a14b6e6d.this.autoStartPending = false;
                }
            }
            // Rebuilds the options menu so onPrepareOptionsMenu re-evaluates goto_current_track
            // now that the service is known.
            Podcast_1606850641_86a14b6e6d.this.supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; the audioService reference stays until onDestroy.
            Podcast_1606850641_86a14b6e6d.this.audioBound = false;
        }
    };
    private TextView trackTitleText;
    private int swatchColor;
    private TextView currentTimeText;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private View trackInfoView;
    private SeekBar seekBar;
    private int autoPlayTrack = -1;
    /**
     * Receives the AudioCacheService, points it at its cache files and gives the adapter access to
     * download state.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Podcast_1606850641_86a14b6e6d.this.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            Podcast_1606850641_86a14b6e6d.this.cacheBound = true;
            // Selects the shared cache file and preloads this screen's own file. A later LOADED
            // broadcast for either name makes AudioCacheServiceReceiver rerun the refresh task and
            // redraw the list.
            Podcast_1606850641_86a14b6e6d.this.cacheService.selectFile("audio_cache.dat");
            Podcast_1606850641_86a14b6e6d.this.cacheService.preload("Podcast_1606850641_86a14b6e6d_cache.dat");
            // The audio service is reactivated only when it is playing this same playlist.
            if (Podcast_1606850641_86a14b6e6d.this.audioService != null && Podcast_1606850641_86a14b6e6d.this.playlist != null
                    && Podcast_1606850641_86a14b6e6d.this.playlist.isSamePlaylist(Podcast_1606850641_86a14b6e6d.this.audioService.getPlaylist())) {
                Podcast_1606850641_86a14b6e6d.this.audioService.setActive(true);
            }
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) Podcast_1606850641_86a14b6e6d.this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setCacheSnapshot(Podcast_1606850641_86a14b6e6d.this.cacheService);
            }
            Podcast_1606850641_86a14b6e6d.this.startRefreshTask();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // The cacheService reference is kept until onStop. The adapter stops reading cache
            // state, so rows no longer query a disconnected service.
            Podcast_1606850641_86a14b6e6d.this.cacheBound = false;
            Podcast_1606850641_86a14b6e6d.this.cacheIndex = null;
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) Podcast_1606850641_86a14b6e6d.this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setCacheSnapshot(null);
            }
        }
    };
    /**
     * Refresh action item, captured in onCreateOptionsMenu only when needRefreshAction is true. It
     * is null otherwise, which makes the refresh animation calls fall back to the pending flag.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh animation requested before the menu existed; onCreateOptionsMenu replays
     * it. It is saved in the state bundle, so a recreated activity keeps showing the animation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set in onCreate when the playlist is
     * expandable and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment prepareTrackInfo posts the info dialog until the user presses OK or
     * cancels it; onPrepareDialog fills that dialog only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * URI that isNewContent compares against. The volatile modifier makes a write on one thread
     * visible to readers on another. Restored from the bundle in onCreate.
     */
    volatile String lastFailedUrl;
    /**
     * Item whose info is being fetched for the progress dialog (id 3). It is saved as a
     * Parcelable, so a recreated activity treats the fetch as pending.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheIndex;
    /**
     * Copies the service position into the seek bar and time label, then reschedules itself one
     * second later only while the service is playing, so the loop ends by itself on pause or stop.
     * A position of -1 still goes to the seek bar, but the label shows 0:00. It does nothing while
     * seekBar is null, which onStop sets.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Podcast_1606850641_86a14b6e6d.this.audioService != null) {
                if (Podcast_1606850641_86a14b6e6d.this.seekBar != null) {
                    int position = Podcast_1606850641_86a14b6e6d.this.audioService.getPosition();
                    if (position != -1) {
                        Podcast_1606850641_86a14b6e6d.this.seekBar.setProgress(position);
                        Podcast_1606850641_86a14b6e6d.this.setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        Podcast_1606850641_86a14b6e6d.this.seekBar.setProgress(position);
                        Podcast_1606850641_86a14b6e6d.this.setCurrentTimeText("0:00");
                    }
                    if (Podcast_1606850641_86a14b6e6d.this.audioService.isPlaying()) {
                        Podcast_1606850641_86a14b6e6d.this.seekBar.postDelayed(Podcast_1606850641_86a14b6e6d.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Each call gets a fresh request code from RequestCodes.next() because PendingIntent
     * matching ignores extras. With flags 0, a second intent that differs only in its track index
     * would otherwise reuse the first PendingIntent and play the wrong track.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        // The PLAY action with PLAYER_TYPE 2 matches the player type the activity sets on the
        // service elsewhere. The playlist id is added only when a playlist exists and the title
        // only when it is non-empty, so either extra can be absent.
        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        // Adds the PlaylistManager prefix and, below, a PendingIntent that starts the manager's
        // load of this screen's playlist JSON file, so the play request carries a ready-made load
        // request for the playlist.
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606850641_86a14b6e6d_PlaylistManager.getPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1606850641_86a14b6e6d_PlaylistManager.createLoadIntent(context, "Podcast_1606850641_86a14b6e6d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static parentChecker with the key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Clears the task and item at once, so a state save no longer records a fetch in progress,
     * then posts the UI work to the main-thread handler. The progress dialog (id 3) is removed
     * before the info dialog (id 2) is shown. The fields are filled first so onPrepareDialog reads
     * them, and the scroll position starts at the top. It is also called directly for a live
     * stream whose URI last failed.
     */
    void prepareTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Podcast_1606850641_86a14b6e6d.this.removeDialog(3);
                    Podcast_1606850641_86a14b6e6d.this.setTrackInfo(audioItem, shoutcastInfo);
                    Podcast_1606850641_86a14b6e6d.this.trackInfoScrollY = 0;
                    Podcast_1606850641_86a14b6e6d.this.showingTrackInfo = true;
                    Podcast_1606850641_86a14b6e6d.this.showDialog(2);
                    Podcast_1606850641_86a14b6e6d.this.isNewContent(audioItem.uri);
                }
            });
        }
    }

    /**
     * Builds the dialog text from the item and optional Shoutcast data. The info object is
     * compared by reference with ShoutcastInfo.empty(); anything else yields five lines: online or
     * offline (status 0 means offline), current and unique listeners, peak listeners, max
     * listeners and bitrate. A non-empty server title is appended to the item title after a blank
     * line. Artist, album and year are always blank here, so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        String shoutcastText;
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            this.trackInfoTitle = shoutcastInfo.getServerTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + shoutcastInfo.getServerTitle() : audioItem.title;
            shoutcastText = getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners)) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners)) + lineSeparator
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners)) + lineSeparator
                    + getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate));
        } else {
            this.trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    /**
     * Returns false for a null cache, a null or empty file name, or a path that does not exist;
     * otherwise it checks the file at the path the cache service reports for that name. It runs
     * from RefreshCacheTask's background thread, so the disk check stays off the main thread.
     */
    private static boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0 && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * True when the URI is non-null and differs from lastFailedUrl; with no failure recorded, any
     * non-null URI counts as new. onPrepareDialog uses it to skip the network query for a live
     * stream whose URI last failed.
     */
    private boolean isNewContent(String uri) {
        return uri != null && !uri.equals(this.lastFailedUrl);
    }

    /**
     * Second step of the ringtone flow, after write-settings access is confirmed. The request is
     * stored first so the permission callbacks can find the track. Without storage permission, it
     * either explains first, when the platform says a rationale is due, or asks directly, and
     * onRequestPermissionsResult finishes the job. With permission, it applies the sound at once
     * and clears the pending pair.
     */
    private void handleRingtoneRequest(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackId = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // The same listener serves both buttons, so the button constant decides:
                        // positive asks for the permission with the stored code, and any other
                        // button drops the request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1606850641_86a14b6e6d.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Podcast_1606850641_86a14b6e6d.this.pendingRequestCode);
                                return;
                            default:
                                Podcast_1606850641_86a14b6e6d.this.pendingRequestCode = -1;
                                Podcast_1606850641_86a14b6e6d.this.pendingTrackId = -1;
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Podcast_1606850641_86a14b6e6d.this.pendingRequestCode = -1;
                                Podcast_1606850641_86a14b6e6d.this.pendingTrackId = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Podcast_1606850641_86a14b6e6d.this.pendingRequestCode = -1;
                        Podcast_1606850641_86a14b6e6d.this.pendingTrackId = -1;
                    }
                });
                return;
            }
            // requestCode here equals pendingRequestCode, so onRequestPermissionsResult maps the
            // answer back to the same sound type.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        // Maps request codes to RingtoneManager types: 1 to TYPE_RINGTONE (1), 2 to
        // TYPE_NOTIFICATION (2) and 3 to TYPE_ALARM (4). Any other code applies nothing but still
        // clears the pending pair.
        switch (requestCode) {
            case 1:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingTrackId = -1;
    }

    /**
     * Asks the PlaylistManager service to load this screen's playlist JSON and passes the maximum
     * age through; callers use 86400000 ms (24 hours) or 0. The receiver registered in onStart
     * handles PLAYLIST_LOADED by installing the result and PLAYLIST_NOT_LOADED by calling
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.action.LOAD", null, this, Podcast_1606850641_86a14b6e6d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850641_86a14b6e6d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Applies the mode to whichever of the service and the playlist exist, and persists its enum
     * name under REPEAT_MODE in the named preferences file with a synchronous commit. Menu callers
     * pass a null message, which showToast ignores, while the repeat button passes one.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        showToast(message);
    }

    /**
     * Unlike setRepeatMode, this changes only the playlist; the service and the preferences are
     * not touched. With no playlist, only the toast appears.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        showToast(message);
    }

    /**
     * Null or empty messages show nothing. The toast is created once with empty text and then
     * retargeted with setText, so rapid taps update one toast instead of stacking several.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the button constant. The
     * cancel listener covers back presses and taps outside the dialog.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Settings.System.canWrite exists from API 23. Earlier versions are treated as allowed, so the
     * ringtone flow goes straight to the storage check.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * First step of the ringtone flow when write-settings access is missing. It stores the
     * request, then on OK opens the system screen for this package with request code 50. On
     * return, onActivityResult checks access again and either continues with handleRingtoneRequest
     * or clears the request.
     */
    private void requestSettingsPermission(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackId = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                        Podcast_1606850641_86a14b6e6d.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Podcast_1606850641_86a14b6e6d.this.pendingRequestCode = -1;
                        Podcast_1606850641_86a14b6e6d.this.pendingTrackId = -1;
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Podcast_1606850641_86a14b6e6d.this.pendingRequestCode = -1;
                        Podcast_1606850641_86a14b6e6d.this.pendingTrackId = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Podcast_1606850641_86a14b6e6d.this.pendingRequestCode = -1;
                Podcast_1606850641_86a14b6e6d.this.pendingTrackId = -1;
            }
        });
    }

    // Hands the freshly loaded playlist to the audio service, keeping the service's current track when it plays this playlist.
    private void syncPlaylist(Playlist playlist) {
        // Does nothing without a service or a playlist. When the service has no playlist yet, the
        // new one is handed over without any index matching.
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds this exact instance, index matching is skipped
                // and only the playback state is copied. A service playing some other playlist is
                // left alone: the method returns before setPlaylist.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index is trusted only if the item there is still its current
                    // item; otherwise the current item is searched in the new list, first by
                    // equality and then by URI. Example: the service's list says index 3, but its
                    // current item X sits at index 5 in the new list, so indexOf returns 5 and the
                    // cursor moves there. When the index agrees with the current item, that same
                    // index is applied to the new list.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's cursor unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, so the row menu, which
                // reads playlist.playbackState, matches the player.
                playlist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.playerType = 2;
        }
    }

    /**
     * Keeps the text in statusText for the saved state and looks up the title view lazily;
     * playTrack and onStop null the cached view so the next call finds it again.
     */
    private void setStatusText(String text) {
        this.statusText = text;
        if (this.trackTitleText == null) {
            this.trackTitleText = findViewById(R.id.track_title);
        }
        if (this.trackTitleText != null) {
            this.trackTitleText.setText(text);
        }
    }

    /**
     * True only when both objects exist and the service is playing a list equal to ours. The
     * receivers and the prev and next buttons use it to decide whether the service or the local
     * cursor should act.
     */
    private boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Moves our cursor first but reads the item from the adapter, not the playlist; without that
     * item or a service nothing else happens. The service receives our playlist, is activated and
     * gets a PLAY intent for the index. A saved cache progress of 0 or more is sent as SEEK_TO, so
     * playback resumes where it stopped; -1 leaves the extra out. Example: progress 90000 for the
     * URI adds SEEK_TO 90000.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        AudioItem audioItem = null;
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (playlistAdapter != null) {
            audioItem = (AudioItem) playlistAdapter.getItem(trackIndex);
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setActive(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
            if (this.cacheService != null) {
                int progress = this.cacheService.getProgress(audioItem.uri);
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                }
            }
            // startService keeps the service running independently of the binding; the bind below
            // only happens when no connection exists yet.
            startService(intent);
            this.trackTitleText = null;
            if (!this.audioBound) {
                this.audioBindRequested = true;
                bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * The checks run in this order: external storage mounted, playlist present, valid index, item
     * present, not a live stream, and for TYPE_RINGTONE a phone-capable device. Each failure shows
     * a long toast, naming the sound type where the message needs it. When all pass, the item,
     * folder and type go to SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts reach
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else if (this.playlist != null) {
            AudioItem audioItem = null;
            if (this.playlist.isValidIndex(trackIndex)) {
                audioItem = this.playlist.getItem(trackIndex);
            }
            if (audioItem != null) {
                if (audioItem.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE, as on a device without a
     * phone radio, returns false, and that blocks ringtone assignment in setAsRingtone.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        if (telephonyManager != null) {
            return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only media counts as
     * unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Accepts RingtoneManager type values, not the request codes. TYPE_RINGTONE is 1,
     * TYPE_NOTIFICATION 2 and TYPE_ALARM 4, so the value 3 falls to the default and throws
     * IllegalArgumentException like any other unknown value.
     */
    private String getTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
    }

    /**
     * Lower-cases the type name and appends "_event", giving "podcast_event".
     */
    private static String getAnalyticsEvent() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it sets
     * startProgressWhenReady, so onCreateOptionsMenu starts the animation once the item is found.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    /**
     * Also clears the pending flag, so a menu built later will not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Hands the current playlist to the manager through setLastPlaylist before sending SAVE for
     * this screen's JSON file; the same static hand-off is used for expansion and for opening
     * episode screens. onStop skips the call while the manager reports a save in progress.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.action.SAVE", null, this, Podcast_1606850641_86a14b6e6d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850641_86a14b6e6d_playlist.json");
        Podcast_1606850641_86a14b6e6d_PlaylistManager.setLastPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Starts a new task on each call and keeps only the latest in refreshTask, which is the one
     * onStop cancels. The callers are the two service connections and the cache LOADED broadcast.
     */
    private void startRefreshTask() {
        this.refreshTask = new RefreshCacheTask();
        if (this.refreshTask != null) {
            this.refreshTask.execute(new Void[0]);
        }
    }

    /**
     * Looks up the label lazily and caches it; blinkTimer reads the same cached view.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeText == null) {
            this.currentTimeText = findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(text);
        }
    }

    /**
     * Tears down in a fixed order. It saves the expandable playlist unless a save is running,
     * cancels the refresh task, unbinds audio and detaches cache state from the adapter. It then
     * asks the cache to save while the reference still exists, unbinds and drops the cache
     * service, unregisters the four receivers, drops cached views and stops the refresh animation.
     * Clearing the adapter before nulling cacheService keeps rows from reading a service that is
     * being released.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast_1606850641_86a14b6e6d_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel(true);
            this.refreshTask = null;
        }
        if (this.audioBound) {
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBindRequested = false;
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheSnapshot(null);
        }
        // Receives the reference before it is nulled below; it can be null if the cache service
        // never connected.
        AudioCacheService.requestSave(this, this.cacheService);
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.cacheService = null;
        }
        if (this.cacheReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleText = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Publishes a playlist built without track arrays (id, MANUAL source, shuffle from
     * getShuffleMode, repeat OFF, episode activity) through setLastPlaylist. It then asks the
     * manager to expand the four resource arrays into this screen's JSON file and save it
     * afterwards. The refresh animation runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED,
     * or an ERROR with status ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1606850641_86a14b6e6d_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Podcast_1606850641_86a14b6e6d/podcast_playlist_28";
        playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d_Episode";
        Podcast_1606850641_86a14b6e6d_PlaylistManager.setLastPlaylist(playlistBuilder.build());
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606850641_86a14b6e6d_track_files);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606850641_86a14b6e6d_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606850641_86a14b6e6d_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606850641_86a14b6e6d_track_types);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850641_86a14b6e6d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, passing this activity for its listener roles, the
     * playlist, the cache service (which may still be null) and the row layout. Later calls swap
     * in the current playlist and, when bound, the cache. The saved scroll position is then
     * restored. Pending auto-play runs only when the service exists and is either stopped or
     * paused on a different playlist, so ongoing playback and a paused session of this list are
     * not interrupted.
     */
    private void setupAdapter() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, this, this, this.playlist, this.cacheService, R.layout.podcast_list_row_podcast_1606850641_86a14b6e6d);
                this.recyclerView.setAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                    if (this.cacheService != null) {
                        playlistAdapter.setCacheSnapshot(this.cacheService);
                    }
                }
            }
            restoreListIndex();
            if (this.playlist != null && this.audioService != null) {
                // autoPlayTrack is reset even when playback was not started, so a skipped request
                // is dropped rather than retried. Example: AutoPlayTrack 2 while the service plays
                // another playlist starts nothing and sets it to -1.
                if (this.autoPlayTrack >= 0) {
                    boolean isSameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSameAs)) {
                        playTrack(this.autoPlayTrack);
                    }
                    this.autoPlayTrack = -1;
                } else if (this.autoStartPending) {
                    boolean isSameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSameAs)) {
                        playTrack(0);
                    }
                } else {
                    // Nothing was pending, so autoStartPending need not be cleared.
                    return;
                }
                this.autoStartPending = false;
            }
        }
    }

    /**
     * Supplies the shuffle mode for newly built, loaded and expanded playlists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode != null) {
            return shuffleMode;
        }
        if (this.playlist != null) {
            return this.playlist.shuffleMode;
        }
        if (this.audioService != null) {
            return this.audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Reads listIndex (default 0) from the activity's private preferences and scrolls the list
     * there; saveListIndex writes it.
     */
    private void restoreListIndex() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when the layout manager reports -1 because no
     * row is fully visible, as on an empty list. It also stores the playlist's playback state name
     * and current index. It runs from onPause and before a refresh, so setupAdapter can return the
     * list to the same place; commit writes synchronously.
     */
    private void saveListIndex() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Negative indexes are ignored. The playlist is published through setLastPlaylist for the
     * episode screen, CLEAR_TOP reuses an episode screen already in the task, and the launch goes
     * through AdManager.
     */
    @Override
    public final void onEpisodeClick(int trackIndex) {
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast_1606850641_86a14b6e6d_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast_1606850641_86a14b6e6d_PlaylistManager.setLastPlaylist(this.playlist);
            AdManager.launch(this, new ActivityLaunchRequest(this, intent));
        }
    }

    /**
     * Builds the long-press menu for one row. Each entry's group id selects the action in
     * onContextItemSelected, and its item id carries the track index. An invalid index gets no
     * entries, and without a bound cache service only track info and share appear. Remote
     * downloadable tracks that are not cached get download and streaming choices; all other rows
     * get play, pause, stop, rewind and delete choices based on the playlist's stored playback
     * state.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int trackIndex) {
        if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.cacheService != null) {
                boolean isCurrentTrack = true;
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !this.cacheService.isCached(item.uri)) {
                    if (downloadOptionsEnabled) {
                        CacheItem.CacheState queueState;
                        // Downloading is offered unless the item is already queued, downloading,
                        // downloaded or playing; download-and-play is also hidden while the item
                        // streams.
                        boolean canQueue = this.cacheService != null && (queueState = this.cacheService.getStatus(item.uri)) != CacheItem.CacheState.QUEUED
                                && queueState != CacheItem.CacheState.DOWNLOADING && queueState != CacheItem.CacheState.DOWNLOADED
                                && queueState != CacheItem.CacheState.PLAYING;
                        if (canQueue) {
                            if (this.cacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                                contextMenu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only for an active download.
                    if (this.cacheService != null && this.cacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                        contextMenu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState streamState;
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = this.cacheService != null && (streamState = this.cacheService.getStatus(item.uri)) != CacheItem.CacheState.STREAMING
                            && streamState != CacheItem.CacheState.DOWNLOADING && streamState != CacheItem.CacheState.DOWNLOADED
                            && streamState != CacheItem.CacheState.PLAYING;
                    if (canStream) {
                        contextMenu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrack is true only when the service plays this playlist and this row is its
                    // active track.
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(trackIndex)) {
                        isCurrentTrack = false;
                    }
                    // For the active track, pause needs live playback and stop needs playing or
                    // paused; rewind then depends on the service position. For other tracks,
                    // rewind appears when the cache holds saved progress above 0.
                    if (isCurrentTrack && this.audioService.isPlaying()) {
                        contextMenu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.cacheService.getProgress(item.uri) > 0) {
                        contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(trackIndex)) {
                        isCurrentTrack = false;
                    }
                    // This branch reads the state stored on the playlist, which syncPlaylist
                    // copies from the service, instead of querying the service. Play is offered
                    // unless this row is current and Playing, pause for Playing or Preparing, and
                    // stop unless the state is Stopped.
                    AudioService.PlaybackState playbackState = this.playlist.playbackState;
                    if (!isCurrentTrack || playbackState != AudioService.PlaybackState.Playing) {
                        contextMenu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            contextMenu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            contextMenu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.cacheService.getProgress(item.uri) > 0) {
                        contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only when the cache reports the URI as cached.
                    if (item != null && this.cacheService.isCached(item.uri)) {
                        contextMenu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Track info and share are added for every valid row, with share subject to
            // shareContextEnabled.
            contextMenu.add(6, trackIndex, 0, R.string.track_info_dialog_title);
            if (this.shareContextEnabled) {
                contextMenu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Item id -1 goes to the base class. Otherwise the item id is the track index and the group id
     * picks the action. Handled groups return true, and unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        // Track info only records the item and shows the progress dialog; onPrepareDialog for id 3
        // starts the fetch that later replaces it with the info dialog.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    this.trackInfoItem = item;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Ringtone groups 1 to 3 run only when their flag is set. With write-settings access
            // they go straight to the storage step; otherwise they pass through the system
            // settings screen first. The group number is reused as the request code.
            case 1:
                if (this.ringtoneEnabled) {
                    if (canWriteSettings()) {
                        handleRingtoneRequest(1, itemId);
                        break;
                    } else {
                        requestSettingsPermission(1, itemId);
                        break;
                    }
                }
                break;
            case 2:
                if (this.notificationEnabled) {
                    if (canWriteSettings()) {
                        handleRingtoneRequest(2, itemId);
                        break;
                    } else {
                        requestSettingsPermission(2, itemId);
                        break;
                    }
                }
                break;
            case 3:
                if (this.alarmEnabled) {
                    if (canWriteSettings()) {
                        handleRingtoneRequest(3, itemId);
                        break;
                    } else {
                        requestSettingsPermission(3, itemId);
                        break;
                    }
                }
                break;
            // Builds a plain-text ACTION_SEND intent from the item. A missing playlist or item
            // shows a toast, and nothing is shared.
            case 4:
                if (this.shareContextEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            String shareText = buildShareText(item);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Download-and-play builds a play PendingIntent under a fresh request code, then
            // queues the download with that intent as its autoplay action. It calls the cache
            // directly when bound, and otherwise sends a DOWNLOAD intent to AudioCacheService.
            // Live streams and non-downloadable items are ignored.
            case 11:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isDownloadable() && !item.isLiveStream()) {
                        int nextId = RequestCodes.next();
                        PendingIntent autoplayIntent = buildPlayPendingIntent(this, this.playlist, itemId, item.title, nextId);
                        if (autoplayIntent != null) {
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(item.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download without autoplay, either by direct call or, when the cache is
            // unbound, by a DOWNLOAD intent with AUTOPLAY false.
            case 12:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isDownloadable() && !item.isLiveStream()) {
                        if (this.cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            this.cacheService.startDownload(item.uri, false);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; otherwise the choice is ignored.
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.cacheService.cancelDownload(item.uri);
                    }
                }
                break;
            // Stream and play both start the track through playTrack.
            case 14:
            case 15:
                playTrack(itemId);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the row is the current track of a playlist the service
            // is playing; otherwise the choice is ignored.
            case 16:
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setActive(true);
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setActive(true);
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // For the service's current track, rewinding seeks the player to 0 and clears the
            // saved progress. For any other track only the saved progress is cleared, which needs
            // the cache service. The list is redrawn only when something was reset, so rows
            // showing progress update.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean positionCleared = false;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 2;
                        this.audioService.setActive(true);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        positionCleared = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                        positionCleared = true;
                    }
                    if (positionCleared) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file directly, or through a DELETE intent when the cache service
            // is not bound. The DELETED broadcast then shows a toast if the URI belongs to this
            // list.
            case 19:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        if (this.cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", item.uri);
                            startService(deleteIntent);
                        } else {
                            this.cacheService.deleteCache(item.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * The caller supplies the request code; the download-and-play action passes a fresh one from
     * RequestCodes.next().
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Formats "title (artist, album, date) uri", leaving out the parentheses when there are no
     * details and leaving out each missing detail along with its comma, then wraps the result in
     * the listening_to string. The date is parsed by DateParser and shown as an abbreviated date.
     * Example: title "Ep 1", artist "Ann", no album, no date and URI u give "Ep 1 (Ann) u". An
     * item without a title contributes only its URI, and a null item or one with neither title nor
     * URI gives empty text.
     */
    private String buildShareText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null && audioItem.title != null && audioItem.title.length() > 0) {
            text = audioItem.title;
            String artist = audioItem.artist;
            String album = audioItem.album;
            String date = audioItem.date;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasDate = date != null && date.length() > 0;
            if (hasArtist || hasAlbum || hasDate) {
                String withDetails = text + " (";
                if (hasArtist) {
                    withDetails = withDetails + artist;
                    if (hasAlbum) {
                        withDetails = withDetails + ", " + album;
                    }
                    if (hasDate) {
                        withDetails = withDetails + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasAlbum) {
                    withDetails = withDetails + album;
                    if (hasDate) {
                        withDetails = withDetails + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasDate) {
                    withDetails = withDetails + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
                text = withDetails + ")";
            }
            if (text.length() > 0) {
                text = text + " ";
            }
            text = text + audioItem.uri;
        } else if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
            text = audioItem.uri;
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606850641_86a14b6e6d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Supplies the resource array of parent activity class names to the base class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Request 50 is the return from the write-settings screen. If access is now granted and a
     * request is pending, the flow continues at the storage-permission step; if not, the request
     * is dropped. The base class always sees the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackId != -1) {
                    handleRingtoneRequest(this.pendingRequestCode, this.pendingTrackId);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingTrackId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons. Play, pause and stop need the bound service. Prev
     * and next use the service when it plays this list; otherwise they move the local cursor and
     * redraw. Shuffle toggles, and repeat cycles.
     */
    @Override
    public void onClick(View view) {
        int currentIndex;
        if (view != null) {
            int id = view.getId();
            // Play hands our playlist to the service and starts the playlist's current index, or 0
            // without a playlist. Unlike playTrack, it neither activates the service nor passes a
            // resume position.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    if (this.playlist != null) {
                        currentIndex = this.playlist.getCurrentIndex();
                    } else {
                        currentIndex = 0;
                    }
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    Intent previousIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(previousIntent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(nextIntent);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // With a playlist, its own mode is toggled; otherwise getShuffleMode decides, and
                // setShuffleMode only shows the toast.
                if ((this.playlist != null ? this.playlist.shuffleMode : getShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist, the
                // current mode counts as OFF, so a tap selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Sets up the list before anything can call setupAdapter, restores dialog and refresh state
     * from the bundle, and reads the auto-play track from the launching intent. It then chooses
     * how the playlist is obtained.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The broadcast manager must exist before onStart registers the receivers and onStop
        // unregisters them.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1606850641_86a14b6e6d_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // -1 means no title id has been set yet.
        if (this.titleId == -1) {
            this.titleId = ThemeHelper.getTitleId(this);
        }
        // trackInfoPending ends up true when the info dialog was showing or an info fetch was in
        // progress at the last save.
        boolean trackInfoPending;
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastFailedUrl = bundle.getString("LastBad7Html");
            this.trackInfoItem = bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setStatusText(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack defaults to -1, meaning no track. setupAdapter or the audio connection
            // acts on it, whichever finds both the playlist and the service first.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoStartPending = false;
        // When no load is running, the arrays decide. An expandable playlist is loaded from its
        // JSON and arrives by broadcast; the age limit is 86400000 ms (24 hours), or 0 when the
        // info dialog was showing or a fetch was pending. Otherwise the playlist is built from the
        // arrays here and shown at once.
        if (!Podcast_1606850641_86a14b6e6d_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850641_86a14b6e6d_track_types, R.array.Podcast_1606850641_86a14b6e6d_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Podcast_1606850641_86a14b6e6d/podcast_playlist_28";
                Playlist.PlaylistBuilder tracksBuilder = playlistBuilder.fromResources(this,
                        R.array.Podcast_1606850641_86a14b6e6d_track_files,
                        R.array.Podcast_1606850641_86a14b6e6d_track_titles,
                        R.array.Podcast_1606850641_86a14b6e6d_track_descriptions,
                        R.array.Podcast_1606850641_86a14b6e6d_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d_Episode";
                this.playlist = tracksBuilder.build();
                setupAdapter();
            }
        } else {
            // A load already running delivers its result by broadcast, so only the flags are set,
            // and only on a fresh start, because a bundle has already restored them. The refresh
            // animation resumes if the manager is expanding.
            if (bundle == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850641_86a14b6e6d_track_types, R.array.Podcast_1606850641_86a14b6e6d_track_files);
            }
            if (Podcast_1606850641_86a14b6e6d_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        // "window" is the value of Context.WINDOW_SERVICE.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Managed dialogs: id 2 is the track-info dialog, and id 3 is the indeterminate progress
     * dialog shown while info loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The inflated view is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                Podcast_1606850641_86a14b6e6d.this.showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                Podcast_1606850641_86a14b6e6d.this.showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch, forgets the item and removes the dialog, so the next
                // showDialog(3) builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Podcast_1606850641_86a14b6e6d.this.trackInfoTask != null) {
                            Podcast_1606850641_86a14b6e6d.this.trackInfoTask.cancel(true);
                            Podcast_1606850641_86a14b6e6d.this.trackInfoTask = null;
                            Podcast_1606850641_86a14b6e6d.this.trackInfoItem = null;
                            Podcast_1606850641_86a14b6e6d.this.removeDialog(3);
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
     * Pins the share action when enabled and removes it otherwise. The refresh item is kept only
     * when needRefreshAction is set, and a refresh animation requested before the menu existed
     * starts now. The base class's three-argument variant finishes the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareMenuEnabled) {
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
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /**
     * Cancels a running info fetch and drops the item and service references before the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * goto_current_track opens the episode screen only when the service plays this list and a
     * current index is set, the same rule onPrepareOptionsMenu uses to show it; otherwise it shows
     * a toast. Refresh saves the scroll position before re-expanding.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                if (this.playlist != null && this.audioService != null) {
                    boolean isSameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int currentIndex = this.playlist.getCurrentIndex();
                    if (isSameAs && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast_1606850641_86a14b6e6d_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1606850641_86a14b6e6d_PlaylistManager.setLastPlaylist(this.playlist);
                        startActivity(intent);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            case R.id.refresh:
                saveListIndex();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                return true;
            // Mode entries act only with a playlist and pass no message, so no toast appears;
            // without a playlist they fall through to the base class.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    return true;
                }
                break;
            // Prefers the service's now-playing text, which is skipped when it equals the no_track
            // string, followed by the current item's URI. Without a service track, it formats the
            // playlist's current item instead.
            case R.id.share: {
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = buildShareText(this.playlist.getCurrentItem());
                }
                // With nothing to share, the text falls back to the listening_to string with the
                // screen's title.
                String text = shareText.length() == 0
                        ? getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId)) : shareText;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                return true;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (this.playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    return true;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (this.playlist != null) {
                    setShuffleMode(shuffleMode, null);
                    return true;
                }
                break;
            }
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the scroll position and playback cursor whenever the screen loses the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListIndex();
        this.retaining = false;
    }

    /**
     * Fills the dialogs just before they appear. For id 2, each section's heading, divider and
     * text are shown only when its text is non-empty and are hidden with GONE otherwise; an empty
     * title shows track_has_no_title. For id 3, it starts the info fetch that matches the item's
     * kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted to the ScrollView's queue rather than applied at
                        // once, so it takes effect after the new description text has been laid
                        // out. trackInfoScrollY is 0 for new info and the saved offset after
                        // recreation.
                        final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Podcast_1606850641_86a14b6e6d.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            // A live stream whose URI is new gets a LiveStreamInfoTask. A URI equal to
            // lastFailedUrl skips the query and shows the dialog with empty Shoutcast info.
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.isLiveStream()) {
                    if (isNewContent(item.uri)) {
                        this.trackInfoItem = item;
                        LiveStreamInfoTask.ShoutcastInfoListener liveListener = new Podcast_1606850641_86a14b6e6d_ShoutcastInfoListener(this, item);
                        LiveStreamInfoTask liveTask = new LiveStreamInfoTask(liveListener);
                        this.trackInfoTask = liveTask;
                        liveTask.execute(new String[]{item.uri});
                        return;
                    }
                    prepareTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                this.trackInfoItem = item;
                TrackInfoCallback fileListener = new Podcast_1606850641_86a14b6e6d_TrackInfoCallback(this, item);
                // Assets are opened as file descriptors at folder/uri when the playlist has a
                // non-empty folder, and at uri otherwise. If opening fails, the fetch is abandoned
                // and a runnable for the empty-info case is posted. Other items are read by
                // StreamInfoTask from their URI.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(fileListener);
                    this.trackInfoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Podcast_1606850641_86a14b6e6d_EmptyTrackInfoRunnable(this, item));
                        }
                        return;
                    }
                }
                StreamInfoTask streamTask = new StreamInfoTask(fileListener);
                this.trackInfoTask = streamTask;
                streamTask.execute(new String[]{item.uri});
                return;
            }
            // With no item recorded, the error runnable is posted instead of starting any task.
            if (this.handler != null) {
                this.handler.post(new Podcast_1606850641_86a14b6e6d_TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Shows goto_current_track only when the service plays this list and the list has a current
     * index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            Playlist currentPlaylist = this.playlist;
            boolean visible = false;
            if (currentPlaylist != null && this.audioService != null) {
                boolean isSameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentIndex = this.playlist.getCurrentIndex();
                if (isSameAs && currentIndex != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from handleRingtoneRequest. An empty result array, which the
     * platform delivers when the request is interrupted, counts as a denial. The pending pair is
     * cleared afterwards for every code, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingTrackId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingTrackId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingTrackId, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingTrackId = -1;
    }

    /**
     * Runs only for expandable playlists, and the manager's stored status decides what happens.
     * EXPANDED re-expands from the arrays, SAVED reloads the JSON with the 24-hour limit, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1606850641_86a14b6e6d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks a configuration change, since the platform calls this before destroying the activity
     * for one; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The dialog's scroll offset is written only while
     * the info dialog is showing; otherwise onCreate reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastFailedUrl);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service without starting it, and starts and binds the cache service with
     * BIND_IMPORTANT; the bound and requested flags limit each bind to one per start. When the
     * cache is still bound, it is pointed at its files again. Receivers are registered only when
     * null, and onStop unregisters and nulls them, so each start registers each receiver once.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.audioBound && !this.audioBindRequested) {
            this.audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, this.cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (this.cacheBound && this.cacheService != null) {
            this.cacheService.selectFile("audio_cache.dat");
            this.cacheService.preload("Podcast_1606850641_86a14b6e6d_cache.dat");
        }
        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if (this.cacheReceiver != null) {
                this.broadcastManager.registerReceiver(this.cacheReceiver, filter);
            }
        }
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
    }

    /**
     * -1 means no swatch, so the previous color is kept.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int swatchTextColor) {
        if (swatch != -1) {
            this.swatchColor = swatch;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Reacts to cache broadcasts. STATUS_CHANGE redraws the list, and DELETED shows a toast when
     * the URI belongs to this list. LOADED for either of this screen's cache files reruns the
     * refresh task and redraws, and ERROR shows its message when non-empty.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1606850641_86a14b6e6d.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && Podcast_1606850641_86a14b6e6d.this.playlist != null) {
                    Podcast_1606850641_86a14b6e6d.this.playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String deletedUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (deletedUri != null && deletedUri.length() > 0 && Podcast_1606850641_86a14b6e6d.this.playlist != null && Podcast_1606850641_86a14b6e6d.this.playlist.indexOfUri(deletedUri) != -1) {
                    Toast.makeText(Podcast_1606850641_86a14b6e6d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606850641_86a14b6e6d_cache.dat"))) {
                    Podcast_1606850641_86a14b6e6d.this.startRefreshTask();
                    RecyclerView.Adapter adapter = Podcast_1606850641_86a14b6e6d.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1606850641_86a14b6e6d.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Ignores every broadcast unless the service is playing this list. STATE_CHANGED redraws the
     * rows, POSITION_CHANGED moves the seek bar and time label while the bar exists, and ERROR
     * puts its message in the status line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Podcast_1606850641_86a14b6e6d.this.isPlaylistActive()) {
                return;
            }
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1606850641_86a14b6e6d.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                if (Podcast_1606850641_86a14b6e6d.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    Podcast_1606850641_86a14b6e6d.this.seekBar.setProgress(position);
                    Podcast_1606850641_86a14b6e6d.this.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            } else if (!"com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Podcast_1606850641_86a14b6e6d.this.setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Installs playlists that the PlaylistManager loaded or expanded, falls back to expansion when
     * no saved playlist could be loaded, and stops the refresh animation when expansion ends or
     * fails.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the field is replaced, so it compares the service's list with
                // the previous playlist. It is true when the service has no list or plays that
                // same list, and in that case the service is handed the new one.
                boolean sameOrNoPlaylist = Podcast_1606850641_86a14b6e6d.this.audioService != null && (Podcast_1606850641_86a14b6e6d.this.audioService.getPlaylist() == null || Podcast_1606850641_86a14b6e6d.this.audioService.getPlaylist().isSamePlaylist(Podcast_1606850641_86a14b6e6d.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1606850641_86a14b6e6d.this.getShuffleMode();
                Playlist loaded = Podcast_1606850641_86a14b6e6d_PlaylistManager.getLastPlaylist();
                if (loaded != null) {
                    Podcast_1606850641_86a14b6e6d.this.playlist = loaded;
                    Podcast_1606850641_86a14b6e6d.this.playlist.repeatMode = repeatMode;
                    Podcast_1606850641_86a14b6e6d.this.playlist.shuffleMode = shuffleMode;
                    // Repeat is reset to OFF and shuffle taken from getShuffleMode before syncing.
                    // After syncing, the adapter is rebuilt and the loaded list is saved back.
                    Podcast_1606850641_86a14b6e6d.this.syncPlaylist(Podcast_1606850641_86a14b6e6d.this.playlist);
                    Podcast_1606850641_86a14b6e6d.this.setupAdapter();
                    Podcast_1606850641_86a14b6e6d.this.savePlaylist();
                    if (sameOrNoPlaylist) {
                        Podcast_1606850641_86a14b6e6d.this.audioService.setPlaylist(Podcast_1606850641_86a14b6e6d.this.playlist);
                        Podcast_1606850641_86a14b6e6d.this.audioService.playerType = 2;
                    }
                    Podcast_1606850641_86a14b6e6d.this.supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
                Podcast_1606850641_86a14b6e6d.this.expandPlaylist();
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean sameOrNoPlaylist = Podcast_1606850641_86a14b6e6d.this.audioService != null && (Podcast_1606850641_86a14b6e6d.this.audioService.getPlaylist() == null || Podcast_1606850641_86a14b6e6d.this.audioService.getPlaylist().isSamePlaylist(Podcast_1606850641_86a14b6e6d.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1606850641_86a14b6e6d.this.getShuffleMode();
                Playlist expanded = Podcast_1606850641_86a14b6e6d_PlaylistManager.getLastPlaylist();
                if (expanded != null) {
                    Podcast_1606850641_86a14b6e6d.this.playlist = expanded;
                    Podcast_1606850641_86a14b6e6d.this.playlist.repeatMode = repeatMode;
                    Podcast_1606850641_86a14b6e6d.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1606850641_86a14b6e6d.this.syncPlaylist(Podcast_1606850641_86a14b6e6d.this.playlist);
                    Podcast_1606850641_86a14b6e6d.this.setupAdapter();
                    if (sameOrNoPlaylist) {
                        Podcast_1606850641_86a14b6e6d.this.audioService.setPlaylist(Podcast_1606850641_86a14b6e6d.this.playlist);
                        Podcast_1606850641_86a14b6e6d.this.audioService.playerType = 2;
                    }
                    Podcast_1606850641_86a14b6e6d.this.supportInvalidateOptionsMenu();
                }
                // The animation stops even when the manager returned no playlist.
                Podcast_1606850641_86a14b6e6d.this.stopRefreshAnimation();
            } else if (!"com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev22397.app142264.Podcast_1606850641_86a14b6e6d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
                    // not one of its constants. Only ERROR_EXPANDING stops the animation.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Podcast_1606850641_86a14b6e6d.this.stopRefreshAnimation();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files on disk and the player's state.
    final class RefreshCacheTask extends AsyncTask<Void, Void, Boolean> {
        public RefreshCacheTask() {
        }

        @Override
        protected final Boolean doInBackground(Void... voidArr) {
            Playlist currentPlaylist = Podcast_1606850641_86a14b6e6d.this.playlist;
            AudioCacheService cache = Podcast_1606850641_86a14b6e6d.this.cacheService;
            AudioService service = Podcast_1606850641_86a14b6e6d.this.audioService;
            boolean changed = false;
            if (currentPlaylist != null && cache != null) {
                boolean isPersistenceEnabled = StorageUtils.isStorageAvailable();
                boolean isAutoDownloadEnabled = StorageUtils.isAutoDownloadEnabled();
                if (service != null) {
                    boolean isSameAs = currentPlaylist.isSamePlaylist(service.getPlaylist());
                    // When the service plays another list, rows are compared with
                    // AudioItem.empty() rather than with that list's current track.
                    AudioItem currentItem = isSameAs ? service.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isSameItem = item.isSameAs(currentItem);
                            if (cache.containsItem(uri)) {
                                CacheItem cacheItem = cache.getItem(uri);
                                // Persistence rules: a persistent entry loses the flag when
                                // storage is unavailable or its file is gone. A non-persistent
                                // DOWNLOADED entry gains the flag when its file exists and is
                                // reset to NONE when it does not.
                                if (cacheItem.persistent) {
                                    if (!(isPersistenceEnabled && isCachedFileAvailable(cache, cacheItem.fileName))) {
                                        cache.setPersistent(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isPersistenceEnabled && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setPersistent(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued items that are downloadable and
                                // not live are started. Otherwise, a PLAYING or STREAMING entry
                                // that is not the service's current track of this list becomes
                                // STOPPED.
                                if (isAutoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.isLiveStream()) {
                                        cache.startDownload(item.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isSameAs || !isSameItem)) {
                                    cache.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing
                            // and PAUSED while paused. When the service is neither, continue
                            // leaves its entry untouched.
                            if (isSameAs && isSameItem) {
                                CacheItem.CacheState newState;
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!service.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                cache.setStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the persistence rules apply; entries that need no
                    // change skip the changed flag through continue.
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.containsItem(uri)) {
                                CacheItem cacheItem = cache.getItem(uri);
                                if (cacheItem.persistent) {
                                    if (isPersistenceEnabled && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setPersistent(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isPersistenceEnabled && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setPersistent(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        /**
         * Redraws the list only when a pass finished without being cancelled, changed something,
         * and the list still exists.
         */
        @Override
        protected final void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed && Podcast_1606850641_86a14b6e6d.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1606850641_86a14b6e6d.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
