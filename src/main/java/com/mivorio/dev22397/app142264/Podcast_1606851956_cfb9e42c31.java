/*
 * Drives a podcast episode list screen. It binds to the audio playback service and the audio cache
 * service, gets the episode playlist through the playlist manager service, and keeps the list,
 * seek bar and menus in step with broadcasts from all three. The playlist field is the shared hub:
 * manager broadcasts replace it, applyPlaylistToService reconciles it with the service's queue,
 * and CacheSyncTask checks its items against cache records on a worker thread. Services and
 * receivers are attached in onStart and released in onStop, so service-dependent paths check for
 * null first.
 */
package com.mivorio.dev22397.app142264;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The activity is also the adapter's click and context-menu listener, so list rows call back into
 * onEpisodeClick and onCreateTrackContextMenu here.
 */
public class Podcast_1606851956_cfb9e42c31 extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {

	/**
	 * Last text put into the track title view; kept so onSaveInstanceState can restore it after
	 * recreation.
	 */
	private String statusText;
	/**
	 * Background cache check currently running, if any. startCacheSync replaces it and onStop
	 * cancels it.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Set from the binder in audioServiceConnection and cleared in onDestroy. Callers check it for
	 * null before use.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound cache service; set on connection and nulled in onStop after unbinding.
	 */
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * All four receivers are registered on this local broadcast manager, not with the system.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so the setting is shared by every instance; it gates the download entries in the
	 * track context menu.
	 */
	private static boolean showDownloadOptions = true;

	/**
	 * The bound flag and the start-requested flag together stop onStart from binding twice; onStop
	 * resets both.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceStartRequested;

	/**
	 * Playlist shown in the list. Manager broadcasts replace it, and it is swapped for the
	 * service's own instance when the service is already playing the same playlist.
	 */
	private Playlist playlist;
	private CacheSnapshot cacheSnapshot;

	private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
	/**
	 * True when the track resource arrays must be expanded through the playlist manager rather
	 * than built directly. It is restored from saved state and checked in onRestart and onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the first track plays once both the service and the playlist are ready;
	 * autoPlayTrack takes precedence over it.
	 */
	private boolean playFirstOnReady;

	private boolean retainingInstance;
    /**
     * Whether the refresh menu item is kept; only expandable playlists set it.
     */
    private boolean needRefreshAction;
	/**
	 * Remembers a spinner request made before the options menu exists, so onCreateOptionsMenu can
	 * start the spinner later.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Refresh action whose action view serves as the progress spinner; null until the menu is
	 * created, or when refresh is hidden.
	 */
	private MenuItem refreshMenuItem;
	private boolean showShareOption = true;
	private boolean showShareMenuItem = true;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
    private TextView trackTitleText;
    private SeekBar seekBar;
	private TextView timeCurrentText;
    private boolean statusBlinkVisible = false;

    // Handler used for posting work to the main thread
    private final Handler handler = new Handler();

    /**
     * Track info dialog state. applyTrackInfo fills the text fields below, and they survive
     * recreation through onSaveInstanceState.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info dialog, saved on rotation and reapplied after layout.
     */
    int trackInfoScrollY;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; non-null means a fetch is in flight. A saved non-null
	 * value makes onCreate treat the dialog as showing.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info fetch. The progress dialog's cancel listener and onDestroy both cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Live-stream URL whose statistics fetch failed; isNotFailedUrl skips fetching it again.
	 * Volatile, so a write from another thread is visible here.
	 */
	volatile String lastFailedUrl;

	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper once.
	 */
	int titleId = -1;

	/**
	 * Read from preferences in onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One reused toast, so rapid repeat or shuffle taps replace the text instead of queueing
	 * several toasts.
	 */
	private Toast toast = null;
	private int lastPosition = -0x20000001;
	private int lastDuration = -0x20000001;
	private int toolbarColor;
	private boolean audioServiceBound = false;
	private boolean audioServiceStartRequested = false;
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	/**
	 * Filled from the default display in onCreate; -1 until then.
	 */
	private int screenRotation = -1;
	/**
	 * Track index from the AutoPlayTrack launch extra; -1 means none. It is consumed and reset
	 * once played.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Pending ringtone action and track, kept across permission and settings round trips; -1 in
	 * either means nothing is pending.
	 */
	private int pendingRingtoneType = -1;
	private int pendingTrackIndex = -1;

	/**
	 * Request code for the write-settings screen, checked in onActivityResult.
	 */
	private static final int ACTIVITY_REQUEST_WRITE_SETTINGS = 50;

	/**
	 * These three codes serve as permission request codes, as context-menu group ids and as the
	 * action type passed through the ringtone flow. onRequestPermissionsResult can therefore map a
	 * result straight back to a ringtone type.
	 */
	protected static final int ACTIVITY_PERMISSION_SET_RINGTONE = 1;
	protected static final int ACTIVITY_PERMISSION_SET_NOTIFICATION_SOUND = 2;
	protected static final int ACTIVITY_PERMISSION_SET_ALARM_SOUND = 3;

	/**
	 * Key for the repeat mode in the named preferences file that setRepeatMode writes.
	 */
	private static final String PREFS_KEY_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * These three keys live in the activity-private preferences that saveListIndex and
	 * restoreListIndex use.
	 */
	private static final String PREFKEY_LIST_INDEX = "listIndex";
	private static final String PREFKEY_PLAYER_STATE = "playerState";
	private static final String PREFKEY_CURRENT_TRACK_INDEX = "currentTrack";

	/**
	 * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Wraps buildPlayIntent so another component can start playback later, such as the cache
	 * service when a download finishes. A distinct request id keeps each pending intent separate,
	 * since otherwise equal intents share one pending intent.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int track, String title, int requestID) {
		Intent intent = buildPlayIntent(context, playlist, track, title);
		return PendingIntent.getService(context, requestID, intent, 0);
	}

	/**
	 * Builds a PLAY action aimed at AudioService. It carries the track index, the playlist id when
	 * a playlist is given, the manager's action prefix and an optional title, plus a pending load
	 * intent for the saved playlist file so the service can have the playlist loaded itself.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int track, String title) {
		Intent intent = new Intent(
				"com.mivorio.dev22397.app142264.audio.action.PLAY",
				null,
				context,
				AudioService.class);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", track);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1606851956_cfb9e42c31_PlaylistManager.getActionPrefix());
		// Empty titles are left out rather than sent as empty extras.
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
		}
		// Set up an intent to load the playlist if we need to
		Intent loadIntent = Podcast_1606851956_cfb9e42c31_PlaylistManager.createLoadIntent(context,
				"Podcast_1606851956_cfb9e42c31_playlist.json");
		PendingIntent playlistLoadIntent = PendingIntent.getService(
				context,
				RequestCodes.next(),
				loadIntent,
				0);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);
		return intent;
	}

	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder hands the service over through a reference; the cast expects that binder
			// type.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			audioServiceBound = true;
			// Three outcomes. If the service has a non-empty queue for the same playlist, this
			// screen adopts the service's instance and shows its live state. If the queue is for
			// another playlist, the service is left alone. If there is no queue, the service is
			// given this playlist and made active.
			if (playlist != null && audioService != null) {
				Playlist serviceQueue = audioService.getPlaylist();
				if (serviceQueue != null && serviceQueue.size() != 0) {
					if (playlist.isSamePlaylist(serviceQueue)) {
						playlist = serviceQueue;
						audioService.playerType = 2;
						audioService.setActive(true);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceQueue);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setActive(true);
				}
				// Cache statuses depend on what the service is playing, so they are recomputed
				// once the service is known.
				startCacheSync();

				// The launch extra wins. Clearing both flags makes the autoplay happen only once,
				// even if the service reconnects.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					// No need to play first on ready, we just
					// set the track to play
					playFirstOnReady = false;
				} else if (playFirstOnReady) {
					playTrack(0);
					playFirstOnReady = false;
				}
			}
			// Some things might be visible now.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// audioService stays set here; only the bound flag drops, so a later onStart binds
			// again.
			audioServiceBound = false;
		}
	};

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheServiceBound = true;
			// Selects one cache file and preloads this screen's own. The LOADED broadcast for
			// either file later triggers another sync in AudioCacheServiceReceiver.
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.preload("Podcast_1606851956_cfb9e42c31_cache.dat");
			// Reactivates the audio service only when it is already playing this screen's
			// playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setActive(true);
			}
			// Tell the adapter we have a cache service.
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(audioCacheService);
			}
			// Check cached files against the current playlist
			startCacheSync();
        }

        // Clearing the adapter's snapshot stops rows from reading a service that has gone away.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
			cacheServiceBound = false;
			cacheSnapshot = null;
			// Tell the adapter
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(null);
			}
        }
    };

    /**
     * Each tick flips the current-time text between visible and invisible, giving a blinking
     * status. It does nothing until that view has been looked up.
     */
    private BlinkTimer statusBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentText != null) {
                timeCurrentText.setVisibility(statusBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                statusBlinkVisible = !statusBlinkVisible;
            }
        }
    });

	/**
	 * Periodically update the time/buffer text
	 */
	private Runnable seekBarUpdater = new Runnable() {
		// Reschedules itself every 1000 ms only while the service reports playing. The loop stops
		// on pause or stop and must be posted again to restart.
		@Override
		public void run() {
			if (audioService != null && seekBar != null) {
				int currentPosition = audioService.getPosition();
				// A position of -1 is shown as 0:00 instead of being formatted.
				if (currentPosition != -1) {
					seekBar.setProgress(currentPosition);
					setTimeCurrentText(TimeFormatter.formatTime(currentPosition));
				} else {
					seekBar.setProgress(currentPosition);
					setTimeCurrentText("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekBarUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Builds the sharing text for an item. With a title, any non-empty album, artist and year are
	 * added in brackets, in that order and comma-separated; the year is parsed and shown as an
	 * abbreviated date. The uri follows after a space. Example: title "Ep 1" with artist "Host"
	 * and no album or year gives "Ep 1 (Host) " plus the uri. Without a title only the uri is
	 * used, and the result is always wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem currentItem) {
		String nowPlaying = "";
		if (currentItem != null) {
			String title = currentItem.title;
			if (title != null && title.length() > 0) {
				String album = currentItem.album;
				String artist = currentItem.artist;
				String year = currentItem.year;
				boolean showAlbum = (album != null && album.length() > 0);
				boolean showArtist = (artist != null && artist.length() > 0);
				boolean showYear = (year != null && year.length() > 0);
				if (showAlbum || showArtist || showYear) {
					title += " (";
					if (showAlbum) {
						title += album;
						if (showArtist) {
							title += ", " + artist;
						}
						if (showYear) {
							Date date = DateParser.parse(year);
							title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						if (showArtist) {
							title += artist;
							if (showYear) {
								Date date = DateParser.parse(year);
								title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						} else {
							if (showYear) {
								Date date = DateParser.parse(year);
								title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
					}
					title += ")";
				}
				// The title is non-empty in this branch, so a space always separates it from the
				// uri.
				if (title.length() > 0) {
					title += " ";
				}
				title += currentItem.uri;
				nowPlaying = title;
			} else {
				String location = currentItem.uri;
				if (location != null && location.length() > 0) {
					nowPlaying = currentItem.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Handles playback broadcasts. All of them are dropped unless the service is playing this
	 * screen's playlist, so another playlist's events never touch this list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
			// If we are not playing this playlist then ignore all broadcasts
			if (!isPlayingThisPlaylist()) {
				return;
			}
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            } else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeCurrentText(TimeFormatter.formatTime(seekPosition));
				}
            } else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

	/**
	 * Handles cache-service broadcasts. Status changes and reloads refresh the list, while
	 * deletions of this playlist's tracks and errors show a toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            } else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(uri);
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (playlist != null) {
						// The toast appears only when the deleted uri belongs to this playlist.
						if (playlist.indexOfUri(uri) != -1) {
							Toast.makeText(Podcast_1606851956_cfb9e42c31.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				// Only reloads of the two cache files this screen selects and preloads trigger a
				// resync.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1606851956_cfb9e42c31_cache.dat"))) {
					// Update the cache status of all audio items
					startCacheSync();
					// Refresh the adapter
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					Toast t = Toast.makeText(Podcast_1606851956_cfb9e42c31.this, error, Toast.LENGTH_LONG);
					t.show();
				}
            }
        }
    }

    /**
     * Off the main thread, checks each playlist item's cache record against the files on storage
     * and against the service's playback state. doInBackground returns a Boolean telling
     * onPostExecute whether any record changed, so the list is refreshed only when needed.
     * Cancellation is checked before each track.
     */
    final class CacheSyncTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object[] objects) {
			// Runs on a worker thread and reads activity fields that the main thread can replace
			// at any time. The playlist reference is taken once at the start, and so are the
			// services.
			Playlist currentPlaylist = playlist;
			AudioCacheService audioCacheService = Podcast_1606851956_cfb9e42c31.this.audioCacheService;
			AudioService audioService = Podcast_1606851956_cfb9e42c31.this.audioService;
			boolean refreshList = false;
			// We need both the playlist and the audio cache service before we can start.
			if (currentPlaylist != null && audioCacheService != null) {
				// Without mounted storage every cached-file check fails, so persistent records are
				// demoted and downloaded ones are reset.
				boolean sdCardMounted = StorageUtils.isStorageAvailable();
				boolean autoDownload = StorageUtils.isAutoDownloadEnabled();

				if (audioService != null) {
					// Get the currently playing item
					boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem current = isPlayingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = playlist.size();

					// For each track in the playlist, work out its cache status
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							// Is this track actually the current item
							boolean trackIsCurrentItem = item.isSameAs(current);

							// Cache/download status
							if (audioCacheService.containsItem(uri)) {
								CacheItem cacheItem = audioCacheService.getItem(uri);
								// A persistent record whose file is gone becomes non-persistent. A
								// downloaded, non-persistent record becomes persistent if its file
								// exists and goes back to NONE if it does not.
								if (cacheItem.persistent) {
									boolean cachedFileExists = sdCardMounted && isFileCached(audioCacheService, cacheItem.fileName);
									if (!cachedFileExists) {
										audioCacheService.setPersistent(uri, false);
										refreshList = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										boolean cachedFileExists = sdCardMounted && isFileCached(audioCacheService, cacheItem.fileName);
										if (cachedFileExists) {
											audioCacheService.setPersistent(uri, true);
										} else {
											// The file is no longer in the cache and the cache item still believes
											// it has been downloaded, so correct that information.
											audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
										}
										refreshList = true;
									}
								}
								CacheItem.CacheState status = cacheItem.state;
								// Queued items download when auto-download is on, except local
								// items and live streams.
								if (autoDownload && status == CacheItem.CacheState.QUEUED) {
									if (item.isRemote()) {
										if (!item.isLiveStream()) {
											audioCacheService.startDownload(item.uri, false);
										}
									}
								} else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
									// If we are still playing this track then update otherwise set to stopped
									if (!isPlayingThisPlaylist || !trackIsCurrentItem) {
										audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
										refreshList = true;
									}
								}
							}

							// The current track's status is overwritten with STREAMING, PLAYING or
							// PAUSED from the live service. When the service is neither playing
							// nor paused, the record is left as it is and no change is counted.
							if (isPlayingThisPlaylist && trackIsCurrentItem) {
								// Playing/paused status
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
									} else {
										audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
									}
								} else if (audioService.isPaused()) {
									audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
								} else {
									continue;
								}
								refreshList = true;
							}
						}
					}
				} else {
					// Without an audio service only file existence is checked, and playback
					// statuses are left alone. A persistent record whose file is present and a
					// non-downloaded, non-persistent record are skipped; every other record found
					// in the cache is corrected and counts as a change.
					int trackCount = playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							// Cache/download status
							if (audioCacheService.containsItem(uri)) {
								CacheItem cacheItem = audioCacheService.getItem(uri);
								if (cacheItem.persistent) {
									boolean cachedFileExists = sdCardMounted && isFileCached(audioCacheService, cacheItem.fileName);
									if (cachedFileExists) {
										continue;
									}
									audioCacheService.setPersistent(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									boolean cachedFileExists = sdCardMounted && isFileCached(audioCacheService, cacheItem.fileName);
									if (cachedFileExists) {
										audioCacheService.setPersistent(uri, true);
									} else {
										// The file is no longer in the cache and the cache item still believes
										// it has been downloaded, so correct that information.
										audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								refreshList = true;
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = audioCacheService;
			}
			return refreshList;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The result is the boxed flag from doInBackground; a cancelled task leaves the list
			// untouched.
			Boolean refreshList = (Boolean) result;
			// If the list was refreshed and we have a list view then update the adapter
			if (!isCancelled() && refreshList && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Reacts to the playlist manager's results for this screen's playlist file.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Playlist is loaded - if we already have an audio service
				// then we need to transfer the playlist to the audio service.
				boolean isPlayingThisPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode defaultRepeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode defaultShuffleMode = getShuffleMode();

				// isPlayingThisPlaylist was computed against the old playlist, before it is
				// replaced here. It is also true when the service holds no playlist at all.
				Playlist newPlaylist = Podcast_1606851956_cfb9e42c31_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// A new playlist takes the default repeat mode and the current shuffle mode.
					// It is then reconciled with what the service is playing before the list is
					// rebuilt and the playlist is saved.
					playlist = newPlaylist;
					playlist.repeatMode = defaultRepeatMode;
					playlist.shuffleMode = defaultShuffleMode;
					applyPlaylistToService(playlist);
					// Set the list up
					refreshAdapter();
					// Save the playlist
					savePlaylist();
					// Pass to audio service
					if (isPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// no previous playlist or previous playlist invalid
				// expand the playlist
				expandPlaylist();
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// new playlist is expanded
				// - need to get the playlist from manager

				boolean isPlayingThisPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode defaultRepeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode defaultShuffleMode = getShuffleMode();

				// Same steps as for a load, except nothing is saved here: the expand request
				// already asked the manager to save after expanding.
				Playlist newPlaylist = Podcast_1606851956_cfb9e42c31_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = defaultRepeatMode;
					playlist.shuffleMode = defaultShuffleMode;
					applyPlaylistToService(playlist);
					// Set the list up
					refreshAdapter();
					// Pass to audio service
					if (isPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// Stops the spinner even when the manager returned no playlist.
				stopRefreshProgress();
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must be the name of a PlaylistStatus constant, since
					// Enum.valueOf throws IllegalArgumentException otherwise. Only ERROR_EXPANDING
					// has an effect, stopping the refresh spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							// Stop the refresh circle
							stopRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
        }
    }

	/**
	 * Registered for the ringtone service's result broadcasts; both are received with no visible
	 * effect.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// ringtone set
			} else if ("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action)) {
				// Errors are not shown here
			}
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_REQUEST_WRITE_SETTINGS:
            {
				// Back from the system write-settings screen. If access was granted, the pending
				// ringtone request resumes with its stored type and track; otherwise it is
				// dropped.
				boolean canWriteSettings = canWriteSettings();
				if (canWriteSettings) {
					if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                        requestRingtoneSet(pendingRingtoneType, pendingTrackIndex);
                    }
				} else {
					// clear the pending action params
					pendingRingtoneType = -1;
					pendingTrackIndex = -1;
				}
            } break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent intent;
            switch (view.getId()) {
                case R.id.play:
                    // Hands the playlist to the service first, then sends the service's play
                    // action with the playlist's current index (0 without a playlist), so
                    // onStartCommand starts the audio.
                    if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
						// Fire off an intent to start the audio service, let the
						// onStartCommand start the audio.
						Intent playIntent = new Intent(
								audioService.getPlayAction(),
								null,
								this,
								audioService.getClass());
						playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
						playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
						startService(playIntent);
						getEventName();
						getActivityTitleForAnalytics();
					}
                    break;
				case R.id.pause:
					if (audioService != null) {
						intent = new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						intent = new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
					break;
                case R.id.prev:
                    // When the service is playing this playlist, previous and next go through the
                    // service. Otherwise only the playlist's cursor moves and the list is redrawn,
                    // and playback does not start.
                    if (isPlayingThisPlaylist()) {
						intent = new Intent(
								audioService.getPreviousAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					} else {
						if (playlist != null) {
							playlist.previous();
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
						intent = new Intent(
								audioService.getNextAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					} else {
						if (playlist != null) {
							playlist.next(Playlist.AdvanceReason.MANUAL);
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
                    break;
				case R.id.indicator_shuffle:
					Playlist.ShuffleMode updatedShuffleMode;
					String shuffleMessage;
					// Toggles between SEQUENTIAL and SHUFFLE; any value other than SEQUENTIAL
					// turns shuffle off.
					Playlist.ShuffleMode shuffleMode = playlist != null ? playlist.shuffleMode : getShuffleMode();
					if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
						updatedShuffleMode = Playlist.ShuffleMode.SHUFFLE;
						shuffleMessage = getString(R.string.audio_shuffle_is_on);
					} else {
						updatedShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
						shuffleMessage = getString(R.string.audio_shuffle_is_off);
					}
					setShuffleMode(updatedShuffleMode, shuffleMessage);
					break;
				case R.id.indicator_repeat:
					Playlist.RepeatMode updatedRepeatMode;
					Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : getRepeatModeDefault();
					// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, starting from
					// the playlist's current mode, or getRepeatModeDefault without a playlist.
					switch (repeatMode) {
						case OFF:
							updatedRepeatMode = Playlist.RepeatMode.ONE_TRACK;
							setRepeatMode(updatedRepeatMode, getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							updatedRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
							setRepeatMode(updatedRepeatMode, getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							updatedRepeatMode = Playlist.RepeatMode.OFF;
							setRepeatMode(updatedRepeatMode, getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
            }
        }
    }

	/**
	 * Applies the mode to the service and the playlist, stores its name in a named preferences
	 * file separate from the activity's own, and shows the message. Menu callers pass null, which
	 * showToast ignores.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// Update the audio service
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		// Update this playlist
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev22397.app142264.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously on the calling thread.
				editor.putString(PREFS_KEY_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		showToast(message);
	}

	/**
	 * Unlike setRepeatMode, it neither tells the service nor saves anything. It only changes the
	 * playlist object, which may be the service's own instance.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		showToast(message);
	}

	/**
	 * Null or empty messages show nothing. The single toast is created lazily with empty text and
	 * then reused.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// When enabled, the share item is pinned to the toolbar with its icon; otherwise it is
		// removed.
		if (showShareMenuItem) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// A spinner requested before the menu existed starts as soon as the refresh item is found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
    }

	/**
	 * Expands the action view to show progress. Without a menu item, the request is kept in
	 * startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears any deferred request, so a later menu creation does not restart the spinner.
	 */
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				// Opens the detail screen only when the service is playing this playlist and the
				// playlist has a current index; otherwise a toast says there is none. The playlist
				// is published to the manager before launching.
				if (playlist != null && audioService != null) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (playing && currentIndex != -1) {
						Intent intent = new Intent(this, Podcast_1606851956_cfb9e42c31_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast_1606851956_cfb9e42c31_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						return true;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			case R.id.refresh:
				// The scroll position is saved before expanding, so restoreListIndex can return to
				// it when the new list arrives.
				saveListIndex();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				return true;
			case R.id.repeat_mode_all:
				// The repeat and shuffle entries fall through to super when there is no playlist.
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					return true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					return true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					return true;
				}
				break;
			case R.id.share: {
				// Share text prefers the service's now-playing text plus the current item's uri;
				// the service's no_track text counts as nothing. Without a service track it uses
				// the playlist's current item. If neither gives text, it falls back to
				// listening_to with the screen title.
				String nowPlaying = "";
				if (audioService != null && audioService.hasTrack()) {
					String nowPlayingText = audioService.getNowPlayingText();
					if (nowPlayingText != null && nowPlayingText.length() > 0
							&& !nowPlayingText.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, nowPlayingText);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (nowPlaying.length() > 0) {
							nowPlaying = nowPlaying + " ";
						}
						nowPlaying = nowPlaying + currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}
				String shareText = nowPlaying.length() == 0
						? getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId)) : nowPlaying;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				return true;
			}
			case R.id.shuffle_mode_off:
				if (playlist != null) {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
					return true;
				}
				break;
			case R.id.shuffle_mode_on:
				if (playlist != null) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
					return true;
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Goto the current track
        MenuItem gotoMenuItem = menu.findItem(R.id.goto_current_track);
        // Uses the same test as onOptionsItemSelected. supportInvalidateOptionsMenu on service
        // connection runs this again.
        if (gotoMenuItem != null) {
            boolean enableGoto = false;
            if (this.playlist != null && audioService != null) {
                boolean playing = this.playlist.isSamePlaylist(audioService.getPlaylist());
                boolean valid = this.playlist.getCurrentIndex() != -1;
                enableGoto = (playing && valid);
            }
            gotoMenuItem.setVisible(enableGoto);
        }

		return super.onPrepareOptionsMenu(menu);
    }

	private boolean isPlayingThisPlaylist() {
		// Needs both the service and the playlist, and the service's playlist must match by
		// isSamePlaylist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Before API level 23 writing system settings needs no runtime grant, so true is returned.
	 */
	private boolean canWriteSettings() {
		boolean canWriteSettings = true;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWriteSettings = android.provider.Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes are the ringtone action codes, so 1, 2 and 3 map to ringtone, notification
		// and alarm sounds; any other code goes to super. The pending state is cleared afterwards
		// in every case, whether or not permission was granted.
		switch (requestCode) {
			case ACTIVITY_PERMISSION_SET_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case ACTIVITY_PERMISSION_SET_NOTIFICATION_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ACTIVITY_PERMISSION_SET_ALARM_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// reset pending item stuff
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Stores the pending action, then asks the user before opening the system screen where this
	 * app can be allowed to write settings; onActivityResult resumes or drops the request. Cancel
	 * and the negative button both clear the pending state.
	 */
	private void requestWriteSettings(int requestType, int trackIndex) {
		this.pendingRingtoneType = requestType;
		this.pendingTrackIndex = trackIndex;
		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The settings screen is opened for this app's own package.
								intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
								startActivityForResult(intent, ACTIVITY_REQUEST_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// Clear pending stuff
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Clear pending stuff
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				}
		);
	}

	/**
	 * Needs WRITE_EXTERNAL_STORAGE. Example: a notification-sound request (2) without the
	 * permission and with no rationale due calls requestPermissions with code 2, and
	 * onRequestPermissionsResult then calls setRingtone with TYPE_NOTIFICATION for the pending
	 * track. With the permission already granted it goes straight to setRingtone and clears the
	 * pending state.
	 */
	private void requestRingtoneSet(int ringtoneType, final int trackIndex) {
		this.pendingRingtoneType = ringtoneType;
		this.pendingTrackIndex = trackIndex;
		int permissionState = ContextCompat.checkSelfPermission(Podcast_1606851956_cfb9e42c31.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			// We do not have permission, we need to ask for it. Find out if we should
			// show a rationale to the user first.
			boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(Podcast_1606851956_cfb9e42c31.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (shouldShowRationale) {
				// show the dialog asking for permission, if they select OK
				// then ask for permission via the system dialog.
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The stored pending type serves as the request code, so
										// the result maps back to the same action.
										ActivityCompat.requestPermissions(
												Podcast_1606851956_cfb9e42c31.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRingtoneType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										// Clear pending stuff
										pendingRingtoneType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Clear pending stuff
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
							}
						}
				);
			} else {
				// Ask for the permission.
				ActivityCompat.requestPermissions(
						Podcast_1606851956_cfb9e42c31.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						ringtoneType);
			}
		} else {
			// Codes other than 1, 2 and 3 do nothing here but still clear the pending state.
			switch (ringtoneType) {
				case ACTIVITY_PERMISSION_SET_RINGTONE:
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case ACTIVITY_PERMISSION_SET_NOTIFICATION_SOUND:
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case ACTIVITY_PERMISSION_SET_ALARM_SOUND:
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRingtoneType = -1;
			pendingTrackIndex = -1;
		}
	}

	private static boolean isExternalStorageMounted() {
		// Checks only the primary external storage state.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns true unless the device reports that it has no telephony.
	 */
	private boolean hasTelephony() {
		boolean telephony = true;
		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				telephony = false;
			}
		}
		return telephony;
	}

	private void setRingtone(int index, int ringtoneType) {
		// Shows a toast and stops when external storage is not mounted, there is no playlist, the
		// index gives no item, or the item is a live stream. Otherwise SetRingtoneService gets the
		// item, the playlist folder and the type, and its result broadcast reaches
		// SetRingtoneReceiver.
		if (!isExternalStorageMounted()) {
			// show an error and exit
			Toast t = Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG);
			t.show();
		} else {

			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.isLiveStream()) {
						Toast t = Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG);
						t.show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast t = Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG);
						t.show();
					} else {
						// A TYPE_RINGTONE request is refused when hasTelephony() is false, which per
						// its own rule happens only when the device reports PHONE_TYPE_NONE.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					t.show();
				}
			} else {
				Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				t.show();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// The context-menu item id carries the track index and the group id carries the action.
		// Both are set by onCreateTrackContextMenu, so the group numbers here must match the ones
		// added there.
		int trackIndex = item.getItemId();
		// An item id of -1 means no track, and the item goes to super untouched.
		if (trackIndex != -1) {
			boolean updated = false;
			int groupId = item.getGroupId();
			switch (groupId) {
				// Each ringtone-type group runs only when its capability flag is set. When
				// write-settings access is missing, it first goes through the system settings
				// screen.
				case ACTIVITY_PERMISSION_SET_RINGTONE:
					if (canSetRingtone) {
						if (!canWriteSettings()) {
							requestWriteSettings(ACTIVITY_PERMISSION_SET_RINGTONE, trackIndex);
						} else {
							requestRingtoneSet(ACTIVITY_PERMISSION_SET_RINGTONE, trackIndex);
						}
					}
					break;
				case ACTIVITY_PERMISSION_SET_NOTIFICATION_SOUND:
					if (canSetNotificationSound) {
						if (!canWriteSettings()) {
							requestWriteSettings(ACTIVITY_PERMISSION_SET_NOTIFICATION_SOUND, trackIndex);
						} else {
							requestRingtoneSet(ACTIVITY_PERMISSION_SET_NOTIFICATION_SOUND, trackIndex);
						}
					}
					break;
				case ACTIVITY_PERMISSION_SET_ALARM_SOUND:
					if (canSetAlarmSound) {
						if (!canWriteSettings()) {
							requestWriteSettings(ACTIVITY_PERMISSION_SET_ALARM_SOUND, trackIndex);
						} else {
							requestRingtoneSet(ACTIVITY_PERMISSION_SET_ALARM_SOUND, trackIndex);
						}
					}
					break;
                // Group 4 shares the chosen track's text, built by buildNowPlayingText.
                case 4:
					if (showShareOption) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								String nowPlaying = buildNowPlayingText(audioItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} else {
								Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
								t.show();
							}
						} else {
							Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							t.show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Group 6 stores the item and shows the progress dialog; onPrepareDialog starts
				// the actual fetch.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						// Fetch the track information, then open the track info dialog
						if (audioItem != null) {
							trackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// Download and play, for remote, non-live items only. The pending play intent lets
				// the cache service start this track when the download completes. Without a bound
				// cache service, the same request goes out as a DOWNLOAD intent with the autoplay
				// extras.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
							int requestID = RequestCodes.next();
							PendingIntent autoPlayIntent = buildPlayPendingIntent(this, this.playlist, trackIndex, audioItem.title, requestID);
							if (autoPlayIntent != null) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(audioItem.uri, false, true, autoPlayIntent);
								} else {
									Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", autoPlayIntent);
									startService(intent);
								}
								updated = true;
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				// Plain download: the same choice between the bound service and an intent, with
				// autoplay off.
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
							if (audioCacheService == null) {
								Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
								startService(intent);
							} else {
								audioCacheService.startDownload(audioItem.uri, false);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service; without one nothing happens.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				// Stream (14) and play (15) both start the track through playTrack.
				case 14:
				case 15:
					playTrack(trackIndex);
					updated = true;
					break;
				// Pause and stop act only on the track that is current in the service's playlist.
				case 16:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = 2;
						audioService.setActive(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = 2;
						audioService.setActive(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// Rewind. For the service's current track the player seeks to 0 and the stored
				// progress is zeroed. For any other track only the stored progress is zeroed,
				// which needs the cache service. The list is redrawn only when something was
				// reset.
				case 18:
					if (audioService != null && playlist != null) {
						boolean rewound = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.playerType = 2;
							audioService.setActive(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							}
							rewound = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							rewound = true;
						}
						if (rewound) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Delete goes to the bound service directly, or as a DELETE intent when the
				// service is not bound.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							if (audioCacheService == null) {
								Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
								startService(intent);
							} else {
								audioCacheService.deleteCache(audioItem.uri);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
			// Only download-and-play and play or stream set updated.
			if (updated) {
				getEventName();
				getActivityTitleForAnalytics();
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	private static String getEventName() {
		// Lowercases the type name and appends "_event", giving "podcast_event".
		return ("Podcast").toLowerCase() + "_event";
	}

	/**
	 * One listener receives both buttons and tells them apart by the which argument. Dismissing
	 * with back or an outside touch goes to the cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener cancelListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		// Handler for Yes/No buttons (same handler for both)
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, onClickListener);
		builder.setNegativeButton(android.R.string.cancel, onClickListener);
		builder.setOnCancelListener(cancelListener);
		builder.create().show();
	}

	private void setTimeCurrentText(String seekBarText) {
		// The view is looked up on first use and then kept.
		if (timeCurrentText == null) {
			timeCurrentText = findViewById(R.id.time_current);
		}
		if (timeCurrentText != null) {
			timeCurrentText.setText(seekBarText);
		}
	}

	private void setStatusText(String text) {
		// The text is stored in statusText even when no title view exists. trackTitleText is
		// looked up again after playTrack or onStop clear it.
		statusText = text;
		if (trackTitleText == null) {
			trackTitleText = findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(text);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}

	/**
	 * Publishes a placeholder playlist with this screen's id and modes as the manager's current
	 * one. It then asks the manager to expand the track resource arrays and save the result to the
	 * playlist file. The outcome arrives as PLAYLIST_EXPANDED, or as ERROR, where the
	 * ERROR_EXPANDING status stops the spinner started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Podcast_1606851956_cfb9e42c31_PlaylistManager.class);
		Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
		expander.id = "Podcast_1606851956_cfb9e42c31/podcast_playlist_39";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31_Episode";
		Playlist expandedPlaylist = expander.build();
		Podcast_1606851956_cfb9e42c31_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606851956_cfb9e42c31_track_files);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606851956_cfb9e42c31_track_titles);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606851956_cfb9e42c31_track_descriptions);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606851956_cfb9e42c31_track_types);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851956_cfb9e42c31_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	private static boolean isFileCached(AudioCacheService audioCacheService, String filename) {
		// False when there is no service or the file name is null or empty; otherwise checks that
		// the service's path for the file exists on disk.
		return audioCacheService != null && filename != null && filename.length() > 0 && new File(audioCacheService.getFilePath(filename)).exists();
	}

	/**
	 * The first call builds the adapter with this activity as context and as both listeners; later
	 * calls swap in the playlist and the cache snapshot. Afterwards the saved scroll position is
	 * restored and any pending autoplay runs.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			int listLayoutResource = R.layout.podcast_list_row_podcast_1606851956_cfb9e42c31;
			PlaylistAdapter adapter = new PlaylistAdapter(
					this,
					this,
					this,
					playlist,
					audioCacheService,
					listLayoutResource);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCacheSnapshot(audioCacheService);
				}
			}
		}
		restoreListIndex();
		// If there is an audio service and we have a current playlist then start playing, if needed
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Reads as stopped || (paused && other playlist). A stopped service, or one paused
				// on a different playlist, starts the requested track; one playing, or paused on
				// this playlist, carries on. Either way the request is consumed.
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				playFirstOnReady = false;
			} else if (playFirstOnReady) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
					playTrack(0);
				}
				playFirstOnReady = false;
			}
		}
	}

	@Override
	protected void onToolbarSwatchReady(int vibrantColorRGB, int darkVibrantColorRGB) {
		// -1 is treated as no colour, and the previous toolbar colour stays.
		if (vibrantColorRGB != -1) {
			toolbarColor = vibrantColorRGB;
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606851956_cfb9e42c31_activity_title);
	}

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		this.broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1606851956_cfb9e42c31_activity_title);

		// Local copy used only to choose the load age. It is also set when a fetch was in progress
		// at save time.
		boolean showingTrackInfo = false;

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}

		// Restores the track info state, the status text and the refresh flags that
		// onSaveInstanceState wrote under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfo;

			lastFailedUrl = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startIntent = getIntent();
		if (startIntent != null) {
			// Read once per creation; later consumed by the service connection or by
			// refreshAdapter.
			autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
		}

		playFirstOnReady = false;
		// When the manager is already loading or expanding, no new request is made here; its
		// broadcast will deliver the playlist.
		boolean isExpanding = Podcast_1606851956_cfb9e42c31_PlaylistManager.isLoadingOrExpanding(this);
		if (!isExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851956_cfb9e42c31_track_types, R.array.Podcast_1606851956_cfb9e42c31_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A normal start accepts a saved playlist up to 24 hours old (86,400,000 ms).
				// While the track info dialog is open or being fetched, 0 is passed instead.
				boolean loadFromCache = !(showingTrackInfo || trackInfoItem != null);
				// Expire after 24 hours
				long maxAgeMillis = 24 * 60 * 60 * 1000;
				if (!loadFromCache) {
					maxAgeMillis = 0;
				}
				requestPlaylistLoad(maxAgeMillis);
			} else {
				// A non-expandable playlist is built straight from the resource arrays and shown
				// at once, with no round trip through the manager.
				Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
				expander.id = "Podcast_1606851956_cfb9e42c31/podcast_playlist_39";
				Playlist.PlaylistBuilder expanded = expander.fromResources(this,
						R.array.Podcast_1606851956_cfb9e42c31_track_files,
						R.array.Podcast_1606851956_cfb9e42c31_track_titles,
						R.array.Podcast_1606851956_cfb9e42c31_track_descriptions,
						R.array.Podcast_1606851956_cfb9e42c31_track_types);
				expanded.source = Playlist.PlaylistSource.MANUAL;
				expanded.shuffleMode = getShuffleMode();
				expanded.repeatMode = Playlist.RepeatMode.OFF;
				expanded.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31_Episode";
				playlist = expanded.build();
				// Choose the dataset for the list adapter
				refreshAdapter();
			}
		} else {
			// After recreation the restored flags are kept; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851956_cfb9e42c31_track_types, R.array.Podcast_1606851956_cfb9e42c31_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast_1606851956_cfb9e42c31_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		// Hardware volume keys change the music stream volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Activate the ad view
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();

		// Records the display rotation at creation.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}
    }

	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
                break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog stops the fetch and removes the dialog, so a
				// later request builds it again.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section (artist, album, year, live-stream statistics, description) shows its
		// heading, divider and text only when its value is non-empty, and hides all three
		// otherwise. A missing title shows track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView t = trackInfoView.findViewById(R.id.title_text);
					if (t != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							t.setText(trackInfoTitle);
						} else {
							t.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					t = trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (t != null) {
							t.setText(trackInfoArtist);
							t.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (t != null) {
							t.setVisibility(View.GONE);
						}
					}
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					t = trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (t != null) {
							t.setText(trackInfoAlbum);
							t.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (t != null) {
							t.setVisibility(View.GONE);
						}
					}
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					t = trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (t != null) {
							t.setText(trackInfoYear);
							t.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (t != null) {
							t.setVisibility(View.GONE);
						}
					}
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					t = trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (t != null) {
							t.setText(trackInfoShoutcast);
							t.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (t != null) {
							t.setVisibility(View.GONE);
						}
					}
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					t = trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (t != null) {
							t.setText(trackInfoDescription);
							t.setVisibility(View.VISIBLE);
							final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the dialog has laid out
								// its text.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}
						if (t != null) {
							t.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Runs every time the progress dialog is shown, so the fetch actually starts here.
			final AudioItem item = this.trackInfoItem;
			if (item == null) {
				if (handler != null) {
					handler.post(new Podcast_1606851956_cfb9e42c31_TrackInfoErrorRunnable(this));
				}
			} else {
				// A live stream fetches server statistics unless its URL failed before; then the
				// dialog opens straight away with empty statistics. An asset is opened from the
				// app's assets, prefixed with the playlist folder, and any other item fetches
				// stream metadata from its uri.
				if (item.isLiveStream()) {
					// Fetch the stream statistics page
					if (isNotFailedUrl(item.uri)) {
						this.trackInfoItem = item;
						LiveStreamInfoTask.ShoutcastInfoListener shoutcastListener = new Podcast_1606851956_cfb9e42c31_ShoutcastInfoListener(this, item);
						LiveStreamInfoTask shoutcastTask = new LiveStreamInfoTask(shoutcastListener);
						trackInfoTask = shoutcastTask;
						shoutcastTask.execute(new String[]{item.uri});
					} else {
						startTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					this.trackInfoItem = item;
					TrackInfoCallback trackInfoListener = new Podcast_1606851956_cfb9e42c31_TrackInfoCallback(this, item);
					// Decide if we are a local file or remote file and start the task accordingly
					if (item.isAsset()) {
						AssetInfoTask assetFetchTask = new AssetInfoTask(trackInfoListener);
						trackInfoTask = assetFetchTask;
						// Get the asset file and return it
						try {
							String filename = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								// Example: folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							assetFetchTask.execute(new AssetFileDescriptor[]{afd});
						} catch(IOException ioe) {
							// An asset that cannot be opened clears the fetch state and posts a
							// runnable for the item.
							ioe.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Podcast_1606851956_cfb9e42c31_EmptyTrackInfoRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask remoteInfoTask = new StreamInfoTask(trackInfoListener);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(new String[]{item.uri});
					}
				}
			}
		}
	}

	private boolean isNotFailedUrl(String uri) {
		// A null uri counts as failed.
		return uri != null && !uri.equals(lastFailedUrl);
	}

	/**
	 * Ends a fetch. The task and item are cleared at once, then the info dialog replaces the
	 * progress dialog on the main thread. showingTrackInfo is set before showDialog because
	 * onPrepareDialog fills the views only when it is true, and the scroll offset is reset for the
	 * new content.
	 */
	void startTrackInfo(final AudioItem item, final ShoutcastInfo stats) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					applyTrackInfo(item, stats);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNotFailedUrl(item.uri);
				}
			});
		}
	}

	/**
	 * Fills the dialog fields. With statistics, the title gains the server title after two line
	 * separators, and the statistics text lists status, listeners, peak, maximum and bitrate on
	 * separate lines. Artist, album and year are always emptied, so those sections stay hidden for
	 * fetched info.
	 */
	private void applyTrackInfo(AudioItem item, ShoutcastInfo stats) {
		// Compared by reference, so only the exact object ShoutcastInfo.empty() returns counts as
		// no stats.
		if (stats != null && stats != ShoutcastInfo.empty()) {
			String endl = System.getProperty("line.separator");
			String titleText = "";
			titleText = item.title;
			if (stats.getServerTitle().length() > 0) {
				titleText += endl + endl + stats.getServerTitle();
			}
			trackInfoTitle = titleText;
			String shoutcastText = "";
			// A status of 0 reads as offline; any other value reads as online.
			shoutcastText += getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + endl;
			shoutcastText += getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + endl;
			shoutcastText += getString(R.string.metadata_peak_listeners, stats.peakListeners) + endl;
			shoutcastText += getString(R.string.metadata_max_listeners, stats.maxListeners) + endl;
			shoutcastText += getString(R.string.metadata_bitrate, stats.bitrate);
			trackInfoShoutcast = shoutcastText;
		} else {
			// No stats
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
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
    protected void onRestart() {
        super.onRestart();
		// Only expandable playlists react here. An EXPANDED manager status starts a new expansion,
		// and a SAVED one a load that accepts files up to 24 hours old.
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus playlistStatus = Podcast_1606851956_cfb9e42c31_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				// Expand the playlist
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Refresh the playlist
				// Expire after 24 hours
				long maxAgeMillis = 24 * 60 * 60 * 1000;
				requestPlaylistLoad(maxAgeMillis);
			}
		}
    }

    @Override
	protected void onUserLeaveHint() {
	}

	@Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		// Written under the keys onCreate reads back. The scroll offset is captured only while the
		// info dialog is showing.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastFailedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

	/**
	 * Each call cancels any earlier task and starts a new one, which is held for cancellation in
	 * onStop.
	 */
	private void startCacheSync() {
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		// Check the cached files against the current playlist in the background
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}

    @Override
    public void onStart() {
        super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, with BIND_AUTO_CREATE, not started. The flags stop
        // a second bind until onStop resets them or playTrack binds again.
        if (!audioServiceBound && !audioServiceStartRequested) {
			audioServiceStartRequested = true;
            Intent startIntent = new Intent(
					"com.mivorio.dev22397.app142264.audio.action.START",
					null,
					this,
					AudioService.class);
			// Player type 2 is the same value set on the service wherever this screen hands it a
			// playlist.
			startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
		// The cache service is started as well as bound, so it keeps running after onStop unbinds.
		// If it is still bound from before, its cache files are selected again instead.
		if (!cacheServiceBound && !cacheServiceStartRequested) {
			cacheServiceStartRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheServiceBound && audioCacheService != null) {
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.preload("Podcast_1606851956_cfb9e42c31_cache.dat");
		}
		// Each receiver is registered once per start. onStop unregisters and nulls it, which lets
		// the next onStart register it again.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, filter);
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
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position and the playlist state are saved on every pause, for restoreListIndex
        // to use.
        saveListIndex();
        retainingInstance = false;
    }

    @Override
    public void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Podcast_1606851956_cfb9e42c31_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// The running sync is cancelled before the services it reads are unbound.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceStartRequested = false;
		}

		// Done before unbinding, so rows stop reading the cache service.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCacheSnapshot(null);
		}

		// Called while the reference is still set, before it is nulled below.
		AudioCacheService.requestSave(this, audioCacheService);
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceStartRequested = false;
			audioCacheService = null;
		}
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so they are looked up again after a restart.
		trackTitleText = null;
        seekBar = null;
        stopRefreshProgress();
	}

    @Override
    public void onDestroy() {
        // Cancels an info fetch still running, so it does not complete after the activity is gone.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	@Override
	public void onEpisodeClick(int position) {
		// Negative positions are ignored. The playlist is published to the manager before the
		// detail screen launches through AdManager.
		if (position < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1606851956_cfb9e42c31_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1606851956_cfb9e42c31_PlaylistManager.setCurrentPlaylist(playlist);
		AdManager.launch(this, new ActivityLaunchRequest(this, intent));
	}

    /* ---------------- Context menu handling ----------------- */

	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position) {
		// Builds the per-track menu. Each item id is the track position and each group id is the
		// action that onContextItemSelected dispatches on. Cache and playback entries need a bound
		// cache service; info (6) and share (4) are added for every valid position.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// Remote, non-local, uncached items get download and streaming entries; all other
				// items get play-control and delete entries.
				if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
					// Only include the download options if they are enabled
					if (showDownloadOptions) {
						// Only include the download option if the item is currently eligible to be downloaded
						// (an eligible item must not be downloaded, queued, downloading or playing)
						boolean containsNonDownloadedItem = false;
						if (audioCacheService != null) {
							String uri = item.uri;
							CacheItem.CacheState status = audioCacheService.getStatus(uri);
							// Example: status NONE offers download and play, download, and stream.
							// STREAMING offers only download, and DOWNLOADING only cancel
							// download, among the download and stream entries.
							containsNonDownloadedItem = (status != CacheItem.CacheState.QUEUED &&
									status != CacheItem.CacheState.DOWNLOADING &&
									status != CacheItem.CacheState.DOWNLOADED &&
									status != CacheItem.CacheState.PLAYING);
						}
						if (containsNonDownloadedItem) {
							if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
								menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, position, 0, R.string.audio_context_menu_download);
						}
					}
					boolean isDownloading = false;
					String uri = item.uri;
					if (audioCacheService != null) {
						isDownloading = (audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING);
					}
					if (isDownloading) {
						menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
					}

					boolean containsNonStreamingItem = false;
					if (audioCacheService != null) {
						CacheItem.CacheState status = audioCacheService.getStatus(item.uri);
						containsNonStreamingItem = (status != CacheItem.CacheState.STREAMING &&
								status != CacheItem.CacheState.DOWNLOADING &&
								status != CacheItem.CacheState.DOWNLOADED &&
								status != CacheItem.CacheState.PLAYING);
					}
					if (containsNonStreamingItem) {
						menu.add(14, position, 0, R.string.audio_context_menu_stream);
					}
					boolean isPlayingThisPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean isPlayingThisNode = isPlayingThisPlaylist && playlist.isCurrentIndex(position);
					if (isPlayingThisNode && audioService.isPlaying()) {
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					}
					// Rewind appears for the playing or paused current track once its position is
					// past 0; for any other track it appears when the cache holds progress above
					// 0.
					if (isPlayingThisNode && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(item.uri) > 0) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// Check if we are currently playing the requested node
					boolean isPlayingThisPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean isPlayingThisNode = isPlayingThisPlaylist && playlist.isCurrentIndex(position);
					// This branch reads the state stored on the playlist instead of asking the
					// service. Play is offered unless this track is current and playing.
					AudioService.PlaybackState playerState = playlist.playbackState;
					if (!isPlayingThisNode || playerState != AudioService.PlaybackState.Playing) {
						menu.add(15, position, 0, R.string.audio_context_menu_play);
					}
					if (isPlayingThisNode) {
						if (playerState == AudioService.PlaybackState.Playing ||
								playerState == AudioService.PlaybackState.Preparing) {
							menu.add(16, position, 0, R.string.audio_context_menu_pause);
						}
						if (playerState != AudioService.PlaybackState.Stopped) {
							menu.add(17, position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getProgress(item.uri) > 0) {
							menu.add(18, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete is offered only for items the cache holds.
					if (item != null && audioCacheService.isCached(item.uri)) {
						menu.add(19, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			menu.add(6, position, 0, R.string.track_info_dialog_title);
			if (showShareOption) {
				// Share
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Saves the first fully visible row (0 when none is), the playlist's playback state name and
	 * its current index into the activity-private preferences.
	 */
	private void saveListIndex() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			// If nothing is showing then set to the top
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(PREFKEY_LIST_INDEX, index);
					// Save the playlist state as well.
					if (playlist != null) {
						editor.putString(PREFKEY_PLAYER_STATE, playlist.playbackState.name());
						editor.putInt(PREFKEY_CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void savePlaylist() {
		// Start saving
		Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.action.SAVE", null, this, Podcast_1606851956_cfb9e42c31_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851956_cfb9e42c31_playlist.json");
		Podcast_1606851956_cfb9e42c31_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * New and loaded playlists start with repeat off.
	 */
	private static Playlist.RepeatMode getRepeatModeDefault() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Supplies the shuffle mode for new, loaded and expanded playlists, and the starting point for
	 * the shuffle toggle when there is no playlist.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void restoreListIndex() {
		// Scrolls to the saved row, or to the top when nothing was saved.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt(PREFKEY_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, accepting one no older than maxAgeMillis.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an
	 * expansion.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev22397.app142264.Podcast_1606851956_cfb9e42c31.PlaylistManager.action.LOAD",
				null,
				this,
				Podcast_1606851956_cfb9e42c31_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851956_cfb9e42c31_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Reconciles a new playlist with the service's queue before handing it over. With no queue,
	 * the playlist is just pushed. If the queue is this very instance, nothing is remapped; if it
	 * is a different playlist, the method returns and the service is untouched. Otherwise the
	 * service's current item is located in the new playlist so the position carries over, and the
	 * service's playback state is copied onto it.
	 */
	private void applyPlaylistToService(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist serviceQueue = audioService.getPlaylist();
			if (serviceQueue != null) {
				// Must run before isSameInstance(); the comparison relies on state that prepare
				// sets up.
				Playlist.prepare();
				if (!serviceQueue.isSameInstance(this.playlist)) {
					if (!serviceQueue.isSamePlaylist(playlist)) {
						return;
					}
					// Example: the queue's index 3 no longer holds the item the service is
					// playing. That item is looked up in the new playlist by equality, then by
					// uri, and if found at 5 the new playlist's current index becomes 5.
					int currentTrackIndex = serviceQueue.getCurrentIndex();
					// If we are in the right place (either by current index match or item match)
					// then we allow the adoption of the new playlist, otherwise recover to the new playlist
					if (currentTrackIndex == -1 ||
							!AudioItem.areSame(serviceQueue.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Check for the new playlist for the current file
							currentTrackIndex = playlist.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								// Try matching by uri
								currentTrackIndex = playlist.indexOfUri(currentItem.uri);
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (playlist.isValidIndex(currentTrackIndex)) {
						playlist.setCurrentIndex(currentTrackIndex);
					}
				}
				playlist.playbackState = audioService.getPlaybackState();
			}
			// Push the playlist to the service
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service and sends its play action for
	 * the index, resuming from the cache's stored progress when that is 0 or more. Nothing is sent
	 * when the adapter has no item at that index or the service is not bound yet.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem trackOrStream = null;
		if (adapter != null) {
			trackOrStream = (AudioItem) adapter.getItem(trackIndex);
		}
		if (trackOrStream != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
			Intent playIntent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);

			if (audioCacheService != null) {
				int progress = audioCacheService.getProgress(trackOrStream.uri);
				if (progress >= 0) {
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
				}
			}

			startService(playIntent);
			// Dropping the cached title view makes setStatusText look it up again.
			trackTitleText = null;
			// Rebind to the audio service if needed
			if (!audioServiceBound) {
				audioServiceStartRequested = true;
				bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}
}
