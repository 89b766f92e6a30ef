/*
 * Drives a podcast episode list. It builds or loads a Playlist, shows it in a RecyclerView through
 * PlaylistAdapter, and controls playback, downloads and per-track actions by binding to
 * AudioService and AudioCacheService and sending them action intents. A playlist comes either
 * straight from resource arrays in onCreate or, when those arrays mark it expandable, from the
 * Podcast_1606850384_7993e015fa_PlaylistManager service, whose load, expand and save results
 * arrive as local broadcasts; PlaylistManagerReceiver then merges the player state in through
 * applyServiceState and redraws the list. onStart binds both services and registers four
 * receivers, and onStop undoes each step, saves the playlist and cancels the PlaylistCacheTask
 * that reconciles cache entries with files on disk and the player. Context menu entries carry the
 * action in the group id and the track index in the item id, and onContextItemSelected dispatches
 * on that pair.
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
 * Serves as the click listener for the transport buttons and as PlaylistAdapter's callback for
 * episode taps and per-track context menus, so the adapter is built with this activity passed in
 * both listener roles.
 */
public class Podcast_1606850384_7993e015fa
        extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener
{
  /**
   * Static switch read when building a track's context menu; while true, the "download" and
   * "download and play" entries can appear for remote, uncached items.
   */
  private static boolean cacheActionsEnabled = true;

  /**
   * Shared by every instance of this activity; isParentReachable asks it whether the parent screen
   * can be reached.
   */
  private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();


  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;

  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView titleView;

  private int toolbarColor;

  private MenuItem refreshMenuItem;
  /**
   * Set only by showRefreshProgress when the refresh menu item does not exist yet, so
   * onCreateOptionsMenu can start the spinner once the item is inflated; it is also kept in
   * instance state.
   */
  private boolean refreshInProgress;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist comes
   * from the expandable path and is restored across recreation.
   */
  private boolean refreshNeeded;

  /**
   * Set to true when the activity retains its non-configuration instance, which happens during a
   * configuration change, and cleared again in onPause.
   */
  private boolean configurationChanging;

  private Playlist playlist;
  private CacheSnapshot cacheSnapshot;
  private AudioService audioService;
  /**
   * True between onServiceConnected and onStop or a disconnect. It stays false during the gap
   * after bindService and before the connection callback.
   */
  private boolean connectedToAudioService = false;
  /**
   * Marks that a bind to AudioService has been issued. onStart and playTrack check it so that a
   * second bindService is not issued while the first connection is still pending; onStop resets it
   * with the connection flag.
   */
  private boolean audioServiceStarted = false;
  private AudioCacheService audioCacheService;
  /**
   * Same pair of flags as for the audio service, for AudioCacheService: bound after the connection
   * callback, bind started as soon as bindService is called.
   */
  private boolean audioCacheBound;
  private boolean audioCacheBindStarted;
  /**
   * autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra, with -1 meaning none.
   * Both are consumed by whichever of refreshTrackList and the service connection first has a
   * playlist and a bound service.
   */
  private boolean autoPlayFirst;
  private int autoPlayTrack = -1;
  private String statusText;
  private boolean playlistExpandable;
  /**
   * Compared by isNotFailedUrl before a live stream's info is fetched, and saved and restored
   * through instance state.
   */
  volatile String lastFailedUrl;
  /**
   * The item whose info the progress dialog (id 3) is fetching and the task doing the fetch.
   * showTrackInfo, a cancelled progress dialog and onDestroy clear them; a pending item is also
   * saved so that the fetch restarts after recreation.
   */
  AudioItem pendingAudioItem;
  TrackInfoTask pendingTask;
  /**
   * Contents of the track info dialog (id 2). onPrepareDialog copies these into the views, and
   * onSaveInstanceState and onCreate carry them across recreation, together with the scroll offset
   * of the description.
   */
  boolean trackInfoShowing;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;
  private View trackInfoView;

  /**
   * Theme title id fetched lazily in onCreate; the share actions use it for fallback text when
   * nothing better is available.
   */
  int titleId = -1;
  /**
   * Ringtone request in progress: the type code (1 ringtone, 2 notification, 3 alarm) and the
   * track index, with -1 in both meaning none. They live in fields because the permission and
   * settings flows finish in separate callbacks.
   */
  private int pendingPermissionRequest = -1;
  private int pendingItemIndex = -1;
  /**
   * Gate the context-menu groups 1, 2 and 3 in onContextItemSelected. While a flag is false,
   * choosing that group does nothing.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationSoundAllowed = false;
  private boolean alarmSoundAllowed = false;

  private PlayerType playerType = PlayerType.STREAM;
  private boolean shareEnabled = true;
  private boolean shareMenuVisible = true;

  private boolean blinkVisible = false;

  /**
   * One Toast is reused by showToast, so a new message replaces the text of the one on screen
   * instead of queuing another toast.
   */
  private Toast toast = null;

  /**
   * Created with the thread that constructs the activity, the main thread. showTrackInfo and the
   * info-fetch error paths post their dialog work through it.
   */
  private final Handler handler = new Handler();

  private int sentinelIndex = ~0x20000000;
  private int sentinelPosition = ~0x20000000;

  /**
   * Rotation of the default display, recorded at the end of onCreate; -1 until then.
   */
  private int displayRotation = -1;

  private LocalBroadcastManager localBroadcastManager;
  private AudioCacheServiceReceiver audioCacheServiceReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Holds the most recent reconciliation task so that onStop can cancel it.
   */
  private PlaylistCacheTask cacheSyncTask;

  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  protected boolean isDetailActivity() {
    return false;
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  protected void onUserLeaveHint()
  {
  }

  /**
   * Wraps the play intent as a service PendingIntent. Callers pass a fresh request code from
   * RequestCodes.next(), because with flags 0 Android reuses an existing PendingIntent whose
   * intent differs only in extras, which would keep the old track index.
   */
  static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int fromPosition, String title, int requestCode)
  {
    Intent playIntent = buildPlayIntent(context, playlist, fromPosition, title);
    return PendingIntent.getService(context, requestCode, playIntent, 0);
  }

  /**
   * Builds the PLAY request for AudioService: track index, player type 2, playlist id when a
   * playlist is given, the playlist manager's action prefix and an optional title. It also nests a
   * PendingIntent that starts the manager's load of this screen's saved playlist JSON, for the
   * receiving service to use.
   */
  private static Intent buildPlayIntent(Context context, Playlist playlist, int fromPosition, String title) {
    Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", fromPosition);
    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

    if (playlist != null) {
      playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
    }

    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606850384_7993e015fa_PlaylistManager.getActionPrefix());
    // An empty or null title is left out rather than sent as an empty extra.
    if ((title != null) && (!title.isEmpty())) {
      playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
    }

    Intent loadIntent = Podcast_1606850384_7993e015fa_PlaylistManager.buildLoadIntent(context, "Podcast_1606850384_7993e015fa_playlist.json");
    // This nested PendingIntent also takes its own fresh request code, for the same reason as the
    // outer one.
    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

    return playIntent;
  }

  /**
   * Builds share text as "title (album, artist, date) uri" and leaves out the parts that are
   * missing. For example, title "Ep 1", no album, artist "Host" and year "2019-05-01" give "Ep 1
   * (Host, <abbreviated date>) <uri>". With no title the uri alone is used. The result is then
   * passed through the listening_to string resource.
   */
  private String buildTrackLabel(AudioItem item) {
    String trackLabel = "";
    if ((item != null) && (item.title != null) && (item.title.length() > 0)) {
      trackLabel = item.title;
      String album = item.album;
      String artist = item.artist;
      String year = item.year;

      boolean haveAlbum = (album != null) && (album.length() > 0);
      boolean haveArtist = (artist != null) && (artist.length() > 0);
      boolean haveYear = (year != null) && (year.length() > 0);

      if ((haveAlbum) || (haveArtist) || (haveYear)) {
        trackLabel = trackLabel + " (";
        if (haveAlbum) {
          trackLabel = trackLabel + album;
          if (haveArtist)
            trackLabel = trackLabel + ", " + artist;
          if (haveYear) {
            // The year string goes through DateParser and is formatted as an abbreviated date in
            // the device locale; the same formatting appears in each of the three branches.
            Date date = DateParser.parse(year);
            trackLabel = trackLabel + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
        }
        else if (haveArtist) {
          trackLabel = trackLabel + artist;
          if (haveYear) {
            Date date = DateParser.parse(year);
            trackLabel = trackLabel + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
        }
        else if (haveYear) {
          Date date = DateParser.parse(year);
          // With only a year present, no separator comes before the date, so the text reads "Title
          // (date)".
          trackLabel = trackLabel + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }
        trackLabel = trackLabel + ")";
      }
      if (trackLabel.length() > 0)
        trackLabel = trackLabel + " ";
      trackLabel = trackLabel + item.uri;
    } else if ((item != null) && (item.uri != null) && (item.uri.length() > 0))
    {
      trackLabel = item.uri;
    }

    // Wrapped in every case, so even a null item gives the resource text with an empty argument
    // rather than an empty string.
    trackLabel = getString(R.string.listening_to, new Object[] { trackLabel });
    return trackLabel;
  }

  /**
   * Sets a ringtone once storage write permission is held. The type and index are stored first so
   * that onRequestPermissionsResult or the rationale dialog can finish the request. Type 1, 2 or 3
   * is mapped to the RingtoneManager type here and is also used as the permission request code.
   */
  private void setRingtoneWithPermission(int type, int menuItemId) {
    pendingPermissionRequest = type;
    pendingItemIndex = menuItemId;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      // When Android says a rationale should be shown, the request waits for the dialog; only its
      // positive button issues the request, and any other button or a cancel clears the stored
      // request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Podcast_1606850384_7993e015fa.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionRequest);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                pendingPermissionRequest = -1;
                pendingItemIndex = -1;
                break;
              default:
                pendingPermissionRequest = -1;
                pendingItemIndex = -1;
            }
          }
        }
        , new DialogInterface.OnCancelListener()
        {
          public final void onCancel(DialogInterface dialog) {
            pendingPermissionRequest = -1;
            pendingItemIndex = -1;
          }
        });
      }
      else
      {
        // The type doubles as the request code, which is how onRequestPermissionsResult knows
        // which sound type to set.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
      }
    }
    else
    {
      switch (type) {
        case 1:
          setRingtone(menuItemId, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setRingtone(menuItemId, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setRingtone(menuItemId, RingtoneManager.TYPE_ALARM);
      }

      // Cleared after a direct grant, so a later permission result or settings return does not
      // repeat this request.
      pendingPermissionRequest = -1;
      pendingItemIndex = -1;
    }
  }

  /**
   * Asks the playlist manager service to read this screen's saved JSON playlist if it is no older
   * than maxAgeMillis. The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED, and the latter starts expandPlaylist. onCreate passes 86400000 ms (24
   * hours), or 0 while restoring a track info dialog.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent loadIntent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.action.LOAD", null, this, Podcast_1606850384_7993e015fa_PlaylistManager.class);

    loadIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850384_7993e015fa_playlist.json");

    loadIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

    startService(loadIntent);
  }

  /**
   * Fills the track info fields and, through the handler, swaps the progress dialog (id 3) for the
   * info dialog (id 2). The pending item and task are cleared first, so a later recreation does
   * not restart the fetch.
   */
  void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
    pendingTask = null;
    pendingAudioItem = null;
    if (handler != null)
      handler.post(new Runnable() {
        public final void run() {
          Podcast_1606850384_7993e015fa.this.removeDialog(3);

          String shoutcast = "";
          // The empty sentinel is compared by identity, so only the exact ShoutcastInfo.empty()
          // instance, or null, skips the stream statistics.
          if ((info != null) && (info != ShoutcastInfo.empty()))
          {
            String separator = System.getProperty("line.separator");
            if (info.getServerTitle().length() > 0)
            {
              // A non-empty server title is placed under the item title, separated by a blank
              // line.
              trackInfoTitle = (item.title + separator + separator + info.getServerTitle());
            }
            else {
              trackInfoTitle = item.title;
            }
            // A nonzero status is shown as online, zero as offline. The lines after this add
            // current and unique listeners, peak listeners, the maximum and the bitrate.
            shoutcast = Podcast_1606850384_7993e015fa.this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            shoutcast = shoutcast + separator + Podcast_1606850384_7993e015fa.this.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners) });
            shoutcast = shoutcast + separator + Podcast_1606850384_7993e015fa.this.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.peakListeners) });
            shoutcast = shoutcast + separator + Podcast_1606850384_7993e015fa.this.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.maxListeners) });
            shoutcast = shoutcast + separator + Podcast_1606850384_7993e015fa.this.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.bitrate) });
          } else {
            trackInfoTitle = item.title;
          }
          trackInfoShoutcast = shoutcast;

          // Artist, album and year are blanked, so onPrepareDialog hides those three sections;
          // only title, stream details and description can show.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          trackInfoScrollY = 0;

          trackInfoShowing = true;

          Podcast_1606850384_7993e015fa.this.showDialog(2);

          Podcast_1606850384_7993e015fa.this.isNotFailedUrl(item.uri);
        }
      });
  }

  /**
   * Applies the repeat mode to the service and to the playlist and stores its enum name under
   * "REPEAT_MODE" in a private preferences file. commit writes synchronously. Options-menu calls
   * pass null, so they show no toast, while the repeat indicator passes a message.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String messageIfNotEmpty) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    showToast(messageIfNotEmpty);
  }

  /**
   * Changes only the in-memory playlist. Unlike repeat mode, shuffle is neither stored in
   * preferences nor passed to the service here.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String messageIfNotEmpty) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
    }
    showToast(messageIfNotEmpty);
  }

  /**
   * Shows nothing for a null or empty message.
   */
  private void showToast(String messageIfNotEmpty) {
    if ((messageIfNotEmpty != null) && (messageIfNotEmpty.length() > 0)) {
      if (messageIfNotEmpty != null) {
        if (messageIfNotEmpty.length() > 0) {
          if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
          }
          if (toast != null) {
            toast.setText(messageIfNotEmpty);
            toast.show();
          }
        }
      }
    }
  }

  /**
   * False for a null url or for the url last recorded as failed. onPrepareDialog uses it to decide
   * whether a live stream's info is fetched or shown as empty.
   */
  private boolean isNotFailedUrl(String url) {
    return ((url != null) && (!url.equals(lastFailedUrl)));
  }

  /**
   * Checks on disk that the service's path for the cached file exists. A null service or an empty
   * file name counts as not available. PlaylistCacheTask calls it from its background thread.
   */
  private boolean isCachedFileAvailable(AudioCacheService service, String fileName) {
    return (service != null) && (fileName != null) && (fileName.length() > 0)
            && (new File(service.getFilePath(fileName)).exists());
  }

  /**
   * Both buttons share one listener, which tells them apart by the `which` argument. Dismissing by
   * back or by touching outside goes to the cancel listener instead.
   */
  private void showPermissionRationale(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
  }

  private static String timeText(int timeInMS)
  {
    return TimeFormatter.formatTime(timeInMS);
  }

  /**
   * Stores the text so that it is saved in instance state. The title view is looked up lazily
   * because playTrack and onStop set it to null, which makes the next call find it again.
   */
  private void setStatusText(String status) {
    statusText = status;
    if (titleView == null) {
      titleView = findViewById(R.id.track_title);
    }
    if (titleView != null)
      titleView.setText(status);
  }

  /**
   * On Android M and later, writing system settings needs the user to allow it in a system screen.
   * The positive button opens that screen for this package with request code 50, and
   * onActivityResult resumes through setRingtoneWithPermission if access was given. Any other
   * outcome clears the stored request.
   */
  private void requestWriteSettingsPermission(int type, int menuItemId)
  {
    pendingPermissionRequest = type;
    pendingItemIndex = menuItemId;
    showPermissionRationale(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
            startActivityForResult(intent, 50);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            pendingPermissionRequest = -1;
            pendingItemIndex = -1;
            break;
          default:
            pendingPermissionRequest = -1;
            pendingItemIndex = -1;
        }
      }
    }
    , new DialogInterface.OnCancelListener()
    {
      public final void onCancel(DialogInterface dialog) {
        pendingPermissionRequest = -1;
        pendingItemIndex = -1;
      }
    });
  }

  // Carries the service's current track and state over to a newly loaded playlist.
  private void applyServiceState(Playlist newPlaylist) {
    // Does nothing unless both a bound service and a new playlist exist.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist restoredPlaylist = audioService.getPlaylist();
      if (restoredPlaylist != null)
      {
        Playlist.prepare();
        // When the service already holds the activity's own playlist object, the index is left
        // alone and only the playback state is copied. Otherwise the service's playlist must match
        // the new one by isSamePlaylist, or the method returns without handing the new playlist to
        // the service.
        if (!restoredPlaylist.isSameInstance(playlist)) {
          if (!restoredPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          int restoredTrack = restoredPlaylist.getCurrentIndex();

          // The service's saved index is trusted only if its item equals what the service reports
          // as current. If not, the now-playing item is searched for in the new list, by equality
          // first and then by uri. For example, saved index 3 pointing at a different item while
          // the current item sits at 5 in the new list gives index 5.
          if ((restoredTrack == -1) || (!AudioItem.areSame(restoredPlaylist.getItem(restoredTrack), audioService.getCurrentItem())))
          {
            AudioItem npItem = audioService.getCurrentItem();
            if (npItem != null) {
              restoredTrack = newPlaylist.indexOf(npItem);
              if (restoredTrack == -1) {
                restoredTrack = newPlaylist.indexOfUri(npItem.uri);
              }
            } else {
              restoredTrack = -1;
            }
          }
          // An index of -1, or one beyond the new list, leaves the new playlist's current index
          // unchanged.
          if (newPlaylist.isValidIndex(restoredTrack)) {
            newPlaylist.setCurrentIndex(restoredTrack);
          }
        }

        newPlaylist.playbackState = audioService.getPlaybackState();
      }

      // Reached when the service had no playlist, held the same instance, or held a matching
      // playlist; the service then plays from the new list as player type 2.
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 2;
    }
  }

  /**
   * Starts playback of a track through AudioService, resuming from the progress the cache service
   * has stored for that uri. The playlist's current index is updated first, even if the method
   * then returns because the adapter has no item or the service is not bound.
   */
  private void playTrack(int trackIndex) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }
    AudioItem item = null;
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    if (adapter != null) {
      item = (AudioItem) adapter.getItem(trackIndex);
    }
    if ((item == null) || (audioService == null)) {
      return;
    }
    audioService.setPlaylist(playlist);
    audioService.playerType = 2;
    audioService.setActive(true);
    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
    if (audioCacheService != null) {
      // A stored progress of 0 or more is passed as SEEK_TO; a negative value means none, and no
      // seek is requested.
      int seekTo = audioCacheService.getProgress(item.uri);
      if (seekTo >= 0) {
        playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
      }
    }

    startService(playIntent);
    titleView = null;

    // If the service is not bound yet, the play intent is reused to bind, and audioServiceStarted
    // stops onStart from binding a second time.
    if (!connectedToAudioService) {
      audioServiceStarted = true;
      bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Validates and hands a ringtone request to SetRingtoneService, which reports back with the
   * RINGTONE_SET or ERROR broadcast. It refuses with a toast when external storage is not mounted,
   * when the index has no item, when the item is a live stream, or when a ringtone (not a
   * notification or alarm sound) is asked for and isCdmaOrNoPhone is false.
   */
  private void setRingtone(int itemIndex, int type) {
    String folderName = null;

    if (!isExternalStorageMounted()) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();

      return;
    }
    if (playlist != null) {
      AudioItem audioItem = null;
      if (playlist.isValidIndex(itemIndex))
        audioItem = playlist.getItem(itemIndex);
      if (audioItem != null) {
        if (audioItem.isLiveStream()) {
          Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();

          return;
        }
      }
      else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

        return;
      }

      if ((!isCdmaOrNoPhone()) && (type == RingtoneManager.TYPE_RINGTONE)) {
        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

        return;
      }

      Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

      setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioItem);
      // The playlist folder is sent along with the item, and may be null.
      folderName = playlist.folder;
      setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", folderName);

      setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", type);

      startService(setRingtoneIntent);
    } else {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Gives the display name used in the refusal toasts. A value other than the three
   * RingtoneManager types throws IllegalArgumentException, and callers pass only those three.
   */
  private String getRingtoneTypeName(int type) {
    switch (type) { case RingtoneManager.TYPE_RINGTONE:
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
      return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM:
      return getString(R.string.alarm_sound); }
    throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
  }

  /**
   * Returns "podcast_event".
   */
  private static String getEventName()
  {
    return "Podcast".toLowerCase() + "_event";
  }

  /**
   * Asks the playlist manager to build the playlist from the four resource arrays and save it
   * afterwards. A skeleton playlist with the same id, source, modes and detail class as the
   * non-expandable branch of onCreate is placed in the manager's static current-playlist slot
   * first, since the intent carries only resource ids and the file name. The spinner shown here is
   * hidden by PLAYLIST_EXPANDED or by an ERROR_EXPANDING status.
   */
  private void expandPlaylist() {
    Intent expandIntent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1606850384_7993e015fa_PlaylistManager.class);

    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.id = "Podcast_1606850384_7993e015fa/podcast_playlist_24";
    builder.source = Playlist.PlaylistSource.MANUAL;
    builder.shuffleMode = getPlaybackOrder();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa_Episode";

    Playlist savedPlaylist = builder.build();

    Podcast_1606850384_7993e015fa_PlaylistManager.setCurrentPlaylist(savedPlaylist);
    expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606850384_7993e015fa_track_files);

    expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606850384_7993e015fa_track_titles);

    expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606850384_7993e015fa_track_descriptions);

    expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606850384_7993e015fa_track_types);

    expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850384_7993e015fa_playlist.json");

    expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(expandIntent);
    showRefreshProgress();
  }

  /**
   * Creates the adapter on first use and otherwise passes it the current playlist and cache
   * service, then restores the saved scroll position. An auto-play request is honoured only if the
   * service is stopped, or paused on a different playlist, so a track of this list already playing
   * or paused is not restarted. Nothing is consumed while the service is unbound; the service
   * connection callback handles the request then.
   */
  private void refreshTrackList() {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null) {
      PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1606850384_7993e015fa);

      recyclerView.setAdapter(adapter);
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

      if (adapter != null) {
        adapter.setPlaylist(playlist);
        if (audioCacheService != null) {
          adapter.setCacheSnapshot(audioCacheService);
        }
      }
    }
    restoreScrollPosition();

    if ((playlist != null) && (audioService != null)) {
      if (autoPlayTrack >= 0) {
        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!isPlayingThisPlaylist))) {
          playTrack(autoPlayTrack);
        }
        // The requested track is cleared even when playback was skipped, so a later refresh does
        // not replay it.
        autoPlayTrack = -1;
      } else if (autoPlayFirst) {
        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!isPlayingThisPlaylist))) {
          playTrack(0);
        }
      }
      autoPlayFirst = false;
    }
  }

  /**
   * Gives the shuffle mode for newly built or newly received playlists. As written it yields
   * SEQUENTIAL, since the local variable starts with that value before the null check.
   */
  private Playlist.ShuffleMode getPlaybackOrder()
  {
    Playlist.ShuffleMode playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
    if (playbackOrder == null) {
      if (playlist != null)
        playbackOrder = playlist.shuffleMode;
      else if (audioService != null) {
        playbackOrder = audioService.getShuffleMode();
      }
      else
      {
        playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return playbackOrder;
  }

  /**
   * Scrolls to the list index stored by saveScrollPosition in this activity's own preferences, or
   * to the top when none is stored.
   */
  private void restoreScrollPosition() {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      int listIndex = prefs.getInt("listIndex", 0);
      if (layoutManager != null)
        layoutManager.scrollToPosition(listIndex);
    }
  }

  /**
   * True only when both the service and a playlist exist and the service's playlist matches this
   * one. Broadcast handling and the prev/next buttons depend on it.
   */
  private boolean isPlayingThisPlaylist() {
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Stores the first fully visible row, with -1 (no fully visible row) stored as 0. When a
   * playlist exists it also stores its playback state name and current index, and commit writes
   * synchronously.
   */
  private void saveScrollPosition() {
    if (layoutManager != null) {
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
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }

          editor.commit();
        }
      }
    }
  }

  /**
   * Before API 23 (M) the system-settings grant does not exist, so this returns true.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return Settings.System.canWrite(this);
    return true;
  }

  /**
   * A fresh task is started on each call. The field keeps only the latest one, which is the one
   * onStop cancels.
   */
  private void startCacheSync() {
    cacheSyncTask = new PlaylistCacheTask();
    if (cacheSyncTask != null)
      cacheSyncTask.execute(new Void[0]);
  }

  /**
   * True when no telephony service is returned or the phone type is anything other than
   * PHONE_TYPE_NONE. setRingtone refuses a ringtone when this is false, that is, on a device
   * reporting no phone radio.
   */
  private boolean isCdmaOrNoPhone() {
    TelephonyManager manager = (TelephonyManager)getSystemService("phone");
    return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * "mounted" is the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * If the refresh menu item exists, its action view is expanded now; if not, the request is
   * parked in refreshInProgress for onCreateOptionsMenu to replay.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      refreshInProgress = false;
    } else
      refreshInProgress = true;
  }

  private void hideRefreshProgress() {
    if (refreshMenuItem != null)
      MenuItemCompat.collapseActionView(refreshMenuItem);
    refreshInProgress = false;
  }

  /**
   * The intent carries only the file name, so the current playlist is handed to the manager
   * through its static slot before the save starts.
   */
  private void savePlaylist() {
    Intent saveIntent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.action.SAVE", null, this, Podcast_1606850384_7993e015fa_PlaylistManager.class);

    saveIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850384_7993e015fa_playlist.json");

    Podcast_1606850384_7993e015fa_PlaylistManager.setCurrentPlaylist(playlist);

    startService(saveIntent);
  }

  /**
   * Sets up the list, restores the track info and refresh state from a saved bundle, reads the
   * auto-play request and then gets a playlist. If the manager is not already loading, an
   * expandable playlist is loaded asynchronously and any other playlist is built from resources at
   * once. If a load is already running, its broadcast will supply the playlist.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Podcast_1606850384_7993e015fa_activity_title);

    recyclerView = findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (titleId == -1) {
      titleId = ThemeHelper.getTitleId(this);
    }

    boolean justRotated = false;

    if (savedInstanceState != null) {
      // justRotated records that a track info dialog was open or an info fetch was pending before
      // recreation.
      justRotated = savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoShowing = justRotated;
      lastFailedUrl = savedInstanceState.getString("LastBad7Html");
      pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingAudioItem != null) {
        justRotated = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        // Restored status text is pushed to the title view at once and not only held in the field.
        setStatusText(statusText);
      }
      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    Intent intent = getIntent();
    if (intent != null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

      intent.getBooleanExtra("fromNotification", false);
    }

    autoPlayFirst = false;

    if (!Podcast_1606850384_7993e015fa_PlaylistManager.isLoading(this)) {
      // Whether the resource arrays describe a playlist that must be expanded by the manager is
      // decided afresh on each create that is not already loading.
      playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850384_7993e015fa_track_types, R.array.Podcast_1606850384_7993e015fa_track_files);

      if (playlistExpandable) {
        refreshNeeded = true;

        // 86400000 ms is 24 hours. A saved playlist older than that is not loaded, and the manager
        // answers PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
        long maxAge = 86400000;

        if ((justRotated) || (trackInfoShowing))
        {
          maxAge = 0;
        }

        loadPlaylist(maxAge);
      } else {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1606850384_7993e015fa/podcast_playlist_24";
        builder = builder.fromResources(this, R.array.Podcast_1606850384_7993e015fa_track_files, R.array.Podcast_1606850384_7993e015fa_track_titles, R.array.Podcast_1606850384_7993e015fa_track_descriptions, R.array.Podcast_1606850384_7993e015fa_track_types);

        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa_Episode";

        playlist = builder.build();

        refreshTrackList();
      }
    }
    else {
      // During a running load, refreshNeeded is computed only on a fresh start; after recreation
      // the restored value is kept.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850384_7993e015fa_track_types, R.array.Podcast_1606850384_7993e015fa_track_files);
        refreshNeeded = playlistExpandable;
      }

      if (Podcast_1606850384_7993e015fa_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }

    // Makes the hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    findViewById(R.id.contentAdLayout);
    AdManager.refresh();

    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();

    if (display != null)
      displayRotation = display.getRotation();
  }

  /**
   * Dialog 2 is the track info dialog. Its inflated view is kept in trackInfoView so that
   * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset, and closing it
   * either way clears trackInfoShowing. Dialog 3 is an indeterminate progress dialog whose cancel
   * stops the pending fetch. The fetch itself starts in onPrepareDialog.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
      case 2:
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        return builder
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                  public final void onClick(DialogInterface dialog, int which)
                  {
                    trackInfoShowing = false;
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                  public final void onCancel(DialogInterface dialog)
                  {
                    trackInfoShowing = false;
                  }
                }).create();
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          public final void onCancel(DialogInterface dialog) {
            if (pendingTask != null) {
              // Cancelling also removes the dialog, so the next showDialog(3) creates it again.
              pendingTask.cancel(true);
              pendingTask = null;
              pendingAudioItem = null;
              removeDialog(3);
            }
          }
        });
        break;
      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * The share item is forced into the toolbar with its own icon, or removed when sharing is
   * hidden. The refresh item is kept only when refreshNeeded holds, and its reference is stored
   * for the spinner calls.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);

    if (shareMenuVisible) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    } else
      menu.removeItem(R.id.share);
    if (refreshNeeded) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      // Replays a spinner that was requested before the menu existed.
      if (refreshInProgress)
        showRefreshProgress();
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();

    findViewById(R.id.contentAdLayout);
    AdManager.refresh();
  }

  /**
   * Cancels any running info fetch and drops the service reference.
   */
  public void onDestroy() {
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    pendingAudioItem = null;
    audioService = null;
    super.onDestroy();
  }

  /**
   * Handles the toolbar actions. Actions that open a screen set launchIntent, which is started at
   * the end, while the others mark the event handled themselves. Items not handled here fall
   * through to the superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    Intent launchIntent = null;

    switch (item.getItemId()) {
      case R.id.preferences:
        launchIntent = new Intent(this, PodcastPreferences.class);
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.refresh:
        // The scroll position is saved before expanding, so the reloaded list can scroll back to
        // it in refreshTrackList.
        saveScrollPosition();
        expandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.shuffle_mode_on:
      {
        Playlist.ShuffleMode newOrder = Playlist.ShuffleMode.SHUFFLE;
        if (playlist != null) {
          setShuffleMode(newOrder, null);
          handled = true;
        }
        break;
      }
      case R.id.shuffle_mode_off:
      {
        Playlist.ShuffleMode newOrder = Playlist.ShuffleMode.SEQUENTIAL;
        if (playlist != null) {
          setShuffleMode(newOrder, null);
          handled = true;
        }
        break;
      }
      case R.id.goto_current_track:
        if ((playlist != null) && (audioService != null)) {
          // The detail screen opens only when the service is on this playlist with a current
          // index; the break inside skips the "no current track" toast.
          boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

          int currentTrack = playlist.getCurrentIndex();

          if ((isPlayingThisPlaylist) && (currentTrack != -1)) {
            launchIntent = new Intent(this, Podcast_1606850384_7993e015fa_Episode.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            launchIntent.putExtra("TRACK_INDEX", currentTrack);
            // The episode screen reads the playlist from the manager's static slot and the index
            // from the extra.
            Podcast_1606850384_7993e015fa_PlaylistManager.setCurrentPlaylist(playlist);
            break;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.share:
        // Share text prefers the service's now-playing text, unless it equals the "no track"
        // string, followed by the current item's uri. Without a service track it uses the
        // playlist's current item label, and if still empty, a "listening to" line with the app
        // title.
        String title = "";
        if ((audioService != null) && (audioService.hasTrack())) {
          String nowPlaying = audioService.getNowPlayingText();
          if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
            title = getString(R.string.listening_to, new Object[] { nowPlaying });
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null) {
            if (title.length() > 0) {
              title = title + " ";
            }
            title = title + currentItem.uri;
          }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
          AudioItem currentItem = playlist.getCurrentItem();
          title = buildTrackLabel(currentItem);
        }

        if (title.length() == 0) {
          title = getString(R.string.listening_to, new Object[] { ThemeHelper.getTitle(this, titleId) });
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, title);
        startActivity(sendIntent);
        handled = true;
        break;
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

          startService(intent);
        }
        handled = true;
        break;
    }

    if (launchIntent != null) {
      startActivity(launchIntent);
      handled = true;
    }
    return (handled) || (super.onOptionsItemSelected(item));
  }

  /**
   * Shows "go to current track" only when the service is playing this playlist and it has a
   * current index. The service connection and the playlist receiver invalidate the menu so this is
   * re-evaluated.
   */
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem gotoCurrentItem = menu.findItem(R.id.goto_current_track);
    if (gotoCurrentItem != null) {
      boolean enable = false;
      if ((playlist != null) && (audioService != null)) {
        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

        int currentTrack = playlist.getCurrentIndex();

        if ((isPlayingThisPlaylist) && (currentTrack != -1)) {
          enable = true;
        }
      }
      gotoCurrentItem.setVisible(enable);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Saves the list position so that refreshTrackList can restore it when the screen is rebuilt.
   */
  public void onPause()
  {
    super.onPause();
    saveScrollPosition();

    configurationChanging = false;
  }

  /**
   * For dialog 2, copies the stored fields into the inflated view. A section's heading, rule and
   * text are hidden when its field is empty, and the title falls back to a "no title" string. For
   * dialog 3, each preparation starts a new info fetch for pendingAudioItem.
   */
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    switch (id) {
      case 2:
        if ((trackInfoShowing) && (trackInfoView != null)) {
          TextView titleText = trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            String text = null;
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
              text = trackInfoTitle;
            } else {
              text = getString(R.string.track_has_no_title);
            }
            titleText.setText(text);
          }
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = trackInfoView.findViewById(R.id.artist_text);
          if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
              artistText.setText(trackInfoArtist);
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
          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = trackInfoView.findViewById(R.id.album_text);
          if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumText != null) {
              albumText.setText(trackInfoAlbum);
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
          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = trackInfoView.findViewById(R.id.year_text);
          if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearText != null) {
              yearText.setText(trackInfoYear);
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
          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
          if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastText != null) {
              shoutcastText.setText(trackInfoShoutcast);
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
          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
          if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);

              // The scroll is posted so that it runs after the description has been laid out;
              // scrolling before layout would have no height to scroll within.
              final ScrollView sv = trackInfoView.findViewById(R.id.scrollview);
              if (sv != null)
                sv.post(new Runnable() {
                  public final void run() {
                    sv.scrollTo(0, trackInfoScrollY);
                  }
                });
            }
          } else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionText != null)
              descriptionText.setVisibility(View.GONE);
          }
        }
        break;
      case 3:
        final AudioItem item = pendingAudioItem;
        // With no pending item, for example after a restore without one, the progress dialog is
        // dropped and a toast says the track info could not be fetched.
        if (item != null) {
          if (item.isLiveStream()) {
            // A live stream is fetched only when isNotFailedUrl is true for its uri. Otherwise the info
            // is shown at once with empty stream details.
            if (isNotFailedUrl(item.uri)) {
              pendingAudioItem = item;
              // The callback receives the activity and the item so that it can report the result
              // back for display.
              LiveStreamInfoTask.ShoutcastInfoListener callback = new Podcast_1606850384_7993e015fa_ShoutcastInfoListener(this, item);

              LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
              pendingTask = task;
              task.execute(new String[] { item.uri });
            } else {
              showTrackInfo(item, ShoutcastInfo.empty());
            }
          }
          else
          {
            pendingAudioItem = item;
            TrackInfoCallback callback = new Podcast_1606850384_7993e015fa_TrackInfoCallback(this, item);

            if (item.isAsset()) {
              AssetInfoTask task = new AssetInfoTask(callback);

              pendingTask = task;
              try
              {
                // Asset paths are relative to the playlist folder when one is set. For example,
                // folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                String path = item.uri;
                String folder = (playlist != null) ? playlist.folder : null;
                if ((folder != null) && (!"".equals(folder))) {
                  path = folder + "/" + path;
                }
                task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
              } catch (IOException ioe) {
                ioe.printStackTrace();
                pendingTask = null;
                pendingAudioItem = null;
                if (handler != null)
                  handler.post(new Podcast_1606850384_7993e015fa_EmptyTrackInfoRunnable(this, item));
              }
            }
            else
            {
              // Items that are neither assets nor live streams go through StreamInfoTask with
              // their uri.
              StreamInfoTask task = new StreamInfoTask(callback);

              pendingTask = task;
              task.execute(new String[] { item.uri });
            }
          }
        }
        else if (handler != null)
          handler.post(new Podcast_1606850384_7993e015fa_TrackInfoErrorRunnable(this));
        break;
    }
  }

  /**
   * Request codes 1, 2 and 3 match the sound types stored by setRingtoneWithPermission. A grant
   * sets that sound for the stored track, a denial or an empty result does nothing, and the stored
   * request is cleared in every case.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
      case 1:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }

    pendingPermissionRequest = -1;
    pendingItemIndex = -1;
  }

  /**
   * After a stop and restart, an expandable playlist is refreshed according to the manager's
   * stored status: EXPANDED runs the expansion again, SAVED reloads with the 24-hour limit, and
   * any other status does nothing here.
   */
  protected void onRestart()
  {
    super.onRestart();

    if (playlistExpandable) {
      AdManager.onActivityRestart();
      PlaylistStatus playlistStatus = Podcast_1606850384_7993e015fa_PlaylistManager.readStatus(this);
      if (PlaylistStatus.EXPANDED == playlistStatus)
        expandPlaylist();
      else if (PlaylistStatus.SAVED == playlistStatus)
        loadPlaylist(86400000);
    }
  }

  protected void onRestoreInstanceState(Bundle state)
  {
    super.onRestoreInstanceState(state);
  }

  public void onResume()
  {
    super.onResume();
  }

  public Object onRetainCustomNonConfigurationInstance() {
    configurationChanging = true;

    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * The keys written here are the ones onCreate reads back. The dialog's scroll offset is read
   * from the live view only while the info dialog is showing; otherwise the saved bundle has no
   * offset and onCreate falls back to 0.
   */
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    if (pendingAudioItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingAudioItem);
    }
    outState.putString("LastBad7Html", lastFailedUrl);

    outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
    if ((trackInfoShowing) && (trackInfoView != null)) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null) {
        trackInfoScrollY = sv.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);

    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    outState.putBoolean("NeedRefreshAction", refreshNeeded);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Reads the player type preference, then binds AudioService with a START action unless a bind is
   * already pending or connected. AudioCacheService is started and bound with BIND_IMPORTANT, or,
   * if still bound, told again which cache files to use. Each receiver is registered only while
   * its field is null, and onStop nulls the fields, so every start registers each receiver once.
   */
  public void onStart()
  {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    if ((!connectedToAudioService) && (!audioServiceStarted)) {
      audioServiceStarted = true;
      Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);

      playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

      bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if ((!audioCacheBound) && (!audioCacheBindStarted)) {
      audioCacheBindStarted = true;
      Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

      startService(startIntent);
      bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    } else if ((audioCacheBound) && (audioCacheService != null)) {
      // Same two calls as in the cache connection callback: select the shared cache file, then
      // preload this screen's own cache file.
      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.preload("Podcast_1606850384_7993e015fa_cache.dat");
    }

    if (audioCacheServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");

      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioCacheServiceReceiver = new AudioCacheServiceReceiver();
      if (audioCacheServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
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
      IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.PLAYLIST_SAVED");

      filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
    }
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * sync task, and unbinds both services. It also clears the adapter's cache snapshot after asking
   * the cache service to save, unregisters every receiver and drops the view references so they
   * are looked up again later. The connection flags are reset so that onStart binds anew.
   */
  public void onStop()
  {
    super.onStop();

    if ((playlistExpandable) &&
      (!Podcast_1606850384_7993e015fa_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (connectedToAudioService) {
      unbindService(audioServiceConnection);
      connectedToAudioService = false;
      audioServiceStarted = false;
    }

    // recyclerView is set in onCreate, so it exists whenever onStop runs.
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    if (adapter != null) {
      adapter.setCacheSnapshot(null);
    }
    AudioCacheService.requestSave(this, audioCacheService);

    if (audioCacheBound) {
      unbindService(cacheServiceConnection);
      audioCacheBound = false;
      audioCacheBindStarted = false;
      audioCacheService = null;
    }

    if (audioCacheServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
      audioCacheServiceReceiver = null;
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

    titleView = null;
    seekBar = null;

    hideRefreshProgress();
  }

  /**
   * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
   * access is now granted and a request is stored, the ringtone flow continues into the storage
   * permission check; otherwise the stored request is dropped.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if ((pendingPermissionRequest != -1) && (pendingItemIndex != -1))
          setRingtoneWithPermission(pendingPermissionRequest, pendingItemIndex);
      }
      else {
        pendingPermissionRequest = -1;
        pendingItemIndex = -1;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed() {
    super.onBackPressed();
  }

  protected boolean isParentReachable() {
    return navigationHelper.isReachable(this, "material");
  }

  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Podcast";
  }

  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Podcast_1606850384_7993e015fa_activity_title);
  }

  /**
   * Opens the episode screen for the tapped track, reusing an existing instance through CLEAR_TOP.
   * The playlist travels through the manager's static slot and the index through "TRACK_INDEX",
   * and the launch goes through AdManager rather than a direct startActivity.
   */
  @Override
  public final void onEpisodeClick(int trackIndex)
  {
    if (trackIndex < 0) {
      return;
    }

    Intent intent = new Intent(this, Podcast_1606850384_7993e015fa_Episode.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    int itemId = trackIndex;
    intent.putExtra("TRACK_INDEX", itemId);
    Podcast_1606850384_7993e015fa_PlaylistManager.setCurrentPlaylist(playlist);
    AdManager.launch(this, new ActivityLaunchRequest(this, intent));
  }

  /**
   * Each entry's item id is the track index and its group id names the action: 11 download and
   * play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19
   * delete, 6 info, 4 share. For example, a remote, uncached item in state NONE that is not
   * current and has no stored progress gets 11, 12, 14, 6 and 4. Without a bound cache service
   * only 6 and 4 are added.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex)
  {
    if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
      AudioItem audioItem = playlist.getItem(trackIndex);

      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (audioCacheService != null) {
        if ((audioItem != null) && (audioItem.isRemote()) && (!audioItem.isLocalFile()) && (!audioCacheService.isCached(audioItem.uri)))
        {
          if (cacheActionsEnabled) {
            CacheItem.CacheState itemStatus = audioCacheService.getStatus(audioItem.uri);

            // Download entries are offered unless the item is already queued, downloading,
            // downloaded or playing. "Download and play" is further left out while the item is
            // streaming.
            boolean canDownload = (itemStatus != CacheItem.CacheState.QUEUED) && (itemStatus != CacheItem.CacheState.DOWNLOADING) && (itemStatus != CacheItem.CacheState.DOWNLOADED) && (itemStatus != CacheItem.CacheState.PLAYING);

            if (canDownload) {
              if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheState.STREAMING) {
                menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
              }
              menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
            }
          }

          boolean isDownloading = audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheState.DOWNLOADING;

          if (isDownloading) {
            menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
          }

          CacheItem.CacheState itemStatus = audioCacheService.getStatus(audioItem.uri);

          boolean isStreamable = (itemStatus != CacheItem.CacheState.STREAMING) && (itemStatus != CacheItem.CacheState.DOWNLOADING) && (itemStatus != CacheItem.CacheState.DOWNLOADED) && (itemStatus != CacheItem.CacheState.PLAYING);

          if (isStreamable) {
            menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
          }

          // Current means the service holds this playlist and the track is its current index.
          // Pause appears only while playing; stop and rewind appear while playing or paused, with
          // rewind only past position 0.
          boolean isCurrent = (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(trackIndex));

          if ((isCurrent) && (audioService.isPlaying())) {
            menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
          }

          if ((isCurrent) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
            menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
            if ((audioService != null) && (audioService.getPosition() > 0)) {
              menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
            }
          }
          else if (audioCacheService.getProgress(audioItem.uri) > 0) {
            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
          }

        }
        else {
          // Local, cached or non-remote items take this branch, which reads the playlist's own
          // playbackState instead of asking the service.
          boolean isCurrent = (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(trackIndex));

          AudioService.PlaybackState state = playlist.playbackState;
          if ((!isCurrent) || (state != AudioService.PlaybackState.Playing)) {
            menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
          }
          if (isCurrent) {
            if ((state == AudioService.PlaybackState.Playing) || (state == AudioService.PlaybackState.Preparing)) {
              menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
            }
            if (state != AudioService.PlaybackState.Stopped) {
              menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
            }

            if ((audioService != null) && (audioService.getPosition() > 0)) {
              menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
            }
          }
          else if (audioCacheService.getProgress(audioItem.uri) > 0) {
            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
          }

          if ((audioItem != null) && (audioCacheService.isCached(audioItem.uri))) {
            menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
          }
        }
      }

      menu.add(6, trackIndex, 0, R.string.track_info_dialog_title);
      if (shareEnabled)
        menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
    }
  }

  /**
   * Dispatches on the group id set in onCreateTrackContextMenu and treats the item id as the track
   * index. Handled groups return true, while group 5, groups 7 to 10 and unknown groups go to the
   * superclass.
   */
  public boolean onContextItemSelected(MenuItem item) {
    int menuItemId = item.getItemId();

    if (menuItemId != -1) {
      switch (item.getGroupId())
      {
        case 1:
          if (ringtoneAllowed) {
            if (canWriteSettings())
              setRingtoneWithPermission(1, menuItemId);
            else
              requestWriteSettingsPermission(1, menuItemId);
          }
          break;
        case 2:
          if (notificationSoundAllowed) {
            if (canWriteSettings())
              setRingtoneWithPermission(2, menuItemId);
            else
              requestWriteSettingsPermission(2, menuItemId);
          }
          break;
        case 3:
          if (alarmSoundAllowed) {
            if (canWriteSettings())
              setRingtoneWithPermission(3, menuItemId);
            else
              requestWriteSettingsPermission(3, menuItemId);
          }
          break;
        case 4:
          if (shareEnabled) {
            Intent sendIntent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(menuItemId);
              if (audioItem != null) {
                String trackDescription = buildTrackLabel(audioItem);

                if (trackDescription.length() == 0) {
                  trackDescription = getString(R.string.listening_to, new Object[] { ThemeHelper.getTitle(this, titleId) });
                }

                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
              }
              else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (sendIntent != null) {
              startActivity(sendIntent);
            }
          }
          break;
        case 6:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuItemId);
            if (audioItem != null) {
              pendingAudioItem = audioItem;
              showDialog(3);
            }
          }
          break;
        case 11:
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(menuItemId);

            if ((selectedItem != null) && (selectedItem.isRemote()) && (!selectedItem.isLiveStream())) {
              int request = RequestCodes.next();
              // The play PendingIntent is handed to the cache so that playback of this track can
              // start once the download completes. Without a bound cache service, the same request
              // is sent as a DOWNLOAD intent with AUTOPLAY extras.
              PendingIntent resultIntent = buildPlayPendingIntent(this, playlist, menuItemId, selectedItem.title, request);

              if (resultIntent != null) {
                if (audioCacheService != null) {
                  audioCacheService.startDownload(selectedItem.uri, false, true, resultIntent);
                } else {
                  Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                  downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", selectedItem.uri);

                  downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);

                  downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", resultIntent);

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
        case 12:
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(menuItemId);

            if ((selectedItem != null) && (selectedItem.isRemote()) && (!selectedItem.isLiveStream())) {
              if (audioCacheService != null) {
                audioCacheService.startDownload(selectedItem.uri, false);
              } else {
                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", selectedItem.uri);

                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);

                startService(downloadIntent);
              }
            }
          }
          break;
        case 13:
          if ((playlist != null) && (audioCacheService != null)) {
            AudioItem selectedItem = playlist.getItem(menuItemId);
            if (selectedItem != null) {
              audioCacheService.cancelDownload(selectedItem.uri);
            }

          }

          break;
        case 14:
        case 15:
          // Stream and play both go through playTrack, which resumes from any stored progress.
          playTrack(menuItemId);
          getEventName();
          getActivityTitleForAnalytics();
          break;
        case 16:
          if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(menuItemId)))
          {
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

            startService(intent);
          }
          break;
        case 17:
          if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(menuItemId)))
          {
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

            startService(intent);
          }
          break;
        // For the track the service is on, rewinding seeks the player to 0 and zeroes the stored
        // progress. For any other track only the stored progress is zeroed, so the next playTrack
        // sends SEEK_TO 0. The list is redrawn when anything changed.
        case 18:
          if ((audioService != null) && (playlist != null)) {
            boolean itemChanged = false;

            if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(menuItemId)))
            {
              audioService.playerType = 2;
              audioService.setActive(true);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(menuItemId), 0);
              }
              itemChanged = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(menuItemId), 0);
              itemChanged = true;
            }

            if (itemChanged) {
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }

          }

          break;
        case 19:
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(menuItemId);

            if (selectedItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteCache(selectedItem.uri);
              } else {
                Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", selectedItem.uri);

                startService(deleteIntent);
              }
            }

          }

          break;
        case 5:
        case 7:
        case 8:
        case 9:
        case 10:
        default:
          return super.onContextItemSelected(item);

      }

      return true;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * -1 means no color was supplied, and the previous toolbar color is kept.
   */
  protected void onToolbarSwatchReady(int statusBarColor, int nbContrast)
  {
    if (statusBarColor != -1)
      toolbarColor = statusBarColor;
  }

  /**
   * Handles the player bar. Play sends the playlist's current index, or 0 without a playlist. Prev
   * and next go to the service when it holds this playlist; otherwise they only move the
   * playlist's own index and redraw the list. The shuffle indicator toggles between SEQUENTIAL and
   * SHUFFLE, and the repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with
   * a toast.
   */
  public void onClick(View v)
  {
    if (v == null) {
      return;
    }
    int id = v.getId();

    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);

        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

        startService(intent);

        getEventName();
        getActivityTitleForAnalytics();
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

        startService(intent);
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

        startService(intent);
      }
    } else if (id == R.id.prev) {
      if (isPlayingThisPlaylist()) {
        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

        startService(intent);
      } else if (playlist != null) {
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.next) {
      if (isPlayingThisPlaylist()) {
        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

        startService(intent);
      } else if (playlist != null) {
        playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.indicator_shuffle) {
      String shuffleTypeForToast = "";
      if (((playlist != null) ? playlist.shuffleMode : getPlaybackOrder()) == Playlist.ShuffleMode.SEQUENTIAL) {
        Playlist.ShuffleMode newOrder = Playlist.ShuffleMode.SHUFFLE;

        shuffleTypeForToast = getString(R.string.audio_shuffle_is_on);
        setShuffleMode(newOrder, shuffleTypeForToast);
      } else {
        Playlist.ShuffleMode newOrder = Playlist.ShuffleMode.SEQUENTIAL;

        shuffleTypeForToast = getString(R.string.audio_shuffle_is_off);
        setShuffleMode(newOrder, shuffleTypeForToast);
      }
    }
    else if (id == R.id.indicator_repeat) {
      // A missing playlist or repeat mode is treated as OFF, so the first tap selects ONE_TRACK.
      Playlist.RepeatMode repeatMode = ((playlist != null) && (playlist.repeatMode != null)) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
      switch (repeatMode) { case OFF:
        repeatMode = Playlist.RepeatMode.ONE_TRACK;
        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
        return;
      case ONE_TRACK:
        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
        return;
      case ALL_TRACKS:
        repeatMode = Playlist.RepeatMode.OFF;
        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
      }
    }
  }

  /**
   * On connect, the service is taken from the binder's stored reference. If the service already
   * holds a non-empty playlist matching this one, the activity adopts that instance so both share
   * index and state; a non-empty, different playlist is left playing; an empty or missing one is
   * replaced with this activity's playlist. A pending auto-play then starts without the stopped or
   * paused check that refreshTrackList applies.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName className, IBinder binder) {
      audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
      connectedToAudioService = true;
      if ((playlist != null) && (audioService != null)) {
        Playlist restoredPlaylist = audioService.getPlaylist();

        if ((restoredPlaylist != null) && (restoredPlaylist.size() != 0)) {
          if (playlist.isSamePlaylist(restoredPlaylist)) {
            playlist = restoredPlaylist;
            audioService.playerType = 2;
            audioService.setActive(true);
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
              adapter.setPlaylist(restoredPlaylist);
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
          audioService.setActive(true);
        }
        startCacheSync();
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayFirst = false;
        } else if (autoPlayFirst) {
          playTrack(0);
          autoPlayFirst = false;
        }
      }
      supportInvalidateOptionsMenu();
    }

    // Only the flag is cleared; the audioService reference is kept until onDestroy.
    public final void onServiceDisconnected(ComponentName className) {
      connectedToAudioService = false;
    }
  };

  /**
   * On connect, the cache service selects the shared cache file, preloads this screen's own cache
   * file, attaches to the adapter as its snapshot and triggers a reconciliation. The LOADED
   * broadcast for either file triggers another one later.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName className, IBinder binder)
    {
      audioCacheService = ((AudioCacheService)((ServiceBinder)binder).serviceReference.get());
      audioCacheBound = true;
      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.preload("Podcast_1606850384_7993e015fa_cache.dat");
      if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) {
        audioService.setActive(true);
      }
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCacheSnapshot(audioCacheService);
      }
      startCacheSync();
    }

    // Detaches the cache from the adapter. The audioCacheService reference itself is cleared only
    // in onStop.
    public final void onServiceDisconnected(ComponentName className) {
      audioCacheBound = false;
      cacheSnapshot = null;
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null)
        adapter.setCacheSnapshot(null);
    }
  };

  /**
   * Updates the seek bar and elapsed time from the service position, showing "0:00" when the
   * position is -1, and reposts itself every 1000 ms while the service is playing.
   */
  private Runnable progressUpdater = new Runnable()
  {
    public final void run() {
      if ((audioService != null) && (seekBar != null)) {
        int seconds = audioService.getPosition();
        if (seconds != -1) {
          seekBar.setProgress(seconds);
          if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
          }
          if (currentTimeView != null)
            currentTimeView.setText(Podcast_1606850384_7993e015fa.timeText(seconds));
        } else {
          seekBar.setProgress(seconds);
          if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
          }
          if (currentTimeView != null)
            currentTimeView.setText("0:00");
        }
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000);
        }
      }
    }
  };

  /**
   * Each tick applies the current blinkVisible value and then flips it. Since the flag starts
   * false, the first tick hides the time and the second shows it again.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
  {
    public final void run() {
      if (currentTimeView != null) {
        if (blinkVisible) {
          currentTimeView.setVisibility(View.VISIBLE);
        } else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        blinkVisible = (!blinkVisible);
      }
    }
  });

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String intentAction = intent.getAction();
      if (!"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
        "com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(intentAction);
      }
    }
  }

  /**
   * Applies playlist manager results. LOADED and EXPANDED replace the playlist, reset repeat to
   * OFF and shuffle to getPlaybackOrder, merge the service state and redraw. NOT_LOADED falls back
   * to expanding from resources. SAVED is ignored, and ERROR reacts only to ERROR_EXPANDING by
   * hiding the spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String intentAction = intent.getAction();

      if ("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction))
      {
        // Evaluated before the playlist is replaced, so it compares the service's playlist with
        // the previous one. A service without a playlist also receives the new list.
        boolean sendToService = (audioService != null)
                && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)));

        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

        Playlist savedPlaylist = Podcast_1606850384_7993e015fa_PlaylistManager.getCurrentPlaylist();
        if (savedPlaylist != null) {
          playlist = savedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          applyServiceState(playlist);

          refreshTrackList();
          // A loaded playlist is saved straight back. The EXPANDED branch skips this step because
          // the expansion was started with SAVE_AFTER_EXPANDING.
          savePlaylist();

          if (sendToService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }
      } else if ("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction))
      {
        expandPlaylist();
      } else if ("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction))
      {
        boolean sendToService = (audioService != null)
                && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)));

        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

        Playlist expandedPlaylist = Podcast_1606850384_7993e015fa_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          applyServiceState(playlist);

          refreshTrackList();

          if (sendToService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }
        hideRefreshProgress();
      }
      else if (!"com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
        if ("com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
          String statusString = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");

          if (statusString != null) {
            // valueOf throws IllegalArgumentException if the extra names no PlaylistStatus
            // constant.
            PlaylistStatus status = PlaylistStatus.valueOf(statusString);

            switch (status) {
              case ERROR_EXPANDING:
                hideRefreshProgress();
                break;
              default:
                break;
            }
          }
        }
      }
    }
  }

  /**
   * Reacts to player broadcasts only while the service holds this playlist. A state change redraws
   * the rows, a position change moves the seek bar and time (only while seekBar is set), and an
   * error message becomes the status text.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String intentAction = intent.getAction();
      if (!isPlayingThisPlaylist()) {
        return;
      }

      if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(intentAction))
      {
        intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
        intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(intentAction))
      {
        if (seekBar != null) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);

          seekBar.setProgress(seekPosition);
          if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
          }
          if (currentTimeView != null)
            currentTimeView.setText(Podcast_1606850384_7993e015fa.timeText(seekPosition));
        }
      }
      else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(intentAction)) {
        String errorMsg = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");

        if (errorMsg != null)
          setStatusText(errorMsg);
      }
    }
  }

  /**
   * Reacts to cache broadcasts. A status change redraws the rows, a deletion toasts only for uris
   * in this playlist, a load of either cache file used by this screen reruns reconciliation and
   * redraws, and an error with a message is shown as a toast.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String intentAction = intent.getAction();
      if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction))
      {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(intentAction)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");

        if ((fromUri != null) && (fromUri.length() > 0) && (playlist != null)) {
          playlist.indexOfUri(fromUri);
        }
      } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");

        if ((fromUri != null) && (fromUri.length() > 0) && (playlist != null)) {
          playlist.indexOfUri(fromUri);
        }
      } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(intentAction)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");

        if ((fromUri != null) && (fromUri.length() > 0) && (playlist != null) && (playlist.indexOfUri(fromUri) != -1))
        {
          Toast.makeText(Podcast_1606850384_7993e015fa.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        }
      }
      else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(intentAction)) {
        String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");

        if ((fileName != null) && ((fileName.equals("audio_cache.dat")) || (fileName.equals("Podcast_1606850384_7993e015fa_cache.dat"))))
        {
          startCacheSync();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
      }
      else if (!"com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(intentAction))
      {
        if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(intentAction)) {
          String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");

          if ((message != null) && (message.length() > 0))
            Toast.makeText(Podcast_1606850384_7993e015fa.this, message, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Reconciles cache entries with files on disk and with the player, off the main thread, and
   * reports whether any row needs redrawing. The activity's service fields are copied to locals
   * first, and the loops stop early once the task is cancelled. onPostExecute redraws only when
   * something changed and the task was not cancelled.
   */
  final class PlaylistCacheTask extends AsyncTask<Void, Void, Boolean>
  {
    public PlaylistCacheTask()
    {
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Boolean updateUI) {
      if ((!isCancelled()) && (updateUI) && (recyclerView != null)) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }

    protected final Boolean doInBackground(Void[] params)
    {
      boolean updateUI = false;
      final AudioCacheService audioCacheService = Podcast_1606850384_7993e015fa.this.audioCacheService;
      final AudioService audioService = Podcast_1606850384_7993e015fa.this.audioService;
      if ((playlist == null) || (audioCacheService == null))
      {
        if (playlist != null) {
          AudioCacheService snapshot = audioCacheService;
        }
      }
      else {
        // Storage availability decides whether downloaded files may be kept; the auto-download
        // setting decides whether queued items are started.
        boolean allowRetention = StorageUtils.isStorageAvailable();
        boolean allowCacheForPlaying = StorageUtils.isAutoDownloadEnabled();

        if (audioService != null) {
          boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

          // When another playlist is playing, the now-playing item is the empty item and
          // isPlayingThisPlaylist is false, so no row takes the current-track branch below.
          AudioItem npItem = isPlayingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

          int itemCount = playlist.size();

          for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
            AudioItem audioItem = playlist.getItem(i);
            if (audioItem != null) {
              String fromUri = audioItem.uri;
              boolean isCurrent = audioItem.isSameAs(npItem);

              if (audioCacheService.containsItem(fromUri)) {
                CacheItem cacheItem = audioCacheService.getItem(fromUri);

                // Persistent entries lose persistence when retention is not allowed or their file
                // is gone. A plain DOWNLOADED entry becomes persistent if its file exists and
                // retention is allowed, and is reset to NONE otherwise. For example, a DOWNLOADED
                // item whose file exists, with storage available, becomes persistent and sets
                // updateUI.
                if (cacheItem.persistent) {
                  if ((!allowRetention) || (!isCachedFileAvailable(audioCacheService, cacheItem.fileName)))
                  {
                    audioCacheService.setPersistent(fromUri, false);
                    updateUI = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if ((!allowRetention) || (!isCachedFileAvailable(audioCacheService, cacheItem.fileName)))
                  {
                    audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                  }
                  else {
                    audioCacheService.setPersistent(fromUri, true);
                  }
                  updateUI = true;
                }

                CacheItem.CacheState status = cacheItem.state;
                if ((allowCacheForPlaying) && (status == CacheItem.CacheState.QUEUED))
                {
                  if ((audioItem.isRemote()) && (!audioItem.isLiveStream())) {
                    audioCacheService.startDownload(audioItem.uri, false);
                  }
                } else if ((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING)) {
                  // A row still marked PLAYING or STREAMING that is not the service's current item
                  // of this playlist is set to STOPPED.
                  if ((!isPlayingThisPlaylist) || (!isCurrent)) {
                    audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                    updateUI = true;
                  }
                }
              }

              // The current item's cache state follows the player: STREAMING or PLAYING while
              // playing, depending on isStreaming, and PAUSED while paused.
              if ((isPlayingThisPlaylist) && (isCurrent)) {
                if (audioService.isPlaying()) {
                  if (audioService.isStreaming())
                    audioCacheService.setStatus(fromUri, CacheItem.CacheState.STREAMING);
                  else {
                    audioCacheService.setStatus(fromUri, CacheItem.CacheState.PLAYING);
                  }
                  updateUI = true;
                } else if (audioService.isPaused()) {
                  audioCacheService.setStatus(fromUri, CacheItem.CacheState.PAUSED);
                  updateUI = true;
                }
              }
            }

          }

        }
        else
        {
          // Without a bound player only the persistence rules run; play states are left untouched.
          int itemCount = playlist.size();

          for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
            AudioItem audioItem = playlist.getItem(i);
            if (audioItem != null) {
              String fromUri = audioItem.uri;

              if (audioCacheService.containsItem(fromUri)) {
                CacheItem cacheItem = audioCacheService.getItem(fromUri);

                if (cacheItem.persistent) {
                  if ((allowRetention) && (isCachedFileAvailable(audioCacheService, cacheItem.fileName)))
                    continue;
                  audioCacheService.setPersistent(fromUri, false);
                  updateUI = true;
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                    continue;
                  if ((allowRetention) && (isCachedFileAvailable(audioCacheService, cacheItem.fileName)))
                    audioCacheService.setPersistent(fromUri, true);
                  else {
                    audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                  }
                  updateUI = true;
                }
              }
            }
          }
        }
      }

      return Boolean.valueOf(updateUI);
    }
  }
}
