/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, rewind,
 * download, cancel, delete and share it. In onStart the activity binds AudioService and
 * AudioCacheService and registers three local broadcast receivers, and in onStop it undoes all of
 * these, so the service fields are null whenever the screen is stopped. The field trackIndex picks
 * the playlist item on screen, and getCurrentFile turns it into the URI that each broadcast's file
 * extra is compared against. showTrack fills the views and then pulls cache status, saved
 * progress, menu visibility and live service state. Service and cache events then update the
 * status line, seek bar, play/pause buttons and menu items as they arrive.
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

public class Podcast_1606850384_7993e015fa_Episode extends MivorioActivity {
	/**
	 * Static, so it is shared by every instance of this screen; it gates the download entries in
	 * the context menu and in onPrepareOptionsMenu.
	 */
	private static boolean allowDownload = true;
	/**
	 * Receives AudioService broadcasts while the screen is started; it is registered in onStart
	 * and unregistered in onStop.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String state;
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
				state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
				// The screen follows the service only when the service plays a playlist (player
				// type 2), the playlist's current index is this screen's track and the service's
				// item matches it. Otherwise the screen shows an idle track; for example, when the
				// service is on track 3 and this screen shows track 5, progress drops to 0:00 and
				// the play button appears.
				if ((playerType == 2) &&
						(playlist != null) &&
						(currentItem != null) &&
						(playlist.getCurrentIndex() == trackIndex) &&
						(currentItem.isSameAs(playlist.getCurrentItem()))) {
					// The STATE extra must name a PlaybackState constant, because valueOf throws
					// on a null or unknown name.
					updatePlaybackState(AudioService.PlaybackState.valueOf(state));
					// Starting playback can move the playlist's current index, so the visibility
					// of the go-to-track item is rechecked.
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) updateGotoItem(); 
				} else {
					resetProgress();
					showPlayPauseButton(false);
					startTitleBlink();
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				// Only positions for the file on screen are used; a null or empty file name never
				// matches.
				if (isCurrentFile(fileName)) {
					int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
					// getSeekBar looks the view up again when onStop has cleared the field.
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatTime(position));
					}
					// Storing the position in the cache lets restoreProgress and updateSeekBar
					// show it later, when the service is no longer on this track.
					if (audioCache != null) {
						audioCache.setProgress(fileName, position);
					}
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// ignored on this screen
			} else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
				int newTrack = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
				// A track change is followed only while the service holds this screen's playlist,
				// so the screen moves to the new episode instead of showing a stale one.
				if (newTrack != trackIndex && isPlayingPlaylist()) {
					showTrack(newTrack);
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
				// The error status is only shown while the audio service is bound.
				if (audioService != null) {
					setStatus(CacheState.ERROR);
				}
			}
		}
	}
	/**
	 * Receives AudioCacheService broadcasts. Most branches act only when the broadcast's URI
	 * equals getCurrentFile, so events for other episodes leave this screen untouched.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				// Only the two cache files that the cache connection selects and preloads cause a
				// menu refresh.
				if ((fileName != null) && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606850384_7993e015fa_cache.dat"))) {
					Podcast_1606850384_7993e015fa_Episode.this.updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					Podcast_1606850384_7993e015fa_Episode.this.updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					// Hide the bar first, then update the menu, then show DOWNLOADED.
					// applyCacheStatus also stores the live position when the service is on this
					// track.
					Podcast_1606850384_7993e015fa_Episode.this.hideDownloadProgress();
					updateMenuItems();
					setStatus(CacheState.DOWNLOADED);
					applyCacheStatus(fromUri, CacheState.DOWNLOADED);
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					// The "deleted" message is shown at once; the delayed task below replaces it
					// with the real state.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (Podcast_1606850384_7993e015fa_Episode.this.handler != null) {
						// After 4500 ms the status line is rebuilt from whatever is bound then:
						// playing, paused, or the cache's stored status. The task reads the fields
						// when it runs, so a service unbound in the meantime is null and is
						// skipped.
						Podcast_1606850384_7993e015fa_Episode.this.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (Podcast_1606850384_7993e015fa_Episode.this.audioService != null) {
									if (Podcast_1606850384_7993e015fa_Episode.this.audioService.isPlaying()) {
										Podcast_1606850384_7993e015fa_Episode.this.setStatus(CacheState.PLAYING);
									} else if (Podcast_1606850384_7993e015fa_Episode.this.audioService.isPaused()) {
										Podcast_1606850384_7993e015fa_Episode.this.setStatus(CacheState.PAUSED);
									} else if (Podcast_1606850384_7993e015fa_Episode.this.audioCache != null) {
										Podcast_1606850384_7993e015fa_Episode.this.setStatus(Podcast_1606850384_7993e015fa_Episode.this.audioCache.getStatus(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile()));
									}
								} else if (Podcast_1606850384_7993e015fa_Episode.this.audioCache != null) {
									Podcast_1606850384_7993e015fa_Episode.this.setStatus(Podcast_1606850384_7993e015fa_Episode.this.audioCache.getStatus(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile()));
								}
								updateMenuItems();
							}
						}, 4500L);
					}
					Toast.makeText(Podcast_1606850384_7993e015fa_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					setStatus(CacheState.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					// A non-empty error text is shown through the error_message format; otherwise
					// the generic ERROR label is shown.
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatus(CacheState.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This broadcast names the file in the FILE extra, not FROM_URI like the other
				// cache events.
				String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					String status = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
					if (status != null) {
						// STATUS must be a CacheState constant name, or valueOf throws.
						CacheState cacheState = CacheState.valueOf(status);
						setStatus(cacheState);
						updateMenuItems();
					}
				}
			}
		}
	}
	/**
	 * Receives download progress from the file downloader for the episode on screen.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0L);
					long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0L);
					// With a known total, both the "x of y" text and the progress bar are updated.
					// Both byte counts go through the same toProgressValue conversion before they
					// reach the int-valued bar. With a total of 0 or less only the byte count is
					// shown.
					if (totalBytes > 0) {
						setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						updateDownloadProgress(TimeFormatter.toProgressValue(progressBytes), TimeFormatter.toProgressValue(totalBytes));
					} else {
						setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize))); 
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					// A cancelled download hides the bar, and the menu is refreshed so the
					// download item can reappear.
					setStatus(CacheState.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1606850384_7993e015fa_Episode.this.getCurrentFile())) {
					// The error is shown just as for cache errors: its text if present, else the
					// ERROR label.
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatus(CacheState.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}
	/**
	 * Set on the pause button, and on the buttons container by showPlayPauseButton while playing.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			pausePlayback();
		}
	}
	/**
	 * Plays with the player type read from preferences in onStart.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			playTrack(Podcast_1606850384_7993e015fa_Episode.this.playerType);
			getActivityTitleForAnalytics();
		}
	}
	/**
	 * Static checker shared by all instances; isParentReachable queries it.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * Set when a bind is requested and cleared in onStop. Together with audioBound it keeps
	 * onStart from binding twice before onServiceConnected runs.
	 */
	private boolean audioBindPending;
	/**
	 * Set by audioConnection and null until the bind completes and after onStop, so each use is
	 * guarded.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver fileDownloadReceiver;
	/**
	 * cacheBound and cacheBindPending work for the cache connection as audioBound and
	 * audioBindPending do for the audio one.
	 */
	private boolean cacheBound;
	private boolean cacheBindPending;
	/**
	 * Bound cache service, null outside the bound period. Status, saved progress and downloads go
	 * through it.
	 */
	private AudioCacheService audioCache;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Flipped on each tick of titleBlinker to alternate the time text between shown and hidden.
	 */
	private boolean titleVisible;
	private int toolbarColor;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Playlist whose item trackIndex selects. It comes from the playlist manager, or from the
	 * service when both hold the same list.
	 */
	private Playlist playlist;
	/**
	 * References kept from onCreateOptionsMenu; they stay null until the menu is built, and each
	 * update checks that.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private boolean audioBound;
	/**
	 * -1 means the title id has not been resolved yet.
	 */
	int titleId = -1;
	/**
	 * -1 means no track is shown yet. The value is saved under "Track" and read back in onCreate.
	 */
	private int trackIndex = -1;
	private boolean showShareAction = true;
	/**
	 * Replaced in onStart by the user's preference.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created with the activity and used to post the delayed status refresh after a delete.
	 */
	private final Handler handler = new Handler();
	/**
	 * Accent used until applyAccentColor resolves one from the theme or the toolbar swatch.
	 */
	private int accentColor = 0xdfffffff;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// If the service behind the binder is gone, this returns before setting audioBound, so
			// the screen stays in its unbound state.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			if (audioService == null) {
				return;
			}
			audioBound = true;
			updateSeekBar();
			// Merges the two playlists. An empty service list takes ours. An equal list is adopted
			// so that index and state come from the service's copy. A different list is replaced
			// only while it is not preparing, playing or paused, so playback of another podcast
			// goes on.
			if (playlist != null) {
				Playlist newPlaylist = audioService.getPlaylist();
				if (newPlaylist == null || newPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(newPlaylist)) {
					playlist = newPlaylist;
				} else if (newPlaylist.playbackState != AudioService.PlaybackState.Preparing &&
							newPlaylist.playbackState != AudioService.PlaybackState.Playing &&
							newPlaylist.playbackState != AudioService.PlaybackState.Paused) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// Reruns onPrepareOptionsMenu so that the go-to-track item reflects the merged
				// playlist.
				supportInvalidateOptionsMenu();
				// When the service is paused on this very track the time is shown steadily, not
				// blinking.
				if ((audioService != null) &&
						(playlist.getCurrentIndex() == trackIndex) &&
						(audioService.state == AudioService.PlaybackState.Paused)) {
					AudioItem itemToStart = playlist.getCurrentItem();
					if (itemToStart != null && itemToStart.isSameAs(audioService.getCurrentItem())) {
						stopTitleBlink();
					}
				}
			} else {
				// With no playlist of its own, the screen adopts the service's playlist only if
				// this activity class started it. That means the class name equals
				// detailActivityClassName or contains ownerName.
				Playlist newPlaylist = audioService.getPlaylist();
				if (newPlaylist != null && newPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String activityClassName = Podcast_1606850384_7993e015fa_Episode.this.getClass().getName();
					if (activityClassName.equals(newPlaylist.detailActivityClassName) ||
							activityClassName.contains(newPlaylist.ownerName)) {
						playlist = newPlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			audioBound = false;
			audioService = null;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// audioCache is assigned before the null check, so a dead reference leaves it null
			// while cacheBound is true.
			audioCache = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			if (audioCache != null) {
				// The same file selection and preload run again in onStart when the cache is still
				// bound.
				audioCache.selectFile("audio_cache.dat");
				audioCache.preload("Podcast_1606850384_7993e015fa_cache.dat");
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(trackIndex);
					if (playlistItem != null) {
						updateStatusFor(playlistItem.uri);
						// Saved progress is restored only when the service is not on this track.
						// Otherwise the stale saved value would overwrite the live position shown
						// by updateSeekBar.
						if (audioService == null || 
								! (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)) {
							restoreProgress(playlistItem.uri);
						}
					}
					updateMenuItems();
				}
			}
		}
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			audioCache = null;
		}
	};
	/**
	 * Each tick sets the time view to match titleVisible and then flips the flag, so the view
	 * alternates between visible and invisible from tick to tick.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (titleVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				titleVisible = !titleVisible;
			}
		}
	});
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			// Once onStop clears seekBar or the service, the task returns without posting itself
			// again, which ends the refresh loop.
			if (seekBar == null || audioService == null) return;
			if (audioService.isPlaying() || audioService.isPaused()) {
				boolean samePlaylist = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean sameTrack = samePlaylist && (audioService.currentIndex == trackIndex);
				// The bar only shows the service's position while the service is on this screen's
				// track; otherwise the task just keeps its schedule.
				if (sameTrack) {
					int pos = audioService.getPosition();
					// A position of 0 or less is shown as 0:00.
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.formatTime(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				// The task posts itself again every 1000 ms only while the service plays; a paused
				// service ends the loop after one refresh.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};
	/**
	 * onCreateContextMenu can reach the same id from more than one branch, so an id that is
	 * already present is not added again.
	 */
	private static void addMenuItem(ContextMenu menu, int _id, int resId) {
		if (menu.findItem(_id) == null) menu.add(Menu.NONE, _id, Menu.NONE, resId);
	}
	private void applyAccentColor(int defaultAccent) {
		// -1 means: take the accent color from the toolbar theme
		if (defaultAccent == -1) {
			int attr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (attr != 0) {
				int resolvedColor = ThemeUtils.getToolbarTextColor(this, attr);
				defaultAccent = resolvedColor;
				this.accentColor = defaultAccent;
			}
		} else {
			this.accentColor = defaultAccent;
		}
		// Tints the play and pause icons and colors the time, status, track and date texts,
		// skipping any view this layout lacks.
		ImageView play = findViewById(R.id.play);
		if (play != null) play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		ImageView pause = findViewById(R.id.pause);
		if (pause != null) pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		TextView tvCurrentTime = findViewById(R.id.time_current);
		if (tvCurrentTime != null) tvCurrentTime.setTextColor(accentColor);
		TextView tvStatus = findViewById(R.id.status_text);
		if (tvStatus != null) tvStatus.setTextColor(accentColor);
		TextView tvTotalTime = findViewById(R.id.time_total);
		if (tvTotalTime != null) tvTotalTime.setTextColor(accentColor);
		TextView tvTrack = findViewById(R.id.track_text);
		if (tvTrack != null) tvTrack.setTextColor(accentColor);
		TextView tvDate = findViewById(R.id.date_text);
		if (tvDate != null) tvDate.setTextColor(accentColor);
	}
	/**
	 * Persists a cache status for a file and returns quietly when the file, the cache or the
	 * playlist is missing.
	 */
	private void applyCacheStatus(String file, final CacheState cacheState) {
		if (file == null) return;
		if (audioCache == null) return;
		if (playlist == null) return;
		// A position of -1 means no service on this track; then only the status is stored and the
		// saved position is left as is.
		int position = -1;
		// The live position is taken only when the service is on this track, so the saved position
		// is not overwritten with another track's position.
		if (isPlayingCurrentTrack()) position = audioService.getPosition();
		if (position != -1) {
			audioCache.setProgressWithStatus(file, position, cacheState);
		} else {
			audioCache.setStatus(file, cacheState);
		}
	}
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606850384_7993e015fa_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}
	/**
	 * Returns an empty string when there is no playlist or item. The receivers check for a
	 * non-empty URI, so an empty string never counts as a match.
	 */
	private String getCurrentFile() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) return item.uri;
        }
        return "";
    }
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	/**
	 * Returns 0 when the bar cannot be found. playTrack sends this value as SEEK_TO, so playback
	 * starts where the bar shows.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}
	/**
	 * For example, an episode with no cache entry (NONE) that starts playing is labeled with the
	 * given default, PLAYING.
	 */
	private CacheState getStatusOrDefault(String url, CacheState defaultStatus) {
		CacheState status;
		if (audioCache != null) status = audioCache.getStatus(url);
		else status = CacheState.NONE;
		if (status == CacheState.NONE) status = defaultStatus;
		return status;
	}
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	/**
	 * True only for a non-empty name equal to the URI of the track on screen.
	 */
	private boolean isCurrentFile(String _file) {
		return ((_file != null) && (_file.length() > 0) && _file.equals(getCurrentFile()));
	}
	/**
	 * Compares the playlist's own current index with the shown track; the service is not
	 * consulted.
	 */
	private boolean isCurrentTrack() {
		return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);  
	}
	/**
	 * True unless the cache reports the file as queued, downloading, downloaded or playing. It is
	 * false while the cache is unbound.
	 */
	private boolean isDownloadable(String url) {
		if (audioCache == null) return false;
		CacheState status = audioCache.getStatus(url);
		return ((status != CacheState.QUEUED) &&
				(status != CacheState.DOWNLOADING) &&
				(status != CacheState.DOWNLOADED) &&
				(status != CacheState.PLAYING));
	}
	private boolean isDownloading(String fromUri) {
		if (audioCache == null) return false;
		CacheState status = audioCache.getStatus(fromUri);
		return (status == CacheState.DOWNLOADING);
	}
	/**
	 * Unlike isDownloading, this also counts QUEUED, so the context menu and onPrepareOptionsMenu
	 * offer cancel for queued files too.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		if (audioCache == null) return false;
		CacheState status = audioCache.getStatus(fromUri);
		return (status == CacheState.QUEUED) || (status == CacheState.DOWNLOADING);
	}
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	/**
	 * True when the service holds this playlist at this track, whether it is playing, paused or
	 * stopped.
	 */
	private boolean isPlayingCurrentTrack() {
		return (audioService != null) && 
				(playlist != null) && 
				(playlist.isSamePlaylist(audioService.getPlaylist())) &&
				(audioService.currentIndex == trackIndex);
	}
	/**
	 * True when the service holds this playlist at any track.
	 */
	private boolean isPlayingPlaylist() {
		return (audioService != null) && 
				(playlist != null) && 
				(playlist.isSamePlaylist(audioService.getPlaylist()));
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
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 11: // download and play
			if (playlist != null) {
				AudioItem playItem = playlist.getItem(trackIndex);
				if (playItem != null) {
					// The PendingIntent built here plays this track once the download finishes.
					// Each request draws a new request code.
					int autoPlayIntentId = RequestCodes.next();
					PendingIntent autoPlayIntent = Podcast_1606850384_7993e015fa.buildPlayPendingIntent(this, playlist, trackIndex, playItem.title, autoPlayIntentId);
					// When the cache is unbound, the same request goes to the service as a
					// DOWNLOAD intent carrying the autoplay flag and PendingIntent.
					if (audioCache != null) {
						audioCache.startDownload(getCurrentFile(), false, true, autoPlayIntent);
					} else {
						intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
						intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoPlayIntent);
						startService(intent);
					}
					getActivityTitleForAnalytics();
				}
			}
			break;
		case 12: // download
			// A plain download with the second argument false; the unbound path sends AUTOPLAY
			// false.
			if (this.audioCache != null) {
				this.audioCache.startDownload(getCurrentFile(), false);
			} else {
				intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 16: // pause
			// Only offered and acted on when the service is on this track.
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			break;
		case 17: // stop
			// STOP goes to the service whenever it holds this playlist, even when it is on another
			// track.
			if (isPlayingPlaylist()) {
				intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		case 13: // cancel download
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			break;
		case 14: // stream
			playTrack(PlayerType.STREAM);
			getActivityTitleForAnalytics();
			break;
		case 15: // play
			playTrack(playerType);
			getActivityTitleForAnalytics();
			break;
		case 18: // rewind
			// Rewind seeks the service to 0 and clears the saved position of the playlist's
			// current item, which may not be the track on screen. The bar is reset only when the
			// service is on this track.
			if (isPlayingPlaylist()) {
				audioService.seekTo(0);
				if ((audioCache != null) && (playlist != null)) {
					AudioItem playlistItem = playlist.getCurrentItem();
					if (playlistItem != null) {
						audioCache.setProgress(playlistItem.uri, 0);
					}
				}
				if ((getSeekBar() != null) && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case 19: // delete
			// Deletion by the bound cache, or by a DELETE intent to the service when it is
			// unbound.
			if (audioCache != null) {
				audioCache.deleteCache(getCurrentFile());
			} else {
				intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		this.setToolbarTitle(R.string.Podcast_1606850384_7993e015fa_activity_title);
		// Fills the stub with the episode controls. NO_ID lets the inflated root keep its own id
		// from the layout.
		ViewStub musicControls = findViewById (R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.episode_controls);
			musicControls.setInflatedId(View.NO_ID);
			View inflatedView = musicControls.inflate();
			if (inflatedView == null) {
				musicControls.setVisibility(View.GONE);
			}
		}
		// Play, pause and the buttons container all open the context menu on a long press.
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
		// The title id is resolved only once per instance.
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850384_7993e015fa");
		}
		if (savedInstanceState != null) {
			// Restores the track index so that onStart can show the same episode after recreation.
			trackIndex = savedInstanceState.getInt("Track");
			if ((playlist != null) && (trackIndex != -1)) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1606850384_7993e015fa_PlaylistManager.getCurrentPlaylist();
				showTrack(newTrack);
			}
		}
		findViewById(R.id.contentAdLayout);
        AdManager.refresh();
 		// While this screen is in front, the hardware volume keys control the music stream.
 		setVolumeControlStream(AudioManager.STREAM_MUSIC);
 		// The theme accent applies until onToolbarSwatchReady supplies a swatch accent.
 		applyAccentColor(-1);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Without the cache or a playlist, the menu keeps only its header.
		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if ((audioCache == null) || (playlist == null)) return;
		AudioItem item = playlist.getItem(trackIndex);
		// A downloadable file that is not yet cached gets download, cancel, stream, pause and stop
		// entries as its state allows. Cached, local and other items get play, pause and stop
		// instead.
		if ( item != null && item.isDownloadable() && ! audioCache.isCached(getCurrentFile())) {
			if (allowDownload && isDownloadable(getCurrentFile())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentFile())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			boolean streamable = false;
			if (audioCache != null) {
				CacheState status = audioCache.getStatus(getCurrentFile());
				// Streaming is offered only when the file is not already streaming, downloading,
				// downloaded, playing or paused.
				streamable = (status != CacheState.STREAMING) &&
						(status != CacheState.DOWNLOADING) &&
						(status != CacheState.DOWNLOADED) &&
						(status != CacheState.PLAYING) &&
						(status != CacheState.PAUSED);
			}
			if (streamable) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			if (isPlayingCurrentTrack() &&
					(audioService.isPlaying())) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isPlayingCurrentTrack() && 
					(audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else {
			if (audioService == null) {
				if (!isPlayingCurrentTrack() || (! audioService.isPlaying())) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				if (!isPlayingCurrentTrack() || (! audioService.isPlaying())) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isPlayingCurrentTrack() &&
						(audioService.isPlaying())) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && 
						(audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
		}
		// Rewind is offered whenever the bar is past 0, whatever the service is doing.
		if ((seekBar != null) && (seekBar.getProgress() > 0)) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		// Delete is offered for any cached file.
		if (audioCache.isCached(getCurrentFile())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Stores the item references that onPrepareOptionsMenu, updateMenuItems and updateGotoItem
		// toggle later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// When enabled, share is pinned to the toolbar with its icon; otherwise it is removed from
		// the menu.
		if (showShareAction) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				share.setIcon(R.drawable.ic_share_black_24dp);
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
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast_1606850384_7993e015fa_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) playlist = newPlaylist;
			int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrack != -1) showTrack(newTrack);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.goto_current_track:
			{
				// With no playlist the toast is error_no_playlist, and with no current track it is
				// no_current_track; otherwise the current track is shown.
				int currentIndex = -1;
				int messageId = R.string.error_no_playlist;
				if (playlist != null) {
					currentIndex = playlist.getCurrentIndex();
					messageId = R.string.no_current_track;
					if (currentIndex != -1) {
						showTrack(currentIndex);
						return true;
					}
				}
				Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
				return true;
			}
			case R.id.rewind:
			{
				if (isPlayingPlaylist()) {
					audioService.seekTo(0);
					if ((audioCache != null) && (playlist != null)) {
						AudioItem playlistItem = playlist.getCurrentItem();
						if (playlistItem != null) {
							audioCache.setProgress(playlistItem.uri, 0);
						}
					}
					if ((getSeekBar() != null) && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			// Same download request as the context menu's download entry.
			case R.id.download:
				if (audioCache != null) {
					audioCache.startDownload(getCurrentFile(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				return true;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteCache(getCurrentFile());
				} else {
					Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			case R.id.stop:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case R.id.preferences:
			{
				Intent settingsActivity = new Intent(this, PodcastPreferences.class);
				startActivity(settingsActivity);
			}
			return true;
			case R.id.share:
				// Without a playlist the window title is shared. With a playlist but no item at
				// trackIndex, an empty episode text is shared.
				String shareText = getTitle().toString();
				if (playlist != null) {
					String episodeText = "";
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						String title = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;
						boolean hasArtist = (artist != null) && (artist.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (date != null) && (date.length() > 0);
						// Builds "title (details) uri". For example, title "Ep 1" with artist "A",
						// no album and a parseable date gives "Ep 1 (A, <short date>) <uri>". A
						// date that fails to parse is left out, so with only such a date the
						// result is "Ep 1 () <uri>".
						if (hasArtist || hasAlbum || hasDate) {
							String details = title + " (";
							if (hasArtist) {
								details += artist;
								if (hasAlbum) details += (", " + album);
								if (hasDate) {
									Date dt = DateParser.parse(date);
									if (dt != null) {
										details += (", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
							} else if (hasAlbum) {
								details += album;
								if (hasDate) {
									Date dt = DateParser.parse(date);
									if (dt != null) {
										details += (", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
							} else if (hasDate) {
								Date dt = DateParser.parse(date);
								if (dt != null) {
									details += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title = details + ")";
						}
						episodeText = title + " " + audioItem.uri;
					}
					shareText = episodeText;
				}
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The text is placed into the listening_to format and offered to any app that
				// takes plain text.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-track is visible only when the service holds this playlist, the playlist has a
		// current index and that index differs from the track on screen.
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean enabled = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(enabled && 
										 (currentIndex != -1) && 
										 (currentIndex != trackIndex));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		// Without downloads allowed, a bound cache and a playlist, all three download items are
		// hidden.
		if (allowDownload && audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			boolean downloadable = (item != null && item.isDownloadable() && ! audioCache.isCached(currentFile));
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && isDownloadable(currentFile));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentFile));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(currentFile));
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
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, which restores the episode on screen.
		outState.putInt("Track", trackIndex);
	}
	@Override
	public void onStart() {
		super.onStart();
		// The playlist is taken from the manager on first start. The track comes from the saved
		// index, else from the intent's TRACK_INDEX.
		if (playlist == null) {
			playlist = Podcast_1606850384_7993e015fa_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (this.trackIndex != -1) {
				showTrack(this.trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
					if (newTrack != -1) {
						showTrack(newTrack);
					}
				}
			}
		}
		// The preference is read on each start, so a change made in PodcastPreferences takes
		// effect when the user returns.
		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioBound && !audioBindPending) {
			audioBindPending = true;
			// Binding with BIND_AUTO_CREATE creates the audio service if needed. The connection
			// callback then merges playlists and syncs the UI.
			Intent bindIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			bindIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			// The cache service is started as well as bound, so Android keeps it running after
			// onStop unbinds it.
			Intent bindIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			startService(bindIntent);
			bindService(bindIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && (audioCache != null)) {
			audioCache.selectFile("audio_cache.dat");
			audioCache.preload("Podcast_1606850384_7993e015fa_cache.dat");
		}
		// Each receiver is created and registered only if onStop has cleared it, so none is
		// registered twice.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (fileDownloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloadReceiver = new FileDownloaderReceiver();
			if (fileDownloadReceiver != null) {
				broadcastManager.registerReceiver(fileDownloadReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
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
		// Shows the live or saved position. When the service is not bound yet, onServiceConnected
		// calls this again.
		updateSeekBar();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Asks the cache to persist before the reference is dropped below.
		AudioCacheService.requestSave(this, audioCache);
		// Clearing the flags lets the next onStart bind again, and nulling the fields makes later
		// callbacks see no service.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			audioCache = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (fileDownloadReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloadReceiver);
			fileDownloadReceiver = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Dropping the view references makes the helpers look them up again. It also ends the
		// progressUpdater loop, which stops when seekBar is null.
		statusView = null;
		seekBar = null;
	}
	@Override
	protected void onToolbarSwatchReady(int color, int accentColor) {
		// A color of -1 leaves the controls and header backgrounds as they are; the accent is
		// applied either way, and -1 there falls back to the theme.
		if (color != -1) {
			toolbarColor = color;
			LinearLayout controlsLayout = findViewById(R.id.music_controls);
			if (controlsLayout != null) controlsLayout.setBackgroundColor(toolbarColor);
			LinearLayout headerLayout = findViewById(R.id.episode_header);
			if (headerLayout != null) headerLayout.setBackgroundColor(toolbarColor);
		}
		applyAccentColor(accentColor);
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}
	/**
	 * Acts only when the service is on this track. The cache is marked PAUSED before the PAUSE
	 * intent goes out.
	 */
	private void pausePlayback() {
		if (audioService != null) {
			boolean playingList = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean playingTrack = playingList && audioService.currentIndex == trackIndex;
			if (playingTrack) {
				if (audioCache != null) audioCache.setStatus(getCurrentFile(), CacheState.PAUSED);
				startService(new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, Podcast_1606850384_7993e015fa_Episode.this.getApplicationContext(), AudioService.class));
			}
		}		
	}
	private void playTrack(PlayerType playerType) {
		if (playlist == null) return;
		if (! playlist.isValidIndex(trackIndex)) return;
		// The playlist goes to the service first so the TRACK_INDEX sent below refers to it.
		// playerType 2 is the value AudioServiceReceiver checks.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) return;
		// Playback branches by item kind. Local and downloaded items and live streams play
		// directly. Downloadable items play if cached and stream if the preference is STREAM;
		// otherwise they are downloaded with the second download argument true.
		if (item.isLocalFile() || item.isLiveStream()) {
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			// The seek bar position becomes SEEK_TO and is also saved, so a later visit resumes at
			// the same point.
			int seekPos = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
			if (audioCache != null) audioCache.setProgress(item.uri, seekPos);
			setStatus(CacheState.PLAYING);
			startPlaybackService(intent);
		} else if (item.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			int seekPos = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
			if (audioCache != null) audioCache.setProgress(item.uri, seekPos);
			setStatus(CacheState.PLAYING);
			startPlaybackService(intent);
		} else if (item.isDownloadable()) {
			if (audioCache != null) {
				// A cached file plays locally. The status is STREAMING only if the service is
				// already streaming this very file.
				if (audioCache.isCached(item.uri)) {
					Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					int seekPos = getSeekPosition();
					intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
					audioCache.setProgress(item.uri, seekPos);
					setStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					startPlaybackService(intent);
				} else if (playerType == PlayerType.STREAM) {
					Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					int seekPos = getSeekPosition();
					intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
					audioCache.setProgress(item.uri, seekPos);
					setStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingCachedFile() ? CacheState.PLAYING : CacheState.STREAMING);
					startPlaybackService(intent);
				} else if (isDownloadable(item.uri)) {
					String fromUri = item.uri;
					if (fromUri != null && fromUri.length() > 0) {
						if (StorageUtils.isStorageAvailable()) {
							audioCache.setProgress(item.uri, getSeekPosition());
							if (!audioCache.startDownload(fromUri, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Returns NONE while the cache is unbound.
	 */
	private CacheState getCacheStatus(String url) {
		if (audioCache != null) return audioCache.getStatus(url);
		return CacheState.NONE;
	}
	/**
	 * Sets the bar to 0 and the time to 0:00, finding the bar again if onStop cleared it.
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
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = findViewById(R.id.time_current);
		}
		if (currentTimeView != null) currentTimeView.setText(text);
	}
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = findViewById(R.id.time_total);
		}
		if (totalTimeView != null) totalTimeView.setText(text);
	}
	/**
	 * STOPPED and READY clear the status line; any other state shows its label.
	 */
	private void setStatus(final CacheState newStatus) {
		if (statusView == null) {
			statusView = findViewById(R.id.status_text);
		}
		if (statusView != null) {
			if (newStatus == CacheState.STOPPED || newStatus == CacheState.READY) {
				statusView.setText("");
			} else {
				statusView.setText(newStatus.getLabel(this));
			}
		}
	}
	private void setStatusMessage(String message) {
		if (statusView == null) {
			statusView = findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(message);
		}
	}
	/**
	 * Besides swapping the two buttons, the container's click handler is swapped, so a tap
	 * anywhere in the controls toggles play and pause.
	 */
	private void showPlayPauseButton(boolean isPlaying) {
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
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	/**
	 * Starting keeps the service alive beyond the binding. When not yet bound, the same intent is
	 * used to bind; when bound, updateSeekBar starts the progress refresh.
	 */
	private void startPlaybackService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	/**
	 * Returns without any change when the playlist or item is missing. trackIndex is set before
	 * anything else because each later helper reads it.
	 */
	private void showTrack(int index) {
		if (playlist == null) return;
		AudioItem track = playlist.getItem(index);
		if (track == null) return;
		this.trackIndex = index;
		final String title = track.title;
		final String description = track.description;
		String dateText = "";
		if (track.date != null && track.date.length() > 0) {
			Date dt = DateParser.parse(track.date);
			Date now = new Date();
			if (dt != null) {
				// A parsed date is shown relative to now with abbreviated units; a date that does
				// not parse is shown as stored.
				dateText = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateText = track.date;
			}
		}
		TextView tvTitle = findViewById(R.id.title_text);
		if (tvTitle != null) tvTitle.setText(title);
		TextView tvTrack = findViewById(R.id.track_text);
		String trackText = null;
		if (trackIndex != -1 && playlist != null) {
			// The track label is 1-based: index 0 in a playlist of 12 passes 1 and 12 to the
			// x_of_y format.
			trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (tvTrack != null) {
				tvTrack.setText(trackText);
				tvTrack.setVisibility(View.VISIBLE);
			}
		} else if (tvTrack != null) {
			tvTrack.setVisibility(View.GONE);
		}
		TextView tvDate = findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (tvDate != null) {
				tvDate.setText(dateText);
				tvDate.setVisibility(View.VISIBLE);
			}
		} else if (tvDate != null) {
			tvDate.setVisibility(View.GONE);
		}
		TextView tvDescription = findViewById(R.id.description_text);
		if (tvDescription != null) {
			// A null description shows the no_description text.
			tvDescription.setText(description == null ? getString(R.string.no_description) : description);
		}
		{
			String artist = "";
			TextView tvArtistHead = findViewById(R.id.artist_heading);
			View vArtistLine = findViewById(R.id.artist_line);
			TextView tvArtist = findViewById(R.id.artist_text);
			if (artist.length() > 0) {
				if (tvArtistHead != null) tvArtistHead.setVisibility(View.VISIBLE);
				if (vArtistLine != null) vArtistLine.setVisibility(View.VISIBLE);
				if (tvArtist != null) {
					tvArtist.setText(artist);
					tvArtist.setVisibility(View.VISIBLE);
				}
			} else {
				if (tvArtistHead != null) tvArtistHead.setVisibility(View.GONE);
				if (vArtistLine != null) vArtistLine.setVisibility(View.GONE);
				if (tvArtist != null) tvArtist.setVisibility(View.GONE);
			}
		}
		updateStatusFor(track.uri);
		// The download bar stays only while this file downloads, so a bar left from another
		// episode is hidden.
		if (getCacheStatus(track.uri) != CacheState.DOWNLOADING) {
			hideDownloadProgress();
		}
		// Only a positive duration sets the total and the bar maximum. The duration is scaled by
		// 1000, so 1800 gives a maximum of 1800000.
		if (track.duration > 0) {
			setTotalTimeText(TimeFormatter.formatDuration(track.duration));
			if (getSeekBar() != null) {
				seekBar.setMax(track.duration * 1000);
			}
		}
		// The saved position is shown next, then the go-to item and menu are checked, and then
		// syncWithService overrides it with live state when the service is on this track.
		restoreProgress(track.uri);
		updateGotoItem();
		updateMenuItems();
		syncWithService();
		getActivityTitleForAnalytics();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Podcast").append(" (").append(ThemeHelper.getTitle(this, this.titleId)).append(")");
	}
	/**
	 * Does nothing until currentTimeView has been found, for instance by setCurrentTimeText. The
	 * time view is made visible as blinking starts.
	 */
	private void startTitleBlink() {
		if (titleBlinker == null || currentTimeView == null) return;
		titleBlinker.start();
		currentTimeView.setVisibility(View.VISIBLE);
	}
	private void stopTitleBlink() {
		if (titleBlinker == null) return;
		titleBlinker.stop();
	}
	/**
	 * The bar hides itself once cur reaches max, for example at 100 of 100.
	 */
	private void updateDownloadProgress(int cur, int max) {
		if (downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if (downloadProgress == null) return;
		downloadProgress.setMax(max);
		downloadProgress.setProgress(cur);
		downloadProgress.setVisibility(cur < max ? View.VISIBLE : View.GONE);
	}
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if (downloadProgress == null) return;
		downloadProgress.setVisibility(View.GONE);
	}
	/**
	 * The menu is invalidated only when visibility actually changes, which avoids rebuilding it on
	 * every playing broadcast.
	 */
	private void updateGotoItem() {
		if (gotoTrackItem == null) return;
		boolean oldEnabled = gotoTrackItem.isVisible();
		boolean enabled = (audioService != null) && 
				(trackIndex != -1) && 
				isPlayingPlaylist() &&
				! isCurrentTrack();
		if (oldEnabled != enabled) {
			gotoTrackItem.setVisible(enabled);
			supportInvalidateOptionsMenu();
		}
	}
	/**
	 * Each item is changed only when its visibility differs, and the menu is invalidated once at
	 * the end if any item changed.
	 */
	private void updateMenuItems() {
		boolean needInvalidate = false;
		if ((audioCache == null) || (playlist == null)) {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					needInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					needInvalidate = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					needInvalidate = true;
				}
			}
		} else {
			final String currentFile = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = (item != null && item.isDownloadable() && ! audioCache.isCached(currentFile));
			if (downloadItem != null) {
				boolean oldEnabled = downloadItem.isVisible();
				boolean enabled = isDownloadable && isDownloadable(currentFile);
				if (oldEnabled != enabled) {
					downloadItem.setVisible(enabled);
					needInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean oldEnabled = cancelDownloadItem.isVisible();
				// Unlike onPrepareOptionsMenu, here cancel is shown only while DOWNLOADING, not
				// while queued.
				boolean enabled = isDownloadable && isDownloading(currentFile);
				if (oldEnabled != enabled) {
					cancelDownloadItem.setVisible(enabled);
					needInvalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean oldEnabled = deleteItem.isVisible();
				boolean enabled = item != null && item.isDownloadable() && audioCache.isCached(currentFile);
				if (oldEnabled != enabled) {
					deleteItem.setVisible(enabled);
					needInvalidate = true;
				}
			}
		}
		if (needInvalidate) supportInvalidateOptionsMenu();
	}
	private void updatePlaybackState(AudioService.PlaybackState playbackState) {
		// The pause button shows only while playing; each state then sets blinking, progress and
		// status.
		showPlayPauseButton(playbackState == AudioService.PlaybackState.Playing);
		if (playbackState == AudioService.PlaybackState.Playing) {
			updateSeekBar();
			startTitleBlink();
			// A cached status such as STREAMING or DOWNLOADED wins over the PLAYING default.
			setStatus(getStatusOrDefault(getCurrentFile(), CacheState.PLAYING));
		} else if (playbackState == AudioService.PlaybackState.Paused) {
			stopTitleBlink();
			setStatus(CacheState.PAUSED);
		} else if (playbackState == AudioService.PlaybackState.Stopped) {
			resetProgress();
			startTitleBlink();
			setStatus(getStatusOrDefault(getCurrentFile(), CacheState.STOPPED));
		} else if (playbackState == AudioService.PlaybackState.Preparing) {
			// While preparing, "buffering" is shown only for a downloadable file with no cached
			// copy, since only that one loads over the network.
			startTitleBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isDownloadable() && 
						(audioCache == null || ! audioCache.isCached(item.uri)))
				setStatusMessage(getString(R.string.buffering));
			}
		}
	}
	/**
	 * Only positive saved positions are shown; a missing or zero position leaves the bar as it is.
	 */
	private void restoreProgress(String url) {
		if (audioCache != null) {
			int savedPos = audioCache.getProgress(url);
			if (savedPos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(savedPos);
					setCurrentTimeText(TimeFormatter.formatTime(savedPos));
				}
			}
		}
	}
	private void updateSeekBar() {
		// The bar is looked up on every call because onStop clears the field.
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean samePlaylist = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean sameTrack = samePlaylist && (audioService.currentIndex == trackIndex);
			// When the service is prepared on this track, the bar uses its duration and position,
			// and the refresh loop starts if it plays. Otherwise the bar shows the saved position
			// or 0.
			if (audioService.isPrepared() && sameTrack) {
				seekBar.setMax(audioService.getDuration());
				final int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormatter.formatTime(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				final int duration = audioService.getDuration();
				setTotalTimeText(duration > 0 ? TimeFormatter.formatTime(duration) : "0:00");
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem currentItem = null;
				if (playlist != null) currentItem = playlist.getItem(trackIndex);
				if (audioCache != null && currentItem != null) {
					int savedPos = audioCache.getProgress(currentItem.uri);
					if (savedPos > 0) {
						seekBar.setProgress(savedPos);
						setCurrentTimeText(TimeFormatter.formatTime(savedPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else  {
					seekBar.setProgress(0);
				}
			}
			// A new listener is set on each call. Only user drags seek the service, and only on
			// the same track; the new position is saved and shown in either case.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
					if (changed && audioService != null) {
						boolean samePlaylist = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean sameTrack = samePlaylist && (audioService.currentIndex == trackIndex);
						if (sameTrack) audioService.seekTo(progress);
						setCurrentTimeText(TimeFormatter.formatTime(progress));
						if (audioCache != null) audioCache.setProgress(getCurrentFile(), progress);
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// The pause button shows only when the service plays this track.
			showPlayPauseButton(audioService.isPlaying() && sameTrack );
		}
	}
	/**
	 * Applies the service's current state to this track, the same way updatePlaybackState does for
	 * broadcast states. A service on another track leaves the screen idle with the play button and
	 * blinking time.
	 */
	private void syncWithService() {
		if (audioService == null) return;
		if (!isPlayingCurrentTrack()) {
			showPlayPauseButton(false);
			startTitleBlink();
			return;
		}
		showPlayPauseButton(audioService.isPlaying());
		AudioService.PlaybackState state = audioService.getPlaybackState();
		if (state == AudioService.PlaybackState.Playing) {
			updateSeekBar();
			startTitleBlink();
			setStatus(getStatusOrDefault(getCurrentFile(), CacheState.PLAYING));
		} else if (state == AudioService.PlaybackState.Paused) {
			stopTitleBlink();
			setStatus(CacheState.PAUSED);
		} else if (state == AudioService.PlaybackState.Stopped) {
			resetProgress();
			startTitleBlink();
			setStatus(getStatusOrDefault(getCurrentFile(), CacheState.STOPPED));
		} else if (state == AudioService.PlaybackState.Preparing) {
			startTitleBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isDownloadable() && 
						(audioCache == null || ! audioCache.isCached(item.uri)))
				setStatusMessage(getString(R.string.buffering));
			}
		}
	}
	/**
	 * Shows the cache's status for the URI, so NONE shows its own label. Nothing changes while the
	 * cache is unbound.
	 */
	private void updateStatusFor(String url) {
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(url);
			setStatus(status);
		}
	}
}
