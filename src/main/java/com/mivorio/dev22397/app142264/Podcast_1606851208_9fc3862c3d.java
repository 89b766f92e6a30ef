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

public class Podcast_1606851208_9fc3862c3d
extends MivorioActivity
implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {
    /**
     * Name of the second cache file, preloaded after audio_cache.dat is selected; a LOADED
     * broadcast for either name starts a cache sync and redraws the list.
     */
    private static final String TRANSIENT_CACHE_FILENAME = "Podcast_1606851208_9fc3862c3d_cache.dat";
    /**
     * 24 * 60 * 60 * 1000 milliseconds. It is sent as the MAX_AGE_MILLISECS extra of a playlist
     * load; onCreate sends 0 instead while track info is shown or being restored.
     */
    private static final long ONE_DAY = 86400000L;
    /**
     * Static, so the setting is shared by every instance; when false, onCreateTrackContextMenu
     * leaves out the download entries (groups 11 and 12).
     */
    private static boolean showCacheOptions = true;
    /**
     * Static helper that isParentReachable asks, passing this activity and the "material" key.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    /**
     * Last text given to setStatusText; it is saved under "StatusText" and put back on the title
     * view in onCreate.
     */
    private String statusText;
    private AudioService audioService;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set back to null in onStop, so each one is registered at most once per
     * start.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * cacheBound is set when the cache connection arrives and cacheStartRequested when onStart
     * asks for it; together they keep onStart from binding a second time while the first bind is
     * still pending.
     */
    private boolean cacheBound;
    private boolean cacheStartRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds only the most recently started sync; onStop cancels it and sets this back to null.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated body of dialog 2. onPrepareDialog fills it and onSaveInstanceState reads its scroll
     * offset, so both check it for null first.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog; it is saved with the instance state and posted back
     * to the ScrollView once the dialog has been laid out.
     */
    int trackInfoScrollY;
    /**
     * The track info strings below are filled by setTrackInfo, shown by onPrepareDialog, and
     * written to and read from the instance state bundle under "TrackInfo..." keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is non-null only while dialog 3 is working and is
     * saved as "GettingTrackInfo", so a recreated activity treats that as restoring track info.
     */
    AudioItem pendingItem;
    /**
     * Background fetch for pendingItem; it is cancelled when the progress dialog is cancelled or
     * the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of a stream whose status page failed to load, saved under "LastBad7Html". It is volatile
     * so a write from another thread becomes visible to the UI thread that reads it in
     * isNewStreamUrl.
     */
    volatile String lastFailedUrl;
    /**
     * True when the playlist comes from the PlaylistManager service instead of being built in
     * onCreate; it decides whether onStop saves and whether onRestart reloads or expands.
     */
    private boolean playlistExpandable;
    /**
     * Request to play track 0 once both the service and the playlist are ready; it is cleared as
     * soon as it is acted on.
     */
    private boolean pendingAutoPlay;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action of the toolbar menu; it stays null until the menu is built and whenever
     * needRefreshAction drops the item.
     */
    private MenuItem refreshItem;
    /**
     * True when refresh progress was asked for before refreshItem existed; onCreateOptionsMenu
     * then starts it and the flag is saved with the instance state.
     */
    private boolean progressRunning;
    /**
     * Keeps the refresh item in the menu; it is set in onCreate when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is visible; the dialog's OK button and cancel listener clear it.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheItems;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private int toolbarColor;
    /**
     * Resource id for the app title, -1 until onCreate asks ThemeHelper; share text falls back to
     * this title.
     */
    int titleId = -1;
    /**
     * Ringtone request waiting on a permission: type 1, 2 or 3 (ringtone, notification, alarm) and
     * the track index, both -1 when none. They survive the permission dialogs, the runtime request
     * and the write-settings screen, and every exit path resets them.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused so a new message replaces the text of the previous one instead of
     * queuing behind it.
     */
    private Toast toast = null;
    private int lastIntentFlags = -536870913;
    private int lastSeekFlags = -536870913;
    /**
     * audioBound follows the connection callbacks; audioBindRequested keeps onStart and playTrack
     * from binding again while a bind is pending. onStop resets both after unbinding.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * These three flags must be true before context groups 1, 2 and 3 act.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    /**
     * shareEnabled controls the Share context entry and its handler (group 4); shareMenuVisible
     * decides whether the toolbar share action is kept.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * Phase of the blinking time label; the blinker flips it on each run.
     */
    private boolean timeVisible = false;
    /**
     * Created on the thread that builds the activity, so posted runnables such as the track info
     * results run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation when the activity was created, or -1 when no display was returned.
     */
    private int initialRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" intent extra, -1 when absent; it is played once, either
     * when the audio service connects or when setupAdapter runs, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The service comes out of the binder's serviceReference; the null check just below
            // covers the case where get() returns null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            audioBound = true;
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty playlist, this list adopts that object
                // only when it is the same playlist, so the rows show the service's current index
                // and state. A different non-empty playlist is left alone and not replaced.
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
                    // The service has no playlist, or an empty one, so it gets this activity's
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                // The cache sync runs after the playlist has been settled, because it compares
                // each row with the service's current item.
                startCacheSync();
                // A track from the intent takes precedence over the generic auto play; both
                // requests are cleared so playback starts only once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            // Rebuilds the options menu so that the visibility of goto_current_track is worked out
            // again now that audioService is set.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            audioBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            // Selects the persistent cache file and then preloads the transient one; when either
            // finishes, a LOADED broadcast reaches AudioCacheServiceReceiver, which syncs again.
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload(TRANSIENT_CACHE_FILENAME);
            // Wakes the audio service when it is already playing this playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setActive(true);
            }
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                // The adapter reads download state and progress for each row from the service
                // passed here.
                adapter.setCacheSnapshot(cacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // cacheItems and the adapter's snapshot are cleared so rows stop reading a service
            // that has gone; cacheService itself keeps its reference until onStop.
            cacheBound = false;
            cacheItems = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };
    // Toggles the visibility of the current time label.
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each run shows the label when timeVisible is true and hides it otherwise, then flips
            // the flag, so successive runs alternate between visible and hidden.
            if (timeCurrentView != null) {
                TextView textView;
                int visibility;
                if (timeVisible) {
                    textView = timeCurrentView;
                    visibility = View.VISIBLE;
                } else {
                    textView = timeCurrentView;
                    visibility = View.INVISIBLE;
                }
                textView.setVisibility(visibility);
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Moves the seek bar and time label to the service position, then reposts itself 1000 ms later
     * while the service is playing. When playback stops, the chain ends and has to be posted again
     * to restart.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means there is nothing to report, so the label shows "0:00"
                    // rather than formatting -1.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1606851208_9fc3862c3d.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Lower-cases the type name and appends "_event", giving "podcast_event".
     */
    private static String buildEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Extras do not count when PendingIntents are matched. With flags 0, an existing PendingIntent
     * with the same request code and intent would be returned with its old extras. Callers
     * therefore pass a fresh request code from RequestCodes.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        // The intent, including its nested load PendingIntent, is built anew on every call.
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * The PLAY intent carries the track index, PLAYER_TYPE 2, the playlist id when there is a
     * playlist, the manager prefix and the title only when it is non-empty. It also holds a
     * PendingIntent that starts a PlaylistManager load of the playlist JSON file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606851208_9fc3862c3d_PlaylistManager.getPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1606851208_9fc3862c3d_PlaylistManager.createLoadIntent(context, "Podcast_1606851208_9fc3862c3d_playlist.json");
        // A separate request code from RequestCodes keeps this load PendingIntent from matching one
        // made for another play intent.
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds "Title (Author, Album, Date) uri" and skips the missing parts. For example, title "Ep
     * 5", author "Ann", album "Show" gives "Ep 5 (Ann, Show, <date>) <uri>"; album only gives "Ep
     * 5 (Show) <uri>"; no author, album or date gives "Ep 5 <uri>". Without a title only the uri
     * is used. The result is then wrapped in the listening_to string.
     */
    private String buildShareText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String author = audioItem.artist;
                String album = audioItem.album;
                String date = audioItem.date;
                boolean hasAuthor = author != null && author.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The brackets are added only when at least one of author, album or date is
                // present, which rules out an empty "()".
                if (hasAuthor || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasAuthor) {
                        details = details + author;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            // DateParser turns the stored date string into a Date, which DateUtils
                            // formats as an abbreviated date in the device's locale and time zone.
                            Date parsed = DateParser.parse(date);
                            details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (!hasAlbum) {
                        if (hasDate) {
                            Date parsed = DateParser.parse(date);
                            details = details + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        details = details + album;
                        if (hasDate) {
                            Date parsed = DateParser.parse(date);
                            details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    title = details + ")";
                }
                // The title is non-empty on this branch, so the ternary always inserts a space
                // before the uri.
                text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        // The listening_to format string wraps the text, so even an empty text produces the
        // surrounding sentence.
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Second step of a ringtone request, after the write-settings check. Without
     * WRITE_EXTERNAL_STORAGE it asks for the permission, first showing a rationale dialog when the
     * system says to, and onRequestPermissionsResult then finishes the job. With the permission it
     * sets the tone at once.
     */
    private void setRingtoneWithPermission(int ringtoneType, int trackIndex) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Podcast_1606851208_9fc3862c3d.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Podcast_1606851208_9fc3862c3d.this.pendingRingtoneType);
                                break;
                            }
                            default: {
                                // showPermissionDialog gives the Cancel button this same listener,
                                // so any non-positive button ends up here and drops the pending
                                // request.
                                Podcast_1606851208_9fc3862c3d.this.pendingRingtoneType = -1;
                                Podcast_1606851208_9fc3862c3d.this.pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Podcast_1606851208_9fc3862c3d.this.pendingRingtoneType = -1;
                        Podcast_1606851208_9fc3862c3d.this.pendingTrackIndex = -1;
                    }

                });
                return;
            }
            // No rationale is needed, so the system prompt is shown directly, with the ringtone
            // type again used as the request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            return;
        }
        // Maps the internal types 1, 2 and 3 to the RingtoneManager constants; any other value
        // sets nothing but still clears the pending request.
        switch (ringtoneType) {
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
            default:
                break;
        }
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, passing maxAge as the
     * MAX_AGE_MILLISECS extra. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the second one leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.action.LOAD", null, this, Podcast_1606851208_9fc3862c3d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851208_9fc3862c3d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        // The fetch is finished, so the task and pending item are dropped right away; this keeps
        // onSaveInstanceState from saving a request that no longer needs resuming.
        this.trackInfoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            // Callers may be on a background thread, so the dialog work is posted to the UI
            // handler. Progress dialog 3 is removed before dialog 2 opens with its scroll reset to
            // the top.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewStreamUrl(item.uri);
                }
            });
        }
    }

    /**
     * Sets the repeat mode on the service and on the playlist, stores its enum name under
     * REPEAT_MODE in the "...SoundBoardActivity" preferences with a synchronous commit, and shows
     * message unless it is null or empty.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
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
     * Changes only the playlist object; unlike repeat mode, it does not call the service and does
     * not write preferences.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        showToast(message);
    }

    /**
     * Null or empty messages show nothing, which is how menu-driven mode changes stay silent.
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
     * A null info, or the shared ShoutcastInfo.empty() instance (compared by identity), means
     * there are no station stats. Artist, album and year are cleared, so those rows are hidden in
     * the dialog.
     */
    private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        if (info != null && info != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // A non-empty server title is added below the item title after a blank line, for
            // example "Ep 5", blank line, "Station".
            this.trackInfoTitle = info.getServerTitle().length() > 0 ? item.title + separator + separator + info.getServerTitle() : item.title;
            // Station stats become five lines: online or offline status (any status other than 0
            // counts as online), current and unique listeners, peak, maximum and bitrate.
            shoutcastText = this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + separator + this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                    + separator + this.getString(R.string.metadata_peak_listeners, info.peakListeners)
                    + separator + this.getString(R.string.metadata_max_listeners, info.maxListeners)
                    + separator + this.getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        // Artist, album and year are emptied even when station stats exist, so onPrepareDialog
        // hides those three rows whenever track info arrives through this method.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    private boolean fileExistsInCache(AudioCacheService cache, String fileName) {
        // Returns false when there is no cache or no file name, without touching storage;
        // otherwise it checks whether the file exists at the path the cache service gives for that
        // name.
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    // True when the stream's status page has not already failed to load.
    private boolean isNewStreamUrl(String url) {
        // A null url counts as not new, so onPrepareDialog shows empty station info for it instead
        // of starting a fetch.
        return url != null && !url.equals(this.lastFailedUrl);
    }

    private String getRingtoneTypeName(int ringtoneType) {
        // Accepts only the three RingtoneManager types and throws IllegalArgumentException for
        // anything else, so every caller must pass one of them.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
        }
        throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
    }

    private static boolean isExternalStorageMounted() {
        // Matches Environment.MEDIA_MOUNTED exactly, so storage mounted read-only ("mounted_ro")
        // counts as not mounted.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private boolean canWriteSettings() {
        // Runtime control of WRITE_SETTINGS exists from API 23 on; on earlier versions the method
        // reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * First step of a ringtone request when the app may not write system settings. It stores the
     * request and explains the need; on OK it opens the system write-settings screen for this
     * package with request code 50, and onActivityResult then resumes with
     * setRingtoneWithPermission.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackIndex = trackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                        Podcast_1606851208_9fc3862c3d.this.startActivityForResult(intent, 50);
                        break;
                    }
                    // Any button other than positive, including the negative one listed below,
                    // drops the pending request.
                    default: {
                        Podcast_1606851208_9fc3862c3d.this.pendingRingtoneType = -1;
                        Podcast_1606851208_9fc3862c3d.this.pendingTrackIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Podcast_1606851208_9fc3862c3d.this.pendingRingtoneType = -1;
                        Podcast_1606851208_9fc3862c3d.this.pendingTrackIndex = -1;
                    }
                }
            }

        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Podcast_1606851208_9fc3862c3d.this.pendingRingtoneType = -1;
                Podcast_1606851208_9fc3862c3d.this.pendingTrackIndex = -1;
            }

        });
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // Both buttons share onClickListener, which tells them apart by the which argument;
        // dismissing with Back goes to onCancelListener.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Hands newPlaylist to the service while keeping the track position the service had. If the
     * service's playlist is another object for the same playlist, its current index is carried
     * over, or found again by looking up the service's current item by identity and then by uri. A
     * different playlist makes the method return and leave the service alone. When the service has
     * no playlist, newPlaylist is simply installed.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                if (!current.isSameInstance(this.playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The old index is kept only if it still points at the item the service is
                    // playing. For example, index 3 with the service on that same item keeps 3; if
                    // the service is on another item that sits at 4 in newPlaylist, the index
                    // becomes 4.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one beyond newPlaylist, leaves the new playlist's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied even when the index was not, so the context menu's
                // Playing, Preparing and Stopped checks follow the service.
                newPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    private boolean isPlayingThisPlaylist() {
        // True only when the service is bound and holds the same playlist as this list; prev, next
        // and the AudioServiceReceiver depend on it.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private void setStatusText(String text) {
        this.statusText = text;
        // The view is looked up lazily because onStop and playTrack set trackTitleView back to
        // null.
        if (this.trackTitleView == null) {
            this.trackTitleView = this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    private void startCacheSync() {
        // Each call creates and runs a new task and keeps only the latest in cacheSyncTask, which
        // is the one onStop cancels.
        this.cacheSyncTask = new CacheSyncTask();
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.execute(new Void[0]);
        }
    }

    private boolean hasPhoneRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE reports a
        // device without one.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream, and, for the ringtone type only, that the device has a
     * phone radio. Each failed check shows a long toast. When all pass, SetRingtoneService is
     * started with the item, playlist folder and type, and it reports back through
     * SetRingtoneReceiver.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist != null) {
            AudioItem audioItem = this.playlist.isValidIndex(trackIndex) ? this.playlist.getItem(trackIndex) : null;
            if (audioItem != null) {
                if (audioItem.isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                // Notification and alarm sounds can be set on any device; only the ringtone type
                // needs a phone radio.
                if (this.hasPhoneRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }

    /**
     * Makes trackIndex current, takes the item from the adapter, then gives the service this
     * playlist and sends it a PLAY intent. Nothing is sent when the adapter has no item at that
     * index or the service is not bound yet.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter episodeAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem audioItem = episodeAdapter != null ? (AudioItem) episodeAdapter.getItem(trackIndex) : null;
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setActive(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
            if (this.cacheService != null) {
                // Resumes from the progress the cache service stored for this uri; a negative
                // value means none is stored, so no SEEK_TO is sent. For example, 90000 stored
                // becomes SEEK_TO 90000.
                int position = this.cacheService.getProgress(audioItem.uri);
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", position);
                }
            }
            // The service is started as well as bound, so playback continues after onStop unbinds.
            this.startService(intent);
            // Cleared so the next setStatusText looks up the title view again.
            this.trackTitleView = null;
            if (!this.audioBound) {
                this.audioBindRequested = true;
                // Binds with the same PLAY intent when no connection exists yet; audioConnection
                // then finishes setup.
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes string array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Podcast_1606851208_9fc3862c3d_activity_title);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        // Refreshes the ad in contentAdLayout after the base class's delayed load; onCreate does
        // the same.
        AdManager.refresh();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // A color of -1 is ignored and the previous toolbarColor is kept.
        if (color != -1) {
            this.toolbarColor = color;
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Sets up the list and restores saved dialog, status and refresh state. If the PlaylistManager
     * is idle, an expandable playlist is loaded from its file and a fixed one is built from
     * resource arrays and shown at once. If the manager is already busy, the playlist arrives
     * later by broadcast, and refresh progress is shown when it is expanding.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1606851208_9fc3862c3d_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.titleId == -1) {
            this.titleId = ThemeHelper.getTitleId(this);
        }
        boolean restoringTrackInfo;
        if (bundle != null) {
            // restoringTrackInfo becomes true when the dialog was open or a fetch was still
            // running; either way the playlist load below uses a max age of 0.
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastFailedUrl = bundle.getString("LastBad7Html");
            // The pending item comes back as a Parcelable, and onPrepareDialog for dialog 3 can
            // restart its fetch.
            this.pendingItem = bundle.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // setStatusText is only called when text was saved, so the layout's own title text
            // stays otherwise.
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }
            this.progressRunning = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 means no track was requested; a value of 0 or more is played once the service
            // connects or the adapter is set up.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.pendingAutoPlay = false;
        if (!Podcast_1606851208_9fc3862c3d_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851208_9fc3862c3d_track_types, R.array.Podcast_1606851208_9fc3862c3d_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // For example, a fresh start sends 86400000 as max age, while reopening with the
                // info dialog visible sends 0.
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? ONE_DAY : 0L);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                // Uses the same id string as expandPlaylist, so playlists from both paths carry
                // that id.
                playlistBuilder.id = "Podcast_1606851208_9fc3862c3d/podcast_playlist_35";
                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(this,
                        R.array.Podcast_1606851208_9fc3862c3d_track_files,
                        R.array.Podcast_1606851208_9fc3862c3d_track_titles,
                        R.array.Podcast_1606851208_9fc3862c3d_track_descriptions,
                        R.array.Podcast_1606851208_9fc3862c3d_track_types);
                // Repeat starts OFF and order comes from getPlaylistOrder, the same defaults
                // applied to playlists from the manager.
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = this.getPlaylistOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d_Episode";
                this.playlist = resourceBuilder.build();
                this.setupAdapter();
            }
        } else {
            if (bundle == null) {
                // Only on a fresh start; after recreation these flags come from the bundle
                // instead.
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851208_9fc3862c3d_track_types, R.array.Podcast_1606851208_9fc3862c3d_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Podcast_1606851208_9fc3862c3d_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Recorded only when getDefaultDisplay returns a display; otherwise it stays -1.
            this.initialRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 is the track info sheet built around trackInfoView, and its OK and cancel both
     * clear showingTrackInfo. Dialog 3 is an indeterminate progress dialog. Other ids go to the
     * base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Podcast_1606851208_9fc3862c3d.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Podcast_1606851208_9fc3862c3d.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch, forgets the pending item
                        // and removes the dialog, so the next showDialog(3) builds and prepares a
                        // new one.
                        if (Podcast_1606851208_9fc3862c3d.this.trackInfoTask != null) {
                            Podcast_1606851208_9fc3862c3d.this.trackInfoTask.cancel(true);
                            Podcast_1606851208_9fc3862c3d.this.trackInfoTask = null;
                            Podcast_1606851208_9fc3862c3d.this.pendingItem = null;
                            Podcast_1606851208_9fc3862c3d.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * For dialog 2, fills each of five sections (artist, album, year, station stats, description)
     * and hides the heading, rule and text together when the value is empty. For dialog 3, starts
     * the fetch for pendingItem, which ends in showTrackInfo or in one of the posted runnables.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless the dialog is meant to be showing and its view was
            // inflated.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title is replaced by the track_has_no_title string, so the title
                    // row is never blank.
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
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
                        final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved offset is applied in a posted runnable because the
                            // ScrollView has to be laid out with the new text before scrollTo can
                            // reach that offset.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Podcast_1606851208_9fc3862c3d.this.trackInfoScrollY);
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
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // Live streams query the station status page, but only for a uri that has not
                // failed before; a known failure goes straight to empty station info.
                if (item.isLiveStream()) {
                    if (this.isNewStreamUrl(item.uri)) {
                        this.pendingItem = item;
                        // The listener and task receive this activity and the item; the result
                        // returns through showTrackInfo.
                        LiveStreamInfoTask.ShoutcastInfoListener shoutcastListener = new Podcast_1606851208_9fc3862c3d_ShoutcastInfoListener(this, item);
                        LiveStreamInfoTask shoutcastTask = new LiveStreamInfoTask(shoutcastListener);
                        this.trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                        return;
                    }
                    this.showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                this.pendingItem = item;
                TrackInfoCallback tagListener = new Podcast_1606851208_9fc3862c3d_TrackInfoCallback(this, item);
                // Assets are opened from the APK; other items have their tags read from the uri by
                // StreamInfoTask.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(tagListener);
                    this.trackInfoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // For example, folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3"; a
                        // null or empty folder leaves the uri as it is.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        // openFd throws an IOException for assets stored compressed or missing,
                        // which leads to the catch block.
                        assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // The failure is handled by showing empty info: task and pending item are
                        // dropped and the empty-info runnable is posted for the item.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Podcast_1606851208_9fc3862c3d_EmptyTrackInfoRunnable(this, item));
                        }
                        return;
                    }
                }
                StreamInfoTask urlTask = new StreamInfoTask(tagListener);
                this.trackInfoTask = urlTask;
                urlTask.execute(new String[]{item.uri});
                return;
            }
            // No pending item, for example after it was cleared, so the error runnable is posted
            // instead of a fetch.
            if (this.handler != null) {
                this.handler.post(new Podcast_1606851208_9fc3862c3d_TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Binds the audio service with a START intent (bind only, no startService), and both starts
     * and binds the cache service with BIND_IMPORTANT. On later starts, if the cache connection is
     * still there, the two cache files are selected and preloaded again. Then each of the four
     * receivers is registered if it is missing.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.audioBound && !this.audioBindRequested) {
            this.audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheBound && !this.cacheStartRequested) {
            this.cacheStartRequested = true;
            // Starting the cache service before binding keeps it running after onStop unbinds, for
            // example while a download finishes.
            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(intent);
            this.bindService(intent, this.cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (this.cacheBound) {
            if (this.cacheService != null) {
                this.cacheService.selectFile("audio_cache.dat");
                this.cacheService.preload(TRANSIENT_CACHE_FILENAME);
            }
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
                this.localBroadcastManager.registerReceiver(this.cacheReceiver, filter);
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
                this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Expandable playlists are brought up to date on return: EXPANDED status expands again and
        // SAVED status reloads with a one-day max age; other statuses change nothing.
        if (this.playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1606851208_9fc3862c3d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(ONE_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * The playlist is saved while it is still set, unless a save is already in progress. The
     * adapter drops the cache snapshot before the service goes, and requestSave receives the
     * cacheService reference before it is set to null. Receivers are then unregistered, and cached
     * views are cleared so they are looked up again next time.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast_1606851208_9fc3862c3d_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.audioBound) {
            this.unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBindRequested = false;
        }
        PlaylistAdapter episodeAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (episodeAdapter != null) {
            episodeAdapter.setCacheSnapshot(null);
        }
        // This runs even when the cache service never connected, in which case cacheService is
        // null here.
        AudioCacheService.requestSave(this, this.cacheService);
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheStartRequested = false;
            this.cacheService = null;
        }
        if (this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    /**
     * Cancels the info fetch so its callback cannot reach the activity afterwards, and drops the
     * service reference before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position, playback state name and current index are stored on every pause,
        // ready for restoreScrollPosition.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads. The scroll offset is refreshed from the live ScrollView only
     * while the info dialog is showing; otherwise TrackInfoScrollY is not written and onCreate
     * falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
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
        bundle.putBoolean("StartProgressWhenActionReady", this.progressRunning);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Pins the share action to the toolbar or removes it, and keeps refresh only when
     * needRefreshAction is set. Refresh progress asked for before the menu existed is started
     * here, now that refreshItem is available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareMenuVisible) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressRunning) {
                this.startRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            // Shown only when the service is playing this same playlist and it has a current
            // index, which is the case the goto handler can serve.
            boolean visible = this.playlist != null && this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.getCurrentIndex() != -1;
            menuItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true for items handled here and passes the rest to the base class. Repeat and
     * shuffle choices need a playlist and count as unhandled without one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                if (this.playlist != null && this.audioService != null) {
                    boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int currentIndex = this.playlist.getCurrentIndex();
                    if (isCurrentPlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast_1606851208_9fc3862c3d_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        // The episode screen gets the playlist through the manager's static
                        // setLoadedPlaylist, since the intent carries only the index.
                        Podcast_1606851208_9fc3862c3d_PlaylistManager.setLoadedPlaylist(this.playlist);
                        this.startActivity(intent);
                        break;
                    }
                }
                // No playlist, no service, another playlist playing, or no current index: a toast
                // is shown instead.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            case R.id.refresh: {
                // The list position is saved first, because the expanded playlist rebuilds the
                // adapter and setupAdapter scrolls back to the saved position.
                this.saveListPosition();
                this.expandPlaylist();
                Podcast_1606851208_9fc3862c3d.buildEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case R.id.share: {
                String shareText = "";
                // Share text starts from the service's now-playing text unless it equals no_track,
                // then adds the current item's uri. Without a track in the service, the playlist's
                // current item is used through buildShareText, and an empty result falls back to
                // the app title.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.buildShareText(this.playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                this.startActivity(intent);
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist == null) {
                    handled = false;
                    break;
                }
                this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist == null) {
                    handled = false;
                    break;
                }
                this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist == null) {
                    handled = false;
                    break;
                }
                this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (this.playlist == null) {
                    handled = false;
                    break;
                }
                this.setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                if (this.playlist == null) {
                    handled = false;
                    break;
                }
                this.setShuffleMode(shuffleMode, null);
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
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Item ids are the row positions that onCreateTrackContextMenu used, and group ids choose the
     * action. An item id of -1 and unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        // Group 6 (Track info) remembers the item and opens progress dialog 3, whose
        // onPrepareDialog starts the fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null) {
                    this.pendingItem = audioItem;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1: {
                // Groups 1 to 3 first need write-settings access, then storage access, before
                // setRingtone runs; each missing permission stops here and the flow resumes from
                // its callback.
                if (!this.canSetRingtone) break;
                if (this.canWriteSettings()) {
                    this.setRingtoneWithPermission(1, itemId);
                    break;
                }
                this.requestWriteSettingsPermission(1, itemId);
                break;
            }
            case 2: {
                if (!this.canSetNotification) break;
                if (this.canWriteSettings()) {
                    this.setRingtoneWithPermission(2, itemId);
                    break;
                }
                this.requestWriteSettingsPermission(2, itemId);
                break;
            }
            case 3: {
                if (!this.canSetAlarm) break;
                if (this.canWriteSettings()) {
                    this.setRingtoneWithPermission(3, itemId);
                    break;
                }
                this.requestWriteSettingsPermission(3, itemId);
                break;
            }
            case 4: {
                // Builds a plain-text share for the chosen row, or shows a toast when the playlist
                // or item is missing.
                if (!this.shareEnabled) break;
                Intent intent = null;
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        String shareText = this.buildShareText(audioItem);
                        if (shareText.length() == 0) {
                            shareText = this.getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId));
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
                    this.startActivity(intent);
                }
                break;
            }
            // Download and play, only for remote items that are not live streams. The play
            // PendingIntent gets a fresh request code, so it is not matched with an earlier one
            // carrying another track's extras. Without a bound cache service, the same request
            // goes out as a DOWNLOAD intent with AUTOPLAY set.
            case 11: {
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem == null || !audioItem.isRemote() || audioItem.isLiveStream()) break;
                int requestCode = RequestCodes.next();
                PendingIntent playIntent = Podcast_1606851208_9fc3862c3d.buildPlayPendingIntent(this, this.playlist, itemId, audioItem.title, requestCode);
                if (playIntent == null) {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }
                if (this.cacheService != null) {
                    this.cacheService.startDownload(audioItem.uri, false, true, playIntent);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", playIntent);
                    this.startService(downloadIntent);
                }
                Podcast_1606851208_9fc3862c3d.buildEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            // Download only; like the group above, it uses the bound service when present and
            // otherwise sends a DOWNLOAD intent with AUTOPLAY false.
            case 12: {
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem == null || !audioItem.isRemote() || audioItem.isLiveStream()) break;
                if (this.cacheService != null) {
                    this.cacheService.startDownload(audioItem.uri, false);
                    break;
                }
                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                this.startService(downloadIntent);
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (this.playlist == null || this.cacheService == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null) {
                    this.cacheService.cancelDownload(audioItem.uri);
                }
                break;
            }
            // Stream (14) and Play (15) both go through playTrack, which resumes from any stored
            // progress.
            case 14:
            case 15: {
                this.playTrack(itemId);
                Podcast_1606851208_9fc3862c3d.buildEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pause and stop are sent only when this row is the current track of the playlist
                // the service is playing.
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setActive(true);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setActive(true);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Rewind: the current track seeks to 0 and its stored progress is reset; any other row
            // only has its stored progress reset, which needs the cache service. The list is
            // redrawn only when something changed.
            case 18: {
                if (this.audioService == null || this.playlist == null) break;
                boolean rewound = false;
                if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setActive(true);
                    this.audioService.seekTo(0);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                    }
                    rewound = true;
                } else if (this.cacheService != null) {
                    this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                    rewound = true;
                }
                if (rewound) {
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // Delete the cached file, through the bound service or by a DELETE intent; the DELETED
            // broadcast then shows a toast.
            case 19: {
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem == null) break;
                if (this.cacheService != null) {
                    this.cacheService.deleteCache(audioItem.uri);
                    break;
                }
                Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                this.startService(deleteIntent);
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    @Override
    public void onEpisodeClick(int trackIndex) {
        // Negative positions, such as a row without an adapter position, are ignored.
        if (trackIndex < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1606851208_9fc3862c3d_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1606851208_9fc3862c3d_PlaylistManager.setLoadedPlaylist(this.playlist);
        // The episode screen is started through AdManager.launch instead of startActivity.
        AdManager.launch(this, new ActivityLaunchRequest(this, intent));
    }

    /**
     * Builds a row's menu from the cache state and the player state. For an uncached remote item
     * it offers download, cancel and stream as the state allows. For a local or cached item it
     * offers play and delete. Pause, stop and rewind depend on whether the row is the current
     * track. Without a cache service only Track info and Share appear.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu contextMenu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.cacheService != null) {
                boolean isCurrent = true;
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !this.cacheService.isCached(audioItem.uri)) {
                    if (showCacheOptions) {
                        CacheItem.CacheState status;
                        // Download is offered unless the item is already queued, downloading,
                        // downloaded or playing; Download and play is also left out while it
                        // streams.
                        boolean canDownload = this.cacheService != null && (status = this.cacheService.getStatus(audioItem.uri)) != CacheItem.CacheState.QUEUED
                                && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING;
                        if (canDownload) {
                            if (this.cacheService.getStatus(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                                contextMenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean isDownloading = this.cacheService != null && this.cacheService.getStatus(audioItem.uri) == CacheItem.CacheState.DOWNLOADING;
                    if (isDownloading) {
                        contextMenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState streamStatus;
                    // Stream is left out while the item streams, downloads, is downloaded or
                    // plays.
                    boolean canStream = this.cacheService != null && (streamStatus = this.cacheService.getStatus(audioItem.uri)) != CacheItem.CacheState.STREAMING
                            && streamStatus != CacheItem.CacheState.DOWNLOADING && streamStatus != CacheItem.CacheState.DOWNLOADED && streamStatus != CacheItem.CacheState.PLAYING;
                    if (canStream) {
                        contextMenu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent ends true only when the service holds this playlist and the row is
                    // its current index.
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }
                    if (isCurrent && this.audioService.isPlaying()) {
                        contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop needs the player playing or paused, and rewind also needs a position
                    // above 0. A row that is not current gets rewind when the cache holds progress
                    // above 0 for it.
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.cacheService.getProgress(audioItem.uri) > 0) {
                        contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }
                    // Uses the playback state stored on the playlist, which syncServicePlaylist
                    // copies from the service, rather than asking the service.
                    AudioService.PlaybackState playbackState = this.playlist.playbackState;
                    // Play is offered unless this row is current and already Playing.
                    if (!isCurrent || playbackState != AudioService.PlaybackState.Playing) {
                        contextMenu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.cacheService.getProgress(audioItem.uri) > 0) {
                        contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (audioItem != null && this.cacheService.isCached(audioItem.uri)) {
                        contextMenu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            contextMenu.add(6, position, 0, R.string.track_info_dialog_title);
            if (this.shareEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Request codes 1 to 3 are the ringtone types used when asking for storage access; on a grant
     * the stored track gets that tone. The pending request is cleared afterwards for every code,
     * granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                // An empty grantResults array, which the system reports when the request is
                // interrupted, counts as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
        }
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 50 comes back from the write-settings screen. The permission is checked again
        // directly instead of from resultCode, and on success the flow moves on to the storage
        // permission step.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRingtoneType != -1 && this.pendingTrackIndex != -1) {
                    this.setRingtoneWithPermission(this.pendingRingtoneType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRingtoneType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Handles the player buttons. Play, pause and stop need a bound service. Prev and next go to
     * the service when it plays this playlist; otherwise they only move this list's own current
     * index and redraw. The shuffle and repeat indicators cycle the modes and show a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService == null) return;
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            // Plays the playlist's current index, or 0 when there is no playlist.
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            this.startService(intent);
            Podcast_1606851208_9fc3862c3d.buildEventName();
            this.getActivityTitleForAnalytics();
            return;
        }
        if (id == R.id.pause) {
            if (this.audioService == null) return;
            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            return;
        }
        if (id == R.id.stop) {
            if (this.audioService == null) return;
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            return;
        }
        if (id == R.id.prev) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            this.playlist.previous();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
            return;
        }
        if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            this.playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
            return;
        }
        if (id == R.id.indicator_shuffle) {
            // SEQUENTIAL switches to SHUFFLE, and any other mode switches back to SEQUENTIAL;
            // without a playlist the starting mode comes from getPlaylistOrder.
            if ((this.playlist != null ? this.playlist.shuffleMode : this.getPlaylistOrder()) == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                this.setShuffleMode(shuffleMode, this.getString(R.string.audio_shuffle_is_on));
                return;
            }
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            this.setShuffleMode(shuffleMode, this.getString(R.string.audio_shuffle_is_off));
            return;
        }
        if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist is treated
            // as OFF.
            switch (repeatMode) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    return;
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
     * Creates the adapter the first time and later swaps in the new playlist and cache source,
     * then scrolls to the saved position. Any pending auto play is then carried out, but only when
     * it will not interrupt other playback.
     */
    private void setupAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, this.cacheService, R.layout.podcast_list_row_podcast_1606851208_9fc3862c3d));
        } else {
            PlaylistAdapter episodeAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (episodeAdapter != null) {
                episodeAdapter.setPlaylist(this.playlist);
                if (this.cacheService != null) {
                    episodeAdapter.setCacheSnapshot(this.cacheService);
                }
            }
        }
        this.restoreScrollPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // && binds tighter than ||, so this reads stopped OR (paused AND on another
                // playlist). For example, paused on this same playlist does not restart, while
                // stopped always does.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isCurrentPlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }
                // The requested track is consumed even when playback was not started.
                this.autoPlayTrack = -1;
            } else {
                if (!this.pendingAutoPlay) {
                    return;
                }
                boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isCurrentPlaylist) {
                    this.playTrack(0);
                }
            }
            this.pendingAutoPlay = false;
        }
    }

    private Playlist.ShuffleMode getPlaylistOrder() {
        // Returns SEQUENTIAL as the order used for playlists built in onCreate, expandPlaylist and
        // the manager broadcasts.
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    private void saveListPosition() {
        if (this.layoutManager != null) {
            // Stores the first fully visible row; -1, meaning no row is fully visible, is stored
            // as 0.
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        // Along with the row, the playback state name and current index are
                        // written, and commit writes them synchronously.
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreScrollPosition() {
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Falls back to row 0 when nothing was saved.
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void startRefreshProgress() {
        boolean pending;
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            pending = false;
        } else {
            // no menu item yet: start once the action is available
            pending = true;
        }
        // progressRunning stays true only when the item was missing, so onCreateOptionsMenu knows
        // to start progress once the menu exists.
        this.progressRunning = pending;
    }

    private void stopRefreshProgress() {
        if (this.refreshItem != null) {
            // progressRunning is cleared even without a menu item, so progress does not start
            // later by mistake.
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressRunning = false;
    }

    /**
     * Seeds the manager's shared playlist slot with a playlist made from the builder's id, modes
     * and detail class only, then sends EXPAND with the resource array ids and file name and asks
     * for a save afterwards. The result arrives as PLAYLIST_EXPANDED, or as an ERROR with status
     * ERROR_EXPANDING, and either one stops the refresh progress started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1606851208_9fc3862c3d_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Podcast_1606851208_9fc3862c3d/podcast_playlist_35";
        playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
        playlistBuilder.shuffleMode = this.getPlaylistOrder();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d_Episode";
        Podcast_1606851208_9fc3862c3d_PlaylistManager.setLoadedPlaylist(playlistBuilder.build());
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606851208_9fc3862c3d_track_files);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606851208_9fc3862c3d_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606851208_9fc3862c3d_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606851208_9fc3862c3d_track_types);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851208_9fc3862c3d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshProgress();
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.action.SAVE", null, this, Podcast_1606851208_9fc3862c3d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851208_9fc3862c3d_playlist.json");
        // The SAVE intent carries only the file name; the playlist itself is handed over through
        // setLoadedPlaylist just before the service is started.
        Podcast_1606851208_9fc3862c3d_PlaylistManager.setLoadedPlaylist(this.playlist);
        this.startService(intent);
    }

    // Reconciles the cache entries of the playlist with the files on storage and the playback state.
    final class CacheSyncTask
    extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {
        }

        /**
         * Reads the playlist, cache and player references once at the start. With a player, each
         * row's persistent flag is checked against its file, queued items are started when auto
         * download is on, stale PLAYING or STREAMING marks are turned into STOPPED, and the
         * current item's state is mirrored. Without a player, only the file checks run. The loop
         * stops early when the task is cancelled.
         */
        @Override
        protected final Boolean doInBackground(Void... voids) {
            Playlist currentPlaylist = Podcast_1606851208_9fc3862c3d.this.playlist;
            AudioCacheService cache = Podcast_1606851208_9fc3862c3d.this.cacheService;
            AudioService player = Podcast_1606851208_9fc3862c3d.this.audioService;
            boolean changed = false;
            if (currentPlaylist != null && cache != null) {
                boolean storageReady = StorageUtils.isStorageAvailable();
                boolean canDownload = StorageUtils.isAutoDownloadEnabled();
                if (player != null) {
                    boolean isCurrentPlaylist = Podcast_1606851208_9fc3862c3d.this.playlist.isSamePlaylist(player.getPlaylist());
                    // When the service plays another playlist, currentItem is AudioItem.empty(),
                    // and isCurrentItem is only used together with isCurrentPlaylist, which is
                    // then false.
                    AudioItem currentItem = isCurrentPlaylist ? player.getCurrentItem() : AudioItem.empty();
                    int count = Podcast_1606851208_9fc3862c3d.this.playlist.size();
                    changed = false;
                    for (int index = 0; index < count && !this.isCancelled(); index++) {
                        AudioItem audioItem = Podcast_1606851208_9fc3862c3d.this.playlist.getItem(index);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(currentItem);
                            if (cache.containsItem(uri)) {
                                CacheItem cacheItem = cache.getItem(uri);
                                // A persistent entry whose file is gone, or whose storage is
                                // unavailable, loses the persistent flag.
                                if (cacheItem.persistent) {
                                    if (!(storageReady && Podcast_1606851208_9fc3862c3d.this.fileExistsInCache(cache, cacheItem.fileName))) {
                                        cache.setPersistent(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && Podcast_1606851208_9fc3862c3d.this.fileExistsInCache(cache, cacheItem.fileName)) {
                                        cache.setPersistent(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // Queued items are only started when auto download is allowed, and
                                // only for remote items that are not live streams.
                                if (canDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.isLiveStream()) {
                                        cache.startDownload(audioItem.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    cache.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (isCurrentPlaylist && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.CacheState newStatus;
                                // The current item is marked STREAMING or PLAYING while the player
                                // plays, depending on isStreaming, and PAUSED while it is paused.
                                if (player.isPlaying()) {
                                    if (player.isStreaming()) {
                                        service = cache;
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = cache;
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!player.isPaused()) {
                                        // A player that is neither playing nor paused leaves the
                                        // current item's state as it is.
                                        continue;
                                    }
                                    service = cache;
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                service.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = Podcast_1606851208_9fc3862c3d.this.playlist.size();
                    changed = false;
                    for (int index = 0; index < count && !this.isCancelled(); index++) {
                        AudioItem audioItem = Podcast_1606851208_9fc3862c3d.this.playlist.getItem(index);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (cache.containsItem(uri)) {
                                CacheItem cacheItem = cache.getItem(uri);
                                if (cacheItem.persistent) {
                                    // Without a player only storage is checked: persistent entries
                                    // with files are skipped, and downloaded ones are made
                                    // persistent or reset to NONE.
                                    if (storageReady && Podcast_1606851208_9fc3862c3d.this.fileExistsInCache(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setPersistent(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && Podcast_1606851208_9fc3862c3d.this.fileExistsInCache(cache, cacheItem.fileName)) {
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
            } else if (Podcast_1606851208_9fc3862c3d.this.playlist != null) {
                AudioCacheService service = Podcast_1606851208_9fc3862c3d.this.cacheService;
            }
            // True tells onPostExecute to redraw the rows.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Rows are redrawn only for a task that was not cancelled and reported a change, and
            // only while the list view exists.
            if (!this.isCancelled() && changed && Podcast_1606851208_9fc3862c3d.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1606851208_9fc3862c3d.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * STATUS_CHANGE redraws the rows. DELETED shows a toast when the uri belongs to this playlist.
     * LOADED for either cache file starts a sync and redraws. ERROR shows its message when one is
     * present. CANCELLED is only listened for.
     */
    public class AudioCacheServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1606851208_9fc3862c3d.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (!"com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                    String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                    if (uri != null && uri.length() > 0 && Podcast_1606851208_9fc3862c3d.this.playlist != null && Podcast_1606851208_9fc3862c3d.this.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(Podcast_1606851208_9fc3862c3d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                    String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                    // Only the two cache files this activity selects and preloads start a sync;
                    // loads of other cache files are ignored.
                    if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals(TRANSIENT_CACHE_FILENAME))) {
                        Podcast_1606851208_9fc3862c3d.this.startCacheSync();
                        RecyclerView.Adapter adapter = Podcast_1606851208_9fc3862c3d.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                // Because of the first test, only ERROR reaches the toast; CANCELLED falls through
                // to return.
                if (!"com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)
                        && "com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1606851208_9fc3862c3d.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && Podcast_1606851208_9fc3862c3d.this.playlist != null) {
                Podcast_1606851208_9fc3862c3d.this.playlist.indexOfUri(uri);
            }
        }
    }

    /**
     * Ignores every broadcast unless the service is playing this playlist. STATE_CHANGED redraws
     * the rows, POSITION_CHANGED moves the seek bar and time label when a seek bar exists, and
     * ERROR puts the message in the status text.
     */
    public class AudioServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Podcast_1606851208_9fc3862c3d.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1606851208_9fc3862c3d.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                if (Podcast_1606851208_9fc3862c3d.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    Podcast_1606851208_9fc3862c3d.this.seekBar.setProgress(position);
                    Podcast_1606851208_9fc3862c3d.this.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
                return;
            }
            if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) return;
            // Because of the first test, only ERROR reaches setStatusText; a null message leaves
            // the status text unchanged.
            if (!"com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Podcast_1606851208_9fc3862c3d.this.setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Receives the PlaylistManager results. A loaded or expanded playlist replaces this.playlist
     * and is synced to the service and shown; NOT_LOADED falls back to expanding from resources;
     * ERROR with status ERROR_EXPANDING stops the refresh progress.
     */
    public class PlaylistManagerReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so it compares the service's playlist
                // with the old one: the service is updated when it has no playlist or was playing
                // this list.
                boolean updateService = Podcast_1606851208_9fc3862c3d.this.audioService != null && (Podcast_1606851208_9fc3862c3d.this.audioService.getPlaylist() == null || Podcast_1606851208_9fc3862c3d.this.audioService.getPlaylist().isSamePlaylist(Podcast_1606851208_9fc3862c3d.this.playlist));
                Playlist.RepeatMode repeatMode = Podcast_1606851208_9fc3862c3d.getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Podcast_1606851208_9fc3862c3d.this.getPlaylistOrder();
                Playlist loaded = Podcast_1606851208_9fc3862c3d_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    Podcast_1606851208_9fc3862c3d.this.playlist = loaded;
                    Podcast_1606851208_9fc3862c3d.this.playlist.repeatMode = repeatMode;
                    Podcast_1606851208_9fc3862c3d.this.playlist.shuffleMode = shuffleMode;
                    // Callers assign the new playlist to this.playlist before this call, so inside
                    // syncServicePlaylist the isSameInstance check compares the service's playlist
                    // against the new one. When they match, the index carry-over is skipped and
                    // only the playback state is copied.
                    Podcast_1606851208_9fc3862c3d.this.syncServicePlaylist(Podcast_1606851208_9fc3862c3d.this.playlist);
                    Podcast_1606851208_9fc3862c3d.this.setupAdapter();
                    // Save the playlist that was just loaded back to its file, through the same
                    // static handoff.
                    Podcast_1606851208_9fc3862c3d.this.savePlaylist();
                    if (updateService) {
                        Podcast_1606851208_9fc3862c3d.this.audioService.setPlaylist(Podcast_1606851208_9fc3862c3d.this.playlist);
                        Podcast_1606851208_9fc3862c3d.this.audioService.playerType = 2;
                    }
                    Podcast_1606851208_9fc3862c3d.this.supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Podcast_1606851208_9fc3862c3d.this.expandPlaylist();
                return;
            }
            if ("com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = Podcast_1606851208_9fc3862c3d.this.audioService != null && (Podcast_1606851208_9fc3862c3d.this.audioService.getPlaylist() == null || Podcast_1606851208_9fc3862c3d.this.audioService.getPlaylist().isSamePlaylist(Podcast_1606851208_9fc3862c3d.this.playlist));
                Playlist.RepeatMode repeatMode = Podcast_1606851208_9fc3862c3d.getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Podcast_1606851208_9fc3862c3d.this.getPlaylistOrder();
                Playlist expanded = Podcast_1606851208_9fc3862c3d_PlaylistManager.getLoadedPlaylist();
                // Expanded handling matches the loaded case, except that it does not save here,
                // since the EXPAND request already asked for a save.
                if (expanded != null) {
                    Podcast_1606851208_9fc3862c3d.this.playlist = expanded;
                    Podcast_1606851208_9fc3862c3d.this.playlist.repeatMode = repeatMode;
                    Podcast_1606851208_9fc3862c3d.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1606851208_9fc3862c3d.this.syncServicePlaylist(Podcast_1606851208_9fc3862c3d.this.playlist);
                    Podcast_1606851208_9fc3862c3d.this.setupAdapter();
                    if (updateService) {
                        Podcast_1606851208_9fc3862c3d.this.audioService.setPlaylist(Podcast_1606851208_9fc3862c3d.this.playlist);
                        Podcast_1606851208_9fc3862c3d.this.audioService.playerType = 2;
                    }
                    Podcast_1606851208_9fc3862c3d.this.supportInvalidateOptionsMenu();
                }
                // Progress stops even when the manager had no playlist to hand over.
                Podcast_1606851208_9fc3862c3d.this.stopRefreshProgress();
                return;
            }
            if (!"com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING: {
                            Podcast_1606851208_9fc3862c3d.this.stopRefreshProgress();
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

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts that SetRingtoneService
     * sends after setRingtone starts it.
     */
    public class SetRingtoneReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

}
