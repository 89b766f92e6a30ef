/*
 * Shows one episode of a podcast playlist and controls its playback, download and local caching.
 * The playlist comes from Podcast_1606852350_aae25318a1_PlaylistManager or from the bound
 * AudioService, and `currentTrack` selects the shown item; `getCurrentFileUrl` turns that index
 * into the URI that every cache call and broadcast check uses. onStart binds AudioService and
 * AudioCacheService and registers three local broadcast receivers, and onStop undoes all of that,
 * so service references are only usable between those two calls. Service callbacks and broadcasts
 * feed the seek bar, status text, play/pause buttons and menu visibility. User actions go back out
 * as direct service calls when a service is bound, or as action intents otherwise.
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

public class Podcast_1606852350_aae25318a1_Episode extends MivorioActivity {
    /**
     * Static, so every instance of this screen shares it. When false, the download, cancel and
     * delete options menu items are hidden and the context menu offers no download entries.
     */
    private static boolean offlineEnabled = true;

    /**
     * Shared by all instances of this screen; isParentReachable asks it about the "material"
     * parent.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * -1 means not resolved yet; onCreate looks it up once through ThemeHelper for this podcast's
     * class name.
     */
    int titleId = -1;

    // Index of the current track in the playlist
    private int currentTrack = -1;

    // Audio service and its binding state
    private AudioService audioService;
    /**
     * serviceBound becomes true only after onServiceConnected receives a live AudioService.
     * bindingPending is set before bindService is called, so a second onStart during the wait does
     * not bind again. onStop clears both flags.
     */
    private boolean serviceBound;
    /**
     * Stays true from the bind request until onStop, because onServiceDisconnected clears only
     * serviceBound.
     */
    private boolean bindingPending;

    // Cache service and its binding state
    private AudioCacheService cacheService;
    /**
     * Works the same way as the audio pair above, but for the AudioCacheService connection; onStop
     * clears both flags.
     */
    private boolean cacheServiceBound;
    /**
     * Set in onStart before startService and bindService, and cleared only in onStop.
     */
    private boolean cacheBindingPending;

    // Local broadcast receiver manager
    private LocalBroadcastManager broadcastManager;

    // Local broadcast receivers
    private AudioServiceReceiver audioReceiver;
    /**
     * A non-null receiver means it is registered with broadcastManager. onStart creates and
     * registers a receiver only while its field is null, and onStop unregisters it and sets the
     * field back to null, so each start registers exactly one instance.
     */
    private FileDownloaderReceiver fileDownloadReceiver;
    /**
     * Receives cache status, download result, delete and cancel broadcasts for the shown file.
     */
    private AudioCacheServiceReceiver cacheReceiver;

    // The current playlist of tracks
    private Playlist playlist;

    // How the play button starts playback (from the preferences)
    private PlayerType streamMode = PlayerType.STREAM;

    // UI controls
    private MenuItem gotoCurrentItem;
    /**
     * These menu references are null until onCreateOptionsMenu runs, so every method that toggles
     * their visibility checks them first.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Found lazily on first use. It is shown only while a download's byte progress is below its
     * total.
     */
    private ProgressBar downloadProgress;
    /**
     * Cached view reference. onStop sets it to null, and updateSeekBar always looks it up again.
     * progressUpdater and the context menu treat null as "no bar available".
     */
    private SeekBar seekBar;
    /**
     * When true the share item is always shown as an action with its own icon; when false it is
     * removed from the menu.
     */
    private boolean showShareOption = true;
    private TextView timeCurrent;
    private TextView timeTotal;
    /**
     * Found lazily by setStatusText and setStatusMessage, and cleared in onStop so the next lookup
     * uses the current layout.
     */
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Default tint, replaced by applyColorTheme either with the swatch tint or with the toolbar
     * theme's text color.
     */
    private int tintColor = -536870913;
    /**
     * Background color for the controls bar and the episode header, taken from the toolbar swatch.
     */
    private int toolbarColor;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Called with the toolbar palette colors. It repaints the control bar and header backgrounds,
     * then recolors icons and texts through applyColorTheme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int tintColor) {
        // A toolbar color of -1 leaves the stored color and both backgrounds unchanged.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout controls = findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(this.toolbarColor);

            LinearLayout header = findViewById(R.id.episode_header);
            if (header != null)
                header.setBackgroundColor(this.toolbarColor);
        }
        applyColorTheme(tintColor);
    }

    /**
     * Chooses the tint and applies it to the play and pause icons and to the time, status, track
     * and date texts. Each view may be missing from the layout, so each lookup is null-checked on
     * its own.
     */
    private void applyColorTheme(int tintColor) {
        // A tint of -1 means "derive it from the theme". If the toolbar_theme attribute resolves
        // to 0, the previous tintColor is kept.
        if (tintColor == -1) {
            int resourceId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (resourceId != 0) {
                int color = ThemeUtils.getToolbarTextColor(this, resourceId);
                this.tintColor = color;
            }
        } else
            this.tintColor = tintColor;

        ImageView imageView = findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);

        imageView = findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);

        TextView textView = findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(this.tintColor);

        textView = findViewById(R.id.status_text);
        if (textView != null)
            textView.setTextColor(this.tintColor);

        textView = findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(this.tintColor);

        textView = findViewById(R.id.track_text);
        if (textView != null)
            textView.setTextColor(this.tintColor);

        textView = findViewById(R.id.date_text);
        if (textView != null)
            textView.setTextColor(this.tintColor);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606852350_aae25318a1_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared ParentChecker, passing this activity and the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Inflates the playback controls, connects the play, pause and buttons views to their click
     * listeners and context menu, and restores the shown track index. Service binding and receiver
     * registration are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1606852350_aae25318a1_activity_title);

        // Setup the play/pause buttons
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            // NO_ID as the inflated id leaves the inflated root with the id its own layout gives
            // it.
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);

            View stubView = stub.inflate();
            // If nothing was inflated, the stub is hidden so it takes up no space.
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Clicking play runs startPlayback with the preferred player type. Registering for the
        // context menu lets a long press open the menu that onCreateContextMenu builds.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);

            // Show a context menu when the item is clicked
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);

            // Show a context menu when the item is clicked
            registerForContextMenu(pauseButton);
        }

        // The whole buttons area also opens the context menu; its click listener is set later by
        // updatePlayPauseButtons.
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            // Show a context menu when the item is clicked
            registerForContextMenu(buttonsView);
        }

        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1");
        }

        // The "Track" key matches onSaveInstanceState. The track is shown here only when a
        // playlist is already held; otherwise onStart shows the restored index once it has a
        // playlist.
        if (savedInstanceState != null) {
            // Restore an old selected track
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1) {
                showTrack(currentTrack);
            }
        }

        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);

                playlist = Podcast_1606852350_aae25318a1_PlaylistManager.getCurrentPlaylist();

                showTrack(index);
            }
        }

        // Show the ad
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();

        // Set volume controls to work with music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Until the toolbar swatch arrives, the tint comes from the theme's toolbar text color.
        applyColorTheme(-1);
    }

    /**
     * Keeps references to the go-to, download, cancel and delete items so that
     * onPrepareOptionsMenu, updateMenuItems and updateGotoMenuItem can toggle them later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareOption) {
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

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Recomputes every dynamic item's visibility each time the menu is shown, using the current
     * service and cache state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist == null || audioService == null) {
                gotoCurrentItem.setVisible(false);
            } else {
                boolean isServicePlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();

                // For example, if the shown track is 2 and the playlist reports index 4 while the
                // service holds this playlist, go-to is shown. It is hidden at index 2 or -1.
                gotoCurrentItem.setVisible(isServicePlaying && currentIndex != -1 && currentIndex != currentTrack);
            }
        }

        // Without offline support, a bound cache service or a playlist, none of the cache actions
        // can be carried out, so all three items are hidden.
        if (!offlineEnabled || cacheService == null || playlist == null) {
            if (downloadItem != null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem != null)
                deleteItem.setVisible(false);
        } else {
            String currentFile = getCurrentFileUrl();
            AudioItem currentItem = playlist.getItem(currentTrack);

            // We can download and cache the item if:
            //   - It can be downloaded at all
            //   - And it hasn't been put into the cache
            boolean canDownload = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(currentFile);

            // Download needs an uncached downloadable item that is not already queued,
            // downloading, downloaded or playing. Cancel needs an uncached item that is queued or
            // downloading. Delete needs a cached downloadable item.
            if (downloadItem != null)
                downloadItem.setVisible(canDownload && canDownload(currentFile));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currentFile));
            if (deleteItem != null)
                deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentFileUrl()));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Each cache action goes straight to the bound cache service when
     * there is one; otherwise it is sent as an action intent that starts AudioCacheService with
     * the file URI.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int resourceId;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    // This local variable hides the field of the same name; showTrack is what
                    // updates the field to the playlist's current index.
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                        return true;
                    } else {
                        // Either failure path falls through to a long toast showing the chosen
                        // message.
                        resourceId = R.string.no_current_track;
                    }
                } else {
                    resourceId = R.string.error_no_playlist;
                }

                Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
                return true;

            case R.id.preferences:
                intent = new Intent(Podcast_1606852350_aae25318a1_Episode.this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            case R.id.download:
                if (cacheService != null) {
                    // Add this file to our cache
                    cacheService.startDownload(getCurrentFileUrl(), false);
                } else {
                    // Without a bound cache service, the download request travels as a service
                    // intent, with AUTOPLAY set to false just as the direct call passes false.
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFileUrl());
                return true;

            case R.id.delete:
                if (cacheService != null) {
                    // Remove this file from our cache
                    cacheService.deleteCache(getCurrentFileUrl());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                return true;

            // Builds "title (details) uri" for the share text. With artist "A", no album and a
            // parsable date, it becomes "title (A, <date>) uri". A date that fails to parse is
            // dropped; when the date is the only detail and does not parse, the parentheses stay
            // empty.
            case R.id.share:
                String audioDescription = "";

                // The activity title is used when there is no playlist. If there is a playlist but
                // no item at currentTrack, the empty audioDescription is used instead.
                String sharedText = getTitle().toString();

                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrack);
                    if (currentItem != null) {
                        String currentTitle = currentItem.title;
                        String currentArtist = currentItem.artist;
                        String currentAlbum = currentItem.album;
                        String currentDate = currentItem.date;

                        boolean hasArtist = currentArtist != null && currentArtist.length() > 0;
                        boolean hasAlbum = currentAlbum != null && currentAlbum.length() > 0;
                        boolean hasDate = currentDate != null && currentDate.length() > 0;

                        if (hasArtist || hasAlbum || hasDate) {
                            currentTitle += " (";
                            if (hasArtist) {
                                currentTitle += currentArtist;

                                if (hasAlbum)
                                    currentTitle += ", " + currentAlbum;

                                if (hasDate) {
                                    Date date = DateParser.parse(currentDate);
                                    if (date != null) {
                                        String formatted = DateUtils.formatDateTime(Podcast_1606852350_aae25318a1_Episode.this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        currentTitle += ", " + formatted;
                                    }
                                }
                            } else if (hasAlbum) {
                                currentTitle += currentAlbum;

                                if (hasDate) {
                                    Date date = DateParser.parse(currentDate);
                                    if (date != null) {
                                        String formatted = DateUtils.formatDateTime(Podcast_1606852350_aae25318a1_Episode.this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        currentTitle += ", " + formatted;
                                    }
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(currentDate);
                                if (parsedDate != null) {
                                    String formatted = DateUtils.formatDateTime(Podcast_1606852350_aae25318a1_Episode.this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    currentTitle += formatted;
                                }
                            }

                            currentTitle += ")";
                        }

                        currentTitle += " ";
                        currentTitle += currentItem.uri;

                        sharedText = currentTitle;
                    } else {
                        sharedText = audioDescription;
                    }
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The composed text is passed as the argument of the listening_to string before
                // being shared as plain text.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, sharedText));
                startActivity(intent);
                return true;

            // Acts only when the service holds this playlist. It resets the stored progress of the
            // playlist's current item, which may differ from the shown one. The bar and time are
            // reset only when the shown track is the one playing.
            case R.id.rewind:
                if (isServicePlayingPlaylist()) {
                    // Seek back to the start
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setProgress(currentItem.uri, 0);
                        }
                    }

                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            // Stopping is requested by sending the STOP action to AudioService, not by calling the
            // bound service directly.
            case R.id.stop:
                if (isServicePlayingPlaylist()) {
                    // Stop playback
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A new intent replaces the playlist only when the manager returns one. A TRACK_INDEX of -1
     * keeps the track already shown.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // Take the new intent
            setIntent(intent);

            // Refresh the new playlist
            Playlist newPlaylist = Podcast_1606852350_aae25318a1_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
                playlist = newPlaylist;

            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    /**
     * streamMode is read at click time, so a preference change picked up by onStart applies to the
     * next play.
     */
    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Local copy of the preferred player type, passed on to startPlayback.
            PlayerType playerType = streamMode;
            startPlayback(playerType);

            getActivityTitleForAnalytics();
        }
    }

    /**
     * pausePlayback itself checks that the shown track is the one the service is playing.
     */
    class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, so the activity closes even when the
        // base class would do something else.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * -1 is saved as well, so a restore with no track shown reads back -1.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", currentTrack);
    }

    /**
     * Builds the long-press menu from the current cache and playback state. The ids 11 to 19 must
     * match the cases in onContextItemSelected; addMenuItem skips an id already present.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null)
            return;

        // Setup the menu header
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Without a bound cache service or a playlist, the menu shows only its header.
        if (cacheService == null || playlist == null)
            return;

        // Add menu items based on the current service state
        AudioItem currentItem = playlist.getItem(currentTrack);

        // A downloadable item that isn't cached gets the download and stream options,
        // anything else just gets the play options
        if (currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(getCurrentFileUrl())) {
            // Download-and-play and download are offered only while the file may be downloaded;
            // see canDownload.
            if (offlineEnabled && (canDownload(getCurrentFileUrl()))) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }

            if (isQueuedOrDownloading(getCurrentFileUrl())) {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            CacheState status;
            String item = getCurrentFileUrl();
            // Streaming is offered only while the file is not already streaming, downloading,
            // downloaded, playing or paused. A QUEUED file, for example, gets both stream and
            // cancel.
            boolean canStream = cacheService != null && ((status = cacheService.getStatus(item)) != CacheState.STREAMING
                    && status != CacheState.DOWNLOADING
                    && status != CacheState.DOWNLOADED
                    && status != CacheState.PLAYING
                    && status != CacheState.PAUSED);
            if (canStream) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            // Pause and stop appear only when the service is playing this playlist at the shown
            // index.
            if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }

            if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else if (audioService == null) {
            if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
        } else {
            if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }

        // Rewind is offered once the bar has moved past 0. The bar is null after onStop until it
        // is found again.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        // A cached file can be deleted whatever branch was taken above.
        if (cacheService.isCached(getCurrentFileUrl())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Runs the chosen context action. Download-and-play, stream and play break out of the switch
     * and end at the common return true; the other cases return directly.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Download and play
            case 11: {
                if (playlist == null)
                    return true;

                AudioItem currentItem = playlist.getItem(currentTrack);
                if (currentItem == null)
                    return true;

                // The pending intent that starts playback of this track is handed to the cache
                // service with the download. In the intent path it travels with AUTOPLAY set to
                // true.
                int requestCode = RequestCodes.next();

                String title = currentItem.title;
                PendingIntent intent = Podcast_1606852350_aae25318a1.createPlayPendingIntent(this, playlist, currentTrack, title, requestCode);

                if (cacheService != null) {
                    // Add this file to our cache
                    cacheService.startDownload(getCurrentFileUrl(), false, true, intent);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", intent);
                    startService(downloadIntent);
                }
            }
            break;

            // Download
            case 12: {
                if (cacheService != null) {
                    // Add this file to our cache (no autoplay)
                    cacheService.startDownload(getCurrentFileUrl(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
            }
            return true;

            // Cancel download
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;

            // Stream
            case 14:
                // Stream ignores the preferred player type and always asks startPlayback to
                // stream.
                startPlayback(PlayerType.STREAM);
                break;

            // Play
            case 15:
                // Play follows the player type from the preferences, the same as the play button.
                PlayerType playerType = streamMode;
                startPlayback(playerType);
                break;

            // Pause
            case 16:
                // Pause is ignored unless the shown track is the one the service is on.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;

            // Stop
            case 17:
                if (isServicePlayingPlaylist()) {
                    // Stop playback
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            // Rewind
            case 18:
                // Same reset as the options menu rewind: seek to 0, store progress 0 for the
                // playlist's current item, and reset the bar only when the shown track is playing.
                if (isServicePlayingPlaylist()) {
                    // Restart the current track
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setProgress(currentItem.uri, 0);
                        }
                    }

                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            // Delete
            case 19:
                if (cacheService != null) {
                    // Remove this file from our cache
                    cacheService.deleteCache(getCurrentFileUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }

        getActivityTitleForAnalytics();

        return true;
    }

    /**
     * Runs in order: pick up a playlist, show a track, reread the player preference, bind both
     * services, register the three receivers, then refresh the seek bar. Service results arrive
     * later through the ServiceConnection callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The manager's playlist is used only when none is held yet, so a playlist taken from the
        // service survives a stop and start.
        if (playlist == null) {
            playlist = Podcast_1606852350_aae25318a1_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A track that is already set wins over the intent's TRACK_INDEX; the intent is read
            // only while currentTrack is still -1.
            if (currentTrack != -1) {
                // Reselect the current track
                showTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    // Show the track requested by the intent
                    int index = intent.getIntExtra("TRACK_INDEX", -1);

                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        // Preferences may have changed
        streamMode = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service
        if (!serviceBound && !bindingPending) {
            // Set before binding so a repeated onStart does not issue a second bind while this one
            // is pending.
            bindingPending = true;
            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The same PLAYER_TYPE value 2 is put on every PLAY intent and checked in
            // STATE_CHANGED broadcasts, where any other value is treated as not about this screen.
            serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            // BIND_AUTO_CREATE creates the service if it is not running; this bind alone does not
            // start it, so the service's life is tied to the binding.
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Start and bind to the download service
        if (!cacheServiceBound && !cacheBindingPending) {
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it.
            cacheBindingPending = true;
            Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            // Create and bind to the cache service
            startService(serviceIntent);
            bindService(serviceIntent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheServiceBound) {
            if (cacheService != null) {
                // Select the right cache of files
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606852350_aae25318a1_cache.dat");
            }
        }

        // Register to receive broadcast messages from the audio service
        if (audioReceiver == null) {
            // The audio receiver takes state, now-playing text, position, track and error
            // broadcasts.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }

        // Register to receive broadcast messages from the download service
        if (fileDownloadReceiver == null) {
            // The file downloader receiver takes progress, finished, cancelled and error
            // broadcasts.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            fileDownloadReceiver = new FileDownloaderReceiver();
            if (fileDownloadReceiver != null)
                broadcastManager.registerReceiver(fileDownloadReceiver, filter);
        }

        // Register to receive broadcast messages from the cache service
        if (cacheReceiver == null) {
            // The cache receiver takes finished, status, already-cached, deleted, cancelled and
            // error broadcasts.
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, filter);
        }

        // Returns at once while the audio service is not bound yet; onServiceConnected calls it
        // again once binding completes.
        updateSeekBar();
    }

    /**
     * Tears down everything onStart set up. Cache metadata is saved first, while cacheService
     * still refers to the bound service, because unbinding below sets it to null.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save the cache service's metadata
        AudioCacheService.requestSave(this, cacheService);

        // Unbind from services
        if (serviceBound) {
            // All four flags and both references are cleared, so the next onStart binds afresh.
            unbindService(audioConnection);
            serviceBound = false;
            bindingPending = false;
            audioService = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindingPending = false;
            cacheService = null;
        }
        // Unregister from receiving notifications
        if (audioReceiver != null) {
            // Each receiver field is set to null after unregistering, so the next onStart creates
            // and registers a new receiver.
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Unregister from receiving notifications
        if (fileDownloadReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloadReceiver);
            fileDownloadReceiver = null;
        }

        // Unregister from receiving notifications
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cached views are dropped, so the next lookup finds them again through findViewById.
        statusText = null;
        seekBar = null;
    }

    /**
     * Callbacks from the audio service
     *
     * @see AudioService
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles broadcasts from the audio service. Each branch first checks that the broadcast
         * concerns the track shown here, then updates the controls, time and status to match.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");

                // Anything other than player type 2, this playlist at the shown index with the
                // same item, resets the bar, shows the play button and restarts the time blink.
                if (playerType != 2 ||
                        playlist == null ||
                        currentItem == null ||
                        playlist.getCurrentIndex() != currentTrack ||
                        !currentItem.isSameAs(playlist.getCurrentItem())) {
                    // The state change is not about the track shown here, so reset its controls
                    resetSeekBar();

                    updatePlayPauseButtons(false);
                    startTimeBlink();

                    return;
                }

                // state must be the exact name of a PlaybackState; valueOf throws on a null or
                // unknown name.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                updatePlayPauseButtons(playbackState == PlaybackState.Playing);

                // These branches are the same ones syncPlaybackState runs when it reads the state
                // from the bound service instead.
                if (playbackState == PlaybackState.Playing) {
                    updateSeekBar();

                    startTimeBlink();
                    setStatusText(resolveCacheStatus(getCurrentFileUrl(), CacheState.PLAYING));
                } else if (playbackState == PlaybackState.Paused) {
                    stopTimeBlink();
                    setStatusText(CacheState.PAUSED);
                } else if (playbackState == PlaybackState.Stopped) {
                    resetSeekBar();

                    startTimeBlink();
                    setStatusText(resolveCacheStatus(getCurrentFileUrl(), CacheState.STOPPED));
                } else if (playbackState == PlaybackState.Preparing) {
                    // "Buffering" is shown only for a downloadable item that is not cached, which
                    // is the case where the audio must still arrive over the network.
                    startTimeBlink();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrack);
                        if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }

                if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    updateGotoMenuItem();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions for other files are ignored. The shown file's position updates the bar
                // and time and is stored in the cache, so the next visit can restore it.
                String itemUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");

                if (isCurrentFile(itemUrl)) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(position);

                        setCurrentTime(TimeFormatter.formatTime(position));
                    }

                    if (cacheService != null) {
                        cacheService.setProgress(itemUrl, position);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for the now playing text
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the service to a new track only while the service plays this
                // playlist; an index equal to the shown track changes nothing.
                int index = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);

                // Display the new track in this activity
                if (index != currentTrack && isServicePlayingPlaylist()) {
                    showTrack(index);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // An error becomes the ERROR status label only while the audio service is bound.
                if (audioService != null) {
                    setStatusText(CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Shows pause and hides play while playing, and the reverse otherwise. A click anywhere on the
     * buttons area then runs whichever action is currently shown.
     */
    private void updatePlayPauseButtons(boolean playing) {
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
            View.OnClickListener onClickListener = playing ? pauseClickListener : playClickListener;
            buttonsView.setOnClickListener(onClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Displays details about a particular track
     *
     * @param index The file to display
     */
    private void showTrack(int index) {
        // An index without an item leaves currentTrack and every view unchanged. A valid index
        // updates the texts, status, progress, menus and play state in that order.
        if (playlist == null)
            return;

        AudioItem item = playlist.getItem(index);
        if (item == null)
            return;

        currentTrack = index;

        String title = item.title;
        String description = item.description;

        // A parsable date becomes a relative span such as a number of days ago, measured down to
        // minutes. An unparsable one is shown as given, and an empty or missing date hides the
        // view.
        String dateText = "";
        String dateString = item.date;
        if (dateString != null && dateString.length() > 0) {
            Date parsedDate = DateParser.parse(dateString);
            Date now = new Date();
            if (parsedDate != null) {
                dateText = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            } else {
                dateText = dateString;
            }
        }

        // Update the UI
        TextView textView = findViewById(R.id.title_text);
        if (textView != null)
            textView.setText(title);

        textView = findViewById(R.id.track_text);
        String trackText;
        if (currentTrack != -1 && playlist != null) {
            // The one-based position and the playlist size are passed in, so index 0 of 12 items
            // gives the arguments 1 and 12.
            trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
            if (textView != null) {
                textView.setText(trackText);
                textView.setVisibility(View.VISIBLE);
            }
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        textView = findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (textView != null) {
                textView.setText(dateText);
                textView.setVisibility(View.VISIBLE);
            }
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        textView = findViewById(R.id.description_text);
        // A null description is replaced by the no_description text; an empty one is shown as
        // empty.
        if (description == null) {
            description = getString(R.string.no_description);
        }
        if (textView != null)
            textView.setText(description);

        // Set Artist Name
        String artist = "";
        TextView artistHeading = findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = findViewById(R.id.artist_text);

        if (artist.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(artist);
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

        // Update status for the current item
        updateStatusFor(item.uri);

        // If we're not downloading the current item, then hide the progress indicator
        if (getCacheStatus(item.uri) != CacheState.DOWNLOADING) {
            // The byte progress bar is kept only while this file is DOWNLOADING, since only that
            // state receives PROGRESS broadcasts.
            hideDownloadProgress();
        }

        // Show the total duration of the clip (when available)
        if (item.duration > 0) {
            // The bar's maximum is the duration times 1000, so a duration of 1800 gives 1800000.
            // With no duration the previous total text and maximum stay.
            setTotalTime(TimeFormatter.formatDuration(item.duration));
            SeekBar seekBar = getSeekBar();
            if (seekBar != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }

        // See how far we listened to this file previously
        restoreSeekProgress(item.uri);

        // If we need to go to "current track", then we need to query
        // the service to determine if we need to show it
        updateGotoMenuItem();

        // Menu visibility is recalculated before the play state is synced; syncPlaybackState may
        // then overwrite the status text that updateStatusFor set.
        updateMenuItems();

        syncPlaybackState();

        String analyticsTitle = getActivityTitleForAnalytics();
        String screenTitle = ThemeHelper.getTitle(this, titleId);
        String podcastTitle = "Podcast (" + screenTitle + ")";
    }

    /**
     * Brings the buttons, seek bar, time blink and status in line with the bound service when a
     * track is shown. Without a service it does nothing and waits for the STATE_CHANGED
     * broadcasts.
     */
    private void syncPlaybackState() {
        if (audioService == null)
            return;

        // When the service is not on this track, the screen shows the idle controls and stops
        // here.
        if (!isCurrentTrackPlaying()) {
            updatePlayPauseButtons(false);
            startTimeBlink();
            return;
        }

        // The buttons follow the service's playing flag, while the branches below follow its
        // PlaybackState.
        updatePlayPauseButtons(audioService.isPlaying());

        PlaybackState playbackState = audioService.getPlaybackState();
        if (playbackState == PlaybackState.Playing) {
            updateSeekBar();

            startTimeBlink();
            setStatusText(resolveCacheStatus(getCurrentFileUrl(), CacheState.PLAYING));
        } else if (playbackState == PlaybackState.Paused) {
            stopTimeBlink();
            setStatusText(CacheState.PAUSED);
        } else if (playbackState == PlaybackState.Stopped) {
            resetSeekBar();

            startTimeBlink();
            setStatusText(resolveCacheStatus(getCurrentFileUrl(), CacheState.STOPPED));
        } else if (playbackState == PlaybackState.Preparing) {
            startTimeBlink();
            if (playlist != null) {
                AudioItem item = playlist.getItem(currentTrack);
                if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Gets the cache status of a file, or the given state when the cache has none
     *
     * @param fileUrl      The file to query
     * @param defaultState The state to use when the cache has no status for the file
     * @return The cache status or the default state
     */
    private CacheState resolveCacheStatus(String fileUrl, CacheState defaultState) {
        CacheState status;
        if (cacheService != null) {
            status = cacheService.getStatus(fileUrl);
        } else {
            status = CacheState.NONE;
        }
        // A NONE status yields the default, and any other status wins. With no bound service and
        // PLAYING as the default, the result is PLAYING; a DOWNLOADED file yields DOWNLOADED.
        if (status != CacheState.NONE) {
            return status;
        }
        return defaultState;
    }

    /**
     * Returns NONE while the cache service is not bound.
     */
    private CacheState getCacheStatus(String fileUrl) {
        if (cacheService != null) {
            return cacheService.getStatus(fileUrl);
        }
        return CacheState.NONE;
    }

    private boolean isCurrentFile(String url) {
        // A null or empty URL never matches, so an empty URL in a broadcast is not taken to mean
        // "no track shown".
        return url != null && url.length() > 0 && url.equals(getCurrentFileUrl());
    }

    /**
     * Gets the URL of the current track
     *
     * @return Gets the URL of the current track
     */
    private String getCurrentFileUrl() {
        // With no playlist or no item at currentTrack the result is "". Callers still pass that
        // empty string to the cache service.
        if (playlist != null) {
            AudioItem currentItem = playlist.getItem(currentTrack);
            if (currentItem != null) {
                return currentItem.uri;
            }
        }

        return "";
    }

    void setStatusText(CacheState cacheState) {
        if (statusText == null)
            statusText = findViewById(R.id.status_text);

        if (statusText != null) {
            // STOPPED and READY clear the status line; every other state shows its own label.
            if (cacheState != CacheState.STOPPED && cacheState != CacheState.READY) {
                statusText.setText(cacheState.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    /**
     * Shows free text such as "buffering" or error details; the next setStatusText call replaces
     * it.
     */
    void setStatusMessage(CharSequence message) {
        if (statusText == null)
            statusText = findViewById(R.id.status_text);

        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * The time view is found on first use; startTimeBlink does nothing until it has been found.
     */
    private void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (timeTotal == null) {
            timeTotal = findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Returns true if a particular item can be downloaded to the cache
     *
     * @param fileUrl The file name to query
     * @return True if it can be downloaded to cache
     */
    private boolean canDownload(String fileUrl) {
        // Returns false while the cache service is not bound. Any state other than the four below,
        // for example CANCELLED or ERROR, allows a new download.
        if (cacheService == null)
            return false;

        // If the item is already downloading, or downloaded or queued, or being played, don't
        // download it again
        CacheState status = cacheService.getStatus(fileUrl);
        return status != CacheState.QUEUED
                && status != CacheState.DOWNLOADING
                && status != CacheState.DOWNLOADED
                && status != CacheState.PLAYING;
    }

    /**
     * Shows the cache status of a file
     *
     * @param fileUrl The file to show the status for
     */
    private void updateStatusFor(String fileUrl) {
        // While the cache service is not bound, the status line keeps its current text.
        if (cacheService != null) {
            CacheState status = cacheService.getStatus(fileUrl);
            setStatusText(status);
        }
    }

    /**
     * Shows go-to while the service plays this playlist and the playlist's current index differs
     * from the shown track. The menu is invalidated only when visibility changes, and
     * onPrepareOptionsMenu then applies its own rule.
     */
    private void updateGotoMenuItem() {
        // If we need to go to "current track", then we need to query
        // the service to determine if we need to show it
        if (gotoCurrentItem != null) {
            boolean currentVisible = gotoCurrentItem.isVisible();
            boolean visible = false;

            if (audioService != null && currentTrack != -1) {
                if (isServicePlayingPlaylist()) {
                    if (!isOnCurrentTrack()) {
                        visible = true;
                    }
                }
            }

            if (currentVisible != visible) {
                gotoCurrentItem.setVisible(visible);

                // Update the menu
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Checks if the audio service has the same playlist as this activity
     *
     * @return True if the service has this playlist, false otherwise
     */
    private boolean isServicePlayingPlaylist() {
        // True when the service holds a playlist that isSamePlaylist accepts, whatever track it is
        // on.
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isOnCurrentTrack() {
        // Uses the playlist's own current index, while isCurrentTrackPlaying compares with the
        // service's currentIndex.
        return playlist != null && playlist.getCurrentIndex() == currentTrack;
    }

    /**
     * Checks if the track being shown is the current track being played in the playlist
     *
     * @return True if it is the current track, false otherwise
     */
    private boolean isCurrentTrackPlaying() {
        // Requires the same playlist and the service's currentIndex equal to the shown track.
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == currentTrack;
    }

    /**
     * Reset the seek bar to show 0:00
     */
    private void resetSeekBar() {
        // Resets both the bar and the time text; the total time text is left as it is.
        SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private void updateSeekBar() {
        // The bar is looked up again on each call, which also restores it after onStop cleared it.
        // Without a bar or a bound service nothing changes.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null)
            return;

        boolean servicePlayingPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean currentTrackPlaying = servicePlayingPlaylist && audioService.currentIndex == currentTrack;

        // With a prepared service on the shown track, the bar's range and position come from the
        // service. Otherwise they come from the progress the cache stored for the file.
        if (audioService.isPrepared() && currentTrackPlaying) {
            int duration = audioService.getDuration();
            seekBar.setMax(duration);

            // Set the progress in the seek bar
            int progress;
            String text;
            progress = audioService.getPosition();
            // A position of 0 or less shows as 0:00 with the bar at the start.
            if (progress > 0) {
                seekBar.setProgress(progress);
                text = TimeFormatter.formatTime(progress);
            } else {
                seekBar.setProgress(0);
                text = "0:00";
            }
            setCurrentTime(text);

            // Set total time
            duration = audioService.getDuration();
            // A negative duration is shown as 0:00.
            int total = duration > 0 ? duration : 0;
            text = total > 0 ? TimeFormatter.formatTime(total) : "0:00";
            setTotalTime(text);

            // Posting through the bar starts a once-per-second refresh that progressUpdater keeps
            // going only while the service plays.
            if (audioService.isPlaying()) {
                // Update the progress indicator
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            AudioItem currentItem = playlist != null ? playlist.getItem(currentTrack) : null;
            if (cacheService != null && currentItem != null) {
                int progress = cacheService.getProgress(currentItem.uri);

                // Set the progress in the seek bar
                String text;
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    text = TimeFormatter.formatTime(progress);
                } else {
                    seekBar.setProgress(0);
                    text = "0:00";
                }

                setCurrentTime(text);
            } else {
                // Without a cached position the bar goes to 0, but the time text keeps its
                // previous value.
                seekBar.setProgress(0);
            }
        }

        // A new listener replaces the old one on each call.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act. Calls to setProgress from broadcasts and the updater pass
                // false, so they do not turn into seeks.
                if (fromUser && audioService != null) {
                    boolean servicePlayingPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrackPlaying = servicePlayingPlaylist && audioService.currentIndex == currentTrack;

                    // The service seeks only when it is on the shown track. Otherwise the dragged
                    // position is stored and the bar keeps it, and getSeekPosition hands it to the
                    // next play as SEEK_TO.
                    if (currentTrackPlaying) {
                        audioService.seekTo(progress);
                    }

                    setCurrentTime(TimeFormatter.formatTime(progress));

                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentFileUrl(), progress);
                    }
                }
            }
        });

        // The pause button shows only while the service plays the shown track.
        boolean enabled = audioService.isPlaying() && currentTrackPlaying;
        updatePlayPauseButtons(enabled);
    }

    /**
     * Gets the current seek position for the current track
     *
     * @return The current seek position, or 0, if unknown
     */
    private int getSeekPosition() {
        SeekBar seekBar = getSeekBar();
        // The bar's progress doubles as the start position passed to the service when playback
        // begins.
        return seekBar != null ? seekBar.getProgress() : 0;
    }

    /**
     * Same visibility rules as onPrepareOptionsMenu, but it changes only items whose visibility
     * differs and invalidates the menu once at the end. Here cancel depends on DOWNLOADING alone,
     * while onPrepareOptionsMenu also counts QUEUED.
     */
    private void updateMenuItems() {
        boolean invalidateMenus = false;

        if (cacheService == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateMenus = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateMenus = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidateMenus = true;
            }
        } else {
            String currentFile = getCurrentFileUrl();
            AudioItem currentItem = playlist.getItem(currentTrack);

            // We can download and cache the item if:
            //   - It can be downloaded at all
            //   - And it hasn't been put into the cache
            boolean canDownload = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(currentFile);

            if (downloadItem != null) {
                boolean visible = canDownload && canDownload(currentFile);
                if (visible != downloadItem.isVisible()) {
                    downloadItem.setVisible(visible);
                    invalidateMenus = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = canDownload && isDownloading(currentFile);
                if (visible != cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(visible);
                    invalidateMenus = true;
                }
            }

            if (deleteItem != null) {
                boolean visible = currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentFileUrl());
                if (visible != deleteItem.isVisible()) {
                    deleteItem.setVisible(visible);
                    invalidateMenus = true;
                }
            }
        }

        if (invalidateMenus) {
            // Update the menu
            supportInvalidateOptionsMenu();
        }
    }

    private boolean isQueuedOrDownloading(String fileUrl) {
        if (cacheService == null)
            return false;

        CacheState status = cacheService.getStatus(fileUrl);
        // QUEUED or DOWNLOADING counts; false while the cache service is not bound.
        return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
    }

    private boolean isDownloading(String fileUrl) {
        if (cacheService == null)
            return false;

        CacheState status = cacheService.getStatus(fileUrl);
        // Only DOWNLOADING counts; false while the cache service is not bound.
        return status == CacheState.DOWNLOADING;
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
     * Starts playback of the current track
     * <p/>
     * Local or already downloaded items are played directly.  Remote items are played
     * from the cache when they are there; otherwise they are streamed or downloaded first,
     * depending on the player type.  The seek position is kept for the player.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist == null)
            return;

        // An index the playlist does not accept, such as -1, starts nothing.
        if (!playlist.isValidIndex(currentTrack))
            return;

        // The service receives this playlist and player type 2 first, so the TRACK_INDEX sent
        // below refers to this list.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }

        AudioItem currentItem = playlist.getItem(currentTrack);
        if (currentItem == null)
            return;

        // Downloaded or streaming items and live streams are played directly. The service starts
        // from the position the seek bar shows, and that position is also stored in the cache.
        if (currentItem.isLocalFile() || currentItem.isAsset() || currentItem.isLiveStream()) {
            // Every PLAY intent carries the track index, player type 2 and the bar's position as
            // SEEK_TO, and that position is also stored in the cache.
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            int seekPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);

            // Remember the position to start from
            if (cacheService != null)
                cacheService.setProgress(currentItem.uri, seekPosition);

            setStatusText(CacheState.PLAYING);

            startAndBindService(intent);
        } else if (!currentItem.isLiveStream() && currentItem.isDownloadable()) {
            if (cacheService != null) {
                // A cached file is played directly, whatever player type was asked for.
                if (cacheService.isCached(currentItem.uri)) {
                    // We've got the file in our cache already.  Play it directly from there.
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);

                    // Remember the position to start from
                    cacheService.setProgress(currentItem.uri, seekPosition);

                    CacheState cacheStatus = CacheState.PLAYING;

                    // If this file is already being streamed, then keep showing it as streaming
                    if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                        cacheStatus = CacheState.STREAMING;
                    }
                    setStatusText(cacheStatus);

                    startAndBindService(intent);
                } else if (playerType == PlayerType.STREAM) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);

                    // Remember the position to start from
                    cacheService.setProgress(currentItem.uri, seekPosition);

                    CacheState cacheStatus = CacheState.STREAMING;

                    // If this file is already being played locally, then show it as playing
                    if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingCachedFile()) {
                        cacheStatus = CacheState.PLAYING;
                    }
                    setStatusText(cacheStatus);
                    startAndBindService(intent);
                } else {
                    // We want to download it first, then start playing when it's done
                    if (canDownload(currentItem.uri)) {
                        String fileUrl = currentItem.uri;
                        if (fileUrl != null && fileUrl.length() > 0) {
                            if (StorageUtils.isStorageAvailable()) {
                                startDownload(fileUrl);
                            } else {
                                showError(R.string.error_external_storage_not_available);
                            }
                        }
                    }
                }
            } else {
                // A remote item cannot be played or downloaded without the cache service, so an
                // error toast appears. An item that matches neither branch is not played at all.
                showError(R.string.error_unable_to_access_cache);
            }
        }
    }

    private void showError(int resourceId) {
        Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the cache service to download a file
     *
     * @param fileUrl The file to download
     */
    private void startDownload(String fileUrl) {
        // Remember the position to start from
        cacheService.setProgress(fileUrl, getSeekPosition());

        // Start downloading in the cache service
        if (!cacheService.startDownload(fileUrl, true)) {
            // The position is stored before the download is requested; if the cache service
            // refuses the request, a toast says the download could not start.
            showError(R.string.error_unable_to_start_download);
        }
    }

    /**
     * Pauses playback in the audio service
     */
    private void pausePlayback() {
        // Only the track the service is on can be paused. Its cache status is set to PAUSED before
        // the PAUSE action is sent.
        if (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == currentTrack) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentFileUrl(), CacheState.PAUSED);
            }
            // Pause playback in the service
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Starting the service keeps it running after the activity unbinds. When it is already bound,
     * the bar is refreshed here because onServiceConnected will not run again.
     */
    private void startAndBindService(Intent intent) {
        // Start the service
        startService(intent);

        // Bind to the service
        if (!serviceBound) {
            // This path binds with the PLAY intent itself, using the same connection as onStart.
            bindingPending = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Adds a menu item to the menu, if it doesn't exist yet
     *
     * @param menu       The menu to add to
     * @param id         The menu item's id
     * @param resourceId The menu item's title
     */
    private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
        // Checking the id first keeps the menu free of duplicate entries when the same option is
        // added twice.
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, resourceId);
        }
    }

    /**
     * Runs every second while playing, to update the seek bar
     * with the current position.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs on the bar's view queue. It updates the position only for the shown track and
            // reposts itself only while playing, so a pause or stop ends the chain after one more
            // pass.
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                // Show the playing position
                final boolean servicePlayingPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                final boolean currentTrackPlaying = servicePlayingPlaylist && audioService.currentIndex == currentTrack;

                if (currentTrackPlaying) {
                    int progress = audioService.getPosition();
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatTime(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Called when we've received notification from the cache service
     *
     * @see AudioCacheService
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Handles broadcasts from the cache service. Only those about the shown file's URI change
         * the screen; each updates the status line and the cache menu items.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                // The service has loaded the cache from disk, and we can update our menus
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (fileName != null) {
                    // Only the two cache files chosen in onStart and in cacheConnection cause a
                    // menu refresh.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606852350_aae25318a1_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // The current item is being downloaded now
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
                    // Update the menu item now
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // The current item has been downloaded
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // A finished or already-cached download of the shown file hides the progress bar,
                // refreshes the menus and labels the file DOWNLOADED.
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
                    // Update the menu item now
                    hideDownloadProgress();
                    updateMenuItems();

                    // Set the status to show that we downloaded this item
                    setStatusText(CacheState.DOWNLOADED);

                    if (cacheService != null && playlist != null) {
                        // -1 marks that no position is known, because no audio service is on this
                        // track.
                        int currentPosition = -1;
                        // If the service is on this track, its live position is saved together
                        // with the status; -1 means no position is known.
                        if (isCurrentTrackPlaying()) {
                            currentPosition = audioService.getPosition();
                        }

                        if (currentPosition != -1) {
                            // We have a streaming position.  Set the status and position
                            // at the same time.
                            cacheService.setProgressWithStatus(fileUrl, currentPosition, CacheState.DOWNLOADED);
                        } else {
                            // We don't have a streaming position, so just set the status.
                            cacheService.setStatus(fileUrl, CacheState.DOWNLOADED);
                        }
                    }
                }

            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // The deleted notice stays for 4500 ms. The status then comes back from the audio
                // service's playing or paused state, or else from the cache status.
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
                    setStatusMessage(context.getString(R.string.status_deleted));

                    if (handler != null) {
                        // Use a delayed handler to make the status message stay onscreen
                        // for a few seconds before it changes back to "normal".
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setStatusText(CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setStatusText(CacheState.PAUSED);
                                    } else if (cacheService != null) {
                                        setStatusText(cacheService.getStatus(getCurrentFileUrl()));
                                    }
                                } else if (cacheService != null) {
                                    setStatusText(cacheService.getStatus(getCurrentFileUrl()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }

                    String text = context.getString(R.string.downloaded_file_deleted);
                    Toast.makeText(Podcast_1606852350_aae25318a1_Episode.this, text, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                // We've cancelled a download
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // A cancelled download of the shown file shows CANCELLED and updates the menus,
                // since it may now be downloaded again.
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
                    setStatusText(CacheState.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // An error message in the extras is shown inside the error_message text; without
                // one, the ERROR label is used.
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setStatusText(CacheState.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Status changes name the file in the FILE extra rather than FROM_URI.
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");

                if (fileUrl != null && fileUrl.length() > 0) {
                    if (fileUrl.equals(getCurrentFileUrl())) {
                        String stateName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                        if (stateName != null) {
                            // The status must be the exact name of a CacheState; valueOf throws on
                            // an unknown name.
                            CacheState cacheState = CacheState.valueOf(stateName);

                            setStatusText(cacheState);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, so delayed
     * runs come back on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Runs when we've received notifications from the file
     * downloader about progress
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Handles progress, cancel and error broadcasts from the file downloader for the shown
         * file. Each one updates the status line and the byte progress bar and refreshes the cache
         * menu items.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Showing download progress of a file
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
                    long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);

                    // With a known total, the text shows bytes of total and the bar is updated.
                    // With an unknown total, only the downloaded byte count is shown.
                    if (total > 0) {
                        // We can show the progress
                        CharSequence message = TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusMessage(message);
                        int scaledProgress = TimeFormatter.toProgressValue(progress);
                        int scaledTotal = TimeFormatter.toProgressValue(total);
                        if (downloadProgress == null) {
                            downloadProgress = findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(scaledTotal);
                            downloadProgress.setProgress(scaledProgress);
                            // The bar stays visible while progress is below the total: 50 of 100
                            // shows it, and 100 of 100 hides it.
                            downloadProgress.setVisibility(scaledProgress < scaledTotal ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        CharSequence message = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
                        setStatusMessage(message);
                    }

                    // Update the menu item now
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // A cancelled download shows CANCELLED, hides the byte bar and refreshes the
                // menus.
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
                    // Set the status to show that we cancelled this item
                    setStatusText(CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // The error text from the downloader is shown when present; otherwise the ERROR
                // label is used. The byte bar is hidden either way.
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
                    // We encountered an error downloading the file
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setStatusText(CacheState.ERROR);
                    }

                    // Update the menu item now
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Show the ad
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }

    /**
     * When the audio service connects, this decides which playlist the service and the screen
     * share. The screen's playlist is pushed to the service unless the service is busy with a
     * different one; with no playlist of its own, the screen may adopt the service's.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder's reference is read through get(). If it yields null, nothing is marked
            // bound and the screen stays without a service.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            if (audioService == null)
                return;

            serviceBound = true;

            // The bar is refreshed first, now that the service's duration and position can be
            // read.
            updateSeekBar();

            if (playlist != null) {
                // Get the current playlist from the service
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one takes this screen's playlist.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // If there is no playlist, then put the current one there
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // For the same playlist, the service's own instance is adopted, so its current
                    // index reflects real playback.
                    playlist = servicePlaylist;
                } else {
                    // If the service isn't playing anything, update the service playlist
                    if (!(servicePlaylist.playbackState == PlaybackState.Preparing ||
                            servicePlaylist.playbackState == PlaybackState.Playing ||
                            servicePlaylist.playbackState == PlaybackState.Paused)) {
                        // Use the current playlist as the active one in the service
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                supportInvalidateOptionsMenu();

                // Update the current display
                if (audioService != null) {
                    // When the service is paused on this track and item, the time blink stops.
                    if (playlist.getCurrentIndex() == currentTrack && audioService.state == PlaybackState.Paused) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
                            stopTimeBlink();
                        }
                    }
                }
            } else {
                // See if we can get a playlist from the service
                Playlist servicePlaylist = audioService.getPlaylist();
                // With no playlist of its own, the screen adopts the service's playlist only when
                // its player type is 2 and it belongs to this screen's class, by its detail
                // activity name or its owner name.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    // This playlist is from a page of the same type, so use it
                    String className = Podcast_1606852350_aae25318a1_Episode.this.getClass().getName();
                    if (className.equals(servicePlaylist.detailActivityClassName) || className.contains(servicePlaylist.ownerName)) {
                        playlist = servicePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * When the cache service connects, it selects the cache files, shows the shown file's status
     * and restores its stored position when appropriate, then refreshes the cache menu items.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;

            if (cacheService != null) {
                // Select the right cache of files
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606852350_aae25318a1_cache.dat");

                if (playlist != null) {
                    // Get the current item
                    AudioItem currentItem = playlist.getItem(currentTrack);
                    if (currentItem != null) {
                        updateStatusFor(currentItem.uri);

                        // Determine if the audio service is playing this particular track
                        boolean restore = audioService == null ||
                                !playlist.isSamePlaylist(audioService.getPlaylist()) ||
                                audioService.currentIndex != currentTrack;

                        if (restore) {
                            // Look for the last time we viewed this track
                            restoreSeekProgress(currentItem.uri);
                        }
                    }

                    // Update the menu items now
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Restores the seek progress for a particular file
     *
     * @param fileUrl The file to check
     */
    private void restoreSeekProgress(String fileUrl) {
        // Only a stored position above 0 moves the bar and the time; 0, or no bound cache service,
        // leaves them unchanged.
        if (cacheService != null) {
            // Show the position the cache remembers for this file
            int progress = cacheService.getProgress(fileUrl);
            if (progress > 0) {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatTime(progress));
                }
            }
        }
    }

    /**
     * Created when the activity is constructed, so both listeners exist before onCreate attaches
     * them and before updatePlayPauseButtons swaps them.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Each run toggles the current time label between visible and invisible. timeVisible starts
     * false, so the first run hides the label.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        boolean timeVisible;

        @Override
        public void run() {
            if (timeCurrent != null) {
                timeCurrent.setVisibility(timeVisible ? TextView.VISIBLE : TextView.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Stopping leaves the label in whatever visibility the last run gave it.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.stop();
        }
    }

    private void startTimeBlink() {
        // The timer starts only once the time view has been found, which happens when a time is
        // first written. The label is made visible as the blinking starts.
        if (timeBlinker != null && timeCurrent != null) {
            timeBlinker.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }
}
