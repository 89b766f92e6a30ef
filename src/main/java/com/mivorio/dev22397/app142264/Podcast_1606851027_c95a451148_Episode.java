/*
 * Shows one podcast episode from a shared playlist and drives its playback and offline caching. In
 * onStart the activity binds to an audio service and an audio cache service, and in onStop it
 * releases both along with its three local broadcast receivers. Whenever the displayed track
 * changes, loadTrack rebuilds the screen. Actions from the play/pause buttons, the options menu
 * and the context menu go straight to a bound service, or to a startService intent when that
 * service is not bound yet. Player, cache and downloader broadcasts are matched against the
 * displayed file's uri and update the status text, seek bar, download bar and menu items.
 */
package com.mivorio.dev22397.app142264;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev22397.app142264.AudioService.PlaybackState;
import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import java.util.Date;

/**
 * Lifecycle order matters: onCreate inflates the controls and may load a track, onStart binds
 * services and registers receivers, and onStop undoes both so the next onStart can repeat the work
 * from clean flags.
 */
public class Podcast_1606851027_c95a451148_Episode extends MivorioActivity {
  /**
   * Shared by every instance; isParentReachable asks it whether the "material" parent can be
   * reached from this activity.
   */
  private static ParentChecker parentChecker;

  static {
    Podcast_1606851027_c95a451148_Episode.parentChecker = new ParentChecker();
  }

  /**
   * Stays -1 until onCreate fills it from ThemeHelper, so the lookup runs once per instance.
   */
  int titleId = -1;
  /**
   * Index into playlist of the episode on screen; -1 means no track has been loaded yet.
   * onSaveInstanceState saves it under "Track", and the service callbacks compare it with the
   * player's current index.
   */
  private int trackIndex = -1;
  /**
   * When false, onCreateOptionsMenu removes the share entry instead of pinning it to the toolbar.
   */
  private boolean shareEnabled = true;
  /**
   * Created and registered in onStart only when null, then unregistered and nulled in onStop, so
   * at most one instance is registered at a time.
   */
  private FileDownloaderReceiver downloaderReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * Last non -1 toolbar background from onToolbarSwatchReady, also painted onto the controls and
   * header layouts.
   */
  private int toolbarColor;

  @Override
  protected String getActivityTitleForAnalytics() {
    return this.getString(R.string.Podcast_1606851027_c95a451148_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Podcast Episode";
  }

  @Override
  public String[] getParentClassNamesArray() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Reads the cache's status for fileUri and substitutes fallback when the cache reports NONE or
   * is not bound. For example, a file the cache has never seen, with fallback PLAYING, shows as
   * PLAYING; a file the cache reports as DOWNLOADED keeps that label.
   */
  private CacheState resolveCacheStatus(String fileUri, CacheState fallback) {
    CacheState status = this.cacheService != null ? this.cacheService.getStatus(fileUri) : CacheState.NONE;
    return status == CacheState.NONE ? fallback : status;
  }

  /**
   * Passing -1 means "derive the colour from the toolbar theme". If that theme attribute resolves
   * to 0, accentColor keeps its previous value, and that value is still applied to every view
   * below.
   */
  private void applyAccentColor(int color) {
    if(color == -1) {
      int themeRes = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if(themeRes != 0) {
        color = ThemeUtils.getToolbarTextColor(this, themeRes);
        this.accentColor = color;
      }
    }
    else {
      this.accentColor = color;
    }

    // Each view is looked up and null-checked separately, so a layout missing any of these ids
    // still gets the others tinted.
    View view = this.findViewById(R.id.play);
    if(view != null) {
      ((ImageView)view).setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    }

    view = this.findViewById(R.id.pause);
    if(view != null) {
      ((ImageView)view).setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    }

    view = this.findViewById(R.id.time_current);
    if(view != null) {
      ((TextView)view).setTextColor(this.accentColor);
    }

    view = this.findViewById(R.id.status_text);
    if(view != null) {
      ((TextView)view).setTextColor(this.accentColor);
    }

    view = this.findViewById(R.id.time_total);
    if(view != null) {
      ((TextView)view).setTextColor(this.accentColor);
    }

    view = this.findViewById(R.id.track_text);
    if(view != null) {
      ((TextView)view).setTextColor(this.accentColor);
    }

    view = this.findViewById(R.id.date_text);
    if(view != null) {
      ((TextView)view).setTextColor(this.accentColor);
    }
  }

  /**
   * startService keeps the player running after this activity unbinds. The bind is requested only
   * once; when already bound, the seek bar is refreshed straight away instead of waiting for
   * onServiceConnected.
   */
  private void startAudioService(Intent intent) {
    this.startService(intent);
    if(!this.audioServiceBound) {
      this.audioBindRequested = true;
      this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }
    else {
      this.updateSeekBarState();
    }
  }

  /**
   * Keeps references to the four dynamic items so onPrepareOptionsMenu, updateMenuItems and
   * updateGoToTrackItem can toggle them later without searching the menu again.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = this.getMenuInflater();
    menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
    this.goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);
    // The share item is forced into the toolbar with its own icon; with sharing disabled it is
    // removed from the inflated menu.
    if(this.shareEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if(shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if(shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // Delegates to the base class overload with the inflater, which decides the final return
    // value.
    return super.onCreateOptionsMenu(menuInflater, menu, true);
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static checker with the fixed key "material".
    return Podcast_1606851027_c95a451148_Episode.parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  /**
   * Every action works on the file returned by getCurrentFileUri, which is "" when no track is
   * loaded. Cases that return true consume the event; share and preferences break out and reach
   * the final return true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    switch(item.getItemId()) {
      case R.id.download: {
        // Without a bound cache service, the same download is requested through an intent with
        // AUTOPLAY false, so the action works even before onServiceConnected has run.
        if(this.cacheService != null) {
          this.cacheService.startDownload(this.getCurrentFileUri(), false);
        }
        else {
          intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentFileUri());
          intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
          this.startService(intent);
        }

        return true;
      }
      case R.id.cancel_download: {
        // There is no intent fallback here, so cancelling does nothing until the cache service is
        // bound.
        if(this.cacheService != null) {
          this.cacheService.cancelDownload(this.getCurrentFileUri());
        }

        return true;
      }
      case R.id.share: {
        // The text starts as the activity title. With a playlist whose item at trackIndex is
        // missing, shareText stays "", so the shared text is empty rather than the title.
        String shareText = "";
        String text = this.getTitle().toString();
        if(this.playlist != null) {
          AudioItem audioItem = this.playlist.getItem(this.trackIndex);
          if(audioItem != null) {
            String title = audioItem.title;
            String author = audioItem.artist;
            String album = audioItem.album;
            String dateString = audioItem.date;
            boolean hasAuthor = author != null && author.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasDate = dateString != null && dateString.length() > 0;
            // Builds "title (author, album, date)" from whichever parts are present. For example
            // title "Ep 5", author "Ann", album "Show" and no date give "Ep 5 (Ann, Show)". A date
            // is added only if DateParser can parse it, formatted as an abbreviated date.
            if(hasAuthor || hasAlbum || hasDate) {
              String details = title + " (";
              Date date;
              if(hasAuthor) {
                details += author;
                if(hasAlbum) {
                  details += ", " + album;
                }

                if(hasDate) {
                  date = DateParser.parse(dateString);
                  if(date != null) {
                    details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if(hasAlbum) {
                details += album;
                if(hasDate) {
                  date = DateParser.parse(dateString);
                  if(date != null) {
                    details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if(hasDate) {
                date = DateParser.parse(dateString);
                if(date != null) {
                  details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
              }

              title = details + ")";
            }

            // The item's uri always follows the title after one space, whether or not details were
            // added.
            shareText = title + " " + audioItem.uri;
          }

          text = shareText;
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The listening_to resource supplies the surrounding wording, with text as its only format
        // argument.
        intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, new Object[] {text}));
        this.startActivity(intent);
        break;
      }
      case R.id.delete: {
        // Mirrors the download case: a direct call when bound, otherwise a DELETE intent carrying
        // the same FROM_URI extra.
        if(this.cacheService != null) {
          this.cacheService.deleteCache(this.getCurrentFileUri());
        }
        else {
          intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentFileUri());
          this.startService(intent);
        }

        return true;
      }
      case R.id.goto_current_track: {
        // Jumps to the playlist's current index; -1 means nothing is current and shows a toast
        // instead of loading.
        if(this.playlist != null) {
          int currentIndex = this.playlist.getCurrentIndex();
          if(currentIndex != -1) {
            this.loadTrack(currentIndex);
            return true;
          }
          else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            return true;
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

        return true;
      }
      case R.id.preferences: {
        intent = new Intent(this, PodcastPreferences.class);
        this.startActivity(intent);
        break;
      }
      case R.id.rewind: {
        // Only acts when the service holds this playlist. Progress is reset for the playlist's
        // current item, which can differ from the displayed track. The bar is zeroed only when the
        // displayed track is the one playing.
        if(this.isPlaylistActive()) {
          this.audioService.seekTo(0);
          if(this.cacheService != null && this.playlist != null) {
            AudioItem currentItem = this.playlist.getCurrentItem();
            if(currentItem != null) {
              this.cacheService.setProgress(currentItem.uri, 0);
            }
          }

          if(this.getSeekBar() != null && this.isCurrentTrackPlaying()) {
            this.seekBar.setProgress(0);
            this.setCurrentTimeText("0:00");
          }
        }

        return true;
      }
      case R.id.stop: {
        // Stopping goes through a STOP intent, not a direct call, and is sent only when the
        // service holds this playlist.
        if(this.isPlaylistActive()) {
          intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
          this.startService(intent);
        }

        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }

    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Go-to-current is offered only when the service plays this same playlist, the playlist has a
    // current index, and that index is not the one already on screen.
    if(this.goToCurrentTrackItem != null) {
      if((this.playlist != null) && (this.audioService != null)) {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        int currentIndex = this.playlist.getCurrentIndex();
        this.goToCurrentTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != this.trackIndex);
      }
      else {
        this.goToCurrentTrackItem.setVisible(false);
      }
    }

    // All three cache items stay hidden unless downloads are allowed and both the cache service
    // and the playlist are present, which keeps them hidden during the window before the cache
    // binds.
    if(Podcast_1606851027_c95a451148_Episode.downloadAllowed && this.cacheService != null && this.playlist != null) {
      String fileUri = this.getCurrentFileUri();
      AudioItem audioItem = this.playlist.getItem(this.trackIndex);
      // canDownload requires a downloadable item that is not cached yet. Download additionally
      // needs a status other than queued, downloading, downloaded or playing; cancel needs queued
      // or downloading.
      boolean canDownload = audioItem != null && audioItem.isDownloadable() && !this.cacheService.isCached(fileUri);
      if(this.downloadItem != null) {
        this.downloadItem.setVisible(canDownload && this.isDownloadable(fileUri));
      }

      if(this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(canDownload && this.isQueuedOrDownloading(fileUri));
      }

      if(this.deleteItem != null) {
        // Delete is shown only for a downloadable item that is already in the cache.
        this.deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && this.cacheService.isCached(this.getCurrentFileUri()));
      }
    }
    else {
      if(this.downloadItem != null) {
        this.downloadItem.setVisible(false);
      }

      if(this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(false);
      }

      if(this.deleteItem != null) {
        this.deleteItem.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onBackPressed() {
    // finish is called before the base handling, so the activity closes even if the base class
    // would otherwise navigate elsewhere.
    this.finish();
    super.onBackPressed();
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    Intent intent;
    switch(item.getItemId()) {
      case 11: {
        // Returns early with no playlist, since there is no track to attach to the autoplay
        // intent.
        if(this.playlist == null) {
          return true;
        }

        AudioItem audioItem = this.playlist.getItem(this.trackIndex);
        if(audioItem != null) {
          // A fresh request code keeps this PendingIntent from being merged with an earlier one
          // for another track. The intent reopens the podcast at this track index and title.
          int requestId = RequestCodes.next();
          PendingIntent autoplayIntent = Podcast_1606851027_c95a451148.buildPendingIntent(this, this.playlist, this.trackIndex, audioItem.title, requestId);
          // With the cache bound, autoplay is passed directly; otherwise the AUTOPLAY flag and the
          // PendingIntent travel as extras on a DOWNLOAD intent.
          if(this.cacheService != null) {
            this.cacheService.startDownload(this.getCurrentFileUri(), false, true, autoplayIntent);
          }
          else {
            intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentFileUri());
            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoplayIntent);
            this.startService(intent);
          }

          // Leaves the switch and reaches the common return true at the end; a missing item
          // returns true below without doing anything.
          break;
        }

        return true;
      }
      case 12: {
        if(this.cacheService != null) {
          this.cacheService.startDownload(this.getCurrentFileUri(), false);
        }
        else {
          intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentFileUri());
          intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
          this.startService(intent);
        }

        return true;
      }
      case 13: {
        if(this.cacheService != null) {
          this.cacheService.cancelDownload(this.getCurrentFileUri());
        }

        return true;
      }
      case 14: {
        // Streams regardless of the saved player preference, unlike case 15, which uses playMode.
        this.startPlayback(PlayerType.STREAM);
        break;
      }
      case 17: {
        if(this.isPlaylistActive()) {
          intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
          this.startService(intent);
        }

        return true;
      }
      case 19: {
        if(this.cacheService != null) {
          this.cacheService.deleteCache(this.getCurrentFileUri());
        }
        else {
          intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", this.getCurrentFileUri());
          this.startService(intent);
        }

        return true;
      }
      case 16: {
        // Pausing is ignored unless the service is positioned on the displayed track of this
        // playlist.
        if(this.isCurrentTrackPlaying()) {
          this.pausePlayback();
        }

        return true;
      }
      case 15: {
        this.startPlayback(this.playMode);
        break;
      }
      case 18: {
        // Same rewind steps as the options-menu rewind: seek the service to 0, clear the stored
        // progress of the current item, and zero the visible bar only if this track is playing.
        if(this.isPlaylistActive()) {
          this.audioService.seekTo(0);
          if(this.cacheService != null && this.playlist != null) {
            AudioItem currentItem = this.playlist.getCurrentItem();
            if(currentItem != null) {
              this.cacheService.setProgress(currentItem.uri, 0);
            }
          }

          if(this.getSeekBar() != null && this.isCurrentTrackPlaying()) {
            this.seekBar.setProgress(0);
            this.setCurrentTimeText("0:00");
          }
        }

        return true;
      }
      default: {
        return super.onContextItemSelected(item);
      }
    }

    // Reached only after cases 11, 14 and 15 break out of the switch.
    this.getActivityTitleForAnalytics();
    return true;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // The base class runs first; a null menu then leaves nothing to fill.
    super.onCreateContextMenu(menu, view, menuInfo);
    if(menu == null) {
      return;
    }

    menu.setHeaderTitle(R.string.audio_context_menu_title);
    // Without both the cache service and the playlist, the menu ends up with only its header.
    if(this.cacheService != null && this.playlist != null) {
      AudioItem audioItem = this.playlist.getItem(this.trackIndex);
      // This branch is for a downloadable episode not yet in the cache, where download, cancel and
      // stream entries make sense; cached or non-downloadable items use the branches below.
      if(audioItem != null && audioItem.isDownloadable() && !this.cacheService.isCached(this.getCurrentFileUri())) {
        // Download entries need the global switch and a status that is not already queued,
        // downloading, downloaded or playing.
        if(Podcast_1606851027_c95a451148_Episode.downloadAllowed && this.isDownloadable(this.getCurrentFileUri())) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
        }

        if(this.isQueuedOrDownloading(this.getCurrentFileUri())) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
        }

        String fileUri = this.getCurrentFileUri();
        CacheState status;
        // Streaming is offered only while the file is in none of the active states: for example, a
        // QUEUED or NONE file gets the stream entry, while a DOWNLOADING one does not.
        boolean canStream = this.cacheService != null && (status = this.cacheService.getStatus(fileUri)) != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED;
        if(canStream) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
        }

        // Pause appears only while the service is playing this exact track; stop also covers the
        // paused case.
        if(this.isCurrentTrackPlaying() && this.audioService.isPlaying()) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
        }

        if(this.isCurrentTrackPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
        }
      }
      else if(this.audioService == null) {
        if(!this.isCurrentTrackPlaying() || !this.audioService.isPlaying()) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
        }
      }
      else {
        if(!this.isCurrentTrackPlaying() || !this.audioService.isPlaying()) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
        }

        if(this.isCurrentTrackPlaying() && this.audioService.isPlaying()) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
        }

        if(this.isCurrentTrackPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
          Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
        }
      }

      // Rewind is offered only once the bar has moved past zero.
      if(this.seekBar != null && this.seekBar.getProgress() > 0) {
        Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
      }

      // cacheService is non-null here because the enclosing condition checked it.
      if(this.cacheService.isCached(this.getCurrentFileUri())) {
        Podcast_1606851027_c95a451148_Episode.addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
      }
    }
  }

  @Override
  protected void setContentView() {
    // Called by the base activity to set the layout; the controls stub inside it is inflated later
    // in onCreate.
    this.setContentView(R.layout.audio_episode_main);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
    this.setToolbarTitle(R.string.Podcast_1606851027_c95a451148_activity_title);
    // The controls layout is chosen at runtime. Setting NO_ID keeps the stub's id on the inflated
    // view, so later lookups of music_controls still find it; if inflation yields nothing, the
    // stub is hidden.
    ViewStub controlsStub = this.findViewById(R.id.music_controls);
    if(controlsStub != null) {
      controlsStub.setLayoutResource(R.layout.episode_controls);
      controlsStub.setInflatedId(View.NO_ID);
      if(controlsStub.inflate() == null) {
        controlsStub.setVisibility(View.GONE);
      }
    }

    // The buttons may already be set, so they are looked up only if null. Both get click handlers
    // and a long-press context menu.
    if(this.playButton == null) {
      this.playButton = this.findViewById(R.id.play);
    }

    if(this.playButton != null) {
      this.playButton.setOnClickListener(this.playClickListener);
      this.registerForContextMenu(this.playButton);
    }

    if(this.pauseButton == null) {
      this.pauseButton = this.findViewById(R.id.pause);
    }

    if(this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      this.registerForContextMenu(this.pauseButton);
    }

    // The area around the buttons also opens the context menu, and updatePlayPauseButtons later
    // gives it a click handler.
    if(this.buttonsView == null) {
      this.buttonsView = this.findViewById(R.id.buttons);
    }

    if(this.buttonsView != null) {
      this.registerForContextMenu(this.buttonsView);
    }

    // Resolved once per instance against the parent podcast's class name.
    if(this.titleId == -1) {
      this.titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148");
    }

    // Restores the saved index. The track loads here only if a playlist is already set; otherwise
    // onStart finds the non -1 trackIndex and loads it then.
    if(savedInstanceState != null) {
      this.trackIndex = savedInstanceState.getInt("Track");
      if((this.playlist != null) && (this.trackIndex != -1)) {
        this.loadTrack(this.trackIndex);
      }
    }

    // Only reached with a playlist but no track. The intent's TRACK_INDEX is used, and the
    // playlist is replaced by the manager's current one before loading.
    if(this.playlist != null && this.trackIndex == -1) {
      Intent intent = this.getIntent();
      if(intent != null) {
        int index = intent.getIntExtra("TRACK_INDEX", -1);
        this.playlist = Podcast_1606851027_c95a451148_PlaylistManager.getCurrentPlaylist();
        this.loadTrack(index);
      }
    }

    this.findViewById(R.id.contentAdLayout);
    AdManager.refresh();
    // Hardware volume keys on this screen control the music stream rather than the ringer.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // -1 asks applyAccentColor to take the colour from the toolbar theme until
    // onToolbarSwatchReady supplies a real one.
    this.applyAccentColor(-1);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so a recreated activity reopens on the same episode; -1 is saved when nothing was
    // loaded.
    outState.putInt("Track", this.trackIndex);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    this.findViewById(R.id.contentAdLayout);
    AdManager.refresh();
  }

  @Override
  public void onNewIntent(Intent intent) {
    if(intent != null) {
      this.setIntent(intent);
      Playlist currentPlaylist = Podcast_1606851027_c95a451148_PlaylistManager.getCurrentPlaylist();
      if(currentPlaylist != null) {
        this.playlist = currentPlaylist;
      }

      int index = intent.getIntExtra("TRACK_INDEX", -1);
      if(index != -1) {
        this.loadTrack(index);
      }
    }
  }

  @Override
  public void onStart() {
    // The playlist is taken from the manager only if none is held yet. A loaded trackIndex wins
    // over the intent's TRACK_INDEX, so returning to the screen keeps the episode the user was
    // viewing.
    super.onStart();
    if(this.playlist == null) {
      this.playlist = Podcast_1606851027_c95a451148_PlaylistManager.getCurrentPlaylist();
    }

    Intent intent;
    if(this.playlist != null) {
      if(this.trackIndex != -1) {
        this.loadTrack(this.trackIndex);
      }
      else {
        intent = this.getIntent();
        if(intent != null) {
          int index = intent.getIntExtra("TRACK_INDEX", -1);
          if(index != -1) {
            this.loadTrack(index);
          }
        }
      }
    }

    // Re-read on every start so a changed preference applies to the next play press.
    this.playMode = PodcastPreferences.getPlayerType(this);
    // Binds without calling startService, so the player is created only for the connection; the
    // requested flag stops a second bind while the first is still pending.
    if(!this.audioServiceBound && !this.audioBindRequested) {
      this.audioBindRequested = true;
      intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this.getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
      this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }

    // The cache service is started as well as bound, so it outlives this activity. If it is still
    // bound from before, the cache files are selected again instead.
    if(!this.cacheBound && !this.cacheBindRequested) {
      this.cacheBindRequested = true;
      intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
      this.startService(intent);
      this.bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }
    else if(this.cacheBound && this.cacheService != null) {
      this.cacheService.selectFile("audio_cache.dat");
      this.cacheService.preload("Podcast_1606851027_c95a451148_cache.dat");
    }

    IntentFilter filter;
    // Each receiver is registered on the app-local broadcast manager only when its field is null;
    // onStop nulls the fields, so each start registers exactly one fresh instance.
    if(this.audioReceiver == null) {
      filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioReceiver = new AudioServiceReceiver();
      if(this.audioReceiver != null) {
        this.broadcastManager.registerReceiver(this.audioReceiver, filter);
      }
    }

    if(this.downloaderReceiver == null) {
      filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.downloaderReceiver = new FileDownloaderReceiver();
      if(this.downloaderReceiver != null) {
        this.broadcastManager.registerReceiver(this.downloaderReceiver, filter);
      }
    }

    if(this.cacheReceiver == null) {
      filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.cacheReceiver = new AudioCacheServiceReceiver();
      if(this.cacheReceiver != null) {
        this.broadcastManager.registerReceiver(this.cacheReceiver, filter);
      }
    }

    // Runs last so the bar reflects whatever service state is already available; if the service is
    // not bound yet, the call does nothing and onServiceConnected repeats it.
    this.updateSeekBarState();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The cache is asked to save before the reference is cleared below.
    AudioCacheService.requestSave(this, this.cacheService);
    // Both bound and requested flags are reset so onStart will bind again. Clearing the service
    // fields makes every later call take its "not bound" path.
    if(this.audioServiceBound) {
      this.unbindService(this.audioConnection);
      this.audioServiceBound = false;
      this.audioBindRequested = false;
      this.audioService = null;
    }

    if(this.cacheBound) {
      this.unbindService(this.cacheConnection);
      this.cacheBound = false;
      this.cacheBindRequested = false;
      this.cacheService = null;
    }

    if(this.audioReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }

    if(this.downloaderReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }

    if(this.cacheReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.cacheReceiver);
      this.cacheReceiver = null;
    }

    // Dropping these cached views forces fresh lookups after the next start, and it stops
    // progressUpdater, which checks seekBar for null.
    this.statusText = null;
    this.seekBar = null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    // -1 means no swatch colour was found; the backgrounds then keep their previous colour, but
    // the text colour is still applied.
    if(backgroundColor != -1) {
      this.toolbarColor = backgroundColor;
      LinearLayout layout = this.findViewById(R.id.music_controls);
      if(layout != null) {
        layout.setBackgroundColor(this.toolbarColor);
      }

      layout = this.findViewById(R.id.episode_header);
      if(layout != null) {
        layout.setBackgroundColor(this.toolbarColor);
      }
    }

    // A textColor of -1 makes applyAccentColor fall back to the toolbar theme's text colour.
    this.applyAccentColor(textColor);
  }

  /**
   * The status view is looked up lazily and cached. STOPPED and READY show as blank text; every
   * other state shows its own label.
   */
  private void showStatus(CacheState status) {
    if(this.statusText == null) {
      this.statusText = this.findViewById(R.id.status_text);
    }

    if(this.statusText != null) {
      if(status == CacheState.STOPPED || status == CacheState.READY) {
        this.statusText.setText("");
      }
      else {
        this.statusText.setText(status.getLabel(this));
      }
    }
  }

  /**
   * The container's click handler follows the visible button: while playing, a tap pauses;
   * otherwise it plays. Exactly one of the two buttons is visible at a time.
   */
  private void updatePlayPauseButtons(boolean playing) {
    if(this.playButton == null) {
      this.playButton = this.findViewById(R.id.play);
    }

    if(this.pauseButton == null) {
      this.pauseButton = this.findViewById(R.id.pause);
    }

    if(this.buttonsView == null) {
      this.buttonsView = this.findViewById(R.id.buttons);
    }

    if(this.buttonsView != null) {
      this.buttonsView.setOnClickListener(playing ? (View.OnClickListener)this.pauseClickListener : (View.OnClickListener)this.playClickListener);
    }

    if(this.playButton != null) {
      this.playButton.setVisibility((!playing ? View.VISIBLE : View.GONE));
    }

    if(this.pauseButton != null) {
      this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Returns false when the cache is unbound. Any status other than queued, downloading, downloaded
   * or playing counts as downloadable, so NONE, PAUSED, ERROR and CANCELLED all pass.
   */
  private boolean isDownloadable(String fileUri) {
    if(this.cacheService == null) {
      return false;
    }

    CacheState status = this.cacheService.getStatus(fileUri);
    return status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
  }

  /**
   * True only for QUEUED or DOWNLOADING, and false while the cache is unbound; used to decide
   * whether cancel is offered.
   */
  private boolean isQueuedOrDownloading(String fileUri) {
    if(this.cacheService == null) {
      return false;
    }

    CacheState status = this.cacheService.getStatus(fileUri);
    return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
  }

  /**
   * Compares the desired visibility with the current one and invalidates the options menu only
   * when they differ, avoiding a rebuild on every call.
   */
  private void updateGoToTrackItem() {
    if(this.goToCurrentTrackItem != null) {
      boolean visible = this.goToCurrentTrackItem.isVisible();
      boolean shouldShow = this.audioService != null && this.trackIndex != -1 && this.isPlaylistActive() && !this.isCurrentTrack();
      if(visible != shouldShow) {
        this.goToCurrentTrackItem.setVisible(shouldShow);
        this.supportInvalidateOptionsMenu();
      }
    }
  }

  /**
   * True when the bound service holds the same playlist as this screen, whatever track it is on.
   */
  private boolean isPlaylistActive() {
    return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
  }

  /**
   * Uses the playlist's own current index, not the service's, to tell whether the displayed track
   * is the current one.
   */
  private boolean isCurrentTrack() {
    return this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex;
  }

  /**
   * Runtime counterpart of onPrepareOptionsMenu that touches only items whose visibility changes
   * and invalidates the menu once at the end. Unlike onPrepareOptionsMenu, it does not check
   * downloadAllowed, and its cancel item depends only on DOWNLOADING, not QUEUED.
   */
  private void updateMenuItems() {
    boolean changed;
    if(this.cacheService != null && this.playlist != null) {
      String fileUri = this.getCurrentFileUri();
      AudioItem audioItem = this.playlist.getItem(this.trackIndex);
      boolean canDownload = audioItem != null && audioItem.isDownloadable() && !this.cacheService.isCached(fileUri);
      changed = false;
      boolean shouldShow;
      if(this.downloadItem != null) {
        shouldShow = canDownload && this.isDownloadable(fileUri);
        if(this.downloadItem.isVisible() != shouldShow) {
          this.downloadItem.setVisible(shouldShow);
          changed = true;
        }
      }

      if(this.cancelDownloadItem != null) {
        shouldShow = canDownload && this.isDownloading(fileUri);
        if(this.cancelDownloadItem.isVisible() != shouldShow) {
          this.cancelDownloadItem.setVisible(shouldShow);
          changed = true;
        }
      }

      if(this.deleteItem != null) {
        shouldShow = audioItem != null && audioItem.isDownloadable() && this.cacheService.isCached(this.getCurrentFileUri());
        if(this.deleteItem.isVisible() != shouldShow) {
          this.deleteItem.setVisible(shouldShow);
          changed = true;
        }
      }
    }
    else {
      // With the cache or the playlist missing, every visible cache item is hidden.
      changed = false;
      if(this.downloadItem != null && this.downloadItem.isVisible()) {
        this.downloadItem.setVisible(false);
        changed = true;
      }

      if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
        this.cancelDownloadItem.setVisible(false);
        changed = true;
      }

      if(this.deleteItem != null && this.deleteItem.isVisible()) {
        this.deleteItem.setVisible(false);
        changed = true;
      }
    }

    // Skipping the invalidation when nothing changed avoids rebuilding the menu on each progress
    // broadcast.
    if(changed) {
      this.supportInvalidateOptionsMenu();
    }
  }

  /**
   * Narrower than isQueuedOrDownloading: a QUEUED file returns false.
   */
  private boolean isDownloading(String fileUri) {
    if(this.cacheService == null) {
      return false;
    }

    return this.cacheService.getStatus(fileUri) == CacheState.DOWNLOADING;
  }

  private CacheState getCacheStatus(String fileUri) {
    // Reports NONE while the cache is unbound, which loadTrack treats as "not downloading".
    return this.cacheService != null ? this.cacheService.getStatus(fileUri) : CacheState.NONE;
  }

  /**
   * Fills the screen for the item at index. If the playlist is null or has no item there, nothing
   * changes and trackIndex keeps its old value.
   */
  private void loadTrack(int index) {
    if(this.playlist != null) {
      AudioItem audioItem = this.playlist.getItem(index);
      if(audioItem != null) {
        this.trackIndex = index;
        String title = audioItem.title;
        String description = audioItem.description;
        String dateText = "";
        // A parseable date becomes a relative span with minute resolution and abbreviated wording;
        // an unparseable one is shown as its raw string; an empty or null date leaves the view
        // hidden.
        if(audioItem.date != null && audioItem.date.length() > 0) {
          Date date = DateParser.parse(audioItem.date);
          Date now = new Date();
          if(date != null) {
            dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          }
          else {
            dateText = audioItem.date;
          }
        }

        TextView titleView = this.findViewById(R.id.title_text);
        if(titleView != null) {
          titleView.setText(title);
        }

        TextView trackView = this.findViewById(R.id.track_text);
        if(this.trackIndex != -1 && (this.playlist != null)) {
          // Uses a one-based position. For example, trackIndex 0 in a 12-item playlist passes 1
          // and 12 to the x_of_y resource.
          String trackText = this.getString(R.string.x_of_y, new Object[] {Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size())});
          if(trackView != null) {
            trackView.setText(trackText);
            trackView.setVisibility(View.VISIBLE);
          }
        }
        else if(trackView != null) {
          trackView.setVisibility(View.GONE);
        }

        TextView dateView = this.findViewById(R.id.date_text);
        if(dateText != null && dateText.length() > 0) {
          if(dateView != null) {
            dateView.setText(dateText);
            dateView.setVisibility(View.VISIBLE);
          }
        }
        else if(dateView != null) {
          dateView.setVisibility(View.GONE);
        }

        TextView descriptionView = this.findViewById(R.id.description_text);
        if(descriptionView != null) {
          // A null description shows the no_description placeholder, while an empty string is
          // shown as is.
          descriptionView.setText(description == null ? this.getString(R.string.no_description) : description);
        }

        TextView artistHeading = this.findViewById(R.id.artist_heading);
        View artistLine = this.findViewById(R.id.artist_line);
        TextView artistView = this.findViewById(R.id.artist_text);
        // The tested string is empty, so this block takes the else branch and hides the artist
        // heading, line and text.
        if("".length() > 0) {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if(artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if(artistView != null) {
            artistView.setText("");
            artistView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }

          if(artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }

          if(artistView != null) {
            artistView.setVisibility(View.GONE);
          }
        }

        // The cache status label is shown for the new uri; download progress stays visible only
        // while the cache reports DOWNLOADING.
        this.updateCacheStatus(audioItem.uri);
        if(this.getCacheStatus(audioItem.uri) != CacheState.DOWNLOADING) {
          this.hideDownloadProgress();
        }

        // The bar's max is duration times 1000; for example a duration of 90 gives a max of 90000.
        // A zero or negative duration leaves the total text and max untouched.
        if(audioItem.duration > 0) {
          this.setTotalTimeText(TimeFormatter.formatDuration(audioItem.duration));
          if(this.getSeekBar() != null) {
            this.seekBar.setMax(audioItem.duration * 1000);
          }
        }
        // Restores the stored position after the max is set, so a large saved value is not clipped
        // by an older max.
        this.restoreSeekProgress(audioItem.uri);

        // Menus and buttons are refreshed last because they depend on the trackIndex set above.
        this.updateGoToTrackItem();
        this.updateMenuItems();
        this.syncPlaybackState();
        this.getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(ThemeHelper.getTitle(this, this.titleId)).append(")");
      }
    }
  }

  /**
   * Returns "" when no track is loaded. Every receiver first requires a non-empty uri, so "" never
   * matches a broadcast.
   */
  private String getCurrentFileUri() {
    if(this.playlist != null) {
      AudioItem audioItem = this.playlist.getItem(this.trackIndex);
      if(audioItem != null) {
        return audioItem.uri;
      }
    }

    return "";
  }

  /**
   * Does nothing while the cache is unbound; cacheConnection calls it again once the service
   * arrives.
   */
  private void updateCacheStatus(String fileUri) {
    if(this.cacheService != null) {
      this.showStatus(this.cacheService.getStatus(fileUri));
    }
  }

  /**
   * Only a positive stored progress moves the bar and time text; 0 leaves them as they are.
   */
  private void restoreSeekProgress(String fileUri) {
    if(this.cacheService != null) {
      int progress = this.cacheService.getProgress(fileUri);
      if(progress > 0 && this.getSeekBar() != null) {
        this.seekBar.setProgress(progress);
        this.setCurrentTimeText(TimeFormatter.formatTime(progress));
      }
    }
  }

  /**
   * The view is looked up once and then reused until onStop does not clear it; only seekBar and
   * statusText are cleared there.
   */
  private void setCurrentTimeText(String text) {
    if(this.timeCurrentText == null) {
      this.timeCurrentText = this.findViewById(R.id.time_current);
    }

    if(this.timeCurrentText != null) {
      this.timeCurrentText.setText(text);
    }
  }

  private void setTotalTimeText(String text) {
    if(this.timeTotalText == null) {
      this.timeTotalText = this.findViewById(R.id.time_total);
    }

    if(this.timeTotalText != null) {
      this.timeTotalText.setText(text);
    }
  }

  private void setStatusText(String text) {
    if(this.statusText == null) {
      this.statusText = this.findViewById(R.id.status_text);
    }

    if(this.statusText != null) {
      this.statusText.setText(text);
    }
  }

  /**
   * Hides the download bar; the FileDownloader PROGRESS handler is what shows it again.
   */
  private void hideDownloadProgress() {
    if(this.downloadProgress == null) {
      this.downloadProgress = this.findViewById(R.id.download_progress);
    }

    if(this.downloadProgress != null) {
      this.downloadProgress.setVisibility(View.GONE);
    }
  }

  /**
   * Zeroes both the bar and the time text, used when the player stops or switches to another
   * track.
   */
  private void resetProgress() {
    if(this.seekBar == null) {
      this.seekBar = this.findViewById(R.id.seekbar);
    }

    if(this.seekBar != null) {
      this.seekBar.setProgress(0);
    }

    this.setCurrentTimeText("0:00");
  }

  /**
   * Mirrors the STATE_CHANGED handling in AudioServiceReceiver, but reads the state straight from
   * the bound service, which covers a track loaded while something is already playing.
   */
  private void syncPlaybackState() {
    if(this.isCurrentTrackPlaying()) {
      this.updatePlayPauseButtons(this.audioService.isPlaying());
      PlaybackState state = this.audioService.getPlaybackState();
      if(state == PlaybackState.Playing) {
        this.updateSeekBarState();
        this.stopTimeBlink();
        // A cache status other than NONE, such as STREAMING or DOWNLOADED, replaces the plain
        // PLAYING label.
        this.showStatus(this.resolveCacheStatus(this.getCurrentFileUri(), CacheState.PLAYING));
      }
      else if(state == PlaybackState.Paused) {
        this.startTimeBlink();
        this.showStatus(CacheState.PAUSED);
      }
      else if(state == PlaybackState.Stopped) {
        this.resetProgress();
        this.stopTimeBlink();
        this.showStatus(this.resolveCacheStatus(this.getCurrentFileUri(), CacheState.STOPPED));
      }
      else if(state == PlaybackState.Preparing) {
        this.stopTimeBlink();
        if(this.playlist != null) {
          AudioItem audioItem = this.playlist.getItem(this.trackIndex);
          // "Buffering" appears only for a downloadable file that is not in the cache; for cached
          // or local items the status text is left unchanged.
          if(audioItem != null && audioItem.isDownloadable() && (this.cacheService == null || !this.cacheService.isCached(audioItem.uri))) {
            this.setStatusText(this.getString(R.string.buffering));
          }
        }
      }
    }
    else if(this.audioService != null) {
      this.updatePlayPauseButtons(false);
      this.stopTimeBlink();
    }
  }

  /**
   * Unlike isCurrentTrack, this compares the service's currentIndex with trackIndex and also
   * requires the same playlist.
   */
  private boolean isCurrentTrackPlaying() {
    return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex;
  }

  /**
   * Always re-fetches the seek bar, then fills it either from the live player or from the cache's
   * stored progress. The listener below is attached only when the service is bound.
   */
  private void updateSeekBarState() {
    this.seekBar = this.findViewById(R.id.seekbar);
    if(this.seekBar != null && this.audioService != null) {
      boolean isServiceTrack = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex;
      String timeText;
      // Live values are used only when the player is prepared on this very track. For example, a
      // position of 61000 shows as formatTime(61000), and 0 shows "0:00".
      if(this.audioService.isPrepared() && isServiceTrack) {
        this.seekBar.setMax(this.audioService.getDuration());
        int position = this.audioService.getPosition();
        if(position > 0) {
          this.seekBar.setProgress(position);
          timeText = TimeFormatter.formatTime(position);
        }
        else {
          this.seekBar.setProgress(0);
          timeText = "0:00";
        }

        this.setCurrentTimeText(timeText);
        int duration = this.audioService.getDuration();
        this.setTotalTimeText(duration > 0 ? TimeFormatter.formatTime(duration) : "0:00");
        if(this.audioService.isPlaying()) {
          // Starts the one-second progressUpdater loop, which keeps rescheduling itself while the
          // service plays.
          this.seekBar.postDelayed(this.progressUpdater, 1000L);
        }
      }
      else {
        AudioItem audioItem;
        if(this.playlist != null) {
          audioItem = this.playlist.getItem(this.trackIndex);
        }
        else {
          audioItem = null;
        }

        // For a track the player is not on, the last stored position is shown; with no stored
        // value the bar goes to 0.
        if(this.cacheService != null && audioItem != null) {
          int progress = this.cacheService.getProgress(audioItem.uri);
          if(progress > 0) {
            this.seekBar.setProgress(progress);
            timeText = TimeFormatter.formatTime(progress);
          }
          else {
            this.seekBar.setProgress(0);
            timeText = "0:00";
          }

          this.setCurrentTimeText(timeText);
        }
        else {
          this.seekBar.setProgress(0);
        }
      }

      // The listener is replaced on each call. Only user drags are handled, which keeps
      // programmatic setProgress calls from echoing back as seeks.
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
          if(fromUser && Podcast_1606851027_c95a451148_Episode.this.audioService != null) {
            boolean samePlaylist = Podcast_1606851027_c95a451148_Episode.this.playlist != null && Podcast_1606851027_c95a451148_Episode.this.playlist.isSamePlaylist(Podcast_1606851027_c95a451148_Episode.this.audioService.getPlaylist());
            // The player seeks only when it is on this track. Otherwise only the text and stored
            // progress change, and startPlayback later reads that position from the bar via
            // getSeekPosition.
            if(samePlaylist && Podcast_1606851027_c95a451148_Episode.this.audioService.currentIndex == Podcast_1606851027_c95a451148_Episode.this.trackIndex) {
              Podcast_1606851027_c95a451148_Episode.this.audioService.seekTo(progress);
            }

            Podcast_1606851027_c95a451148_Episode.this.setCurrentTimeText(TimeFormatter.formatTime(progress));
            if(Podcast_1606851027_c95a451148_Episode.this.cacheService != null) {
              Podcast_1606851027_c95a451148_Episode.this.cacheService.setProgress(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri(), progress);
            }
          }
        }
      });
      // The pause button shows only when the service is playing this displayed track.
      this.updatePlayPauseButtons(this.audioService.isPlaying() && isServiceTrack);
    }
  }

  /**
   * Starts the blink runnable; the paused state is its only trigger here.
   */
  private void startTimeBlink() {
    if(this.blinkController != null) {
      this.blinkController.start();
    }
  }

  /**
   * Needs the time view to be known; after stopping, the text is forced visible so it does not
   * stay hidden mid-blink.
   */
  private void stopTimeBlink() {
    if(this.blinkController != null && this.timeCurrentText != null) {
      this.blinkController.stop();
      this.timeCurrentText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Chooses a path for the displayed track: local, asset and live items play directly; cached
   * downloadable items play from the cache; STREAM mode streams; otherwise the file is downloaded
   * first. An invalid trackIndex does nothing.
   */
  private void startPlayback(PlayerType mode) {
    if(this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
      if(this.audioService != null) {
        // Hands this playlist to the service before any PLAY intent, so the TRACK_INDEX extra
        // refers to it.
        this.audioService.setPlaylist(this.playlist);
        this.audioService.playerType = 2;
        this.audioService.setActive(true);
      }

      AudioItem audioItem = this.playlist.getItem(this.trackIndex);
      if(audioItem != null) {
        Intent intent;
        int position;
        if(!audioItem.isLocalFile() && !audioItem.isAsset() && !audioItem.isLiveStream()) {
          if(!audioItem.isLiveStream() && audioItem.isDownloadable()) {
            if(this.cacheService != null) {
              // For a cached file, playback starts at the bar's position, and that position is
              // stored as the file's progress first.
              if(this.cacheService.isCached(audioItem.uri)) {
                intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.trackIndex);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                position = this.getSeekPosition();
                intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", position);
                this.cacheService.setProgress(audioItem.uri, position);
                // STREAMING is shown only if the service is already streaming this same file;
                // otherwise PLAYING.
                this.showStatus(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                this.startAudioService(intent);
                return;
              }

              // In STREAM mode an uncached file is played over the network from the bar's
              // position; the label is PLAYING only if the service already reports playing this
              // file from the cache.
              if(mode == PlayerType.STREAM) {
                intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.trackIndex);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                position = this.getSeekPosition();
                intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", position);
                this.cacheService.setProgress(audioItem.uri, position);
                this.showStatus(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isPlayingCachedFile() ? CacheState.PLAYING : CacheState.STREAMING);
                this.startAudioService(intent);
                return;
              }

              // In the other modes an uncached file is downloaded instead. Nothing happens if the
              // file is already queued, downloading or playing.
              if(this.isDownloadable(audioItem.uri)) {
                String url = audioItem.uri;
                if(url != null && url.length() > 0) {
                  // The bar's position is stored before the download starts; if startDownload
                  // reports failure, a toast tells the user.
                  if(StorageUtils.isStorageAvailable()) {
                    this.cacheService.setProgress(audioItem.uri, this.getSeekPosition());
                    if(!this.cacheService.startDownload(url, true)) {
                      Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }

                    return;
                  }

                  Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                }

                return;
              }
            }
            else {
              // A downloadable remote item cannot be played before the cache service is bound, so
              // only a toast is shown.
              Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
          }
        }
        else {
          // Local, asset and live items skip the cache checks but still record their start
          // position when the cache is bound.
          intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", this.trackIndex);
          intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
          position = this.getSeekPosition();
          intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", position);
          if(this.cacheService != null) {
            this.cacheService.setProgress(audioItem.uri, position);
          }

          this.showStatus(CacheState.PLAYING);
          this.startAudioService(intent);
        }
      }
    }
  }

  /**
   * Acts only when the service is on the displayed track. PAUSED is recorded in the cache before
   * the PAUSE intent is sent, so the cache status is already PAUSED when the service's state
   * broadcast arrives.
   */
  private void pausePlayback() {
    if(this.audioService != null) {
      if((this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.currentIndex == this.trackIndex)) {
        if(this.cacheService != null) {
          this.cacheService.setStatus(this.getCurrentFileUri(), CacheState.PAUSED);
        }

        this.startService(new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
      }
    }
  }

  /**
   * Returns the bar's progress, or 0 when the layout has no seek bar.
   */
  private int getSeekPosition() {
    return this.getSeekBar() != null ? this.seekBar.getProgress() : 0;
  }

  /**
   * Lazily finds and caches the seek bar. onStop clears the field, so the next call looks it up
   * again.
   */
  private SeekBar getSeekBar() {
    if(this.seekBar == null) {
      this.seekBar = this.findViewById(R.id.seekbar);
    }

    return this.seekBar;
  }

  /**
   * Null or empty uris never match, even though getCurrentFileUri returns "" when no track is
   * loaded.
   */
  private boolean isCurrentFile(String fileUri) {
    return fileUri != null && fileUri.length() > 0 && fileUri.equals(this.getCurrentFileUri());
  }

  /**
   * Adding only missing ids keeps a rebuilt context menu from showing the same entry twice.
   */
  private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleRes) {
    if(menu.findItem(itemId) == null) {
      menu.add(0, itemId, 0, titleRes);
    }
  }

  /**
   * Reacts to cache broadcasts; every branch first checks that the uri or file name refers to the
   * displayed episode or to one of the two cache files this screen uses.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    public AudioCacheServiceReceiver() {
      super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String fromUri;
      if("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
        String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
        // Only the shared audio cache file and this podcast's own cache file cause a menu refresh.
        if(fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606851027_c95a451148_cache.dat"))) {
          Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
        }

        return;
      }

      if("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
        if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
          Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
        }

        return;
      }

      // DOWNLOADED and ALREADY_IN_CACHE skip this block and are handled together at the end; every
      // other action is tested here and returns.
      if(!"com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        if("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
          fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
          if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
            Podcast_1606851027_c95a451148_Episode.this.setStatusText(context.getString(R.string.status_deleted));
            if(Podcast_1606851027_c95a451148_Episode.this.handler != null) {
              // Show the regular status again once the "deleted" message has been visible for a while.
              Podcast_1606851027_c95a451148_Episode.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  // Restores the label by priority: playing, then paused, then the cache's status
                  // for the file. With both services unbound, the "deleted" text stays.
                  if(Podcast_1606851027_c95a451148_Episode.this.audioService != null) {
                    if(Podcast_1606851027_c95a451148_Episode.this.audioService.isPlaying()) {
                      Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.PLAYING);
                    }
                    else if(Podcast_1606851027_c95a451148_Episode.this.audioService.isPaused()) {
                      Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.PAUSED);
                    }
                    else if(Podcast_1606851027_c95a451148_Episode.this.cacheService != null) {
                      Podcast_1606851027_c95a451148_Episode.this.showStatus(Podcast_1606851027_c95a451148_Episode.this.cacheService.getStatus(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri()));
                    }
                  }
                  else if(Podcast_1606851027_c95a451148_Episode.this.cacheService != null) {
                    Podcast_1606851027_c95a451148_Episode.this.showStatus(Podcast_1606851027_c95a451148_Episode.this.cacheService.getStatus(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri()));
                  }

                  Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
                }
              }, 4500L);
            }

            // Shown right away, while the status text keeps the deleted message until the delayed
            // runnable replaces it.
            Toast.makeText(Podcast_1606851027_c95a451148_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
          }

          return;
        }

        // A cancelled cache download shows CANCELLED and re-evaluates the download and cancel
        // items.
        if("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
          fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
          if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
            Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.CANCELLED);
            Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
          }

          return;
        }

        // A non-empty message is shown inside the error_message template; otherwise the generic
        // ERROR label is used.
        if("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
          fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
          if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
            if(errorMessage != null && errorMessage.length() > 0) {
              Podcast_1606851027_c95a451148_Episode.this.setStatusText(context.getString(R.string.error_message, new Object[] {errorMessage}));
            }
            else {
              Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.ERROR);
            }

            Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
          }

          return;
        }

        if("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
          // This broadcast names the file in the FILE extra, not FROM_URI. STATUS must be a
          // CacheState constant name, since Enum.valueOf throws on any other string.
          String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
          if(file != null && file.length() > 0 && file.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
            String statusName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
            if(statusName != null) {
              CacheState status = CacheState.valueOf(statusName);
              Podcast_1606851027_c95a451148_Episode.this.showStatus(status);
              Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
            }
          }
        }

        return;
      }

      fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
      if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
        // The download bar is hidden and the menu updated before the status is set, so the delete
        // item appears at the same moment DOWNLOADED is shown.
        Podcast_1606851027_c95a451148_Episode.this.hideDownloadProgress();
        Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
        Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.DOWNLOADED);
        // Store the current playback position together with the new cache state.
        if(Podcast_1606851027_c95a451148_Episode.this.cacheService != null && Podcast_1606851027_c95a451148_Episode.this.playlist != null) {
          // -1 means there is no audio service on this track. The status is then saved without
          // touching the stored position.
          int position = Podcast_1606851027_c95a451148_Episode.this.isCurrentTrackPlaying() ? Podcast_1606851027_c95a451148_Episode.this.audioService.getPosition() : -1;
          // For example, if the player is at 42000 on this track, the cache gets progress 42000
          // and DOWNLOADED in one call.
          if(position != -1) {
            Podcast_1606851027_c95a451148_Episode.this.cacheService.setProgressWithStatus(fromUri, position, CacheState.DOWNLOADED);
          }
          else {
            Podcast_1606851027_c95a451148_Episode.this.cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
          }
        }
      }
    }
  }

  /**
   * Reacts to player broadcasts: state changes update the buttons, time blink and status; position
   * changes move the bar; track changes load the new track.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    public AudioServiceReceiver() {
      super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
        // A missing player type defaults to 0, which never passes the check for type 2, the value
        // this activity sends.
        int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
        AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
        // The state is applied only when it comes from player type 2 and concerns the displayed
        // track: the playlist's current index must equal trackIndex and the broadcast's item must
        // match the playlist's current item.
        if(playerType == 2 && (Podcast_1606851027_c95a451148_Episode.this.playlist != null) && (currentItem != null) && Podcast_1606851027_c95a451148_Episode.this.playlist.getCurrentIndex() == Podcast_1606851027_c95a451148_Episode.this.trackIndex && currentItem.isSameAs(Podcast_1606851027_c95a451148_Episode.this.playlist.getCurrentItem())) {
          // STATE must name a PlaybackState constant, otherwise valueOf throws.
          PlaybackState state = PlaybackState.valueOf(stateName);
          Podcast_1606851027_c95a451148_Episode.this.updatePlayPauseButtons(state == PlaybackState.Playing);
          if(state == PlaybackState.Playing) {
            Podcast_1606851027_c95a451148_Episode.this.updateSeekBarState();
            Podcast_1606851027_c95a451148_Episode.this.stopTimeBlink();
            Podcast_1606851027_c95a451148_Episode.this.showStatus(Podcast_1606851027_c95a451148_Episode.this.resolveCacheStatus(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri(), CacheState.PLAYING));
          }
          else if(state == PlaybackState.Paused) {
            Podcast_1606851027_c95a451148_Episode.this.startTimeBlink();
            Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.PAUSED);
          }
          else if(state == PlaybackState.Stopped) {
            Podcast_1606851027_c95a451148_Episode.this.resetProgress();
            Podcast_1606851027_c95a451148_Episode.this.stopTimeBlink();
            Podcast_1606851027_c95a451148_Episode.this.showStatus(Podcast_1606851027_c95a451148_Episode.this.resolveCacheStatus(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri(), CacheState.STOPPED));
          }
          else if(state == PlaybackState.Preparing) {
            Podcast_1606851027_c95a451148_Episode.this.stopTimeBlink();
            if(Podcast_1606851027_c95a451148_Episode.this.playlist != null) {
              AudioItem audioItem = Podcast_1606851027_c95a451148_Episode.this.playlist.getItem(Podcast_1606851027_c95a451148_Episode.this.trackIndex);
              if((audioItem != null) && audioItem.isDownloadable() && (Podcast_1606851027_c95a451148_Episode.this.cacheService == null || !Podcast_1606851027_c95a451148_Episode.this.cacheService.isCached(audioItem.uri))) {
                Podcast_1606851027_c95a451148_Episode.this.setStatusText(Podcast_1606851027_c95a451148_Episode.this.getString(R.string.buffering));
              }
            }
          }

          // Once playback starts, the go-to-current item is re-evaluated, since the current track
          // may now differ from the displayed one.
          if(PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
            Podcast_1606851027_c95a451148_Episode.this.updateGoToTrackItem();
          }
          return;
        }

        // Any state change for another track or player type resets this screen to a stopped look.
        Podcast_1606851027_c95a451148_Episode.this.resetProgress();
        Podcast_1606851027_c95a451148_Episode.this.updatePlayPauseButtons(false);
        Podcast_1606851027_c95a451148_Episode.this.stopTimeBlink();
        return;
      }

      if("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
        String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
        // Only position updates for the displayed file move the bar, and each one is also stored
        // in the cache so a later visit restores it.
        if(Podcast_1606851027_c95a451148_Episode.this.isCurrentFile(file)) {
          int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
          if(Podcast_1606851027_c95a451148_Episode.this.getSeekBar() != null) {
            Podcast_1606851027_c95a451148_Episode.this.seekBar.setProgress(position);
            Podcast_1606851027_c95a451148_Episode.this.setCurrentTimeText(TimeFormatter.formatTime(position));
          }

          if(Podcast_1606851027_c95a451148_Episode.this.cacheService != null) {
            Podcast_1606851027_c95a451148_Episode.this.cacheService.setProgress(file, position);
          }
        }
      }
      else if(!"com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        if("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
          int index = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
          // Follows the player to its new track, but only when the service holds this playlist and
          // the index differs from the one on screen.
          if(index == Podcast_1606851027_c95a451148_Episode.this.trackIndex || !Podcast_1606851027_c95a451148_Episode.this.isPlaylistActive()) {
            return;
          }

          Podcast_1606851027_c95a451148_Episode.this.loadTrack(index);
        }
        else if("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action) && Podcast_1606851027_c95a451148_Episode.this.audioService != null) {
          Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.ERROR);
        }
      }
    }
  }

  /**
   * Shows downloader progress for the displayed file; broadcasts with a missing or different uri
   * are dropped right away.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    public FileDownloaderReceiver() {
      super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String fromUri;
      String action = intent.getAction();
      if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
        fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
        if(fromUri == null || fromUri.length() <= 0 || !fromUri.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
          return;
        }

        // A known total shows "x of y" text and a determinate bar; both byte counts are converted
        // by toProgressValue before going into the int-based ProgressBar.
        long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0L);
        long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0L);
        if(totalBytes > 0L) {
          Podcast_1606851027_c95a451148_Episode.this.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
          int progress = TimeFormatter.toProgressValue(progressBytes);
          int max = TimeFormatter.toProgressValue(totalBytes);
          if(Podcast_1606851027_c95a451148_Episode.this.downloadProgress == null) {
            Podcast_1606851027_c95a451148_Episode.this.downloadProgress = Podcast_1606851027_c95a451148_Episode.this.findViewById(R.id.download_progress);
          }

          if(Podcast_1606851027_c95a451148_Episode.this.downloadProgress != null) {
            Podcast_1606851027_c95a451148_Episode.this.downloadProgress.setMax(max);
            Podcast_1606851027_c95a451148_Episode.this.downloadProgress.setProgress(progress);
            // The bar hides itself once progress reaches max, without waiting for the DOWNLOADED
            // broadcast.
            Podcast_1606851027_c95a451148_Episode.this.downloadProgress.setVisibility((progress < max ? View.VISIBLE : View.GONE));
          }
        }
        else {
          // With an unknown or zero total, only the bytes received are shown and the bar is left
          // as it was.
          Podcast_1606851027_c95a451148_Episode.this.setStatusText(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
        }

        // Menus are refreshed on each progress step so cancel and download follow the cache
        // status.
        Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
        return;
      }

      if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
        fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
        if(fromUri == null || fromUri.length() <= 0 || !fromUri.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
          return;
        }

        // Cancelling clears the download bar and re-enables the download item through
        // updateMenuItems.
        Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.CANCELLED);
        Podcast_1606851027_c95a451148_Episode.this.hideDownloadProgress();
        Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
        return;
      }

      if("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
        fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
        if(fromUri == null || fromUri.length() <= 0 || !fromUri.equals(Podcast_1606851027_c95a451148_Episode.this.getCurrentFileUri())) {
          return;
        }

        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
        // Same message handling as the cache ERROR branch, plus hiding the download bar.
        if(errorMessage != null && errorMessage.length() > 0) {
          Podcast_1606851027_c95a451148_Episode.this.setStatusText(context.getString(R.string.error_message, new Object[] {errorMessage}));
        }
        else {
          Podcast_1606851027_c95a451148_Episode.this.showStatus(CacheState.ERROR);
        }

        Podcast_1606851027_c95a451148_Episode.this.hideDownloadProgress();
        Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
      }
    }
  }

  /**
   * Shared by the pause button and, while playing, the buttons container.
   */
  final class PauseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      Podcast_1606851027_c95a451148_Episode.this.pausePlayback();
    }
  }

  /**
   * Uses playMode, so a tap follows the saved player preference.
   */
  final class PlayClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      Podcast_1606851027_c95a451148_Episode.this.startPlayback(Podcast_1606851027_c95a451148_Episode.this.playMode);
      Podcast_1606851027_c95a451148_Episode.this.getActivityTitleForAnalytics();
    }
  }

  /**
   * Static, so it applies to every instance of this screen; menus and context menus consult it
   * before offering downloads.
   */
  private static boolean downloadAllowed = true;
  /**
   * The playlist shown on screen. It may be replaced by the service's own instance when the
   * service holds the same playlist.
   */
  private Playlist playlist;
  private SeekBar seekBar;
  private TextView timeTotalText;
  private TextView timeCurrentText;
  private TextView statusText;
  private ProgressBar downloadProgress;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;
  /**
   * Default until onStart reads the saved preference.
   */
  private PlayerType playMode = PlayerType.STREAM;
  /**
   * Created with the activity's thread, so runnables posted to it, such as the delayed status
   * reset after a delete, run on the UI thread.
   */
  private final Handler handler = new Handler();
  private int accentColor = -536870913;
  private AudioServiceReceiver audioReceiver;
  private AudioCacheServiceReceiver cacheReceiver;
  private PlayClickListener playClickListener = new PlayClickListener();
  private PauseClickListener pauseClickListener = new PauseClickListener();
  private AudioService audioService;
  private AudioCacheService cacheService;
  private boolean audioServiceBound;
  private boolean cacheBound;
  /**
   * Blink phase flag flipped by blinkController on each tick.
   */
  private boolean timeTextVisible;
  /**
   * Set when a bind is issued and cleared in onStop, so onStart and startAudioService never
   * request the same bind twice.
   */
  private boolean audioBindRequested;
  private boolean cacheBindRequested;
  private MenuItem goToCurrentTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  /**
   * Updates the bar from the player every second. The loop stops once the service is neither
   * playing nor paused, the seek bar is gone or the service is unbound; while paused it updates
   * once and does not reschedule.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if(Podcast_1606851027_c95a451148_Episode.this.seekBar != null && Podcast_1606851027_c95a451148_Episode.this.audioService != null && (Podcast_1606851027_c95a451148_Episode.this.audioService.isPlaying() || Podcast_1606851027_c95a451148_Episode.this.audioService.isPaused())) {
        if(Podcast_1606851027_c95a451148_Episode.this.playlist != null && Podcast_1606851027_c95a451148_Episode.this.playlist.isSamePlaylist(Podcast_1606851027_c95a451148_Episode.this.audioService.getPlaylist()) && Podcast_1606851027_c95a451148_Episode.this.audioService.currentIndex == Podcast_1606851027_c95a451148_Episode.this.trackIndex) {
          int position = Podcast_1606851027_c95a451148_Episode.this.audioService.getPosition();
          if(position > 0) {
            Podcast_1606851027_c95a451148_Episode.this.seekBar.setProgress(position);
            Podcast_1606851027_c95a451148_Episode.this.setCurrentTimeText(TimeFormatter.formatTime(position));
          }
          else {
            Podcast_1606851027_c95a451148_Episode.this.seekBar.setProgress(0);
            Podcast_1606851027_c95a451148_Episode.this.setCurrentTimeText("0:00");
          }
        }

        if(Podcast_1606851027_c95a451148_Episode.this.audioService.isPlaying()) {
          Podcast_1606851027_c95a451148_Episode.this.seekBar.postDelayed(Podcast_1606851027_c95a451148_Episode.this.progressUpdater, 1000L);
        }
      }
    }
  };
  /**
   * Service callbacks for the player. On connect the screen's playlist and the service's playlist
   * are reconciled, and on disconnect the reference is dropped.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // If the binder yields no service, nothing else happens and audioServiceBound stays false.
      Podcast_1606851027_c95a451148_Episode.this.audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
      if(Podcast_1606851027_c95a451148_Episode.this.audioService == null) {
        return;
      }

      Podcast_1606851027_c95a451148_Episode.this.audioServiceBound = true;
      Podcast_1606851027_c95a451148_Episode.this.updateSeekBarState();
      if(Podcast_1606851027_c95a451148_Episode.this.playlist != null) {
        Playlist servicePlaylist = Podcast_1606851027_c95a451148_Episode.this.audioService.getPlaylist();
        // If the service has an empty or no playlist, it takes this one. If the playlists match,
        // the screen adopts the service's instance. Otherwise the service is switched only while
        // it is not preparing, playing or paused.
        if(servicePlaylist != null && servicePlaylist.size() != 0) {
          if(Podcast_1606851027_c95a451148_Episode.this.playlist.isSamePlaylist(servicePlaylist)) {
            Podcast_1606851027_c95a451148_Episode.this.playlist = servicePlaylist;
          }
          else if(servicePlaylist.playbackState != PlaybackState.Preparing && servicePlaylist.playbackState != PlaybackState.Playing && servicePlaylist.playbackState != PlaybackState.Paused) {
            Podcast_1606851027_c95a451148_Episode.this.audioService.setPlaylist(Podcast_1606851027_c95a451148_Episode.this.playlist);
            Podcast_1606851027_c95a451148_Episode.this.audioService.playerType = 2;
          }
        }
        else {
          Podcast_1606851027_c95a451148_Episode.this.audioService.setPlaylist(Podcast_1606851027_c95a451148_Episode.this.playlist);
          Podcast_1606851027_c95a451148_Episode.this.audioService.playerType = 2;
        }

        // The menu is rebuilt because go-to-current depends on the service now being known.
        Podcast_1606851027_c95a451148_Episode.this.supportInvalidateOptionsMenu();
        // A track already paused when the screen connects starts blinking at once instead of
        // waiting for the next broadcast.
        if(Podcast_1606851027_c95a451148_Episode.this.audioService != null && Podcast_1606851027_c95a451148_Episode.this.playlist.getCurrentIndex() == Podcast_1606851027_c95a451148_Episode.this.trackIndex && Podcast_1606851027_c95a451148_Episode.this.audioService.state == PlaybackState.Paused) {
          AudioItem currentItem = Podcast_1606851027_c95a451148_Episode.this.playlist.getCurrentItem();
          if(currentItem != null && currentItem.isSameAs(Podcast_1606851027_c95a451148_Episode.this.audioService.getCurrentItem())) {
            Podcast_1606851027_c95a451148_Episode.this.startTimeBlink();
          }
        }

        return;
      }

      // No playlist yet: adopt the service's playlist if it was started from this podcast.
      Playlist servicePlaylist = Podcast_1606851027_c95a451148_Episode.this.audioService.getPlaylist();
      if(servicePlaylist != null && servicePlaylist.size() > 0 && Podcast_1606851027_c95a451148_Episode.this.audioService.getPlayerType() == 2) {
        String className = Podcast_1606851027_c95a451148_Episode.this.getClass().getName();
        // The service's playlist is adopted when it names this class as its detail activity or its
        // owner name appears in the class name.
        if(className.equals(servicePlaylist.detailActivityClassName) || className.contains(servicePlaylist.ownerName)) {
          Podcast_1606851027_c95a451148_Episode.this.playlist = servicePlaylist;
          Podcast_1606851027_c95a451148_Episode.this.loadTrack(Podcast_1606851027_c95a451148_Episode.this.playlist.getCurrentIndex());
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Leaves audioBindRequested set, so onStart does not bind again until onStop clears it.
      Podcast_1606851027_c95a451148_Episode.this.audioServiceBound = false;
      Podcast_1606851027_c95a451148_Episode.this.audioService = null;
    }
  };
  /**
   * Service callbacks for the cache. On connect it selects the cache files, refreshes the status
   * and, when the player is not on this track, restores the stored position.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      Podcast_1606851027_c95a451148_Episode.this.cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
      // Marked bound even if the reference is null, which keeps onStart from binding again.
      Podcast_1606851027_c95a451148_Episode.this.cacheBound = true;
      if(Podcast_1606851027_c95a451148_Episode.this.cacheService != null) {
        // Same pair of calls as onStart's already-bound branch, so both paths use the same cache
        // files.
        Podcast_1606851027_c95a451148_Episode.this.cacheService.selectFile("audio_cache.dat");
        Podcast_1606851027_c95a451148_Episode.this.cacheService.preload("Podcast_1606851027_c95a451148_cache.dat");
        if(Podcast_1606851027_c95a451148_Episode.this.playlist != null) {
          AudioItem audioItem = Podcast_1606851027_c95a451148_Episode.this.playlist.getItem(Podcast_1606851027_c95a451148_Episode.this.trackIndex);
          if(audioItem != null) {
            Podcast_1606851027_c95a451148_Episode.this.updateCacheStatus(audioItem.uri);
            // The stored position is restored only when the player is not on this track; otherwise
            // the live position from updateSeekBarState takes priority.
            if(Podcast_1606851027_c95a451148_Episode.this.audioService == null || !Podcast_1606851027_c95a451148_Episode.this.playlist.isSamePlaylist(Podcast_1606851027_c95a451148_Episode.this.audioService.getPlaylist()) || Podcast_1606851027_c95a451148_Episode.this.audioService.currentIndex != Podcast_1606851027_c95a451148_Episode.this.trackIndex) {
              Podcast_1606851027_c95a451148_Episode.this.restoreSeekProgress(audioItem.uri);
            }
          }

          Podcast_1606851027_c95a451148_Episode.this.updateMenuItems();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Leaves cacheBindRequested set, matching the audio connection's disconnect handling.
      Podcast_1606851027_c95a451148_Episode.this.cacheBound = false;
      Podcast_1606851027_c95a451148_Episode.this.cacheService = null;
    }
  };
  // Toggles the elapsed time on and off while playback is paused.
  private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      // Does nothing until the time view has been looked up; each tick applies the current phase
      // and then flips it.
      if(Podcast_1606851027_c95a451148_Episode.this.timeCurrentText != null) {
        Podcast_1606851027_c95a451148_Episode.this.timeCurrentText.setVisibility(Podcast_1606851027_c95a451148_Episode.this.timeTextVisible ? View.VISIBLE : View.INVISIBLE);
        Podcast_1606851027_c95a451148_Episode.this.timeTextVisible = !Podcast_1606851027_c95a451148_Episode.this.timeTextVisible;
      }
    }
  });
}
