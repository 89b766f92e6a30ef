/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, download,
 * cancel a download or delete the cached file. The playlist comes from
 * Podcast_1606852418_e3333921d1_PlaylistManager or from the bound AudioService, and trackIndex
 * picks the episode. showTrack fills the views, then brings the menus and playback controls up to
 * date. onStart binds AudioService and AudioCacheService and registers three local broadcast
 * receivers, and onStop undoes all of it, so the service references are null outside that window.
 * Commands go straight to a bound service, or else as start intents, and the receivers push player
 * state, position, download progress and cache status back into the views.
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

import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import java.util.Date;

/**
 * The overrides at the top return constants or resources for the base class. The real behaviour is
 * in the lifecycle callbacks, the two ServiceConnection fields and the three BroadcastReceiver
 * inner classes further down, which all share the fields declared here.
 */
public class Podcast_1606852418_e3333921d1_Episode extends MivorioActivity {
    /**
     * Static, so one instance serves every instance of this activity; isParentReachable hands it
     * this activity and the "material" key.
     */
    private static ParentChecker activityHelper = new ParentChecker();
    /**
     * Looked up once in onCreate through ThemeHelper.getTitleId; -1 means it has not been looked
     * up yet.
     */
    int titleId = -1;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Index into playlist of the episode on screen, or -1 for none. showTrack changes it only
     * after playlist.getItem returns an item. onSaveInstanceState stores it under "Track" so a
     * recreated activity reopens the same episode.
     */
    private int trackIndex = -1;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * audioServiceBinding is set when a bind is requested, and audioServiceConnected once
     * onServiceConnected gets a live service. onStart checks both so it does not request a second
     * bind while one is pending, and onStop clears both after unbinding.
     */
    private boolean audioServiceBinding;
    /**
     * The cache service counterparts of the two audio flags. cacheServiceBound turns true in
     * onServiceConnected even when the binder's reference yields null.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Set by the ServiceConnection callbacks and cleared in onStop and onServiceDisconnected.
     * Callers check them for null, either directly or through isPlaylistActive and
     * isPlayingCurrentTrack, which are false while audioService is null.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Either the manager's current playlist or, after the audio service connects with a matching
     * playlist, the service's own instance, so this screen and the service read the same object.
     */
    private Playlist playlist;
    /**
     * Filled by onCreateOptionsMenu so that visibility can be changed later from broadcasts. They
     * stay null until the menu is first created, which is why every toggle checks them.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Starts as STREAM, and onStart replaces it with PodcastPreferences.getPlayerType on every
     * start. playTrack streams an uncached remote item only when the type is STREAM; otherwise it
     * starts a download.
     */
    private PlayerType playMode = PlayerType.STREAM;
    private TextView totalTimeText;
    private TextView currentTimeText;
    /**
     * These views are found on first use by their setters and then kept. onStop nulls statusText
     * and seekBar so the next use looks them up again.
     */
    private TextView statusText;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    /**
     * Flipped by the timeBlinker runnable on each tick, so the current time label alternates
     * between visible and invisible.
     */
    private boolean timeBlinkVisible;
    private boolean audioServiceConnected;

    /**
     * Tint for the play and pause icons and the header texts. applyAccentColor replaces it with
     * the theme's contrast colour or with a colour passed in.
     */
    private int accentColor = 0xdfffffff;
    /**
     * Last toolbar background from onToolbarSwatchReady, also painted onto the controls and header
     * layouts.
     */
    private int toolbarColor;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the app bar.
     */
    private boolean shareEnabled = true;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Single listener instances, so updatePlayPauseButtons can point the buttons container at one
     * or the other without creating new objects.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Created with the activity, so it posts to the main looper. It is used only to delay
     * restoring the status line after a cache delete.
     */
    private final Handler handler = new Handler();

    /**
     * Fixed type label and localized screen title handed to the base class for analytics
     * reporting.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606852418_e3333921d1_activity_title);
    }

    /**
     * Parent activity class names come from the activity_000_classes string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }


    @Override
    protected boolean isDetailActivity() {
        return true;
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
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }


    /**
     * finish is requested before the base back handling runs, so the base code sees an activity
     * that is already finishing.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Handles the numeric ids 11 to 19 that onCreateContextMenu adds through addMenuItem. Cases
     * that return true end here. The cases that break (a download-and-play that found its item,
     * stream and play) fall through to the shared tail after the switch, which also returns true.
     * Any other id goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case 11: // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A PendingIntent for this playlist, track and title is built with a
                        // request code from RequestCodes.next(). It travels with the download
                        // request, either as an argument to the bound service or as the
                        // AUTOPLAY_INTENT extra.
                        final int requestCode = RequestCodes.next();
                        final PendingIntent pendingIntent = Podcast_1606852418_e3333921d1.buildServicePendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                        // A bound cache service is called directly. If it is not bound yet, the
                        // same request goes out as a DOWNLOAD start intent carrying the URI, an
                        // AUTOPLAY extra of true and the pending intent.
                        if (cacheService != null) {
                            cacheService.startDownload(getCurrentUrl(), false, true, pendingIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        break;
                    }
                }
                return true;

            // Plain download: the same two routes as above, but with AUTOPLAY false and no pending
            // intent.
            case 12: // download
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            // Cancelling works only through the bound service. Without a binding, the click is
            // still consumed and nothing happens.
            case 13: // cancel download
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;

            // Stream passes PlayerType.STREAM whatever playMode says, so an uncached remote item
            // plays remotely instead of being downloaded first.
            case 14: // stream
                playTrack(PlayerType.STREAM);
                break;

            // Play uses the preferred mode; for an uncached remote item with a non-STREAM
            // preference, this starts a download instead of playback.
            case 15: // play
                playTrack(playMode);
                break;

            // The pause is sent only when the service is on this playlist and this track, so
            // pausing from another episode's screen does nothing.
            case 16: // pause
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;

            // STOP goes to the audio service only while this playlist is the service's, whatever
            // track it is on.
            case 17: // stop
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            // Rewind moves the service to 0 and resets the stored progress of the playlist's
            // current item, which may differ from the episode on screen.
            case 18: // rewind
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setProgress(audioItem.uri, 0);
                        }
                    }
                    // The bar and label are reset only when this screen shows the playing track;
                    // otherwise only the service position and stored progress change.
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        if (isPlayingCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;

            // Delete uses the bound service or a DELETE start intent with the URI; the DELETED
            // broadcast then updates the status line.
            case 19: // delete
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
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
     * Inflates the controls, wires clicks and long presses, looks up the title id and restores a
     * saved track. No service is bound yet, since onStart does that, so audioService and
     * cacheService are still null throughout this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1606852418_e3333921d1_activity_title);
        // The music_controls stub is inflated with episode_controls. NO_ID keeps the inflated
        // root's own id, and the stub is hidden if inflation gives nothing back.
        final ViewStub audioStub = findViewById(R.id.music_controls);
        if (audioStub != null) {
            audioStub.setLayoutResource(R.layout.episode_controls);
            audioStub.setInflatedId(View.NO_ID);
            if (audioStub.inflate() == null) {
                audioStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        // Long-pressing play, pause or the surrounding buttons view opens the menu built in
        // onCreateContextMenu.
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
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

        // -1 means the title id has not been resolved yet. It is looked up only once.
        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606852418_e3333921d1");
        }

        // The index saved under "Track" comes back here. It is shown now only if a playlist is
        // already present; otherwise onStart shows it once the playlist is loaded.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            final Intent intent = getIntent();
            if (intent != null) {
                final int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1606852418_e3333921d1_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }


        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // White is the value that makes applyAccentColor derive the tint from the toolbar theme
        // instead of using it literally.
        applyAccentColor(0xffffffff);
    }

    /**
     * 0xffffffff asks for a computed tint: the toolbar_theme attribute is resolved and the
     * contrast colour of its toolbar colour is used. If the attribute resolves to 0, accentColor
     * keeps its previous value, 0xdfffffff on first use. Any other colour is used as given.
     */
    private void applyAccentColor(int color) {
        if (color == 0xffffffff) {
            int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                int toolbarColor = ThemeUtils.getToolbarColor(this, theme);
                accentColor = ThemeUtils.getContrastColor(toolbarColor);
            }
        } else {
            accentColor = color;
        }

        // SRC_IN keeps each icon's shape and replaces its colour with the tint. The five text
        // views take the same colour.
        final ImageView playView = findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseView = findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView currentTimeText = findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(accentColor);
        }
        final TextView statusText = findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(accentColor);
        }
        final TextView totalTimeText = findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(accentColor);
        }
        final TextView trackText = findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(accentColor);
        }
        final TextView dateText = findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(accentColor);
        }
    }

    /**
     * Builds the long-press menu for the shown episode. Without a bound cache service or a
     * playlist, only the header title is set. For a remote file not yet in the cache, the
     * download, cancel, stream, pause and stop items follow the cache and player state; for
     * anything else, play, pause and stop follow the player alone. Rewind needs the bar past 0,
     * and delete needs the file to be in the cache.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService == null || playlist == null) {
            return;
        }

        // Remote and not yet cached is what selects the download branch. A missing item at
        // trackIndex sends the menu to the play branch.
        final AudioItem audioItem = playlist.getItem(trackIndex);
        final boolean itemIsDownloadable = audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentUrl());

        if (itemIsDownloadable) {
            if (downloadsEnabled && canDownload(getCurrentUrl())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }

            if (isQueuedOrDownloading(getCurrentUrl())) {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            if (isStreamable(getCurrentUrl())) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            // isPlayingCurrentTrack is checked first, so audioService is known to be non-null
            // before isPlaying or isPaused are called on it.
            if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }

            if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else {
            if (audioService != null) {
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // With no audio service, isPlayingCurrentTrack is false, so the condition
                // short-circuits before touching audioService and play is always offered.
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            }
        }

        // Reads the seekBar field, which stays null until something has looked the view up, so
        // rewind is missing until then.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        if (cacheService.isCached(getCurrentUrl())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Adds an item in group 0 with order 0 unless one with the same id is already in the menu, so
     * the branches above can name the same id without producing duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int groupCommand, int resourceId) {
        final MenuItem item = menu.findItem(groupCommand);
        if (item == null) {
            menu.add(0, groupCommand, 0, resourceId);
        }
    }

    /**
     * Inflates the options menu and keeps the goto, download, cancel and delete items for later
     * visibility changes. With sharing on, the share item is pinned to the app bar with the share
     * icon; otherwise it is removed. The last call passes the inflater and true to a
     * MivorioActivity overload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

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
     * Handles a new intent when this activity is reused. setIntent makes later getIntent calls,
     * such as the one in onStart, see it. The playlist is replaced only when the manager returns
     * one, and a missing TRACK_INDEX extra keeps the episode already shown.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        if (newIntent != null) {
            setIntent(newIntent);
            Playlist playlist = Podcast_1606852418_e3333921d1_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }

            final int trackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    /**
     * Share and preferences break out of the switch to the shared startActivity call; every other
     * handled item returns true directly. Download, cancel, delete, rewind and stop act the same
     * way as the matching context menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.share:
                // Builds a text/plain ACTION_SEND. For title "Ep 5", artist "Ann", album "Show"
                // and a parseable date, the text is "Ep 5 (Ann, Show, <short date>) <uri>",
                // wrapped in the listening_to string. With no playlist the activity title is used;
                // with a playlist but no item at trackIndex the body is empty.
                String subject = "";
                String body = this.getTitle().toString();

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String trackTitle = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String releaseDate = audioItem.date;

                        final boolean haveArtist = artist != null && artist.length() > 0;
                        final boolean haveAlbum = album != null && album.length() > 0;
                        final boolean haveReleaseDate = releaseDate != null && releaseDate.length() > 0;

                        // The parentheses are added when any of the three fields is non-empty.
                        // Artist leads if present, then album; a date on its own gets no leading
                        // comma. A date that fails to parse is left out.
                        if (haveArtist || haveAlbum || haveReleaseDate) {
                            trackTitle += " (";
                            if (haveArtist) {
                                trackTitle += artist;

                                if (haveAlbum) {
                                    trackTitle += ", " + album;
                                }

                                if (haveReleaseDate) {
                                    Date date = DateParser.parse(releaseDate);
                                    if (date != null) {
                                        // FORMAT_SHOW_DATE with FORMAT_ABBREV_ALL gives a short
                                        // date with abbreviated month and weekday names.
                                        trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (haveAlbum) {
                                trackTitle += album;

                                if (haveReleaseDate) {
                                    Date date = DateParser.parse(releaseDate);
                                    if (date != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (haveReleaseDate) {
                                Date date = DateParser.parse(releaseDate);
                                if (date != null) {
                                    trackTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }

                            trackTitle += ")";
                        }

                        subject = trackTitle + " " + audioItem.uri;
                    }
                    body = subject;
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, body));

                break;

            case R.id.download:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;

            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;

            case R.id.rewind:
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setProgress(audioItem.uri, 0);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        if (isPlayingCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;

            // Jumps to the playlist's current index. When the playlist has no current track (-1),
            // or there is no playlist, a long toast names the reason instead.
            case R.id.goto_current_track:
                int status = 0;
                if (playlist != null) {
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        showTrack(currentTrackIndex);
                        return true;
                    }

                    status = R.string.no_current_track;
                } else {
                    status = R.string.error_no_playlist;
                }

                Toast.makeText(Podcast_1606852418_e3333921d1_Episode.this, status, Toast.LENGTH_LONG).show();
                return true;

            case R.id.stop:
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            // Opens PodcastPreferences; the chosen player type is picked up again in onStart on
            // return.
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Recomputes item visibility each time the menu is prepared, including after every
     * supportInvalidateOptionsMenu call in this class.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            // Goto is shown only when this playlist is the service's, it has a current index, and
            // that index differs from the shown one. With track 3 playing and track 5 on screen it
            // is visible; with track 3 on screen it is hidden.
            if (playlist != null && audioService != null) {
                final boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentTrackIndex = playlist.getCurrentIndex();
                final boolean isPlayingCurrentTrack = currentTrackIndex != -1 && currentTrackIndex == trackIndex;
                gotoCurrentTrackItem.setVisible(isPlaylistActive && currentTrackIndex != -1 && !isPlayingCurrentTrack);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        // Download, cancel and delete are all hidden when downloads are off, the cache service is
        // unbound or there is no playlist.
        if (!downloadsEnabled || cacheService == null || playlist == null) {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        } else {
            // Download needs a remote, uncached item that canDownload allows. Cancel needs the
            // same item queued or downloading. Delete needs a remote item that is already cached.
            final String currentUrl = getCurrentUrl();
            final AudioItem item = playlist.getItem(trackIndex);
            final boolean itemIsDownloadableAudio = item != null && item.isRemote() && !cacheService.isCached(currentUrl);

            if (downloadItem != null) {
                downloadItem.setVisible(itemIsDownloadableAudio && canDownload(currentUrl));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(itemIsDownloadableAudio && isQueuedOrDownloading(currentUrl));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(currentUrl));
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
     * The shown index is saved under "Track" for onCreate to read back; -1 is stored as is when
     * nothing is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", trackIndex);
    }

    /**
     * The playlist and track are restored first, so the service callbacks and refreshSeekBar at
     * the end find a trackIndex. The player preference is read on every start, so changes made in
     * PodcastPreferences apply on return.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1606852418_e3333921d1_PlaylistManager.getCurrentPlaylist();
        }

        // A trackIndex that is already set wins over the intent's TRACK_INDEX; the intent is read
        // only when no track is shown yet.
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                final Intent intent = getIntent();
                if (intent != null) {
                    final int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        playMode = PodcastPreferences.getPlayerType(this);

        // Binds only when the service is neither connected nor being bound. The START intent
        // carries player type 2, the same value playTrack and the connection callback set.
        if (!audioServiceConnected) {
            if (!audioServiceBinding) {
                audioServiceBinding = true;
                final Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }

        // The cache service is started as well as bound, so it keeps running after onStop unbinds
        // it. Android keeps a started service alive until it is stopped.
        if (!cacheServiceBound) {
            if (!cacheServiceBinding) {
                cacheServiceBinding = true;
                final Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
                startService(intent);
                bindService(intent, cacheServiceConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
            }
        } else if (cacheService != null) {
            // Still bound: the same index file selection and preload that the connection callback
            // does on first connect.
            cacheService.selectFile("audio_cache.dat");
            cacheService.preload("Podcast_1606852418_e3333921d1_cache.dat");
        }

        // Each receiver is created and registered once per start; onStop unregisters and nulls it,
        // so the null check keeps a second registration from happening.
        if (audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (fileDownloaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }

        if (cacheServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(cacheServiceReceiver, intentFilter);
            }
        }

        // Without a bound audio service, this only looks the bar up again and returns; the
        // connection callback calls it again once the service binds.
        refreshSeekBar();
    }

    /**
     * Saves the cache and releases everything onStart acquired, so no broadcast or service
     * callback updates a stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        // requestSave runs before cacheService is cleared below, so it still gets the bound
        // instance, or null if the service never connected.
        AudioCacheService.requestSave(this, cacheService);

        if (audioServiceConnected) {
            unbindService(audioServiceConnection);
            audioServiceConnected = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            cacheService = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (cacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        // Cleared so getSeekBar and setStatusMessage look the views up again after the next start.
        statusText = null;
        seekBar = null;
    }

    /**
     * Brings buttons, time label and status line in line with the service after showTrack switches
     * episodes. It uses the same state table as the STATE_CHANGED broadcast. Playing refreshes the
     * bar and shows the cache state, or PLAYING if there is none. Paused starts the blink. Stopped
     * zeroes the bar and clears the line unless the cache has a state. Preparing shows buffering
     * for an uncached remote item.
     */
    private void syncPlaybackState() {
        if (isPlayingCurrentTrack()) {
            updatePlayPauseButtons(audioService.isPlaying());

            AudioService.PlaybackState state = audioService.getPlaybackState();
            if (state == AudioService.PlaybackState.Playing) {
                refreshSeekBar();
                stopTimeBlink();

                String url = getCurrentUrl();
                CacheState cacheState = resolveCacheStatus(url, CacheState.PLAYING);
                showCacheStatus(cacheState);
            } else if (state == AudioService.PlaybackState.Paused) {
                startTimeBlink();
                showCacheStatus(CacheState.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetProgress();
                stopTimeBlink();
                String url = getCurrentUrl();
                CacheState cacheState = resolveCacheStatus(url, CacheState.STOPPED);
                showCacheStatus(cacheState);
            } else if (state == AudioService.PlaybackState.Preparing) {
                stopTimeBlink();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote()) {
                        boolean isCached = cacheService != null && cacheService.isCached(audioItem.uri);
                        if (!isCached) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        } else if (audioService != null) {
            updatePlayPauseButtons(false);
            stopTimeBlink();
        }
    }

    /**
     * A white background counts as no usable swatch, so the layouts keep their colours; any other
     * colour fills the controls and the header. The text colour always goes to applyAccentColor,
     * where white again means derive the tint from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != 0xFFFFFFFF) {
            toolbarColor = backgroundColor;

            final LinearLayout controlsLayout = findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }

            final LinearLayout headerLayout = findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyAccentColor(textColor);
    }

    /**
     * Sends the command and, when the audio service is not connected, binds with the same intent
     * so the connection callback can set up the bar. When it is already connected, the bar is
     * refreshed at once.
     */
    protected void startPlaybackService(Intent intent) {
        startService(intent);
        if (!audioServiceConnected) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        } else {
            refreshSeekBar();
        }
    }

    /**
     * STOPPED and READY clear the status line; every other state shows the text from its getLabel.
     */
    private void showCacheStatus(CacheState status) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheState.STOPPED || status == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Goto is visible only with a bound service, a shown track, this playlist active, and the
     * shown track not the playlist's current one. The menu is invalidated only when the visibility
     * actually changes.
     */
    private void updateGotoItemVisibility() {
        if (gotoCurrentTrackItem != null) {
            boolean currentVisibility = gotoCurrentTrackItem.isVisible();
            boolean newVisibility = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();
            if (currentVisibility != newVisibility) {
                gotoCurrentTrackItem.setVisible(newVisibility);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * True when the service is on this playlist at the shown index. It does not look at whether
     * audio is actually running, so a paused or stopped track also counts.
     */
    private boolean isPlayingCurrentTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * Streaming is offered unless the item is already streaming, downloading, downloaded, playing
     * or paused. NONE and every other state allow it, and it is false without a cache service.
     */
    private boolean isStreamable(String uri) {
        if (cacheService != null) {
            CacheState cacheState = getCacheStatus(uri);
            return cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING && cacheState != CacheState.PAUSED;
        }

        return false;
    }

    /**
     * A new download is blocked while the item is queued, downloading, downloaded or playing; any
     * other state, PAUSED included, allows one. It is false without a cache service.
     */
    private boolean canDownload(String uri) {
        if (cacheService != null) {
            CacheState cacheState = cacheService.getStatus(uri);
            return cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
        }

        return false;
    }

    /**
     * The context menu and onPrepareOptionsMenu use this for cancel, while updateDownloadMenuItems
     * uses isDownloading, which leaves out QUEUED.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService != null) {
            CacheState cacheState = cacheService.getStatus(uri);
            return cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING;
        }

        return false;
    }

    private boolean isDownloading(String uri) {
        if (cacheService != null) {
            CacheState cacheState = cacheService.getStatus(uri);
            return cacheState == CacheState.DOWNLOADING;
        }

        return false;
    }

    /**
     * Compares against the playlist's own current index rather than the service's, so it needs no
     * bound service.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }


    /**
     * Returns NONE when the cache service is not bound.
     */
    private CacheState getCacheStatus(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
        }

        return CacheState.NONE;
    }

    /**
     * Needs a playlist and a valid trackIndex; otherwise nothing happens. A bound audio service is
     * first given this playlist, player type 2 and made active. Local files, assets and live
     * streams get a PLAY intent at once. Remote items need the cache service: cached ones play,
     * uncached ones stream under STREAM, and otherwise a download starts if allowed, the URI is
     * non-empty and storage is available.
     */
    private void playTrack(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }

            final AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                // Local files, resources and live streams always play directly. Other remote items
                // go through the cache checks below.
                if (audioItem.isLocalFile() || audioItem.isAsset() || audioItem.isLiveStream()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    // The bar's position is both the SEEK_TO extra and the stored progress. A bar
                    // at 61000 starts playback at 61000 and records 61000 for this URI.
                    int seekTo = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                    if (cacheService != null) {
                        cacheService.setProgress(audioItem.uri, seekTo);
                    }
                    showCacheStatus(CacheState.PLAYING);
                    startPlaybackService(intent);

                } else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
                    if (cacheService != null) {
                        if (cacheService.isCached(audioItem.uri)) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                            cacheService.setProgress(audioItem.uri, seekTo);
                            // STREAMING is shown when the service is already streaming this very
                            // file; otherwise PLAYING.
                            CacheState cacheState =
                                    audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ?
                                            CacheState.STREAMING :
                                            CacheState.PLAYING;
                            showCacheStatus(cacheState);
                            startPlaybackService(intent);

                        } else {
                            if (playerType == PlayerType.STREAM) {
                                Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
                                cacheService.setProgress(audioItem.uri, seekTo);
                                // The opposite choice: PLAYING only when the service is already on
                                // this file and playing it from the cache; otherwise STREAMING.
                                CacheState cacheState =
                                        audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingCachedFile() ?
                                                CacheState.PLAYING :
                                                CacheState.STREAMING;
                                showCacheStatus(cacheState);
                                startPlaybackService(intent);

                            } else {
                                // A download already queued, running, done or playing makes this
                                // branch silent; no toast is shown.
                                if (canDownload(audioItem.uri)) {
                                    String fromUri = audioItem.uri;
                                    if (fromUri != null && fromUri.length() > 0) {
                                        if (StorageUtils.isStorageAvailable()) {
                                            // The bar position is stored before the download
                                            // starts, so restoreSeekPosition and the next play
                                            // start from it.
                                            int seekTo = getSeekPosition();
                                            cacheService.setProgress(audioItem.uri, seekTo);
                                            final boolean result = cacheService.startDownload(fromUri, true);
                                            // A false result from startDownload only produces a
                                            // toast; the download is not retried.
                                            if (!result) {
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                        }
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
     * True when the bound service holds a playlist that isSamePlaylist matches, whatever track or
     * state it is in.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Null and empty names never match. This also keeps a broadcast with no FILE extra from
     * matching the empty URL returned when no track is shown.
     */
    private boolean isCurrentFile(String filename) {
        return filename != null && filename.length() > 0 && filename.equals(getCurrentUrl());
    }

    /**
     * The URI of the shown item, or an empty string with no playlist or no item at trackIndex. The
     * broadcast handlers require non-empty URIs, so the empty result matches none of them.
     */
    private String getCurrentUrl() {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                return audioItem.uri;
            }
        }

        return "";
    }

    /**
     * The play button, and the buttons area while play is showing, start playback in the preferred
     * mode.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            playTrack(playMode);
            getActivityTitleForAnalytics();
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Acts only when the service is on this playlist and track. The cache entry is marked PAUSED
     * before the PAUSE intent goes out, so the stored state changes without waiting for a state
     * broadcast.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            final boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
            final boolean isCurrentTrack = audioService.currentIndex == trackIndex;

            if (isPlaylistActive && isCurrentTrack) {
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
                }

                Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * The bar's current position, or 0 when the bar view is missing; playTrack uses it as the
     * start position.
     */
    private int getSeekPosition() {
        final SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            return seekBar.getProgress();
        }

        return 0;
    }

    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * NONE, or a missing cache service, maps to the given default. With nothing cached, a Playing
     * broadcast shows PLAYING, while a DOWNLOADED entry keeps showing DOWNLOADED.
     */
    private CacheState resolveCacheStatus(String uri, CacheState defaultValue) {
        CacheState result = cacheService != null ?
                cacheService.getStatus(uri) :
                CacheState.NONE;

        return result != CacheState.NONE ? result : defaultValue;
    }

    /**
     * Shows exactly one of play and pause, looking each view up on first use.
     */
    private void updatePlayPauseButtons(boolean showPause) {
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        // A click anywhere on the buttons area does whatever the visible button would do: pause
        // while pause is shown, play otherwise.
        if (buttonsView != null) {
            buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles the player broadcasts registered in onStart: state, position, track change and
     * error. NOW_PLAYING_TEXT_CHANGED is received and ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int rawPlayerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                // A state broadcast counts for this screen only when it carries player type 2 and
                // a current item, the playlist's current index is the shown one, and the item
                // matches the playlist's current item. Any other state broadcast resets this
                // screen to its stopped look.
                boolean isCurrentTrack = rawPlayerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem());

                if (isCurrentTrack) {
                    // valueOf needs the exact constant name; a null or unknown STATE extra throws.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
                    if (state == AudioService.PlaybackState.Playing) {
                        refreshSeekBar();
                        stopTimeBlink();
                        String url = getCurrentUrl();
                        CacheState cacheState = resolveCacheStatus(url, CacheState.PLAYING);
                        showCacheStatus(cacheState);
                        // Only the Playing branch rechecks the goto item, since playback of this
                        // track may have started from another screen.
                        updateGotoItemVisibility();
                    } else if (state == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                        showCacheStatus(CacheState.PAUSED);
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        stopTimeBlink();
                        String url = getCurrentUrl();
                        CacheState cacheState = resolveCacheStatus(url, CacheState.STOPPED);
                        showCacheStatus(cacheState);
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        stopTimeBlink();
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null && audioItem.isRemote()) {
                                boolean isCached = cacheService != null && cacheService.isCached(audioItem.uri);
                                if (!isCached) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                } else {
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopTimeBlink();
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are matched by file URI, not by index. Each value moves the bar
                // and is saved for that URI, so reopening the episode later starts from it.
                final String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (isCurrentFile(filename)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.formatTime(seekPosition));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(filename, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // ignored
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // The local trackIndex shadows the field. The new track is shown only when it
                // differs and this playlist is the service's, so a change on another playlist
                // leaves the screen alone.
                int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                if (trackIndex != Podcast_1606852418_e3333921d1_Episode.this.trackIndex && isPlaylistActive()) {
                    showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // Player errors are shown only while the service is bound and are not matched to
                // any track.
                if (audioService != null) {
                    showCacheStatus(CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Download broadcasts from the file downloader are matched to the shown episode by their
     * FROM_URI extra; all others are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);

                        // With a known size, both byte counts go through
                        // TimeFormatter.toProgressValue, and the bar hides once current reaches
                        // max. With a size of 0 or less, only the byte count text is shown.
                        if (totalBytes > 0) {
                            setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

                            final int currentSize = TimeFormatter.toProgressValue(progressBytes);
                            final int maxSize = TimeFormatter.toProgressValue(totalBytes);
                            if (downloadProgress == null) {
                                downloadProgress = findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(maxSize);
                                downloadProgress.setProgress(currentSize);
                                downloadProgress.setVisibility(currentSize < maxSize ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        showCacheStatus(CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            showCacheStatus(CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Cache service broadcasts for the shown episode update the status line, the download bar and
     * the download menu items.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (filename != null) {
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606852418_e3333921d1_cache.dat")) {
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // Both actions mean the file is now local: the bar is hidden, the menus refresh
                // and DOWNLOADED is shown and stored.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                        showCacheStatus(CacheState.DOWNLOADED);
                        if (cacheService != null && playlist != null) {
                            // The position is -1 when the audio service is not bound or not on this
                            // track. In that case only the status is stored and the saved progress
                            // is left alone.
                            int position = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
                            if (position != -1) {
                                cacheService.setProgressWithStatus(fromUri, position, CacheState.DOWNLOADED);
                            } else {
                                cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // The deleted message stays for 4500 ms. The posted runnable then restores
                        // the line from the player state (PLAYING or PAUSED), or else from the
                        // cache entry, and refreshes the menus.
                        setStatusMessage(context.getString(R.string.status_deleted));

                        if (handler != null) {
                            Runnable messageTimer = new Runnable() {
                                @Override public final void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            showCacheStatus(CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            showCacheStatus(CacheState.PAUSED);
                                        } else if (cacheService != null) {
                                            showCacheStatus(cacheService.getStatus(getCurrentUrl()));
                                        }
                                    } else if (cacheService != null) {
                                        showCacheStatus(cacheService.getStatus(getCurrentUrl()));
                                    }

                                    updateDownloadMenuItems();
                                }
                            };

                            // The delay is in milliseconds and counts from the DELETED broadcast,
                            // not from the toast.
                            handler.postDelayed(messageTimer, 4500L);
                        }

                        Toast.makeText(Podcast_1606852418_e3333921d1_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        showCacheStatus(CacheState.CANCELLED);
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            showCacheStatus(CacheState.ERROR);
                        }
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Mirrors any cache state change for the shown file into the status line and
                // menus. The STATUS extra must be an exact CacheState name, or valueOf throws.
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (filename != null && filename.length() > 0) {
                    if (filename.equals(getCurrentUrl())) {
                        String statusString = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                        if (statusString != null) {
                            CacheState status = CacheState.valueOf(statusString);
                            showCacheStatus(status);
                            updateDownloadMenuItems();
                        }
                    }
                }
            }
        }
    }


    /**
     * Reconciles the service's playlist with this screen's when the audio service binds, then
     * refreshes the bar and menu.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // If the binder's reference yields null, the callback returns and
            // audioServiceConnected stays false.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            if (audioService == null) {
                return;
            }

            audioServiceConnected = true;

            refreshSeekBar();

            if (playlist != null) {
                final Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    // For the same playlist, the service's instance is adopted so both read one
                    // object. For a different one, ours replaces it only when the service is not
                    // Preparing, Playing or Paused, so playback running elsewhere is not cut off.
                    // An empty or missing service playlist always receives ours.
                    if (playlist.isSamePlaylist(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                    } else {
                        final AudioService.PlaybackState state = audioServicePlaylist.playbackState;
                        if (state != AudioService.PlaybackState.Preparing && state != AudioService.PlaybackState.Playing && state != AudioService.PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                supportInvalidateOptionsMenu();
                // A paused service on this very item restarts the blinking time label, as the
                // Paused state broadcast would.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        final AudioItem playlistItem = playlist.getCurrentItem();
                        if (playlistItem != null && playlistItem.isSameAs(audioService.getCurrentItem())) {
                            startTimeBlink();
                        }
                    }
                }
            } else {
                // With no local playlist, the service's playlist is adopted only when it uses
                // player type 2 and names this class, either exactly as detailActivityClassName or
                // through ownerName. The screen then shows the service's current index.
                final Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist != null && audioServicePlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        final String className = getClass().getName();
                        if (className.equals(audioServicePlaylist.detailActivityClassName) || className.contains(audioServicePlaylist.ownerName)) {
                            playlist = audioServicePlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        // Clears the reference so every later check sees the service as gone.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audioServiceConnected = false;
            audioService = null;
        }
    };

    /**
     * When the cache service binds, it selects audio_cache.dat, preloads this podcast's cache file
     * and shows the cached state of the shown episode.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;

            if (cacheService != null) {
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606852418_e3333921d1_cache.dat");

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        updateCacheStatus(audioItem.uri);

                        // The stored position is restored only when the service is not on this
                        // track, so a live playback position on the bar is not overwritten.
                        boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if (!isPlaying) {
                            restoreSeekPosition(audioItem.uri);
                        }
                    }

                    updateDownloadMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Cancel here needs DOWNLOADING, rather than queued or downloading, and downloadsEnabled is
     * not checked. Each item changes only if its visibility differs, and one invalidation follows
     * any change. That makes the framework run onPrepareOptionsMenu, which applies its own rules
     * again. Without a cache service or playlist, all three items are hidden.
     */
    private void updateDownloadMenuItems() {
        if (cacheService != null && playlist != null) {
            final String currentUrl = getCurrentUrl();
            final AudioItem audioItem = playlist.getItem(trackIndex);
            final boolean isDownloadable =
                    audioItem != null &&
                            audioItem.isRemote() &&
                            !cacheService.isCached(currentUrl);

            boolean changed = false;
            if (downloadItem != null) {
                boolean visibility = downloadItem.isVisible();
                boolean newVisibility = isDownloadable && canDownload(currentUrl);
                if (visibility != newVisibility) {
                    downloadItem.setVisible(newVisibility);
                    changed = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visibility = cancelDownloadItem.isVisible();
                boolean newVisibility = isDownloadable && isDownloading(currentUrl);
                if (visibility != newVisibility) {
                    cancelDownloadItem.setVisible(newVisibility);
                    changed = true;
                }
            }

            if (deleteItem != null) {
                boolean visibility = deleteItem.isVisible();
                boolean newVisibility = audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentUrl());
                if (visibility != newVisibility) {
                    deleteItem.setVisible(newVisibility);
                    changed = true;
                }
            }

            if (changed) {
                supportInvalidateOptionsMenu();
            }
        } else {
            boolean changed = false;
            if (downloadItem != null) {
                boolean visibility = downloadItem.isVisible();
                if (visibility) {
                    downloadItem.setVisible(false);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visibility = cancelDownloadItem.isVisible();
                if (visibility) {
                    cancelDownloadItem.setVisible(false);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visibility = deleteItem.isVisible();
                if (visibility) {
                    deleteItem.setVisible(false);
                    changed = true;
                }
            }

            if (changed) {
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Does nothing unless the playlist has an item at the index; only then is trackIndex replaced,
     * so an out-of-range index from an intent keeps the current episode. The views are filled
     * first, then the menu and playback refreshes run with the new index.
     */
    private void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                this.trackIndex = trackIndex;
                final String title = audioItem.title;
                final String description = audioItem.description;

                String releaseDate = "";
                if (audioItem.date != null && audioItem.date.length() > 0) {
                    Date parsedDate = DateParser.parse(audioItem.date);
                    Date now = new Date();
                    if (parsedDate != null) {
                        // A parseable date becomes relative text at minute resolution with
                        // abbreviated words; an unparseable one is shown as the raw string.
                        releaseDate = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        releaseDate = audioItem.date;
                    }
                }

                final TextView titleText = findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                final TextView trackText = findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The display is 1-based: index 0 in a 12-item playlist passes 1 and 12 to
                    // x_of_y.
                    final String trackTextValue = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackTextValue);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }


                final TextView dateText = findViewById(R.id.date_text);
                if (releaseDate != null && releaseDate.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(releaseDate);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                // A null description shows the no_description string; an empty one is shown as it
                // is.
                final String descriptionText = description != null ? description : getString(R.string.no_description);
                final TextView descriptionTextView = findViewById(R.id.description_text);
                if (descriptionTextView != null) {
                    descriptionTextView.setText(descriptionText);
                }

                String artistList = "";

                final TextView artistHeader = findViewById(R.id.artist_heading);
                final View artistLine = findViewById(R.id.artist_line);
                final TextView artistText = findViewById(R.id.artist_text);
                if (artistList.length() > 0) {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(artistList);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Shows the cache state and hides the download bar unless a download is running
                // for this item.
                updateCacheStatus(audioItem.uri);

                if (getCacheStatus(audioItem.uri) != CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }

                if (audioItem.duration > 0) {
                    setTotalTime(TimeFormatter.formatDuration(audioItem.duration));

                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        // Item durations are in seconds and the seek bar works in milliseconds.
                        // For example, a 95 s episode gives a max of 95000, which matches
                        // formatTime and the positions sent to seekTo.
                        seekBar.setMax(1000 * audioItem.duration);
                    }
                }

                // Runs after setMax, because SeekBar clamps progress to the current max and a
                // saved position could otherwise be cut short.
                restoreSeekPosition(audioItem.uri);

                updateGotoItemVisibility();
                updateDownloadMenuItems();
                syncPlaybackState();
                getActivityTitleForAnalytics();
                String activityTitle = "Podcast (" + ThemeHelper.getTitle(this, titleId) + ")";
            }
        }
    }

    private void updateCacheStatus(String uri) {
        if (cacheService != null) {
            showCacheStatus(cacheService.getStatus(uri));
        }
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
     * Only a positive stored position moves the bar and label; 0 or less leaves both unchanged.
     */
    private void restoreSeekPosition(String uri) {
        if (cacheService != null) {
            int seekPosition = cacheService.getProgress(uri);
            if (seekPosition > 0) {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.formatTime(seekPosition));
                }
            }
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeText == null) {
            totalTimeText = findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(time);
        }
    }

    /**
     * Static and true here. When false, onPrepareOptionsMenu hides the download items and the
     * context menu leaves out download and download-and-play.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Looked up once and then kept; refreshSeekBar always looks it up again and replaces the kept
     * view.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Starts the BlinkTimer whose runnable toggles the current time label while paused.
     */
    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Zeroes only the bar and label; the progress stored in the cache is not touched.
     */
    private void resetProgress() {
        final SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Makes the label visible after stopping, so stopping while it is hidden still leaves it
     * shown. Does nothing until setCurrentTime has found currentTimeText.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null && currentTimeText != null) {
            timeBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeText == null) {
            currentTimeText = findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }

    /**
     * When the service is prepared on this track, max, position and total come from it, and
     * progressUpdater runs each second while playing. Otherwise the bar shows the stored cache
     * progress. A new listener is installed and the buttons are set. It returns early, changing
     * neither, when the bar or the service is missing.
     */
    private void refreshSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) {
            return;
        }

        boolean hasPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isCurrentItem = hasPlaylist && audioService.currentIndex == trackIndex;
        if (audioService.isPrepared() && isCurrentItem) {
            // The service duration is used directly as the max. It is treated as milliseconds, as
            // the formatTime call below shows.
            seekBar.setMax(audioService.getDuration());

            int currentPosition = audioService.getPosition();
            if (currentPosition > 0) {
                seekBar.setProgress(currentPosition);
                setCurrentTime(TimeFormatter.formatTime(currentPosition));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            int totalTime = audioService.getDuration();
            setTotalTime(totalTime > 0 ? TimeFormatter.formatTime(totalTime) : "0:00");

            if (audioService.isPlaying()) {
                // Schedules the first one-second update; progressUpdater then posts itself again
                // while playing.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
            if (cacheService != null && audioItem != null) {
                int currentPosition = cacheService.getProgress(audioItem.uri);
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.formatTime(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        }

        // A user drag seeks the service only when it is on this track, but always updates the
        // label and stored progress, so a position picked while stopped is where playTrack starts.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    boolean hasPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    if (hasPlaylist && audioService.currentIndex == trackIndex) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.formatTime(progress));
                    if (cacheService != null) {
                        cacheService.setProgress(getCurrentUrl(), progress);
                    }
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        updatePlayPauseButtons(audioService.isPlaying() && isCurrentItem);
    }

    /**
     * Posts itself again every 1000 ms while the service is playing; after a pause it updates once
     * more and stops. While another track plays, this bar is left unchanged but the loop keeps
     * running. It ends once onStop clears seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                if (audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                    boolean hasPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentItem = hasPlaylist && audioService.currentIndex == trackIndex;
                    if (isCurrentItem) {
                        int currentPosition = audioService.getPosition();
                        if (currentPosition > 0) {
                            seekBar.setProgress(currentPosition);
                            setCurrentTime(TimeFormatter.formatTime(currentPosition));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    // Toggles the current time label on each tick so it blinks while paused.
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // timeBlinkVisible is applied and then flipped, so successive ticks alternate the
            // label; nothing happens until currentTimeText has been looked up.
            if (currentTimeText != null) {
                currentTimeText.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });
}
