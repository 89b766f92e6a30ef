/*
 * Shows one episode from a shared podcast playlist and controls its playback and offline caching.
 * In onStart the activity binds to AudioService and to AudioCacheService and registers three local
 * broadcast receivers. onStop saves the cache, unbinds and unregisters them. trackIndex marks the
 * shown item. Most checks compare it, and the playlist, with what the audio service currently
 * holds, so the buttons, seek bar and status text follow the service only while it is on this
 * exact track. Actions from buttons and menus go straight to a bound service, or else are sent as
 * service start intents. The cache status of the shown URI picks the status text and which
 * download entries are visible.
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
 * A detail screen for one playlist item. Its state is split between the playlist object, the two
 * bound service references and view fields that are looked up lazily and cleared again in onStop.
 */
public class Podcast_1606850914_3abc181c7e_Episode extends MivorioActivity {

    /**
     * Gates the download entries of the context and options menus. This class never assigns it, so
     * it keeps its initial value.
     */
    private static boolean downloadsAllowed = true;
    /**
     * Shared by every instance. isParentReachable asks it whether the parent screen can be
     * reached.
     */
    private static MivorioActivity.ParentChecker parentReachability = new MivorioActivity.ParentChecker();

    /**
     * -1 means the title id has not been resolved yet. onCreate resolves it once through
     * ThemeHelper, and showTrack later uses it.
     */
    int titleId = -1;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop. It decides whether
     * a later start must bind again or can refresh the seek bar directly.
     */
    private boolean serviceConnected;
    /**
     * Set before bindService is called, so that onStart does not issue a second bind while a
     * connection is still pending. onStop clears it only in the branch where the service was
     * connected.
     */
    private boolean bindingRequested;
    /**
     * Plays the same role as serviceConnected, but for the cache service connection.
     */
    private boolean cacheServiceConnected;
    /**
     * Plays the same role as bindingRequested, for the cache service. It stops onStart from
     * starting and binding the cache service a second time.
     */
    private boolean cacheBindRequested;
    /**
     * Can be replaced by the service's own Playlist instance when both describe the same list.
     * After that, index changes the service makes are visible here through getCurrentIndex.
     */
    private Playlist playlist;
    /**
     * The index of the shown item within playlist. -1 means no track is shown. showTrack sets it
     * only for an index the playlist can resolve, and it is saved under "Track".
     */
    private int trackIndex = -1;
    /**
     * This and the next three items are filled in by onCreateOptionsMenu. They stay null until the
     * menu has been inflated, so every refresh method checks for null before touching them.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private View controlsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ProgressBar downloadProgress;
    /**
     * When true, the share item stays in the options menu as an always-shown action. When false,
     * it is removed.
     */
    private boolean shareEnabled = true;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Chooses between streaming and download-first playback for the Play actions. onStart reloads
     * it from PodcastPreferences each time, so this default holds only until then.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Created with the activity and bound to the thread it is created on. It delays the status
     * reset that follows a DELETED broadcast.
     */
    private final Handler handler = new Handler();
    /**
     * The starting tint for the control icons and time texts. applyToolbarColor replaces it with a
     * swatch or theme color.
     */
    private int tintColor = -536870913;
    private int toolbarColor;
    /**
     * Obtained in onCreate. All three receivers are registered and unregistered through it, so
     * they receive only broadcasts sent inside this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * A non-null receiver field means that receiver is registered. onStart registers only when the
     * field is null, and onStop unregisters and nulls it, so each receiver is registered at most
     * once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Toggled on every tick of statusBlinkTimer so that the current time text alternates between
     * visible and invisible.
     */
    private boolean statusTextVisible;

    /**
     * The same listener instances are attached to the buttons and to the whole controls view, so
     * every tap path runs one shared start or pause routine.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Reconciles the screen's playlist with the one the service holds as soon as the bind
     * completes. The direction of the takeover depends on whether this screen already has a
     * playlist and whether the service is busy.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // The binder is expected to be this app's ServiceBinder. Its reference can yield null, and
        // then the method returns before serviceConnected is set.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            if (audioService == null) {
                return;
            }
            serviceConnected = true;
            // Refresh progress bar
            setupSeekBar();
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service gets this screen's list. playerType is set to 2, the value
                // every PLAY and START intent here sends as PLAYER_TYPE and the value that
                // STATE_CHANGED handling requires.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Load playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    // Adopting the service's instance means later current-index changes made by
                    // the service are read from the same object.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                    } else if (servicePlaylist.playbackState != AudioService.PlaybackState.Preparing
                            && servicePlaylist.playbackState != AudioService.PlaybackState.Playing
                            && servicePlaylist.playbackState != AudioService.PlaybackState.Paused) {
                        // Load our playlist into service
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                // Rebuilds the options menu so that the goto-current-track item is recomputed
                // against the reconciled playlist.
                supportInvalidateOptionsMenu();
                // When the service is paused on the very item shown here, the blink timer is
                // stopped.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null) {
                            AudioItem serviceItem = audioService.getCurrentItem();
                            if (current.isSameAs(serviceItem)) {
                                stopStatusBlink();
                            }
                        }
                    }
                }
            } else {
                // Take over the service's playlist if it belongs to this activity
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String ourClassName = Podcast_1606850914_3abc181c7e_Episode.this.getClass().getName();
                        String currentClass = servicePlaylist.detailActivityClassName;
                        if (ourClassName.equals(currentClass)) {
                            playlist = servicePlaylist;
                            showTrack(playlist.getCurrentIndex());
                        } else {
                            String defaultActivityClass = servicePlaylist.ownerName;
                            if (ourClassName.contains(defaultActivityClass)) {
                                playlist = servicePlaylist;
                                showTrack(playlist.getCurrentIndex());
                            }
                        }
                    }
                }
            }
        }

        // After a disconnect, audioService is null, so service-dependent helpers such as
        // syncWithService and setupSeekBar return early.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceConnected = false;
            audioService = null;
        }
    };
    /**
     * Once the cache service is bound, it selects and preloads the two cache files. It then
     * refreshes the shown item's status, position and menu.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceConnected = true;
            if (cacheService != null) {
                // The same selectFile and preload pair runs in onStart when the cache service is
                // already connected, so both paths leave the same files selected.
                cacheService.selectFile("audio_cache.dat");
                cacheService.preload("Podcast_1606850914_3abc181c7e_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // The status text is refreshed first. The saved position is restored only
                        // when the service is not on this track, so a live position coming from
                        // the service is not overwritten by the stored one.
                        updateCacheStatus(item.uri);
                        boolean isCurrent = false;
                        if (audioService != null) {
                            Playlist onScreen = playlist;
                            Playlist inService = audioService.getPlaylist();
                            if (onScreen.isSamePlaylist(inService)) {
                                int serviceTrackIndex = audioService.currentIndex;
                                if (serviceTrackIndex == trackIndex) {
                                    isCurrent = true;
                                }
                            }
                        }
                        if (!isCurrent) {
                            restoreSeekPosition(item.uri);
                        }
                    }
                    // Recomputes the download, cancel and delete items now that cache status can
                    // be queried.
                    refreshMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceConnected = false;
            cacheService = null;
        }
    };

    /**
     * Looks the view up lazily. onStop nulls seekBar, so the first call after a restart looks it
     * up again.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Turns a NONE answer into the caller's default. Being unbound also counts as NONE. Example:
     * unbound with ifUnknown PLAYING gives PLAYING, and a bound service reporting STREAMING gives
     * STREAMING.
     */
    private CacheItem.CacheState getCacheStatusOr(String uri, CacheItem.CacheState ifUnknown) {
        CacheItem.CacheState state;
        if (cacheService != null) {
            state = cacheService.getStatus(uri);
        } else {
            state = CacheItem.CacheState.NONE;
        }
        if (state == CacheItem.CacheState.NONE) {
            state = ifUnknown;
        }
        return state;
    }

    /**
     * -1 means there is no swatch color. The tint is then resolved from the toolbar theme
     * attribute, and if that attribute resolves to 0 the previous tintColor is kept. The result is
     * applied to the play and pause icons and to five text views.
     */
    private void applyToolbarColor(int swatchColor) {
        int intColor = swatchColor;
        if (swatchColor == -1) {
            int colorId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (colorId != 0) {
                intColor = ThemeUtils.getToolbarTextColor(this, colorId);
                this.tintColor = intColor;
            }
        } else {
            tintColor = intColor;
        }
        ImageView playButton = findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN replaces the icon's color with the tint while keeping its shape, so both
            // button icons take exactly tintColor.
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentTimeText = findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(tintColor);
        }
        TextView statusText = findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(tintColor);
        }
        TextView totalTimeText = findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(tintColor);
        }
        TextView trackText = findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(tintColor);
        }
        TextView dateText = findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(tintColor);
        }
    }

    /**
     * Starts playback in the mode read from preferences. The same code runs for the play button
     * and, while not playing, for the controls view.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            startPlayback(playerMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Pausing is ignored unless the service is on this screen's track, because pausePlayback
     * checks that itself.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * startService runs first so that the service keeps running after this screen unbinds. When
     * the service is already connected, no new onServiceConnected will arrive, so the seek bar is
     * refreshed directly.
     */
    private void startAndBindAudioService(Intent startIntent) {
        startService(startIntent);
        if (!serviceConnected) {
            bindingRequested = true;
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar(); // Set progress bar
        }
    }

    /**
     * Skips ids that are already in the menu, so a context menu item never appears twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int label) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, label);
        }
    }

    /**
     * STOPPED and READY clear the text rather than show a label. Any other state shows its own
     * label. statusText is looked up lazily because onStop nulls it.
     */
    private void updateStatusText(CacheItem.CacheState state) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheItem.CacheState.STOPPED
                    || state == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Nothing happens unless setCurrentIndex accepts trackIndex. On every start the whole playlist is
     * loaded into the service again and marked active. Only local files, assets and downloadable
     * items that are not live streams are dispatched below.
     */
    private void startPlayback(PlayerType mode) {
        // The whole playlist goes to the service before the PLAY intent is sent, so the
        // TRACK_INDEX extra refers to this list.
        if (playlist != null && playlist.setCurrentIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item == null) {
                return;
            }
            // Local files, assets and live streams go straight to the service without the cache
            // check. The start position is the seek bar's progress, and it is also stored in the
            // cache under the item's URI.
            if (item.isLocalFile() || item.isAsset() || item.isLiveStream()) {
                // Play directly without going through the cache
                Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                        getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                int seekPos = getSeekPosition();
                intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
                if (cacheService != null) {
                    cacheService.setProgress(item.uri, seekPos);
                }
                updateStatusText(CacheItem.CacheState.PLAYING);
                startAndBindAudioService(intent);
            } else if (!item.isLiveStream() && item.isDownloadable()) {
                if (cacheService == null) {
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                } else if (cacheService.isCached(item.uri)) {
                    // Play the cached file
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int seekPos = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
                    cacheService.setProgress(item.uri, seekPos);
                    // A cached file is shown as STREAMING only if the service is already on this
                    // file and streaming it. Otherwise it is shown as PLAYING.
                    updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                            && audioService.isStreaming()
                            ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                    startAndBindAudioService(intent);
                } else if (mode == PlayerType.STREAM) {
                    // Stream from the network
                    Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                    int seekPos = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
                    cacheService.setProgress(item.uri, seekPos);
                    // The label stays PLAYING if the service is already playing this file from the
                    // cache. Otherwise it shows STREAMING.
                    updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                            && audioService.isPlayingCachedFile()
                            ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                    startAndBindAudioService(intent);
                } else if (isDownloadable(item.uri)) {
                    // Download first and play when finished
                    String url = item.uri;
                    // An empty or null URL does nothing, with no message.
                    if (url != null && url.length() > 0) {
                        // Storage is checked before queueing. The seek bar position is stored for
                        // the URI before startDownload is called, and a false result from
                        // startDownload shows a toast.
                        if (StorageUtils.isStorageAvailable()) {
                            cacheService.setProgress(item.uri, getSeekPosition());
                            if (!cacheService.startDownload(url, true)) {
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
        }
    }

    /**
     * Shows exactly one of the play and pause buttons. It also points the whole controls view at
     * the opposite action, so a tap there pauses while playing and plays otherwise.
     */
    private void updateControlButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (controlsView == null) {
            controlsView = findViewById(R.id.buttons);
        }
        // Apply click listener to controls
        if (controlsView != null) {
            controlsView.setOnClickListener((isPlaying)? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility((isPlaying)? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility((isPlaying)? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false when unbound. Otherwise it is true for every state except QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING, so NONE, PAUSED and CANCELLED count as downloadable.
     */
    private boolean isDownloadable(String fromUri) {
        if (cacheService == null) return false;
        CacheItem.CacheState state = cacheService.getStatus(fromUri);
        boolean downloadable = (state != CacheItem.CacheState.QUEUED);
        if (downloadable) {
            downloadable = (state != CacheItem.CacheState.DOWNLOADING);
        }
        if (downloadable) {
            downloadable = (state != CacheItem.CacheState.DOWNLOADED);
        }
        if (downloadable) {
            downloadable = (state != CacheItem.CacheState.PLAYING);
        }
        return downloadable;
    }

    /**
     * Does nothing if the index does not resolve to an item. Otherwise it sets trackIndex first,
     * and every later step reads that new value.
     */
    private void showTrack(int index) {
        if (playlist == null) {
            return;
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        trackIndex = index;
        String title = item.title;
        String desc = item.description;
        String publishedDate = item.date;
        // Try for a formatted date
        if (publishedDate != null && publishedDate.length() > 0) {
            // A parseable date becomes a short relative span measured to the minute against now.
            // An unparseable one is shown as the raw string, and an empty or null one hides the
            // date view.
            Date parsed = DateParser.parse(publishedDate);
            Date now = new Date();
            if (parsed != null) {
                publishedDate = DateUtils.getRelativeTimeSpanString(parsed.getTime(), now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
                        .toString();
            }
        } else {
            publishedDate = "";
        }

        TextView titleText = findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }
        // Set position text
        TextView trackText = findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The position label is one-based. Index 0 in a playlist of 5 passes 1 and 5 to the
            // x_of_y format.
            String label = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackText != null) {
                trackText.setText(label);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) {
                trackText.setVisibility(View.GONE);
            }
        }
        TextView dateText = findViewById(R.id.date_text);
        if (publishedDate != null && publishedDate.length() > 0) {
            if (dateText != null) {
                dateText.setText(publishedDate);
                dateText.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateText != null) {
                dateText.setVisibility(View.GONE);
            }
        }
        // Set description
        TextView descText = findViewById(R.id.description_text);
        if (descText != null) {
            // Only a null description is replaced by the no_description text. An empty description
            // is shown as empty.
            if (desc == null) {
                desc = getString(R.string.no_description);
            }
            descText.setText(desc);
        }
        // Set artist
        TextView artistHeading = findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = findViewById(R.id.artist_text);
        if ("".length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText("");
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
        String uri = item.uri;

        // Hides the download bar unless the new item is downloading, so a bar left over from
        // another track does not stay on screen.
        updateCacheStatus(uri);
        if (getCacheState(uri) != CacheItem.CacheState.DOWNLOADING) {
            hideDownloadProgress();
        }
        // Use duration
        if (item.duration > 0) {
            String duration = TimeFormatter.formatDuration(item.duration);
            setTotalTimeText(duration);
            if (getSeekBar() != null) {
                getSeekBar().setMax(item.duration * 1000);
            }
        }
        // The saved position is restored after the duration sets the bar's max.
        restoreSeekPosition(uri);
        // Menu visibility is refreshed before syncWithService. syncWithService then overrides
        // buttons and status text from the live service state.
        refreshGotoMenu();
        refreshMenuItems();
        syncWithService();
        getActivityTitleForAnalytics();
        StringBuilder summary = new StringBuilder();
        summary.append("Podcast (");
        summary.append(ThemeHelper.getTitle(this, titleId));
        summary.append(")");
    }

    /**
     * True when the service holds this playlist, whatever index it is on. Unlike isCurrentTrack,
     * it does not compare trackIndex.
     */
    private boolean isPlaylistActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * True only for DOWNLOADING. A QUEUED item does not count, and an unbound cache service gives
     * false.
     */
    private boolean isDownloading(String fromUri) {
        if (cacheService == null) return false;
        CacheItem.CacheState state = cacheService.getStatus(fromUri);
        return state == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Compares with the playlist's own current index, not with the service's currentIndex. After
     * the service playlist is adopted, both are read from the same object.
     */
    private boolean isAtCurrentTrack() {
        if (playlist == null) return false;
        int currentTrackIndex = playlist.getCurrentIndex();
        return (currentTrackIndex == trackIndex);
    }

    /**
     * Counts both QUEUED and DOWNLOADING. The cancel entries use this in the context menu and in
     * onPrepareOptionsMenu.
     */
    private boolean isQueuedOrDownloading(String fromUri) {
        if (cacheService == null) return false;
        CacheItem.CacheState state = cacheService.getStatus(fromUri);
        boolean queuedOrDownloading = (state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING);
        return queuedOrDownloading;
    }

    /**
     * True whenever the service holds this playlist at the shown index,
     * whether it is playing, paused or stopped.
     */
    private boolean isCurrentTrack() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                && (audioService.currentIndex == trackIndex);
    }

    /**
     * Compares with the URI of the shown item. A null or empty URI never matches, so the empty
     * fallback of getCurrentUri is never treated as current.
     */
    private boolean isCurrentFile(String uri) {
        return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
    }

    /**
     * Returns the raw status without substituting any default, and NONE while unbound.
     */
    private CacheItem.CacheState getCacheState(String uri) {
        CacheItem.CacheState state = CacheItem.CacheState.NONE;
        if (cacheService != null) {
            state = cacheService.getStatus(uri);
        }
        return state;
    }

    /**
     * Pauses only when the service is on this playlist at the shown index. The cache status is set
     * to PAUSED before the PAUSE intent is sent through startService.
     */
    private void pausePlayback() {
        // If current item is playing then pause
        boolean doPause = (audioService != null && playlist != null);
        if (doPause) {
            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isCurrentTrack = false;
            if (isCurrentPlaylist) {
                if (audioService.currentIndex == trackIndex) {
                    isCurrentTrack = true;
                }
            }
            doPause = isCurrentTrack;
        }
        if (doPause) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Returns 0 when no seek bar exists. The caller stores the value in the cache and passes it as
     * SEEK_TO.
     */
    private int getSeekPosition() {
        int pos = 0;
        if (getSeekBar() != null) {
            pos = seekBar.getProgress();
        }
        return pos;
    }

    /**
     * Mirrors the service's state for the shown track. When the service is on another track, the
     * screen shows the play button and starts the time text blinking.
     */
    private void syncWithService() {
        if (audioService == null) return;
        if (!isCurrentTrack()) {
            updateControlButtons(false);
            startStatusBlink();
            return;
        }
        boolean playing = audioService.isPlaying();
        // Set playbutton state
        updateControlButtons(playing);
        // Set status based on playback state
        AudioService.PlaybackState state = audioService.getPlaybackState();
        if (state == AudioService.PlaybackState.Playing) {
            // Set SeekBar and timecode
            setupSeekBar();
            startStatusBlink();
            // During playback, a more specific cache state such as STREAMING takes precedence over
            // the PLAYING default.
            CacheItem.CacheState cacheState = getCacheStatusOr(getCurrentUri(), CacheItem.CacheState.PLAYING);
            updateStatusText(cacheState);
        } else if (state == AudioService.PlaybackState.Paused) {
            // When paused, blinking stops and the status becomes PAUSED, whatever the cache
            // reports.
            CacheItem.CacheState cacheState = CacheItem.CacheState.PAUSED;
            stopStatusBlink();
            updateStatusText(cacheState);
        } else if (state == AudioService.PlaybackState.Stopped) {
            // Show Play button;
            resetProgress();
            startStatusBlink();
            CacheItem.CacheState cacheState = getCacheStatusOr(getCurrentUri(), CacheItem.CacheState.STOPPED);
            updateStatusText(cacheState);
        } else if (state == AudioService.PlaybackState.Preparing) {
            // Show that we're preparing
            startStatusBlink();
            // While preparing, buffering is reported only for a downloadable item that is not
            // cached, or when the cache is unbound. Otherwise the previous status text stays.
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * A saved position of 0 or less leaves the bar alone. Example: a stored value of 65000 moves
     * the bar to 65000 and shows the formatted time for that value.
     */
    private void restoreSeekPosition(String uri) {
        if (cacheService == null) {
            return;
        }
        // Seek to last position
        int seekPos = cacheService.getProgress(uri);
        if (seekPos > 0) {
            if (getSeekBar() != null) {
                seekBar.setProgress(seekPos);
                String timecode = TimeFormatter.formatTime(seekPos);
                setCurrentTimeText(timecode);
            }
        }
    }

    /**
     * Always looks the view up again. If the service is prepared and on this track, the bar takes
     * the live duration and position. Otherwise it shows the position stored in the cache for the
     * shown item, or 0.
     */
    private void setupSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService == null) {
            return;
        }
        boolean isCurrentPlaylist = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isCurrentTrack = false;
        if (isCurrentPlaylist && audioService.currentIndex == trackIndex) {
            isCurrentTrack = true;
        }
        String timecode;
        if (audioService.isPrepared() && isCurrentTrack) {
            int max = audioService.getDuration();
            // The max comes from the service's duration here, which replaces the value showTrack
            // derived from the item.
            seekBar.setMax(max);
            int pos = audioService.getPosition();
            if (pos > 0) {
                seekBar.setProgress(pos);
                timecode = TimeFormatter.formatTime(pos);
            } else {
                seekBar.setProgress(0);
                timecode = "0:00";
            }
            setCurrentTimeText(timecode);
            int duration = audioService.getDuration();
            if (duration > 0) {
                timecode = TimeFormatter.formatTime(duration);
            } else {
                timecode = "0:00";
            }
            setTotalTimeText(timecode);
            if (audioService.isPlaying()) {
                // Starts the once-a-second refresh loop. progressUpdater reposts itself for as
                // long as the service keeps playing.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            AudioItem playlistItem = null;
            if (playlist != null) {
                playlistItem = playlist.getItem(trackIndex);
            }
            if (cacheService != null && playlistItem != null) {
                int cachedPos = cacheService.getProgress(playlistItem.uri);
                if (cachedPos > 0) {
                    seekBar.setProgress(cachedPos);
                    timecode = TimeFormatter.formatTime(cachedPos);
                } else {
                    seekBar.setProgress(0);
                    timecode = "0:00";
                }
                setCurrentTimeText(timecode);
            } else {
                seekBar.setProgress(0);
            }
        }
        // Each call installs a new listener that replaces the previous one. The listener reads
        // trackIndex and the services when it fires, not when it is installed.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act. Programmatic setProgress calls from the updater and the
                // receivers never feed back into seekTo.
                if (fromUser) {
                    if (audioService != null) {
                        boolean isCurrentPlaylist = (playlist != null)
                                && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = false;
                        if (isCurrentPlaylist) {
                            if (audioService.currentIndex == trackIndex) {
                                isCurrentTrack = true;
                            }
                        }
                        // Moving the bar on another track does not seek. It only records the
                        // position, and startPlayback later sends that position as SEEK_TO.
                        if (isCurrentTrack) {
                            audioService.seekTo(progress);
                        }
                        String label = TimeFormatter.formatTime(progress);
                        setCurrentTimeText(label);
                        if (cacheService != null) {
                            cacheService.setProgress(getCurrentUri(), progress);
                        }
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                // not using
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The pause button shows only when the service is playing this very track.
        updateControlButtons(audioService.isPlaying() && isCurrentTrack);
    }

    /**
     * Zeroes the bar and time text. It is used when the service stops, or when it reports a state
     * for an item other than the shown one.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * The timer stops ticking, and currentTimeText keeps whatever visibility the last tick gave
     * it.
     */
    private void stopStatusBlink() {
        if (statusBlinkTimer != null) {
            statusBlinkTimer.stop();
        }
    }

    /**
     * Blinks only once the time view has been looked up, and forces it visible when blinking
     * starts.
     */
    private void startStatusBlink() {
        if (statusBlinkTimer != null && currentTimeText != null) {
            statusBlinkTimer.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1606850914_3abc181c7e_activity_title);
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
     * Passes the "material" key to the shared checker.
     */
    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Writes a free-form message, unlike updateStatusText, which maps a cache state to its label.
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
     * Returns an empty string when there is no playlist or the index does not resolve. The
     * broadcast handlers require a non-empty URI, so they never match this fallback.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem current = playlist.getItem(trackIndex);
            if (current != null) {
                return current.uri;
            }
        }
        return "";
    }

    /**
     * Does nothing while unbound, so the last status text stays on screen.
     */
    private void updateCacheStatus(String uri) {
        if (cacheService == null) {
            return;
        }
        CacheItem.CacheState cacheState = cacheService.getStatus(uri);
        updateStatusText(cacheState);
    }

    /**
     * Looks up the progress bar lazily and hides it. The bar is shown again only by FileDownloader
     * PROGRESS broadcasts.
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
     * finish runs before the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * The numeric ids match those added in onCreateContextMenu: 11 download and play, 12 download,
     * 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 14:
                // Stream ignores the preference and always plays over the network when the item is
                // not cached.
                startPlayback(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;
            case 11: {
                if (playlist != null) {
                    AudioItem item2play = playlist.getItem(trackIndex);
                    if (item2play != null) {
                        // A fresh request code keeps this PendingIntent from being matched with an
                        // earlier one built from an equal intent.
                        int requestId = RequestCodes.next();
                        PendingIntent autoPlayIntent = Podcast_1606850914_3abc181c7e.createPlayPendingIntent(this, playlist, trackIndex, item2play.title, requestId);
                        // While bound, the download is queued directly. Otherwise a DOWNLOAD
                        // intent carrying the same URI and autoplay data starts the cache service.
                        if (cacheService != null) {
                            cacheService.startDownload(getCurrentUri(), false, true, autoPlayIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(intent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                return true;
            }
            case 12: {
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            }
            // Cancel has no intent fallback, so it does nothing while the cache service is
            // unbound.
            case 13: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }
            case 19: {
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            }
            case 16: {
                if (isCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            }
            // Stop is sent as a STOP intent, and only while the service holds this playlist.
            case 17: {
                // If playlist is playing then stop it
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            }
            case 18: {
                // If playlist is playing then set position to beginning
                if (isPlaylistActive()) {
                    // The stored position reset to 0 is the one for the playlist's current item.
                    // The bar is reset only if the service is on the shown track.
                    audioService.seekTo(0);
                    // Update cache position
                    if (cacheService != null && playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null) {
                            cacheService.setProgress(current.uri, 0);
                        }
                    }
                    // Update sliderbar
                    if (getSeekBar() != null) {
                        if (isCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;
            }
            // Play uses the preference mode, exactly as the play button does.
            case 15: {
                startPlayback(playerMode);
                getActivityTitleForAnalytics();
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflates the episode controls into the stub and attaches the click listeners. Registering
     * the buttons and the controls view for context menus makes a long press open the playback
     * menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1606850914_3abc181c7e_activity_title);
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // NO_ID keeps the id that the inflated layout declares for its root view.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            // Hide it if the layout does not exist
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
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
        if (controlsView == null) {
            controlsView = findViewById(R.id.buttons);
        }
        if (controlsView != null) {
            registerForContextMenu(controlsView);
        }
        // Resolves the title id once per instance. showTrack reads it when it builds its summary.
        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850914_3abc181c7e");
        }
        // The saved index is restored here. onStart shows it once a playlist is available.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    showTrack(trackIndex);
                }
            }
        }
        if (playlist != null) {
            if (trackIndex == -1) {
                // No saved track, so read it from the Intent
                Intent intent = getIntent();
                if (intent != null) {
                    int playlistIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    this.playlist = Podcast_1606850914_3abc181c7e_PlaylistManager.getCurrentPlaylist();
                    showTrack(playlistIndex);
                }
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Applies the theme tint until onToolbarSwatchReady supplies the swatch colors.
        applyToolbarColor(-1);
    }

    /**
     * Nothing beyond the header is added unless both the cache service and the playlist are
     * present. A downloadable item that is not cached gets download and stream entries. Any other
     * item gets play, pause and stop.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentUri())) {
                // Download entries appear only when downloads are allowed and isDownloadable
                // accepts the current state.
                if (downloadsAllowed) {
                    if (isDownloadable(getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                }
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState state;
                // Stream is offered unless the item is streaming, downloading, downloaded, playing
                // or paused. A QUEUED item can therefore still be streamed.
                boolean allowStream = true;
                String uri = getCurrentUri();
                if (cacheService != null) {
                    state = cacheService.getStatus(uri);
                    allowStream = (state != CacheItem.CacheState.STREAMING);
                    if (allowStream) {
                        allowStream = (state != CacheItem.CacheState.DOWNLOADING);
                    }
                    if (allowStream) {
                        allowStream = (state != CacheItem.CacheState.DOWNLOADED);
                    }
                    if (allowStream) {
                        allowStream = (state != CacheItem.CacheState.PLAYING);
                    }
                    if (allowStream) {
                        allowStream = (state != CacheItem.CacheState.PAUSED);
                    }
                }
                if (allowStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                // Stop is offered when the service is on this track and is either playing or
                // paused.
                if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                if (audioService == null) {
                    if (!isCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered only when the seek bar sits past the start.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete is offered for any cached URI, in both branches above.
            if (cacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Keeps references to the items that refreshMenuItems and onPrepareOptionsMenu toggle later.
     * The share item is pinned as an always-shown action with its icon, or removed when sharing is
     * off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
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
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Refreshes the ad through AdManager in the same way onCreate does.
     */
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
     * Adopts the manager's current playlist only when one exists. The new intent's TRACK_INDEX is
     * shown only when it is present, so a -1 leaves the current track on screen.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist currentPlaylist = Podcast_1606850914_3abc181c7e_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }
            int playlistIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (playlistIndex != -1) {
                showTrack(playlistIndex);
            }
        }
    }

    /**
     * Every case except share and preferences returns early. Those two break out of the switch to
     * the startActivity call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Download mirrors context item 12: a direct call while bound, or a DOWNLOAD intent
            // with autoplay false.
            case R.id.download:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Cancel does nothing while the cache service is unbound.
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCache(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            case R.id.rewind:
                // If playlist is playing then set position to beginning
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    // Update cache position
                    if (cacheService != null && playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null) {
                            cacheService.setProgress(current.uri, 0);
                        }
                    }
                    // Update sliderbar
                    if (getSeekBar() != null) {
                        if (isCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;
            // Jumps to the playlist's current index. With no playlist, or a current index of -1,
            // only a toast is shown.
            case R.id.goto_current_track: {
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else {
                    int target = playlist.getCurrentIndex();
                    if (target != -1) {
                        showTrack(target);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
            case R.id.stop:
                // If playlist is playing then stop it
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            // Builds "title (artist, album, date) uri" from the parts that are present. Example:
            // title "Ep 5", artist "A", no album and a parseable date give "Ep 5 (A, formatted
            // date) " followed by the URI. An unparseable date is dropped.
            case R.id.share:
                String text = "";
                String shareText = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String episodeText = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String pubDate = audioItem.date;
                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasPubDate = (pubDate != null && pubDate.length() > 0);
                        if (hasArtist || hasAlbum || hasPubDate) {
                            episodeText += " (";
                            if (hasArtist) {
                                episodeText += artist;
                                if (hasAlbum) {
                                    episodeText += ", " + album;
                                }
                                if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        episodeText += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                episodeText += album;
                                if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        episodeText += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date date = DateParser.parse(pubDate);
                                if (date != null) {
                                    episodeText += DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            episodeText += ")";
                        }
                        episodeText += " ";
                        episodeText += audioItem.uri;
                        text = episodeText;
                    }
                    // With a playlist but no resolvable item, the shared text becomes empty.
                    // Without a playlist, it stays the activity title.
                    shareText = text;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String message = getString(R.string.listening_to, shareText);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                break;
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
     * Goto-current-track is visible only when the service holds this playlist and its current
     * index is neither -1 nor the shown index. The download items follow the same rules as
     * refreshMenuItems, except that cancel also covers QUEUED.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            boolean isCurrentPlaylist = (playlist != null && audioService != null)
                    && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean atCurrentTrack = false;
            if (isCurrentPlaylist) {
                int currentTrack = playlist.getCurrentIndex();
                atCurrentTrack = (currentTrack == -1 || currentTrack == trackIndex);
            }
            gotoCurrentTrackItem.setVisible(isCurrentPlaylist && !atCurrentTrack);
        }
        if (downloadsAllowed && cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem currentItem = playlist.getItem(trackIndex);
            // Only downloadable urls have files to download
            boolean downloadable = (currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(uri));
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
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
     * Stores the shown index under "Track". onCreate reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }

    /**
     * Shows the saved or requested track, reloads the player mode, binds both services, registers
     * the receivers and refreshes the seek bar. On a first start, the bind is still pending, so
     * setupSeekBar returns early and runs again from onServiceConnected.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1606850914_3abc181c7e_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int playlistIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (playlistIndex != -1) {
                        showTrack(playlistIndex);
                    }
                }
            }
        }
        playerMode = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, not started. startAndBindAudioService starts it
        // later with a PLAY intent.
        if (!serviceConnected && !bindingRequested) {
            Intent startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindingRequested = true;
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceConnected && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started before it is bound, so it keeps running after onStop
            // unbinds it. BIND_IMPORTANT raises the priority of the bound service.
            startService(cacheIntent);
            bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            // When the cache service is already connected, the cache files are reselected, because
            // no new onServiceConnected will do it.
            if (cacheServiceConnected) {
                if (cacheService != null) {
                    cacheService.selectFile("audio_cache.dat");
                    cacheService.preload("Podcast_1606850914_3abc181c7e_cache.dat");
                }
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
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
            }
        }
        // Runs after the binds are requested. Until audioService arrives, it only looks up the
        // seek bar view.
        setupSeekBar();
    }

    /**
     * Asks for the cache to be saved while cacheService is still set, before the unbind below
     * nulls it. Then it releases both bindings and all three receivers.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.requestSave(this, cacheService);
        // Unbind from services
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindingRequested = false;
            audioService = null;
        }
        if (cacheServiceConnected) {
            unbindService(cacheServiceConnection);
            cacheServiceConnected = false;
            cacheBindRequested = false;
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
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // These cached views are dropped so the lazy lookups fetch them again after the next
        // start.
        statusText = null;
        seekBar = null;
    }

    /**
     * -1 means there is no swatch color, and the backgrounds are left unchanged. The text color is
     * always passed on, and a -1 there makes applyToolbarColor fall back to the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout musicControls = findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
            LinearLayout headerLayout = findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(textColor);
    }

    /**
     * The layout set here is the one every findViewById in this class searches.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    // Blinks the current time text
    private BlinkTimer statusBlinkTimer = new BlinkTimer(new Runnable() {
        // Each tick applies the current flag, then flips it. Starting from false, the view goes
        // invisible, then visible on the next tick, and so on.
        @Override
        public final void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(statusTextVisible ? View.VISIBLE : View.INVISIBLE);
                statusTextVisible = !statusTextVisible;
            }
        }
    });

    /**
     * Runs while the service is playing or paused, but moves the bar only when the service is on
     * this track. It reposts itself only while the service is playing, so a pause or stop ends the
     * loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (seekBar == null) {
                return;
            }
            if (audioService == null) {
                return;
            }
            if (!audioService.isPlaying() && !audioService.isPaused()) {
                return;
            }
            // Check playlist is active and current track index is same as this screen's track index
            boolean serviceMatchesPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean serviceMatchesTrack = false;
            if (serviceMatchesPlaylist && audioService.currentIndex == trackIndex) {
                serviceMatchesTrack = true;
            }
            if (serviceMatchesTrack) {
                int currentPosition = audioService.getPosition();
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    String label = TimeFormatter.formatTime(currentPosition);
                    setCurrentTimeText(label);
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            // Requeue
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Compares the item's visibility with the computed value and rebuilds the menu only on a
     * change. This avoids an invalidate on every track display.
     */
    private void refreshGotoMenu() {
        if (gotoCurrentTrackItem == null) return;
        boolean isPlaying = gotoCurrentTrackItem.isVisible();
        boolean shouldShow = (audioService != null) && (trackIndex != -1) && isPlaylistActive() && !isAtCurrentTrack();
        if (isPlaying != shouldShow) {
            gotoCurrentTrackItem.setVisible(shouldShow);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Looks up the total time view lazily before setting its text.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Recomputes the visibility of the download, cancel and delete items.
     * supportInvalidateOptionsMenu is called once, and only if at least one item changed. Here
     * cancel shows only while DOWNLOADING, and with no cache service or playlist all three are
     * hidden.
     */
    private void refreshMenuItems() {
        boolean needsSync = false;
        if (cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            // Only downloadable uris have files
            boolean allowDownload = (item != null && item.isDownloadable() && !cacheService.isCached(uri));
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean shouldBeVisible = allowDownload && isDownloadable(uri);
                if (isVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    needsSync = true;
                }
            }
            if (cancelDownloadItem != null) {
                final boolean isVisible = cancelDownloadItem.isVisible();
                final boolean shouldBeVisible = allowDownload && isDownloading(uri);
                if (isVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    needsSync = true;
                }
            }
            if (deleteItem != null) {
                final boolean isVisible = deleteItem.isVisible();
                final boolean shouldBeVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri());
                if (isVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    needsSync = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                needsSync = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                needsSync = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                needsSync = true;
            }
        }
        if (needsSync) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Looks up the time view lazily. This lookup also enables startStatusBlink, which does nothing
     * until currentTimeText is set.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Handles playback broadcasts from the audio service. They update the screen only when they
     * concern the shown track, and otherwise the screen falls back to its idle look.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                // Only follow the service state if it is playing our current item
                String stateString = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                AudioItem serviceItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                boolean isSameItem = false;
                // A state is followed only for player type 2, when the shown index equals the
                // playlist's current index and the broadcast item is the same item. Any other case
                // resets progress, shows play and starts blinking.
                if (type == 2) {
                    if (playlist != null && serviceItem != null) {
                        if (playlist.getCurrentIndex() == trackIndex) {
                            isSameItem = serviceItem.isSameAs(playlist.getCurrentItem());
                        }
                    }
                }
                if (!isSameItem) {
                    resetProgress();
                    updateControlButtons(false);
                    startStatusBlink();
                    return;
                }
                // Set status based on state
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                updateControlButtons(state == AudioService.PlaybackState.Playing);
                if (state == AudioService.PlaybackState.Playing) {
                    setupSeekBar();
                    startStatusBlink();
                    CacheItem.CacheState cacheState = getCacheStatusOr(getCurrentUri(), CacheItem.CacheState.PLAYING);
                    updateStatusText(cacheState);
                    // Refreshes the goto-current-track item, so it appears or disappears as
                    // playback moves between tracks.
                    refreshGotoMenu();
                } else if (state == AudioService.PlaybackState.Paused) {
                    stopStatusBlink();
                    CacheItem.CacheState cacheState = CacheItem.CacheState.PAUSED;
                    updateStatusText(cacheState);
                } else if (state == AudioService.PlaybackState.Stopped) {
                    // Show Play button;
                    resetProgress();
                    startStatusBlink();
                    CacheItem.CacheState cacheState = getCacheStatusOr(getCurrentUri(), CacheItem.CacheState.STOPPED);
                    updateStatusText(cacheState);
                } else if (state == AudioService.PlaybackState.Preparing) {
                    // Show that we're preparing
                    startStatusBlink();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            if (item.isDownloadable()
                                    && (cacheService == null || !cacheService.isCached(item.uri))) {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates for other files are ignored. A match moves the bar, updates the
                // time text and stores the position in the cache.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (isCurrentFile(uri)) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPos);
                        String label = TimeFormatter.formatTime(seekPos);
                        setCurrentTimeText(label);
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(uri, seekPos);
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only while it plays this playlist and the
                // index differs from the shown one.
                int currentTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                if (currentTrackIndex != trackIndex && isPlaylistActive()) {
                    showTrack(currentTrackIndex);
                }
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // The error label is shown only while the audio service is bound.
                if (audioService != null) {
                    updateStatusText(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Handles cache service broadcasts. Each branch acts only when the broadcast's URI or file
     * name matches what this screen shows.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (filename != null) {
                    boolean mainCacheOrAudioFiles = false;
                    // Only the two files selected and preloaded in onStart and onServiceConnected
                    // cause a menu refresh.
                    if (filename.equals("audio_cache.dat")) {
                        mainCacheOrAudioFiles = true;
                    }
                    if (filename.equals("Podcast_1606850914_3abc181c7e_cache.dat")) {
                        mainCacheOrAudioFiles = true;
                    }
                    if (mainCacheOrAudioFiles) {
                        refreshMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String requestUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (requestUri != null && requestUri.length() > 0) {
                    if (requestUri.equals(getCurrentUri())) {
                        // Refresh menu
                        refreshMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String requestUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (requestUri != null && requestUri.length() > 0) {
                    // On completion, the progress bar is hidden, the menu is refreshed, and
                    // DOWNLOADED is shown and stored in the cache.
                    if (requestUri.equals(getCurrentUri())) {
                        // Hide progress
                        hideDownloadProgress();
                        refreshMenuItems();
                        // Set status text message
                        updateStatusText(CacheItem.CacheState.DOWNLOADED);
                        // Store position and status
                        if (cacheService != null && playlist != null) {
                            // -1 marks "no audio service on this track". In that case only the
                            // status is stored, and the saved position is kept.
                            int currentPos = -1;
                            if (isCurrentTrack()) {
                                currentPos = audioService.getPosition();
                            }
                            if (currentPos != -1) {
                                // Set progress and status
                                cacheService.setProgressWithStatus(requestUri, currentPos, CacheItem.CacheState.DOWNLOADED);
                            } else {
                                // Set only status
                                cacheService.setStatus(requestUri, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
                // URI removed from cache
                String requestUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (requestUri != null && requestUri.length() > 0) {
                    if (requestUri.equals(getCurrentUri())) {
                        // Set status
                        setStatusMessage(context.getString(R.string.status_deleted));
                        // Reset status text message after a delay
                        if (handler != null) {
                            // Shows the deleted message, then after 4500 ms restores the status
                            // from the service state, or from the cache when the service is idle
                            // or unbound.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // Check for currently-playing URI
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            updateStatusText(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            updateStatusText(CacheItem.CacheState.PAUSED);
                                        } else if (cacheService != null) {
                                            updateStatusText(cacheService.getStatus(getCurrentUri()));
                                        }
                                    } else {
                                        if (cacheService != null) {
                                            updateStatusText(cacheService.getStatus(getCurrentUri()));
                                        }
                                    }
                                    // Refresh menu
                                    refreshMenuItems();
                                }
                            }, 4500L);
                        }
                        // Display toast also
                        Toast.makeText(Podcast_1606850914_3abc181c7e_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
                String requestUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (requestUri != null && requestUri.length() > 0) {
                    if (requestUri.equals(getCurrentUri())) {
                        updateStatusText(CacheItem.CacheState.CANCELLED);
                        refreshMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
                String requestUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (requestUri != null && requestUri.length() > 0) {
                    if (requestUri.equals(getCurrentUri())) {
                        String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, message));
                        } else {
                            updateStatusText(CacheItem.CacheState.ERROR);
                        }
                        refreshMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (file != null && file.length() > 0) {
                    if (file.equals(getCurrentUri())) {
                        String status = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                        if (status != null) {
                            // The STATUS extra must exactly name a CacheState constant for
                            // valueOf.
                            CacheItem.CacheState state = CacheItem.CacheState.valueOf(status);
                            updateStatusText(state);
                            refreshMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles download progress, cancellation and errors for the shown URI. It updates the status
     * text, the download bar and the menu items.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String requestUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (requestUri != null && requestUri.length() > 0) {
                    if (requestUri.equals(getCurrentUri())) {
                        // Set status text message
                        long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
                        // With a known total, both the text and the bar are updated, and the bar
                        // hides once the converted progress reaches the converted max. Without a
                        // total, only the byte count text is shown.
                        if (totalBytes > 0) {
                            setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                            // Update download progress bar
                            int progress = TimeFormatter.toProgressValue(progressBytes);
                            int max = TimeFormatter.toProgressValue(totalBytes);
                            if (downloadProgress == null) {
                                downloadProgress = findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(max);
                                downloadProgress.setProgress(progress);
                                // Example: 500 of 1000 converted units keeps the bar visible, and
                                // 1000 of 1000 hides it.
                                downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            String message = TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                            setStatusMessage(message);
                        }
                        // Set download button visibility
                        refreshMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // Reset status text message
                String requestUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (requestUri != null && requestUri.length() > 0) {
                    if (requestUri.equals(getCurrentUri())) {
                        updateStatusText(CacheItem.CacheState.CANCELLED);
                        // Hide progress
                        hideDownloadProgress();
                        // Refresh menu
                        refreshMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
                // Set status text message
                String requestUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (requestUri != null && requestUri.length() > 0) {
                    // An error message from the broadcast is shown when it is present. Otherwise
                    // the generic ERROR label is shown. Both paths hide the bar and refresh the
                    // menu.
                    if (requestUri.equals(getCurrentUri())) {
                        String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                        // Show error message
                        if (message != null && message.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, message));
                        } else {
                            updateStatusText(CacheItem.CacheState.ERROR);
                        }
                        // Hide progress bar
                        hideDownloadProgress();
                        // Refresh menu
                        refreshMenuItems();
                    }
                }
            }
        }
    }
}
