/*
 * Shows one podcast episode from a shared playlist and controls its playback and offline caching.
 * In onStart the activity binds to an audio player service and an audio cache service and
 * registers three local broadcast receivers; onStop undoes all of this. The receivers update the
 * status line, seek bar, download bar, play/pause buttons and menu items as the services report
 * changes. The shown episode is chosen by trackIndex, and getCurrentFile maps it to the item's
 * URI, which the handlers compare against before acting. Play requests go through playFromMode,
 * which chooses cached playback, streaming or a download.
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

public class Podcast_1606851103_cb3dae475c_Episode extends MivorioActivity {
	/**
	 * Attached to the buttons area while the track is playing; pausePlayback itself does nothing
	 * unless the player is on this playlist and this track.
	 */
	class PauseClickListener implements View.OnClickListener {
		public void onClick(View v) {
			pausePlayback();
		}

	}
	/**
	 * Plays using playerMode, which onStart reads from preferences and which stays STREAM until
	 * then.
	 */
	class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			playFromMode(playerMode);
			getActivityTitleForAnalytics();
		}

	}
	/**
	 * Handles cache service broadcasts. Every branch other than LOADED acts only when a URI or
	 * file extra equals getCurrentFile. The length checks keep an empty extra from matching the
	 * empty string that getCurrentFile returns when no item is shown.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FILENAME" );
				// LOADED carries a cache file name, not a URI. Menu items are refreshed when the
				// shared cache file or this podcast's own cache file has loaded, because isCached
				// answers may change then.
				if (filename != null && (filename.equals( "audio_cache.dat") || filename.equals( CACHE_FILENAME ))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// A new download has started
				String fromUri = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI" );
				// Only a download of the episode on screen changes the menu, for example by making
				// cancel visible.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals( getCurrentFile() )) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI" );
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals( getCurrentFile() )) {
					// The completed download makes the progress bar unnecessary, and the menu now
					// offers delete instead of download.
					hideDownloadProgress();
					updateMenuItems();
					setStatusText( CacheState.DOWNLOADED );
					// fromUri is already known to be non-null here. The other two checks guard the
					// cache writes below.
					if (fromUri != null && audioCacheService != null && playlist != null) {
						// The download has completed: store the current playback position, if any
						int seekPosition = -1;
						// The live position is taken only when the player is on this playlist and
						// this track. Otherwise seekPosition stays -1 and only the status is
						// written, leaving any stored progress unchanged.
						if (audioService != null && isPlayingCurrentTrack()) {
							seekPosition = audioService.getPosition();
						}
						if (seekPosition != -1) {
							audioCacheService.setProgressWithStatus(fromUri, seekPosition, CacheState.DOWNLOADED);
						} else {
							audioCacheService.setStatus( fromUri, CacheState.DOWNLOADED );
						}
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI" );
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals( getCurrentFile() )) {
					// Shows a temporary deleted message, which the delayed task below replaces.
					setStatusMessage( context.getString( R.string.status_deleted ) );

					if (handler != null) {
						// Revert the status text after a few seconds
						handler.postDelayed( new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										setStatusText( CacheState.PLAYING );
									} else if (audioService.isPaused()) {
										setStatusText( CacheState.PAUSED );
									} else {
										if (audioCacheService != null) {
											setStatusText( audioCacheService.getStatus( getCurrentFile() ) );
										}
									}
								} else {
									if (audioCacheService != null) {
										setStatusText( audioCacheService.getStatus( getCurrentFile() ) );
									}
								}
								updateMenuItems();
							}
						}, 4500 );
					}

					// The toast appears at once, while the status text changes back only later.
					Toast.makeText( Podcast_1606851103_cb3dae475c_Episode.this, context.getString( R.string.downloaded_file_deleted ), Toast.LENGTH_LONG ).show();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI" );
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals( getCurrentFile() )) {
					setStatusText( CacheState.CANCELLED );
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI" );
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals( getCurrentFile() )) {
					String errorMessage = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE" );
					// A non-empty error message extra is shown through the error_message format. A
					// null or empty one falls back to the generic ERROR label.
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage( context.getString(R.string.error_message, errorMessage) );
					} else {
						setStatusText( CacheState.ERROR );
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FILE" );
				if (file != null && file.length() > 0 && file.equals( getCurrentFile() )) {
					String status = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.STATUS" );
					if (status != null) {
						// CacheState.valueOf throws IllegalArgumentException for a name that is
						// not an enum constant, so the STATUS extra must be the exact constant
						// name.
						CacheState cacheState = CacheState.valueOf( status );
						setStatusText( cacheState );
						updateMenuItems();
					}
				}
			}
		}
	}
	/**
	 * Handles player service broadcasts: playback state, position, track changes and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.STATE" );
				int playerType = intent.getIntExtra( "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0 );
				AudioItem currentItem = intent.getParcelableExtra( "com.mivorio.dev22397.app142264.extra.CURRENT_ITEM" );
				// The state applies to this screen only when the player is local, the broadcast
				// item matches the playlist's current item, and that current index is the shown
				// track. Showing track 2 while the player is on track 4 goes to the else branch,
				// which resets the controls to idle.
				if (playerType == PLAYER_TYPE_LOCAL && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs( playlist.getCurrentItem() )) {
					// PlaybackState.valueOf needs the STATE extra to be an exact constant name; a
					// null or unknown name throws.
					PlaybackState playbackState = PlaybackState.valueOf( state );
					updatePlayPauseButtons( playbackState == PlaybackState.Playing );
					CacheState cacheState = null;
					if (playbackState == PlaybackState.Playing) {
						// This also schedules progressUpdater, which starts the once-per-second
						// seek bar updates.
						refreshPlaybackUi(); // reinstate the seek bar listener
						stopTimeBlinking();
						// The cache's own state wins over PLAYING. For example, a DOWNLOADED entry
						// shows as DOWNLOADED, and an entry with NONE shows as PLAYING.
						cacheState = resolveCacheStatus( getCurrentFile(), CacheState.PLAYING);
					} else if (playbackState ==  PlaybackState.Paused) {
						// While paused, the current time blinks until a later state stops it.
						startTimeBlinking();
						cacheState = CacheState.PAUSED;
					} else if (playbackState == PlaybackState.Stopped) {
						resetProgress();
						stopTimeBlinking();
						cacheState = resolveCacheStatus( getCurrentFile(), CacheState.STOPPED);
					} else if (playbackState == PlaybackState.Preparing) {
						stopTimeBlinking();
						if (playlist != null) {
							AudioItem item = playlist.getItem( trackIndex );
							if (item != null && item.isRemote() && (audioCacheService == null || !audioCacheService.isCached( item.uri ))) {
								setStatusMessage( getString( R.string.buffering ) );
							}
						}
						return;
					}
					if (cacheState != null) {
						setStatusText( cacheState );
					}

					// This parses the same STATE extra again, so it matches playbackState being
					// Playing.
					if (PlaybackState.valueOf( state ) == PlaybackState.Playing) {
						// A new file might have just been played, so update the go to current track item
						updateGoToCurrentTrackItem();
					}
				} else {
					// The broadcast concerns another track, player or playlist, so this screen
					// shows no active playback.
					resetProgress();
					updatePlayPauseButtons( false );
					stopTimeBlinking();
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				String file = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FILE" );
				// isCurrentFile rejects null, empty and other URIs, so only this episode's
				// position moves the bar.
				if (isCurrentFile( file )) {
					int seekPosition = intent.getIntExtra( "com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0 );
					if (getSeekBar() != null) {
						// getSeekBar has just filled the seekBar field, so the field is non-null
						// here.
						seekBar.setProgress( seekPosition );
						setCurrentTime( TimeFormatter.formatTime(seekPosition) );
					}
					// Write the position to the audio cache, in case the playback needs to be resumed later on
					if (audioCacheService != null) {
						// The same position also goes to the cache, so reopening the episode can
						// restore it through restoreDownloadProgress.
						audioCacheService.setProgress( file, seekPosition );
					}
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
				// If the extra is missing, -1 is used. The screen follows the player to its new
				// track only when this screen's playlist is the player's playlist and the index
				// differs from the shown one.
				int trackIndex = intent.getIntExtra( "com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1 );
				if (trackIndex != Podcast_1606851103_cb3dae475c_Episode.this.trackIndex && isPlaylistActive()) {
					showTrack( trackIndex );
				}
			} else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
				// Any player error is shown as ERROR whenever the service is bound, whichever
				// track it was playing.
				if (audioService != null) {
					setStatusText( CacheState.ERROR );
				}
			}
		}
	}
	/**
	 * Handles progress, cancel and error broadcasts from the file downloader, for the shown
	 * episode only.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI" );
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals( getCurrentFile() )) {
					long bytes = intent.getLongExtra( "com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0 );
					long totalBytes = intent.getLongExtra( "com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0 );

					// With a known total above 0, the text reads x of y and the progress bar is
					// updated. With an unknown total (0 when the extra is missing), only the byte
					// count is shown and the bar is left as it is.
					if (totalBytes > 0) {
						setStatusMessage( TimeFormatter.formatProgress( context, bytes, totalBytes, context.getString( R.string.downloading_x_of_y_bytesize ) ) );

						// Both byte counts go through the same TimeFormatter.toProgressValue
						// conversion before reaching the int-based ProgressBar, so progress and
						// max use one scale.
						int progress = TimeFormatter.toProgressValue( bytes );
						int max = TimeFormatter.toProgressValue( totalBytes );

						if (downloadProgress == null) {
							downloadProgress = findViewById( R.id.download_progress );
						}
						if (downloadProgress != null) {
							downloadProgress.setMax( max );
							downloadProgress.setProgress( progress );
							// The bar hides itself once progress reaches max. For example, 5 MB of
							// 5 MB gives GONE, while 2 MB of 5 MB gives VISIBLE.
							downloadProgress.setVisibility( progress < max ? View.VISIBLE : View.GONE );
						}
					} else {
						setStatusMessage( TimeFormatter.formatProgress( context, bytes, context.getString( R.string.downloading_x_bytesize ) ) );
					}

					// Refreshing here lets the cancel item appear as soon as bytes start arriving.
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI" );
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals( getCurrentFile() )) {
					setStatusText( CacheState.CANCELLED );
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI" );
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals( getCurrentFile() )) {
					String errorMessage = intent.getStringExtra( "com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE" );
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage( context.getString(R.string.error_message, errorMessage) );
					} else {
						// As in the cache receiver, an empty message falls back to the ERROR
						// label. The download bar is hidden in both cases.
						setStatusText( CacheState.ERROR );
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
	 */
	public static final String BUNDLE_TRACK_INDEX = "Track";

	/**
	 * Ids for items added to the context menu through addMenuItem and handled in
	 * onContextItemSelected. The options menu uses resource ids instead.
	 */
	private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_STREAM = 14;
	private static final int MENU_ITEM_PLAY = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_REWIND = 18;
	private static final int MENU_ITEM_DELETE = 19;

	/**
	 * Player type sent to the audio service and compared with its PLAYER_TYPE extra. Only
	 * broadcasts with this value change the controls.
	 */
	private static final int PLAYER_TYPE_LOCAL = 2;

	/**
	 * Static switch shared by all instances. When false, both menus hide download actions.
	 */
	private static boolean downloadsEnabled = true;
	private static ParentChecker parentChecker = new ParentChecker();

	/**
	 * Podcast-specific cache file that the cache service preloads next to the shared
	 * audio_cache.dat.
	 */
	public static final String CACHE_FILENAME = "Podcast_1606851103_cb3dae475c_cache.dat";

	/**
	 * Set when a bind to the audio service is requested, so onStart does not bind twice while a
	 * connection is pending. onStop clears it together with serviceConnected.
	 */
	private boolean audioBindRequested;
	private AudioService audioService;
	private ServiceConnection audioConnection;
	private boolean serviceConnected;

	/**
	 * Same role for the cache service: it blocks a second start-and-bind until onStop resets it.
	 */
	private boolean cacheStartRequested;
	private AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection;
	private boolean cacheServiceBound;

	/**
	 * Resolved once in onCreate when still -1, and used for the screen title text.
	 */
	int titleId = -1;
	/**
	 * Index of the shown item in playlist; -1 means no track is shown yet.
	 */
	private int trackIndex = -1;
	private boolean showShareOption = true;
	private int toolbarColor;
	private PlayerType playerMode = PlayerType.STREAM;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Created together with the activity, so runnables posted to it, such as the status revert,
	 * run on that thread.
	 */
	private final Handler handler = new Handler();

	private Playlist playlist;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;

	private boolean timeBlinkVisible;
	// Toggles the visibility of the current time on each tick
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// The flag flips on every tick, so the text alternates between shown and hidden.
			// stopTimeBlinking forces the text visible but does not reset the flag, so the next
			// blink run starts from its last value.
			if (timeCurrentText != null) {
				if (timeBlinkVisible) {
					timeCurrentText.setVisibility( View.VISIBLE );
				} else {
					timeCurrentText.setVisibility( View.INVISIBLE );
				}
				timeBlinkVisible = !timeBlinkVisible;
			}
		}
	});

	/**
	 * These stay null until onCreateOptionsMenu runs, which is why every menu update checks them
	 * first.
	 */
	private MenuItem goToCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Built once and swapped onto buttonsView by updatePlayPauseButtons, so a tap there pauses
	 * while playing and plays otherwise.
	 */
	private View.OnClickListener playClickListener = new PlayClickListener();
	private View.OnClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Views are looked up on first use. onStop clears statusText and seekBar so they are looked up
	 * again after restarting.
	 */
	private TextView statusText;
	private TextView timeCurrentText;
	private TextView timeTotalText;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;

	/**
	 * Used as the tint for icons and texts until applyTintColor replaces it.
	 */
	private int tintColor = 0xdfffffff;

	/**
	 * Adds an item only if its id is not already in the menu, so repeated calls never create
	 * duplicates.
	 */
	private static void addMenuItem( ContextMenu menu, int menuItemId, int resId ) {
		if (menu.findItem( menuItemId ) == null) {
			menu.add( Menu.NONE, menuItemId, 0, resId );
		}
	}

	/**
	 * Returns the shown item's URI, or an empty string when there is no playlist or no item at
	 * trackIndex. Callers compare this against broadcast extras.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * A swatch of -1 means the text color comes from the toolbar theme attribute when it resolves
	 * to a nonzero theme; otherwise the previous tintColor is kept. The color is then applied to
	 * the play and pause icons and to five text views.
	 */
	private void applyTintColor(int swatchColor) {
		if (swatchColor == -1) {
			int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (theme != 0) {
				int primaryColor = ThemeUtils.getToolbarTextColor(this, theme);
				this.tintColor = primaryColor;
			}
		} else {
			this.tintColor = swatchColor;
		}

		ImageView img = findViewById( R.id.play );
		if (img != null) {
			img.setColorFilter( tintColor, PorterDuff.Mode.SRC_IN );
		}
		img = findViewById( R.id.pause );
		if (img != null) {
			img.setColorFilter( tintColor, PorterDuff.Mode.SRC_IN );
		}

		TextView textView = findViewById( R.id.time_current );
		if (textView != null) {
			textView.setTextColor( tintColor );
		}
		textView = findViewById( R.id.status_text );
		if (textView != null) {
			textView.setTextColor( tintColor );
		}
		textView = findViewById( R.id.time_total );
		if (textView != null) {
			textView.setTextColor( tintColor );
		}
		textView = findViewById( R.id.track_text );
		if (textView != null) {
			textView.setTextColor( tintColor );
		}
		textView = findViewById( R.id.date_text );
		if (textView != null) {
			textView.setTextColor( tintColor );
		}
	}

	/**
	 * The service is always started so it outlives the binding. Before a connection exists, it is
	 * bound and the UI refresh is left to onServiceConnected; once connected, the UI is refreshed
	 * at once.
	 */
	private void startAudioService(Intent serviceIntent) {
		startService( serviceIntent );
		if (!serviceConnected) {
			audioBindRequested = true;
			bindService( serviceIntent, audioConnection, Context.BIND_AUTO_CREATE );
			return;
		}
		refreshPlaybackUi();
	}

	/**
	 * False with no cache service, or when the file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
	 * A file that is NONE or PAUSED, for example, can be downloaded.
	 */
	private boolean canDownload(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheState state = audioCacheService.getStatus( fromUri );
		return state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
	}

	/**
	 * Reports NONE while the cache service is unbound, so callers treat that like an unknown file.
	 */
	private CacheState getCacheStatus(String fromUri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus( fromUri );
		}
		return CacheState.NONE;
	}

	/**
	 * For example, DOWNLOADED is returned as is, while NONE gives defaultState.
	 */
	private CacheState resolveCacheStatus( String file, CacheState defaultState ) {
		CacheState state = getCacheStatus( file );
		return state != CacheState.NONE ? state : defaultState;
	}

	/**
	 * Looks up the bar on first use; it stays null if the layout has no such view.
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
	 * Unlike isQueuedOrDownloading, a QUEUED file gives false here.
	 */
	private boolean isDownloading(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheState state = audioCacheService.getStatus( fromUri );
		return state == CacheState.DOWNLOADING;
	}

	/**
	 * True when the player holds this screen's playlist, whichever track of it is playing.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() );
	}

	private boolean isCurrentFile(String from_uri) {
		return from_uri != null && from_uri.length() > 0 && from_uri.equals( getCurrentFile() );
	}

	/**
	 * Compares against the playlist's own current index, not the service's currentIndex.
	 */
	private boolean isOnCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Requires the same playlist and the service's currentIndex equal to trackIndex. Whether audio
	 * is actually playing is not checked.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && audioService.currentIndex == trackIndex;
	}

	private boolean isQueuedOrDownloading(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheState state = audioCacheService.getStatus( fromUri );
		return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
	}

	/**
	 * PAUSED is written to the cache before the PAUSE action is sent through startService, which
	 * delivers it to the running service.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && audioService.currentIndex == trackIndex) {
			if (audioCacheService != null) {
				// Remember the paused state so that playback can be resumed later on
				audioCacheService.setStatus( getCurrentFile(), CacheState.PAUSED );
			}

			Intent serviceIntent = new Intent( "com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class );
			startService( serviceIntent );
		}
	}

	/**
	 * Order matters. A cached copy always plays first, whatever the mode. Next comes streaming in
	 * STREAM mode. Otherwise a download is started if the file can be downloaded. Local and
	 * resource items and live streams play directly.
	 */
	private void playFromMode(PlayerType mode) {
		// Before any branch, the service receives this playlist, the local player type and
		// setActive(true). So even the download branch below replaces what the service holds.
		if (playlist != null && playlist.isValidIndex( trackIndex )) {
			if (audioService != null) {
				audioService.setPlaylist( playlist );
				audioService.playerType = PLAYER_TYPE_LOCAL;
				audioService.setActive( true );
			}
			AudioItem item = playlist.getItem( trackIndex );
			if (item != null) {
				// Remote items go through the cache rules. Local files, assets and live streams
				// take the direct branch at the end. A non-remote item that is none of these gets
				// no action.
				if (!item.isLocalFile() && !item.isAsset() && !item.isLiveStream()) {
					if (!item.isLiveStream() && item.isRemote()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached( item.uri )) {
								// Play the downloaded copy
								Intent playIntent = new Intent( "com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class );
								playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex );
								playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", PLAYER_TYPE_LOCAL );
								// The start position is read from the seek bar and also stored in
								// the cache, so a restored position is where playback begins.
								int seekPosition = getSeekPosition();
								playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition );
								audioCacheService.setProgress( item.uri, seekPosition );
								// STREAMING is shown only if the service's current item is this
								// file and it is still streaming; otherwise PLAYING.
								setStatusText( audioService != null && isCurrentFile( audioService.getCurrentItem().uri ) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING );
								startAudioService( playIntent );
								return;
							}
							// Not cached and in STREAM mode: the remote URI is played directly
							// with the same extras.
							if (mode == PlayerType.STREAM) {
								Intent playIntent = new Intent( "com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class );
								playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex );
								playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", PLAYER_TYPE_LOCAL );
								int seekPosition = getSeekPosition();
								playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition );
								audioCacheService.setProgress( item.uri, seekPosition );
								// The label is reversed here: PLAYING only when the service
								// already plays a cached copy of this file.
								setStatusText( audioService != null && isCurrentFile( audioService.getCurrentItem().uri ) && audioService.isPlayingCachedFile() ? CacheState.PLAYING : CacheState.STREAMING );
								startAudioService( playIntent );
								return;
							}
							// In download mode the file is fetched first. If canDownload is false,
							// for example when it is already QUEUED, the method ends with no
							// action.
							if (canDownload( item.uri )) {
								// Download the file first; playback starts once it is in the cache
								String fromUri = item.uri;
								if (fromUri != null && fromUri.length() > 0) {
									// With no external storage, the progress is not stored and
									// only a toast appears.
									if (StorageUtils.isStorageAvailable()) {
										audioCacheService.setProgress( item.uri, getSeekPosition() );
										// A false result from startDownload means no download
										// began, which the user is told in a toast.
										if (!audioCacheService.startDownload( fromUri, true )) {
											Toast.makeText( this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG ).show();
										}
										return;
									}
									Toast.makeText( this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG ).show();
								}
								return;
							}
						} else {
							// Without a bound cache service, a remote item cannot be checked or
							// fetched, so nothing plays.
							Toast.makeText( this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG ).show();
						}
					}
				} else {
					// Local, asset and live items play directly, and storing progress is optional
					// because the cache service may be unbound.
					Intent playIntent = new Intent( "com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class );
					playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex );
					playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", PLAYER_TYPE_LOCAL );
					int seekPosition = getSeekPosition();
					playIntent.putExtra( "com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition );
					if (audioCacheService != null) {
						audioCacheService.setProgress( item.uri, seekPosition );
					}
					setStatusText( CacheState.PLAYING );
					startAudioService( playIntent );
				}
			}
		}
	}

	/**
	 * Puts the bar back to 0 and the time to 0:00, for example after playback stops.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = findViewById( R.id.seekbar );
		}
		if (seekBar != null) {
			seekBar.setProgress( 0 );
		}
		setCurrentTime( "0:00" );
	}

	private void restoreDownloadProgress(String fromUri) {
		// Restore the stored playback position, if any
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(fromUri);
			// Only a positive stored position moves the bar; 0 or less leaves it unchanged.
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime( TimeFormatter.formatTime(progress) );
				}
			}
		}
	}

	/**
	 * Also fills the seekBar field, which callers then use directly.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = findViewById( R.id.seekbar );
		}
		return seekBar;
	}

	/**
	 * 0 when the layout has no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	private void setCurrentTime(String msg) {
		if (timeCurrentText == null) {
			timeCurrentText = findViewById( R.id.time_current );
		}
		if (timeCurrentText != null) {
			timeCurrentText.setText( msg );
		}
	}

	/**
	 * STOPPED and READY clear the line. Every other state shows its label from getLabel.
	 */
	private void setStatusText(CacheState state) {
		if (statusText == null) {
			statusText = findViewById( R.id.status_text );
		}
		if (statusText != null) {
			if (state != CacheState.STOPPED && state != CacheState.READY) {
				statusText.setText(state.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	private void setStatusMessage(String msg) {
		if (statusText == null) {
			statusText = findViewById( R.id.status_text );
		}
		if (statusText != null) {
			statusText.setText( msg );
		}
	}

	private void setTotalTime(String msg) {
		if (timeTotalText == null) {
			timeTotalText = findViewById( R.id.time_total );
		}
		if (timeTotalText != null) {
			timeTotalText.setText( msg );
		}
	}

	/**
	 * The item is visible when a track is shown, the player holds this playlist, and the
	 * playlist's current index differs from trackIndex. The menu is redrawn only when the
	 * visibility actually changes.
	 */
	private void updateGoToCurrentTrackItem() {
		if (goToCurrentTrackItem != null) {
			boolean wasVisible = goToCurrentTrackItem.isVisible();
			boolean visible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isOnCurrentTrack();
			if (wasVisible != visible) {
				goToCurrentTrackItem.setVisible( visible );
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Each item is changed and the menu invalidated only when its visibility differs, which avoids
	 * redrawing on every progress broadcast. supportInvalidateOptionsMenu leads to
	 * onPrepareOptionsMenu, which recomputes the same items by its own rules.
	 */
	private void updateMenuItems() {
		boolean updateMenu = false;
		if (audioCacheService != null && playlist != null) {
			String fromUri = getCurrentFile();
			final AudioItem item = playlist.getItem(trackIndex);
			// This local variable means a remote item with no cached copy. It hides the
			// canDownload method, which is still called below with an argument.
			boolean canDownload = item != null && item.isRemote() && !audioCacheService.isCached(fromUri);

			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean visible = canDownload && canDownload( fromUri );
				if (wasVisible != visible) {
					downloadItem.setVisible( visible );
					updateMenu = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean visible = canDownload && isDownloading(fromUri);
				if (wasVisible != visible) {
					cancelDownloadItem.setVisible(visible);
					updateMenu = true;
				}
			}

			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				// Delete is offered only for remote items that have a cached copy.
				boolean visible = item != null && item.isRemote() && audioCacheService.isCached( getCurrentFile() );
				if (wasVisible != visible) {
					deleteItem.setVisible( visible );
					updateMenu = true;
				}
			}

		} else {
			// Without a cache service or playlist, the cache state is unknown, so all three items
			// are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible( false );
				updateMenu = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible( false );
				updateMenu = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible( false );
				updateMenu = true;
			}
		}

		if (updateMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	private void refreshPlaybackUi() {
		// The bar is always looked up again, because onStop clears the field.
		seekBar = findViewById( R.id.seekbar );
		if (seekBar != null && audioService != null) {
			// Sync the seekbar progress with the audio service progress
			boolean isPlayingNewPlaylist = playlist != null && playlist.isSamePlaylist( audioService.getPlaylist());
			// isPlayingNewPlaylist actually means the player holds this same playlist.
			boolean isPlayingCurrentTrack = isPlayingNewPlaylist && audioService.currentIndex == trackIndex;
			// When the player is prepared on this track, the bar takes its duration as max and its
			// live position. Otherwise the position stored in the cache is shown.
			if (audioService.isPrepared() && isPlayingCurrentTrack) {
				seekBar.setMax( audioService.getDuration() );
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime( TimeFormatter.formatTime( duration ) );
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// While playing, progressUpdater starts polling one second from now.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// When the player is not on this track, the cached position or 0 is shown.
				AudioItem item = playlist != null ? playlist.getItem( trackIndex ) : null;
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
			// The listener is attached again on each refresh, so it always sees the current
			// fields.
			seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
					// Only user drags seek, so setProgress calls from the updater or broadcasts
					// never send seeks back to the player.
					if (fromTouch && audioService != null) {
						// Only seek if the service is playing this track of this playlist
						if (playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && audioService.currentIndex == trackIndex) {
							int seekPosition = progress;
							audioService.seekTo( seekPosition );
						}
						// The time label and stored progress follow the drag even when the player
						// is on another track.
						setCurrentTime( TimeFormatter.formatTime(progress) );
						// Write the position to the audio cache, in case the playback needs to be resumed later on
						if (audioCacheService != null) {
							audioCacheService.setProgress( getCurrentFile(), progress );
						}
					}
				};
				public void onStartTrackingTouch(SeekBar seekBar) {
				};
				public void onStopTrackingTouch(SeekBar seekBar) {
				};
			} );

			// The pause button shows only when the service is playing this very track.
			updatePlayPauseButtons( audioService.isPlaying() && isPlayingCurrentTrack );
		}
	}

	/**
	 * Reposts itself every 1000 ms while the player is playing and stops once it is paused or
	 * stopped. The bar moves only for this track, but polling goes on while another track of any
	 * playlist plays.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()) ) {
				boolean isPlayingNewPlaylist = playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() );
				boolean isPlayingCurrentTrack = isPlayingNewPlaylist && audioService.currentIndex == trackIndex;
				if (isPlayingCurrentTrack) {
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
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
	 * An index with no item is ignored and trackIndex stays unchanged. Otherwise the texts are
	 * filled in and then the status, progress, menu and player state are brought up to date in
	 * order.
	 */
	private void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem( trackIndex );
			if (item != null) {
				this.trackIndex = trackIndex;

				String title = item.title;
				String description = item.description;
				String artistName = null;
				String dateString = null;

				// A parsed date becomes relative text such as an abbreviated time span before now,
				// measured in minutes or larger units. A string that fails to parse is shown raw.
				if (item.date != null && item.date.length() > 0) {
					// The date is only converted if there is a non-empty date string
					Date date = DateParser.parse(item.date);
					Date now = new Date();
					if (date != null) {
						dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateString = item.date;
					}
				}

				TextView titleText = findViewById( R.id.title_text );
				if (titleText != null) {
					titleText.setText( title );
				}

				TextView trackText = findViewById( R.id.track_text );
				if (this.trackIndex != -1 && playlist != null) {
					// The count is 1-based. For example, index 0 in a 12-item playlist reads as 1
					// of 12.
					String count = getString( R.string.x_of_y, this.trackIndex + 1, playlist.size() );
					if (trackText != null) {
						trackText.setText( count );
						trackText.setVisibility( View.VISIBLE );
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility( View.GONE );
					}
				}

				TextView dateText = findViewById( R.id.date_text );
				if (dateString != null && dateString.length() > 0) {
					if (dateText != null) {
						dateText.setText( dateString );
						dateText.setVisibility( View.VISIBLE );
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility( View.GONE );
					}
				}

				TextView descriptionText = findViewById( R.id.description_text );
				if (descriptionText != null) {
					// A null description shows the no_description string, while an empty one is
					// shown as empty.
					descriptionText.setText( description == null ? getString( R.string.no_description ) : description );
				}

				TextView artistHeadingText = findViewById( R.id.artist_heading );
				View artistLine = findViewById( R.id.artist_line );
				TextView artistText = findViewById( R.id.artist_text );
				// artistName is still null at this point, so the else branch hides the heading,
				// line and text.
				if (artistName != null && artistName.length() > 0) {
					if (artistHeadingText != null) {
						artistHeadingText.setVisibility( View.VISIBLE );
					}
					if (artistLine != null) {
						artistLine.setVisibility( View.VISIBLE );
					}
					if (artistText != null) {
						artistText.setText( artistName );
						artistText.setVisibility( View.VISIBLE );
					}
				} else {
					if (artistHeadingText != null) {
						artistHeadingText.setVisibility( View.GONE );
					}
					if (artistLine != null) {
						artistLine.setVisibility( View.GONE );
					}
					if (artistText != null) {
						artistText.setVisibility( View.GONE );
					}
				}

				String fromUri = getCurrentFile();
				// The cache status is shown first. Later steps, such as syncWithService, may
				// replace it with the live player state.
				updateStatusFor(fromUri);

				CacheState status = getCacheStatus( fromUri );
				if (status != CacheState.DOWNLOADING) {
					// Hide the download progress for any file status other than Downloading
					hideDownloadProgress();
				}

				// The duration is scaled by 1000 for the bar's max; for example, 90 gives 90000.
				// Items with no positive duration keep the previous max.
				if (item.duration > 0) {
					setTotalTime(TimeFormatter.formatDuration(item.duration));
					if (getSeekBar() != null) {
						seekBar.setMax( item.duration * 1000 );
					}
				}

				// Restore the stored playback position, if any
				restoreDownloadProgress( fromUri );

				// A new track has been shown, so update the go to current track item
				updateGoToCurrentTrackItem();

				updateMenuItems();
				// This runs last, so a bound player on this track overrides the status and buttons
				// set above.
				syncWithService();

				getActivityTitleForAnalytics();
				String screenId = "Podcast (" + ThemeHelper.getTitle( this, titleId ) + ")";
			}
		}
	}

	/**
	 * Mirrors the STATE_CHANGED handling but reads the state straight from the bound service, so a
	 * newly shown track matches the player without waiting for a broadcast.
	 */
	private void syncWithService() {
		if (audioService != null && isPlayingCurrentTrack()) {
			updatePlayPauseButtons( audioService.isPlaying());
			PlaybackState state = audioService.getPlaybackState();
			if (state == PlaybackState.Playing) {
				refreshPlaybackUi(); // reinstate the seek bar listener
				stopTimeBlinking();
				setStatusText( resolveCacheStatus( getCurrentFile(), CacheState.PLAYING));
			} else if (state == PlaybackState.Paused) {
				startTimeBlinking();
				setStatusText( CacheState.PAUSED );
			} else if (state == PlaybackState.Stopped) {
				resetProgress();
				stopTimeBlinking();
				setStatusText( resolveCacheStatus( getCurrentFile(), CacheState.STOPPED));
			} else if (state == PlaybackState.Preparing) {
				stopTimeBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem( trackIndex );
					if (item != null && item.isRemote() && (audioCacheService == null || !audioCacheService.isCached( item.uri ))) {
						setStatusMessage( getString( R.string.buffering ) );
					}
				}
			}
		} else if (audioService != null) {
			// The service is bound but on another track or playlist, so this screen shows idle
			// controls.
			updatePlayPauseButtons( false );
			stopTimeBlinking();
		}
	}

	private void stopTimeBlinking() {
		// Needs the time view to have been looked up; afterwards the text is left visible, not
		// mid-blink.
		if (timeBlinker != null && timeCurrentText != null) {
			timeBlinker.stop();
			timeCurrentText.setVisibility( View.VISIBLE );
		}
	}

	private void startTimeBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Shows one of the two buttons and points the surrounding buttons view at the matching
	 * listener.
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
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility( playing ? View.GONE : View.VISIBLE );
		}
		if (pauseButton != null) {
			pauseButton.setVisibility( playing ? View.VISIBLE : View.GONE );
		}
	}

	/**
	 * Does nothing while the cache service is unbound, leaving the previous text.
	 */
	private void updateStatusFor(String fromUri) {
		if (audioCacheService != null) {
			setStatusText( audioCacheService.getStatus( fromUri ) );
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606851103_cb3dae475c_activity_title);
	}

	/**
	 * A fixed screen type string.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// One ParentChecker is shared statically by all instances and is queried with the key
		// material.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		// The activity finishes explicitly before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	/**
	 * Handles context menu items. With no bound cache service, download and delete fall back to
	 * intents sent to AudioCacheService through startService; cancel has no fallback and then does
	 * nothing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		Intent serviceIntent;
		switch (menuItem.getItemId()) {
			case MENU_ITEM_DOWNLOAD_AND_PLAY:
			{
				if (playlist != null) {
					AudioItem item = playlist.getItem( trackIndex );
					if (item != null) {
						// A fresh request code for each PendingIntent keeps it from being matched
						// with an earlier one that has the same intent.
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = Podcast_1606851103_cb3dae475c.getPlayPendingIntent( this, playlist, trackIndex, item.title, requestCode );
						if (audioCacheService != null) {
							// The PendingIntent goes to the cache service along with the URI. The
							// intent fallback carries the same data as the AUTOPLAY and
							// AUTOPLAY_INTENT extras.
							audioCacheService.startDownload( getCurrentFile(), false, true, playIntent );
						} else {
							serviceIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile());
							serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
							serviceIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", playIntent);
							startService( serviceIntent );
						}
						getActivityTitleForAnalytics();
					}
				}
				return true;
			}

			case MENU_ITEM_DOWNLOAD:
			{
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentFile(), false);
				} else {
					Intent downloadIntent = new Intent( "com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
					downloadIntent.putExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile() );
					downloadIntent.putExtra( "com.mivorio.dev22397.app142264.extra.AUTOPLAY", false );
					startService( downloadIntent );
				}
				return true;
			}

			case MENU_ITEM_CANCEL_DOWNLOAD:
			{
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
			}

			case MENU_ITEM_PLAY:
			{
				playFromMode( playerMode );
				getActivityTitleForAnalytics();
				return true;
			}

			case MENU_ITEM_STREAM:
			{
				// Forces STREAM mode whatever the preference says; a cached copy still takes
				// priority in playFromMode.
				playFromMode( PlayerType.STREAM );
				getActivityTitleForAnalytics();
				return true;
			}

			case MENU_ITEM_PAUSE:
			{
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			}

			case MENU_ITEM_STOP:
			{
				// Stops the player whenever it holds this playlist, even if it is on another
				// track.
				if (isPlaylistActive()) {
					serviceIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(serviceIntent);
				}
				return true;
			}

			case MENU_ITEM_REWIND:
			{
				if (isPlaylistActive()) {
					// isPlaylistActive guarantees a bound service. Progress is reset for the
					// playlist's current item, and the bar is cleared only when that item is the
					// shown track.
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem item = playlist.getCurrentItem();
						if (item != null) {
							audioCacheService.setProgress(item.uri, 0);
						}
					}

					// Sync the seek progress
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				return true;
			}

			case MENU_ITEM_DELETE:
			{
				if (audioCacheService != null) {
					audioCacheService.deleteCache( getCurrentFile() );
				} else {
					Intent deleteIntent = new Intent( "com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
					deleteIntent.putExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile() );
					startService( deleteIntent );
				}
				return true;
			}

			default:
				return super.onContextItemSelected(menuItem);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the service connections and the controls. Binding and receivers wait until
		// onStart.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance( this );

		setToolbarTitle( R.string.Podcast_1606851103_cb3dae475c_activity_title );

		audioConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				// If the binder's reference yields no service, the connection is ignored and
				// serviceConnected stays false.
				audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
				if (audioService == null) {
					return;
				}
				serviceConnected = true;

				refreshPlaybackUi(); // reinstate the seek bar listener

				// Reconciling playlists: a service with no playlist gets this one. A different
				// playlist that is Preparing, Playing or Paused is left in place, while an idle
				// one is replaced. The same playlist is adopted from the service, so both share
				// its current index and state.
				if (playlist != null) {
					Playlist newPlaylist = audioService.getPlaylist();
					if (newPlaylist == null || newPlaylist.size() == 0) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_LOCAL;
					} else if (!playlist.isSamePlaylist( newPlaylist )) {
						if (newPlaylist.playbackState == PlaybackState.Preparing || newPlaylist.playbackState == PlaybackState.Playing || newPlaylist.playbackState == PlaybackState.Paused) {
							// Leave the service's playlist alone while it is active
						} else {
							audioService.setPlaylist(playlist);
							audioService.playerType = PLAYER_TYPE_LOCAL;
						}
					} else {
						playlist = newPlaylist;
					}

					supportInvalidateOptionsMenu();

					// After reconnecting while paused on this track, blinking resumes so the
					// paused look matches.
					if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
						if (audioService.state == PlaybackState.Paused) {
							AudioItem item = playlist.getCurrentItem();
							if (item != null && item.isSameAs( audioService.getCurrentItem() )) {
								startTimeBlinking();
							}
						}
					}
				} else {
					// With no playlist yet, the service's local playlist is adopted when it names
					// this activity class as detail class or its ownerName appears in the class
					// name. Its current track is then shown.
					Playlist newPlaylist = audioService.getPlaylist();
					if (newPlaylist != null && newPlaylist.size() > 0 && audioService.getPlayerType() == PLAYER_TYPE_LOCAL) {
						// Show the service's playlist if it belongs to this activity
						String currentClassName = getClass().getName();
						if (currentClassName.equals(newPlaylist.detailActivityClassName) || currentClassName.contains(newPlaylist.ownerName)) {
							playlist = newPlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}

			public void onServiceDisconnected(ComponentName className) {
				serviceConnected = false;
				audioService = null;
			}
		};

		cacheConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The shared cache file is selected and this podcast's file preloaded. Then the
				// shown item's status and menu are refreshed. The stored position is restored only
				// when the player is not on this track, since the live position wins.
				audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
				cacheServiceBound = true;
				if (audioCacheService != null) {
					audioCacheService.selectFile( "audio_cache.dat" );
					audioCacheService.preload( CACHE_FILENAME );

					if (playlist != null) {
						final int currentIndex = trackIndex;
						AudioItem item = playlist.getItem(currentIndex);
						if (item != null) {
							updateStatusFor( item.uri );
							boolean isCurrentTrackPlaying = audioService != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && audioService.currentIndex == currentIndex;
							if (!isCurrentTrackPlaying) {
								restoreDownloadProgress( item.uri );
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

		ViewStub stub = findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// NO_ID lets the inflated controls keep the id from their own layout instead of taking
			// a new one.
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
			// Registering both buttons and the buttons area for the context menu makes a long
			// press open the episode actions.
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
			titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606851103_cb3dae475c");
		}

		if (savedInstanceState != null) {
			// Only trackIndex is restored here. When the playlist is still null, onStart loads it
			// and shows this index.
			trackIndex = savedInstanceState.getInt( BUNDLE_TRACK_INDEX );
			if (playlist != null) {
				if (trackIndex != -1) {
					showTrack(trackIndex);
				}
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// The launching intent's TRACK_INDEX is shown with the manager's current playlist.
				int intentTrackIndex = intent.getIntExtra( "TRACK_INDEX", -1);
				playlist = Podcast_1606851103_cb3dae475c_PlaylistManager.getCurrentPlaylist();
				showTrack(intentTrackIndex);
			}
		}

		findViewById(R.id.contentAdLayout);

		AdManager.refresh();
		// Hardware volume keys control music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 derives the tint from the toolbar theme until a swatch arrives.
		applyTintColor(-1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem( trackIndex );
			// Remote and not cached: the download, cancel and stream options apply. Otherwise only
			// play, pause and stop are offered.
			boolean canDownload = item != null && item.isRemote() && !audioCacheService.isCached(getCurrentFile());
			if (canDownload) {
				// Download and download-and-play require the static switch and a state that
				// canDownload allows.
				if (downloadsEnabled && canDownload( getCurrentFile() )) {
					addMenuItem( menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play );
					addMenuItem( menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download );
				}
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItem( menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download );
				}
				// Stream is offered unless the file is STREAMING, DOWNLOADING, DOWNLOADED, PLAYING
				// or PAUSED. For example, NONE or QUEUED still allow streaming.
				boolean canStream = audioCacheService != null;
				if (canStream) {
					String fromUri = getCurrentFile();
					CacheState cacheStatus = audioCacheService.getStatus(fromUri);
					canStream = cacheStatus != CacheState.STREAMING && cacheStatus != CacheState.DOWNLOADING && cacheStatus != CacheState.DOWNLOADED && cacheStatus != CacheState.PLAYING && cacheStatus != CacheState.PAUSED;
				}
				if (canStream) {
					addMenuItem( menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream );
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem( menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause );
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem( menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop );
				}
			} else {
				if (audioService == null) {
					// No audio service available yet so offer to play only
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem( menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play );
					}
				} else {
					// Offer play, pause and stop as needed
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem( menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play );
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem( menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause );
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem( menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop );
					}
				}
			}
			// Rewind appears only when the bar is past 0.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem( menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind );
			}
			// Delete appears for any cached copy, whether remote or not.
			if (audioCacheService.isCached( getCurrentFile() )) {
				addMenuItem( menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete );
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The item references are kept so that updateMenuItems and onPrepareOptionsMenu can toggle
		// them later.
		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem( R.id.download );
		cancelDownloadItem = menu.findItem( R.id.cancel_download );
		deleteItem = menu.findItem( R.id.delete );

		// Show the sharing button (as an action button) if enabled.
		if (showShareOption) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			// Remove the item from the menu so it won't be shown in the overflow options
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// The ad layout is looked up again and ads are refreshed after the delayed load.
		findViewById(R.id.contentAdLayout);

		AdManager.refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls, such as in onStart, see the new intent. The
			// manager's playlist replaces the current one only when it is non-null.
			setIntent(intent);
			Playlist newPlaylist = Podcast_1606851103_cb3dae475c_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int intentTrackIndex = intent.getIntExtra( "TRACK_INDEX", -1);
			// Without a TRACK_INDEX extra, the shown track stays as it is.
			if (intentTrackIndex != -1) {
				showTrack(intentTrackIndex);
			}
		}
	}

	/**
	 * Delete, download, cancel, stop and rewind return directly. Share and preferences break out
	 * of the switch to reach the shared startActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handle item selection
		Intent intent;
		switch (menuItem.getItemId()) {
			case R.id.delete:
			{
				if (audioCacheService != null) {
					audioCacheService.deleteCache( getCurrentFile() );
				} else {
					Intent deleteIntent = new Intent( "com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
					deleteIntent.putExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile() );
					startService( deleteIntent );
				}
				return true;
			}

			case R.id.download:
			{
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentFile(), false);
				} else {
					Intent downloadIntent = new Intent( "com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
					downloadIntent.putExtra( "com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFile() );
					downloadIntent.putExtra( "com.mivorio.dev22397.app142264.extra.AUTOPLAY", false );
					startService( downloadIntent );
				}
				return true;
			}

			case R.id.cancel_download:
			{
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
			}

			case R.id.stop:
			{
				if (isPlaylistActive()) {
					Intent stopIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			}

			case R.id.rewind:
			{
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					// Write the position to the audio cache, in case the playback needs to be resumed later on
					if (audioCacheService != null && playlist != null) {
						AudioItem item = playlist.getCurrentItem();
						if (item != null) {
							audioCacheService.setProgress( item.uri, 0 );
						}
					}

					// Sync the seek progress
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime( "0:00" );
					}
				}

				return true;
			}

			case R.id.goto_current_track:
			{
				// -1 marks no message. A playlist with no current index or no playlist leads to a
				// toast instead of a track change.
				int message = -1;
				if (playlist != null) {
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1) {
						showTrack( currentTrackIndex );
					} else {
						message = R.string.no_current_track;
					}
				} else {
					message = R.string.error_no_playlist;
				}

				if (message != -1) {
					Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
				}
				return true;
			}

			case R.id.share:
			{
				// Share text has the form "title (album, artist, date) url", with missing parts
				// left out. For example, "Ep 5 (Host, Mar 3, 2020) " followed by the URL. A date
				// that does not parse is dropped.
				String title = "";
				// Without a playlist, the activity title is shared in place of episode details.
				String titleObject = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem( trackIndex );
					if (item != null) {
						title = item.title;

						String album = item.album;
						String artist = item.artist;
						String dateString = item.date;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasDate = dateString != null && dateString.length() > 0;
						if (hasAlbum || hasArtist || hasDate) {
							Date date;
							title += " ";
							title += "(";
							if (hasAlbum) {
								title += album;
								if (hasArtist) {
									title += ", " + artist;
								}
								if (hasDate) {
									// The date is only converted if there is a non-empty date string
									date = DateParser.parse(dateString);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasArtist) {
								title += artist;
								if (hasDate) {
									// The date is only converted if there is a non-empty date string
									date = DateParser.parse(dateString);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasDate) {
								Date parsedDate = DateParser.parse(dateString);
								if (parsedDate != null) {
									title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							title += ")";
						}
						title += " " + item.uri;
					}
					titleObject = title;
				}
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The built text is wrapped in the listening_to format string before sending.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, titleObject) );
				break;
			}

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				break;

			default:
				return super.onOptionsItemSelected(menuItem);
		}

		// Only the share and preferences branches reach this line with an intent set.
		startActivity(intent);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The go-to item is hidden unless the player holds this playlist and the playlist's
		// current index is set and differs from the shown track.
		if (goToCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlayingNewPlaylist = playlist.isSamePlaylist( audioService.getPlaylist() );
				int playerTrackIndex = playlist.getCurrentIndex();
				// Hide the goto current track menu item if the player is not using the current activity's playlist
				// or if there isn't actually any player track index or if the index is to the currently-shown track
				goToCurrentTrackItem.setVisible( isPlayingNewPlaylist && playerTrackIndex != -1 && playerTrackIndex != trackIndex );
			} else {
				goToCurrentTrackItem.setVisible( false );
			}
		}

		// The download items are recomputed on each prepare. Here cancel is shown for QUEUED as
		// well as DOWNLOADING, and downloadsEnabled must be true.
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String fromUri = getCurrentFile();
			final AudioItem item = playlist.getItem(trackIndex);
			boolean canDownload = item != null && item.isRemote() && !audioCacheService.isCached(fromUri);
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(fromUri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(fromUri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isCached(getCurrentFile()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible( false );
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible( false );
			}
			if (deleteItem != null) {
				deleteItem.setVisible( false );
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored after super so that onCreate can show the same episode after re-creation.
		outState.putInt( BUNDLE_TRACK_INDEX, trackIndex );
	}

	@Override
	public void onStart() {
		// Loads the playlist, shows the track, reads the player mode, binds both services,
		// registers the receivers and refreshes the controls, in that order.
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1606851103_cb3dae475c_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (trackIndex != -1) {
				// A saved index wins. Otherwise the intent's TRACK_INDEX is used, and -1 leaves
				// nothing shown.
				showTrack( trackIndex );
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int intentTrackIndex = intent.getIntExtra( "TRACK_INDEX", -1 );
					if (intentTrackIndex != -1) {
						showTrack( intentTrackIndex );
					}
				}
			}
		}

		playerMode = PodcastPreferences.getPlayerType( this );

		// The audio service is only bound here, with its START action. startAudioService starts it
		// when playback is requested.
		if (!serviceConnected && !audioBindRequested) {
			audioBindRequested = true;
			Intent service = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
			service.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", PLAYER_TYPE_LOCAL);
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound so it can keep running. If it is still
		// bound, the cache files are selected and preloaded again.
		if (!cacheServiceBound && !cacheStartRequested) {
			cacheStartRequested = true;
			Intent service = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(service);
			bindService(service, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && audioCacheService != null) {
			audioCacheService.selectFile( "audio_cache.dat" );
			audioCacheService.preload( CACHE_FILENAME );
		}

		// Each receiver is registered only when null; onStop unregisters and clears it, so every
		// start registers exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter( "com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED" );
			filter.addAction( "com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction( "com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED" );
			filter.addAction( "com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED" );
			filter.addAction( "com.mivorio.dev22397.app142264.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver( audioServiceReceiver, filter );
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter( "com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED" );
			filter.addAction( "com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS" );
			filter.addAction( "com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED" );
			filter.addAction( "com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver( fileDownloaderReceiver, filter );
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter( "com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED" );
			filter.addAction( "com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE" );
			filter.addAction( "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE" );
			filter.addAction( "com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED" );
			filter.addAction( "com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED" );
			filter.addAction( "com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver( audioCacheReceiver, filter );
			}
		}

		// Before the services connect this does nothing, and onServiceConnected calls it again.
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The save request is made before unbinding, while audioCacheService is still set.
		AudioCacheService.requestSave(this, audioCacheService);

		// The bind flags are cleared together with the references, so the next onStart binds
		// afresh.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			audioBindRequested = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheStartRequested = false;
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
		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// These views are looked up again after restarting.
		statusText = null;
		seekBar = null;
	}

	@Override
	protected void onToolbarSwatchReady(int pageColor, int textColor) {
		// A page color of -1 leaves both backgrounds unchanged, while the text color still goes to
		// applyTintColor, where -1 means use the theme.
		if (pageColor != -1) {
			this.toolbarColor = pageColor;

			LinearLayout musicControlLayout = findViewById(R.id.music_controls);
			if (musicControlLayout != null) {
				musicControlLayout.setBackgroundColor(toolbarColor);
			}

			LinearLayout episodeHeaderLayout = findViewById(R.id.episode_header);
			if (episodeHeaderLayout != null) {
				episodeHeaderLayout.setBackgroundColor(toolbarColor);
			}
		}

		applyTintColor(textColor);
	}

	@Override
	protected void setContentView() {
		// The episode layout, whose music_controls stub onCreate fills with the controls.
		setContentView(R.layout.audio_episode_main);
	}
}
