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
 * Serves as its own click listener for the player buttons and as the adapter's listener for row
 * taps and row context menus; refreshList passes this activity to the adapter constructor in three
 * argument positions for those roles.
 */
public
class Podcast_1606850914_3abc181c7e extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.EpisodeClickListener,
        PlaylistAdapter.TrackContextMenuListener
{
    /**
     * Action of the intents built by createPlayIntent; they are addressed to AudioService by
     * class, so the action only tells the service what to do.
     */
    private static final String PLAY_ACTION = "com.mivorio.dev22397.app142264.audio.action.PLAY";
    /**
     * Extra keys read by the audio service: the track index to play and the player type, which
     * this class sets to 2 on every play request it builds.
     */
    private static final String extraTrackIndex = "com.mivorio.dev22397.app142264.extra.TRACK_INDEX";
    private static final String extraPlayerType = "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE";
    /**
     * Carries the playlist manager's action prefix, so the receiver of a play intent can address
     * the manager that owns this playlist.
     */
    private static final String extraPlaylistManagerPrefix = "com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX";
    /**
     * Carries the nested PendingIntent that asks the playlist manager to load PLAYLIST_FILENAME.
     */
    private static final String extraPlaylistLoadIntent = "com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT";

    /**
     * Shared by all instances because it is static; isParentReachable asks it whether the
     * "material" parent can be reached from this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Gates the Download and Download-and-play context menu entries; as a static field it holds
     * for every instance of the screen.
     */
    private static boolean downloadEnabled = true;

    /**
     * Bundle key under which onSaveInstanceState stores pendingItem; onCreate treats its presence
     * as a track-info fetch that was still running and passes a max age of 0 to the playlist load.
     */
    private static final String KEY_GETTING_TRACKINFO = "GettingTrackInfo";
    private static final String KEY_LAST_FAILED_URL = "LastBad7Html";
    private static final String KEY_SHOWING_TRACKINFO = "ShowingTrackInfo";
    private static final String KEY_TRACKINFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACKINFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACKINFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACKINFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACKINFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACKINFO_DESCRIPTION = "TrackInfoDescription";
    /**
     * Bundle key for the scroll offset of the track-info dialog's ScrollView, read live from the
     * dialog when the state is saved.
     */
    private static final String KEY_TRACKINFO_SCROLLY = "TrackInfoScrollY";
    /**
     * Bundle key for progressActive, so a refresh animation that could not start before the menu
     * existed is started again in onCreateOptionsMenu after recreation.
     */
    private static final String KEY_INDICATOR_PROGRESS = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * The cache service selects CACHE_FILENAME and preloads PODCAST_CACHE_FILENAME; a LOADED
     * broadcast naming either one restarts CacheRefreshTask.
     */
    private static final String CACHE_FILENAME = "audio_cache.dat";
    private static final String PODCAST_CACHE_FILENAME = "Podcast_1606850914_3abc181c7e_cache.dat";
    /**
     * File name used for every playlist manager request from this class: load, expand, save and
     * the nested load PendingIntent.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1606850914_3abc181c7e_playlist.json";
    /**
     * Set as the id of both playlists this class builds, in onCreate and in expandPlaylist.
     */
    private static final String PLAYLIST_KEY = "Podcast_1606850914_3abc181c7e/podcast_playlist_31";
    /**
     * Detail activity class stored on built playlists; it names the same Episode class that
     * onEpisodeClick and goto_current_track start directly.
     */
    private static final String EPISODE_CLASS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e_Episode";
    /**
     * 86400000 ms is 24 hours: 1000 ms times 60 times 60 times 24. It is the max age for playlist
     * loads in a plain onCreate and in onRestart, while onCreate passes 0 when a track-info dialog
     * is being restored.
     */
    private static final long EXPAND_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Dialog ids for showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
     * each id, and removeDialog drops the cached instance.
     */
    private static final int DIALOG_TRACKINFO = 2;
    private static final int DIALOG_GETTING_TRACKINFO = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult matches it to continue a
     * ringtone, notification or alarm request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * These codes equal MENU_TYPE_RINGTONE, MENU_TYPE_NOTIFICATION and MENU_TYPE_ALARM, because
     * requestStoragePermission passes the menu type as the permission request code;
     * onRequestPermissionsResult switches on these values.
     */
    private static final int RINGTONE_PERMISSION_REQUEST = 1;
    private static final int NOTIFICATION_PERMISSION_REQUEST = 2;
    private static final int ALARM_PERMISSION_REQUEST = 3;

    /**
     * Context menu group ids: onCreateTrackContextMenu adds each entry with the action as its
     * group and the track index as its item id, and onContextItemSelected switches on the group.
     */
    private static final int MENU_TYPE_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_TYPE_DOWNLOAD = 12;
    private static final int MENU_TYPE_STOP_DOWNLOAD = 13;
    private static final int MENU_TYPE_STREAM = 14;
    private static final int MENU_TYPE_PLAY = 15;
    private static final int MENU_TYPE_PAUSE = 16;
    private static final int MENU_TYPE_STOP = 17;
    private static final int MENU_TYPE_REWIND = 18;
    private static final int MENU_TYPE_DELETE = 19;

    /**
     * Further group ids; ringtone, notification and alarm reuse the permission request code values
     * so a permission result maps straight back to the menu action.
     */
    private static final int MENU_TYPE_RINGTONE = 1;
    private static final int MENU_TYPE_NOTIFICATION = 2;
    private static final int MENU_TYPE_ALARM = 3;
    private static final int MENU_TYPE_SHARE = 4;
    private static final int MENU_TYPE_TRACK_INFO = 6;

    /**
     * Last text given to setStatusText; saved in the bundle and shown again by onCreate after
     * recreation.
     */
    private String statusText;
    /**
     * Set by playerConnection and cleared only in onDestroy, so it can be non-null while
     * playerBound is false.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * cacheBound is true between connect and disconnect; cacheBindRequested is set when onStart
     * calls bindService, so a second onStart before the connection arrives does not bind again.
     * Both are reset in onStop.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * At most one refresh task is kept: each of the three places that start one cancels the
     * previous task first, and onStop cancels and clears it.
     */
    private CacheRefreshTask cacheTask;

    /**
     * The track-info dialog's content view, inflated in onCreateDialog and read by onPrepareDialog
     * and onSaveInstanceState; null until the dialog is first created.
     */
    private View trackInfoView;
    /**
     * Text and scroll offset for the track-info dialog, filled by showTrackInfo, shown by
     * onPrepareDialog and carried across recreation through the bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; set by the Track info menu entry, cleared when results
     * arrive, on cancel, on a failed asset open and in onDestroy.
     */
    AudioItem pendingItem;
    /**
     * Running detail fetch, kept so the progress dialog's cancel listener and onDestroy can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL compared by isNotFailedUrl; volatile, so a read on the main thread sees the latest write
     * made on any thread.
     */
    volatile String lastFailedUrl;

    /**
     * True when the resource arrays describe an expandable playlist; it selects the load-or-expand
     * path and makes onRestart refresh and onStop save the playlist.
     */
    private boolean playlistExpandable;
    /**
     * When true and no explicit track was asked for, the first track is played once the service
     * and playlist are both available.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, or null when the menu is not yet built or the refresh entry was
     * removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh animation is owed but could not start because no menu item existed yet.
     */
    private boolean progressActive;
    /**
     * Whether the refresh entry stays in the options menu; true for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Playlist shown in the list; replaced when the manager loads or expands one, and swapped for
     * the service's own instance when both describe the same playlist.
     */
    private Playlist playlist;
    private CacheSnapshot pendingCallback;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView titleView;

    private int toolbarColor;
    /**
     * -1 means the title id has not been resolved yet.
     */
    int titleId = -1;
    /**
     * Menu type and track index waiting on a permission or settings screen; -1 in both means
     * nothing is pending, and every result path resets them to -1.
     */
    private int pendingGroup = -1;
    private int pendingItemId = -1;
    /**
     * Read from the podcast preferences on each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Single toast reused by showToast, so quick repeated messages replace the shown text instead
     * of queueing new toasts.
     */
    private Toast toast = null;

    private int savedSeekPosition = -536870913;
    private int savedProgress = -536870913;

    /**
     * playerBound mirrors the live binding; playerBindRequested stops onStart from binding twice
     * while a connection is pending. Both are reset when onStop unbinds.
     */
    private boolean playerBound = false;
    private boolean playerBindRequested = false;
    /**
     * With these false, the ringtone, notification and alarm menu groups do nothing when selected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled adds the Share entry to each row's context menu; shareVisible keeps the share
     * action in the toolbar, shown always with an icon.
     */
    private boolean shareEnabled = true;
    private boolean shareVisible = true;

    private boolean blinkVisible = false;

    /**
     * Created on the thread that constructs the activity, the main thread, so posted runnables run
     * there; showTrackInfo and the track-info error paths post through it.
     */
    private final Handler handler = new Handler();

    private int rotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; it is consumed
     * once, by the player connection or by refreshList.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public
        void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder carries the service through serviceReference; the null check below also
            // covers a reference that yields null.
            audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
            playerBound = true;
            // Decides who owns the playlist: a service with no tracks takes ours, a service
            // holding the same playlist keeps its own instance, which this screen then adopts, and
            // a service playing a different playlist is left alone.
            if (playlist != null && audioService != null)
            {
                Playlist playerPlaylist = audioService.getPlaylist();
                if (playerPlaylist == null || playerPlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                else if (playlist.isSamePlaylist(playerPlaylist))
                {
                    // The service's instance carries the live current index and playback state, so
                    // the screen and adapter switch to it rather than keep a separate copy.
                    playlist = playerPlaylist;
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playerPlaylist);
                    }
                }
                // Restarts the cache refresh now that the audio service is known, because the task
                // reads the service reference only once when it starts.
                if (cacheTask != null)
                {
                    cacheTask.cancel(true);
                }
                cacheTask = new CacheRefreshTask();
                if (cacheTask != null)
                {
                    cacheTask.execute();
                }
                // Consumes a pending autoplay request that refreshList could not serve before the
                // service existed; for example AutoPlayTrack 3 plays track 3 and resets the field
                // to -1, so a later reconnect does not play it again.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the options menu so goto_current_track visibility reflects the newly bound
            // service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public
        void onServiceDisconnected(ComponentName name)
        {
            // Only the binding flag is cleared; the audioService reference stays until onDestroy.
            playerBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public
        void onServiceConnected(ComponentName name, IBinder service)
        {
            // Same ServiceBinder scheme as the player; the cache service is then told which cache
            // files to use before anything reads it.
            cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
            cacheBound = true;

            // Also done in onStart when the service is already bound, so both cache files are in
            // use on every start.
            cacheService.selectFile(CACHE_FILENAME);
            cacheService.preload(PODCAST_CACHE_FILENAME);
            // Reactivates the player only when it is playing this screen's playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            {
                audioService.setActive(true);
            }

            // Gives the adapter the cache service so each row can show its download or playback
            // state.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCacheSnapshot(cacheService);
            }
            // Restarts the refresh so entry states are checked against the newly bound cache.
            if (cacheTask != null)
            {
                cacheTask.cancel(true);
            }
            cacheTask = new CacheRefreshTask();
            if (cacheTask != null)
            {
                cacheTask.execute();
            }
        }

        @Override
        public
        void onServiceDisconnected(ComponentName name)
        {
            // Drops the adapter's cache reference so rows no longer read a disconnected service.
            cacheBound = false;
            pendingCallback = null;
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    private BlinkTimer ticker = new BlinkTimer(new Runnable()
    {
        @Override
        public
        void run()
        {
            if (currentTimeView != null)
            {
                // Shows the view when the flag is true and then flips it, so successive runs
                // alternate between visible and invisible.
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = ! blinkVisible;
            }
        }
    });

    // Updates the seek bar and elapsed time once a second while playing.
    private Runnable positionUpdater = new Runnable()
    {
        @Override
        public
        void run()
        {
            // Reschedules itself every 1000 ms only while the service reports playing; once
            // playback stops the loop ends and must be posted again to resume.
            if (audioService != null && seekBar != null)
            {
                int position = audioService.getPosition();
                // A position of -1 means none; the bar still receives it and the time reads 0:00.
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatTime(position));
                }
                else
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(Podcast_1606850914_3abc181c7e.this.positionUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Wraps the play intent for the cache service to fire once a download completes.
     * PendingIntents are matched on their intent without extras plus the request code, so each
     * caller passes a fresh RequestCodes value to keep its own track index and title instead of
     * reusing an earlier PendingIntent's extras.
     */
    static
    PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackNumber, String title, int requestCode)
    {
        Intent intent = createPlayIntent(context, playlist, trackNumber, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds the explicit AudioService play request: track index, player type 2, the playlist id
     * when a playlist is given, the manager's action prefix, the title when it is not empty, and a
     * nested PendingIntent that reloads the saved playlist.
     */
    private static
    Intent createPlayIntent(Context context, Playlist playlist, int trackNumber, String title)
    {
        Intent intent = new Intent(PLAY_ACTION, null, context, AudioService.class);
        intent.putExtra(extraTrackIndex, trackNumber);
        intent.putExtra(extraPlayerType, 2);
        if (playlist != null)
        {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra(extraPlaylistManagerPrefix, Podcast_1606850914_3abc181c7e_PlaylistManager.getActionPrefix());
        if (title != null && ! title.isEmpty())
        {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        // A nested PendingIntent lets the receiver of this intent ask the playlist manager to load
        // PLAYLIST_FILENAME. It gets its own RequestCodes code for the same reason as in
        // createPlayPendingIntent.
        Intent loadPlaylistIntent = Podcast_1606850914_3abc181c7e_PlaylistManager
            .createLoadIntent(context, PLAYLIST_FILENAME);
        PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadPlaylistIntent, 0);
        intent.putExtra(extraPlaylistLoadIntent, pendingIntent);
        return intent;
    }

    /**
     * Builds the share text for one track: the title, then album, artist and date in parentheses
     * in that order, comma separated, then the URI. For title "Intro", artist "Ann", no album or
     * date, this gives "Intro (Ann) " plus the URI, wrapped in the listening_to string. With no
     * title only the URI is used, and with neither an empty string goes into listening_to.
     */
    private
    String describeTrack(AudioItem item)
    {
        String title = "";
        if (item != null && item.title != null && item.title.length() > 0)
        {
            title = item.title;
            String album = item.album;
            String artist = item.artist;
            String date = item.date;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasDate = date != null && date.length() > 0;
            if (hasAlbum || hasArtist || hasDate)
            {
                title += " (";
            }
            if (hasAlbum)
            {
                title += album;
                if (hasArtist)
                {
                    title += (", " + artist);
                }
                if (hasDate)
                {
                    // Dates are parsed with DateParser and shown abbreviated with the date part
                    // only.
                    Date dateObject = DateParser.parse(date);
                    title += (", " + DateUtils.formatDateTime(this, dateObject.getTime(),
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                }
            }
            else if (hasArtist)
            {
                title += artist;
                if (hasDate)
                {
                    Date dateObject = DateParser.parse(date);
                    title += (", " + DateUtils.formatDateTime(this, dateObject.getTime(),
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                }
            }
            else if (hasDate)
            {
                Date dateObject = DateParser.parse(date);
                title += DateUtils.formatDateTime(this, dateObject.getTime(),
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            }
            if (hasAlbum || hasArtist || hasDate)
            {
                title += ")";
            }
            if (title.length() > 0)
            {
                title += " ";
            }
            title += item.uri;
        }
        else if (item != null && item.uri != null && item.uri.length() > 0)
        {
            title = item.uri;
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Records the pending action, then either asks for storage access or, when it is already
     * granted, applies the ringtone choice at once and clears the pending pair. The menu type
     * doubles as the permission request code, so onRequestPermissionsResult can tell which sound
     * type was meant.
     */
    private
    void requestStoragePermission(int menuType, int trackNumber)
    {
        pendingGroup = menuType;
        pendingItemId = trackNumber;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When the system asks for a rationale, a confirm dialog comes first, and only OK goes
            // on to the real permission request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public
                    void onClick(DialogInterface dialog, int id)
                    {
                        switch (id)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored pendingGroup as request code, which still equals
                                // the menuType given to this call.
                                ActivityCompat.requestPermissions(Podcast_1606850914_3abc181c7e.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingGroup);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            // Cancel and any other button drop the pending action, so a later
                            // permission result cannot apply it.
                            default:
                                pendingGroup = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public
                    void onCancel(DialogInterface dialog)
                    {
                        pendingGroup = -1;
                        pendingItemId = -1;
                    }
                };
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, onClickListener, onCancelListener);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, menuType);
            }
        }
        else
        {
            // Only the three sound types act here; other menu types just clear the pending pair.
            switch (menuType)
            {
                case MENU_TYPE_RINGTONE:
                    setRingtone(trackNumber, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_TYPE_NOTIFICATION:
                    setRingtone(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_TYPE_ALARM:
                    setRingtone(trackNumber, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingGroup = -1;
            pendingItemId = -1;
        }
    }

    /**
     * Asks the playlist manager service to load PLAYLIST_FILENAME if the saved copy is no older
     * than maxAge. The answer arrives as PLAYLIST_LOADED, which installs the playlist, or
     * PLAYLIST_NOT_LOADED, which starts an expansion instead.
     */
    private
    void requestPlaylistLoad(long maxAge)
    {
        Intent i = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.action.LOAD",
            null, this, Podcast_1606850914_3abc181c7e_PlaylistManager.class);
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Completion point of a detail fetch, handed to the listener objects built in onPrepareDialog.
     * The task and pending item are cleared at once, and the dialog work is posted to the
     * main-thread handler, so the method can be called from any thread.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo stats)
    {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(
                new Runnable()
                {
                    @Override
                    public
                    void run()
                    {
                        // Closes the progress dialog before the info dialog opens.
                        removeDialog(DIALOG_GETTING_TRACKINFO);
                        // Compared by reference, so only the instance returned by
                        // ShoutcastInfo.empty() counts as no data.
                        if (stats == null || stats == ShoutcastInfo.empty())
                        {
                            trackInfoTitle = item.title;
                            trackInfoShoutcast = "";
                        }
                        else
                        {
                            // With listener data, the server title follows the track title after a
                            // blank line, and the stats block lists online status, current and
                            // unique listeners, peak, maximum and bitrate, one per line.
                            String lineSeparator = System.getProperty("line.separator");
                            if (stats.getServerTitle().length() > 0)
                            {
                                trackInfoTitle = item.title + lineSeparator + lineSeparator + stats.getServerTitle();
                            }
                            else
                            {
                                trackInfoTitle = item.title;
                            }
                            trackInfoShoutcast
                                = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + lineSeparator + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners)
                                + lineSeparator + getString(R.string.metadata_peak_listeners, stats.peakListeners)
                                + lineSeparator + getString(R.string.metadata_max_listeners, stats.maxListeners)
                                + lineSeparator + getString(R.string.metadata_bitrate, stats.bitrate);
                        }
                        // Artist, album and year are cleared, so onPrepareDialog hides those
                        // sections; only the description comes from the item itself.
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                        trackInfoDescription = item.description;
                        // A new dialog starts at the top; a restored dialog keeps the saved offset
                        // instead.
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACKINFO);
                        isNotFailedUrl(item.uri);
                    }
                }
            );
        }
    }

    /**
     * Applies a repeat mode to the service, the playlist and the stored preferences, then shows
     * the message. commit writes synchronously, so the value is on disk before the toast; a null
     * message shows nothing.
     */
    private
    void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    /**
     * Unlike repeat mode, shuffle changes only the playlist field; the service and preferences are
     * not told here.
     */
    private
    void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
        }
        showToast(message);
    }

    /**
     * Ignores null or empty text, which is how the options menu changes modes without a toast.
     */
    private
    void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the button id passed to onClick;
     * dismissing the dialog otherwise goes to the cancel listener.
     */
    private
    void showConfirmDialog(String message,
                           DialogInterface.OnClickListener onClickListener,
                           DialogInterface.OnCancelListener onCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setOnCancelListener(onCancelListener)
            .create()
            .show();
    }

    /**
     * False for a missing service or an empty file name; otherwise true only if the path the cache
     * service gives for the name exists on disk.
     */
    private static
    boolean isCachedFile(AudioCacheService cacheService, String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0
            && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for any non-null URL that differs from lastFailedUrl, so while lastFailedUrl is null
     * every non-null URL passes.
     */
    private
    boolean isNotFailedUrl(String url)
    {
        return url != null && ! url.equals(lastFailedUrl);
    }

    /**
     * Used before a sound can be set on API 23 and above when this app may not change system
     * settings. OK opens the system screen, and onActivityResult resumes with the storage
     * permission step if access was granted.
     */
    private
    void requestSettingsPermission(final int menuType, int trackNumber)
    {
        pendingGroup = menuType;
        pendingItemId = trackNumber;
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public
            void onClick(DialogInterface dialog, int id)
            {
                switch (id)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" URI makes the settings screen open on this app's own
                        // entry.
                        i.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                        startActivityForResult(i, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingGroup = -1;
                        pendingItemId = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public
            void onCancel(DialogInterface dialog)
            {
                pendingGroup = -1;
                pendingItemId = -1;
            }
        };
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, onClickListener, onCancelListener);
    }

    // Brings the audio service's playlist position and state in line with a newly loaded playlist.
    private
    void updateServicePlaylist(Playlist newPlaylist)
    {
        // Without a service playlist the new one is just handed over. Otherwise, when the service
        // holds a different instance of the same playlist, the new list takes over its position:
        // the old current index is kept if it still names the service's current item, else the
        // item is looked up in the new list by equality and then by URI. Example: old index -1
        // while the current item's URI sits at row 4 of the new list gives index 4.
        if (audioService != null && newPlaylist != null)
        {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null)
            {
                Playlist.prepare();
                if (! oldPlaylist.isSameInstance(playlist))
                {
                    // A service playing some other playlist keeps it; the method returns without
                    // touching the service.
                    if (! oldPlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    if (index == -1 || ! AudioItem.areSame(oldPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list inherits the live playback state, so rows show the correct play or
                // pause state right away.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Looks the title view up once and reuses it; playTrack and onStop set the cached view to null
     * so the next call looks it up again.
     */
    private
    void setStatusText(String text)
    {
        this.statusText = text;
        if (titleView == null)
        {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(text);
        }
    }

    /**
     * Moves this playlist's current index, then, with a service and a row item, hands the playlist
     * to the service and sends a play request for that index. Adapter positions are playlist
     * indices. Without a service only the index moves and nothing plays.
     */
    private
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
        {
            item = (AudioItem)adapter.getItem(position);
        }
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra(extraTrackIndex, position);
            if (cacheService != null)
            {
                // A saved position of 0 or more resumes playback there; a negative value starts
                // from the beginning.
                int progress = cacheService.getProgress(item.uri);
                if (progress >= 0)
                {
                    startIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                }
            }
            startService(startIntent);
            titleView = null;
            // Reached when the service reference survived a disconnect but the binding flag is
            // down, so the screen binds again to keep receiving the service.
            if (! playerBound)
            {
                playerBindRequested = true;
                bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index names an
     * item, the item is not a live stream, and for a ringtone that the device has a phone radio;
     * each failure shows a long toast. Otherwise SetRingtoneService is started with the item, its
     * folder and the sound type.
     */
    private
    void setRingtone(int menuId, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(menuId))
                {
                    item = playlist.getItem(menuId);
                }
                if (item != null)
                {
                    if (item.isLiveStream())
                    {
                        String typeName = ringtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    }
                    else if (! hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String typeName = ringtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, and the callers in this class pass only those three.
     */
    private
    String ringtoneTypeName(int type)
    {
        int res;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                res = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                res = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                res = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(res);
    }

    /**
     * Lowercases "Podcast" and adds a suffix, giving "podcast_event".
     */
    private static
    String getEventName()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
     * to PLAYLIST_FILENAME. A template with this screen's id, source, modes and detail class is
     * handed over through the manager's shared current-playlist slot, set before the service is
     * started. The result arrives as PLAYLIST_EXPANDED or ERROR, and the refresh animation runs
     * until one of them stops it.
     */
    private
    void expandPlaylist()
    {
        Intent i = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Podcast_1606850914_3abc181c7e_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_KEY;
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = EPISODE_CLASS_NAME;
        Podcast_1606850914_3abc181c7e_PlaylistManager.setCurrentPlaylist(builder.build());
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID",
            R.array.Podcast_1606850914_3abc181c7e_track_files);
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Podcast_1606850914_3abc181c7e_track_titles);
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Podcast_1606850914_3abc181c7e_track_descriptions);
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Podcast_1606850914_3abc181c7e_track_types);
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and updates it on later calls, so rows keep their
     * views; the cache service is only handed over when bound. Then the saved scroll position is
     * restored and a pending autoplay is served.
     */
    private
    void refreshList()
    {
        if (recyclerView == null)
        {
            return;
        }
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(
                this,
                this,
                this,
                playlist,
                cacheService,
                R.layout.podcast_list_row_podcast_1606850914_3abc181c7e));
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
            // Autoplay starts only when the service is stopped, or paused on another playlist; in
            // every case the request is consumed, so a service already playing something drops it.
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! samePlaylist))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            }
            else if (autoPlayPending)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! samePlaylist))
                {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Supplies the shuffle mode for playlists built in onCreate and expandPlaylist, for playlists
     * arriving from the manager, and for the shuffle toggle when there is no playlist.
     */
    private
    Playlist.ShuffleMode currentShuffleMode()
    {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads "listIndex" from this activity's own preferences, default 0, as written by
     * saveScrollAndState, and scrolls the list there.
     */
    private
    void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private
    void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * Stores the first fully visible row plus the playlist's playback state and current index.
     * NO_POSITION, for example an empty list or no row fully visible, is stored as 0. Nothing is
     * written while the layout manager is null.
     */
    private
    void saveScrollAndState()
    {
        if (layoutManager != null)
        {
            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstIndex == RecyclerView.NO_POSITION)
            {
                firstIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstIndex);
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
     * Used by the prev and next buttons and as the gate of AudioServiceReceiver.
     */
    private
    boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * On API 23 and above the user must grant this app the right to change system settings;
     * earlier versions need no grant.
     */
    private
    boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        else
        {
            return true;
        }
    }

    private
    boolean hasCellularPhone()
    {
        // A missing TelephonyManager counts as having a phone; only a definite PHONE_TYPE_NONE
        // blocks ringtones.
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only a read-write mount counts; a read-only mount fails the check.
     */
    private static
    boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * progressActive ends up true only when there was no menu item to animate, so
     * onCreateOptionsMenu can start the animation once the item exists.
     */
    private
    void startRefreshAnimation()
    {
        boolean complete = false;
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
        else
        {
            complete = true;
        }
        progressActive = complete;
    }

    private
    void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * Hands the current playlist to the manager through its shared slot and asks the service to
     * write it to PLAYLIST_FILENAME; the PLAYLIST_SAVED reply is ignored.
     */
    private
    void savePlaylist()
    {
        Intent i = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.action.SAVE",
            null, this, Podcast_1606850914_3abc181c7e_PlaylistManager.class);
        i.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1606850914_3abc181c7e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored. CLEAR_TOP reuses an episode
     * screen already on the back stack, and the playlist travels through the manager's shared
     * slot, not as an extra.
     */
    @Override
    public
    void onEpisodeClick(int position)
    {
        if (position < 0)
        {
            return;
        }
        Intent intent = new Intent(this, Podcast_1606850914_3abc181c7e_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1606850914_3abc181c7e_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLaunchRequest(this, intent));
    }

    /**
     * Builds a row's context menu with the action as group and the track index as item id. With a
     * cache service, remote downloadable tracks not yet cached get download, stream and transport
     * entries chosen from their cache state, and all other tracks get play, transport and delete
     * entries chosen from the playlist's playback state. Track info, and share when enabled, are
     * added for every valid row.
     */
    @Override
    public
    void onCreateTrackContextMenu(ContextMenu menu, int menuId)
    {
        if (playlist != null && playlist.isValidIndex(menuId))
        {
            AudioItem item = playlist.getItem(menuId);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            boolean playingThis;
            if (cacheService != null)
            {
                if (item != null
                    && item.isDownloadable()
                    && ! item.isLocalFile()
                    && ! cacheService.isCached(item.uri))
                {
                    // Download entries need a state other than queued, downloading, downloaded or
                    // playing; Download-and-play is also left out while streaming, so a streaming
                    // track offers only Download.
                    if (downloadEnabled)
                    {
                        CacheItem.CacheState state;
                        boolean canDownload = cacheService != null
                            && (state = cacheService.getStatus(item.uri)) != CacheItem.CacheState.QUEUED
                            && state != CacheItem.CacheState.DOWNLOADING
                            && state != CacheItem.CacheState.DOWNLOADED
                            && state != CacheItem.CacheState.PLAYING;
                        if (canDownload)
                        {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING)
                            {
                                menu.add(MENU_TYPE_DOWNLOAD_AND_PLAY, menuId, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_TYPE_DOWNLOAD, menuId, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean canCancelDownload = cacheService != null
                        && cacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING;
                    if (canCancelDownload)
                    {
                        menu.add(MENU_TYPE_STOP_DOWNLOAD, menuId, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState streamState;
                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = cacheService != null
                        && (streamState = cacheService.getStatus(item.uri)) != CacheItem.CacheState.STREAMING
                        && streamState != CacheItem.CacheState.DOWNLOADING
                        && streamState != CacheItem.CacheState.DOWNLOADED
                        && streamState != CacheItem.CacheState.PLAYING;
                    if (canStream)
                    {
                        menu.add(MENU_TYPE_STREAM, menuId, 0, R.string.audio_context_menu_stream);
                    }
                    // A row counts as playing only when the service holds this playlist and the
                    // row is its current index.
                    playingThis = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuId);

                    if (playingThis && audioService.isPlaying())
                    {
                        menu.add(MENU_TYPE_PAUSE, menuId, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop needs playback or a pause; rewind needs a position above 0 on the
                    // current row, or a saved cache position above 0 on any other row.
                    if (playingThis && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(MENU_TYPE_STOP, menuId, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(MENU_TYPE_REWIND, menuId, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getProgress(item.uri) > 0)
                    {
                        menu.add(MENU_TYPE_REWIND, menuId, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    // For cached, local or non-downloadable tracks, state comes from the
                    // playlist's playbackState rather than from the service.
                    playingThis = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                                   && playlist.isCurrentIndex(menuId));
                    AudioService.PlaybackState playbackState = playlist.playbackState;
                    // Play is offered unless this row is the one playing.
                    if (! (playingThis && (playbackState == AudioService.PlaybackState.Playing)))
                    {
                        menu.add(MENU_TYPE_PLAY, menuId, 0, R.string.audio_context_menu_play);
                    }

                    if (playingThis)
                    {
                        if (playbackState == AudioService.PlaybackState.Playing
                            || playbackState == AudioService.PlaybackState.Preparing)
                        {
                            menu.add(MENU_TYPE_PAUSE, menuId, 0, R.string.audio_context_menu_pause);
                        }
                        if (! (playbackState == AudioService.PlaybackState.Stopped))
                        {
                            menu.add(MENU_TYPE_STOP, menuId, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(MENU_TYPE_REWIND, menuId, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getProgress(item.uri) > 0)
                    {
                        menu.add(MENU_TYPE_REWIND, menuId, 0, R.string.audio_context_menu_rewind);
                    }

                    if (item != null)
                    {
                        // Delete is offered only while a cached copy exists.
                        boolean canDelete = cacheService.isCached(item.uri);
                        if (canDelete)
                        {
                            menu.add(MENU_TYPE_DELETE, menuId, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }
            }
            menu.add(MENU_TYPE_TRACK_INFO, menuId, 0, R.string.track_info_dialog_title);
            if (shareEnabled)
            {
                menu.add(MENU_TYPE_SHARE, menuId, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected
    String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1606850914_3abc181c7e_activity_title);
    }

    @Override
    protected
    String getActivityTypeForAnalytics()
    {
        return "Podcast";
    }

    @Override
    protected
    boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public
    String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected
    boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected
    boolean isParentReachable()
    {
        // Asks the shared checker about the "material" parent for this activity.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected
    boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Handles the return from the write-settings screen: granted access resumes a pending action
     * through the storage permission step, refused access drops it. Other results go straight to
     * the superclass.
     */
    @Override
    public
    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if (pendingGroup != -1 && pendingItemId != -1)
                {
                    requestStoragePermission(pendingGroup, pendingItemId);
                }
            }
            else
            {
                pendingGroup = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public
    void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Routes the player buttons. Play hands the playlist to the service and plays its current
     * index, or 0 without a playlist. Prev and next go through the service when it plays this
     * playlist; otherwise they only move this playlist's index and redraw the rows.
     */
    @Override
    public
    void onClick(View v)
    {
        if (v == null)
        {
            return;
        }
        int id = v.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                startIntent.putExtra(extraTrackIndex, trackIndex);
                startIntent.putExtra(extraPlayerType, 2);
                startService(startIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        }
        else if (id == R.id.prev)
        {
            if (isPlayingThisPlaylist())
            {
                Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(startIntent);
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
        }
        else if (id == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(startIntent);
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
        }
        else if (id == R.id.indicator_shuffle)
        {
            // The shuffle mode comes from the playlist, or from currentShuffleMode without one.
            Playlist.ShuffleMode mode = playlist != null ? playlist.shuffleMode : currentShuffleMode();
            // The toggle knows only two states, so any mode other than SEQUENTIAL turns shuffle
            // off.
            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat)
        {
            // The repeat cycle starts from the playlist's mode, or from OFF without a playlist.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            // Each tap moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS, back to OFF, with a
            // toast naming the new mode.
            switch (repeatMode)
            {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * The item id is the track index and the group is the action; an id of -1 goes to the
     * superclass. Every handled group returns true, even when its checks fail and nothing is done.
     */
    @Override
    public
    boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        int id = item.getItemId();
        if (id == -1)
        {
            return super.onContextItemSelected(item);
        }
        int group = item.getGroupId();

        switch (group)
        {
            // Downloads the track and has the cache service fire a play PendingIntent when done. A
            // bound cache service is called directly; otherwise the request goes to it as a
            // DOWNLOAD intent with the autoplay extras. Live streams and non-downloadable items
            // are skipped.
            case MENU_TYPE_DOWNLOAD_AND_PLAY:
            {
                Intent startIntent = null;
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isDownloadable() && ! audioItem.isLiveStream())
                    {
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, id, audioItem.title, requestCode);
                        if (pendingIntent != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                            }
                            else
                            {
                                startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                startIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                startIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(startIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Plain download with autoplay off, either through the bound service or as a DOWNLOAD
            // intent.
            case MENU_TYPE_DOWNLOAD:
            {
                Intent startIntent = null;
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isDownloadable() && ! audioItem.isLiveStream())
                    {
                        if (cacheService == null)
                        {
                            startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                            startService(startIntent);
                        }
                        else
                        {
                            cacheService.startDownload(audioItem.uri, false);
                        }
                    }
                }
                break;
            }
            // Cancelling needs a bound cache service; without one the choice does nothing.
            case MENU_TYPE_STOP_DOWNLOAD:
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
            case MENU_TYPE_STREAM:
            case MENU_TYPE_PLAY:
            {
                playTrack(id);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only when the row is the service's current track in this
            // playlist.
            case MENU_TYPE_PAUSE:
            {
                if (audioService != null && playlist != null)
                {
                    boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    if (playingThis)
                    {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(startIntent);
                    }
                }
                break;
            }
            case MENU_TYPE_STOP:
            {
                if (audioService != null && playlist != null)
                {
                    boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    if (playingThis)
                    {
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(startIntent);
                    }
                }
                break;
            }
            // Rewinding the playing row seeks the player to 0 and clears the saved position; any
            // other row only has its saved position cleared. Rows are redrawn only when something
            // changed, so without a cache service a non-current row is left as is.
            case MENU_TYPE_REWIND:
            {
                if (audioService != null && playlist != null)
                {
                    boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    if (playingThis)
                    {
                        audioService.playerType = 2;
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
            }
            // Deletes the cached copy through the bound service or a DELETE intent; a DELETED
            // broadcast for a track in this playlist later shows a toast.
            case MENU_TYPE_DELETE:
            {
                Intent startIntent = null;
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null)
                    {
                        if (cacheService == null)
                        {
                            startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                            startService(startIntent);
                        }
                        else
                        {
                            cacheService.deleteCache(audioItem.uri);
                        }
                    }
                }
                break;
            }
            // When enabled, API 23 and above first needs the write-settings grant; after that, or
            // on older versions, the storage permission step sets the sound. Notification and
            // alarm follow the same path.
            case MENU_TYPE_RINGTONE:
            {
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(MENU_TYPE_RINGTONE, id);
                    }
                    else
                    {
                        requestSettingsPermission(MENU_TYPE_RINGTONE, id);
                    }
                }
                break;
            }
            case MENU_TYPE_NOTIFICATION:
            {
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(MENU_TYPE_NOTIFICATION, id);
                    }
                    else
                    {
                        requestSettingsPermission(MENU_TYPE_NOTIFICATION, id);
                    }
                }
                break;
            }
            case MENU_TYPE_ALARM:
            {
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermission(MENU_TYPE_ALARM, id);
                    }
                    else
                    {
                        requestSettingsPermission(MENU_TYPE_ALARM, id);
                    }
                }
                break;
            }
            case MENU_TYPE_SHARE:
            {
                Intent shareIntent = null;
                if (shareEnabled)
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            String trackInfo = describeTrack(audioItem);
                            // A fallback to the app title is used only if the built text is empty.
                            if (trackInfo.length() == 0)
                            {
                                trackInfo = getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                        }
                        else
                        {
                            int res = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        int res = R.string.error_no_playlist;
                        Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            // Only records the item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual fetch.
            case MENU_TYPE_TRACK_INFO:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null)
                    {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACKINFO);
                    }
                }
                break;
            }
            default:
            {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Sets up the list, restores saved state, reads the autoplay request and then gets the
     * playlist: from the manager when the arrays are expandable, or built directly from resources
     * otherwise. When the manager is already loading or expanding, no new request is made and its
     * broadcast will deliver the result.
     */
    @Override
    public
    void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1606850914_3abc181c7e_activity_title);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showDetails = false;

        // -1 means not yet resolved. The title id is looked up once.
        if (titleId == -1)
        {
            titleId = ThemeHelper.getTitleId(this);
        }

        if (bundle != null)
        {
            // A saved pending item means a fetch was in flight, which selects a max age of 0
            // below.
            showingTrackInfo = bundle.getBoolean(KEY_SHOWING_TRACKINFO);
            lastFailedUrl = bundle.getString(KEY_LAST_FAILED_URL);
            pendingItem = bundle.getParcelable(KEY_GETTING_TRACKINFO);
            if (pendingItem != null)
            {
                showDetails = true;
            }
            trackInfoTitle = bundle.getString(KEY_TRACKINFO_TITLE);
            trackInfoAlbum = bundle.getString(KEY_TRACKINFO_ALBUM);
            trackInfoArtist = bundle.getString(KEY_TRACKINFO_ARTIST);
            trackInfoYear = bundle.getString(KEY_TRACKINFO_YEAR);
            trackInfoShoutcast = bundle.getString(KEY_TRACKINFO_SHOUTCAST);
            trackInfoDescription = bundle.getString(KEY_TRACKINFO_DESCRIPTION);
            trackInfoScrollY = bundle.getInt(KEY_TRACKINFO_SCROLLY, 0);
            statusText = bundle.getString(KEY_STATUS_TEXT);
            // Puts the saved status message back into the title view.
            if (statusText != null)
            {
                setStatusText(statusText);
            }
            progressActive = bundle.getBoolean(KEY_INDICATOR_PROGRESS);
            needRefreshAction = bundle.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = bundle.getBoolean(KEY_PLAYLIST_EXPANDABLE);
        }

        Intent i = getIntent();
        if (i != null)
        {
            autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
            i.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        if (! Podcast_1606850914_3abc181c7e_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Podcast_1606850914_3abc181c7e_track_types, R.array.Podcast_1606850914_3abc181c7e_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAge;

                // Max age 0 is passed while the track-info dialog is open or a fetch was pending;
                // otherwise the saved playlist may be up to 24 hours old.
                if (showingTrackInfo)
                {
                    maxAge = 0;
                }
                else if (showDetails)
                {
                    maxAge = 0;
                }
                else
                {
                    maxAge = EXPAND_MAX_AGE_MILLISECS;
                }
                requestPlaylistLoad(maxAge);
            }
            else
            {
                // Non-expandable playlists are built from four parallel resource arrays of files,
                // titles, descriptions and types, then shown at once without the manager.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = PLAYLIST_KEY;
                Playlist.PlaylistBuilder tracksBuilder = builder.fromResources(this,
                    R.array.Podcast_1606850914_3abc181c7e_track_files,
                    R.array.Podcast_1606850914_3abc181c7e_track_titles,
                    R.array.Podcast_1606850914_3abc181c7e_track_descriptions,
                    R.array.Podcast_1606850914_3abc181c7e_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                tracksBuilder.shuffleMode = currentShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.detailActivityClassName = EPISODE_CLASS_NAME;
                playlist = tracksBuilder.build();
                refreshList();
            }
        }
        else
        {
            // Only a fresh start recomputes the flags; after recreation the bundle values are
            // kept.
            if (bundle == null)
            {
                boolean needExpand = Playlist.isExpandable(this,
                    R.array.Podcast_1606850914_3abc181c7e_track_types, R.array.Podcast_1606850914_3abc181c7e_track_files);
                needRefreshAction = needExpand;
                playlistExpandable = needExpand;
            }
            // An expansion already under way gets its refresh animation back.
            if (Podcast_1606850914_3abc181c7e_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
    }

    /**
     * The info dialog keeps its inflated view in trackInfoView for onPrepareDialog; OK and cancel
     * both clear showingTrackInfo, so it is not shown again after recreation.
     */
    @Override
    protected
    Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_TRACKINFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public
                        void onClick(DialogInterface dialog, int id)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public
                        void onCancel(DialogInterface dialog)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            case DIALOG_GETTING_TRACKINFO:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public
                    void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the progress dialog stops the fetch and removes the dialog so
                        // the next showDialog builds a fresh one; without a running task the
                        // dialog simply closes.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACKINFO);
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

    @Override
    public
    boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareVisible)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // The refresh entry is removed for non-expandable playlists; otherwise the item is kept so
        // an owed animation can start now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public
    void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /**
     * Stops any running fetch so its callback does not touch this screen after it is gone, then
     * drops the service reference before the superclass tears down.
     */
    @Override
    public
    void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;

        audioService = null;
        super.onDestroy();
    }

    /**
     * Menu-driven shuffle and repeat changes pass a null message, so no toast is shown, and return
     * false without a playlist so the superclass can handle the item.
     */
    @Override
    public
    boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        boolean handled;

        switch (id)
        {
            case R.id.preferences:
            {
                Intent startIntent = new Intent(this, PodcastPreferences.class);
                startActivity(startIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null)
                {
                    setShuffleMode(newMode, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null)
                {
                    setShuffleMode(newMode, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.share:
            {
                String trackInfo = "";
                // Share text prefers the service's now-playing text plus the current URI, skipping
                // the no_track placeholder; otherwise the playlist's current item is described,
                // and as a last resort the app title is used.
                if (audioService != null && audioService.hasTrack())
                {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && ! trackTitle.equals(getString(R.string.no_track)))
                    {
                        trackInfo = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null)
                    {
                        if (trackInfo.length() > 0)
                        {
                            trackInfo += " ";
                        }
                        trackInfo += current.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    trackInfo = describeTrack(playlist.getCurrentItem());
                }
                if (trackInfo.length() == 0)
                {
                    trackInfo = getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.refresh:
            {
                // The scroll position is saved first because an expansion replaces the playlist
                // and refreshList scrolls to the stored row.
                saveScrollAndState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
                handled = true;
                break;
            }
            case R.id.goto_current_track:
            {
                // Opens the episode screen for the current track only when the service is playing
                // this playlist and has a current index; otherwise a toast explains there is none.
                Intent intent = null;
                if (playlist != null && audioService != null)
                {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (sameList && index != -1)
                    {
                        intent = new Intent(this, Podcast_1606850914_3abc181c7e_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1606850914_3abc181c7e_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }
                if (intent != null)
                {
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            default:
            {
                handled = false;
                break;
            }
        }
        // The superclass sees the item only when this switch did not handle it.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public
    void onPause()
    {
        super.onPause();
        // Saves after the superclass pause so the stored row and state reflect the screen as it is
        // left.
        saveScrollAndState();
        retainingInstance = false;
    }

    /**
     * For the info dialog, fills the title, using a placeholder when empty, then shows each of
     * artist, album, year, stats and description with its heading and divider when it has text, or
     * hides all three. For the progress dialog, starts the fetch that fits the pending item.
     */
    @Override
    protected
    void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACKINFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textView;
                String text;
                final ScrollView scrollView;
                textView = trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        text = trackInfoTitle;
                    }
                    else
                    {
                        text = getString(R.string.track_has_no_title);
                    }
                    textView.setText(text);
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The saved scroll offset is applied in a posted runnable so it runs
                            // after the dialog's views are laid out.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public
                                void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACKINFO)
        {
            // With no pending item, for example after a cancel, an error runnable is posted
            // instead of starting a fetch.
            final AudioItem item = pendingItem;
            if (item == null)
            {
                if (handler != null)
                {
                    handler.post(new Podcast_1606850914_3abc181c7e_TrackInfoErrorRunnable(this));
                }
                return;
            }
            // A live stream whose last fetch gave no listener data (lastFailedUrl) is not fetched
            // again. The dialog shows with empty stats instead.
            if (item.isLiveStream())
            {
                if (isNotFailedUrl(item.uri))
                {
                    pendingItem = item;
                    LiveStreamInfoTask task = new LiveStreamInfoTask(new Podcast_1606850914_3abc181c7e_ShoutcastInfoListener(this, item));
                    trackInfoTask = task;
                    task.execute(new String[] {item.uri});
                }
                else
                {
                    showTrackInfo(item, ShoutcastInfo.empty());
                }
            }
            else
            {
                pendingItem = item;
                TrackInfoCallback listener = new Podcast_1606850914_3abc181c7e_TrackInfoCallback(this, item);
                // Assets are opened through the asset manager, prefixed with the playlist folder
                // when it has one: folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3". A failed
                // open clears the fetch state and posts an empty-info runnable instead.
                if (item.isAsset())
                {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try
                    {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        if (folder != null && ! "".equals(folder))
                        {
                            uri = folder + "/" + uri;
                        }
                        AssetFileDescriptor fd = getAssets().openFd(uri);
                        task.execute(new AssetFileDescriptor[] {fd});
                    }
                    catch (IOException x)
                    {
                        x.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Podcast_1606850914_3abc181c7e_EmptyTrackInfoRunnable(this, item));
                        }
                    }
                }
                else
                {
                    // Other tracks are fetched by URI through StreamInfoTask with the same
                    // callback.
                    StreamInfoTask task = new StreamInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(new String[] {item.uri});
                }
            }
        }
    }

    @Override
    public
    boolean onPrepareOptionsMenu(Menu menu)
    {
        // goto_current_track is visible only when the service holds this playlist and it has a
        // current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null)
        {
            boolean visible = false;
            if (playlist != null && audioService != null)
            {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (sameList && index != -1)
                {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the menu type from requestStoragePermission; a grant sets the matching
     * sound for pendingItemId. The pending pair is cleared afterwards whatever the outcome, so a
     * denial drops the action.
     */
    @Override
    public
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case RINGTONE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingGroup = -1;
        pendingItemId = -1;
    }

    /**
     * For expandable playlists, refreshes what the manager last reported: an expanded list is
     * expanded again, a saved one is reloaded if under 24 hours old, and any other status leaves
     * it alone.
     */
    @Override
    protected
    void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1606850914_3abc181c7e_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(EXPAND_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected
    void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public
    void onResume()
    {
        super.onResume();
    }

    @Override
    public
    Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * pendingItem is stored only when set, so onCreate reads null otherwise; the dialog scroll
     * offset is read from the live ScrollView at save time.
     */
    @Override
    public
    void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingItem != null)
        {
            outState.putParcelable(KEY_GETTING_TRACKINFO, pendingItem);
        }
        outState.putString(KEY_LAST_FAILED_URL, lastFailedUrl);
        outState.putBoolean(KEY_SHOWING_TRACKINFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACKINFO_SCROLLY, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACKINFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACKINFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACKINFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACKINFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACKINFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACKINFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_INDICATOR_PROGRESS, progressActive);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Binds the player with a START request and starts plus binds the cache service, so it keeps
     * running after onStop unbinds; BIND_IMPORTANT raises its priority while bound. It then
     * registers the four local receivers, each only if not already registered, pairing with
     * onStop.
     */
    @Override
    public
    void onStart()
    {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);

        if (! playerBound && ! playerBindRequested)
        {
            playerBindRequested = true;
            Intent playerIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
            playerIntent.putExtra(extraPlayerType, 2);
            bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (! cacheBound && ! cacheBindRequested)
        {
            cacheBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null,
                getApplicationContext(), AudioCacheService.class);
            startService(startIntent);

            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else
        {
            // Already bound: the cache files are selected again, as the connection callback would
            // do.
            if (cacheBound && cacheService != null)
            {
                cacheService.selectFile(CACHE_FILENAME);
                cacheService.preload(PODCAST_CACHE_FILENAME);
            }
        }
        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
            {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, stops the refresh task, unbinds both services, unregisters all receivers and
     * drops cached views.
     */
    @Override
    public
    void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Podcast_1606850914_3abc181c7e_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (playerBound)
        {
            unbindService(playerConnection);
            playerBound = false;
            playerBindRequested = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null)
        {
            adapter.setCacheSnapshot(null);
        }
        // The save request is made while cacheService still holds the bound service; it is set to
        // null just after.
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
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected
    void onToolbarSwatchReady(int color, int swatchId)
    {
        // A color of -1 is ignored, keeping the previous toolbar color.
        if (color != -1)
        {
            toolbarColor = color;
        }
    }

    @Override
    protected
    void onUserLeaveHint()
    {
    }

    @Override
    protected
    void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Runs the cache reconciliation off the main thread and reports as a Boolean whether any entry
     * changed, so onPostExecute knows whether to redraw the list.
     */
    final class CacheRefreshTask extends AsyncTask
    {
        /**
         * The task takes no arguments. It reads the playlist field directly and takes the services
         * once when it starts.
         */
        public
        CacheRefreshTask()
        {
        }

        @Override
        protected
        Object doInBackground(Object[] args)
        {
            boolean pendingUpdate = false;
            // The services are read once into locals, so a disconnect during the loop does not
            // change which instances are used; the playlist field is read directly.
            final AudioCacheService cacheService = Podcast_1606850914_3abc181c7e.this.cacheService;
            final AudioService audioService = Podcast_1606850914_3abc181c7e.this.audioService;

            // Without a playlist or cache service there is nothing to check and false is returned.
            if (playlist == null || cacheService == null)
            {
                if (playlist != null)
                {
                    AudioCacheService cs = cacheService;
                }
                return pendingUpdate;
            }
            boolean enabledStorage = StorageUtils.isStorageAvailable();
            boolean autoStartDownload = StorageUtils.isAutoDownloadEnabled();

            if (audioService != null)
            {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                // When another playlist is playing, the current item stays AudioItem.empty(), so
                // isSameAs below has an item to compare against.
                AudioItem currentItem = AudioItem.empty();
                if (playingThis)
                {
                    currentItem = audioService.getCurrentItem();
                }
                int size = playlist.size();
                // Each iteration checks for cancellation, so a newer task started by a later event
                // stops this one between items.
                for (int i = 0; i < size && ! isCancelled(); i ++)
                {
                    AudioItem item = playlist.getItem(i);
                    if (item != null)
                    {
                        String uri = item.uri;
                        boolean currentTrack = item.isSameAs(currentItem);
                        if (cacheService.containsItem(uri))
                        {
                            CacheItem cacheItem = cacheService.getItem(uri);
                            // A persistent entry whose file is gone, or whose storage is
                            // unavailable, loses its persistent flag.
                            if (cacheItem.persistent)
                            {
                                boolean cachedFile = enabledStorage && isCachedFile(cacheService, cacheItem.fileName);
                                if (! cachedFile)
                                {
                                    cacheService.setPersistent(uri, false);
                                    pendingUpdate = true;
                                }
                            }
                            else
                            {
                                // A downloaded entry is made persistent when its file exists, or
                                // reset to NONE when it does not; either way the list needs a
                                // redraw.
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean cachedFile = enabledStorage && isCachedFile(cacheService, cacheItem.fileName);
                                    if (cachedFile)
                                    {
                                        cacheService.setPersistent(uri, true);
                                    }
                                    else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    pendingUpdate = true;
                                }
                            }

                            CacheItem.CacheState state = cacheItem.state;

                            // With auto-download on, queued downloadable non-live items start
                            // downloading here.
                            if (autoStartDownload && state == CacheItem.CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && ! item.isLiveStream())
                                {
                                    cacheService.startDownload(item.uri, false);
                                }
                            }
                            else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                            {
                                if (! playingThis || ! currentTrack)
                                {
                                    cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    pendingUpdate = true;
                                }
                            }
                        }
                        // The current track's entry mirrors the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused.
                        if (playingThis && currentTrack)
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
                                pendingUpdate = true;
                            }
                            else if (audioService.isPaused())
                            {
                                cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                pendingUpdate = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a player only file presence is reconciled; continue skips the change
                // flag for entries that need no update.
                int size = playlist.size();
                for (int i = 0; i < size && ! isCancelled(); i ++)
                {
                    AudioItem item = playlist.getItem(i);
                    if (item != null)
                    {
                        String uri = item.uri;
                        if (cacheService.containsItem(uri))
                        {
                            CacheItem cacheItem = cacheService.getItem(uri);
                            if (cacheItem.persistent)
                            {
                                boolean cachedFile = enabledStorage && isCachedFile(cacheService, cacheItem.fileName);
                                if (! cachedFile)
                                {
                                    cacheService.setPersistent(uri, false);
                                }
                                else
                                {
                                    continue;
                                }
                            }
                            else
                            {
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean cachedFile = enabledStorage && isCachedFile(cacheService, cacheItem.fileName);
                                    if (cachedFile)
                                    {
                                        cacheService.setPersistent(uri, true);
                                    }
                                    else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                else
                                {
                                    continue;
                                }
                            }
                            pendingUpdate = true;
                        }
                    }
                }
            }

            return pendingUpdate;
        }

        @Override
        protected
        void onCancelled()
        {
        }

        @Override
        protected
        void onPostExecute(Object result)
        {
            boolean pendingUpdate = (Boolean)result;
            // A cancelled task does not redraw, leaving that to the task that replaced it.
            if (! isCancelled() && pendingUpdate)
            {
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

    /**
     * Reacts to cache service broadcasts: status changes redraw the rows, a deletion of a track in
     * this playlist shows a toast, a load of one of this screen's cache files restarts the
     * reconciliation, and errors with a message show it.
     */
    public
    class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public
        void onReceive(Context context, Intent intent)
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
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null)
                {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1)
                {
                    Toast.makeText(Podcast_1606850914_3abc181c7e.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // Only this screen's two cache files trigger a refresh; loads of other files are
                // ignored.
                if (filename != null && (filename.equals(CACHE_FILENAME) || filename.equals(PODCAST_CACHE_FILENAME)))
                {
                    if (cacheTask != null)
                    {
                        cacheTask.cancel(true);
                    }
                    cacheTask = new CacheRefreshTask();
                    if (cacheTask != null)
                    {
                        cacheTask.execute();
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0)
                {
                    Toast.makeText(Podcast_1606850914_3abc181c7e.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public
    class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public
        void onReceive(Context context, Intent intent)
        {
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
     * Installs playlists from the playlist manager. A loaded or expanded playlist gets repeat OFF
     * and the current shuffle mode, is reconciled with the service and shown; a failed load falls
     * back to expansion; an expansion error ends the refresh animation.
     */
    public
    class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public
        void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the field is replaced, so it tests the service's playlist
                // against the list shown until now: null or the same playlist means the service
                // takes the new one.
                boolean setPlaylist = audioService != null
                    && (audioService.getPlaylist() == null
                    || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist newPlaylist = Podcast_1606850914_3abc181c7e_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshList();
                    // A freshly loaded playlist is saved right away; after expansion the manager
                    // saves it itself, as expandPlaylist requests.
                    savePlaylist();
                    if (setPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean setPlaylist = audioService != null
                    && (audioService.getPlaylist() == null
                    || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist newPlaylist = Podcast_1606850914_3abc181c7e_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshList();
                    if (setPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");

                if (statusString != null)
                {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status)
                    {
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

    /**
     * Applies player broadcasts only while the service plays this playlist: state changes redraw
     * the rows, position updates move the seek bar and time, and errors with a message replace the
     * status text.
     */
    public
    class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public
        void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (! isPlayingThisPlaylist())
            {
                return;
            }
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                intent.getIntExtra(extraPlayerType, 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int pos = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.formatTime(pos));
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action))
            {
                String msg = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (msg != null)
                {
                    setStatusText(msg);
                }
            }
        }
    }
}
