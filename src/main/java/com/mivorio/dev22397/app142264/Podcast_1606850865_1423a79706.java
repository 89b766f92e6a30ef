/*
 * Shows a podcast episode list and drives playback and downloads for it by sending intents to
 * AudioService and AudioCacheService. Both services are bound in onStart and released in onStop,
 * together with four local broadcast receivers. The playlist is built straight from resource
 * arrays or, when those describe an expandable list, loaded or expanded by the playlist manager
 * service; its PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts install the result and reconcile
 * it with what AudioService is playing. A background CacheRefreshTask, started when a service
 * connects and when cache files load, aligns cache entry states with playback and storage. Row
 * long-presses build a context menu whose group id names the action and whose item id is the track
 * position, and track info is fetched by a task behind a progress dialog before a second managed
 * dialog shows it.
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
 * refreshList hands this activity to the PlaylistAdapter constructor for its listener arguments,
 * so row taps arrive in onEpisodeClick and row long-presses in onCreateTrackContextMenu, while
 * onClick handles views by id.
 */
public class Podcast_1606850865_1423a79706 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {
    private static final String ACTIVITY_NAME = "Podcast_1606850865_1423a79706";
    private static final String ACTIVITY_TITLE = "Podcast";
    /**
     * Named preferences file that setRepeatMode writes the REPEAT_MODE key into; the scroll
     * position and player state go to getPreferences instead, a file private to this activity.
     */
    private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.SoundBoardActivity";
    /**
     * Both names start with ACTIVITY_NAME, so each activity of this kind keeps its own playlist
     * JSON and cache file; PLAYLIST_FILENAME is the file the manager service loads, saves and
     * expands into.
     */
    private static final String PLAYLIST_FILENAME = ACTIVITY_NAME + "_playlist.json";
    private static final String CACHE_FILENAME = ACTIVITY_NAME + "_cache.dat";
    /**
     * Unlike the two names above, this one carries no activity prefix. Each bind or onStart
     * selects it and then preloads CACHE_FILENAME, and a LOADED broadcast for either name restarts
     * the cache refresh.
     */
    private static final String INCREMENTAL_CACHE_FILENAME = "audio_cache.dat";
    /**
     * Codes 1 to 3 serve both as ActivityCompat permission request codes and as ringtone type
     * selectors: setRingtoneAfterPermission and onRequestPermissionsResult map 1 to TYPE_RINGTONE,
     * 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM.
     */
    private static final int REQUEST_PERMISSION_RINGTONE = 1;
    private static final int REQUEST_PERMISSION_NOTIFICATION = 2;
    private static final int REQUEST_PERMISSION_ALARM = 3;
    /**
     * startActivityForResult code for the system write-settings screen; onActivityResult re-checks
     * canWriteSettings when that screen returns.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Managed-dialog ids for showDialog, onCreateDialog, onPrepareDialog and removeDialog: 2 is
     * the info dialog, 3 the indeterminate progress dialog shown while info is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * When false, onCreateTrackContextMenu leaves out the Download and Download-and-play entries.
     * Being static, it is shared by every instance of the activity.
     */
    private static boolean cacheActionsEnabled = true;
    private static ParentChecker parentChecker = new ParentChecker();
    /**
     * Last text passed to setTrackTitle; onSaveInstanceState stores it under StatusText and
     * onCreate puts it back on the title view.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * audioCacheBinding is raised as soon as bindService is called and audioCacheBound once the
     * connection arrives; onStart checks both so no second bind starts while one is in flight, and
     * onStop resets both.
     */
    private boolean audioCacheBound;
    private boolean audioCacheBinding;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheRefreshTask cacheRefreshTask;
    private View trackInfoView;
    /**
     * The trackInfo fields hold what the info dialog shows: showTrackInfo fills them,
     * onPrepareDialog copies them into the view, and onSaveInstanceState and onCreate carry them
     * across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingItem is the track whose info is being fetched and pendingTask the task fetching it.
     * Both are cleared when showTrackInfo runs, when the progress dialog is cancelled with a task
     * running, and in onDestroy; a non-null pendingItem is saved under GettingTrackInfo.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Compared against a live stream's uri before its shoutcast data is fetched; volatile, so a
     * write made on another thread is visible to the UI thread.
     */
    volatile String lastFailedUrl;
    /**
     * True when the resource arrays describe a playlist the manager service must expand; it
     * selects the load and save paths in onCreate, onStop and onRestart and is saved as
     * PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to be played once a playlist and the service are both there; refreshList
     * and the service connection clear it after acting on it.
     */
    private boolean autoPlayPending;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * True when showRefreshSpinner ran before the refresh menu item existed; onCreateOptionsMenu
     * then expands the item. Saved as StartProgressWhenActionReady.
     */
    private boolean progressActive;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
     * playlists, and it is saved as NeedRefreshAction.
     */
    private boolean refreshNeeded;
    /**
     * True while the info dialog is meant to be open; the dialog's OK and cancel listeners clear
     * it.
     */
    boolean trackInfoShowing;
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView titleView;
    private int toolbarColor;
    /**
     * -1 means not resolved yet; onCreate asks ThemeHelper once, and the share paths use the
     * resolved id for their app-title fallback.
     */
    int titleId = -1;
    /**
     * Request code and track index of a ringtone request waiting on a permission answer; -1 in
     * these fields means nothing is parked.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionItem = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the toast on screen
     * instead of queuing another.
     */
    private Toast toast = null;
    private int savedPositionDefault = -536870913;
    private int savedPositionDefaultAlt = -536870913;
    private boolean audioServiceBound = false;
    private boolean serviceBindPending = false;
    private boolean ringtoneRationaleShown = false;
    private boolean notificationRationaleShown = false;
    private boolean alarmRationaleShown = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. It takes precedence over
     * autoPlayPending and is reset to -1 after one attempt.
     */
    private int autoPlayTrack = -1;


    /**
     * Opens the episode detail activity for a tapped row; negative indexes are ignored. The intent
     * carries only TRACK_INDEX, and the playlist itself goes through the manager's static
     * current-playlist slot. CLEAR_TOP closes any activities above an existing detail instance in
     * the task, and the launch is routed through AdManager rather than startActivity.
     */
    @Override
    public final void onEpisodeClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1606850865_1423a79706_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1606850865_1423a79706_PlaylistManager.setCurrentPlaylist(this.playlist);
        AdManager.launch(this, new ActivityLaunchRequest(this, intent));
    }

    /**
     * Callers should pass a fresh requestCode so that earlier PendingIntents for the same action
     * keep their own extras.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds the PLAY intent attached to a download-and-play request. Player type is fixed at 2,
     * the playlist id is added only for a non-null playlist and the title only when non-empty. A
     * second PendingIntent, wrapping the manager's load intent for PLAYLIST_FILENAME, is nested
     * under PLAYLIST_LOAD_INTENT with its own request code from RequestCodes.next().
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606850865_1423a79706_PlaylistManager.getActionPrefix());

        if (title != null && !title.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1606850865_1423a79706_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        int requestCode = RequestCodes.next();
        PendingIntent loadPendingIntent = PendingIntent.getService(context, requestCode, loadIntent, 0);
        playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

        return playIntent;
    }

    /**
     * Connection for AudioService. On connect it reconciles playlists: if the service has none or
     * an empty one, it takes the activity's; if it already holds the same playlist, the activity
     * adopts the service's instance and gives it to the adapter. A different non-empty playlist in
     * the service is left alone. Then a cache refresh starts and any pending auto-play runs.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The null check below covers a null from serviceReference.get(). audioServiceBound is set
            // to true either way.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioServiceBound = true;
            // Without a playlist or with a null service nothing is reconciled and no auto-play
            // happens; the options menu is still invalidated below.
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else if (playlist.isSamePlaylist(audioServicePlaylist)) {
                    playlist = audioServicePlaylist;
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioServicePlaylist);
                    }
                }
                startCacheRefresh();
                // An explicit AutoPlayTrack index wins over autoPlayPending, and both are cleared
                // after this one attempt.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The goto_current_track entry depends on the service's playlist, so the menu is
            // rebuilt once the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is reset here; audioService keeps its reference until onDestroy
            // sets it to null.
            audioServiceBound = false;
        }
    };
    /**
     * Connection for AudioCacheService. The incremental cache file is selected before the
     * activity's own file is preloaded, the audio service is marked active when it plays this
     * playlist, the adapter gets the cache service as its CacheSnapshot, and a cache refresh
     * starts.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            audioCacheBound = true;

            audioCacheService.selectFile(INCREMENTAL_CACHE_FILENAME);
            audioCacheService.preload(CACHE_FILENAME);
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(audioCacheService);
            }
            startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The adapter stops reading the cache on disconnect; audioCacheService itself stays
            // set until onStop clears it.
            audioCacheBound = false;
            cacheListener = null;

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) adapter.setCacheSnapshot(null);
        }
    };
    /**
     * Each run flips currentTimeView between visible and invisible: blinkVisible is applied first
     * and then negated, so starting from false the runs go hide, show, hide. Runs do nothing until
     * the time view has been looked up.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Copies the service position into the seek bar and the time label, then re-posts itself one
     * second later while the service reports playing, so it stops once playback pauses or stops. A
     * position of -1 shows 0:00 and is still passed to the bar. Nothing runs without a service or
     * a seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.formatTime(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share line for an item. With a title, the details go in parentheses in the order
     * album, artist, date, comma-joined, then a space and the uri: title Ep 5, album Shows, no
     * artist and a year gives Ep 5 (Shows, D) uri, where D is the abbreviated date. A title with
     * no details gives Ep 5 uri. Without a title only the uri is used, and a null item or blank
     * uri leaves the text empty. The result is always wrapped in listening_to.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasYear) {
                            // The year field goes through DateParser and is shown as an
                            // abbreviated formatted date, not as the raw text.
                            Date date = DateParser.parse(year);
                            title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        title = title + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = title + ")";
                }
                if (title.length() > 0) title = title + " ";
                title = title + item.uri;
                text = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                        text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Only the write-settings screen is handled here. If access now holds and a ringtone request
     * is parked, the flow continues into the storage-permission step with the same code and track;
     * otherwise the parked request is dropped. Every result also reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingPermissionRequest != -1 && pendingPermissionItem != -1) {
                        setRingtoneAfterPermission(pendingPermissionRequest, pendingPermissionItem);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingPermissionItem = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Second step of setting a ringtone, reached once write-settings access holds. The request is
     * parked in the pending fields first, so the permission callbacks can find the track. Without
     * storage permission it either shows a rationale dialog whose OK requests it, or requests it
     * directly, and onRequestPermissionsResult finishes the job. With permission it calls
     * setRingtone for the type mapped from the code and clears the parked request.
     */
    private void setRingtoneAfterPermission(int requestCode, final int trackIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingPermissionItem = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The default branch is written first but matches only values
                                // other than the two buttons; BUTTON_NEGATIVE falls out of the
                                // switch into the clearing lines, so only OK keeps the request
                                // parked.
                                switch (which) {
                                    default:

                                        pendingPermissionRequest = -1;
                                        pendingPermissionItem = -1;
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:

                                        // Uses the parked field as the request code, so
                                        // onRequestPermissionsResult receives the code stored when
                                        // the dialog opened.
                                        ActivityCompat.requestPermissions(Podcast_1606850865_1423a79706.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                }
                                pendingPermissionRequest = -1;
                                pendingPermissionItem = -1;
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionRequest = -1;
                                pendingPermissionItem = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case REQUEST_PERMISSION_RINGTONE:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_PERMISSION_NOTIFICATION:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_PERMISSION_ALARM:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionRequest = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Asks the manager service to load PLAYLIST_FILENAME, passing maxAgeMillisecs along: onCreate
     * sends 0 when track info was showing or being fetched and 86400000, which is 24 hours,
     * otherwise, and onRestart sends 24 hours. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, where the latter triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.action.LOAD", null, this, Podcast_1606850865_1423a79706_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Ends a fetch by filling the info fields and opening the info dialog. The pending task and
     * item are cleared at once, and the rest is posted to the handler so the dialog work runs on
     * the UI thread whatever thread calls this. The progress dialog is removed before the info
     * dialog is shown.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    String shoutcast = "";
                    String lines = System.getProperty("line.separator");
                    // Shoutcast details are built only for a non-empty info: a non-blank server
                    // title is added under the track title after two line separators, and five
                    // lines report online state (a nonzero status selects the online string),
                    // current and unique listeners, peak, maximum and bitrate.
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        if (shoutcastInfo.getServerTitle().length() > 0) {
                            trackInfoTitle = item.title + lines + lines + shoutcastInfo.getServerTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        shoutcast = getString(shoutcastInfo.status != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline) + lines;
                        shoutcast += getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + lines;
                        shoutcast += getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + lines;
                        shoutcast += getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + lines;
                        shoutcast += getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);

                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked, so onPrepareDialog hides those sections
                    // for every track shown through here.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A dialog opened from here starts at the top; only one restored after
                    // recreation gets the saved scroll offset.
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNotFailedUrl(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service and to the local playlist, whichever exist, stores its
     * enum name under REPEAT_MODE with a synchronous commit, and shows the message. Menu
     * selections pass null, so they change the mode without a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        showToast(message);

    }

    /**
     * Changes only the local playlist's shuffle mode; unlike setRepeatMode it neither calls the
     * service nor writes a preference. A null message shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        showToast(message);
    }

    /**
     * Ignores null or empty messages. The Toast is created on first use with empty text and
     * afterwards only has its text replaced, so repeated taps update one toast.
     */
    private void showToast(String message) {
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

    /**
     * OK and Cancel share one click listener, which tells them apart by its which argument;
     * dismissing with back or an outside touch goes to cancelListener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * True only when the service exists, the name is non-empty and the path the service resolves
     * for it exists on disk; CacheRefreshTask uses it to decide whether an entry may stay
     * persistent.
     */
    private static boolean isCachedFileLocal(AudioCacheService audioCacheService, String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * A null uri never differs. While lastFailedUrl is null, any non-null uri does.
     */
    private boolean isNotFailedUrl(String uri) {
        return (uri != null) && (!uri.equals(this.lastFailedUrl));
    }

    /**
     * First step of a ringtone request when the app cannot write system settings. The request is
     * parked and a dialog explains the need; OK opens the system screen for this package with
     * REQUEST_WRITE_SETTINGS, and its result resumes in onActivityResult. Cancel, back or any
     * other button drops the parked request.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingPermissionItem = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionItem = -1;
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingPermissionItem = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                        }
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionRequest = -1;
                        pendingPermissionItem = -1;
                    }
                }
        );
    }

    // Keeps the service's current track when the reloaded playlist is the one it plays.
    private void setCurrentPlaylistState(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When the service holds no playlist,
        // the new one is handed over directly with no index or state copied.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service still holds the activity's current object, index matching is
                // skipped but the playback state is still copied. For another object, a playlist
                // that is not the same one ends the method here and leaves the service untouched.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Starts from the service list's index. Example: the cursor is 3, but item 3
                    // is not what the service is playing; its current item X is then searched in
                    // the new list, first as an item and then by uri, and if found at 5, 5 becomes
                    // the new list's index.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // When isValidIndex rejects the index, the new list keeps its own current
                    // index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            // Every path that gets this far gives the service the new playlist and player type 2.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    /**
     * The text is stored first so it survives recreation even when no title view exists; the view
     * is looked up lazily, and playTrack and onStop drop the cached view.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) titleView = findViewById(R.id.track_title);

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Starts playback of one row. The local cursor moves first, then the item is read from the
     * adapter, so nothing plays without an adapter or a service. The service gets this playlist,
     * player type 2 and the active state before the PLAY intent, which carries the index and, when
     * the cache has a saved progress of 0 or more for the uri, a SEEK_TO of that value; a progress
     * of -1 adds no seek.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = null;
        if (playlistAdapter != null) {
            item = (AudioItem) playlistAdapter.getItem(index);
        }
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setActive(true);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
            if (this.audioCacheService != null) {
                int progress = this.audioCacheService.getProgress(item.uri);
                if (progress >= 0) {
                    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                }
            }
            startService(playIntent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            this.titleView = null;
            // When not yet bound, the service is also bound through the play intent and the
            // pending flag is raised, which onStart checks before its own bind.
            if (!this.audioServiceBound) {
                this.serviceBindPending = true;
                bindService(playIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Lazily finds the time label; onStop clears titleView and seekBar but not this cached view.
     */
    private void setCurrentTimeText(String currentTimeText) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * Repeat mode the playlist manager results get: OFF, without reading the REPEAT_MODE
     * preference.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606850865_1423a79706_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TITLE;
    }

    /**
     * Final step of a ringtone request, checked in order: external storage must be mounted, a
     * playlist must exist, the index must be valid, the item must not be a live stream, and a
     * plain ringtone needs a phone radio, a check notification and alarm sounds skip. On success
     * SetRingtoneService gets the item, the playlist folder and the type, and its answer arrives
     * as a local broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        String message;
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex))
                    item = this.playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.isLiveStream()) {
                        message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if ((!hasCellularNetwork()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", item);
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
        } else {
            message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException, e.g. TYPE_ALL gives Invalid type: 7.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int stringId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(stringId);
    }

    /**
     * Yields podcast_event; the analytics points in this class call it and discard the result.
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the manager service to rebuild the playlist from the four resource arrays and save it
     * to PLAYLIST_FILENAME afterwards. Before the intent goes out, a bare playlist with this
     * screen's id, MANUAL source, the current shuffle order, repeat OFF and the episode class is
     * placed in the manager's current-playlist slot; the intent itself carries only resource ids,
     * the file name and the save flag. The spinner stays up until PLAYLIST_EXPANDED, an
     * ERROR_EXPANDING status or onStop hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1606850865_1423a79706_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = ACTIVITY_NAME + "/podcast_playlist_30";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706_Episode";
        Podcast_1606850865_1423a79706_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606850865_1423a79706_track_files);

        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606850865_1423a79706_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606850865_1423a79706_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606850865_1423a79706_track_types);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }

    /**
     * Shows the current playlist: the first call creates the adapter with the row layout and the
     * cache service as snapshot, later calls swap in the playlist and, when bound, the snapshot.
     * The scroll position is restored each time. Auto-play then needs both playlist and service
     * and plays only if the service is stopped or is paused on another playlist, so a session of
     * this list is not restarted.
     */
    private void refreshList() {
        boolean playing;
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1606850865_1423a79706)
            );
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
                if (this.audioCacheService != null) {
                    adapter.setCacheSnapshot(this.audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        if (this.playlist == null || this.audioService == null) return;
        // The explicit index is consumed even when playback is skipped, so it is tried only once.
        if (this.autoPlayTrack >= 0) {
            playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || (this.audioService.isPaused() && !playing)) {
                playTrack(this.autoPlayTrack);
            }
            this.autoPlayTrack = -1;
        } else {
            if (!this.autoPlayPending) {
                return;
            }
            playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || (this.audioService.isPaused() && !playing)) {
                playTrack(0);
            }
        }
        this.autoPlayPending = false;
    }


    /**
     * getPreferences(MODE_PRIVATE) is private to this activity. With nothing saved, the list scrolls to
     * position 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row (0 when the layout manager reports -1 because none is
     * fully visible) and, with a playlist, its playback state name and current index, all in this
     * activity's private preferences. Nothing is stored without a layout manager. onPause and the
     * refresh menu call it.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) index = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", index);
                    Playlist currentPlaylist = this.playlist;
                    if (currentPlaylist != null) {
                        edit.putString("playerState", currentPlaylist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }

    }

    /**
     * True only when both exist and the service's playlist is the same playlist as this one; prev,
     * next, goto and the service receiver use this to decide whether playback concerns this
     * screen.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Yields SEQUENTIAL, the value mode is given first.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                AudioService audioService = this.audioService;
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Starts a new CacheRefreshTask on each call and keeps only the latest in the field, which is
     * the one onStop cancels.
     */
    private void startCacheRefresh() {
        this.cacheRefreshTask = new CacheRefreshTask();
        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.execute();
        }
    }

    /**
     * Sets up the list, restores dialog, status and refresh state from the bundle, reads
     * AutoPlayTrack from the intent, then obtains a playlist. If the manager service is idle, an
     * expandable playlist is requested from it while a fixed one is built from the resource arrays
     * and shown at once. If the manager is busy, its result broadcast delivers the playlist later;
     * on a fresh start expandability is computed here, and the spinner is shown while expanding.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1606850865_1423a79706_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // titleId is resolved only once, while it still holds -1.
        if (this.titleId == -1) {
            this.titleId = ThemeHelper.getTitleId(this);
        }
        boolean showingTrackInfo = false;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.trackInfoShowing = showingTrackInfo;
            // Key names are used as they stand; onSaveInstanceState writes the same keys.
            this.lastFailedUrl = bundle.getString("LastBad7Html");
            this.pendingItem = bundle.getParcelable("GettingTrackInfo");
            // An interrupted info fetch counts as showing info, so the reload below asks for max
            // age 0.
            if (this.pendingItem != null) {
                showingTrackInfo = true;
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
                setTrackTitle(this.statusText);
            }
            this.progressActive = bundle.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // autoPlayPending starts false on every creation, so from here only AutoPlayTrack can
        // trigger auto-play.
        this.autoPlayPending = false;
        if (!Podcast_1606850865_1423a79706_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1606850865_1423a79706_track_types,
                    R.array.Podcast_1606850865_1423a79706_track_files);
            if (this.playlistExpandable) {
                // Keeps the refresh item in the options menu for lists the manager expands.
                this.refreshNeeded = true;
                loadPlaylist(this.trackInfoShowing || showingTrackInfo ? 0L : 86400000L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = ACTIVITY_NAME + "/podcast_playlist_30";
                builder = builder.fromResources(this, R.array.Podcast_1606850865_1423a79706_track_files, R.array.Podcast_1606850865_1423a79706_track_titles,
                        R.array.Podcast_1606850865_1423a79706_track_descriptions, R.array.Podcast_1606850865_1423a79706_track_types);
                builder.source = Playlist.PlaylistSource.MANUAL;
                builder.shuffleMode = getPlaybackOrder();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706_Episode";
                this.playlist = builder.build();
                refreshList();
            }
        } else {
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1606850865_1423a79706_track_types,
                        R.array.Podcast_1606850865_1423a79706_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Podcast_1606850865_1423a79706_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * A swatch of -1 leaves toolbarColor as it was.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int swatchTextColor) {
        if (swatch != -1) {
            this.toolbarColor = swatch;
        }
    }

    /**
     * Creates each managed dialog once; later showDialog calls reuse it until removeDialog. The
     * info dialog keeps its inflated view in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach its fields, and OK and cancel both mark it closed. Cancelling
     * the progress dialog with a task pending interrupts that task, clears the fetch state and
     * removes the dialog, so the next fetch builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:

                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                trackInfoShowing = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                trackInfoShowing = false;
                            }
                        }).create();
            case DIALOG_GET_TRACK_INFO:
                dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                return dialog;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Shows or hides one section of the info dialog. Heading, divider and text share one
     * visibility, so a null or empty value sets all three to GONE. The text is only replaced when
     * a value exists, which leaves a hidden text view holding earlier content. Null views are
     * skipped.
     */
    private static void showInfoSection(View heading, View line, TextView text, String value) {
        boolean hasValue = value != null && value.length() > 0;
        int visibility = hasValue ? View.VISIBLE : View.GONE;
        if (heading != null) {
            heading.setVisibility(visibility);
        }
        if (line != null) {
            line.setVisibility(visibility);
        }
        if (text != null) {
            if (hasValue) {
                text.setText(value);
            }
            text.setVisibility(visibility);
        }
    }

    /**
     * Runs before each display of a managed dialog. For the info dialog it copies the fields into
     * the view; for the progress dialog it starts the fetch for pendingItem, picking the task by
     * item kind: live stream, asset, or remote uri.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fields are applied only while trackInfoShowing; a missing or empty title shows
            // track_has_no_title.
            if (trackInfoShowing && trackInfoView != null) {
                TextView titleText = trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                showInfoSection(trackInfoView.findViewById(R.id.artist_heading), trackInfoView.findViewById(R.id.artist_line),
                        (TextView) trackInfoView.findViewById(R.id.artist_text), trackInfoArtist);
                showInfoSection(trackInfoView.findViewById(R.id.album_heading), trackInfoView.findViewById(R.id.album_line),
                        (TextView) trackInfoView.findViewById(R.id.album_text), trackInfoAlbum);
                showInfoSection(trackInfoView.findViewById(R.id.year_heading), trackInfoView.findViewById(R.id.year_line),
                        (TextView) trackInfoView.findViewById(R.id.year_text), trackInfoYear);
                showInfoSection(trackInfoView.findViewById(R.id.shoutcast_heading), trackInfoView.findViewById(R.id.shoutcast_line),
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text), trackInfoShoutcast);
                TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                showInfoSection(trackInfoView.findViewById(R.id.description_heading), trackInfoView.findViewById(R.id.description_line),
                        descriptionText, trackInfoDescription);
                // Scrolling is posted so it runs after the dialog has laid out its content, and it
                // is done only when a description section is shown.
                if (trackInfoDescription != null && trackInfoDescription.length() > 0 && descriptionText != null) {
                    final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // A live stream fetches shoutcast data unless its uri equals lastFailedUrl. For a
                // matching uri, the info opens at once with no shoutcast section.
                if (item.isLiveStream()) {
                    if (isNotFailedUrl(item.uri)) {
                        this.pendingItem = item;
                        LiveStreamInfoTask liveTask = new LiveStreamInfoTask(new Podcast_1606850865_1423a79706_ShoutcastInfoListener(this, item));
                        pendingTask = liveTask;
                        liveTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                // Asset and remote items share one callback wrapper built from this activity and
                // the item; pendingItem is kept set while the task runs so onSaveInstanceState can
                // store it.
                this.pendingItem = item;
                TrackInfoCallback listener = new Podcast_1606850865_1423a79706_TrackInfoCallback(this, item);
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    pendingTask = assetTask;
                    try {
                        String uri = item.uri;
                        // The asset path gets the playlist folder as prefix when it is non-empty:
                        // folder audio and uri ep1.mp3 open audio/ep1.mp3, while no folder opens
                        // ep1.mp3 as is.
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Podcast_1606850865_1423a79706_EmptyTrackInfoRunnable(this, item));
                        }
                        return;
                    }
                }
                StreamInfoTask remoteTask = new StreamInfoTask(listener);
                pendingTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
                return;
            }
            // Without a pending item there is nothing to fetch, and an error runnable is posted
            // instead.
            if (handler != null) {
                handler.post(new Podcast_1606850865_1423a79706_TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Reads the player type setting and connects to both services and all four receivers. Each
     * bind or registration is guarded by its own flag or null field, so repeated onStart calls do
     * not double up, and onStop undoes each one. The audio service is only bound, with a START
     * action and player type 2.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBindPending is raised before bindService and cleared only in onStop; playTrack
        // raises it too when it binds.
        if (!this.audioServiceBound && !this.serviceBindPending) {
            this.serviceBindPending = true;
            Intent audioServiceIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(audioServiceIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.audioCacheBound && !this.audioCacheBinding) {
            this.audioCacheBinding = true;
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds; BIND_IMPORTANT asks the system to treat it as important to this client
            // while bound.
            Intent audioCacheIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(audioCacheIntent);
            bindService(audioCacheIntent, this.audioCacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (this.audioCacheBound && this.audioCacheService != null) {
            this.audioCacheService.selectFile(INCREMENTAL_CACHE_FILENAME);
            this.audioCacheService.preload(CACHE_FILENAME);
        }
        // Receivers are registered with LocalBroadcastManager, so only broadcasts sent inside this
        // process reach them.
        if (this.audioCacheReceiver == null) {
            IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new AudioCacheServiceReceiver();
            if (this.audioCacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioCacheReceiver, audioCacheFilter);
            }
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioServiceFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, playlistManagerFilter);
            }
        }
    }

    /**
     * Tears down what onStart set up, in an order that matters. The playlist is saved unless the
     * manager is already saving or expanding, the refresh task is cancelled and the audio service
     * unbound. The adapter's snapshot is cleared and the cache asked to save while
     * audioCacheService is still set, and only then is the cache service unbound and its reference
     * nulled. Receivers are unregistered, cached views dropped and the spinner collapsed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable) {
            if (!Podcast_1606850865_1423a79706_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }

        if (this.audioServiceBound) {
            unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.serviceBindPending = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSnapshot(null);
        }
        AudioCacheService.requestSave(this, this.audioCacheService);

        if (this.audioCacheBound) {
            unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
            this.audioCacheBinding = false;
            this.audioCacheService = null;
        }

        if (this.audioCacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        hideRefreshSpinner();
    }

    /**
     * On return from the stopped state, an expandable playlist follows the status the manager
     * recorded: EXPANDED triggers a new expansion and SAVED a load with a 24-hour max age, while
     * any other status does nothing here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1606850865_1423a79706_PlaylistManager.readStatus(this);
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
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Saving the scroll position on every pause lets restoreScrollPosition put the list back in
     * the next refreshList.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        this.retainingConfig = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Expands the refresh item's action view as a spinner. Before the menu exists the request is
     * remembered in progressActive, and onCreateOptionsMenu replays it.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Collapses the spinner when the item exists and clears any remembered request either way.
     */
    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);

        AdManager.refresh();
    }

    /**
     * Handles the transport and mode views by id. Play hands this playlist to the service and
     * plays its current index, or 0 without a playlist. Pause and stop are plain service actions.
     * Prev and next go to the service only when it plays this playlist; otherwise they move the
     * local cursor and redraw the list. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                startService(playIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Neither the service nor a local playlist can move, so the user is told there is no
            // playlist.
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            if ((this.playlist != null ? this.playlist.shuffleMode : getPlaybackOrder()) == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                return;
            }
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // A missing playlist or mode counts as OFF, so the first tap then sets ONE_TRACK.
            Playlist.RepeatMode repeatMode = (this.playlist != null && this.playlist.repeatMode != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    return;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Share is forced to an always-shown icon or removed. The refresh item is kept only when
     * refreshNeeded, and refreshMenuItem is set or nulled to match, so showRefreshSpinner knows
     * whether it can expand now; a spinner requested earlier is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        MenuItem shareItem;
        if (this.shareMenuEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Returns true for ids handled here; repeat and shuffle entries count as unhandled without a
     * playlist and, like unknown ids, go to the superclass. Refresh saves the scroll position
     * before starting an expansion.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        boolean handled = true;
        switch (id) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.refresh:

                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();

                break;
            case R.id.share: {
                // The share text prefers the service: listening_to with its now-playing text,
                // unless that equals the no_track string, then a space and the current item's uri.
                // Without a track in the service, the playlist's current item is described. If
                // both give nothing, the app title from ThemeHelper fills listening_to.
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            shareText = getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0) shareText = shareText + " ";
                        shareText = shareText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = describeItem(this.playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);

                break;
            }
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                if (this.playlist != null) {
                    setShuffleMode(shuffle, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.shuffle_mode_on:
                shuffle = Playlist.ShuffleMode.SHUFFLE;
                if (this.playlist != null) {
                    setShuffleMode(shuffle, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            // Opens the current track's detail page only when the service plays this playlist and
            // it has a current index; otherwise a no_current_track toast is shown.
            // onPrepareOptionsMenu applies the same test to the entry's visibility.
            case R.id.goto_current_track:
                if (this.playlist != null && this.audioService != null) {
                    boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());

                    int index = this.playlist.getCurrentIndex();
                    if (samePlaylist && index != -1) {
                        Intent intent = new Intent(this, Podcast_1606850865_1423a79706_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1606850865_1423a79706_PlaylistManager.setCurrentPlaylist(this.playlist);
                        startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs on each menu preparation, so after supportInvalidateOptionsMenu the goto entry follows
     * what the service is playing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (sameList && index != -1) {
                    enabled = true;
                }
            }
            item.setVisible(enabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds a row's long-press menu. Each entry's group id names the action and its item id is
     * the row position, which onContextItemSelected reads back as the track index: 4 share, 6
     * track info, 11 download and play, 12 download, 13 cancel download, 14 stream, 15 play, 16
     * pause, 17 stop, 18 rewind, 19 delete. Invalid positions get no menu, and without a bound
     * cache service only track info and share are offered.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist == null || !this.playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = this.playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.audioCacheService != null) {
            boolean isCurrent = true;
            // First branch: a remote, downloadable item the cache does not hold. Its entries
            // follow the cache state of the uri; with state NONE and a row that is not current, it
            // offers Download and play, Download and Stream. Cached, local and non-downloadable
            // items take the second branch.
            if (item != null && item.isDownloadable() && !item.isLocalFile() && !this.audioCacheService.isCached(item.uri)) {
                if (cacheActionsEnabled) {
                    CacheItem.CacheState state;
                    // Download entries appear unless the uri is queued, downloading, downloaded or
                    // playing; Download and play is also left out while it streams.
                    boolean canDownload = this.audioCacheService != null
                            && (state = this.audioCacheService.getStatus(item.uri)) != CacheItem.CacheState.QUEUED
                            && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED
                            && state != CacheItem.CacheState.PLAYING;
                    if (canDownload) {
                        if (this.audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
                if (this.audioCacheService != null && this.audioCacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState streamState;
                boolean canStream = this.audioCacheService != null
                        && (streamState = this.audioCacheService.getStatus(item.uri)) != CacheItem.CacheState.STREAMING
                        && streamState != CacheItem.CacheState.DOWNLOADING && streamState != CacheItem.CacheState.DOWNLOADED
                        && streamState != CacheItem.CacheState.PLAYING;
                if (canStream) {
                    menu.add(14, position, 0, R.string.audio_context_menu_stream);
                }
                // isCurrent holds only when the service plays this playlist and the row is its
                // current index, so the service calls that follow run only with a non-null
                // service.
                if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                    isCurrent = false;
                }
                // For the current row, pause needs the service playing, stop needs playing or
                // paused, and rewind a position above 0. A row that is not current gets rewind
                // when the cache stores progress above 0 for it.
                if (isCurrent && this.audioService.isPlaying()) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                }
                if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if (this.audioService != null && this.audioService.getPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (this.audioCacheService.getProgress(item.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                    isCurrent = false;
                }
                // This branch reads state from the playlist's playbackState instead of the
                // service: Play unless the row is current and Playing, Pause when Playing or
                // Preparing, Stop unless Stopped.
                AudioService.PlaybackState state = this.playlist.playbackState;
                if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                    menu.add(15, position, 0, R.string.audio_context_menu_play);
                }
                if (isCurrent) {
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlaybackState.Stopped) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    }
                    if (this.audioService != null && this.audioService.getPosition() > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (this.audioCacheService.getProgress(item.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
                // Delete is offered only for an item the cache holds.
                if (item != null && this.audioCacheService.isCached(item.uri)) {
                    menu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }
        // Track info is added for every valid row; share only while shareEnabled.
        menu.add(6, position, 0, R.string.track_info_dialog_title);
        if (this.shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Runs the action chosen in a row's menu, with the group id selecting the action and the item
     * id as track index. Returns true for every group handled here; an id of -1 or an unknown
     * group goes to the superclass. Groups 1 to 3 start a ringtone request only while the matching
     * rationale flag is true, passing through the write-settings step first when that access is
     * missing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int id = item.getItemId();
        Intent intent;
        if (id != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                // Storing the item before showDialog lets onPrepareDialog of the progress dialog
                // start the fetch for it.
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if (audioItem != null) {
                            this.pendingItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                case 1:
                    if (this.ringtoneRationaleShown) {
                        if (canWriteSettings()) {
                            setRingtoneAfterPermission(REQUEST_PERMISSION_RINGTONE, id);
                        } else {
                            requestWriteSettingsPermission(REQUEST_PERMISSION_RINGTONE, id);
                        }
                    }
                    break;
                case 2:

                    if (this.notificationRationaleShown) {
                        if (canWriteSettings()) {
                            setRingtoneAfterPermission(REQUEST_PERMISSION_NOTIFICATION, id);
                        } else {
                            requestWriteSettingsPermission(REQUEST_PERMISSION_NOTIFICATION, id);
                        }
                    }
                    break;
                case 3:

                    if (this.alarmRationaleShown) {
                        if (canWriteSettings()) {
                            setRingtoneAfterPermission(REQUEST_PERMISSION_ALARM, id);
                        } else {
                            requestWriteSettingsPermission(REQUEST_PERMISSION_ALARM, id);
                        }
                    }
                    break;
                // Shares describeItem's line for the row, with the app-title fallback for an empty
                // result; a missing item or playlist gives an error toast instead of a share.
                case 4:

                    if (this.shareEnabled) {
                        intent = null;
                        String text = "";
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(id);
                            if (audioItem != null) {
                                text = describeItem(audioItem);

                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                text = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            text = getString(R.string.error_no_playlist);
                            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                // Download and play is skipped for a missing, non-downloadable or live item. A
                // PLAY PendingIntent for the row, under a fresh request code, goes with the
                // download request; with no bound cache service the same request travels in a
                // DOWNLOAD intent's AUTOPLAY extras.
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if ((audioItem == null) || (!audioItem.isDownloadable()) || (audioItem.isLiveStream())) {
                            break;
                        }
                        int requestCode = RequestCodes.next();
                        PendingIntent autoplayIntent = createPlayPendingIntent(this, this.playlist, id, audioItem.title, requestCode);
                        if (autoplayIntent != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();

                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;



                // Plain download with autoplay off, under the same skip rules; an unbound cache
                // service is reached through a DOWNLOAD intent.
                case 12:

                    if ((this.playlist != null)) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if ((audioItem == null) || (!audioItem.isDownloadable()) || (audioItem.isLiveStream())) {
                            break;
                        }
                        if (this.audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            this.audioCacheService.startDownload(audioItem.uri, false);
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; without one nothing happens.
                case 13:

                    if ((this.playlist != null) && (this.audioCacheService != null)) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Stream and Play both go through playTrack, which adds the cache's saved resume
                // position when one exists.
                case 14:
                case 15:

                    playTrack(id);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only on the current row of the playlist the service plays,
                // and mark the service active with player type 2 before the intent.
                case 16:

                        if ((this.audioService != null) && (this.playlist != null)) {
                            boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                            if ((samePlaylist) && (this.playlist.isCurrentIndex(id)))

                            {
                                this.audioService.playerType = 2;
                                this.audioService.setActive(true);
                                intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                                startService(intent);
                            }
                        }
                    break;
                case 17:

                        if ((this.audioService != null) && (this.playlist != null)) {
                            boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                            if ((samePlaylist) && (this.playlist.isCurrentIndex(id)))

                            {
                                this.audioService.playerType = 2;
                                this.audioService.setActive(true);
                                intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                                startService(intent);
                            }
                        }
                    break;
                // Rewind seeks the current row to 0 in the service and resets its stored progress;
                // any other row only has its stored progress reset, which needs the cache service.
                // The list is redrawn when either happened.
                case 18:

                        if ((this.audioService != null) && (this.playlist != null)) {
                            boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                            boolean shouldNotify = false;
                            if ((samePlaylist) && (this.playlist.isCurrentIndex(id))) {

                                this.audioService.playerType = 2;
                                this.audioService.setActive(true);
                                this.audioService.seekTo(0);
                                if (this.audioCacheService != null)
                                    this.audioCacheService.setProgress(this.playlist.getUri(id), 0);
                                shouldNotify = true;
                            } else if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(id), 0);
                                shouldNotify = true;
                            }
                            if (shouldNotify) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                    }
                    break;
                // Delete removes the cached file through the service, or through a DELETE intent
                // when the service is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(id);
                        if (audioItem == null) break;
                        if (this.audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            this.audioCacheService.deleteCache(audioItem.uri);
                        }
                    }
                    break;
                default:

                    return super.onContextItemSelected(item);
            }

        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Finishes a ringtone request after the storage permission prompt. A grant calls setRingtone
     * for the parked track with the type matching the request code, while a denial or empty result
     * does nothing. The parked request is cleared in every case, including codes passed to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_PERMISSION_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_PERMISSION_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPermissionItem = -1;
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);


    }

    /**
     * Writes the keys onCreate reads back. The info dialog's scroll offset is read from its scroll
     * view only while the dialog shows; otherwise no offset is written and onCreate's default of 0
     * applies.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", this.trackInfoShowing);
        if (this.trackInfoShowing && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressActive);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Cancels any running info fetch, then drops the item and service references before the
     * superclass runs.
     */
    @Override
    public void onDestroy() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Below API 23 (M) there is no runtime check for writing system settings, so true is returned;
     * from M the system's canWrite answer is used.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * False only when the telephony service reports PHONE_TYPE_NONE, meaning no phone radio; a
     * missing TelephonyManager counts as true.
     */
    private boolean hasCellularNetwork() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or removed storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * The playlist reaches the manager through its static current-playlist slot, set before the
     * SAVE intent that names the file is sent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.action.SAVE", null, this, Podcast_1606850865_1423a79706_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1606850865_1423a79706_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Reacts to cache broadcasts: STATUS_CHANGE redraws the rows, DELETED shows a toast only for a
     * uri in this playlist, LOADED for either of this screen's cache files reruns the cache
     * refresh and redraws, and ERROR shows a non-empty message. LOADED events for other files are
     * ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (playlist != null) && (playlist.indexOfUri(uri) != -1)) {
                    Toast.makeText(Podcast_1606850865_1423a79706.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if ((fileName != null) && ((fileName.equals(INCREMENTAL_CACHE_FILENAME)) || (fileName.equals(CACHE_FILENAME)))) {
                    startCacheRefresh();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if ((message != null) && (message.length() > 0)) {
                    Toast.makeText(Podcast_1606850865_1423a79706.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Player broadcasts are ignored unless the service plays this playlist. STATE_CHANGED redraws
     * the rows, POSITION_CHANGED moves the seek bar and time label when the bar exists, and ERROR
     * puts a non-null message in the title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!(isPlayingThisPlaylist())) {
                return;
            }

            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {


        public SetRingtoneReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * This task reconciles cache entries with the keep-files setting and with what the service is
     * playing. It runs in the background, reads playlist from the activity as it stands and takes
     * audioCacheService and audioService once at the start. The loop stops early once the task is
     * cancelled.
     */
    final class CacheRefreshTask extends AsyncTask<Object, Integer, Boolean> {
        public CacheRefreshTask() {

        }

        @Override
        protected final Boolean doInBackground(Object... params) {
            Playlist currentPlaylist = playlist;
            AudioCacheService audioCacheService = Podcast_1606850865_1423a79706.this.audioCacheService;
            AudioService audioService = Podcast_1606850865_1423a79706.this.audioService;
            boolean changed = false;
            if ((currentPlaylist != null) && (audioCacheService != null)) {
                // keepFiles and autoDownload are read once per run from StorageUtils.
                boolean keepFiles = StorageUtils.isStorageAvailable();
                boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem;
                    // When the service plays another playlist, samePlaylist is false, so no row
                    // counts as current and any PLAYING or STREAMING entry becomes STOPPED below.
                    if (samePlaylist) {
                        currentItem = audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }
                    int count = playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isSameTrack = item.isSameAs(currentItem);
                            if (audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = audioCacheService.getItem(uri);
                                // Persistence follows keepFiles and the file on disk: a persistent
                                // entry loses persistence when either is missing, and a DOWNLOADED
                                // non-persistent entry becomes persistent when both hold or is
                                // reset to NONE otherwise. Example: keepFiles false and a
                                // persistent entry give setPersistent false and changed true, so
                                // onPostExecute redraws.
                                if (cacheItem.persistent) {
                                    if (!(keepFiles && isCachedFileLocal(audioCacheService, cacheItem.fileName))) {
                                        audioCacheService.setPersistent(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepFiles && isCachedFileLocal(audioCacheService, cacheItem.fileName)) {
                                        audioCacheService.setPersistent(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // A QUEUED entry starts downloading when auto-download is on and
                                // the item is downloadable and not live; a PLAYING or STREAMING
                                // entry that is not the service's current track becomes STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.isLiveStream()) {
                                        audioCacheService.startDownload(item.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !isSameTrack)) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's entry mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused. When neither holds, the entry is
                            // left as is and changed is not set for it.
                            if ((samePlaylist) && (isSameTrack)) {
                                CacheItem.CacheState status;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        status = CacheItem.CacheState.STREAMING;
                                    } else {
                                        status = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    status = CacheItem.CacheState.PAUSED;
                                }
                                audioCacheService.setStatus(uri, status);

                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the persistence rules run; no play states are
                    // touched.
                    int count = playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = audioCacheService.getItem(uri);
                                if (cacheItem.persistent) {
                                    if (keepFiles && isCachedFileLocal(audioCacheService, cacheItem.fileName)) {
                                        continue;
                                    }
                                    audioCacheService.setPersistent(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepFiles && isCachedFileLocal(audioCacheService, cacheItem.fileName)) {
                                        audioCacheService.setPersistent(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * The list is redrawn only when the run changed something and was not cancelled.
         */
        @Override
        protected final void onPostExecute(Boolean changed) {
            if ((!isCancelled()) && (changed) && (recyclerView != null)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies the manager's results. LOADED and EXPANDED both install the manager's current
     * playlist with repeat OFF and the shuffle order from getPlaybackOrder, reconcile it with the
     * service, redraw the list and rebuild the menu; LOADED also saves it back, while
     * expandPlaylist already asked for a save after expanding. NOT_LOADED falls back to expanding,
     * and an ERROR with status ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {

        }


        @Override
        public void onReceive(Context context, Intent intent) {
            Playlist newPlaylist;
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // sameList is decided against the old playlist, before it is replaced: false
                // without a service or when the service holds a different playlist, true when the
                // service holds none or the same one.
                boolean sameList = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    sameList = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                newPlaylist = Podcast_1606850865_1423a79706_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setCurrentPlaylistState(playlist);
                    refreshList();
                    savePlaylist();
                    // sameList can only be true with a non-null audioService, as the test above
                    // requires one.
                    if (sameList) {
                        audioService.setPlaylist(playlist);

                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                boolean sameList = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    sameList = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

                newPlaylist = Podcast_1606850865_1423a79706_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    setCurrentPlaylistState(playlist);

                    refreshList();
                    if (sameList) {
                        audioService.setPlaylist(playlist);

                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The spinner is hidden even when the manager delivered no playlist.
                hideRefreshSpinner();
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status string that names no
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;


                        default:
                            break;
                    }


                }
            }
        }
    }
}
