/*
 * Shows a podcast's episodes in a RecyclerView and drives their playback through a bound
 * AudioService and their downloads through a bound AudioCacheService. onStart binds both services
 * and registers four local broadcast receivers; onStop saves the playlist when needed, cancels the
 * cache task, unbinds the services and unregisters the receivers. The playlist is either built at
 * once from resource arrays or loaded and expanded by the PlaylistManager service, whose
 * broadcasts replace the playlist, hand it to the audio service and refresh the list. Row context
 * menu entries carry an action group id and the track index, which onContextItemSelected turns
 * into play, pause, stop, rewind, download, delete, share, track-info or set-as-sound requests. A
 * CacheRefreshTask runs after each service connects and after a cache file loads, to match cache
 * entries against files on disk and against the player.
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
 * Handles the transport buttons through View.OnClickListener, and takes episode taps and row
 * context menu building from PlaylistAdapter through its two listener interfaces.
 */
public class Podcast_1606852274_c2a58cd5ec extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener { 

    /**
     * Static, so every instance shares it; it is only read in onCreateTrackContextMenu, where it
     * decides whether the download and download-and-play entries may be offered for uncached
     * remote tracks.
     */
    private static boolean cacheMenuEnabled = true;
    /**
     * Shared by all instances and used only by isParentReachable, which passes this activity and
     * the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Last text put in the title view by setStatusText; it is saved under "StatusText" and shown
     * again in onCreate, so an error message from the audio service survives recreation.
     */
    private String statusText;
    /**
     * Both service references come from the binder's serviceReference in the connection callbacks
     * and stay null until they connect; onStop clears audioCacheService after unbinding and
     * onDestroy clears audioService.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * cacheBound and cacheStarted together keep onStart from starting and binding the cache
     * service a second time while a connection is pending; onStop resets both after unbinding.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    /**
     * Set in onCreate; every receiver in this class is registered and unregistered through it, so
     * they only see broadcasts sent inside this app process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Holds the latest cache refresh; each service connection and each matching LOADED broadcast
     * replaces it with a new task, and onStop cancels the one held at that moment.
     */
    private CacheRefreshTask cacheTask;
    /**
     * Inflated when dialog 2 is first created; onPrepareDialog fills its sections and
     * onSaveInstanceState reads its scroll position from it.
     */
    private View trackInfoView;
    /**
     * Theme title resource id, used to build the share text when no track text is available.
     */
    int titleId = -1;
    /**
     * Content of the track info dialog; onSaveInstanceState saves each field and onCreate restores
     * them, so a dialog shown again after recreation has the same text and scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched: set before showDialog(3), cleared when the result arrives
     * or the fetch is cancelled. When restored non-null, onCreate loads the playlist with a zero
     * maximum age.
     */
    AudioItem trackInfoItem;
    /**
     * The running info lookup; cancelled by the progress dialog's cancel listener and in
     * onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared against live stream uris by isNotFailedUrl and saved under "LastBad7Html"; being
     * volatile, a write from any thread is seen by later reads.
     */
    volatile String lastFailedUrl;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need the PlaylistManager;
     * it picks between loading through that service and building the playlist at once, and turns
     * on the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingForConfigChange;
    /**
     * Which set-as-sound request (1 ringtone, 2 notification, 3 alarm) and which track wait on a
     * permission; -1 means none. The type also serves as the permission request code, so
     * onRequestPermissionsResult can map the answer back to a sound type.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so quick repeated mode changes replace the shown text instead
     * of queueing more toasts.
     */
    private Toast toast;
    private int defaultFlagsA = -536870913;
    private int defaultFlagsB = -536870913;
    /**
     * audioStartRequested keeps onStart from binding again while a bind is pending; onStop clears
     * both flags after unbinding, and playEpisode binds when audioBound is still false.
     */
    private boolean audioBound;
    private boolean audioStartRequested;
    /**
     * Gate the ringtone, notification and alarm groups in onContextItemSelected; while false,
     * choosing those groups does nothing.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    /**
     * Gates the share entry of the row menu and its handling.
     */
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the action bar or
     * removed.
     */
    private boolean shareMenuVisible = true;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * refreshMenuItem is the refresh item found in the current options menu, or null when the menu
     * has none or is not built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was asked for before refreshMenuItem existed, so
     * onCreateOptionsMenu can start it later; it is saved under "StartProgressWhenActionReady".
     */
    private boolean refreshPending;
    /**
     * Keeps the refresh item in the options menu; it is set whenever the playlist comes from the
     * PlaylistManager.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 should be visible; its OK button and cancel clear it, and
     * onPrepareDialog only fills the dialog while it is true.
     */
    boolean showingTrackInfo;
    /**
     * The list shown and played; PlaylistManager broadcasts replace it, and onServiceConnected may
     * swap in the audio service's own instance.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheIndex;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView titleView;
    private int toolbarColor;
    /**
     * Each run of the blinker toggles the time label between visible and invisible, and blinkOn
     * flips after every toggle, so successive runs alternate.
     */
    private boolean blinkOn = false;
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Created with the activity, so it posts to the main thread; info lookups use it to push their
     * results back to the UI.
     */
    private final Handler handler = new Handler();
    /**
     * Copies the service position to the seek bar and time label, then schedules itself again
     * after 1000 ms only while the service is playing, so updates stop on their own once playback
     * pauses or stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int currentPosition = audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    // The label is looked up lazily because the layout may not have it at
                    // construction time.
                    if (currentTimeView == null) {
                        currentTimeView = findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(TimeFormatter.formatTime(currentPosition));
                    }
                }
                else {
                    seekBar.setProgress(currentPosition);
                    if (currentTimeView == null) {
                        currentTimeView = findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };
    private int lastRotation = -1;
    private int pendingAutoPlayTrack = -1;
    /**
     * On connect, the activity's playlist and the service's are reconciled before anything plays,
     * a cache refresh starts with the now-known service, and any pending auto-play runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder; binding to any other service with this
            // connection would throw ClassCastException here.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioBound = true;
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty list with the same identity, the
                // activity adopts the service's instance so both share one current index and
                // playback state; if the service's list is a different non-empty one, nothing is
                // handed over and it keeps playing its own.
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                }
                else {
                    // A service with no playlist or an empty one receives the activity's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                // A new task is needed here because CacheRefreshTask captures audioService when
                // constructed; a task made before this connection would take its branch without
                // playback state.
                cacheTask = new CacheRefreshTask();
                if (cacheTask != null) {
                    cacheTask.execute();
                }
                // A track index from the launch intent wins over autoPlayFirst, and both are
                // cleared so the play request happens once.
                if (pendingAutoPlayTrack >= 0) {
                    playEpisode(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else {
                    if (autoPlayFirst) {
                        playEpisode(0);
                        autoPlayFirst = false;
                    }
                }
            }
            // Rebuilds the options menu so onPrepareOptionsMenu can show the go-to-current-track
            // item now that the service is known.
            supportInvalidateOptionsMenu();
        }
 
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioBound = false;
        }
    };
    /**
     * On connect, the cache service is told which cache files to use, given to the adapter so rows
     * can show download state, and a refresh starts; on disconnect the adapter loses it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // The shared cache file and this activity's own cache file are selected and preloaded;
            // onStart repeats the pair when already bound, and a LOADED broadcast naming either
            // file triggers another refresh.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1606852274_c2a58cd5ec_cache.dat");
            // Reactivates the audio service when it is already playing this activity's playlist.
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setActive(true);
                }
            }
            // recyclerView is set in onCreate, but the adapter may not exist yet if the playlist
            // is still loading, hence the null check.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }
            cacheTask = new CacheRefreshTask();
            if (cacheTask != null) {
                cacheTask.execute();
            }
        }
 
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Dropping the adapter's cache reference stops rows from querying a service that is
            // gone.
            cacheBound = false;
            cacheIndex = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * PendingIntents whose intents differ only in extras match each other, so the request code
     * keeps one track's play request from replacing another; the download-and-play path passes
     * RequestCodes.next() for that reason.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY request for AudioService with the track index, player type 2, the playlist id
     * when known, the manager prefix, an optional title, and a PendingIntent for the
     * PlaylistManager load action on this activity's playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX",
            Podcast_1606852274_c2a58cd5ec_PlaylistManager.getPrefix());
        // An empty or null title leaves the extra absent rather than storing an empty string.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        Intent managerIntent = Podcast_1606852274_c2a58cd5ec_PlaylistManager.createLoadIntent(context,
            "Podcast_1606852274_c2a58cd5ec_playlist.json");
        // The nested load request gets its own request code from RequestCodes.next(), for the same
        // matching reason as buildPlayPendingIntent.
        PendingIntent pi = PendingIntent.getService(context, RequestCodes.next(), managerIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", pi);
        return intent;
    }

    /**
     * Sets up the list, restores dialog and refresh state, reads any auto-play request, then
     * obtains the playlist in one of three ways: start a load, build it now, or wait for a load
     * already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Becomes true when the info dialog or an info fetch was active before recreation; it
        // makes loadPlaylist accept only a zero-age record instead of a one-day-old one.
        boolean restoredShowingTrackInfo = false;
        setToolbarTitle(R.string.Podcast_1606852274_c2a58cd5ec_activity_title);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // -1 marks the title id as not yet read from ThemeHelper.
        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this);
        }
        // Keys read here match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoredShowingTrackInfo = showingTrackInfo;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoredShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restoring the status text puts the last audio service error back into the title
            // view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // -1 means no track was requested; refreshList or onServiceConnected consume the
            // value, whichever can play first.
            pendingAutoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        // If the PlaylistManager is not already working, an expandable playlist is requested from
        // it and a plain one is built from resources and shown at once.
        if (!Podcast_1606852274_c2a58cd5ec_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Podcast_1606852274_c2a58cd5ec_track_types,
                R.array.Podcast_1606852274_c2a58cd5ec_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 0 or DateUtils.DAY_IN_MILLIS (86,400,000 ms) as the allowed age of the
                // stored playlist record.
                loadPlaylist(restoredShowingTrackInfo ? 0L : DateUtils.DAY_IN_MILLIS);
            }
            else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same id string is used in expandPlaylist, so playlists from either path
                // carry one identity.
                builder.id = "Podcast_1606852274_c2a58cd5ec/podcast_playlist_41";
                Playlist.PlaylistBuilder trackBuilder = builder.fromResources(this,
                    R.array.Podcast_1606852274_c2a58cd5ec_track_files,
                    R.array.Podcast_1606852274_c2a58cd5ec_track_titles,
                    R.array.Podcast_1606852274_c2a58cd5ec_track_descriptions,
                    R.array.Podcast_1606852274_c2a58cd5ec_track_types);
                trackBuilder.source = Playlist.PlaylistSource.MANUAL;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec_Episode";
                playlist = trackBuilder.build();
                refreshList();
            }
        }
        else {
            // On a fresh start the flags are worked out again; after recreation the restored
            // values stand, and the pending result reaches PlaylistManagerReceiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1606852274_c2a58cd5ec_track_types,
                    R.array.Podcast_1606852274_c2a58cd5ec_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner when the manager is mid-expansion; if the menu is not built yet,
            // the request is kept in refreshPending.
            if (Podcast_1606852274_c2a58cd5ec_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        // The display rotation is kept in lastRotation.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 shows gathered track info and dialog 3 is an indeterminate progress dialog shown
     * while info is fetched; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case 2: {
                // Inflated with a null parent because AlertDialog supplies the container through
                // setView.
                trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            showingTrackInfo = false;
                        }
                    }).create();
                break;
            }
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch, forgets its item, and removes
                // dialog 3 so the next showDialog(3) builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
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
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown: dialog 2 is filled from the trackInfo fields, and
     * showing dialog 3 is what starts the info lookup for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case 2: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or null title shows the track_has_no_title text instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        }
                        else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each section follows one rule: a non-empty value shows its heading, divider
                    // and text; an empty or null one hides all three with GONE so they take no
                    // space.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied in a posted runnable because
                            // ScrollView.scrollTo clamps to the child's size, which is still zero
                            // before layout.
                            final ScrollView sv = trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new Runnable() 
                                {
                                    @Override
                                    public final void run()
                                    {
                                        sv.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 3: {
                // Picks the lookup by item kind: live streams query stream info, assets read an
                // opened file descriptor, and other uris use StreamInfoTask; each callback gets
                // this activity and the item.
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.isLiveStream()) {
                        // Live streams whose uri is null or equals lastFailedUrl are shown with
                        // empty info instead of being queried again.
                        if (isNotFailedUrl(item.uri)) {
                            trackInfoItem = item;
                            LiveStreamInfoTask.ShoutcastInfoListener callback = new Podcast_1606852274_c2a58cd5ec_ShoutcastInfoListener(this, item);
                            LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                        else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    }
                    else {
                        trackInfoItem = item;
                        TrackInfoCallback callback = new Podcast_1606852274_c2a58cd5ec_TrackInfoCallback(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String assetFile = item.uri;
                                // An asset path gets the playlist folder as prefix when the folder
                                // is non-empty, so folder "ep" and uri "a.mp3" open "ep/a.mp3".
                                if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                                    assetFile = playlist.folder + "/" + assetFile;
                                }
                                // openFd throws IOException when the asset cannot be opened; the
                                // catch clears the fetch state and posts a runnable that shows the
                                // item without info.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFile)});
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Podcast_1606852274_c2a58cd5ec_EmptyTrackInfoRunnable(this, item));
                                }
                            }
                        }
                        else {
                            StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                }
                else {
                    // With no item to look up, an error runnable is posted instead of starting a
                    // task.
                    if (handler != null) {
                        handler.post(new Podcast_1606852274_c2a58cd5ec_TrackInfoErrorRunnable(this));
                    }
                }
                break;
            }
            default: break;
        }
    }

    /**
     * Clears the in-flight markers at once, so onSaveInstanceState stops saving a finished fetch,
     * then on the main thread swaps the progress dialog for the info dialog filled from the item
     * and the stream info.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
    	trackInfoTask = null;
    	trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String shoutcast = "";
                    // ShoutcastInfo.empty() is compared by reference, so only that exact object
                    // counts as no stream info.
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        if (shoutcastInfo.getServerTitle().length() > 0) {
                            // A non-empty server title goes below the item title after a blank
                            // line: title "Show" with server title "Radio" becomes "Show", blank
                            // line, "Radio".
                            trackInfoTitle = item.title + newline + newline + shoutcastInfo.getServerTitle();
                        }
                        else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero status reads as online; listener counts, peak, maximum and
                        // bitrate then follow, each on its own line.
                        shoutcast = 
                            (shoutcastInfo.status != 0)
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline);
                        shoutcast = shoutcast + newline;
                        shoutcast = shoutcast + getString(R.string.metadata_current_listeners,
                            shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners);
                        shoutcast = shoutcast + newline;
                        shoutcast = shoutcast + getString(R.string.metadata_peak_listeners,
                                shoutcastInfo.peakListeners);
                        shoutcast = shoutcast + newline;
                        shoutcast = shoutcast + getString(R.string.metadata_max_listeners,
                                shoutcastInfo.maxListeners);
                        shoutcast = shoutcast + newline;
                        shoutcast = shoutcast + getString(R.string.metadata_bitrate,
                                shoutcastInfo.bitrate);
                    }
                    else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    // Artist, album and year are set empty, so dialog 2 hides those sections and
                    // shows title, stream info and description.
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNotFailedUrl(item.uri);
                }
            });
        }
    }

    /**
     * Builds "title (artist, album, date) uri" from whichever parts are non-empty and formats it
     * with the listening_to string; title "Ep1", artist "Ann", album "Live", no date and uri
     * "e1.mp3" give "Ep1 (Ann, Live) e1.mp3".
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String result = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String date = audioItem.date;
                boolean artistOK = artist != null && artist.length() > 0;
                boolean albumOK = album != null && album.length() > 0;
                boolean dateOK = date != null && date.length() > 0;
                // The parenthesis is only added when at least one of artist, album or date is
                // present; the parts are joined by ", " in that order.
                if (artistOK || albumOK || dateOK) {
                    String metadata = " (";
                    if (artistOK) {
                        metadata += artist;
                        if (albumOK) {
                            metadata += ", ";
                            metadata += album;
                        }
                        if (dateOK) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date without a time.
                            Date dateValue = DateParser.parse(date);
                            metadata += ", ";
                            metadata +=
                            DateUtils.formatDateTime(this,
                                dateValue.getTime(),
                                DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else {
                        if (albumOK) {
                            metadata += album;
                            if (dateOK) {
                                Date dateValue = DateParser.parse(date);
                                metadata += ", ";
                                metadata +=
                                DateUtils.formatDateTime(this,
                                    dateValue.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                        else {
                            if (dateOK) {
                                Date dateValue = DateParser.parse(date);
                                metadata +=
                                DateUtils.formatDateTime(this,
                                    dateValue.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    metadata += ")";
                    title += metadata;
                }
                // The title is non-empty on this path, so a single space always separates it from
                // the uri.
                if (title.length() > 0) {
                    title += " ";
                }
                result = title + audioItem.uri;
            }
            else {
                // Without a title only the uri is used; with neither, an empty string is passed to
                // listening_to.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    result = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Transport buttons: play hands the playlist to the service and starts at its current index;
     * pause and stop send service actions; previous and next use the service when it plays this
     * playlist and otherwise only move the local index; shuffle toggles and repeat cycles.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent svcintent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                    int startIndex = (playlist != null) ? playlist.getCurrentIndex() : 0; 
                    svcintent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", startIndex);
                    svcintent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    startService(svcintent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent svcintent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                    startService(svcintent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent svcintent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(svcintent);
                }
            }
            else if (id == R.id.prev) {
                // When the service plays another list, previous only moves the local selection and
                // redraws the rows; nothing starts playing.
                if (isPlayingPlaylist()) {
                    Intent svcintent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                    startService(svcintent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent svcintent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                    startService(svcintent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // With no playlist the mode comes from getShuffleMode, which yields SEQUENTIAL, so
                // the first tap turns shuffle on.
                if ((playlist != null ? playlist.shuffleMode : getShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast for each step.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : getRepeatMode();
                switch(mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its enum name under "REPEAT_MODE"
     * in a private preferences file with a synchronous commit, then shows the text; menu callers
     * pass null, so no toast appears.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev22397.app142264.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        showToast(text);
    }

    /**
     * Only the local playlist's field changes; a null text, as the menu handlers pass, shows no
     * toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String text) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        showToast(text);
    }

    /**
     * The toast is made once with empty text and then has its text replaced on each call; a null
     * or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (text != null && text.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(text);
                    toast.show();
                }
            }
        }
    }

    /**
     * Records the pending request, then either asks for storage write permission (with a rationale
     * dialog when Android says one should be shown) or, if already granted, sets the sound at once
     * and clears the pending state.
     */
    private void startWithPermission(int playType, int trackIndex) {
        pendingPermissionType = playType;
        pendingPermissionTrack = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // The OK button of the rationale dialog sends the real request; cancel, back or any
            // other button clears the pending state, so a later permission result has no track to
            // act on.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the sound type (1 to 3), which
                                // onRequestPermissionsResult maps back to a RingtoneManager type.
                                ActivityCompat.requestPermissions(Podcast_1606852274_c2a58cd5ec.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingPermissionType);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                };
                showPermissionDialog(message, okListener, cancelListener);
            }
            else {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    playType);
            }
            return;
        }
        // Type 1 maps to a ringtone, 2 to a notification sound and 3 to an alarm; the same numbers
        // are used as context menu groups and permission request codes.
        switch(playType) {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * One listener serves both buttons, so it must tell them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Pins the share item to the action bar or removes it, keeps the refresh item only when a
     * refresh action applies, and starts the spinner if it was asked for before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // refreshMenuItem is refreshed on every rebuild, so spinner calls act on the item of the
        // current menu.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                startRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Finished by the superclass's three-argument variant with this inflater.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Each case either marks the selection handled or sets an intent that is started at the end;
     * unhandled selections go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                if (playlist != null) {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                if (playlist != null) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                    handled = true;
                }
                break;
            }
            // Opens the episode screen at the service's current track, but only when the service
            // plays this playlist and an index is set; otherwise a toast says there is no current
            // track.
            case R.id.goto_current_track: {
                boolean hasTrackToGoTo = false;
                if (playlist != null && audioService != null) {
                    boolean canUse = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (canUse && index != -1) {
                        intent = new Intent(this, Podcast_1606852274_c2a58cd5ec_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        // The playlist is published through the manager before launch, so the
                        // episode screen reads the same list.
                        Podcast_1606852274_c2a58cd5ec_PlaylistManager.setCurrentPlaylist(playlist);
                        hasTrackToGoTo = true;
                    }
                }
                if (!hasTrackToGoTo) {
                    Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            // The share text prefers the service's now-playing text plus the current item's uri,
            // falls back to the local current item, and finally to the app title.
            case R.id.share: {
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder counts as no text.
                    if (title != null && title.length() > 0
                        && !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += audioItem.uri;
                    }
                }
                else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText =
                        getString(R.string.listening_to,
                            ThemeHelper.getTitle(this, titleId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                break;
            }
            // The scroll position is saved first so the reloaded list returns to it through
            // restoreListPosition.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent svcintent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(svcintent);
                }
                handled = true;
                break;
            }
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The go-to-current-track item is visible only under the same condition its handler checks:
     * the service plays this playlist and a current index is set.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentMenuItem != null) {
            boolean gotoCurrentMenuEnabled = false;
            if (playlist != null && audioService != null) {
                boolean canUse = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (canUse && index != -1) {
                    gotoCurrentMenuEnabled = true;
                }
            }
            gotoCurrentMenuItem.setVisible(gotoCurrentMenuEnabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Yields SEQUENTIAL; freshly built, expanded and loaded playlists all take their shuffle mode
     * from it.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Used as the repeat mode for reloaded playlists and by the repeat button when there is no
     * playlist.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Scrolls to the index stored under "listIndex" in this activity's own preferences, or to the
     * top when none was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
            // which is stored as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // The playback state name and current index are stored alongside the
                        // scroll position and committed synchronously.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when both the service and playlist exist and the service's playlist has the same
     * identity; it decides whether controls go to the service and whether AudioServiceReceiver
     * reacts.
     */
    private boolean isPlayingPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For service-managed playlists, the manager's stored status decides the reload: EXPANDED
     * expands again, SAVED loads with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus playlistStatus = Podcast_1606852274_c2a58cd5ec_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else {
                if (playlistStatus == PlaylistStatus.SAVED) {
                    loadPlaylist(DateUtils.DAY_IN_MILLIS);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Binds the audio service, starts and binds the cache service, and registers the four
     * receivers; each step is skipped if already done, so repeated calls add nothing twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioStartRequested) {
            audioStartRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null,
                this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            // The audio service is only bound here; BIND_AUTO_CREATE creates it if needed.
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, 
                getApplicationContext(), AudioCacheService.class);
            // The cache service is also started, so it keeps running after onStop unbinds;
            // BIND_IMPORTANT raises its priority while bound.
            startService(startIntent);
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else {
            // Already bound: the cache files are selected and preloaded again, as on a new
            // connection.
            if (cacheBound && audioCacheService != null) {
                audioCacheService.selectFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1606852274_c2a58cd5ec_cache.dat");
            }
        }
        // A receiver is only registered while its field is null; onStop unregisters it and nulls
        // the field, keeping the pairs balanced.
        if (cacheReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, receiverFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter receiverFilter =
                new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, receiverFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter(
                "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_LOADED");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            receiverFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, receiverFilter);
            }
        }
    }

    /**
     * The list position is saved on every pause, so a later restoreListPosition returns to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingForConfigChange = false;
    }

    /**
     * Row menu items carry the action as group id and the track index as item id, as added in
     * onCreateTrackContextMenu; known groups return true even when their conditions stop them
     * acting.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            int groupId = item.getGroupId();
            switch(groupId) {
            case 1:
                if (ringtoneAllowed) {
                    // Setting a sound first needs the write-settings grant, via the system screen
                    // whose result comes back as request 50, and then the storage permission
                    // checked in startWithPermission.
                    if (canWriteSettings()) {
                        startWithPermission(1, trackIndex);
                    }
                    else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        startWithPermission(2, trackIndex);
                    }
                    else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        startWithPermission(3, trackIndex);
                    }
                    else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            // Shares the chosen track's text, falling back to the app title when the built text is
            // empty.
            case 4: {
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String nowPlayingText = buildNowPlayingText(audioItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText =
                                getString(R.string.listening_to,
                                    ThemeHelper.getTitle(this, titleId));
                            }
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Showing dialog 3 starts the info lookup in onPrepareDialog for the item stored here.
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            // Download and play, offered only for remote tracks that are not live streams; the
            // PendingIntent plays this track once the download completes.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (!audioItem.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            PendingIntent pi = buildPlayPendingIntent(this, playlist,
                                trackIndex, audioItem.title, requestCode);
                            if (pi != null) {
                                // With the cache service bound the download starts directly;
                                // otherwise a DOWNLOAD intent with autoplay extras starts the
                                // service, so the request works either way.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, pi);
                                }
                                else {
                                    Intent cacheIntent = new Intent(
                                        "com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pi);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            }
                            else {
                                Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // Download without playing, using the same two routes with autoplay off.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (!audioItem.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; unlike download and delete there is no
            // intent route.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Stream and play take the same path.
            case 14:
            case 15: {
                playEpisode(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop only act when the chosen row is the current track of the playlist the
            // service is playing.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean canAlterPlayback =
                        playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    if (canAlterPlayback) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        Intent svcintent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                        startService(svcintent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean canAlterPlayback =
                        playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    if (canAlterPlayback) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        Intent svcintent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                        startService(svcintent);
                    }
                }
                break;
            // Rewind: for the current track the service seeks to 0 and the stored progress is
            // reset; for any other track only the stored progress is reset, which needs the cache
            // service. Rows redraw when something changed.
            case 18: {
                boolean startedPlaying = false;
                if (audioService != null && playlist != null) {
                    boolean canAlterPlayback =
                        playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    if (canAlterPlayback) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        startedPlaying = true;
                    }
                    else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            startedPlaying = true;
                        }
                    }
                    if (startedPlaying) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Removes the cached file, directly or through a DELETE intent when the service is not
            // bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.uri);
                        }
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
        }
        else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Settings.System.canWrite exists from API 23; on earlier versions write-settings access is
     * granted at install, so true is returned.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
           ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the pending request, then asks the user to open the system write-settings screen for
     * this package; the answer returns to onActivityResult with request code 50.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingPermissionType = requestType;
        pendingPermissionTrack = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                            startActivityForResult(intent, 50);
                            break;
                        }
                        case DialogInterface.BUTTON_NEGATIVE: {
                            pendingPermissionType = -1;
                            pendingPermissionTrack = -1;
                            break;
                        }
                        default: {
                            pendingPermissionType = -1;
                            pendingPermissionTrack = -1;
                            break;
                        }
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                }
            });
    }

    /**
     * The request code is the sound type; the grant array is empty when the request was
     * interrupted, so that counts as a refusal. Pending state is cleared afterward for every code,
     * including ones passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the write-settings screen. If access is now granted, the stored request
        // goes on to the storage permission step, but only when both the type and track were still
        // set.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                    startWithPermission(pendingPermissionType, pendingPermissionTrack);
                }
            }
            else {
                // The special setting wasn't granted.
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE makes
     * setAsSound refuse ringtones.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Delegates to the shared ParentChecker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * The possible parent classes come from the activity_000_classes array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * A colour of -1 is ignored, keeping the previous toolbar colour.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Expands the refresh item's action view when the item exists; otherwise records the request
     * so onCreateOptionsMenu can start it.
     */
    private void startRefreshAnimation() {
        boolean deferStart = true;
        if (refreshMenuItem != null) {
            deferStart = false;
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
        refreshPending = deferStart;
    }

    /**
     * Collapses the action view if any and always clears the pending request, so a later menu
     * rebuild does not start the spinner again.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshPending = false;
    }

    /**
     * Saves everything onCreate reads back; the fetch item is written only when non-null, and the
     * dialog scroll offset is read from the view only while dialog 2 is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Asks the PlaylistManager to load this activity's playlist file, accepting a stored record no
     * older than the given age; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
     * the latter triggers expansion.
     */
    private void loadPlaylist(long allowableRecordAgeMillisecs) {
        Intent loadIntent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.action.LOAD", null,
            this, Podcast_1606852274_c2a58cd5ec_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606852274_c2a58cd5ec_playlist.json");
        loadIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS",
            allowableRecordAgeMillisecs);
        startService(loadIntent);
    }

    /**
     * Publishes a playlist with the same id and settings as in onCreate, but without reading the
     * resource arrays, then asks the manager to expand the resource arrays into it and save the
     * result; PLAYLIST_EXPANDED later picks up the manager's current playlist.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Podcast_1606852274_c2a58cd5ec_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1606852274_c2a58cd5ec/podcast_playlist_41";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec_Episode";
        Podcast_1606852274_c2a58cd5ec_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606852274_c2a58cd5ec_track_files);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606852274_c2a58cd5ec_track_titles);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606852274_c2a58cd5ec_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606852274_c2a58cd5ec_track_types);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606852274_c2a58cd5ec_playlist.json");
        // Saving after expansion lets the next start load the stored file instead of expanding
        // again.
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use with this activity as context and both listeners, otherwise
     * swaps in the current playlist and cache service, then restores the scroll position and
     * handles any pending auto-play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1606852274_c2a58cd5ec));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheSnapshot(audioCacheService);
                }
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Auto-play only starts when the service is stopped, or paused on another playlist, so
            // playback already running is not interrupted; the request is dropped either way.
            if (pendingAutoPlayTrack >= 0) {
                boolean canAlterPlayback =
                    playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                    || (audioService.isPaused() && !canAlterPlayback)) {
                    playEpisode(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
                autoPlayFirst = false;
            }
            else {
                if (autoPlayFirst) {
                    boolean canAlterPlayback =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped()
                        || (audioService.isPaused() && !canAlterPlayback)) {
                        playEpisode(0);
                    }
                    autoPlayFirst = false;
                }
            }
        }
    }

    /**
     * The playlist is published through the manager before the SAVE request, because that request
     * only carries the file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.action.SAVE",
            null, this, Podcast_1606852274_c2a58cd5ec_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606852274_c2a58cd5ec_playlist.json");
        Podcast_1606852274_c2a58cd5ec_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    // Hands the new playlist to the audio service, keeping its current track where possible.
    private void updateServicePlaylist(Playlist newServicePlaylist) {
        // Only the current index and playback state carry over; if the service's list differs in
        // identity from the new one, the method returns and the service keeps its own list.
        if (audioService != null && newServicePlaylist != null) {
            Playlist currentServicePlaylist = audioService.getPlaylist();
            if (currentServicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds the activity's own instance, the index step is
                // skipped and only the playback state and the list itself are handed over.
                if (!currentServicePlaylist.isSameInstance(playlist)) {
                    if (!currentServicePlaylist.isSamePlaylist(newServicePlaylist)) {
                        return;
                    }
                    // The service list's stored index is kept if it still points at the item being
                    // played; otherwise the played item is looked up in the new list, first as an
                    // item and then by uri. For example, if index 3 points at X but the service
                    // plays Y, and Y sits at 5 in the new list, the index becomes 5.
                    int itemIndex = currentServicePlaylist.getCurrentIndex();
                    if (itemIndex == -1
                        || !AudioItem.areSame(
                            currentServicePlaylist.getItem(itemIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            itemIndex = newServicePlaylist.indexOf(currentAudioItem);
                            if (itemIndex == -1) {
                                itemIndex = newServicePlaylist.indexOfUri(currentAudioItem.uri);
                            }
                        }
                        else {
                            itemIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own current index
                    // untouched.
                    if (newServicePlaylist.isValidIndex(itemIndex)) {
                        newServicePlaylist.setCurrentIndex(itemIndex);
                    }
                }
                newServicePlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newServicePlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Tears down in order: save the playlist while the manager is idle, cancel the cache refresh,
     * unbind audio, detach the cache from the adapter, request a cache save, unbind the cache,
     * unregister the receivers, drop cached views and stop the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1606852274_c2a58cd5ec_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioStartRequested = false;
        }
        // The adapter drops its cache reference before unbinding, so rows drawn afterward do not
        // query a disconnected service.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }
        // Runs before audioCacheService is nulled below, so the save request gets the bound
        // instance when there is one.
        AudioCacheService.requestSave(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            audioCacheService = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so setStatusText looks them up again after the next start.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Yields "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606852274_c2a58cd5ec_activity_title);
    }

    /**
     * False for a null uri or for the one stored in lastFailedUrl.
     */
    private boolean isNotFailedUrl(String url) {
        return (url != null) && !url.equals(lastFailedUrl);
    }

    /**
     * Marks that the activity is being kept across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Negative indexes are ignored; otherwise the episode screen opens with CLEAR_TOP at that
     * index, launched through AdManager after the playlist is published.
     */
    @Override
    public final void onEpisodeClick(int episodeIndex) {
        if (episodeIndex < 0) {
            return;
        }
        Intent detailIntent = new Intent(this, Podcast_1606852274_c2a58cd5ec_Episode.class);
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailIntent.putExtra("TRACK_INDEX", episodeIndex);
        Podcast_1606852274_c2a58cd5ec_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunchRequest(this, detailIntent));
    }

    /**
     * Adds entries whose group id names the action and whose item id is the row index; without a
     * cache service only track info and share are offered.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int menuIndex) {
        if (playlist != null && playlist.isValidIndex(menuIndex)) {
            AudioItem audioItem = playlist.getItem(menuIndex);
            if (audioItem != null) {
               menu.setHeaderTitle(audioItem.title);
            }
            else {
               menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean canAlterPlayback = false;
                // Remote tracks not yet cached get download, cancel and stream entries according
                // to their cache state, plus playback entries according to the service.
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile()
                        && !audioCacheService.isCached(audioItem.uri)) {
                    if (cacheMenuEnabled) {
                        CacheItem.CacheState downloadState;
                        // Download entries are hidden while the track is queued, downloading,
                        // downloaded or playing; download-and-play is also hidden while streaming.
                        boolean showDownloadOptions = audioCacheService != null
                            && (downloadState = audioCacheService.getStatus(audioItem.uri)) != CacheItem.CacheState.QUEUED
                            && downloadState != CacheItem.CacheState.DOWNLOADING
                            && downloadState != CacheItem.CacheState.DOWNLOADED
                            && downloadState != CacheItem.CacheState.PLAYING;
                        if (showDownloadOptions) {
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, menuIndex, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, menuIndex, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean showCancelDownloadOption = audioCacheService != null
                        && audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheState.DOWNLOADING;
                    if (showCancelDownloadOption) {
                        menu.add(13, menuIndex, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState cacheState;
                    // Stream is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean showStreamOption = audioCacheService != null
                        && (cacheState = audioCacheService.getStatus(audioItem.uri)) != CacheItem.CacheState.STREAMING
                        && cacheState != CacheItem.CacheState.DOWNLOADING
                        && cacheState != CacheItem.CacheState.DOWNLOADED
                        && cacheState != CacheItem.CacheState.PLAYING;
                    if (showStreamOption) {
                        menu.add(14, menuIndex, 0, R.string.audio_context_menu_stream);
                    }
                    if (audioService != null && playlist != null) {
                        canAlterPlayback =
                            playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(menuIndex);
                    }
                    // canAlterPlayback can only be true when audioService is non-null, so these
                    // calls run on a connected service.
                    if (canAlterPlayback && audioService.isPlaying()) {
                        menu.add(16, menuIndex, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop, and rewind when the position is past 0, apply to the current track;
                    // any other track offers rewind only when stored progress exists.
                    if (canAlterPlayback && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, menuIndex, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, menuIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        if (audioCacheService.getProgress(audioItem.uri) > 0) {
                            menu.add(18, menuIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
                else {
                    if (audioService != null && playlist != null) {
                        canAlterPlayback =
                            playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(menuIndex);
                    }
                    // For local or cached tracks the playlist's own playbackState, rather than a
                    // fresh query to the service, decides which entries appear.
                    AudioService.PlaybackState playbackState =
                        playlist.playbackState;
                    // Play is offered unless this row is the current track and already playing;
                    // pause appears while playing or preparing, stop unless stopped.
                    if (!canAlterPlayback || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, menuIndex, 0, R.string.audio_context_menu_play);
                    }
                    if (canAlterPlayback) {
                        if (playbackState == AudioService.PlaybackState.Playing
                            || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, menuIndex, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, menuIndex, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, menuIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        if (audioCacheService.getProgress(audioItem.uri) > 0) {
                            menu.add(18, menuIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears only for cached tracks.
                    if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
                        menu.add(19, menuIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            menu.add(6, menuIndex, 0, R.string.track_info_dialog_title);
            if (shareEnabled) {
                menu.add(4, menuIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException, and callers pass only the three RingtoneManager types used here.
     */
    private String getSoundTypeName(int ringtoneType) {
    	String soundTypeName;
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_ALARM:
    		soundTypeName = getString(R.string.alarm_sound);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		soundTypeName = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_RINGTONE:
    		soundTypeName = getString(R.string.ringtone);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return soundTypeName;
    }

    /**
     * Sets the local current index, reads the item from the adapter, then hands the playlist to
     * the service and sends PLAY with the track index and any stored resume position; nothing
     * happens when the adapter or service is missing.
     */
    private void playEpisode(int trackIndex) {
        if (playlist != null) {
        	playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem)adapter.getItem(trackIndex);
        }
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getProgress(audioItem.uri);
                // Stored progress of 0 or more goes into SEEK_TO, so progress 42000 resumes there;
                // a negative value is left out.
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            titleView = null;
            // Binding with the same intent makes the activity receive the service through
            // audioConnection if it was not yet bound.
            if (!audioBound) {
                audioStartRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in turn that storage is mounted, a playlist exists, the index is valid, the track is
     * not a live stream and, for ringtones, that the device has telephony; each failure shows its
     * own toast, and success hands the item, folder and type to SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (!audioItem.isLiveStream()) {
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
     * started.
     */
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
     * Reacts to cache service broadcasts: STATUS_CHANGE redraws rows, DELETED toasts when the uri
     * is in this playlist, LOADED for either cache file reruns the refresh, and ERROR toasts its
     * message; CANCELLED is ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                    String uri = intent.getStringExtra(
                        "com.mivorio.dev22397.app142264.extra.FROM_URI");
                    if (uri != null && uri.length() > 0) {
                        if (playlist != null) {
                            playlist.indexOfUri(uri);
                        }
                    }
                }
                else {
                    if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                        String uri = intent.getStringExtra(
                            "com.mivorio.dev22397.app142264.extra.FROM_URI");
                        if (uri != null && uri.length() > 0) {
                           if (playlist != null) {
                               int trackIndex = playlist.indexOfUri(uri);
                               if (trackIndex != -1) {
                                   Toast.makeText(Podcast_1606852274_c2a58cd5ec.this,
                                       R.string.downloaded_file_deleted,
                                       Toast.LENGTH_LONG).show();
                               }
                           }
                       }
                    }
                    else {
                        if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                            String fileName =
                                intent.getStringExtra(
                                    "com.mivorio.dev22397.app142264.extra.FILENAME");
                            if (fileName != null) {
                                // Only the two cache files this activity selects trigger a
                                // refresh; loads of other cache files are ignored.
                                if (fileName.equals("audio_cache.dat")
                                    || fileName.equals("Podcast_1606852274_c2a58cd5ec_cache.dat")) {
                                    cacheTask = new CacheRefreshTask();
                                    if (cacheTask != null) {
                                        cacheTask.execute();
                                    }
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        else {
                            if (!"com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)
                                && "com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                                String errorMessage = 
                                    intent.getStringExtra(
                                        "com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                                if (errorMessage != null && errorMessage.length() > 0) {
                                    Toast.makeText(Podcast_1606852274_c2a58cd5ec.this,
                                        errorMessage,
                                        Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * LOADED and EXPANDED both adopt the manager's current playlist with default repeat and
     * shuffle modes, pass it to the service and redraw; LOADED also saves it, EXPANDED stops the
     * spinner, NOT_LOADED starts an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced: true when the service has no
                // playlist or one matching the old list, in which case the service gets the new
                // instance afterward.
                boolean wasPlayingPlaylist = 
                    audioService != null
                    && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1606852274_c2a58cd5ec_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshList();
                    // A loaded playlist is saved straight back through the manager, which stores
                    // it with the freshly applied modes.
                    savePlaylist();
                    if (wasPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else {
                if ("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                    expandPlaylist();
                }
                else {
                    if ("com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                        boolean wasPlayingPlaylist = 
                            audioService != null
                            && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSamePlaylist(playlist));
                        Playlist.RepeatMode repeatMode = getRepeatMode();
                        Playlist.ShuffleMode shuffleMode = getShuffleMode();
                        Playlist newPlaylist = Podcast_1606852274_c2a58cd5ec_PlaylistManager.getCurrentPlaylist();
                        if (newPlaylist != null) {
                            playlist = newPlaylist;
                            playlist.repeatMode = repeatMode;
                            playlist.shuffleMode = shuffleMode;
                            updateServicePlaylist(playlist);
                            refreshList();
                            if (wasPlayingPlaylist) {
                                audioService.setPlaylist(playlist);
                                audioService.playerType = 2;
                            }
                            supportInvalidateOptionsMenu();
                        }
                        // The spinner stops even when the manager had no playlist to hand over.
                        stopRefreshAnimation();
                    }
                    else {
                        if (!"com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                            && "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec.PlaylistManager.broadcast.ERROR".equals(action)) {
                            String statusStr = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                            if (statusStr != null) {
                                // PlaylistStatus.valueOf throws IllegalArgumentException for a
                                // name not in the enum.
                                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                                switch (status) {
                                case ERROR_EXPANDING:
                                   stopRefreshAnimation();
                                   break;
                                default:
                                   break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only while the service plays this activity's playlist: STATE_CHANGED redraws rows,
     * POSITION_CHANGED updates the seek bar and time label, and ERROR puts its message in the
     * title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingPlaylist()) {
                if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates only apply while a seek bar is attached; the label is
                    // looked up lazily as in progressUpdater.
                    if (seekBar != null) {
                        int seekPosition =
                            intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        if (currentTimeView == null ) {
                            currentTimeView = findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(TimeFormatter.formatTime(seekPosition));
                        }
                    }
                }
                else if (!"com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
                    && !"com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                    String errorMessage =
                        intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                       setStatusText(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Keeps the text so onSaveInstanceState can save it, and caches the title view lookup until
     * onStop or playEpisode drops it.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Reconciles the cache index with the files on disk and with the player, off the main thread.
     * It works on the playlist and services held when the task was created. It returns true when
     * any cache entry changed.
     */
    final class CacheRefreshTask extends AsyncTask {

        /**
         * Because these are captured on the main thread at construction, a task made before a
         * service connects keeps a null reference for its whole run.
         */
        private final Playlist playlist = Podcast_1606852274_c2a58cd5ec.this.playlist;
        private final AudioService audioService = Podcast_1606852274_c2a58cd5ec.this.audioService;
        private final AudioCacheService audioCacheService = Podcast_1606852274_c2a58cd5ec.this.audioCacheService;

        public CacheRefreshTask() {
            super();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean cacheListChanged = false;
            if (playlist != null && audioCacheService != null) {
                // Storage and auto-download settings are read once per run and used for every
                // track.
                final boolean externalStorageAvailable =
                    StorageUtils.isStorageAvailable();
                final boolean autoDownloadEnabled =
                    StorageUtils.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean canAlterPlayback =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list, an empty item is compared instead, so
                    // no track counts as current.
                    AudioItem currentAudioItem =
                        canAlterPlayback
                            ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String audioUri = audioItem.uri;
                            boolean isCurrentAudioItem = audioItem.isSameAs(currentAudioItem);
                            // Cache entries are corrected only for tracks the cache already knows
                            // about; playback status below is set for the current track either
                            // way.
                            if (audioCacheService.containsItem(audioUri)) {
                                CacheItem cacheItem =
                                    audioCacheService.getItem(audioUri);
                                // A persistent entry whose file is missing, or whose storage or
                                // file name is unavailable, loses its persistent mark.
                                if (cacheItem.persistent) {
                                    boolean fileExists =
                                        externalStorageAvailable
                                            && audioCacheService != null
                                            && (cacheItem.fileName != null && cacheItem.fileName.length() > 0)
                                            && (new File(audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (!fileExists) {
                                        audioCacheService.setPersistent(audioUri, false);
                                        cacheListChanged = true;
                                    }
                                }
                                else {
                                    // A non-persistent DOWNLOADED entry becomes persistent when
                                    // its file exists and drops to NONE when it does not.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists =
                                            externalStorageAvailable
                                                && audioCacheService != null
                                                && (cacheItem.fileName != null && cacheItem.fileName.length() > 0)
                                                && (new File(audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                        if (fileExists) {
                                            audioCacheService.setPersistent(audioUri, true);
                                        }
                                        else {
                                            audioCacheService.setStatus(audioUri, CacheItem.CacheState.NONE);
                                        }
                                        cacheListChanged = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued remote tracks that are not live
                                // streams start downloading.
                                if (autoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isRemote()) {
                                        if (!audioItem.isLiveStream()) {
                                            audioCacheService.startDownload(audioItem.uri, false);
                                        }
                                    }
                                }
                                else {
                                    // A streaming or playing mark left on a track that is not the
                                    // service's current one is reset to STOPPED.
                                    if (cacheState == CacheItem.CacheState.STREAMING
                                        || cacheState == CacheItem.CacheState.PLAYING) {
                                        if (!canAlterPlayback || !isCurrentAudioItem) {
                                            audioCacheService.setStatus(audioUri, CacheItem.CacheState.STOPPED);
                                            cacheListChanged = true;
                                        }
                                    }
                                }
                            }
                            // The current track's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped service leaves the
                            // status as it was and skips the change flag.
                            if (canAlterPlayback) {
                                if (isCurrentAudioItem) {
                                    if (audioService.isPlaying()) {
                                        if (audioService.isStreaming()) {
                                            audioCacheService.setStatus(audioUri, CacheItem.CacheState.STREAMING);
                                        }
                                        else {
                                            audioCacheService.setStatus(audioUri, CacheItem.CacheState.PLAYING);
                                        }
                                    }
                                    else {
                                        if (!audioService.isPaused()) {
                                            continue;
                                        }
                                        audioCacheService.setStatus(audioUri, CacheItem.CacheState.PAUSED);
                                    }
                                    cacheListChanged = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only the file checks run: persistent entries with
                    // their file are skipped, non-persistent entries that are not DOWNLOADED are
                    // skipped, and every other known entry is corrected and counted as changed.
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String audioUri = audioItem.uri;
                            if (audioCacheService.containsItem(audioUri)) {
                                CacheItem cacheItem = audioCacheService.getItem(audioUri);
                                if (cacheItem.persistent) {
                                    final boolean fileExists =
                                        externalStorageAvailable
                                            && audioCacheService != null
                                            && (cacheItem.fileName != null
                                                && cacheItem.fileName.length() > 0)
                                            && (new File(
                                                audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (fileExists) {
                                        continue;
                                    }
                                    audioCacheService.setPersistent(audioUri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    final boolean fileExists =
                                        externalStorageAvailable
                                            && audioCacheService != null
                                            && (cacheItem.fileName != null && cacheItem.fileName.length() > 0)
                                            && (new File(audioCacheService.getFilePath(cacheItem.fileName))).exists();
                                    if (fileExists) {
                                        audioCacheService.setPersistent(audioUri, true);
                                    }
                                    else {
                                        audioCacheService.setStatus(audioUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                cacheListChanged = true;
                            }
                        }
                    }
                }
            }
            else {
                if (playlist != null) {
                    AudioCacheService theCacheService = audioCacheService;
                }
            }
            return cacheListChanged;
        }

        /**
         * A cancelled task makes no UI change.
         */
        @Override
        protected final void onCancelled() {
        }

        /**
         * Rows redraw only when the run was not cancelled and reported a change; the result is the
         * boolean boxed by doInBackground.
         */
        @Override
        protected final void onPostExecute(Object refreshNeeded) {
            if (!isCancelled()) {
                if ((Boolean)refreshNeeded && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

}
