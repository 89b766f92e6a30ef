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

public class Podcast_1606851283_250f329f0f
        extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener
{
    /**
     * Returned as the analytics activity type and, lowercased with a suffix, as the event name, so
     * "Podcast" becomes "podcast_event".
     */
    private static final String EVENT_NAME = "Podcast";

    /**
     * With flags 0, PendingIntent.getService hands back an existing PendingIntent whenever one
     * with an equal Intent (extras are ignored in that match) and the same request code already
     * exists, and that one keeps its old extras. Callers therefore pass a RequestCodes.next()
     * value, so that two tracks' play intents differ by request code and each keeps its own track
     * index and title.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
    {
        PendingIntent pendingIntent;

        Intent intent = createPlayIntent(context, playlist, trackIndex, title);
        pendingIntent = PendingIntent
                .getService(context, requestCode, intent, 0);

        return pendingIntent;
    }

    /**
     * Builds a PLAY action addressed to AudioService. It carries the track index, this screen's
     * player type, the playlist id when a playlist is given, the manager prefix, a title when it
     * is non-empty, and a nested PendingIntent wrapping the manager's load intent for the playlist
     * file. A null playlist or an empty title simply leaves those extras out.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
        intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE);
        if (playlist != null)
        {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606851283_250f329f0f_PlaylistManager.getPrefix());
        if (title != null && !title.isEmpty())
        {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1606851283_250f329f0f_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        // The nested load intent gets its own request code, separate from the one the caller chose
        // for the outer play intent.
        PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

        return intent;
    }

    /**
     * Builds share text for one item and wraps it in the listening_to string. With a title, the
     * artist, album and date that are present follow in parentheses, then a space and the uri:
     * title "Intro", album "Live", no artist or date, gives "Intro (Live) " plus the uri. Without
     * a title, the uri is used alone. With a null item, or an item without title or uri, an empty
     * string is formatted into listening_to.
     */
    private String describeItem(AudioItem item)
    {
        String trackName = "";
        if (item != null)
        {
            String uri = item.uri;
            if (item.title != null && item.title.length() > 0)
            {
                trackName = item.title;

                String artist = item.artist;
                String album = item.album;
                String date = item.date;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parentheses are added only when at least one of the three parts is present,
                // and the parts are joined with ", " in the fixed order artist, album, date.
                if (hasArtist || hasAlbum || hasDate)
                {
                    trackName += " (";
                    if (hasArtist)
                    {
                        trackName += artist;
                        if (hasAlbum)
                        {
                            trackName += ", " + album;
                        }
                        if (hasDate)
                        {
                            // The raw date string goes through DateParser and is then shown as a
                            // short localized date, with month and weekday names abbreviated.
                            Date dateObject = DateParser.parse(date);
                            trackName += ", " + DateUtils.formatDateTime(
                                    this,
                                    dateObject.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasAlbum)
                    {
                        trackName += album;
                        if (hasDate)
                        {
                            Date dateObject = DateParser.parse(date);
                            trackName += ", " + DateUtils.formatDateTime(
                                    this,
                                    dateObject.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasDate)
                    {
                        Date dateObject = DateParser.parse(date);
                        trackName += DateUtils.formatDateTime(
                                this,
                                dateObject.getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                    }
                    trackName += ")";
                }
                // trackName here holds at least the non-empty title, so this space is always added
                // before the uri.
                if (trackName.length() > 0)
                {
                    trackName += " ";
                }
                trackName += item.uri;
            }
            else if (uri != null && uri.length() > 0)
            {
                trackName = item.uri;
            }
        }

        return this.getString(R.string.listening_to, trackName);
    }

    /**
     * Opens the episode detail screen for a tapped row. Negative positions, such as
     * RecyclerView.NO_POSITION (-1), are dropped. The intent carries only the index, so the
     * playlist is first published through setCurrentPlaylist for the detail screen to look up.
     * FLAG_ACTIVITY_CLEAR_TOP makes an episode screen already in the task come forward and removes
     * any activities above it. The launch itself goes through AdManager rather than startActivity.
     */
    @Override
    public final void onEpisodeClick(int position)
    {
        if (position < 0) return;

        Intent intent = new Intent(this, Podcast_1606851283_250f329f0f_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1606851283_250f329f0f_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunchRequest(this, intent));
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return EVENT_NAME;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Podcast_1606851283_250f329f0f_activity_title);
    }

    /**
     * Sound types handed to SetRingtoneService and to soundTypeName; only these three values are
     * accepted there, and any other value makes soundTypeName throw.
     */
    private static final int TYPE_RINGTONE = 1;
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_ALARM = 4;

    /**
     * Used both as runtime-permission request codes and as the value kept in
     * pendingPermissionRequest, where -1 means nothing is pending. saveWithPermission and
     * onRequestPermissionsResult map each one back to its sound type.
     */
    private static final int REQUEST_WRITE_SETTINGS_FOR_RINGTONE = 1;
    private static final int REQUEST_WRITE_SETTINGS_FOR_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_SETTINGS_FOR_ALARM = 3;

    /**
     * Written onto the audio service and onto every play, start and pause intent this screen
     * builds, each time it hands the service a playlist.
     */
    private static final int PLAYER_TYPE = 2;

    /**
     * Name of the saved playlist that the manager is asked to load, save or expand into; every one
     * of those requests passes this same name.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1606851283_250f329f0f_playlist.json";
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev22397.app142264.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE";
    /**
     * Carries an item's uri in download and delete intents to the cache service, and is read back
     * from the cache service's DOWNLOADED, ALREADY_IN_CACHE and DELETED broadcasts.
     */
    private static final String EXTRA_FROM_URI = "com.mivorio.dev22397.app142264.extra.FROM_URI";

    /**
     * Stays -1 until onCreate fills it from ThemeHelper; it picks the screen title used as share
     * text when nothing better is found.
     */
    int titleId = -1;
    private int toolbarSwatch;
    private String statusText;
    private Playlist playlist;
    /**
     * Set together with pendingPermissionTrack when a sound request starts and reset to -1
     * together when it ends or is declined; the pair carries the request across the permission
     * dialog and the system settings screen.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionTrack = -1;
    /**
     * Recorded once in onCreate from the default display's rotation.
     */
    private int displayRotation = -1;
    /**
     * Re-read from PodcastPreferences each time the activity starts.
     */
    private PlayerType playbackSource = PlayerType.STREAM;
    /**
     * One Toast is reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;

    // Audio service
    private AudioService audioService;
    /**
     * serviceBound is set when the connection arrives and serviceBindRequested when bindService is
     * called; onStart binds only when both are false, so a bind still in flight is not repeated.
     * onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private AudioServiceReceiver audioReceiver;
    /**
     * Looked up lazily by setTrackTitle and nulled in onStop and after each playTrack, so the next
     * title update finds the view again.
     */
    private TextView titleView;
    /**
     * Gate the ringtone, notification and alarm groups in onContextItemSelected; while false,
     * choosing those groups does nothing.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * shareEnabled decides whether the context menu offers Share and whether choosing it acts;
     * shareMenuEnabled decides whether the options-menu share item is kept and shown in the
     * toolbar.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Flipped on every blinkTimer tick, so the elapsed-time view alternates between visible and
     * invisible.
     */
    private boolean timeVisible = false;

    // Expansion tracking
    private MenuItem refreshMenuItem;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * True while the track info dialog is meant to be shown; the dialog's OK and cancel handlers
     * set it back to false. It is saved with the instance state and read in onCreate to choose the
     * playlist age limit.
     */
    boolean showingTrackInfo;
    /**
     * When true, the next service connection or adapter refresh plays track 0; each of those paths
     * clears it once it has acted.
     */
    private boolean startPlaybackPending;
    /**
     * Records a spinner request made while refreshMenuItem was null; onCreateOptionsMenu shows the
     * spinner once the item exists, and both show and hide clear the flag.
     */
    private boolean refreshAnimating;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true whenever the playlist
     * is expandable.
     */
    private boolean refreshNeeded;
    /**
     * True when the playlist comes through the manager (load, expand, save) rather than being
     * built in place from resources; onStop and onRestart check it before doing anything with the
     * manager.
     */
    private boolean playlistExpandable;

    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * main thread; track-info results and fallbacks are posted through it.
     */
    private final Handler handler = new Handler();

    // Offline cache support
    private static boolean offlineCacheEnabled = true;
    /**
     * cacheBound and cacheBindRequested follow the same pattern as the audio service pair above:
     * bind only when both are false, and reset both in onStop.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set in onCreate; all four receivers are registered and unregistered through it, so they see
     * only broadcasts sent inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private CacheSnapshot cacheSource;

    /**
     * The auto-play track, if any, passed to this activity.
     */
    private int autoPlayTrack = -1;

    /**
     * Each tick shows the time view when timeVisible is true and hides it otherwise, then flips
     * the flag; the first tick hides it because the flag starts false. A missing view leaves the
     * flag unchanged.
     */
    private BlinkTimer blinkTimer =
            new BlinkTimer(new Runnable() {
                @Override
                public void run() {
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                        timeVisible = !timeVisible;
                    }
                }
            });

    /**
     * On connect, the service's playlist is compared with this screen's. An empty or missing
     * service list is replaced by ours. An equal list is adopted as our own instance, so that the
     * service, this activity and the adapter share the same current index and playback state. A
     * different list is left alone. A cache sync then runs, and a pending auto-play or start
     * request is served.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder holds the service through a reference whose get() may return null, which
            // the check below guards against.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;

            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setActive(true);
                }
                else if (playlist.isSamePlaylist(servicePlaylist))
                {
                    // From here on, playlist points at the service's own instance, so changes the
                    // service makes to it show up directly in this screen.
                    playlist = servicePlaylist;
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setActive(true);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null)
                {
                    cacheSyncTask.execute();
                }

                // Unlike refreshAdapter, this path plays the auto-play track without checking
                // whether the service is busy; starting this request clears startPlaybackPending
                // as well, so track 0 is not started afterwards.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPlaybackPending = false;
                }
                else if (startPlaybackPending)
                {
                    playTrack(0);
                    startPlaybackPending = false;
                }

            }
            // Runs even when no playlist exists yet, so the "go to current track" item is
            // recomputed with the now-known service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    /**
     * On connect, the cache service is pointed at the shared cache file and the per-screen cache
     * file is preloaded. The audio service is reactivated if it is already on this list. The
     * service is handed to the adapter as its cache snapshot, and a sync is started. Each later
     * LOADED broadcast for either file name starts another sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheBound = true;

            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606851283_250f329f0f_cache.dat");
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            {
                audioService.setActive(true);
            }

            // The adapter may not exist yet when the playlist is still being loaded by the
            // manager; in that case refreshAdapter later passes the cache service in.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
                PlaylistAdapter episodeAdapter = (PlaylistAdapter) adapter;
                episodeAdapter.setCacheSnapshot(cacheService);
            }

            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null)
            {
                cacheSyncTask.execute();
            }
        }

        // Clears the adapter's snapshot so the list no longer reads cache state from a service
        // that has gone away.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            cacheSource = null;

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
                PlaylistAdapter episodeAdapter = (PlaylistAdapter) adapter;
                episodeAdapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Holds only the most recently started sync; onStop cancels that one.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * A null value never counts as new. Otherwise it is new when it differs from lastFailedUrl, which
     * is saved and restored with the instance state.
     */
    private boolean isNotFailedUrl(String url)
    {
        return url != null && !url.equals(lastFailedUrl);
    }

    /**
     * Remembers the request and its track, then branches on the storage permission. If it is
     * missing and a rationale is due, a dialog asks first. If it is missing and no rationale is
     * due, the system request is made directly and the answer arrives in
     * onRequestPermissionsResult. If it is already granted, setAsSound runs at once. For example,
     * (REQUEST_WRITE_SETTINGS_FOR_ALARM = 3, track 5) with the permission granted calls
     * setAsSound(5, TYPE_ALARM = 4) and then clears both fields.
     */
    private void saveWithPermission(int requestCode, int trackNum)
    {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = trackNum;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            // shouldShowRequestPermissionRationale is true after the user has declined once
            // without choosing not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // One listener serves both buttons. OK requests the permission
                                // using the stored code; Cancel, or any other button id, drops the
                                // pending pair.
                                switch (id) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionRequest = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1606851283_250f329f0f.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
        else
        {
            // Switches on the field just set from requestCode; a code outside 1 to 3 falls through
            // and only clears the pair.
            switch (pendingPermissionRequest)
            {
                case REQUEST_WRITE_SETTINGS_FOR_RINGTONE:
                    setAsSound(pendingPermissionTrack, TYPE_RINGTONE);
                    break;
                case REQUEST_WRITE_SETTINGS_FOR_NOTIFICATION:
                    setAsSound(pendingPermissionTrack, TYPE_NOTIFICATION);
                    break;
                case REQUEST_WRITE_SETTINGS_FOR_ALARM:
                    setAsSound(pendingPermissionTrack, TYPE_ALARM);
                    break;
            }
            pendingPermissionRequest = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Handles only the return from the system write-settings screen. resultCode is not consulted;
     * the grant is read back through canWriteSettings. If it was granted and a request is still
     * pending, the flow continues to the storage-permission step with the same code and track;
     * otherwise the pair is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings())
                {
                    if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1)
                    {
                        saveWithPermission(pendingPermissionRequest, pendingPermissionTrack);
                    }
                }
                else
                {
                    pendingPermissionRequest = -1;
                    pendingPermissionTrack = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For codes 1 to 3, a grant (first result PERMISSION_GRANTED) runs setAsSound on the
     * remembered track with the matching type. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_WRITE_SETTINGS_FOR_RINGTONE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsSound(pendingPermissionTrack, TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_WRITE_SETTINGS_FOR_NOTIFICATION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsSound(pendingPermissionTrack, TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_WRITE_SETTINGS_FOR_ALARM:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsSound(pendingPermissionTrack, TYPE_ALARM);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pair is cleared after the switch in every branch, including declines and codes
        // handled by the superclass; setAsSound has already received the track value by then.
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons. Play hands the playlist to the service and sends its play
     * action with the current index. Pause and stop send the service's own actions. Prev and next
     * go through the service when it holds this list; otherwise they move the local current index
     * and redraw the list, or toast when there is no playlist. Shuffle toggles between SEQUENTIAL
     * and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
     */
    @Override
    public void onClick(View v)
    {
        if(v == null) return;
        switch (v.getId())
        {
            case R.id.play:
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE;
                    // The action string and the class both come from the bound instance, so the
                    // intent targets whatever service class audioService is.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    if (playlist != null)
                    {
                        // getCurrentIndex() is passed through unchanged, so -1 is sent when no
                        // track is current; 0 is sent only when there is no playlist at all.
                        intent.putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
                    }
                    else
                    {
                        intent.putExtra(EXTRA_TRACK_INDEX, 0);
                    }
                    intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                // isPlaylistPlaying compares playlists only, so this branch runs even when the
                // service holds this list but is paused or stopped.
                if (isPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle:
                // Any mode other than SEQUENTIAL counts as on here, so the press turns it to
                // SEQUENTIAL; with no playlist the starting mode comes from currentShuffleMode.
                Playlist.ShuffleMode shuffle = playlist != null ? playlist.shuffleMode : currentShuffleMode();
                if (shuffle == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    shuffle = Playlist.ShuffleMode.SHUFFLE;
                    String message = this.getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(shuffle, message);
                }
                else
                {
                    shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                    String message = this.getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(shuffle, message);
                }
                break;

            case R.id.indicator_repeat:
                // With no playlist the mode is taken as OFF, so the first press asks for
                // ONE_TRACK; the service and the saved preference are updated even though no
                // playlist exists.
                Playlist.RepeatMode repeat = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeat)
                {
                    case OFF: setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song)); break;
                    case ONE_TRACK: setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs)); break;
                    case ALL_TRACKS: setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off)); break;
                }
                break;
        }
    }

    /**
     * Sets up the list and restores the saved dialog, title and refresh state, then reads the
     * auto-play extra. It then picks one of three playlist paths. If the manager is idle and the
     * list is not expandable, the list is built now from resource arrays. If the manager is idle
     * and the list is expandable, a load of the saved file is requested. If the manager is busy,
     * only the flags are recomputed on a fresh start, and a spinner is shown while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get a local broadcast manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1606851283_250f329f0f_activity_title);

        recyclerView = this.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // titleId starts at -1, so ThemeHelper is asked only once per instance.
        if (titleId == -1)
        {
            titleId = ThemeHelper.getTitleId(this);
        }

        // Restore any saved state information.
        boolean savedShowingTrackInfo = false;
        // A saved pendingInfoItem means a track-info lookup was in progress; it forces
        // savedShowingTrackInfo to true, which below limits the saved playlist's age to 0.
        if (savedInstanceState != null) {
            savedShowingTrackInfo = savedInstanceState.getBoolean(SAVED_SHOWING_TRACK_INFO);
            showingTrackInfo = savedShowingTrackInfo;
            lastFailedUrl = savedInstanceState.getString(KEY_LAST_FAILED_URL);

            pendingInfoItem = savedInstanceState.getParcelable(SAVED_PENDING_INFO_ITEM);
            if (pendingInfoItem != null)
            {
                savedShowingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(SAVED_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(SAVED_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(SAVED_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(SAVED_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(SAVED_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(SAVED_TRACK_INFO_DESCRIPTION);

            // Scroll position of the info dialog, reapplied in onPrepareDialog once the
            // description is laid out; 0 when it was never saved.
            trackInfoScrollY = savedInstanceState.getInt(SAVED_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
            // The restored status text is pushed into the title view as well, so an error message
            // shown before recreation stays visible.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean(SAVED_REFRESH_ANIMATING);
            refreshNeeded = savedInstanceState.getBoolean(SAVED_REFRESH_NEEDED);
            playlistExpandable = savedInstanceState.getBoolean(SAVED_PLAYLIST_EXPANDABLE);
        }

        // See if this activity was passed an auto-play track intent extra. If so,
        // then we'll start playback of the specified track.

        Intent extras = getIntent();
        if (extras != null) {
            // -1 when the extra is absent. The value is consumed on service connection or in
            // refreshAdapter, whichever first finds both a playlist and a service.
            autoPlayTrack = extras.getIntExtra("AutoPlayTrack", -1);

            boolean fromNotification = extras.getBooleanExtra(NOTIFICATION_KEY, false);
        }

        startPlaybackPending = false;

        // When the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist to PlaylistManagerReceiver.
        boolean playlistExists = Podcast_1606851283_250f329f0f_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistExists)
        {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Podcast_1606851283_250f329f0f_track_types,
                    R.array.Podcast_1606851283_250f329f0f_track_files
            );

            if (playlistExpandable)
            {
                refreshNeeded = true;
                // True only when the info dialog is neither showing now nor marked as showing in
                // the saved state.
                boolean allowSavedPlaylist = !showingTrackInfo && !savedShowingTrackInfo ? true : false;
                // The manager is given an age limit of DateUtils.DAY_IN_MILLIS (86,400,000 ms)
                // when the saved list may be used, and 0 otherwise.
                long maxAgeMillis = allowSavedPlaylist ? DateUtils.DAY_IN_MILLIS : 0;
                loadPlaylist(maxAgeMillis);
            }
            else
            {
                // The non-expandable list is built synchronously from four parallel resource
                // arrays, with the same id, modes and detail class that expandPlaylist uses.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Podcast_1606851283_250f329f0f/podcast_playlist_36";

                playlistBuilder = playlistBuilder.fromResources(
                        this,
                        R.array.Podcast_1606851283_250f329f0f_track_files,
                        R.array.Podcast_1606851283_250f329f0f_track_titles,
                        R.array.Podcast_1606851283_250f329f0f_track_descriptions,
                        R.array.Podcast_1606851283_250f329f0f_track_types);

                playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
                playlistBuilder.shuffleMode = currentShuffleMode();
                playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
                playlistBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f_Episode";
                playlist = playlistBuilder.build();

                // Only this path attaches the adapter during onCreate; on the manager paths it is
                // attached when the playlist broadcast arrives.
                refreshAdapter();
            }
        }
        else
        {
            // On recreation the expandable and refresh flags were already restored from the
            // bundle, so they are recomputed only on a fresh start.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Podcast_1606851283_250f329f0f_track_types,
                        R.array.Podcast_1606851283_250f329f0f_track_files
                );
                refreshNeeded = playlistExpandable;
            }

            // If we're refreshing playlist, show that
            if (Podcast_1606851283_250f329f0f_PlaylistManager.isExpanding(this))
            {
                showRefreshSpinner();
            }
        }

        // While this activity is in front, the volume keys adjust the music stream rather than the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);

        AdManager.refresh();

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Repeats the ad refresh from onCreate when the base class reports a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);

        AdManager.refresh();
    }

    /**
     * Cancels any running info lookup and drops the pending item before the activity goes away;
     * the audio service reference is dropped as well.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Share is promoted to an always-visible toolbar action when enabled and removed otherwise.
     * The refresh item is kept only when refreshNeeded is set. In that case a spinner request made
     * before the item existed is replayed now. Otherwise refreshMenuItem is nulled, so a later
     * showRefreshSpinner only records the request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating)
            {
                showRefreshSpinner();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Handled items may leave an intent, which is started after the switch; unhandled items go to
     * the superclass. The repeat and shuffle items count as handled only when a playlist exists,
     * so without one they reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        Intent intent = null;

        int itemId = item.getItemId();
        switch (itemId)
        {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            // The scroll position and playback state are saved before the expand request, which
            // also shows the spinner.
            case R.id.refresh:
                saveListState();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;

            case R.id.share:
            {
                String shareText = "";
                // Share text priority: the service's current title and uri, then the local current
                // item, then the screen title.
                if (audioService != null && audioService.hasTrack())
                {
                    String title = audioService.getNowPlayingText();
                    // The service's no_track placeholder is not used as share text. For example, a
                    // service title "Ep 3" with current uri U gives listening_to("Ep 3") followed
                    // by a space and U.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null)
                    {
                        if (shareText.length() > 0)
                        {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    AudioItem currentItem = playlist.getCurrentItem();
                    shareText = describeItem(currentItem);
                }

                // The screen title is used only when both sources above gave nothing.
                if (shareText.length() == 0)
                {
                    shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }

            // Opens the detail screen for the current track only when the service holds this list
            // and an index is set; this is the same condition onPrepareOptionsMenu uses to show
            // the item.
            case R.id.goto_current_track:
                // Go to the activity for the current track.

                handled = false;

                if (playlist != null && audioService != null) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();

                    if (isPlaying && currentTrack != -1) {
                        intent = new Intent(this, Podcast_1606851283_250f329f0f_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1606851283_250f329f0f_PlaylistManager.setCurrentPlaylist(playlist);
                        handled = true;
                    }
                }
                // The toast case still counts as handled, so the item never reaches the
                // superclass.
                if (!handled)
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null)
                {
                    setShuffleMode(shuffle, null);
                    handled = true;
                }
                break;
            }

            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null)
                {
                    setShuffleMode(shuffle, null);
                    handled = true;
                }
                break;
            }
        }

        if (handled)
        {
            if (intent != null)
            {
                startActivity(intent);
            }
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the list scroll position and playback state on every pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Save view state info.
        saveListState();

        retainingInstance = false;
    }

    /**
     * Shows "go to current track" only under the same condition its click handler checks. The menu
     * is invalidated after the service connects and after playlist broadcasts, so this is
     * re-evaluated then.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Set visibility of "Go to current track"
        MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrack != null) {
            boolean show = false;

            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();

                if (isPlaying && currentTrack != -1) {
                    show = true;
                }
            }

            gotoCurrentTrack.setVisible(show);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks that the activity is being recreated with retained state; onPause sets the flag back
     * to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info-dialog fields, the pending lookup item and the refresh flags under the keys
     * onCreate reads. The dialog's scroll position is measured and saved only while it is showing
     * and its view exists; otherwise no scroll entry is written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingInfoItem != null)
        {
            savedInstanceState.putParcelable(SAVED_PENDING_INFO_ITEM, pendingInfoItem);
        }

        savedInstanceState.putString(KEY_LAST_FAILED_URL, lastFailedUrl);
        savedInstanceState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(SAVED_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        savedInstanceState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        savedInstanceState.putBoolean(SAVED_REFRESH_ANIMATING, refreshAnimating);
        savedInstanceState.putBoolean(SAVED_REFRESH_NEEDED, refreshNeeded);
        savedInstanceState.putBoolean(SAVED_PLAYLIST_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(SAVED_STATUS_TEXT, statusText);
    }

    /**
     * For an expandable list, asks the manager what happened while the activity was stopped.
     * EXPANDED triggers a fresh expand, SAVED reloads the file with a one-day age limit, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1606851283_250f329f0f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Binds the audio service once, and starts and binds the cache service once. If the cache
     * service is already bound, its cache files are selected again instead. Then each of the four
     * receivers is registered if it is null. onStop nulls them after unregistering, so each start
     * registers each one exactly once.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playbackSource = PodcastPreferences.getPlayerType(this);

        // Bind to the service and set the stream type we want to use.

        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            // startService comes before bindService, so the cache service stays running after
            // onStop unbinds it. A service that was started is not destroyed merely because its
            // last client unbinds.
            Intent cacheIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(cacheIntent);
            // BIND_IMPORTANT asks the system to treat the cache service with the same importance
            // as this foreground client.
            this.bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound && cacheService != null)
        {
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606851283_250f329f0f_cache.dat");
        }

        if (cacheReceiver == null)
        {
            IntentFilter cacheServiceIntentFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            cacheServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            cacheServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            cacheServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            cacheServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            cacheServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            cacheServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
            {
                localBroadcastManager.registerReceiver(cacheReceiver, cacheServiceIntentFilter);
            }
        }

        if (audioReceiver == null)
        {
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioReceiver, audioServiceIntentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the running sync. It unbinds the audio service, clears the adapter's cache snapshot, asks
     * the cache service to save, then unbinds it. Finally it unregisters all four receivers and
     * drops the cached views. The snapshot is cleared and requestSave is called while cacheService
     * is still set, before the reference is nulled.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            if (!Podcast_1606851283_250f329f0f_PlaylistManager.isSavingOrExpanding(this))
            {
                // savePlaylistFile publishes the current list through setCurrentPlaylist before
                // sending the SAVE request.
                savePlaylistFile();
            }
        }

        // Shut down any sync task
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null)
        {
            adapter.setCacheSnapshot(null);
        }

        AudioCacheService.requestSave(this, cacheService);
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if (cacheReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        titleView = null;
        seekBar = null;

        hideRefreshSpinner();
    }

    //////////////////////////////////////////
    // TrackContextMenuListener Methods
    //////////////////////////////////////////

    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int position)
    {
        // Entries depend on the cache service. Without it, only Info and Share are added. Each
        // entry uses the track position as item id, which onContextItemSelected reads back as the
        // index, and an action group id.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                contextMenu.setHeaderTitle(item.title);
            }
            else
            {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null)
            {
                // Check for downloadable track

                if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri))
                {
                    if (offlineCacheEnabled)
                    {
                        String uri = item.uri;
                        CacheItem.CacheState state;
                        // The assignment inside the condition reads the status once; download is
                        // offered unless the item is already queued, downloading, downloaded or
                        // playing.
                        boolean canDownload =
                                cacheService != null &&
                                        (state = cacheService.getStatus(uri)) != CacheItem.CacheState.QUEUED &&
                                        state != CacheItem.CacheState.DOWNLOADING &&
                                        state != CacheItem.CacheState.DOWNLOADED &&
                                        state != CacheItem.CacheState.PLAYING;

                        if (canDownload)
                        {
                            // Download-and-play is left out while the item is streaming; plain
                            // download is still offered.
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING)
                            {
                                contextMenu.add(GROUP_CONTEXT_MENU_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(GROUP_CONTEXT_MENU_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // If we're downloading the track, allow the user to cancel the download.

                    String uri = item.uri;
                    boolean canCancel = cacheService != null && cacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING;
                    if (canCancel)
                    {
                        contextMenu.add(GROUP_CONTEXT_MENU_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    // If we aren't actively doing work on the media, allow the user to stream
                    // it.

                    CacheItem.CacheState state;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing; a queued item can still be streamed.
                    boolean canStream =
                            cacheService != null &&
                                    (state = cacheService.getStatus(uri)) != CacheItem.CacheState.STREAMING &&
                                    state != CacheItem.CacheState.DOWNLOADING &&
                                    state != CacheItem.CacheState.DOWNLOADED &&
                                    state != CacheItem.CacheState.PLAYING;

                    if (canStream)
                    {
                        contextMenu.add(GROUP_CONTEXT_MENU_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }

                    // True when the service holds this list and this row is its current index,
                    // whether or not audio is actually playing.
                    boolean isPlayingTrack =
                            audioService != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);

                    if (isPlayingTrack && audioService.isPlaying())
                    {
                        contextMenu.add(GROUP_CONTEXT_MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop is shown for the current track when playing or paused. Rewind is shown
                    // when the service position is past 0; for any other track it is shown when
                    // saved cache progress is above 0.
                    if (isPlayingTrack && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        contextMenu.add(GROUP_CONTEXT_MENU_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            contextMenu.add(GROUP_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getProgress(item.uri) > 0)
                    {
                        contextMenu.add(GROUP_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    boolean isPlayingTrack =
                            audioService != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);

                    // The state comes from the playlist object, which is the service's own
                    // instance once onServiceConnected has adopted it.
                    AudioService.PlaybackState playbackState = playlist.playbackState;

                    // Play is offered for every row except the current track while it is playing.
                    if (!isPlayingTrack || playbackState != AudioService.PlaybackState.Playing)
                    {
                        contextMenu.add(GROUP_CONTEXT_MENU_PLAY, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isPlayingTrack)
                    {
                        if (playbackState == AudioService.PlaybackState.Playing ||
                            playbackState == AudioService.PlaybackState.Preparing)
                        {
                            contextMenu.add(GROUP_CONTEXT_MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped)
                        {
                            contextMenu.add(GROUP_CONTEXT_MENU_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            contextMenu.add(GROUP_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getProgress(item.uri) > 0)
                    {
                        contextMenu.add(GROUP_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items the cache service reports as cached.
                    if (item != null && cacheService.isCached(item.uri))
                    {
                        contextMenu.add(GROUP_CONTEXT_MENU_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Info and Share are added for every valid index, with or without a cache service.
            contextMenu.add(GROUP_HEADING_ID, position, 0, R.string.track_info_dialog_title);
            if (shareEnabled)
            {
                contextMenu.add(GROUP_CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the track index and the group id is the action. An id of -1 goes to the
     * superclass. Info stores the chosen item and opens the progress dialog; onPrepareDialog then
     * starts the lookup.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == -1)
        {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        if (groupId == GROUP_HEADING_ID)
        {
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null)
                {
                    pendingInfoItem = audioItem;
                    showDialog(GETTING_TRACK_INFO_DIALOG_FRAGMENT_ID);
                }
            }
            return true;
        }

        switch (groupId)
        {
            // Sound groups run one chain: requestWriteSettings, the system settings screen,
            // onActivityResult, saveWithPermission, onRequestPermissionsResult, setAsSound. When
            // settings can already be written, the first steps are skipped.
            case GROUP_CONTEXT_MENU_RINGTONE:
                if (ringtoneMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        saveWithPermission(REQUEST_WRITE_SETTINGS_FOR_RINGTONE, id);
                    }
                    else
                    {
                        requestWriteSettings(REQUEST_WRITE_SETTINGS_FOR_RINGTONE, id);
                    }
                }
                break;

            case GROUP_CONTEXT_MENU_NOTIFICATION:
                if (notificationMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        saveWithPermission(REQUEST_WRITE_SETTINGS_FOR_NOTIFICATION, id);
                    }
                    else
                    {
                        requestWriteSettings(REQUEST_WRITE_SETTINGS_FOR_NOTIFICATION, id);
                    }
                }
                break;

            case GROUP_CONTEXT_MENU_ALARM:
                if (alarmMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        saveWithPermission(REQUEST_WRITE_SETTINGS_FOR_ALARM, id);
                    }
                    else
                    {
                        requestWriteSettings(REQUEST_WRITE_SETTINGS_FOR_ALARM, id);
                    }
                }
                break;

            case GROUP_CONTEXT_MENU_SHARE:
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            String shareText = describeItem(audioItem);

                            if (shareText.length() == 0)
                            {
                                shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);

                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            case GROUP_CONTEXT_MENU_DOWNLOAD_AND_PLAY:
            {
                // Start downloading the file and have the cache service play it
                // through the pending intent once the download completes.
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream())
                    {
                        // A fresh request code keeps this pending intent from being matched to an
                        // earlier one with another track's extras.
                        int requestCode = RequestCodes.next();

                        PendingIntent pendingIntent;
                        pendingIntent = Podcast_1606851283_250f329f0f.createPlayPendingIntent(this, playlist, id, audioItem.title, requestCode);

                        if (pendingIntent != null) {
                            // With the cache service bound the download is started directly;
                            // otherwise a DOWNLOAD intent with the autoplay flag and the pending
                            // intent starts the service.
                            if (cacheService != null)
                            {
                                cacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case GROUP_CONTEXT_MENU_DOWNLOAD:
            {
                if (playlist != null)
                {
                    AudioItem download = playlist.getItem(id);
                    if (download != null && download.isRemote() && !download.isLiveStream())
                    {
                        // The same two paths as download-and-play, but with autoplay off and no
                        // pending intent.
                        if (cacheService == null)
                        {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra(EXTRA_FROM_URI, download.uri);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                        else
                        {
                            cacheService.startDownload(download.uri, false);
                        }
                    }
                }
                break;
            }

            case GROUP_CONTEXT_MENU_CANCEL_DOWNLOAD:
            {
                if (playlist != null && cacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null)
                    {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }

            // Stream and Play share playTrack, which resumes from the item's saved cache progress
            // when there is any.
            case GROUP_CONTEXT_MENU_STREAM:
            case GROUP_CONTEXT_MENU_PLAY:
                playTrack(id);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause and Stop act only on the service's current track of this list, and they
            // reactivate the service under this screen's player type before sending the action.
            case GROUP_CONTEXT_MENU_PAUSE:
                if (audioService != null && playlist != null)
                {
                    boolean isPlayingTrack =
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(id);
                    if (isPlayingTrack)
                    {
                        audioService.playerType = PLAYER_TYPE;
                        audioService.setActive(true);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;

            case GROUP_CONTEXT_MENU_STOP:
                if (audioService != null && playlist != null)
                {
                    boolean isPlayingTrack =
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(id);
                    if (isPlayingTrack)
                    {
                        audioService.playerType = PLAYER_TYPE;
                        audioService.setActive(true);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;

            // For the current track, the service seeks to 0 and the saved progress is reset. For
            // any other track, only the saved progress is reset, which needs the cache service.
            // The list is redrawn in both cases.
            case GROUP_CONTEXT_MENU_REWIND:
                if (audioService != null && playlist != null)
                {
                    boolean isPlayingTrack =
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(id);
                    boolean handled = false;
                    if (isPlayingTrack)
                    {
                        audioService.playerType = PLAYER_TYPE;
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(id), 0);
                        }
                        handled = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getUri(id), 0);
                        handled = true;
                    }
                    if (handled)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
                break;

            // With no cache service bound, a DELETE intent starts it instead; the DELETED
            // broadcast later shows a toast if the uri is still in the list.
            case GROUP_CONTEXT_MENU_DELETE:
                if (playlist != null)
                {
                    AudioItem deleteItem = playlist.getItem(id);
                    if (deleteItem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteCache(deleteItem.uri);
                        }
                        else
                        {
                            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);

                            intent.putExtra(EXTRA_FROM_URI, deleteItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every matched group returns true, including the sound and share groups when their gate
        // flag is false.
        return true;
    }

    /**
     * Publishes the current list through setCurrentPlaylist, then asks the manager to save it
     * under the playlist file name.
     */
    private void savePlaylistFile()
    {
        Intent saveIntent = new Intent(
                "com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.action.SAVE",
                null, this, Podcast_1606851283_250f329f0f_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1606851283_250f329f0f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * If the refresh item exists, its action view is expanded and the pending flag cleared.
     * Otherwise the request is recorded in refreshAnimating for onCreateOptionsMenu to carry out.
     */
    private void showRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        }
        else
        {
            refreshAnimating = true;
        }
    }

    /**
     * Collapses the refresh item's action view if it exists and clears any recorded request either
     * way.
     */
    private void hideRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or a missing card gives false.
     */
    private static boolean isExternalStorageMounted() {

        boolean result = false;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            result = true;
        }

        return result;
    }

    /**
     * True when no TelephonyManager is available or when its phone type is anything but
     * PHONE_TYPE_NONE, so a Wi-Fi-only tablet reporting NONE gives false.
     */
    private boolean hasCellularService()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Before API 23 (M) writing system settings needs no runtime grant, so the result is true;
     * from M on it follows Settings.System.canWrite.
     */
    private boolean canWriteSettings()
    {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Settings.System.canWrite(this)) {
                result = true;
            }
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * The same click listener serves both buttons and tells them apart by the id it receives
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). Back or a touch outside the dialog goes to the cancel
     * listener instead.
     */
    private void showPermissionRationale(final String message,
                                         final DialogInterface.OnClickListener listener,
                                         final DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Checks run in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a ringtone additionally needs telephony. The first failing
     * check shows its own toast. When all pass, SetRingtoneService is started with the item, the
     * playlist folder and the type.
     */
    private void setAsSound(int trackNum, int type)
    {
        if (isExternalStorageMounted()) {

            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackNum)) {
                    item = playlist.getItem(trackNum);
                }
                if (item != null) {

                    if (item.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        boolean canRing = true;

                        // If we don't have a cellular service and we're in an
                        // attempt to set this as a ringtone, we'll refuse to
                        // proceed.

                        if (!hasCellularService() &&
                                type == TYPE_RINGTONE) {
                            canRing = false;
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (canRing) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three sound types to display names for the error toasts and throws
     * IllegalArgumentException for any other value.
     */
    private String soundTypeName(int type)
    {
        String name;
        switch (type)
        {
            case TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private static String getEventName()
    {
        String eventCode = EVENT_NAME;
        return eventCode.toLowerCase() + "_event";
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog; onPrepareDialog runs
     * before every show. The info dialog inflates its view and keeps it in trackInfoView for
     * onPrepareDialog to fill; OK and cancel both clear showingTrackInfo. The progress dialog's
     * cancel stops the lookup and removes the dialog, so the next request builds it anew.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {

            case TRACK_INFO_DIALOG_FRAGMENT_ID:
            {
                // Create the layout for the dialog. Its contents are filled in
                // onPrepareDialog; we keep a reference to it for that.

                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                // Create the dialog itself.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }

            case GETTING_TRACK_INFO_DIALOG_FRAGMENT_ID:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling with no lookup running leaves the dialog registered and
                        // pendingInfoItem untouched.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingInfoItem = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG_FRAGMENT_ID);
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
     * The info dialog fills five sections from the trackInfo fields; a section that is empty hides
     * its heading, divider line and text. The progress dialog starts the lookup for
     * pendingInfoItem, or posts an error runnable when nothing is pending.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {

            case TRACK_INFO_DIALOG_FRAGMENT_ID:
                // Nothing is filled unless the dialog is flagged as showing and its view exists.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView textView = null;

                    // Add the title for the track.

                    textView = trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                    {
                        String title;
                        // A missing or empty title shows the track_has_no_title string rather than
                        // hiding the section.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            title = trackInfoTitle;
                        }
                        else
                        {
                            title = getString(R.string.track_has_no_title);
                        }
                        textView.setText(title);
                    }

                    // Add the artist, if any

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Add the album, if any

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Add the year, if any

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Add the shoutcast info, if any

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Add the description, if any.

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    textView = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // Posting defers the scroll until after layout, when the
                                // description's height is known and the saved offset can be
                                // reached.
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }

                                });
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case GETTING_TRACK_INFO_DIALOG_FRAGMENT_ID:
                if (pendingInfoItem != null)
                {
                    final AudioItem currentItem = pendingInfoItem;
                    // Live streams use LiveStreamInfoTask, but only when the uri differs from
                    // lastFailedUrl. Assets are opened from the APK. Anything else goes to
                    // StreamInfoTask with the uri.
                    if (currentItem.isLiveStream())
                    {
                        String uri = currentItem.uri;
                        // A live stream is fetched only when its uri differs from lastFailedUrl. A null
                        // or repeated uri shows the item with ShoutcastInfo.empty().
                        if (isNotFailedUrl(uri))
                        {
                            // pendingInfoItem stays set while the task runs; showTrackInfo or the
                            // listener clears it when results arrive.
                            pendingInfoItem = currentItem;
                            LiveStreamInfoTask.ShoutcastInfoListener listener =
                                    new Podcast_1606851283_250f329f0f_ShoutcastInfoListener(this, currentItem);
                            LiveStreamInfoTask liveTask = new LiveStreamInfoTask(listener);
                            trackInfoTask = liveTask;
                            liveTask.execute(new String[]{uri});
                        }
                        else
                        {
                            showTrackInfo(currentItem, ShoutcastInfo.empty());
                        }
                    }
                    else
                    {
                        pendingInfoItem = currentItem;
                        TrackInfoCallback listener =
                                new Podcast_1606851283_250f329f0f_TrackInfoCallback(this, currentItem);

                        if (currentItem.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;
                            try
                            {
                                String uri = currentItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // The playlist folder is prefixed when set: folder "audio" and uri
                                // "ep1.mp3" give "audio/ep1.mp3", while a null or empty folder
                                // leaves "ep1.mp3".
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingInfoItem = null;
                                if (handler != null)
                                {
                                    handler.post(new Podcast_1606851283_250f329f0f_EmptyTrackInfoRunnable(this, currentItem));

                                }
                            }
                        }
                        else
                        {
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{currentItem.uri});
                        }
                    }
                }
                else
                {
                    // Reached when the dialog is shown with nothing pending, for example after a
                    // cancel; the error runnable is posted to run after this preparation returns.
                    if (handler != null)
                    {
                        handler.post(new Podcast_1606851283_250f329f0f_TrackInfoErrorRunnable(this));
                    }
                }
                break;
        }
    }

    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate; each key must be the same
     * in both places for the value to come back.
     */
    private static final String SAVED_PENDING_INFO_ITEM = "GettingTrackInfo";
    private static final String KEY_LAST_FAILED_URL = "LastBad7Html";
    private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String SAVED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private static final String SAVED_STATUS_TEXT = "StatusText";
    private static final String SAVED_REFRESH_ANIMATING = "StartProgressWhenActionReady";
    private static final String SAVED_REFRESH_NEEDED = "NeedRefreshAction";
    private static final String SAVED_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Extra key read from the launching intent in onCreate.
     */
    private static final String NOTIFICATION_KEY = "fromNotification";

    /**
     * Distinct from the permission codes 1 to 3; those arrive through onRequestPermissionsResult,
     * while this one arrives through onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int TRACK_INFO_DIALOG_FRAGMENT_ID = 2;
    private static final int GETTING_TRACK_INFO_DIALOG_FRAGMENT_ID = 3;

    /**
     * Group ids name the context-menu action, while the item id carries the track position. They
     * must stay distinct from one another, because onContextItemSelected switches on the group
     * alone.
     */
    private static final int GROUP_HEADING_ID = 6;

    private static final int GROUP_CONTEXT_MENU_RINGTONE = 1;
    private static final int GROUP_CONTEXT_MENU_NOTIFICATION = 2;
    private static final int GROUP_CONTEXT_MENU_ALARM = 3;

    private static final int GROUP_CONTEXT_MENU_SHARE = 4;

    private static final int GROUP_CONTEXT_MENU_PLAY = 15;
    private static final int GROUP_CONTEXT_MENU_PAUSE = 16;
    private static final int GROUP_CONTEXT_MENU_STOP = 17;
    private static final int GROUP_CONTEXT_MENU_REWIND = 18;

    private static final int GROUP_CONTEXT_MENU_DELETE = 19;

    private static final int GROUP_CONTEXT_MENU_DOWNLOAD = 12;
    private static final int GROUP_CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_CONTEXT_MENU_STREAM = 14;
    private static final int GROUP_CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;

    /**
     * Asks the manager to load the saved list if it is no older than maxAgeMillis. The answer
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which in turn starts an expand.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent loadIntent = new Intent(
                "com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.action.LOAD",
                null, this, Podcast_1606851283_250f329f0f_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Publishes an empty list with this screen's id, modes and detail class. It then asks the
     * manager to expand the four resource arrays into the playlist file and save it afterwards,
     * and shows the refresh spinner. The result arrives as PLAYLIST_EXPANDED, or as an ERROR with
     * ERROR_EXPANDING, both of which hide the spinner.
     */
    private void expandPlaylist()
    {
        Intent expandIntent = new Intent(
                "com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Podcast_1606851283_250f329f0f_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

        String path = "Podcast_1606851283_250f329f0f/podcast_playlist_36";
        builder.id = path;
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f_Episode";
        Playlist pendingPlaylist = builder.build();
        Podcast_1606851283_250f329f0f_PlaylistManager.setCurrentPlaylist(pendingPlaylist);

        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606851283_250f329f0f_track_files);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606851283_250f329f0f_track_titles);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606851283_250f329f0f_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606851283_250f329f0f_track_types);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);

        showRefreshSpinner();
    }

    /**
     * Supplies the shuffle mode given to lists built in onCreate and expandPlaylist and to lists
     * delivered by the manager; the starting value is SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Attaches a new adapter on the first call, or updates the existing one with the current list
     * and any bound cache service, then restores the saved scroll position. A pending auto-play or
     * start request plays only when the service is stopped, or paused on a different list. For
     * example, a service paused on this same list drops autoPlayTrack without playing. Without a
     * bound service the request stays for onServiceConnected.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1606851283_250f329f0f));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                if (cacheService != null)
                {
                    adapter.setCacheSnapshot(cacheService);
                }
            }
        }
        restoreScrollPosition();

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());

                // Start the auto-play track only if nothing else is playing.

                if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(autoPlayTrack);
                }
                // Both flags are cleared whether or not playback started, so a skipped auto-play
                // is not retried later.
                autoPlayTrack = -1;
                startPlaybackPending = false;
            }
            else if (startPlaybackPending)
            {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame))
                {
                    playTrack(0);
                }
                startPlaybackPending = false;
            }
        }
    }

    /**
     * Sets the playlist's current index, then takes the item from the adapter; with no adapter
     * nothing is sent. The service gets the list and a play intent for the index, plus SEEK_TO
     * when the cache reports progress of 0 or more, so a negative progress starts from the
     * beginning. If the service is not bound, the same play intent is used to bind it.
     */
    private void playTrack(int trackNum)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackNum);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
        {
            PlaylistAdapter episodeAdapter = (PlaylistAdapter)adapter;
            item = (AudioItem)episodeAdapter.getItem(trackNum);
        }
        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = PLAYER_TYPE;
                audioService.setActive(true);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra(EXTRA_TRACK_INDEX, trackNum);
                if (cacheService != null)
                {
                    int progress = cacheService.getProgress(item.uri);
                    if (progress >= 0)
                    {
                        playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                    }
                }
                startService(playIntent);
                titleView = null;
                if (!serviceBound)
                {
                    serviceBindRequested = true;
                    this.bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Called with lookup results. The task and pending item are cleared at once, and the rest is
     * posted to the main thread: the progress dialog is removed, the info fields are filled and
     * the info dialog is shown. Artist, album and year are always blank here, the description
     * comes from the item, and the scroll is reset to 0.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
    {
        trackInfoTask = null;
        pendingInfoItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(GETTING_TRACK_INFO_DIALOG_FRAGMENT_ID);

                    if (info != null && info != ShoutcastInfo.empty())
                    {
                        String lineSeparator = System.getProperty("line.separator");

                        // A non-empty server title is appended after a blank line: title "Radio"
                        // and server title "Live mix" give "Radio", two line separators, then
                        // "Live mix".
                        if (info.getServerTitle().length() > 0)
                        {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getServerTitle();
                        }
                        else
                        {
                            trackInfoTitle = item.title;
                        }
                        // Any non-zero status shows online, and 0 shows offline. The block that
                        // follows has five lines: status, current and unique listeners, peak,
                        // maximum and bitrate.
                        int status = info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        String statusText = getString(status);
                        trackInfoShoutcast =
                                statusText + lineSeparator +
                                        getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator +
                                        getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
                                        getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
                                        getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_FRAGMENT_ID);
                    isNotFailedUrl(item.uri);
                }
            });

        }
    }

    /**
     * Reads listIndex from this activity's private preferences, defaulting to 0, and scrolls the
     * list there.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            int scrollPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION (-1) stored as 0, plus the playlist's
     * playback state name and current index when a playlist exists. commit writes synchronously
     * before returning.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int scrollPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollPos == RecyclerView.NO_POSITION)
            {
                scrollPos = 0;
            }

            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", scrollPos);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Applies the mode to the service and to the playlist and stores its name under REPEAT_MODE in
     * a shared preferences file. The options-menu paths pass a null message, so they show no
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Display the new mode

        showToast(message);
    }

    /**
     * Only the playlist field is changed; the service sees the change only when it holds this same
     * instance.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
    {
        // The playlist instance is the one the service holds when it plays this list.
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
        }
        showToast(message);
    }

    /**
     * Null or empty messages are ignored; otherwise the single reused toast gets the new text and
     * is shown again.
     */
    private void showToast(String message)
    {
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
     * True when the bound service holds a playlist equal to this one, whether it is playing,
     * paused or stopped.
     */
    private boolean isPlaylistPlaying() {
        return  (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Finds the elapsed-time view on first use and keeps it; nothing happens if the layout lacks
     * it.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    // Returns whether the cached file at the given path is still present.
    private static boolean cachedFileExists(AudioCacheService cacheService, String path)
    {
        // False for a missing service or a null or empty name; otherwise the name is resolved to a
        // path through the cache service and checked on disk.
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    // Hands the new playlist to the audio service, keeping the service's current
    // track and playback state where the playlists match.
    private void updateServicePlaylist(Playlist newPlaylist)
    {
        // If the service has no list, the new one is handed over as is. If the service holds a
        // different instance with different contents, nothing is handed over. If the contents are
        // equal, the service's track is located in the new list: its old index when the item there
        // is still the current one, otherwise the current item's own index, otherwise its uri's
        // index. The service's playback state is then copied onto the new list before the
        // hand-over.
        if (audioService != null && newPlaylist != null)
        {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null)
            {
                Playlist.prepare();
                if (!oldPlaylist.isSameInstance(playlist))
                {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    int newTrack = oldPlaylist.getCurrentIndex();
                    if (newTrack == -1 ||
                            !AudioItem.areSame(oldPlaylist.getItem(newTrack), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            newTrack = newPlaylist.indexOf(item);
                            // The object lookup comes first; when it finds nothing, the item is
                            // looked up again by uri.
                            if (newTrack == -1)
                            {
                                newTrack = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else
                        {
                            newTrack = -1;
                        }
                    }
                    // An index of -1, or any out-of-range one, leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(newTrack))
                    {
                        newPlaylist.setCurrentIndex(newTrack);
                    }
                }
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = PLAYER_TYPE;
        }
    }

    /**
     * Every broadcast is ignored unless the service holds this list. STATE_CHANGED redraws the
     * rows, POSITION_CHANGED moves the seek bar and the elapsed time when the bar exists, and
     * ERROR shows the message as the track title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistPlaying())
            {
                return;
            }

            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);

                    // Update the elapsed time

                    setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * STATUS_CHANGE redraws the list. DELETED toasts when the uri is in this list. LOADED for
     * either cache file starts a fresh sync and redraws. ERROR toasts a non-empty message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                     "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0 && playlist != null)
                {
                    playlist.indexOfUri(uri);
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action))
            {
                String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0 && playlist != null)
                {
                    int trackIndex = playlist.indexOfUri(uri);
                    if (trackIndex != -1)
                    {
                        Toast.makeText(Podcast_1606851283_250f329f0f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (filename != null)
                {
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606851283_250f329f0f_cache.dat"))
                    {
                        cacheSyncTask = new CacheSyncTask();
                        if (cacheSyncTask != null)
                        {
                            cacheSyncTask.execute();
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0)
                {
                    Toast.makeText(Podcast_1606851283_250f329f0f.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Remembers the request and its track, then asks for consent. OK opens the system
     * write-settings screen for this package, whose return comes to onActivityResult under
     * REQUEST_WRITE_SETTINGS; Cancel, a dismissal or any other button drops the pair.
     */
    private void requestWriteSettings(int requestCode, int trackNum)
    {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = trackNum;

        showPermissionRationale(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The settings screen is addressed to this app through a
                                // "package:" uri naming the app's package.
                                intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    @Override
    protected void setContentView()
    {
        // Supplies the layout that holds the recycler, track_title and time_current views this
        // class looks up.
        setContentView(R.layout.audio_main);
    }

    /**
     * Info dialog state. showTrackInfo fills it, onSaveInstanceState and onCreate carry it across
     * recreation, and onPrepareDialog displays it.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being looked up; it is set from the context menu, saved with the instance
     * state so a recreated progress dialog can resume the lookup, and cleared when results,
     * cancellation or an asset error arrive.
     */
    AudioItem pendingInfoItem;

    TrackInfoTask trackInfoTask;
    /**
     * volatile, so a value written on one thread is seen by reads on any other; isNotFailedUrl
     * compares uris against it.
     */
    volatile String lastFailedUrl;

    /**
     * The title is kept in statusText as well, so onSaveInstanceState can restore it, and the view
     * is looked up on first use.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    //////////////////////////////////////////
    // Cache Sync
    //////////////////////////////////////////

    final class CacheSyncTask extends AsyncTask
    {
        public CacheSyncTask()
        {
        }

        @Override
        protected final void onCancelled()
        {
            // Let's not bother with updating the display
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Read once, so clearing the fields on the main thread does not affect this run.
            final AudioCacheService cacheService = Podcast_1606851283_250f329f0f.this.cacheService;
            final AudioService audioService = Podcast_1606851283_250f329f0f.this.audioService;
            boolean needsRefresh = false;
            if (playlist != null && cacheService != null)
            {
                // When storage is unavailable, every persistent item loses persistence and every
                // downloaded one is reset to NONE, because the file checks below all fail.
                boolean keepCache = StorageUtils.isStorageAvailable();
                boolean canQueue = StorageUtils.isAutoDownloadEnabled();

                if (audioService != null)
                {
                    boolean isCurrentQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another list, the comparison item is
                    // AudioItem.empty() and isCurrentQueue stays false, which keeps the
                    // playing-status block below from running.
                    AudioItem currentItem = isCurrentQueue ? audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = playlist.size();
                    for (int index = 0; index < playlistSize && !isCancelled(); index++)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            String uri = item.uri;
                            boolean isSameUri = item.isSameAs(currentItem);

                            if (cacheService.containsItem(uri))
                            {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                // A persistent item whose file is gone, or whose storage is
                                // unavailable, stops being persistent. A downloaded,
                                // non-persistent item becomes persistent again when its file is
                                // present, or is reset to NONE when it is not.
                                if (cacheItem.persistent)
                                {
                                    // If the file is gone, the item is no longer persistent.

                                    if (!(keepCache && cachedFileExists(cacheService, cacheItem.fileName)))
                                    {
                                        cacheService.setPersistent(uri, false);
                                        needsRefresh = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // If the file still exists, make it persistent again;
                                    // otherwise clear its status.

                                    if (keepCache && cachedFileExists(cacheService, cacheItem.fileName))
                                    {
                                        cacheService.setPersistent(uri, true);
                                    }
                                    else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    needsRefresh = true;
                                }

                                // Start queued downloads, and stop items marked as playing
                                // that aren't the current track.

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items start downloading only when auto-download is
                                // enabled and the item is remote and not a live stream.
                                if (canQueue && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    if ((item.isRemote() && !item.isLiveStream()))
                                    {
                                        cacheService.startDownload(item.uri, false);
                                    }
                                }
                                else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                {
                                    if (!isCurrentQueue || !isSameUri)
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        needsRefresh = true;
                                    }
                                }
                            }

                            // If this is the item that is currently playing, then we'll
                            // mark the status as such.

                            if (isCurrentQueue && isSameUri)
                            {
                                if (audioService.isPlaying())
                                {
                                    if (audioService.isStreaming())
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    needsRefresh = true;
                                }
                                else if (audioService.isPaused())
                                {
                                    cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    int playlistSize = playlist.size();
                    for (int index = 0; index < playlistSize && !isCancelled(); index++)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            String uri = item.uri;
                            if (cacheService.containsItem(uri))
                            {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.persistent)
                                {
                                    // If the file is gone, the item is no longer persistent.

                                    if (!(keepCache && cachedFileExists(cacheService, cacheItem.fileName)))
                                    {
                                        cacheService.setPersistent(uri, false);
                                        needsRefresh = true;
                                    }
                                }
                                else
                                {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        // If the file still exists, make it persistent again;
                                        // otherwise clear its status.

                                        if (keepCache && cachedFileExists(cacheService, cacheItem.fileName))
                                        {
                                            cacheService.setPersistent(uri, true);
                                        } else
                                        {
                                            cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        needsRefresh = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The boolean is boxed into the Object result that onPostExecute casts back.
            return needsRefresh;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean needsRefresh = (Boolean)result;
            if (!isCancelled() && needsRefresh)
            {
                // Something changed, so we'll trigger an update.

                if (recyclerView != null)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    //////////////////////////////////////////
    // Progress Seek Bar
    //////////////////////////////////////////

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();

                    // Update the seek bar state and the elapsed time

                    seekBar.setProgress(currentPosition);
                    if (currentPosition != -1) {
                        setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
                    } else {
                        setCurrentTimeText("0:00");
                    }

                    // If we're still playing, schedule another update.

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * LOADED takes the manager's list and resets repeat to OFF and shuffle to the current mode. It
     * reconciles the service, rebuilds the adapter, saves the list back and refreshes the menu.
     * NOT_LOADED starts an expand. EXPANDED does the same as LOADED without the save and then
     * hides the spinner. ERROR hides the spinner only for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // If the service was playing this playlist (or nothing), it is
                // pointed at the loaded playlist afterwards.

                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist newPlaylist = Podcast_1606851283_250f329f0f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);

                    refreshAdapter();
                    savePlaylistFile();

                    // Hands the list over again even when updateServicePlaylist returned early, as
                    // long as the service held the old list or none.
                    if (isPlaying)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist was available, so expand it.

                expandPlaylist();
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // The same steps as LOADED but without savePlaylistFile; expandPlaylist already
                // asked the manager to save after expanding.
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist newPlaylist = Podcast_1606851283_250f329f0f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);

                    refreshAdapter();
                    if (isPlaying)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE;
                    }
                    supportInvalidateOptionsMenu();
                }
                hideRefreshSpinner();
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusAsText = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                if (statusAsText != null)
                {
                    // valueOf accepts only an exact constant name; any other string throws
                    // IllegalArgumentException here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusAsText);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Parent reachability is delegated to the shared static ParentChecker with the "material"
        // key.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Candidate parent activities come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int color, int vibrantColor)
    {
        // If we have a swatch color, keep it.

        if (color != -1)
        {
            toolbarSwatch = color;
        }
    }

    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
}
