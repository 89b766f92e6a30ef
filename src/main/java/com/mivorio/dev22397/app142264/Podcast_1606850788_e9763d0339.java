/*
 * Shows a podcast playlist in a RecyclerView and drives playback, downloads and ringtone setting
 * through background services. onCreate builds the Playlist straight from four resource arrays,
 * or, for an expandable playlist, asks the PlaylistManager service to load the saved JSON file or
 * expand and save it. onStart binds AudioService and AudioCacheService and registers four
 * local-broadcast receivers; onStop unregisters and unbinds them. User actions become Intents sent
 * to those services, and their broadcasts come back through the receivers, which swap in loaded
 * playlists, redraw the list and update progress. A background task reconciles cache entries with
 * files on storage and the service's playback state, and managed dialogs fetch and show track info
 * that survives recreation through the instance state bundle.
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
 * Acts as the click listener for the transport buttons and as the adapter's episode-click and
 * context-menu listener, which is why refreshAdapter passes this activity to PlaylistAdapter three
 * times.
 */
public class Podcast_1606850788_e9763d0339 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener,
    PlaylistAdapter.TrackContextMenuListener {

  /**
   * Each receiver field is filled and registered with localBroadcastManager in onStart only while
   * it is null, and unregistered and set back to null in onStop, so a non-null receiver means it
   * is currently registered.
   */
  private AudioCacheServiceReceiver cacheReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private AudioServiceReceiver serviceReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Static, so it applies to every instance of this activity; when false, onCreateTrackContextMenu
   * leaves out the download and download-and-play entries, but cancel, stream and the playback
   * entries are still offered.
   */
  private static boolean downloadMenuEnabled = true;

  /**
   * One checker shared by all instances; isParentReachable asks it about this activity with the
   * "material" argument.
   */
  private static MivorioActivity.ParentChecker reachabilityChecker =
      new MivorioActivity.ParentChecker();
  /**
   * Holds the default display's rotation as read at the end of onCreate; stays -1 if no display is
   * returned.
   */
  private int displayRotation = -1;

  /**
   * Obtained in onCreate; every receiver registration in onStart and unregistration in onStop goes
   * through this instance, so onCreate must have run before onStart.
   */
  private LocalBroadcastManager localBroadcastManager;

  /**
   * Track index from the "AutoPlayTrack" launch extra, or -1 for none. refreshAdapter and
   * onServiceConnected reset it to -1 after acting on it, so a launch request plays at most once.
   */
  private int autoPlayTrack = -1;

  /**
   * Assigned in onCreate; onStop, playTrackAt, the receivers and several handlers call
   * recyclerView.getAdapter() without a null check, so they rely on onCreate having set it.
   */
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;

  /**
   * Inflated once when the managed track info dialog is first created; onPrepareDialog fills its
   * sections and onSaveInstanceState reads the scroll position from it.
   */
  private View trackInfoView;

  /**
   * Text for the track info dialog, filled by applyTrackInfo or restored from the bundle in
   * onCreate; onPrepareDialog hides a section whenever its string is null or empty.
   */
  String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
      trackInfoShoutcast, trackInfoDescription;
  /**
   * Vertical scroll offset of the info dialog's scroll view: read from the live view when state is
   * saved, restored in onCreate (default 0), reset to 0 for newly fetched info, and reapplied
   * after the description is set.
   */
  int trackInfoScrollY;
  /**
   * True while the info dialog is up. showTrackInfoFor sets it before showing, and the dialog's OK
   * and cancel listeners clear it; onPrepareDialog fills nothing while it is false.
   */
  boolean showingTrackInfo;
  /**
   * Item whose info is being fetched; non-null from the context menu choice until showTrackInfoFor
   * or a failure clears it. It is saved as a Parcelable so onCreate can tell that a fetch was in
   * progress.
   */
  AudioItem getTrackInfoItem;
  /**
   * The running info fetch, cancelled by the progress dialog's cancel listener and by onDestroy;
   * showTrackInfoFor drops the reference once results arrive.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Saved to and restored from the instance state; isNotFailedUrl compares a live stream's URL
   * with it so that a matching URL is not fetched again.
   */
  volatile String lastFailedUrl;

  /**
   * Preferences file used only by setRepeatMode; list position and player state go to the separate
   * per-activity file from getPreferences.
   */
  private static final String prefsFilename = "com.mivorio.dev22397.app142264.SoundBoardActivity";

  /**
   * Set from the binder in audioServiceConnection and cleared only in onDestroy, so after onStop
   * or a disconnect it can still point at the last bound instance.
   */
  private AudioService audioService;
  /**
   * serviceBinding is set before bindService so that onStart does not bind a second time while a
   * connection is still pending; onStop clears both flags after unbinding.
   */
  private boolean serviceBound = false, serviceBinding = false;
  /**
   * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingInstance;

  /**
   * Reloaded from PodcastPreferences on every onStart.
   */
  private PlayerType preferredPlayerType = PlayerType.STREAM;

  /**
   * When true, the first track is played once both the playlist and the service are ready;
   * onCreate starts it at false and both auto-play paths clear it after acting.
   */
  private boolean autoPlayPending;
  /**
   * playlistExpandable decides whether the playlist comes from PlaylistManager rather than
   * straight from resources; needRefreshAction keeps the refresh menu entry; refreshAnimating
   * records that an animation was asked for before the menu item existed.
   */
  private boolean playlistExpandable, needRefreshAction, refreshAnimating;
  /**
   * Found in onCreateOptionsMenu only when needRefreshAction is set; otherwise null, in which case
   * refresh animation requests are just remembered in refreshAnimating.
   */
  private MenuItem refreshMenuItem;

  /**
   * The playlist shown in the list; null until built in onCreate or delivered by a PlaylistManager
   * broadcast, and most handlers check it and show error_no_playlist when it is absent.
   */
  private Playlist playlist;

  private CacheSnapshot cacheSource;
  private AudioCacheService audioCacheService;
  /**
   * cacheServiceBinding blocks a second bind from onStart while a connection is pending; both
   * flags are cleared in onStop after unbinding.
   */
  private boolean cacheServiceBound, cacheServiceBinding;

  /**
   * Replaced on every startCacheSync call, so onStop cancels only the task started most recently.
   */
  private PlaylistCacheSyncTask cacheSyncTask;

  /**
   * With these three flags false, the ringtone, notification and alarm menu groups are ignored in
   * onContextItemSelected.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  /**
   * shareEnabled adds the share entry to each track's context menu; shareOptionVisible pins the
   * toolbar share action with an icon or removes it.
   */
  private boolean shareOptionVisible = true;

  /**
   * Last text passed to setTrackTitle; saved in the bundle and shown again by onCreate after
   * recreation.
   */
  private String statusText;
  /**
   * Flipped on each run of the blink timer to alternate the time view between visible and
   * invisible.
   */
  private boolean timeVisible = false;
  /**
   * Created with the activity, so posted runnables run on the thread that constructed it;
   * showTrackInfoFor and the fetch fallbacks post UI work through it.
   */
  private final Handler handler = new Handler();
  private SeekBar progressBar;
  private TextView timeCurrentView, titleView;
  /**
   * Updated from the toolbar swatch unless that reports -1.
   */
  private int toolbarColor;
  /**
   * -1 until the title id is resolved in onCreate.
   */
  int titleId = -1;

  /**
   * Remember which sound type (1 ringtone, 2 notification, 3 alarm) and which track a ringtone
   * request is for while permission dialogs or the settings screen are open; -1 means nothing
   * pending, and every path that ends or abandons a request resets both.
   */
  private int pendingRequestCode = -1, pendingTrackPosition = -1;

  /**
   * Asks the user to allow writing system settings before a ringtone can be set. The pending pair
   * is stored first; OK opens the system write-settings screen for this package with request code
   * 50, and onActivityResult resumes through startRingtoneSetting if the permission was granted.
   * Cancel, any other button or dismissing the dialog clears the pending pair.
   */
  private void requestWriteSettingsForRingtone(int requestCode, int trackPosition) {
    pendingRequestCode = requestCode;
    pendingTrackPosition = trackPosition;
    String message =
        getString(R.string.write_settings_permission_request);
    DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            // Use system settings app
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
            // Request code 50 is the only case onActivityResult handles; keep them in step.
            startActivityForResult(intent, 50);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
          default:
            pendingRequestCode = -1;
            pendingTrackPosition = -1;
            break;
        }
      }
    };
    // Dismissing the dialog without a button ends the request the same way as Cancel.
    DialogInterface.OnCancelListener canceller = new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialogInterface) {
        pendingRequestCode = -1;
        pendingTrackPosition = -1;
      }
    };
    showPermissionDialog(message, clicker, canceller);
  }

  /**
   * Wraps createPlayIntent in a service PendingIntent with flags 0. The platform returns an
   * existing PendingIntent, with its old extras, when the request code and intent match one
   * already issued, so callers pass a fresh code from RequestCodes.next().
   */
  static PendingIntent createPlayPendingIntent(Context context, Playlist playlist,
      int trackIndex, String title, int requestCode) {
    Intent playIntent = createPlayIntent(context, playlist, trackIndex, title);
    return PendingIntent.getService(context, requestCode, playIntent, 0);
  }

  /**
   * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist id
   * when there is a playlist, the manager prefix and the title when it is non-empty. It also
   * attaches a PendingIntent wrapping the manager's load intent for this playlist's JSON file,
   * with its own request code.
   */
  private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex,
      String title) {
    Intent playIntent =
        new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context,
            AudioService.class);
    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
    // Player type 2 is the value this activity uses throughout, also set directly on
    // audioService.playerType before each playback request.
    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
    if (playlist != null)
      playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX",
        Podcast_1606850788_e9763d0339_PlaylistManager.getPrefix());
    if ((title != null) && (!title.isEmpty()))
      playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
    Intent loadPlaylistIntent = Podcast_1606850788_e9763d0339_PlaylistManager.createLoadIntent(context,
        "Podcast_1606850788_e9763d0339_playlist.json");
    playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", PendingIntent
        .getService(context, RequestCodes.next(), loadPlaylistIntent, 0));
    return playIntent;
  }

  /**
   * Builds the share text for one track in the form title, optional parenthesised details, then
   * the URI. For example, title "Ep 1" with artist "Host" and no album or year gives "Ep 1 (Host)
   * " followed by the URI. A track without a title but with a URI gives just the URI, and the
   * result is always wrapped in the listening_to string, with an empty argument when neither is
   * present.
   */
  private String describeTrack(AudioItem item) {
    String description = "";
    if (item != null && item.title != null && item.title.length() > 0) {
      description = item.title;
      final String album = item.album;
      final String artist = item.artist;
      final String year = item.year;
      final boolean albumPresent = (album != null && album.length() > 0);
      final boolean artistPresent = (artist != null && artist.length() > 0);
      final boolean yearPresent = (year != null && year.length() > 0);
      // Details are added only if at least one of album, artist or year is non-empty, so a bare
      // title gets no parentheses.
      if (albumPresent || artistPresent || yearPresent) {
        description += " (";
        if (albumPresent) {
          description += album;
          if (artistPresent)
            description += ", " + artist;
          if (yearPresent) {
            // The year string is parsed by DateParser and shown as an abbreviated date in the
            // device's locale.
            Date yearDate = DateParser.parse(year);
            description += ", " + DateUtils.formatDateTime(this,
                yearDate.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
        } else {
          if (artistPresent)
            description += artist;
          if (yearPresent) {
            Date yearDate = DateParser.parse(year);
            // A comma is placed before the date only when an artist precedes it; with no album and
            // no artist the parentheses hold just the date.
            description += (artistPresent ? ", " : "") + DateUtils.formatDateTime(this,
                yearDate.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
        }
        description += ")";
      }
      // The title is non-empty in this branch, so a space always separates the description from
      // the URI.
      if (description.length() > 0)
        description += " ";
      description += item.uri;
    } else if (item != null && item.uri != null && item.uri.length() > 0) {
      description = item.uri;
    }
    return getString(R.string.listening_to, description);
  }

  /**
   * Sets a track as a system sound once WRITE_EXTERNAL_STORAGE is granted. If already granted, the
   * request code picks ringtone, notification or alarm and the pending pair is cleared at once.
   * Otherwise it shows a rationale dialog or asks directly, using the request code as the
   * permission request code, and onRequestPermissionsResult finishes the job with
   * pendingTrackPosition.
   */
  private void startRingtoneSetting(int requestCode, int trackPosition) {
    pendingRequestCode = requestCode;
    pendingTrackPosition = trackPosition;
    boolean permissionGranted = true;
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // While permission is missing the pending pair stays set, because the permission result
      // arrives later and needs the track position.
      permissionGranted = false;
      // Permission is not granted
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Show an explanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.
        String message =
            getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // Ask for the permission
                ActivityCompat.requestPermissions(Podcast_1606850788_e9763d0339.this,
                    new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, pendingRequestCode);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRequestCode = -1;
                pendingTrackPosition = -1;
                break;
            }
          }
        };
        DialogInterface.OnCancelListener canceller = new DialogInterface.OnCancelListener() {
          @Override public void onCancel(DialogInterface dialogInterface) {
            pendingRequestCode = -1;
            pendingTrackPosition = -1;
          }
        };
        showPermissionDialog(message, clicker, canceller);
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
            new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCode);
      }
    }
    if (permissionGranted) {
      // Codes 1, 2 and 3 match the ringtone, notification and alarm menu groups and the cases in
      // onRequestPermissionsResult; any other code does nothing but still clears the pending pair.
      switch (requestCode) {
        case 1:
          setAsRingtoneOfType(pendingTrackPosition,
              RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setAsRingtoneOfType(pendingTrackPosition,
              RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setAsRingtoneOfType(pendingTrackPosition,
              RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }
      pendingRequestCode = -1;
      pendingTrackPosition = -1;
    }
  }

  /**
   * Asks PlaylistManager to load the saved playlist file, passing the age limit as
   * MAX_AGE_MILLISECS. The reply comes as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
   * PlaylistManagerReceiver, and the latter starts a fresh expansion. onCreate passes a day
   * normally and 0 while the info dialog is being restored; onRestart passes a day.
   */
  private void loadPlaylistIfStale(long ifOlderThan) {
    Intent managerIntent = new Intent(
        "com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.action.LOAD",
        null, this, Podcast_1606850788_e9763d0339_PlaylistManager.class);
    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
        "Podcast_1606850788_e9763d0339_playlist.json");
    // load an existing playlist only if it isn't older than the given age
    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS",
        ifOlderThan);
    startService(managerIntent);
  }

  /**
   * Entry point for info results, also called directly for a live stream whose URL already failed.
   * It drops the task and item references at once, so a state save after this no longer records a
   * fetch in progress, and posts the dialog swap to the handler so the view work runs on the
   * handler's thread after the current call returns.
   */
  void showTrackInfoFor(AudioItem item, ShoutcastInfo info) {
    trackInfoTask = null;
    getTrackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // removeDialog discards the managed progress dialog, so the next showDialog for it
          // creates a fresh one instead of reusing this instance.
          removeDialog(DIALOG_TRACK_INFO_PROGRESS);
          applyTrackInfo(item, info);
          trackInfoScrollY = 0;
          // Must be set before showDialog, because onPrepareDialog leaves the info view unfilled
          // while showingTrackInfo is false.
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          isNotFailedUrl(item.uri);
        }
      });
    }
  }

  /**
   * Supplies the shuffle mode given to playlists built in onCreate and startPlaylistExpansion and
   * to playlists delivered by PlaylistManager, and the starting point of the shuffle toggle when
   * there is no playlist.
   */
  private Playlist.ShuffleMode currentShuffleMode() {
    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    if (shuffleMode == null) {
      if (playlist != null)
        shuffleMode = playlist.shuffleMode;
      else if (audioService != null)
        shuffleMode = audioService.getShuffleMode();
      else
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    }
    return shuffleMode;
  }

  /**
   * Repeat mode used when the playlist has none and forced onto every playlist delivered by
   * PlaylistManager.
   */
  private Playlist.RepeatMode defaultRepeatMode() {
    return Playlist.RepeatMode.OFF;
  }

  /**
   * Applies a repeat mode to the service and to the playlist, whichever are present, and stores
   * its name under KEY_REPEAT_MODE in the prefsFilename file. commit writes synchronously before
   * the toast appears; the options menu passes null text, so no toast is shown there.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
    if (audioService != null)
      audioService.setRepeatMode(mode);
    if (playlist != null)
      playlist.repeatMode = mode;
    SharedPreferences prefs = getSharedPreferences(prefsFilename, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(KEY_REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    showToast(toastText);
  }

  /**
   * Changes only the playlist object and shows the toast; nothing is persisted or sent to the
   * service here, and with no playlist just the toast appears.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
    if (playlist != null)
      playlist.shuffleMode = mode;
    showToast(toastText);
  }

  /**
   * Reuses one Toast, created on first use, so quick repeated toggles replace the shown text
   * instead of queuing several toasts; null or empty text shows nothing.
   */
  private void showToast(String toastText) {
    if ((toastText != null) && (toastText.length() > 0)) {
      if ((toastText != null) && (toastText.length() > 0)) {
        if (toast == null)
          toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast != null) {
          toast.setText(toastText);
          toast.show();
        }
      }
    }
  }

  /**
   * Fills the track info fields from an item and optional stream info. With stream info, the title
   * gets the server title after a blank line when that is non-empty, and a block of status,
   * listener counts, peak, maximum and bitrate lines is built; without it the stream section is
   * empty. Artist, album and year are always cleared, so those dialog sections stay hidden.
   */
  private void applyTrackInfo(AudioItem item, ShoutcastInfo info) {
    // Compares by reference with the value from ShoutcastInfo.empty(), so only that exact object
    // counts as no info.
    if ((info != null) && (info != ShoutcastInfo.empty())) {
      String nl = System.getProperty("line.separator");

      StringBuilder sb = new StringBuilder();

      if (info.getServerTitle().length() > 0)
        trackInfoTitle = item.title + nl + nl + info.getServerTitle();
      else
        trackInfoTitle = item.title;

      // Any non-zero status is reported as online, zero as offline.
      if (info.status != 0)
        sb.append(getString(R.string.metadata_status_online)).append(nl);
      else
        sb.append(getString(R.string.metadata_status_offline)).append(nl);

      // Each line ends with the platform line separator except the bitrate line, so the block has
      // no trailing newline.
      sb.append(getString(R.string.metadata_current_listeners, info.currentListeners,
          info.uniqueListeners)).append(nl);

      sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(nl);
      sb.append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(nl);
      sb.append(getString(R.string.metadata_bitrate, info.bitrate));

      trackInfoShoutcast = sb.toString();

    } else {
      trackInfoTitle = item.title;
      trackInfoShoutcast = "";
    }

    trackInfoArtist = "";

    trackInfoAlbum = "";

    trackInfoYear =  "";

    // Taken straight from the item; null or empty hides the description section.
    trackInfoDescription = item.description;
  }

  /**
   * Show the current playlist in the list, creating the adapter if needed,
   * and start any pending auto-play once both playlist and service are ready.
   */
  private void refreshAdapter() {
    if (recyclerView == null)
      return;

    // The first call creates the adapter with this activity as context and both listeners, even if
    // the playlist or the cache service is still null; later calls swap the playlist and cache
    // snapshot into the existing adapter.
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this,
          this, playlist, audioCacheService,
          R.layout.podcast_list_row_podcast_1606850788_e9763d0339));
    } else {
      PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (playlistAdapter != null) {
        playlistAdapter.setPlaylist(playlist);
        if (audioCacheService != null)
          playlistAdapter.setCacheSnapshot(audioCacheService);
      }
    }
    // Runs after the data is in place so the saved index refers to rows that exist.
    restoreListPosition();

    // Auto-play the requested track (or the first one) if we were started for that.
    if ((playlist != null) && (audioService != null)) {
      // A requested track plays only if the service is stopped, or paused on a different playlist;
      // when the service is playing, or paused on this same playlist, it is left alone. The
      // request is cleared either way.
      if (autoPlayTrack >= 0) {
        boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
          playTrackAt(autoPlayTrack);
        }
        // Clear autoplayed track so that we don't auto-play again.
        autoPlayTrack = -1;
      } else if (autoPlayPending) {
        boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
          playTrackAt(0);
        }
      } else {
        // Nothing was requested, so there is no flag to clear. If the playlist or service is still
        // missing, the whole block is skipped and the request waits for onServiceConnected.
        return;
      }
      autoPlayPending = false;
    }
  }

  /**
   * Scroll the list back to the position saved in the preferences.
   */
  private void restoreListPosition() {
    // Reads the per-activity preferences written by saveListPosition; with no saved value the list
    // scrolls to position 0.
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      int index = prefs.getInt(KEY_LIST_INDEX, 0);
      if (layoutManager != null)
        layoutManager.scrollToPosition(index);
    }
  }

  /**
   * Expands the refresh item's action view when it exists; otherwise only remembers the request so
   * onCreateOptionsMenu can start it once the item is found.
   */
  private void startRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      refreshAnimating = false;
    } else {
      refreshAnimating = true;
    }
  }

  /**
   * Works whether or not the menu item exists, and always clears the remembered request.
   */
  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    refreshAnimating = false;
  }

  /**
   * Sends SAVE to PlaylistManager for this playlist's JSON file. The playlist is handed over
   * through the static setCurrentPlaylist before startService, so the manager already has it when
   * the command is handled.
   */
  private void savePlaylistToFile() {
    Intent managerIntent = new Intent(
        "com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.action.SAVE",
        null, this, Podcast_1606850788_e9763d0339_PlaylistManager.class);
    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
        "Podcast_1606850788_e9763d0339_playlist.json");
    Podcast_1606850788_e9763d0339_PlaylistManager.setCurrentPlaylist(playlist);
    startService(managerIntent);
  }

  /**
   * Looks the time view up once and keeps it; nothing is shown when the layout has no such view.
   */
  private void setTimeCurrentText(String text) {
    if (timeCurrentView == null)
      timeCurrentView = findViewById(R.id.time_current);
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * True only when both the service and the playlist exist and the service is on the same
   * playlist; prev, next and all service broadcasts depend on this.
   */
  private boolean isPlayingCurrentPlaylist() {
    return ((audioService != null) && (playlist != null))
        && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Below API 23 there is no write-settings permission to ask for, so the result is true.
   */
  private boolean canWriteSystemSettings() {
    boolean allowed = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      allowed = Settings.System.canWrite(this);
    }
    return allowed;
  }

  /**
   * Only a phone type of PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager counts
   * as having it. setAsRingtoneOfType refuses only the ringtone type on devices without telephony.
   */
  private boolean hasTelephony() {
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return (telephonyManager == null)
        || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * False for a null cache or an empty or null name; otherwise checks that a file exists at the
   * path the cache service gives for that name.
   */
  private static boolean isFileCached(AudioCacheService cache, String filename) {
    return (cache != null) && (filename != null) && (filename.length() > 0)
        && new File(cache.getFilePath(filename)).exists();
  }

  /**
   * Each call starts a new task and keeps only the newest; tasks started earlier are not cancelled
   * here and can still finish and redraw the list.
   */
  private void startCacheSync() {
    cacheSyncTask = new PlaylistCacheSyncTask();
    if (cacheSyncTask != null)
      cacheSyncTask.execute();
  }

  /**
   * Opens the episode screen for a track, skipping negative indexes. The playlist reaches that
   * screen through the static setCurrentPlaylist, and launching goes through AdManager.launch
   * instead of startActivity.
   */
  @Override
  public void onEpisodeClick(int trackIndex) {
    if (trackIndex < 0)
      return;

    Intent i = new Intent(this, Podcast_1606850788_e9763d0339_Episode.class);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.putExtra("TRACK_INDEX", trackIndex);
    Podcast_1606850788_e9763d0339_PlaylistManager.setCurrentPlaylist(playlist);
    AdManager.launch(this, new ActivityLaunchRequest(this, i));
  }

  /**
   * Reconciles each playlist item's cache entry with the files on storage and, when the service is
   * bound, with its playback state. doInBackground returns whether anything changed, and
   * onPostExecute redraws the list only then. The raw AsyncTask type means the result arrives as
   * an Object holding that Boolean.
   */
  class PlaylistCacheSyncTask extends AsyncTask {
    public PlaylistCacheSyncTask() {
      super();
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // Work on copies, since onStop may clear the fields on the main thread.
      final Playlist playlist = Podcast_1606850788_e9763d0339.this.playlist;
      // With no playlist or cache service nothing is checked and the task reports no change.
      final AudioCacheService audioCacheService =
          Podcast_1606850788_e9763d0339.this.audioCacheService;
      final AudioService audioService = Podcast_1606850788_e9763d0339.this.audioService;
      boolean changed = false;
      if ((playlist != null) && (audioCacheService != null)) {
        boolean storageMounted = StorageUtils.isStorageAvailable();
        // Despite its name, this holds StorageUtils.isAutoDownloadEnabled(), and it only gates the
        // restarting of queued downloads.
        boolean storageWritable = StorageUtils.isAutoDownloadEnabled();
        if (audioService != null) {
          boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          // When the service is on another playlist the empty item is used; it is only ever tested
          // together with isCurrentPlaylist, so its comparison result has no effect.
          AudioItem playlistItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

          int itemCount = playlist.size();
          // Checked on every item so a cancel from onStop ends the loop early; the changes made so
          // far remain.
          for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
            AudioItem item = playlist.getItem(i);
            if (item != null) {
              String filename = item.uri;
              boolean currentPlaylistItem = item.isSameAs(playlistItem);

              // Bring the cache entry in line with the files actually on storage.
              if (audioCacheService.containsItem(filename)) {
                CacheItem cacheItem = audioCacheService.getItem(filename);
                // A persistent entry keeps that mark only while its file exists and storage is
                // available; with storage unavailable every persistent entry is cleared.
                if (cacheItem.persistent) {
                  // Clear the local filename if the downloaded file is gone.
                  boolean fileExists = storageMounted && isFileCached(audioCacheService, cacheItem.fileName);
                  if (!fileExists) {
                    audioCacheService.setPersistent(filename, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  // If no downloaded file exists, clear the download status from the
                  // cache item.
                  boolean fileExists = storageMounted && isFileCached(audioCacheService, cacheItem.fileName);
                  // A downloaded entry whose file exists becomes persistent, one whose file is
                  // gone goes back to NONE, and both count as a change.
                  if (fileExists)
                    // Just update the local filename
                    audioCacheService.setPersistent(filename, true);
                  else
                    audioCacheService.setStatus(filename, CacheItem.CacheState.NONE);
                  changed = true;
                }

                // Restart queued downloads, and reset items that are marked as
                // playing but aren't the item the service is on.
                CacheItem.CacheState cs = cacheItem.state;
                // Queued downloads are restarted only with storageWritable set and only for
                // remote, non-live items.
                if (storageWritable && (cs == CacheItem.CacheState.QUEUED)) {
                  if (item.isRemote() && !item.isLiveStream())
                    audioCacheService.startDownload(item.uri, false);
                } else if ((cs == CacheItem.CacheState.PLAYING) || (cs == CacheItem.CacheState.STREAMING)) {
                  // A PLAYING or STREAMING status is set to STOPPED unless it belongs to the item
                  // the service is on in this same playlist.
                  if (!isCurrentPlaylist || !currentPlaylistItem) {
                    audioCacheService.setStatus(filename, CacheItem.CacheState.STOPPED);
                    changed = true;
                  }
                }
              }

              // Mirror the service's playback state on the item it is playing.
              if (isCurrentPlaylist && currentPlaylistItem) {
                if (audioService.isPlaying()) {
                  audioCacheService.setStatus(filename,
                      audioService.isStreaming() ?
                          CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                  changed = true;
                } else if (audioService.isPaused()) {
                  audioCacheService.setStatus(filename, CacheItem.CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }

        } else {
          // The service isn't running so we can only update the downloaded state
          // of local files.
          int tracks = playlist.size();
          // Without the service only the file-based checks run; queued downloads and stale
          // playback states are left as they are.
          for (int i = 0; (i < tracks) && (!isCancelled()); i++) {
            AudioItem item = playlist.getItem(i);
            if (item != null) {
              String filename = item.uri;
              if (audioCacheService.containsItem(filename)) {
                CacheItem cacheItem = audioCacheService.getItem(filename);
                if (cacheItem.persistent) {
                  // Clear the local filename if the downloaded file is gone.
                  boolean fileExists = storageMounted && isFileCached(audioCacheService, cacheItem.fileName);
                  if (!fileExists) {
                    audioCacheService.setPersistent(filename, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  // If no downloaded file exists, clear the download status from the
                  // cache item.
                  boolean fileExists = storageMounted && isFileCached(audioCacheService, cacheItem.fileName);
                  if (fileExists)
                    // Just update the local filename
                    audioCacheService.setPersistent(filename, true);
                  else
                    audioCacheService.setStatus(filename, CacheItem.CacheState.NONE);
                  changed = true;
                }
              }
            }
          }
        }

      } else if (playlist != null) {
        if (audioCacheService != null) {
        }
      }
      return changed;
    }

    @Override
    protected void onPostExecute(Object result) {
      // doInBackground always returns a Boolean, so this cast cannot fail.
      boolean changed = (Boolean) result;
      // A task cancelled in onStop still reaches its end here, and the isCancelled check keeps it
      // from touching the list.
      if ((!isCancelled()) && changed) {
        if (recyclerView != null) {
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Podcast";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Podcast_1606850788_e9763d0339_activity_title);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Handles the transport and mode buttons. Play hands the playlist to the service and starts its
   * current index (0 without a playlist); pause and stop just send actions. Prev and next go to
   * the service when it is on this playlist, otherwise move the playlist locally. Shuffle toggles
   * between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
   */
  @Override
  public void onClick(View view) {
    if (view == null)
      return;
    int id = view.getId();
    if (id == R.id.play) {

      // Play, pause and stop do nothing until the audio service has connected.
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        Intent i = new Intent(audioService.getPlayAction(), null,
            this, audioService.getClass());
        i.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX",
            (playlist != null) ? playlist.getCurrentIndex() : 0);
        i.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        startService(i);
        String event = buildEventName();
        String title = getActivityTitleForAnalytics();
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        Intent i = new Intent(audioService.getPauseAction(), null,
            this, audioService.getClass());
        startService(i);
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        Intent i = new Intent(audioService.getStopAction(), null,
            this, audioService.getClass());
        startService(i);
      }
    } else if (id == R.id.prev) {
      if (isPlayingCurrentPlaylist()) {
        Intent i = new Intent(audioService.getPreviousAction(), null,
            this, audioService.getClass());
        startService(i);
      } else if (playlist != null) {
        // Only the playlist object is changed and the list redrawn; no intent goes to the service.
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
      }
    } else if (id == R.id.next) {
      if (isPlayingCurrentPlaylist()) {
        Intent i = new Intent(audioService.getNextAction(), null,
            this, audioService.getClass());
        startService(i);
      } else if (playlist != null) {
        playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
      }
    } else if (id == R.id.indicator_shuffle) {
      // With no playlist the mode still toggles for the toast, but setShuffleMode has nothing to
      // store it in.
      Playlist.ShuffleMode currentShuffleMode = (playlist != null) ? playlist.shuffleMode : currentShuffleMode();
      if (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL){
        currentShuffleMode = Playlist.ShuffleMode.SHUFFLE;
        setShuffleMode(currentShuffleMode, getString(R.string.audio_shuffle_is_on));
      } else {
        currentShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        setShuffleMode(currentShuffleMode, getString(R.string.audio_shuffle_is_off));
      }
    } else if (id == R.id.indicator_repeat) {
      // Cycle example: OFF becomes ONE_TRACK, ONE_TRACK becomes ALL_TRACKS, ALL_TRACKS becomes
      // OFF; a playlist without a mode starts from OFF.
      Playlist.RepeatMode current = ((playlist != null) && (playlist.repeatMode != null))
          ? playlist.repeatMode : defaultRepeatMode();
      switch (current) {
          case ALL_TRACKS:
            current = Playlist.RepeatMode.OFF;
            setRepeatMode(current, getString(R.string.repeat_is_off));
            break;
          case OFF:
            current = Playlist.RepeatMode.ONE_TRACK;
            setRepeatMode(current, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            current = Playlist.RepeatMode.ALL_TRACKS;
            setRepeatMode(current, getString(R.string.repeating_all_songs));
            break;
        }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    saveListPosition();
    retainingInstance = false;
  }

  /**
   * Stores the first fully visible row, with -1 (empty list or no row fully visible) stored as 0,
   * plus the playlist's playback state name and current index when there is a playlist. commit
   * writes synchronously.
   */
  private void saveListPosition() {
    if (layoutManager != null) {
      // In the event that view isn't found we're at the start.
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == -1)
        listIndex = 0;

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          // remember the user's spot in the list.
          editor.putInt(KEY_LIST_INDEX, listIndex);

          if (playlist != null) {
            editor.putString(KEY_PLAYER_STATE, playlist.playbackState.name());
            editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
          }

          editor.commit();
        }
      }
    }
  }

  /**
   * Marks that the instance is being kept across a configuration change; onPause clears the mark
   * again.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Binds the audio service with a START intent unless already bound or binding, and starts then
   * binds the cache service with BIND_IMPORTANT under the same guard. If the cache service is
   * bound already, its cache files are selected and preloaded directly. Each receiver is
   * registered only when its field is null, so repeated onStart calls do not register twice.
   */
  @Override
  public void onStart() {
    super.onStart();

    preferredPlayerType = PodcastPreferences.getPlayerType(this);

    if ((!serviceBound) && (!serviceBinding)) {
      serviceBinding = true;
      Intent serviceStartIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null,
          this, AudioService.class);
      serviceStartIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
      // BIND_AUTO_CREATE creates the service if needed; the result arrives later in
      // audioServiceConnection.
      bindService(serviceStartIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if ((!cacheServiceBound) && (!cacheServiceBinding)) {
      cacheServiceBinding = true;
      Intent serviceStartIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null,
          getApplicationContext(), AudioCacheService.class);
      // Starting as well as binding keeps the cache service running after onStop unbinds, until it
      // is stopped some other way.
      startService(serviceStartIntent);
      bindService(serviceStartIntent, cacheServiceConnection,
          Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);

    } else {
      // Loads the same two cache files as cacheServiceConnection does on connect.
      if ((cacheServiceBound) && (audioCacheService != null)) {
        audioCacheService.selectFile("audio_cache.dat");
        audioCacheService.preload("Podcast_1606850788_e9763d0339_cache.dat");
      }
    }

    // Cache broadcasts covered: downloaded, status change, already cached, deleted, loaded,
    // cancelled and error.
    if (cacheReceiver == null) {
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
        localBroadcastManager.registerReceiver(cacheReceiver, filter);
    }

    // Service broadcasts covered: state change, now-playing text, position, track change and
    // error; AudioServiceReceiver ignores them all unless the service is on this playlist.
    if (serviceReceiver == null) {
      // initialize services receiver
      IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      serviceReceiver = new AudioServiceReceiver();

      if (serviceReceiver != null)
        localBroadcastManager.registerReceiver(serviceReceiver, filter);
    }

    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null)
        localBroadcastManager.registerReceiver(setRingtoneReceiver,
            filter);
    }

    // Playlist broadcasts covered: loaded, not loaded, saved, expanded and error, all answering
    // commands sent to PlaylistManager.
    if (playlistManagerReceiver == null) {
      IntentFilter playlistReceiverFilter =
          new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistReceiverFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistReceiverFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistReceiverFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistReceiverFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.ERROR");
      playlistReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
        localBroadcastManager.registerReceiver(playlistManagerReceiver,
            playlistReceiverFilter);
    }
  }

  /**
   * Tears down what onStart set up: an expandable playlist is saved first unless the manager is
   * already busy, the sync task is cancelled, the audio service is unbound, the adapter drops its
   * cache snapshot, the cache is asked to save before its service is unbound and released, and all
   * four receivers are unregistered. The audioService field keeps its reference until onDestroy.
   */
  @Override
  public void onStop() {
    super.onStop();

    // Save an expandable playlist unless the manager reports it saved
    if ((playlistExpandable) && (!Podcast_1606850788_e9763d0339_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylistToFile();
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }

    // Clear cache reference in adapter so that it doesn't keep a reference to cache service.
    PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
    // Replaces the snapshot with null so the adapter no longer refers to the cache service once it
    // is unbound.
    if (playlistAdapter != null)
      playlistAdapter.setCacheSnapshot(null);

    // Runs before the field is nulled so the bound instance is passed; when the cache service was
    // never bound, null is passed.
    AudioCacheService.requestSave(this, audioCacheService);
    if (cacheServiceBound) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
      cacheServiceBinding = false;
      audioCacheService = null;
    }

    if (cacheReceiver != null) {
      localBroadcastManager.unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }

    if (serviceReceiver != null) {
      localBroadcastManager.unregisterReceiver(serviceReceiver);
      serviceReceiver = null;
    }

    if (setRingtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // clear references to some views that shouldn't be used when not in
    // active state.
    titleView = null;

    // Dropped here; the progress updater checks it for null, so progress updates stop while the
    // activity is stopped.
    progressBar = null;

    stopRefreshAnimation();
  }

  /**
   * Cancels any info fetch and drops the service reference before the superclass teardown.
   */
  @Override
  public void onDestroy() {
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    getTrackInfoItem = null;

    audioService = null;

    super.onDestroy();
  }

  @Override
  protected void onToolbarSwatchReady(int swatchMainColor, int swatchTextColor) {
    // -1 means the swatch has no usable color, so the previous toolbar color stays.
    if (swatchMainColor != -1)
      toolbarColor = swatchMainColor;
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return reachabilityChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  // Preferences keys
  private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
  /**
   * KEY_PLAYER_STATE, KEY_LIST_INDEX and KEY_CURRENT_TRACK live in the per-activity preferences
   * written by saveListPosition, unlike KEY_REPEAT_MODE, which lives in the prefsFilename file.
   */
  private static final String KEY_PLAYER_STATE = "playerState";
  private static final String KEY_LIST_INDEX = "listIndex";
  private static final String KEY_CURRENT_TRACK = "currentTrack";

  // Dialog to show "getting track info" ProgressDialog while retrieving
  // shoutcast metadata
  private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

  // Dialog to show track info window
  private static final int DIALOG_TRACK_INFO = 2;
  /**
   * Created lazily by showToast and reused for every mode toast.
   */
  private Toast toast = null;

  /**
   * Builds a track's context menu, using the track index as item id and a MENU_GROUP constant as
   * group id so onContextItemSelected can read both back. Remote items that are not cached get
   * download, cancel, stream and playback entries based on the service's state; other items get
   * play, pause, stop and rewind based on the playlist's playbackState, plus delete when cached.
   * Info and share are added for any valid index, even without a cache service.
   */
  @Override
  public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
    if (playlist != null) {
      if (playlist.isValidIndex(trackIndex)) {
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null)
          menu.setHeaderTitle(item.title);
        else
          menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null) {
          // Downloadable means remote, not a local file and not already cached.
          boolean isDownloadable =
              ((item != null) && item.isRemote() && (!item.isLocalFile()) &&
                  (!audioCacheService.isCached(item.uri)));
          if (isDownloadable) {
            if (downloadMenuEnabled) {
              CacheItem.CacheState state = audioCacheService.getStatus(item.uri);
              // Download is offered only when the item is not queued, downloading, downloaded or
              // playing; download-and-play is further hidden while it streams, so a streaming item
              // offers plain download only.
              boolean canDownload = (state != CacheItem.CacheState.QUEUED)
                  && (state != CacheItem.CacheState.DOWNLOADING)
                  && (state != CacheItem.CacheState.DOWNLOADED)
                  && (state != CacheItem.CacheState.PLAYING);
              if (canDownload) {
                if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING)
                  menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, trackIndex, 0,
                      R.string.audio_context_menu_download_and_play);
                menu.add(MENU_GROUP_DOWNLOAD, trackIndex, 0,
                    R.string.audio_context_menu_download);
              }
            }
            // If the item is downloading then we allow it to be cancelled
            if (audioCacheService.getStatus(item.uri) ==
                CacheItem.CacheState.DOWNLOADING)
              menu.add(MENU_GROUP_CANCEL_DOWNLOAD, trackIndex, 0,
                  R.string.audio_context_menu_cancel_download);
            CacheItem.CacheState streamState = audioCacheService.getStatus(item.uri);
            // Streaming is offered only when the item is not already streaming, downloading,
            // downloaded or playing.
            boolean canStream = (streamState != CacheItem.CacheState.STREAMING)
                && (streamState != CacheItem.CacheState.DOWNLOADING)
                && (streamState != CacheItem.CacheState.DOWNLOADED)
                && (streamState != CacheItem.CacheState.PLAYING);
            if (canStream)
              menu.add(MENU_GROUP_STREAM, trackIndex, 0, R.string.audio_context_menu_stream);
            boolean isCurrentPlaylist = (audioService != null) &&
                (playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean isItemActive =
                isCurrentPlaylist && playlist.isCurrentIndex(trackIndex);
            // Pause only while the service plays this item; stop while it plays or is paused;
            // rewind when the position is past 0, otherwise when the cache holds a saved offset
            // above 0.
            if (isItemActive && audioService.isPlaying())
              menu.add(MENU_GROUP_PAUSE_TRACK, trackIndex, 0, R.string.audio_context_menu_pause);
            if (isItemActive && (audioService.isPlaying() || audioService.isPaused())) {
              menu.add(MENU_GROUP_STOP_TRACK, trackIndex, 0, R.string.audio_context_menu_stop);
              if ((audioService != null) && (audioService.getPosition() > 0))
                menu.add(MENU_GROUP_REWIND_TRACK, trackIndex, 0, R.string.audio_context_menu_rewind);
            } else {
              // Offer "rewind" if an offset is cached for this item.
              if (audioCacheService.getProgress(item.uri) > 0)
                menu.add(MENU_GROUP_REWIND_TRACK, trackIndex, 0, R.string.audio_context_menu_rewind);
            }
          } else {
            boolean isCurrentPlaylist = (audioService != null) &&
                (playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean isItemActive =
                isCurrentPlaylist && playlist.isCurrentIndex(trackIndex);
            // This branch reads the playlist's own playbackState rather than asking the service
            // whether it is playing.
            AudioService.PlaybackState internalState =
                playlist.playbackState;

            // Play is offered for any other track, and for this one unless the playlist reports it
            // Playing.
            if ((!isItemActive) ||
                (internalState != AudioService.PlaybackState.Playing))
              menu.add(MENU_GROUP_PLAY_TRACK, trackIndex, 0, R.string.audio_context_menu_play);

            if (isItemActive) {
              if ((internalState == AudioService.PlaybackState.Playing) ||
                  (internalState == AudioService.PlaybackState.Preparing)) {
                menu.add(MENU_GROUP_PAUSE_TRACK, trackIndex, 0, R.string.audio_context_menu_pause);
              }
              // Stop is offered for the active item in any state but Stopped, including Preparing
              // and Paused.
              if (internalState != AudioService.PlaybackState.Stopped)
                menu.add(MENU_GROUP_STOP_TRACK, trackIndex, 0, R.string.audio_context_menu_stop);
              if ((audioService != null) && (audioService.getPosition() > 0))
                menu.add(MENU_GROUP_REWIND_TRACK, trackIndex, 0, R.string.audio_context_menu_rewind);
            } else {
              // If not active, offer "rewind" if an offset is cached for this item.
              if (audioCacheService.getProgress(item.uri) > 0)
                menu.add(MENU_GROUP_REWIND_TRACK, trackIndex, 0, R.string.audio_context_menu_rewind);
            }

            // We only allow deletion of downloaded item files.
            if (item != null && audioCacheService.isCached(item.uri))
              menu.add(MENU_GROUP_DELETE, trackIndex, 0, R.string.audio_context_menu_delete);
          }
        }
        menu.add(MENU_GROUP_SHOW_INFO, trackIndex, 0, R.string.track_info_dialog_title);
        if (shareEnabled) {
          menu.add(MENU_GROUP_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
        }
      }
    }
  }

  // Context menu group ids
  private static final int MENU_GROUP_RINGTONE = 1;
  /**
   * The ringtone, notification and alarm group ids 1, 2 and 3 double as the request codes passed
   * to startRingtoneSetting and matched in onRequestPermissionsResult.
   */
  private static final int MENU_GROUP_NOTIFICATION = 2;
  private static final int MENU_GROUP_ALARM = 3;
  private static final int MENU_GROUP_SHARE = 4;
  private static final int MENU_GROUP_SHOW_INFO = 6;
  private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
  private static final int MENU_GROUP_DOWNLOAD = 12;
  private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
  private static final int MENU_GROUP_STREAM = 14;
  private static final int MENU_GROUP_PLAY_TRACK = 15;
  private static final int MENU_GROUP_PAUSE_TRACK = 16;
  private static final int MENU_GROUP_STOP_TRACK = 17;
  private static final int MENU_GROUP_REWIND_TRACK = 18;
  private static final int MENU_GROUP_DELETE = 19;

  /**
   * Dispatches a context menu choice by group id, with the item id as the track position. An id of
   * -1 or an unknown group is left to the superclass; every handled group returns true even when
   * nothing could be done, such as a missing playlist or an unbound service.
   */
  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {
    boolean used = false;
    int position = menuItem.getItemId();
    if (position != -1) {
      used = true;
      switch (menuItem.getGroupId()) {
        case MENU_GROUP_SHARE:
          if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem item = playlist.getItem(position);
              if (item != null) {
                // Offer to share the selected track
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String message = describeTrack(item);
                // describeTrack always wraps its text in the listening_to string, so the title
                // fallback here applies only if that formatted string comes back empty.
                if (message.length() == 0) {
                  message = getString(R.string.listening_to,
                      ThemeHelper.getTitle(this, titleId));
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null)
              startActivity(shareIntent);
          }
          break;
        case MENU_GROUP_RINGTONE:
          if (ringtoneEnabled) {
            // With write-settings permission the request goes straight to the storage check;
            // otherwise the settings dialog runs first and onActivityResult resumes it.
            if (canWriteSystemSettings())
              startRingtoneSetting(1, position);
            else
              requestWriteSettingsForRingtone(1, position);
          }
          break;
        case MENU_GROUP_NOTIFICATION:
          if (notificationEnabled) {
            if (canWriteSystemSettings())
              startRingtoneSetting(2, position);
            else
              requestWriteSettingsForRingtone(2, position);
          }
          break;
        case MENU_GROUP_ALARM:
          if (alarmEnabled) {
            if (canWriteSystemSettings())
              startRingtoneSetting(3, position);
            else
              requestWriteSettingsForRingtone(3, position);
          }
          break;
        case MENU_GROUP_DOWNLOAD:
          if (playlist != null) {
            AudioItem item = playlist.getItem(position);
            // Only remote, non-live items are downloaded. With the cache service bound the call is
            // direct; otherwise a DOWNLOAD intent with FROM_URI and AUTOPLAY false starts the
            // service.
            if ((item != null) && item.isRemote() && !(item.isLiveStream())) {
              // add track to cache and start download
              if (audioCacheService != null)
                audioCacheService.startDownload(item.uri, false);
              else {
                Intent downloadIntent = new Intent(
                    "com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", item.uri);
                downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                startService(downloadIntent);
              }
            }
          }
          break;
        case MENU_GROUP_CANCEL_DOWNLOAD:
          if ((playlist != null) && (audioCacheService != null)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
              audioCacheService.cancelDownload(item.uri);
            }
          }
          break;
        case MENU_GROUP_DELETE:
          if (playlist != null) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
              // Delete the downloaded file of this track.
              if (audioCacheService != null) {
                // With the cache service unbound, a DELETE intent with the item's URI is sent
                // instead, starting the service if needed.
                audioCacheService.deleteCache(item.uri);
              } else {
                Intent deleteIntent = new Intent(
                    "com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra(
                    "com.mivorio.dev22397.app142264.extra.FROM_URI", item.uri);
                startService(deleteIntent);
              }
            }
          }
          break;
        case MENU_GROUP_SHOW_INFO:
          if (playlist != null) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
              // Only records the item and shows the progress dialog; onPrepareDialog starts the
              // actual fetch.
              getTrackInfoItem = item;
              showDialog(DIALOG_TRACK_INFO_PROGRESS);
            }
          }
          break;
        case MENU_GROUP_DOWNLOAD_AND_PLAY:
          if (playlist != null) {
            AudioItem item = playlist.getItem(position);
            if ((item != null) && item.isRemote() && !(item.isLiveStream())) {
              // add track to cache and start download and playback when
              // download complete
              PendingIntent autoPlayPendingIntent =
                  createPlayPendingIntent(this, playlist, position, item.title,
                      RequestCodes.next());
              // The pending play intent gets its own request code so it is not merged with an
              // earlier one; both the direct call and the DOWNLOAD intent set autoplay and pass it
              // along.
              if (autoPlayPendingIntent != null) {
                if (audioCacheService != null)
                  audioCacheService.startDownload(item.uri, false, true,
                      autoPlayPendingIntent);
                else {
                  Intent downloadIntent = new Intent(
                      "com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
                      item.uri);
                  downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                  downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT",
                      autoPlayPendingIntent);
                  startService(downloadIntent);
                }
                String event = buildEventName();
                String title = getActivityTitleForAnalytics();
              } else {
                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                    Toast.LENGTH_LONG).show();
              }
            }
          }
          break;
        case MENU_GROUP_STREAM:
        // Stream and play share one path: playTrackAt starts playback through the service.
        case MENU_GROUP_PLAY_TRACK: {
          playTrackAt(position);
          String event = buildEventName();
          String title = getActivityTitleForAnalytics();
          break;
        }
        case MENU_GROUP_PAUSE_TRACK: {
          // Pause and stop apply only when the service is on this playlist at this position; the
          // service is marked active and given player type 2 before the action is sent.
          if ((audioService != null) && (playlist != null)
              && playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(position)) {
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent i = new Intent(audioService.getPauseAction(), null, this,
                audioService.getClass());
            startService(i);
          }
          break;
        }
        case MENU_GROUP_STOP_TRACK: {
          if ((audioService != null) && (playlist != null)
              && playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(position)) {
            audioService.playerType = 2;
            audioService.setActive(true);
            Intent i = new Intent(audioService.getStopAction(), null, this,
                audioService.getClass());
            startService(i);
          }
          break;
        }
        case MENU_GROUP_REWIND_TRACK: {
          if ((audioService != null) && (playlist != null)) {
            // For the active track the service seeks to 0 and the cached offset is reset; for any
            // other track only the cached offset is reset, which needs the cache service.
            boolean active = playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(position);
            boolean changed = false;
            if (active) {
              audioService.playerType = 2;
              audioService.setActive(true);
              audioService.seekTo(0);
              if (audioCacheService != null)
                audioCacheService.setProgress(playlist.getUri(position), 0);
              changed = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(position), 0);
              changed = true;
            }
            if (changed) {
              RecyclerView.Adapter adapter =
                  recyclerView.getAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
          }
          break;
        }
        default:
          used = super.onContextItemSelected(menuItem);
      }
    } else {
      used = super.onContextItemSelected(menuItem);
    }
    return used;
  }

  /**
   * Selects a position in the playlist and asks the bound service to play it. The item comes from
   * the adapter rather than the playlist, and nothing is played while audioService is null. The
   * PLAY intent carries the index and, when the cache service knows a non-negative offset, a
   * SEEK_TO value so playback resumes there.
   */
  private void playTrackAt(int position) {
    if (playlist != null)
      playlist.setCurrentIndex(position);
    AudioItem playItem = null;
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    if (adapter != null)
      playItem = (AudioItem) adapter.getItem(position);
    if (playItem != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        audioService.setActive(true);
        Intent playIntent = new Intent(audioService.getPlayAction(),
            null, this, audioService.getClass());
        playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", position);
        if (audioCacheService != null) {
          int offset = audioCacheService.getProgress(playItem.uri);
          // Negative offsets are not sent, so the service starts from its default position.
          if (offset >= 0)
            playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", offset);
        }
        startService(playIntent);
        // Look the title view up again on the next status update.
        titleView = null;
        // Rebinds with the play intent if the connection dropped while the service reference
        // remained.
        if (!serviceBound) {
          serviceBinding = true;
          bindService(playIntent, audioServiceConnection,
              Context.BIND_AUTO_CREATE);
        }
      }
    }
  }

  /**
   * Checks, in order, mounted external storage, a valid index, a non-live item and, for the
   * ringtone type only, telephony, then hands the item, the playlist folder and the type to
   * SetRingtoneService. Each failed check shows its own toast instead.
   */
  private void setAsRingtoneOfType(int position, int ringtoneType) {
    boolean storageMounted = isExternalStorageMounted();
    if (storageMounted) {
      AudioItem item = null;
      if (playlist != null) {
        if (playlist.isValidIndex(position))
          item = playlist.getItem(position);
        if (item != null) {
          if (item.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
          } else {
            if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).show();
            else {
              Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
              setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", item);
              setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER",
                  playlist.folder);
              setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE",
                  ringtoneType);
              startService(setRingtoneIntent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Maps the three RingtoneManager types to their labels for error messages; any other value
   * throws, and only those three are passed in.
   */
  private String ringtoneTypeLabel(int ringtoneType) {
    String typeString;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        typeString = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        typeString = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        typeString = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return typeString;
  }

  /**
   * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
   */
  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }

  /**
   * For an expandable playlist, checks the manager's stored status: EXPANDED starts a fresh
   * expansion, SAVED reloads the file if it is within a day; other statuses do nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.onActivityRestart();
      PlaylistStatus status = Podcast_1606850788_e9763d0339_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        startPlaylistExpansion();
        return;
      }
      if (status == PlaylistStatus.SAVED)
        loadPlaylistIfStale(DateUtils.DAY_IN_MILLIS);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Saves the info dialog state, the failed stream URL, the refresh flags and the status text. The
   * scroll offset is read from the live view and saved only while the dialog shows and has a
   * scroll view; otherwise onCreate falls back to 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (getTrackInfoItem != null) {
      outState.putParcelable(KEY_GET_TRACK_INFO_ITEM, getTrackInfoItem);
    }

    outState.putString(KEY_LAST_FAILED_URL, lastFailedUrl);

    outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

    if ((showingTrackInfo) && (trackInfoView != null)) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }

    outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

    // refreshAnimating is stored under the StartProgressWhenActionReady key so onCreate can
    // restore a pending animation request.
    outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, refreshAnimating);
    outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

    outState.putString(STATE_STATUS_TEXT, statusText);
  }

  /**
   * Creates the managed dialogs on first use. The info dialog inflates trackInfoView and clears
   * showingTrackInfo on OK or cancel; the progress dialog is indeterminate and its cancel stops
   * the running fetch. Other ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int i) {
    Dialog dialog = null;
    switch (i) {
      case DIALOG_TRACK_INFO:
        // Create dialog on demand because we want to wait until we have
        // the track info to populate it.
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                                  int which) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            }).create();
        break;
      case DIALOG_TRACK_INFO_PROGRESS:
        ProgressDialog pd = new ProgressDialog(this);
        dialog = pd;
        pd.setMessage(getString(R.string.getting_track_info));
        pd.setIndeterminate(true);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            // Cleanup runs only when a task exists; cancelling before a task is set leaves
            // getTrackInfoItem in place.
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              getTrackInfoItem = null;
              removeDialog(DIALOG_TRACK_INFO_PROGRESS);
            }
          }
        });
        break;
      default:
        dialog = super.onCreateDialog(i);
        break;
    }
    return dialog;
  }

  /**
   * Runs on every showDialog. For the info dialog it fills the title, with track_has_no_title as
   * fallback, and shows each of the artist, album, year, stream and description sections, with
   * heading and divider, only when its text is non-empty. For the progress dialog it starts the
   * right info fetch for getTrackInfoItem.
   */
  @Override
  protected void onPrepareDialog(int i, Dialog dialog) {
    super.onPrepareDialog(i, dialog);
    switch (i) {
      case DIALOG_TRACK_INFO:
        // Nothing is filled unless the dialog is meant to show and its view exists.
        if ((!showingTrackInfo) || (trackInfoView == null))
          return;
        TextView titleText =
            trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          titleText.setText((trackInfoTitle != null) &&
              (trackInfoTitle.length() > 0) ? trackInfoTitle :
              getString(R.string.track_has_no_title));
        }

        View artistHeading =
            trackInfoView.findViewById(R.id.artist_heading);
        View artistLine =
            trackInfoView.findViewById(R.id.artist_line);
        TextView artistText =
            trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }

        View albumHeading =
            trackInfoView.findViewById(R.id.album_heading);
        View albumLine =
            trackInfoView.findViewById(R.id.album_line);
        TextView albumText =
            trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }

        View yearHeading =
            trackInfoView.findViewById(R.id.year_heading);
        View yearLine =
            trackInfoView.findViewById(R.id.year_line);
        TextView yearText =
            trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }

        View shoutcastHeading =
            trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine =
            trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText =
            trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }

        final View descriptionHeading =
            trackInfoView.findViewById(R.id.description_heading);
        final View descriptionLine =
            trackInfoView.findViewById(R.id.description_line);
        final TextView descriptionText =
            trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView =
                trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll happens after the new text is laid out, restoring the saved
              // offset.
              scrollView.post(new Runnable() {
                @Override
                public void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
        break;

      case DIALOG_TRACK_INFO_PROGRESS:
        // Null means nothing to fetch, so an error runnable is posted. A live stream starts a
        // LiveStreamInfoTask unless its URL already failed; an asset opens a file descriptor for
        // AssetInfoTask; anything else runs StreamInfoTask on the URI.
        final AudioItem item = getTrackInfoItem;
        if (item != null) {
          if (item.isLiveStream()) {
            // A live stream whose URL matches lastFailedUrl is not fetched again; the dialog opens
            // with empty stream info.
            if (isNotFailedUrl(item.uri)) {
              // The fetch item and task are stored so cancel, onDestroy and a state save can see
              // the fetch in progress.
              getTrackInfoItem = item;
              LiveStreamInfoTask liveStreamInfoTask = new LiveStreamInfoTask(
                  new AudioItemDownloadListener(this, item)
              );
              trackInfoTask = liveStreamInfoTask;
              liveStreamInfoTask.execute(item.uri);
            } else {
              // The stream URL already failed; show the dialog without stream info.
              showTrackInfoFor(item, ShoutcastInfo.empty());
            }
          } else {
            getTrackInfoItem = item;
            TrackInfoCallback callback = new ShowTrackInfoCallback(this, item);

            if (item.isAsset()) {
              AssetInfoTask assetInfoTask =
                  new AssetInfoTask(callback);
              trackInfoTask = assetInfoTask;
              try {
                String filename = item.uri;
                String collection = (playlist != null) ? playlist.folder : null;
                // Example: folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3"; a null or empty
                // folder leaves "ep1.mp3".
                String assetName = ((collection != null) && (!"".equals(collection)))
                    ? collection + "/" + filename : filename;
                AssetFileDescriptor afd = getAssets().openFd(assetName);
                assetInfoTask.execute(afd);
              } catch (IOException e) {
                // A missing or unreadable asset clears the fetch state and posts a fallback
                // runnable for the item instead of starting the task.
                e.printStackTrace();
                trackInfoTask = null;
                getTrackInfoItem = null;
                if (handler != null) {
                  handler.post(new FallbackTrackInfoRunnable(this, item));
                }
              }
            } else {
              StreamInfoTask streamInfoTask =
                  new StreamInfoTask(callback);
              trackInfoTask = streamInfoTask;
              streamInfoTask.execute(item.uri);
            }
          }
        } else {
          if (handler != null) {
            handler.post(new Podcast_1606850788_e9763d0339_TrackInfoErrorRunnable(this));
          }
        }
        break;
    }
  }

  /**
   * The go-to-current-track entry is visible only when the service is on this playlist and it has
   * a current index other than -1; supportInvalidateOptionsMenu calls after connecting or loading
   * re-run this.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem menuItem = menu.findItem(R.id.goto_current_track);
    if (menuItem != null) {
      boolean visible = false;
      if ((playlist != null) && (audioService != null)) {
        if ((playlist.isSamePlaylist(audioService.getPlaylist())) &&
            (playlist.getCurrentIndex() != -1))
          visible = true;
      }
      menuItem.setVisible(visible);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Starts as handled; unknown ids, and the mode entries when there is no playlist, set it false
    // so the superclass gets the item.
    boolean handled = true;
    int id = item.getItemId();
    if (id == R.id.stop) {
      if (audioService != null) {
        Intent i = new Intent(audioService.getStopAction(),
            null, this, audioService.getClass());
        startService(i);
      }

    } else if (id == R.id.refresh) {
      // Refresh is only offered for expandable playlists.
      saveListPosition();
      // The list position is saved before the playlist is replaced by the expansion result.
      startPlaylistExpansion();
      String event = buildEventName();
      String title = getActivityTitleForAnalytics();

    } else if (id == R.id.goto_current_track) {

      if ((playlist != null) && (audioService != null)) {
        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        int currentTrack = playlist.getCurrentIndex();

        if ((!isPlaying) || (currentTrack == -1)) {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
              .show();
        } else {
          Intent i = new Intent(this, Podcast_1606850788_e9763d0339_Episode.class);
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          i.putExtra("TRACK_INDEX", currentTrack);
          // The playlist reaches the episode screen through the static setCurrentPlaylist, as in
          // onEpisodeClick, but here startActivity is called directly.
          Podcast_1606850788_e9763d0339_PlaylistManager.setCurrentPlaylist(playlist);
          startActivity(i);
        }
      } else {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      }

    } else if (id == R.id.repeat_mode_off) {
      if (playlist != null)
        setRepeatMode(Playlist.RepeatMode.OFF, null);
      else
        handled = false;
    } else if (id == R.id.repeat_mode_single) {
      if (playlist != null)
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
      else
        handled = false;
    } else if (id == R.id.repeat_mode_all) {
      if (playlist != null)
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
      else
        handled = false;
    } else if (id == R.id.shuffle_mode_on) {
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
      if (playlist != null)
        setShuffleMode(shuffleMode, null);
      else
        handled = false;
    } else if (id == R.id.shuffle_mode_off) {
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      if (playlist != null)
        setShuffleMode(shuffleMode, null);
      else
        handled = false;
    } else if (id == R.id.share) {
      // Share text preference: the service's now-playing text, when non-empty and not the no_track
      // placeholder, followed by the current item's URI; without a track in the service, the
      // playlist's current item described by describeTrack; and if still empty, the listening_to
      // string with the app title.
      String shareText = "";
      // Checks the service's track, not whether the service is on this playlist.
      if ((audioService != null) && audioService.hasTrack()) {
        String nowPlaying = audioService.getNowPlayingText();
        if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
            (!nowPlaying.equals(getString(R.string.no_track)))) {
          shareText = getString(R.string.listening_to, nowPlaying);
        }
        AudioItem playingItem = audioService.getCurrentItem();
        if (playingItem != null) {
          if (shareText.length() > 0)
            shareText += " ";
          shareText += playingItem.uri;
        }
      } else {
        if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
          shareText = describeTrack(playlist.getCurrentItem());
        }
      }
      if (shareText.length() == 0) {
        shareText = getString(R.string.listening_to,
            ThemeHelper.getTitle(Podcast_1606850788_e9763d0339.this, titleId));
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
      startActivity(shareIntent);
    } else if (id == R.id.preferences) {
      Intent i = new Intent(this, PodcastPreferences.class);
      startActivity(i);
    } else {
      handled = false;
    }
    // Unhandled items go to the superclass.
    return handled || super.onOptionsItemSelected(item);
  }

  /**
   * Inflates the menu, pins share to the toolbar with an icon or removes it, and keeps the refresh
   * item only when needRefreshAction is set. An animation requested before the menu existed is
   * started as soon as the item is found.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // inflate the menu from xml
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);

    if (shareOptionVisible) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    } else {
      menu.removeItem(R.id.share);
    }

    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshAnimating)
        startRefreshAnimation();
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    findViewById(R.id.contentAdLayout);
    AdManager.refresh();
  }

  /**
   * Always returns "podcast_event".
   */
  private static String buildEventName() {
    return "Podcast".toLowerCase() + "_event";
  }

  /**
   * Asks PlaylistManager to rebuild the playlist from the four resource arrays and save it to the
   * JSON file afterwards. A skeleton playlist with the id, source, modes and detail activity is
   * handed over through setCurrentPlaylist before the command. The result arrives as
   * PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, and both stop the animation started here.
   */
  private void startPlaylistExpansion() {
    Intent managerIntent = new Intent(
        "com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Podcast_1606850788_e9763d0339_PlaylistManager.class
    );

    // create the basic playlist from which all others will be built.
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.id = "Podcast_1606850788_e9763d0339/podcast_playlist_29";
    builder.source = Playlist.PlaylistSource.MANUAL;
    builder.shuffleMode = currentShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339_Episode";
    Podcast_1606850788_e9763d0339_PlaylistManager.setCurrentPlaylist(builder.build());

    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID",
        R.array.Podcast_1606850788_e9763d0339_track_files);
    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Podcast_1606850788_e9763d0339_track_titles);
    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Podcast_1606850788_e9763d0339_track_descriptions);
    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Podcast_1606850788_e9763d0339_track_types);
    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
        "Podcast_1606850788_e9763d0339_playlist.json");
    managerIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(managerIntent);

    startRefreshAnimation();
  }

  /**
   * False for a null URL; otherwise true unless the URL equals lastFailedUrl, so with no failed
   * URL recorded every non-null URL passes.
   */
  private boolean isNotFailedUrl(String url) {
    boolean different;
    final String failedUrl = lastFailedUrl;
    different = (url != null) && (!url.equals(failedUrl));
    return different;
  }

  /**
   * Sets up the list, restores saved dialog and menu state, reads the auto-play extra, then either
   * builds a non-expandable playlist synchronously or asks PlaylistManager for an expandable one.
   * When the manager is already loading, no new request is sent and the pending result is awaited
   * through the receivers.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Podcast_1606850788_e9763d0339_activity_title);

    recyclerView = findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (titleId == -1)
      titleId = ThemeHelper.getTitleId(this);

    // True when the info dialog was showing or a fetch was in progress at save time; it makes the
    // playlist load use an age limit of 0 instead of a day.
    boolean reopenDialog = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
      reopenDialog = showingTrackInfo;
      lastFailedUrl = savedInstanceState.getString(KEY_LAST_FAILED_URL);
      getTrackInfoItem = savedInstanceState.getParcelable(KEY_GET_TRACK_INFO_ITEM);
      if (getTrackInfoItem != null)
        reopenDialog = true;
      trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
      trackInfoYear= savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
      trackInfoShoutcast =
          savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

      // update playback status from saved state
      statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
      if (statusText != null)
        setTrackTitle(statusText);

      // update menu items
      refreshAnimating = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
      // These restored flags are recomputed below unless the manager is loading, in which case the
      // bundle values stay.
      needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
    }

    Intent intent = getIntent();
    if (intent != null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }

    // Nothing in onCreate sets this, so only a launch extra can trigger auto-play.
    autoPlayPending = false;

    boolean alwaysUseActivity = Podcast_1606850788_e9763d0339_PlaylistManager.isLoading(this);
    if (!alwaysUseActivity) {
      playlistExpandable =
          Playlist.isExpandable(this, R.array.Podcast_1606850788_e9763d0339_track_types, R.array.Podcast_1606850788_e9763d0339_track_files);
      // A non-expandable playlist is built right here from the files, titles, descriptions and
      // types arrays and shown at once; an expandable one is requested from the manager and shown
      // when its broadcast arrives.
      if (!playlistExpandable) {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1606850788_e9763d0339/podcast_playlist_29";
        builder = builder.fromResources(this,
            R.array.Podcast_1606850788_e9763d0339_track_files, R.array.Podcast_1606850788_e9763d0339_track_titles,
            R.array.Podcast_1606850788_e9763d0339_track_descriptions, R.array.Podcast_1606850788_e9763d0339_track_types);
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339_Episode";
        playlist = builder.build();
        refreshAdapter();
      } else {
        needRefreshAction = true;
        if (!showingTrackInfo && !reopenDialog)
          loadPlaylistIfStale(DateUtils.DAY_IN_MILLIS);
        else
          loadPlaylistIfStale(0);
      }
    } else {
      if (savedInstanceState == null) {
        playlistExpandable =
            Playlist.isExpandable(this, R.array.Podcast_1606850788_e9763d0339_track_types, R.array.Podcast_1606850788_e9763d0339_track_files);
        // On a fresh start the flags are computed here; after recreation the values from the
        // bundle are kept.
        needRefreshAction = playlistExpandable;
      }

      if (Podcast_1606850788_e9763d0339_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }

    // Volume keys control the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    findViewById(R.id.contentAdLayout);
    AdManager.refresh();

    WindowManager windowManager =
        (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null)
      displayRotation = display.getRotation();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String KEY_TRACK_INFO_DESCRIPTION= "TrackInfoDescription";

  private static final String STATE_STATUS_TEXT = "StatusText";

  private static final String KEY_GET_TRACK_INFO_ITEM = "GettingTrackInfo";
  private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String KEY_LAST_FAILED_URL = "LastBad7Html";

  private static final String KEY_START_PROGRESS_WHEN_ACTION_READY =
      "StartProgressWhenActionReady";
  private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String KEY_PLAYLIST_IS_EXPANDABLE =
      "PlaylistIsExpandable";

  /**
   * Reacts to cache service broadcasts: a status change redraws the list; a deletion of a URI in
   * this playlist shows a toast; a LOADED broadcast for either of the two cache files starts a
   * cache sync and redraws; an error with a message shows it as a toast.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      } else if (("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)) ||
          ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
        String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
        if ((filename != null) && (filename.length() > 0)) {
          if (playlist != null) {
            playlist.indexOfUri(filename);
          }
        }
      } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
        String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
        if ((filename != null) && (filename.length() > 0)) {
          if ((playlist != null) && (playlist.indexOfUri(filename) != -1)) {
            Toast.makeText(Podcast_1606850788_e9763d0339.this, R.string.downloaded_file_deleted,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
        String cacheFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
        if (cacheFilename != null) {
          // Only the two files this activity asks the cache service to load trigger a sync.
          if (cacheFilename.equals("audio_cache.dat") ||
              cacheFilename.equals("Podcast_1606850788_e9763d0339_cache.dat")) {
            startCacheSync();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
      } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
      } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
        if ((message != null) && (message.length() > 0)) {
          Toast.makeText(Podcast_1606850788_e9763d0339.this, message, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Hands a freshly loaded playlist to the bound service. If the service holds a different
   * instance of the same playlist, the service's current track is found in the loaded one: its own
   * current index when that still matches the service's current item, otherwise by item and then
   * by URI. If the service is on a different playlist, nothing is handed over. The playback state
   * is copied from the service.
   */
  private void syncPlaylist(Playlist loadedPlaylist) {
    if ((audioService != null) && (loadedPlaylist != null)) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        // Callers set this.playlist to the loaded playlist first, so this test asks whether the
        // service already holds that very instance, in which case no index search is needed.
        if (!servicePlaylist.isSameInstance(this.playlist)) {
          // Leave the service alone if it is on a different playlist.
          if (!servicePlaylist.isSamePlaylist(loadedPlaylist))
            return;
          // Keep the service's current track selected in the loaded playlist.
          int loadedIndex = servicePlaylist.getCurrentIndex();
          // Example: the service playlist's current index 2 still points at the item the service
          // plays, so index 2 is kept; if the loaded playlist has only two items, the index is not
          // valid there and the loaded playlist's own index stays.
          if ((loadedIndex == -1) ||
              !AudioItem.areSame(servicePlaylist.getItem(loadedIndex),
                  audioService.getCurrentItem())) {
            AudioItem serviceItem = audioService.getCurrentItem();
            if (serviceItem != null) {
              loadedIndex = loadedPlaylist.indexOf(serviceItem);
              if (loadedIndex == -1)
                loadedIndex = loadedPlaylist.indexOfUri(serviceItem.uri);
            } else {
              loadedIndex = -1;
            }
          }

          if (loadedPlaylist.isValidIndex(loadedIndex))
            loadedPlaylist.setCurrentIndex(loadedIndex);
        }
        loadedPlaylist.playbackState = audioService.getPlaybackState();
      }
      audioService.setPlaylist(loadedPlaylist);
      audioService.playerType = 2;
    }
  }

  /**
   * Finishes a ringtone request once storage permission is answered: codes 1, 2 and 3 set the
   * sound for pendingTrackPosition only if the first result is granted (the arrays are empty when
   * the request is cancelled). Other codes go to the superclass, and the pending pair is cleared
   * in every case.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 1:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtoneOfType(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
        }
        break;

      case 2:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtoneOfType(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;

      case 3:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtoneOfType(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;

    }
    pendingRequestCode = -1;
    pendingTrackPosition = -1;
  }

  /**
   * Code 50 returns from the write-settings screen: if writing is now allowed and a request is
   * pending, startRingtoneSetting resumes it, which may still ask for storage permission;
   * otherwise the pending pair is cleared. The superclass always sees the result too.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 50:
        if (canWriteSystemSettings()) {
          if (pendingRequestCode != -1 && pendingTrackPosition != -1) {
            startRingtoneSetting(pendingRequestCode, pendingTrackPosition);
          }
        } else {
          pendingRequestCode = -1;
          pendingTrackPosition = -1;
        }
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * OK and Cancel share one click listener, which tells them apart by the button constant; back or
   * tapping outside goes to the cancel listener instead.
   */
  private void showPermissionDialog(String message,
      DialogInterface.OnClickListener clicker,
      DialogInterface.OnCancelListener canceller) {
    AlertDialog alertDialog = new AlertDialog.Builder(Podcast_1606850788_e9763d0339.this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, clicker)
        .setNegativeButton(android.R.string.cancel, clicker)
        .setOnCancelListener(canceller)
        .create();
    alertDialog.show();
  }

  /**
   * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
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

  /**
   * Applies service broadcasts only while the service is on this playlist: a state change redraws
   * the list, a position change moves the progress bar and time text while the bar is present, and
   * an error message replaces the track title.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Broadcasts only matter while the service is on this playlist.
      final boolean isPlayingThisPlaylist = isPlayingCurrentPlaylist();
      if (!isPlayingThisPlaylist)
        return;

      if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
        String status = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
        final int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
        if (progressBar != null) {
          int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
          progressBar.setProgress(position);
          setTimeCurrentText(TimeFormatter.formatTime(position));
        }
      } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
        String updatedMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
        if (updatedMessage != null) {
          setTrackTitle(updatedMessage);
        }
      }
    }
  }

  /**
   * Applies PlaylistManager results. Loaded and expanded playlists replace the shown one with
   * default repeat and shuffle modes, are synced with the service, shown and the menu refreshed; a
   * loaded one is also saved again. Not loaded starts an expansion, and an ERROR_EXPANDING status
   * stops the refresh animation.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        boolean alreadySyncedWithService = false;
        if (audioService != null) {
          final Playlist servicePlaylist = audioService.getPlaylist();
          // Computed before the playlist field is replaced, so it compares the service's playlist
          // with the previously shown one; with no service it is false.
          alreadySyncedWithService = (servicePlaylist == null) ||
              servicePlaylist.isSamePlaylist(playlist);
        }
        Playlist.RepeatMode defaultRepeatMode = defaultRepeatMode();
        Playlist.ShuffleMode defaultShuffleMode = currentShuffleMode();

        // get the loaded playlist
        Playlist loadedPlaylist = Podcast_1606850788_e9763d0339_PlaylistManager.getCurrentPlaylist();

        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          // These overwrite whatever repeat and shuffle modes the loaded playlist carried.
          playlist.repeatMode = defaultRepeatMode;
          playlist.shuffleMode = defaultShuffleMode;
          syncPlaylist(playlist);
          refreshAdapter();
          savePlaylistToFile();

          // When the service had no playlist or was on the previous one, it is given the new
          // instance even if syncPlaylist returned early.
          if (alreadySyncedWithService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }

          supportInvalidateOptionsMenu();
        }
      } else if ("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // No usable saved playlist; expand it now.
        startPlaylistExpansion();
      } else if ("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // The expanded branch does the same as the loaded one except for the save, since the
        // expand command already asked the manager to save afterwards.
        boolean alreadySyncedWithService = false;
        if (audioService != null) {
          final Playlist servicePlaylist = audioService.getPlaylist();
          alreadySyncedWithService = (servicePlaylist == null) ||
              servicePlaylist.isSamePlaylist(playlist);
        }
        Playlist.RepeatMode defaultRepeatMode = defaultRepeatMode();
        Playlist.ShuffleMode defaultShuffleMode = currentShuffleMode();

        // get the loaded playlist
        Playlist loadedPlaylist = Podcast_1606850788_e9763d0339_PlaylistManager.getCurrentPlaylist();

        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = defaultRepeatMode;
          playlist.shuffleMode = defaultShuffleMode;
          syncPlaylist(playlist);
          refreshAdapter();
          if (alreadySyncedWithService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }

        // Expansion finished; stop the refresh animation.
        stopRefreshAnimation();
      } else if ("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
      } else if ("com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        String status = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
        if (status != null) {
          // valueOf throws IllegalArgumentException when the status string is not a PlaylistStatus
          // constant name.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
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
   * On connect, takes the service from the binder. If a playlist is shown, a non-empty service
   * playlist that is the same playlist replaces the local instance so both share one object; an
   * empty or missing one is given the local playlist. A cache sync and any pending auto-play
   * follow, and the menu is refreshed either way.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder baseBinder) {
      ServiceBinder binder = (ServiceBinder) baseBinder;
      audioService = (AudioService) binder.serviceReference.get();
      serviceBound = true;

      // Sync with service playlist if both playlist and service are ready.
      if ((playlist != null) && (audioService != null)) {
        Playlist servicePlaylist = audioService.getPlaylist();
        // A non-empty service playlist that is a different playlist is left alone, and this
        // activity keeps its own.
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
          // If the service already has this playlist, use the service's copy.
          if (playlist.isSamePlaylist(servicePlaylist)) {
            playlist = servicePlaylist;
            audioService.playerType = 2;
            audioService.setActive(true);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
              adapter.setPlaylist(servicePlaylist);
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
          audioService.setActive(true);
        }
        startCacheSync();

        // A specific track wins over a pending first-track request; both flags are cleared once
        // one plays.
        if (autoPlayTrack >= 0) {
          playTrackAt(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          playTrackAt(0);
          autoPlayPending = false;
        }
      }

      supportInvalidateOptionsMenu();
    }

    // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
    @Override
    public void onServiceDisconnected(ComponentName name) {
      serviceBound = false;
    }
  };

    /**
     * On connect, takes the cache service from the binder, selects the shared cache file and
     * preloads this playlist's cache file, marks the audio service active if it is on this
     * playlist, and gives the adapter the cache as its snapshot before starting a sync. On
     * disconnect the adapter's snapshot is cleared.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder baseBinder) {
      ServiceBinder binder = (ServiceBinder) baseBinder;
      audioCacheService = (AudioCacheService) binder.serviceReference.get();
      cacheServiceBound = true;

      // make sure cache files are loaded.
      audioCacheService.selectFile("audio_cache.dat");
      // Loading completes with a LOADED broadcast, which starts another sync through
      // AudioCacheServiceReceiver.
      audioCacheService.preload("Podcast_1606850788_e9763d0339_cache.dat");

      if ((audioService != null) && (playlist != null)) {
        boolean couldHaveCued =
            playlist.isSamePlaylist(audioService.getPlaylist());
        if (couldHaveCued)
          audioService.setActive(true);
      }

      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null)
        adapter.setCacheSnapshot(audioCacheService);

      startCacheSync();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheServiceBound = false;
      // The audioCacheService field is left as it is here; onStop is where it is cleared.
      cacheSource = null;

      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null)
        adapter.setCacheSnapshot(null);
    }
  };

  /**
   * Each run shows the time view when timeVisible is true and hides it otherwise, then flips the
   * flag, so successive runs alternate; nothing happens without the view.
   */
  private BlinkTimer timerTask = new BlinkTimer(new Runnable() {

    @Override
    public void run() {
      if (timeCurrentView != null) {
        timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
        timeVisible = !timeVisible;
      }
    }
  });

  /**
   * Copies the service's position to the progress bar and time text, then reschedules itself on
   * the bar after 1000 ms while the service is playing. The loop ends when playback stops, the
   * service reference is gone or onStop drops the bar.
   */
  private Runnable progressUpdater = new Runnable() {

    @Override
    public void run() {
      if (audioService != null) {
        if (progressBar != null) {

          // get the current seek position
          int position = audioService.getPosition();

          // -1 means no position: the bar is still given -1 but the text shows "0:00".
          if (position != -1) {
            progressBar.setProgress(position);
            setTimeCurrentText(TimeFormatter.formatTime(position));
          } else {
            progressBar.setProgress(position);
            setTimeCurrentText("0:00");
          }

          // trigger another progress bar update in 1 second
          if (audioService.isPlaying())
            progressBar.postDelayed(progressUpdater, 1000);
        }
      }
    }
  };

  /**
   * Stores the text in statusText even when the view is missing, so it is saved with the instance
   * state and shown again after recreation.
   */
  private void setTrackTitle(String title) {
    statusText = title;
    if (titleView == null)
      titleView = findViewById(R.id.track_title);
    if (titleView != null) {
      titleView.setText(title);
    }
  }

}
