/*
 * Shows a podcast playlist in a RecyclerView and drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService. onStart binds both services and registers four
 * local broadcast receivers. The connection callbacks then hand the playlist to the audio service,
 * start a background pass that matches cached-item states to files and player state, and run any
 * pending auto-play. The playlist is built directly from resource arrays or, when expandable, is
 * loaded, expanded and saved by a playlist manager service that reports back through broadcasts.
 * Context-menu groups map to download, stream, play, pause, stop, rewind, delete, share, track
 * info and set-as-sound actions. onStop saves, cancels the sync task, unbinds and unregisters.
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

public class Podcast_1606850307_2b46daad76 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener
{

    /**
     * Static, so every instance of this activity reads the same value. While it is false, the
     * context menu leaves out the download and download-and-play items; cancel, stream and the
     * playback items do not depend on it.
     */
    private static boolean downloadEnabled = true;
    /**
     * Shared helper that isParentReachable asks, with the key "material", whether a parent
     * activity can be navigated to.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    /**
     * Last text passed to setStatusText. It is saved in the instance state and shown again in
     * onCreate, so an error message survives recreation.
     */
    private String statusText;
    /**
     * Set from the binder in audioConnection and cleared in onDestroy. Most methods null-check it
     * because the service connects asynchronously after onStart.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheBound becomes true when the connection arrives. cacheBindRequested becomes true as soon
     * as bindService is called. Together they stop onStart from binding twice, and onStop resets
     * both after unbinding.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds only the newest task started by startCacheSync. onStop cancels this one and drops the
     * reference.
     */
    private PlaylistCacheSyncTask playlistCacheTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog's scroll view. onSaveInstanceState captures
     * it and onPrepareDialog reapplies it, so a rotated dialog reopens at the same place in a long
     * description.
     */
    int trackInfoScrollY;
    /**
     * applyTrackInfo fills these six strings and onPrepareDialog renders them. Any string that is
     * null or empty hides its heading, divider line and text row in the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched while progress dialog 3 is up. It is saved as a
     * parcelable, so a recreated activity knows a fetch was under way. showTrackInfo, the cancel
     * listener and onDestroy clear it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running detail fetch. Cancelling dialog 3 or destroying the activity cancels it with
     * interruption allowed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Read by isNotFailedUrl: a live stream whose URI equals this value skips the network fetch
     * and shows empty server statistics instead.
     */
    volatile String lastFailedUrl;
    /**
     * True when the track resource arrays describe a playlist that the manager service must
     * expand. That decides whether the playlist is loaded, expanded and saved through broadcasts
     * or built once from resources.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track starts once both the list and the audio service are ready.
     * onCreate sets it false, and it is cleared after one use.
     */
    private boolean autoPlayFirstTrack;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * refreshMenuItem is the refresh action whose expanded view acts as the progress indicator.
     * progressRunning means progress was asked for before that item existed. needRefreshAction
     * decides whether the refresh item stays in the menu.
     */
    private MenuItem refreshMenuItem;
    private boolean progressRunning;
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open or should be reopened. OK and cancel clear it, and
     * it is saved across recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSnapshot cacheStatusProvider;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private int toolbarSwatch;
    int titleId = -1;
    /**
     * Pending set-as-sound request while a permission dialog or the system settings screen is
     * open. The code is 1 (ringtone), 2 (notification) or 3 (alarm); the index is the track. -1 in
     * both means nothing is pending.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of the
     * same Toast.
     */
    private Toast toast = null;
    private int sentinelA = -536870913;
    private int sentinelB = -536870913;
    /**
     * Same pattern as the cache flags: bound is set by the connection callback, requested is set
     * when bindService is called, and onStop resets both after unbinding.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * These three flags gate context-menu groups 1, 2 and 3. While a flag is false, selecting that
     * group does nothing.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * shareEnabled controls the share item in the context menu. shareMenuVisible decides whether
     * the options-menu share item is shown as an action icon or removed.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * Read and flipped on each blink tick, so consecutive ticks alternate between showing and
     * hiding the current time.
     */
    private boolean blinkVisible = false;
    /**
     * Created when the activity is constructed, so work posted to it runs on that thread.
     * Track-info results are posted here before they touch dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int initialRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra. -1 means none. It takes
     * precedence over autoPlayFirstTrack and is cleared once handled.
     */
    private int pendingAutoPlayTrack = -1;

    /**
     * When the audio service connects, the activity either adopts the service's playlist, when
     * both describe the same playlist, or gives the service its own playlist, when the service has
     * none or an empty one. If the service holds a different non-empty playlist, that playlist is
     * left alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder carries a reference to the service object; get() returns it, and the cast
            // exposes AudioService methods directly.
            audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
            audioBound = true;
            if(playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if(servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    // Adopting the service's instance means the list shows the index and playback
                    // state the service is already using, instead of a second copy that would
                    // drift.
                    if(playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        // Every playback path here sets playerType to 2 and marks the service
                        // active before driving it.
                        audioService.playerType = 2;
                        audioService.setActive(true);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if(adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }
                // Runs after the playlist handover, so the sync pass can see which item is current
                // and mark it as playing, streaming or paused.
                startCacheSync();
                // A pending auto-play index is played first; otherwise the first track plays if
                // requested. Both flags are cleared so auto-play happens only once per launch.
                if(pendingAutoPlayTrack >= 0)
                {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayFirstTrack = false;
                } else
                if(autoPlayFirstTrack)
                {
                    playTrack(0);
                    autoPlayFirstTrack = false;
                }
            }
            // The goto_current_track item depends on audioService, so the options menu is rebuilt
            // now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is reset. audioService keeps its old reference until onDestroy.
            audioBound = false;
        }
    };

    /**
     * Connection to the cache service, which tracks download state per URI and gives the list
     * adapter its per-row cache snapshot.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
            cacheBound = true;
            // These two file names are also matched in AudioCacheServiceReceiver: when either
            // finishes loading, the LOADED broadcast triggers a new sync pass and a redraw.
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606850307_2b46daad76_cache.dat");
            // Reactivates the audio service only when it is already playing this activity's
            // playlist.
            if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            {
                audioService.setActive(true);
            }
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null)
            {
                // The adapter reads download states through the service from now on; onStop and a
                // disconnect detach it again with null.
                adapter.setCacheSnapshot(cacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // The adapter loses its snapshot here too, so rows no longer read a service that has
            // gone away.
            cacheStatusProvider = null;
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null)
            {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    // Toggles the current time text so it blinks
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public final void run()
        {
            // Does nothing until the time view has been looked up by setCurrentTimeText. Each run
            // applies the current visibility and then flips the flag.
            if(currentTimeView != null)
            {
                TextView view;
                int visibility;
                if(blinkVisible)
                {
                    view = currentTimeView;
                    visibility = View.VISIBLE;
                } else
                {
                    view = currentTimeView;
                    visibility = View.INVISIBLE;
                }
                view.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Copies the player position into the seek bar and time text. It reschedules itself one second
     * later only while the service reports playing, so the loop ends when playback pauses or
     * stops.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run()
        {
            if(audioService != null)
            {
                if(seekBar != null)
                {
                    int position = audioService.getPosition();
                    // -1 means the service has no position; the text then resets to 0:00.
                    if(position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if(audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Wraps the play intent as a service PendingIntent. PendingIntents that differ only in extras
     * are treated as the same one, so callers pass a fresh request code to keep each track's
     * intent separate.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode)
    {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, title), 0);
    }

    /**
     * Builds a PLAY intent for the audio service with the track index, player type 2, the playlist
     * id when a playlist exists, the playlist manager's action prefix and the title when it is
     * non-empty.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String title)
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        if(playlist != null)
        {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606850307_2b46daad76_PlaylistManager.getActionPrefix());
        if(title != null && !title.isEmpty())
        {
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
        }
        // A PendingIntent that starts the manager's load of the saved JSON playlist travels with
        // the play intent, under a fresh request code from RequestCodes.
        Intent loadIntent = Podcast_1606850307_2b46daad76_PlaylistManager.buildLoadIntent(context, "Podcast_1606850307_2b46daad76_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds share text in the form "title (artist, album, date) uri" inside the listening_to
     * string. Empty parts are skipped with their commas. For example, title "Ep1", album "S2", no
     * artist and no date gives "Ep1 (S2) uri".
     */
    private String buildNowPlayingText(AudioItem audioitem)
    {
        // A null item leaves this empty, but it is still wrapped in listening_to at the end.
        String text = "";
        if(audioitem != null)
        {
            String title = audioitem.title;
            if(title != null && title.length() > 0)
            {
                String artist = audioitem.artist;
                String album = audioitem.album;
                String dateText = audioitem.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = dateText != null && dateText.length() > 0;
                if(hasArtist || hasAlbum || hasDate)
                {
                    String withDetails = title + " (";
                    // Dates are parsed by DateParser and formatted by DateUtils as a date only,
                    // with month and weekday names abbreviated for the device locale.
                    Date date;
                    if(hasArtist)
                    {
                        withDetails = withDetails + artist;
                        if(hasAlbum)
                        {
                            withDetails = withDetails + ", " + album;
                        }
                        if(hasDate)
                        {
                            date = DateParser.parse(dateText);
                            withDetails = withDetails + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else
                    if(!hasAlbum)
                    {
                        if(hasDate)
                        {
                            date = DateParser.parse(dateText);
                            withDetails = withDetails + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else
                    {
                        withDetails = withDetails + album;
                        if(hasDate)
                        {
                            date = DateParser.parse(dateText);
                            withDetails = withDetails + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    title = withDetails + ")";
                }
                // The title is non-empty on this path, so the URI is always added after a single
                // space.
                text = (title.length() > 0 ? title + " " : title) + audioitem.uri;
            } else
            {
                // Without a title the text is the URI alone, or stays empty when the URI is null
                // or empty.
                String uri = audioitem.uri;
                if(uri != null && uri.length() > 0)
                {
                    text = audioitem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Second step of set-as-sound, after the write-settings check. It remembers the request and
     * checks WRITE_EXTERNAL_STORAGE. If the permission is granted, the sound is set at once.
     * Otherwise the system request, after an optional rationale dialog, returns through
     * onRequestPermissionsResult with the same code.
     */
    private void setRingtoneWithPermission(int requestCode, int trackIndex)
    {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When the platform says a rationale is due, the explanation dialog comes first, and
            // only its OK button goes on to the system request.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch(which)
                        {
                        // Declining or dismissing the rationale drops the pending request so a
                        // later result cannot act on it.
                        case DialogInterface.BUTTON_NEGATIVE:
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                            return;

                        case DialogInterface.BUTTON_POSITIVE:
                            // Uses the stored code rather than the parameter. The two hold the
                            // same value unless another request replaced it while the dialog was
                            // open.
                            ActivityCompat.requestPermissions(Podcast_1606850307_2b46daad76.this, new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, permissionRequestCode);
                            return;

                        default:
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                            return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCode);
            return;
        }
        // Maps request codes to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm. These
        // match context-menu groups 1 to 3 and the cases in onRequestPermissionsResult.
        switch(requestCode)
        {
        case 1:
            setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
            break;

        case 2:
            setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case 3:
            setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
            break;

        default:
            break;
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. The answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, and the second starts an
     * expansion. maxAge is in milliseconds; onCreate and onRestart pass 86,400,000 (one day) and
     * onCreate passes 0 while track info is being shown or restored.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.action.LOAD", null, this, Podcast_1606850307_2b46daad76_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850307_2b46daad76_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Receives a finished detail fetch. The task and pending item are cleared at once. The dialog
     * work is posted to the handler: the progress dialog is removed, the fields are filled, the
     * scroll is reset to the top and dialog 2 is shown.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo stats)
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if(handler != null)
        {
            handler.post(new Runnable() {

                @Override
                public final void run()
                {
                    // Removing rather than dismissing dialog 3 makes the next showDialog(3) build
                    // a fresh progress dialog.
                    removeDialog(3);
                    applyTrackInfo(item, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNotFailedUrl(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist and stores its enum name under
     * REPEAT_MODE in a private preferences file. The options-menu callers pass a null message,
     * which showToast ignores, so only the repeat button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if(audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if(playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the value is on disk before the toast appears.
                editor.commit();
            }
        }
        showToast(message);
    }

    /**
     * Shuffle changes only the local playlist object and is not persisted. The service sees the
     * change only through a playlist it already shares or receives later.
     */
    private void setShuffleMode(Playlist.ShuffleMode shufflemode, String message)
    {
        if(playlist != null)
        {
            playlist.shuffleMode = shufflemode;
        }
        showToast(message);
    }

    /**
     * Null or empty messages are ignored. Otherwise the one lazily created Toast gets the new
     * text, so rapid changes replace each other instead of stacking.
     */
    private void showToast(String message)
    {
        if(message != null && message.length() > 0 && message != null && message.length() > 0)
        {
            if(toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Fills the track-info fields from an item and optional stream statistics. stats counts as
     * present only when it is non-null and is not the very object returned by
     * ShoutcastInfo.empty(), because the comparison is by reference.
     */
    private void applyTrackInfo(AudioItem item, ShoutcastInfo stats)
    {
        String shoutcastText;
        if(stats != null && stats != ShoutcastInfo.empty())
        {
            String separator = System.getProperty("line.separator");
            // A non-empty server title is appended after a blank line, for example "Show" +
            // separator + separator + "Station". Otherwise only the item title is used.
            trackInfoTitle = stats.getServerTitle().length() > 0 ? item.title + separator + separator + stats.getServerTitle() : item.title;
            // Five lines separated by the platform line separator: online or offline status from
            // the status field, current and unique listeners, peak listeners, the listener limit
            // and the bitrate.
            shoutcastText = new StringBuilder()
                .append(getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))).append(separator)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners))).append(separator)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners))).append(separator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate))).toString();
        } else
        {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are blanked, so onPrepareDialog hides those rows for every item
        // shown through this path.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument. Back
     * or a touch outside goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onclicklistener, DialogInterface.OnCancelListener oncancellistener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).setOnCancelListener(oncancellistener).create().show();
    }

    /**
     * False for a missing service or a null or empty name; otherwise true only when the path the
     * service resolves for that name exists on disk.
     */
    private static boolean cachedFileExists(AudioCacheService cacheService, String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0 && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * False for a null URL, and false when the URL equals the last one whose lookup failed.
     */
    private boolean isNotFailedUrl(String url)
    {
        return url != null && !url.equals(lastFailedUrl);
    }

    /**
     * First step of set-as-sound when the app may not change system settings. OK opens the system
     * screen for this package with request code 50, and onActivityResult checks again and goes on
     * to the storage permission step.
     */
    private void requestWriteSettings(int requestCode, int trackIndex)
    {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch(which)
                {
                case DialogInterface.BUTTON_NEGATIVE:
                    permissionRequestCode = -1;
                    permissionTrackIndex = -1;
                    return;

                case DialogInterface.BUTTON_POSITIVE:
                    // ACTION_MANAGE_WRITE_SETTINGS with a "package:" URI opens the toggle for this
                    // one app.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
                    startActivityForResult(intent, 50);
                    return;

                default:
                    permissionRequestCode = -1;
                    permissionTrackIndex = -1;
                    return;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog)
            {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        });
    }

    // Hands the newly loaded playlist to the audio service, keeping its current track
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // When the service playlist describes the same playlist but is a different instance, the
        // track now playing is carried over. The service's index is used if it still points at the
        // current item; otherwise the item is looked up by equality and then by URI. For example,
        // index 3 whose item is now at position 5 gives 5.
        if(audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.prepare();
                // Callers assign the field before calling, so this tests whether the service
                // already holds the new instance. In that case no index needs carrying over.
                if(!servicePlaylist.isSameInstance(playlist))
                {
                    // A different playlist in the service is left playing, and this playlist is
                    // not handed over.
                    if(!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1, from no current item or no match, leaves the new playlist's
                    // own current index unchanged.
                    if(newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copied from the service whenever it has a playlist, even when that playlist is
                // the same instance.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text for saving and looks the title view up lazily. playTrack and onStop clear
     * the cached view, so the next call finds it again.
     */
    private void setStatusText(String text)
    {
        statusText = text;
        if(trackTitleView == null)
        {
            trackTitleView = findViewById(R.id.track_title);
        }
        if(trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Marks the index as current, then takes the item from the adapter. With no item or no bound
     * service, only the index changes. Otherwise the playlist goes to the service and a PLAY
     * intent with the index starts it, and a bind follows if none is active yet.
     */
    private void playTrack(int index)
    {
        if(playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioitem;
        if(adapter != null)
        {
            audioitem = (AudioItem)adapter.getItem(index);
        } else
        {
            audioitem = null;
        }
        if(audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
            if(cacheService != null)
            {
                // Resumes from the position the cache service saved for this URI. A negative value
                // means nothing is saved, so no SEEK_TO extra is added and playback starts where
                // the service starts it.
                int seekTo = cacheService.getProgress(audioitem.uri);
                if(seekTo >= 0)
                {
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            trackTitleView = null;
            // Binding with the same intent lets audioConnection take over once the service exists.
            if(!audioBound)
            {
                audioBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, item not a live stream, and
     * a telephony-capable device when the type is ringtone. The first check that fails shows a
     * toast and returns. Otherwise SetRingtoneService gets the item, the playlist folder and the
     * sound type, and reports back through a RINGTONE_SET or ERROR broadcast.
     */
    private void setTrackAsSound(int index, int soundType)
    {
        if(isExternalStorageMounted())
        {
            if(playlist != null)
            {
                AudioItem audioitem;
                if(playlist.isValidIndex(index))
                {
                    audioitem = playlist.getItem(index);
                } else
                {
                    audioitem = null;
                }
                if(audioitem != null)
                {
                    if(audioitem.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only ringtones need telephony. Notification and alarm sounds are allowed on
                    // devices whose phone type is NONE.
                    if(!isPhoneAvailable() && soundType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioitem);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Every playlist the manager loads or expands is reset to this mode, OFF, by
     * PlaylistManagerReceiver.
     */
    private static Playlist.RepeatMode getPlaylistRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any type other than alarm,
     * ringtone or notification throws IllegalArgumentException, and every caller here passes one
     * of those three.
     */
    private String getSoundTypeName(int soundType)
    {
        int resId;
        if(soundType != RingtoneManager.TYPE_ALARM)
        {
            switch(soundType)
            {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
            }
        } else
        {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    private static String getAnalyticsEventName()
    {
        // Lower-casing the literal gives "podcast_event".
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Registers a blank playlist description with the manager: a fixed id, manual source, the
     * default shuffle mode, repeat OFF and the detail activity class name. Then it sends EXPAND
     * with the four track resource arrays and the JSON file name, and asks for the result to be
     * saved. Progress runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist()
    {
        // The application context is used for the intent, so it is not tied to this activity
        // instance.
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1606850307_2b46daad76_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1606850307_2b46daad76/podcast_playlist_23";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlaylistShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76_Episode";
        Podcast_1606850307_2b46daad76_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606850307_2b46daad76_track_files);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606850307_2b46daad76_track_titles);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606850307_2b46daad76_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606850307_2b46daad76_track_types);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850307_2b46daad76_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startProgress();
    }

    /**
     * Creates the adapter on the first call and updates it on later calls, then restores the saved
     * scroll. If both the playlist and the service exist, any requested auto-play runs once.
     * Returns at once before the view exists.
     */
    private void refreshTrackList()
    {
        if(recyclerView == null)
        {
            return;
        }
        if(recyclerView.getAdapter() == null)
        {
            // The activity is passed three times: as context, as the episode click listener and as
            // the context-menu listener the adapter calls.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1606850307_2b46daad76));
        } else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null)
            {
                adapter.setPlaylist(playlist);
                // Without a bound cache service the adapter keeps whatever snapshot it had.
                if(cacheService != null)
                {
                    adapter.setCacheSnapshot(cacheService);
                }
            }
        }
        restoreListScroll();
        if(playlist != null && audioService != null)
        {
            if(pendingAutoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence makes this isStopped() || (isPaused() && !samePlaylist). Auto-play starts
                // only when the service is stopped, or is paused on a different playlist, so a
                // service that is already playing is not interrupted.
                if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                {
                    playTrack(pendingAutoPlayTrack);
                }
                // Cleared even when playback was not started, so a service that is busy is not
                // interrupted later by a stale request.
                pendingAutoPlayTrack = -1;
            } else
            {
                // Nothing to do when neither auto-play is requested. autoPlayFirstTrack is already
                // false here.
                if(!autoPlayFirstTrack)
                {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                {
                    playTrack(0);
                }
            }
            autoPlayFirstTrack = false;
        }
    }

    /**
     * Returns SEQUENTIAL, the starting shuffle mode for playlists built from resources, expanded,
     * or reloaded through the manager.
     */
    private Playlist.ShuffleMode getPlaylistShuffleMode()
    {
        Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
        if(shufflemode == null)
        {
            if(playlist != null)
            {
                shufflemode = playlist.shuffleMode;
            } else
            if(audioService != null)
            {
                shufflemode = audioService.getShuffleMode();
            } else
            {
                shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shufflemode;
    }

    /**
     * Scrolls to the first fully visible row saved by saveListScroll, or to row 0 when nothing is
     * stored.
     */
    private void restoreListScroll()
    {
        SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            int position = sharedpreferences.getInt("listIndex", 0);
            if(layoutManager != null)
            {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void setCurrentTimeText(String text)
    {
        if(currentTimeView == null)
        {
            currentTimeView = findViewById(R.id.time_current);
        }
        if(currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for example
     * an empty list or one tall row, so 0 is stored instead. The playback state name and current
     * index are stored alongside.
     */
    private void saveListScroll()
    {
        if(layoutManager != null)
        {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(position == -1)
            {
                position = 0;
            }
            SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
            if(sharedpreferences != null)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if(editor != null)
                {
                    editor.putInt("listIndex", position);
                    if(playlist != null)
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
     * True only when the bound service holds a playlist that isSamePlaylist matches to this
     * activity's playlist. Prev and next buttons and audio broadcasts depend on it.
     */
    private boolean isCurrentPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 (M) the write-settings permission is granted at install, so only newer devices
     * need the system screen.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A fresh task is created on every call because an AsyncTask instance can run only once. Only
     * the newest is kept for onStop to cancel.
     */
    private void startCacheSync()
    {
        playlistCacheTask = new PlaylistCacheSyncTask();
        if(playlistCacheTask != null)
        {
            playlistCacheTask.execute(new Void[0]);
        }
    }

    private boolean isPhoneAvailable()
    {
        // "phone" is the telephony service name. A missing manager counts as available; only
        // PHONE_TYPE_NONE counts as a device without telephony.
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted()
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Shows progress by expanding the refresh item's action view. If the menu has not been built
     * yet, progressRunning stays true and onCreateOptionsMenu calls this again once the item
     * exists.
     */
    private void startProgress()
    {
        boolean pending;
        if(refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else
        {
            pending = true;
        }
        progressRunning = pending;
    }

    /**
     * Collapses the action view when there is one and drops any deferred start.
     */
    private void stopProgress()
    {
        if(refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * The manager works on its static current playlist, so that is set first and the SAVE intent
     * then writes it to the JSON file.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.action.SAVE", null, this, Podcast_1606850307_2b46daad76_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850307_2b46daad76_playlist.json");
        Podcast_1606850307_2b46daad76_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public final void onEpisodeClick(int index)
    {
        // Negative indexes, such as a row with no position, are ignored.
        if(index < 0)
        {
            return;
        }
        // CLEAR_TOP reuses an episode screen already on the back stack instead of stacking another
        // one. The playlist goes through the manager's static field rather than the intent.
        Intent intent = new Intent(this, Podcast_1606850307_2b46daad76_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1606850307_2b46daad76_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch goes through AdManager, which receives this activity and the intent.
        AdManager.launch(this, new ActivityLaunchRequest(this, intent));
    }

    /**
     * Builds the long-press menu. The group id selects the action and the item id carries the
     * track index, which onContextItemSelected decodes. Download-related and playback items appear
     * only while the cache service is bound. Track info, and share when enabled, appear for every
     * valid index.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextmenu, int index)
    {
        if(playlist != null && playlist.isValidIndex(index))
        {
            AudioItem audioitem = playlist.getItem(index);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.title);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(cacheService != null)
            {
                boolean isCurrent = true;
                // This branch covers remote items that can be downloaded and are not cached yet.
                // Cached or local items go to the play, pause, stop and delete branch below.
                if(audioitem != null && audioitem.isDownloadable() && !audioitem.isLocalFile() && !cacheService.isCached(audioitem.uri))
                {
                    if(downloadEnabled)
                    {
                        CacheItem.CacheState status;
                        boolean canDownload;
                        // Downloading is offered when the cache status is not QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING, for example NONE or STOPPED. Download-and-play is
                        // also hidden while the item is STREAMING.
                        if(cacheService != null && (status = cacheService.getStatus(audioitem.uri)) != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING
                            && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING)
                        {
                            canDownload = true;
                        } else
                        {
                            canDownload = false;
                        }
                        if(canDownload)
                        {
                            if(cacheService.getStatus(audioitem.uri) != CacheItem.CacheState.STREAMING)
                            {
                                contextmenu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextmenu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while a download is actually running; a QUEUED item does
                    // not offer it.
                    if(cacheService != null && cacheService.getStatus(audioitem.uri) == CacheItem.CacheState.DOWNLOADING)
                    {
                        contextmenu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheState status;
                    boolean canStream;
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    if(cacheService != null && (status = cacheService.getStatus(audioitem.uri)) != CacheItem.CacheState.STREAMING && status != CacheItem.CacheState.DOWNLOADING
                        && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING)
                    {
                        canStream = true;
                    } else
                    {
                        canStream = false;
                    }
                    if(canStream)
                    {
                        contextmenu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent stays true only when the service holds this playlist and the row
                    // is its current index, so audioService is non-null whenever isCurrent is
                    // true.
                    if(!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index))
                    {
                        isCurrent = false;
                    }
                    if(isCurrent && audioService.isPlaying())
                    {
                        contextmenu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    // The current track offers stop, and rewind once its position is past 0. Any
                    // other track offers rewind only when the cache service has saved progress
                    // above 0 for it.
                    if(isCurrent && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        contextmenu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if(audioService != null && audioService.getPosition() > 0)
                        {
                            contextmenu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else
                    if(cacheService.getProgress(audioitem.uri) > 0)
                    {
                        contextmenu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else
                {
                    if(!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index))
                    {
                        isCurrent = false;
                    }
                    // This branch reads the state stored on the playlist rather than asking the
                    // service directly.
                    AudioService.PlaybackState playbackstate = playlist.playbackState;
                    if(!isCurrent || playbackstate != AudioService.PlaybackState.Playing)
                    {
                        // Play is offered unless this row is the current track and is already
                        // Playing.
                        contextmenu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if(isCurrent)
                    {
                        // Pause is offered while Preparing too, so loading can be interrupted.
                        if(playbackstate == AudioService.PlaybackState.Playing || playbackstate == AudioService.PlaybackState.Preparing)
                        {
                            contextmenu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if(playbackstate != AudioService.PlaybackState.Stopped)
                        {
                            contextmenu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if(audioService != null && audioService.getPosition() > 0)
                        {
                            contextmenu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else
                    if(cacheService.getProgress(audioitem.uri) > 0)
                    {
                        contextmenu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items with a cached file.
                    if(audioitem != null && cacheService.isCached(audioitem.uri))
                    {
                        contextmenu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            contextmenu.add(6, index, 0, R.string.track_info_dialog_title);
            if(shareEnabled)
            {
                contextmenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1606850307_2b46daad76_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettings. If the app may
     * now write settings and a request is pending, the storage-permission step continues;
     * otherwise the pending request is dropped. Every result still goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if(requestCode == 50)
        {
            if(canWriteSettings())
            {
                if(permissionRequestCode != -1 && permissionTrackIndex != -1)
                {
                    setRingtoneWithPermission(permissionRequestCode, permissionTrackIndex);
                }
            } else
            {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the player buttons. Play, pause and stop are sent only when the service is bound.
     * Prev and next go to the service when it plays this playlist; otherwise they move the local
     * current index and redraw the rows. Shuffle toggles and repeat cycles, each with a toast.
     */
    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            int id = view.getId();
            if(id == R.id.play)
            {
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, index 0 is sent.
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    return;
                }
            } else
            if(id == R.id.pause)
            {
                if(audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    return;
                }
            } else
            if(id == R.id.stop)
            {
                if(audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    return;
                }
            } else
            if(id == R.id.prev)
            {
                if(isCurrentPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if(playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else
            if(id == R.id.next)
            {
                if(isCurrentPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if(playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else
            if(id == R.id.indicator_shuffle)
            {
                // SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
                if((playlist != null ? playlist.shuffleMode : getPlaylistShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(shufflemode, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shufflemode, getString(R.string.audio_shuffle_is_off));
            } else
            if(id == R.id.indicator_repeat)
            {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist the cycle starts
                // from OFF.
                Playlist.RepeatMode repeatmode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch(repeatmode)
                {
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
    }

    /**
     * Decodes menu items built in onCreateTrackContextMenu: the item id is the track index and the
     * group id is the action. An id of -1 and unknown groups go to the base class. Handled groups
     * return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        if(itemId == -1)
        {
            return super.onContextItemSelected(menuitem);
        }
        int groupId = menuitem.getGroupId();
        // Group 6 stores the item and shows progress dialog 3. onPrepareDialog then starts the
        // detail fetch for that stored item.
        if(groupId == 6)
        {
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if(audioitem != null)
                {
                    pendingTrackInfoItem = audioitem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch(groupId)
        {
        // Groups 1 to 3 set a ringtone, notification sound or alarm. If the app may write
        // settings, the storage permission step runs directly; otherwise the system settings
        // screen comes first, and onActivityResult continues from there.
        case 1:
            if(ringtoneEnabled)
            {
                if(canWriteSettings())
                {
                    setRingtoneWithPermission(1, itemId);
                } else
                {
                    requestWriteSettings(1, itemId);
                }
            }
            break;

        case 2:
            if(notificationSoundEnabled)
            {
                if(canWriteSettings())
                {
                    setRingtoneWithPermission(2, itemId);
                } else
                {
                    requestWriteSettings(2, itemId);
                }
            }
            break;

        case 3:
            if(alarmSoundEnabled)
            {
                if(canWriteSettings())
                {
                    setRingtoneWithPermission(3, itemId);
                } else
                {
                    requestWriteSettings(3, itemId);
                }
            }
            break;

        case 4:
            if(shareEnabled)
            {
                Intent intent = null;
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(itemId);
                    if(audioitem != null)
                    {
                        String nowPlayingText = buildNowPlayingText(audioitem);
                        // An empty text falls back to listening_to with the app title resolved
                        // from titleId.
                        String text = nowPlayingText.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId)) : nowPlayingText;
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if(intent != null)
                {
                    startActivity(intent);
                }
            }
            break;

        // Download and play. Each request gets a new request code, so the PendingIntent that
        // starts playback after the download is distinct from any earlier one. Live streams and
        // items that cannot be downloaded are skipped.
        case 11:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if(audioitem != null && audioitem.isDownloadable() && !audioitem.isLiveStream())
                {
                    int requestCode = RequestCodes.next();
                    PendingIntent pendingintent = buildPlayPendingIntent(this, playlist, itemId, audioitem.title, requestCode);
                    if(pendingintent != null)
                    {
                        if(cacheService != null)
                        {
                            cacheService.startDownload(audioitem.uri, false, true, pendingintent);
                        } else
                        {
                            // Without a bound cache service, a DOWNLOAD intent starts it with the
                            // URI, autoplay on and the play PendingIntent as extras.
                            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioitem.uri);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingintent);
                            startService(intent);
                        }
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    } else
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        case 12:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if(audioitem != null && audioitem.isDownloadable() && !audioitem.isLiveStream())
                {
                    // Plain download: through an intent when the cache service is unbound, and
                    // directly through the service otherwise.
                    if(cacheService == null)
                    {
                        Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioitem.uri);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                        startService(intent);
                    } else
                    {
                        cacheService.startDownload(audioitem.uri, false);
                    }
                }
            }
            break;

        case 13:
            // Cancelling needs the bound cache service; without it the selection is ignored.
            if(playlist != null && cacheService != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if(audioitem != null)
                {
                    cacheService.cancelDownload(audioitem.uri);
                }
            }
            break;

        // Stream and Play share the same path: playTrack chooses the saved seek position and the
        // service decides the source.
        case 14:
        case 15:
            playTrack(itemId);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            break;

        case 16:
            // Pause and stop act only when the row is the service's current track in this
            // playlist, which matches the rows where those items were offered.
            if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
                audioService.playerType = 2;
                audioService.setActive(true);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
                audioService.playerType = 2;
                audioService.setActive(true);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        case 18:
            // For the current track the player seeks to 0 and the saved cache progress is reset.
            // For any other track only the saved progress is reset, which needs the cache service.
            // Rows are redrawn only when something changed.
            if(audioService != null && playlist != null)
            {
                boolean rewound = false;
                if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.playerType = 2;
                    audioService.setActive(true);
                    audioService.seekTo(0);
                    if(cacheService != null)
                    {
                        cacheService.setProgress(playlist.getUri(itemId), 0);
                    }
                    rewound = true;
                } else
                if(cacheService != null)
                {
                    cacheService.setProgress(playlist.getUri(itemId), 0);
                    rewound = true;
                }
                if(rewound)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;

        case 19:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if(audioitem != null)
                {
                    // Deletion goes through a DELETE intent when the cache service is unbound; the
                    // cache service then reports a DELETED broadcast.
                    if(cacheService == null)
                    {
                        Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioitem.uri);
                        startService(intent);
                    } else
                    {
                        cacheService.deleteCache(audioitem.uri);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        return true;
    }

    /**
     * Sets up the list, restores saved dialog and progress state and reads the auto-play extra,
     * then chooses the playlist source. If the manager is already loading or expanding, the
     * playlist arrives later by broadcast once onStart registers the receiver.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1606850307_2b46daad76_activity_title);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // -1 means the title id hasn't been resolved yet.
        if(titleId == -1)
        {
            titleId = ThemeHelper.getTitleId(this);
        }
        boolean restoringTrackInfo;
        if(bundle != null)
        {
            // restoringTrackInfo becomes true when the dialog was open or a detail fetch was under
            // way. onCreate then asks loadPlaylist for a maximum age of 0.
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastFailedUrl = bundle.getString("LastBad7Html");
            pendingTrackInfoItem = bundle.getParcelable("GettingTrackInfo");
            if(pendingTrackInfoItem != null)
            {
                restoringTrackInfo = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
            {
                setStatusText(statusText);
            }
            // A saved true means progress was shown when the activity went away, so
            // onCreateOptionsMenu shows it again.
            progressRunning = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        if(intent != null)
        {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirstTrack = false;
        if(!Podcast_1606850307_2b46daad76_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Expandability is decided from the track type and file resource arrays. An expandable
            // playlist is always loaded or built by the manager service.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850307_2b46daad76_track_types, R.array.Podcast_1606850307_2b46daad76_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                // 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else
            {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1606850307_2b46daad76/podcast_playlist_23";
                // A non-expandable playlist is built right here from the four resource arrays,
                // with the same id and settings that expandPlaylist uses, and is shown at once.
                Playlist.PlaylistBuilder filledBuilder = builder.fromResources(this, R.array.Podcast_1606850307_2b46daad76_track_files, R.array.Podcast_1606850307_2b46daad76_track_titles, R.array.Podcast_1606850307_2b46daad76_track_descriptions, R.array.Podcast_1606850307_2b46daad76_track_types);
                filledBuilder.source = Playlist.PlaylistSource.MANUAL;
                filledBuilder.shuffleMode = getPlaylistShuffleMode();
                filledBuilder.repeatMode = Playlist.RepeatMode.OFF;
                filledBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76_Episode";
                playlist = filledBuilder.build();
                refreshTrackList();
            }
        } else
        {
            // On a fresh start while the manager is busy, expandability is decided here so the
            // refresh item is kept. After recreation the saved values are used.
            if(bundle == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850307_2b46daad76_track_types, R.array.Podcast_1606850307_2b46daad76_track_files);
            }
            if(Podcast_1606850307_2b46daad76_PlaylistManager.isExpanding(this))
            {
                startProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        // "window" is the window service name; the display's current rotation is stored.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
        {
            initialRotation = display.getRotation();
        }
    }

    /**
     * Managed dialogs: this runs once per id until removeDialog, and onPrepareDialog runs before
     * each showing. Id 2 is the track-info dialog, whose OK and cancel both clear
     * showingTrackInfo. Id 3 is an indeterminate progress dialog shown while details are fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id)
        {
        case 2:
            // The inflated view is kept so that onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialog)
                {
                    showingTrackInfo = false;
                }
            }).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialog)
                {
                    // Cancelling the progress dialog stops the fetch and clears the request.
                    // removeDialog makes the next request build a fresh dialog.
                    if(trackInfoTask != null)
                    {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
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
     * Inflates the list menu. Share becomes an always-visible icon or is removed. Refresh is kept
     * only when needRefreshAction is set, and a progress start that was waiting for that item is
     * replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.podcast_list_options_menu, menu);
        if(shareMenuVisible)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if(menuitem != null)
            {
                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(menuitem != null)
                {
                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressRunning)
            {
                startProgress();
            }
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuinflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    @Override
    public void onDestroy()
    {
        // Interrupts any running detail fetch before the activity goes away.
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Options menu handling. Repeat and shuffle items pass a null message, so no toast appears,
     * and fall through to the base class when there is no playlist. Stop is consumed even when no
     * service is bound.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {
        case R.id.goto_current_track:
            // Opens the episode screen for the service's current track, only when the service
            // holds this playlist and has a current index. This is the same test that
            // onPrepareOptionsMenu uses for the item's visibility.
            if(playlist != null && audioService != null)
            {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if(matches && currentIndex != -1)
                {
                    Intent intent = new Intent(this, Podcast_1606850307_2b46daad76_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentIndex);
                    Podcast_1606850307_2b46daad76_PlaylistManager.setCurrentPlaylist(playlist);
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
            // The scroll is saved before expanding so refreshTrackList can restore it once the
            // expanded list arrives.
            saveListScroll();
            expandPlaylist();
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            return true;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                return true;
            }
            break;

        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                return true;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                return true;
            }
            break;

        case R.id.share:
            String nowPlayingText = "";
            // The service's own now-playing text is used unless it equals the no_track string,
            // followed by the item URI. Without a service track, the text is built from the
            // playlist's current item. An empty result falls back to the app title.
            if(audioService != null && audioService.hasTrack())
            {
                String title = audioService.getNowPlayingText();
                if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                {
                    nowPlayingText = getString(R.string.listening_to, title);
                }
                AudioItem audioitem = audioService.getCurrentItem();
                if(audioitem != null)
                {
                    if(nowPlayingText.length() > 0)
                    {
                        nowPlayingText = nowPlayingText + " ";
                    }
                    nowPlayingText = nowPlayingText + audioitem.uri;
                }
            } else
            if(playlist != null && playlist.getCurrentIndex() != -1)
            {
                nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
            }
            String text = nowPlayingText.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId)) : nowPlayingText;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(shareIntent);
            return true;

        case R.id.shuffle_mode_off:
            Playlist.ShuffleMode sequential = Playlist.ShuffleMode.SEQUENTIAL;
            if(playlist != null)
            {
                setShuffleMode(sequential, null);
                return true;
            }
            break;

        case R.id.shuffle_mode_on:
            Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
            if(playlist != null)
            {
                setShuffleMode(shuffle, null);
                return true;
            }
            break;

        case R.id.stop:
            if(audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            return true;

        default:
            break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the list position and current track on every pause, so restoreListScroll can
        // return to it.
        saveListScroll();
        retainingInstance = false;
    }

    /**
     * Fills managed dialogs before they are shown. For id 2, each section's heading, divider line
     * and text are shown only when its string is non-empty and are GONE otherwise. For id 3, the
     * detail fetch for pendingTrackInfoItem starts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = trackInfoView.findViewById(R.id.title_text);
                if(titleView != null)
                {
                    // An empty or null title shows the track_has_no_title string instead.
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if(albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if(yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollview = trackInfoView.findViewById(R.id.scrollview);
                        if(scrollview != null)
                        {
                            // Posted so the scroll is applied after the scroll view has laid out
                            // the new text; the position is restored only when a description is
                            // shown.
                            scrollview.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    scrollview.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else
                {
                    if(descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else
        if(id == 3)
        {
            // Live streams use LiveStreamInfoTask on the URI; assets use AssetInfoTask on a file
            // descriptor; any other item uses StreamInfoTask on the URI. Each reports through a
            // callback that holds this activity and the item.
            AudioItem audioitem = pendingTrackInfoItem;
            if(audioitem != null)
            {
                if(audioitem.isLiveStream())
                {
                    // A live stream whose URI matches lastFailedUrl skips the fetch and goes
                    // straight to the dialog with empty statistics.
                    if(isNotFailedUrl(audioitem.uri))
                    {
                        pendingTrackInfoItem = audioitem;
                        Podcast_1606850307_2b46daad76_ShoutcastInfoListener callback = new Podcast_1606850307_2b46daad76_ShoutcastInfoListener(this, audioitem);
                        LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] {
                            audioitem.uri
                        });
                        return;
                    }
                    showTrackInfo(audioitem, ShoutcastInfo.empty());
                    return;
                }
                pendingTrackInfoItem = audioitem;
                Podcast_1606850307_2b46daad76_TrackInfoCallback callback = new Podcast_1606850307_2b46daad76_TrackInfoCallback(this, audioitem);
                if(audioitem.isAsset())
                {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    trackInfoTask = assetTask;
                    try
                    {
                        String uri = audioitem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Assets are resolved under the playlist folder: folder "audio" and URI
                        // "ep1.mp3" give "audio/ep1.mp3". A null or empty folder uses the URI
                        // alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] {
                            getAssets().openFd(path)
                        });
                        return;
                    }
                    catch(IOException ioexception)
                    {
                        // If the asset can't be opened, the request state is cleared and the error
                        // is reported through Podcast_1606850307_2b46daad76_EmptyTrackInfoRunnable on the handler.
                        ioexception.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if(handler != null)
                        {
                            handler.post(new Podcast_1606850307_2b46daad76_EmptyTrackInfoRunnable(this, audioitem));
                        }
                        return;
                    }
                }
                StreamInfoTask streamTask = new StreamInfoTask(callback);
                trackInfoTask = streamTask;
                streamTask.execute(new String[] {
                    audioitem.uri
                });
                return;
            }
            // With no pending item, Podcast_1606850307_2b46daad76_TrackInfoErrorRunnable is posted instead of a fetch.
            if(handler != null)
            {
                handler.post(new Podcast_1606850307_2b46daad76_TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * goto_current_track is visible only when the service holds this playlist and the playlist has
     * a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.goto_current_track);
        if(menuitem != null)
        {
            Playlist currentPlaylist = playlist;
            boolean visible = false;
            if(currentPlaylist != null && audioService != null)
            {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if(matches && currentIndex != -1)
                {
                    visible = true;
                }
            }
            menuitem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 come from setRingtoneWithPermission and map to ringtone, notification and
     * alarm. A grant in the first result applies the sound to the stored track; a denial does
     * nothing. Any other code goes to the base class, and the pending request is cleared in every
     * case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
        case 1:
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;

        case 2:
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

        case 3:
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * Only expandable playlists react here. A manager status of EXPANDED starts a new expansion,
     * SAVED reloads the file with a one-day maximum age, and any other status leaves the playlist
     * alone.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1606850307_2b46daad76_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if(status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Set when the framework retains state across a configuration change; onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys mirror the reads in onCreate. The dialog scroll offset is captured only while the
     * track-info dialog is showing, so a closed dialog keeps the last stored offset.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if(pendingTrackInfoItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", lastFailedUrl);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressRunning);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Reads the player preference and binds the audio service with a START intent. The cache
     * service is started and then bound; a started service keeps running after unbind until it
     * stops. Each receiver is created and registered only when its field is null, so repeated
     * onStart calls never register twice. onStop undoes each step.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        streamMode = PodcastPreferences.getPlayerType(this);
        if(!audioBound && !audioBindRequested)
        {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // When the cache service is already bound, the cache files are selected and preloaded
        // again, as the connection callback does.
        if(!cacheBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            // BIND_IMPORTANT raises the cache service's priority while this activity is bound to
            // it.
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else
        if(cacheBound && cacheService != null)
        {
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606850307_2b46daad76_cache.dat");
        }
        // Download lifecycle broadcasts from the cache service: finished, status change, already
        // cached, deleted, cache file loaded, cancelled and error.
        if(cacheReceiver == null)
        {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if(cacheReceiver != null)
            {
                localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        if(audioServiceReceiver == null)
        {
            // Player broadcasts: state, now-playing text, position, track change and error.
            // AudioServiceReceiver ignores them unless the service holds this playlist.
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if(playlistReceiver == null)
        {
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if(playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * newest sync task and unbinds the audio service. The adapter's cache snapshot is detached and
     * a cache save is requested before the cache service is unbound and dropped, then every
     * receiver is unregistered.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Podcast_1606850307_2b46daad76_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if(playlistCacheTask != null)
        {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }
        if(audioBound)
        {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if(adapter != null)
        {
            adapter.setCacheSnapshot(null);
        }
        // Runs while cacheService still holds the bound reference, which is nulled a few steps
        // later.
        AudioCacheService.requestSave(this, cacheService);
        if(cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if(cacheReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if(audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up again, and a running progress indicator
        // is collapsed.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor)
    {
        // -1 means no swatch was found, so the previous toolbar colour is kept.
        if(swatch != -1)
        {
            toolbarSwatch = swatch;
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        // Supplies the audio_main layout as this activity's content view.
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered from onStart to onStop for SetRingtoneService's RINGTONE_SET and ERROR
     * broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(!"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles playlist manager results. LOADED and EXPANDED adopt the manager's current playlist
     * with repeat OFF and sequential shuffle, pass it to the service and redraw. LOADED also saves
     * it, and EXPANDED stops progress. NOT_LOADED starts an expansion, and an ERROR with status
     * ERROR_EXPANDING stops progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean loaded = "com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean updateService = true;
            if(loaded)
            {
                // Evaluated against the old playlist before it is replaced. The service is updated
                // only when it is bound and has no playlist or the same one. For example, a
                // service playing another podcast keeps that playlist.
                if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                {
                    updateService = false;
                }
                // Modes are taken before the new playlist replaces the field, so they do not come
                // from the loaded file.
                Playlist.RepeatMode repeatmode = getPlaylistRepeatMode();
                Playlist.ShuffleMode shufflemode = getPlaylistShuffleMode();
                Playlist loadedPlaylist = Podcast_1606850307_2b46daad76_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    savePlaylist();
                    if(updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            // Nothing saved, or nothing usable, leads straight to building the playlist from the
            // resource arrays through expandPlaylist.
            if("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
                return;
            }
            if("com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                {
                    updateService = false;
                }
                Playlist.RepeatMode repeatmode = getPlaylistRepeatMode();
                Playlist.ShuffleMode shufflemode = getPlaylistShuffleMode();
                Playlist expandedPlaylist = Podcast_1606850307_2b46daad76_PlaylistManager.getCurrentPlaylist();
                if(expandedPlaylist != null)
                {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    if(updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopProgress();
                return;
            }
            if(!"com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev22397.app142264.Podcast_1606850307_2b46daad76.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusExtra = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
                if(statusExtra != null)
                {
                    // valueOf throws IllegalArgumentException if the status string names no
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                    switch(status)
                    {
                    case ERROR_EXPANDING:
                        stopProgress();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache service broadcasts: status changes redraw the rows, a deletion toasts only
     * for URIs in this playlist, a load of either of this activity's two cache files starts a new
     * sync and redraws, and an error toasts its message. Cancellations are ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // DOWNLOADED and ALREADY_IN_CACHE skip this block and go to the URI lookup at the end.
            if(!"com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
                && !"com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                if("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action))
                {
                    String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                    if(uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1)
                    {
                        Toast.makeText(Podcast_1606850307_2b46daad76.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action))
                {
                    String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                    // Only the two files selected and preloaded in cacheConnection count; loads of
                    // other cache files are ignored.
                    if(fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606850307_2b46daad76_cache.dat")))
                    {
                        startCacheSync();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                if(!"com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action))
                {
                    String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if(message != null && message.length() > 0)
                    {
                        Toast.makeText(Podcast_1606850307_2b46daad76.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && playlist != null)
            {
                playlist.indexOfUri(uri);
            }
        }
    }

    /**
     * Mirrors player broadcasts into the UI only while the service holds this playlist. State
     * changes redraw the rows, position changes move the seek bar and time text when the bar
     * exists, and errors show in the status text. Now-playing and track-change broadcasts cause no
     * action.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(!isCurrentPlaylist())
            {
                return;
            }
            if("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action))
            {
                if(seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatTime(position));
                }
                return;
            }
            if("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                return;
            }
            if(!"com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)
                && "com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if(message != null)
                {
                    setStatusText(message);
                }
            }
        }
    }

    // Brings the cache states of the playlist items in line with the files on disk and the player state
    final class PlaylistCacheSyncTask extends AsyncTask
    {

        public PlaylistCacheSyncTask()
        {
        }

        /**
         * Runs on a background thread and reads the playlist, cacheService and audioService fields
         * once at the start. Returns whether any cache state changed, so onPostExecute knows to redraw.
         */
        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Fields are copied once into locals, so the whole pass works on one consistent set of
            // references even if the activity changes them meanwhile.
            Playlist playlist = Podcast_1606850307_2b46daad76.this.playlist;
            AudioCacheService cacheService = Podcast_1606850307_2b46daad76.this.cacheService;
            AudioService audioService = Podcast_1606850307_2b46daad76.this.audioService;
            Playlist currentPlaylist = playlist;
            boolean changed = false;
            // Needs both a playlist and a bound cache service. Otherwise nothing changes and false
            // is returned.
            if(currentPlaylist != null && cacheService != null)
            {
                boolean storageReady = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isAutoDownloadEnabled();
                if(audioService != null)
                {
                    // When the service plays another playlist, the current item is
                    // AudioItem.empty(), so no row counts as current.
                    boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = active ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    changed = false;
                    // The isCancelled check lets onStop end the pass between items.
                    for(int index = 0; index < count && !isCancelled(); index++)
                    {
                        AudioItem audioitem = playlist.getItem(index);
                        if(audioitem != null)
                        {
                            String uri = audioitem.uri;
                            boolean isCurrent = audioitem.isSameAs(currentItem);
                            if(cacheService.containsItem(uri))
                            {
                                CacheItem cacheitem = cacheService.getItem(uri);
                                // A persistent item whose storage is unavailable or whose file is
                                // gone loses persistence. A non-persistent DOWNLOADED item becomes
                                // persistent if its file exists and drops to NONE if not. For
                                // example, a DOWNLOADED item whose file was deleted becomes NONE.
                                if(cacheitem.persistent)
                                {
                                    if(!(storageReady && cachedFileExists(cacheService, cacheitem.fileName)))
                                    {
                                        cacheService.setPersistent(uri, false);
                                        changed = true;
                                    }
                                } else
                                if(cacheitem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if(storageReady && cachedFileExists(cacheService, cacheitem.fileName))
                                    {
                                        cacheService.setPersistent(uri, true);
                                    } else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheitem.state;
                                // Queued downloads resume only when StorageUtils allows downloading
                                // and the item is downloadable and not live.
                                if(downloadAllowed && status == CacheItem.CacheState.QUEUED)
                                {
                                    if(audioitem.isDownloadable() && !audioitem.isLiveStream())
                                    {
                                        cacheService.startDownload(audioitem.uri, false);
                                    }
                                } else
                                if((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!active || !isCurrent))
                                {
                                    cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track gets STREAMING or PLAYING while the service plays,
                            // depending on isStreaming, and PAUSED while it is paused. A stopped
                            // player leaves the state unchanged.
                            if(active && isCurrent)
                            {
                                AudioCacheService service;
                                CacheItem.CacheState newStatus;
                                if(audioService.isPlaying())
                                {
                                    if(audioService.isStreaming())
                                    {
                                        service = cacheService;
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    } else
                                    {
                                        service = cacheService;
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else
                                {
                                    if(!audioService.isPaused())
                                    {
                                        continue;
                                    }
                                    service = cacheService;
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                service.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else
                {
                    // Without an audio service only persistence is checked; playback marks are
                    // left as they are.
                    int count = playlist.size();
                    changed = false;
                    for(int index = 0; index < count && !isCancelled(); index++)
                    {
                        AudioItem audioitem = playlist.getItem(index);
                        if(audioitem != null)
                        {
                            String uri = audioitem.uri;
                            if(cacheService.containsItem(uri))
                            {
                                CacheItem cacheitem = cacheService.getItem(uri);
                                if(cacheitem.persistent)
                                {
                                    if(storageReady && cachedFileExists(cacheService, cacheitem.fileName))
                                    {
                                        continue;
                                    }
                                    cacheService.setPersistent(uri, false);
                                } else
                                {
                                    if(cacheitem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if(storageReady && cachedFileExists(cacheService, cacheitem.fileName))
                                    {
                                        cacheService.setPersistent(uri, true);
                                    } else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else
            if(playlist != null)
            {
                AudioCacheService service = cacheService;
            }
            // Autoboxed to Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the main thread after a pass that was not cancelled, and redraws the list only
         * when a cache state changed. A cancelled task goes to onCancelled instead.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean)result;
            if(!isCancelled() && changed && recyclerView != null)
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
