/*
 * Displays one episode of a playlist and controls its playback and its offline copy. It binds to
 * an audio playback service and an audio cache service, and listens for local broadcasts from the
 * player, the file downloader and the cache. Those sources update the title, date, description,
 * seek bar, play/pause buttons, status line, download progress bar and menus. State is shared
 * through `playlist` and `trackIndex`, which choose the shown track, and through the two service
 * references, which are non-null only between a connection callback and onStop. `showTrack()`
 * needs `playlist` to be set first. onStart binds and registers the receivers, and onStop saves
 * the cache, unbinds and unregisters. Clicks, context menu items and options menu items all end in
 * `playTrack()`, `pausePlayback()`, service intents or direct cache-service calls.
 */
package com.mivorio.dev22397.app142264;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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
 * Broadcasts, clicks and menu calls can arrive before either service connects or after onStop
 * clears it, so the helpers test `audioService` and `cacheService` for null before they use them.
 */
public class Podcast_1606851796_8fb30e52cb_Episode extends MivorioActivity {
	/**
	 * Checks whether the parent activity can be reached.
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	/**
	 * Gates the two download entries of the context menu and the download-related items in
	 * onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Each receiver field is null while its receiver is unregistered. onStart creates and
	 * registers a receiver only when its field is null, and onStop unregisters it and nulls the
	 * field, so a receiver is never registered twice.
	 */
	private AudioServiceReceiver audioReceiver = null;
	private FileDownloaderReceiver downloadReceiver = null;
	private AudioCacheServiceReceiver cacheReceiver = null;
	/**
	 * Holds the last non-white toolbar swatch color, which is also painted behind the controls and
	 * the episode header.
	 */
	private int toolbarColor;

	/**
	 * Obtained in onCreate. It must exist before onStart registers the receivers and before onStop
	 * unregisters them.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * The playlist being shown. The audio connection can replace it with the service's own
	 * instance when both describe the same playlist, so later identity and current-index checks
	 * agree.
	 */
	private Playlist playlist;

	/**
	 * Adds an item with group 0 and order 0 only when no item with that id is present yet, so
	 * repeated calls while building one menu do not create duplicates. The parameter named groupId
	 * is used as the item id.
	 */
	private static void addMenuItem(ContextMenu menu, int groupId, int stringId) {
        MenuItem item = menu.findItem(groupId);
        if (item == null) {
            menu.add(0, groupId, 0, stringId);
        }
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Synchronizes the UI with the current playback state of the audio service.
	 */
	private void syncWithService() {
		// `isCurrentlyPlaying()` is true whenever the service holds this playlist at the shown
		// index, whether it is playing, paused or preparing, so the state switch below decides
		// what the UI shows.
		if (isCurrentlyPlaying()) {
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState state = audioService.getPlaybackState();
			if (state == PlaybackState.Playing) {
				// Playing reloads duration and position from the service and restarts the
				// one-second progress polling inside `setupSeekBar()`.
				setupSeekBar();
				startBlinkTimer();
				// A cache status such as DOWNLOADED or DOWNLOADING wins over the generic PLAYING
				// label. Only NONE falls back to it.
				setStatusText(resolveCacheStatus(getCurrentUri(), CacheState.PLAYING));
			} else if (state == PlaybackState.Stopped) {
				// On stop the bar and the time text go back to zero, and the saved position in the
				// cache is left untouched.
				resetProgress();
				startBlinkTimer();
				setStatusText(resolveCacheStatus(getCurrentUri(), CacheState.STOPPED));
			} else if (state == PlaybackState.Paused) {
				stopBlinkTimer();
				setStatusText(CacheState.PAUSED);
			} else if (state == PlaybackState.Preparing) {
				startBlinkTimer();

				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						// The buffering message appears only when the item is downloadable and not
						// in the cache. A missing cache service counts as not cached.
						if (item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		} else if (audioService != null) {
			updatePlayPauseButtons(false);
			startBlinkTimer();
		}
	}

	/**
	 * Example: with status DOWNLOADED and default PLAYING it returns DOWNLOADED. With status NONE,
	 * or with no cache service bound, it returns the default.
	 */
	private CacheState resolveCacheStatus(String uri, CacheState defaultAction) {
		CacheState cacheState = (cacheService != null) ? cacheService.getStatus(uri) : CacheState.NONE;

		return cacheState != CacheState.NONE ? cacheState : defaultAction;
	}

	/**
	 * The views are looked up lazily because this can run before onCreate has inflated the
	 * controls stub, or after onStop.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null)
			playButton = findViewById(R.id.play);

		if (pauseButton == null)
			pauseButton = findViewById(R.id.pause);

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		// A click on the whole button area follows the visible button: pause while playing, play
		// otherwise.
		if (buttonsView != null )
				buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);

		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * Color.WHITE acts as a request to take the text color of the toolbar theme. If that attribute
	 * resolves to 0, the previous accent is kept, which at first is the field's initial value.
	 */
	private void applyAccentColor(int accentColor) {
		if (accentColor == Color.WHITE) {
			int id = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			
			if (id != 0) {
				this.accentColor = ThemeUtils.getToolbarTextColor(this, id);
			}
		} else {
			this.accentColor = accentColor;
		}
		
		// The same accent tints both icons and all five text views, so a new colored view on the
		// control bar needs to be added here too.
		ImageView play = findViewById(R.id.play);
		if (play != null)
			play.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		
		ImageView pause = findViewById(R.id.pause);
		if (pause != null)
			pause.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

		TextView textView = findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(this.accentColor);

		textView = findViewById(R.id.status_text);
		if (textView != null)
			textView.setTextColor(this.accentColor);

		textView = findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(this.accentColor);

		textView = findViewById(R.id.track_text);
		if (textView != null)
			textView.setTextColor(this.accentColor);

		textView = findViewById(R.id.date_text);
		if (textView != null)
			textView.setTextColor(this.accentColor);
	}

	/**
	 * Each branch acts only when the broadcast's URI matches the shown track's URI. Events for
	 * other episodes are ignored.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				// Only the two cache files this activity selects and preloads trigger a menu
				// refresh.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606851796_8fb30e52cb_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileUri != null && (fileUri.length() > 0) && fileUri.equals(getCurrentUri())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileUri != null && (fileUri.length() > 0) && fileUri.equals(getCurrentUri())) {
					hideDownloadProgress();
					updateMenuItems();

					// The status label switches to DOWNLOADED right away. The persisted status is
					// written just below.
					setStatusText(CacheState.DOWNLOADED);

					/*
					 * Store the new status, together with the playback position if it is known.
					 */
					if (fileUri != null && (cacheService != null) && playlist != null) {
						// Example: when this track is playing at 42,000 ms, the status and that
						// position are stored together. When it is not playing, only the status
						// changes.
						int position = -1;
						if (isCurrentlyPlaying())
							position = audioService.getPosition();

						// The position stays -1 when the audio service isn't on this track. In that
						// case only the status is stored, and any saved progress is left as it is.
						if (position != -1) {
							cacheService.setProgressWithStatus(fileUri, position, CacheState.DOWNLOADED);
						} else {
							cacheService.setStatus(fileUri, CacheState.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileUri != null && (fileUri.length() > 0) && fileUri.equals(getCurrentUri())) {
					// The deletion message is temporary. After 4500 ms the runnable below puts the
					// relevant status back.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								/*
								 * Restore the status to whatever is currently relevant (eg. playing, paused,
								 * etc.)
								 */
								if (audioService != null) {
									// When the service is bound, a playing or paused service wins
									// over the cache status. This check looks only at the service
									// state and not at which track it holds.
									if (audioService.isPlaying()) {
										setStatusText(CacheState.PLAYING);
									} else if (audioService.isPaused()) {
										setStatusText(CacheState.PAUSED);
									} else if (cacheService != null) {
										setStatusText(cacheService.getStatus(getCurrentUri()));
									}
								} else if (cacheService != null) {
									setStatusText(cacheService.getStatus(getCurrentUri()));
								}

								// The menus are refreshed after the delay so that Delete hides and
								// Download shows once the cache no longer holds the file.
								updateMenuItems();
							}
						}, 4500);
					}

					// The toast is shown at once, alongside the temporary status message.
					Toast.makeText(Podcast_1606851796_8fb30e52cb_Episode.this,
							context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileUri != null && (fileUri.length() > 0) && fileUri.equals(getCurrentUri())) {
					setStatusText(CacheState.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fileUri != null && (fileUri.length() > 0) && fileUri.equals(getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
					if (message != null && (message.length() > 0)) {
						// A non-empty error text from the cache service is preferred over the
						// generic ERROR label.
						setStatusMessage(context.getString(R.string.error_message, message));
					} else {
						setStatusText(CacheState.ERROR);
					}

					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (fileUri != null && (fileUri.length() > 0) && fileUri.equals(getCurrentUri())) {
					String value = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
					if (value != null) {
						// The status extra must be the exact name of a CacheState constant,
						// otherwise valueOf throws IllegalArgumentException.
						CacheState status = CacheState.valueOf(value);
						setStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Set only while the cache connection is up. It is cleared on disconnect and in onStop.
	 */
	private AudioCacheService cacheService;
	/**
	 * `cacheBound` and `cacheBindPending` together keep onStart from issuing a second bind while
	 * one is pending or active. Both are reset in onStop.
	 */
	private boolean cacheBound;
	private boolean cacheBindPending;

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// When the binder's reference yields null, only `cacheBound` is set and no file
			// selection or UI update happens.
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			if (cacheService != null) {
				// The shared cache file is selected first, and the file for this activity is then
				// preloaded.
				cacheService.selectFile("audio_cache.dat");
				cacheService.preload("Podcast_1606851796_8fb30e52cb_cache.dat");

				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						/*
						 * Update if necessary the status of the current track
						 */
						refreshCacheStatus(item.uri);

						/*
						 * Restore the saved position unless this track is the one being played.
						 */

						boolean isPlaying = (audioService != null)
								&& (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
						// For the track the audio service is on, the live position comes from
						// `setupSeekBar()`, so the saved position is restored only for other
						// tracks.
						if (!isPlaying) {
							restoreDownloadProgress(item.uri);
						}
					}

					// The menus are refreshed here because before this point `updateMenuItems()`
					// hid every cache-dependent item.
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A disconnect clears the reference, so later calls fall back to intents or to no
			// action.
			cacheService = null;
			cacheBound = false;
		}
	};

	/**
	 * Updates the currently playing track on the UI
	 * 
	 * @param index
	 *            Index of the track within the selected playlist
	 */
	private void showTrack(int index) {
		/*
		 * The playlist must be assigned before invoking showTrack()
		 */
		if (playlist == null) {
			// With no playlist nothing is shown and `trackIndex` keeps its old value.
			return;
		}

		AudioItem track = playlist.getItem(index);

		if (track == null) {
			return;
		}

		// `trackIndex` changes only after the index is known to name a real track. An invalid
		// index leaves the screen on the previous episode.
		trackIndex = index;

		String title = track.title;
		String description = track.description;
		String date = "";

		// A parsed date is shown relative to now with minute resolution and abbreviated, such as a
		// short form of "2 hours ago". Otherwise the raw text is shown.
		if ((track.date != null) && (track.date.length() > 0)) {
			Date published = DateParser.parse(track.date);
			Date now = new Date();

			if (published != null) {
				date = DateUtils.getRelativeTimeSpanString(published.getTime(), now.getTime(),
						DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				// If the date could not be parsed, display the string date as-is, if
				// available.
				date = track.date;
			}
		}

		TextView titleView = findViewById(R.id.title_text);
		if (titleView != null)
			titleView.setText(title);

		TextView textView = findViewById(R.id.track_text);
		if ((trackIndex != -1) && (playlist != null)) {
			// The position is shown 1-based. Example: index 0 in a 5-track playlist gives the
			// arguments 1 and 5.
			String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (textView != null) {
				textView.setText(trackText);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null)
				textView.setVisibility(View.GONE);
		}

		textView = findViewById(R.id.date_text);
		if (date != null && (date.length() > 0)) {
			if (textView != null) {
				textView.setText(date);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null)
				textView.setVisibility(View.GONE);
		}

		TextView descriptionTextView = findViewById(R.id.description_text);

		if (descriptionTextView != null) {
			// Only null falls back to the placeholder text. An empty description is shown as
			// empty.
			if (description == null)
				description = getString(R.string.no_description);
			
			descriptionTextView.setText(description);
		}

		TextView artistHeadingView = findViewById(R.id.artist_heading);
		View artistLineView = findViewById(R.id.artist_line);
		TextView artistTextView = findViewById(R.id.artist_text);

		String artist = "";
		if (artist.length() > 0) {
			if (artistHeadingView != null)
				artistHeadingView.setVisibility(View.VISIBLE);
			if (artistLineView != null)
				artistLineView.setVisibility(View.VISIBLE);
			if (artistTextView != null) {
				artistTextView.setText(artist);
				artistTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeadingView != null)
				artistHeadingView.setVisibility(View.GONE);
			if (artistLineView != null)
				artistLineView.setVisibility(View.GONE);
			if (artistTextView != null)
				artistTextView.setVisibility(View.GONE);
		}

		// The status line is refreshed from the cache before the progress bar decision, which
		// reads the same status.
		refreshCacheStatus(track.uri);

		/*
		 * Hide the download progress unless the track is downloading.
		 */

		if (getCacheStatus(track.uri) != CacheState.DOWNLOADING) {
			// A progress bar left over from another episode's download would otherwise stay
			// visible after switching tracks.
			hideDownloadProgress();
		}

		// Durations here are in seconds and the seek bar works in milliseconds. Example: 1800 s
		// gives a maximum of 1,800,000. A zero duration leaves the previous maximum and total time
		// in place.
		if (track.duration > 0) {
			String totalTime = TimeFormatter.formatDuration(track.duration);
			setTotalTime(totalTime);

			if (getSeekBar() != null) {
				seekBar.setMax(track.duration * 1000); // Duration is in seconds, but we need milliseconds
			}
		}

		// Puts the saved position on the bar. If the service is on this track, `syncWithService()`
		// below can overwrite it with the live position.
		restoreDownloadProgress(track.uri);

		/*
		 * If the new episode is currently playing or paused, show its progress and
		 * status
		 */

		updateNowPlayingMenu();
		updateMenuItems();
		// This runs last so the live service state wins over everything set from cached data
		// above.
		syncWithService();

		/* ACTIVITY_ANALYTICS */
		getActivityTitleForAnalytics();

		new StringBuilder("Podcast (").append(ThemeHelper.getTitle(this, titleId)).append(")");
	}

	/**
	 * Checks whether the activity is showing the playlist that is currently playing
	 * 
	 * This method returns true if the activity is referencing the playlist that is
	 * currently playing.
	 * 
	 * @return True if the active playlist is the same as the playing playlist,
	 *         false otherwise
	 */
	private boolean isPlaylistActive() {
		// Compares the shown playlist with the service's through isSamePlaylist, which may match
		// different instances of the same list.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Example: a track with status NONE, CANCELLED or ERROR can be downloaded. QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING cannot. With no cache service the answer is always
	 * false.
	 */
	private boolean isDownloadable(String uri) {
		if (cacheService == null) {
			return false;
		}
		
		CacheState status = cacheService.getStatus(uri);

		return status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
	}

	/**
	 * True when the playlist's own current index is the shown track. It does not consult the audio
	 * service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Unlike `isDownloading()`, a queued request also counts, which is what decides whether Cancel
	 * is offered.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (cacheService == null) {
			return false;
		}
		
		CacheState status = cacheService.getStatus(uri);

		return ((status == CacheState.QUEUED) || (status == CacheState.DOWNLOADING));
	}

	private boolean isDownloading(String uri) {
		if (cacheService == null) {
			return false;
		}
		
		CacheState status = cacheService.getStatus(uri);

		return (status == CacheState.DOWNLOADING);
	}

	/**
	 * True whenever the service holds this playlist at the shown index, including when it is
	 * paused, stopped or preparing. Callers check isPlaying or isPaused separately.
	 */
	private boolean isCurrentlyPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
	}

	/**
	 * `getCurrentUri()` returns an empty string when no track is shown, so the length check keeps
	 * an empty URI from ever matching.
	 */
	private boolean isCurrentItem(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}

	private CacheState getCacheStatus(String uri) {
		if (cacheService != null) {
			return cacheService.getStatus(uri);
		} else {
			return CacheState.NONE;
		}
	}

	/**
	 * Plays in the mode read from preferences, which is stream unless onStart has read another
	 * setting.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			playTrack(playMode);
			/* ACTIVITY_ANALYTICS */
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
	 * -1 means the title id has not been looked up yet.
	 */
	int titleId = -1;
	/**
	 * Index of the shown track, or -1 before any is shown. It is saved under the key "Track" in
	 * onSaveInstanceState and read back in onCreate.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Read again in every onStart, so a change made on the preferences screen takes effect when
	 * this screen returns.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	/**
	 * Created when the activity is constructed, so the delayed status restore runs on that
	 * thread's looper.
	 */
	private final Handler handler = new Handler();
	private int accentColor = 0xDFFFFFFF;
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusView;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;

	/**
	 * Whether the audio service is bound
	 */
	private boolean audioConnected;

	/**
	 * Whether binding to the audio service has been requested
	 */
	private boolean audioBindPending;

	/**
	 * Only the UI is reset. The position saved in the cache is not cleared here.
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

	private void setupSeekBar() {
		// The view is looked up each time, unlike the lazy getters, because onStop nulls the
		// field.
		seekBar = findViewById(R.id.seekbar);

		if (seekBar == null || audioService == null)
			return;

		boolean sameList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean isCurrent = sameList && audioService.currentIndex == trackIndex;

		boolean ready = audioService.isPrepared();
		// Live values are used only when the player has prepared this very track. Otherwise the
		// saved progress from the cache is shown. Positions are in milliseconds.
		if (ready && (isCurrent)) {
			seekBar.setMax(audioService.getDuration());
			int pos = audioService.getPosition();

			if (pos > 0) {
				seekBar.setProgress(pos);
				setCurrentTime(TimeFormatter.formatTime(pos));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			int duration = audioService.getDuration();

			setTotalTime((duration > 0) ? TimeFormatter.formatTime(duration) : "0:00");

			if (audioService.isPlaying()) {
				// Starts the once-a-second refresh loop, which reschedules itself while the
				// service is playing.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			AudioItem track = (playlist != null) ? playlist.getItem(trackIndex) : null;
			if (cacheService != null && track != null) {
				int pos = cacheService.getProgress(track.uri);
				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatTime(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				// With neither cache service nor track, the bar goes to zero and the time text is
				// left as it was.
				seekBar.setProgress(0);
			}
		}

		// The listener is installed again on every call and replaces the previous one.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekbar) {
			}

			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// `fromUser` filters out the code's own setProgress calls, so only drags seek or
				// save.
				if (fromUser && audioService != null) {
					boolean sameList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrent = sameList && audioService.currentIndex == trackIndex;
					// Seeking is sent to the player only for the track it holds. For any other
					// shown track the drag just records where playback should start.
					if (isCurrent) {
						audioService.seekTo(progress);
					}

					setCurrentTime(TimeFormatter.formatTime(progress));

					if (cacheService != null) {
						String uri = getCurrentUri();
						// The dragged position is stored for the shown track, and `playTrack()`
						// later sends it as the start position.
						cacheService.setProgress(uri, progress);
					}
				}
			}
		});

		// `isCurrent` is the value computed before the listener was installed, so the pause button
		// shows only when this track is the one playing.
		boolean showPauseButton = audioService.isPlaying() && isCurrent;
		updatePlayPauseButtons(showPauseButton);
	}

	/**
	 * Visibility the next blink will apply. It flips on every tick.
	 */
	private boolean timerVisible;

	/**
	 * Each tick toggles the current-time text between visible and invisible. It does nothing until
	 * `currentTimeView` has been looked up by `setCurrentTime()`.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timerVisible ? View.VISIBLE : View.INVISIBLE);
				timerVisible = !timerVisible;
			}
		}
	});

	/**
	 * Stopping does not reset visibility, so the time text stays in whichever state the last tick
	 * left.
	 */
	private void stopBlinkTimer() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	private void startBlinkTimer() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.start();

			// The time text is forced visible on start so the first state seen is readable.
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private Runnable progressUpdater = new Runnable() {
		public void run() {
			// onStop nulls `seekBar` and `audioService`, which ends the polling loop on its next
			// tick.
			if (seekBar == null || audioService == null)
				return;
			if ((audioService.isPlaying() || audioService.isPaused())) {
				boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.currentIndex == trackIndex;
				if (isCurrent) {
					// The displayed position follows the player only for this track. For another
					// track the loop keeps running without touching the UI.
					int pos = audioService.getPosition();
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatTime(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				// The loop stops rescheduling itself as soon as playback is no longer active.
				// Paused gets one final update.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A state change updates the UI only for events from player type 2, and only when the
			// event's item matches the playlist's current item and that index is the one shown.
			// Any other event resets this screen to the idle look.
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);

				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");

				/*
				 * If the event affects the current track, then update the UI
				 */

				if ((type == 2)
						&& (playlist != null)
						&& (currentItem != null)
						&& (playlist.getCurrentIndex() == trackIndex)
						&& (currentItem.isSameAs(playlist.getCurrentItem()))) {

					// The state extra must be an exact PlaybackState name, otherwise valueOf
					// throws.
					PlaybackState state = PlaybackState.valueOf(stateString);
					updatePlayPauseButtons(state == PlaybackState.Playing);

					if (state == PlaybackState.Playing) {
						setupSeekBar();
						startBlinkTimer();
						setStatusText(resolveCacheStatus(getCurrentUri(), CacheState.PLAYING));
					} else if (state == PlaybackState.Stopped) {
						resetProgress();

						startBlinkTimer();

						setStatusText(resolveCacheStatus(getCurrentUri(), CacheState.STOPPED));
					} else if (state == PlaybackState.Paused) {
						stopBlinkTimer();
						setStatusText(CacheState.PAUSED);
					} else if (state == PlaybackState.Preparing) {
						startBlinkTimer();

						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null) {
								if (item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}

					// The go-to-current-track item is re-evaluated only when playback starts.
					if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
						updateNowPlayingMenu();
					}
				} else {
					// The service is busy elsewhere, so this screen drops to zero progress with
					// the play button.
					resetProgress();
					updatePlayPauseButtons(false);
					startBlinkTimer();
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (isCurrentItem(fileUri)) {
					// A missing position extra defaults to 0. Positions are persisted so the
					// episode resumes there later.
					int pos = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatTime(pos));
					}

					if (cacheService != null) {
					    cacheService.setProgress(fileUri, pos);
					}
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
				// When this playlist is active in the service, the screen follows it to the new
				// track, for example after the previous episode finishes.
				int index = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
				if (index != trackIndex && isPlaylistActive()) {
					showTrack(index);
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
				// The error label is shown only while the audio service is bound, whichever track
				// the error concerns.
				if (audioService != null) {
					setStatusText(CacheState.ERROR);
				}
			}
		}
	}

	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Download progress is shown only for the shown track's URI.
			if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri()))) {
					long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);

					// A known total gets an "x of y" message and a bar. An unknown total (0) gets
					// a bytes-so-far message and leaves the bar untouched.
					if (total > 0) {
						setStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Both byte counts go through the same conversion before the int casts the
						// ProgressBar needs.
						progress = TimeFormatter.toProgressValue(progress);
						total = TimeFormatter.toProgressValue(total);

						if (downloadProgress == null) {
							downloadProgress = findViewById(R.id.download_progress);
						}

						if (downloadProgress != null) {
							downloadProgress.setMax((int) total);
							downloadProgress.setProgress((int) progress);

							// The bar hides itself once progress reaches the total.
							downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}

					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0) && (fileUri.equals(getCurrentUri()))) {
					setStatusText(CacheState.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if ((fileUri != null) && (fileUri.length() > 0) && (fileUri.equals(getCurrentUri()))) {
					String message = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
					if ((message != null) && (message.length() > 0)) {
						setStatusMessage(context.getString(R.string.error_message, message));
					} else {
						setStatusText(CacheState.ERROR);
					}

					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Returns an empty string rather than null when there is no playlist or no track at
	 * `trackIndex`.
	 */
	private String getCurrentUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);

			return (item != null) ? item.uri : "";
		}

		return "";
	}

	private void refreshCacheStatus(String fileUri) {
		if (cacheService != null) {
			// Nothing happens until the cache service is bound, so the status line keeps its
			// previous text.
			CacheState status = cacheService.getStatus(fileUri);
			setStatusText(status);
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
	 * Only a positive saved position is applied. A position of 0 leaves the bar as it is.
	 */
	private void restoreDownloadProgress(String fileUri) {
		/*
		 * Restore the saved playback position of the track, if there is one.
		 */

		if (cacheService != null) {
			int progress = cacheService.getProgress(fileUri);
			
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatTime(progress));
			}
		}
	}

	/**
	 * Example: the service plays track 3 of this playlist while track 5 is shown, so the item
	 * appears. It is hidden when track 3 is shown. The menu is invalidated only when visibility
	 * actually changes.
	 */
	private void updateNowPlayingMenu() {
		if (gotoTrackItem != null) {
			boolean currentVisible = gotoTrackItem.isVisible();
			boolean newVisible = (audioService != null) && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();
			if (currentVisible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void setStatusText(CacheState state) {
		if (statusView == null) {
			statusView = findViewById(R.id.status_text);
		}

		if (statusView != null) {
			// STOPPED and READY blank the status line instead of showing a label.
			if (CacheState.STOPPED == state || CacheState.READY == state) {
				statusView.setText("");
			} else {
				statusView.setText(state.getLabel(this));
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

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Returns 0 when the seek bar cannot be found, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Example: a downloadable, uncached track with status NONE shows Download only. While
	 * DOWNLOADING it shows Cancel only. Once cached it shows Delete only. Without the cache
	 * service or a playlist all three are hidden.
	 */
	private void updateMenuItems() {
		boolean changed = false;

		if (cacheService != null && playlist != null) {
			String uri = getCurrentUri();

			AudioItem item = playlist.getItem(trackIndex);
			// The download and cancel items can show only for downloadable items that are not yet
			// cached.
			boolean menuVisible = ((item != null) && item.isDownloadable() && !cacheService.isCached(uri));

			if (downloadItem != null) {
				boolean currentVisible = downloadItem.isVisible();
				boolean newVisible = menuVisible && isDownloadable(uri);

				if (currentVisible != newVisible) {
					downloadItem.setVisible(newVisible);
					changed = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean currentVisible = cancelDownloadItem.isVisible();
				boolean newVisible = menuVisible && isDownloading(uri);

				if (currentVisible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					changed = true;
				}
			}

			if (deleteItem != null) {
				boolean currentVisible = deleteItem.isVisible();
				boolean newVisible = (item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUri());

				if (currentVisible != newVisible) {
					deleteItem.setVisible(newVisible);
					changed = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}

		// The menu is rebuilt only when some visibility changed, which avoids redundant
		// invalidation on every progress broadcast.
		if (changed) {
			supportInvalidateOptionsMenu();
		}
	}

	private AudioService audioService;

	/**
	 * On connection the playlists are reconciled. An empty service gets this playlist. A service
	 * holding the same playlist hands over its instance. A service preparing, playing or paused on
	 * another playlist is left alone. Otherwise this playlist is installed.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			if (audioService == null) {
				return;
			}

			audioConnected = true;

			// When it runs before `playlist` is set, it ends early and `showTrack()` later redoes
			// the seek bar.
			setupSeekBar();

			if (playlist != null) {
				Playlist current = audioService.getPlaylist();

				/*
				 * Before installing the active playlist into the audio service, check whether
				 * the service is being used right now. If it is, then do NOT replace the
				 * playlist.
				 */

				if ((current == null) || (current.size() == 0)) {
					audioService.setPlaylist(playlist);
					// Player type 2 is set along with the playlist. The state filter in the
					// receiver and the adoption check below both test for this value.
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(current)) {
					/*
					 * The service already contains the playlist. Adjust the playlist reference
					 * accordingly.
					 */

					playlist = current;
				} else if ((current.playbackState == PlaybackState.Preparing) ||
				           (current.playbackState == PlaybackState.Playing)   ||
				           (current.playbackState == PlaybackState.Paused)) {

					/* Do NOT replace a playlist that was playing before */

				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				supportInvalidateOptionsMenu();

				// A paused service on this very track stops the blinking time text.
				if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex) && (audioService.state == PlaybackState.Paused)) {
					AudioItem item = playlist.getCurrentItem();

					if ((item != null) && item.isSameAs(audioService.getCurrentItem())) {
						stopBlinkTimer();
					}
				}
			} else {
				/*
				 * No playlist yet: adopt the service's playlist if it belongs to this
				 * activity.
				 */

				Playlist current = audioService.getPlaylist();
				// With no playlist of its own, the activity adopts a non-empty service playlist
				// from player type 2 when it names this class or its owner name appears in the
				// class name.
				if ((current != null) && (current.size() > 0) && (audioService.getPlayerType() == 2)) {
					String activityName = getClass().getName();

					if (activityName.equals(current.detailActivityClassName ) || activityName.contains(current.ownerName)) {
						playlist = current;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioConnected = false;
			audioService = null;
		}
	};

	/**
	 * The service is started before binding so playback goes on after onStop unbinds. A connected
	 * service only needs its seek bar refreshed.
	 */
	private void startAndBindAudio(Intent intent) {
		startService(intent);

		if (!audioConnected) {
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		/* Make sure that we have a current playlist */

		if (playlist == null) {
			playlist = Podcast_1606851796_8fb30e52cb_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A known `trackIndex`, from saved state or an earlier showTrack, takes precedence
			// over the intent's "TRACK_INDEX" extra.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}

		/*
		 * Read the preferences every time in case they have changed.
		 */
		playMode = PodcastPreferences.getPlayerType(this);

		// The audio service is only bound here, not started, and it is started later through
		// `startAndBindAudio()` when playback is requested.
		if (!audioConnected && !audioBindPending) {
			audioBindPending = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(),
					AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			/* Bind the audio service, creating it if necessary */
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		/* Start and bind to the audio cache service */
		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			// The cache service is both started and bound, so it outlives this activity's binding.
			startService(intent);

			bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			cacheService.selectFile("audio_cache.dat");
			cacheService.preload("Podcast_1606851796_8fb30e52cb_cache.dat");
		}

		/* Register the receiver */

		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
			// Every filter adds CATEGORY_DEFAULT, so the senders' intents must carry matching
			// actions for the receivers to see them.
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();

			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, audioFilter);
			}
		}

		if (downloadReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");

			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, downloadFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		// Runs once more after everything is set up. It returns early while the audio service is
		// not yet connected.
		setupSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Runs before unbinding, while `cacheService` is still set. It may be null when the cache
		// never connected.
		AudioCacheService.requestSave(this, cacheService);

		// Both bound and pending flags are cleared so the next onStart binds again.
		if (audioConnected) {
			unbindService(audioConnection);
			audioConnected = false;
			audioBindPending = false;
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Nulling these makes the lazy getters look the views up again and ends the progress
		// polling loop.
		statusView = null;
		seekBar = null;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606851796_8fb30e52cb_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

    /* ACTIVITY_NAVIGATION */

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates the reachability test to the shared checker with the "material" argument.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

    /* ACTIVITY_NAVIGATION */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before onStart, which registers the receivers on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1606851796_8fb30e52cb_activity_title);

		ViewStub stub = findViewById(R.id.music_controls);
		
	    if (stub != null) {
	        // The stub is filled with the episode control layout. NO_ID keeps the inflated root's
	        // own id, so its child ids can be found.
	        stub.setLayoutResource(R.layout.episode_controls);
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
			playButton.setOnClickListener(playListener);

			// Registering the buttons and their container lets a long press open the menu built by
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);

			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606851796_8fb30e52cb");
		}

		if (savedInstanceState != null) {
			// Restores the track index saved by onSaveInstanceState. The track can be shown only
			// if a playlist already exists.
			trackIndex = savedInstanceState.getInt("Track");

			/*
			 * If we know a track identifier, attempt to set it as the current track. Keep
			 * in mind that there is no guarantee that we have a playlist at this stage.
			 */

			if (playlist != null && (trackIndex != -1)) {
				showTrack(trackIndex);
			}
		}

		// This step only runs when a playlist exists and no track has been chosen. It then
		// refetches the manager's playlist and shows the track from the intent extra.
		if (playlist != null && (trackIndex == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1606851796_8fb30e52cb_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}

		findViewById(R.id.contentAdLayout);

		AdManager.refresh();

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// White asks `applyAccentColor()` for the accent of the toolbar theme until a swatch
		// arrives.
		applyAccentColor(Color.WHITE);
	}

	@Override
	protected void onToolbarSwatchReady(int color, int accentColor) {
		// A white swatch leaves the background colors unchanged, while the accent is still
		// applied.
		if (color != Color.WHITE) {
			toolbarColor = color;
			
			LinearLayout layout = findViewById(R.id.music_controls);
		    if (layout != null) {
		        layout.setBackgroundColor(toolbarColor);
		    }

			layout = findViewById(R.id.episode_header);

			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}

		applyAccentColor(accentColor);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Item ids for the context menu, 11 through 19. `addMenuItem()` uses them both to create items
	 * and to check whether one exists.
	 */
	private static final int ACTION_DOWNLOAD_AND_PLAY = 11;
	private static final int ACTION_DOWNLOAD = 12;
	private static final int ACTION_CANCEL_DOWNLOAD = 13;
	private static final int ACTION_STREAM = 14;
	private static final int ACTION_PLAY = 15;
	private static final int ACTION_PAUSE = 16;
	private static final int ACTION_STOP = 17;
	private static final int ACTION_REWIND = 18;
	private static final int ACTION_DELETE = 19;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Nothing beyond the header is offered until the cache service is bound and a playlist is
		// set.
		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			// Uncached downloadable tracks get the download, cancel, stream, pause and stop
			// entries. Other tracks get play, pause and stop.
			boolean menuVisible = (item != null) && item.isDownloadable() && !cacheService.isCached(getCurrentUri());

			if (menuVisible) {
				if (downloadEnabled && isDownloadable(getCurrentUri())) {
					addMenuItem(menu, ACTION_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, ACTION_DOWNLOAD, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, ACTION_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}

				String uri = getCurrentUri();

				boolean newVisible = false;
				if (cacheService != null) {
					CacheState status = cacheService.getStatus(uri);

					// Stream is offered unless the track is already streaming, downloading,
					// downloaded, playing or paused.
					newVisible = (status != CacheState.STREAMING)
							&& (status != CacheState.DOWNLOADING)
							&& (status != CacheState.DOWNLOADED)
							&& (status != CacheState.PLAYING)
							&& (status != CacheState.PAUSED);
				}

				if (newVisible) {
					addMenuItem(menu, ACTION_STREAM, R.string.audio_context_menu_stream);
				}

				if (isCurrentlyPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, ACTION_PAUSE, R.string.audio_context_menu_pause);
				}

				if (isCurrentlyPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, ACTION_STOP, R.string.audio_context_menu_stop);
				}
			} else {
				// With no audio service, `isCurrentlyPlaying()` is false, so Play is added without
				// reaching the service.
				if (audioService == null) {
					if (!isCurrentlyPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, ACTION_PLAY, R.string.audio_context_menu_play);
					}
				} else {
					if (!isCurrentlyPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, ACTION_PLAY, R.string.audio_context_menu_play);
					}

					if (isCurrentlyPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, ACTION_PAUSE, R.string.audio_context_menu_pause);
					}

					if (isCurrentlyPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, ACTION_STOP, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind appears whenever the bar shows a position past 0, including a saved position
			// of a track not being played.
			if ((seekBar != null) && seekBar.getProgress() > 0) {
				addMenuItem(menu, ACTION_REWIND, R.string.audio_context_menu_rewind);
			}

			if (cacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, ACTION_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Play uses the preferred mode, while Stream forces streaming whatever the preference.
		switch (item.getItemId()) {
		case ACTION_PLAY:
			playTrack(playMode);
			getActivityTitleForAnalytics();
			return true;
		case ACTION_STREAM:
			playTrack(PlayerType.STREAM);
			getActivityTitleForAnalytics();
			return true;
		case ACTION_PAUSE:
			if (isCurrentlyPlaying()) {
				pausePlayback();
			}
			return true;
		case ACTION_STOP:
			if (isPlaylistActive()) {
				// Stopping goes through a STOP intent, so the service handles it even when the
				// binding reference is lost.
				Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case ACTION_REWIND:
			// The player is rewound and the playlist's current item's saved progress is zeroed.
			// The bar resets only when the service is on the shown track.
			if (isPlaylistActive()) {
				audioService.seekTo(0);

				if (cacheService != null && playlist != null) {
					AudioItem track = playlist.getCurrentItem();
					if (track != null) {
						cacheService.setProgress(track.uri, 0);
					}
				}

				if (getSeekBar() != null && isCurrentlyPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case ACTION_DOWNLOAD:
			// Without a bound cache service the download is requested by a DOWNLOAD intent with
			// AUTOPLAY false.
			if (cacheService != null) {
				cacheService.startDownload(getCurrentUri(), false);
			} else {
				Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case ACTION_DOWNLOAD_AND_PLAY:
			if (playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					// A fresh request code keeps this PendingIntent from matching one created
					// earlier with another code.
					int digest = RequestCodes.next();

					PendingIntent intent = Podcast_1606851796_8fb30e52cb.buildPlayPendingIntent(this, playlist, trackIndex, track.title, digest);

					if (cacheService != null) {
						// The PendingIntent travels with the download, and the intent fallback
						// below carries the same data as AUTOPLAY and AUTOPLAY_INTENT extras.
						cacheService.startDownload(getCurrentUri(), false, true, intent);
					} else {
						Intent service = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						service.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
						service.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
						service.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", intent);
						startService(service);
					}

					getActivityTitleForAnalytics();
				}
			}
			return true;
		case ACTION_CANCEL_DOWNLOAD:
			if (cacheService != null) {
				// Cancel has no intent fallback, so it does nothing while the cache service is
				// unbound.
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case ACTION_DELETE:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			} else {
				Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The item references are kept so `updateMenuItems()` and `updateNowPlayingMenu()` can
		// toggle them without a menu in hand. findItem returns null for ids missing from the menu
		// resource.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			// When sharing is off, the share item is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
		case R.id.delete:
			// Delete works like the context menu entry, calling the cache service directly or
			// sending a DELETE intent.
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			} else {
				intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		case R.id.download:
			if (cacheService != null) {
				cacheService.startDownload(getCurrentUri(), false);
			} else {
				intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case R.id.share:
			String text = "";
			String title = getTitle().toString();

			if (playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					String trackName = track.title;
					String artist = track.artist;
					String album = track.album;
					String pubDate = track.date;

					boolean haveArtist = (artist != null) && (artist.length() > 0);
					boolean haveAlbum = (album != null) && (album.length() > 0);
					boolean haveDate = (pubDate != null) && (pubDate.length() > 0);

					// The suffix lists artist, album and formatted date in that order. Example:
					// title "T", artist "A", album "B", parsable date gives "T (A, B, date)",
					// followed by a space and the track URI.
					if (haveArtist || haveAlbum || haveDate) {
						trackName += " (";
						if (haveArtist) {
							trackName += artist;
							if (haveAlbum)
								trackName += ", " + album;
							if (haveDate) {
								Date published = DateParser.parse(pubDate);
								if (published != null) {
									trackName += ", " + DateUtils.formatDateTime(this, published.getTime(),
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
						} else if (haveAlbum) {
							trackName += album;
							if (haveDate) {
								Date published = DateParser.parse(pubDate);
								if (published != null) {
									trackName += ", " + DateUtils.formatDateTime(this, published.getTime(),
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
						} else if (haveDate) {
							Date published = DateParser.parse(pubDate);
							if (published != null) {
								trackName += DateUtils.formatDateTime(this, published.getTime(),
										DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							}
						}
						trackName += ")";
					}

					String link = track.uri;

					text = trackName;
					text += " ";
					text += link;
				}

				title = text;
			}

			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The built text is passed as the argument of the "listening to" string. Without a
			// playlist the activity title is used.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
			startActivity(intent);
			return true;
		case R.id.goto_current_track:
			int index = -1;
			// The error text separates having no playlist from a playlist with no current track,
			// which is when getCurrentIndex gives -1.
			int errorLabel = R.string.error_no_playlist;

			if (playlist != null) {
				index = playlist.getCurrentIndex();
				errorLabel = R.string.no_current_track;
			}

			if (index != -1) {
				showTrack(index);
			} else {
				Toast.makeText(this, errorLabel, Toast.LENGTH_LONG).show();
			}

			return true;

		case R.id.stop:
			if (isPlaylistActive()) {
				intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;

		case R.id.rewind:
			if (isPlaylistActive()) {
				audioService.seekTo(0);

				if (cacheService != null && playlist != null) {
					AudioItem track = playlist.getCurrentItem();
					if (track != null) {
						cacheService.setProgress(track.uri, 0);
					}
				}

				if (getSeekBar() != null && isCurrentlyPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Visibility is recomputed every time the menu is prepared, so it stays right even if no
		// broadcast triggered `updateMenuItems()`.
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();

				// Shown only when the service plays this playlist and its current track differs
				// from the one displayed.
				gotoTrackItem.setVisible((samePlaylist && (currentTrack != -1) && (currentTrack != trackIndex)));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();

			AudioItem item = playlist.getItem(trackIndex);
			boolean menuVisible = ((item != null) && item.isDownloadable() && !cacheService.isCached(uri));

			if (downloadItem != null) {
				downloadItem.setVisible(menuVisible && isDownloadable(uri));
			}

			if (cancelDownloadItem != null) {
				// Cancel is offered for both queued and downloading requests here.
				cancelDownloadItem.setVisible(menuVisible && isQueuedOrDownloading(uri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible((item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saved under "Track". onCreate reads it back and shows it once a playlist exists.
		savedInstanceState.putInt("Track", trackIndex);
	}

	/**
	 * Shows the track requested by a new intent.
	 * 
	 * @param intent
	 *            The intent that started the activity
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// The new intent replaces the stored one, so later `getIntent()` calls see the new
			// extras.
			setIntent(intent);

			/*
			 * If there is a playlist right now, use it
			 */

			Playlist active = Podcast_1606851796_8fb30e52cb_PlaylistManager.getCurrentPlaylist();

			// The manager's playlist replaces the current one only when it has one. A -1 index
			// keeps the shown track.
			if (active != null) {
				playlist = active;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack(index);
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
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Plays the current track
	 * 
	 * The method expects that a playlist has already been assigned to the activity.
	 */
	private void playTrack(PlayerType playerType) {
		// Nothing happens without a playlist or with an index outside it.
		if (playlist == null || !playlist.isValidIndex(trackIndex))
			return;

		/*
		 * Restore the playlist into the audio service, but make sure that we also set
		 * the autoplay flag so that playback can start immediately.
		 */

		if (audioService != null) {
			// Unlike the connection callback, this installs the playlist even when the service was
			// busy with another one.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
		}

		AudioItem item = playlist.getItem(trackIndex);

		if (item == null) {
			return;
		}

		// Local files, assets and live streams are played at once without consulting the cache.
		// The position on the bar is sent along and also saved.
		if (item.isLocalFile() || item.isAsset() || item.isLiveStream()) {
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

			int seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
			if (cacheService != null) {
				cacheService.setProgress(item.uri, seekTo);
			}

			setStatusText(CacheState.PLAYING);

			// The service is started and bound so that playback continues once this activity
			// stops.
			startAndBindAudio(intent);
		} else if (!item.isLiveStream() && item.isDownloadable()) {
			/*
			 * The item can be downloaded: play it from the cache if it is there,
			 * otherwise stream it or download it depending on the requested mode.
			 */

			if (cacheService != null) {
				// A cached copy is always played from the cache, whatever the requested mode.
				if (cacheService.isCached(item.uri)) {
					Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(),
							AudioService.class);

					intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
					cacheService.setProgress(item.uri, seekTo);

					/*
					 * Keep the STREAMING label if the service is still streaming this item.
					 */
					CacheState status = CacheState.PLAYING;
					if (audioService != null) {
						// STREAMING is kept while the service is still streaming this same item,
						// so the label does not jump to PLAYING mid-stream.
						if (isCurrentItem(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
							status = CacheState.STREAMING;
						}
					}
					
					setStatusText(status);
					startAndBindAudio(intent);
					return;
				}

				if (playerType == PlayerType.STREAM) {
					Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(),
							AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);

					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekTo);
					cacheService.setProgress(item.uri, seekTo);

					/*
					 * If we are already playing from cache, then keep labeling the item as
					 * PLAYING and not STREAMING.
					 */
					CacheState status = CacheState.STREAMING;
					// When the service is already playing this item from its cached file, the
					// label stays PLAYING.
					if (audioService != null && isCurrentItem(audioService.getCurrentItem().uri)) {
						if (audioService.isPlayingCachedFile()) {
							status = CacheState.PLAYING;
						}
					}

					setStatusText(status);
					startAndBindAudio(intent);
				} else {
					// Download mode starts a download only when no download is queued or running
					// and the file is neither cached nor playing.
					if (isDownloadable(item.uri)) {
						String sourceUri = item.uri;

						/*
						 * Download into the storage directory
						 */

						if ((sourceUri != null) && sourceUri.length() > 0) {
							if (StorageUtils.isStorageAvailable()) {
								// The current bar position is saved before the download starts, so
								// playback can resume there afterwards.
								cacheService.setProgress(item.uri, getSeekPosition());

								// A false return from startDownload is reported as a failure to
								// start.
								if (!cacheService.startDownload(sourceUri, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG)
											.show();
								}
							} else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				}
			} else {
				// Downloadable items need the cache service to decide between cache, stream and
				// download, so without it only an error toast is shown.
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			boolean sameTrack = (audioService.currentIndex == trackIndex);
			// A pause is sent only when the service holds this playlist at the shown track.
			// Pausing another episode from this screen is ignored.
			boolean playing = samePlaylist && sameTrack;

			if (playing) {
				if (cacheService != null) {
					// The cache status is marked PAUSED before the PAUSE intent is sent, so the
					// menus and status reflect it before the service reports back.
					cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
				}

				Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(),
						AudioService.class);
				startService(intent);
			}
		}
	}
}
