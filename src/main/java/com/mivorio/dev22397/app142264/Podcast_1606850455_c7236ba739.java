/*
 * Drives a podcast episode list: it shows a playlist in a RecyclerView, binds to a playback
 * service and a download cache service, and mostly turns user actions into intents for those
 * services. onStart binds both services and registers four local broadcast receivers. onStop saves
 * state, cancels the cache check, unbinds and unregisters, so service-dependent paths check
 * audioService or cacheService for null first. The playlist is built from resource arrays or, when
 * expandable, obtained from a playlist manager service whose LOADED, NOT_LOADED and EXPANDED
 * broadcasts replace the playlist field and refresh the adapter. The ringtone permission flows and
 * the two-step track info dialog carry state between callbacks through pendingRequestCode,
 * pendingTrackIndex and pendingTrackItem.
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
import java.util.Date;

/**
 * This activity is handed to the PlaylistAdapter three times, in refreshAdapter, so row taps,
 * episode clicks and context menu building all come back here and end in onEpisodeClick,
 * onCreateTrackContextMenu and onContextItemSelected.
 */
public class Podcast_1606850455_c7236ba739 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {
    /**
     * Static switch read in onCreateTrackContextMenu. While true, the download and
     * download-and-play entries may be offered for remote items that are not cached.
     */
    private static boolean downloadsEnabled = true;

    /**
     * One checker is shared by every instance. isParentReachable asks it about the "material"
     * parent.
     */
    private static ParentChecker parentChecker = new ParentChecker();
    /**
     * True when the refresh spinner should run but the refresh menu item did not exist yet.
     * onCreateOptionsMenu replays it, and it is saved under StartProgressWhenActionReady.
     */
    private boolean refreshSpinning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
     * playlists and survives recreation through the saved state.
     */
    private boolean refreshNeeded;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. Between those points it
     * may still be null, so callers test it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Bound cache service. onStop sets it to null after unbinding, and CacheStatusTask copies it
     * to a local before its loop.
     */
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Most recently started reconciliation task. Service connections and the cache LOADED
     * broadcast replace it, and onStop cancels it.
     */
    private CacheStatusTask cacheStatusTask;
    private SeekBar seekBar;
    private TextView elapsedView;
    private TextView titleView;
    private MenuItem refreshMenuItem;
    protected RecyclerView recyclerView;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState writes it and onPrepareDialog
     * reapplies it, so a rotated dialog reopens at the same place.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. Selecting context group 6 sets it, onPrepareDialog
     * for dialog 3 reads it, showTrackInfo clears it, and it is saved as a Parcelable so a fetch
     * can restart after recreation.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * Declared volatile, so a write from any thread is seen by the main thread reading it in
     * isNotFailedUrl. A live stream whose uri equals it is not queried again.
     */
    volatile String lastFailedUrl;
    /**
     * True while dialog 2 is meant to be visible. Its OK and cancel listeners reset it, and
     * onCreate uses it to choose a zero max age when loading the playlist.
     */
    boolean showingTrackInfo;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    /**
     * Ringtone type code 1, 2 or 3 waiting on a permission step, or -1 when none. The same number
     * is the context menu group and the permission request code.
     */
    private int pendingRequestCode = -1;
    /**
     * Playlist index for the pending ringtone request, or -1. It is cleared together with
     * pendingRequestCode on every outcome.
     */
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is created lazily and reused by showToast, so quick repeat or shuffle changes
     * replace the text instead of queueing several toasts.
     */
    private Toast toast = null;
    private String trackTitle;
    private int toolbarSwatch;
    /**
     * Stays -1 until onCreate resolves it through ThemeHelper. Share fallbacks then use it to look
     * up the app title.
     */
    int titleId = -1;
    private int primaryTextColor = 0xDFFFFFFF;
    private int secondaryTextColor = 0xDFFFFFFF;
    /**
     * cacheStarted and cacheBound stop onStart from starting and binding the cache service twice.
     * onStop resets both after unbinding.
     */
    private boolean cacheStarted;
    private boolean cacheBound;
    /**
     * serviceStarted is set before the bind request and serviceBound when the connection arrives.
     * Together they stop onStart and playTrack from binding twice.
     */
    private boolean serviceStarted = false;
    private boolean serviceBound = false;
    /**
     * True when the playlist must come from the playlist manager rather than straight from
     * resources. It drives the load in onCreate, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * These three flags gate context menu groups 1, 2 and 3 in onContextItemSelected. A group
     * whose flag is false is ignored.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = true;
    /**
     * Asks for track 0 to start once the service and playlist are both ready. onServiceConnected
     * and refreshAdapter consume it after any explicit autoPlayTrack.
     */
    private boolean pendingAutoPlay;
    private boolean showShareAction = true;
    /**
     * Set while the non-configuration instance is being retained and cleared again in onPause.
     */
    private boolean retainingInstance;

    /**
     * Visibility the next blink tick applies to the elapsed time view. It flips after every tick.
     */
    private boolean timeVisible = false;

    /**
     * Created with the activity on the main thread, so runnables posted to it, such as the track
     * info dialog updates, run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra, or -1. It wins over pendingAutoPlay and is
     * reset after one attempt.
     */
    private int autoPlayTrack = -1;

    /**
     * Handles binding to the playback service. It reconciles this screen's playlist with whatever
     * the service already holds, then starts the cache check and any pending auto-play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Podcast_1606850455_c7236ba739.this.audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // The playlist and service checks cover a bind that arrives before a playlist exists
            // and a binder reference that yields no service. In either case only the options menu
            // is refreshed.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service without tracks takes this playlist as-is and is marked active for
                // player type 2.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // Runs a cache reconciliation now that the service is known, so the current
                // track's PLAYING, STREAMING or PAUSED state shows in the list.
                cacheStatusTask = new CacheStatusTask();
                if (cacheStatusTask != null) {
                    cacheStatusTask.execute();
                }

                // An explicit autoPlayTrack wins over pendingAutoPlay. Both are cleared afterwards
                // so a later reconnect does not restart playback.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            // goto_current_track visibility depends on audioService, so the menu is rebuilt
            // through onPrepareOptionsMenu.
            supportInvalidateOptionsMenu();
        }

        // Only the bound flag is reset here. The audioService reference itself stays until
        // onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Handles binding to the cache service. It selects and preloads the cache files, hands the
     * service to the adapter for row state and starts a reconciliation.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Podcast_1606850455_c7236ba739.this.cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // The shared cache file is selected first and this screen's own file is preloaded
            // after it. A LOADED broadcast for either name restarts reconciliation in
            // AudioCacheServiceReceiver.
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606850455_c7236ba739_cache.dat");
            // If the playback service already plays this playlist, it is marked active again once
            // the cache is reachable.
            if (audioService != null && playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.isSamePlaylist(servicePlaylist)) {
                    audioService.setActive(true);
                }
            }
            // The adapter reads each row's download and progress state from the cache service
            // through this snapshot.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(cacheService);
            }
            cacheStatusTask = new CacheStatusTask();
            if (cacheStatusTask != null) {
                cacheStatusTask.execute();
            }
        }

        // On an unexpected disconnect the adapter snapshot is dropped so rows stop querying the
        // lost service. cacheService itself keeps its last value until onStop.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    /**
     * Each tick flips elapsedView between visible and invisible. Starting with timeVisible false,
     * the first tick hides the time and the second shows it.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (elapsedView != null) {
                elapsedView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Reads the playback position and refreshes the seek bar and elapsed text. It reposts itself
     * through the seek bar every 1000 ms while the service reports playing, and stops once
     * playback ends or the views are gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none. The bar is still set to it, and
                    // the text shows 0:00 instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setElapsedText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setElapsedText("0:00");
                    }
                    // keep updating once a second while playing
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1606850455_c7236ba739.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Wraps the play intent for later delivery to AudioService, for example when a download
     * finishes. Callers pass a request code from RequestCodes.next() so each PendingIntent stays
     * distinct, since extras alone do not make two PendingIntents differ.
     */
    static PendingIntent getPlayPendingIntent(Context context, Playlist playlist, int
            trackIndex, String title, int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, trackIndex, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds an explicit PLAY intent for AudioService that carries the track index, player type 2,
     * the playlist id when there is one, the manager action prefix and an optional title.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int
            trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY",
                null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1606850455_c7236ba739_PlaylistManager.getActionPrefix());
        // A null or empty title is left out rather than sent as an empty extra.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        // Embeds a PendingIntent that asks the playlist manager to load this screen's playlist
        // file. Each one gets a fresh request code so earlier ones are not overwritten.
        Intent loadIntent = Podcast_1606850455_c7236ba739_PlaylistManager.createLoadIntent(context,
                "Podcast_1606850455_c7236ba739_playlist.json");
        PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return intent;
    }

    /**
     * Builds the share sentence for one item: the title, then a parenthesised artist, album and
     * date, then the uri. For title "Ep 5", artist "Ann" and no album or date the result is "Ep 5
     * (Ann) " plus the uri. An item without a title shares only its uri, or an empty string when
     * it has none, and a null item also yields an empty string inside the listening_to text.
     */
    private String buildShareText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Parentheses are added only when at least one of artist, album and date is
                // present. Each extra part after the first is preceded by a comma.
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasDate) {
                            // Dates are parsed by DateParser and then formatted as an abbreviated
                            // localised date by DateUtils.
                            Date d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, d
                                    .getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils
                                    .FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (hasAlbum) {
                            title += album;
                            if (hasDate) {
                                Date d = DateParser.parse(date);
                                title += ", " + DateUtils.formatDateTime(this, d
                                        .getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils
                                        .FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if (hasDate) {
                                Date d = DateParser.parse(date);
                                title += DateUtils.formatDateTime(this, d.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    title += ")";
                }
                // Exactly one space separates the text from the uri.
                if (title.length() > 0) title += " ";
                title += item.uri;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    title = item.uri;
                } else {
                    title = "";
                }
            }
        }
        // The result always goes through the listening_to format string, even when the built text
        // is empty.
        return getString(R.string.listening_to, title);
    }

    /**
     * Second step of setting a ringtone, notification or alarm sound. It needs
     * WRITE_EXTERNAL_STORAGE and uses the type code as the permission request code, so
     * onRequestPermissionsResult can tell which sound type to set.
     */
    private void requestRingtonePermission(int ringtoneType, final int trackIndex) {
        pendingRequestCode = ringtoneType;
        pendingTrackIndex = trackIndex;
        // When permission is missing, a rationale dialog comes first if the system asks for one.
        // Otherwise the request goes out directly, and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is read from pendingRequestCode when OK
                                        // is clicked, which still holds the ringtoneType stored
                                        // above.
                                        ActivityCompat.requestPermissions(Podcast_1606850455_c7236ba739.this,
                                                new String[]{Manifest.permission
                                                        .WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining, any other button or cancelling clears both
                                        // pending values so a stale type or index is not reused by
                                        // a later result.
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        } else {
            // Permission is already held: codes 1, 2 and 3 map to RingtoneManager TYPE_RINGTONE,
            // TYPE_NOTIFICATION and TYPE_ALARM, and the pending values are cleared at once.
            switch (ringtoneType) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file no older than
     * maxAgeMillis. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.action.LOAD",
                null, this, Podcast_1606850455_c7236ba739_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
                "Podcast_1606850455_c7236ba739_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Completion point of a track info fetch. It drops the task and pending item at once, then on
     * the main thread closes progress dialog 3, fills the dialog 2 fields and shows dialog 2.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not dismissed, so the next showDialog(3)
                    // creates a new one and onPrepareDialog starts a new fetch.
                    removeDialog(3);
                    String shoutcast = "";
                    // Stream statistics are built only for real results. ShoutcastInfo.empty() is
                    // matched by reference and produces just the item title.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String eol = System.getProperty("line.separator");
                        String desc = "";
                        // With a server title, the dialog title becomes the item title, a blank
                        // line, then the server title.
                        if (info.getServerTitle().length() > 0) {
                            desc = item.title + eol + eol + info.getServerTitle();
                        } else {
                            desc = item.title;
                        }
                        trackInfoTitle = desc;
                        // A status of 0 selects the offline text and any other value the online
                        // text. Listener counts, peak, maximum and bitrate follow on separate
                        // lines.
                        shoutcast = getString(info.status == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online) + eol +
                                getString(R.string.metadata_current_listeners,
                                        info.currentListeners,
                                        info.uniqueListeners) + eol +
                                getString(R.string.metadata_peak_listeners,
                                        info.peakListeners) + eol +
                                getString(R.string.metadata_max_listeners,
                                        info.maxListeners) + eol +
                                getString(R.string.metadata_bitrate,
                                        info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;

                    // Artist, album and year are reset to empty so onPrepareDialog hides those
                    // sections instead of showing values from an earlier track.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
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
     * Applies a repeat mode to the service and the local playlist, then stores its name under
     * REPEAT_MODE in a private preferences file. commit writes synchronously before the toast is
     * shown.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // showToast ignores a null message, which is how the options menu changes the mode without
        // a toast.
        showToast(toastMessage);
    }

    /**
     * Only the local playlist's shuffle mode changes here. Nothing is sent to the service or
     * written to preferences.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        showToast(toastMessage);
    }

    /**
     * Shows a non-empty message using the one reused Toast. Null or empty messages do nothing.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument. Back or
     * an outside tap reaches the separate cancel listener.
     */
    private void showConfirmDialog(String prompt, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancel) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(prompt)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancel)
                .create()
                .show();
    }

    /**
     * False for a null url or one equal to lastFailedUrl. For example, with lastFailedUrl null,
     * any non-null url gives true.
     */
    private boolean isNotFailedUrl(String url) {
        return url != null && !url.equals(lastFailedUrl);
    }

    /**
     * Thin wrapper so static callers can format milliseconds through TimeFormatter.
     */
    static String formatTime(int ms) {
        return TimeFormatter.formatTime(ms);
    }

    // Brings the cached state of each playlist item in line with the files on disk and the player.
    final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {

        public CacheStatusTask() {
        }

        /**
         * Runs off the main thread, reads the playlist field directly and takes the services once
         * at the start. Returns true when any cache entry was altered, so onPostExecute knows
         * whether to redraw the list.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;
            // The services are copied to locals so onStop clearing cacheService while the task
            // runs does not swap services in the middle of the loop.
            AudioCacheService cacheService = Podcast_1606850455_c7236ba739.this.cacheService;
            AudioService audioService = Podcast_1606850455_c7236ba739.this.audioService;
            // Without both a playlist and a cache service there is nothing to reconcile, and the
            // task returns false, so no redraw happens.
            if (playlist == null || cacheService == null) {
                if (playlist != null) {
                }
            } else {
                boolean autoDelete = false;
                // useExternal says whether storage can hold persistent files. autoDelete holds the
                // auto-download setting and gates starting queued downloads below.
                boolean useExternal = StorageUtils.isStorageAvailable();
                autoDelete = StorageUtils.isAutoDownloadEnabled();
                if (audioService != null) {
                    // Playing states are compared only when the service plays this playlist.
                    // Otherwise the current item is AudioItem.empty(), against which the rows are
                    // compared instead.
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = samePlaylist ?
                            audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Checked on each item so cancel(true) from onStop ends the loop early.
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // Items that the cache service does not know are skipped by the file
                            // checks, but may still receive a playing state below.
                            if (cacheService.containsItem(url)) {
                                CacheItem cacheItem = cacheService.getItem(url);
                                boolean fileExists = false;
                                // A persistent entry loses persistence when storage is
                                // unavailable, its file name is empty or its file no longer exists
                                // on disk.
                                if (cacheItem.persistent) {
                                    boolean noLongerPersistent = false;
                                    if (!useExternal) {
                                        noLongerPersistent = true;
                                    } else if (cacheService != null) {
                                        if (cacheItem.fileName == null || cacheItem.fileName.length
                                                () == 0) {
                                            noLongerPersistent = true;
                                        } else {
                                            File file = new File(cacheService.getFilePath(cacheItem
                                                    .fileName));
                                            if (!file.exists()) noLongerPersistent = true;
                                        }
                                    }
                                    if (noLongerPersistent) {
                                        cacheService.setPersistent(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED but non-persistent entry becomes persistent if
                                    // its file exists, and is reset to NONE otherwise. Both
                                    // outcomes count as a change.
                                    if (useExternal && cacheService != null) {
                                        if (cacheItem.fileName != null && cacheItem.fileName.length
                                                () > 0) {
                                            File file = new File(cacheService.getFilePath(cacheItem
                                                    .fileName));
                                            if (file.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                        if (fileExists) {
                                            cacheService.setPersistent(url, true);
                                        } else {
                                            cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                        }
                                    } else {
                                        cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // Queued entries start downloading when the setting is on and the
                                // item is a downloadable non-live item. PLAYING or STREAMING
                                // entries that are not the service's current track are set to
                                // STOPPED, so at most one row shows as playing.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDelete && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.isLiveStream()) {
                                        cacheService.startDownload(item.uri, false);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!samePlaylist || !isCurrent) {
                                        cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The service's current track takes its state from the player:
                            // STREAMING or PLAYING while playing, depending on isStreaming, PAUSED
                            // while paused.
                            if (samePlaylist && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                } else {
                                    // A current track that is neither playing nor paused keeps its
                                    // cached state, and changed is not set for it.
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // no audio service
                    int count = playlist.size();
                    // Without a playback service only the file-based persistence checks run. No
                    // playing states are touched.
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (cacheService.containsItem(url)) {
                                CacheItem cacheItem = cacheService.getItem(url);
                                boolean fileExists = false;
                                if (cacheItem.persistent) {
                                    boolean noLongerPersistent = false;
                                    if (!useExternal) {
                                        noLongerPersistent = true;
                                    } else if (cacheService != null) {
                                        if (cacheItem.fileName == null || cacheItem.fileName.length
                                                () == 0) {
                                            noLongerPersistent = true;
                                        } else {
                                            File file = new File(cacheService.getFilePath(cacheItem
                                                    .fileName));
                                            if (!file.exists()) noLongerPersistent = true;
                                        }
                                    }
                                    if (noLongerPersistent) {
                                        cacheService.setPersistent(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useExternal && cacheService != null) {
                                        if (cacheItem.fileName != null && cacheItem.fileName.length
                                                () > 0) {
                                            File file = new File(cacheService.getFilePath(cacheItem
                                                    .fileName));
                                            if (file.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                        if (fileExists) {
                                            cacheService.setPersistent(url, true);
                                        } else {
                                            cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                        }
                                    } else {
                                        cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * The list is redrawn only for a run that was not cancelled and that changed something,
         * and only while the RecyclerView is there.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            boolean changed = result.booleanValue();
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * First step when the app may not write system settings: it explains the need and sends the
     * user to the system settings screen. onActivityResult with code 50 continues with
     * requestRingtonePermission.
     */
    private void requestWriteSettingsPermission(int ringtoneType, final int trackIndex) {
        pendingRequestCode = ringtoneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings
                                        .ACTION_MANAGE_WRITE_SETTINGS);
                                // The package uri limits the settings screen to this app's own
                                // write-settings switch.
                                intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                                startActivityForResult(intent, 50);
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
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Keeps the text in trackTitle, which is saved as StatusText, and finds the title view lazily.
     * playTrack and onStop null the view so it is looked up again.
     */
    private void setTrackTitle(String title) {
        trackTitle = title;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    // Adopts the service's current track and state into the given playlist, then hands it to the service.
    private void syncPlaylistWithService(Playlist playlist) {
        // Nothing happens unless both a service and a playlist exist. A service that holds no
        // playlist simply receives this one at the end.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds the exact instance in this.playlist, index
                // matching is skipped and only the playback state is copied.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    // A service busy with a different playlist is left alone, and the method
                    // returns without handing anything over.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's own index is trusted only when the item at that index is its
                    // current item. Otherwise the current item is searched in the new playlist,
                    // first as an item and then by uri. For example, if the service says 3 but its
                    // track is now at position 5 in the reloaded list, the search finds 5.
                    int playlistIndex = servicePlaylist.getCurrentIndex();
                    if (playlistIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(playlistIndex),
                            audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            playlistIndex = playlist.indexOf(serviceItem);
                            if (playlistIndex == -1) {
                                playlistIndex = playlist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            playlistIndex = -1;
                        }
                    }
                    // An index that is -1 or out of range leaves the playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(playlistIndex)) {
                        playlist.setCurrentIndex(playlistIndex);
                    }
                }
                // The service's playback state is copied so menus and rows built from
                // playlist.playbackState match the player.
                playlist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
        }
    }

    /**
     * Makes index current, then, when the adapter yields an item and a service is bound, hands
     * over the playlist and starts playback at that index. Without an adapter item or a bound
     * service only the playlist index changes.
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
            // The action and class come from the running service object, so the intent reaches the
            // same service that audioService points at.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                // resume from the saved position of this item
                int seekTo = cacheService.getProgress(item.uri);
                // A negative stored progress means nothing was saved, and the track starts from
                // its beginning.
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // The title view is looked up again by the next setTrackTitle call.
            titleView = null;
            // The service is bound with the same intent when no binding exists yet, so
            // onServiceConnected follows.
            if (!serviceBound) {
                serviceStarted = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item and,
     * for phone ringtones, telephony support. Each failure shows its own toast. Otherwise
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (audioItem != null) {
                    if (audioItem.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // A device whose phone type is NONE cannot use a phone ringtone, but
                        // notification and alarm sounds are still allowed.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast
                                .LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast
                            .LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string
                            .unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for error toasts. Any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int id;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf
                        (ringtoneType));
        }
        return getString(id);
    }

    /**
     * Rebuilds the playlist from the resource arrays through the playlist manager. It registers a
     * playlist skeleton as the manager's current playlist, sends EXPAND with the four array ids
     * and save-after-expanding set, and shows the spinner until PLAYLIST_EXPANDED or ERROR
     * arrives.
     */
    private void openExpandedPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1606850455_c7236ba739_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Same id as the resource-built playlist in onCreate, so both ways of building it describe
        // the same playlist.
        builder.id = "Podcast_1606850455_c7236ba739/podcast_playlist_25";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlaylistOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739_Episode";
        // The skeleton is set as the manager's current playlist before the EXPAND intent is sent.
        Podcast_1606850455_c7236ba739_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1606850455_c7236ba739_track_files);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1606850455_c7236ba739_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1606850455_c7236ba739_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1606850455_c7236ba739_track_types);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
                "Podcast_1606850455_c7236ba739_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        showRefreshSpinner();
    }

    /**
     * Creates the adapter on the first call and later swaps in the current playlist and cache
     * service. It then restores the saved scroll position and handles pending auto-play.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    cacheService, R.layout.podcast_list_row_podcast_1606850455_c7236ba739));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheSnapshot(cacheService);
                }
            }
        }
        restoreScrollPosition();

        // Auto-play needs both a playlist and a bound service. It starts when the service reports
        // isStopped, or when the service is paused on a different playlist. A service paused on
        // this playlist keeps its place.
        if (playlist != null && audioService != null) {
            // For example, a service paused on another playlist is taken over, while one paused on
            // this playlist is left alone.
            if (autoPlayTrack >= 0) {
                boolean startPlayback = false;
                boolean playlistIsDifferent = false;
                playlistIsDifferent = !playlist.isSamePlaylist(audioService.getPlaylist());
                startPlayback = audioService.isStopped() || (audioService.isPaused() && playlistIsDifferent);
                if (startPlayback) {
                    playTrack(autoPlayTrack);
                }
                // autoPlayTrack is consumed even when playback did not start, so a later refresh
                // does not start it again.
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean startPlayback = false;
                boolean playlistIsDifferent = false;
                playlistIsDifferent = !playlist.isSamePlaylist(audioService.getPlaylist());
                startPlayback = audioService.isStopped() || (audioService.isPaused() && playlistIsDifferent);
                if (startPlayback) {
                    playTrack(0);
                }
            } else {
                return;
            }
            // Reached only when one of the two auto-play paths ran. In both cases the request is
            // then spent.
            pendingAutoPlay = false;
        }
    }

    private Playlist.ShuffleMode getPlaylistOrder() {
        Playlist.ShuffleMode order = null;
        order = Playlist.ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Scrolls to the listIndex stored by saveScrollPosition in this activity's own preferences.
     * The default is 0, the top.
     */
    private void restoreScrollPosition() {
        SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
        if (sharedPrefs != null) {
            int firstVisiblePosition = sharedPrefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisiblePosition);
            }
        }
    }

    /**
     * Stores the first fully visible row, with 0 when none is fully visible, plus the playback
     * state name and current index of the playlist. commit writes synchronously, as this runs from
     * onPause.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstVisiblePosition = layoutManager
                    .findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                firstVisiblePosition = 0;
            }
            SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
            if (sharedPrefs != null) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);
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
     * True only when a service is bound and it holds a playlist equal to this one. Receivers and
     * the prev and next buttons use it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService
                .getPlaylist());
    }

    /**
     * Before Android M, writing settings needs no runtime grant, so this returns true. From M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) :
                true;
    }

    private boolean hasTelephony() {
        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE gives false.
        return telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh item's action view as the spinner. When the item does not exist yet,
     * refreshSpinning is set so onCreateOptionsMenu starts the spinner later.
     */
    private void showRefreshSpinner() {
        boolean hidden = false;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            hidden = false;
        } else {
            hidden = true;
        }
        refreshSpinning = hidden;
    }

    /**
     * Collapses the spinner if the item exists and clears the deferred flag in every case.
     */
    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Asks the playlist manager to write this playlist to the JSON file. The playlist is set as
     * the manager's current playlist before the SAVE intent goes out, the same order used for
     * EXPAND and episode launches.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.action.SAVE",
                null, this, Podcast_1606850455_c7236ba739_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
                "Podcast_1606850455_c7236ba739_playlist.json");
        Podcast_1606850455_c7236ba739_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Looks up the elapsed time view lazily and ignores the call when the layout has none.
     */
    private void setElapsedText(String text) {
        if (elapsedView == null) {
            elapsedView = findViewById(R.id.time_current);
        }
        if (elapsedView != null) {
            elapsedView.setText(text);
        }
    }

    /**
     * Returns "podcast_event", the lower-cased type name plus a suffix.
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Opens the episode screen for a row. Negative indexes are ignored. CLEAR_TOP reuses an open
     * episode screen, and the playlist is published through the manager so that screen finds it.
     */
    @Override
    public final void onEpisodeClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1606850455_c7236ba739_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1606850455_c7236ba739_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch goes through AdManager instead of a direct startActivity call.
        AdManager.launch(this, new ActivityLaunchRequest(this, intent));
    }

    /**
     * Builds a row's context menu. Each entry's group id is the action code and its item id is the
     * track index, which onContextItemSelected reads back. Nothing is added for an invalid index
     * or a missing playlist.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Playback and download entries need the cache service. Without it only the info and
            // share entries are added below.
            if (cacheService != null) {
                boolean isCurrentTrack = true;
                // Remote downloadable items that are not cached get download, stream and transport
                // entries. Local files, cached items and items that cannot be downloaded get play,
                // pause, stop, rewind and delete entries in the else branch.
                if (item != null && item.isDownloadable() && !item.isLocalFile()
                        && !cacheService.isCached(item.uri)) {
                    if (downloadsEnabled) {
                        CacheItem.CacheState state;
                        // Downloading is offered unless the item is QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING. While STREAMING only the plain download appears,
                        // not download-and-play.
                        boolean canDownload = cacheService != null
                                && (state = cacheService.getStatus(item.uri)) != CacheItem.CacheState.QUEUED
                                && state != CacheItem.CacheState.DOWNLOADING
                                && state != CacheItem.CacheState.DOWNLOADED
                                && state != CacheItem.CacheState.PLAYING;
                        if (canDownload) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while a download is running.
                    if (cacheService != null
                            && cacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState state;
                    // Streaming is offered unless the item is already STREAMING, DOWNLOADING,
                    // DOWNLOADED or PLAYING.
                    boolean canStream = cacheService != null
                            && (state = cacheService.getStatus(item.uri)) != CacheItem.CacheState.STREAMING
                            && state != CacheItem.CacheState.DOWNLOADING
                            && state != CacheItem.CacheState.DOWNLOADED
                            && state != CacheItem.CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // The row counts as the current track only when the service plays this
                    // playlist and the index is its current one. That also guarantees audioService
                    // is non-null in the checks below.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(index)) {
                        isCurrentTrack = false;
                    }
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears while playing or paused. Rewind appears when the player
                    // position is past 0, and for other rows when the cache holds saved progress.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(index)) {
                        isCurrentTrack = false;
                    }
                    // This branch reads the playlist's copied playback state instead of asking the
                    // service.
                    AudioService.PlaybackState state = playlist.playbackState;
                    // Play is offered unless this row is current and already Playing. Pause is
                    // offered while Playing or Preparing, and stop unless Stopped.
                    if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (state == AudioService.PlaybackState.Playing
                                || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache holds.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Track info, group 6, is always offered for a valid index. Share, group 4, also needs
            // shareEnabled.
            menu.add(6, index, 0, R.string.track_info_dialog_title);
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Receives cache service broadcasts while the activity is started. It redraws rows on status
     * changes, reports deletions of this playlist's files and restarts reconciliation when a
     * relevant cache file finishes loading.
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
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)) {
                // The uri is looked up in the playlist but the result is not used further.
                String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(url);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(url);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                // The deletion toast appears only when the deleted uri belongs to this playlist.
                String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                boolean foundIt = false;
                if (url != null && url.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOfUri(url);
                        if (index != -1) {
                            foundIt = true;
                        }
                    }
                }
                if (foundIt) {
                    Toast.makeText(Podcast_1606850455_c7236ba739.this, R.string
                            .downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // Only the two file names selected and preloaded in cacheConnection and onStart
                // trigger a new reconciliation and redraw.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals
                        ("Podcast_1606850455_c7236ba739_cache.dat"))) {
                    cacheStatusTask = new CacheStatusTask();
                    if (cacheStatusTask != null) {
                        cacheStatusTask.execute();
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                // Cache errors are shown as a long toast when they carry a non-empty message.
                String error = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    Toast.makeText(Podcast_1606850455_c7236ba739.this, error, Toast
                            .LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Receives playlist manager broadcasts: a loaded or expanded playlist replaces the local one,
     * a failed load falls back to expanding from resources, and errors stop the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean playNow = false;
            if ("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service
                // against the old playlist. A service without a playlist, or with an equal one, is
                // handed the new one below.
                playNow = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Repeat is forced to OFF and shuffle taken from getPlaylistOrder, replacing
                // whatever modes the loaded file held.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistOrder();

                Playlist loadedPlaylist = Podcast_1606850455_c7236ba739_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing comes before the adapter refresh, so the list shows the service's
                    // current index, and the result is saved back to the file.
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was stored, so the playlist is rebuilt from the resource arrays.
                openExpandedPlaylist();
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, but without an explicit save here, since the expand
                // request already asked the manager to save afterwards.
                playNow = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistOrder();

                Playlist loadedPlaylist = Podcast_1606850455_c7236ba739_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The spinner stops after an expansion even when the manager returned no playlist.
                hideRefreshSpinner();
            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusValue = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                // valueOf throws IllegalArgumentException for a status name PlaylistStatus does
                // not define.
                PlaylistStatus status = statusValue != null ? PlaylistStatus.valueOf(statusValue) : null;
                if (status != null) {
                    // Only ERROR_EXPANDING stops the spinner. Other error statuses change nothing
                    // on screen.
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

    /**
     * Receives playback broadcasts and ignores all of them unless the service plays this playlist.
     * It redraws rows on state changes, moves the seek bar on position updates and shows errors as
     * the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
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
                    // The position is in milliseconds and defaults to 0 when the extra is missing.
                    int ms = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(ms);
                    if (elapsedView == null) {
                        elapsedView = findViewById(R.id.time_current);
                    }
                    if (elapsedView != null) {
                        elapsedView.setText(TimeFormatter.formatTime(ms));
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title text, which onSaveInstanceState keeps
                // as StatusText.
                String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts from onStart to
     * onStop.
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

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Asks the shared ParentChecker whether the "material" parent is reachable from this activity.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * The candidate parent activity class names come from the activity_000_classes resource array.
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

    /**
     * Supplies the audio_main layout. onCreate looks up the recycler from it after super.onCreate
     * runs.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606850455_c7236ba739_activity_title);
    }

    /**
     * A swatch number of -1 is ignored, and the last valid swatch is kept.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchNum, int swatchColor) {
        if (swatchNum != -1) {
            toolbarSwatch = swatchNum;
        }
    }

    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Request code 50 comes from the write-settings screen. When writing is now allowed and a
     * ringtone request is pending, the flow continues with the storage permission step. Otherwise
     * the pending request is dropped. super is called for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode controls. Play, pause and stop become service intents, prev
     * and next either go to the service or move the local index, and shuffle and repeat cycle
     * their modes with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over first, so the play intent's index refers to this
                    // playlist. Without a playlist, track 0 is requested.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent play = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    play.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", playlist != null ? playlist
                            .getCurrentIndex() : 0);
                    play.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    startService(play);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (v.getId() == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pause);
                }
            } else if (v.getId() == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stop);
                }
            } else if (v.getId() == R.id.prev) {
                // When the service plays this playlist, it moves to the previous track. Otherwise
                // only the local current index moves and the rows are redrawn.
                if (isPlayingThisPlaylist()) {
                    Intent prev = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prev);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (v.getId() == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(next);
                } else if (playlist != null) {
                    // The local advance is marked MANUAL.
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (v.getId() == R.id.indicator_shuffle) {
                // isOn is true when the order is currently SEQUENTIAL, so a click switches to
                // SHUFFLE, and any other mode switches back to SEQUENTIAL.
                boolean isOn = (playlist != null ? playlist.shuffleMode : getPlaylistOrder()) == Playlist.ShuffleMode.SEQUENTIAL;
                if (isOn) {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;

                    setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
                } else {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;

                    setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (v.getId() == R.id.indicator_repeat) {
                Playlist.RepeatMode current = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist
                // the cycle starts from OFF.
                switch (current) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string
                                .repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string
                                .repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string
                                .repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Carries out a context menu choice. The item id is the track index and the group id the
     * action, both set in onCreateTrackContextMenu. Handled groups return true and unknown groups
     * go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        // Groups 1 to 3 run the two permission steps in order: write-settings
                        // first when missing, then storage through requestRingtonePermission,
                        // which finally calls setRingtone.
                        if (canWriteSettings()) {
                            requestRingtonePermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String title = buildShareText(selectedItem);
                                // If the built text is empty, the app title from ThemeHelper is
                                // shared inside the listening_to sentence instead.
                                if (title.length() == 0) {
                                    String appName = ThemeHelper.getTitle(this, titleId);
                                    title = getString(R.string.listening_to, appName);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string
                                        .error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Storing the item before showDialog(3) matters, because
                            // onPrepareDialog for dialog 3 reads it to start the fetch.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Download and play: a PendingIntent that plays this index is built with a fresh
                // request code. It goes to the bound cache service, or through a DOWNLOAD intent
                // with the autoplay extras when the service is not bound.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem
                                .isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            PendingIntent pIntent = getPlayPendingIntent
                                    (Podcast_1606850455_c7236ba739.this, playlist, index,
                                    audioItem.title, requestCode);
                            if (pIntent != null) {
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.uri, false, true, pIntent);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT",
                                            pIntent);
                                    startService(intent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(Podcast_1606850455_c7236ba739.this, R.string
                                        .error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                    break;
                // Download only: the same two routes without an autoplay intent.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem
                                .isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service. Without it the choice does nothing.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Stream and play share one path, since playTrack handles both cached and remote
                // items.
                case 14:
                case 15:
                    playTrack(index);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only on the row the service currently plays from this
                // playlist. For other rows nothing happens.
                case 16:
                    boolean isThisPlaylist = false;
                    if (audioService != null && playlist != null) {
                        isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
                                .isCurrentIndex(index);
                        if (isThisPlaylist) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            Intent pause = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(pause);
                        }
                    }
                    break;
                case 17:
                    isThisPlaylist = false;
                    if (audioService != null && playlist != null) {
                        isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
                                .isCurrentIndex(index);
                        if (isThisPlaylist) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            Intent stop = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(stop);
                        }
                    }
                    break;
                // Rewind on the playing row seeks the player to 0 and clears the saved progress.
                // On other rows only the saved progress is reset. Either way the rows are redrawn.
                case 18:
                    isThisPlaylist = false;
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
                                .isCurrentIndex(index);
                        if (isThisPlaylist) {
                            audioService.playerType = 2;
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete goes to the bound cache service, or as a DELETE intent when it is not
                // bound. The DELETED broadcast then shows the toast.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        // An item id of -1 carries no track index, so the choice goes to the superclass.
        return super.onContextItemSelected(item);
    }


    /**
     * Sets up the list, restores track info state and decides where the playlist comes from. An
     * expandable playlist is loaded through the manager and arrives by broadcast, a plain one is
     * built from resources at once, and a load already in progress is simply awaited.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager must exist before onStart, which registers all receivers through
        // it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1606850455_c7236ba739_activity_title);

        recyclerView = findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout when the adapter's content changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks the title id as not yet resolved.
        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this);
        }

        boolean trackInfoPending;
        // Each key read here matches the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A track info fetch still pending also counts as restoring track info, which makes
            // the playlist load below use a max age of 0.
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackTitle = savedInstanceState.getString("StatusText");
            if (trackTitle != null) {
                setTrackTitle(trackTitle);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the launching intent asks for no particular track.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;
        // When the manager is not busy loading, this screen decides the source itself. Otherwise a
        // load from an earlier instance is running and its broadcast will deliver the playlist.
        if (!Podcast_1606850455_c7236ba739_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array
                    .Podcast_1606850455_c7236ba739_track_types, R.array
                    .Podcast_1606850455_c7236ba739_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;
                // accept a saved playlist up to one day old unless track info is being restored
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A plain playlist is built straight from the four resource arrays under the fixed
                // id, with repeat OFF. refreshAdapter then shows it without waiting for any
                // service.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1606850455_c7236ba739/podcast_playlist_25";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Podcast_1606850455_c7236ba739_track_files,
                        R.array.Podcast_1606850455_c7236ba739_track_titles,
                        R.array.Podcast_1606850455_c7236ba739_track_descriptions,
                        R.array.Podcast_1606850455_c7236ba739_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getPlaylistOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739_Episode";
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        } else {
            // After recreation the expandable flag comes from the saved state. Only a fresh start
            // recomputes it while a load is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array
                        .Podcast_1606850455_c7236ba739_track_types, R.array
                        .Podcast_1606850455_c7236ba739_track_files);
                refreshNeeded = playlistExpandable;
            }
            // If the running manager job is an expansion, the spinner is shown again, or deferred
            // until the menu exists.
            if (Podcast_1606850455_c7236ba739_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        Display display = ((WindowManager) getSystemService
                (Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Creates the two managed dialogs: id 2 is the track info dialog and id 3 the progress dialog
     * shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // OK and cancel both clear showingTrackInfo, so the dialog is not
                                // reopened after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                // Cancelling the progress dialog stops a running fetch and removes the dialog, so
                // the next request builds a new one. Without a task, cancelling only closes the
                // dialog.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog;

        }
        return super.onCreateDialog(id);
    }

    /**
     * Inflates the options menu. Share is pinned to the toolbar, or removed when hidden. Refresh
     * is kept only when needed, and its item is remembered for the spinner.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Starts a spinner that showRefreshSpinner had to defer because the item did not exist
            // yet.
            if (refreshSpinning) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The superclass variant taking the inflater and a flag finishes the menu setup.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /**
     * Cancels any running track info fetch so it cannot post back into a destroyed activity, and
     * drops the service reference.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles toolbar actions. Intents built in the switch are started once at the end, and
     * handled is true for every case that acted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        int id = menuItem.getItemId();
        Intent intent = null;
        switch (id) {
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackNum = playlist.getCurrentIndex();
                    // The break sits inside the check, so without a current track of this playlist
                    // in the service the flow falls through to the no_current_track toast.
                    if (isThisPlaylist && trackNum != -1) {
                        intent = new Intent(this, Podcast_1606850455_c7236ba739_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackNum);
                        Podcast_1606850455_c7236ba739_PlaylistManager.setCurrentPlaylist(playlist);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                handled = true;
                break;
            // The scroll position is saved before re-expanding, so refreshAdapter can restore it
            // when PLAYLIST_EXPANDED arrives.
            case R.id.refresh:
                saveScrollPosition();
                openExpandedPlaylist();
                handled = true;
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Menu mode changes pass a null message, so setRepeatMode and setShuffleMode show no
            // toast.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode off = Playlist.ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    setShuffleMode(off, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                Playlist.ShuffleMode on = Playlist.ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    setShuffleMode(on, null);
                    handled = true;
                }
                break;
            // Shares what the service is playing: the now-playing text inside listening_to, then
            // the track uri. Without a service track it uses buildShareText for the playlist's
            // current item, and with neither it shares the app title.
            case R.id.share:
                String url = "";
                String title = "";
                if (audioService != null && audioService.hasTrack()) {
                    title = audioService.getNowPlayingText();
                    // The no_track text counts as having nothing to share.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string
                            .no_track))) {
                        title = getString(R.string.listening_to, title);
                    } else {
                        title = "";
                    }
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        if (title.length() > 0) title += " ";
                        url = item.uri;
                        title += url;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        title = buildShareText(playlist.getCurrentItem());
                    }
                }
                if (title.length() == 0) {
                    String appName = ThemeHelper.getTitle(this, titleId);
                    title = getString(R.string.listening_to, appName);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;
        }
        if (intent != null) {
            startActivity(intent);
            handled = true;
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the list position and playback summary whenever the screen loses focus, and clears the
     * retention flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Fills the managed dialogs before each showing. Dialog 2 gets the stored track info texts,
     * and dialog 3 starts the fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each of the five sections (artist, album, year, stream data, description) shows its
            // heading, divider and text only when the text is non-empty. Otherwise all three views
            // are set to GONE.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = null;
                tv = trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty or missing title shows the track_has_no_title text instead.
                    tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View heading = null;
                View line = null;
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                tv = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The restore scroll is posted, so it runs after the new text has been
                        // laid out and the scroll range is known.
                        final ScrollView scrollView =
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // The item is taken into a final local so the listener and runnables below keep it
            // after the field is cleared.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.isLiveStream()) {
                    // A live url equal to lastFailedUrl is not fetched again. The info is shown
                    // without stream data.
                    if (isNotFailedUrl(item.uri)) {
                        pendingTrackItem = item;
                        // The listener receives the fetch result and passes it on for this item.
                        // The task is stored so cancelling dialog 3 or onDestroy can stop it.
                        LiveStreamInfoTask task = new LiveStreamInfoTask(new Podcast_1606850455_c7236ba739_ShoutcastInfoListener(this, item));
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        // A stream that failed before is not queried again. The dialog opens with
                        // title and description only.
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoCallback callback = new Podcast_1606850455_c7236ba739_TrackInfoCallback(this, item);
                    // Bundled asset files are read through a file descriptor. Other non-live items
                    // are read from their uri by StreamInfoTask.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String itemUrl = item.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            // For example, folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3".
                            // A null or empty folder leaves the uri as it is.
                            String fromUri = audioFolder == null || "".equals(audioFolder) ?
                                    itemUrl : (audioFolder + "/" + itemUrl);
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(fromUri)});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and the
                            // dialog is shown with empty info through a posted runnable.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Podcast_1606850455_c7236ba739_EmptyTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                // Dialog 3 prepared without a pending item, as after recreation with nothing
                // saved, posts the error runnable instead of fetching.
                handler.post(new Podcast_1606850455_c7236ba739_TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * goto_current_track is shown only while the service plays this playlist and a current index
     * exists. The check repeats after each supportInvalidateOptionsMenu call.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackNum = playlist.getCurrentIndex();
                if (isThisPlaylist && trackNum != -1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
            item.setVisible(enabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 are the ringtone type codes used as request codes. An empty grantResults
        // array, as when the request is interrupted, sets nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared on every outcome, including codes handed to super.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When the user comes back to an expandable playlist, the last manager status decides:
     * EXPANDED re-expands from resources and SAVED reloads the file. Other statuses keep the
     * current list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Podcast_1606850455_c7236ba739_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                openExpandedPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // reload unless the saved playlist is less than a day old
                loadPlaylist(86400000L);
            }
        }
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
     * Marks that the activity is being recreated with a retained instance. onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes all state that onCreate reads back, under the same keys, so dialogs, pending fetches,
     * the spinner and the title survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fetch in progress is saved, so onCreate treats track info as pending and dialog 3 can
        // start the fetch again.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastFailedUrl);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is read from the live view only while the dialog is showing. Otherwise
        // the last stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int scrollY = scrollView.getScrollY();
                trackInfoScrollY = scrollY;
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", trackTitle);
    }

    /**
     * Binds the playback and cache services when not already bound and registers the four local
     * receivers, each only once while its field is null. onStop reverses every step.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read again on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        // The playback service is only bound here, with auto-create. playTrack and the controls
        // start it with startService when playback is requested.
        if (!serviceBound && !serviceStarted) {
            serviceStarted = true;
            Intent audioStartIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this,
                    AudioService.class);
            audioStartIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(audioStartIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent cacheStartIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while bound.
            startService(cacheStartIntent);
            bindService(cacheStartIntent, cacheConnection, Context.BIND_IMPORTANT | Context
                    .BIND_AUTO_CREATE);
        } else {
            // Already bound: the cache files are selected and preloaded again, the same order as
            // in cacheConnection.
            if (cacheBound && cacheService != null) {
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606850455_c7236ba739_cache.dat");
            }
        }

        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to each filter, so the broadcasts must carry that category
            // or none to match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(cacheServiceReceiver, filter);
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
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850455_c7236ba739.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Saves the playlist, stops the reconciliation, unbinds both services, unregisters the
     * receivers and drops cached views. onStart can then repeat the whole setup.
     */
    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving one.
        if (playlistExpandable && !Podcast_1606850455_c7236ba739_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            // serviceStarted is reset together with serviceBound, so the next onStart binds again.
            serviceStarted = false;
        }

        // The adapter drops its cache snapshot before the cache service is unbound and nulled, so
        // rows do not query a released service.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) adapter.setCacheSnapshot(null);
        // The cache service is asked to save before the binding goes.
        AudioCacheService.requestSave(this, cacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            cacheService = null;
        }

        // Receivers are unregistered and their fields set to null, which makes onStart register
        // fresh ones next time.
        if (cacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The views are looked up again after restart, and the spinner is collapsed because its
        // menu item may be rebuilt.
        titleView = null;
        seekBar = null;
        hideRefreshSpinner();
    }
}
