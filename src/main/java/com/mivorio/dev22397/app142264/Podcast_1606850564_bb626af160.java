/*
 * Shows a podcast episode list and drives playback, downloads, sharing, ringtone assignment and a
 * track-info dialog through two bound services, AudioService and AudioCacheService. onCreate
 * either builds the playlist from resource arrays or asks the playlist manager service to load or
 * expand it. Results come back as local broadcasts to PlaylistManagerReceiver, which installs the
 * playlist, reconciles it with the audio service through syncPlaylist and refreshes the adapter.
 * onStart binds both services and registers four local receivers, and onStop saves the playlist,
 * unbinds and unregisters them. When a service connects, the activity adopts the service's
 * playlist or hands over its own, then runs CacheSyncTask to bring cache states in line with
 * storage and playback; per-track actions travel from onCreateTrackContextMenu to
 * onContextItemSelected as menu group ids.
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
 * Acts as the click listener for the transport buttons and as both PlaylistAdapter callbacks, one
 * for row taps and one for row context menus. refreshAdapter passes this activity to the adapter
 * in all three roles when it creates the adapter.
 */
public class Podcast_1606850564_bb626af160 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {
    // Modes controlling which buttons are enabled in the context menu.
    // --------------------------------------------------------------------------------------------
    private static boolean cacheMenuEnabled = true;                         // enables download menu items
    // --------------------------------------------------------------------------------------------

    private String statusText;

    /**
     * Set in the audio connection callback and cleared in onStop or onServiceDisconnected.
     * audioServiceStarted is set as soon as bindService is requested, so onStart does not bind a
     * second time while the first connection is still pending.
     */
    private boolean audioServiceBound;
    private boolean audioServiceStarted;
    /**
     * Taken from the binder in onServiceConnected. onStop unbinds but leaves this reference in
     * place, and only onDestroy sets it to null, so code that runs between those two calls can
     * still see the last instance.
     */
    private AudioService audioService;
    /**
     * Created and registered in onStart only while null, then unregistered and set to null in
     * onStop. As a result, exactly one instance is registered between each onStart and the
     * following onStop.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    /**
     * Set when the cache connection arrives and set to null in onStop. Many menu and sync paths
     * test it and, when it is null, fall back to sending DOWNLOAD or DELETE intents to
     * AudioCacheService.
     */
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * The most recent cache reconciliation run. startCacheSync cancels the previous run before
     * replacing this field, and onStop cancels whatever run is stored here.
     */
    private CacheSyncTask cacheSyncTask;

    // Track info stuff
    private View trackInfoView;
    /**
     * Vertical scroll position of the track info dialog. It is captured in onSaveInstanceState,
     * reapplied in onPrepareDialog after the description is laid out, and reset to 0 by
     * showTrackInfo for every newly opened dialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings hold the text shown in dialog 2. fillTrackInfo fills them, and they
     * are saved across recreation so the dialog can be rebuilt with the same content.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info lookup is in progress. It is set before showDialog(3), read by
     * onPrepareDialog to start the lookup, and cleared when the result is shown, when the asset
     * cannot be opened, or when the progress dialog is cancelled. A non-null saved value makes
     * onCreate treat the restart as refreshing.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running lookup. It is cancelled in onDestroy and when the progress dialog is cancelled,
     * and cleared in showTrackInfo.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Declared volatile, so a read on any thread sees the latest write. It is saved and restored
     * under the key LastBad7Html.
     */
    volatile String lastFailedUrl;

    /**
     * True when the playlist comes from the playlist manager service by load or expand, rather
     * than being built directly from resources. It also gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next audio connection or adapter refresh starts track 0, and both of them
     * reset it afterwards. autoPlayTrack takes priority over this flag in both places.
     */
    private boolean playFirstOnConnect;
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh progress should be shown once the refresh menu item exists.
     * showRefreshAction sets it while refreshMenuItem is null, and onCreateOptionsMenu acts on it
     * after inflating the menu.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is set whenever the playlist turns out to be
     * expandable, and it is saved and restored with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog (id 2) is up; its OK and cancel handlers clear it. A
     * restored true value makes onCreate load the playlist with an age limit of 0.
     */
    boolean showingTrackInfo;

    /**
     * The playlist shown in the list. After a service connection it can be the very object the
     * service holds, so index and playback-state changes made by either side are visible to both.
     */
    private Playlist playlist;
    /**
     * Reread from PodcastPreferences in every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    private CacheSnapshot cacheSnapshot;

    private SeekBar seekBar;
    private TextView currentTimeView;
    /**
     * Looked up on first use by setStatusText, then dropped in onStop and playTrack so that the
     * next use finds the view again.
     */
    private TextView titleView;

    private Toast toast = null;
    private int cacheFlags = -536870913;
    private int playerFlags = -536870913;

    /**
     * Static, so one checker instance serves every instance of this activity. isParentReachable
     * queries it with the key "material".
     */
    static private MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();

    private int toolbarSwatch;
    /**
     * Resource id passed to ThemeHelper.getTitle for the share-text fallback. The value -1 means
     * it has not been resolved yet, and onCreate resolves it once.
     */
    int titleId = -1;

    // Context menu
    //
    private int pendingRequestCode = -1;
    /**
     * Together with pendingRequestCode, this remembers which ringtone action (1 ringtone, 2
     * notification, 3 alarm) and which track a permission round-trip belongs to; -1 in either
     * field means nothing is pending. Both are set before a prompt and cleared on denial, on
     * cancel, or once the ringtone request is sent.
     */
    private int pendingTrackIndex = -1;
    /**
     * These flags gate context menu groups 1, 2 and 3 in onContextItemSelected. While a flag is
     * false, selecting that group does nothing, yet the selection is still reported as handled.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * Controls both adding the share entry (group 4) to the track context menu and acting on it
     * when it is selected.
     */
    private boolean shareMenuEnabled = true;

    // Optional activity menu items
    //
    private boolean showShareAction = true;

    // Blinking time display
    private boolean titleVisible = false;

    // Handles delayed display.
    private final Handler handler = new Handler();

    // Screen rotation
    private int displayRotation = -1;
    
    // Auto-play track index or -1 if not started from notification.
    private int autoPlayTrack = -1;


    /**
     * Wraps the play intent in a PendingIntent that AudioCacheService can fire to start playback
     * once a download completes. Extras are not part of PendingIntent matching, and with flags 0 a
     * reused request code would return an existing PendingIntent that still carries an earlier
     * track's extras. For that reason the caller in onContextItemSelected gets its code from
     * RequestCodes.next().
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int index, String extraTitle, int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, index, extraTitle);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds the PLAY intent addressed to AudioService. It carries the track index, player type 2
     * (the same value this class writes to audioService.playerType), the playlist id when known,
     * the playlist manager prefix, an optional title, and a PendingIntent that asks the playlist
     * manager to load this screen's saved playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String extraTitle) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);

        // Track info: index and type:
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

        // Playlist ID:
        if (playlist != null) {
            // A null playlist simply leaves out the id; the load intent below still names the
            // playlist file.
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606850564_bb626af160_PlaylistManager.getPackagePrefix());

        // Optional title:
        if (extraTitle != null && !extraTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", extraTitle);
        }

        // The Intent that tells the playlist manager to load the playlist.
        Intent loadIntent = Podcast_1606850564_bb626af160_PlaylistManager.createLoadIntent(context, "Podcast_1606850564_bb626af160_playlist.json");
        // The nested PendingIntent gets its own code from RequestCodes.next() and flags 0. Whoever
        // receives the play intent can fire it to have the playlist manager load the JSON file.
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return intent;
    }

    /**
     * Yields "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * The repeat mode applied to every playlist the playlist manager delivers, replacing whatever
     * mode the loaded playlist carried.
     */
    private static Playlist.RepeatMode getRepeatModeDefault() {
        return Playlist.RepeatMode.OFF;
    }

    @Override
    protected boolean isParentReachable()
    {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1606850564_bb626af160_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the activities this screen treats as parents, read from a string array
        // resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * This event is triggered soon after onCreate().
     * Any late initialization can be performed here.
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle).  Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first. This method never sets the layout itself, so the
        // findViewById calls below depend on the base class having applied it through
        // setContentView().
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set the toolbar title which we didn't do in the layout file.
        setToolbarTitle(R.string.Podcast_1606850564_bb626af160_activity_title);

        // Initialize the list:
        recyclerView = findViewById(R.id.recycler);
        // A fixed size lets RecyclerView skip re-measuring itself when its items change, because
        // the list's own bounds do not depend on its contents.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The title id is resolved only once; a value other than -1 is kept as it is.
        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this);
        }

        // Restore states
        //
        boolean refreshing = false;
        // Reads back what onSaveInstanceState wrote, so the keys here must stay in step with that
        // method.
        if (savedInstanceState != null) {
            // Chained assignment: refreshing starts out equal to whether the track info dialog was
            // open.
            refreshing = showingTrackInfo            = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFailedUrl              = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem     = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle           = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum           = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist          = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear            = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast       = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription     = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY         = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText               = savedInstanceState.getString("StatusText");
            // Writes a saved status or error line back into the title view.
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressWhenReady        = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction        = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable       = savedInstanceState.getBoolean("PlaylistIsExpandable");

            // An unfinished info lookup also counts as refreshing, which later selects the 0 age
            // limit when the playlist is loaded.
            if (pendingTrackInfoItem != null) {
                refreshing = true;
            }
        }

        // Detect an auto-play intent from a group/individual notification.
        final Intent intent = getIntent();
        // AutoPlayTrack is the track index to start once both the service and the playlist are
        // ready, or -1 for a normal launch. refreshAdapter and the audio connection callback both
        // use and reset it.
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Playlist is loaded here, or expanded by the playlist manager.
        playFirstOnConnect = false;
        // While the playlist manager is already loading, no new request is sent; its broadcast
        // will deliver the playlist to the receiver that onStart registers.
        if (!Podcast_1606850564_bb626af160_PlaylistManager.isLoading(this)) {
            // isExpandable decides from the track type and file arrays whether the playlist goes
            // through the playlist manager (load or expand) or is built right here.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850564_bb626af160_track_types, R.array.Podcast_1606850564_bb626af160_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Age limit for the saved playlist: 60*60*24*1000 = 86,400,000 ms (one day)
                // normally, or 0 when the track info dialog was open or a lookup was pending.
                long maxAgeMillis = (showingTrackInfo || refreshing) ? 0L : 60 * 60 * 24 * 1000L;
                loadPlaylist(maxAgeMillis);
            }
            else {
                // For a non-expandable playlist, the playlist is built synchronously from four
                // parallel resource arrays (files, titles, descriptions, types) with a fixed id,
                // repeat off and the current shuffle mode, and is then shown.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // startPlaylistExpand uses the same id for its placeholder playlist.
                builder.id = "Podcast_1606850564_bb626af160/podcast_playlist_27";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Podcast_1606850564_bb626af160_track_files, R.array.Podcast_1606850564_bb626af160_track_titles, R.array.Podcast_1606850564_bb626af160_track_descriptions, R.array.Podcast_1606850564_bb626af160_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                // The fully qualified name of the episode screen, which onEpisodeClick also opens
                // directly.
                resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160_Episode";
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        }
        else {
            // On a fresh start while a load is already running, the expandable flags are
            // recomputed. After a recreation, the restored values are kept instead.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(Podcast_1606850564_bb626af160.this, R.array.Podcast_1606850564_bb626af160_track_types, R.array.Podcast_1606850564_bb626af160_track_files);
            }
            // If the manager is expanding, the refresh progress is shown now, or it is deferred
            // through progressWhenReady when the menu does not exist yet.
            if (Podcast_1606850564_bb626af160_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume controls affect the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Because this layout is fixed, we display the content ad now.
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        // Note the starting display rotation.
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        // getDefaultDisplay can return null, in which case displayRotation stays -1.
        if (display != null) {
            displayRotation = display.getRotation();
        }

       }

    /**
     * Opens the episode screen for the tapped row; negative positions are ignored. The playlist is
     * not put in the intent but is handed over through the playlist manager's static holder before
     * the launch.
     */
    @Override
    public void onEpisodeClick(final int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1606850564_bb626af160_Episode.class);
        // CLEAR_TOP finishes any activities above an existing Episode activity in the task, rather
        // than stacking another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1606850564_bb626af160_PlaylistManager.setLoadedPlaylist(playlist);
        final ActivityLaunchRequest request = new ActivityLaunchRequest(Podcast_1606850564_bb626af160.this, intent);
        // The launch goes through AdManager.launch rather than being started directly here.
        AdManager.launch(this, request);
    }

    /**
     * Builds the menu for one track. Every entry's item id is the track index, and its group id
     * names the action that onContextItemSelected switches on: 11 download and play, 12 download,
     * 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, 6 info, 4 share. An
     * invalid index or a missing playlist gives an empty menu.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {
        final AudioItem item;
        if (playlist != null && playlist.isValidIndex(index)) {
            item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.title);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service, none of the play, pause, stop or download entries
            // appear, only info and share.
            if (cacheService != null) {
                // Remote items that are neither live streams nor cached can be downloaded or streamed.
                if (item != null && item.isRemote() && !item.isLiveStream() && !cacheService.isCached(item.uri)) {
                    if (cacheMenuEnabled) {
                        CacheItem.CacheState downloadState = cacheService.getStatus(item.uri);
                        if (downloadState != CacheItem.CacheState.QUEUED
                                && downloadState != CacheItem.CacheState.DOWNLOADING
                                && downloadState != CacheItem.CacheState.DOWNLOADED
                                && downloadState != CacheItem.CacheState.PLAYING) {
                            // Download-and-play is withheld while the track is being streamed.
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if (cacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheState streamState = cacheService.getStatus(item.uri);
                    if (streamState != CacheItem.CacheState.STREAMING
                            && streamState != CacheItem.CacheState.DOWNLOADING
                            && streamState != CacheItem.CacheState.DOWNLOADED
                            && streamState != CacheItem.CacheState.PLAYING) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }

                    // A row is the active track only when the service holds this same playlist and
                    // the playlist's current index is this row.
                    boolean isPlaylistCurrentTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                    boolean isActiveTrack = (isPlaylistCurrentTrack && playlist.isCurrentIndex(index));
                    // This branch asks the service for its live state through isPlaying and
                    // isPaused. The branch for local or cached tracks below reads
                    // playlist.playbackState instead.
                    if (isActiveTrack && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isActiveTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        // Active player & playing/paused.
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        // Rewind is offered only when the service's position is past 0.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getProgress(item.uri) > 0) {
                        // Not playing or item is paused.
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    // Local tracks, cached tracks and live streams follow different rules. Play is
                    // shown unless this is the active track and it is already Playing; pause shows
                    // while Playing or Preparing, stop unless Stopped, and rewind when there is a
                    // position to go back from.
                    boolean isPlaylistCurrentTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                    boolean isActiveTrack = (isPlaylistCurrentTrack && playlist.isCurrentIndex(index));
                    final AudioService.PlaybackState playbackState = playlist.playbackState;
                    if (!isActiveTrack || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isActiveTrack) {
                        if (playbackState == AudioService.PlaybackState.Playing ||
                            playbackState == AudioService.PlaybackState.Preparing)
                        {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for tracks that have a cached file.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            } // if (cacheService != null)

            // Track info (group 6) and share (group 4) are added whether or not the cache service
            // is bound.
            menu.add(6, index, 0, R.string.track_info_dialog_title);
            if (shareMenuEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        } // if (playlist != null)
    }

    /**
     * Dispatches on the group id set in onCreateTrackContextMenu, while the item id carries the
     * track index. Items without an index (-1) and unknown groups go to the base class. Every
     * group handled here returns true, even when its guard conditions skip the action.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        final int menuGroup = item.getGroupId();

        switch (menuGroup) {
            // A plain download goes through the bound service, or, when unbound, by starting
            // AudioCacheService with a DOWNLOAD intent whose AUTOPLAY extra is false.
            case 12: {
                // Download the file
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isRemote() && !track.isLiveStream()) {
                        // The cache service handles a start intent without being bound first, so
                        // the download is not lost while the connection is down.
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", track.uri);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                        else {
                            cacheService.startDownload(track.uri, false);
                        }
                    }
                }
                break;
            }

            // Download then play: the PendingIntent built here is handed to the cache service, on
            // both the bound and the unbound path, to start this track in AudioService later. The
            // unbound path states AUTOPLAY true explicitly.
            case 11: {
                // Download the file and play it when the download completes.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isRemote() && !track.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = buildPlayPendingIntent(this, playlist, index, track.title, requestCode);
                        // A null PendingIntent shows the unable-to-start toast instead of
                        // downloading.
                        if (autoPlayIntent != null) {
                            if (cacheService != null) {
                                cacheService.startDownload(track.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            // Cancelling needs a bound service; there is no intent fallback for it.
            case 13: {
                // Cancel the download
                if (playlist != null && cacheService != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        cacheService.cancelDownload(track.uri);
                    }
                }
                break;
            }

            // Stream (14) and play (15) share playTrack, which resumes from any position the cache
            // service has saved.
            case 14:
            case 15: {
                // Start playing the selected item, stopping current track if needed.
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case 16: {
                // Pause playing the selected item, if it is playing.
                if (audioService != null && playlist != null) {
                    // Pause and stop act only on the active track. For any other row the selection
                    // is consumed without effect.
                    boolean isActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isActiveTrack) {
                        // playerType 2 and setActive(true) are set before each command, as
                        // everywhere else this class gives the service an instruction.
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        // The command goes through startService with the action the service itself
                        // reports, so the service handles it as a start command even while bound.
                        Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            case 17: {
                // Stop playing the selected item, if it is playing or paused.
                if (audioService != null && playlist != null) {
                    boolean isActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isActiveTrack) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            case 18: {
                // Rewind the selected item
                // Note: If it's the active track use AudioService API methods to change
                //       state and stop active player, else modify saved position in
                //       AudioCacheService.
                if (audioService != null && playlist != null) {
                    boolean updated = false;
                    // The active track is rewound in the player and its saved progress set to 0,
                    // while any other track only has its saved progress set to 0. Without a known
                    // audio service nothing happens at all.
                    boolean isActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isActiveTrack) {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }
                        updated = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        updated = true;
                    }
                    // The rows are redrawn after a reset so the adapter re-reads the changed
                    // state.
                    if (updated) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            // Deleting uses the bound service or a DELETE intent. The resulting DELETED broadcast
            // reaches AudioCacheServiceReceiver.
            case 19: {
                // Delete the file
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", track.uri);
                            startService(deleteIntent);
                        }
                        else {
                            cacheService.deleteCache(track.uri);
                        }
                    }
                }
                break;
            }
            // Groups 1, 2 and 3 set the track as ringtone, notification sound or alarm. From API
            // 23 writing system settings needs a separate grant, so that is checked first, and
            // setRingtoneWithPermission then checks storage permission.
            case 1: {
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, index);
                    }
                    else {
                        requestSettingsPermission(1, index);
                    }
                }
                break;
            }

            case 2: {
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, index);
                    }
                    else {
                        requestSettingsPermission(2, index);
                    }
                }
                break;
            }

            case 3: {
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, index);
                    }
                    else {
                        requestSettingsPermission(3, index);
                    }
                }
                break;
            }

            // Shares formatNowPlaying's text as text/plain through ACTION_SEND. A missing item or
            // playlist shows an error toast, and nothing is sent.
            case 4: {
                if (shareMenuEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String nowPlaying = formatNowPlaying(track);
                            // Falls back to the app title when the formatted text comes back
                            // empty.
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to,
                                    ThemeHelper.getTitle(this, titleId));
                            }
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }

            // The info lookup is driven by the dialog lifecycle. showDialog(3) creates the
            // progress dialog once and calls onPrepareDialog(3) on each show, which reads
            // pendingTrackInfoItem and starts the matching task.
            case 6: {
                // Get track info
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        pendingTrackInfoItem = track; // Used to restore the metadata lookup when the activity goes away.
                        showDialog(3);
                    }
                }
                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }

        } // switch (menuGroup)

        return true;
    }

    /**
     * Inflates the list menu, pins share to the action bar or removes it, and keeps the refresh
     * item only for expandable playlists. A refresh started before the menu existed
     * (progressWhenReady) is shown here, now that refreshMenuItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshAction();
            }
        }
        else {
            // With refreshMenuItem null, showRefreshAction falls back to setting
            // progressWhenReady.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Returns true for items handled here. Anything else, and any playlist command made while
     * there is no playlist, falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            //
            // Audioservice menu items.
            //
            case R.id.goto_current_track: {
                // Opens the episode screen for the track the service is playing, but only when the
                // service holds this same playlist. Otherwise a no-current-track toast is shown.
                Intent intent = null;
                if (playlist != null && audioService != null) {
                    boolean isPlaylistCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (isPlaylistCurrentTrack && index != -1) {
                        intent = new Intent(this, Podcast_1606850564_bb626af160_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1606850564_bb626af160_PlaylistManager.setLoadedPlaylist(playlist);
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }

            case R.id.stop: {
                // Stop is sent whenever the service is known, even if it is playing another
                // playlist.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }

            case R.id.share: {
                // The text is built from the service's now-playing text plus the current item's
                // uri when the service has a track, otherwise from this playlist's current item,
                // otherwise from the app title. Example: now-playing text T and uri u give the
                // listening_to string formatted with T, then a space, then u.
                String nowPlaying = "";
                if (audioService != null && audioService.hasTrack()) {
                    String albumAndArtist = audioService.getNowPlayingText();
                    // The service's no_track text is not treated as real now-playing text.
                    if (albumAndArtist != null && albumAndArtist.length() > 0 && !albumAndArtist.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, albumAndArtist);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += currentTrack.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = formatNowPlaying(playlist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to,
                    ThemeHelper.getTitle(this, titleId));
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(sendIntent);
                break;
            }

            case R.id.refresh: {
                // The scroll position is saved first because the expanded playlist replaces the
                // adapter contents, and refreshAdapter restores the saved position.
                saveScrollPosition();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            //
            // Playlist menu items.
            //

            case R.id.shuffle_mode_off: {
                // Modes chosen from the menu pass a null message, so showToast stays silent.
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                } else {
                    handled = false;
                }
                break;
            }

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(shuffleMode, null);
                } else {
                    handled = false;
                }
                break;
            }

            // Repeat changes also reach the audio service and shared preferences through
            // setRepeatMode.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }

            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Shows the go-to-current-track item only when the service plays this playlist and the
     * playlist has a current index. The supportInvalidateOptionsMenu calls made after a service
     * connects or a playlist loads make this check run again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentTrackMenuItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackMenuItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isPlaylistCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isPlaylistCurrentTrack && index != -1) {
                    visible = true;
                }
            }
            currentTrackMenuItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Because this layout is fixed, we display the content ad now.
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /** Saves things that are lost when the activity is backgrounded.
     * @param outState Where to save the data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate reads back.
        super.onSaveInstanceState(outState);
        // Only an unfinished lookup is saved; onCreate treats its presence as a refresh in
        // progress.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise no
        // offset is written, and onCreate's getInt default makes it restore as 0.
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Restored in onCreate and pushed back into the title view.
        outState.putString("StatusText", statusText);
    }

    /** Restores the state of the activity from when it was last backgrounded.
     * @param savedInstanceState The bundle to read state from.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining the instance; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /** Perform any final cleanup before an activity is destroyed. This can happen either
     * because the activity is finishing (someone called Activity.finish on it), or because
     * the system is temporarily destroying this instance of the activity to save space.
     * You can distinguish between these two scenarios with the isFinishing() method.
     */
    @Override
    public void onDestroy() {

        // Cancel the track info lookup if running.
        if (trackInfoTask != null) {
            // The running lookup is cancelled with interruption allowed before the activity goes
            // away.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        // Only here is the audio service reference dropped; onStop leaves it set after unbinding.
        audioService = null;

        super.onDestroy();
    }

    /** Called when the system is about to start resuming a previous activity.
     * This method is called before onResume(). Implementations of this method must
     * complete quickly because the next activity will not be resumed until they return.
     */
    @Override
    public void onPause() {

        // The base class pauses first, then the first fully visible row is stored in the
        // activity's private preferences, where refreshAdapter and the next launch pick it up.
        super.onPause();

        saveScrollPosition();

        retainingInstance = false;

    }

    @Override
    protected void onRestart() {
        // For expandable playlists, the manager's stored status decides what happens. EXPANDED
        // starts a fresh expand, which saves afterwards; SAVED reloads the file with a
        // 24*60*60*1000 = 86,400,000 ms limit; any other status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1606850564_bb626af160_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    /** Called when the activity is becoming visible to the user. Followed by
     * onResume() when the activity comes to the foreground.
     */
    @Override
    public void onStart() {
        // The player preference is reread on each start, so a change made in PodcastPreferences
        // applies on return.
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);
        // audioServiceStarted prevents a second bind while the first is still pending. The audio
        // service is only bound here (BIND_AUTO_CREATE), not started, and both flags are reset in
        // onStop after unbinding.
        if (!audioServiceBound && !audioServiceStarted) {
            audioServiceStarted = true;
            final Intent startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);

            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound, so unbinding in onStop does not by itself
        // end it. BIND_IMPORTANT raises its priority while this activity is bound.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceBound && cacheService != null) {
            // When still bound, the same file selection and preload as in the connection callback
            // are repeated.
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606850564_bb626af160_cache.dat");
        }

        // Register our broadcast receivers, if needed:
        if (cacheReceiver == null) {
            // Each receiver is created and registered only while its field is null, and onStop
            // unregisters all four and sets them to null. They therefore receive broadcasts only
            // between onStart and onStop.
            IntentFilter statusFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            statusFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            statusFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            statusFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            statusFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            statusFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            statusFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter, so a broadcast carrying any other
            // category would not match.
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, statusFilter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter statusFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            statusFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            statusFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            statusFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, statusFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Expandable playlists are written back to the JSON file unless the manager is already
        // saving.
        if (playlistExpandable && !Podcast_1606850564_bb626af160_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // The sync task reads both service references, so it is cancelled before they are released
        // below.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceStarted = false;
        }

        // The adapter drops its cache reference before the cache service is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }

        // The save is requested while cacheService still holds the bound instance; the field is
        // set to null only afterwards.
        AudioCacheService.requestSave(this, cacheService);
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            cacheService = null;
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

        // View references are dropped here; setStatusText and the position updates look the views
        // up again.
        titleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarSwatch, int prominentColor) {
        // The value -1 means no swatch was found, and the previously stored swatch is kept.
        if (toolbarSwatch != -1) {
            this.toolbarSwatch = toolbarSwatch;
        }
    }

    /**
     * The binder is a ServiceBinder whose serviceReference yields the AudioService. A service
     * playlist with the same identity wins, so both sides then share one Playlist object with its
     * index and playback state. An empty or missing service playlist is replaced by ours, and a
     * different non-empty playlist is left alone.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            ServiceBinder binder = (ServiceBinder) serviceBinder;
            audioService = (AudioService) binder.serviceReference.get();
            audioServiceBound = true;

            // Either use the playlist from the service, if it's the same playlist
            // or hand our playlist to the service:
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                else if (playlist.isSamePlaylist(audioServicePlaylist)) {
                    // Adopting the service's instance keeps the list's current index and playback
                    // state the same as what the service is playing.
                    playlist = audioServicePlaylist;
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioServicePlaylist);
                    }
                }

                // Cache states are reconciled once the player state is known.
                startCacheSync();

                // A track requested through the intent (autoPlayTrack) takes precedence over
                // playFirstOnConnect. Both are reset, so a later reconnect does not start playback
                // again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstOnConnect = false;
                }
                else if (playFirstOnConnect) {
                    playTrack(0);
                    playFirstOnConnect = false;
                }
            }

            // Makes onPrepareOptionsMenu run again now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps the last reference.
            audioServiceBound = false;
        }
    };

    /**
     * On connection, the shared cache file and this screen's cache file are selected and
     * preloaded; a LOADED broadcast for either one triggers another sync. The adapter is given the
     * service so rows can show cache state, and a sync runs immediately.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            ServiceBinder binder = (ServiceBinder) serviceBinder;
            cacheService = (AudioCacheService) binder.serviceReference.get();
            cacheServiceBound = true;

            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606850564_bb626af160_cache.dat");

            // If the audio service already holds this playlist, it is marked active again.
            if (audioService != null && playlist != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (playlist.isSamePlaylist(audioServicePlaylist)) {
                    audioService.setActive(true);
                }
            }

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(cacheService);
            }

            startCacheSync();

        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Dropping the adapter's cache reference keeps rows from querying a service that is
            // gone.
            cacheServiceBound = false;
            cacheSnapshot = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }

        }
    };

    /**
     * Asks the playlist manager service to load the saved JSON file, limited by maxAgeMillis. The
     * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an expand.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.action.LOAD", null, this, Podcast_1606850564_bb626af160_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850564_bb626af160_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * The manager receives the playlist through its static setLoadedPlaylist holder, which must be
     * filled before the SAVE intent is sent, since only the file name travels in the intent.
     */
    private void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.action.SAVE", null, this, Podcast_1606850564_bb626af160_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850564_bb626af160_playlist.json");
        Podcast_1606850564_bb626af160_PlaylistManager.setLoadedPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Applies the mode to the service, to the playlist and to the REPEAT_MODE preference, which is
     * stored by enum name (for example "ALL_TRACKS"), then shows the message if there is one.
     * commit() writes synchronously on the calling thread.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    /**
     * Only the playlist is updated. Unlike repeat mode, the shuffle mode is neither pushed to the
     * service nor stored in preferences.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        showToast(message);
    }

    /**
     * One Toast instance is reused, so a quick second message replaces the text on screen instead
     * of queuing behind the first. Null or empty messages show nothing.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Publishes an empty placeholder playlist with this screen's id and modes, then asks the
     * manager to expand the four resource arrays and save the result. Completion arrives as
     * PLAYLIST_EXPANDED, or as ERROR with status ERROR_EXPANDING; both hide the refresh progress
     * shown at the end.
     */
    private void startPlaylistExpand() {
        Intent playlistIntent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1606850564_bb626af160_PlaylistManager.class);

        final Playlist.PlaylistBuilder preExpandBuilder = new Playlist.PlaylistBuilder(this);
        preExpandBuilder.id = "Podcast_1606850564_bb626af160/podcast_playlist_27";
        preExpandBuilder.source = Playlist.PlaylistSource.MANUAL;
        preExpandBuilder.shuffleMode = getShuffleMode();
        preExpandBuilder.repeatMode = Playlist.RepeatMode.OFF;
        preExpandBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160_Episode";
        Podcast_1606850564_bb626af160_PlaylistManager.setLoadedPlaylist(preExpandBuilder.build());

        playlistIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606850564_bb626af160_track_files);
        playlistIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606850564_bb626af160_track_titles);
        playlistIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606850564_bb626af160_track_descriptions);
        playlistIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606850564_bb626af160_track_types);
        playlistIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850564_bb626af160_playlist.json");
        // The manager saves the expanded result itself, which is why the EXPANDED handler does not
        // call savePlaylist.
        playlistIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(playlistIntent);

        showRefreshAction();

    }

    /**
     * Puts the playlist into the list, creating the adapter on first use, restores the saved
     * scroll position, and then handles any pending auto-play. It does nothing before onCreate has
     * found the RecyclerView.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            // The activity is passed three times: as context, as episode click listener and as
            // track context menu listener.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1606850564_bb626af160));
        }
        else {
            PlaylistAdapter myAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (myAdapter != null) {
                myAdapter.setPlaylist(playlist);
                if (cacheService != null) {
                    myAdapter.setCacheSnapshot(cacheService);
                }
            }
        }
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            // Auto-play starts only when the service is stopped, or paused on another playlist, so
            // it never interrupts playback or a pause of this playlist. Example: with the service
            // paused on this playlist, nothing plays, but autoPlayTrack still resets to -1.
            if (autoPlayTrack >= 0) {
                boolean isPlaylistCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistCurrentTrack)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                playFirstOnConnect = false;
            }
            else if (playFirstOnConnect) {
                boolean isPlaylistCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistCurrentTrack)) {
                    playTrack(0);
                }
                playFirstOnConnect = false;
            }
        }

    }

    /**
     * Yields SEQUENTIAL.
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
     * Reads the index saved by saveScrollPosition from this activity's private preferences,
     * defaulting to the first row.
     */
    private void restoreScrollPosition() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int index = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first completely visible row; -1, meaning no row is fully visible or the list is
     * empty, is stored as 0. The playlist's playback state name and current index are written
     * alongside it.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Play, pause and stop go to the service as start commands. Previous and next go to the
     * service when it plays this playlist; otherwise they only move the local current track and
     * redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Start playback
                if (audioService != null) {
                    // Play hands this playlist to the service and starts at its current index, or
                    // at 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                    int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", startIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                // Pause the current song
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                // Stop the player
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // If the current playlist is active, pass the request on to the service,
                // else move our own current track back.
                if (isCurrentPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // If the current playlist is active, pass the request on to the service,
                // else advance our own current track.
                if (isCurrentPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and confirms the new mode with a
                // toast.
                Playlist.ShuffleMode mode = playlist != null ? playlist.shuffleMode : getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(newMode, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(newMode, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing
                // playlist or mode counts as OFF, so the first tap then selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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

    // Brings the cache states of the playlist's items in line with the player and the storage.
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {}

        /**
         * Runs on a worker thread and copies both service references first, so a later change to
         * the fields cannot switch services partway through the loop. It returns true when any
         * status or persistence flag was changed. A persistent entry stays persistent only while
         * storage is available and its file exists; a non-persistent DOWNLOADED entry becomes
         * persistent when the file exists, and is otherwise reset to NONE.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            final AudioCacheService cacheService = Podcast_1606850564_bb626af160.this.cacheService;
            final AudioService audioService = Podcast_1606850564_bb626af160.this.audioService;
            boolean changed = false;
            if (playlist != null && cacheService != null) {
                int index;
                boolean isCurrentPlaylist;
                CacheItem.CacheState cacheState;
                // Storage availability and the auto-download setting are read once per run.
                boolean saveCache = StorageUtils.isStorageAvailable();
                boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
                if (audioService != null) {
                    isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    // When the service plays another playlist, the comparison item is
                    // AudioItem.empty(), so no row here counts as being played.
                    final AudioItem activeItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    final int trackCount = playlist.size();
                    // The loop stops early once the task is cancelled, as happens when
                    // startCacheSync launches a newer run.
                    for (index = 0; index < trackCount && !isCancelled(); ++index) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isTrackBeingPlayed = item.isSameAs(activeItem);
                            if (cacheService.containsItem(uri)) {
                                final CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.persistent) {
                                    // Example: a persistent entry whose file was deleted, or whose
                                    // storage is unavailable, loses its persistent flag and the
                                    // run reports a change.
                                    if (!(saveCache && isCachedFileAvailable(cacheService, cacheItem.fileName))) {
                                        cacheService.setPersistent(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A finished download is kept only when its file exists on
                                    // available storage; otherwise its state goes back to NONE.
                                    if (saveCache && isCachedFileAvailable(cacheService, cacheItem.fileName)) {
                                        cacheService.setPersistent(uri, true);
                                    }
                                    else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                cacheState = cacheItem.state;

                                // Resume queued downloads:
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    // Queued downloads resume only for remote, non-live tracks,
                                    // and only while auto-download is on.
                                    if (item.isRemote() && !item.isLiveStream()) {
                                        cacheService.startDownload(item.uri, false);
                                    }
                                }
                                else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark on a track the service is not
                                    // actually playing is out of date and becomes STOPPED.
                                    if (!isCurrentPlaylist || !isTrackBeingPlayed) {
                                        cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The track the service is actually on gets its live state: STREAMING
                            // or PLAYING while playing, PAUSED while paused. A stopped player
                            // leaves that track's state unchanged.
                            if (isCurrentPlaylist && isTrackBeingPlayed) {
                                if (audioService.isPlaying()) {
                                    cacheState = audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                    cacheService.setStatus(uri, cacheState);
                                    changed = true;
                                }
                                else if (audioService.isPaused()) {
                                    cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    } // for (index = 0...
                }
                else {
                    // Without an audio service only the persistence rules are applied, and
                    // playback marks are left untouched.
                    final int trackCount = playlist.size();
                    for (index = 0; index < trackCount && !isCancelled(); ++index) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            final String uri = item.uri;
                            if (cacheService.containsItem(uri)) {
                                final CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.persistent) {
                                    if (saveCache && isCachedFileAvailable(cacheService, cacheItem.fileName)) {
                                        // A persistent entry whose file is still present needs no
                                        // change and does not count as changed.
                                        continue;
                                    }
                                    cacheService.setPersistent(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (saveCache && isCachedFileAvailable(cacheService, cacheItem.fileName)) {
                                        cacheService.setPersistent(uri, true);
                                    }
                                    else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    } // for (index = 0...
                }
            } // if (playlist != null && cacheService != null)
            else if (playlist != null) {
                AudioCacheService service = cacheService;
            }
            return changed;
        }

        /**
         * Runs on the UI thread and redraws the list only when the run changed something and was
         * not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

    }

    /**
     * Handles cache broadcasts. STATUS_CHANGE redraws the rows; LOADED for either of this screen's
     * cache files runs the sync again and redraws; DELETED shows a toast only when the uri belongs
     * to this playlist; ERROR shows a toast for a non-empty message.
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
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (fileName != null) {
                    // Only the two files selected in onStart and in the connection callback
                    // trigger a sync, and loads of any other cache file are ignored.
                    final boolean matchesCacheFileName =
                        fileName.equals("audio_cache.dat") ||
                        fileName.equals("Podcast_1606850564_bb626af160_cache.dat");
                    if (matchesCacheFileName) {
                        startCacheSync();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1606850564_bb626af160.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1606850564_bb626af160.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles playlist manager broadcasts. LOADED and EXPANDED install the delivered playlist,
     * NOT_LOADED starts an expand, and an ERROR whose status is ERROR_EXPANDING hides the refresh
     * progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist field is replaced, so it compares against the
                // previous playlist. The new playlist goes to the service if the service has none
                // or holds the same playlist.
                boolean play = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager delivers the playlist through its static holder rather than in the
                // broadcast. A null there leaves the current playlist and the adapter unchanged.
                Playlist loadedPlaylist = Podcast_1606850564_bb626af160_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The defaults override the loaded modes: repeat OFF and the shuffle mode from
                    // getShuffleMode.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncPlaylist runs before the adapter refresh, so the carried-over current
                    // index and playback state are in place when the rows bind.
                    syncPlaylist(playlist);
                    refreshAdapter();
                    // The loaded playlist is written back to its file.
                    savePlaylist();
                    if (play) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Start expand.
                startPlaylistExpand();
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED, except that no save is requested because the
                // expand was started with SAVE_AFTER_EXPANDING. The refresh progress is hidden
                // even when no playlist was delivered.
                boolean play = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1606850564_bb626af160_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshAdapter();
                    if (play) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                hideRefreshAction();
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must be the name of a PlaylistStatus constant, since
                    // valueOf throws IllegalArgumentException for any other string. Only
                    // ERROR_EXPANDING hides the refresh progress.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Ignores every audio broadcast unless the service is playing this playlist. STATE_CHANGED
     * redraws the rows, POSITION_CHANGED moves the seek bar and time label when a seek bar is
     * attached, and ERROR writes the message into the title view through setStatusText.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistActive()) {
                return;
            }
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    if (currentTimeView == null) {
                        currentTimeView = findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(TimeFormatter.formatTime(seekPosition));
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                String errorMesage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMesage != null) {
                    setStatusText(errorMesage);
                }
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and isSamePlaylist matches the
     * service's playlist. It routes previous and next, and it filters the service's broadcasts.
     */
    private boolean isCurrentPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each call cancels the previous task and replaces the field with a new one, so onStop only
     * needs to cancel the one stored last.
     */
    private void startCacheSync() {
        // cancel(true) on the old run makes its loop stop at the next isCancelled check and
        // suppresses its list refresh in onPostExecute.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    /**
     * Resolves the file through the service's getFilePath and checks that it exists on disk. A
     * null service, or a null or empty file name, counts as unavailable.
     */
    private static boolean isCachedFileAvailable(AudioCacheService cacheService, String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Moves the playlist's current index. Then, if the adapter has an item at that index and the
     * service is known, it hands the playlist to the service and sends PLAY with the index and any
     * saved resume position. Because the item comes from the adapter, nothing plays before
     * refreshAdapter has created the adapter.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            final Intent intent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                // Resume from the saved position, if there is one.
                int savedPosition = cacheService.getProgress(item.uri);
                // A stored position of 0 is sent as SEEK_TO 0 as well; only negative values are
                // left out.
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            titleView = null;
            // If the binding has dropped, the service is bound again with the same intent, so
            // audioService is refreshed when the connection returns.
            if (!audioServiceBound) {
                audioServiceStarted = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Before API 23 there is no runtime grant for system settings, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    private boolean isWifiOnlyDevice() {
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks that external storage is mounted, that a playlist exists, that the index is valid and
     * that the item is not a live stream, then hands the item, the playlist folder and the
     * RingtoneManager type to SetRingtoneService. Each failed check shows a toast naming the
     * reason, and nothing is sent.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isWifiOnlyDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(setRingtoneIntent);
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(resId);
    }

    /**
     * Remembers the request and explains it in a dialog. On OK it opens the system screen for this
     * package's write-settings grant with request code 50, and onActivityResult then resumes the
     * pending request. Cancel, or dismissing the dialog, clears the pending values.
     */
    private void requestSettingsPermission(final int requestCode, final int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        final String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener positiveHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same listener serves OK and Cancel (see showPermissionRationale), so the
                // button is told apart by which.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        writeIntent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                        startActivityForResult(writeIntent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showPermissionRationale(message, positiveHandler, cancelHandler);
    }

    /**
     * Handles the return from the write-settings screen. If the grant is now present and a request
     * is pending, it continues to the storage check and the ringtone; otherwise the pending
     * request is dropped. Every code is then passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes 1, 2 and 3 are the ringtone action codes, reused as permission request codes so that
     * the result maps straight back to a ringtone type. A denial, or an empty result from an
     * interrupted request, does nothing. The pending values are cleared afterwards in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE. Without it, either a rationale dialog comes first (its OK
     * sends the request with pendingRequestCode) or the request is sent directly, and the pending
     * code and index stay set for onRequestPermissionsResult. With it, the ringtone is set at once
     * and the pending values are cleared; codes outside 1 to 3 do nothing.
     */
    private void setRingtoneWithPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        boolean needsToRequestPermission;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener positiveHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1606850564_bb626af160.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showPermissionRationale(message, positiveHandler, cancelHandler);
                needsToRequestPermission = true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                needsToRequestPermission = true;
            }
        } else {
            needsToRequestPermission = false;
            switch (requestCode) {
                case 1: {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
        }
        if (!needsToRequestPermission) {
            // Permission was already granted; the request is done.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Builds share text from an item and wraps it in the listening_to string. A null item gives
     * that string with an empty argument.
     */
    private String formatNowPlaying(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            String name   = item.title;
            if (name != null && name.length() > 0) {
                String album  = item.album;
                String artist = item.artist;
                String year   = item.date;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = (year != null && year.length() > 0);
                boolean needExtraInfo = hasArtist || hasAlbum || hasYear;
                if (needExtraInfo) {
                    // Details go in parentheses in the order artist, album, date, separated by
                    // commas. Example: title "Intro", artist "Host", album "Season 1" and no date
                    // give "Intro (Host, Season 1)".
                    String details = name + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date.
                            Date date = DateParser.parse(year);
                            details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasYear) {
                        Date date = DateParser.parse(year);
                        details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    name = details + ")";
                }
                // The uri follows the title part after a single space.
                nowPlaying = (name.length() > 0 ? name + " " : name) + item.uri;
            }
            else {
                // Without a title only the uri is used; with neither a title nor a uri, the
                // argument stays empty.
                final String webUrl = item.uri;
                if (webUrl != null && webUrl.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }

        // The result is always wrapped in the listening_to string.
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * Hands a newly loaded playlist to the audio service without losing the track it is on. A
     * service with no playlist simply receives the new one. A service holding a different playlist
     * is left alone. Otherwise the current index is carried across where possible, the playback
     * state is copied, and the new playlist is installed.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }
        final Playlist oldPlaylist = audioService.getPlaylist();
        if (oldPlaylist != null) {
            Playlist.prepare();
            // Both callers assign the new playlist to the field first, so this asks whether the
            // service already holds that same object; if it does, no index needs carrying over.
            if (!oldPlaylist.isSameInstance(playlist)) {
                // A service playlist with a different identity is kept, and the new playlist is
                // not handed over.
                if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }
                int newIndex = oldPlaylist.getCurrentIndex();
                // The service's own index is used only while it still points at the item being
                // played; otherwise the item is searched for in the new playlist, first as an item
                // and then by uri. Example: the service's playlist says index 4 but its current
                // item differs, so the item is found at, say, index 3 of the new list, and 3 is
                // set.
                if (newIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                    AudioItem oldItem = audioService.getCurrentItem();
                    if (oldItem != null) {
                        newIndex = newPlaylist.indexOf(oldItem);
                        if (newIndex == -1) {
                            newIndex = newPlaylist.indexOfUri(oldItem.uri);
                        }
                    }
                    else {
                        newIndex = -1;
                    }
                }
                if (newPlaylist.isValidIndex(newIndex)) {
                    newPlaylist.setCurrentIndex(newIndex);
                }
            }
            // The new playlist takes the service's playback state, which onCreateTrackContextMenu
            // reads for its play, pause and stop entries.
            newPlaylist.playbackState = audioService.getPlaybackState();
        }
        // The service always ends up holding the new playlist when it had none before.
        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 2;
    }

    /**
     * Remembers the text for onSaveInstanceState and writes it into the track title view. The view
     * is looked up once and kept until onStop or playTrack clears the reference.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(statusText);
        }
    }

    /**
     * lastFailedUrl holds the url of a stream whose lookup came back empty, so that stream is not
     * queried again. A null url never counts as new.
     */
    private boolean isNotFailedUrl(String url) {
        return url != null && !url.equals(lastFailedUrl);
    }

    /**
     * Runs on every showDialog. For id 2 it copies the trackInfo* fields into the dialog and hides
     * each section, with its heading and divider, when its text is null or empty. For id 3 it
     * starts the lookup for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {

                // The dialog is filled only while it is meant to be showing and its view was
                // inflated in onCreateDialog.
                if (showingTrackInfo && trackInfoView != null) {
                    final TextView titleText = trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A missing title shows the no-title string.
                        titleText.setText((trackInfoTitle == null || trackInfoTitle.length() == 0) ? getString(R.string.track_has_no_title) : trackInfoTitle);
                    }

                    View artistSeparator = trackInfoView.findViewById(R.id.artist_heading);
                    View artistSeparatorLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.GONE);
                        }
                        if (artistSeparatorLine != null) {
                            artistSeparatorLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.VISIBLE);
                        }
                        if (artistSeparatorLine != null) {
                            artistSeparatorLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }

                    View albumSeparator = trackInfoView.findViewById(R.id.album_heading);
                    View albumSeparatorline = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.GONE);
                        }
                        if (albumSeparatorline != null) {
                            albumSeparatorline.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.VISIBLE);
                        }
                        if (albumSeparatorline != null) {
                            albumSeparatorline.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }

                    View yearSeparator = trackInfoView.findViewById(R.id.year_heading);
                    View yearSeparatorLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() == 0) {
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.GONE);
                        }
                        if (yearSeparatorLine != null) {
                            yearSeparatorLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.VISIBLE);
                        }
                        if (yearSeparatorLine != null) {
                            yearSeparatorLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }

                    View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastSeparatorLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.GONE);
                        }
                        if (shoutcastSeparatorLine != null) {
                            shoutcastSeparatorLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastSeparatorLine != null) {
                            shoutcastSeparatorLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }

                    View descriptionSeparator = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionSeparatorline = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.GONE);
                        }
                        if (descriptionSeparatorline != null) {
                            descriptionSeparatorline.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.VISIBLE);
                        }
                        if (descriptionSeparatorline != null) {
                            descriptionSeparatorline.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so that it runs after the new text is laid
                                // out; scrolling right away would be limited by the old content
                                // height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            }
            case 3: {

                // Start looking up the info of the pending track.
                final AudioItem trackInfoItem = pendingTrackInfoItem;
                if (trackInfoItem != null) {
                    // Live streams use the stream-info lookup unless this url has come back empty
                    // before. In that case the dialog opens at once with empty server info.
                    if (trackInfoItem.isLiveStream()) {
                        if (isNotFailedUrl(trackInfoItem.uri)) {
                            pendingTrackInfoItem = trackInfoItem;
                            LiveStreamInfoTask.ShoutcastInfoListener listener = new TrackInfoDownloadListener(this, trackInfoItem);
                            LiveStreamInfoTask shoutcastTask = new LiveStreamInfoTask(listener);
                            trackInfoTask = shoutcastTask;
                            shoutcastTask.execute(new String[]{trackInfoItem.uri});
                        } else {
                            showTrackInfo(trackInfoItem, ShoutcastInfo.empty());
                        }
                        break;
                    }

                    pendingTrackInfoItem = trackInfoItem;
                    TrackInfoCallback infoListener = new TrackInfoShowCallback(this, trackInfoItem);

                    // Bundled assets are read through a file descriptor from the app's assets, at
                    // folder/uri when the playlist has a folder. Example: folder "audio" with uri
                    // "ep1.mp3" gives "audio/ep1.mp3", while a missing or empty folder gives
                    // "ep1.mp3".
                    if (trackInfoItem.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(infoListener);
                        trackInfoTask = infoTask;
                        try {
                            String fileName = trackInfoItem.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + fileName : fileName;
                            infoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        }
                        catch (IOException exception) {
                            // If the asset cannot be opened, the lookup is abandoned and a
                            // ShowTrackInfoRunnable for the item is posted instead.
                            exception.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, trackInfoItem));
                            }
                        }
                        break;
                    }

                    // Every other track, remote files included, goes to StreamInfoTask with its
                    // uri.
                    StreamInfoTask infoTask = new StreamInfoTask(infoListener);
                    trackInfoTask = infoTask;
                    infoTask.execute(new String[]{trackInfoItem.uri});
                }
                else {
                    // Without a pending item, an error runnable is posted instead of a lookup.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable(this));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates each dialog once per id, while onPrepareDialog fills it on every show. Id 2 inflates
     * trackInfoView, which onPrepareDialog and onSaveInstanceState read, and closing it by OK or
     * cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showingTrackInfo = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;

                    }
                })
                .create();
                break;
            }
            case 3: {
                // Indeterminate progress for the lookup. Cancelling it cancels the task, forgets
                // the pending item and removes the dialog, so the next lookup builds a new one.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }

                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The result target for lookups. It clears the task and the pending item at once, then posts
     * to the handler, so removing the progress dialog and opening dialog 2 run on the thread that
     * created the handler, the activity's main thread, whatever thread reports the result.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, shoutcastInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNotFailedUrl(item.uri);
                }
            });
        }
    }

    // Fills the track info fields from the item and, for live streams, the server's status.
    private void fillTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        String statusMessage;
        // The server info is compared with ShoutcastInfo.empty() by reference; only real server
        // info adds the server title and the status lines.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String linefeed = System.getProperty("line.separator");
            // Example: item title "Radio" with server title "Live Mix" gives "Radio", two line
            // breaks, then "Live Mix"; an empty server title keeps just "Radio".
            trackInfoTitle = shoutcastInfo.getServerTitle().length() > 0 ? item.title + linefeed + linefeed + shoutcastInfo.getServerTitle() : item.title;
            // A status of 0 reads as offline, and any other value as online.
            statusMessage = getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            statusMessage += linefeed + getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners);
            statusMessage += linefeed + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners);
            statusMessage += linefeed + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners);
            statusMessage += linefeed + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
        }
        else {
            trackInfoTitle = item.title;
            statusMessage = "";
        }

        trackInfoShoutcast = statusMessage;
        // Artist, album and year are cleared, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One click listener serves both buttons, and the cancel listener covers the back key and taps
     * outside the dialog.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener positiveHandler, DialogInterface.OnCancelListener cancelHandler) {
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, positiveHandler)
        .setNegativeButton(android.R.string.cancel, positiveHandler)
        .setOnCancelListener(cancelHandler)
        .create()
        .show();
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it sets
     * progressWhenReady, so onCreateOptionsMenu expands the item later.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh action view if present, and always clears any deferred request to show
     * it.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Each tick flips currentTimeView between visible and invisible; nothing happens while the
     * view has not been looked up yet.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Copies the service's position to the seek bar and the time label, where -1 means no position
     * and shows "0:00". It reschedules itself every 1000 ms through the seek bar only while
     * playing, so it stops on its own once playback pauses or stops, or once the service or the
     * seek bar is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar == null) {
                return;
            }

            final int position = audioService.getPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                if (currentTimeView == null) {
                    currentTimeView = findViewById(R.id.time_current);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(TimeFormatter.formatTime(position));
                }
            }
            else {
                seekBar.setProgress(position);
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
    };
}
