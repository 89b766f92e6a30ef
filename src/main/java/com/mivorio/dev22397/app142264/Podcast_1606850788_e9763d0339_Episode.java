/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stream,
 * download, cancel, delete or share it. In onStart the activity binds to AudioService and
 * AudioCacheService and registers three local broadcast receivers; onStop undoes all of it, so
 * every service field can be null and every use checks for that. The displayed episode is fixed by
 * playlist plus currentTrackIndex, and getCurrentUri is derived from them. Incoming broadcasts are
 * filtered against that URI or index before they touch the UI. Binding is asynchronous, so both
 * connection callbacks repeat the UI refresh that onStart and loadTrack could not finish without a
 * service.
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

// Details Activity
public class Podcast_1606850788_e9763d0339_Episode extends MivorioActivity {
	/**
	 * Theme title id for this podcast, looked up once in onCreate; -1 means it has not been
	 * resolved yet.
	 */
	int titleId = -1;
	/**
	 * Index of the shown episode in playlist. It stays -1 until loadTrack accepts an index, and it
	 * is saved under "Track" across recreation.
	 */
	private int currentTrackIndex = -1;
	private LocalBroadcastManager broadcastManager;
	private ProgressBar downloadProgress;
	private ImageButton playButton, pauseButton;
	private TextView timeCurrent;
	private SeekBar seekBar;
	private TextView statusText;
	private View buttonsView;
	private TextView timeTotal;
	/**
	 * Static, so it is shared by every instance. It gates the download entries in the context menu
	 * and in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Assigned in onCreateOptionsMenu and null until the menu exists, so every method that toggles
	 * them checks for null first.
	 */
	private MenuItem gotoCurrentTrackItem, downloadItem, cancelDownloadItem, deleteItem;
	/**
	 * Static helper shared by all instances; isParentReachable asks it whether the parent screen
	 * can be reached.
	 */
	private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();

	private Playlist playlist;
	/**
	 * Set as soon as bindService is issued for the audio service, so onStart does not bind a
	 * second time while the first connection is still pending; cleared in onStop.
	 */
	private boolean bindingRequested;
	/**
	 * True only after onServiceConnected has received a non-null service, and reset on disconnect
	 * or in onStop.
	 */
	private boolean audioServiceBound;
	private AudioService audioService;
	/**
	 * Visibility that the next blink tick applies to the current-time text; the tick flips it
	 * after each use.
	 */
	private boolean statusTextVisible;
	/**
	 * Same pair of flags as for the audio service, but for the cache service connection.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceBindRequested;
	/**
	 * Last real swatch color; -1 swatches are ignored, so this field keeps the previous value.
	 */
	private int toolbarColor;

	/**
	 * A primary of -1 means use the theme: the toolbar_theme attribute is resolved, and if it
	 * resolves to 0 tintColor keeps its previous value. Any other value is used directly. The
	 * color is then applied with SRC_IN to the play and pause icons, which keeps each icon's alpha
	 * but replaces its colors, and to five text views. Each lookup is null-checked because the
	 * controls come from a ViewStub inflated in onCreate.
	 */
	private void applyTint(int primary) {
		if (primary == -1) {
			int menuIconThemeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (menuIconThemeId != 0) {
				this.tintColor = ThemeUtils.getToolbarTextColor(this, menuIconThemeId);
			}
		} else {
			this.tintColor = primary;
		}
		int menuTint = this.tintColor;
		ImageView image = findViewById(R.id.play);
		if (image != null) {
			image.setColorFilter(menuTint, PorterDuff.Mode.SRC_IN);
		}
		image = findViewById(R.id.pause);
		if (image != null) {
			image.setColorFilter(menuTint, PorterDuff.Mode.SRC_IN);
		}
		TextView text = findViewById(R.id.time_current);
		if (text != null) {
			text.setTextColor(menuTint);
		}
		text = findViewById(R.id.status_text);
		if (text != null) {
			text.setTextColor(menuTint);
		}
		text = findViewById(R.id.time_total);
		if (text != null) {
			text.setTextColor(menuTint);
		}
		text = findViewById(R.id.track_text);
		if (text != null) {
			text.setTextColor(menuTint);
		}
		text = findViewById(R.id.date_text);
		if (text != null) {
			text.setTextColor(menuTint);
		}
	}

	/**
	 * Looks up the status view lazily and caches it. STOPPED and READY clear the text, and every
	 * other state shows the label that the state itself supplies for this context.
	 */
	private void setStatusFromState(CacheItem.CacheState state) {
		TextView text = statusText;
		if (text == null) {
			text = statusText = findViewById(R.id.status_text);
		}
		if (text != null) {
			if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
				text.setText("");
			} else {
				text.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * The parameter shadows the field of the same name, so the cached view is reached through
	 * this.statusText.
	 */
	private void setStatusText(String statusText) {
		TextView text = this.statusText;
		if (text == null) {
			text = this.statusText = findViewById(R.id.status_text);
		}
		if (text != null) {
			text.setText(statusText);
		}
	}

	/**
	 * Hides the download bar, looking it up lazily on first use.
	 */
	private void hideDownloadProgress() {
		ProgressBar pb = this.downloadProgress;
		if (pb == null) {
			pb = this.downloadProgress = findViewById(R.id.download_progress);
		}
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the seek bar position, the value playTrack sends as SEEK_TO and stores as cache
	 * progress; 0 when the seek bar is absent.
	 */
	private int getSeekPosition() {
		int seekPosition;
		SeekBar sb = getSeekBar();
		if (sb != null) {
			seekPosition = sb.getProgress();
		} else {
			seekPosition = 0;
		}
		return seekPosition;
	}

	/**
	 * Asks the cache for the state of uri and falls back to navigationFallback when the cache has
	 * no entry (NONE) or is unbound. For example, a file that the cache has never seen shows
	 * PLAYING while playing, and a file marked DOWNLOADED keeps showing DOWNLOADED.
	 */
	private CacheItem.CacheState resolveCacheState(String uri, CacheItem.CacheState navigationFallback) {
		CacheItem.CacheState status = CacheItem.CacheState.NONE;
		AudioCacheService acs = this.audioCacheService;
		if (acs != null) {
			status = acs.getStatus(uri);
		}
		if (status == CacheItem.CacheState.NONE) {
			status = navigationFallback;
		}
		return status;
	}

	/**
	 * Returns "" when there is no playlist or the index does not resolve to an item. Broadcast
	 * handlers reject empty URIs before comparing, so an empty result never matches a broadcast.
	 */
	private String getCurrentUri() {
		String result = "";
		Playlist pl = playlist;
		if (pl != null) {
			AudioItem item = pl.getItem(currentTrackIndex);
			if (item != null) {
				result = item.uri;
			}
		}
		return result;
	}

	/**
	 * True when the bound service holds the same playlist as this screen, whatever track it is on
	 * and whether or not it is actually playing.
	 */
	private boolean isCurrentPlaylistPlaying() {
		Playlist pl = playlist;
		return (audioService != null && pl != null && pl.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Null or empty URIs never count as the current file.
	 */
	private boolean isCurrentFile(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}

	/**
	 * Also requires the service to be on the shown track. Play state is not checked, so callers
	 * pair this with isPlaying or isPaused.
	 */
	private boolean isCurrentTrackPlaying() {
		Playlist pl = playlist;
		return (audioService != null && pl != null && pl.isSamePlaylist(audioService.getPlaylist())
		        && audioService.currentIndex == currentTrackIndex);
	}

	/**
	 * Compares the playlist's own current index, not the service's, with the shown track.
	 */
	private boolean isCurrentTrack() {
		Playlist pl = playlist;
		return (pl != null && pl.getCurrentIndex() == currentTrackIndex);
	}

	/**
	 * Shows the progress the cache saved for the file. A saved value of 0 or less leaves the seek
	 * bar and time text as they are.
	 */
	private void restoreSeekPosition(String fromUri) {
		AudioCacheService acs = audioCacheService;
		if (acs != null) {
			int progress = acs.getProgress(fromUri);
			if (progress > 0) {
				SeekBar sb = getSeekBar();
				if (sb != null) {
					sb.setProgress(progress);
					setCurrentTime(TimeFormatter.formatTime(progress));
				}
			}
		}
	}

	/**
	 * False while the cache service is unbound. Otherwise it allows a download from any state
	 * other than QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, for example NONE, CANCELLED or
	 * ERROR.
	 */
	private boolean canStartDownload(String uri) {
		AudioCacheService acs = audioCacheService;
		if (acs != null) {
			CacheItem.CacheState state = acs.getStatus(uri);
			return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING
			        && state != CacheItem.CacheState.DOWNLOADED
			        && state != CacheItem.CacheState.PLAYING;
		}
		return false;
	}

	/**
	 * Works like resolveCacheState without a fallback, so the result is NONE when the cache is
	 * unbound.
	 */
	private CacheItem.CacheState getCacheState(String uri) {
		CacheItem.CacheState status = CacheItem.CacheState.NONE;
		AudioCacheService acs = this.audioCacheService;
		if (acs != null) {
			status = acs.getStatus(uri);
		}
		return status;
	}

	/**
	 * Used to offer cancel in the context menu and in onPrepareOptionsMenu, where a queued
	 * download can also be cancelled.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		AudioCacheService acs = audioCacheService;
		if (acs != null) {
			CacheItem.CacheState state = acs.getStatus(uri);
			return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
		}
		return false;
	}

	/**
	 * Narrower than isQueuedOrDownloading; updateMenuItems uses it for the cancel item.
	 */
	private boolean isDownloading(String uri) {
		AudioCacheService acs = audioCacheService;
		if (acs != null) {
			CacheItem.CacheState state = acs.getStatus(uri);
			return state == CacheItem.CacheState.DOWNLOADING;
		}
		return false;
	}

	/**
	 * Shows "go to current track" when the service holds this playlist and the playlist's current
	 * index differs from the shown track. The menu is invalidated only when visibility actually
	 * changes, which avoids redrawing the menu on every broadcast.
	 */
	private void updateGotoItemVisibility() {
		if (gotoCurrentTrackItem != null) {
			boolean vis = gotoCurrentTrackItem.isVisible();
			boolean newVis = audioService != null
			        && currentTrackIndex != -1
			        && isCurrentPlaylistPlaying() && !isCurrentTrack();
			if (vis != newVis) {
				gotoCurrentTrackItem.setVisible(newVis);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Shows the cache state of uri; does nothing while the cache service is unbound.
	 */
	private void updateCacheStatus(String uri) {
		AudioCacheService acs = audioCacheService;
		if (acs != null) {
			CacheItem.CacheState status = acs.getStatus(uri);
			setStatusFromState(status);
		}
	}

	// Stores the new cache state, together with the playback position if the audio service is on
	// this track
	private void updateCacheStatusAndPosition(String uri, CacheItem.CacheState state) {
		// Nothing is written when the URI, the cache service or the playlist is absent.
		if (uri != null && audioCacheService != null && playlist != null) {
			int position;
			if (isCurrentTrackPlaying()) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			// -1 means the audio service is unbound or on another track, so only the status is
			// written.
			if (position != -1) {
				audioCacheService.setProgressWithStatus(uri, position, state);
			} else {
				audioCacheService.setStatus(uri, state);
			}
		}
	}

	/**
	 * Recomputes the download, cancel and delete items from the cache state of the shown episode.
	 * isPlayableDownload means remote and not yet cached. Download also needs canStartDownload,
	 * cancel needs the DOWNLOADING state, and delete needs a cached remote item. Without a cache
	 * service or playlist all three are hidden. The menu is invalidated at most once, and only if
	 * some item changed.
	 */
	private void updateMenuItems() {
		boolean needsInvalidate = false;
		if (audioCacheService != null && playlist != null) {
			final String uri = getCurrentUri();
			AudioItem audioItem = playlist.getItem(currentTrackIndex);
			boolean isPlayableDownload = audioItem != null && audioItem.isRemote()
			        && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				boolean vis = downloadItem.isVisible();
				boolean newVis = isPlayableDownload && canStartDownload(uri);
				if (vis != newVis) {
					downloadItem.setVisible(newVis);
					needsInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean vis = cancelDownloadItem.isVisible();
				boolean newVis = isPlayableDownload && isDownloading(uri);
				if (vis != newVis) {
					cancelDownloadItem.setVisible(newVis);
					needsInvalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean vis = deleteItem.isVisible();
				boolean newVis = audioItem != null && audioItem.isRemote()
				        && audioCacheService.isCached(getCurrentUri());
				if (vis != newVis) {
					deleteItem.setVisible(newVis);
					needsInvalidate = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needsInvalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needsInvalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needsInvalidate = true;
			}
		}
		if (needsInvalidate) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * A color of -1 leaves the background of the controls and header unchanged. textColor goes to
	 * applyTint, where -1 again means the theme color.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int textColor) {
		if (color != -1) {
			toolbarColor = color;
			LinearLayout ll = findViewById(R.id.music_controls);
			if (ll != null) {
				ll.setBackgroundColor(toolbarColor);
			}
			ll = findViewById(R.id.episode_header);
			if (ll != null) {
				ll.setBackgroundColor(toolbarColor);
			}
		}
		applyTint(textColor);
	}

	/**
	 * startService keeps the audio service running after this activity unbinds in onStop. If
	 * already bound, onServiceConnected will not fire again, so the seek bar is refreshed here
	 * directly.
	 */
	private void startAudioService(Intent svcIntent) {
		startService(svcIntent);
		if (!audioServiceBound) {
			bindingRequested = true;
			bindService(svcIntent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Does nothing unless currentTrackIndex is valid in playlist. Local files, assets and live
	 * streams are played directly. Remote items play from the cache when cached, stream when the
	 * player type is STREAM, or otherwise start a download when canStartDownload allows it. Each
	 * play path stores the seek position as cache progress before starting the service.
	 */
	private void playTrack(PlayerType playerType) {
		if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			if (audioService != null) {
				// The playlist and player type 2 are handed to the service before the PLAY intent,
				// so the TRACK_INDEX extra refers to this playlist.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				// Local files, assets and live streams skip the cache entirely. Other remote items
				// go through the cache. Anything else starts nothing here.
				if (!item.isLocalFile() && !item.isAsset() && !item.isLiveStream()) {
					final String uri = item.uri;
					// Inside this branch only remote items get further handling; anything else
					// starts nothing.
					if (!item.isLiveStream() && item.isRemote()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(uri)) {
								final Intent svcIntent = new Intent(
								        "com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(),
								        AudioService.class);
								svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", currentTrackIndex);
								svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
								final int seekPosition = getSeekPosition();
								svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
								audioCacheService.setProgress(uri, seekPosition);
								// If the service is already on this file, the status reflects
								// whether it is streaming. Otherwise the cached file will play, so
								// the status is PLAYING.
								CacheItem.CacheState status = (audioService != null && isCurrentFile(audioService
								        .getCurrentItem().uri)) ? audioService.isStreaming() ? CacheItem.CacheState.STREAMING
								        : CacheItem.CacheState.PLAYING
								        : CacheItem.CacheState.PLAYING;
								setStatusFromState(status);
								startAudioService(svcIntent);

							} else if (playerType == PlayerType.STREAM) {
								final Intent svcIntent = new Intent(
								        "com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(),
								        AudioService.class);
								svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", currentTrackIndex);
								svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
								final int seekPosition = getSeekPosition();
								svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
								audioCacheService.setProgress(uri, seekPosition);
								// The mirror of the cached case: STREAMING unless the service is
								// on this file and already playing it from the cache.
								CacheItem.CacheState status = (audioService != null && isCurrentFile(audioService
								        .getCurrentItem().uri)) ? audioService.isPlayingCachedFile() ? CacheItem.CacheState.PLAYING
								        : CacheItem.CacheState.STREAMING
								        : CacheItem.CacheState.STREAMING;
								setStatusFromState(status);
								startAudioService(svcIntent);

							} else if (canStartDownload(item.uri)) {
								if (uri != null && uri.length() > 0) {
									if (StorageUtils.isStorageAvailable()) {
										// Saves the current position first so playback after the
										// download can resume from it.
										audioCacheService.setProgress(uri, getSeekPosition());
										if (!audioCacheService.startDownload(uri, true)) {
											Toast
											        .makeText(
											                this,
											                R.string.error_unable_to_start_download,
											                Toast.LENGTH_LONG).show();
										}
									} else {
										Toast
										        .makeText(this,
										                R.string.error_external_storage_not_available,
										                Toast.LENGTH_LONG).show();
									}
								}
							}
						} else {
							Toast.makeText(this,
							        R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Local files, assets and live streams bypass the cache; their progress is
					// still recorded when the cache is bound.
					final Intent svcIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null,
					        getApplicationContext(), AudioService.class);
					svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", currentTrackIndex);
					svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					final int seekPosition = getSeekPosition();
					svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setProgress(item.uri, seekPosition);
					}
					setStatusFromState(CacheItem.CacheState.PLAYING);
					startAudioService(svcIntent);
				}
			}
		}
	}

	/**
	 * Acts only when the service is on this track. The cache entry is marked PAUSED before the
	 * PAUSE action goes to the service.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null && isCurrentTrackPlaying()) {
			AudioCacheService acs = audioCacheService;
			if (acs != null) {
				acs.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
			}
			final Intent svcIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null,
			        getApplicationContext(), AudioService.class);
			startService(svcIntent);
		}
	}

	// Updates the seek bar and current time from the audio service, repeating every second while playing
	private final Runnable progressUpdater = new Runnable() {
		public void run() {
			SeekBar sb = seekBar;
			AudioService svc = audioService;
			// Stops rescheduling once the seek bar is gone or the service is neither playing nor
			// paused. A paused service still gets exactly one update.
			if (sb != null && svc != null && (svc.isPlaying() || svc.isPaused())) {
				boolean thisTrackCurrent = playlist != null
				        && playlist.isSamePlaylist(svc.getPlaylist()) && svc.currentIndex == currentTrackIndex;
				// Only the shown track moves the seek bar, but the runnable keeps rescheduling
				// while the service plays any track.
				if (thisTrackCurrent) {
					final int curPos = svc.getPosition();
					if (curPos > 0) {
						sb.setProgress(curPos);
						setCurrentTime(TimeFormatter.formatTime(curPos));
					} else {
						sb.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (svc.isPlaying()) {
					// Runs again after one second on the seek bar's message queue, only while
					// playing.
					sb.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	// Timer for blinking the current time text
	private final BlinkTimer statusBlinker = new BlinkTimer(new Runnable() {
		public void run() {
			if (timeCurrent != null) {
				// Each tick applies the stored visibility and then inverts it, so the text
				// alternates between shown and hidden.
				timeCurrent.setVisibility(statusTextVisible ? View.VISIBLE : View.INVISIBLE);
				statusTextVisible = !statusTextVisible;
			}
		}
	});

	/**
	 * Looks up the seek bar lazily; onStop clears the cached reference, so it is fetched again
	 * after a restart.
	 */
	private SeekBar getSeekBar() {
		SeekBar sb = seekBar;
		if (sb == null) {
			sb = seekBar = findViewById(R.id.seekbar);
		}
		return sb;
	}

	/**
	 * A no-argument Handler attaches to the looper of the thread that creates the activity. It
	 * delays restoring the status after a cached file is deleted.
	 */
	private final Handler handler = new Handler();

	/**
	 * Skips ids the menu already holds, so no entry is added twice. The ids 11 to 19 are the cases
	 * handled in onContextItemSelected.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}

	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean showShareButton = true;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * STREAM until onStart reads the preference. The play button and context item 15 pass it to
	 * playTrack.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Used until applyTint resolves a theme or swatch color.
	 */
	private int tintColor = 0xDFFFFFFF;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Saves the shown index so onCreate can restore it after the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Delegates to the shared static helper with the "material" key.
	 */
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Builds the UI before any service is bound. It inflates the episode controls into the
	 * ViewStub, wires the play and pause listeners, and registers the play, pause and buttons
	 * views for the long-press menu from onCreateContextMenu. It then restores or reads the track
	 * index.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		// Set up the user interface
		setToolbarTitle(R.string.Podcast_1606850788_e9763d0339_activity_title);
		ViewStub stub = findViewById(R.id.music_controls);
		if (stub != null) {
			final int layoutResource = R.layout.episode_controls;
			stub.setLayoutResource(layoutResource);
			// With NO_ID the inflated root keeps the id from its own layout instead of taking one
			// from the stub.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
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
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850788_e9763d0339");
		}

		// After recreation the saved index is taken back; onStart then loads that track once a
		// playlist is available.
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			}
		}
		// Without a restored index, the index comes from the launching intent's TRACK_INDEX extra
		// and the playlist from the playlist manager.
		if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1606850788_e9763d0339_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		findViewById(R.id.contentAdLayout);
		AdManager.refresh();

		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Applies the theme tint now; onToolbarSwatchReady replaces it when a swatch arrives.
		applyTint(-1);
	}

	/**
	 * Adds nothing until both the cache service and playlist exist. For a remote, uncached episode
	 * it can offer download-and-play, download, cancel, stream, pause and stop. Otherwise it
	 * offers play unless this track is playing, plus pause and stop. Rewind is offered when the
	 * seek bar is past 0, and delete when the file is cached.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
			AudioItem audioItem = playlist.getItem(currentTrackIndex);
			if (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(getCurrentUri())) {
				if (downloadEnabled) {
					if (canStartDownload(getCurrentUri())) {
						addMenuItemIfMissing(menu, 11,
						        R.string.audio_context_menu_download_and_play);
						addMenuItemIfMissing(menu, 12,
						        R.string.audio_context_menu_download);
					}
				}
				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItemIfMissing(menu, 13,
					        R.string.audio_context_menu_cancel_download);
				}
				final String uri = getCurrentUri();
				final CacheItem.CacheState status = getCacheState(uri);
				// Streaming is offered only when the cache shows no active use of this file, such
				// as downloading, streaming, playing or paused.
				boolean canStream = status != CacheItem.CacheState.STREAMING
				        && status != CacheItem.CacheState.DOWNLOADING
				        && status != CacheItem.CacheState.DOWNLOADED
				        && status != CacheItem.CacheState.PLAYING
				        && status != CacheItem.CacheState.PAUSED;
				if (canStream) {
					addMenuItemIfMissing(menu, 14,
					        R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 16,
					        R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfMissing(menu, 17,
					        R.string.audio_context_menu_stop);
				}
			} else {
				// With no service, isCurrentTrackPlaying returns false before isPlaying is
				// reached, so Play is always added here.
				if (audioService == null) {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15,
						        R.string.audio_context_menu_play);
					}
				} else {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15,
						        R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 16,
						        R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfMissing(menu, 17,
						        R.string.audio_context_menu_stop);
					}
				}
			}
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItemIfMissing(menu, 18,
				        R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentUri())) {
				addMenuItemIfMissing(menu, 19,
				        R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Ids 11 to 19 match the items added in onCreateContextMenu. Where the cache service is
	 * unbound, download and delete fall back to intents that start AudioCacheService with the URI
	 * in FROM_URI.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		Intent svcIntent;
		switch (menuItem.getItemId()) {
		case 11:
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(currentTrackIndex);
				if (audioItem != null) {
					final String title = audioItem.title;
					// The pending intent carries this playlist and track, so the cache service can
					// start playback once the download finishes.
					final int requestId = RequestCodes.next();
					final PendingIntent pi = Podcast_1606850788_e9763d0339.createPlayPendingIntent(
					        this, playlist, currentTrackIndex, title, requestId);
					if (audioCacheService != null) {
						audioCacheService.startDownload(getCurrentUri(), false, true, pi);
					} else {
						svcIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
						        getApplicationContext(), AudioCacheService.class);
						svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
						svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
						svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pi);
						startService(svcIntent);
					}
					break;
				}
			}
			return true;
		case 12:
			if (audioCacheService != null) {
				audioCacheService.startDownload(getCurrentUri(), false);
			} else {
				svcIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
				        getApplicationContext(), AudioCacheService.class);
				svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
				svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
				startService(svcIntent);
			}
			return true;
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case 14:
			// Forces streaming regardless of the player type preference.
			playTrack(PlayerType.STREAM);
			break;
		case 15:
			playTrack(playerType);
			break;
		case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			return true;
		case 17:
			// STOP is sent only when the service holds this playlist, so playback of another
			// podcast is left alone.
			if (isCurrentPlaylistPlaying()) {
				svcIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null,
				        getApplicationContext(), AudioService.class);
				startService(svcIntent);
			}
			return true;
		case 18:
			// Seeks the service to 0 and clears saved progress for the playlist's current item.
			// The seek bar is reset only when the service is on the shown track.
			if (isCurrentPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null) {
					if (playlist != null) {
						AudioItem item = playlist.getCurrentItem();
						if (item != null) {
							audioCacheService.setProgress(item.uri, 0);
						}
					}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteCache(getCurrentUri());
			} else {
				svcIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
				        getApplicationContext(), AudioCacheService.class);
				svcIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
				startService(svcIntent);
			}
			return true;
		default:
			return super.onContextItemSelected(menuItem);
		}
		getActivityTitleForAnalytics();
		return true;
	}

	private final View.OnClickListener pauseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			pausePlayback();
		}
	};

	private final View.OnClickListener playClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			playTrack(playerType);
			getActivityTitleForAnalytics();
		}
	};

	/**
	 * Indexes that do not resolve to an item are ignored, and currentTrackIndex keeps its old
	 * value. Otherwise it fills title, position, date and description. It then syncs status,
	 * duration, saved position, menu items and play state in that order. syncPlaybackState runs
	 * last, so a live service position overrides the restored cache progress.
	 */
	private void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				currentTrackIndex = trackIndex;
				String songTitle = audioItem.title;
				String description = audioItem.description;
				String dateText = "";
				if (audioItem.date != null && audioItem.date.length() > 0) {
					Date dt = DateParser.parse(audioItem.date);
					Date now = new Date();
					if (dt != null) {
						// Relative time at minute resolution with abbreviated month names; a date
						// that DateParser cannot parse is shown as its raw text.
						dateText = DateUtils.getRelativeTimeSpanString(dt.getTime(),
						        now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						dateText = audioItem.date;
					}
				}
				TextView textView = findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(songTitle);
				}
				textView = findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// Shows a 1-based position, for example index 2 in a 10-item playlist shows as
					// 3 of 10.
					String trackText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					if (textView != null) {
						textView.setText(trackText);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				textView = findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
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
					if (description == null) {
						description = getString(R.string.no_description);
					}
					textView.setText(description);
				}
				textView = findViewById(R.id.artist_heading);
				View sep = findViewById(R.id.artist_line);
				TextView artistText = findViewById(R.id.artist_text);
				String artistLabel = "";
				if (artistLabel.length() > 0) {
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
					}
					if (sep != null) {
						sep.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artistLabel);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					if (sep != null) {
						sep.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				updateCacheStatus(audioItem.uri);

				CacheItem.CacheState status = getCacheState(audioItem.uri);
				// The download bar stays visible only while this file is downloading;
				// FileDownloaderReceiver then keeps it updated.
				if (status != CacheItem.CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				// The seek bar max is the duration times 1000; for example, 90 becomes 90000. With
				// no positive duration, the max and total time are left unchanged.
				if (audioItem.duration > 0) {
					setTotalTime(TimeFormatter.formatDuration(audioItem.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(audioItem.duration * 1000);
					}
				}
				restoreSeekPosition(audioItem.uri);
				updateGotoItemVisibility();
				updateMenuItems();
				syncPlaybackState();

				getActivityTitleForAnalytics();
				StringBuilder titleBuilder = new StringBuilder();
				titleBuilder.append("Podcast (").append(ThemeHelper.getTitle(this, titleId)).append(")");
			}
		}
	}

	/**
	 * When the service is on the shown track, it mirrors the service's play state in the controls,
	 * blinking and status text. When the service is bound but on another track, it only resets the
	 * controls to Play. When unbound, it leaves the UI as it is.
	 */
	private void syncPlaybackState() {
		AudioService svc = audioService;
		if (svc != null && isCurrentTrackPlaying()) {
			setPlayingControls(svc.isPlaying());
			AudioService.PlaybackState playState = svc.getPlaybackState();
			if (playState == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				stopBlinking();
				setStatusFromState(resolveCacheState(getCurrentUri(), CacheItem.CacheState.PLAYING));
			} else if (playState == AudioService.PlaybackState.Paused) {
				startBlinking();
				setStatusFromState(CacheItem.CacheState.PAUSED);
			} else if (playState == AudioService.PlaybackState.Stopped) {
				resetProgress();
				stopBlinking();
				setStatusFromState(resolveCacheState(getCurrentUri(), CacheItem.CacheState.STOPPED));
			} else if (playState == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentTrackIndex);
					if (audioItem != null && audioItem.isRemote()) {
						if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		} else if (svc != null) {
			setPlayingControls(false);
			stopBlinking();
		}
	}

	/**
	 * Resets the seek bar and time text to the start, as when the service reports Stopped.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void setCurrentTime(String time) {
		TextView tv = timeCurrent;
		if (tv == null) {
			tv = timeCurrent = findViewById(R.id.time_current);
		}
		if (tv != null) {
			tv.setText(time);
		}
	}

	/**
	 * Looks up the total-time view lazily, the same way setCurrentTime does.
	 */
	private void setTotalTime(String time) {
		TextView tv = timeTotal;
		if (tv == null) {
			tv = timeTotal = findViewById(R.id.time_total);
		}
		if (tv != null) {
			tv.setText(time);
		}
	}

	private void startBlinking() {
		if (statusBlinker != null) {
			statusBlinker.start();
		}
	}

	/**
	 * Besides stopping the timer it forces the time text visible, so a stop between ticks never
	 * leaves it hidden.
	 */
	private void stopBlinking() {
		if (statusBlinker != null && timeCurrent != null) {
			statusBlinker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The binder holds a reference to the service; a null result means the service is gone, and
	 * binding is not marked complete. Playlists are then reconciled. When the service holds the
	 * same playlist, its instance is adopted so both sides share one index. An idle, empty or null
	 * service playlist is replaced with this screen's playlist. A playlist that another screen is
	 * actively playing is left alone.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
		        IBinder serviceBinder) {
			audioService = (AudioService)((ServiceBinder)serviceBinder).serviceReference.get();
			if (audioService == null) {
				return;
			}
			audioServiceBound = true;
			updateSeekBar();
			if (playlist != null) {
				Playlist svcPlaylist = audioService.getPlaylist();
				if (svcPlaylist != null && svcPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(svcPlaylist)) {
						playlist = svcPlaylist;
					} else if (svcPlaylist.playbackState != AudioService.PlaybackState.Preparing
					        && svcPlaylist.playbackState != AudioService.PlaybackState.Playing
					        && svcPlaylist.playbackState != AudioService.PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				supportInvalidateOptionsMenu();
				// If the service is paused on the shown item, blinking starts immediately rather
				// than waiting for the next state broadcast.
				if (audioService != null && playlist.getCurrentIndex() == currentTrackIndex) {
					if (audioService.state == AudioService.PlaybackState.Paused) {
						final AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							boolean currentOnService = audioItem.isSameAs(audioService.getCurrentItem());
							if (currentOnService) {
								startBlinking();
							}
						}
					}
				}
			} else {
				// No playlist of our own yet: take over the service's playlist if it belongs to this activity
				Playlist svcPlaylist = audioService.getPlaylist();
				if (svcPlaylist != null && svcPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					final String cls = getClass().getName();
					// Only a playlist whose detail class matches this activity, or whose owner
					// name is part of its class name, is adopted.
					if (cls.equals(svcPlaylist.detailActivityClassName) || cls.contains(svcPlaylist.ownerName)) {
						playlist = svcPlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the bound state so later calls fall back to their no-service paths.
			audioServiceBound = false;
			audioService = null;
		}
	};

	/**
	 * Play and pause are never visible together. The buttons container's click toggles to the
	 * opposite action of the current state.
	 */
	private void setPlayingControls(boolean playing) {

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
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			final int visibility = playing ? View.GONE : View.VISIBLE;
			playButton.setVisibility(visibility);
		}
		if (pauseButton != null) {
			final int visibility = playing ? View.VISIBLE : View.GONE;
			pauseButton.setVisibility(visibility);
		}
	}

	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Receives the audio service's local broadcasts: state changes, position ticks, track changes
	 * and errors. Now-playing text broadcasts are accepted but ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
				String newStateString = intent
				        .getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
				AudioItem currentAudioItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
				// Only a player type 2 broadcast whose item is the playlist's current item, with
				// that item shown here, updates this screen. Any other state change resets the
				// controls to idle.
				if (playerType == 2 && playlist != null && currentAudioItem != null
				        && playlist.getCurrentIndex() == currentTrackIndex
				        && currentAudioItem.isSameAs(playlist.getCurrentItem())) {
					// The STATE extra must name a PlaybackState constant, because Enum.valueOf
					// throws for null or unknown names.
					boolean playing = AudioService.PlaybackState.valueOf(newStateString) == AudioService.PlaybackState.Playing;
					setPlayingControls(playing);
					if (AudioService.PlaybackState.valueOf(newStateString) == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						stopBlinking();
						setStatusFromState(resolveCacheState(getCurrentUri(), CacheItem.CacheState.PLAYING));
					} else if (AudioService.PlaybackState.valueOf(newStateString) == AudioService.PlaybackState.Paused) {
						startBlinking();
						setStatusFromState(CacheItem.CacheState.PAUSED);
					} else if (AudioService.PlaybackState.valueOf(newStateString) == AudioService.PlaybackState.Stopped) {
						resetProgress();
						stopBlinking();
						setStatusFromState(resolveCacheState(getCurrentUri(), CacheItem.CacheState.STOPPED));
					} else if (AudioService.PlaybackState.valueOf(newStateString) == AudioService.PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(currentTrackIndex);
							if (audioItem != null && audioItem.isRemote()) {
								if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
					// Entering Playing can change whether "go to current track" should be shown.
					if (AudioService.PlaybackState.valueOf(newStateString) == AudioService.PlaybackState.Playing) {
						updateGotoItemVisibility();
					}
				} else {
					resetProgress();
					setPlayingControls(false);
					stopBlinking();
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				// Only position ticks for the shown file move the seek bar and get saved as cache
				// progress, so reopening the episode resumes there.
				if (isCurrentFile(uri)) {
					int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
					SeekBar sb = getSeekBar();
					if (sb != null) {
						sb.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}
					AudioCacheService acs = audioCacheService;
					if (acs != null) {
						acs.setProgress(uri, position);
					}
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now-playing text is not displayed on this screen
			} else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
				int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
				// Follows the service to a new track only when it plays this screen's playlist.
				if (trackIndex != currentTrackIndex && isCurrentPlaylistPlaying()) {
					loadTrack(trackIndex);
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
				AudioService svc = audioService;
				if (svc != null) {
					setStatusFromState(CacheItem.CacheState.ERROR);
				}
			}
		}

	}

	private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
		        IBinder serviceBinder) {
			// The cache is marked bound even when the reference is null; every later use still
			// checks the service itself for null.
			audioCacheService = (AudioCacheService)((ServiceBinder)serviceBinder).serviceReference.get();
			cacheServiceBound = true;
			if (audioCacheService != null) {
				// Selects the shared cache file and preloads this podcast's own cache file before
				// any status is read.
				audioCacheService.selectFile("audio_cache.dat");
				audioCacheService.preload("Podcast_1606850788_e9763d0339_cache.dat");
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrackIndex);
					if (item != null) {
						updateCacheStatus(item.uri);
						// Don't restore seek position if audio service has already been updated for this item
						boolean canUseServiceProgress = audioService != null
						        && playlist.isSamePlaylist(audioService.getPlaylist())
						        && audioService.currentIndex == currentTrackIndex;
						if (!canUseServiceProgress) {
							restoreSeekPosition(item.uri);
						}
					}
					// The menu can only be computed now that the cache state is known.
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Null while unbound. Download and delete fall back to intents that start the service, while
	 * status queries treat a null service as NONE.
	 */
	private AudioCacheService audioCacheService;

	/**
	 * Tracks downloader broadcasts for the shown file only: byte progress, cancellation and
	 * errors.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
				String downloadUri = intent
				        .getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0
				        && downloadUri.equals(getCurrentUri())) {
					long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
					long totalSize = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
					String status;
					// With a known total, the text shows done of total and the bar is filled. Both
					// values pass through the same conversion, so their ratio is kept, and the bar
					// hides once done reaches total. Without a total only the byte count is shown,
					// and the bar is untouched.
					if (totalSize > 0) {
						status = TimeFormatter.formatProgress(context, progress, totalSize,
						        context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusText(status);
						int amountDone = TimeFormatter.toProgressValue(progress);
						int totalAmount = TimeFormatter.toProgressValue(totalSize);
						ProgressBar pb = downloadProgress;
						if (pb == null) {
							pb = downloadProgress = findViewById(R.id.download_progress);
						}
						if (pb != null) {
							pb.setMax(totalAmount);
							pb.setProgress(amountDone);
							int vis = (amountDone < totalAmount) ? View.VISIBLE : View.GONE;
							pb.setVisibility(vis);
						}
					} else {
						status = TimeFormatter.formatProgress(context, progress,
						        context.getString(R.string.downloading_x_bytesize));
						setStatusText(status);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED"
			        .equals(intentAction)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						setStatusFromState(CacheItem.CacheState.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(intentAction)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
						// A non-empty message from the downloader is shown in the error format;
						// otherwise the generic ERROR label is shown.
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusText(context.getString(R.string.error_message, errorMessage));
						} else {
							setStatusFromState(CacheItem.CacheState.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	private FileDownloaderReceiver fileDownloaderReceiver;

	private AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Tracks cache service broadcasts for the shown file, keeping the status text and menu items
	 * in step with downloads, deletions and status changes.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED"
			        .equals(intentAction)) {
				String cacheFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				if (cacheFile != null && (cacheFile.equals("audio_cache.dat")
				        || cacheFile.equals("Podcast_1606850788_e9763d0339_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(intentAction)
			        || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateMenuItems();
						setStatusFromState(CacheItem.CacheState.DOWNLOADED);
						// Records DOWNLOADED in the cache, together with the live position if the
						// service is on this track.
						updateCacheStatusAndPosition(downloadUri, CacheItem.CacheState.DOWNLOADED);
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(intentAction)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						setStatusText(context.getString(R.string.status_deleted));
						// "Deleted" stays visible for 4500 ms. After that the status is rebuilt
						// from the service's play state, or from the cache state when the service
						// is idle or unbound.
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											setStatusFromState(CacheItem.CacheState.PLAYING);
										} else if (audioService.isPaused()) {
											setStatusFromState(CacheItem.CacheState.PAUSED);
										} else {
											AudioCacheService cache = audioCacheService;
											if (cache != null) {
												setStatusFromState(cache.getStatus(getCurrentUri()));
											}
										}
									} else {
										AudioCacheService cache = audioCacheService;
										if (cache != null) {
											setStatusFromState(cache.getStatus(getCurrentUri()));
										}
									}
									updateMenuItems();
								}
							}, 4500);
						}
						Toast.makeText(Podcast_1606850788_e9763d0339_Episode.this,
						        context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG)
						        .show();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						setStatusFromState(CacheItem.CacheState.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(intentAction)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							errorMessage = context.getString(R.string.error_message, errorMessage);
							setStatusText(errorMessage);
						} else {
							setStatusFromState(CacheItem.CacheState.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (downloadUri != null && downloadUri.length() > 0) {
					if (downloadUri.equals(getCurrentUri())) {
						String stat = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
						if (stat != null) {
							// STATUS must name a CacheState constant, since valueOf throws for
							// unknown names.
							CacheItem.CacheState status = CacheItem.CacheState.valueOf(stat);
							setStatusFromState(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on every start, including returns from onStop. The shown track is reloaded, or the
	 * intent's index is loaded when none is set yet. Both services are bound, the receivers are
	 * registered once, and the seek bar is synced. Without a bound service updateSeekBar does
	 * nothing, and onServiceConnected repeats the sync.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1606850788_e9763d0339_PlaylistManager
			        .getCurrentPlaylist();
		}
		if (playlist != null) {
			int trackIndex;
			if (currentTrackIndex != -1) {
				trackIndex = currentTrackIndex;
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is only bound here; playTrack starts it so playback survives
		// unbinding.
		if (!audioServiceBound && !bindingRequested) {
			bindingRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null,
			        getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is both started and bound. On a start where it is still bound, it only
		// reselects and preloads its files.
		if (!cacheServiceBound && !cacheServiceBindRequested) {
			cacheServiceBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null,
			        getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, audioCacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheServiceBound) {
			if (audioCacheService != null) {
				audioCacheService.selectFile("audio_cache.dat");
				audioCacheService.preload("Podcast_1606850788_e9763d0339_cache.dat");
			}
		}
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and nulls the field so the next start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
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
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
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
				broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Preferences and share set intent and fall through to startActivity after the switch; the
	 * other actions return early or act directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			break;
		case R.id.goto_current_track:
			String text;
			if (playlist != null) {
				int trackIndex = playlist.getCurrentIndex();
				// Loading the playlist's current index jumps to the episode being played; -1 means
				// the playlist has no current track, which gets a toast instead.
				if (trackIndex != -1) {
					loadTrack(trackIndex);
					return true;
				}
				text = getString(R.string.no_current_track);
			} else {
				text = getString(R.string.error_no_playlist);
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.startDownload(getCurrentUri(), false);
			} else {
				intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
				        getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteCache(getCurrentUri());
			} else {
				intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
				        getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		case R.id.rewind:
			if (isCurrentPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setProgress(audioItem.uri, 0);
						}
					}
				}
				SeekBar sb = getSeekBar();
				if (sb != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.stop:
			if (isCurrentPlaylistPlaying()) {
				startService(new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null,
				        getApplicationContext(), AudioService.class));
			}
			return true;
		case R.id.share:
			String title = getTitle().toString();
			// Builds "title (artist, album, date) uri", skipping empty parts. For example, a title
			// of T with only an album B gives "T (B) uri". Without a playlist, the activity title
			// is shared instead.
			if (playlist != null) {
				String shareText = "";
				AudioItem audioItem = playlist.getItem(currentTrackIndex);
				if (audioItem != null) {
					String composite = audioItem.title;
					String artist = audioItem.artist;
					String album = audioItem.album;
					String published = audioItem.date;
					boolean hasArtist = artist != null && artist.length() > 0;
					boolean hasAlbum = album != null && album.length() > 0;
					boolean hasDate = published != null && published.length() > 0;
					if (hasArtist || hasAlbum || hasDate) {
						composite += " (";
						if (hasArtist) {
							composite += artist;
							if (hasAlbum) {
								composite += ", " + album;
							}
							if (hasDate) {
								Date dt = DateParser.parse(published);
								if (dt != null) {
									composite += ", " + DateUtils.formatDateTime(this, dt.getTime(),
									        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
						} else if (hasAlbum) {
							composite += album;
							if (hasDate) {
								Date dt = DateParser.parse(published);
								if (dt != null) {
									composite += ", " + DateUtils.formatDateTime(this, dt.getTime(),
									        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
						} else if (hasDate) {
							Date dt = DateParser.parse(published);
							if (dt != null) {
								composite += DateUtils.formatDateTime(this, dt.getTime(),
								        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							}
						}
						composite += ")";
					}
					composite += " ";
					composite += audioItem.uri;
					shareText = composite;
				}
				title = shareText;
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		if (intent != null) {
			startActivity(intent);
		}
		return true;
	}

	/**
	 * Goto is visible when the service holds this playlist and its current index is set and
	 * differs from the shown track. The download items follow the same rules as updateMenuItems,
	 * except that cancel also shows while queued, and downloadEnabled can hide all three.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				boolean itemVisible = playing && (currentIndex != -1) && (currentIndex != currentTrackIndex);
				gotoCurrentTrackItem.setVisible(itemVisible);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCacheService != null
		        && playlist != null) {
			String uri = getCurrentUri();
			AudioItem audioItem = playlist.getItem(currentTrackIndex);
			boolean isPlayableDownload = audioItem != null && audioItem.isRemote()
			        && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(isPlayableDownload && canStartDownload(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isPlayableDownload && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(audioItem != null && audioItem.isRemote()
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

	/**
	 * A reused activity takes the manager's current playlist, when there is one, and loads the new
	 * TRACK_INDEX; -1 keeps the shown episode.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist current = Podcast_1606850788_e9763d0339_PlaylistManager.getCurrentPlaylist();
			if (current != null) {
				playlist = current;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606850788_e9763d0339_activity_title);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Asks the cache service to save its state, then unbinds both services. It clears their flags
	 * so onStart binds again, and unregisters all three receivers. The cached status and seek bar
	 * views are dropped so they are looked up fresh next time.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AudioCacheService.requestSave(this, audioCacheService);
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindingRequested = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBindRequested = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		statusText = null;
		seekBar = null;
	}

	/**
	 * Keeps references to the items whose visibility later methods toggle, and shows share as a
	 * toolbar action or removes it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (showShareButton) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (mi != null) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			}

		} else {
			menu.removeItem(R.id.share);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Always looks up the seek bar again and does nothing until the audio service is bound. A
	 * prepared service on this track supplies max, position and total time, and the once-a-second
	 * updater is started while it plays. Otherwise the cached progress for the shown item is
	 * displayed.
	 */
	private void updateSeekBar() {
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean current = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
			        && audioService.currentIndex == currentTrackIndex;
			// If the audio service has been configured for this track, show the current position.
			// Otherwise, show the position from the cache, or reset to 0.
			if (audioService.isPrepared() && current) {
				seekBar.setMax(audioService.getDuration());
				int pos = audioService.getPosition();
				String currentTime;
				if (pos > 0) {
					seekBar.setProgress(pos);
					currentTime = TimeFormatter.formatTime(pos);
				} else {
					seekBar.setProgress(0);
					currentTime = "0:00";
				}
				setCurrentTime(currentTime);
				int duration = audioService.getDuration();
				String totalTime = duration > 0 ? TimeFormatter.formatTime(duration)
				        : "0:00";
				setTotalTime(totalTime);
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1 * DateUtils.SECOND_IN_MILLIS);
				}
			} else {
				AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
				if (audioCacheService != null && item != null) {
					int progress = audioCacheService.getProgress(item.uri);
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
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int position, boolean fromTouch) {
					if (fromTouch && audioService != null) {
						boolean current = playlist != null
						        && playlist.isSamePlaylist(audioService.getPlaylist())
						        && audioService.currentIndex == currentTrackIndex;
						if (current) {
							audioService.seekTo(position);
						}
						setCurrentTime(TimeFormatter.formatTime(position));
						if (audioCacheService != null) {
							audioCacheService.setProgress(getCurrentUri(), position);
						}
					}
				}
			});
			// The pause button shows only when the service is playing this very track.
			boolean playing = audioService.isPlaying() && current;
			setPlayingControls(playing);
		}
	}

}
