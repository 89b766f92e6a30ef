/*
 * An Android activity that shows one podcast episode from a playlist and controls how it is played
 * and downloaded. In onStart it binds AudioService for playback and AudioCacheService for the
 * download cache, and in onStop it unbinds both. While started it listens to local broadcasts from
 * the player, the cache and the file downloader. It filters each event against the episode on
 * screen, using trackIndex or getCurrentUrl, and then updates the seek bar, time labels, status
 * text, play/pause buttons and menu visibility. User actions from the buttons, context menu and
 * options menu become direct service calls when a service is bound, or start-service intents when
 * it is not. The fields playlist and trackIndex are set by loadTrack and onStart, and most helpers
 * read them to decide which events and actions apply to this screen.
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

public class Podcast_1606852274_c2a58cd5ec_Episode extends MivorioActivity {
	/**
	 * Gates the download entries in the context menu. In onPrepareOptionsMenu, false hides the
	 * download, cancel and delete options whatever the cache state is.
	 */
	private static boolean downloadAllowed = true;
	/**
	 * Used only by isParentReachable, which asks it whether a parent screen can be reached.
	 */
	private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	@Override
	protected void setContentView() { setContentView(R.layout.audio_episode_main); }
	/**
	 * Null until cacheConnection connects, and set back to null in onStop, so code that reads it
	 * first checks it for null.
	 */
	private AudioCacheService cacheService;
	/**
	 * -1 means the title id has not been looked up yet. onCreate fills it once through
	 * ThemeHelper.
	 */
	int titleId = -1;
	/**
	 * cacheServiceBound is true only after the connection callback runs. cacheBindRequested blocks
	 * a second bindService in onStart while a bind is still pending. onStop clears both flags.
	 */
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	private AudioCacheServiceReceiver cacheServiceReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Index into playlist of the episode on screen. It stays -1 until loadTrack accepts an index,
	 * and it is saved under "Track" when the activity is recreated.
	 */
	private int trackIndex = -1;
	/**
	 * Flipped by the blinker on each tick to alternate the current-time label between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	private LocalBroadcastManager localBroadcastManager;
	private Playlist playlist;
	private MenuItem gotoCurrentTrackItem;
	/**
	 * Decides in onCreateOptionsMenu whether the share item is pinned to the toolbar or removed.
	 */
	private boolean shareEnabled = true;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView timeCurrentText;
	private TextView timeTotalText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Preferred play mode. It defaults to STREAM and is replaced in onStart by
	 * PodcastPreferences.getPlayerType; the play button and the context Play entry pass it to
	 * startPlayback.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	private int toolbarColor;
	/**
	 * Posts the delayed status refresh that follows a cache deletion.
	 */
	private final Handler handler = new Handler();
	/**
	 * Starting tint for controls and labels. applyToolbarTint replaces it once a toolbar text
	 * colour is known.
	 */
	private int tintColor = -536870913;

	/**
	 * Reacts to playback broadcasts. onStart registers it with the LocalBroadcastManager and
	 * onStop unregisters it.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
				final String stateExtra = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				// The activity sends 2 as PLAYER_TYPE in its own service intents. A missing extra
				// reads as 0, which fails the check below.
				final int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
				AudioItem currentTrack = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
				// State changes apply only when the broadcast comes from player type 2 and names
				// this playlist's current item, and that index is the track shown here. Any other
				// STATE_CHANGED falls to the else branch and resets the screen to idle.
				if ((playerType == 2) && playlist != null && currentTrack != null &&
						playlist.getCurrentIndex() == trackIndex && currentTrack.isSameAs(playlist.getCurrentItem())) {
					// STATE must be the exact name of a PlaybackState constant, because
					// Enum.valueOf throws for any other string or for null.
					final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateExtra);
					setPlayingState(playbackState == AudioService.PlaybackState.Playing);
					if (playbackState == AudioService.PlaybackState.Playing) {
						updatePlaybackUi();
						startBlinker();
						// resolveCacheStatus prefers the state recorded in the cache. For example,
						// a downloaded file keeps its DOWNLOADED label while playing, and PLAYING
						// is shown only when the cache reports NONE.
						setCacheStatusText(resolveCacheStatus(getCurrentUrl(), CacheState.PLAYING));
					}
					else if (playbackState == AudioService.PlaybackState.Paused) {
						stopBlinker();
						setCacheStatusText(CacheState.PAUSED);
					}
					else if (playbackState == AudioService.PlaybackState.Stopped) {
						// A stopped track goes back to 0:00 and the time label starts blinking
						// again.
						resetSeekBar();
						startBlinker();
						setCacheStatusText(resolveCacheStatus(getCurrentUrl(), CacheState.STOPPED));
					}
					else if (playbackState == AudioService.PlaybackState.Preparing) {
						// While preparing, "buffering" is shown only for a downloadable item that
						// the cache does not hold. A cached or non-downloadable item keeps its
						// current status text.
						startBlinker();
						if (playlist != null) {
							final AudioItem playlistItem = playlist.getItem(trackIndex);
							if (playlistItem != null && playlistItem.isDownloadable() && (cacheService == null || !cacheService.isCached(playlistItem.uri))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
					// The goto-current-track item is re-evaluated only on Playing, after the
					// status text has been updated.
					if (AudioService.PlaybackState.valueOf(stateExtra) == AudioService.PlaybackState.Playing) {
						updateGotoItem();
					}
				}
				else {
					// The service is busy with something other than this screen's track, so the
					// bar, buttons and blinker are reset.
					resetSeekBar();
					setPlayingState(false);
					startBlinker();
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				// The FILE extra carries the item URI, and isCurrentFile compares it with the URI
				// of the track shown.
				final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (isCurrentFile(fileName)) {
					// The position goes straight into the seek bar, so it has to use the same
					// units as the bar's max. That max is set from getDuration in
					// updatePlaybackUi, or from the item duration times 1000 in loadTrack.
					final int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}
					if (cacheService != null) {
						// The position is also stored in the cache so the episode resumes from it
						// after the screen is left.
						cacheService.setProgress(fileName, position);
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
				// The screen follows the service to another episode only when the service plays
				// this same playlist and the new index differs from the one shown.
				final int newTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
				if (newTrackIndex != trackIndex && isPlaylistActive()) {
					loadTrack(newTrackIndex);
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
				// Playback errors update the status only while the audio service is bound.
				if (audioService != null) {
					setCacheStatusText(CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Reacts to cache events. Most are matched to this screen by the FROM_URI extra, and
	 * STATUS_CHANGE by the FILE extra, against getCurrentUrl.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				// These are the two cache files that cacheConnection selects and preloads. A
				// finished load can change isCached answers, so the menu items are re-evaluated.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606852274_c2a58cd5ec_cache.dat"))) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				// Events with a missing or empty URI, or one that is not the current episode's,
				// are ignored.
				if (fileName == null || fileName.length() <= 0 || !fileName.equals(getCurrentUrl())) {
					return;
				}
				updateMenuItems();
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// A completed download and a file that was already cached are handled the same
				// way: the progress bar is hidden, the menu refreshed and DOWNLOADED shown.
				final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateMenuItems();
					setCacheStatusText(CacheState.DOWNLOADED);
					if (cacheService != null && fileName != null && playlist != null) {
						int currentPosition = -1;
						// The live position is read only when the bound service is on this track,
						// so another episode's position is never recorded against this file.
						if (isCurrentTrackPlaying()) {
							currentPosition = audioService.getPosition();
						}
						// A position of -1 means no audio service is on this track. In that case only
						// the DOWNLOADED status is recorded, with no new progress.
						if (currentPosition != -1) {
							cacheService.setProgressWithStatus(fileName, currentPosition, CacheState.DOWNLOADED);
						}
						else {
							cacheService.setStatus(fileName, CacheState.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl())) {
					// The deletion message stays up for 4500 ms. The runnable then restores the
					// normal label, choosing in order from live playback (PLAYING or PAUSED) and
					// then the cache's stored state, and refreshes the menu.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										setCacheStatusText(CacheState.PLAYING);
									}
									else if (audioService.isPaused()) {
										setCacheStatusText(CacheState.PAUSED);
									}
									else if (cacheService != null) {
										setCacheStatusText(cacheService.getStatus(getCurrentUrl()));
									}
								}
								else if (cacheService != null) {
									setCacheStatusText(cacheService.getStatus(getCurrentUrl()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					// A long toast is shown as well, because the status text is replaced after the
					// delay.
					Toast.makeText(Podcast_1606852274_c2a58cd5ec_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl())) {
					// The cancel is shown as a status, and the menu is refreshed so the download
					// and cancel items swap.
					setCacheStatusText(CacheState.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl())) {
					// A non-empty ERROR_MESSAGE is shown inside the error_message format.
					// Otherwise the generic ERROR label is used.
					final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else {
						setCacheStatusText(CacheState.ERROR);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl())) {
					// STATUS must name a CacheState constant, because valueOf throws otherwise. A
					// missing STATUS is ignored.
					final String statusString = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
					if (statusString != null) {
						final CacheState status = CacheState.valueOf(statusString);
						setCacheStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Reacts to byte-level download broadcasts for the current episode's URI.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
					return;
				}
				final long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
				final long total = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
				// With a known total, the text reads "x of y" and the progress bar is updated.
				// With a total of 0 or less, only the byte count is shown and the bar is left as
				// it is.
				if (total > 0) {
					setStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
					// ProgressBar works with ints, so the progress and the total both go through
					// the same TimeFormatter conversion before they are set.
					final int iProgress = TimeFormatter.toProgressValue(progress);
					final int iTotal = TimeFormatter.toProgressValue(total);
					if (downloadProgress == null) {
						downloadProgress = findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setMax(iTotal);
						downloadProgress.setProgress(iProgress);
						// The bar stays visible only while progress is below the total. For
						// example, 500 of 1000 keeps it visible, and 1000 of 1000 hides it.
						downloadProgress.setVisibility(iProgress < iTotal ? View.VISIBLE : View.GONE);
					}
				}
				else {
					setStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}
				updateMenuItems();
			}
			else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
				// A download cancelled for this episode clears its progress bar and switches the
				// menu back to the download option.
				final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
					return;
				}
				setCacheStatusText(CacheState.CANCELLED);
				hideDownloadProgress();
				updateMenuItems();
			}
			else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else {
						setCacheStatusText(CacheState.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Play click handler. It plays in the preferred mode from playMode, so tapping play can
	 * stream, play from cache or start a download.
	 */
	final class PlayClickListener implements ImageButton.OnClickListener {
		@Override
		public void onClick(View view) {
			startPlayback(playMode);
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Pause click handler. pausePlayback acts only if the service is on this track.
	 */
	final class PauseClickListener implements ImageButton.OnClickListener {
		@Override
		public void onClick(View view) {
			pausePlayback();
		}
	}

	private PlayClickListener playClickListener = new PlayClickListener();

	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Looks the seek bar up lazily. onStop clears the field, so the lookup runs again after a
	 * restart.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private AudioService audioService;
	private boolean serviceConnected;
	/**
	 * Connects to the audio service and decides whose playlist wins: the screen's or the
	 * service's.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder carries a reference to the service. If that reference yields null, the
			// connection is ignored and serviceConnected stays false.
			audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
			if (audioService == null) {
				return;
			}
			serviceConnected = true;
			updatePlaybackUi();
			if (playlist != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				// A service with no playlist, or an empty one, is given this screen's playlist and
				// player type 2.
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (!playlist.isSamePlaylist(currentPlaylist)) {
					// A different playlist is replaced only when the service is not preparing,
					// playing or paused, so ongoing playback from elsewhere is not taken over.
					if (currentPlaylist.playbackState != AudioService.PlaybackState.Preparing &&
							currentPlaylist.playbackState != AudioService.PlaybackState.Playing &&
							currentPlaylist.playbackState != AudioService.PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				else {
					// For the same playlist, the service's instance is adopted, so the current
					// index and playback state are read from one shared object.
					playlist = currentPlaylist;
				}
				// Menu visibility depends on the bound service, so the options menu is rebuilt.
				supportInvalidateOptionsMenu();
				// If the service is paused on this exact item, the blinker is stopped so the time
				// label stops blinking.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
						stopBlinker();
					}
				}
			}
			else {
				// When the screen has no playlist yet, it adopts the service's playlist only if
				// that playlist belongs to this activity: either detailActivityClassName equals
				// this class name or the class name contains ownerName. It then shows the
				// service's current track.
				final Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String activityClassName = getClass().getName();
					if (activityClassName.equals(currentPlaylist.detailActivityClassName) || activityClassName.contains(currentPlaylist.ownerName)) {
						playlist = currentPlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceConnected = false;
			audioService = null;
		}
	};
	private boolean serviceBindRequested;

	/**
	 * Connects to the cache service, selects the main cache file and preloads the podcast's own
	 * file, then shows the current item's cache status.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
			cacheServiceBound = true;
			if (cacheService != null) {
				cacheService.selectFile("audio_cache.dat");
				cacheService.preload("Podcast_1606852274_c2a58cd5ec_cache.dat");
				if (playlist != null) {
					final AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						updateDownloadStatus(currentItem.uri);
						boolean isPlaying = false;
						if (audioService != null) {
							// The test is only whether the service's playlist and index point at
							// this track. A paused track counts too, so its saved position does
							// not overwrite the live one.
							isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						}
						if (!isPlaying) {
							// A saved position is applied only when the service is not on this
							// track; otherwise updatePlaybackUi supplies the live position.
							restoreSeekProgress(currentItem.uri);
						}
					}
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
	 * Each tick toggles the current-time label between visible and invisible. Nothing happens
	 * until timeCurrentText has been looked up.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentText != null) {
				timeCurrentText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the bound service once per second. The seek bar moves only while the service is on
	 * this track, and a position of 0 or less shows 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isPlaying = isSamePlaylist && audioService.currentIndex == trackIndex;
				if (isPlaying) {
					final int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				// The runnable re-posts itself only while the service reports playing. A pause or
				// stop ends the chain until updatePlaybackUi posts it again.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * The blinker starts only once the time label has been found, and the label is made visible so
	 * blinking begins from a shown state.
	 */
	private void startBlinker() {
		if (blinker != null && timeCurrentText != null) {
			blinker.start();
			timeCurrentText.setVisibility(View.VISIBLE);
		}
	}

	private void stopBlinker() {
		if (blinker != null) {
			blinker.stop();
		}
	}

	/**
	 * An item is added only if no item with that id exists, so overlapping branches in
	 * onCreateContextMenu never add the same entry twice.
	 */
	private static void addMenuItem(ContextMenu menu, int menuID, int itemText) {
		if (menu.findItem(menuID) == null) {
			menu.add(Menu.NONE, menuID, Menu.NONE, itemText);
		}
	}

	/**
	 * Local ids for the context menu entries, handled in onContextItemSelected.
	 */
	private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_DOWNLOAD = 12;
	private static final int CONTEXT_CANCEL = 13;
	private static final int CONTEXT_STREAM = 14;
	private static final int CONTEXT_PLAY = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_REWIND = 18;
	private static final int CONTEXT_DELETE = 19;

	/**
	 * Puts the seek bar and the current-time label back to zero, looking the bar up if it has been
	 * cleared.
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

	private void setCurrentTime(String timeString) {
		if (timeCurrentText == null) {
			timeCurrentText = findViewById(R.id.time_current);
		}
		if (timeCurrentText != null) {
			timeCurrentText.setText(timeString);
		}
	}

	private void setTotalTime(String timeString) {
		if (timeTotalText == null) {
			timeTotalText = findViewById(R.id.time_total);
		}
		if (timeTotalText != null) {
			timeTotalText.setText(timeString);
		}
	}

	/**
	 * Shows either the play or the pause button. It also points the whole button container at the
	 * matching listener, so tapping anywhere in it toggles playback.
	 */
	private void setPlayingState(boolean playing) {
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
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only while the cache reports DOWNLOADING for the path. Without a bound cache it returns
	 * false.
	 */
	private boolean isDownloading(final String fileName) {
		if (cacheService == null) {
			return false;
		}
		CacheState status = cacheService.getStatus(fileName);
		return status == CacheState.DOWNLOADING;
	}

	/**
	 * Like isDownloading, but a QUEUED entry counts as well. The Cancel entries use it.
	 */
	private boolean isQueuedOrDownloading(final String path) {
		if (cacheService == null) {
			return false;
		}
		CacheState status = cacheService.getStatus(path);
		return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
	}

	/**
	 * True when the service plays this playlist, whichever track it is on.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Download is refused while the cache is unbound, or when the path is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING. Every other state, including NONE, allows it.
	 */
	private boolean canDownload(final String path) {
		if (cacheService == null) {
			return false;
		}
		CacheState status = cacheService.getStatus(path);
		if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING ||
				status == CacheState.DOWNLOADED || status == CacheState.PLAYING) {
			return false;
		}
		return true;
	}

	/**
	 * Compares the playlist object's own current index with the shown track. The service's
	 * currentIndex is not consulted.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True whenever the service's playlist and index point at this track, whatever its state:
	 * playing, paused or stopped.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * Falls back to 0 when the seek bar cannot be found. startPlayback sends this value as
	 * SEEK_TO.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex. The receivers
	 * reject empty URIs before comparing, so no broadcast matches in that case.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) {
				return currentItem.uri;
			}
		}
		return "";
	}

	/**
	 * Only a positive saved position is applied. A stored 0 leaves the bar and label untouched.
	 */
	private void restoreSeekProgress(final String url) {
		if (cacheService != null) {
			final int progress = cacheService.getProgress(url);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				final String timeText = TimeFormatter.formatTime(progress);
				setCurrentTime(timeText);
			}
		}
	}

	private boolean isCurrentFile(final String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl());
	}

	/**
	 * Reports NONE while the cache service is unbound.
	 */
	private CacheState getDownloadStatus(final String url) {
		if (cacheService != null) {
			return cacheService.getStatus(url);
		}
		return CacheState.NONE;
	}

	/**
	 * Brings the screen in line with the bound service's current state, using the same cases as
	 * the STATE_CHANGED broadcast. loadTrack calls it last, so the live state overrides any
	 * restored position.
	 */
	private void syncPlaybackState() {
		if (isCurrentTrackPlaying()) {
			final AudioService.PlaybackState playbackState = (audioService.getPlaybackState());
			// The buttons follow isPlaying directly, so every state except playing shows the play
			// button.
			setPlayingState(audioService.isPlaying());
			if (playbackState == AudioService.PlaybackState.Playing) {
				updatePlaybackUi();
				startBlinker();
				setCacheStatusText(resolveCacheStatus(getCurrentUrl(), CacheState.PLAYING));
			}
			else if (playbackState == AudioService.PlaybackState.Paused) {
				stopBlinker();
				setCacheStatusText(CacheState.PAUSED);
			}
			else if (playbackState == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				startBlinker();
				setCacheStatusText(resolveCacheStatus(getCurrentUrl(), CacheState.STOPPED));
			}
			else if (playbackState == AudioService.PlaybackState.Preparing) {
				startBlinker();
				if (playlist != null) {
					final AudioItem playlistItem = playlist.getItem(trackIndex);
					if (playlistItem != null && playlistItem.isDownloadable() && (cacheService == null || !cacheService.isCached(playlistItem.uri))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
		else if (audioService != null) {
			setPlayingState(false);
			startBlinker();
		}
	}

	private void updateDownloadStatus(String url) {
		if (cacheService != null) {
			setCacheStatusText(cacheService.getStatus(url));
		}
	}

	/**
	 * Example: if the cache reports DOWNLOADED and the fallback is PLAYING, the result is
	 * DOWNLOADED. If the cache is unbound or reports NONE, the fallback is returned.
	 */
	private CacheState resolveCacheStatus(final String path, final CacheState fallback) {
		CacheState status = CacheState.NONE;
		if (cacheService != null) {
			status = cacheService.getStatus(path);
		}
		if (status != CacheState.NONE) {
			return status;
		}
		return fallback;
	}

	private void setCacheStatusText(CacheState status) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY leave the label blank. Every other state shows its own label from
			// getLabel.
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			}
			else {
				statusText.setText(status.getLabel(this));
			}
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
	 * Writes free text to the same view that setCacheStatusText uses, so the next cache status
	 * update replaces the message.
	 */
	private void setStatusMessage(String msg) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(msg);
		}
	}

	/**
	 * The goto item is visible when the service is bound, a track is loaded, the playlists match
	 * and the playlist's current index is not this track. The menu is invalidated only when
	 * visibility actually changes.
	 */
	private void updateGotoItem() {
		if (gotoCurrentTrackItem != null) {
			boolean oldVisible = gotoCurrentTrackItem.isVisible();
			boolean newVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();
			if (oldVisible != newVisible) {
				gotoCurrentTrackItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Re-evaluates the download, cancel and delete items and invalidates the menu only if one of
	 * them changed. Without a cache service or a playlist, all three are hidden.
	 */
	private void updateMenuItems() {
		boolean needsUpdate = false;
		if (cacheService != null && playlist != null) {
			final String fileName = getCurrentUrl();
			final AudioItem currentItem = playlist.getItem(trackIndex);
			// Downloadable here means the item can be downloaded and is not in the cache yet.
			// Cached items show Delete instead.
			boolean isDownloadable = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(fileName);
			if (downloadItem != null) {
				boolean oldVisibility = downloadItem.isVisible();
				boolean visibility = isDownloadable && canDownload(fileName);
				if (oldVisibility != visibility) {
					downloadItem.setVisible(visibility);
					needsUpdate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean oldVisibility = cancelDownloadItem.isVisible();
				boolean visibility = isDownloadable && isDownloading(fileName);
				if (oldVisibility != visibility) {
					cancelDownloadItem.setVisible(visibility);
					needsUpdate = true;
				}
			}
			if (deleteItem != null) {
				boolean oldVisibility = deleteItem.isVisible();
				// Delete is offered only for downloadable items that the cache already holds.
				boolean visibility = currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentUrl());
				if (oldVisibility != visibility) {
					deleteItem.setVisible(visibility);
					needsUpdate = true;
				}
			}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needsUpdate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needsUpdate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needsUpdate = true;
			}
		}
		if (needsUpdate) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Does nothing unless trackIndex is valid for the playlist. When the service is bound, it
	 * first receives this playlist, player type 2 and the active flag, and then the PLAY intent
	 * carries TRACK_INDEX.
	 */
	private void startPlayback(PlayerType playerType) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			final AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) {
				// Items that are ready or finished, and live streams, play directly, and the seek bar
				// position is passed as SEEK_TO.
				if (currentItem.isLocalFile() || currentItem.isAsset() || currentItem.isLiveStream()) {
					Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					final int seekProgress = getSeekProgress();
					// The seek bar position is sent as the start point and saved in the cache, so
					// playback resumes from where the bar sits.
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekProgress);
					if (cacheService != null) {
						cacheService.setProgress(currentItem.uri, seekProgress);
					}
					setCacheStatusText(CacheState.PLAYING);
					startPlaybackService(playIntent);
				}
				else if (!currentItem.isLiveStream() && currentItem.isDownloadable()) {
					if (cacheService != null) {
						if (cacheService.isCached(currentItem.uri)) {
							Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
							final int seekProgress = getSeekProgress();
							playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekProgress);
							cacheService.setProgress(currentItem.uri, seekProgress);
							// STREAMING is shown only if the service is already on this file and
							// reports streaming. Otherwise PLAYING is shown.
							setCacheStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
									? CacheState.STREAMING : CacheState.PLAYING);
							startPlaybackService(playIntent);
						}
						else if (playerType == PlayerType.STREAM) {
							Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
							final int seekProgress = getSeekProgress();
							playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekProgress);
							cacheService.setProgress(currentItem.uri, seekProgress);
							// PLAYING is shown only if the service is already on this file and
							// playing it from the cache. Otherwise STREAMING is shown.
							setCacheStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingCachedFile()
									? CacheState.PLAYING : CacheState.STREAMING);
							startPlaybackService(playIntent);
						}
						else if (canDownload(currentItem.uri)) {
							final String url = currentItem.uri;
							if (url != null && url.length() > 0) {
								if (StorageUtils.isStorageAvailable()) {
									// The seek position is saved before the download starts so it
									// is available when the episode is played later. A failed
									// start or missing storage is reported with a toast.
									cacheService.setProgress(currentItem.uri, getSeekProgress());
									if (!cacheService.startDownload(url, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
								else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * The service is always started so it keeps running. If it is not bound yet, binding is
	 * requested and onServiceConnected refreshes the UI; otherwise the UI is refreshed at once.
	 */
	private void startPlaybackService(Intent playIntent) {
		startService(playIntent);
		if (!serviceConnected) {
			serviceBindRequested = true;
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updatePlaybackUi();
		}
	}

	/**
	 * Acts only when the service is on this track. PAUSED is stored in the cache before the PAUSE
	 * intent is sent, so the status survives the screen.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			if (audioService.currentIndex == trackIndex) {
				if (cacheService != null) {
					cacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
				}
				Intent pauseIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(pauseIntent);
			}
		}
	}

	/**
	 * Looks the seek bar up again on each call. When the service is prepared and on this track,
	 * the bar shows the live duration and position; otherwise it shows the position saved in the
	 * cache.
	 */
	private void updatePlaybackUi() {
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());
				final int position = audioService.getPosition();
				String timeString;
				if (position > 0) {
					seekBar.setProgress(position);
					timeString = TimeFormatter.formatTime(position);
				}
				else {
					seekBar.setProgress(0);
					timeString = "0:00";
				}
				setCurrentTime(timeString);
				int duration = audioService.getDuration();
				// A duration of 0 or less is shown as 0:00.
				String durationString = duration > 0 ? TimeFormatter.formatTime(duration) : "0:00";
				setTotalTime(durationString);
				// The once-per-second progressUpdater starts only while the service is playing.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem currentItem = null;
				if (playlist != null) {
					currentItem = playlist.getItem(trackIndex);
				}
				if (cacheService != null && currentItem != null) {
					final int progress = cacheService.getProgress(currentItem.uri);
					String timeString;
					if (progress > 0) {
						seekBar.setProgress(progress);
						timeString = TimeFormatter.formatTime(progress);
					}
					else {
						seekBar.setProgress(0);
						timeString = "0:00";
					}
					setCurrentTime(timeString);
				}
				else {
					// Without a cache or an item, the bar is zeroed and the time text is left
					// alone.
					seekBar.setProgress(0);
				}
			}
			// A new listener is attached on each refresh, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isCurrentTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
						if (isCurrentTrack) {
							audioService.seekTo(progress);
						}
						String timeString = TimeFormatter.formatTime(progress);
						setCurrentTime(timeString);
						if (cacheService != null) {
							cacheService.setProgress(getCurrentUrl(), progress);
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
			// The pause button shows only when the service is playing this very track.
			setPlayingState(audioService.isPlaying() && isCurrentTrack);
		}
	}

	/**
	 * Shows the episode at the given index and makes it the current track. An index with no item
	 * is ignored and trackIndex keeps its old value.
	 */
	private void loadTrack(int index) {
		if (playlist != null) {
			final AudioItem currentItem = playlist.getItem(index);
			if (currentItem != null) {
				trackIndex = index;
				String name = currentItem.title;
				String artist = "";
				String description = currentItem.description;
				String pubDate = "";
				if (currentItem.date != null && currentItem.date.length() > 0) {
					// A date that DateParser can read is shown relative to now at minute
					// resolution with abbreviations. A date it cannot read is shown as raw text.
					java.util.Date datePublished = DateParser.parse(currentItem.date);
					java.util.Date now = new java.util.Date();
					if (datePublished != null) {
						pubDate = DateUtils.getRelativeTimeSpanString(datePublished.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						pubDate = currentItem.date;
					}
				}
				TextView titleView = findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(name);
				}
				TextView trackView = findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					final int totalTracks = playlist.size();
					// The label is 1-based. For example, index 0 in a 12-item playlist gives
					// x_of_y with 1 and 12.
					final String trackText = getString(R.string.x_of_y, trackIndex + 1, totalTracks);
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				TextView pubDateView = findViewById(R.id.date_text);
				if (pubDate != null && pubDate.length() > 0) {
					if (pubDateView != null) {
						pubDateView.setText(pubDate);
						pubDateView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (pubDateView != null) {
						pubDateView.setVisibility(View.GONE);
					}
				}
				TextView descView = findViewById(R.id.description_text);
				if (descView != null) {
					// A missing description is replaced by the no_description string.
					if (description == null) {
						description = getString(R.string.no_description);
					}
					descView.setText(description);
				}
				TextView artistHeading = findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistView = findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				updateDownloadStatus(currentItem.uri);
				// The progress bar stays only while the cache reports DOWNLOADING for this item,
				// so switching tracks does not leave another episode's bar on screen.
				if (getDownloadStatus(currentItem.uri) != CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				final int duration = currentItem.duration;
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatDuration(duration));
					if (getSeekBar() != null) {
						// The bar's max is the item duration times 1000, so a duration of 90 gives
						// 90000. updatePlaybackUi later replaces it with the service's getDuration
						// once the track is prepared.
						seekBar.setMax(duration * 1000);
					}
				}
				// The saved position is restored first, and syncPlaybackState runs after it so
				// live playback state can override it.
				restoreSeekProgress(currentItem.uri);
				updateGotoItem();
				updateMenuItems();
				syncPlaybackState();
				getActivityTitleForAnalytics();
				String analyticsLabel = "Podcast (" + ThemeHelper.getTitle(this, titleId) + ")";
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606852274_c2a58cd5ec_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	/**
	 * Inflates the episode controls into their stub, wires the play and pause buttons, and
	 * registers the buttons for long-press context menus. The track is loaded in onStart, which
	 * fetches the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1606852274_c2a58cd5ec_activity_title);
		final ViewStub controlView = findViewById(R.id.music_controls);
		if (controlView != null) {
			controlView.setLayoutResource(R.layout.episode_controls);
			// With NO_ID the inflated layout keeps its own root id instead of taking one from the
			// stub.
			controlView.setInflatedId(View.NO_ID);
			View inflatedView = controlView.inflate();
			if (inflatedView == null) {
				controlView.setVisibility(View.GONE);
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
			titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606852274_c2a58cd5ec");
		}
		if (savedInstanceState != null) {
			// Restores the track chosen before recreation. onStart then loads it, because
			// trackIndex is no longer -1.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			final Intent intent = getIntent();
			if (intent != null) {
				int pendingTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1606852274_c2a58cd5ec_PlaylistManager.getCurrentPlaylist();
				loadTrack(pendingTrackIndex);
			}
		}

		findViewById(R.id.contentAdLayout);
		AdManager.refresh();

		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 asks applyToolbarTint to take the text colour from the toolbar theme.
		applyToolbarTint(-1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same "Track" key in onCreate.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService != null && playlist != null) {
			final AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(getCurrentUrl())) {
				if (downloadAllowed && canDownload(getCurrentUrl())) {
					addMenuItem(menu, CONTEXT_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUrl())) {
					addMenuItem(menu, CONTEXT_CANCEL, R.string.audio_context_menu_cancel_download);
				}
				CacheState status = cacheService != null ? cacheService.getStatus(getCurrentUrl()) : CacheState.NONE;
				// Stream is offered only when the cache state is not STREAMING, DOWNLOADING,
				// DOWNLOADED, PLAYING or PAUSED.
				boolean canPlay = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED &&
						status != CacheState.PLAYING && status != CacheState.PAUSED;
				if (canPlay) {
					addMenuItem(menu, CONTEXT_STREAM, R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_STOP, R.string.audio_context_menu_stop);
				}
			}
			else {
				if (audioService == null) {
					// With no service bound, isCurrentTrackPlaying is false, so Play is always
					// added and the isPlaying call is skipped by short-circuiting.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_PLAY, R.string.audio_context_menu_play);
					}
				}
				else {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CONTEXT_STOP, R.string.audio_context_menu_stop);
					}
				}
			}
			// Rewind is offered only when the bar is past zero.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, CONTEXT_REWIND, R.string.audio_context_menu_rewind);
			}
			if (cacheService.isCached(getCurrentUrl())) {
				addMenuItem(menu, CONTEXT_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int item = menuItem.getItemId();
		switch (item) {
			// STREAM always streams, while PLAY uses the preferred mode. Both break out of the
			// switch and return true at the end.
			case CONTEXT_STREAM:
				startPlayback(PlayerType.STREAM);
				break;
			case CONTEXT_PLAY:
				startPlayback(playMode);
				break;
			case CONTEXT_REWIND:
				if (isPlaylistActive()) {
					// Seeks whatever track the service is on in this playlist and clears the saved
					// progress of the playlist's current item. The seek bar is reset only when the
					// service is on this track.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case CONTEXT_PAUSE:
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				return true;
			case CONTEXT_STOP:
				if (isPlaylistActive()) {
					Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case CONTEXT_DELETE:
				if (cacheService != null) {
					cacheService.deleteCache(getCurrentUrl());
				}
				else {
					// Without a bound cache, the delete is sent to AudioCacheService as an intent
					// carrying the URI.
					Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
					startService(deleteIntent);
				}
				return true;
			case CONTEXT_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						// A fresh request code from RequestCodes.next keeps this PendingIntent
						// from matching and replacing earlier ones, as Android compares request
						// codes when matching PendingIntents.
						PendingIntent autoplayIntent = Podcast_1606852274_c2a58cd5ec.buildPlayPendingIntent(this, playlist, trackIndex, currentItem.title,
								RequestCodes.next());
						if (cacheService != null) {
							cacheService.startDownload(getCurrentUrl(), false, true, autoplayIntent);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
							downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(downloadIntent);
						}
						// The break leads to the common return true after the switch. With no
						// playlist or item, the method returns true straight away.
						break;
					}
				}
				return true;
			case CONTEXT_DOWNLOAD:
				if (cacheService != null) {
					cacheService.startDownload(getCurrentUrl(), false);
				}
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;
			case CONTEXT_CANCEL:
				if (cacheService != null) {
					// Cancel acts only when the cache service is bound. Otherwise the selection is
					// consumed with no effect.
					cacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			default:
				return super.onContextItemSelected(menuItem);
		}
		getActivityTitleForAnalytics();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// The options items repeat the context menu actions. The download and delete options fall
		// back to start-service intents when the cache is unbound.
		if (itemId == R.id.cancel_download) {
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		}
		else if (itemId == R.id.delete) {
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUrl());
				return true;
			}
			else {
				Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
				return true;
			}
		}
		else if (itemId == R.id.download) {
			if (cacheService != null) {
				cacheService.startDownload(getCurrentUrl(), false);
				return true;
			}
			else {
				Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
				startService(downloadIntent);
				return true;
			}
		}
		else if (itemId == R.id.goto_current_track) {
			if (playlist != null) {
				// Jumps to the playlist's current index, or shows a toast when there is no current
				// track or no playlist.
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					loadTrack(currentIndex);
					return true;
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					return true;
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
			}
		}
		else if (itemId == R.id.rewind) {
			// Same rewind behaviour as the context menu entry.
			if (isPlaylistActive()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.setProgress(currentItem.uri, 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		}
		else if (itemId == R.id.stop) {
			if (isPlaylistActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			return true;
		}
		else if (itemId == R.id.share) {
			// The share text is "title (author, album, date) url", where the bracket holds
			// only the parts that are present. For example, an episode with just a parsable date
			// gives "Title (Mar 3, 2020) url". Without a playlist the activity title is used, and
			// with a playlist but no item the text is empty.
			String message = getTitle().toString();
			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					message = currentItem.title;
					final String author = currentItem.artist;
					final String album = currentItem.album;
					final String pubDate = currentItem.date;
					final boolean hasAuthor = author != null && author.length() > 0;
					final boolean hasAlbum = album != null && album.length() > 0;
					final boolean hasPubDate = pubDate != null && pubDate.length() > 0;
					if (hasAuthor || hasAlbum || hasPubDate) {
						message += " (";
						if (hasAuthor) {
							message += author;
							if (hasAlbum) {
								message += ", " + album;
							}
							if (hasPubDate) {
								java.util.Date publishDate = DateParser.parse(pubDate);
								if (publishDate != null) {
									message += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (hasAlbum) {
							message += album;
							if (hasPubDate) {
								java.util.Date publishDate = DateParser.parse(pubDate);
								if (publishDate != null) {
									message += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (hasPubDate) {
							java.util.Date publishDate = DateParser.parse(pubDate);
							if (publishDate != null) {
								message += DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						message += ")";
					}
					message += " ";
					message += currentItem.uri;
				}
				else {
					message = "";
				}
			}
			// Shares plain text through ACTION_SEND, with the message wrapped in the listening_to
			// string.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, message));
			startActivity(intent);
			return true;
		}
		else if (itemId == R.id.preferences) {
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Keeps references to the items so updateMenuItems and updateGotoItem can toggle them
		// between menu passes.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// When shareEnabled is true, the share item is pinned to the toolbar with its icon;
		// otherwise it is removed from the menu.
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(com.mivorio.dev22397.app142264.R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after each supportInvalidateOptionsMenu. The goto item shows when the playlists
		// match, the playlist has a current index, and that index is not the track shown.
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				boolean isCurrentTrack = isSamePlaylist && currentIndex != -1 && currentIndex == trackIndex;
				gotoCurrentTrackItem.setVisible(isSamePlaylist && currentIndex != -1 && !isCurrentTrack);
			}
			else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		// The same download, cancel and delete rules as updateMenuItems, except that Cancel also
		// shows for QUEUED entries and downloadAllowed must be true.
		if (downloadAllowed && cacheService != null && playlist != null) {
			final String fileName = getCurrentUrl();
			final AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isDownloadable = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(fileName);
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(fileName));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(fileName));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentUrl()));
			}
		}
		else {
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
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Fetches the playlist if needed and loads the saved or intent-given track. It then reads the
	 * play mode, binds both services, registers the three receivers and refreshes the playback UI.
	 * The requested flags keep a pending bind from being issued twice.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (playlist == null) {
			playlist = Podcast_1606852274_c2a58cd5ec_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			int pendingTrackIndex = -1;
			if (trackIndex != -1) {
				pendingTrackIndex = trackIndex;
				loadTrack(pendingTrackIndex);
			}
			else {
				final Intent intent = getIntent();
				if (intent != null) {
					pendingTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (pendingTrackIndex != -1) {
						loadTrack(pendingTrackIndex);
					}
				}
			}
		}
		playMode = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			// The audio service is only bound here. It is started later by startPlaybackService
			// when the user plays.
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds it. BIND_IMPORTANT raises its priority while bound.
			startService(serviceIntent);
			bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && cacheService != null) {
			// When the cache is already bound, the cache files are selected and preloaded again
			// without rebinding.
			cacheService.selectFile("audio_cache.dat");
			cacheService.preload("Podcast_1606852274_c2a58cd5ec_cache.dat");
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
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
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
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
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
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
		// Refreshes the bar from whichever services are already bound. The connection callbacks
		// refresh it again once they arrive.
		updatePlaybackUi();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A reused instance takes the new intent, picks up the manager's current playlist if there
		// is one, and shows TRACK_INDEX when it is not -1.
		if (intent != null) {
			setIntent(intent);
			Playlist currentPlaylist = Podcast_1606852274_c2a58cd5ec_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1) {
				loadTrack(newTrackIndex);
			}
		}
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
		// The cache is asked to save while the reference is still held. Both services are then
		// unbound and their request flags cleared, so onStart binds them again.
		AudioCacheService.requestSave(this, cacheService);
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		// The receivers are removed so no broadcasts update the UI while the activity is stopped.
		// Nulling them lets onStart register fresh ones.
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
		// The cached views are cleared so they are looked up again on the next start.
		statusText = null;
		seekBar = null;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected void onToolbarSwatchReady(int bg, int text) {
		// A background of -1 leaves the colours unchanged. Otherwise the colour is stored and
		// applied to the controls bar and the episode header.
		if (bg != -1) {
			toolbarColor = bg;
			LinearLayout layout = findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
			layout = findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarTint(text);
	}

	private void applyToolbarTint(int text) {
		// -1 means the text colour comes from the toolbar theme. If that attribute does not
		// resolve, the previous tintColor is kept.
		if (text == -1) {
			int textAttrs = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (textAttrs != 0) {
				int tt = ThemeUtils.getToolbarTextColor(this, textAttrs);
				text = tt;
				tintColor = text;
			}
		}
		else {
			tintColor = text;
		}
		ImageView imgView = findViewById(R.id.play);
		if (imgView != null) {
			// SRC_IN recolours the play and pause icons to the tint while keeping their shapes.
			imgView.setColorFilter(tintColor,  PorterDuff.Mode.SRC_IN );
		}
		imgView = findViewById(R.id.pause);
		if (imgView != null) {
			imgView.setColorFilter(tintColor,  PorterDuff.Mode.SRC_IN );
		}
		// The time, status, track and date labels use the same tint as the icons.
		TextView tv = findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
		tv = findViewById(R.id.status_text);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
		tv = findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
		tv = findViewById(R.id.track_text);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
		tv = findViewById(R.id.date_text);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
	}
}
