/*
 * Shows one podcast episode taken from a shared playlist, with play and pause buttons, a seek bar,
 * time labels, a status line and menu actions for downloading, cancelling, deleting and sharing
 * the episode. In onStart the activity binds to an audio playback service and an audio cache
 * service and registers three local broadcast receivers; onStop unbinds and unregisters them all.
 * Service callbacks and broadcasts update the controls, and each one only acts on the item at
 * trackIndex, which showTrack sets. The broadcast manager must exist from onCreate before onStart
 * registers receivers, and most helpers tolerate either service being null between bind and
 * connect.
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

import java.util.Date;

/**
 * Overrides hooks of MivorioActivity for the toolbar swatch, options menu, content view, analytics
 * names and parent lookup. Everything on screen is keyed by trackIndex, an index into playlist.
 * getCurrentUri, the menus and every broadcast filter compare against the item at that index.
 */
public class Podcast_1606851208_9fc3862c3d_Episode extends MivorioActivity {

    /**
     * Static flag shared by every instance and not reassigned in this class. onPrepareOptionsMenu
     * and the context menu read it before offering any download entry.
     */
    private static boolean downloadsEnabled = true;
    /**
     * -1 means not looked up yet. onCreate resolves it once through ThemeHelper.getTitleId, and
     * showTrack passes it back to ThemeHelper.getTitle.
     */
    int titleId = -1;
    /**
     * Set from the binder in cacheConnection and cleared on disconnect and in onStop. Every cache
     * call checks it for null, and several actions fall back to starting AudioCacheService with an
     * intent instead.
     */
    private AudioCacheService cacheService;
    /**
     * True once cacheConnection has connected, even if the service reference came back null.
     * onStop uses it to decide whether to unbind.
     */
    private boolean cacheBound;
    /**
     * Set when bindService is requested so a second onStart before the connection arrives does not
     * bind again. onStop resets it with cacheBound.
     */
    private boolean cacheBindRequested;
    /**
     * One checker shared by all instances. isParentReachable asks it about the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * When true, the share action is forced into the action bar with a share icon; when false, the
     * share item is removed from the menu.
     */
    private boolean shareEnabled = true;
    /**
     * Blink phase: each timer tick shows the current-time label when true and hides it when false,
     * then flips the flag.
     */
    private boolean statusVisible;
    /**
     * Null until audioConnection connects and again after disconnect or onStop, so every use is
     * guarded or sits behind isPlayingThisPlaylist or isPlayingThisTrack.
     */
    private AudioService audioService;
    private TextView statusView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * Starts as STREAM and is replaced from PodcastPreferences in each onStart. The play button
     * and context id 15 pass it to startPlayback, where it decides between streaming and
     * downloading an uncached episode.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Index of the episode shown; -1 until showTrack accepts an item. It is saved under "Track" in
     * onSaveInstanceState.
     */
    private int trackIndex = -1;
    /**
     * Created with the constructing thread's looper, the main thread for an activity. The DELETED
     * handler uses it to restore the status line after a delay.
     */
    private final Handler handler = new Handler();
    //Toggles the current time view on every tick while blinking
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Runs on each timer tick. Visibility is applied before the flip, so two ticks make one
        // hidden-and-shown cycle. Nothing happens until setCurrentTime has looked up the label.
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);
                statusVisible = !statusVisible;
            }
        }
    });
    /**
     * Looked up lazily by getSeekBar, resetSeekBar and setupSeekBar, and set to null in onStop so
     * the next start looks it up again.
     */
    private SeekBar seekBar;
    private View buttonsView;
    /**
     * True while bound to the audio service. startAndBind binds only when this is false, and
     * otherwise just refreshes the seek bar.
     */
    private boolean audioBound;
    /**
     * Guards the bind in onStart; set again by startAndBind and reset in onStop.
     */
    private boolean audioBindRequested;
    /**
     * Download progress bar, found lazily by the downloader receiver and hideDownloadProgress. It
     * stays visible only while a known-size download is incomplete.
     */
    private ProgressBar downloadProgress;
    /**
     * The four menu items below are captured in onCreateOptionsMenu and stay null until the menu
     * is first built. updateMenuItems and updateGotoItem therefore skip them until then.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * ARGB tint used for the controls until setControlColor replaces it with a theme or caller
     * colour.
     */
    private int controlColor = 0xdfffffff;
    /**
     * Last toolbar swatch colour applied to the controls and header backgrounds.
     */
    private int swatchColor;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // The share item is either shown as an action or removed outright, so
        // onOptionsItemSelected only sees R.id.share when sharing is enabled.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The base class receives the inflater, the menu and a true flag, and its result is
        // returned unchanged.
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean audioPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()));
                int currentTrack = playlist.getCurrentIndex();
                boolean available = (audioPlaying && (currentTrack != -1) && (currentTrack != trackIndex));
                gotoCurrentTrackItem.setVisible(available);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }
        // Download entries need the flag, a bound cache service and a playlist. Download needs a
        // downloadable, uncached item in a state isDownloadable accepts. Cancel needs an uncached
        // item that is queued or downloading. Delete needs a cached item. Download and delete are
        // never both visible because one requires isCached to be false and the other true.
        if (downloadsEnabled && (cacheService != null) && (playlist != null)) {
            String currUri = getCurrentUri();
            AudioItem currItem = playlist.getItem(trackIndex);
            boolean downloadableTrack = (currItem != null) && currItem.isDownloadable() && !cacheService.isCached(currUri);
            if (downloadItem != null) {
                downloadItem.setVisible(downloadableTrack && isDownloadable(currUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadableTrack && (isQueuedOrDownloading(currUri)));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((currItem != null) && currItem.isDownloadable() && cacheService.isCached(currUri));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent activityIntent;

        switch (item.getItemId()) {
            // Calls the bound cache service directly. Before binding completes, it starts
            // AudioCacheService with a DOWNLOAD action, the episode URI and autoplay set to false.
            case R.id.download:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Cancelling has no intent fallback and does nothing while the cache service is
            // unbound.
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            // Deletes the cached file through the bound service, or by starting AudioCacheService
            // with a DELETE action and the URI.
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            // Jumps the page to the playlist's current index through showTrack. It shows a toast
            // when the playlist has no current track or there is no playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.share:
                // Starts from the activity title, which is used only when no playlist is loaded.
                // With a playlist but no item at trackIndex, the text becomes empty.
                String shareText = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        shareText = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean hasArtist = (artist != null) && (artist.length() > 0);
                        boolean hasAlbum = (album != null) && (album.length() > 0);
                        boolean hasDate = (date != null) && (date.length() > 0);
                        // Builds the text as "title (artist, album, date) uri", skipping empty
                        // parts. For example, title "Ep 5", artist "Ann", no album and a parseable
                        // date gives "Ep 5 (Ann, <short date>) <uri>". With only a date, it is
                        // added with no leading comma. A date DateParser cannot parse is dropped,
                        // but the parentheses are still added.
                        if (hasArtist || hasAlbum || hasDate) {
                            shareText += " (";
                            if (hasArtist) {
                                shareText += artist;
                                if (hasAlbum) {
                                    shareText += ", " + album;
                                }
                                if (hasDate) {
                                    Date shareDate = DateParser.parse(date);
                                    if (shareDate != null) {
                                        // FORMAT_SHOW_DATE with FORMAT_ABBREV_ALL gives a short,
                                        // locale-formatted calendar date without the time.
                                        shareText = shareText + ", " + DateUtils
                                                .formatDateTime(this, shareDate.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE |
                                                                DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                shareText += album;
                                if (hasDate) {
                                    Date shareDate = DateParser.parse(date);
                                    if (shareDate != null) {
                                        shareText = shareText + ", " + DateUtils
                                                .formatDateTime(this, shareDate.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE |
                                                                DateUtils.FORMAT_ABBREV_ALL);

                                    }
                                }
                            } else if (hasDate) {
                                Date shareDate = DateParser.parse(date);
                                if (shareDate != null) {
                                    shareText = shareText + DateUtils
                                            .formatDateTime(this, shareDate.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE |
                                                            DateUtils.FORMAT_ABBREV_ALL);

                                }
                            }
                            shareText += ")";

                        }
                        shareText += " " + audioItem.uri;
                    } else {
                        shareText = "";
                    }
                }
                activityIntent = new Intent(Intent.ACTION_SEND);
                activityIntent.setType("text/plain");
                // The assembled text is passed as the format argument of the listening_to string
                // and sent as plain text through ACTION_SEND.
                activityIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                break;
            case R.id.rewind:
                // Acts only when the service plays this playlist, even if it is on another
                // episode. In that case the saved progress of the playlist's current item is
                // zeroed, and the seek bar and time label are reset only if that item is the one
                // shown.
                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(0);
                    if ((cacheService != null) && (playlist != null)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setProgress(currentItem.uri, 0);
                        }
                    }
                    if ((getSeekBar() != null) && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.stop:
                // Stopping goes through startService with a STOP action instead of a direct call,
                // so it also works before the activity holds a service reference that plays.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                return true;
            case R.id.preferences:
                activityIntent = new Intent(this, PodcastPreferences.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only by the share and preferences cases.
        startActivity(activityIntent);
        return true;
    }

    /**
     * Usually the playlist loaded by the episode's PlaylistManager. When the audio service already
     * holds the same playlist, audioConnection swaps in the service's instance so current index
     * and playback state are shared.
     */
    private Playlist playlist;

    /**
     * Returns the URI of the shown item, or "" when there is no playlist or item. Receivers check
     * that incoming URIs are non-empty before comparing, so "" never matches a broadcast.
     */
    private String getCurrentUri() {
        String uri = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                uri = item.uri;
            }
        }

        return uri;
    }

    /**
     * Handles taps on the play button, and on the buttons container while not playing. It starts
     * playback with the player type read in onStart.
     */
    final class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Podcast_1606851208_9fc3862c3d_Episode.this.startPlayback(playerType);
            Podcast_1606851208_9fc3862c3d_Episode.this.getActivityTitleForAnalytics();
        }
    }

    /**
     * Kept as a single instance so setPlayingState can swap the container's click target between
     * this and the pause listener.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    /**
     * True when the bound service's playlist is this one, as judged by isSamePlaylist, whatever
     * track the service is on.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Narrows isPlayingThisPlaylist to the case where the service's currentIndex is also the shown
     * trackIndex.
     */
    private boolean isPlayingThisTrack() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                (audioService.currentIndex == trackIndex);
    }

    /**
     * Handles taps on the pause button, and on the buttons container while playing.
     */
    final class PauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * A controlColor of -1 means "use the theme". The toolbar_theme attribute is resolved, and its
     * toolbar text colour becomes the control colour; if the attribute resolves to 0, the previous
     * colour is kept. Any other value is used as the colour itself. The result then tints two
     * icons and five text labels.
     */
    private void setControlColor(int controlColor) {
        if (controlColor == -1) {
            int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                this.controlColor = ThemeUtils.getToolbarTextColor(this, theme);
            }
        } else {
            this.controlColor = controlColor;
        }
        ImageView image;
        image = findViewById(R.id.play);
        if (image != null) {
            // SRC_IN keeps each icon's shape and alpha but replaces its colours with the single
            // control colour.
            image.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        image = findViewById(R.id.pause);
        if (image != null) {
            image.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
        textView = findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
        textView = findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
        textView = findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int theme) {
        if (toolbarColor != -1) {
            this.swatchColor = toolbarColor;
            LinearLayout layout;
            layout = findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(swatchColor);
            }
            layout = findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(swatchColor);
            }
        }
        setControlColor(theme);
    }

    /**
     * Lazily finds the seek bar. Because onStop clears the field, the first call after a restart
     * looks it up again.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Gives 0 when there is no seek bar. startPlayback sends this value as SEEK_TO and stores it
     * as the saved progress, so the seek bar position decides where playback begins.
     */
    private int getSeekProgress() {
        int seekProgress = 0;
        if (getSeekBar() != null) {
            seekProgress = seekBar.getProgress();
        }
        return seekProgress;
    }

    /**
     * Looks up the total-time label on first use and caches it; it does nothing if the layout
     * lacks it.
     */
    private void setTotalTime(String totalText) {
        if (timeTotalView == null) {
            timeTotalView = findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalText);
        }
    }

    /**
     * Same lazy lookup for the current-time label. This lookup is also what lets the blink timer
     * and stopBlinking find the view.
     */
    private void setCurrentTime(String totalText) {
        if (timeCurrentView == null) {
            timeCurrentView = findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            this.timeCurrentView.setText(totalText);
        }
    }

    /**
     * Blinking marks the paused state. It is started from syncPlaybackState, the Paused broadcast
     * and a paused reconnect.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Forces the label visible after stopping. A stop during the hidden phase would otherwise
     * leave the time invisible. It does nothing until the label has been looked up.
     */
    private void stopBlinking() {
        if ((blinkTimer != null) && (timeCurrentView != null)) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the seek bar and label to the start. It is used when playback of this track stops or
     * another episode takes over the service.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Has two modes. If the service is not prepared or is on another track, it shows the position
     * saved in the cache service for this episode. Otherwise it reads the live duration and
     * position from the service and, while playing, schedules progressUpdater one second later. It
     * then attaches the drag listener and matches the play/pause buttons. Before the audio service
     * connects, it does nothing.
     */
    private void setupSeekBar() {
        //If we're attached to an existing audio service, activate the seek bar
        seekBar = findViewById(R.id.seekbar);
        if ((seekBar != null) && (audioService != null)) {
            boolean playing = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean thisTrack = playing && (audioService.currentIndex == trackIndex);
            if (!audioService.isPrepared() || !thisTrack) {
                // Only the saved position applies here. A saved 0 or a missing cache service both
                // start the bar at 0.
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if ((cacheService != null) && (item != null)) {
                    int progress = cacheService.getProgress(item.uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatTime(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            } else {
                // In the live mode the bar's range is the service's duration, so progress values
                // are positions in the same units that getPosition reports.
                seekBar.setMax(audioService.getDuration());
                int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatTime(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int total = audioService.getDuration();
                setTotalTime(total > 0 ? TimeFormatter.formatTime(total) : "0:00");
                //If playing, post update...
                if (audioService.isPlaying()) {
                    // The updater is posted on the seek bar, so it runs on the UI thread and
                    // re-posts itself while the service keeps playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            //Add listener to change position
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean playing = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean thisTrack = playing && (audioService.currentIndex == trackIndex);
                        if (thisTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.formatTime(progress));
                        if (cacheService != null) {
                            cacheService.setProgress(getCurrentUri(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //Do nothing
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //Do nothing
                }
            });
            // The buttons show pause only when the service is playing and is on this very track.
            boolean playingThisTrack = audioService.isPlaying() && thisTrack;
            setPlayingState(playingThisTrack);
        }
    }

    /**
     * STOPPED and READY clear the status line. Every other state shows its own label from
     * CacheState.getLabel.
     */
    private void setStatusText(CacheItem.CacheState status) {
        if (statusView == null) {
            statusView = findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if ((status == CacheItem.CacheState.STOPPED) || (status == CacheItem.CacheState.READY)) {
                statusView.setText("");
            } else {
                String statusText = status.getLabel(this);
                statusView.setText(statusText);
            }
        }
    }

    /**
     * Writes free text such as buffering, deleted or error messages, bypassing the state labels.
     */
    private void setStatusMessage(String status) {
        if (statusView == null) {
            statusView = findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(status);
        }
    }

    /**
     * Returns false when unbound, or when the episode is queued, downloading, downloaded or
     * playing. Any other state, including NONE, CANCELLED and ERROR, allows a new download.
     */
    private boolean isDownloadable(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = cacheService.getStatus(uri);
        if ((status == CacheItem.CacheState.QUEUED) ||
                (status == CacheItem.CacheState.DOWNLOADING) ||
                (status == CacheItem.CacheState.DOWNLOADED) ||
                (status == CacheItem.CacheState.PLAYING)) {
            return false;
        }
        return true;
    }

    /**
     * Matches DOWNLOADING only. updateMenuItems uses this for the cancel item, while
     * onPrepareOptionsMenu and the context menu use isQueuedOrDownloading.
     */
    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = cacheService.getStatus(uri);
        if (status == CacheItem.CacheState.DOWNLOADING) {
            return true;
        }
        return false;
    }

    /**
     * True for QUEUED or DOWNLOADING, the two states in which a download can still be cancelled.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = cacheService.getStatus(uri);
        if ((status == CacheItem.CacheState.QUEUED) ||
                (status == CacheItem.CacheState.DOWNLOADING)) {
            return true;
        }
        return false;
    }

    /**
     * Returns NONE instead of null while the cache service is unbound, so callers can compare
     * states safely.
     */
    private CacheItem.CacheState getCacheStatus(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
        }
        return CacheItem.CacheState.NONE;
    }

    /**
     * Switches between the play and pause buttons with GONE, so only one takes space. It also
     * points the surrounding container's click at the matching listener, so a tap anywhere on it
     * toggles playback.
     */
    private void setPlayingState(boolean playing) {
        if (this.playButton == null) {
            this.playButton = findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the controls from the service's current state. The states match the STATE_CHANGED
     * branch of AudioServiceReceiver. If the service is on another playlist or track, it only
     * shows the play button and stops blinking, leaving the status text. Preparing and unknown
     * states return before the status text is set.
     */
    private void syncPlaybackState() {
        CacheItem.CacheState status;
        if (audioService == null) {
            return;
        }
        if (!isPlayingThisTrack()) {
            setPlayingState(false);
            stopBlinking();
            return;
        }
        boolean playing = audioService.isPlaying();
        setPlayingState(playing);
        AudioService.PlaybackState state = audioService.getPlaybackState();
        // When playing, a cache state other than NONE (for example DOWNLOADED) takes priority over
        // the plain PLAYING label.
        if (state == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            stopBlinking();
            status = resolveStatus(getCurrentUri(), CacheItem.CacheState.PLAYING);
        } else if (state == AudioService.PlaybackState.Paused) {
            startBlinking();
            status = CacheItem.CacheState.PAUSED;
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            status = resolveStatus(getCurrentUri(), CacheItem.CacheState.STOPPED);
        } else if (state == AudioService.PlaybackState.Preparing) {
            stopBlinking();
            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);
                if ((currentItem != null) && currentItem.isDownloadable()) {
                    if ((cacheService == null) || !cacheService.isCached(currentItem.uri)) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
            return;
        } else {
            return;
        }
        setStatusText(status);
    }

    /**
     * Prefers the cache service's state and falls back to defaultValue when it is NONE or
     * unavailable. For example, DOWNLOADED from the cache is shown as is, while NONE with a
     * PLAYING default shows PLAYING.
     */
    private CacheItem.CacheState resolveStatus(String uri, CacheItem.CacheState defaultValue) {
        CacheItem.CacheState status;
        if (cacheService != null) {
            status = cacheService.getStatus(uri);
        } else {
            status = CacheItem.CacheState.NONE;
        }
        if (status != CacheItem.CacheState.NONE) {
            return status;
        }
        return defaultValue;
    }

    /**
     * The binder is a ServiceBinder whose serviceReference yields the AudioService. If that yields
     * null, nothing else runs and audioBound stays false.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            if (audioService == null) {
                return;
            }
            audioBound = true;
            // Runs first with the playlist as it is, so a reconnecting page immediately shows the
            // live position when the service is already on this track.
            setupSeekBar();

            //If we were passed a playlist object, set the service's playlist to it
            if (playlist != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if ((audioPlaylist != null) && (audioPlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        playlist = audioPlaylist;
                    } else {
                        if ((audioPlaylist.playbackState != AudioService.PlaybackState.Preparing) &&
                                (audioPlaylist.playbackState != AudioService.PlaybackState.Playing) &&
                                (audioPlaylist.playbackState != AudioService.PlaybackState.Paused)) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Rebuilds the options menu so the "go to current track" item reflects the
                // reconciled playlist.
                supportInvalidateOptionsMenu();
                // Resumes blinking after reconnecting while this episode is paused, provided the
                // service's current item is the playlist's current item.
                if ((audioService != null) &&
                        (playlist.getCurrentIndex() == trackIndex) &&
                        (audioService.state == AudioService.PlaybackState.Paused)) {
                    AudioItem lastItem = playlist.getCurrentItem();
                    if ((lastItem != null) && lastItem.isSameAs(audioService.getCurrentItem())) {
                        startBlinking();
                    }
                }
            } else {
                // Without its own playlist, the page takes the service's playlist only when the
                // player type is 2 and the playlist names this class as its detail activity, or
                // this class name contains the playlist's ownerName. It then shows the current
                // track.
                Playlist audioPlaylist = audioService.getPlaylist();
                if ((audioPlaylist != null) && (audioPlaylist.size() > 0)) {
                    if (audioService.getPlayerType() == 2) {
                        String ownClassName = Podcast_1606851208_9fc3862c3d_Episode.this.getClass().getName();
                        if (!ownClassName.equals(audioPlaylist.detailActivityClassName)) {
                            if (!ownClassName.contains(audioPlaylist.ownerName)) {
                                return;
                            }
                        }
                        playlist = audioPlaylist;
                        if (playlist != null) {
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioService = null;
            audioBound = false;
        }
    };

    /**
     * On connect, selectFile and preload are given this episode's cache file names. The shown
     * item's status is then displayed, and its saved position restored unless the audio service is
     * on this track, in which case setupSeekBar's live position wins. Finally the download menu
     * items are updated.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            if (cacheService != null) {
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606851208_9fc3862c3d_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        boolean isCurrentPlaylistPlaying = (audioService != null) &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                (audioService.currentIndex == trackIndex);
                        if (!isCurrentPlaylistPlaying) {
                            restoreProgress(item.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Follows the audio service's local broadcasts. Each branch first checks that the broadcast
     * concerns the shown episode or this playlist before touching the controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                //State of audio service has changed
                String stateText = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem selectedItem = intent.getParcelableExtra(
                        "com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                // A state change applies only when the player type is 2, the playlist's current
                // index is the shown track, and the broadcast item matches the playlist's current
                // item. Any other state change means another episode is active, so the controls
                // reset to idle.
                if ((playerType == 2) && (playlist != null) &&
                        (selectedItem != null) && (playlist.getCurrentIndex() == trackIndex) &&
                        selectedItem.isSameAs(playlist.getCurrentItem())) {
                    // Enum valueOf throws for a missing or unknown state name, so the service must
                    // send one of the PlaybackState constant names.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                    setPlayingState(state == AudioService.PlaybackState.Playing);
                    CacheItem.CacheState status;
                    if (state == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        stopBlinking();
                        status = resolveStatus(getCurrentUri(), CacheItem.CacheState.PLAYING);
                    } else if (state == AudioService.PlaybackState.Paused) {
                        startBlinking();
                        status = CacheItem.CacheState.PAUSED;
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        status = resolveStatus(getCurrentUri(), CacheItem.CacheState.STOPPED);
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(trackIndex);
                            if ((currentItem != null) && currentItem.isDownloadable()) {
                                if ((cacheService == null) || !cacheService.isCached(currentItem.uri)) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                    setStatusText(status);
                    // The goto item is re-evaluated only once playback has actually started.
                    if (AudioService.PlaybackState.valueOf(stateText) == AudioService.PlaybackState.Playing) {
                        updateGotoItem();
                    }
                } else {
                    resetSeekBar();
                    setPlayingState(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                //Audio service has a new playback position
                String path = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                // Position updates for other files are ignored. For the shown episode, both the
                // seek bar and the saved progress follow the player, so leaving and returning
                // restores the same spot.
                if (isCurrentUri(path)) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(path, position);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                //Track description in audio service has changed
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // When the service advances within this playlist, the page follows it. For
                // example, with trackIndex 2 and TRACK_INDEX 3, it shows episode 3; a repeat of
                // index 2 does nothing.
                int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                if (trackIndex != Podcast_1606851208_9fc3862c3d_Episode.this.trackIndex && isPlayingThisPlaylist()) {
                    showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // Errors are shown only while bound to the audio service.
                if (audioService != null) {
                    setStatusText(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Follows the cache service's local broadcasts. Every URI-carrying branch ignores null, empty
     * or non-matching URIs, so only events for the shown episode change the screen.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                // Only the two cache files selected and preloaded by this class trigger a menu
                // refresh.
                if ((cacheFile != null) && (cacheFile.equals("audio_cache.dat") ||
                        (cacheFile.equals("Podcast_1606851208_9fc3862c3d_cache.dat")))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                //Started downloading an audio file to the cache
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    if (uri.equals(getCurrentUri())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                //Finished downloading an audio file to the cache
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // Hides the progress bar, refreshes menus and shows DOWNLOADED before
                    // recording the new state in the cache service.
                    if (uri.equals(getCurrentUri())) {
                        hideDownloadProgress();
                        updateMenuItems();
                        setStatusText(CacheItem.CacheState.DOWNLOADED);
                        // The finished download is recorded together with the player's current
                        // position. When no audio service is on this track, the position is -1
                        // and only the status is set.
                        if ((cacheService != null) && (playlist != null)) {
                            int activityProgress;
                            if (isPlayingThisTrack()) {
                                activityProgress = audioService.getPosition();
                            } else {
                                activityProgress = -1;
                            }
                            if (activityProgress != -1) {
                                cacheService.setProgressWithStatus(uri, activityProgress,
                                        CacheItem.CacheState.DOWNLOADED);
                            } else {
                                cacheService.setStatus(uri, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // Shows a "deleted" message at once. After 4.5 seconds the status reverts to
                    // PLAYING or PAUSED if the service reports so, and otherwise to the cache's
                    // state for the episode. If both services are gone by then, only the menu is
                    // refreshed.
                    if (uri.equals(getCurrentUri())) {
                        setStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            setStatusText(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setStatusText(CacheItem.CacheState.PAUSED);
                                        } else if (cacheService != null) {
                                            setStatusText(cacheService.getStatus(getCurrentUri()));
                                        }
                                    } else {
                                        if (cacheService != null) {
                                            setStatusText(cacheService.getStatus(getCurrentUri()));
                                        }
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1606851208_9fc3862c3d_Episode.this, context.
                                getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // A cancelled cache entry shows CANCELLED and refreshes the menu, so download
                    // becomes available again through isDownloadable.
                    if (uri.equals(getCurrentUri())) {
                        setStatusText(CacheItem.CacheState.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    if (uri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        // A non-empty error message is shown through the error_message format
                        // string; otherwise the generic ERROR label is shown.
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatusText(CacheItem.CacheState.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This action carries its URI in the FILE extra rather than FROM_URI. The STATUS
                // extra must be a CacheState constant name for valueOf to succeed.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if ((uri != null) && (uri.length() > 0)) {
                    if (uri.equals(getCurrentUri())) {
                        String cacheStatus = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                        if (cacheStatus != null) {
                            CacheItem.CacheState status = CacheItem.CacheState.valueOf(cacheStatus);
                            setStatusText(status);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the file downloader's progress, cancel and error broadcasts for the shown episode
     * and drives the status text and download progress bar.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                //Progress message
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    if (uri.equals(getCurrentUri())) {
                        long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
                        // With a known total, it shows "x of y" text and a bar. Both byte counts
                        // go through TimeFormatter.toProgressValue to fit ProgressBar's int range,
                        // and the bar hides once progress reaches the total. With no total (0),
                        // only the byte count is shown and the bar is left as it was.
                        if (total > 0) {
                            String message = TimeFormatter.formatProgress(context, progress, total,
                                    context.getString(R.string.downloading_x_of_y_bytesize));
                            setStatusMessage(message);
                            int progressInt = TimeFormatter.toProgressValue(progress);
                            int totalInt = TimeFormatter.toProgressValue(total);
                            if (downloadProgress == null) {
                                downloadProgress = findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(totalInt);
                                downloadProgress.setProgress(progressInt);
                                downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            String message = TimeFormatter.formatProgress(context, progress,
                                    context.getString(R.string.downloading_x_bytesize));
                            setStatusMessage(message);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                //Download cancelled
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // Cancellation hides the progress bar so an abandoned partial bar does not
                    // stay on screen.
                    if (uri.equals(getCurrentUri())) {
                        setStatusText(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                //Download error
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    if (uri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatusText(CacheItem.CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Applies the same visibility rules as onPrepareOptionsMenu, with two differences: cancel
     * tracks DOWNLOADING only, and downloadsEnabled is not checked. The menu is invalidated only
     * if a visibility actually changed. For example, moving from QUEUED to DOWNLOADING leaves
     * download hidden but shows cancel, so the menu is rebuilt once.
     */
    private void updateMenuItems() {
        boolean recreate = false;
        //Check if we need to add/remove download track menu item
        if (cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(uri);
            if (downloadItem != null) {
                boolean itemVisible = downloadItem.isVisible();
                boolean isDownloadable = downloadable && isDownloadable(uri);
                if (itemVisible != isDownloadable) {
                    downloadItem.setVisible(isDownloadable);
                    recreate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean itemVisible = cancelDownloadItem.isVisible();
                boolean isDownloading = downloadable && isDownloading(uri);
                if (itemVisible != isDownloading) {
                    cancelDownloadItem.setVisible(isDownloading);
                    recreate = true;
                }
            }
            if (deleteItem != null) {
                boolean itemVisible = deleteItem.isVisible();
                boolean isCached = item != null && item.isDownloadable() && cacheService.isCached(uri);
                if (itemVisible != isCached) {
                    deleteItem.setVisible(isCached);
                    recreate = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                recreate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                recreate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                recreate = true;
            }
        }
        // Avoids rebuilding the menu on every progress broadcast when nothing changed.
        if (recreate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Applies a saved position only when it is positive. A saved 0 leaves the seek bar as it is,
     * for example at its reset value.
     */
    private void restoreProgress(String uri) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(uri);
            if ((progress > 0) && (getSeekBar() != null)) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatTime(progress));
            }
        }
    }

    /**
     * Mirrors the goto rule in onPrepareOptionsMenu and invalidates the menu only when the
     * visibility flips.
     */
    private void updateGotoItem() {
        if (gotoCurrentTrackItem != null) {
            boolean itemVisible = gotoCurrentTrackItem.isVisible();
            boolean needsHomeItem = (audioService != null) && (trackIndex != -1) &&
                    isPlayingThisPlaylist() && !isCurrentPlaylistTrack();
            if (itemVisible != needsHomeItem) {
                gotoCurrentTrackItem.setVisible(needsHomeItem);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Hides the bar with GONE so it frees its space. The view is looked up on first use.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cache state only while bound; otherwise the status line is left alone.
     */
    private void updateCacheStatus(String uri) {
        CacheItem.CacheState status = null;
        if (cacheService != null) {
            status = cacheService.getStatus(uri);
            setStatusText(status);
        }
    }

    private Runnable progressUpdater = new Runnable() {
        // Refreshes the seek bar from the service once a second. It keeps rescheduling while
        // playing, updates once more when paused, and stops when the seek bar was cleared in
        // onStop or the service is gone. Position updates apply only while the service is on this
        // track.
        public void run() {
            if ((seekBar != null) && (audioService != null) &&
                    (audioService.isPlaying() || audioService.isPaused())) {
                boolean playing = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean thisTrack = playing && (audioService.currentIndex == trackIndex);
                if (thisTrack) {
                    int progress = audioService.getPosition();
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatTime(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                //If still playing, keep repeating
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * True when the playlist's own current index is the shown track; used to hide the goto item
     * for the episode already on screen.
     */
    private boolean isCurrentPlaylistTrack() {
        return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * Rejects null and empty paths before comparing, so an empty current URI never counts as a
     * match.
     */
    private boolean isCurrentUri(String path) {
        return (path != null) && (path.length() > 0) && path.equals(getCurrentUri());
    }

    /**
     * Pauses only when the service is on this exact track. PAUSED is written to the cache first,
     * so the status already reads paused when the service's broadcast arrives.
     */
    private void pausePlayback() {
        if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                (audioService.currentIndex == trackIndex)) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
            }
            startService(new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Playback begins only if the playlist accepts trackIndex as its current index. Local files,
     * assets and live streams play directly. Downloadable items need the cache service: cached
     * ones play from the cache; uncached ones stream when the player type is STREAM, or otherwise
     * start a download with autoplay. Each path first saves the seek bar position as the episode's
     * progress, so playback or the later autoplay resumes there.
     */
    private void startPlayback(PlayerType playerType) {
        final String uri;
        if ((playlist != null) && playlist.setCurrentIndex(trackIndex)) {
            if (audioService != null) {
                // Hands this playlist to an already bound service before the PLAY intent arrives,
                // so TRACK_INDEX refers to the right list.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocalFile() || item.isAsset() || item.isLiveStream()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int progress = getSeekProgress();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                    if (cacheService != null) {
                        cacheService.setProgress(item.uri, progress);
                    }
                    setStatusText(CacheItem.CacheState.PLAYING);
                    startAndBind(intent);
                } else if (!item.isLiveStream() && item.isDownloadable()) {
                    if (cacheService != null) {
                        if (cacheService.isCached(item.uri)) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            int progress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                            cacheService.setProgress(item.uri, progress);
                            // The status reads STREAMING only when the bound service is already
                            // streaming this same URI; otherwise it reads PLAYING.
                            boolean audioPlaying = audioService != null;
                            boolean sameTrack = audioPlaying && isCurrentUri(audioService.getCurrentItem().uri);
                            boolean playing = sameTrack && audioService.isStreaming();
                            setStatusText(audioPlaying && sameTrack && playing ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                            startAndBind(intent);
                        } else {
                            if (playerType == PlayerType.STREAM) {
                                Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                                int progress = getSeekProgress();
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                                cacheService.setProgress(item.uri, progress);
                                // The reverse of the cached case: the status reads PLAYING only if
                                // the service is already playing the cached file of this URI, and
                                // STREAMING otherwise.
                                boolean audioPlaying = audioService != null;
                                boolean sameTrack = audioPlaying && isCurrentUri(audioService.getCurrentItem().uri);
                                boolean playing = sameTrack && audioService.isPlayingCachedFile();
                                setStatusText(audioPlaying && sameTrack && playing ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                                startAndBind(intent);
                            } else if (isDownloadable(item.uri)) {
                                uri = item.uri;
                                if ((uri != null) && (uri.length() > 0)) {
                                    // Downloading needs external storage, and a refused
                                    // startDownload is reported with a toast instead of failing
                                    // silently.
                                    if (StorageUtils.isStorageAvailable()) {
                                        int progress = getSeekProgress();
                                        cacheService.setProgress(item.uri, progress);
                                        boolean started = cacheService.startDownload(uri, true);
                                        if (!started) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Starting the service first keeps it running after this activity unbinds. Binding is
     * requested only while unbound; an existing binding just gets its seek bar refreshed.
     */
    private void startAndBind(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    private void showTrack(int track) {
        // Works on a local copy of the playlist field. trackIndex changes only when the playlist
        // has an item at the requested index, so an out-of-range index leaves the page as it was.
        final Playlist playlist = this.playlist;
        if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(track);
            if (audioItem != null) {
                this.trackIndex = track;
                final String title = audioItem.title;
                final String description = audioItem.description;
                String dateText = "";
                // A parseable date becomes a relative span measured from now, abbreviated and
                // counted at minute granularity. An unparseable date is shown as its raw text.
                if ((audioItem.date != null) && (audioItem.date.length() > 0)) {
                    Date date = DateParser.parse(audioItem.date);
                    Date now = new Date();
                    if (date != null) {
                        dateText = DateUtils.
                                getRelativeTimeSpanString(date.getTime(), now.getTime(),
                                        DateUtils.MINUTE_IN_MILLIS,
                                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = audioItem.date;
                    }
                }
                TextView textView;
                textView = findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(title);
                }
                String trackText = null;
                textView = findViewById(R.id.track_text);
                if ((this.trackIndex != -1) && (this.playlist != null)) {
                    // The label is 1-based. For example, trackIndex 0 in a 12-item playlist passes
                    // 1 and 12 to the x_of_y string.
                    trackText = getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1),
                            Integer.valueOf(this.playlist.size()));
                    if (textView != null) {
                        textView.setText(trackText);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                textView = findViewById(R.id.date_text);
                if ((dateText != null) && (dateText.length() > 0)) {
                    if (textView != null) {
                        textView.setText(dateText);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                textView = findViewById(R.id.description_text);
                if (textView != null) {
                    textView.setText(description == null ? getString(R.string.no_description) : description);
                }
                String artistText = "";
                TextView artistHeading = findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistTextView = findViewById(R.id.artist_text);
                if (artistText.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(artistText);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                // The cache status is shown first; the progress bar is then hidden unless the
                // episode is still downloading.
                updateCacheStatus(audioItem.uri);

                CacheItem.CacheState status = getCacheStatus(audioItem.uri);
                if (status != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The item duration is multiplied by 1000 for the seek bar's range. For example, a
                // duration of 300 gives a maximum of 300000, the same units as the saved and live
                // positions. A non-positive duration leaves the range and total label unchanged.
                if (audioItem.duration > 0) {
                    setTotalTime(TimeFormatter.formatDuration(audioItem.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }
                // Runs in this order so saved progress and menu state are set first, and
                // syncPlaybackState last overrides them with the live service state when this
                // track is active.
                restoreProgress(audioItem.uri);
                updateGotoItem();
                updateMenuItems();
                syncPlaybackState();
                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(ThemeHelper.getTitle(this, titleId)).append(")");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the track index is saved; the playlist comes back from the PlaylistManager in
        // onStart.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see it. The playlist is swapped only
        // if the manager has one loaded, and the page moves to TRACK_INDEX when given.
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = Podcast_1606851208_9fc3862c3d_PlaylistManager.getLoadedPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public void onStart() {
        Intent intent;
        super.onStart();
        if ((playlist == null)) {
            playlist = Podcast_1606851208_9fc3862c3d_PlaylistManager.getLoadedPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        //Obtain player type
        this.playerType = PodcastPreferences.getPlayerType(this);

        //Bind to audio playback service
        if (!audioBound && !audioBindRequested) {
            // bindService with BIND_AUTO_CREATE creates the service if needed. Unlike the cache
            // service below, it is not started here, so outside startAndBind it lives only while
            // bound.
            audioBindRequested = true;
            intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(),
                    AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        //Bind to audio cache download service
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class);
            // The cache service is started as well as bound, so queued downloads keep running
            // after onStop unbinds. BIND_IMPORTANT raises its priority while this activity is
            // bound.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            // When already bound, the cache files are reselected so the cache service works on
            // this episode's files again.
            if (cacheBound && (cacheService != null)) {
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606851208_9fc3862c3d_cache.dat");
            }
        }

        // Each receiver is registered only when its field is null. onStop unregisters it and
        // clears the field, so every start and stop pair registers it exactly once.
        if (audioReceiver == null) {
            //Create broadcast listener for audio service
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                this.broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (downloaderReceiver == null) {
            //Create broadcast listener for downloads
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                this.broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            //Create broadcast listener for cache file manager
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        // Called last so that, when the service is already bound from an earlier start, the seek
        // bar and buttons match it at once.
        setupSeekBar();
    }

    @Override
    protected void setContentView() {
        // Inflates the episode layout that every findViewById in this class searches.
        this.setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if ((cacheService != null) && (playlist != null)) {
            AudioItem item = playlist.getItem(trackIndex);
            // The first branch covers downloadable, uncached episodes: download options, cancel,
            // stream, pause and stop. The other branch covers everything else and offers play,
            // pause and stop.
            if ((item != null) && (item.isDownloadable()) && !cacheService.isCached(getCurrentUri())) {
                if (downloadsEnabled && isDownloadable(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState status = getCacheStatus(getCurrentUri());
                // Streaming is offered only when the episode is not already streaming,
                // downloading, downloaded, playing or paused.
                boolean streamable = (status != CacheItem.CacheState.STREAMING) &&
                        (status != CacheItem.CacheState.DOWNLOADING) &&
                        (status != CacheItem.CacheState.DOWNLOADED) &&
                        (status != CacheItem.CacheState.PLAYING) &&
                        (status != CacheItem.CacheState.PAUSED);
                if (streamable) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                //Not downloadable
                if (audioService == null) {
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingThisTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered once the seek bar has moved past the start, and delete once the
            // episode is cached.
            if ((seekBar != null) && (seekBar.getProgress() > 0)) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            if (cacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Adds an entry only if its id is not in the menu yet, so no id appears twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringId) {
        MenuItem item = menu.findItem(id);
        if (item == null) {
            menu.add(0, id, 0, stringId);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 11: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        //Play the track but only after it's downloaded (or from cache)
                        int playId = RequestCodes.next();
                        String title = selectedItem.title;
                        PendingIntent playIntent = Podcast_1606851208_9fc3862c3d.buildPlayPendingIntent(this,
                                playlist, trackIndex, title, playId);
                        if (cacheService != null) {
                            cacheService.startDownload(getCurrentUri(), false, true, playIntent);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }
                        break;
                    }
                }
                // Reached only when there is no playlist or no item at trackIndex; nothing is
                // downloaded.
                return true;
            }
            case 12: {
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            }
            case 13: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }
            case 14: {
                // Forces streaming whatever the preferred player type is.
                startPlayback(PlayerType.STREAM);
            }
            break;
            case 15: {
                startPlayback(playerType);
            }
            break;
            case 16: {
                //Pause
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                return true;
            }
            case 17: {
                //Stop
                if (isPlayingThisPlaylist()) {
                    startService(new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                return true;
            }
            case 18: {
                //Rewind from start
                if (isPlayingThisPlaylist()) {
                    // Behaves like the rewind options item: the service seeks to 0 and the
                    // playlist's current item progress is cleared. The seek bar is reset only when
                    // that item is the shown episode.
                    audioService.seekTo(0);
                    if ((cacheService != null) && (playlist != null)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setProgress(currentItem.uri, 0);
                        }
                    }
                    if ((getSeekBar() != null) && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case 19: {
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
        getActivityTitleForAnalytics();
        return true;
    }

    @Override
    public void onStop() {
        // The cache is asked to save before the binding is dropped, while cacheService is still
        // set. Both services are then unbound, with their flags cleared so the next onStart binds
        // again. The receivers are removed, and the cached status and seek bar views are dropped.
        super.onStop();
        AudioCacheService.requestSave(this, cacheService);
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            // Clearing the reference also ends any running progressUpdater chain, because it
            // checks audioService on each tick.
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        statusView = null;
        seekBar = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean isDetailActivity() {
        // Tells the base class this activity is a detail screen.
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        // Tells the base class to set up the toolbar for this activity.
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // Leaves window colouring to the base class; the swatch colours reach this class through
        // onToolbarSwatchReady.
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Constant type label reported for analytics.
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The activity title string, also used as the toolbar title in onCreate.
        return getString(R.string.Podcast_1606851208_9fc3862c3d_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared ParentChecker whether a parent screen is reachable for the "material"
        // key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent classes are read from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1606851208_9fc3862c3d_activity_title);
        View contentView;
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID, the inflated root keeps whatever id its own layout gives it instead of
            // taking a new one.
            stub.setInflatedId(View.NO_ID);
            contentView = stub.inflate();
            if (contentView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(playClickListener);
            registerForContextMenu(this.playButton);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606851208_9fc3862c3d");
        }

        if (savedInstanceState != null) {
            // Restores the index so onStart's trackIndex branch reopens the same episode after
            // recreation.
            trackIndex = savedInstanceState.getInt("Track");
            if ((playlist != null) && (trackIndex != -1)) {
                showTrack(trackIndex);
            }
        }

        // With a playlist and no track yet, it shows the launch intent's TRACK_INDEX after
        // reloading the playlist from the PlaylistManager.
        if ((playlist != null) && (trackIndex == -1)) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1606851208_9fc3862c3d_PlaylistManager.getLoadedPlaylist();
                showTrack(index);
            }
        }

        findViewById(R.id.contentAdLayout);

        AdManager.refresh();

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Passing -1 tints the controls from the toolbar theme until a swatch arrives through
        // onToolbarSwatchReady.
        setControlColor(-1);
    }
}
