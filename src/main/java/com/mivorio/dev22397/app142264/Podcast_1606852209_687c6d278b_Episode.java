/*
 * Shows one podcast episode from a playlist and lets the user play, pause, seek, stream, download,
 * delete or share it. onStart binds AudioService and AudioCacheService and registers three local
 * broadcast receivers, and onStop unbinds and unregisters them, so the service fields are only set
 * between those two calls. showTrack draws the episode at trackIndex and then pulls the current
 * playback and cache state from whichever services are bound. The receivers push later changes
 * into the same status text, seek bar, play/pause buttons and menu items. Every play request goes
 * through playWithMode, which chooses immediate playback, streaming or a download from the item's
 * kind, the cache state and the preferred player type.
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

public class Podcast_1606852209_687c6d278b_Episode extends MivorioActivity
{
	/**
	 * Static, so every instance of this screen shares one checker; it is read only by
	 * isParentReachable.
	 */
	private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();
	/**
	 * Static flag that gates the download entries in both the options menu and the context menu;
	 * it is true from its declaration.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Index of the shown episode within playlist, or -1 before any episode is shown;
	 * onSaveInstanceState stores it under "Track" and onCreate reads it back.
	 */
	private int trackIndex = -1;
	/**
	 * Package-visible and -1 until onCreate resolves it through ThemeHelper.
	 */
	int titleId = -1;
	/**
	 * Color.WHITE is 0xFFFFFFFF, so subtracting 0x20000000 gives 0xDFFFFFFF: white with its alpha
	 * lowered from 0xFF to 0xDF. applyAccentColor replaces it during onCreate unless the toolbar
	 * theme cannot be resolved.
	 */
	private int accentColor = Color.WHITE - 0x20000000;
	/**
	 * Replaced by the palette colour passed to onToolbarSwatchReady, which also paints the
	 * controls and the header with it.
	 */
	private int toolbarColor = Color.TRANSPARENT;
	/**
	 * audioConnected is true only between onServiceConnected and onStop or onServiceDisconnected.
	 * audioBindPending blocks a second bindService call while a bind is still in flight, and
	 * onStop clears both.
	 */
	private boolean audioConnected;
	private boolean audioBindPending;
	private AudioService audioService;
	/**
	 * Same pair of flags as for the audio service, guarding the cache service bind in onStart.
	 */
	private boolean cacheConnected;
	private boolean cacheBindPending;
	private AudioCacheService audioCacheService;
	/**
	 * Toggled on each blinker tick, so the current-time label alternates between shown and hidden.
	 */
	private boolean statusVisible;
	/**
	 * Decides in onCreateOptionsMenu whether the share item is pinned to the toolbar or removed.
	 */
	private boolean showShareAction = true;
	/**
	 * The view references below are looked up lazily by their helpers; onStop nulls statusText and
	 * seekBar, so they are fetched again after a restart.
	 */
	private TextView statusText;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private ProgressBar downloadProgress;
	/**
	 * Comes from the playlist manager or from the audio service; onServiceConnected may swap in
	 * the service's own instance when both describe the same list.
	 */
	private Playlist playlist;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Captured in onCreateOptionsMenu; they stay null until the menu is inflated, which is why
	 * every reader checks them for null.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Re-read from PodcastPreferences on every onStart, and STREAM until then; playWithMode uses
	 * it to choose between streaming and downloading an uncached item.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Created with the looper of the constructing thread; it delays the status restore that
	 * follows a cache delete.
	 */
	private final Handler handler = new Handler();
	/**
	 * Each tick flips the current-time label between visible and invisible. The tick does nothing
	 * until that label has been looked up by setCurrentTime.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeText != null)
			{
				currentTimeText.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);
				statusVisible = !statusVisible;
			}
		}
	});
	/**
	 * While the service is playing or paused, copies the service position into the seek bar once a
	 * second, but only for the shown track. It reschedules itself only while playing, so a pause
	 * ends the loop and setupSeekBar has to start it again.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
			{
				// The same test as isPlayingCurrentTrack. When another track is playing, the seek
				// bar is left alone, but the loop keeps running.
				boolean currentSong = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
				if (currentSong)
				{
					int position = audioService.getPosition();
					// A zero or negative position is shown as 0:00 rather than formatted.
					if (position > 0)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					} else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying())
				{
					// Posted on the seek bar's own queue; once onStop nulls seekBar, the next tick
					// fails the first check and the loop ends.
					seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The broadcast manager must exist before onStart registers the receivers.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1606852209_687c6d278b_activity_title);
		// Replaces the controls stub with the episode controls layout. With NO_ID the inflated
		// root keeps the id from its own layout instead of taking one from the stub.
		ViewStub vs = findViewById(R.id.music_controls);
		if (vs != null)
		{
			vs.setLayoutResource(R.layout.episode_controls);
			vs.setInflatedId(View.NO_ID);
			View controls = vs.inflate();
			// If inflation yields no view, the stub is hidden so that it takes no space.
			if (controls == null)
			{
				vs.setVisibility(View.GONE);
			}
		}
		// The play and pause buttons and their container get their click listeners here, and are
		// registered so that a long press opens onCreateContextMenu.
		if (playButton == null)
		{
			playButton = findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
		{
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}
		// The title id is looked up only once per instance.
		if (titleId == -1)
		{
			this.titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b");
		}
		// Restores the index saved by onSaveInstanceState. The track is drawn here only if a
		// playlist is already present; otherwise onStart draws it after loading the playlist.
		if (savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
		// Falls back to the launching intent's TRACK_INDEX extra, which defaults to -1. showTrack
		// does nothing when the playlist has no item at the given index.
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				// This local shadows the field; showTrack sets the field itself once the item is
				// found.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1606852209_687c6d278b_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Passing Color.WHITE makes applyAccentColor use the toolbar theme's text colour.
		applyAccentColor(Color.WHITE);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The playlist is loaded lazily. A saved trackIndex takes precedence over the index in the
		// intent.
		if (playlist == null)
		{
			playlist = Podcast_1606852209_687c6d278b_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			} else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (newIndex != -1)
					{
						showTrack(newIndex);
					}
				}
			}
		}
		// Re-read on every start, so a change made on the preferences screen applies when the user
		// returns.
		playMode = PodcastPreferences.getPlayerType(this);
		// Binds to the audio service at most once per start. The START action carries player type
		// 2, the same value this screen puts on every intent it sends to AudioService.
		if (!audioConnected && !audioBindPending)
		{
			audioBindPending = true;
			Intent bindIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
			bindIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheConnected && !cacheBindPending)
		{
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds it.
			cacheBindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		} else if (cacheConnected && audioCacheService != null)
		{
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.preload("Podcast_1606852209_687c6d278b_cache.dat");
		}
		// Receivers are created only when null. onStop unregisters and nulls them, so each start
		// registers fresh instances on the filters below.
		if (audioServiceReceiver == null)
		{
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}
		if (fileDownloaderReceiver == null)
		{
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
			{
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, broadcastFilter);
			}
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
			broadcastFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioCacheServiceReceiver, broadcastFilter);
			}
		}
		// setupSeekBar looks the seek bar up again, because onStop cleared the reference, and
		// syncs it with the service if the service is already bound.
		setupSeekBar();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Asks the cache service to save before the reference to it is dropped below; the
		// reference passed may be null.
		AudioCacheService.requestSave(this, audioCacheService);
		// Unbinding only when connected avoids unbinding a connection that never completed.
		// Resetting the flags lets the next onStart bind again.
		if (audioConnected)
		{
			unbindService(audioConnection);
			audioConnected = false;
			audioBindPending = false;
			audioService = null;
		}
		if (cacheConnected)
		{
			unbindService(cacheConnection);
			cacheConnected = false;
			cacheBindPending = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Clearing these ends the progress loop and forces fresh view lookups after a restart.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// This screen can be reused for a new intent. setIntent makes later getIntent calls see
		// the new extras, and the manager's current playlist replaces the held one only when it is
		// non-null.
		if (intent != null)
		{
			setIntent(intent);
			Playlist currentPlaylist = Podcast_1606852209_687c6d278b_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				playlist = currentPlaylist;
			}
			int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newIndex != -1)
			{
				showTrack(newIndex);
			}
		}
	}

	@Override
	protected void onToolbarSwatchReady(int rgb, int titleColor)
	{
		// -1 means no swatch, and in that case the backgrounds are left unchanged. As an int, -1
		// is also opaque white (0xFFFFFFFF), so a pure white swatch takes the same path.
		if (rgb != -1)
		{
			toolbarColor = rgb;
			LinearLayout controls = findViewById(R.id.music_controls);
			if (controls != null)
			{
				controls.setBackgroundColor(toolbarColor);
			}
			LinearLayout header = findViewById(R.id.episode_header);
			if (header != null)
			{
				header.setBackgroundColor(toolbarColor);
			}
		}
		// The title colour is always applied; if it equals Color.WHITE, applyAccentColor swaps it
		// for the theme's toolbar text colour.
		applyAccentColor(titleColor);
	}

	@Override
	public void onBackPressed()
	{
		// finish is called before the default back handling.
		finish();
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static checker with the "material" key.
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		// Sets the layout that holds the controls stub inflated in onCreate.
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Class names from a string array resource, used by the base class as possible parent
		// screens.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1606852209_687c6d278b_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast Episode";
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate as the index to redraw after the activity is recreated.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDelayedAdLoad()
	{
		// Refreshes ads after the delayed load, as onCreate does.
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Keeps the four items that onPrepareOptionsMenu and the update helpers show or hide
		// later.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// The share item is either forced into the toolbar with a share icon or removed
		// completely.
		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}
		// The base class receives the inflater and the menu as well.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Go-to-current is shown only when the service holds this playlist and the playlist's
		// current index is set and differs from the shown track. Example: shown 2 and current 5
		// shows it; current 2 or -1 hides it.
		if (gotoCurrentItem != null)
		{
			boolean visible = false;
			if (playlist != null && audioService != null)
			{
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				visible = sameList && currentIndex != -1 && currentIndex != trackIndex;
			}
			gotoCurrentItem.setVisible(visible);
		}
		// downloadable means the item can be downloaded and is not cached yet. Download
		// additionally needs canDownload, cancel needs QUEUED or DOWNLOADING, and delete needs a
		// cached copy. updateDownloadMenuItems tests cancel against DOWNLOADING only.
		if (downloadEnabled && audioCacheService != null && playlist != null)
		{
			String currentUrl = getCurrentFileUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean downloadable = currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(currentUrl);
			if (downloadItem != null)
			{
				downloadItem.setVisible(downloadable && canDownload(currentUrl));
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentUrl));
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(currentUrl));
			}
		} else
		{
			// With downloads disabled, or with no cache service or playlist, all three download
			// items are hidden.
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.download:
				// Calls the bound cache service directly; otherwise starts the service with a
				// DOWNLOAD intent carrying the URL and an AUTOPLAY extra of false.
				if (audioCacheService != null)
				{
					audioCacheService.startDownload(getCurrentFileUrl(), false);
				} else
				{
					Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				// Cancel works only through the bound service; without one the selection is
				// consumed and nothing happens.
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
			case R.id.delete:
				// Delete uses the bound service or, if none is bound, a DELETE intent carrying the
				// URL.
				if (audioCacheService != null)
				{
					audioCacheService.deleteCache(getCurrentFileUrl());
				} else
				{
					Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;
			case R.id.share:
				// Builds "title (artist, album, date) uri", leaving out empty parts. Example:
				// title "Ep 5", artist "A", no album and a parsable date give "Ep 5 (A,
				// <abbreviated date>) <uri>". A date that fails to parse is left out.
				Intent intent = null;
				String textToShare = "";
				CharSequence title = getTitle();
				String activityTitle = title.toString();
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						String episode = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasAlbum || hasDate)
						{
							episode += " (";
							if (hasArtist)
							{
								episode += artist;
								if (hasAlbum)
								{
									episode += ", " + album;
								}
								if (hasDate)
								{
									Date theDate = DateParser.parse(date);
									if (theDate != null)
									{
										episode += ", " + DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum)
							{
								episode += album;
								if (hasDate)
								{
									Date theDate = DateParser.parse(date);
									if (theDate != null)
									{
										episode += ", " + DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate)
							{
								Date theDate = DateParser.parse(date);
								if (theDate != null)
								{
									episode += DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							episode += ")";
						}
						episode += " ";
						episode += audioItem.uri;
						textToShare = episode;
					}
					// Whenever a playlist exists, the built text replaces the window title, even
					// when it is still "" because no item was found.
					activityTitle = textToShare;
				}
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The text is wrapped in the listening_to string and offered through a plain-text
				// ACTION_SEND chooser.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));
				startActivity(intent);
				return true;
			case R.id.rewind:
				// Works only while the service holds this playlist. It seeks to 0 and clears the
				// saved progress of the playlist's current item, which may differ from the shown
				// one. The seek bar is reset only if the shown track is the one in the service.
				if (isPlaylistActive())
				{
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							audioCacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.stop:
				// Stop is sent as a STOP intent to the service, not as a call on the binding.
				if (isPlaylistActive())
				{
					Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case R.id.goto_current_track:
				// Jumps to the playlist's current track. Otherwise a toast explains whether the
				// playlist or the current track is missing.
				int messageId = 0;
				if (playlist != null)
				{
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1)
					{
						showTrack(currentIndex);
						return true;
					} else
					{
						messageId = R.string.no_current_track;
					}
				} else
				{
					messageId = R.string.error_no_playlist;
				}
				Toast.makeText(Podcast_1606852209_687c6d278b_Episode.this, messageId, Toast.LENGTH_LONG).show();
				return true;
			case R.id.preferences:
				// Opens the preferences screen; playMode picks up any change on the next onStart.
				Intent settingsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(settingsIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is built only when both the cache service and the playlist are available;
		// otherwise only the header title is set.
		if (menu == null)
		{
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null && playlist != null)
		{
			AudioItem currentItem = playlist.getItem(trackIndex);
			// Downloadable items that are not cached offer download-and-play (11) and download
			// (12) when allowed, cancel (13) while queued or downloading, stream (14), and pause
			// (16) or stop (17) for the playing track.
			if (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(getCurrentFileUrl()))
			{
				if (downloadEnabled && canDownload(getCurrentFileUrl()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFileUrl()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				String currentUrl = getCurrentFileUrl();
				CacheState state;
				boolean canStream = false;
				if (audioCacheService != null)
				{
					state = audioCacheService.getStatus(currentUrl);
					// Stream is offered only when the cache reports none of STREAMING,
					// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED for the URL.
					if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED)
					{
						canStream = true;
					}
				}
				if (canStream)
				{
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else
			{
				if (audioService == null)
				{
					// With no service, isPlayingCurrentTrack is false, so this condition is true
					// and play is always added.
					if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				} else
				{
					if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}
			// Rewind (18) appears only when the seek bar is past 0; delete (19) appears only for a
			// cached copy.
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentFileUrl()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Adds an item unless one with that id already exists, so a repeated add cannot duplicate it.
	 * Every item uses group 0 and order 0.
	 */
	static private void addMenuItem(ContextMenu menu, int id, int labelId)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(0, id, 0, labelId);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		PlayerType playType;
		switch (item.getItemId())
		{
			// Play (15) uses the preferred mode. Stream (14) forces STREAM, which makes
			// playWithMode stream an uncached download instead of downloading it.
			case 15:
				playType = playMode;
				playWithMode(playType);
				getActivityTitleForAnalytics();
				return true;
			case 14:
				playType = PlayerType.STREAM;
				playWithMode(playType);
				getActivityTitleForAnalytics();
				return true;
			case 11:
				// Download-and-play builds a PendingIntent that reopens playback of this track,
				// using a fresh request code from RequestCodes.next(). Because the code differs
				// each time, earlier PendingIntents are not reused or overwritten.
				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null)
					{
						final int requestId = RequestCodes.next();
						PendingIntent launchIntent = Podcast_1606852209_687c6d278b.buildPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestId);
						if (audioCacheService != null)
						{
							// With the service bound, the PendingIntent goes to startDownload.
							// Otherwise it travels as AUTOPLAY_INTENT next to an AUTOPLAY extra of
							// true.
							audioCacheService.startDownload(getCurrentFileUrl(), false, true, launchIntent);
						} else
						{
							Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
							intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", launchIntent);
							startService(intent);
						}
						getActivityTitleForAnalytics();
					}
				}
				return true;
			case 12:
				if (audioCacheService != null)
				{
					audioCacheService.startDownload(getCurrentFileUrl(), false);
				} else
				{
					Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case 13:
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
			case 16:
				// Pause only applies when the shown track is the one loaded in the service.
				if (isPlayingCurrentTrack())
				{
					pausePlayback();
				}
				return true;
			case 17:
				if (isPlaylistActive())
				{
					Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case 18:
				// Same steps as the rewind option in onOptionsItemSelected.
				if (isPlaylistActive())
				{
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							audioCacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case 19:
				if (audioCacheService != null)
				{
					audioCacheService.deleteCache(getCurrentFileUrl());
				} else
				{
					Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;
		}
		// Ids that are not handled above go to the base class.
		return super.onContextItemSelected(item);
	}

	/**
	 * Created with the activity so onCreate can attach them; updatePlayPauseButtons switches the
	 * container's click between the two.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Uses the preferred player type, the same as the context menu's play entry.
			playWithMode(playMode);
			getActivityTitleForAnalytics();
		}
	}

	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			pausePlayback();
		}
	}

	/**
	 * With no cache service this is always false. Otherwise it is true unless the URL is QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING; for example, STREAMING or PAUSED still allow a download.
	 */
	private boolean canDownload(String url)
	{
		if (audioCacheService == null)
		{
			return false;
		}
		CacheState state = audioCacheService.getStatus(url);
		if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING)
		{
			return true;
		}
		return false;
	}

	/**
	 * True only for DOWNLOADING; updateDownloadMenuItems uses it for the cancel item.
	 */
	private boolean isDownloading(String url)
	{
		if (audioCacheService == null)
		{
			return false;
		}
		CacheState state = audioCacheService.getStatus(url);
		if (state == CacheState.DOWNLOADING)
		{
			return true;
		}
		return false;
	}

	/**
	 * True for QUEUED or DOWNLOADING; the options and context menus use it for cancel.
	 */
	private boolean isQueuedOrDownloading(String url)
	{
		if (audioCacheService == null)
		{
			return false;
		}
		CacheState state = audioCacheService.getStatus(url);
		if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING)
		{
			return true;
		}
		return false;
	}

	private void playWithMode(PlayerType playMode)
	{
		// An invalid index, or no playlist, does nothing and shows no message.
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			// Hands the service this playlist before any PLAY intent, so that TRACK_INDEX refers
			// to it. When no service is bound, the intent is sent alone.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setActive(true);
			}
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null)
			{
				// Local or already downloaded items and live streams play at once, starting from the
				// seek bar position. That position is also stored as the item's progress.
				if (currentItem.isLocalFile() || currentItem.isAsset() || currentItem.isLiveStream())
				{
					// The PLAY intent carries the track index, player type 2 and the seek bar
					// position as SEEK_TO, so playback resumes where the bar stands.
					Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					int progress = getSeekProgress();
					intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
					if (audioCacheService != null)
					{
						audioCacheService.setProgress(currentItem.uri, progress);
					}
					setStatusText(CacheState.PLAYING);

					startAudioService(intent);
				} else if (!currentItem.isLiveStream() && currentItem.isDownloadable())
				{
					if (audioCacheService != null)
					{
						// A cached copy is played at once. The status reads PLAYING unless the
						// service's current item is this file and the service reports that it is
						// streaming.
						if (audioCacheService.isCached(currentItem.uri))
						{
							Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
							int progress = getSeekProgress();
							intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
							audioCacheService.setProgress(currentItem.uri, progress);

							CacheState status = CacheState.PLAYING;
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri))
							{
								if (audioService.isStreaming())
								{
									status = CacheState.STREAMING;
								}
							}
							setStatusText(status);

							startAudioService(intent);
						} else
						{
							// Uncached in STREAM mode: playback starts over the network. The
							// status reads STREAMING unless the service is already playing a
							// cached copy of this file.
							if (playMode == PlayerType.STREAM)
							{
								Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
								int progress = getSeekProgress();
								intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
								audioCacheService.setProgress(currentItem.uri, progress);

								CacheState status = CacheState.STREAMING;
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri))
								{
									if (audioService.isPlayingCachedFile())
									{
										status = CacheState.PLAYING;
									}
								}
								setStatusText(status);

								startAudioService(intent);
							} else if (canDownload(currentItem.uri))
							{
								String downloadUrl = currentItem.uri;
								// An empty or null URL is skipped without a message.
								if (downloadUrl != null && downloadUrl.length() > 0)
								{
									// Storage is checked before the download; if the service
									// refuses to start it, a toast is shown.
									boolean mounted = StorageUtils.isStorageAvailable();
									if (mounted)
									{
										audioCacheService.setProgress(currentItem.uri, getSeekProgress());
										if (!audioCacheService.startDownload(downloadUrl, true))
										{
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else
									{
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else
					{
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private int getSeekProgress()
	{
		// Returns 0 when no seek bar can be found, so playback then starts from the beginning.
		if (getSeekBar() != null)
		{
			return seekBar.getProgress();
		}
		return 0;
	}

	private void startAudioService(Intent intent)
	{
		// The service is started before it is bound, so playback keeps running after this screen
		// unbinds. When already connected, only the seek bar is refreshed.
		startService(intent);
		if (!audioConnected)
		{
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else
		{
			setupSeekBar();
		}
	}

	private boolean isPlaylistActive()
	{
		// True when the service holds this playlist, whichever track it is on.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isCurrentTrack()
	{
		// Compares against the playlist's own current index, not against the service.
		if (playlist != null && playlist.getCurrentIndex() == trackIndex)
		{
			return true;
		}
		return false;
	}

	private boolean isPlayingCurrentTrack()
	{
		// Stricter than isPlaylistActive: the service must hold this playlist and its current
		// index must equal the shown track.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
		{
			return true;
		}
		return false;
	}

	private void pausePlayback()
	{
		if (audioService != null && playlist != null)
		{
			// Marks the cache entry PAUSED before sending PAUSE, so the cached status matches even
			// before the service broadcasts.
			boolean currentSong = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			if (currentSong)
			{
				if (audioCacheService != null)
				{
					audioCacheService.setStatus(getCurrentFileUrl(), CacheState.PAUSED);
				}
				Intent pauseIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(pauseIntent);
			}
		}
	}

	private void showTrack(int index)
	{
		// With no playlist, or no item at index, trackIndex and the screen stay unchanged.
		if (playlist == null)
		{
			return;
		}
		AudioItem currentItem = playlist.getItem(index);
		if (currentItem == null)
		{
			return;
		}
		// The field is set before any drawing because the helpers called below read it through
		// getCurrentFileUrl.
		trackIndex = index;
		String episodeTitle = currentItem.title;
		String episodeDesc = currentItem.description;
		String episodeDate = "";
		// A parsable date becomes a relative span at minute resolution with abbreviations, for
		// example "3 hr. ago". An unparsable date is shown as stored.
		if (currentItem.date != null && currentItem.date.length() > 0)
		{
			Date date = DateParser.parse(currentItem.date);
			Date now = new Date();
			if (date != null)
			{
				episodeDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else
			{
				episodeDate = currentItem.date;
			}
		}
		TextView titleText = findViewById(R.id.title_text);
		if (titleText != null)
		{
			titleText.setText(episodeTitle);
		}
		TextView trackText = findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null)
		{
			// The count is shown 1-based: trackIndex 0 in a 10-item playlist shows 1 of 10.
			String index_Y = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null)
			{
				trackText.setText(index_Y);
				trackText.setVisibility(View.VISIBLE);
			}
		} else
		{
			if (trackText != null)
			{
				trackText.setVisibility(View.GONE);
			}
		}
		TextView dateText = findViewById(R.id.date_text);
		// An empty date hides the date row.
		if (episodeDate == null || episodeDate.length() <= 0)
		{
			if (dateText != null)
			{
				dateText.setVisibility(View.GONE);
			}
		} else
		{
			if (dateText != null)
			{
				dateText.setText(episodeDate);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		TextView descText = findViewById(R.id.description_text);
		if (descText != null)
		{
			// A null description shows the no_description string; an empty one is shown as it is.
			if (episodeDesc == null)
			{
				descText.setText(getString(R.string.no_description));
			} else
			{
				descText.setText(episodeDesc);
			}
		}
		boolean hasArtist = false;
		TextView artistHeader = findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = findViewById(R.id.artist_text);
		if (hasArtist)
		{
			if (artistHeader != null)
			{
				artistHeader.setVisibility(View.VISIBLE);
			}
			if (artistLine != null)
			{
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistText != null)
			{
				artistText.setText("");
				artistText.setVisibility(View.VISIBLE);
			}
		} else
		{
			if (artistHeader != null)
			{
				artistHeader.setVisibility(View.GONE);
			}
			if (artistLine != null)
			{
				artistLine.setVisibility(View.GONE);
			}
			if (artistText != null)
			{
				artistText.setVisibility(View.GONE);
			}
		}
		// The status text follows the cache state; the download bar stays visible only while the
		// URL is DOWNLOADING.
		refreshCacheStatus(currentItem.uri);
		if (getCacheStatus(currentItem.uri) != CacheState.DOWNLOADING)
		{
			hideDownloadProgress();
		}
		// The seek bar max is the duration times 1000, so 1800 gives 1800000. Durations above
		// 2147483 overflow the int product, and a duration of 0 leaves the max unchanged.
		if (currentItem.duration > 0)
		{
			setTotalTime(TimeFormatter.formatDuration(currentItem.duration));
			if (getSeekBar() != null)
			{
				seekBar.setMax(currentItem.duration * 1000);
			}
		}
		// The saved position is restored after the max is changed; the service sync below may
		// then override both.
		restoreSeekPosition(currentItem.uri);
		// Menu state and then the service state are refreshed last, so a playing service can
		// overwrite the seek bar and status set above.
		updateGotoItemVisibility();
		updateDownloadMenuItems();
		syncWithService();
		getActivityTitleForAnalytics();
		new StringBuilder("Podcast (").append(ThemeHelper.getTitle(this, titleId)).append(")");
	}

	private void updateDownloadMenuItems()
	{
		// The options menu is rebuilt only when some item's visibility actually changed, because
		// download progress broadcasts call this method repeatedly.
		boolean dirty = false;
		if (audioCacheService != null && playlist != null)
		{
			String currentUrl = getCurrentFileUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean downloadable = currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(currentUrl);
			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				boolean newValue = downloadable && canDownload(currentUrl);
				if (visible != newValue)
				{
					downloadItem.setVisible(newValue);
					dirty = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				// Cancel is tested against DOWNLOADING only here, whereas onPrepareOptionsMenu
				// also accepts QUEUED.
				boolean newValue = downloadable && isDownloading(currentUrl);
				if (visible != newValue)
				{
					cancelDownloadItem.setVisible(newValue);
					dirty = true;
				}
			}
			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				boolean newValue = currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(currentUrl);
				if (visible != newValue)
				{
					deleteItem.setVisible(newValue);
					dirty = true;
				}
			}
		} else
		{
			// Without a cache service or playlist, any visible download item is hidden.
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				dirty = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
		if (dirty)
		{
			supportInvalidateOptionsMenu();
		}
	}

	private String getCurrentFileUrl()
	{
		// Returns "" when nothing is shown. isCurrentFile rejects an empty string, so broadcasts
		// never match in that case.
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				return item.uri;
			}
		}
		return "";
	}

	private void syncWithService()
	{
		// Applies the same state handling as the STATE_CHANGED broadcast, but reads the state from
		// the bound service.
		if (isPlayingCurrentTrack())
		{
			updatePlayPauseButtons(audioService.isPlaying());
			AudioService.PlaybackState state = audioService.getPlaybackState();
			CacheState status = CacheState.PLAYING;
			if (state == AudioService.PlaybackState.Playing)
			{
				setupSeekBar();
				startBlinking();
				status = resolveCacheStatus(getCurrentFileUrl(), CacheState.PLAYING);
			} else if (state == AudioService.PlaybackState.Paused)
			{
				stopBlinking();
				status = CacheState.PAUSED;
			} else if (state == AudioService.PlaybackState.Stopped)
			{
				resetProgress();
				startBlinking();
				status = resolveCacheStatus(getCurrentFileUrl(), CacheState.STOPPED);
			} else
			{
				// Preparing shows "buffering" for an uncached download. That state and any other
				// returns before setStatusText, so the earlier status text stays.
				if (state == AudioService.PlaybackState.Preparing)
				{
					startBlinking();
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null && item.isDownloadable())
						{
							boolean cached = audioCacheService != null && audioCacheService.isCached(item.uri);
							if (!cached)
							{
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}
				return;
			}
			setStatusText(status);
		} else if (audioService != null)
		{
			updatePlayPauseButtons(false);
			startBlinking();
		}
	}

	private void setStatusText(CacheState state)
	{
		if (statusText == null)
		{
			statusText = findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			// STOPPED and READY clear the status text; every other state shows its label.
			if (state == CacheState.STOPPED || state == CacheState.READY)
			{
				statusText.setText("");
			} else
			{
				statusText.setText(state.getLabel(this));
			}
		}
	}

	private void setStatusMessage(String message)
	{
		if (statusText == null)
		{
			statusText = findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(message);
		}
	}

	private void restoreSeekPosition(String url)
	{
		if (audioCacheService != null)
		{
			int progress = audioCacheService.getProgress(url);
			// Only a positive saved position is applied, so 0 never overwrites the bar.
			if (progress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatTime(progress));
			}
		}
	}

	private void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private void setupSeekBar()
	{
		// Always looks the seek bar up again, because onStop nulls the reference. Nothing else
		// happens until the audio service is bound.
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean currentSong = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			// For the prepared current track, the max, position and total time come from the
			// service, and the once-a-second loop restarts if it is playing.
			if (audioService.isPrepared() && currentSong)
			{
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				} else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				setTotalTime(duration > 0 ? TimeFormatter.formatTime(duration) : "0:00");
				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
				}
			} else
			{
				// For any other track, the bar shows the progress saved in the cache, or 0.
				AudioItem audioItem = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && audioItem != null)
				{
					int progress = audioCacheService.getProgress(audioItem.uri);
					if (progress > 0)
					{
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatTime(progress));
					} else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else
				{
					seekBar.setProgress(0);
				}
			}
			SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// A user drag seeks the service only when it holds this track. The label and
					// saved progress update in any case, so a later play starts from the dragged
					// position through getSeekProgress.
					if (fromUser && audioService != null)
					{
						boolean correctSong = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (correctSong)
						{
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.formatTime(progress));
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(getCurrentFileUrl(), progress);
						}
					}
				}
			};
			seekBar.setOnSeekBarChangeListener(changeListener);
			// Shows pause only while the service is playing this track.
			updatePlayPauseButtons(audioService.isPlaying() && currentSong);
		}
	}

	private void stopBlinking()
	{
		if (blinker != null)
		{
			blinker.stop();
		}
	}

	private void startBlinking()
	{
		// Does nothing until the current-time label has been looked up; the label is made visible
		// at the start of blinking.
		if (blinker != null && currentTimeText != null)
		{
			blinker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	private void setCurrentTime(String time)
	{
		if (currentTimeText == null)
		{
			currentTimeText = findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(time);
		}
	}

	private void setTotalTime(String time)
	{
		if (totalTimeText == null)
		{
			totalTimeText = findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(time);
		}
	}

	private void updatePlayPauseButtons(boolean showPause)
	{
		if (playButton == null)
		{
			playButton = findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = findViewById(R.id.pause);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			// Taps anywhere on the container go to whichever action matches the visible button.
			buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
		{
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	private void updateGotoItemVisibility()
	{
		if (gotoCurrentItem != null)
		{
			boolean wasVisible = gotoCurrentItem.isVisible();
			boolean visible = false;
			if (audioService != null && trackIndex != -1)
			{
				// Shown when the service holds this playlist and the playlist's current index is
				// not the shown track.
				visible = isPlaylistActive() && !isCurrentTrack();
			}
			if (wasVisible != visible)
			{
				gotoCurrentItem.setVisible(visible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private boolean isCurrentFile(String url)
	{
		// A null or empty URL never counts as the current file.
		return url != null && url.length() > 0 && url.equals(getCurrentFileUrl());
	}

	private CacheState getCacheStatus(String url)
	{
		// NONE when no cache service is bound.
		CacheState state = CacheState.NONE;
		if (audioCacheService != null)
		{
			state = audioCacheService.getStatus(url);
		}
		return state;
	}

	private CacheState resolveCacheStatus(String url, CacheState defaultState)
	{
		// Falls back to defaultState only when the cache has no record (NONE) for the URL.
		CacheState realState = getCacheStatus(url);
		if (realState == CacheState.NONE)
		{
			return defaultState;
		} else
		{
			return realState;
		}
	}

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Called when the service goes away without an unbind; audioBindPending keeps its
			// value.
			audioConnected = false;
			audioService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The binder exposes the service through serviceReference. If that yields null, the
			// connection is not marked as connected.
			audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
			if (audioService == null)
			{
				return;
			}
			audioConnected = true;
			setupSeekBar();
			if (playlist != null)
			{
				Playlist serviceList = audioService.getPlaylist();
				// Decides which playlist instance both sides use. An empty service list takes
				// ours; the same list makes us adopt the service's instance so indices and state
				// agree; an idle service takes ours. A service busy with another list is left
				// alone.
				if (serviceList == null || serviceList.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else
				{
					if (playlist.isSamePlaylist(serviceList))
					{
						playlist = serviceList;
					} else if (serviceList.playbackState != PlaybackState.Preparing && serviceList.playbackState != PlaybackState.Playing && serviceList.playbackState != PlaybackState.Paused)
					{
						// the service's playlist is idle, so it takes ours
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				supportInvalidateOptionsMenu();
				if (audioService != null)
				{
					// If the shown track is paused in the service, blinking stops so the time
					// shows steadily.
					if (playlist.getCurrentIndex() == trackIndex)
					{
						if (audioService.state == AudioService.PlaybackState.Paused)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
							{
								stopBlinking();
							}
						}
					}
				}
			} else
			{
				// Without a playlist yet, this screen adopts the service's list and shows its
				// current track. This needs player type 2 and a list that names this class as its
				// detail screen or whose ownerName is part of the class name.
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() > 0 && audioService.getPlayerType() == 2)
				{
					String className = Podcast_1606852209_687c6d278b_Episode.this.getClass().getName();
					if (className.equals(serviceList.detailActivityClassName) || className.contains(serviceList.ownerName))
					{
						playlist = serviceList;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheConnected = false;
			audioCacheService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// Marked connected even before the reference is checked. The two cache file names
			// selected below are the ones the LOADED broadcast is matched against.
			audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
			cacheConnected = true;
			if (audioCacheService != null)
			{
				audioCacheService.selectFile("audio_cache.dat");
				audioCacheService.preload("Podcast_1606852209_687c6d278b_cache.dat");
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						refreshCacheStatus(audioItem.uri);
						// The saved position is restored only when the service is not on this
						// track, because the service's live position takes precedence.
						boolean currentSong = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (!currentSong)
						{
							restoreSeekPosition(audioItem.uri);
						}
					}
					// Menu items are refreshed once the cache can answer status queries.
					updateDownloadMenuItems();
				}
			}
		}
	};

	private void refreshCacheStatus(String currentUrl)
	{
		CacheState state;
		if (audioCacheService != null)
		{
			// Does nothing without a bound cache service.
			state = audioCacheService.getStatus(currentUrl);
			setStatusText(state);
		}
	}

	private void hideDownloadProgress()
	{
		// The progress bar is looked up lazily and hidden when found.
		if (downloadProgress == null)
		{
			downloadProgress = findViewById(R.id.download_progress);
		}
		if (downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action))
			{
				// The STATE extra must name a PlaybackState constant, because Enum.valueOf throws
				// for any other value.
				String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
				boolean correctSong = false;
				// The broadcast counts only for player type 2, when the shown track is the
				// playlist's current one and the broadcast item matches that current item.
				if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem()))
				{
					correctSong = true;
				}
				if (correctSong)
				{
					PlaybackState playbackState = Enum.valueOf(PlaybackState.class, state);
					updatePlayPauseButtons(playbackState == PlaybackState.Playing);
					CacheState status = CacheState.PLAYING;
					if (playbackState == PlaybackState.Playing)
					{
						setupSeekBar();
						startBlinking();
						status = resolveCacheStatus(getCurrentFileUrl(), CacheState.PLAYING);
					} else if (playbackState == PlaybackState.Paused)
					{
						stopBlinking();
						status = CacheState.PAUSED;
					} else if (playbackState == PlaybackState.Stopped)
					{
						resetProgress();
						startBlinking();
						status = resolveCacheStatus(getCurrentFileUrl(), CacheState.STOPPED);
					} else
					{
						if (playbackState == PlaybackState.Preparing)
						{
							startBlinking();
							if (playlist != null)
							{
								AudioItem item = playlist.getItem(trackIndex);
								if (item != null && item.isDownloadable())
								{
									boolean cached = audioCacheService != null && audioCacheService.isCached(item.uri);
									if (!cached)
									{
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}
						return;
					}
					setStatusText(status);

					// Converts the same extra again; the go-to item is refreshed on Playing only,
					// since Preparing and other states have already returned.
					if (Enum.valueOf(PlaybackState.class, state) == PlaybackState.Playing)
					{
						updateGotoItemVisibility();
					}
				} else
				{
					// A state change for another track resets this screen's progress and shows
					// play.
					resetProgress();
					updatePlayPauseButtons(false);
					startBlinking();
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action))
			{
				String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				// Positions for the shown file move the seek bar and are saved in the cache as its
				// progress.
				if (isCurrentFile(file))
				{
					int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}
					if (audioCacheService != null)
					{
						audioCacheService.setProgress(file, position);
					}
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// ignored on this screen
			} else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action))
			{
				// The index defaults to -1 when the extra is missing.
				int index = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
				// Re-rendering is skipped when the service reports the track already on screen, or
				// when the service is playing a different playlist.
				if (index != trackIndex && isPlaylistActive())
				{
					showTrack(index);
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action))
			{
				// Errors are shown only while the audio service is bound.
				if (audioService != null)
				{
					setStatusText(CacheState.ERROR);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action))
			{
				String cacheFilename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				if (cacheFilename != null)
				{
					// Refreshes the menu only for the two cache files this screen selects.
					if (cacheFilename.equals("audio_cache.dat") || cacheFilename.equals("Podcast_1606852209_687c6d278b_cache.dat"))
					{
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				// Each branch below acts only when FROM_URI is non-empty and equals the shown
				// file's URL.
				if (url != null && url.length() > 0)
				{
					String item = getCurrentFileUrl();
					if (url.equals(item))
					{
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					String item = getCurrentFileUrl();
					if (url.equals(item))
					{
						// A finished or already cached download hides the bar, updates the menu
						// and shows DOWNLOADED.
						hideDownloadProgress();
						updateDownloadMenuItems();
						setStatusText(CacheState.DOWNLOADED);
						if (url != null && audioCacheService != null && playlist != null)
						{
							// -1 marks "no audio service on this track". With one, its current
							// position is saved together with the DOWNLOADED status; without one, only
							// the status changes.
							int position = -1;
							if (isPlayingCurrentTrack())
							{
								position = audioService.getPosition();
							}
							if (position != -1)
							{
								audioCacheService.setProgressWithStatus(url, position, CacheState.DOWNLOADED);
							} else
							{
								audioCacheService.setStatus(url, CacheState.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					String item = getCurrentFileUrl();
					if (url.equals(item))
					{
						// The deleted message stays for 4500 ms. The delayed task then restores
						// the playing or paused status, or the cache state, and refreshes the
						// menu; it checks the services for null because it may run after onStop.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (handler != null)
						{
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if (audioService != null)
									{
										if (audioService.isPlaying())
										{
											setStatusText(CacheState.PLAYING);
										} else if (audioService.isPaused())
										{
											setStatusText(CacheState.PAUSED);
										} else if (audioCacheService != null)
										{
											setStatusText(audioCacheService.getStatus(getCurrentFileUrl()));
										}
									} else if (audioCacheService != null)
									{
										setStatusText(audioCacheService.getStatus(getCurrentFileUrl()));
									}
									updateDownloadMenuItems();
								}
							}, 4500);
						}
						Toast.makeText(Podcast_1606852209_687c6d278b_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					String item = getCurrentFileUrl();
					if (url.equals(item))
					{
						// A cancelled cache download shows CANCELLED and re-enables the download
						// menu items.
						setStatusText(CacheState.CANCELLED);
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					String item = getCurrentFileUrl();
					if (url.equals(item))
					{
						// A non-empty error message is shown through the error_message format;
						// otherwise the generic ERROR label is shown.
						String msg = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
						if (msg != null && msg.length() > 0)
						{
							setStatusMessage(context.getString(R.string.error_message, msg));
						} else
						{
							setStatusText(CacheState.ERROR);
						}
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String file = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (file != null && file.length() > 0)
				{
					if (file.equals(getCurrentFileUrl()))
					{
						String status = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
						if (status != null)
						{
							// STATUS must name a CacheState constant, because Enum.valueOf throws
							// for any other value.
							CacheState state = Enum.valueOf(CacheState.class, status);
							setStatusText(state);
							updateDownloadMenuItems();
						}
					}
				}
			}
		}
	}

	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					String item = getCurrentFileUrl();
					if (url.equals(item))
					{
						// Byte counts default to 0. A total of 0 is treated as unknown, so only
						// the byte count is shown and the bar is not touched.
						long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
						long expected = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);
						if (expected > 0)
						{
							setStatusMessage(TimeFormatter.formatProgress(context, progress, expected, context.getString(R.string.downloading_x_of_y_bytesize)));
							// Both longs are converted through toProgressValue for the int-based
							// ProgressBar. The bar hides once progress reaches the total; for
							// example, 5 MB of 20 MB keeps it visible.
							int prog = TimeFormatter.toProgressValue(progress);
							int exp = TimeFormatter.toProgressValue(expected);
							if (downloadProgress == null)
							{
								downloadProgress = findViewById(R.id.download_progress);
							}
							if (downloadProgress != null)
							{
								downloadProgress.setMax(exp);
								downloadProgress.setProgress(prog);
								downloadProgress.setVisibility(prog < exp ? View.VISIBLE : View.GONE);
							}
						} else
						{
							setStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
						}
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					String item = getCurrentFileUrl();
					if (url.equals(item))
					{
						// A cancelled or failed download also hides the bar, unlike the cache
						// service's matching broadcasts.
						setStatusText(CacheState.CANCELLED);
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					String item = getCurrentFileUrl();
					if (url.equals(item))
					{
						String msg = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
						if (msg != null && msg.length() > 0)
						{
							setStatusMessage(context.getString(R.string.error_message, msg));
						} else
						{
							setStatusText(CacheState.ERROR);
						}
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			}
		}
	}

	private void applyAccentColor(int rgb)
	{
		// Color.WHITE stands for "use the theme": the toolbar theme's text colour is used if the
		// attribute resolves. If it does not, the previous accent stays, which is initially
		// 0xDFFFFFFF.
		if (rgb == Color.WHITE)
		{
			int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				int colorRes = ThemeUtils.getToolbarTextColor(this, toolbarTheme);
				int themeColor = colorRes;
				accentColor = themeColor;
			}
		} else
		{
			accentColor = rgb;
		}
		// SRC_IN tints the icons to the accent colour and keeps their shapes; these locals shadow
		// the fields, so no field reference is set here.
		ImageView playImage = findViewById(R.id.play);
		if (playImage != null)
		{
			playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = findViewById(R.id.pause);
		if (pauseImage != null)
		{
			pauseImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView currentTimeText = findViewById(R.id.time_current);
		if (currentTimeText != null)
		{
			currentTimeText.setTextColor(accentColor);
		}
		TextView statusText = findViewById(R.id.status_text);
		if (statusText != null)
		{
			statusText.setTextColor(accentColor);
		}
		TextView totalTimeText = findViewById(R.id.time_total);
		if (totalTimeText != null)
		{
			totalTimeText.setTextColor(accentColor);
		}
		TextView trackText = findViewById(R.id.track_text);
		if (trackText != null)
		{
			trackText.setTextColor(accentColor);
		}
		TextView dateText = findViewById(R.id.date_text);
		if (dateText != null)
		{
			dateText.setTextColor(accentColor);
		}
	}
}
