/*
 * Shows a podcast playlist in a RecyclerView and drives playback, downloads, ringtone setting and
 * a track-info dialog through two bound services: AudioService for playback and AudioCacheService
 * for cached files and saved positions. onCreate either builds the playlist from resource arrays
 * or, when the playlist is expandable, asks the playlist manager service to load or expand it, and
 * the answer comes back through PlaylistManagerReceiver. onStart binds both services and registers
 * four local receivers, and onStop saves, unbinds and unregisters them. Each service connection
 * reconciles the playlists and starts a CacheSyncTask that aligns cache entries with disk files
 * and player state.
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

public class Podcast_1606851161_be65f03505 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener,
        PlaylistAdapter.TrackContextMenuListener {
    /**
     * Static, so every instance shares it; when false, onCreateTrackContextMenu leaves out both
     * download entries for remote tracks that are not cached.
     */
    private static boolean downloadMenuEnabled = true;
    /**
     * Static helper used only by isParentReachable, which passes it this activity and the
     * "material" key.
     */
    private static MivorioActivity.ParentChecker mivorioHelper = new MivorioActivity.ParentChecker();
    /**
     * Stays -1 until onCreate fetches it from ThemeHelper; both share actions pass it to
     * ThemeHelper.getTitle for their fallback text.
     */
    int titleId = -1;
    /**
     * Track whose details the progress dialog (id 3) is fetching. The info context item sets it,
     * onPrepareDialog reads it, and showTrackInfo clears it. It is saved in the bundle only while
     * non-null, so onCreate can tell that a fetch was under way.
     */
    AudioItem pendingAudioItem;
    /**
     * Background task fetching track details; it is cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and showTrackInfo clears it.
     */
    TrackInfoTask pendingTask;
    /**
     * Vertical offset of the info dialog's scroll view; onSaveInstanceState captures it and
     * onPrepareDialog reapplies it after layout.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog (id 2). showTrackInfo fills them, onPrepareDialog hides
     * each section whose text is null or empty, and all of them round-trip through the bundle
     * under matching keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog should be on screen. The dialog's OK button and cancel clear it,
     * and onPrepareDialog leaves the dialog view untouched while it is false.
     */
    boolean showingTrackInfo;
    /**
     * Last text put into the track title view by setStatusText, kept so onCreate can show it again
     * after recreation.
     */
    private String statusText;
    /**
     * Taken from the binder when the service connects. A disconnect does not clear it, and only
     * onDestroy sets it to null, so callers test it for null rather than relying on audioBound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Together with cacheConnecting, keeps onStart from binding the cache service twice.
     * cacheConnecting is set before bindService, cacheBound once the connection arrives, and
     * onStop resets both.
     */
    private boolean cacheBound;
    private boolean cacheConnecting;
    /**
     * Cleared in onStop right after unbinding, so code that runs between a stop and the next
     * connection sees no cache service.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private View trackInfoView;
    /**
     * True when the playlist comes from the playlist manager rather than straight from resources.
     * It decides whether onStop saves the playlist and whether onRestart reloads or expands it.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request to start the first track once the playlist and the audio service are both
     * present; every consumer resets it to false.
     */
    private boolean autoPlay;
    private boolean configChanging;
    /**
     * Looked up in onCreateOptionsMenu only when needsRefresh is true, and null otherwise.
     */
    private MenuItem refreshItem;
    /**
     * Means "start the refresh animation once the menu item exists". startRefreshAnimation sets it
     * only while refreshItem is still null, and onCreateOptionsMenu replays the animation when it
     * finds the flag set.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps the refresh item; it is set true for expandable playlists.
     */
    private boolean needsRefresh;
    /**
     * The playlist shown in the list. It can be replaced by the service's own instance when the
     * service connects, or by the manager's instance after a load or expansion.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSource;
    /**
     * Most recently started sync task. Only this one is cancelled in onStop, so an earlier task
     * replaced by a later start runs to completion.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * The seek bar and time label are updated by the progress ticker and by position broadcasts;
     * the time and title views are looked up lazily.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private int toolbarColor;
    /**
     * Read from PodcastPreferences again in every onStart.
     */
    private PlayerType playbackMode;
    /**
     * Ringtone request carried across the rationale dialog, the system write-settings screen and
     * the permission callback. -1 in both fields means nothing is pending; codes 1, 2 and 3 stand
     * for ringtone, notification sound and alarm sound.
     */
    private int pendingRequestCode;
    private int pendingTrackIndex;
    /**
     * Single Toast that showToast reuses, so a new message replaces the text of the previous one.
     */
    private Toast toast;
    private int invalidPosition;
    private int invalidDuration;
    /**
     * audioBound is set by the connection callback and audioBinding as soon as a bind is
     * requested. onStart binds only when both are false, and onStop resets both after unbinding.
     */
    private boolean audioBound;
    private boolean audioBinding;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * onContextItemSelected acts on the ringtone, notification and alarm entries only while the
     * matching flag is true.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    /**
     * When true, onCreateOptionsMenu keeps the share item as an always-shown action with an icon;
     * when false it removes the item.
     */
    private boolean shareActionVisible;
    /**
     * Each tick runs a runnable that flips the current-time view between visible and invisible,
     * with timeVisible holding the phase.
     */
    private BlinkTimer blinkTimer;
    private boolean timeVisible;
    /**
     * Created on the thread that constructs the activity, so runnables posted to it run on that
     * thread's looper, which for an activity is the UI thread.
     */
    private final Handler mainHandler;
    /**
     * Reposts itself through the seek bar while playback runs; see the runnable assigned in the
     * initializer.
     */
    private Runnable progressTicker;
    /**
     * The four receivers are registered on it in onStart and unregistered from it in onStop.
     */
    private LocalBroadcastManager localBroadcaster;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int rotation;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 when the extra is
     * absent. It is consumed once, by setupList or by the audio connection, and then reset to -1.
     */
    private int autoPlayTrack;
    /**
     * Found in onCreate. Many methods call getAdapter on it without a null check, so they assume
     * onCreate has already run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Volatile, so a value written on one thread is seen by readers on any other. It is saved to
     * and restored from the bundle.
     */
    volatile String lastFailedUrl;

    {
        // Instance initializer; it runs before any constructor body, so every field below holds
        // its value before onCreate.
        this.playlistExpandable = false;
        this.autoPlay = false;
        this.configChanging = false;
        this.refreshing = false;
        this.needsRefresh = false;
        this.showingTrackInfo = false;
        this.playbackMode = PlayerType.STREAM;
        // -1 in both pending fields means no ringtone request is in flight.
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
        this.toast = null;
        this.invalidPosition = -536870913;
        this.invalidDuration = -536870913;
        this.audioBound = false;
        this.audioBinding = false;
        // Connection to the audio service. On connect it reconciles the two playlists, starts a
        // cache sync and handles any pending auto-play; on disconnect it only clears audioBound
        // and keeps the old service reference.
        this.audioConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is cast to ServiceBinder and the service is read from its
                // serviceReference; if that yields null, the guard below skips the reconciliation.
                Podcast_1606851161_be65f03505.this.audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
                Podcast_1606851161_be65f03505.this.audioBound = true;
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // When the service already holds the same non-empty playlist, the activity
                    // adopts the service's instance, so both share one current index and one
                    // playback state, and the adapter switches to it. A different non-empty
                    // service playlist is left alone.
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.isSamePlaylist(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        // An empty or missing service playlist is replaced with the activity's
                        // own.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        audioService.setActive(true);
                    }
                    // The sync starts only after the playlists are settled, so it reads whichever
                    // instance the activity kept.
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute(new Void[0]);
                    }
                    // autoPlayTrack takes precedence over autoPlay, and each is consumed once.
                    // Example: launched with AutoPlayTrack 4, the connection plays index 4 and
                    // then sets autoPlayTrack to -1, so a later reconnection does not replay it.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlay = false;
                    } else if (autoPlay) {
                        playTrack(0);
                        autoPlay = false;
                    }
                }
                // Rebuilds the options menu so onPrepareOptionsMenu can recompute the
                // go-to-current-track item now that the service is known.
                supportInvalidateOptionsMenu();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                Podcast_1606851161_be65f03505.this.audioBound = false;
            }
        };
        this.cacheBound = false;
        this.cacheConnecting = false;
        // Connection to the cache service. On connect it selects the shared cache file, preloads
        // this activity's cache file, hands the service to the adapter and starts a cache sync; on
        // disconnect it takes the service away from the adapter.
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                Podcast_1606851161_be65f03505.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
                Podcast_1606851161_be65f03505.this.cacheBound = true;
                // AudioCacheServiceReceiver starts another sync when a LOADED broadcast names
                // either of these two files.
                audioCacheService.selectFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1606851161_be65f03505_cache.dat");
                // If the audio service is playing this playlist, it is marked active again.
                if (audioService != null && playlist != null) {
                    boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (playingThis) {
                        audioService.setActive(true);
                    }
                }
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setCacheSnapshot(audioCacheService);
                }
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute(new Void[0]);
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // The adapter must not keep reading from a service that has gone, so its cache
                // snapshot is cleared; audioCacheService itself stays set until onStop.
                Podcast_1606851161_be65f03505.this.cacheBound = false;
                cacheSource = null;
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setCacheSnapshot(null);
                }
            }
        };
        this.ringtoneMenuEnabled = false;
        this.notificationMenuEnabled = false;
        this.alarmMenuEnabled = false;
        this.shareMenuEnabled = true;
        this.shareActionVisible = true;
        // Starting with timeVisible false, the first tick makes the time view INVISIBLE and sets
        // timeVisible to true, the next makes it VISIBLE again, and so on. A tick does nothing
        // while the view is null.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    TextView view;
                    int visibility;
                    if (timeVisible) {
                        view = currentTimeView;
                        visibility = View.VISIBLE;
                    } else {
                        view = currentTimeView;
                        visibility = View.INVISIBLE;
                    }
                    view.setVisibility(visibility);
                    timeVisible = !timeVisible;
                }
            }
        });
        this.timeVisible = false;
        this.mainHandler = new Handler();
        // Copies the service's position into the seek bar and time label, then reposts itself one
        // second later while the service is playing, so the loop ends by itself once playback
        // pauses or stops.
        this.progressTicker = new Runnable() {
            @Override
            public final void run() {
                if (audioService == null) {
                    return;
                }
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means there is no position; the label then reads "0:00"
                    // instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(TimeFormatter.formatTime(position));
                        }
                    } else {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000L);
                    }
                }
            }
        };
        this.rotation = -1;
        this.autoPlayTrack = -1;
        this.lastFailedUrl = null;
    }

    /**
     * The request code must be distinct for each track. PendingIntent.getService with flags 0
     * returns an existing matching intent unchanged, and extras take no part in that match, so a
     * reused code would replay an earlier track index. Callers pass RequestCodes.next().
     */
    static PendingIntent createPlayPendingIntent(final Context context, final Playlist playlist, final int trackIndex,
            final String title, final int requestCode) {
        final Intent playIntent = createPlayIntent(context, playlist, trackIndex, title);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /**
     * Builds the PLAY intent that createPlayPendingIntent wraps: it names the track index, player
     * type 2, the playlist id when a playlist is given, the manager's action prefix and a
     * non-empty title. It also carries a PendingIntent that starts the playlist manager's load of
     * this activity's playlist file.
     */
    private static Intent createPlayIntent(final Context context, final Playlist playlist, final int trackIndex,
            final String title) {
        final Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606851161_be65f03505_PlaylistManager.getActionPrefix());
        // An empty or null title is left out rather than sent as an empty extra.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        final Intent loadIntent = Podcast_1606851161_be65f03505_PlaylistManager.buildLoadIntent(context, "Podcast_1606851161_be65f03505_playlist.json");
        // The nested load intent gets its own code from RequestCodes.next(), following the
        // distinct-code rule stated above.
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds share text for one item: the title, then artist, album and formatted date in
     * parentheses when any of them is present, then the uri. Example: title "Ep 1", artist "Ann",
     * no album and a date give "Ep 1 (Ann, <date>) <uri>". Without a title the uri alone is used;
     * a null item, or one with neither title nor uri, passes an empty text into listening_to.
     */
    private String buildShareText(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            final String title = audioItem.title;
            if (title != null && title.length() > 0) {
                final String artist = audioItem.artist;
                final String album = audioItem.album;
                final String date = audioItem.date;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasDate = date != null && date.length() > 0;
                String label = title;
                // Parentheses appear only when at least one of artist, album or date is present,
                // and commas go only between parts that exist, so no part starts with a stray
                // separator.
                if (hasArtist || hasAlbum || hasDate) {
                    label = title + " (";
                    if (hasArtist) {
                        label = label + artist;
                        if (hasAlbum) {
                            label = label + ", " + album;
                        }
                        if (hasDate) {
                            // DateParser turns the stored date string into a Date, and only the
                            // date part is shown, abbreviated, in the device locale's format.
                            label = label + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasAlbum) {
                        label = label + album;
                        if (hasDate) {
                            label = label + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasDate) {
                        label = label + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    label = label + ")";
                }
                if (label.length() > 0) {
                    label = label + " ";
                }
                text = label + audioItem.uri;
            }
            else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                text = audioItem.uri;
            }
        }
        return this.getString(R.string.listening_to, new Object[] { text });
    }

    /**
     * Storage-permission step of the ringtone flow. The request goes into the pending fields
     * first, so the dialog callbacks and onRequestPermissionsResult can find the track. Without
     * the permission it shows a rationale dialog when the system asks for one, or requests the
     * permission directly. With the permission it sets the sound at once and clears the pending
     * request.
     */
    private void requestRingtonePermission(final int requestCode, final int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Every button other than OK abandons the request by clearing both pending
                        // fields. OK asks the system, and the answer arrives in
                        // onRequestPermissionsResult under the same code.
                        switch (which) {
                            default: {
                                Podcast_1606851161_be65f03505.this.pendingRequestCode = -1;
                                Podcast_1606851161_be65f03505.this.pendingTrackIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Podcast_1606851161_be65f03505.this.pendingRequestCode = -1;
                                Podcast_1606851161_be65f03505.this.pendingTrackIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Podcast_1606851161_be65f03505.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Podcast_1606851161_be65f03505.this.pendingRequestCode);
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Podcast_1606851161_be65f03505.this.pendingRequestCode = -1;
                        Podcast_1606851161_be65f03505.this.pendingTrackIndex = -1;
                    }
                });
                // Returning here keeps the direct request below from running while the rationale
                // dialog is open.
                return;
            }
            // The request code doubles as the sound selector 1 to 3, which
            // onRequestPermissionsResult maps back to a RingtoneManager type.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
        }
        else {
            // Codes 1, 2 and 3 select ringtone, notification and alarm. Any other code sets
            // nothing but still clears the pending request.
            switch (requestCode) {
                case 1: {
                    this.setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    this.setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    this.setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load this activity's saved playlist file, passing
     * maxAgeMillis as the MAX_AGE_MILLISECS extra. The result comes back as PLAYLIST_LOADED, which
     * installs the playlist, or PLAYLIST_NOT_LOADED, which falls back to expandPlaylist. onCreate
     * and onRestart pass one day; onCreate passes 0 when the info dialog is showing or being
     * fetched.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.action.LOAD", null, this, Podcast_1606851161_be65f03505_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851161_be65f03505_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Last step of the track info flow; it receives the item and, for live streams, its listener
     * stats. Clearing pendingTask and pendingAudioItem first means a recreation after this point
     * does not restart the fetch. The rest is posted to the main handler, so the dialog calls run
     * on the UI thread whatever thread calls in.
     */
    void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo listenerStats) {
        this.pendingTask = null;
        this.pendingAudioItem = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Dismisses and forgets the progress dialog, so the next info request builds a
                    // fresh one.
                    Podcast_1606851161_be65f03505.this.removeDialog(3);
                    String trackInfoShoutcast;
                    // The stats block is built only for non-null stats other than the
                    // ShoutcastInfo.empty() value, which is compared by reference.
                    if (listenerStats != null && listenerStats != ShoutcastInfo.empty()) {
                        final String lineSeparator = System.getProperty("line.separator");
                        if (listenerStats.getServerTitle().length() > 0) {
                            // With a server title, the dialog title becomes the track title, a
                            // blank line, then the server title.
                            Podcast_1606851161_be65f03505.this.trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + listenerStats.getServerTitle();
                        }
                        else {
                            Podcast_1606851161_be65f03505.this.trackInfoTitle = audioItem.title;
                        }
                        // Five lines joined by the platform line separator: online when status is
                        // nonzero and offline otherwise, current and unique listeners, peak
                        // listeners, maximum listeners and bitrate, each from its own string
                        // resource.
                        trackInfoShoutcast = Podcast_1606851161_be65f03505.this.getString(listenerStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + Podcast_1606851161_be65f03505.this.getString(R.string.metadata_current_listeners, new Object[] { listenerStats.currentListeners, listenerStats.uniqueListeners }) + lineSeparator + Podcast_1606851161_be65f03505.this.getString(R.string.metadata_peak_listeners, new Object[] { listenerStats.peakListeners }) + lineSeparator + Podcast_1606851161_be65f03505.this.getString(R.string.metadata_max_listeners, new Object[] { listenerStats.maxListeners }) + lineSeparator + Podcast_1606851161_be65f03505.this.getString(R.string.metadata_bitrate, new Object[] { listenerStats.bitrate });
                    }
                    else {
                        Podcast_1606851161_be65f03505.this.trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    Podcast_1606851161_be65f03505.this.trackInfoShoutcast = trackInfoShoutcast;
                    // Artist, album and year are always empty here, so onPrepareDialog hides those
                    // three sections for every item.
                    Podcast_1606851161_be65f03505.this.trackInfoArtist = "";
                    Podcast_1606851161_be65f03505.this.trackInfoAlbum = "";
                    Podcast_1606851161_be65f03505.this.trackInfoYear = "";
                    Podcast_1606851161_be65f03505.this.trackInfoDescription = audioItem.description;
                    Podcast_1606851161_be65f03505.this.trackInfoScrollY = 0;
                    // showingTrackInfo is set before showDialog(2) because onPrepareDialog fills
                    // the view only while it is true.
                    Podcast_1606851161_be65f03505.this.showingTrackInfo = true;
                    Podcast_1606851161_be65f03505.this.showDialog(2);
                    Podcast_1606851161_be65f03505.this.isNotFailedUrl(audioItem.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist, stores the mode's enum name under
     * REPEAT_MODE in a shared preferences file, and shows text as a toast when it is non-empty. A
     * later load or expansion broadcast resets the playlist's mode to getRepeatMode(), which is
     * OFF.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String text) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously on the calling thread and returns whether the write
                // succeeded; that result is not checked here.
                edit.commit();
            }
        }
        showToast(text);
    }

    /**
     * Only the activity's playlist object changes; unlike setRepeatMode, nothing is sent to the
     * service or written to preferences.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String text) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        showToast(text);
    }

    /**
     * Null or empty text shows nothing, which keeps the options menu's repeat and shuffle items
     * silent. The Toast is created once, lazily, and then only given new text, so quick successive
     * taps update one toast.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0 && text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument;
     * cancelling the dialog goes to the cancel listener instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * False for a null service, a null or empty file name, or a file missing at the path the
     * service maps the name to.
     */
    private static boolean isCachedFilePresent(final AudioCacheService service, final String fileName) {
        return service != null && fileName != null && fileName.length() > 0
                && new File(service.getFilePath(fileName)).exists();
    }

    /**
     * False for a null uri. With lastFailedUrl null, every non-null uri is new.
     */
    private boolean isNotFailedUrl(final String uri) {
        return uri != null && !uri.equals(this.lastFailedUrl);
    }

    /**
     * Stores the request, then asks for confirmation with the write_settings message. OK opens the
     * system screen for that permission with request code 50, and onActivityResult uses its return
     * to continue with requestRingtonePermission. Every other way out of the dialog clears the
     * pending request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    default: {
                        Podcast_1606851161_be65f03505.this.pendingRequestCode = -1;
                        Podcast_1606851161_be65f03505.this.pendingTrackIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                        Podcast_1606851161_be65f03505.this.startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Podcast_1606851161_be65f03505.this.pendingRequestCode = -1;
                        Podcast_1606851161_be65f03505.this.pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Podcast_1606851161_be65f03505.this.pendingRequestCode = -1;
                Podcast_1606851161_be65f03505.this.pendingTrackIndex = -1;
            }
        });
    }

    // Hands a freshly loaded playlist to the audio service, keeping the track it is currently on.
    private void attachPlaylistToService(final Playlist newPlaylist) {
        // A null service or a null new playlist leaves everything unchanged.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            // When the service has no playlist, the new one is handed over below without index
            // mapping or state copying.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service still holds the activity's current instance, index mapping is
                // skipped and only the playback state is copied. When it holds a different
                // playlist, the method returns and attaches nothing.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only if it still points at the item the
                    // service is playing; otherwise the new playlist is searched by item and then
                    // by uri. Example: the service sits at index 3, item 3 no longer matches the
                    // playing item, and that item is at index 5 of the new playlist, so the new
                    // current index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state, which the context menu
                // reads through playlist.playbackState.
                newPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    /**
     * Shows text in the track title view and keeps it for recreation. The view is looked up lazily
     * and cached; playTrack and onStop drop the cached view, so the next call looks it up again.
     */
    private void setStatusText(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Starts one track through the service. The playlist's current index is set first, even when
     * nothing else happens, and the item comes from the adapter rather than from the playlist.
     * With an item and a service, the service gets the playlist and a PLAY intent carrying the
     * index plus any saved position. If the audio service is not bound, the same intent also binds
     * it.
     */
    private void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter episodeAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem audioItem;
        if (episodeAdapter != null) {
            audioItem = (AudioItem)episodeAdapter.getItem(index);
        }
        else {
            audioItem = null;
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setActive(true);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
            if (this.audioCacheService != null) {
                // A negative saved progress sends no SEEK_TO extra. A progress of 0, as left by
                // the rewind item, is sent and seeks to the start.
                final int savedPosition = this.audioCacheService.getProgress(audioItem.uri);
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", savedPosition);
                }
            }
            this.startService(intent);
            this.trackTitleView = null;
            // audioBinding keeps onStart from issuing a second bind before this connection
            // arrives.
            if (!this.audioBound) {
                this.audioBinding = true;
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks a set-sound request and forwards it to SetRingtoneService. The checks run in order:
     * external storage mounted, playlist present, index valid and item found, item not a live
     * stream, and, for the ringtone type only, a phone radio. Each failure shows its own long
     * toast. The service receives the item, the playlist folder and the type.
     */
    private void setRingtone(final int trackIndex, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(trackIndex)) {
                    audioItem = this.playlist.getItem(trackIndex);
                }
                else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any type other than ringtone, notification
     * or alarm throws IllegalArgumentException; setRingtone only ever receives those three from
     * its callers here.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        int nameResId = 0;
        switch (ringtoneType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                nameResId = R.string.ringtone;
                return this.getString(nameResId);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                nameResId = R.string.notification_sound;
                return this.getString(nameResId);
            }
            case RingtoneManager.TYPE_ALARM: {
                nameResId = R.string.alarm_sound;
                return this.getString(nameResId);
            }
        }
    }

    /**
     * Repeat mode applied to every playlist the playlist receiver installs; it is always OFF,
     * whatever was chosen before.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Produces "podcast_event" by lower-casing the type name.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Starts a full rebuild of the playlist from the resource arrays. A template with the fixed
     * id, manual source, current shuffle mode, repeat off and the episode detail activity goes to
     * the manager before the EXPAND request. The request names the four arrays and the file to
     * write, and asks for a save afterwards. The refresh animation runs until PLAYLIST_EXPANDED or
     * an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1606851161_be65f03505_PlaylistManager.class);
        final Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
        // Same id string as the playlist onCreate builds from resources.
        expander.id = "Podcast_1606851161_be65f03505/podcast_playlist_34";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505_Episode";
        Podcast_1606851161_be65f03505_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606851161_be65f03505_track_files);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606851161_be65f03505_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606851161_be65f03505_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606851161_be65f03505_track_types);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851161_be65f03505_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Connects the playlist to the list and handles pending auto-play. The adapter is created
     * once, with the activity as both its episode-click and its context-menu listener; later calls
     * only swap in the current playlist and cache service. The saved scroll position is restored
     * on every call.
     */
    private void setupList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1606851161_be65f03505));
        }
        else {
            final PlaylistAdapter episodeAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (episodeAdapter != null) {
                episodeAdapter.setPlaylist(this.playlist);
                if (this.audioCacheService != null) {
                    episodeAdapter.setCacheSnapshot(this.audioCacheService);
                }
            }
        }
        this.restoreListPosition();
        // Auto-play fires only when the service is stopped, or paused on another playlist, so a
        // track paused in this playlist is never restarted here. Example: service paused on this
        // playlist and autoPlayTrack 2, so nothing plays, yet autoPlayTrack is still reset to -1.
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                final boolean playingThis = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playingThis)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                if (!this.autoPlay) {
                    return;
                }
                final boolean playingThis = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playingThis)) {
                    this.playTrack(0);
                }
            }
            this.autoPlay = false;
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Starts as SEQUENTIAL and is returned that way, so every playlist built or installed
        // through this method starts in sequential order.
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the index stored by saveListPosition in this activity's own preferences, or to 0
     * when none was stored.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row, or 0 when none is completely visible (the layout
     * manager then reports -1), together with the playlist's playback state name and current
     * index. It runs on pause and before a manual refresh.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            final int firstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            final int listIndex = (firstCompletelyVisibleItemPosition == -1) ? 0 : firstCompletelyVisibleItemPosition;
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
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
     * True only when the service exists, a playlist exists and the service's playlist is the same
     * one.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Before Build.VERSION_CODES.M there is no runtime write-settings permission, so the check
     * always passes there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * A missing TelephonyManager counts as having a radio; only a reported PHONE_TYPE_NONE blocks
     * setting a ringtone.
     */
    private boolean hasPhoneRadio() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares with the literal "mounted", the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the item exists; otherwise sets refreshing to
     * true so onCreateOptionsMenu starts the animation once the item has been found. Example: an
     * expansion noticed in onCreate runs before the menu exists, so refreshing becomes true and
     * the animation starts when the menu is created.
     */
    private void startRefreshAnimation() {
        boolean startWhenReady = false;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
        else {
            startWhenReady = true;
        }
        this.refreshing = startWhenReady;
    }

    /**
     * Collapses the action view if there is one and clears the deferred flag, so a later menu
     * creation does not start the animation again.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.refreshing = false;
    }

    /**
     * Hands the activity's playlist to the manager and asks it to write the playlist to this
     * activity's file; the PLAYLIST_SAVED reply changes nothing here.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.action.SAVE", null, this, Podcast_1606851161_be65f03505_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851161_be65f03505_playlist.json");
        Podcast_1606851161_be65f03505_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Opens the episode detail activity for a track and ignores negative indices. The playlist
     * reaches the detail activity through the manager's static current playlist rather than the
     * intent.
     */
    @Override
    public final void onEpisodeClick(final int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        final Intent intent = new Intent(this, Podcast_1606851161_be65f03505_Episode.class);
        // CLEAR_TOP removes any activities above an existing detail instance in the task instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1606851161_be65f03505_PlaylistManager.setCurrentPlaylist(this.playlist);
        AdManager.launch(this, new ActivityLaunchRequest(this, intent));
    }

    /**
     * Fills a track's context menu. Each entry's group id names the action and its item id is the
     * track index, which onContextItemSelected reads back. Without a bound cache service only the
     * info and share entries appear. Remote, non-local, uncached tracks can get download, cancel,
     * stream, pause, stop and rewind; other tracks can get play, pause, stop, rewind and delete.
     */
    @Override
    public final void onCreateTrackContextMenu(final ContextMenu contextMenu, final int itemId) {
        if (this.playlist == null || !this.playlist.isValidIndex(itemId)) {
            return;
        }
        final AudioItem audioItem = this.playlist.getItem(itemId);
        if (audioItem != null) {
            contextMenu.setHeaderTitle(audioItem.title);
        }
        else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.audioCacheService != null) {
            if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !this.audioCacheService.isCached(audioItem.uri)) {
                if (Podcast_1606851161_be65f03505.downloadMenuEnabled) {
                    boolean canDownload;
                    if (this.audioCacheService != null) {
                        final CacheItem.CacheState status = this.audioCacheService.getStatus(audioItem.uri);
                        // Download entries are hidden while the item is QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING. Example: a QUEUED item gets no download entry but
                        // does get a stream entry, since streaming is hidden only for STREAMING,
                        // DOWNLOADING, DOWNLOADED and PLAYING.
                        canDownload = (status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING);
                    }
                    else {
                        canDownload = false;
                    }
                    if (canDownload) {
                        // Download-and-play is also hidden while the item is STREAMING; plain
                        // download stays.
                        if (this.audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                            contextMenu.add(11, itemId, 0, R.string.audio_context_menu_download_and_play);
                        }
                        contextMenu.add(12, itemId, 0, R.string.audio_context_menu_download);
                    }
                }
                boolean downloading = false;
                if (this.audioCacheService != null) {
                    downloading = (this.audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheState.DOWNLOADING);
                }
                if (downloading) {
                    contextMenu.add(13, itemId, 0, R.string.audio_context_menu_cancel_download);
                }
                boolean canStream;
                if (this.audioCacheService != null) {
                    final CacheItem.CacheState status = this.audioCacheService.getStatus(audioItem.uri);
                    canStream = (status != CacheItem.CacheState.STREAMING && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING);
                }
                else {
                    canStream = false;
                }
                if (canStream) {
                    contextMenu.add(14, itemId, 0, R.string.audio_context_menu_stream);
                }
                // isCurrent needs the service to be on this playlist and the item to be its
                // current index. Pause needs the service to be playing; stop needs playing or
                // paused; rewind additionally needs a position above 0.
                final boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId);
                if (isCurrent && this.audioService.isPlaying()) {
                    contextMenu.add(16, itemId, 0, R.string.audio_context_menu_pause);
                }
                if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                    contextMenu.add(17, itemId, 0, R.string.audio_context_menu_stop);
                    if (this.audioService != null && this.audioService.getPosition() > 0) {
                        contextMenu.add(18, itemId, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else if (this.audioCacheService.getProgress(audioItem.uri) > 0) {
                    // A track that is not current can still be rewound when the cache service
                    // holds saved progress above 0 for it.
                    contextMenu.add(18, itemId, 0, R.string.audio_context_menu_rewind);
                }
            }
            else {
                // Here the decisions read the playlist's playbackState instead of asking the
                // service. Example: a current, Paused track gets play and stop, plus rewind if its
                // position is above 0, but no pause, which needs Playing or Preparing.
                final boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId);
                final AudioService.PlaybackState state = this.playlist.playbackState;
                if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                    contextMenu.add(15, itemId, 0, R.string.audio_context_menu_play);
                }
                if (isCurrent) {
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        contextMenu.add(16, itemId, 0, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlaybackState.Stopped) {
                        contextMenu.add(17, itemId, 0, R.string.audio_context_menu_stop);
                    }
                    if (this.audioService != null && this.audioService.getPosition() > 0) {
                        contextMenu.add(18, itemId, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else if (this.audioCacheService.getProgress(audioItem.uri) > 0) {
                    contextMenu.add(18, itemId, 0, R.string.audio_context_menu_rewind);
                }
                // Delete appears only for items the cache service reports as cached.
                if (audioItem != null && this.audioCacheService.isCached(audioItem.uri)) {
                    contextMenu.add(19, itemId, 0, R.string.audio_context_menu_delete);
                }
            }
        }
        // Info, and share when enabled, are added for every valid track after the action entries.
        contextMenu.add(6, itemId, 0, R.string.track_info_dialog_title);
        if (this.shareMenuEnabled) {
            contextMenu.add(4, itemId, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Podcast_1606851161_be65f03505_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Podcast_1606851161_be65f03505.mivorioHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the return from the system write-settings screen. The result code is
     * ignored and the permission is checked directly: if it is now granted and a request is still
     * pending, the flow moves on to the storage permission step; if not, the request is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.requestRingtonePermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player control buttons by view id. Play, pause and stop become intents to the
     * service and do nothing while there is no service.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Play sends the playlist's current index, or 0 when there is no playlist.
                intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                this.startService(intent);
                Podcast_1606851161_be65f03505.getEventName();
                this.getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            // Previous and next go to the service only when it is playing this playlist. Otherwise
            // the playlist's own previous or next runs and the rows are redrawn, so a later play
            // press starts from the index that leaves.
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.previous();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, reading the playlist's mode when there is a
            // playlist.
            if (((this.playlist != null) ? this.playlist.shuffleMode : this.getShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL) {
                final Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                this.setShuffleMode(shuffle, this.getString(R.string.audio_shuffle_is_on));
            }
            else {
                final Playlist.ShuffleMode sequential = Playlist.ShuffleMode.SEQUENTIAL;
                this.setShuffleMode(sequential, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, treating a missing playlist
            // or a null mode as OFF. Example: a playlist with no repeat mode moves to ONE_TRACK.
            switch ((this.playlist != null && this.playlist.repeatMode != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Runs the action chosen from the menu built in onCreateTrackContextMenu: the group id picks
     * the action and the item id is the track index. An item id of -1 and unknown groups go to the
     * superclass. Every known group returns true even when its guards let nothing happen.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            case 6: {
                // Info starts the two-dialog flow: the item is parked in pendingAudioItem, and
                // showDialog(3) lets onPrepareDialog start the matching fetch task.
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        this.pendingAudioItem = audioItem;
                        this.showDialog(3);
                    }
                }
                break;
            }
            case 1: {
                // From Build.VERSION_CODES.M on, the sound entries first need write-settings
                // access, then storage access. Both paths meet in requestRingtonePermission with
                // code 1 for ringtone, 2 for notification and 3 for alarm.
                if (this.ringtoneMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestRingtonePermission(1, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            }
            case 2: {
                if (this.notificationMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestRingtonePermission(2, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            }
            case 3: {
                if (this.alarmMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestRingtonePermission(3, itemId);
                    }
                    else {
                        this.requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            }
            case 4: {
                if (this.shareMenuEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            // The text comes from buildShareText; an empty result falls back to
                            // listening_to with the app title from ThemeHelper.
                            String text = this.buildShareText(audioItem);
                            if (text.length() == 0) {
                                text = this.getString(R.string.listening_to, new Object[] { ThemeHelper.getTitle(this, this.titleId) });
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Download-and-play is offered only for remote, non-live items. The pending intent
            // that will start playback gets a fresh request code, so it does not match another
            // track's intent. With a bound cache service the download starts directly; otherwise a
            // DOWNLOAD intent carries the uri, the auto-play flag and that pending intent.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
                        final int requestCode = RequestCodes.next();
                        final PendingIntent playPendingIntent = createPlayPendingIntent(this, this.playlist, itemId, audioItem.title, requestCode);
                        if (playPendingIntent != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", playPendingIntent);
                                this.startService(downloadIntent);
                            }
                            Podcast_1606851161_be65f03505.getEventName();
                            this.getActivityTitleForAnalytics();
                        }
                        else {
                            // A null pending intent shows the unable-to-start-audio-service toast
                            // instead.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Plain download uses the same remote, non-live check and the same service-or-intent
            // fallback, without auto-play.
            case 12: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.startDownload(audioItem.uri, false);
                        }
                        else {
                            final Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            // Cancel needs a bound cache service; there is no intent fallback.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Stream and play both go through playTrack, which sends the saved position along.
            case 14:
            case 15: {
                this.playTrack(itemId);
                Podcast_1606851161_be65f03505.getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pause and stop act only on the item that is current in the playlist the service
                // is playing; otherwise they do nothing.
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setActive(true);
                    final Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(pauseIntent);
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setActive(true);
                    final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
                break;
            }
            // Rewinding the current item seeks the player to 0 and zeroes its saved progress.
            // Rewinding any other item only zeroes the saved progress, which needs a cache
            // service. Rows are redrawn only when something was rewound.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean rewound = false;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 2;
                        this.audioService.setActive(true);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        rewound = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Delete removes the cached copy through the bound service or, without one, through a
            // DELETE intent. The DELETED broadcast then shows a toast when the uri is in this
            // playlist.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(audioItem.uri);
                        }
                        else {
                            final Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                            this.startService(deleteIntent);
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Sets up the list, restores dialog and refresh state from the bundle, reads the auto-play
     * track and obtains the playlist. If the manager is not already loading or expanding, an
     * expandable playlist is requested through loadPlaylist and any other playlist is built at
     * once from the four resource arrays. If the manager is busy, the flags come from the bundle
     * or are computed afresh, and an expansion in progress starts the refresh animation.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcaster = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1606851161_be65f03505_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Any value already set is kept, so ThemeHelper is asked only once.
        if (this.titleId == -1) {
            this.titleId = ThemeHelper.getTitleId(this);
        }
        boolean gettingTrackInfo = false;
        // The keys read here mirror those written by onSaveInstanceState.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastFailedUrl = bundle.getString("LastBad7Html");
            // A parcelled item means a track info fetch was running when state was saved.
            // gettingTrackInfo records that, so the playlist load below passes 0 as its maximum
            // age.
            this.pendingAudioItem = bundle.getParcelable("GettingTrackInfo");
            if (this.pendingAudioItem != null) {
                gettingTrackInfo = true;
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
                this.setStatusText(this.statusText);
            }
            // When the manager is idle, playlistExpandable is recomputed below; the saved value is
            // kept only while a load or expansion is running.
            this.refreshing = bundle.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = this.getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlay = false;
        if (!Podcast_1606851161_be65f03505_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851161_be65f03505_track_types, R.array.Podcast_1606851161_be65f03505_track_files);
            if (this.playlistExpandable) {
                this.needsRefresh = true;
                long maxAgeMillis;
                // Example: a fresh start passes DateUtils.DAY_IN_MILLIS, 86,400,000 ms; with the
                // info dialog showing or being fetched, 0 is passed instead.
                if (!this.showingTrackInfo && !gettingTrackInfo) {
                    maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                }
                else {
                    maxAgeMillis = 0L;
                }
                this.loadPlaylist(maxAgeMillis);
            }
            else {
                final Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
                expander.id = "Podcast_1606851161_be65f03505/podcast_playlist_34";
                final Playlist.PlaylistBuilder loaded = expander.fromResources(this, R.array.Podcast_1606851161_be65f03505_track_files, R.array.Podcast_1606851161_be65f03505_track_titles, R.array.Podcast_1606851161_be65f03505_track_descriptions, R.array.Podcast_1606851161_be65f03505_track_types);
                loaded.source = Playlist.PlaylistSource.MANUAL;
                loaded.shuffleMode = this.getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505_Episode";
                // A resource-built playlist is shown at once; an expandable one appears only when
                // PlaylistManagerReceiver handles the load or expansion broadcast.
                this.playlist = loaded.build();
                this.setupList();
            }
        }
        else {
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851161_be65f03505_track_types, R.array.Podcast_1606851161_be65f03505_track_files);
                this.needsRefresh = this.playlistExpandable;
            }
            if (Podcast_1606851161_be65f03505_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Creates the two managed dialogs. Dialog 2 shows track info in an inflated view kept in
     * trackInfoView, so onPrepareDialog can fill it, and its OK button and cancel both clear
     * showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose cancellation stops the
     * fetch.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        Podcast_1606851161_be65f03505.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Podcast_1606851161_be65f03505.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Only when a task is running does cancelling stop it, forget the pending
                        // item and remove the dialog, so the next request builds the dialog again.
                        if (Podcast_1606851161_be65f03505.this.pendingTask != null) {
                            Podcast_1606851161_be65f03505.this.pendingTask.cancel(true);
                            Podcast_1606851161_be65f03505.this.pendingTask = null;
                            Podcast_1606851161_be65f03505.this.pendingAudioItem = null;
                            Podcast_1606851161_be65f03505.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
        }
    }

    /**
     * Inflates the options menu. The share item becomes an always-visible action with an icon when
     * shareActionVisible is set and is removed otherwise. The refresh item is kept only when
     * needsRefresh is true, and a refresh requested before the menu existed is started now that
     * the item is known.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareActionVisible) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needsRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshing) {
                this.startRefreshAnimation();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /**
     * Cancels any running info fetch and drops the service reference; unbinding is left to onStop.
     */
    @Override
    public void onDestroy() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingAudioItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu; any branch that leaves handled false falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                // Go-to-current opens the detail activity only when the service plays this
                // playlist and the playlist has a current track; otherwise a no-current-track
                // toast appears. onPrepareOptionsMenu hides the item under the same condition.
                if (this.playlist != null && this.audioService != null) {
                    final boolean playingThis = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    final int currentIndex = this.playlist.getCurrentIndex();
                    if (playingThis && currentIndex != -1) {
                        final Intent intent = new Intent(this, Podcast_1606851161_be65f03505_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1606851161_be65f03505_PlaylistManager.setCurrentPlaylist(this.playlist);
                        this.startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expanding, so setupList can restore it after
                // the rebuilt playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                Podcast_1606851161_be65f03505.getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case R.id.repeat_mode_all: {
                // These items set modes silently by passing null text; with no playlist they are
                // reported as unhandled.
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.share: {
                String text = "";
                // Share prefers what the service is playing, even from another playlist: its
                // now-playing text unless that equals the no_track string, then the current item's
                // uri. Example: text "Ep 1" and uri u give listening_to formatted with "Ep 1", a
                // space, then u. Without a service track, the playlist's current item goes through
                // buildShareText, and an empty result falls back to the app title.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, new Object[] { nowPlaying });
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.buildShareText(this.playlist.getCurrentItem());
                }
                String shareText = text;
                if (text.length() == 0) {
                    shareText = this.getString(R.string.listening_to, new Object[] { ThemeHelper.getTitle(this, this.titleId) });
                }
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                this.startActivity(shareIntent);
                break;
            }
            case R.id.shuffle_mode_off: {
                final Playlist.ShuffleMode sequential = Playlist.ShuffleMode.SEQUENTIAL;
                if (this.playlist != null) {
                    this.setShuffleMode(sequential, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                final Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                if (this.playlist != null) {
                    this.setShuffleMode(shuffle, null);
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the list position each time the activity leaves the foreground, and clears
     * configChanging.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.configChanging = false;
    }

    /**
     * Fills a dialog just before it is shown. For the info dialog, each of the five sections shows
     * its text or is hidden entirely; for the progress dialog, it starts the fetch that matches
     * the pending item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled while showingTrackInfo is false or the view has not been inflated
            // yet.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            final TextView titleText = this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // A null or empty title shows the track_has_no_title string instead.
                titleText.setText((this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
            }
            final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = this.trackInfoView.findViewById(R.id.artist_text);
            // Example: after showTrackInfo the artist is "", so its heading, divider line and text
            // all become GONE and take up no space.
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
            }
            else {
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
            final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = this.trackInfoView.findViewById(R.id.album_text);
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
            }
            else {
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
            final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = this.trackInfoView.findViewById(R.id.year_text);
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
            }
            else {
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
            final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = this.trackInfoView.findViewById(R.id.shoutcast_text);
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
            }
            else {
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
            final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = this.trackInfoView.findViewById(R.id.description_text);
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
                    final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after the view has laid out the new
                        // description text.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Podcast_1606851161_be65f03505.this.trackInfoScrollY);
                            }
                        });
                    }
                    // Description is the last section, so returning here skips nothing.
                    return;
                }
            }
            else {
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
        }
        else if (id == 3) {
            // The pending item is read into a local, so the task setup below works on one value.
            final AudioItem pendingAudioItem = this.pendingAudioItem;
            if (pendingAudioItem != null) {
                // A live stream is fetched as HTML unless its uri equals lastFailedUrl. That uri is
                // shown at once with empty listener stats.
                if (pendingAudioItem.isLiveStream()) {
                    if (this.isNotFailedUrl(pendingAudioItem.uri)) {
                        this.pendingAudioItem = pendingAudioItem;
                        final LiveStreamInfoTask.ShoutcastInfoListener trackInfoCallback = new Podcast_1606851161_be65f03505_ShoutcastInfoListener(this, pendingAudioItem);
                        final LiveStreamInfoTask shoutcastTask = new LiveStreamInfoTask(trackInfoCallback);
                        this.pendingTask = shoutcastTask;
                        shoutcastTask.execute(new String[] { pendingAudioItem.uri });
                    }
                    else {
                        this.showTrackInfo(pendingAudioItem, ShoutcastInfo.empty());
                    }
                }
                else {
                    this.pendingAudioItem = pendingAudioItem;
                    final TrackInfoCallback trackInfoCallback = new Podcast_1606851161_be65f03505_TrackInfoCallback(this, pendingAudioItem);
                    // Assets open from the playlist folder when it is non-empty, and from the
                    // asset root otherwise. Example: folder "audio" and uri "ep1.mp3" open
                    // "audio/ep1.mp3"; a null or empty folder opens "ep1.mp3".
                    if (pendingAudioItem.isAsset()) {
                        final AssetInfoTask assetFetchTask = new AssetInfoTask(trackInfoCallback);
                        this.pendingTask = assetFetchTask;
                        try {
                            final String uri = pendingAudioItem.uri;
                            final String folder = this.playlist != null ? this.playlist.folder : null;
                            final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetFetchTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            // If the asset cannot be opened, the pending state is cleared and an
                            // empty-info runnable is posted for the item instead of a task result.
                            this.pendingTask = null;
                            this.pendingAudioItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new Podcast_1606851161_be65f03505_EmptyTrackInfoRunnable(this, pendingAudioItem));
                            }
                        }
                    }
                    else {
                        // Every other item is queried by uri with StreamInfoTask.
                        final StreamInfoTask remoteInfoTask = new StreamInfoTask(trackInfoCallback);
                        this.pendingTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[] { pendingAudioItem.uri });
                    }
                }
                return;
            }
            // With no pending item, an error runnable is posted instead of starting a task.
            if (this.mainHandler != null) {
                this.mainHandler.post(new Podcast_1606851161_be65f03505_TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Shows the go-to-current-track item under the same condition its handler checks, so the item
     * is hidden whenever selecting it would only produce the no-current-track toast.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (this.playlist != null && this.audioService != null) {
                final boolean playingThis = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int currentIndex = this.playlist.getCurrentIndex();
                if (playingThis && currentIndex != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes the storage-permission step. Codes 1 to 3 set the ringtone, notification or alarm
     * sound for the pending track when the first result is granted; a denial or an empty result
     * array sets nothing. The pending request is cleared for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Reloads an expandable playlist when the activity returns from being stopped. Manager status
     * EXPANDED triggers a new expansion, SAVED a load with a one-day maximum age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.onActivityRestart();
            final PlaylistStatus status = Podcast_1606851161_be65f03505_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The framework calls this only when the activity is destroyed for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves what onCreate needs to bring back the dialogs, the refresh state and the status text.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored only while non-null, so its presence tells onCreate that a fetch was under way.
        if (this.pendingAudioItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingAudioItem);
        }
        bundle.putString("LastBad7Html", this.lastFailedUrl);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing; otherwise the key
        // is absent and onCreate falls back to 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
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
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshing);
        bundle.putBoolean("NeedRefreshAction", this.needsRefresh);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service and the cache service unless a bind is already established or in
     * progress, then registers the four local receivers.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        if (!this.audioBound && !this.audioBinding) {
            this.audioBinding = true;
            // Binds with the START action and player type 2; BIND_AUTO_CREATE creates the service
            // if needed, and the result arrives in audioConnection.
            final Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheBound && !this.cacheConnecting) {
            this.cacheConnecting = true;
            final Intent cacheIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it; BIND_IMPORTANT asks the system to treat it as important to this client
            // while bound.
            this.startService(cacheIntent);
            this.bindService(cacheIntent, this.cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
        else if (this.cacheBound && this.audioCacheService != null) {
            // When already bound, the cache files are selected and preloaded again, as the
            // connection callback does.
            this.audioCacheService.selectFile("audio_cache.dat");
            this.audioCacheService.preload("Podcast_1606851161_be65f03505_cache.dat");
        }
        // Receivers are created only when null. onStop unregisters and nulls each one, so register
        // and unregister calls stay paired across start and stop.
        if (this.cacheReceiver == null) {
            final IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if (this.cacheReceiver != null) {
                this.localBroadcaster.registerReceiver(this.cacheReceiver, cacheFilter);
            }
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter audioFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcaster.registerReceiver(this.audioServiceReceiver, audioFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcaster.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcaster.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
    }

    /**
     * Reverses onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding, the sync task is cancelled, and the audio service is unbound. The adapter's cache
     * snapshot is cleared and the cache service asked to save before that service is unbound and
     * dropped; then all receivers are unregistered and the cached views and refresh animation
     * reset.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast_1606851161_be65f03505_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.audioBound) {
            this.unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBinding = false;
        }
        final PlaylistAdapter episodeAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if (episodeAdapter != null) {
            episodeAdapter.setCacheSnapshot(null);
        }
        // requestSave runs before the unbind below, while audioCacheService is still set; after
        // the unbind the field is null.
        AudioCacheService.requestSave(this, this.audioCacheService);
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheConnecting = false;
            this.audioCacheService = null;
        }
        if (this.cacheReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcaster.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        // stopRefreshAnimation also clears refreshing, so a refresh still running during the stop
        // does not restart the animation by itself when the menu is recreated.
        this.stopRefreshAnimation();
    }

    /**
     * A toolbar color of -1 is ignored and the previous value kept.
     */
    @Override
    protected void onToolbarSwatchReady(final int toolbarColor, final int textColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Reacts to playback broadcasts only while the service is playing this playlist; broadcasts
     * arriving at any other time are ignored entirely.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Podcast_1606851161_be65f03505.this.isPlayingThisPlaylist()) {
                return;
            }
            // A state change redraws every row.
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                final RecyclerView.Adapter adapter = Podcast_1606851161_be65f03505.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts move the seek bar and time label at once, between the
                // ticker's one-second updates.
                if (Podcast_1606851161_be65f03505.this.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    Podcast_1606851161_be65f03505.this.seekBar.setProgress(seekPosition);
                    if (Podcast_1606851161_be65f03505.this.currentTimeView == null) {
                        Podcast_1606851161_be65f03505.this.currentTimeView = Podcast_1606851161_be65f03505.this.findViewById(R.id.time_current);
                    }
                    if (Podcast_1606851161_be65f03505.this.currentTimeView != null) {
                        Podcast_1606851161_be65f03505.this.currentTimeView.setText(TimeFormatter.formatTime(seekPosition));
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if (!"com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch. Its message replaces the track title text
                // through setStatusText, which also keeps it for recreation; TRACK_CHANGED and
                // NOW_PLAYING_TEXT_CHANGED change nothing here.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Podcast_1606851161_be65f03505.this.setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Reacts to cache broadcasts whether or not this playlist is playing. A status change redraws
     * rows, and the deletion of a uri in this playlist shows a toast. A LOADED for either cache
     * file starts a new sync and redraws, and an ERROR with a non-empty message is shown as a long
     * toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final RecyclerView.Adapter adapter = Podcast_1606851161_be65f03505.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (Podcast_1606851161_be65f03505.this.playlist != null) {
                        Podcast_1606851161_be65f03505.this.playlist.indexOfUri(fromUri);
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && Podcast_1606851161_be65f03505.this.playlist != null && Podcast_1606851161_be65f03505.this.playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1606851161_be65f03505.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606851161_be65f03505_cache.dat"))) {
                    // A new task replaces cacheSyncTask; an earlier task is not cancelled and
                    // still finishes.
                    Podcast_1606851161_be65f03505.this.cacheSyncTask = new CacheSyncTask();
                    if (Podcast_1606851161_be65f03505.this.cacheSyncTask != null) {
                        Podcast_1606851161_be65f03505.this.cacheSyncTask.execute(new Void[0]);
                    }
                    final RecyclerView.Adapter adapter = Podcast_1606851161_be65f03505.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if (!"com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                // CANCELLED is excluded explicitly, so only ERROR reaches the toast.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1606851161_be65f03505.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Brings the cache entries of the playlist's items in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
            super();
        }

        /**
         * Runs on a background thread and reports whether any cache entry changed, which
         * onPostExecute uses to decide on a redraw. With an audio service it also mirrors the
         * player's state onto the current item and starts queued downloads; without one it only
         * reconciles persistence with the files on disk.
         */
        @Override
        protected final Object doInBackground(final Object[] params) {
            // Read once, so the whole pass works on the same objects even if the UI thread
            // replaces or clears the fields meanwhile.
            final Playlist playlist = Podcast_1606851161_be65f03505.this.playlist;
            final AudioCacheService audioCacheService = Podcast_1606851161_be65f03505.this.audioCacheService;
            final AudioService audioService = Podcast_1606851161_be65f03505.this.audioService;
            final Playlist currentPlaylist = playlist;
            boolean changed = false;
            // Without both a playlist and a cache service nothing changes, and false is returned.
            if (currentPlaylist != null && audioCacheService != null) {
                // Storage availability and the auto-download setting are sampled once, before the
                // loop, so every item is judged against the same values.
                final boolean storageAvailable = StorageUtils.isStorageAvailable();
                final boolean canDownload = StorageUtils.isAutoDownloadEnabled();
                if (audioService != null) {
                    final boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is not on this playlist, AudioItem.empty() stands in the
                    // current item's place for the isSameAs test.
                    final AudioItem currentItem = playingThis ? audioService.getCurrentItem() : AudioItem.empty();
                    final int count = playlist.size();
                    // isCancelled is checked before each item, so a cancel from onStop ends the
                    // pass early.
                    for (int index = 0; index < count && !this.isCancelled(); index++) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            final String uri = audioItem.uri;
                            final boolean isCurrent = audioItem.isSameAs(currentItem);
                            if (audioCacheService.containsItem(uri)) {
                                final CacheItem cacheItem = audioCacheService.getItem(uri);
                                // A persistent entry loses persistence when storage is unavailable
                                // or its file is gone. Example: storage available but the file
                                // missing gives setPersistent(uri, false) and sets changed.
                                if (cacheItem.persistent) {
                                    if (!(storageAvailable && isCachedFilePresent(audioCacheService, cacheItem.fileName))) {
                                        audioCacheService.setPersistent(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED entry not yet persistent becomes persistent
                                    // when its file exists, and is reset to NONE when it does not;
                                    // either way changed is set.
                                    if (storageAvailable && isCachedFilePresent(audioCacheService, cacheItem.fileName)) {
                                        audioCacheService.setPersistent(uri, true);
                                    }
                                    else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState status = cacheItem.state;
                                // With auto-download enabled, a QUEUED remote non-live item has
                                // its download started; this alone does not set changed.
                                if (canDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.isLiveStream()) {
                                        audioCacheService.startDownload(audioItem.uri, false);
                                    }
                                }
                                else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!playingThis || !isCurrent)) {
                                    // A PLAYING or STREAMING entry that is not the current item of
                                    // the playing playlist is set to STOPPED.
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's entry mirrors the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused. Any other player state leaves
                            // the entry alone and skips setting changed. This runs even when the
                            // uri has no cache entry yet.
                            if (playingThis && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only persistence is reconciled, by the same rules
                    // as above. Example: a non-persistent entry in any state other than DOWNLOADED
                    // is skipped and does not set changed.
                    final int count = playlist.size();
                    for (int index = 0; index < count && !this.isCancelled(); index++) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            final String uri = audioItem.uri;
                            if (audioCacheService.containsItem(uri)) {
                                final CacheItem cacheItem = audioCacheService.getItem(uri);
                                if (cacheItem.persistent) {
                                    if (storageAvailable && isCachedFilePresent(audioCacheService, cacheItem.fileName)) {
                                        continue;
                                    }
                                    audioCacheService.setPersistent(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedFilePresent(audioCacheService, cacheItem.fileName)) {
                                        audioCacheService.setPersistent(uri, true);
                                    }
                                    else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null) {
                final AudioCacheService service = audioCacheService;
            }
            // The boxed result arrives in onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread and redraws rows only when the pass finished uncancelled, changed
         * something and the list still exists.
         */
        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed && Podcast_1606851161_be65f03505.this.recyclerView != null) {
                final RecyclerView.Adapter adapter = Podcast_1606851161_be65f03505.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Installs playlists delivered by the playlist manager. LOADED and EXPANDED both take the
     * manager's current playlist, reset repeat to OFF and shuffle to the current mode, reconcile
     * it with the service and rebuild the list; LOADED also saves it back. NOT_LOADED starts an
     * expansion, and an ERROR carrying ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // reattach is computed before the playlist field is replaced, so it compares the
                // service's playlist with the previous one: true when the service has none or
                // holds that same previous playlist.
                final boolean reattach = Podcast_1606851161_be65f03505.this.audioService != null && (Podcast_1606851161_be65f03505.this.audioService.getPlaylist() == null || Podcast_1606851161_be65f03505.this.audioService.getPlaylist().isSamePlaylist(Podcast_1606851161_be65f03505.this.playlist));
                final Playlist.RepeatMode repeatMode = Podcast_1606851161_be65f03505.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Podcast_1606851161_be65f03505.this.getShuffleMode();
                final Playlist loadedPlaylist = Podcast_1606851161_be65f03505_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Podcast_1606851161_be65f03505.this.playlist = loadedPlaylist;
                    Podcast_1606851161_be65f03505.this.playlist.repeatMode = repeatMode;
                    Podcast_1606851161_be65f03505.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1606851161_be65f03505.this.attachPlaylistToService(Podcast_1606851161_be65f03505.this.playlist);
                    Podcast_1606851161_be65f03505.this.setupList();
                    Podcast_1606851161_be65f03505.this.savePlaylist();
                    // In the reattach case the service receives the new playlist directly, even
                    // when attachPlaylistToService returned without attaching it.
                    if (reattach) {
                        Podcast_1606851161_be65f03505.this.audioService.setPlaylist(Podcast_1606851161_be65f03505.this.playlist);
                        Podcast_1606851161_be65f03505.this.audioService.playerType = 2;
                    }
                    Podcast_1606851161_be65f03505.this.supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Podcast_1606851161_be65f03505.this.expandPlaylist();
            }
            else if ("com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean reattach = Podcast_1606851161_be65f03505.this.audioService != null && (Podcast_1606851161_be65f03505.this.audioService.getPlaylist() == null || Podcast_1606851161_be65f03505.this.audioService.getPlaylist().isSamePlaylist(Podcast_1606851161_be65f03505.this.playlist));
                final Playlist.RepeatMode repeatMode = Podcast_1606851161_be65f03505.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Podcast_1606851161_be65f03505.this.getShuffleMode();
                final Playlist expandedPlaylist = Podcast_1606851161_be65f03505_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Podcast_1606851161_be65f03505.this.playlist = expandedPlaylist;
                    Podcast_1606851161_be65f03505.this.playlist.repeatMode = repeatMode;
                    Podcast_1606851161_be65f03505.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1606851161_be65f03505.this.attachPlaylistToService(Podcast_1606851161_be65f03505.this.playlist);
                    Podcast_1606851161_be65f03505.this.setupList();
                    if (reattach) {
                        Podcast_1606851161_be65f03505.this.audioService.setPlaylist(Podcast_1606851161_be65f03505.this.playlist);
                        Podcast_1606851161_be65f03505.this.audioService.playerType = 2;
                    }
                    Podcast_1606851161_be65f03505.this.supportInvalidateOptionsMenu();
                }
                // The refresh animation stops whether or not a playlist was available.
                Podcast_1606851161_be65f03505.this.stopRefreshAnimation();
            }
            else if (!"com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a string that
                    // names no constant; only ERROR_EXPANDING has an effect here.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING: {
                            Podcast_1606851161_be65f03505.this.stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
