/*
 * Shows one episode of a podcast playlist and lets the user play, pause, seek, download, cancel,
 * delete and share it. onStart takes the shared playlist from
 * Podcast_1606851161_be65f03505_PlaylistManager, binds AudioService and AudioCacheService and
 * registers three local broadcast receivers. onStop undoes all of that, so service references and
 * receivers exist only between those two calls. loadTrack fills the views for trackIndex, and
 * every later event from the services or the user is matched against that index and against the
 * episode URI that getCurrentUri returns. startPlayback chooses between a cached copy, streaming
 * and download-then-play. The receivers, updateSeekBar and progressUpdater keep the status text,
 * seek bar, buttons and menu items in step with the services.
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

/*
 * This Activity is for an individual episode, it plays a single item
 */
public class Podcast_1606851161_be65f03505_Episode extends MivorioActivity  {
	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable asks it
	 * whether the parent screen can be reached.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static switch. It gates the download entries of the context menu and all three cache entries
	 * that onPrepareOptionsMenu shows.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * Set when a bind to AudioService has been requested and cleared in onStop. This stops onStart
	 * from binding a second time while the first bind is still pending.
	 */
	private boolean audioBinding;
	/**
	 * Resolved once in onCreate through ThemeHelper and later passed to ThemeHelper.getTitle in
	 * loadTrack; -1 means it has not been resolved yet.
	 */
	int titleId = -1;
	/**
	 * True from an AudioService connection that yields a live service until disconnect or onStop;
	 * startAudioService requests a bind only while this is false.
	 */
	private boolean serviceConnected;
	/**
	 * Set when onStart requests the cache bind and cleared in onStop, so a pending bind is not
	 * requested twice.
	 */
	private boolean cacheBinding;
	/**
	 * Set in onServiceConnected even when the binder's reference is already cleared, so
	 * cacheService can still be null while this is true.
	 */
	private boolean cacheBound;
	/**
	 * Playlist shown here. When the service holds an equal playlist, onServiceConnected replaces
	 * this with the service's instance, so current indices read from either one agree.
	 */
	private Playlist playlist;
	/**
	 * Index of the displayed episode, -1 until loadTrack accepts an index. It is saved under the
	 * key Track and compared with the service's currentIndex to decide whether playback events
	 * concern this screen.
	 */
	private int trackIndex = -1;
	private boolean showShareAction = true;
	/**
	 * Default only until onStart reads the preference; the play button and the context menu play
	 * entry pass it to startPlayback.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	private ImageButton playButton;
	private View buttonsView;
	private ImageButton pauseButton;
	/**
	 * These four are captured in onCreateOptionsMenu and stay null until the menu exists, so every
	 * toggle checks them for null first.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Cached by getSeekBar and replaced on each updateSeekBar call. onStop sets it to null, which
	 * also ends the progressUpdater loop.
	 */
	private SeekBar seekBar;
	private TextView statusTextView;
	private ProgressBar downloadProgress;
	/**
	 * Visibility that the blink runnable applies on its next tick; it flips after each tick, so
	 * the current time alternates between shown and hidden.
	 */
	private boolean timeBlinkVisible;
	/**
	 * Used to post the delayed status refresh after a cached file is deleted.
	 */
	private final Handler handler = new Handler();
	private AudioService audioService;
	private AudioCacheService cacheService;
	private FileDownloaderReceiver downloadReceiver;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	private TextView timeCurrentView;
	private TextView timeTotalView;

	private int toolbarColor;
	/**
	 * Colour used for icons and status texts until applyThemeColor resolves one from the theme or
	 * the toolbar swatch.
	 */
	private int statusColor = 0xDFFFFFFF;

	// toggles the current time text on and off while playback is paused
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Does nothing until setCurrentTimeText has looked up the time view.
			if (timeCurrentView != null)  {
				int visibility;
				if (timeBlinkVisible) {
					visibility = View.VISIBLE;
				} else {
					visibility = View.INVISIBLE;
				}
				timeCurrentView.setVisibility(visibility);
				timeBlinkVisible = !timeBlinkVisible;
			}
		}
	});

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606851161_be65f03505_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private PlayClickListener playClickListener = new PlayClickListener();
	private class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Uses the player type preference read in onStart rather than always streaming.
			startPlayback(playMode);
			getActivityTitleForAnalytics();
		}
	}

	private PauseClickListener pauseClickListener = new PauseClickListener();
	private class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Reconciles this screen's playlist with whatever AudioService already holds as soon as the
	 * bind completes.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName component, IBinder binder) {
			// We've bound to AudioService, cast the IBinder and get AudioService instance
			ServiceBinder audioBinder = (ServiceBinder) binder;
			// The binder holds the service through a reference that may already be cleared; in
			// that case nothing is marked connected and the callback ends.
			audioService = (AudioService) audioBinder.serviceReference.get();
			if (audioService == null) {
				return;
			}
			serviceConnected = true;
			// Refreshes the seek bar now that live position and duration can be read.
			updateSeekBar();
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// Three cases follow. If the service holds nothing, it takes this playlist. If it
				// holds the same playlist, this screen adopts the service's instance. If it holds
				// a different one, that one is replaced only when it is not preparing, playing or
				// paused.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					// This is the same player type value that the PLAY intents send and that the
					// receivers check for.
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
				}
				else {
					if (servicePlaylist.playbackState != AudioService.PlaybackState.Preparing && servicePlaylist.playbackState != AudioService.PlaybackState.Playing && servicePlaylist.playbackState != AudioService.PlaybackState.Paused) {
						// service is stopped, so it can take our Playlist
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				// Rebuilds the options menu so that onPrepareOptionsMenu can evaluate
				// goto-current-track now that audioService is set.
				supportInvalidateOptionsMenu();
				if (audioService != null) {
					// If the service is paused on the displayed episode, the current time starts
					// blinking. Example: current index 2, trackIndex 2, state Paused and the same
					// item start the blink; trackIndex 1 does not.
					if (playlist.getCurrentIndex() == trackIndex) {
						if (audioService.state == AudioService.PlaybackState.Paused) {
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
								startTimeBlink();
							}
						}
					}
				}
			}
			else {
				// audio Service may be playing without us, check for a Playlist
				Playlist servicePlaylist = audioService.getPlaylist();
				// With no playlist of its own, the screen adopts the service's playlist only when
				// it is non-empty and uses player type 2. The playlist must also name this
				// activity class, either exactly as its detail activity or by its owner name
				// appearing in the class name. The service's current track is then loaded.
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String activityClass = getClass().getName();
					if (activityClass.equals(servicePlaylist.detailActivityClassName) || activityClass.contains(servicePlaylist.ownerName)) {
						playlist = servicePlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName component) {
			serviceConnected = false;
			audioService = null;
		}
	};

	/**
	 * startService runs before binding so the service keeps running after onStop unbinds. A bind
	 * is requested only when no connection exists; otherwise the existing connection just
	 * refreshes the seek bar.
	 */
	private void startAudioService(Intent service) {
		startService(service);
		if (!serviceConnected) {
			audioBinding = true;
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}

	/**
	 * When the cache service connects, it shows the episode's cache status, restores saved
	 * progress and sets the download menu entries.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName component, IBinder binder) {
			ServiceBinder cacheBinder = (ServiceBinder) binder;
			cacheService = (AudioCacheService) cacheBinder.serviceReference.get();
			cacheBound = true;
			if (cacheService != null) {
				// Selects the shared cache data file and preloads this podcast's own file. onStart
				// repeats the same pair when already bound, and the cache receiver reacts to
				// LOADED for either name.
				cacheService.selectFile("audio_cache.dat");
				cacheService.preload("Podcast_1606851161_be65f03505_cache.dat");
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						updateStatusFor(currentItem.uri);
						// Saved progress is restored only when the audio service is not on this
						// exact track, because updateSeekBar already shows the live position in
						// that case.
						boolean hasServiceState = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (!hasServiceState) {
							restoreSeekProgress(currentItem.uri);
						}
					}
					// Download, cancel and delete visibility depends on cache state, which can
					// only be read from this point on.
					updateDownloadMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName component) {
			cacheBound = false;
			cacheService = null;
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onStart registers the receivers with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1606851161_be65f03505_activity_title);

		/*
		 * swap out the musicControls layout for the one for episodes
		 * e.g. shows track progress
		 */
		ViewStub stub = findViewById(R.id.music_controls);
		// The stub is replaced by the episode controls layout. With View.NO_ID, the inflated root
		// keeps the id from its own layout.
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			View stubFound = stub.inflate();
			if (stubFound == null) {
				stub.setVisibility(View.GONE);
			}
		}

        if (playButton == null) {
			playButton = findViewById(R.id.play);
	    }
        // Play, pause and the surrounding buttons view each open the same context menu on a long
        // press.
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
		    titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606851161_be65f03505");
	    }

	    if (savedInstanceState != null) {
		    // Restores the index under the key written by onSaveInstanceState. onStart then loads
		    // that index, because trackIndex is no longer -1.
		    trackIndex = savedInstanceState.getInt("Track");
		    if (playlist != null && trackIndex != -1) {
			    loadTrack(trackIndex);
		    }
	    }

		if (playlist != null) {
			// playlist is set to work through track list
			if (trackIndex == -1) {
				// track isn't set, so see if we've got it as Extra in our intent
				Intent intent = getIntent();
				if (intent != null) {
					int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast_1606851161_be65f03505_PlaylistManager.getCurrentPlaylist();
					loadTrack(intentTrackIndex);
				}
			}
		}

		findViewById(R.id.contentAdLayout);
		AdManager.refresh();

	    // Hardware volume keys adjust the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    // -1 tells applyThemeColor to take the text colour from the toolbar theme.
	    applyThemeColor(-1);
	}

	@Override
	protected void onToolbarSwatchReady(int color, int textColor) {
		// -1 means no swatch colour: backgrounds keep their current colour, but the text colour is
		// still applied below.
		if (color != -1) {
			toolbarColor = color;
			LinearLayout layout = findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
			LinearLayout header = findViewById(R.id.episode_header);
			if (header != null) {
				header.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColor(textColor);
	}

	private void applyThemeColor(int newStatusColor) {
		// With -1, the toolbar theme's text colour is used. If the theme attribute does not
		// resolve to a resource, statusColor keeps its previous value.
		if (newStatusColor == -1) {
			int toolbarId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (toolbarId != 0) {
				int textColor = ThemeUtils.getToolbarTextColor(this, toolbarId);
				statusColor = textColor;
			}
		} else {
			statusColor = newStatusColor;
		}

		ImageView playView = findViewById(R.id.play);
		if (playView != null) {
			// SRC_IN replaces the icon's colour with statusColor while keeping its shape.
			playView.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeCurrent = findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(statusColor);
		}
		TextView status = findViewById(R.id.status_text);
		if (status != null) {
			status.setTextColor(statusColor);
		}
		TextView timeTotal = findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(statusColor);
		}
		TextView trackText = findViewById(R.id.track_text);
		if (trackText != null) {
			trackText.setTextColor(statusColor);
		}
		TextView dateText = findViewById(R.id.date_text);
		if (dateText != null) {
			dateText.setTextColor(statusColor);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The header is always set. Without the cache service or a playlist the menu has no
		// entries, because every entry depends on cache state.
		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService == null || playlist == null) {
			return;
		}

		AudioItem currentItem = playlist.getItem(trackIndex);
		// Three cases follow. A remote episode that is not cached offers download, cancel and
		// stream, plus pause and stop when the service is on it. With no audio service only play
		// is offered, because isPlayingCurrent is then false. Otherwise play, pause and stop
		// follow the service state.
		if (currentItem != null && currentItem.isRemote() && !cacheService.isCached(getCurrentUri())) {
			if (downloadsEnabled && canDownload(getCurrentUri())) {
				addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentUri())) {
				addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			boolean allowStream = false;
			String currentUri = getCurrentUri();
			if (cacheService != null) {
				CacheItem.CacheState status = cacheService.getStatus(currentUri);
				// Stream is offered only when the cache status is none of these five. For example,
				// QUEUED, CANCELLED or ERROR allow it, but DOWNLOADING does not.
				if (status != CacheItem.CacheState.STREAMING &&
						status != CacheItem.CacheState.DOWNLOADING &&
						status != CacheItem.CacheState.DOWNLOADED &&
						status != CacheItem.CacheState.PLAYING &&
						status != CacheItem.CacheState.PAUSED) {
					allowStream = true;
				}
			}
			if (allowStream) {
				addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
			}
			if (isPlayingCurrent() && audioService.isPlaying()) {
				addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		else if (audioService == null) {
			if (!isPlayingCurrent() || !audioService.isPlaying()) {
				addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
			}
		}
		else {
			if (!isPlayingCurrent() || !audioService.isPlaying()) {
				addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
			}
			if (isPlayingCurrent() && audioService.isPlaying()) {
				addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		// Rewind appears whenever the bar shows a position above zero, including a restored
		// position while nothing plays.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
		}
		// Delete is offered for any cached copy of the displayed URI, in every one of the three
		// cases above.
		if (cacheService.isCached(getCurrentUri())) {
			addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Adds an item with group 0 and order 0 unless an item with the same id is already in the
	 * menu, so each id from 11 to 19 appears at most once.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int id, int title) {
		MenuItem menuItem = menu.findItem(id);
		if (menuItem == null) {
			menu.add(0, id, 0, title);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		// Entries that only start playback break to the shared ending below; all other entries
		// return true directly.
		switch (item.getItemId()) {
			case 11: // download and play
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						// A fresh number from RequestCodes.next() serves as the notification id
						// for the pending intent, which is handed to the cache service together
						// with the autoplay flag.
						int notificationId = RequestCodes.next();
						PendingIntent playIntent = Podcast_1606851161_be65f03505.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, notificationId);
						if (cacheService != null) {
							cacheService.startDownload(getCurrentUri(), false, true, playIntent);
						} else {
							intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
							intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", playIntent);
							startService(intent);
						}
						break;
					}
				}
				// Reached when there is no playlist or no item: nothing is downloaded, but the
				// selection still counts as handled.
				return true;
			case 12: // download
				if (cacheService != null) {
					cacheService.startDownload(getCurrentUri(), false);
				} else {
					intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case 13: // cancel download
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case 14: // stream
				startPlayback(PlayerType.STREAM);
				break;
			case 15: // play
				startPlayback(playMode);
				break;
			case 16: // pause
				if (isPlayingCurrent()) {
					pausePlayback();
				}
				return true;
			case 17: // stop
				// Stop is sent whenever the service holds this playlist, whichever track it is on.
				if (isPlaylistPlaying()) {
					intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case 18: // rewind
				// Moves the service to 0 and clears the stored progress of the playlist's current
				// item. The bar and time text are zeroed only if that item is the displayed one.
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null) {
						if (isPlayingCurrent()) {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}
				}
				return true;
			case 19: // delete
				if (cacheService != null) {
					cacheService.deleteCache(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
		getActivityTitleForAnalytics();
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// save the index of the displayed Episode
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls, such as the one in onStart, see the new
			// TRACK_INDEX extra.
			setIntent(intent);
			// The playlist comes from the manager, not from the intent; a null result keeps the
			// current playlist.
			Playlist intentPlaylist = Podcast_1606851161_be65f03505_PlaylistManager.getCurrentPlaylist();
			if (intentPlaylist != null) {
				playlist = intentPlaylist;
			}
			int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			// Without a TRACK_INDEX extra, the displayed episode stays unchanged.
			if (intentTrackIndex != -1) {
				loadTrack(intentTrackIndex);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The items are kept so that onPrepareOptionsMenu, updateDownloadMenuItems and
		// updateGotoTrackItem can toggle them without searching the menu again.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// When showShareAction is set, share always appears as a toolbar action with its own icon;
		// otherwise it is removed from the menu.
		if (showShareAction) {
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		/*
		 * set up goto current track menu item
		 */
		if (gotoCurrentTrackItem != null) {
			// Goto-current-track shows only when the service holds this playlist, the playlist has
			// a current index, and that index differs from the displayed one. Example: current
			// index 3 with trackIndex 1 shows it; current index 1 hides it.
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int playlistTrackIndex = playlist.getCurrentIndex();
				boolean canTrack = isPlaylistPlaying && playlistTrackIndex != -1 && playlistTrackIndex != trackIndex;
				gotoCurrentTrackItem.setVisible(canTrack);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		/*
		 * set up download and delete menu items
		 */
		if (downloadsEnabled && cacheService != null && playlist != null) {
			// Download needs a remote item that is not cached and whose status allows a new
			// download. Cancel needs that item queued or downloading. Delete needs a remote item
			// that is cached.
			String currentFile = getCurrentUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean fileCanDownload = currentItem != null && currentItem.isRemote() && !cacheService.isCached(currentFile);
			if (downloadItem != null)
				downloadItem.setVisible(fileCanDownload && canDownload(currentFile));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(fileCanDownload && isQueuedOrDownloading(currentFile));
			if (deleteItem != null)
				deleteItem.setVisible(currentItem != null && currentItem.isRemote() && cacheService.isCached(getCurrentUri()));
		} else {
			// Without downloads enabled, a cache service or a playlist, all three entries are
			// hidden.
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Share and preferences build an activity intent and break to startActivity at the end;
		// every other entry returns on its own.
		switch (item.getItemId()) {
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
			case R.id.goto_current_track:
				// Jumps the screen to the playlist's current index; a toast explains when there is
				// no current track or no playlist.
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						loadTrack(currentIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.share:
				// The label starts as the activity title, becomes empty once a playlist exists,
				// and receives title, details and URI when the item exists. Example: title Ep,
				// artist A, album B and a date DateParser cannot parse give "Ep (A, B) " followed
				// by the URI.
				String label = getTitle().toString();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					label = "";
					if (currentItem != null) {
						String itemName = currentItem.title;
						String itemArtist = currentItem.artist;
						String itemAlbum = currentItem.album;
						String itemDate = currentItem.date;
						boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
						boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
						boolean hasDate = itemDate != null && itemDate.length() > 0;
						// Artist comes first, then album, then the date formatted as an
						// abbreviated date, separated by commas. A date that DateParser cannot
						// parse is left out.
						if (hasArtist || hasAlbum || hasDate) {
							itemName += " (";
							if (hasArtist) {
								itemName += itemArtist;
								if (hasAlbum) {
									itemName += ", " + itemAlbum;
								}
								if (hasDate) {
									Date date = DateParser.parse(itemDate);
									if (date != null) {
										itemName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasAlbum) {
								itemName += itemAlbum;
								if (hasDate) {
									Date date = DateParser.parse(itemDate);
									if (date != null) {
										itemName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate) {
								Date date = DateParser.parse(itemDate);
								if (date != null) {
									itemName += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							itemName += ")";
						}
						label = itemName + " ";
						label += currentItem.uri;
					}
				}
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The label is inserted into the listening_to string resource, which becomes the
				// plain text sent with ACTION_SEND.
				String shareText = getString(R.string.listening_to, label);
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				break;
			case R.id.stop:
				// Same behaviour as the stop and rewind entries of the context menu.
				if (isPlaylistPlaying()) {
					intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case R.id.rewind:
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null) {
						if (isPlayingCurrent()) {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A playlist is fetched from the manager only when none is held yet, so one adopted from
		// the service is kept across restarts.
		if (playlist == null) {
			playlist = Podcast_1606851161_be65f03505_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			int infoTrackIndex;
			// An index that is already known wins over the intent's TRACK_INDEX extra, which is
			// read only while trackIndex is still -1.
			if (trackIndex != -1) {
				infoTrackIndex = trackIndex;
				loadTrack(infoTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					infoTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (infoTrackIndex != -1) {
						loadTrack(infoTrackIndex);
					}
				}
			}
		}
		// The preferred player type is read again on each start, so a change made in
		// PodcastPreferences takes effect on return.
		playMode = PodcastPreferences.getPlayerType(this);
		// AudioService is only bound here, not started; startAudioService starts it when playback
		// is requested. The flag prevents a second bind while one is pending.
		if (!serviceConnected && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is both started and bound, with BIND_IMPORTANT. If it is already
		// bound, its files are selected and preloaded again.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			if (cacheBound) {
				if (cacheService != null) {
					cacheService.selectFile("audio_cache.dat");
					cacheService.preload("Podcast_1606851161_be65f03505_cache.dat");
				}
			}
		}
		// Each receiver is created and registered only when absent. onStop unregisters and clears
		// all three, so each start registers each receiver once.
		if (audioReceiver == null) {
			// watch for player state change broadcasts from AudioService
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
		if (downloadReceiver == null) {
			// watch for download broadcasts
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			// watch for cache state change and download finished broadcasts from AudioCacheService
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
		// Looks up the seek bar again after onStop cleared it; positions fill in once the audio
		// service connects.
		updateSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Progress and status are saved while cacheService is still set, since it is cleared just
		// below.
		AudioCacheService.requestSave(this, cacheService);

		// The flags are reset together with the unbind so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			audioBinding = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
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

		// Clearing these views makes later code look them up again, and a null seekBar stops
		// progressUpdater from rescheduling itself.
		statusTextView = null;
		seekBar = null;
	}

	/**
	 * Each branch acts only when the URI or file extra names the displayed episode. The length
	 * check stops a missing or empty extra from matching the empty string that getCurrentUri
	 * returns when no episode is loaded.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				if (cacheFilename != null) {
					// A cache file finishing loading can change which download entries apply; this
					// holds for either of the two file names this screen selects.
					if (cacheFilename.equals("audio_cache.dat") || cacheFilename.equals("Podcast_1606851161_be65f03505_cache.dat")) {
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String downloadedFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadedFile != null) {
					if (downloadedFile.length() > 0 && downloadedFile.equals(getCurrentUri())) {
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String downloadedFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadedFile != null) {
					if (downloadedFile.length() > 0 && downloadedFile.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateDownloadMenuItems();
						showStatus(CacheItem.CacheState.DOWNLOADED);
						// If the service is on this track, its position is stored along with
						// DOWNLOADED so restoreSeekProgress can show it later; otherwise only the
						// status changes.
						if (cacheService != null && playlist != null) {
							int cachePosition = -1;
							if (isPlayingCurrent()) {
								cachePosition = audioService.getPosition();
							}
							if (cachePosition != -1) {
								cacheService.setProgressWithStatus(downloadedFile, cachePosition, CacheItem.CacheState.DOWNLOADED);
							}
							else {
								cacheService.setStatus(downloadedFile, CacheItem.CacheState.DOWNLOADED);
							}
						}
                    }
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				String downloadedFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadedFile != null) {
					if (downloadedFile.length() > 0 && downloadedFile.equals(getCurrentUri())) {
                        // The deleted message stays for 4500 ms, that is 4.5 seconds. The posted
                        // task then shows the playing or paused state if the service reports one,
                        // otherwise the cache status, and refreshes the menu entries.
                        showStatusMessage(context.getString(R.string.status_deleted));
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											showStatus(CacheItem.CacheState.PLAYING);
										}
										else if (audioService.isPaused()) {
											showStatus(CacheItem.CacheState.PAUSED);
										}
										else {
											if (cacheService != null) {
												showStatus(cacheService.getStatus(getCurrentUri()));
											}
										}
									}
									else {
										if (cacheService != null) {
											showStatus(cacheService.getStatus(getCurrentUri()));
										}
									}
									updateDownloadMenuItems();
								}
							}, 4500);
						}
						Toast.makeText(Podcast_1606851161_be65f03505_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
				String downloadedFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadedFile != null) {
					if (downloadedFile.length() > 0 && downloadedFile.equals(getCurrentUri())) {
						showStatus(CacheItem.CacheState.CANCELLED);
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				String downloadedFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadedFile != null) {
					if (downloadedFile.length() > 0 && downloadedFile.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
						// A non-empty error text is shown through the error_message format;
						// otherwise the generic ERROR label is shown.
						if (errorMessage != null && errorMessage.length() > 0) {
							showStatusMessage(context.getString(R.string.error_message, errorMessage));
						} else {
							showStatus(CacheItem.CacheState.ERROR);
						}
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (fileName != null) {
					if (fileName.length() > 0 && fileName.equals(getCurrentUri())) {
						// The STATUS extra is converted with CacheState.valueOf, so it must be the
						// exact name of a constant.
						String statusName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
						if (statusName != null) {
							CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusName);
							showStatus(status);
							updateDownloadMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Reports raw download progress, cancellation and errors for the displayed episode's URI.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String downloadingFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadingFile != null) {
					if (downloadingFile.length() > 0 && downloadingFile.equals(getCurrentUri())) {
						long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
						// With a known total, the text shows bytes of total and the progress bar
						// updates. With a total of 0 only the bytes so far are shown, and the bar
						// is left as it is.
						if (totalBytes > 0) {
							showStatusMessage(TimeFormatter.formatProgress(context, progress, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
							updateDownloadProgress(progress, totalBytes);
						}
						else {
							showStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
						}
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String downloadingFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadingFile != null) {
					if (downloadingFile.length() > 0 && downloadingFile.equals(getCurrentUri())) {
						showStatus(CacheItem.CacheState.CANCELLED);
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
				String downloadingFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (downloadingFile != null) {
					if (downloadingFile.length() > 0 && downloadingFile.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							showStatusMessage(context.getString(R.string.error_message, errorMessage));
						} else {
							showStatus(CacheItem.CacheState.ERROR);
						}
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Looks the bar up once and caches it until onStop or updateSeekBar replaces the field;
	 * returns null when the layout has no seek bar.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				int playerTypeCode = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
				// State changes apply only for player type 2, and only when the broadcast item is
				// this playlist's current item at the displayed index. Any other state change
				// resets the bar, shows the play button and stops blinking, because the event then
				// concerns another track or player.
				if (playerTypeCode == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
					updatePlayButtons(AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing);
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						stopTimeBlink();
						// While playing, the cache status replaces PLAYING whenever it is known;
						// for example, STREAMING or DOWNLOADED from the cache is shown instead.
						CacheItem.CacheState status = resolveStatus(getCurrentUri(), CacheItem.CacheState.PLAYING);
						showStatus(status);
					}
					else if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Paused) {
						startTimeBlink();
						CacheItem.CacheState status = CacheItem.CacheState.PAUSED;
						showStatus(status);
					}
					else if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						stopTimeBlink();
						CacheItem.CacheState status = resolveStatus(getCurrentUri(), CacheItem.CacheState.STOPPED);
						showStatus(status);
					}
					else if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Preparing) {
						stopTimeBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null) {
								// Buffering is shown only for remote items without a cached copy;
								// a local or cached file starts without that text.
								boolean needsBuffer = item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri));
								if (needsBuffer) {
									showStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
					// Goto-current-track visibility is checked again each time playback starts.
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				}
				else {
					resetSeekBar();
					updatePlayButtons(false);
					stopTimeBlink();
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				String currentFile = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				// Position updates for the displayed file move the bar and time text and are also
				// stored in the cache, so the last position is kept for later visits.
				if (isCurrentFile(currentFile)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
					}
					if (cacheService != null) {
						cacheService.setProgress(currentFile, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to update for now playing text
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
				int intentTrackIndexNew = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
				// Follows the service to a new track only when it plays this playlist with player
				// type 2 and the new index differs from the displayed one.
				if (intentTrackIndexNew != trackIndex && isPlaylistPlaying() && audioService.getPlayerType() == 2) {
					loadTrack(intentTrackIndexNew);
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
				// Errors from the service are shown only while it is bound.
				if (audioService != null) {
					showStatus(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Returns the cache's status for uri unless there is no cache service or the status is NONE;
	 * in those cases fallback is returned. Example: DOWNLOADED in the cache with fallback PLAYING
	 * returns DOWNLOADED.
	 */
	private CacheItem.CacheState resolveStatus(String uri, CacheItem.CacheState fallback) {
		CacheItem.CacheState status = CacheItem.CacheState.NONE;
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
		}
		if (status != CacheItem.CacheState.NONE) {
			fallback = status;
		}
		return fallback;
	}

	/**
	 * Compares with the playlist's own current index without asking the service. isPlayingCurrent
	 * instead needs the service on this playlist and checks the service's currentIndex.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True only when the service is bound, holds this playlist and its currentIndex is the
	 * displayed index; pause and many context-menu choices depend on this.
	 */
	private boolean isPlayingCurrent() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * Position to resume from when playback starts; 0 when the layout has no seek bar.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * A stored progress of 0 or less leaves the bar and time text as they are.
	 */
	private void restoreSeekProgress(String uri) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(uri);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormatter.formatTime(progress));
				}
			}
		}
	}

	/**
	 * Null and empty names never match, even though getCurrentUri returns an empty string when
	 * nothing is loaded.
	 */
	private boolean isCurrentFile(String currentFile) {
		return currentFile != null && currentFile.length() > 0 && currentFile.equals(getCurrentUri());
	}

	/**
	 * True whenever the service holds this playlist, on any track and in any state.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Exactly one of play and pause is visible. A click on the buttons view performs the opposite
	 * action: it pauses while playing and plays otherwise.
	 */
	private void updatePlayButtons(boolean playing) {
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
			View.OnClickListener clickListener = playing ? pauseClickListener : playClickListener;
			buttonsView.setOnClickListener(clickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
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
	 * Both byte counts pass through TimeFormatter.toProgressValue before they become max and
	 * progress. The bar hides once the converted progress is no longer below the converted total.
	 */
	private void updateDownloadProgress(long progress, long totalBytes) {
		int progressInt = TimeFormatter.toProgressValue(progress);
		int totalInt = TimeFormatter.toProgressValue(totalBytes);
		if (downloadProgress == null) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(totalInt);
			downloadProgress.setProgress(progressInt);
			downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
		}
	}

	private void updateStatusFor(String uri) {
		if (cacheService != null) {
			CacheItem.CacheState status = cacheService.getStatus(uri);
			showStatus(status);
		}
	}

	/**
	 * STOPPED and READY clear the text; every other state shows the label that getLabel gives it.
	 */
	private void showStatus(CacheItem.CacheState state) {
		if (statusTextView == null) {
			statusTextView = findViewById(R.id.status_text);
		}
		if (statusTextView != null) {
			if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
				// go blank
				statusTextView.setText("");
			}
			else {
				statusTextView.setText(state.getLabel(this));
			}
		}
	}

	private void showStatusMessage(String message) {
		if (statusTextView == null) {
			statusTextView = findViewById(R.id.status_text);
		}
		if (statusTextView != null) {
			statusTextView.setText(message);
		}
	}

	/**
	 * Returns the displayed item's URI, or an empty string when there is no playlist or trackIndex
	 * has no item. Callers that match broadcast extras therefore reject empty strings.
	 */
	private String getCurrentUri() {
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) {
				return currentItem.uri;
			}
		}
		return "";
	}

	private boolean isDownloading(String file) {
		if (cacheService == null) {
			return false;
		}
		return (cacheService.getStatus(file) == CacheItem.CacheState.DOWNLOADING);
	}

	/**
	 * Cancel in the options menu and the context menu follows this check, which covers both QUEUED
	 * and DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheState status = cacheService.getStatus(file);
		if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
			return true;
		}
		return false;
	}

	/**
	 * Never true without the cache service. Otherwise a new download is refused when the file is
	 * queued, downloading, downloaded or playing; states such as PAUSED, STREAMING, CANCELLED or
	 * ERROR allow one.
	 */
	private boolean canDownload(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheState status = cacheService.getStatus(file);
		if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING || status == CacheItem.CacheState.DOWNLOADED || status == CacheItem.CacheState.PLAYING) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the download, cancel and delete rules while services are connected; here cancel is
	 * tied to DOWNLOADING alone. Each item is changed only when its visibility differs, and the
	 * menu is rebuilt only if something changed.
	 */
	private void updateDownloadMenuItems() {
		boolean needInvalidate = false;
		if (cacheService != null && playlist != null) {
			String currentFile = getCurrentUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean fileCanDownload = currentItem != null && currentItem.isRemote() && !cacheService.isCached(currentFile);
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean visible = fileCanDownload && canDownload(currentFile);
				if (wasVisible != visible) {
					downloadItem.setVisible(visible);
					needInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean visible = fileCanDownload && isDownloading(currentFile);
				if (wasVisible != visible) {
					cancelDownloadItem.setVisible(visible);
					needInvalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean visible = currentItem != null && currentItem.isRemote() && cacheService.isCached(getCurrentUri());
				if (wasVisible != visible) {
					deleteItem.setVisible(visible);
					needInvalidate = true;
				}
			}
		} else {
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				if (wasVisible) {
					downloadItem.setVisible(false);
					needInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				if (wasVisible) {
					cancelDownloadItem.setVisible(false);
					needInvalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				if (wasVisible) {
					deleteItem.setVisible(false);
					needInvalidate = true;
				}
			}
		}
		if (needInvalidate) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Shows goto-current-track when an episode is displayed, the service holds this playlist, and
	 * the playlist's current index differs from trackIndex; the menu is rebuilt only on a change.
	 */
	private void updateGotoTrackItem() {
		if (gotoCurrentTrackItem != null) {
			boolean wasVisible = gotoCurrentTrackItem.isVisible();
			boolean visible = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack();
			if (wasVisible != visible) {
				gotoCurrentTrackItem.setVisible(visible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void setCurrentTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	private void setTotalTimeText(String timeText) {
		if (timeTotalView == null) {
			timeTotalView = findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}

	/**
	 * Chooses how to play the displayed episode. Local or bundled items and live streams are sent
	 * straight to AudioService. Remote items that are not live streams go in this order: a cached
	 * copy is played first, then streaming when the mode is STREAM, and otherwise a download is
	 * started that plays once the file is cached. If a download is already queued, running, done or
	 * playing, canDownload is false and nothing further is started.
	 */
	private void startPlayback(PlayerType playbackMode) {
		// With no playlist or an index outside it, nothing happens.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// The service gets this playlist and is marked active before any PLAY intent, so
				// the TRACK_INDEX extra refers to this playlist.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) {
				// Local files, assets and live streams are played directly in the else branch
				// below; any other item that is not remote does nothing.
				if (!currentItem.isLocalFile() && !currentItem.isAsset() && !currentItem.isLiveStream()) {
					if (!currentItem.isLiveStream() && currentItem.isRemote()) {
						if (cacheService != null) {
							if (cacheService.isCached(currentItem.uri)) {
								// already downloaded, play the cached copy
								Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
								// Playback resumes from the bar's position, which is also stored
								// in the cache for the next visit.
								int seekProgress = getSeekProgress();
								intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekProgress);
								cacheService.setProgress(currentItem.uri, seekProgress);
								// The label is STREAMING if the service is already streaming this
								// same file, and PLAYING otherwise.
								showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
								startAudioService(intent);
								return;
							}
							if (playbackMode == PlayerType.STREAM) {
								Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
								int seekProgress = getSeekProgress();
								intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekProgress);
								cacheService.setProgress(currentItem.uri, seekProgress);
								// The opposite choice: STREAMING, unless the service is already
								// playing this file from the cache.
								showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingCachedFile() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
								startAudioService(intent);
								return;
							}
							if (canDownload(currentItem.uri)) {
								// download first, playback starts once the file is cached
								String uri = currentItem.uri;
								if (uri != null && uri.length() > 0) {
									if (StorageUtils.isStorageAvailable()) {
										cacheService.setProgress(currentItem.uri, getSeekProgress());
										// The second argument is true here, while the plain
										// download entries pass false. A false return means the
										// download could not be started and triggers a toast.
										if (!cacheService.startDownload(uri, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									}
									// Reached when external storage is unavailable: no download
									// starts.
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
								return;
							}
						} else {
							// Without a cache service, a remote episode cannot be played from
							// here.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					int seekProgress = getSeekProgress();
					intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekProgress);
					if (cacheService != null) {
						cacheService.setProgress(currentItem.uri, seekProgress);
					}
					showStatus(CacheItem.CacheState.PLAYING);
					startAudioService(intent);
				}
			}
		}
	}

	/**
	 * Pauses only when the service is on this playlist at the displayed index. The cache status is
	 * set to PAUSED before the PAUSE intent is sent.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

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
	 * Looks up the bar on every call and does nothing more without the audio service. When the
	 * service is prepared on the displayed track, the max and position come from the service, and
	 * progressUpdater is scheduled 1000 ms later while playing. Otherwise the bar shows the
	 * progress stored in the cache for the displayed item.
	 */
	private void updateSeekBar() {
		SeekBar seekbar = findViewById(R.id.seekbar);
		seekBar = seekbar;
		if (seekbar != null && audioService != null) {
			boolean weArePlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean weArePlayingCurrent = weArePlaying && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && weArePlayingCurrent) {
				// The max is the service's duration, so the bar and every position written to it
				// share the service's units.
				seekbar.setMax(audioService.getDuration());
				int progress = audioService.getPosition();
				String timeCurrentText;
				if (progress > 0) {
					seekbar.setProgress(progress);
					timeCurrentText = TimeFormatter.formatTime(progress);
				} else {
					seekbar.setProgress(0);
					timeCurrentText = "0:00";
				}
				setCurrentTimeText(timeCurrentText);
				int duration = audioService.getDuration();
				String timeTotalText;
				if (duration > 0) {
					timeTotalText = TimeFormatter.formatTime(duration);
				} else {
					timeTotalText = "0:00";
				}
				setTotalTimeText(timeTotalText);
				if (audioService.isPlaying()) {
					seekbar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				if (cacheService != null && item != null) {
					int progress = cacheService.getProgress(item.uri);
					if (progress > 0) {
						seekbar.setProgress(progress);
						setCurrentTimeText(TimeFormatter.formatTime(progress));
					} else {
						seekbar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekbar.setProgress(0);
				}
			}
			// The listener is replaced on every call. While the service is bound, a drag by the
			// user seeks the service only if it is on this track, but the time text and stored
			// progress change either way, so the next play starts from there.
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						if (audioService != null) {
							boolean weArePlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							boolean weArePlayingCurrent = weArePlaying && audioService.currentIndex == trackIndex;
							if (weArePlayingCurrent) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.formatTime(progress));
							if (cacheService != null) {
								cacheService.setProgress(getCurrentUri(), progress);
							}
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
			// Pause shows only when the service is playing the displayed track.
			boolean visible = audioService.isPlaying() && weArePlayingCurrent;
			updatePlayButtons(visible);
		}
	}

	/**
	 * An index without an item changes nothing, not even trackIndex.
	 */
	private void loadTrack(int newIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(newIndex);
			if (item != null) {
				trackIndex = newIndex;
				String title = item.title;
				String description = item.description;
				String releaseDate = "";
				if (item.date != null && item.date.length() > 0) {
					Date date = DateParser.parse(item.date);
					Date nowDate = new Date();
					if (date != null) {
						// The date is shown relative to now, with minute resolution and
						// abbreviated units and month; a date string that cannot be parsed is
						// shown as it is.
						CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(date.getTime(), nowDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
						releaseDate = relativeDate.toString();
					} else {
						releaseDate = item.date;
					}
				}
				TextView titleView = findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				TextView trackView = findViewById(R.id.track_text);
				String trackText;
				if (trackIndex != -1 && playlist != null) {
					// Shown one-based: trackIndex 0 in a playlist of 5 passes 1 and 5 to the
					// x_of_y string.
					trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				TextView dateView = findViewById(R.id.date_text);
				if (releaseDate != null && releaseDate.length() > 0) {
					if (dateView != null) {
						dateView.setText(releaseDate);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}
				TextView descriptionView = findViewById(R.id.description_text);
				if (descriptionView != null) {
					// A missing description is replaced by the no_description text.
					if (description == null) {
						description = getString(R.string.no_description);
					}
					descriptionView.setText(description);
				}
				TextView artistHeadingView = findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistView = findViewById(R.id.artist_text);
				String artist = "";
				boolean hasArtist = artist.length() > 0;
				if (hasArtist) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				String currentFile = item.uri;
				updateStatusFor(currentFile);
				// The download bar stays only while the cache reports DOWNLOADING. With no cache
				// service the status is NONE, so the bar is hidden.
				boolean doneDownloading = getCacheStatus(currentFile) != CacheItem.CacheState.DOWNLOADING;
				if (doneDownloading) {
					hideDownloadProgress();
				}
				// Items with a duration set the total time and a provisional bar maximum of
				// duration times 1000; for example, 90 gives 90000. updateSeekBar replaces it with
				// the service's duration once the service is prepared on this track.
				if (item.duration > 0) {
					setTotalTimeText(TimeFormatter.formatDuration(item.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				// The saved position is restored after the maximum is set, because SeekBar clamps
				// progress to its current maximum.
				restoreSeekProgress(currentFile);
				updateGotoTrackItem();
				updateDownloadMenuItems();
				// Buttons and status are then matched to the service for the new index.
				refreshPlaybackState();
				getActivityTitleForAnalytics();
				new StringBuilder("Podcast (").append(ThemeHelper.getTitle(this, titleId)).append(")");
			}
		}
	}

	private CacheItem.CacheState getCacheStatus(String currentFile) {
		if (cacheService != null) {
			return cacheService.getStatus(currentFile);
		}
		return CacheItem.CacheState.NONE;
	}

	/**
	 * Handles each state the same way as the STATE_CHANGED broadcast, but reads the state from the
	 * service directly, so a newly loaded track shows correct buttons without waiting for a
	 * broadcast. If the service is bound but on another track, play is shown and blinking stops.
	 */
	private void refreshPlaybackState() {
		if (isPlayingCurrent()) {
			boolean playing = audioService.isPlaying();
			updatePlayButtons(playing);
			AudioService.PlaybackState state = audioService.getPlaybackState();
			if (state == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				stopTimeBlink();
				showStatus(resolveStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
			}
			else if (state == AudioService.PlaybackState.Paused) {
				startTimeBlink();
				showStatus(CacheItem.CacheState.PAUSED);
			}
			else if (state == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				stopTimeBlink();
				showStatus(resolveStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
			}
			else if (state == AudioService.PlaybackState.Preparing) {
				stopTimeBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						boolean needsBuffer = item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri));
						if (needsBuffer) {
							showStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
		else if (audioService != null) {
			updatePlayButtons(false);
			stopTimeBlink();
		}
	}

	private void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Leaves the time visible after stopping; it acts only once timeCurrentView has been looked
	 * up.
	 */
	private void stopTimeBlink() {
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs once a second. It moves the bar to the service's position when the service is on the
	 * displayed track, and posts itself again only while playing, so a pause, a stop or onStop
	 * clearing seekBar ends the loop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null) {
				boolean isPlayingOrPaused = audioService.isPlaying() || audioService.isPaused();
				if (isPlayingOrPaused) {
					boolean weArePlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean weArePlayingCurrent = weArePlaying && audioService.currentIndex == trackIndex;
					if (weArePlayingCurrent) {
						int progress = audioService.getPosition();
						if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTimeText(TimeFormatter.formatTime(progress));
						} else {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}
}
