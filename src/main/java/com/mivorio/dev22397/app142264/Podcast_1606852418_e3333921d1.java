/*
 * Lists one podcast's episodes and drives playback, download, streaming, sharing and track info
 * through two bound services, AudioService and AudioCacheService. onCreate builds the playlist
 * from resource arrays or asks the playlist manager service to load or expand it, and
 * PlaylistManagerReceiver takes the result, hands it to the audio service and refreshes the
 * adapter. onStart binds both services and registers four local receivers; onStop saves, unbinds
 * and unregisters them. Each service connection and each matching cache LOADED broadcast starts a
 * CacheSyncTask, which reads the shared playlist, audioService and audioCacheService fields on a
 * worker thread.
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

public class Podcast_1606852418_e3333921d1
  extends MivorioActivity
  implements View.OnClickListener, PlaylistAdapter.TrackContextMenuListener, PlaylistAdapter.EpisodeClickListener
{
  /**
   * Request code passed to startActivityForResult when the system write-settings screen is opened;
   * onActivityResult matches on it to resume a pending ringtone action.
   */
  private static final int REQUEST_WRITE_SETTINGS = 50;
  /**
   * Managed dialog ids shared by showDialog, onCreateDialog and onPrepareDialog: 2 is the filled
   * track info dialog and 3 is the progress dialog shown while the info is fetched.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;
  /**
   * Context menu group ids pick the action, while each menu item's id carries the track position,
   * so onContextItemSelected reads both. The first three values, 1 to 3, are also the request
   * types that startRingtoneAction and onRequestPermissionsResult switch on.
   */
  private static final int GROUP_RINGTONE = 1;
  private static final int GROUP_NOTIFICATION = 2;
  private static final int GROUP_ALARM = 3;
  private static final int GROUP_SHARE = 4;
  private static final int GROUP_TRACK_INFO = 6;
  private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
  private static final int GROUP_DOWNLOAD = 12;
  private static final int GROUP_CANCEL_DOWNLOAD = 13;
  private static final int GROUP_STREAM = 14;
  private static final int GROUP_PLAY = 15;
  private static final int GROUP_PAUSE = 16;
  private static final int GROUP_STOP = 17;
  private static final int GROUP_REWIND = 18;
  private static final int GROUP_DELETE = 19;
  /**
   * Static switch read by onCreateTrackContextMenu; the download and download-and-play entries are
   * offered only while it is true.
   */
  private static boolean downloadOptionsEnabled = true;
  /**
   * Shared by every instance; isParentReachable asks it whether a parent is reachable for the
   * "material" key.
   */
  private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();
  /**
   * Last text passed to setTrackTitle; onSaveInstanceState stores it under StatusText and onCreate
   * puts it back on screen.
   */
  private String statusText;
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * cacheStarted is set as soon as onStart issues the bind and cacheBound once the connection
   * arrives, so a second onStart before the callback does not bind twice; onStop clears both.
   */
  private boolean cacheBound;
  private boolean cacheStarted;
  private AudioCacheService audioCacheService;
  private AudioCacheServiceReceiver cacheReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Holds only the newest sync task; startCacheSync replaces it on every call and onStop cancels
   * whatever it holds.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated in onCreateDialog for the track info dialog and filled in onPrepareDialog;
   * onSaveInstanceState reads its scroll view.
   */
  private View trackInfoView;
  /**
   * Vertical scroll offset of the description in the info dialog. showTrackInfo resets it to 0 for
   * new info, onSaveInstanceState captures it, and onPrepareDialog reapplies it after layout.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo strings carry the dialog's content from setTrackInfo to onPrepareDialog and
   * through recreation via the bundle; a section is shown only when its string is non-empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched; non-null means the progress dialog is in flight. It is saved
   * as a parcelable so a recreated activity resumes the fetch.
   */
  AudioItem gettingTrackInfoItem;
  /**
   * Running fetch task; cancelled when the progress dialog is cancelled and in onDestroy, and
   * cleared by showTrackInfo once results arrive.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Declared volatile so a value written on one thread is seen on others. isNotFailedUrl compares
   * against it, and it is saved and restored under the key LastBad7Html.
   */
  volatile String lastFailedUrl;
  /**
   * True when the track resources need expansion by the playlist manager; it decides whether
   * onStop saves, onRestart reloads and the refresh menu item is kept.
   */
  private boolean playlistExpandable;
  /**
   * Request to play track 0 once both the playlist and the audio service exist; the service
   * connection and refreshAdapter both consume and clear it.
   */
  private boolean autoPlayPending;
  /**
   * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
   */
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh menu item whose action view is expanded while expansion runs; null before the menu is
   * built or when no refresh item is wanted.
   */
  private MenuItem refreshMenuItem;
  /**
   * Remembers that progress should show when the refresh item does not exist yet;
   * onCreateOptionsMenu replays it and the bundle keeps it across recreation.
   */
  private boolean refreshActionPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item or removes it from the menu.
   */
  private boolean needRefreshAction;
  /**
   * True while the info dialog is open; OK and cancel clear it, and onPrepareDialog fills the
   * dialog only while it is set.
   */
  boolean showingTrackInfo;
  /**
   * Playlist shown in the list and handed to the audio service. It is replaced in onCreate, on
   * service connect when the service holds the same playlist, and on loaded or expanded
   * broadcasts, and CacheSyncTask reads it from a worker thread.
   */
  private Playlist playlist;
  private CacheSnapshot itemSource;
  private SeekBar progressBar;
  private TextView currentTimeView;
  private TextView trackTitleView;
  private int toolbarColor;
  /**
   * -1 means the title id has not been looked up yet; onCreate fills it once from ThemeHelper and
   * the share fallbacks pass it back.
   */
  int titleId = -1;
  /**
   * A ringtone request waiting on permissions: the type 1 to 3 and the track position, with -1
   * meaning none. Every decline, denial or completed action resets both to -1.
   */
  private int pendingRequestType = -1;
  private int pendingTrackIndex = -1;
  /**
   * Replaced from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  private int toastFlags = -536870913;
  private int toastDuration = -536870913;
  /**
   * Same pattern as the cache flags: serviceStarted marks a bind already issued and serviceBound a
   * live connection, and onStop clears both when bound.
   */
  private boolean serviceBound = false;
  private boolean serviceStarted = false;
  /**
   * These start false; the ringtone, notification and alarm handlers in onContextItemSelected act
   * only when the matching flag is true.
   */
  private boolean ringtoneSupported = false;
  private boolean notificationSupported = false;
  private boolean alarmSupported = false;
  /**
   * shareEnabled gates the Share context entry and its handler; shareMenuVisible decides whether
   * the toolbar share item stays in the options menu.
   */
  private boolean shareEnabled = true;
  private boolean shareMenuVisible = true;
  /**
   * Toggled on each blink tick so the current time view alternates between visible and invisible.
   */
  private boolean blinkVisible = false;
  /**
   * Handler created with the activity on its thread; showTrackInfo and onPrepareDialog post dialog
   * work through it so that work runs on that thread.
   */
  private final Handler handler = new Handler();
  /**
   * -1 until onCreate reads the display's rotation.
   */
  private int displayRotation = -1;
  /**
   * Track index from the AutoPlayTrack extra, -1 for none. Whichever runs first with both playlist
   * and service present, the service connection or refreshAdapter, uses it and resets it so it
   * plays at most once.
   */
  private int autoPlayTrack = -1;
  /**
   * On connect, adopts the service's playlist when it is the same one, hands over ours when the
   * service has none, and leaves the service alone when it holds a different non-empty playlist;
   * then syncs the cache and runs any pending auto-play.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder is a ServiceBinder whose reference yields the service; the result is checked
      // for null below before any use.
      audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
      serviceBound = true;
      if (playlist != null && audioService != null)
      {
        // An empty service playlist counts as none, so a size of 0 sends control to the branch
        // that hands our playlist over.
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0)
        {
          // Same playlist: our field is replaced by the service's instance so the activity,
          // adapter and service share one object holding the live current index and state.
          if (playlist.isSamePlaylist(servicePlaylist))
          {
            playlist = servicePlaylist;
            audioService.playerType = 2;
            audioService.setActive(true);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          // The service had no usable playlist, so it receives ours; player type 2 is the value
          // this class writes in every place it sets playerType.
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
          audioService.setActive(true);
        }
        // A sync now runs with the audio service present, so playing, streaming and paused states
        // of the current track get reconciled.
        startCacheSync();
        // An explicit AutoPlayTrack wins over autoPlayPending; both are cleared so refreshAdapter
        // does not play the track again.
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
      // Rebuilds the menu so onPrepareOptionsMenu recomputes whether goto_current_track is visible
      // now that the service is known.
      supportInvalidateOptionsMenu();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the flag is cleared; the audioService reference stays until onDestroy sets it to
      // null.
      serviceBound = false;
    }
  };
  /**
   * On connect, points the cache service at its two files, reactivates playback for this playlist,
   * gives the adapter the service and starts a sync.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // These two file names are the ones AudioCacheServiceReceiver matches in a LOADED broadcast
      // before it re-syncs; onStart repeats both calls when the service is already bound.
      audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
      cacheBound = true;
      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.preload("Podcast_1606852418_e3333921d1_cache.dat");
      // Reactivates the audio service only when it is already holding this activity's playlist.
      if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
        audioService.setActive(true);
      }
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCacheSnapshot(audioCacheService);
      }
      // Sync runs from both connection callbacks, so whichever service connects second starts a
      // sync that sees both services.
      startCacheSync();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // On disconnect the adapter loses its cache snapshot; audioCacheService itself is only
      // cleared in onStop.
      cacheBound = false;
      itemSource = null;
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCacheSnapshot(null);
      }
    }
  };
  /**
   * Blink callback for the current time label; it does nothing until the label has been looked up
   * by setCurrentTimeText.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      if (currentTimeView != null)
      {
        TextView view = currentTimeView;
        int visibility;
        // Visibility comes from the flag before it flips, so successive ticks alternate: visible,
        // invisible, visible.
        if (blinkVisible) {
          visibility = View.VISIBLE;
        } else {
          visibility = View.INVISIBLE;
        }
        view.setVisibility(visibility);
        blinkVisible = !blinkVisible;
      }
    }
  });
  /**
   * Polls the service position once per second while playing. Once playback pauses or stops it
   * stops re-posting itself, so it must be posted again to resume.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null && progressBar != null)
      {
        int position = audioService.getPosition();
        // -1 from getPosition means no position; the bar gets -1, which ProgressBar clamps to its
        // minimum, and the label reads 0:00.
        if (position != -1)
        {
          progressBar.setProgress(position);
          setCurrentTimeText(formatTime(position));
        }
        else
        {
          progressBar.setProgress(position);
          setCurrentTimeText("0:00");
        }
        // Re-posting on the bar's own queue ties the loop to that view; onStop sets progressBar to
        // null, which ends the loop at the next tick.
        if (audioService.isPlaying()) {
          progressBar.postDelayed(Podcast_1606852418_e3333921d1.this.progressUpdater, 1000L);
        }
      }
    }
  };
  
  /**
   * Wraps the play intent as a service PendingIntent with flags 0, using the caller's request
   * code; download-and-play hands it to the cache service as the intent to fire when the download
   * finishes.
   */
  static PendingIntent buildServicePendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
  {
    return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
  }
  
  /**
   * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist
   * id, the playlist manager's action prefix, an optional title and a PendingIntent that reloads
   * the playlist file.
   */
  private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
  {
    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
    // Without a playlist the PLAYLIST_ID extra is simply left out; the track index is still sent.
    if (playlist != null) {
      intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
    }
    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606852418_e3333921d1_PlaylistManager.getActionPrefix());
    if (title != null && !title.isEmpty()) {
      intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
    }
    // The load intent names the same JSON file that loadPlaylist and savePlaylist use, so the
    // service can rebuild the playlist from saved state.
    Intent loadIntent = Podcast_1606852418_e3333921d1_PlaylistManager.createLoadIntent(context, "Podcast_1606852418_e3333921d1_playlist.json");
    // The load PendingIntent also gets its own request code from RequestCodes.next(). Play intents
    // built for different tracks then never collapse onto one shared load PendingIntent.
    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
    return intent;
  }
  
  /**
   * Builds the share text: the title with album, artist and date in parentheses, then the uri,
   * wrapped in the listening_to string. For example title Ep 1, album Talks, artist Sam and no
   * date give "Ep 1 (Talks, Sam)" followed by a space and the uri.
   */
  private String formatTrackTitle(AudioItem item)
  {
    String text = "";
    // A null item leaves text empty, but the result is still wrapped in the listening_to string.
    if (item != null)
    {
      String title = item.title;
      if (title != null && title.length() > 0)
      {
        String album = item.album;
        String artist = item.artist;
        String datePublished = item.date;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasDate = datePublished != null && datePublished.length() > 0;
        if (hasAlbum || hasArtist || hasDate)
        {
          // The parenthesised part is only opened when at least one of album, artist or date is
          // present, so a bare title gets no empty brackets.
          String details = title + " (";
          Date date;
          if (hasAlbum)
          {
            details = details + album;
            if (hasArtist) {
              details = details + ", " + artist;
            }
            if (hasDate)
            {
              // The date string is parsed by DateParser and shown as an abbreviated date, preceded
              // by a comma because the album is already in the text.
              date = DateParser.parse(datePublished);
              details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          }
          else if (!hasArtist)
          {
            // With neither album nor artist the date comes first, so no leading comma is added;
            // for example "Ep 1 (" plus the date plus ")".
            if (hasDate)
            {
              date = DateParser.parse(datePublished);
              details = details + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          }
          else
          {
            details = details + artist;
            if (hasDate)
            {
              date = DateParser.parse(datePublished);
              details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          }
          title = details + ")";
        }
        // The title is non-empty on this path, so a single space always separates it from the uri.
        text = (title.length() > 0 ? title + " " : title) + item.uri;
      }
      else
      {
        // Without a title only a non-empty uri is used; otherwise text stays empty.
        String uri = item.uri;
        if (uri != null && uri.length() > 0) {
          text = item.uri;
        }
      }
    }
    // The text is passed as the listening_to argument; a share caller that sees an empty result
    // falls back to the app title instead.
    return getString(R.string.listening_to, text);
  }
  
  /**
   * Second step of a ringtone request, after write settings. It records the request first so the
   * permission callbacks know the track, then either acts at once, explains and asks, or asks
   * straight away for storage write access.
   */
  private void startRingtoneAction(int requestType, int trackIndex)
  {
    this.pendingRequestType = requestType;
    this.pendingTrackIndex = trackIndex;
    // Without the storage permission the request continues in onRequestPermissionsResult, which
    // receives the request type as its request code.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      // When the platform says a rationale is due, the user first sees the explanation dialog;
      // only its positive button goes on to request the permission.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            case DialogInterface.BUTTON_NEGATIVE:
              pendingRequestType = -1;
              pendingTrackIndex = -1;
              return;
            case DialogInterface.BUTTON_POSITIVE:
              // The request type 1, 2 or 3 doubles as the permission request code, which
              // onRequestPermissionsResult maps back to a ringtone type.
              ActivityCompat.requestPermissions(Podcast_1606852418_e3333921d1.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestType);
              return;
            default:
              pendingRequestType = -1;
              pendingTrackIndex = -1;
              return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            pendingRequestType = -1;
            pendingTrackIndex = -1;
          }
        });
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestType);
      return;
    }
    // Permission held: 1 maps to ringtone, 2 to notification, 3 to alarm; any other value does
    // nothing.
    switch (requestType)
    {
    case 1:
      setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2:
      setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3:
      setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
      break;
    default:
      break;
    }
    // The action ran (or was ignored), so the pending pair is cleared to keep onActivityResult
    // from repeating it.
    this.pendingRequestType = -1;
    this.pendingTrackIndex = -1;
  }
  
  /**
   * Asks the playlist manager service to load the saved playlist file, passing maxAge as
   * MAX_AGE_MILLISECS. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
   * and NOT_LOADED triggers an expansion.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.action.LOAD", null, this, Podcast_1606852418_e3333921d1_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606852418_e3333921d1_playlist.json");
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }
  
  /**
   * Finishes a track info fetch: clears the in-flight task and item at once, then posts to the
   * handler to close the progress dialog, fill the fields, reset the scroll and show the info
   * dialog.
   */
  void showTrackInfo(final AudioItem item, final ShoutcastInfo stats)
  {
    trackInfoTask = null;
    gettingTrackInfoItem = null;
    // The dialog work is posted rather than run inline, so it executes on the handler's thread and
    // in order after anything already queued there.
    if (handler != null) {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          removeDialog(DIALOG_GETTING_TRACK_INFO);
          setTrackInfo(item, stats);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          isNotFailedUrl(item.uri);
        }
      });
    }
  }
  
  /**
   * Applies a repeat mode to the service and the playlist and persists its enum name under
   * REPEAT_MODE in the SoundBoardActivity preferences file.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(repeatMode);
    }
    if (this.playlist != null) {
      this.playlist.repeatMode = repeatMode;
    }
    // commit writes synchronously; the stored value is the enum name, such as ALL_TRACKS.
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    // Menu callers pass null, so they change the mode silently; the toolbar button passes text and
    // gets a toast.
    showToast(message);
  }

  /**
   * Unlike setRepeatMode, only the local playlist changes; nothing is sent to the service or
   * stored in preferences.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
  {
    if (this.playlist != null) {
      this.playlist.shuffleMode = shuffleMode;
    }
    showToast(message);
  }

  /**
   * Keeps one Toast and replaces its text, so rapid taps update the visible toast instead of
   * queueing a new one each time.
   */
  private void showToast(String message)
  {
    if (message != null && message.length() > 0 && message != null && message.length() > 0)
    {
      // The toast is created lazily with empty text and short duration the first time a message is
      // shown.
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }
  
  /** Fills the track info fields from the item and, for streams, its listener statistics. */
  private void setTrackInfo(AudioItem item, ShoutcastInfo stats)
  {
    String shoutcastText;
    // Stats count as absent when null or when they are the very instance returned by
    // ShoutcastInfo.empty(); this is a reference comparison.
    if (stats != null && stats != ShoutcastInfo.empty())
    {
      String newline = System.getProperty("line.separator");
      // A non-empty server title is appended after a blank line, so the dialog title reads the
      // item title, an empty line, then the server title.
      this.trackInfoTitle = stats.getServerTitle().length() > 0 ? item.title + newline + newline + stats.getServerTitle() : item.title;
      // Five lines joined by the platform line separator: online or offline (offline when status
      // is 0), current and unique listeners, peak, maximum and bitrate.
      shoutcastText = new StringBuilder()
        .append(getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline)
        .append(getString(R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))).append(newline)
        .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners))).append(newline)
        .append(getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners))).append(newline)
        .append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate))).toString();
    }
    else
    {
      this.trackInfoTitle = item.title;
      shoutcastText = "";
    }
    this.trackInfoShoutcast = shoutcastText;
    // Artist, album and year are set to empty strings here, so onPrepareDialog hides those
    // sections for freshly fetched info.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.description;
  }
  
  /**
   * Both buttons share one click listener, which tells them apart by the which argument; back or
   * an outside tap goes to the cancel listener.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }
  
  /**
   * False for a missing service or an empty file name; otherwise checks that the file exists at
   * the path the cache service gives for it.
   */
  private static boolean isCachedFilePresent(AudioCacheService audioCacheService, String fileName)
  {
    return audioCacheService != null && fileName != null && fileName.length() > 0
      && new File(audioCacheService.getFilePath(fileName)).exists();
  }
  
  /**
   * False for a null url or one equal to lastFailedUrl; while lastFailedUrl is null every non-null
   * url passes.
   */
  private boolean isNotFailedUrl(String url)
  {
    return url != null && !url.equals(this.lastFailedUrl);
  }
  
  /**
   * Thin wrapper so the progress code reads formatTime(position).
   */
  private static String formatTime(int position)
  {
    return TimeFormatter.formatTime(position);
  }
  
  /**
   * First step of a ringtone request when the app cannot write system settings: records the
   * request, then offers to open the system screen. Its result returns through onActivityResult
   * with REQUEST_WRITE_SETTINGS.
   */
  private void requestWriteSettings(int requestType, int trackIndex)
  {
    this.pendingRequestType = requestType;
    this.pendingTrackIndex = trackIndex;
    showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case DialogInterface.BUTTON_NEGATIVE:
          pendingRequestType = -1;
          pendingTrackIndex = -1;
          return;
        case DialogInterface.BUTTON_POSITIVE:
          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
          // The data uri scopes the system screen to this package's own permission toggle.
          intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
          // The pending pair is kept on this path, since onActivityResult needs it to continue
          // after the user returns.
          startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
          return;
        default:
          pendingRequestType = -1;
          pendingTrackIndex = -1;
          return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        pendingRequestType = -1;
        pendingTrackIndex = -1;
      }
    });
  }
  
  /** Hands the loaded playlist to the audio service, keeping the service's current track selected. */
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    // Without a service or a new playlist nothing happens, so the service keeps whatever it had.
    if (this.audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.prepare();
        // When the service holds the very object this activity uses, only the playback state below
        // is copied into the new playlist.
        if (!servicePlaylist.isSameInstance(this.playlist))
        {
          // A service playing a different playlist keeps it; the method returns before handing
          // anything over.
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's current index is trusted only if its item still matches the service's
          // current item; otherwise the item is looked up in the new list by equality, then by
          // uri. Example: index 3 now holds another episode, so indexOf or indexOfUri finds where
          // the playing episode moved.
          int index = servicePlaylist.getCurrentIndex();
          // A missing current item leaves index at -1, which the validity check below skips.
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))
          {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.uri);
              }
            }
            else
            {
              index = -1;
            }
          }
          // An index outside the new playlist leaves its current index as it was.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copies the service's playback state so the context menu, which reads
        // playlist.playbackState, matches the service.
        newPlaylist.playbackState = this.audioService.getPlaybackState();
      }
      // Also reached when the service had no playlist at all, which hands the new one over
      // unconditionally.
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.playerType = 2;
    }
  }
  
  /**
   * Stores the text for instance saving and shows it in the track title view, which is looked up
   * lazily because onStop and playTrack drop the cached reference.
   */
  private void setTrackTitle(String text)
  {
    this.statusText = text;
    // The view is looked up again after it was cleared, so a recreated layout gets the current
    // view.
    if (this.trackTitleView == null) {
      this.trackTitleView = findViewById(R.id.track_title);
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(text);
    }
  }
  
  /**
   * Plays the track at a list position: marks it current in the playlist, hands the playlist to
   * the service and sends the service's play action with the index and any saved resume position.
   */
  private void playTrack(int index)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(index);
    }
    // The item comes from the adapter; with no adapter yet nothing is played even though the
    // playlist index was already changed.
    PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
    AudioItem item;
    if (adapter != null) {
      item = (AudioItem) adapter.getItem(index);
    } else {
      item = null;
    }
    if (item != null && this.audioService != null)
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 2;
      this.audioService.setActive(true);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
      // A resume position is only added when the cache service is bound.
      if (this.audioCacheService != null)
      {
        // Progress of 0 or more is sent as SEEK_TO; a negative value means none stored and the
        // extra is left out, so playback starts at the beginning.
        int progress = this.audioCacheService.getProgress(item.uri);
        if (progress >= 0) {
          intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
        }
      }
      startService(intent);
      this.trackTitleView = null;
      // When not yet bound, binds with the same intent and marks serviceStarted so onStart does
      // not issue a second bind.
      if (!this.serviceBound)
      {
        this.serviceStarted = true;
        bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
      }
    }
  }
  
  /**
   * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound after checking,
   * in this order, storage, playlist, index, item, live stream and telephony; each failed check
   * shows its own toast and stops.
   */
  private void setRingtone(int trackIndex, int ringtoneType)
  {
    if (isExternalStorageMounted())
    {
      if (this.playlist != null)
      {
        AudioItem item;
        if (this.playlist.isValidIndex(trackIndex)) {
          item = this.playlist.getItem(trackIndex);
        } else {
          item = null;
        }
        if (item != null)
        {
          // Live streams cannot be set; the toast names the requested sound type.
          if (item.isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
          }
          // Only the ringtone type needs telephony; a device reporting PHONE_TYPE_NONE can still
          // set notification and alarm sounds.
          if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          // The service receives the item itself, the playlist's folder and the type; its result
          // comes back as a RINGTONE_SET or ERROR broadcast.
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
          intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(intent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    // Reached only when external storage is not mounted.
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
  }
  
  private static Playlist.RepeatMode getDefaultRepeatMode()
  {
    return Playlist.RepeatMode.OFF;
  }
  
  /**
   * Maps the three RingtoneManager types to display names; every caller in this class passes one
   * of those three, and any other value throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    int resId;
    if (ringtoneType != RingtoneManager.TYPE_ALARM)
    {
      switch (ringtoneType)
      {
      case RingtoneManager.TYPE_RINGTONE:
        resId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        resId = R.string.notification_sound;
        break;
      default:
        // Example message for an unknown type 7: "Invalid type: 7".
        throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
      }
    }
    else
    {
      resId = R.string.alarm_sound;
    }
    return getString(resId);
  }
  
  /**
   * Yields "podcast_event".
   */
  private static String getEventName()
  {
    return "Podcast".toLowerCase() + "_event";
  }
  
  /**
   * Starts a fresh expansion: a new playlist with the fixed id is published as the manager's
   * current one, then EXPAND is sent with the four resource arrays and the file name. The manager
   * answers with PLAYLIST_EXPANDED or an ERROR broadcast.
   */
  private void startPlaylistExpand()
  {
    Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1606852418_e3333921d1_PlaylistManager.class);
    Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
    // Same id string as the playlist onCreate builds from resources, so both paths produce
    // playlists with one identity.
    expander.id = "Podcast_1606852418_e3333921d1/podcast_playlist_43";
    expander.source = Playlist.PlaylistSource.MANUAL;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1_Episode";
    Podcast_1606852418_e3333921d1_PlaylistManager.setCurrentPlaylist(expander.build());
    // The four arrays are index-aligned per track: files, titles, descriptions and track types.
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606852418_e3333921d1_track_files);
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606852418_e3333921d1_track_titles);
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606852418_e3333921d1_track_descriptions);
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606852418_e3333921d1_track_types);
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606852418_e3333921d1_playlist.json");
    // Asks the manager to save the result to the JSON file after expanding, so the next start can
    // load it.
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    // Shows the refresh progress; PLAYLIST_EXPANDED or an ERROR_EXPANDING status collapses it
    // again.
    showRefreshAction();
  }
  
  /**
   * Creates or updates the list adapter, restores the saved scroll position, then performs any
   * pending auto-play once the service is available.
   */
  private void refreshAdapter()
  {
    if (this.recyclerView == null) {
      return;
    }
    // The first call creates the adapter with the current playlist, the cache service (possibly
    // still null) and the row layout; later calls only swap in the playlist and cache.
    if (this.recyclerView.getAdapter() == null)
    {
      this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1606852418_e3333921d1));
    }
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
      if (adapter != null)
      {
        adapter.setPlaylist(this.playlist);
        if (this.audioCacheService != null) {
          adapter.setCacheSnapshot(this.audioCacheService);
        }
      }
    }
    // Scroll restores on every refresh, so a reload keeps the row that saveScrollPosition
    // recorded.
    restoreScrollPosition();
    if (this.playlist != null && this.audioService != null)
    {
      if (this.autoPlayTrack >= 0)
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        // Auto-play starts when the service is stopped, or when it is paused on a different
        // playlist. The check reads as isStopped() || (isPaused() && !samePlaylist).
        if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
          playTrack(this.autoPlayTrack);
        }
        // The request is cleared even when playback did not start, for example when the service is
        // already playing this playlist, so it is used at most once.
        this.autoPlayTrack = -1;
      }
      else
      {
        // Nothing pending: return here so autoPlayPending is left as is.
        if (!this.autoPlayPending) {
          return;
        }
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
          playTrack(0);
        }
      }
      this.autoPlayPending = false;
    }
  }
  
  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    if (shuffleMode == null)
    {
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
  
  /**
   * Scrolls to the listIndex that saveScrollPosition stored, or to row 0 when none is stored.
   */
  private void restoreScrollPosition()
  {
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null)
    {
      int position = preferences.getInt("listIndex", 0);
      if (this.layoutManager != null) {
        this.layoutManager.scrollToPosition(position);
      }
    }
  }
  
  private void setCurrentTimeText(String text)
  {
    if (this.currentTimeView == null) {
      this.currentTimeView = findViewById(R.id.time_current);
    }
    if (this.currentTimeView != null) {
      this.currentTimeView.setText(text);
    }
  }
  
  /**
   * Stores the first fully visible row, the playback state name and the current track index in
   * this activity's preferences; it runs on each pause and before a refresh.
   */
  private void saveScrollPosition()
  {
    if (this.layoutManager != null)
    {
      int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      // -1 means no row is fully visible, for example an empty list, so 0 is stored instead.
      if (position == -1) {
        position = 0;
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", position);
          if (this.playlist != null)
          {
            // Stored as the enum name, such as Playing; the current track is -1 when none is
            // selected.
            editor.putString("playerState", this.playlist.playbackState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }
  
  /**
   * True when the service is bound and holds the same playlist as this activity; the playback
   * state itself is not checked.
   */
  private boolean isCurrentPlaylistPlaying()
  {
    return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
  }
  
  /**
   * Before API 23 (M) writing settings needs no runtime grant, so the answer is true.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }
  
  /**
   * Each call starts a new task; execute() queues it on AsyncTask's shared serial executor, so
   * overlapping syncs run one after another.
   */
  private void startCacheSync()
  {
    this.cacheSyncTask = new CacheSyncTask();
    if (this.cacheSyncTask != null) {
      this.cacheSyncTask.execute(new Void[0]);
    }
  }
  
  /**
   * A missing TelephonyManager counts as telephony present; only a reported PHONE_TYPE_NONE means
   * no telephony.
   */
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }
  
  /**
   * "mounted" is the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }
  
  private void showRefreshAction()
  {
    boolean pending;
    if (this.refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(this.refreshMenuItem);
      pending = false;
    }
    else
    {
      // The menu is not ready yet; start the progress once it is created.
      pending = true;
    }
    this.refreshActionPending = pending;
  }
  
  /**
   * Clearing the pending flag too keeps a later onCreateOptionsMenu from restarting the progress.
   */
  private void hideRefreshAction()
  {
    if (this.refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(this.refreshMenuItem);
    }
    this.refreshActionPending = false;
  }
  
  /**
   * Saves the current playlist to the JSON file through the playlist manager service; the playlist
   * travels through the manager's static current playlist, not through the intent.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.action.SAVE", null, this, Podcast_1606852418_e3333921d1_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606852418_e3333921d1_playlist.json");
    // Published before startService so the manager finds it when it handles SAVE.
    Podcast_1606852418_e3333921d1_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }
  
  /**
   * Opens the episode screen for a tapped row; the intent carries only TRACK_INDEX, so the
   * playlist is published through setCurrentPlaylist first.
   */
  @Override
  public final void onEpisodeClick(int position)
  {
    // Negative positions are ignored.
    if (position < 0) {
      return;
    }
    Intent intent = new Intent(this, Podcast_1606852418_e3333921d1_Episode.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("TRACK_INDEX", position);
    // CLEAR_TOP brings an existing episode activity in the task to the front instead of stacking
    // another.
    Podcast_1606852418_e3333921d1_PlaylistManager.setCurrentPlaylist(this.playlist);
    AdManager.launch(this, new ActivityLaunchRequest(this, intent));
  }
  
  /**
   * Builds a track's context menu from its cache status and the service state; every entry's item
   * id is the position, and entries other than Track info and Share need a bound cache service.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int position)
  {
    // Invalid positions and a missing playlist get no menu entries at all.
    if (this.playlist != null && this.playlist.isValidIndex(position))
    {
      AudioItem item = this.playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Without the cache service, only Track info and the optional Share entry are added.
      if (this.audioCacheService != null)
      {
        boolean isCurrent = true;
        // Remote, non-local and not yet cached tracks get download and stream choices; local or
        // cached tracks get the plain play controls in the else branch.
        if (item != null && item.isRemote() && !item.isLocalFile() && !this.audioCacheService.isCached(item.uri))
        {
          if (downloadOptionsEnabled)
          {
            String uri = item.uri;
            CacheItem.CacheState status;
            boolean canDownload;
            // Download is offered unless the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
            // Example: STREAMING allows Download but not Download and play.
            if (this.audioCacheService != null && (status = this.audioCacheService.getStatus(uri)) != CacheItem.CacheState.QUEUED
              && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED
              && status != CacheItem.CacheState.PLAYING) {
              canDownload = true;
            } else {
              canDownload = false;
            }
            if (canDownload)
            {
              // Download and play is left out while the track is streaming, so only the plain
              // download entry appears then.
              if (this.audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                menu.add(GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
              }
              menu.add(GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
            }
          }
          String uri = item.uri;
          // Cancel download appears only while the track is downloading.
          if (this.audioCacheService != null && this.audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING) {
            menu.add(GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
          }
          String streamUri = item.uri;
          CacheItem.CacheState status;
          boolean canStream;
          // Stream is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED or PLAYING;
          // a QUEUED track, for example, can be streamed but not downloaded again.
          if (this.audioCacheService != null && (status = this.audioCacheService.getStatus(streamUri)) != CacheItem.CacheState.STREAMING
            && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED
            && status != CacheItem.CacheState.PLAYING) {
            canStream = true;
          } else {
            canStream = false;
          }
          if (canStream) {
            menu.add(GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
          }
          // isCurrent needs the service to hold this playlist and the position to be its current
          // index; true therefore also proves audioService is non-null for the calls below.
          if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
            isCurrent = false;
          }
          if (isCurrent && this.audioService.isPlaying()) {
            menu.add(GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
          }
          // Stop appears for the current track while playing or paused, and Rewind only when its
          // position is past 0.
          if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused()))
          {
            menu.add(GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
            if (this.audioService != null && this.audioService.getPosition() > 0) {
              menu.add(GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
            }
          }
          else if (this.audioCacheService.getProgress(item.uri) > 0)
          {
            // Not current: Rewind appears when the cache holds a saved position above 0.
            menu.add(GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
          }
        }
        else
        {
          // Same isCurrent test as the remote branch.
          if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
            isCurrent = false;
          }
          // This branch reads playlist.playbackState, which syncServicePlaylist copies from the
          // service, instead of asking the service.
          AudioService.PlaybackState state = this.playlist.playbackState;
          if (!isCurrent || state != AudioService.PlaybackState.Playing) {
            menu.add(GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
          }
          // For the current track: Pause while Playing or Preparing, Stop in any state but
          // Stopped, and Rewind when the service position is past 0.
          if (isCurrent)
          {
            if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
              menu.add(GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
            }
            if (state != AudioService.PlaybackState.Stopped) {
              menu.add(GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
            }
            if (this.audioService != null && this.audioService.getPosition() > 0) {
              menu.add(GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
            }
          }
          else if (this.audioCacheService.getProgress(item.uri) > 0)
          {
            menu.add(GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
          }
          // Delete appears only for tracks that have a cached file.
          if (item != null && this.audioCacheService.isCached(item.uri)) {
            menu.add(GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
          }
        }
      }
      // Track info and, when sharing is enabled, Share are added for every valid position.
      menu.add(GROUP_TRACK_INFO, position, 0, R.string.track_info_dialog_title);
      if (this.shareEnabled) {
        menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Podcast_1606852418_e3333921d1_activity_title);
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
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  /**
   * Delegates to the shared checker with the "material" key.
   */
  @Override
  protected boolean isParentReachable()
  {
    return themeChecker.isReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  /**
   * Returning from the system write-settings screen: the permission is read directly instead of
   * relying on resultCode, and a granted request continues into the storage permission step.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == REQUEST_WRITE_SETTINGS)
    {
      // Both pending values must be set; a cleared pair (for example after recreation) does
      // nothing.
      if (canWriteSettings())
      {
        if (this.pendingRequestType != -1 && this.pendingTrackIndex != -1) {
          startRingtoneAction(this.pendingRequestType, this.pendingTrackIndex);
        }
      }
      else
      {
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  /**
   * Handles the player buttons: play, pause and stop go to the service; previous and next go to
   * the service only while it holds this playlist, otherwise they move the local selection;
   * shuffle toggles and repeat cycles.
   */
  @Override
  public void onClick(View view)
  {
    if (view == null) {
      return;
    }
    int id = view.getId();
    // Play does nothing before the service connects; afterwards it hands over the playlist and
    // plays its current index.
    if (id == R.id.play)
    {
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.playerType = 2;
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        // Without a playlist the index is 0; with one it is the current index, which may be -1
        // when none is selected.
        intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
        startService(intent);
        getEventName();
        getActivityTitleForAnalytics();
      }
    }
    else if (id == R.id.pause)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (id == R.id.stop)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (id == R.id.prev)
    {
      // While the service holds this playlist, previous is its action; otherwise only the local
      // selection moves and the list redraws.
      if (isCurrentPlaylistPlaying())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        return;
      }
      // Without a playlist the user gets the no-playlist toast.
      if (this.playlist != null)
      {
        this.playlist.previous();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.next)
    {
      if (isCurrentPlaylistPlaying())
      {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.indicator_shuffle)
    {
      // SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, each with its own toast.
      if ((this.playlist != null ? this.playlist.shuffleMode : getShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL)
      {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
        return;
      }
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
    }
    else if (id == R.id.indicator_repeat)
    {
      // A null repeat mode counts as OFF, so the cycle is OFF to ONE_TRACK to ALL_TRACKS and back
      // to OFF.
      Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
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
      default:
        break;
      }
    }
  }
  
  /**
   * Dispatches a context menu choice; the group id picks the action and the item id is the track
   * position set in onCreateTrackContextMenu.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // Items with id -1 did not come from the track menu and go to the superclass.
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    // Track info only records the item and shows the progress dialog; onPrepareDialog for that
    // dialog starts the actual fetch.
    if (groupId == GROUP_TRACK_INFO)
    {
      if (this.playlist != null)
      {
        AudioItem track = this.playlist.getItem(itemId);
        if (track != null)
        {
          this.gettingTrackInfoItem = track;
          showDialog(DIALOG_GETTING_TRACK_INFO);
        }
      }
      return true;
    }
    switch (groupId)
    {
    // Ringtone actions check write-settings first; with it granted they go to the storage
    // permission step, otherwise to the system settings prompt with the same request type.
    case GROUP_RINGTONE:
      if (this.ringtoneSupported)
      {
        if (canWriteSettings()) {
          startRingtoneAction(1, itemId);
        } else {
          requestWriteSettings(1, itemId);
        }
      }
      break;
    case GROUP_NOTIFICATION:
      if (this.notificationSupported)
      {
        if (canWriteSettings()) {
          startRingtoneAction(2, itemId);
        } else {
          requestWriteSettings(2, itemId);
        }
      }
      break;
    case GROUP_ALARM:
      if (this.alarmSupported)
      {
        if (canWriteSettings()) {
          startRingtoneAction(3, itemId);
        } else {
          requestWriteSettings(3, itemId);
        }
      }
      break;
    // Share sends plain text through a chooser-less ACTION_SEND; a null item or playlist gives a
    // toast and nothing is sent.
    case GROUP_SHARE:
      if (this.shareEnabled)
      {
        Intent intent = null;
        if (this.playlist != null)
        {
          AudioItem track = this.playlist.getItem(itemId);
          if (track != null)
          {
            String text = formatTrackTitle(track);
            // An empty track text falls back to listening_to with the app title looked up from
            // titleId.
            String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId)) : text;
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
        if (intent != null) {
          startActivity(intent);
        }
      }
      break;
    // Download and play applies only to remote tracks that are not live streams.
    case GROUP_DOWNLOAD_AND_PLAY:
      if (this.playlist != null)
      {
        AudioItem track = this.playlist.getItem(itemId);
        if (track != null && track.isRemote() && !track.isLiveStream())
        {
          // The request code comes fresh from RequestCodes.next() for each request. PendingIntents
          // with the same request code and an equal intent share one instance, and flags 0 keep
          // the old extras, so a second download-and-play on another track would otherwise start
          // the first track's index.
          int requestCode = RequestCodes.next();
          PendingIntent playIntent = buildServicePendingIntent(this, this.playlist, itemId, track.title, requestCode);
          if (playIntent != null)
          {
            if (this.audioCacheService != null)
            {
              // With the cache service bound, the download starts directly with the play
              // PendingIntent to fire afterwards.
              this.audioCacheService.startDownload(track.uri, false, true, playIntent);
            }
            else
            {
              // Unbound: a DOWNLOAD intent to the cache service carries the uri, AUTOPLAY true and
              // the same play PendingIntent.
              Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", track.uri);
              downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
              downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", playIntent);
              startService(downloadIntent);
            }
            getEventName();
            getActivityTitleForAnalytics();
          }
          else
          {
            // Reached only when no PendingIntent could be built.
            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
      }
      break;
    // Plain download: same remote and non-live checks, with AUTOPLAY false on the intent path.
    case GROUP_DOWNLOAD:
      if (this.playlist != null)
      {
        AudioItem track = this.playlist.getItem(itemId);
        if (track != null && track.isRemote() && !track.isLiveStream())
        {
          if (this.audioCacheService == null)
          {
            Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", track.uri);
            downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
            startService(downloadIntent);
          }
          else
          {
            this.audioCacheService.startDownload(track.uri, false);
          }
        }
      }
      break;
    case GROUP_CANCEL_DOWNLOAD:
      if (this.playlist != null && this.audioCacheService != null)
      {
        AudioItem track = this.playlist.getItem(itemId);
        if (track != null) {
          this.audioCacheService.cancelDownload(track.uri);
        }
      }
      break;
    // Stream and Play both go through playTrack with the position.
    case GROUP_STREAM:
    case GROUP_PLAY:
      playTrack(itemId);
      getEventName();
      getActivityTitleForAnalytics();
      break;
    // Pause and Stop act only when the service holds this playlist and the position is its current
    // track.
    case GROUP_PAUSE:
      if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
      {
        this.audioService.playerType = 2;
        this.audioService.setActive(true);
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      break;
    case GROUP_STOP:
      if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
      {
        this.audioService.playerType = 2;
        this.audioService.setActive(true);
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      break;
    // Rewind on the current track seeks the service to 0 and zeroes the stored progress; on any
    // other track it only zeroes the stored progress, which needs the cache service.
    case GROUP_REWIND:
      if (this.audioService != null && this.playlist != null)
      {
        boolean rewound = false;
        // Example: the track being played at position 4 seeks to 0; another track only gets its
        // saved position reset so its next play starts from the top.
        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
        {
          this.audioService.playerType = 2;
          this.audioService.setActive(true);
          this.audioService.seekTo(0);
          if (this.audioCacheService != null) {
            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
          }
          rewound = true;
        }
        else if (this.audioCacheService != null)
        {
          this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
          rewound = true;
        }
        // The list redraws only when something was reset.
        if (rewound)
        {
          RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      break;
    // Delete goes straight to the bound cache service, or through a DELETE intent to the service
    // when unbound.
    case GROUP_DELETE:
      if (this.playlist != null)
      {
        AudioItem track = this.playlist.getItem(itemId);
        if (track != null)
        {
          if (this.audioCacheService == null)
          {
            Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", track.uri);
            startService(deleteIntent);
          }
          else
          {
            this.audioCacheService.deleteCache(track.uri);
          }
        }
      }
      break;
    default:
      return super.onContextItemSelected(item);
    }
    return true;
  }
  
  /**
   * Sets up the list, restores track info and status state, reads the auto-play extra, then gets a
   * playlist either from the playlist manager (expandable tracks) or directly from resource
   * arrays.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Podcast_1606852418_e3333921d1_activity_title);
    this.recyclerView = findViewById(R.id.recycler);
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    // The title id is looked up only once per instance.
    if (this.titleId == -1) {
      this.titleId = ThemeHelper.getTitleId(this);
    }
    boolean restoringTrackInfo;
    // restoringTrackInfo becomes true when the info dialog was open or a fetch was still running
    // at save time.
    if (bundle != null)
    {
      restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;
      // Restored under the key LastBad7Html, the same key onSaveInstanceState writes.
      this.lastFailedUrl = bundle.getString("LastBad7Html");
      this.gettingTrackInfoItem = bundle.getParcelable("GettingTrackInfo");
      if (this.gettingTrackInfoItem != null) {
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
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.refreshActionPending = bundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    Intent intent = getIntent();
    if (intent != null)
    {
      // -1 when the extra is absent; consumed later by the service connection or refreshAdapter.
      this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    this.autoPlayPending = false;
    // Nothing is requested while the manager is already loading; its broadcast will deliver the
    // playlist instead.
    if (!Podcast_1606852418_e3333921d1_PlaylistManager.isLoading(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606852418_e3333921d1_track_types, R.array.Podcast_1606852418_e3333921d1_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // A normal start passes DAY_IN_MILLIS (86,400,000 ms) as the maximum age; while restoring
        // track info it passes 0.
        loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
      }
      else
      {
        // Non-expandable tracks build the playlist in place from the four resource arrays, with no
        // service round trip.
        Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
        expander.id = "Podcast_1606852418_e3333921d1/podcast_playlist_43";
        Playlist.PlaylistBuilder tracks = expander.fromResources(this,
          R.array.Podcast_1606852418_e3333921d1_track_files,
          R.array.Podcast_1606852418_e3333921d1_track_titles,
          R.array.Podcast_1606852418_e3333921d1_track_descriptions,
          R.array.Podcast_1606852418_e3333921d1_track_types);
        tracks.source = Playlist.PlaylistSource.MANUAL;
        tracks.shuffleMode = getShuffleMode();
        tracks.repeatMode = Playlist.RepeatMode.OFF;
        tracks.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1_Episode";
        this.playlist = tracks.build();
        refreshAdapter();
      }
    }
    else
    {
      if (bundle == null) {
        // On a fresh start during a load both flags are computed from the resources; with a bundle
        // the restored values stand.
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606852418_e3333921d1_track_types, R.array.Podcast_1606852418_e3333921d1_track_files);
      }
      // An expansion already running shows the refresh progress again.
      if (Podcast_1606852418_e3333921d1_PlaylistManager.isExpanding(this)) {
        showRefreshAction();
      }
    }
    // Volume keys on this screen control the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    findViewById(R.id.contentAdLayout);
    AdManager.refresh();
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      this.displayRotation = display.getRotation();
    }
  }
  
  /**
   * Creates the two managed dialogs; showDialog reuses a created dialog until removeDialog, and
   * onPrepareDialog runs before every show.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case DIALOG_TRACK_INFO:
      // The info view is inflated here once per dialog instance and kept so onPrepareDialog and
      // onSaveInstanceState can reach it.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          // OK and cancel both clear showingTrackInfo so a recreated activity does not reopen the
          // dialog.
          showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          showingTrackInfo = false;
        }
      }).create();
      break;
    case DIALOG_GETTING_TRACK_INFO:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          // Cancelling stops the task with interruption and removes the dialog, so the next
          // request creates a fresh one and onPrepareDialog starts a new fetch.
          if (trackInfoTask != null)
          {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
            gettingTrackInfoItem = null;
            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
   * Inflates the options menu, then keeps or removes the share and refresh items according to the
   * flags.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
    // When share is visible it is pinned as an action with the share icon; otherwise it is removed
    // from the menu.
    if (this.shareMenuVisible)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    // The refresh item is kept only while needRefreshAction is set, and a progress request made
    // before the menu existed is replayed now.
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      // showRefreshAction expands the item and clears the pending flag.
      if (this.refreshActionPending) {
        showRefreshAction();
      }
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menuInflater, menu, true);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    findViewById(R.id.contentAdLayout);
    AdManager.refresh();
  }
  
  /**
   * Cancels any running info fetch so its result is not delivered to this instance, then drops the
   * service reference.
   */
  @Override
  public void onDestroy()
  {
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.gettingTrackInfoItem = null;
    this.audioService = null;
    super.onDestroy();
  }
  
  /**
   * Handles the toolbar and overflow items; repeat and shuffle items without a playlist fall
   * through to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // Opens the episode for the current index only when the service holds this playlist and an
    // index is set; otherwise the no-current-track toast is shown.
    case R.id.goto_current_track:
      if (this.playlist != null && this.audioService != null)
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        int currentIndex = this.playlist.getCurrentIndex();
        if (samePlaylist && currentIndex != -1)
        {
          Intent intent = new Intent(this, Podcast_1606852418_e3333921d1_Episode.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("TRACK_INDEX", currentIndex);
          Podcast_1606852418_e3333921d1_PlaylistManager.setCurrentPlaylist(this.playlist);
          startActivity(intent);
          return true;
        }
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      return true;
    case R.id.preferences:
      startActivity(new Intent(this, PodcastPreferences.class));
      return true;
    // Saves the scroll position first so the refreshed list can return to the same row.
    case R.id.refresh:
      saveScrollPosition();
      startPlaylistExpand();
      getEventName();
      getActivityTitleForAnalytics();
      return true;
    // Menu-driven repeat and shuffle changes pass a null message, so no toast is shown.
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        return true;
      }
      break;
    case R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        return true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        return true;
      }
      break;
    // Share text comes from the service when it has a track, else from the playlist's current
    // item, else from the app title.
    case R.id.share:
      String text = "";
      if (this.audioService != null && this.audioService.hasTrack())
      {
        String nowPlaying = this.audioService.getNowPlayingText();
        // A now-playing text equal to the no_track string is skipped, so the text is only the uri
        // in that case.
        if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
          text = getString(R.string.listening_to, nowPlaying);
        }
        // The current uri is appended after a space when text already exists; for example
        // listening_to with the now-playing text, then a space and the uri.
        AudioItem currentItem = this.audioService.getCurrentItem();
        if (currentItem != null)
        {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + currentItem.uri;
        }
      }
      else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
      {
        text = formatTrackTitle(this.playlist.getCurrentItem());
      }
      // Empty text falls back to listening_to with the app title.
      String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId)) : text;
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
      startActivity(shareIntent);
      return true;
    case R.id.shuffle_mode_off:
      {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (this.playlist != null)
        {
          setShuffleMode(shuffleMode, null);
          return true;
        }
        break;
      }
    case R.id.shuffle_mode_on:
      {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        if (this.playlist != null)
        {
          setShuffleMode(shuffleMode, null);
          return true;
        }
        break;
      }
    // Stop from the menu sends the service's stop action and reports the item handled even without
    // a service.
    case R.id.stop:
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      return true;
    default:
      break;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Saves the scroll position on every pause and clears retainingInstance.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    saveScrollPosition();
    this.retainingInstance = false;
  }
  
  /**
   * Fills the info dialog from the trackInfo fields, or for the progress dialog starts the fetch
   * that fits the item.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO)
    {
      // Only an open dialog with an inflated view is filled.
      if (this.showingTrackInfo && this.trackInfoView != null)
      {
        TextView titleText = this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          // An empty or null title shows track_has_no_title.
          titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = this.trackInfoView.findViewById(R.id.artist_text);
        // Each of the five sections follows one rule: heading, divider and text visible with the
        // value when non-empty, otherwise all three GONE.
        if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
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
        if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // Description is the last section, so returning after it skips nothing.
            final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Scrolling is posted so it runs after the new text is laid out; before layout the
              // scroll range may not reach the saved offset.
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
            return;
          }
        }
        else
        {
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
    }
    else if (id == DIALOG_GETTING_TRACK_INFO)
    {
      // Live streams fetch listener statistics unless their uri equals lastFailedUrl; in that case
      // the dialog opens at once with empty stats. Assets read metadata from the packaged file,
      // and other items go through a URL task.
      final AudioItem item = this.gettingTrackInfoItem;
      // A null item means nothing to fetch, handled by posting the error runnable at the end.
      if (item != null)
      {
        if (item.isLiveStream())
        {
          if (isNotFailedUrl(item.uri))
          {
            this.gettingTrackInfoItem = item;
            LiveStreamInfoTask statsTask = new LiveStreamInfoTask(new Podcast_1606852418_e3333921d1_ShoutcastInfoListener(this, item));
            this.trackInfoTask = statsTask;
            statsTask.execute(new String[] { item.uri });
            return;
          }
          showTrackInfo(item, ShoutcastInfo.empty());
          return;
        }
        this.gettingTrackInfoItem = item;
        TrackInfoCallback metadataListener = new Podcast_1606852418_e3333921d1_TrackInfoCallback(this, item);
        // Assets are opened from the app package; a playlist folder prefixes the path.
        if (item.isAsset())
        {
          AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
          this.trackInfoTask = assetTask;
          try
          {
            String uri = item.uri;
            String folder = this.playlist != null ? this.playlist.folder : null;
            // Example: folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3"; an empty or null
            // folder opens the uri as is.
            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          }
          catch (IOException e)
          {
            // When the asset cannot be opened, the fetch state is cleared and the empty-info
            // runnable is posted instead.
            e.printStackTrace();
            this.trackInfoTask = null;
            this.gettingTrackInfoItem = null;
            if (this.handler != null) {
              this.handler.post(new Podcast_1606852418_e3333921d1_EmptyTrackInfoRunnable(this, item));
            }
            return;
          }
        }
        // Remaining items, remote and not live, read their metadata through a task given the uri.
        StreamInfoTask urlTask = new StreamInfoTask(metadataListener);
        this.trackInfoTask = urlTask;
        urlTask.execute(new String[] { item.uri });
        return;
      }
      // Posted through the handler like the other results.
      if (this.handler != null) {
        this.handler.post(new Podcast_1606852418_e3333921d1_TrackInfoErrorRunnable(this));
      }
    }
  }
  
  /**
   * goto_current_track is visible only when the service holds this playlist and a current index is
   * set, the same test onOptionsItemSelected uses.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem item = menu.findItem(R.id.goto_current_track);
    if (item != null)
    {
      Playlist current = this.playlist;
      boolean visible = false;
      if (current != null && this.audioService != null)
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        int currentIndex = this.playlist.getCurrentIndex();
        if (samePlaylist && currentIndex != -1) {
          visible = true;
        }
      }
      item.setVisible(visible);
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Answers the storage request made in startRingtoneAction; codes 1 to 3 map to the three sound
   * types, and a denied or empty result does nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 1:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    // The pending request is cleared for every code, including those passed to the superclass.
    this.pendingRequestType = -1;
    this.pendingTrackIndex = -1;
  }
  
  /**
   * For expandable playlists only, re-reads the manager's saved status: EXPANDED starts a fresh
   * expansion, SAVED reloads with a one-day maximum age, and any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      AdManager.onActivityRestart();
      PlaylistStatus status = Podcast_1606852418_e3333921d1_PlaylistManager.readStatus(this);
      // Example: after a save the status is SAVED and loadPlaylist(DAY_IN_MILLIS) runs.
      if (status == PlaylistStatus.EXPANDED)
      {
        startPlaylistExpand();
        return;
      }
      if (status == PlaylistStatus.SAVED) {
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
  
  /**
   * Marks that the activity is being retained across a configuration change; onPause resets the
   * flag.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    this.retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  /**
   * Saves every value onCreate restores, under the same keys.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    if (this.gettingTrackInfoItem != null) {
      bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
    }
    bundle.putString("LastBad7Html", this.lastFailedUrl);
    bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The scroll offset is captured only while the dialog is showing; otherwise no key is written
    // and onCreate reads the default 0.
    if (this.showingTrackInfo && this.trackInfoView != null)
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    // Null strings are stored too, so onCreate gets null back for fields never set.
    bundle.putString("TrackInfoTitle", this.trackInfoTitle);
    bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    bundle.putString("TrackInfoArtist", this.trackInfoArtist);
    bundle.putString("TrackInfoYear", this.trackInfoYear);
    bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", this.trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", this.refreshActionPending);
    bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    bundle.putString("StatusText", this.statusText);
  }
  
  /**
   * Re-reads the player type, binds both services when not already bound or binding, and registers
   * each receiver that is not yet registered.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    // Read from preferences on every start.
    this.playerType = PodcastPreferences.getPlayerType(this);
    // The audio service is only bound, not started, so BIND_AUTO_CREATE is what creates it.
    if (!this.serviceBound && !this.serviceStarted)
    {
      this.serviceStarted = true;
      Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
      bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
    }
    // The cache service is started and then bound, so it keeps running after onStop unbinds it.
    if (!this.cacheBound && !this.cacheStarted)
    {
      this.cacheStarted = true;
      Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      startService(intent);
      bindService(intent, this.cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
    }
    else if (this.cacheBound && this.audioCacheService != null)
    {
      // Already bound: the two cache files are selected again, as in the connection callback.
      this.audioCacheService.selectFile("audio_cache.dat");
      this.audioCacheService.preload("Podcast_1606852418_e3333921d1_cache.dat");
    }
    // Each receiver is registered only when its field is null; onStop unregisters it and sets the
    // field back to null.
    if (this.cacheReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
      // All four filters add the DEFAULT category and are registered with LocalBroadcastManager,
      // which delivers only within this process.
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.cacheReceiver = new AudioCacheServiceReceiver();
      if (this.cacheReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.cacheReceiver, filter);
      }
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
      }
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.ringtoneReceiver = new SetRingtoneReceiver();
      if (this.ringtoneReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
      }
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.playlistReceiver = new PlaylistManagerReceiver();
      if (this.playlistReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
      }
    }
  }
  
  /**
   * Order matters: the adapter drops the cache reference and requestSave receives the service while
   * it is still bound, and only then is it unbound. The started flags are reset so the next
   * onStart binds again.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    // The playlist is saved only when expandable and the manager is not already saving it.
    if (this.playlistExpandable && !Podcast_1606852418_e3333921d1_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }
    // The sync loop checks isCancelled() per item, so cancelling stops it before the next track is
    // processed.
    if (this.cacheSyncTask != null)
    {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    // serviceStarted is reset with serviceBound, so the next onStart binds again.
    if (this.serviceBound)
    {
      unbindService(this.audioServiceConnection);
      this.serviceBound = false;
      this.serviceStarted = false;
    }
    PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
    if (adapter != null) {
      adapter.setCacheSnapshot(null);
    }
    AudioCacheService.requestSave(this, this.audioCacheService);
    if (this.cacheBound)
    {
      unbindService(this.cacheServiceConnection);
      this.cacheBound = false;
      this.cacheStarted = false;
      this.audioCacheService = null;
    }
    if (this.cacheReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
      this.cacheReceiver = null;
    }
    if (this.audioServiceReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    // Cached views are dropped, ending the progress loop and forcing a fresh lookup on return, and
    // the refresh progress is collapsed.
    this.trackTitleView = null;
    this.progressBar = null;
    hideRefreshAction();
  }
  
  /**
   * A swatch of -1 is ignored and the previous toolbar color kept.
   */
  @Override
  protected void onToolbarSwatchReady(int swatchColor, int titleColor)
  {
    if (swatchColor != -1) {
      this.toolbarColor = swatchColor;
    }
  }
  
  @Override
  protected void onUserLeaveHint() {}
  
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }
  
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
  
  /**
   * Applies playlist manager results: LOADED and EXPANDED replace the playlist and push it to the
   * service, NOT_LOADED starts an expansion, and an ERROR carrying ERROR_EXPANDING hides the
   * progress.
   */
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      boolean loaded = "com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
      // updateService is decided against the old playlist, before it is replaced.
      boolean updateService = true;
      if (loaded)
      {
        // False when there is no service or when the service holds a different non-null playlist;
        // a service with no playlist gets ours.
        if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
          updateService = false;
        }
        // The loaded playlist's repeat mode is set to OFF from getDefaultRepeatMode, and its
        // shuffle mode from getShuffleMode.
        Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Podcast_1606852418_e3333921d1_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null)
        {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // syncServicePlaylist carries the service's current index and playback state over into
          // the new playlist before the adapter redraws.
          syncServicePlaylist(playlist);
          refreshAdapter();
          // Saving here writes the loaded playlist back to the JSON file through the manager.
          savePlaylist();
          // The service gets the playlist again here when allowed, also when syncServicePlaylist
          // has already handed it over.
          if (updateService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }
        return;
      }
      // A missing saved playlist is rebuilt by expansion, which again ends in a PLAYLIST_EXPANDED
      // broadcast.
      if ("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        startPlaylistExpand();
        return;
      }
      // Same as LOADED except that the playlist is not saved here and the refresh progress is
      // hidden.
      if ("com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist expandedPlaylist = Podcast_1606852418_e3333921d1_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null)
        {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshAdapter();
          // Only when updateService held before the swap.
          if (updateService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }
        hideRefreshAction();
        return;
      }
      // PLAYLIST_SAVED needs no action; only ERROR is handled.
      if (!"com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String statusName = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
        if (statusName != null)
        {
          // The STATUS extra must be a PlaylistStatus constant name, since valueOf throws
          // IllegalArgumentException for any other.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status)
          {
          case ERROR_EXPANDING:
            hideRefreshAction();
            break;
          default:
            break;
          }
        }
      }
    }
  }
  
  /**
   * Redraws or informs on cache changes: STATUS_CHANGE redraws, DELETED toasts for this playlist's
   * tracks, LOADED of either cache file re-syncs and ERROR shows its message.
   */
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // Any status change redraws every row.
      if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      if (!"com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
        && !"com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
      {
        // The deleted-file toast appears only when the uri belongs to this playlist.
        if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action))
        {
          String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
          if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
            Toast.makeText(Podcast_1606852418_e3333921d1.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
          }
          return;
        }
        // Only the two file names selected in the connection callback trigger a sync and redraw.
        if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action))
        {
          String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
          // Example: LOADED for audio_cache.dat or for this podcast's cache file re-syncs; any
          // other file name is ignored.
          if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606852418_e3333921d1_cache.dat")))
          {
            startCacheSync();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          return;
        }
        // CANCELLED needs no action; an ERROR with a non-empty message is toasted.
        if (!"com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)
          && "com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action))
        {
          String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
          if (message != null && message.length() > 0) {
            Toast.makeText(Podcast_1606852418_e3333921d1.this, message, Toast.LENGTH_LONG).show();
          }
        }
        return;
      }
      String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && playlist != null) {
        playlist.indexOfUri(uri);
      }
    }
  }
  
  /**
   * Applies playback broadcasts, but only while the service holds this playlist; every action is
   * ignored otherwise.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // A service playing another playlist must not move this screen's progress or title.
      if (!isCurrentPlaylistPlaying()) {
        return;
      }
      if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action))
      {
        intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
        intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      // Positions are drawn only while the progress bar is set, and the time label follows the
      // same position.
      if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action))
      {
        if (progressBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
          progressBar.setProgress(position);
          setCurrentTimeText(formatTime(position));
        }
        return;
      }
      if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        return;
      }
      // Errors replace the track title text; TRACK_CHANGED needs no action here.
      if (!"com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)
        && "com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action))
      {
        String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
        if (message != null) {
          setTrackTitle(message);
        }
      }
    }
  }
  
  /** Reconciles the cache state of every playlist item with the files on disk and the player state. */
  final class CacheSyncTask
    extends AsyncTask<Void, Void, Boolean>
  {
    public CacheSyncTask() {}
    
    /**
     * Runs on a worker thread and uses copies of playlist, audioService and audioCacheService
     * taken once when it starts. Returns true when any cache entry changed, so onPostExecute
     * redraws the list only then.
     */
    @Override
    protected final Boolean doInBackground(Void... params)
    {
      Playlist playlist = Podcast_1606852418_e3333921d1.this.playlist;
      AudioService audioService = Podcast_1606852418_e3333921d1.this.audioService;
      AudioCacheService audioCacheService = Podcast_1606852418_e3333921d1.this.audioCacheService;
      Playlist currentPlaylist = playlist;
      boolean changed = false;
      if (currentPlaylist != null && audioCacheService != null)
      {
        // Storage availability and the auto-download setting are read once per run.
        boolean storageMounted = StorageUtils.isStorageAvailable();
        boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
        if (audioService != null)
        {
          boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          // When the service plays another playlist, tracks are compared with AudioItem.empty(),
          // so no track counts as current.
          AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
          int count = playlist.size();
          changed = false;
          // The loop checks isCancelled() before each track so a cancelled task stops early.
          for (int index = 0; index < count && !isCancelled(); index++)
          {
            AudioItem track = playlist.getItem(index);
            if (track != null)
            {
              String uri = track.uri;
              boolean isCurrent = track.isSameAs(currentItem);
              if (audioCacheService.containsItem(uri))
              {
                CacheItem cacheItem = audioCacheService.getItem(uri);
                // A persistent entry whose file is gone, or whose storage is unmounted, loses its
                // persistent flag.
                if (cacheItem.persistent)
                {
                  if (!(storageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName)))
                  {
                    audioCacheService.setPersistent(uri, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  // A downloaded, non-persistent entry whose file exists becomes persistent;
                  // otherwise its status returns to NONE.
                  if (storageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName)) {
                    audioCacheService.setPersistent(uri, true);
                  } else {
                    audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState status = cacheItem.state;
                // Queued items start downloading when auto-download is on and the track is remote
                // and not live; this does not mark the list changed.
                if (autoDownload && status == CacheItem.CacheState.QUEUED)
                {
                  if (track.isRemote() && !track.isLiveStream()) {
                    audioCacheService.startDownload(track.uri, false);
                  }
                }
                else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                {
                  // A track still marked PLAYING or STREAMING that is not the service's current
                  // track is set to STOPPED.
                  audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current track's status follows the service: STREAMING or PLAYING while
              // playing, PAUSED while paused.
              if (samePlaylist && isCurrent)
              {
                AudioCacheService service;
                CacheItem.CacheState newStatus;
                if (audioService.isPlaying())
                {
                  if (audioService.isStreaming())
                  {
                    service = audioCacheService;
                    newStatus = CacheItem.CacheState.STREAMING;
                  }
                  else
                  {
                    service = audioCacheService;
                    newStatus = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  // Neither playing nor paused: the current track's status is left as is.
                  if (!audioService.isPaused()) {
                    continue;
                  }
                  service = audioCacheService;
                  newStatus = CacheItem.CacheState.PAUSED;
                }
                service.setStatus(uri, newStatus);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without the audio service only the file checks run; playing states are left untouched.
          int count = playlist.size();
          changed = false;
          for (int index = 0; index < count && !isCancelled(); index++)
          {
            AudioItem track = playlist.getItem(index);
            if (track != null)
            {
              String uri = track.uri;
              if (audioCacheService.containsItem(uri))
              {
                CacheItem cacheItem = audioCacheService.getItem(uri);
                // A persistent entry with its file present is skipped without marking a change.
                if (cacheItem.persistent)
                {
                  if (storageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName)) {
                    continue;
                  }
                  audioCacheService.setPersistent(uri, false);
                }
                else
                {
                  // Entries that are neither persistent nor downloaded are skipped.
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (storageMounted && isCachedFilePresent(audioCacheService, cacheItem.fileName)) {
                    audioCacheService.setPersistent(uri, true);
                  } else {
                    audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                  }
                }
                // Reached only after a persistent flag or status was changed above.
                changed = true;
              }
            }
          }
        }
      }
      else if (playlist != null)
      {
        AudioCacheService service = audioCacheService;
      }
      return changed;
    }
    
    @Override
    protected final void onCancelled() {}
    
    /**
     * The list redraws only when the task was not cancelled and something changed.
     */
    @Override
    protected final void onPostExecute(Boolean changed)
    {
      if (!isCancelled() && changed && recyclerView != null)
      {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
