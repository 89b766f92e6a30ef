/*
 * Shows one track of the current playlist with its title, date, description, play position and
 * cache status, and lets the user play, pause, stop, rewind, stream, download, cancel a download
 * or delete a cached copy. onStart takes the playlist from the playlist manager, picks the track
 * from saved state or the launching intent's TRACK_INDEX, binds the audio service and the cache
 * service, and registers three local broadcast receivers; onStop saves the cache, unbinds both
 * services and unregisters the receivers. Commands go to a service by direct call when it is
 * bound, or as an intent with an action string and extras when it is not. The services answer
 * through broadcasts, and each receiver changes the seek bar, status label, buttons or menu only
 * when the broadcast's URI or item matches the shown track. playlist, trackIndex, audioService and
 * audioCacheService are read by nearly every method, so most steps first check them for null.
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
 * Displays an audio track with controls to play it, download it, or delete a
 * cached copy.
 */
public class Podcast_1606851956_cfb9e42c31_Episode extends MivorioActivity {

    /**
     * Static, so one value is shared by every instance; when false, onCreateContextMenu adds no
     * download entries and onPrepareOptionsMenu hides the download, cancel and delete items.
     */
    private static boolean showDownloadOptions = true;
    /**
     * Static helper shared by all instances; isParentReachable asks it whether the "material"
     * parent can be reached from this activity.
     */
    private static ParentChecker navigationHelper = new ParentChecker();

    /**
     * Set in the instance initializer near the end of the class, wrapping statusBlinkHandler; it
     * is started while the shown track is paused and stopped in every other playback state.
     */
    private BlinkTimer statusBlinker;

    /**
     * Options menu items found in onCreateOptionsMenu; they stay null until the menu has been
     * created, which is why every method that touches them checks for null first.
     */
    private MenuItem deleteItem;
    private MenuItem cancelDownloadItem;

    /**
     * Flipped on each statusBlinkHandler run; it decides whether the current-time text is shown or
     * hidden on the next tick.
     */
    private boolean statusBlinkVisible;

    /**
     * Playlist whose item at trackIndex is displayed; it can be swapped for the audio service's
     * copy when both describe the same playlist, so both then share one current index and state.
     */
    private Playlist playlist;

    /**
     * Found lazily by setCurrentTimeText; it is also the view that blinks while the track is
     * paused.
     */
    private TextView timeCurrentText;

    private TextView timeTotalText;

    /**
     * Found lazily and set back to null in onStop, so the next update looks the view up again.
     */
    private TextView statusText;

    /**
     * -1 means not yet resolved; onCreate asks ThemeHelper for it once, and showTrack passes it to
     * ThemeHelper.getTitle.
     */
    int titleId = -1;

    /**
     * Found lazily by the first method that needs it; shown only while the cache reports progress
     * for the current URI.
     */
    private ProgressBar downloadProgress;

    /**
     * serviceBound becomes true only in the connection callback, while serviceStartRequested is
     * set just before bindService; together they keep onStart from binding a second time while a
     * connection is still pending. Both are cleared in onStop.
     */
    private boolean serviceBound;

    private boolean serviceStartRequested;

    private LocalBroadcastManager localBroadcastManager;

    private AudioServiceReceiver audioServiceReceiver;

    private FileDownloaderReceiver fileDownloaderReceiver;

    /**
     * Same pair of flags as for the audio service, here for the cache service; cacheServiceBound
     * is set in its connection callback and both are cleared in onStop.
     */
    private boolean cacheServiceBound;

    private boolean cacheServiceStartRequested;

    /**
     * Direct handle on the bound cache service; null before the connection arrives and after
     * onStop or a disconnect, in which case cache commands fall back to intents or are skipped.
     */
    private AudioCacheService audioCacheService;

    private AudioCacheServiceReceiver audioCacheReceiver;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private View buttonsView;

    /**
     * Index into playlist of the shown track; -1 means none. It is saved under "Track" in
     * onSaveInstanceState and only changed by showTrack when the index has an item.
     */
    private int trackIndex = -1;

    private SeekBar seekBar;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of showing it as an action.
     */
    private boolean showShareOption = true;

    private MenuItem downloadItem;
    private MenuItem gotoCurrentTrackItem;

    /**
     * Direct handle on the bound audio service; null until its connection callback runs and again
     * after onStop or a disconnect.
     */
    private AudioService audioService;

    /**
     * Starts as STREAM and is replaced from the preferences on every onStart; the play button and
     * the context menu's Play entry pass it to startPlayback.
     */
    private PlayerType playMode = PlayerType.STREAM;

    /**
     * Main-thread handler used to restore the status label some seconds after a cached copy is
     * deleted.
     */
    private final Handler handler = new Handler();

    /**
     * Starting tint kept when applyToolbarColor gets -1 and the toolbar theme attribute does not
     * resolve.
     */
    private int currentColor = -536870913;

    private PlayClickListener playClickListener = new PlayClickListener();

    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Last primary swatch color applied to the controls and header backgrounds in
     * onToolbarSwatchReady.
     */
    private int toolbarColor;

    /**
     * Picks one text color and applies it to the play and pause icons and to the time, status,
     * track and date texts. A value of -1 means no swatch color was given: the toolbar theme's
     * text color is used if the theme attribute resolves to a nonzero id, otherwise currentColor
     * stays as it was. Any other value is stored in currentColor first, so later calls with -1 and
     * no theme keep it. Each view is looked up and skipped if absent from the layout.
     */
    private void applyToolbarColor(int swatchTextColor) {

        if (swatchTextColor == -1) {
            int toolbarTheme = ThemeUtils.resolveAttr(this,
                    R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                int toolbarThemeColor = ThemeUtils.getToolbarTextColor(this,
                                toolbarTheme);
                swatchTextColor = currentColor = toolbarThemeColor;
            }
        } else {
            currentColor = swatchTextColor;
        }

        ImageView playView = findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN keeps the icon's shape and replaces its pixels with the chosen color.
            playView.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeCurrentView = findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(currentColor);
        }

        TextView statusView = findViewById(R.id.status_text);
        if (statusView != null) {
            statusView.setTextColor(currentColor);
        }

        TextView timeTotalView = findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(currentColor);
        }

        TextView trackView = findViewById(R.id.track_text);
        if (trackView != null) {
            trackView.setTextColor(currentColor);
        }

        TextView dateView = findViewById(R.id.date_text);
        if (dateView != null) {
            dateView.setTextColor(currentColor);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606851956_cfb9e42c31_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Delegates to the static helper with the key "material"; the result tells the base class
     * whether up-navigation to a parent activity is possible.
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Handles the entries that onCreateContextMenu adds with ids 11 to 19; any other id goes to
     * the base class. Each case mirrors an options menu action, using the bound service when
     * present and an intent otherwise.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Play
            case 15:
                // Play follows the preferred player type read in onStart, while the Stream case
                // below always forces STREAM.
                startPlayback(playMode);
                getActivityTitleForAnalytics();
                return true;

            // Pause
            case 16:
                // Pausing is only sent when the audio service holds this playlist and is on the
                // shown track, so another track's playback is never paused from here.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;

            // Stop
            case 17:
                // Stop is sent as a STOP intent to the audio service, and only when it holds this
                // same playlist.
                if (isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;

            // Rewind
            case 18:
                if (isPlaylistActive()) {
                    // isPlaylistActive above guarantees audioService is not null here. The saved
                    // position is reset for the playlist's current item, which is the item the
                    // service is on; the bar and time text are only reset when that item is also
                    // the shown track.
                    audioService.seekTo(0);

                    // Reset the cache with the new seek position
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(
                                    currentItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null) {
                        if (isCurrentTrackPlaying()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;

            // Download
            case 12: {

                // When the cache service isn't bound yet, the same request goes through an intent.
                // AUTOPLAY false matches the false passed to startDownload().
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent(
                            "com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
                            getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY",
                            false);
                    startService(downloadIntent);
                }
                return true;
            }

            // Download and play
            case 11: {
                // Download and play builds a PendingIntent that plays this track, so the cache
                // service can start playback once the download ends; nothing happens without a
                // playlist or an item at trackIndex.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {

                        // A fresh request code per call keeps this PendingIntent distinct from
                        // ones built earlier for other tracks.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = Podcast_1606851956_cfb9e42c31
                                .buildPlayPendingIntent(this,
                                        playlist, trackIndex,
                                        track.title, requestCode);

                        if (audioCacheService != null) {

                            audioCacheService.startDownload(
                                    getCurrentUri(), false,
                                    true, autoPlayIntent);

                        } else {

                            // Without a bound cache service the same request is sent as a DOWNLOAD
                            // intent carrying the URI, AUTOPLAY true and the play PendingIntent in
                            // extras.
                            Intent startDownloadIntent = new Intent(
                                    "com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            startDownloadIntent
                                    .putExtra(
                                            "com.mivorio.dev22397.app142264.extra.FROM_URI",
                                            getCurrentUri());
                            startDownloadIntent
                                    .putExtra(
                                            "com.mivorio.dev22397.app142264.extra.AUTOPLAY",
                                            true);
                            startDownloadIntent
                                    .putExtra(
                                            "com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT",
                                            autoPlayIntent);

                            startService(startDownloadIntent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }

                return true;
            }

            // Stream
            case 14:
                startPlayback(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;

            // Cancel download
            case 13: {
                // Cancel has no intent fallback: with the cache service unbound, nothing is sent.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }

            // Delete
            case 19: {
                // Delete goes straight to the bound cache service, or as a DELETE intent with the
                // URI when unbound; the result comes back as a DELETED broadcast.
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent(
                            "com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
                            getApplicationContext(),
                            AudioCacheService.class);

                    deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
                            getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the views, click handlers and context menu registration, then tries to show a track
     * from saved state or the launching intent. The services are not bound here; that happens in
     * onStart, which runs next and shows the track again once the playlist is known.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1606851956_cfb9e42c31_activity_title);

        // Inflate the playback controls into the view stub
        ViewStub controlsStub = findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // NO_ID leaves the inflated root with the id given in its own layout file instead of
            // replacing it with the stub's inflated id.
            controlsStub.setLayoutResource(R.layout.episode_controls);
            controlsStub.setInflatedId(ViewStub.NO_ID);

            // inflate() returns the new root view; if nothing came back, the stub is hidden so it
            // takes no space.
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        /*
         * For an episode details activity, these are the important views to obtain
         */

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the buttons for a context menu makes a long press call
            // onCreateContextMenu.
            registerForContextMenu(playButton);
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
            titleId = ThemeHelper
                    .getTitleId(
                            this,
                            "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31");
        }

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 for a missing key, but onSaveInstanceState always writes
            // "Track", so a saved -1 comes back as -1 and no track is shown.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    showTrack(trackIndex);
                }
            }
        }

        // Only when a playlist is already held and no saved index exists is the index taken from
        // the launching intent's TRACK_INDEX extra.
        if (playlist != null) {
            if (trackIndex == -1) {
                Intent intent = getIntent();
                if (intent != null) {
                    // There is no track index saved from a previous instance of
                    // this activity, so get the index from the Intent that was
                    // used to launch this activity
                    int indexTrack = intent.getIntExtra("TRACK_INDEX", -1);

                    // Restore current playlist from PlaylistManager
                    playlist = Podcast_1606851956_cfb9e42c31_PlaylistManager
                            .getCurrentPlaylist();
                    showTrack(indexTrack);

                }
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 asks applyToolbarColor to use the toolbar theme's text color until a swatch color
        // arrives in onToolbarSwatchReady.
        applyToolbarColor(-1);
    }

    /**
     * Builds the long-press menu from the current cache and playback state. Without a bound cache
     * service or a playlist only the header title is set. Remote tracks not yet in the cache get
     * download, cancel, stream, pause and stop entries as their state allows; all other tracks get
     * play, pause and stop. Rewind and delete are added in both cases. Every id used here is
     * handled in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null
                    && currentItem.isRemote()
                    && !audioCacheService.isCached(getCurrentUri())) {

                // Download entries need the static option on and a cache state that isDownloadable
                // accepts, such as NONE or PAUSED.
                if (showDownloadOptions && isDownloadable(getCurrentUri())) {
                    addMenuItemIfAbsent(
                            menu,
                            11,
                            R.string.audio_context_menu_download_and_play);
                    addMenuItemIfAbsent(menu,
                            12,
                            R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItemIfAbsent(menu,
                            13,
                            R.string.audio_context_menu_cancel_download);
                }

                String uri = getCurrentUri();
                boolean isStreamable = false;
                if (audioCacheService != null) {
                    CacheState state = audioCacheService
                            .getStatus(uri);
                    // Stream is offered for any state outside this list; for example NONE, QUEUED
                    // or CANCELLED allow it, while DOWNLOADING or PAUSED do not.
                    isStreamable = (state != CacheState.STREAMING &&
                            state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED);
                }
                if (isStreamable) {
                    addMenuItemIfAbsent(menu,
                            14,
                            R.string.audio_context_menu_stream);
                }

                // isCurrentTrackPlaying returning true guarantees audioService is not null, so
                // isPlaying can be called safely after it.
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu,
                            16,
                            R.string.audio_context_menu_pause);
                }

                if (isCurrentTrackPlaying()
                        && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfAbsent(menu,
                            17,
                            R.string.audio_context_menu_stop);
                }

            } else {

                // With no audio service, isCurrentTrackPlaying is false, so the short-circuit adds
                // Play without ever calling audioService.isPlaying.
                if (audioService == null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu,
                                15,
                                R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu,
                                15,
                                R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu,
                                16,
                                R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying()
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu,
                                17,
                                R.string.audio_context_menu_stop);
                    }
                }
            }

            // Rewind appears only when the bar shows a position past the start, so a track at 0
            // offers no rewind.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItemIfAbsent(menu,
                        18,
                        R.string.audio_context_menu_rewind);
            }

            // Delete is offered for any cached track, local or remote, as long as the cache
            // service reports it cached.
            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItemIfAbsent(menu,
                        19,
                        R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * menu.add would create a second entry with the same id, so each id is added only if findItem
     * cannot find it yet; this keeps repeated calls from producing duplicates.
     */
    private static void addMenuItemIfAbsent(ContextMenu menu, int id,
                                            int labelResId) {
        if (menu.findItem(id) == null) {
            menu.add(
                    // Menu Group
                    Menu.NONE,
                    // Menu ID
                    id,
                    // Order
                    Menu.NONE,
                    // Label
                    labelResId);
        }
    }

    /**
     * Inflates the options menu and keeps references to the items whose visibility
     * onPrepareOptionsMenu and updateMenuItems change later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        /*
    	 * Find the menu items that need to be adjusted depending on whether the
		 * current track can be downloaded or not, or if it is already cached
		 */
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // Always show the share item as an action
        if (showShareOption) {
            MenuItem itemShare = menu.findItem(R.id.share);
            if (itemShare != null) {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (itemShare != null) {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The base class's three-argument variant finishes menu setup; its result is what the
        // system uses to decide whether to show the menu.
        return super.onCreateOptionsMenu(inflater, menu, true);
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

    /**
     * Called when the activity is reused for a new launch. setIntent makes later getIntent calls,
     * such as the one in onStart, see the new intent; the playlist is replaced only if the manager
     * has one, and the track changes only when TRACK_INDEX is present.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);

            Playlist updatedList = Podcast_1606851956_cfb9e42c31_PlaylistManager
                    .getCurrentPlaylist();
            if (updatedList != null) {
                playlist = updatedList;
            }

            int indexTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (indexTrack != -1) {
                showTrack(indexTrack);
            }

        }
    }

    /**
     * Handles the options menu. Stop, rewind, download, cancel and delete behave as the matching
     * context menu entries; the remaining items navigate to the service's current track, open
     * preferences or share the episode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // STOP is sent as an intent to the audio service, and only when it holds this same
            // playlist.
            case R.id.stop:
                if (isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;

            case R.id.rewind:
                // Same steps as the context menu's rewind: seek the service to 0, reset the saved
                // position of the playlist's current item, and clear the bar only when that item
                // is the shown track.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(
                                    currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackPlaying()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }

                return true;

            // Jumps to the playlist's current index, which is kept in step with the service; -1
            // means nothing is current and only a toast is shown.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                return true;

            // Downloads the shown track without autoplay, directly through the bound cache service
            // or by DOWNLOAD intent with AUTOPLAY false.
            case R.id.download: {
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent(
                            "com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
                            getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY",
                            false);
                    startService(downloadIntent);
                }
                return true;
            }

            // Cancel only reaches the cache service when it is bound; otherwise the item does
            // nothing.
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }

            // Deletes the cached copy of the shown track, directly or by DELETE intent; the
            // DELETED broadcast then updates the status label and the menu.
            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCache(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent(
                            "com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
                            getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            }

            case R.id.preferences: {
                Intent settingsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(settingsIntent);
                return true;
            }

            // Example with title T, album B, no artist and a date that parses: the text is "T (B,
            // formatted date) " followed by the URI; with artist A as well it becomes "T (A, B,
            // formatted date) " plus the URI.
            case R.id.share: {
                // The episode text is built as: title (artist, album, date) followed by a space and the
                // URI. Missing parts are skipped. With no artist, album or date the parentheses
                // are left out. An unreadable date is omitted. Without a playlist the activity
                // title is shared instead.
                String episodeText = "";
                String shareText = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        episodeText = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            episodeText += " (";
                            if (hasArtist) {
                                episodeText += artist;
                                if (hasAlbum) {
                                    episodeText += ", " + album;
                                }
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        episodeText += ", " + DateUtils
                                                .formatDateTime(
                                                        Podcast_1606851956_cfb9e42c31_Episode.this,
                                                        parsedDate.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE
                                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                episodeText += album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        episodeText += ", " + DateUtils
                                                .formatDateTime(
                                                        Podcast_1606851956_cfb9e42c31_Episode.this,
                                                        parsedDate.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE
                                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) {
                                    episodeText += DateUtils.formatDateTime(
                                            Podcast_1606851956_cfb9e42c31_Episode.this,
                                            parsedDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            episodeText += ")";
                        }

                        episodeText += " ";
                        episodeText += audioItem.uri;
                    }
                    shareText = episodeText;
                }
                // ACTION_SEND with text/plain lets the user pick any app that accepts plain text;
                // the listening_to string wraps the built text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.listening_to, shareText));
                startActivity(intent);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs before the options menu is shown. The go-to item appears only when the audio service
     * holds this playlist, the playlist has a current index, and that index is not the shown one.
     * Download items need the static option, a bound cache service and a playlist; download shows
     * for remote uncached downloadable tracks, cancel for remote uncached tracks that are queued
     * or downloading, delete for remote cached tracks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaylistActive = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(isPlaylistActive
                        && currentTrackIndex != -1
                        && currentTrackIndex != trackIndex);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        if (showDownloadOptions && audioCacheService != null
                && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isRemote = item != null && item.isRemote();
            boolean notInCache = !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(isRemote && notInCache
                        && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isRemote && notInCache
                        && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(isRemote
                        && audioCacheService.isCached(getCurrentUri()));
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stores trackIndex under "Track" so onCreate can show the same track after the activity is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }

    /**
     * Loads the playlist and shows the track before binding, so the screen has content even before
     * either service connects. Bindings are asynchronous: audioService and audioCacheService stay
     * null for the rest of this method and are filled in by the connection callbacks, which
     * refresh the seek bar, menu and status again.
     */
    @Override
    public void onStart() {
        super.onStart();

        // A playlist kept from an earlier start is reused; the manager is asked only when none is
        // held.
        if (playlist == null) {
            playlist = Podcast_1606851956_cfb9e42c31_PlaylistManager
                    .getCurrentPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int indexTrack = intent.getIntExtra("TRACK_INDEX", -1);
                    if (indexTrack != -1) {
                        showTrack(indexTrack);
                    }
                }
            }
        }

        // Re-read on every start so a change made in the preferences screen takes effect when the
        // user returns.
        playMode = PodcastPreferences
                .getPlayerType(this);
        if (!serviceBound) {
            if (!serviceStartRequested) {
                serviceStartRequested = true;
                Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null,
                        getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE",
                        2);
                // The audio service is only bound here, with BIND_AUTO_CREATE creating it if
                // needed; it is started explicitly later by startAudioService when playback
                // begins.
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }

        if (!cacheServiceBound) {
            if (!cacheServiceStartRequested) {
                cacheServiceStartRequested = true;
                Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START",
                        null, getApplicationContext(),
                        AudioCacheService.class);
                // The cache service is both started and bound, so it keeps running after onStop
                // unbinds it.
                startService(intent);
                bindService(intent, cacheServiceConnection,
                        Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
            }
        } else {
            // When the cache service is still bound, the same cache files are selected and
            // preloaded again, as the connection callback does on a fresh bind.
            if (cacheServiceBound) {
                if (audioCacheService != null) {
                    audioCacheService.selectFile("audio_cache.dat");
                    audioCacheService
                            .preload("Podcast_1606851956_cfb9e42c31_cache.dat");
                }
            }
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and
        // clears the field, so every onStart registers exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(
                        audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(
                        fileDownloaderReceiver, filter);
            }
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(
                        audioCacheReceiver, filter);
            }
        }

        // With the audio service not yet connected this only looks up the bar; the connection
        // callback calls it again once audioService is set.
        setupSeekBar();
    }

    /**
     * Releases everything onStart acquired. requestSave runs first, while audioCacheService may
     * still be set. Clearing the flags together with the unbinds lets the next onStart bind again,
     * and clearing statusText and seekBar makes later updates look the views up afresh.
     */
    @Override
    public void onStop() {
        super.onStop();

        AudioCacheService.requestSave(this, audioCacheService);

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStartRequested = false;
            audioService = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceStartRequested = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        statusText = null;
        seekBar = null;
    }

    /**
     * Called with the colors picked for the toolbar. A primary color of -1 leaves the backgrounds
     * alone; the secondary color is always passed on, where -1 falls back to the toolbar theme's
     * text color.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int secondaryColor) {

        if (color != -1) {

            toolbarColor = color;

            LinearLayout controlsLayout = findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }

            LinearLayout headerLayout = findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(secondaryColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Returns the URI of the item at trackIndex, or an empty string when there is no playlist or
     * no item; broadcast handlers compare URIs against this, and they all reject empty URIs first,
     * so an empty result never counts as a match.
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
     * Compares only the playlist's current index with the shown index; unlike
     * isCurrentTrackPlaying it does not ask the service.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * True whenever the service holds this same playlist and its current index is the shown track,
     * whether it is playing, paused or stopped; callers that need actual playback also call
     * isPlaying.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
    }

    /**
     * True when the audio service is bound and holds the same playlist as this screen, on any
     * track.
     */
    private boolean isPlaylistActive() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Matches a non-empty URI against the shown track's URI; null and "" never match.
     */
    private boolean isCurrentFile(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * Returns NONE when the cache service is not bound, otherwise its stored state for the URI.
     */
    private CacheState getCacheStatus(String uri) {
        CacheState result = CacheState.NONE;
        if (audioCacheService != null) {
            result = audioCacheService.getStatus(uri);
        }
        return result;
    }

    /**
     * Starting the service before binding keeps it running as a started service after onStop
     * unbinds. If already bound, no new connection callback arrives, so the seek bar is refreshed
     * here instead.
     */
    private void startAudioService(Intent startIntent) {
        startService(startIntent);
        if (!serviceBound) {
            serviceStartRequested = true;
            bindService(startIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Marks the shown URI as PAUSED in the cache before sending the PAUSE intent, so the status
     * survives even if no state broadcast is received; nothing happens unless the service is on
     * the shown track.
     */
    private void pausePlayback() {
        if (isCurrentTrackPlaying()) {
            // Mark the cached item as paused
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * Starts the shown track in the given mode. The bound service first receives this playlist and
     * is activated. Remote tracks go through the cache: a cached copy is played, STREAM mode plays
     * from the network, and otherwise a downloadable track is downloaded with autoplay. Local
     * files, assets and live streams are sent straight to a PLAY intent. Each PLAY intent carries
     * the track index and the bar's position as SEEK_TO.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist != null) {
            // An invalid trackIndex, for example -1 before any track is shown, makes this a no-op.
            if (playlist.isValidIndex(trackIndex)) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setActive(true);
                }

                AudioItem track = playlist.getItem(trackIndex);
                if (track != null) {

                    // Local files, assets and live streams skip the cache and go straight to the
                    // PLAY intent at the end. Only other remote tracks go through the cache checks.
                    if (!track.isLocalFile() && !track.isAsset() && !track.isLiveStream()) {

                        if (!track.isLiveStream() && track.isRemote()) {

                            if (audioCacheService != null) {

                                if (audioCacheService.isCached(track.uri)) {

                                    Intent startIntent = new Intent(
                                            "com.mivorio.dev22397.app142264.audio.action.PLAY",
                                            null,
                                            getApplicationContext(),
                                            AudioService.class);
                                    startIntent
                                            .putExtra(
                                                    "com.mivorio.dev22397.app142264.extra.TRACK_INDEX",
                                                    trackIndex);
                                    startIntent
                                            .putExtra(
                                                    "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE",
                                                    2);
                                    // The bar's position, 0 without a bar, becomes the start point
                                    // and is also stored as the saved progress for this URI.
                                    int seekProgress = getSeekProgress();
                                    startIntent
                                            .putExtra(
                                                    "com.mivorio.dev22397.app142264.extra.SEEK_TO",
                                                    seekProgress);
                                    audioCacheService.setProgress(
                                            track.uri, seekProgress);

                                    // The label reads STREAMING only when the service is already
                                    // streaming this same file, otherwise PLAYING.
                                    boolean isCurrentFilePlaying = audioService != null
                                            && isCurrentFile(audioService
                                            .getCurrentItem().uri)
                                            && audioService.isStreaming();

                                    updateStatusText(isCurrentFilePlaying ? CacheState.STREAMING
                                            : CacheState.PLAYING);
                                    startAudioService(startIntent);

                                } else if (playerType == PlayerType.STREAM) {
                                    Intent startIntent = new Intent(
                                            "com.mivorio.dev22397.app142264.audio.action.PLAY",
                                            null,
                                            getApplicationContext(),
                                            AudioService.class);
                                    startIntent
                                            .putExtra(
                                                    "com.mivorio.dev22397.app142264.extra.TRACK_INDEX",
                                                    trackIndex);
                                    startIntent
                                            .putExtra(
                                                    "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE",
                                                    2);

                                    int seekProgress = getSeekProgress();
                                    startIntent
                                            .putExtra(
                                                    "com.mivorio.dev22397.app142264.extra.SEEK_TO",
                                                    seekProgress);
                                    audioCacheService.setProgress(
                                            track.uri, seekProgress);

                                    boolean isCurrentFileDownloaded = audioService != null &&
                                            isCurrentFile(audioService
                                                    .getCurrentItem().uri)
                                            && audioService.isPlayingCachedFile();

                                    // The opposite choice to the cached branch: PLAYING only when
                                    // the service is already playing this file from the cache,
                                    // otherwise STREAMING.
                                    updateStatusText(isCurrentFileDownloaded ? CacheState.PLAYING : CacheState.STREAMING);

                                    startAudioService(startIntent);

                                } else if (isDownloadable(track.uri)) {

                                    String uri = track.uri;
                                    if (uri != null && uri.length() > 0) {

                                        // Downloading needs writable storage; without it a toast
                                        // is shown and neither the saved position nor any download
                                        // is touched.
                                        if (StorageUtils
                                                .isStorageAvailable()) {

                                            // The current bar position is saved first so playback
                                            // after the download can resume from it.
                                            audioCacheService
                                                    .setProgress(
                                                            track.uri,
                                                            getSeekProgress());

                                            // startDownload() returns false when the download can't be
                                            // started, and only then is the user told.
                                            boolean startedDownload = audioCacheService
                                                    .startDownload(
                                                            uri,
                                                            true);
                                            if (!startedDownload) {
                                                Toast.makeText(
                                                        this,
                                                        R.string.error_unable_to_start_download,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }

                                        } else {

                                            Toast.makeText(
                                                    this,
                                                    R.string.error_external_storage_not_available,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                }
                            } else {
                                // Remote tracks need the cache service in both modes; when it is
                                // not bound the user gets a toast and nothing starts.
                                Toast.makeText(this,
                                        R.string.error_unable_to_access_cache,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                    } else {
                        Intent startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY",
                                null, getApplicationContext(),
                                AudioService.class);
                        startIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX",
                                trackIndex);
                        startIntent
                                .putExtra(
                                        "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE",
                                        2);
                        int seekProgress = getSeekProgress();
                        startIntent
                                .putExtra(
                                        "com.mivorio.dev22397.app142264.extra.SEEK_TO",
                                        seekProgress);
                        // These tracks do not need the cache, so the position is only saved when
                        // the cache service happens to be bound.
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    track.uri, seekProgress);
                        }
                        updateStatusText(CacheState.PLAYING);
                        startAudioService(startIntent);
                    }
                }
            }
        }
    }

    /**
     * STOPPED and READY clear the label; every other state shows the text its getLabel returns for
     * this context.
     */
    private void updateStatusText(CacheState state) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }

        }
    }

    /**
     * Writes free text into the status label, used for buffering, byte progress, deletion and
     * error messages.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Recomputes the download, cancel and delete items from the current cache state and calls
     * supportInvalidateOptionsMenu only when a visibility actually changed, which avoids
     * rebuilding the menu on every progress broadcast. Cancel here depends on DOWNLOADING only,
     * while onPrepareOptionsMenu, which runs after the invalidate, also counts QUEUED.
     */
    private void updateMenuItems() {

        boolean menuItemsChanged = false;

        if (audioCacheService != null && playlist != null) {

            String uri = getCurrentUri();
            AudioItem track = playlist.getItem(trackIndex);
            boolean isRemote = track != null && track.isRemote();
            boolean notInCache = !audioCacheService.isCached(uri);

            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean calculatedVisibility = isRemote && notInCache
                        && isDownloadable(uri);
                if (isVisible != calculatedVisibility) {
                    downloadItem.setVisible(calculatedVisibility);
                    menuItemsChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean calculatedVisibility = isRemote && notInCache
                        && isDownloading(uri);
                if (isVisible != calculatedVisibility) {
                    cancelDownloadItem.setVisible(calculatedVisibility);
                    menuItemsChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean calculatedVisibility = isRemote
                        && audioCacheService.isCached(getCurrentUri());
                if (isVisible != calculatedVisibility) {
                    deleteItem.setVisible(calculatedVisibility);
                    menuItemsChanged = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuItemsChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuItemsChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuItemsChanged = true;
            }
        }

        if (menuItemsChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The go-to item should be visible when the audio service holds this playlist, a track is
     * shown, and the playlist's current index differs from it; the menu is invalidated only on a
     * change.
     */
    private void updateGotoTrackItem() {
        if (gotoCurrentTrackItem != null) {
            boolean visible = gotoCurrentTrackItem
                    .isVisible();
            boolean isPlaylistActive = audioService != null
                    && trackIndex != -1 && isPlaylistActive();
            boolean desiredVisibility = isPlaylistActive && !isCurrentTrack();
            if (visible != desiredVisibility) {
                gotoCurrentTrackItem
                        .setVisible(desiredVisibility);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Stops the blinker and forces the current-time text visible, so it is never left hidden
     * halfway through a blink; nothing is done before the text view has been found.
     */
    private void stopStatusBlinking() {
        if (statusBlinker != null) {
            if (timeCurrentText != null) {
                statusBlinker.stop();
                timeCurrentText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startStatusBlinking() {
        if (statusBlinker != null) {
            statusBlinker.start();
        }
    }

    /**
     * Returns the bar's position, or 0 when the seek bar is not in the layout.
     */
    private int getSeekProgress() {
        int seekProgress = 0;
        if (getSeekBar() != null) {
            seekProgress = seekBar.getProgress();
        }
        return seekProgress;
    }

    /**
     * True only for QUEUED or DOWNLOADING; false when the cache service is not bound.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheState state = audioCacheService.getStatus(uri);
        return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
    }

    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        return audioCacheService.getStatus(uri) == CacheState.DOWNLOADING;
    }

    /**
     * Any state other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING counts as downloadable, so
     * NONE, PAUSED, STREAMING, CANCELLED and ERROR all allow a download; an unbound cache service
     * means false.
     */
    private boolean isDownloadable(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheState state = audioCacheService.getStatus(uri);
        return state != CacheState.QUEUED && state != CacheState.DOWNLOADING
                && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
    }

    private void updateCacheStatus(String uri) {
        if (audioCacheService != null) {
            // Update label according to whether file is in cache or not
            CacheState state = audioCacheService.getStatus(uri);
            updateStatusText(state);
        }
    }

    /**
     * Only a positive saved position is applied, so a saved 0 leaves the bar as it is; for 65000
     * the bar moves to 65000 and the text shows formatTime(65000).
     */
    private void restoreSeekProgress(String uri) {
        if (audioCacheService != null) {
            int timeSeek = audioCacheService.getProgress(uri);
            if (timeSeek > 0 && getSeekBar() != null) {
                seekBar.setProgress(timeSeek);
                setCurrentTimeText(TimeFormatter.formatTime(timeSeek));
            }
        }
    }

    /**
     * The total-time view is looked up on first use and reused afterwards.
     */
    private void setTotalTimeText(String text) {
        if (timeTotalText == null) {
            timeTotalText = findViewById(R.id.time_total);
        }
        if (timeTotalText != null) {
            timeTotalText.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (timeCurrentText == null) {
            timeCurrentText = findViewById(R.id.time_current);
        }
        if (timeCurrentText != null) {
            timeCurrentText.setText(text);
        }
    }

    /**
     * Always looks the bar up again, then fills it only when the audio service is bound. If the
     * service is prepared and on the shown track, range and position come from the service and the
     * once-a-second updater starts while it plays. Otherwise the position comes from the cache's
     * saved progress, or 0. A new change listener is set each time, and the buttons are set to
     * match playback.
     */
    private void setupSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {

            boolean isPlaylistActive = playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isCurrentTrack = isPlaylistActive
                    && audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && isCurrentTrack) {
                seekBar.setMax(audioService.getDuration());
                int threshold = audioService.getPosition();
                if (threshold > 0) {
                    seekBar.setProgress(threshold);
                    setCurrentTimeText(TimeFormatter.formatTime(threshold));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTimeText(TimeFormatter.formatTime(duration));
                } else {
                    setTotalTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // Schedules the first run of seekBarUpdater one second later; that runnable
                    // reposts itself while playback continues.
                    seekBar.postDelayed(seekBarUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (audioCacheService != null && item != null) {
                    int threshold = audioCacheService.getProgress(item.uri);
                    if (threshold > 0) {
                        seekBar.setProgress(threshold);
                        setCurrentTimeText(TimeFormatter.formatTime(threshold));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // Without the cache service or an item the bar is reset to 0, but the
                    // current-time text is left unchanged.
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only user drags are handled; calls from setProgress have fromUser false, so
                    // updates coming from the service do not feed back into seeking.
                    if (fromUser && audioService != null) {

                        if (playlist != null
                                && playlist.isSamePlaylist(audioService
                                .getPlaylist())
                                && audioService.currentIndex == trackIndex) {
                            // The service seeks only when it is on the shown track; on another
                            // track the drag just sets the start point. The text and the saved
                            // progress are updated in both cases, so a drag to 30000 later starts
                            // playback at 30000 through getSeekProgress.
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter
                                .formatTime(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    getCurrentUri(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            boolean isCurrentTrackPlaying = audioService.isPlaying()
                    && isCurrentTrack;
            updatePlayPauseButtons(isCurrentTrackPlaying);
        }
    }

    /**
     * Displays the item at the given index and makes it the shown track; an index with no item
     * changes nothing, trackIndex included. After the texts are filled, the cache label, progress
     * bar, time range, saved position, menu items and playback state are brought in line with the
     * new track.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;

                // Prepare the metadata text for the UI
                String title = item.title;
                String description = item.description;
                String date = "";
                // A parseable date becomes a relative span measured against now, in minutes or
                // larger units with abbreviated wording; an unparseable date is shown as stored,
                // and an empty one hides the date view.
                if (item.date != null && item.date.length() > 0) {
                    Date publishDate = DateParser
                            .parse(item.date);
                    Date today = new Date();
                    if (publishDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(
                                publishDate.getTime(),
                                today.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE
                                        | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.date;
                    }
                }

                // Set the text for the title
                TextView titleText = findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                // Set the text for the current track and total number of tracks
                TextView trackText = findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The shown number is one-based: index 0 in a playlist of 12 is shown with 1
                    // and 12 in the x_of_y string.
                    String trackOfTracks = getResources().getString(
                            R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackOfTracks);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                // Set the text for the date
                TextView dateText = findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                // Set the text for the description
                TextView infoText = findViewById(R.id.description_text);
                if (infoText != null) {
                    // A null description falls back to the no_description string so the view never
                    // keeps the previous track's text.
                    infoText.setText(
                            description != null ? description :
                                    getString(R.string.no_description));
                }

                /*
                 * Handle 'Performers' heading if there are any
                 */
                TextView performersHeading = findViewById(R.id.artist_heading);
                View performersLine = findViewById(R.id.artist_line);

                TextView performersText = findViewById(R.id.artist_text);
                String performersStr = "";
                if (performersStr.length() > 0) {
                    if (performersHeading != null) {
                        performersHeading.setVisibility(View.VISIBLE);
                    }
                    if (performersLine != null) {
                        performersLine.setVisibility(View.VISIBLE);
                    }
                    if (performersText != null) {
                        performersText.setText(performersStr);
                        performersText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (performersHeading != null) {
                        performersHeading.setVisibility(View.GONE);
                    }
                    if (performersLine != null) {
                        performersLine.setVisibility(View.GONE);
                    }
                    if (performersText != null) {
                        performersText.setVisibility(View.GONE);
                    }
                }
                // Order matters. The cache label is set first. The download bar is hidden unless
                // this URI is downloading. Then the range is set below, before the saved position
                // is put on the bar.
                updateCacheStatus(item.uri);
                if (getCacheStatus(item.uri) != CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The item's duration is multiplied by 1000 for the bar range, so 1800 gives a
                // maximum of 1800000; with a duration of 0 or less the range and total text keep
                // their earlier values.
                if (item.duration > 0) {
                    setTotalTimeText(TimeFormatter.formatDuration(item.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                restoreSeekProgress(item.uri);
                updateGotoTrackItem();
                updateMenuItems();
                syncPlaybackState();

                getActivityTitleForAnalytics();
                String subTitle = "Podcast (" +
                        ThemeHelper.getTitle(this, titleId)
                        + ")";
            }
        }
    }

    /**
     * Moves the bar to 0 and sets the time text to "0:00"; the bar's range is kept.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Looks the bar up on first use and caches it; may return null when the layout has no seek
     * bar.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Shows exactly one of play or pause, and makes a click on the surrounding buttons area do the
     * opposite action of the current state, so it acts as a toggle.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            if (isPlaying) {
                buttonsView.setOnClickListener(pauseClickListener);
            } else {
                buttonsView.setOnClickListener(playClickListener);
            }
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The cache's state takes priority and the fallback is used only when the cache reports NONE
     * or is not bound; for example a DOWNLOADED track with fallback PLAYING keeps DOWNLOADED.
     */
    private CacheState resolveCacheStatus(final String uri, final CacheState iconCacheStatus) {
        CacheState iconStatus = CacheState.NONE;
        if (audioCacheService != null) {
            iconStatus = audioCacheService
                    .getStatus(uri);
        }
        if (iconStatus == CacheState.NONE) {
            iconStatus = iconCacheStatus;
        }
        return iconStatus;
    }

    /**
     * Reads the service's state directly and applies the same rules as the STATE_CHANGED broadcast
     * handler, so the screen is right even when a broadcast was sent while it was stopped.
     * Preparing and any other unlisted state return early without updating the status label. When
     * the service is bound but on another track, the play button is shown and blinking stops.
     */
    private void syncPlaybackState() {
        if (isCurrentTrackPlaying()) {

            boolean isPlaying = audioService.isPlaying();

            updatePlayPauseButtons(isPlaying);

            PlaybackState state = audioService.getPlaybackState();

            CacheState iconStatus;

            if (state == PlaybackState.Playing) {

                // Rebuilding the bar also restarts the once-a-second updater while playing.
                setupSeekBar();

                stopStatusBlinking();

                // Set a label by default for the current track/file
                iconStatus = resolveCacheStatus(getCurrentUri(), CacheState.PLAYING);

            } else if (state == PlaybackState.Paused) {

                startStatusBlinking();

                iconStatus = CacheState.PAUSED;

            } else if (state == PlaybackState.Stopped) {

                resetSeekBar();

                stopStatusBlinking();

                // Set a label by default for the current track/file
                iconStatus = resolveCacheStatus(getCurrentUri(), CacheState.STOPPED);

            } else {
                if (state == PlaybackState.Preparing) {

                    stopStatusBlinking();

                    if (playlist != null) {

                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {

                            if (track.isRemote()) {

                                if (audioCacheService == null
                                        || !audioCacheService.isCached(track.uri)) {

                                    // Buffering is shown only for remote tracks without a cached
                                    // copy, since a cached file plays from local storage.
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                return;
            }

            updateStatusText(iconStatus);
        } else if (audioService != null) {

            updatePlayPauseButtons(false);

            stopStatusBlinking();
        }
    }

    /**
     * Runs on the main thread through the bar's postDelayed. While the service plays or is paused
     * it copies the service position onto the bar when the shown track is current, then reposts
     * itself only while playing, so a pause ends the loop after one last update.
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                if (audioService != null) {
                    if (audioService.isPlaying() || audioService.isPaused()) {

                        boolean isPlaylistActive = playlist != null
                                && playlist.isSamePlaylist(audioService
                                .getPlaylist());
                        boolean isCurrentTrack = isPlaylistActive
                                && audioService.currentIndex == trackIndex;

                        if (isCurrentTrack) {

                            int pos = audioService.getPosition();
                            if (pos > 0) {
                                seekBar.setProgress(pos);
                                setCurrentTimeText(TimeFormatter
                                        .formatTime(pos));
                            } else {
                                seekBar.setProgress(0);
                                setCurrentTimeText("0:00");
                            }
                        }

                        // Set next refresh
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(seekBarUpdater, 1000);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the audio service binding. With a playlist held: an empty service receives it, a
     * service holding the same playlist is adopted, a different playlist that is preparing,
     * playing or paused is left alone, and an idle one is replaced. Without a playlist the
     * service's playlist is adopted when it belongs to this screen. A null reference from the
     * binder leaves serviceBound false.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Get a reference to the audio service
            audioService = (AudioService) ((ServiceBinder) service)
                    .serviceReference.get();
            if (audioService == null) {
                return;
            }

            serviceBound = true;

            // Runs before the playlist checks so the bar shows the service's position as soon as
            // the connection exists.
            setupSeekBar();

            if (playlist != null) {
                Playlist updatedList = audioService.getPlaylist();
                if (updatedList == null
                        || updatedList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(updatedList)) {
                    // Taking the service's copy makes this screen share its current index and
                    // state, which the equality checks in the receivers depend on.
                    playlist = updatedList;
                } else if (updatedList.playbackState == PlaybackState.Preparing
                        || updatedList.playbackState == PlaybackState.Playing
                        || updatedList.playbackState == PlaybackState.Paused) {

                    // Leave the service alone while it is busy with another playlist
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // The options menu is rebuilt because the go-to item depends on which playlist the
                // service holds.
                supportInvalidateOptionsMenu();

                // If the service is paused on the same item this screen shows, the paused blinking
                // starts right away without waiting for a state broadcast.
                if (audioService != null
                        && playlist.getCurrentIndex() == trackIndex
                        && audioService.state == PlaybackState.Paused) {
                    AudioItem checkPlaylistItem = playlist
                            .getCurrentItem();
                    if (checkPlaylistItem != null) {
                        AudioItem checkServiceItem = audioService
                                .getCurrentItem();
                        if (checkPlaylistItem.isSameAs(checkServiceItem)) {
                            startStatusBlinking();
                        }
                    }
                }
                return;
            }

            Playlist updatedList = audioService.getPlaylist();
            if (updatedList != null && updatedList.size() > 0) {
                int servicePlayer = audioService.getPlayerType();
                // The service's playlist is adopted only when its player type is 2, the same value
                // this screen sends, and either its detail class name equals this class's name or
                // this name contains the playlist's owner name.
                if (servicePlayer == 2) {
                    String ownClassName = Podcast_1606851956_cfb9e42c31_Episode.this
                            .getClass().getName();
                    if (ownClassName.equals(updatedList.detailActivityClassName)
                            || ownClassName
                            .contains(updatedList.ownerName)) {
                        playlist = updatedList;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }

        }

        // The system calls this when the connection is lost, not on unbindService, so only the
        // fields are cleared here; onStop handles the normal unbind.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * Handles the cache service binding: it selects and preloads the cache files, then shows the
     * cached status of the shown track and refreshes the menu. The saved position is restored only
     * when the audio service is not on this track, because in that case the service's live
     * position set by setupSeekBar takes priority.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Get a reference to the caching service
            audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                    .serviceReference.get();
            // Marked bound even when the reference is null, so onStart will not try to bind again
            // until onStop clears the flag.
            cacheServiceBound = true;
            if (audioCacheService != null) {
                audioCacheService.selectFile("audio_cache.dat");
                audioCacheService
                        .preload("Podcast_1606851956_cfb9e42c31_cache.dat");

                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        updateCacheStatus(track.uri);

                        boolean isCurrentTrack = audioService != null
                                && playlist.isSamePlaylist(audioService
                                .getPlaylist())
                                && audioService.currentIndex == trackIndex;

                        if (!isCurrentTrack) {
                            restoreSeekProgress(track.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        // Only runs when the connection is lost; clears the handle so cache commands fall back to
        // intents.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Each run flips the current-time text between visible and invisible; BlinkTimer decides how
     * often it runs.
     */
    private Runnable statusBlinkHandler = new Runnable() {
        @Override
        public void run() {
            if (timeCurrentText != null) {
                timeCurrentText.setVisibility(statusBlinkVisible ? View.VISIBLE
                        : View.INVISIBLE);
                statusBlinkVisible = !statusBlinkVisible;
            }
        }
    };

    /**
     * Plays the shown track in the preferred mode.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startPlayback(playMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Pauses only when the service is on the shown track.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    {
        // Instance initializers run in source order, so statusBlinkHandler declared above is
        // already assigned here; with this block placed before that field, the timer would receive
        // null.
        statusBlinker = new BlinkTimer(statusBlinkHandler);
    }

    /**
     * Follows the audio service's broadcasts. State changes update buttons, bar, blinking and
     * label only when the broadcast's player type is 2 and its current item is the shown track;
     * otherwise the controls return to the idle look. Position changes move the bar and save
     * progress for the shown URI, track changes move the screen along within the same playlist,
     * and errors update the label while the service is bound.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent
                        .getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerTypeValue = intent.getIntExtra(
                        "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE",
                        0);
                AudioItem currentItem = intent
                        .getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                if (playerTypeValue == 2
                        && playlist != null
                        && currentItem != null
                        && playlist.getCurrentIndex() == trackIndex
                        && currentItem
                        .isSameAs(playlist.getCurrentItem())) {

                    // valueOf needs the extra to be the exact name of a PlaybackState constant.
                    PlaybackState stateValue = PlaybackState
                            .valueOf(stateText);
                    boolean isPlaying = (stateValue == PlaybackState.Playing);

                    updatePlayPauseButtons(isPlaying);

                    CacheState iconStatus;

                    if (stateValue == PlaybackState.Playing) {

                        setupSeekBar();

                        stopStatusBlinking();

                        // Set a label by default for the current
                        // track/file
                        iconStatus = resolveCacheStatus(getCurrentUri(),
                                CacheState.PLAYING);

                    } else if (stateValue == PlaybackState.Paused) {

                        startStatusBlinking();

                        iconStatus = CacheState.PAUSED;

                    } else if (stateValue == PlaybackState.Stopped) {

                        resetSeekBar();

                        stopStatusBlinking();

                        // Set a label by default for the current
                        // track/file
                        iconStatus = resolveCacheStatus(getCurrentUri(), CacheState.STOPPED);

                    } else {
                        if (stateValue == PlaybackState.Preparing) {

                            stopStatusBlinking();

                            if (playlist != null) {

                                AudioItem track = playlist.getItem(trackIndex);
                                if (track != null) {

                                    if (track.isRemote()) {

                                        if (audioCacheService == null
                                                || !audioCacheService
                                                .isCached(track.uri)) {

                                            setStatusMessage(getString(R.string.buffering));
                                        }
                                    }

                                }
                            }
                        }

                        // Preparing and other unlisted states leave the label as set above,
                        // buffering or unchanged, and skip the rest.
                        return;
                    }

                    updateStatusText(iconStatus);

                    if (stateValue == PlaybackState.Playing) {
                        // When playback starts on this track the go-to item is refreshed, since
                        // the shown and current tracks may now agree.
                        updateGotoTrackItem();
                    }
                } else {

                    // A state change for another track or player puts this screen back to position
                    // 0 with the play button and no blinking.
                    resetSeekBar();

                    updatePlayPauseButtons(false);

                    stopStatusBlinking();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // The file in POSITION_CHANGED must equal the shown URI; the position then goes to
                // the bar, the time text and the cache's saved progress.
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (isCurrentFile(filename)) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev22397.app142264.extra.SEEK_POSITION",
                            0);

                    if (getSeekBar() != null) {

                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    }

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(filename,
                                position);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // Nothing to update for now-playing text changes

            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndexValue = intent.getIntExtra(
                        "com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                // A different current track in the service's copy of this playlist makes this
                // screen follow it. showTrack ignores an index with no item.
                if (trackIndexValue != trackIndex && isPlaylistActive()) {
                    showTrack(trackIndexValue);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // Errors change the label only while the audio service is bound.
                if (audioService != null) {

                    updateStatusText(CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Reacts to downloader broadcasts for the shown URI only: progress messages with bytes and a
     * progress bar, cancellation and errors. Each handled case refreshes the menu items so
     * download and cancel match the new state.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    long bytesDownloaded = intent.getLongExtra(
                            "com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                    long bytesTotal = intent.getLongExtra(
                            "com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
                    // A positive total shows "x of y" text and a determinate bar; toProgressValue
                    // turns both byte counts into ints for the ProgressBar.
                    if (bytesTotal > 0) {

                        setStatusMessage(TimeFormatter
                                .formatProgress(
                                        context,
                                        bytesDownloaded,
                                        bytesTotal,
                                        context.getString(R.string.downloading_x_of_y_bytesize)));

                        int progressValue = TimeFormatter
                                .toProgressValue(bytesDownloaded);
                        int totalValue = TimeFormatter
                                .toProgressValue(bytesTotal);

                        if (downloadProgress == null) {
                            downloadProgress = findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(totalValue);
                            downloadProgress.setProgress(progressValue);
                            // The bar hides itself once progress reaches the total; for example
                            // 500 of 500 converted units makes it GONE.
                            downloadProgress
                                    .setVisibility(progressValue < totalValue ? View.VISIBLE
                                            : View.GONE);
                        }
                    } else {
                        // Without a total byte count only the downloaded size
                        // can be shown
                        setStatusMessage(TimeFormatter
                                .formatProgress(
                                        context,
                                        bytesDownloaded,
                                        context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    updateStatusText(CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }

            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    String errorMsg = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    // A non-empty error text from the broadcast is shown inside error_message;
                    // otherwise the generic ERROR label is used.
                    if (errorMsg != null && errorMsg.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMsg));
                    } else {

                        updateStatusText(CacheState.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }

            }
        }
    }

    /**
     * Reacts to cache service broadcasts that concern the shown URI: finished or already cached
     * downloads, deletion, cancellation, errors and status changes, each updating the label and
     * menu items. The finished case also writes the DOWNLOADED state back to the cache.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // LOADED carries a cache file name; a match with either file this screen selects
            // refreshes the menu items.
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (filename != null) {
                    if (filename.equals("audio_cache.dat")
                            || filename
                            .equals("Podcast_1606851956_cfb9e42c31_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {

                    // The download is finished, so hide its progress bar
                    hideDownloadProgress();

                    updateMenuItems();

                    updateStatusText(CacheState.DOWNLOADED);

                    // Store the downloaded status, along with the playback
                    // position when one is known
                    if (uri != null && audioCacheService != null && playlist != null) {

                        // -1 means the audio service isn't on this track, so only the status is
                        // stored. Any position from the service, including 0, is stored along with
                        // the status.
                        int currentPosition = -1;

                        // isCurrentTrackPlaying guarantees audioService is set, so the service
                        // position can be read here.
                        if (isCurrentTrackPlaying()) {
                            currentPosition = audioService.getPosition();
                        }

                        if (currentPosition != -1) {
                            audioCacheService
                                    .setProgressWithStatus(uri,
                                            currentPosition,
                                            CacheState.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(uri,
                                    CacheState.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                // Deletion shows a short message, then after 4500 ms restores a label: PLAYING or
                // PAUSED when the audio service is in that state, otherwise the cache's state for
                // the shown URI, such as NONE after the copy is removed.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {

                        setStatusMessage(context
                                .getString(R.string.status_deleted));

                        if (handler != null) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            updateStatusText(CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            updateStatusText(CacheState.PAUSED);
                                        } else if (audioCacheService != null) {
                                            updateStatusText(audioCacheService
                                                    .getStatus(getCurrentUri()));
                                        }
                                    } else if (audioCacheService != null) {
                                        updateStatusText(audioCacheService
                                                .getStatus(getCurrentUri()));
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }

                        // The toast is shown at once, while the status label keeps the deleted
                        // message until the delayed task replaces it.
                        Toast.makeText(
                                Podcast_1606851956_cfb9e42c31_Episode.this,
                                context.getString(R.string.downloaded_file_deleted),
                                Toast.LENGTH_LONG).show();

                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Cancellation reported by the cache service sets the CANCELLED label and
                // refreshes the menu; the progress bar is left to the downloader's own CANCELLED
                // broadcast.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        updateStatusText(CacheState.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        // Same rule as the downloader errors: a non-empty message is shown,
                        // otherwise the generic ERROR label.
                        String errorMsg = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        if (errorMsg != null && errorMsg.length() > 0) {
                            setStatusMessage(context.getString(
                                    R.string.error_message, errorMsg));
                        } else {

                            updateStatusText(CacheState.ERROR);
                        }
                        updateMenuItems();

                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE names the file in the FILE extra rather than FROM_URI, and its
                // STATUS must be the exact name of a CacheState constant for valueOf.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        String status = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                        if (status != null) {
                            CacheState state = CacheState
                                    .valueOf(status);
                            updateStatusText(state);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

}
