/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel or delete it. In onStart the screen binds to AudioService for playback
 * and to AudioCacheService for download state and saved positions, and registers three local
 * broadcast receivers. onStop releases both bindings and all three receivers. Broadcasts from the
 * services drive the status text, the play/pause buttons, the seek bar and which menu items are
 * visible. User actions go to a bound service directly, or as startService intents when the cache
 * service is not bound. trackIndex ties it together: it selects the shown item, is compared with
 * the service's current index to decide whether live playback belongs to this episode, and
 * survives recreation through the saved state.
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
 * Detail screen for a single episode. View and menu-item fields are looked up lazily and may be
 * null. The two service references are non-null only between onServiceConnected and either onStop
 * or a disconnection, so every use checks them first.
 */
public class Podcast_1606851283_250f329f0f_Episode extends MivorioActivity {

	// Context menu item ids
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * -1 means not yet resolved. onCreate fills it once from ThemeHelper, and showTrack passes it
	 * to ThemeHelper.getTitle.
	 */
	int titleId = -1;

	/**
	 * Created along with the activity on the main thread, so its posted runnables run there. It is
	 * used for the delayed status restore after a cached file is deleted.
	 */
	final private Handler handler = new Handler();

	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;

	private AudioService audioService;
	private AudioCacheService audioCacheService;

	/**
	 * Default until onStart reads the preference. The play button and MENU_PLAY pass it to
	 * playTrack.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * The bound flags become true only in onServiceConnected. The requested flags are set just
	 * before bindService, so a second onStart while a connection is still pending does not bind
	 * again. onStop clears both pairs together.
	 */
	private boolean audioServiceBound;
	private boolean cacheServiceBound;
	private boolean cacheServiceBindRequested;
	private boolean serviceBindRequested;
	private Playlist playlist;
	/**
	 * -1 means no episode is shown. showTrack changes it only to an index whose item exists.
	 */
	private int trackIndex = -1;

	private TextView statusText;
	private TextView currentTimeText;
	private TextView totalTimeText;

	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Captured in onCreateOptionsMenu and null until the menu is first built, which is why every
	 * user checks for null.
	 */
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	private MenuItem goToTrackItem;

	private SeekBar seekBar;
	private ProgressBar downloadProgress;

	/**
	 * When true, the share item is forced onto the toolbar with a share icon; when false it is
	 * removed from the menu.
	 */
	private boolean showShareOption = true;
	/**
	 * Phase of the blink. Each BlinkTimer tick applies it to the time text and then flips it.
	 */
	private boolean statusTextVisible;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Tint for the control icons and text views. applyToolbarColor replaces it once a theme or
	 * swatch colour is known.
	 */
	private int statusColor = 0xDFFFFFFF;
	private int toolbarColor;

	/**
	 * Constant gate checked in onPrepareOptionsMenu and onCreateContextMenu; with false, no
	 * download entries would be offered.
	 */
	private static final boolean downloadEnabled = true;

	@Override
	public String[] getParentClassNamesArray() {
		// Parent class names come from a string-array resource rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	@Override
	protected boolean isDetailActivity() {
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
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606851283_250f329f0f_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected void onToolbarSwatchReady(int bgColor, int textColor) {
		// -1 means no swatch background colour. The control and header backgrounds then keep their
		// layout colours, and only the text tint is updated.
		if (bgColor != -1) {
			toolbarColor = bgColor;
			LinearLayout musicControls = findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}

			LinearLayout episodeHeader = findViewById(R.id.episode_header);
			if (episodeHeader != null) {
				episodeHeader.setBackgroundColor(toolbarColor);
			}
		}

		// textColor is passed through unchanged, so -1 falls back to the theme's contrast colour.
		applyToolbarColor(textColor);
	}

	/**
	 * Sets statusColor, then tints the play and pause icons and five text views with it. A
	 * textColor of -1 asks for the contrast colour of the toolbar theme. If that theme attribute
	 * resolves to 0, statusColor keeps its previous value. onCreate calls this with -1 before any
	 * swatch exists.
	 */
	private void applyToolbarColor(int textColor) {
		if (textColor == -1) {
			final int toolbarThemeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				textColor = ThemeUtils.getContrastColor(ThemeUtils.getToolbarColor(this, toolbarThemeId));
				statusColor = textColor;
			}
		}
		else {
			statusColor = textColor;
		}

		ImageView play = findViewById(R.id.play);
		if (play != null) {
			// SRC_IN paints the colour only where the icon has alpha, so the shape is kept and
			// only its colour changes.
			play.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
		}

		TextView timeCurrent = findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(statusColor);
		}

		TextView statusText = findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(statusColor);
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

	/**
	 * Caches the seek bar lazily. onStop and refreshSeekBar overwrite the field, so the next call
	 * may look it up again.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Set default title for activity
		setToolbarTitle(R.string.Podcast_1606851283_250f329f0f_activity_title);

		// Inflates episode_controls into the stub. NO_ID keeps the id declared in the inflated
		// layout instead of overriding it.
		ViewStub controls = findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.episode_controls);
			controls.setInflatedId(View.NO_ID);
			if (controls.inflate() == null) {
				controls.setVisibility(View.GONE);
			}
		}

		// Registering the buttons for a context menu makes a long press open onCreateContextMenu,
		// while a tap goes to the click listeners.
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

		// Resolved once per instance from a fixed class-name string.
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606851283_250f329f0f");
		}

		// Restores the index written in onSaveInstanceState. When no playlist is loaded yet,
		// onStart shows this index instead.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt(SaveState.TRACK);
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		// Takes TRACK_INDEX from the launching intent together with the playlist manager's current
		// playlist. showTrack ignores -1 or any index without an item.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				Playlist newPlaylist = Podcast_1606851283_250f329f0f_PlaylistManager.getCurrentPlaylist();
				playlist = newPlaylist;
				showTrack(index);
			}
		}

		final View ad = findViewById(R.id.contentAdLayout);
		AdManager.refresh();

		// So that the volume change buttons control the audio volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 selects the theme colour until onToolbarSwatchReady supplies a swatch.
		applyToolbarColor(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		final View ad = findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps the existing playlist when the manager has none. Leaves the shown track unchanged when
	 * the new intent carries no TRACK_INDEX extra.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// remember that this new intent so that we can find it later.
			setIntent(intent);

			final Playlist newPlaylist = Podcast_1606851283_250f329f0f_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack(index);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// References are kept so updateMenuItems and updateGoToTrackItem can change visibility
		// later without a full rebuild. onPrepareOptionsMenu sets their state each time the menu
		// is shown.
		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);

		if (showShareOption) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.share: {
				// Without a playlist, the shared text is the activity title. With a playlist,
				// shareText starts empty and is filled only when an item exists at trackIndex.
				String shareText = "";
				String msg = getTitle().toString();
				if (playlist != null) {
					final AudioItem trackNow = playlist.getItem(trackIndex);
					if (trackNow != null) {
						String title = trackNow.title;
						final String artist = trackNow.artist;
						final String album = trackNow.album;
						String pubDate = trackNow.date;
						final boolean hasArtist = artist != null && artist.length() > 0;
						final boolean hasAlbum = album != null && album.length() > 0;
						final boolean hasPubDate = pubDate != null && pubDate.length() > 0;

						// Details go in parentheses, comma-separated, in the order artist, album,
						// date. A date that fails to parse is dropped. Example: title "Ep 5",
						// artist "Ann", no album and a parseable date give "Ep 5 (Ann, <short
						// date>) " followed by the item uri.
						if (hasArtist || hasAlbum || hasPubDate) {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasPubDate) {
									final Date dt = DateParser.parse(pubDate);
									if (dt != null) {
										title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasAlbum) {
								title += album;
								if (hasPubDate) {
									final Date dt = DateParser.parse(pubDate);
									if (dt != null) {
										title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasPubDate) {
								final Date dt = DateParser.parse(pubDate);
								if (dt != null) {
									title += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							title += ")";
						}
						title += " ";
						shareText = title + trackNow.uri;
					}
					msg = shareText;
				}

				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The composed message is the single format argument of listening_to.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, msg));
				startActivity(intent);
				return true;
			}
			case R.id.goto_current_track: {
				// A toast appears only when there is nothing to jump to: either no playlist, or a
				// playlist whose current index is -1.
				int index = -1;
				int msg = -1;
				if (playlist != null) {
					index = playlist.getCurrentIndex();
					if (index != -1) {
						showTrack(index);
					}
					else {
						msg = R.string.no_current_track;
					}
				}
				else {
					msg = R.string.error_no_playlist;
				}
				if (msg != -1) {
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}
			case R.id.rewind: {
				// isPlaylistActive returning true guarantees audioService is non-null before
				// seekTo.
				if (isPlaylistActive()) {
					audioService.seekTo(0);

					// Update cache so that a resume event after a rewind will start at the beginning
					if (audioCacheService != null && playlist != null) {
						AudioItem currentTrack = playlist.getCurrentItem();
						if (currentTrack != null) {
							audioCacheService.setProgress(currentTrack.uri, 0);
						}
					}

					// The bar is reset only when the service's current track is the shown one.
					// Otherwise the bar shows this episode's own saved position, which the rewind
					// did not change.
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case R.id.stop: {
				if (isPlaylistActive()) {
					// Stop goes to the service as an intent rather than as a direct call on the
					// bound reference.
					intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}

				return true;
			}
			case R.id.download: {
				// A bound cache service is called directly. Otherwise the same request becomes a
				// DOWNLOAD intent with AUTOPLAY false, which also starts the service.
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentFile(), false);
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
					startService(intent);
				}

				return true;
			}
			case R.id.cancel_download: {
				// Cancelling needs the bound service; without it, the selection does nothing.
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}

				return true;
			}
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.deleteCache(getCurrentFile());
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}

				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	// Update the menu item states every time the menu is shown.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go to current track is visible only when the service holds this playlist, that playlist
		// has a current index, and the index differs from the shown one. Example: shown track 2
		// with the service on 5 is visible; the service on 2 is hidden.
		if (goToTrackItem != null) {
			if (playlist != null && audioService != null) {
				final boolean plActive = playlist.isSamePlaylist(audioService.getPlaylist());
				final int playlistIndx = playlist.getCurrentIndex();
				goToTrackItem.setVisible(plActive && playlistIndx != -1 && playlistIndx != trackIndex);
			}
			else {
				goToTrackItem.setVisible(false);
			}
		}

		// cacheable means a downloadable item that is not cached yet. Download needs cacheable
		// plus a status canDownload allows. Cancel needs cacheable plus QUEUED or DOWNLOADING.
		// Delete needs a downloadable item that is already cached.
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			final String fileName = getCurrentFile();
			final AudioItem trackNow = playlist.getItem(trackIndex);
			final boolean cacheable = trackNow != null && trackNow.isDownloadable() && !audioCacheService.isCached(fileName);

			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(cacheable && canDownload(fileName));
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(cacheable && isQueuedOrDownloading(fileName));
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(trackNow != null && trackNow.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
			}
		}
		else {
			// Without the cache service or a playlist, no download state is known, so all three
			// items are hidden.
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		// Cases that end in break fall through to the analytics call and the return true after the
		// switch. The other cases return directly.
		switch (item.getItemId()) {
			case MENU_STREAM: {
				playTrack(PlayerType.STREAM);
				break;
			}
			case MENU_PLAY:
				playTrack(playerType);
				break;
			// Builds a PendingIntent that plays this track once the download completes. The
			// platform treats PendingIntents with equal intents and the same request code as one,
			// so each call takes its request code from RequestCodes.next(). Without a bound cache
			// service, the PendingIntent travels in the AUTOPLAY_INTENT extra. With no item, this
			// returns true without starting anything.
			case MENU_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					final AudioItem trackNow = playlist.getItem(trackIndex);
					if (trackNow != null) {
						int requestCode = RequestCodes.next();
						PendingIntent autoPlayIntent = Podcast_1606851283_250f329f0f.createPlayPendingIntent(this, playlist, trackIndex, trackNow.title, requestCode);
						if (audioCacheService != null) {
							audioCacheService.startDownload(getCurrentFile(), false, true, autoPlayIntent);
						}
						else {
							intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
							intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(intent);
						}
						break;
					}
				}
				return true;
			}
			case MENU_DOWNLOAD: {
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentFile(), false);
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case MENU_CANCEL_DOWNLOAD: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
			}
			// Pause is honoured only when the service is on this playlist and on the shown track.
			case MENU_PAUSE: {
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			}
			case MENU_STOP: {
				if (isPlaylistActive()) {
					intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			case MENU_REWIND: {
				if (isPlaylistActive()) {
					// isPlaylistActive returning true means audioService is non-null here.
					audioService.seekTo(0);

					// Update cache so that a resume event after a rewind will start at the beginning
					if (audioCacheService != null && playlist != null) {
						AudioItem currentTrack = playlist.getCurrentItem();
						if (currentTrack != null) {
							audioCacheService.setProgress(currentTrack.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case MENU_DELETE: {
				if (audioCacheService != null) {
					audioCacheService.deleteCache(getCurrentFile());
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}

		// Reached only from the stream, play and started download-and-play cases.
		getActivityTitleForAnalytics();
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Apart from its header, the menu stays empty unless both the cache service and a playlist
		// are present.
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
			final AudioItem trackNow = playlist.getItem(trackIndex);
			// For a downloadable item not yet cached, the options depend on cache state. Otherwise
			// Play is offered unless this track is already playing.
			final boolean cacheable = trackNow != null && trackNow.isDownloadable() && !audioCacheService.isCached(getCurrentFile());

			if (cacheable) {
				if (downloadEnabled && canDownload(getCurrentFile())) {
					addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				if (canStream(getCurrentFile())) {
					addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
				}
				// isPlayingCurrentTrack is false when audioService is null, so the && keeps these
				// direct service calls from running without a service.
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			}
			else {
				// audioService may be null here, so Play is offered whenever no service is bound.
				if (audioService == null || !(isPlayingCurrentTrack() && audioService.isPlaying())) {
					addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
				}

				if (audioService != null) {
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind reads the displayed progress, so it appears for a saved position above 0 even
			// while the service is on another track. The handler then acts only when the playlist
			// is active.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Adds the item only if its id is not already in the menu, so repeated requests for one id
	 * produce a single entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int stringResId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, stringResId);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the index is saved under SaveState.TRACK. The playlist itself is fetched again from
		// the playlist manager in onStart.
		outState.putInt(SaveState.TRACK, trackIndex);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The manager's playlist is used only when none is held yet, so a playlist adopted from
		// the service in an earlier connection is kept.
		if (playlist == null) {
			playlist = Podcast_1606851283_250f329f0f_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			int index;
			// A known trackIndex wins over the intent's TRACK_INDEX, which matters after
			// recreation and after the service has moved to another track.
			if (trackIndex != -1) {
				index = trackIndex;
				showTrack(index);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}

		// Read on every start, so a change made on the preferences screen applies when the user
		// returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binding uses the same player type 2 that this screen writes everywhere else.
		// BIND_AUTO_CREATE creates the service if needed without starting it.
		if (!audioServiceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is started as well as bound, so it keeps running after onStop unbinds.
		// BIND_IMPORTANT raises its priority while bound.
		if (!cacheServiceBound && !cacheServiceBindRequested) {
			cacheServiceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService != null) {
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.preload("Podcast_1606851283_250f329f0f_cache.dat");
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and nulls the field, so start/stop cycles never register a receiver twice.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceReceiverfilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
			audioServiceReceiverfilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceReceiverfilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
			audioServiceReceiverfilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
			audioServiceReceiverfilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
			audioServiceReceiverfilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceReceiverfilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter fileDownloaderReceiverfilter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderReceiverfilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
			fileDownloaderReceiverfilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
			fileDownloaderReceiverfilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
			fileDownloaderReceiverfilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, fileDownloaderReceiverfilter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}

		// If no service is bound yet, this returns early; onServiceConnected calls it again.
		refreshSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Asks the cache service to save before the binding is dropped below. The reference may
		// already be null at this point.
		AudioCacheService.requestSave(this, audioCacheService);

		// Both flag pairs are cleared so the next onStart binds again.
		if (audioServiceBound) {
			// detach from the service
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBindRequested = false;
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

		// Dropping the cached views makes seekBarUpdater find a null seekBar and stop reposting
		// itself. Later calls look the views up again.
		statusText = null;
		seekBar = null;
	}

	/**
	 * On connection, decides which playlist the service and this screen share.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			// A null from serviceReference leaves audioServiceBound false, so onStop will not
			// unbind this connection.
			audioService = (AudioService)binder.serviceReference.get();
			if (audioService == null) {
				return;
			}
			audioServiceBound = true;

			refreshSeekBar();

			if (playlist != null) {
				final Playlist runningPlaylist = audioService.getPlaylist();

				// An empty service takes this playlist. A service already on this playlist is
				// adopted, so its instance and current index become the screen's. A service on
				// another playlist is replaced only when idle; otherwise that playlist keeps
				// playing and this screen stays detached.
				if (runningPlaylist == null || runningPlaylist.size() == 0) { // initializing or error
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(runningPlaylist)) {
					playlist = runningPlaylist;
				}
				else if (runningPlaylist.playbackState != PlaybackState.Preparing && runningPlaylist.playbackState != PlaybackState.Playing
						&& runningPlaylist.playbackState != PlaybackState.Paused) {
					// Only take over the service if the other playlist is idle
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// Menu items depend on whether the playlists now match.
				supportInvalidateOptionsMenu();

				// A paused service on the shown item starts the paused-time blink right away,
				// without waiting for a broadcast.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
					if (audioService.state == PlaybackState.Paused) {
						AudioItem item = playlist.getCurrentItem();
						if (item != null) {
							if (item.isSameAs(audioService.getCurrentItem())) {
								stopProgressTimer();
							}
						}
					}
				}
			}
			else {
				// With no playlist of its own, the screen adopts the running one only if it was
				// started with player type 2 and either names this class as its detail activity or
				// has an ownerName contained in this class name. The service's current index is
				// then shown.
				final Playlist runningPlaylist = audioService.getPlaylist();

				if (runningPlaylist != null && runningPlaylist.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String ownClassName = getClass().getName();
						if (ownClassName.equals(runningPlaylist.detailActivityClassName) || ownClassName.contains(runningPlaylist.ownerName)) {
							playlist = runningPlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioServiceBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The bound flag is set even if the reference is null, so onStop still unbinds.
			ServiceBinder binder = (ServiceBinder)service;
			audioCacheService = (AudioCacheService)binder.serviceReference.get();
			cacheServiceBound = true;
			if (audioCacheService != null) {
				// Selects two cache files by name; the LOADED handler in AudioCacheServiceReceiver
				// matches the same two names.
				audioCacheService.selectFile("audio_cache.dat");
				audioCacheService.preload("Podcast_1606851283_250f329f0f_cache.dat");
				if (playlist != null) {
					AudioItem trackNow = playlist.getItem(trackIndex);
					if (trackNow != null) {
						updateCacheStatus(trackNow.uri);

						// A cached position is restored only when the service is not holding this
						// track. Otherwise the live position set by refreshSeekBar would be
						// overwritten.
						boolean hasFileLoaded = audioService == null ? false : (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
						if (!hasFileLoaded) {
							restoreSeekPosition(trackNow.uri);
						}
					}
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
	 * Handles playback broadcasts from AudioService. Each STATE_CHANGED is first checked against
	 * the shown track before the buttons and labels are updated.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
				final AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
				// A broadcast about another player type, item or index resets the display:
				// position 0, play button shown, blink stopped. The index test compares the
				// playlist's current index with trackIndex. The item test compares the broadcast
				// item with the playlist's current item.
				if (playerType != 2 || playlist == null || audioItem == null || playlist.getCurrentIndex() != trackIndex || !audioItem.isSameAs(playlist.getCurrentItem())) {
					resetProgress();
					updatePlayPauseButtons(false);
					startProgressTimer();
					return;
				}

				// state must name a PlaybackState constant; Enum.valueOf throws for null or
				// unknown names.
				PlaybackState val = PlaybackState.valueOf(state);

				boolean isPlaying = val == PlaybackState.Playing;
				updatePlayPauseButtons(isPlaying);

				CacheState refreshStatus = null;
				// Playing and Stopped start from a fixed label and let any non-NONE cache status
				// replace it. Paused keeps PAUSED. Preparing only shows buffering, and only for a
				// downloadable item that is not cached, leaving refreshStatus null.
				if (val == PlaybackState.Playing) {
					refreshSeekBar();
					startProgressTimer();
					refreshStatus = CacheState.PLAYING;

					CacheState cacheStatus = resolveCacheStatus(getCurrentFile(), refreshStatus);

					refreshStatus = cacheStatus;
				}
				else if (val == PlaybackState.Paused) {
					stopProgressTimer();
					refreshStatus = CacheState.PAUSED;
				}
				else if (val == PlaybackState.Stopped) {
					resetProgress();
					startProgressTimer();
					refreshStatus = CacheState.STOPPED;

					CacheState cacheStatus = resolveCacheStatus(getCurrentFile(), refreshStatus);

					refreshStatus = cacheStatus;
				}
				else if (val == PlaybackState.Preparing) {
					startProgressTimer();
					if (playlist != null) {
						final AudioItem currentItem = playlist.getItem(trackIndex);
						if (currentItem != null && currentItem.isDownloadable()) {
							if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri)) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}

				if (refreshStatus != null) {
					setStatusFromCache(refreshStatus);
				}

				// The go-to-track item is rechecked only when playback starts.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					updateGoToTrackItem();
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions for other files are ignored. Each accepted position is also stored in
				// the cache, so restoreSeekPosition can show it after the screen is reopened.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (isCurrentFile(fileName)) {
					int seekPos = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.formatTime(seekPos));
					}

					if (audioCacheService != null) {
						audioCacheService.setProgress(fileName, seekPos);
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update for the now playing text
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to a new track only while it plays this playlist. An index
				// of -1, or one without an item, leaves the screen unchanged inside showTrack.
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
				if (newTrackIndex != trackIndex && isPlaylistActive()) {
					showTrack(newTrackIndex);
				}
			}
			else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
				// The error label is shown only while a playback service is bound.
				if (audioService != null) {
					setStatusFromCache(CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Handles cache broadcasts. Except for LOADED, each branch acts only when the broadcast uri is
	 * non-empty and equals the shown file.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String fromUri;
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				if (filename != null) {
					// Only the two cache files this screen selects trigger a menu refresh.
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606851283_250f329f0f_cache.dat")) {
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Both actions mean a local copy exists, so the progress bar is hidden, menus are
				// updated, and DOWNLOADED is shown and written to the cache.
				fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						hideDownloadProgress();
						updateMenuItems();

						setStatusFromCache(CacheState.DOWNLOADED);

						if (fromUri != null && audioCacheService != null && playlist != null) {
							// -1 means no position on this track. Then only the status is stored,
							// and any saved progress is kept.
							int position = -1;
							if (isPlayingCurrentTrack()) {
								position = audioService.getPosition();
							}
							if (position != -1) {
								audioCacheService.setProgressWithStatus(fromUri, position, CacheState.DOWNLOADED);
							} else {
								audioCacheService.setStatus(fromUri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						// The deleted message stays for 4500 ms. The status is then rebuilt from
						// playback first (playing, then paused) and from the cache otherwise, and
						// the menu items are refreshed.
						setStatusMessage(context.getString(R.string.status_deleted));

						if (handler != null) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {

									if (audioService != null) {
										if (audioService.isPlaying()) {
											setStatusFromCache(CacheState.PLAYING);
										}
										else if (audioService.isPaused()) {
											setStatusFromCache(CacheState.PAUSED);
										}
										else if (audioCacheService != null) {
											setStatusFromCache(audioCacheService.getStatus(getCurrentFile()));
										}
									}
									else if (audioCacheService != null) {
										setStatusFromCache(audioCacheService.getStatus(getCurrentFile()));
									}
									updateMenuItems();
								}
							}, 4500);
						}

						Toast.makeText(Podcast_1606851283_250f329f0f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						setStatusFromCache(CacheState.CANCELLED);

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						// A non-empty error text from the broadcast is shown in full; otherwise
						// the generic ERROR label is used.
						String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else {
							setStatusFromCache(CacheState.ERROR);
						}
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// statusName must name a CacheState constant, or valueOf throws; a missing extra
				// is skipped.
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFile())) {
						String statusName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
						if (statusName != null) {
							CacheState status = CacheState.valueOf(statusName);
							setStatusFromCache(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the cache's status for the file unless no cache service is bound or the cache
	 * reports NONE; then the given fallback is returned. Example: fallback PLAYING with cache
	 * DOWNLOADED gives DOWNLOADED, and with cache NONE gives PLAYING.
	 */
	private CacheState resolveCacheStatus(String fileName, CacheState status) {
		CacheState cacheStatus = CacheState.NONE;
		if (audioCacheService != null) {
			cacheStatus = audioCacheService.getStatus(fileName);
		}

		if (cacheStatus != CacheState.NONE) {
			status = cacheStatus;
		}

		return status;
	}

	/**
	 * Handles raw download progress, cancel and error broadcasts for the shown file, driving the
	 * status text and the determinate progress bar.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0);

						// With a known total, the text shows both sizes and the bar becomes
						// determinate, hiding once the converted progress reaches the converted
						// total. A total of 0, including a missing extra, shows only the
						// downloaded size and leaves the bar untouched.
						if (totalBytes > 0) {
							setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
							int progress = TimeFormatter.toProgressValue(progressBytes);
							int total = TimeFormatter.toProgressValue(totalBytes);
							if (downloadProgress == null) {
								downloadProgress = findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(total);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
							}
						}
						else {
							setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
						}

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						setStatusFromCache(CacheState.CANCELLED);

						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						// Same message rule as the cache error handler, but here the progress bar
						// is also hidden.
						String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else {
							setStatusFromCache(CacheState.ERROR);
						}

						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * False without a bound cache service. Otherwise a download is allowed unless the file is
	 * QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, so states such as NONE, CANCELLED or ERROR allow
	 * one.
	 */
	private boolean canDownload(String fileName) {
		if (audioCacheService == null) {
			return false;
		}
		CacheState status = audioCacheService.getStatus(fileName);
		return status != CacheState.QUEUED && status != CacheState.DOWNLOADING
			&& status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
	}

	/**
	 * Only DOWNLOADING counts here; a QUEUED file returns false.
	 */
	private boolean isDownloading(String fileName) {
		if (audioCacheService == null) {
			return false;
		}
		CacheState status = audioCacheService.getStatus(fileName);
		return status == CacheState.DOWNLOADING;
	}

	/**
	 * Streaming is offered unless the file is already streaming, downloading, downloaded, playing
	 * or paused.
	 */
	private boolean canStream(String fileName) {
		if (audioCacheService == null) {
			return false;
		}

		CacheState status = audioCacheService.getStatus(fileName);
		return !(status == CacheState.STREAMING || status == CacheState.DOWNLOADING
			|| status == CacheState.DOWNLOADED || status == CacheState.PLAYING
			|| status == CacheState.PAUSED);
	}

	private boolean isQueuedOrDownloading(String fileName) {
		if (audioCacheService == null) {
			return false;
		}
		CacheState status = audioCacheService.getStatus(fileName);
		return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
	}

	/**
	 * Null or empty names never match, so broadcasts without a file are ignored even when
	 * getCurrentFile returns an empty string.
	 */
	private boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile());
	}

	/**
	 * Compares against the playlist's own current index without consulting the service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True only when a service is bound, it holds this playlist, and its current index is the
	 * shown track.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService == null ? false : (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
	}

	/**
	 * Like isPlayingCurrentTrack, but true for any track of this playlist.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Returns NONE when no cache service is bound, so callers need no null check.
	 */
	private CacheState getCacheStatus(String fileName) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(fileName);
		}

		return CacheState.NONE;
	}

	/**
	 * Starts the service so playback outlives the binding, then binds if needed. When already
	 * bound, the seek bar is refreshed now; otherwise onServiceConnected refreshes it.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			serviceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		refreshSeekBar();
	}

	/**
	 * Chooses how to play the shown track, in this order: direct play for local, bundled or live
	 * items; nothing for other items that are not downloadable; an error toast without a cache
	 * service; the downloaded copy when cached; streaming when type is STREAM; otherwise a
	 * download. Each path that plays stores the seek bar position first and sends it as SEEK_TO,
	 * so playback resumes where the bar shows.
	 */
	private void playTrack(PlayerType type) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// The service is pointed at this playlist before the item checks, so this happens even
		// when a later check returns early.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
		}

		AudioItem trackNow = playlist.getItem(trackIndex);
		if (trackNow == null) {
			return;
		}

		// Local and bundled items and live streams play directly, whatever the cache state and the
		// player type preference.
		if (trackNow.isLocalFile() || trackNow.isAsset() || trackNow.isLiveStream()) {
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			// Direct play still records the position in the cache when one is bound, so the track
			// resumes here next time.
			int seekPos = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
			if (audioCacheService != null) {
				audioCacheService.setProgress(trackNow.uri, seekPos);
			}
			setStatusFromCache(CacheState.PLAYING);
			startAudioService(intent);
			return;
		}

		// Non-cacheable remote items are never started from this screen, and no message is shown.
		if (trackNow.isLiveStream() || !trackNow.isDownloadable()) {
			return;
		}

		if (audioCacheService == null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		if (audioCacheService.isCached(trackNow.uri)) {
			// Play the downloaded copy
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			int seekPos = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
			audioCacheService.setProgress(trackNow.uri, seekPos);
			// The label follows what the service already has: STREAMING if it is on this file and
			// streaming, PLAYING otherwise.
			setStatusFromCache(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
				? CacheState.STREAMING : CacheState.PLAYING);
			startAudioService(intent);
			return;
		}

		if (type == PlayerType.STREAM) {
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			int seekPos = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPos);
			audioCacheService.setProgress(trackNow.uri, seekPos);
			// The reverse rule for streaming: PLAYING when the service is already playing this
			// file from the cache, STREAMING otherwise.
			setStatusFromCache(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingCachedFile()
				? CacheState.PLAYING : CacheState.STREAMING);
			startAudioService(intent);
			return;
		}

		// Download the file first
		if (canDownload(trackNow.uri)) {
			// The position is saved before the download starts. A failed start and missing storage
			// each show a toast, while an empty uri or a status canDownload rejects does nothing.
			String fileName = trackNow.uri;
			if (fileName != null && fileName.length() > 0) {
				if (StorageUtils.isStorageAvailable()) {
					audioCacheService.setProgress(trackNow.uri, getSeekPosition());
					if (!audioCacheService.startDownload(fileName, true)) {
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
					return;
				}
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Does nothing unless the service is on the shown track. It writes PAUSED to the cache first
	 * and then sends the PAUSE intent.
	 */
	private void pausePlayback() {
		boolean plActive = isPlayingCurrentTrack();
		if (audioService != null && playlist != null && plActive) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(message);
		}
	}

	private void setStatusFromCache(CacheState status) {
		if (statusText == null) {
			statusText = findViewById(R.id.status_text);
		}

		if (statusText != null) {
			String statusDescription;
			// STOPPED and READY clear the text; every other state shows its label from getLabel.
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusDescription = "";
			}
			else {
				statusDescription = status.getLabel(this);
			}
			statusText.setText(statusDescription);
		}
	}

	private void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * A tap uses the player type preference read in onStart.
	 */
	private class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			playTrack(playerType);
			getActivityTitleForAnalytics();
		}
	}

	private PlayClickListener playClickListener = new PlayClickListener();

	private class PauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Exactly one of play and pause is visible. The shared buttons area gets the matching
	 * listener, so a tap on it pauses while playing and plays otherwise.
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
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex. Callers
	 * comparing non-empty broadcast uris then never match.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * Fills the whole screen for index and makes it the shown track. An index without an item
	 * leaves trackIndex and the display unchanged.
	 */
	private void showTrack(int index) {
		if (playlist == null) {
			return;
		}

		AudioItem audio = playlist.getItem(index);
		if (audio == null) {
			return;
		}

		trackIndex = index;

		String title = audio.title;
		String description = audio.description;
		String dateDescription = "";
		// A parsed date is shown relative to now at minute granularity. An unparseable date is
		// shown as stored.
		if (audio.date != null && audio.date.length() > 0) {
			Date itemDate = DateParser.parse(audio.date);
			Date now = new Date();
			if (itemDate != null) {
				dateDescription = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else {
				dateDescription = audio.date;
			}
		}

		String trackDescription = "";

		TextView titleText = findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		final TextView trackText = findViewById(R.id.track_text);

		// Example: trackIndex 2 in a playlist of 10 formats x_of_y with 3 and 10.
		final boolean showTrackText = trackIndex != -1 && playlist != null;
		if (showTrackText) {
			trackDescription = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackDescription);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}

		TextView dateText = findViewById(R.id.date_text);
		final boolean showDateText = dateDescription != null && dateDescription.length() > 0;
		if (showDateText) {
			if (dateText != null) {
				dateText.setText(dateDescription);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}

		TextView descriptionText = findViewById(R.id.description_text);
		if (descriptionText != null) {
			// A null description falls back to no_description; an empty one is shown as empty.
			if (description == null) {
				description = getString(R.string.no_description);
			}
			descriptionText.setText(description);
		}

		TextView artistTextHeading = findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = findViewById(R.id.artist_text);
		final String artist = "";
		final boolean showArtist = artist != null && artist.length() > 0;
		if (showArtist) {
			if (artistTextHeading != null) {
				artistTextHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistTextHeading != null) {
				artistTextHeading.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}

		updateCacheStatus(audio.uri);

		// The progress bar stays only for a file that is still downloading, so a bar left from
		// another episode disappears.
		if (getCacheStatus(audio.uri) != CacheState.DOWNLOADING) {
			hideDownloadProgress();
		}

		// The total and the bar maximum are set only for a positive duration. The maximum is the
		// duration times 1000, so 90 becomes 90000. refreshSeekBar replaces it with the service's
		// duration when this track is loaded.
		if (audio.duration > 0) {
			setTotalTime(TimeFormatter.formatDuration(audio.duration));
			if (getSeekBar() != null) {
				seekBar.setMax(audio.duration * 1000);
			}
		}

		// Then the cached position, the menu states and the button and label state from the
		// service are reapplied, in that order.
		restoreSeekPosition(audio.uri);

		updateGoToTrackItem();
		updateMenuItems();

		updatePlaybackState();

		getActivityTitleForAnalytics();

		String sectionName = "Podcast (" + ThemeHelper.getTitle(this, titleId) + ")";
	}

	/**
	 * Visible when the service holds this playlist on a different track. The menu is invalidated
	 * only when visibility actually changes.
	 */
	private void updateGoToTrackItem() {
		if (goToTrackItem != null) {
			boolean currentVisible = goToTrackItem.isVisible();
			boolean shouldBeVisible = audioService != null
				&& trackIndex != -1
				&& isPlaylistActive()
				&& !isCurrentTrack();

			if (currentVisible != shouldBeVisible) {
				goToTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu, except that cancel here needs
	 * DOWNLOADING only. The menu is invalidated only when some item changed, so frequent progress
	 * broadcasts do not rebuild it each time.
	 */
	private void updateMenuItems() {
		boolean refreshMenu = false;
		if (audioCacheService != null && playlist != null) {
			final String fileName = getCurrentFile();
			final AudioItem trackNow = playlist.getItem(trackIndex);
			final boolean cacheable = trackNow != null && trackNow.isDownloadable() && !audioCacheService.isCached(fileName);

			if (downloadMenuItem != null) {
				boolean currentVisible = downloadMenuItem.isVisible();
				boolean shouldBeVisible = cacheable && canDownload(fileName);
				if (currentVisible != shouldBeVisible) {
					downloadMenuItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				boolean currentVisible = cancelDownloadMenuItem.isVisible();
				boolean shouldBeVisible = cacheable && isDownloading(fileName);
				if (currentVisible != shouldBeVisible) {
					cancelDownloadMenuItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
			if (deleteMenuItem != null) {
				boolean currentVisible = deleteMenuItem.isVisible();
				boolean shouldBeVisible = trackNow != null && trackNow.isDownloadable() && audioCacheService.isCached(getCurrentFile());
				if (currentVisible != shouldBeVisible) {
					deleteMenuItem.setVisible(shouldBeVisible);
					refreshMenu = true;
				}
			}
		}
		else {
			if (downloadMenuItem != null) {
				boolean currentVisible = downloadMenuItem.isVisible();
				if (currentVisible) {
					downloadMenuItem.setVisible(false);
					refreshMenu = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				boolean currentVisible = cancelDownloadMenuItem.isVisible();
				if (currentVisible) {
					cancelDownloadMenuItem.setVisible(false);
					refreshMenu = true;
				}
			}
			if (deleteMenuItem != null) {
				boolean currentVisible = deleteMenuItem.isVisible();
				if (currentVisible) {
					deleteMenuItem.setVisible(false);
					refreshMenu = true;
				}
			}
		}

		if (refreshMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Does nothing without a cache service; the status text then keeps its previous value.
	 */
	private void updateCacheStatus(String fileName) {
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(fileName);
			setStatusFromCache(status);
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
	 * Only positive positions are applied, so a saved 0 leaves whatever the bar already shows.
	 */
	private void restoreSeekPosition(String fileName) {
		if (audioCacheService != null) {
			int seekPos = audioCacheService.getProgress(fileName);
			if (seekPos > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekPos);
				setCurrentTime(TimeFormatter.formatTime(seekPos));
			}
		}
	}

	/**
	 * Puts the bar at 0 and the time text at 0:00, looking the bar up itself if it is not cached.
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

	/**
	 * Mirrors the STATE_CHANGED handling but reads the state from the bound service, so the screen
	 * is right immediately after showTrack without waiting for a broadcast. When the service is on
	 * another track, the play button shows and the blink stops.
	 */
	private void updatePlaybackState() {
		if (isPlayingCurrentTrack()) {
			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
			CacheState refreshStatus = null;

			PlaybackState audioState = audioService.getPlaybackState();
			if (audioState == PlaybackState.Playing) {
				refreshSeekBar();
				startProgressTimer();
				refreshStatus = resolveCacheStatus(getCurrentFile(), CacheState.PLAYING);
			}
			else if (audioState == PlaybackState.Paused) {
				stopProgressTimer();
				refreshStatus = CacheState.PAUSED;
			}
			else if (audioState == PlaybackState.Stopped) {
				resetProgress();
				startProgressTimer();
				refreshStatus = resolveCacheStatus(getCurrentFile(), CacheState.STOPPED);
			}
			else if (audioState == PlaybackState.Preparing) {
				startProgressTimer();
				if (playlist != null) {
					final AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null && currentItem.isDownloadable()) {
						if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri)) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}

			if (refreshStatus != null) {
				setStatusFromCache(refreshStatus);
			}
		}
		else if (audioService != null) {
			updatePlayPauseButtons(false);
			startProgressTimer();
		}
	}

	// Blink the current time while playback is paused
	private void stopProgressTimer() {
		if (statusBlinker != null) {
			statusBlinker.start();
		}
	}

	// Stop blinking and show the current time
	private void startProgressTimer() {
		// Visibility is restored only if the time view has been looked up, because a stopped blink
		// may have left it INVISIBLE.
		if (statusBlinker != null && currentTimeText != null) {
			statusBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the seek bar every time. It is filled from the live service when the service is
	 * prepared on the shown track, and from the cached position otherwise. Returns before
	 * installing the listener when no service is bound.
	 */
	private void refreshSeekBar() {
		seekBar = findViewById(R.id.seekbar);

		if (seekBar == null || audioService == null) {
			return;
		}

		boolean plActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean isPlaying = plActive && audioService.currentIndex == trackIndex;
		if (audioService.isPrepared() && isPlaying) {
			seekBar.setMax(audioService.getDuration());
			int position = audioService.getPosition();
			String timeString = "0:00";
			if (position > 0) {
				seekBar.setProgress(position);
				timeString = TimeFormatter.formatTime(position);
			}
			else {
				seekBar.setProgress(0);
			}
			setCurrentTime(timeString);

			int duration = audioService.getDuration();
			timeString = "0:00";
			if (duration > 0) {
				timeString = TimeFormatter.formatTime(duration);
			}
			setTotalTime(timeString);

			// Starts the once-a-second update loop, but only while playing.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(seekBarUpdater, 1000);
			}
		}
		else {
			AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
			if (audioCacheService != null && item != null) {
				int seekPos = audioCacheService.getProgress(item.uri);
				String timeString = "0:00";
				if (seekPos > 0) {
					seekBar.setProgress(seekPos);
					timeString = TimeFormatter.formatTime(seekPos);
				}
				else {
					seekBar.setProgress(0);
				}
				setCurrentTime(timeString);
			}
			else {
				seekBar.setProgress(0);
			}
		}

		// A user drag seeks the service only when it is on this track. The time text and the
		// cached position update in any case, so a later play starts from the dragged point.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && audioService != null) {
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
						audioService.seekTo(progress);
					}

					setCurrentTime(TimeFormatter.formatTime(progress));
					if (audioCacheService != null) {
						audioCacheService.setProgress(getCurrentFile(), progress);
					}
				}
			}
		});

		// isPlaying here means the service is on this track, so the pause button shows only for
		// this track's playback.
		updatePlayPauseButtons(audioService.isPlaying() && isPlaying);
	}

	/**
	 * Reposts itself every 1000 ms while playing. It stops when onStop has cleared seekBar, when
	 * the service is unbound, or when playback pauses or stops. While paused it updates the
	 * position once but does not repost.
	 */
	private Runnable seekBarUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar == null) {
				return;
			}

			if (audioService == null) {
				return;
			}

			if (audioService.isPlaying() || audioService.isPaused()) {
				boolean plActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isPlaying = plActive && audioService.currentIndex == trackIndex;

				if (isPlaying) {
					int position = audioService.getPosition();
					String timeString = "0:00";
					if (position > 0) {
						seekBar.setProgress(position);
						timeString = TimeFormatter.formatTime(position);
					}
					else {
						seekBar.setProgress(0);
					}
					setCurrentTime(timeString);
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekBarUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Each tick toggles the time text between visible and INVISIBLE. INVISIBLE keeps its layout
	 * space, so the controls do not shift while blinking.
	 */
	private BlinkTimer statusBlinker = new BlinkTimer(new Runnable() {

		@Override
		public void run() {
			// Blink the current time text
			if (currentTimeText != null) {
				currentTimeText.setVisibility(statusTextVisible ? View.VISIBLE : View.INVISIBLE);
				statusTextVisible = !statusTextVisible;
			}
		}
	});

	/**
	 * Keys for the Bundle written in onSaveInstanceState and read in onCreate.
	 */
	final private static class SaveState {

		public static final String TRACK = "Track";
	}

}
