/*
 * Runs the podcast episode list screen. It shows a playlist in a RecyclerView, binds to
 * AudioService for playback and to AudioCacheService for downloads and saved positions, and keeps
 * both services and the list in step. The playlist is built straight from resource arrays, or,
 * when expandable, comes from Podcast_1606852350_aae25318a1_PlaylistManager, whose local
 * broadcasts replace currentPlaylist and rebuild the adapter. onCreate must run before onStart,
 * because onStart registers four receivers on the broadcastManager that onCreate fetches, and the
 * service callbacks use recyclerView. CacheSyncTask matches each track's cache state against files
 * on disk and against what the audio service is playing, and it reruns whenever a service connects
 * or a cache file loads.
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
import android.support.v7.app.AlertDialog;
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

public class Podcast_1606852350_aae25318a1 extends MivorioActivity
	implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener,
	PlaylistAdapter.TrackContextMenuListener
{

	/**
	 * Dialog ids for showDialog. The info dialog shows the gathered track details. The pending one
	 * is a spinner, shown while onPrepareDialog starts the task that fetches those details.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PENDING = 3;

	// Context menu groups
	private static final int GROUP_WRITE_RINGTONE = 1;
	/**
	 * Group ids for context menu items. onCreateTrackContextMenu puts the track position in each
	 * item's id, so onContextItemSelected takes the action from the group and the track from the
	 * id.
	 */
	private static final int GROUP_WRITE_NOTIFICATION = 2;
	private static final int GROUP_WRITE_ALARM = 3;
	private static final int GROUP_AUDIO_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_AUDIO_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_AUDIO_DOWNLOAD_ONLY = 12;
	private static final int GROUP_AUDIO_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_AUDIO_STREAM = 14;
	private static final int GROUP_AUDIO_PLAY = 15;
	private static final int GROUP_AUDIO_PAUSE = 16;
	private static final int GROUP_AUDIO_STOP = 17;
	private static final int GROUP_AUDIO_REWIND = 18;
	private static final int GROUP_AUDIO_DELETE = 19;

	// Permission request codes
	private static final int REQUEST_RINGTONE = 1;
	private static final int REQUEST_NOTIFICATION = 2;
	private static final int REQUEST_ALARM = 3;
	/**
	 * Request code for the system write-settings screen, checked in onActivityResult. The three
	 * codes above go to requestPermissions, and they also pick the ringtone type in
	 * requestStoragePermission and onRequestPermissionsResult.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * When false, onCreateTrackContextMenu offers no download entries for remote tracks. It is
	 * static, so every instance of this screen shares it.
	 */
	private static boolean offlineAllowed = true;
	private static MivorioActivity.ParentChecker activityHelper =
			new MivorioActivity.ParentChecker();

	/**
	 * The pending flag stops onStart from issuing a second bind while one is in flight. onStop
	 * clears both flags after unbinding.
	 */
	private boolean audioBound = false;
	private boolean audioBindingPending = false;
	private AudioService audioService;
	/**
	 * The same pair of flags for the cache service. onStop nulls cacheService after unbinding, so
	 * UI-thread code checks it for null before use.
	 */
	private boolean cacheServiceBound;
	private boolean cacheBindingPending;
	private AudioCacheService cacheService;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * One Toast is reused, so repeated shuffle or repeat taps replace the text on screen instead
	 * of queuing a toast per tap.
	 */
	private Toast toast = null;

	private int primaryColor = 0xdfffffff;

	private int accentColor = 0xdfffffff;
	
	/**
	 * The last text that setTrackTitle put in the title view, kept so onSaveInstanceState can
	 * restore it after recreation.
	 */
	private String statusText;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;

	private View trackInfoView;
	/**
	 * State of the track info dialog, saved and restored across recreation. onPrepareDialog reads
	 * these strings, and a null or empty string hides its section.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * pendingTrackItem is the track whose info is being fetched, and trackInfoTask is the running
	 * fetch. Both are cleared when showTrackInfo runs or when the spinner is cancelled.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared with a live stream's url in isNotFailedUrl. It is volatile, so a write from another
	 * thread is seen by the UI thread.
	 */
	volatile String lastFailedUrl;
	private CacheSyncTask cacheSyncTask;

	private Playlist currentPlaylist;
	private SeekBar seekBar;
	private TextView timeCurrent;

	private TextView trackTitleView;
	/**
	 * Resolved in onCreate through ThemeHelper and used for the fallback share text. -1 means not
	 * yet resolved.
	 */
	int titleId = -1;
	/**
	 * The pending ringtone request and its track position, held across the permission dialogs and
	 * the settings screen. -1 in either field means no request, and every path that finishes or
	 * abandons a request resets both.
	 */
	private int permissionRequest = -1;
	private int permissionTrack = -1;
	private CacheSnapshot cacheIndex;
	private PlayerType playerType = PlayerType.STREAM;
	private int toolbarColor;
	/**
	 * playlistExpandable decides whether the list comes from the playlist manager and whether
	 * onStop saves it. needRefreshAction decides whether the refresh menu item is kept.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the first track is played once the service and the list are both ready.
	 * onServiceConnected or setupAdapter consumes it, whichever gets there first.
	 */
	private boolean playFirstPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Defers the refresh spinner until onCreateOptionsMenu finds the refresh item.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	// Track to start playing once the audio service is available
	private int autoPlayTrack = -1;
	/**
	 * Created while the activity is constructed, so its posts from showTrackInfo and
	 * onPrepareDialog run on that same thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	/**
	 * Runs once the audio service binds. If the service already holds a non-empty playlist that
	 * isSamePlaylist matches, that instance replaces currentPlaylist, so both sides share one
	 * object and its current index. If the service list is null or empty, the service is given
	 * currentPlaylist. If it holds some other non-empty list, neither branch runs and the service
	 * keeps its own.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).
					serviceReference.get();
			audioBound = true;

			if(currentPlaylist != null && audioService != null) {
				Playlist playlist = audioService.getPlaylist();
				if(playlist != null &&
						playlist.size() != 0) {
					// If the "current" playlist and the "service" playlist
					// partially match then use the service's one
					if(currentPlaylist.isSamePlaylist(
							playlist)) {
						currentPlaylist = playlist;
						audioService.playerType = 2;
						audioService.setActive(true);

						PlaylistAdapter adapter =
								(PlaylistAdapter) recyclerView.
								getAdapter();
						if(adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				}
				else {
					// Give the service the current playlist
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 2;
					audioService.setActive(true);
				}
				// Rerun the cache sync now that the audio service's current track and play state
				// can be read.
				cacheSyncTask = new CacheSyncTask();
				if(cacheSyncTask != null)
					cacheSyncTask.execute();
				// A pending autoplay is carried out here, and a specific track takes priority over
				// playing the first one. Example: launched with AutoPlayTrack 2, the first
				// connection plays track 2 and resets the field to -1, so a later reconnection
				// does not restart it.
				if(autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playFirstPending = false;
				}
				else if(playFirstPending) {
					playTrack(0);
					playFirstPending = false;
				}
			}
			// Reruns onPrepareOptionsMenu, whose go-to-current-track item depends on the service's
			// playlist.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			audioBound = false;
		}
	};

	/**
	 * On binding, points the cache service at the shared cache file and preloads this screen's own
	 * file. A LOADED broadcast for either name starts another sync in AudioCacheServiceReceiver.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).
					serviceReference.get();
			cacheServiceBound = true;

			cacheService.selectFile("audio_cache.dat");
			cacheService.preload(
					"Podcast_1606852350_aae25318a1_cache.dat");

			// Reactivates the audio service only when it is playing this same playlist.
			if(audioService != null && currentPlaylist != null &&
					currentPlaylist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setActive(true);
			}

			// The adapter reads cache states from the service itself. It is detached again on
			// disconnect and in onStop.
			PlaylistAdapter adapter =
					(PlaylistAdapter) recyclerView.
						getAdapter();
			if(adapter != null) {
				adapter.setCacheSnapshot(cacheService);
			}

			cacheSyncTask = new CacheSyncTask();
			if(cacheSyncTask != null)
				cacheSyncTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Forget the service, and drop the adapter's cache view so the adapter holds no
			// reference to the disconnected service.
			cacheServiceBound = false;
			cacheIndex = null;
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setCacheSnapshot(null);
			}
		}
	};

	private boolean timeVisible = false;
	/**
	 * Each run shows or hides the time text according to timeVisible, then flips the flag, so
	 * successive runs make the text blink. It does nothing until the time view has been found.
	 */
	private BlinkTimer timeBlinker = new BlinkTimer(
			new Runnable() {public void run() {
				if(timeCurrent != null) {
					timeCurrent.setVisibility(
							timeVisible ? View.VISIBLE : View.INVISIBLE); 
					timeVisible = !timeVisible;
				}
			}
	});

	/**
	 * Copies the playback position into the seek bar and the time label. It reposts itself after
	 * 1000 ms only while the service is playing, so it stops on its own once playback pauses or
	 * stops. A position of -1 goes to the seek bar unchanged and shows as 0:00.
	 */
	private Runnable progressUpdater = new Runnable(){
		public void run() {
			if(audioService != null) {
				if(seekBar != null) {
					int position = audioService.getPosition();
					if(position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.formatTime(position));
					}
					else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					// Only repeat if we are playing
					if(audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
	
	/**
	 * Wraps createPlayIntent for the cache service to fire after a download. The caller supplies a
	 * fresh request code, so each download's pending intent stays distinct.
	 */
	static PendingIntent createPlayPendingIntent(Context context,
			Playlist playlist, int trackIndex, String customTitle, int requestCode) {
		
		Intent intent = createPlayIntent(context, playlist, trackIndex, customTitle);
		
		return PendingIntent.getService(context, requestCode, intent, 0);
	}
	
	/**
	 * Builds the PLAY intent for AudioService. It carries the track index, the player type 2 used
	 * throughout this class, the playlist id when a playlist is given, the manager prefix and an
	 * optional title. It also nests a PendingIntent that starts the manager's load intent for this
	 * screen's playlist file. That intent takes a new code from RequestCodes.next(), so it is not
	 * matched to an earlier pending intent.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist,
			int trackIndex, String customTitle) {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY",
				null, context,
				AudioService.class);

		intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
		if(playlist != null)
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);

		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1606852350_aae25318a1_PlaylistManager.getPrefix());
		// An empty title is left out rather than sent as an empty extra.
		if(customTitle != null && !customTitle.isEmpty())
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", customTitle);
		Intent loadIntent = Podcast_1606852350_aae25318a1_PlaylistManager.createLoadIntent(context,
				"Podcast_1606852350_aae25318a1_playlist.json");

		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(),
						loadIntent, 0));
		return(intent);
	}
	
	/**
	 * Builds the share text for a track: the title, then album, artist and formatted date in
	 * brackets when present, then the uri. Example: title Intro, album Pilot, no artist and a year
	 * that DateParser reads gives "Intro (Pilot, <abbreviated date>)", a space, then the uri. With
	 * no title only the uri is used, and a null item gives an empty name. The result is always
	 * wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String trackTitle = "";
		if(item != null) {
			if(item.title != null && item.title.length() > 0) {
				String title = item.title;
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
	
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
	
				if(hasAlbum || hasArtist || hasYear) {
					title += " (";
					if(hasAlbum) {
						title += album;
						if(hasArtist) {
							title += ", " + artist;
						}
						if(hasYear) {
							// The year string goes through DateParser and is formatted as an
							// abbreviated date in the device's locale.
							Date date = DateParser.parse(year);
							title += ", " +
								DateUtils.formatDateTime(this, date.getTime(),
										DateUtils.FORMAT_ABBREV_ALL |
										DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if(hasArtist) {
						title += artist;
						if(hasYear) {
							Date date = DateParser.parse(year);
							title += ", " +
								DateUtils.formatDateTime(this, date.getTime(),
										DateUtils.FORMAT_ABBREV_ALL |
										DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if(hasYear) {
						Date date = DateParser.parse(year);
						title +=
							DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_ABBREV_ALL |
									DateUtils.FORMAT_SHOW_DATE);
					}
					title += ")";
				}
				
				trackTitle = (title.length() > 0 ?
						title + " " : title) + item.uri;
			}
			else if(item.uri != null && item.uri.length() > 0)
				trackTitle = item.uri;
		}
		return(getString(R.string.listening_to, trackTitle));
	}
	
	/**
	 * Last step of the ringtone permission chain. It stores the request, and if storage write
	 * access is missing it either explains first or asks directly; the answer arrives in
	 * onRequestPermissionsResult. If access is already granted, it calls setAsRingtone at once
	 * with the type that matches the request code.
	 */
	private void requestStoragePermission(int requestCode, int trackIndex) {
        permissionRequest = requestCode;
        permissionTrack = trackIndex;
        
        if(ContextCompat.checkSelfPermission(this,
        		Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        		PackageManager.PERMISSION_GRANTED) {
        	// Permission has not yet been granted
        	// Should we show an explanation?
        	if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        		// OK asks for the permission using the stored permissionRequest. Cancel, any other
        		// button or dismissing the dialog clears the pending request, so a later result
        		// finds nothing to do.
        		showConfirmDialog(
        				getString(R.string.file_save_permission_request),
        				new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Ask for permission
								ActivityCompat.requestPermissions(
										Podcast_1606852350_aae25318a1.this,
										new String[] {
												Manifest.permission
													.WRITE_EXTERNAL_STORAGE},
										permissionRequest);
								break;
								
							case DialogInterface.BUTTON_NEGATIVE:
								permissionRequest = -1;
								permissionTrack = -1;
								break;
									
							default:
								permissionRequest = -1;
								permissionTrack = -1;
								break;
							}
						}},
        				new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								permissionRequest = -1;
								permissionTrack = -1;
							}
        				});
			}
        	else {
        		ActivityCompat.requestPermissions(this,
	                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                requestCode);
        	}
		}
        else {
        	// Permission has been granted; we should now be able to proceed
        	switch(requestCode) {
        	case REQUEST_RINGTONE:
        		setAsRingtone(permissionTrack, RingtoneManager.TYPE_RINGTONE);
        		break;
        	case REQUEST_NOTIFICATION:
        		setAsRingtone(permissionTrack, RingtoneManager.TYPE_NOTIFICATION);
        		break;
        	case REQUEST_ALARM:
        		setAsRingtone(permissionTrack, RingtoneManager.TYPE_ALARM);
        		break;
        	default:
        		break;
    		}
        	// Cleared after acting, so a later onActivityResult cannot replay a stale request.
        	permissionRequest = -1;
        	permissionTrack = -1;
        }
	}

	/**
	 * Maps the three request codes back to ringtone types and goes ahead only when the first
	 * result is a grant. An empty result array counts as a refusal. Both pending fields are
	 * cleared on every path, including codes handed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
	        case REQUEST_RINGTONE: {
	        	if(grantResults.length > 0
		                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	setAsRingtone(permissionTrack, RingtoneManager.TYPE_RINGTONE);
	        	}
	            break;
	        }
	        case REQUEST_NOTIFICATION: {
	        	if(grantResults.length > 0
		                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	setAsRingtone(permissionTrack,
	            			RingtoneManager.TYPE_NOTIFICATION);
	        	}
	            break;
	        }
	        case REQUEST_ALARM: {
	        	if(grantResults.length > 0
		                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	setAsRingtone(permissionTrack, RingtoneManager.TYPE_ALARM);
	        	}
	            break;
	        }
	        default:
	        	super.onRequestPermissionsResult(
	        			requestCode, permissions, grantResults);
	    }
		permissionRequest = -1;
		permissionTrack = -1;
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis as
	 * the maximum age. PlaylistManagerReceiver handles the manager's PLAYLIST_LOADED broadcast,
	 * and PLAYLIST_NOT_LOADED, which starts expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.action.LOAD",
				null, this,
				Podcast_1606852350_aae25318a1_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
				"Podcast_1606852350_aae25318a1_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Hands finished track info to the UI. It clears the fetch state at once, then, on the
	 * handler's thread, removes the spinner, fills the trackInfo fields for onPrepareDialog and
	 * shows the info dialog. Only the title, listener stats and description are set. Artist, album
	 * and year are blanked, so their sections stay hidden.
	 */
	void showTrackInfo(final AudioItem item,
			final ShoutcastInfo stats) {
		trackInfoTask = null;
		pendingTrackItem = null;

		if(handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(DIALOG_TRACK_INFO_PENDING);
					// Now show the track information
					String shoutcast = "";
					// ShoutcastInfo.empty() is compared by reference as the "no stats" marker.
					if(stats != null && stats != ShoutcastInfo.empty()) {
						String lineSeparator =
								System.getProperty("line.separator");
						
						// A non-empty server name is added after a blank line. Example: title
						// Morning and server name Radio give Morning, an empty line, then Radio.
						if(stats.getServerTitle().length() > 0) {
							trackInfoTitle = item.title +
								lineSeparator + lineSeparator + stats.getServerTitle();
						}
						else
							trackInfoTitle = item.title;
						// Five stat lines joined by the platform line separator. They are online
						// or offline status (any non-zero status counts as online), current and
						// unique listeners, peak listeners, max listeners and bitrate.
						shoutcast +=
							getString(stats.status != 0 ?
										R.string.metadata_status_online :
										R.string.
										metadata_status_offline) +
							lineSeparator +
							getString(R.string.metadata_current_listeners,
										stats.currentListeners, stats.uniqueListeners) +
							lineSeparator +
							getString(R.string.metadata_peak_listeners,
										stats.peakListeners) +
							lineSeparator +
							getString(R.string.metadata_max_listeners,
										stats.maxListeners) +
							lineSeparator +
							getString(R.string.metadata_bitrate, stats.bitrate);
					}
					else
						trackInfoTitle = item.title;
					trackInfoShoutcast = shoutcast;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// Fresh info starts at the top of the description, while a restored dialog
					// keeps its saved scroll.
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNotFailedUrl(item.uri);
				}
			});
		}
	}

	/**
	 * Returns true for any non-null url different from lastFailedUrl. With lastFailedUrl null, every
	 * non-null url counts as new.
	 */
	private boolean isNotFailedUrl(String url) {
		// This check ensures that we can only be in the process of getting
		// info for one url at a time.
		return(url != null && !url.equals(lastFailedUrl));
	}

	/**
	 * Caches the title view on first use. onStop and playTrack null the cached view so it is
	 * looked up again.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null)
			trackTitleView =
					findViewById(R.id.track_title);
		if(trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Starts a track through the service. It moves the playlist's current index and looks the item
	 * up in the adapter. Only if both the item and the service exist does it hand the service the
	 * playlist and send PLAY with the index. A saved position from the cache service, 0 included,
	 * goes as SEEK_TO, so playback resumes where it left off; a negative value sends none.
	 */
	private void playTrack(int index) {
		if(currentPlaylist != null)
			currentPlaylist.setCurrentIndex(index);
		PlaylistAdapter adapter =
				(PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ?
				(AudioItem) adapter.getItem(index) : null;
		if(item != null && audioService != null) {
			// Make sure the audio service has an up to date playlist
			audioService.setPlaylist(currentPlaylist);
			audioService.playerType = 2;
			audioService.setActive(true);
			Intent startIntent =
					new Intent(audioService.getPlayAction(),
								null, this,
								audioService.getClass());
			startIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", index);
			if(cacheService != null) {
				int seekPosition = cacheService.getProgress(item.uri);
				if(seekPosition >= 0)
					startIntent.putExtra(
							"com.mivorio.dev22397.app142264.extra.SEEK_TO", seekPosition);
			}
			startService(startIntent);
			trackTitleView = null;
			// If playback started before any binding, bind now so this screen gets the service
			// reference through onServiceConnected.
			if(!audioBound) {
				audioBindingPending = true;
				bindService(startIntent, audioConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Uses isSamePlaylist rather than identity, so a reloaded copy of the same playlist still counts.
	 */
	private boolean isServicePlayingPlaylist() {
		return(audioService != null &&
				currentPlaylist != null &&
				currentPlaylist.isSamePlaylist(
						audioService.getPlaylist()));
	}

	// Hands the given playlist to the audio service, carrying over the
	// position of the track it is currently playing
	private void syncServicePlaylist(Playlist playlist) {
		// Example: the service plays an old copy of this playlist with current index -1, and its
		// current item has uri U, which sits at position 4 in the new list. indexOf, or failing
		// that indexOfUri, finds 4, which becomes the new list's current index. If the service's
		// list is a different playlist, the method returns before handing anything over.
		if(audioService != null && playlist != null) {
			Playlist srvPlaylist = audioService.getPlaylist();
			if(srvPlaylist != null) {
				Playlist.prepare();
				// When the service already holds currentPlaylist itself, no index mapping is
				// needed, only the state copy below.
				if(!srvPlaylist.isSameInstance(currentPlaylist)) {
					if(!srvPlaylist.isSamePlaylist(playlist))
						return;
					// Find the position within the new list
					// of the currently playing track
					int newIndex = srvPlaylist.getCurrentIndex();
					if(newIndex == -1 ||
							!AudioItem.areSame(
									srvPlaylist.getItem(newIndex),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if(item != null) {
							newIndex = playlist.indexOf(item);
							if(newIndex == -1) {
								newIndex = playlist.indexOfUri(item.uri);
							}
						}
						else
							newIndex = -1;
					}
					if(playlist.isValidIndex(newIndex)) {
						playlist.setCurrentIndex(newIndex);
					}
				}
				// The new list takes over the service's playback state, which the context menu
				// later reads as currentPlaylist.playbackState.
				playlist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
		}
	}
	
	/**
	 * Checks in order that storage is mounted, a playlist exists, the position is valid and the
	 * track is not a live stream. For the ringtone type it also needs a phone radio. Each failure
	 * shows its own toast. On success, SetRingtoneService is started with the item, the playlist
	 * folder and the type.
	 */
	private void setAsRingtone(int position, int type) {
		if(isExternalStorageMounted()) {
			if(currentPlaylist != null) {
				AudioItem item = null;
				if(currentPlaylist.isValidIndex(position))
					item = currentPlaylist.getItem(position);
				if(item != null) {
		        	if(item.isLiveStream()) {
		        		Toast.makeText(this,
								getString(R.string.
										unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
		        	}
		        	else if(!hasTelephony() &&
		        			type == RingtoneManager.TYPE_RINGTONE) {
		        		Toast.makeText(this,
				        		R.string.
				        		unable_to_set_ringtone_on_wifi,
				        		Toast.LENGTH_LONG).show();
		        	}
		        	else {
						Intent intent =
							new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER",
								currentPlaylist.folder);
						intent.putExtra(
								"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
		        	}
				}
				else {
					Toast.makeText(this,
							R.string.
							error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this,
					getString(R.string.
							unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no phone. A null manager is
	 * treated as having one.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(
				Context.TELEPHONY_SERVICE);
		if(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			return(false);
		else
			return(true);
	}
	
	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws
	 * IllegalArgumentException, so callers pass only the three ringtone types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return(getString(R.string.ringtone));
		case RingtoneManager.TYPE_NOTIFICATION:
			return(getString(R.string.notification_sound));
		case RingtoneManager.TYPE_ALARM:
			return(getString(R.string.alarm_sound));
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	/**
	 * Comparing from the constant side makes a null state read as not mounted.
	 */
	private static boolean isExternalStorageMounted() {
		return(Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()));
	}
	
	/**
	 * Applies the mode to the service and the playlist, then saves its enum name under REPEAT_MODE
	 * in a named preference file, separate from this activity's own preferences. A null or empty
	 * message skips the toast, which is how the options menu entries change the mode silently.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeat, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if(currentPlaylist != null) {
			currentPlaylist.repeatMode = repeat;
		}

		// Remember the current settings for next time
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev22397.app142264.SoundBoardActivity",
				MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if(ed != null) {
				ed.putString("REPEAT_MODE", repeat.name());
				ed.commit();
			}
		}
		showToast(message);
	}
	
	/**
	 * Reuses one Toast, created with empty text on first use. Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(message != null && message.length() > 0) {
				if(toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if(toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Both buttons share one listener, which tells them apart by its which argument. The cancel
	 * listener covers back presses and taps outside the dialog.
	 */
	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		(new AlertDialog.Builder(this))
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create().show();
	}
	
	/**
	 * First step of the ringtone chain when the app cannot write system settings. It records the
	 * request, explains, and on OK opens the system write-settings screen for this package. The
	 * result comes back in onActivityResult under REQUEST_WRITE_SETTINGS.
	 */
	private void requestWriteSettingsPermission(int requestCode,
			int trackIndex) {
		permissionRequest = requestCode;
        permissionTrack = trackIndex;
		
		// Explain to the user what we are about to try to do.
		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Go to the settings screen
								Intent intent =
									new Intent(Settings
									.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse(
										"package:com.mivorio.dev22397.app142264"));
								startActivityForResult(intent,
										REQUEST_WRITE_SETTINGS);
								// We'll get a call to onActivityResult when
								// this returns
								break;
								
							case DialogInterface.BUTTON_NEGATIVE:
								permissionRequest = -1;
								permissionTrack = -1;
								break;
									
							default:
								permissionRequest = -1;
								permissionTrack = -1;
								break;
							}
						}},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequest = -1;
						permissionTrack = -1;
					}
				});
	}
	
	/**
	 * After the write-settings screen closes, the permission is checked again rather than trusting
	 * resultCode. If it is granted and a request is pending, the chain goes on to the storage
	 * step; otherwise the request is cleared. The superclass is called for every code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode) {
		case REQUEST_WRITE_SETTINGS:
			if(canWriteSettings()) {
				if(permissionRequest != -1 && permissionTrack != -1) {
					requestStoragePermission(permissionRequest, permissionTrack);
				}
			}
			else {
				permissionRequest = -1;
				permissionTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Before Android M, writing settings needs no runtime grant, so this reports true.
	 */
	private boolean canWriteSettings() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return(Settings.System.canWrite(this));
		}
		else
			return(true);			
	}
	
	// Brings the cache states of the playlist's tracks up to date;
	// returns true if anything changed
	final class CacheSyncTask extends AsyncTask {

		/**
		 * Runs off the UI thread. Both service fields are copied into locals first, because onStop
		 * nulls cacheService while this task may still be running. For each track with a cache
		 * entry, a persistent entry whose file is gone loses persistence. A DOWNLOADED entry
		 * becomes persistent if its file exists and drops to NONE otherwise. With the audio
		 * service present, play states are also brought into line with the service. Cancellation
		 * is checked between tracks.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			boolean changed = false;
			final AudioCacheService cacheService =
					Podcast_1606852350_aae25318a1.this.cacheService;
			final AudioService audioService =
					Podcast_1606852350_aae25318a1.this.audioService;
			if(currentPlaylist != null && cacheService != null) {
				boolean isExternalStorageMounted =
						StorageUtils.isStorageAvailable();
				boolean isDownloadAllowed = StorageUtils.isAutoDownloadEnabled();

				if(audioService != null) {
					boolean serviceIsPlayingPlaylist =
							currentPlaylist.isSamePlaylist(
									audioService.getPlaylist());
					// When the service is on another playlist, AudioItem.empty() stands in as the
					// current item, so isSameAs is false for every track and no row is treated
					// as current.
					AudioItem currentItem = serviceIsPlayingPlaylist ?
							audioService.getCurrentItem() : AudioItem.empty();
					int count = currentPlaylist.size();
					for(int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item =
								currentPlaylist.getItem(i);
						if(item != null) {
							String uri = item.uri;

							// Is it the current track?
							boolean isCurrentTrack =
									item.isSameAs(
											currentItem);
							if(cacheService.containsItem(uri)) {
								CacheItem cItem =
										cacheService
										.getItem(uri);
								// A file counts as present only when storage is available and a
								// non-empty file name resolves to an existing file.
								if(cItem.persistent) {
									boolean fileExists =
											isExternalStorageMounted &&
											(cacheService != null)
												 &&
											cItem.fileName != null &&
											cItem.fileName.length() > 0 &&
											(new File((cacheService
													.getFilePath(cItem.fileName)))
										.exists());

									// The downloaded file has gone
									if(!fileExists) {
										cacheService.setPersistent(uri, false);
										changed = true;
									}
								}
								else if(cItem.state ==
										CacheItem.CacheState.DOWNLOADED) {
									boolean fileExists =
											isExternalStorageMounted &&
											(cacheService != null)
												 &&
											cItem.fileName != null &&
											cItem.fileName.length() > 0 &&
											(new File((cacheService
													.getFilePath(cItem.fileName)))
										.exists());
									if(fileExists) {
										// Make sure it's marked as downloaded
										// in the cache index
										cacheService
												.setPersistent(uri, true);
									}
									else
										cacheService
												.setStatus(uri, CacheItem.CacheState.NONE);
									changed = true;
								}

								// With auto download off, a QUEUED entry falls through to the next
								// test, which leaves it alone because it is neither PLAYING nor
								// STREAMING.
								CacheItem.CacheState state = cItem.state;
								if(isDownloadAllowed &&
										state == CacheItem.CacheState.QUEUED) {
									// Restart queued downloads of remote,
									// non-live tracks
									if(item.isRemote() && !item.isLiveStream()) {
										cacheService.startDownload(item.uri, false);
									}
								}
								else if((state == CacheItem.CacheState.PLAYING ||
										state == CacheItem.CacheState.STREAMING) &&
										(!serviceIsPlayingPlaylist ||
										!isCurrentTrack)) {
									// It's not currently being played
									cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
			
							// The current track's state comes from the service and overrides the
							// cache entry, so a paused track reads PAUSED even if its entry said
							// PLAYING. A stopped service leaves the entry as it was.
							if(serviceIsPlayingPlaylist &&
									isCurrentTrack) {
								if(audioService.isPlaying()) {
									if(audioService.isStreaming()) {
										cacheService
												.setStatus(uri,
														CacheItem.CacheState.STREAMING);
									}
									else {
										cacheService.setStatus(uri,
												CacheItem.CacheState.PLAYING);
									}
									changed = true;
								}
								else if(audioService.isPaused()) {
									cacheService.setStatus(uri,
											CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else {
					// Without an audio service only the file-existence repairs run, and play
					// states are left untouched.
					int count = currentPlaylist.size();
					for(int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item =
								currentPlaylist.getItem(i);
						if(item != null) {
							String uri = item.uri;
							if(cacheService.containsItem(uri)) {
								CacheItem cItem =
										cacheService
												.getItem(uri);
								if(cItem.persistent) {
									boolean fileExists =
											isExternalStorageMounted &&
											(cacheService != null)
												 &&
											cItem.fileName != null &&
											cItem.fileName.length() > 0 &&
											(new File((cacheService
													.getFilePath(cItem.fileName)))
										.exists());

									if(!fileExists) {
										cacheService
												.setPersistent(uri, false);
										changed = true;
									}
								}
								else if(cItem.state ==
										CacheItem.CacheState.DOWNLOADED) {
									boolean fileExists =
											isExternalStorageMounted &&
											(cacheService != null)
												 &&
											cItem.fileName != null &&
											cItem.fileName.length() > 0 &&
											(new File((cacheService
													.getFilePath(cItem.fileName)))
										.exists());

									if(fileExists) {
										// Make sure it's marked as downloaded
										// in the cache index
										cacheService
												.setPersistent(uri, true);
									}
									else
										cacheService
												.setStatus(uri, CacheItem.CacheState.NONE);
									changed = true;
								}
							}
						}
					}
				}
			}
			else if(currentPlaylist != null) {
				AudioCacheService service = cacheService;
			}
			return(changed);
		}

		@Override
		protected void onCancelled() {
		}
		
		/**
		 * Runs on the UI thread. It redraws the whole list only when a state changed and the task
		 * was not cancelled.
		 */
		@Override
		protected void onPostExecute(Object changed) {
			if( !isCancelled() && ((Boolean)changed).booleanValue() ) {
				if(recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private static String logEvent() {
		return "Podcast".toLowerCase() + "_event";
	}
	
    /**
     * Rebuilds the playlist from the resource arrays through the playlist manager. It first
     * publishes a playlist built with only this screen's id, modes and detail activity as the
     * manager's current playlist. It then asks the manager to expand the file, title, description
     * and type arrays and save the result to the playlist file. The refresh spinner runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Podcast_1606852350_aae25318a1_PlaylistManager.class);
		Playlist.PlaylistBuilder builder =
				new Playlist.PlaylistBuilder(this);
		builder.id = "Podcast_1606852350_aae25318a1/podcast_playlist_42";
        builder.source = Playlist.PlaylistSource.MANUAL;
  		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1_Episode";
	    
	    Podcast_1606852350_aae25318a1_PlaylistManager.setCurrentPlaylist(
	    		builder.build());
        
        intent.putExtra(
        		"com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID",
        		R.array.Podcast_1606852350_aae25318a1_track_files);
        intent.putExtra(
        		"com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID",
        		R.array.Podcast_1606852350_aae25318a1_track_titles);
        intent.putExtra(
        		"com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        		R.array.Podcast_1606852350_aae25318a1_track_descriptions);
        intent.putExtra(
        		"com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        		R.array.Podcast_1606852350_aae25318a1_track_types);
        intent.putExtra(
        		"com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
				"Podcast_1606852350_aae25318a1_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(intent);
		startRefreshProgress();
	}
	
	/**
	 * Creates the adapter on the first call; later calls swap in the current playlist and the
	 * cache service. It then restores the saved scroll row. A pending autoplay runs here only when
	 * the service is stopped, or paused on another playlist, so an ongoing session is not
	 * interrupted; either way the request is used up. Example: launched with AutoPlayTrack 1 while
	 * the service is playing this list, nothing starts and autoPlayTrack goes back to -1.
	 */
	private void setupAdapter() {
		if(recyclerView == null)
			return;

		if( recyclerView.getAdapter() == null ) {
			recyclerView.setAdapter(
					new PlaylistAdapter(
							this, this, this, currentPlaylist,
							cacheService,
							R.layout.podcast_list_row_podcast_1606852350_aae25318a1));
		} else {
			PlaylistAdapter adapter =
				(PlaylistAdapter)recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setPlaylist(currentPlaylist);
				if(cacheService != null) {
					adapter.setCacheSnapshot(cacheService);
				}
			}
		}
		restoreScrollPosition();
		if(currentPlaylist != null &&
				audioService != null) {
			if(autoPlayTrack >= 0) {
				boolean serviceIsPlayingPlaylist =
						currentPlaylist.isSamePlaylist(
								audioService.getPlaylist());
				// Play if the service is stopped, or paused on
				// another playlist
				if(audioService.isStopped() ||
						(audioService.isPaused() && !
						serviceIsPlayingPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				playFirstPending = false;
			}
			else if(playFirstPending) {
				boolean serviceIsPlayingPlaylist =
						currentPlaylist.isSamePlaylist(
								audioService.getPlaylist());
				// Play if the service is stopped, or paused on
				// another playlist
				if(audioService.isStopped() ||
						(audioService.isPaused() && !
						serviceIsPlayingPlaylist)) {
					playTrack(0);
				}
				playFirstPending = false;
			}
    	}
	}
	
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if(shuffleMode == null) {
			if(currentPlaylist != null)
				shuffleMode = currentPlaylist.shuffleMode;
			else if(audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}
	
	/**
	 * Scrolls to the row that savePreferences stored under listIndex, or to the top when none is
	 * stored.
	 */
	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			int idx = prefs.getInt("listIndex", 0);
			if(layoutManager != null)
				layoutManager.scrollToPosition(idx);
		}
	}
	
	private void setTimeText(String text) {
		if(timeCurrent == null)
			timeCurrent =
					findViewById(R.id.time_current);
		if(timeCurrent != null)
			timeCurrent.setText(text);
	}
	
	/**
	 * Called from onPause and before a refresh. It stores the first fully visible row, or 0 when
	 * none is fully visible. When a playlist exists it also stores the playback state name and the
	 * current index.
	 */
	private void savePreferences() {
		if(layoutManager != null) {
			int idx = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(idx == -1)
				idx = 0;
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				SharedPreferences.Editor ed = prefs.edit();
				if(ed != null) {
					ed.putInt("listIndex", idx);
					if(currentPlaylist != null) {
						ed.putString("playerState",
								currentPlaylist.playbackState.name());
						ed.putInt("currentTrack", currentPlaylist.getCurrentIndex());
					}
					ed.commit();
				}
			}
		}
	}

	/**
	 * Expands the refresh action view as a spinner if the menu item exists. Otherwise it sets a
	 * flag that onCreateOptionsMenu acts on once the menu is built; the flag is also saved across
	 * recreation.
	 */
	private void startRefreshProgress() {
		if(refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	private void stopRefreshProgress() {
		if(refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Publishes currentPlaylist to the manager and asks it to write the playlist file. onStop
	 * skips this while the manager is already saving or expanding.
	 */
	private void savePlaylistState() {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.action.SAVE",
				null, this,
				Podcast_1606852350_aae25318a1_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
				"Podcast_1606852350_aae25318a1_playlist.json");
		Podcast_1606852350_aae25318a1_PlaylistManager.setCurrentPlaylist(
				currentPlaylist);
		startService(intent);
	}
	
	/**
	 * Listens to audio service broadcasts but acts only while the service plays this screen's
	 * playlist, so another list's progress does not move this seek bar.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(isServicePlayingPlaylist()) {
				if("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED"
						.equals(action)) {
					String stateName = intent.getStringExtra(
							"com.mivorio.dev22397.app142264.extra.STATE");
					int playerType = intent.getIntExtra(
							"com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
					
					// Play buttons may have changed
					RecyclerView.Adapter adapter =
							recyclerView.getAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
			    }
				else if("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED"
						.equals(action)) {
					// Change the position indicator
					if(seekBar != null) {
						int position =
            					intent.getIntExtra(
            							"com.mivorio.dev22397.app142264.extra.SEEK_POSITION",
            							0);
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.formatTime(position));
					}
				}
				else if("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
				}
				else if("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED"
						.equals(action)) {
				}
				else if("com.mivorio.dev22397.app142264.broadcast.ERROR"
						.equals(action)) {
					// A playback error replaces the title text, and statusText keeps it for
					// recreation.
					String error = intent.getStringExtra(
							"com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
					if(error != null) {
						setTrackTitle(error);
					}
				}
			}
	    }
	}
	
	/**
	 * Handles cache service broadcasts for any track; a status change redraws the whole list.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	
			if("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE"
					.equals(action)) {
				// refresh the playlist
				RecyclerView.Adapter adapter =
						recyclerView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED"
					.equals(action) ||
					"com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE"
					.equals(action)) {
	
				String uri = intent.getStringExtra(
						"com.mivorio.dev22397.app142264.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {
					if(currentPlaylist != null)
						currentPlaylist.indexOfUri(uri);
				}
			}
			else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED"
					.equals(action)) {
				String uri = intent.getStringExtra(
						"com.mivorio.dev22397.app142264.extra.FROM_URI");
				// The deletion toast appears only when the deleted uri belongs to this playlist.
				if(uri != null && uri.length() > 0) {
					if(currentPlaylist != null &&
							currentPlaylist.indexOfUri(uri) != -1) {
						Toast.makeText(
								Podcast_1606852350_aae25318a1.this,
								R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED"
					.equals(action)) {
				// Only the two cache files this screen selects and preloads start a new sync;
				// LOADED events for other files are ignored.
				String filename = intent.getStringExtra(
						"com.mivorio.dev22397.app142264.extra.FILENAME");
				if(filename != null &&
						(filename.equals("audio_cache.dat") || 
						filename.equals("Podcast_1606852350_aae25318a1_cache.dat"))) {
	
					cacheSyncTask = new CacheSyncTask();
					if(cacheSyncTask != null)
						cacheSyncTask.execute();
	
					// refresh the playlist
					RecyclerView.Adapter adapter =
							recyclerView.getAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED"
					.equals(action)) {
			}
			else if("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR"
					.equals(action)) {
				String error = intent.getStringExtra(
						"com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
				if(error != null && error.length() > 0) {
					Toast.makeText(Podcast_1606852350_aae25318a1.this, error,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	
			if("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET"
						.equals(action)) {
			}
			else if("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR"
						.equals(action)) {
			}
		}
	}

	/**
	 * Applies playlists produced by the manager. serviceIsPlayingPlaylist is measured against the
	 * old currentPlaylist before it is replaced, and it is true when the service has no playlist
	 * at all. The new list gets repeat OFF and the current shuffle mode, is matched up with the
	 * service through syncServicePlaylist, and the adapter is rebuilt. A loaded list is saved
	 * again, while NOT_LOADED falls back to expanding from resources.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {

				boolean serviceIsPlayingPlaylist = true;
				if(audioService == null ||
						(audioService.getPlaylist() != null &&
						!audioService.getPlaylist().isSamePlaylist(currentPlaylist)))
					serviceIsPlayingPlaylist = false;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Podcast_1606852350_aae25318a1_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					currentPlaylist = newPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					syncServicePlaylist(currentPlaylist);
					setupAdapter();
					// Write the new playlist to disk
					savePlaylistState();
					// If the service was on the old copy of this list, it now plays the new
					// instance.
					if(serviceIsPlayingPlaylist)
					{
						// Make sure playback picks up the new playlist
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			}
			else if("com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				expandPlaylist();
			}
			else if("com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {

				boolean serviceIsPlayingPlaylist = true;
				if(audioService == null ||
						(audioService.getPlaylist() != null &&
						!audioService.getPlaylist().isSamePlaylist(currentPlaylist)))
					serviceIsPlayingPlaylist = false;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Podcast_1606852350_aae25318a1_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					currentPlaylist = newPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					syncServicePlaylist(currentPlaylist);
					setupAdapter();
					if(serviceIsPlayingPlaylist)
					{
						// Make sure playback picks up the new playlist
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// Expansion has finished, so the spinner stops even when the manager returned no
				// playlist.
				stopRefreshProgress();
			}
			else if("com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			}
			else if("com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// The status name is parsed with valueOf, so it must match a PlaylistStatus
				// constant. Only ERROR_EXPANDING is acted on, by stopping the spinner.
				String statusString = intent.getStringExtra(
						"com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
				if(statusString != null) {
					PlaylistStatus status =
							PlaylistStatus.valueOf(statusString);
					switch(status) {
					case ERROR_EXPANDING:
						stopRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
    protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606852350_aae25318a1_activity_title);
	}
    
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Reconnects what onStop released. It binds the audio service through bindService alone,
	 * starts and binds the cache service (or, when still bound, reselects its files), and
	 * registers the four local receivers. Each receiver is registered only while its field is
	 * null, and onStop nulls them, so each start registers each one once. playerType is reread
	 * from PodcastPreferences every time.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences
				.getPlayerType(this);
		
		if(!audioBound && !audioBindingPending) {
			audioBindingPending = true;
			Intent intent =
					new Intent("com.mivorio.dev22397.app142264.audio.action.START",
							null, this,
							AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		if(!cacheServiceBound && !cacheBindingPending) {
			cacheBindingPending = true;
			Intent intent =
					new Intent(
						"com.mivorio.dev22397.app142264.AudioCache.action.START",
						null,
						getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds. BIND_IMPORTANT raises its priority while it is bound.
			startService(intent);
			bindService(intent, cacheConnection,
					Context.BIND_AUTO_CREATE |
						Context.BIND_IMPORTANT);
		}
		else if(cacheServiceBound && cacheService != null) {
			cacheService.selectFile("audio_cache.dat");
			cacheService.preload("Podcast_1606852350_aae25318a1_cache.dat");
		}
		
		if(cacheReceiver == null) {
			IntentFilter filter =
					new IntentFilter(
						"com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			cacheReceiver = new AudioCacheServiceReceiver();
			if(cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver,
						filter);
			}
		}
		
		if(audioReceiver == null) {
			IntentFilter filter =
					new IntentFilter(
						"com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
			filter.addAction(
					"com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
					"com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
			filter.addAction(
					"com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
			filter.addAction(
					"com.mivorio.dev22397.app142264.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver,
						filter);
			}
		}
		
		if(ringtoneReceiver == null) {
			IntentFilter filter =
					new IntentFilter(
						"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
					"com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null) {
				broadcastManager.registerReceiver(
						ringtoneReceiver, filter);
			}
		}

		if(playlistReceiver == null) {
			IntentFilter filter =
					new IntentFilter(
						"com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver,
						filter);
			}
		}
	}

	/**
	 * Releases resources in this order: save the playlist if it is expandable and the manager is
	 * idle, cancel the sync task, unbind the audio service, detach the cache view from the
	 * adapter, ask the cache service to save, then unbind and null it. The adapter is detached
	 * before the unbind, so it keeps no reference to the released service. Receivers and cached
	 * views are dropped last.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if(playlistExpandable &&
				!Podcast_1606852350_aae25318a1_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}
		
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		if(audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindingPending = false;
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if(adapter != null) {
			adapter.setCacheSnapshot(null);
		}
		AudioCacheService.requestSave(this, cacheService);

		if(cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindingPending = false;
			cacheService = null;
		}

		if(cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		if(audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if(ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

 	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Refills a dialog each time it is shown. In the info dialog, each of artist, album, year,
	 * listener stats and description shows its heading, divider and text only when its string is
	 * non-empty. The title falls back to track_has_no_title. For the pending dialog, it starts the
	 * background fetch that matches the track.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DIALOG_TRACK_INFO:
			// trackInfoView exists only after onCreateDialog has built this dialog; until then
			// nothing is filled.
			if(showingTrackInfo && trackInfoView != null) {
				TextView tv;
				tv = trackInfoView.findViewById(R.id.title_text);
				if(tv != null) {
					tv.setText(trackInfoTitle != null &&
							trackInfoTitle.length() > 0 ? trackInfoTitle :
							getString(R.string.track_has_no_title));
				}
	
				View artistHeading =
						trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine =
						trackInfoView
						.findViewById(R.id.artist_line);
				tv = trackInfoView
						.findViewById(R.id.artist_text);
				if(trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if(artistHeading != null)
						artistHeading
							.setVisibility(View.VISIBLE);
					if(artistLine != null)
						artistLine
							.setVisibility(View.VISIBLE);
					if(tv != null) {
						tv
							.setText(
									trackInfoArtist);
						tv
							.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeading != null)
						artistHeading.setVisibility(
								View.GONE);
					if(artistLine != null)
						artistLine.setVisibility(
								View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}

				View albumHeading =
						trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine =
						trackInfoView
						.findViewById(R.id.album_line);
				tv = trackInfoView
						.findViewById(R.id.album_text);
				if(trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if(albumHeading != null)
						albumHeading
							.setVisibility(View.VISIBLE);
					if(albumLine != null)
						albumLine
							.setVisibility(View.VISIBLE);
					if(tv != null) {
						tv
							.setText(
									trackInfoAlbum);
						tv
							.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(albumHeading != null)
						albumHeading.setVisibility(
								View.GONE);
					if(albumLine != null)
						albumLine.setVisibility(
								View.GONE);
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View yearHeading =
						trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine =
						trackInfoView
						.findViewById(R.id.year_line);
				tv = trackInfoView
						.findViewById(R.id.year_text);
				if(trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if(yearHeading != null)
						yearHeading
							.setVisibility(View.VISIBLE);
					if(yearLine != null)
						yearLine
							.setVisibility(View.VISIBLE);
					if(tv != null) {
						tv
							.setText(
									trackInfoYear);
						tv
							.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(yearHeading != null)
						yearHeading.setVisibility(
								View.GONE);
					if(yearLine != null)
						yearLine.setVisibility(
								View.GONE);
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading =
						trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine =
						trackInfoView
						.findViewById(R.id.shoutcast_line);
				tv = trackInfoView
						.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null)
						shoutcastHeading
							.setVisibility(View.VISIBLE);
					if(shoutcastLine != null)
						shoutcastLine
							.setVisibility(View.VISIBLE);
					if(tv != null) {
						tv
							.setText(
									trackInfoShoutcast);
						tv
							.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(shoutcastHeading != null)
						shoutcastHeading.setVisibility(
								View.GONE);
					if(shoutcastLine != null)
						shoutcastLine.setVisibility(
								View.GONE);
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View descriptionHeading =
						trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine =
						trackInfoView
						.findViewById(R.id.description_line);
				tv = trackInfoView
						.findViewById(R.id.description_text);
				if(trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if(descriptionHeading != null)
						descriptionHeading
							.setVisibility(View.VISIBLE);
					if(descriptionLine != null)
						descriptionLine
							.setVisibility(View.VISIBLE);
					if(tv != null) {
						tv
							.setText(
									trackInfoDescription);
						tv
							.setVisibility(View.VISIBLE);
						final ScrollView scrollView =
								trackInfoView.
								findViewById(R.id.scrollview);
						// The scroll is posted so it runs after the new text has been laid out. It
						// restores the offset saved in onSaveInstanceState, or 0 for fresh info.
						if(scrollView != null) {
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0,
											trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if(descriptionHeading != null)
						descriptionHeading.setVisibility(
								View.GONE);
					if(descriptionLine != null)
						descriptionLine.setVisibility(
								View.GONE);
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;

		case DIALOG_TRACK_INFO_PENDING:
			{
				// Chooses the fetch by track kind. Live streams use LiveStreamInfoTask unless
				// their url matches lastFailedUrl. Assets read a file descriptor from the app's
				// assets. Other tracks use StreamInfoTask on the uri. With no pending item, an
				// error runnable is posted instead.
				final AudioItem item = pendingTrackItem;
				if(item != null) {
					if(item.isLiveStream()) {
						// A live stream is queried only when its url differs from lastFailedUrl.
						// Otherwise the dialog shows the item's own data with no listener stats.
						if(isNotFailedUrl(item.uri)) {
							// Fetch the stream information asynchronously
							pendingTrackItem = item;
							LiveStreamInfoTask liveTask = new LiveStreamInfoTask(
									new Podcast_1606852350_aae25318a1_ShoutcastInfoListener(this, item));
							trackInfoTask = liveTask;
							liveTask.execute(new String[] {item.uri});
						}
						else {
							// Show what we already know
							showTrackInfo(item, ShoutcastInfo.empty());
						}
					}
					else {
						pendingTrackItem = item;
						TrackInfoCallback callback =
								new Podcast_1606852350_aae25318a1_TrackInfoCallback(this, item);

						if(item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(callback);
							trackInfoTask = assetTask;
							try {
								String uri = item.uri;
								String folder = currentPlaylist != null ? currentPlaylist.folder : null;
								// Asset paths get the playlist folder as a prefix when one is set.
								// Example: folder audio and uri ep1.mp3 open audio/ep1.mp3, while
								// a null or empty folder opens ep1.mp3.
								String path = folder != null && !"".equals(folder) ?
										folder + "/" + uri : uri;
								assetTask.execute(new AssetFileDescriptor[] {
										getAssets().openFd(path)});
							} catch (IOException e) {
								// If the asset cannot be opened, the fetch state is cleared and an
								// empty-info runnable is posted for this item.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackItem = null;
								if(handler != null) {
									handler.post(new Podcast_1606852350_aae25318a1_EmptyTrackInfoRunnable(this, item));
								}
							}
						}
						else {
							StreamInfoTask streamTask = new StreamInfoTask(callback);
							trackInfoTask = streamTask;
							streamTask.execute(new String[] {item.uri});
						}
					}
				}
				else if(handler != null) {
					handler.post(new Podcast_1606852350_aae25318a1_TrackInfoErrorRunnable(this));
				}
			}
			break;
		}
	}

	/**
	 * The go-to-current-track item is visible only when the service plays this playlist and the
	 * playlist has a current index. The supportInvalidateOptionsMenu calls elsewhere rerun this
	 * check.
	 */
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if(item != null) {
			boolean visible = false;
			Playlist playlist = currentPlaylist;
			if(playlist != null && audioService != null) {
				boolean serviceIsPlayingPlaylist =
						currentPlaylist.isSamePlaylist(
								audioService.getPlaylist());
				int currentTrackIndex = currentPlaylist.getCurrentIndex();
				if(serviceIsPlayingPlaylist && currentTrackIndex != -1)
					visible = true;
			}
			item.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Builds the per-track menu, with the track position as each item's id. Remote, non-live
	 * tracks not yet cached get download, cancel and stream actions based on their cache state.
	 * Other tracks get play, pause and stop based on playback state. Example: a remote track in
	 * state STREAMING gets Download only, with no Download and play and no Stream. In state QUEUED
	 * it gets Stream and no download entries.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if(currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
			AudioItem item = currentPlaylist.getItem(position);
			if(item != null)
				menu.setHeaderTitle(item.title);
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if(cacheService != null) {
				if(item != null &&
						// It's a remote file
						item.isRemote() &&
						// It's not a stream
						!item.isLiveStream() &&
						// It's not already downloaded
						!cacheService.isCached(item.uri)) {
					if(offlineAllowed) {
						// If it's not already queued, downloading, downloaded
						// or playing
						CacheItem.CacheState state = cacheService.getStatus(item.uri);
						boolean canDownload =
								state != CacheItem.CacheState.QUEUED &&
								state != CacheItem.CacheState.DOWNLOADING &&
								state != CacheItem.CacheState.DOWNLOADED &&
								state != CacheItem.CacheState.PLAYING;
						if(canDownload) {
							if(cacheService.getStatus(
									item.uri) != CacheItem.CacheState.STREAMING) {
								menu.add(GROUP_AUDIO_DOWNLOAD_AND_PLAY, position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(GROUP_AUDIO_DOWNLOAD_ONLY, position, 0,
									R.string.audio_context_menu_download);
						}
					}

					// If it's downloading
					if(cacheService.getStatus(
							item.uri) == CacheItem.CacheState.DOWNLOADING) {
						menu.add(GROUP_AUDIO_CANCEL_DOWNLOAD,
								position, 0,
								R.string.audio_context_menu_cancel_download);
					}

					// If it is not being streamed, downloaded or played
					CacheItem.CacheState streamState = cacheService.getStatus(item.uri);
					if(streamState != CacheItem.CacheState.STREAMING &&
							streamState != CacheItem.CacheState.DOWNLOADING &&
							streamState != CacheItem.CacheState.DOWNLOADED &&
							streamState != CacheItem.CacheState.PLAYING) {
						menu.add(GROUP_AUDIO_STREAM, position, 0,
								R.string.audio_context_menu_stream);
					}

					// Pause and stop need the service to be on this playlist with this position
					// current. Rewind is offered for a current track past position 0, or for any
					// track with saved progress in the cache.
					boolean isPlayingCurrentTrack =
							audioService != null &&
							currentPlaylist.isSamePlaylist(
									audioService.getPlaylist()) &&
							currentPlaylist.isCurrentIndex(position);
					if(isPlayingCurrentTrack && audioService.isPlaying()) {
						menu.add(GROUP_AUDIO_PAUSE, position, 0, R.string.audio_context_menu_pause);
					}
					if(isPlayingCurrentTrack &&
							(audioService.isPlaying() || audioService.isPaused())) {
						menu.add(GROUP_AUDIO_STOP, position, 0, R.string.audio_context_menu_stop);
						if(audioService != null && audioService.getPosition() > 0) {
							menu.add(GROUP_AUDIO_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if(cacheService.getProgress(item.uri) > 0) {
						menu.add(GROUP_AUDIO_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					boolean isPlayingCurrentTrack =
							audioService != null &&
							currentPlaylist.isSamePlaylist(
									audioService.getPlaylist()) &&
							currentPlaylist.isCurrentIndex(position);
					// Here the list's own copy of the playback state, set by syncServicePlaylist,
					// decides the entries. Example: a Paused current track gets Play and Stop. A
					// Preparing one gets Pause and Stop, and Play as well, since it is not
					// Playing.
					AudioService.PlaybackState state = currentPlaylist.playbackState;
					if(!isPlayingCurrentTrack ||
							state != AudioService.PlaybackState.Playing) {
						menu.add(GROUP_AUDIO_PLAY, position, 0, R.string.audio_context_menu_play);
					}
					if(isPlayingCurrentTrack) {
						if(state == AudioService.PlaybackState.Playing ||
								state == AudioService.PlaybackState.Preparing) {
							menu.add(GROUP_AUDIO_PAUSE, position, 0, R.string.audio_context_menu_pause);
						}
						if(state != AudioService.PlaybackState.Stopped) {
							menu.add(GROUP_AUDIO_STOP, position, 0, R.string.audio_context_menu_stop);
						}
						if(audioService != null && audioService.getPosition() > 0) {
							menu.add(GROUP_AUDIO_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if(cacheService.getProgress(item.uri) > 0) {
						menu.add(GROUP_AUDIO_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}

					// If it's already downloaded
					if(item != null && cacheService.isCached(item.uri)) {
						menu.add(GROUP_AUDIO_DELETE, position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
		
			// Track info, and share when enabled, are offered for every valid position, even
			// without the cache service.
			menu.add(GROUP_TRACK_INFO, position, 0, R.string.track_info_dialog_title);
			if(shareEnabled) {
				menu.add(GROUP_AUDIO_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;  
		switch(item.getItemId()) {
		case R.id.goto_current_track:
			{
				boolean launched = false;
				if(currentPlaylist != null && audioService != null)
				{
					boolean serviceIsPlayingPlaylist =
							currentPlaylist.isSamePlaylist(
									audioService.getPlaylist());
					int currentTrackIndex =
							currentPlaylist.getCurrentIndex();
					// Opens the episode screen for the service's current track after publishing
					// currentPlaylist to the manager. FLAG_ACTIVITY_CLEAR_TOP clears any
					// activities above an existing instance in the task. Without such a track a
					// toast is shown.
					if(serviceIsPlayingPlaylist && currentTrackIndex != -1) {
						Intent intent = new Intent(this, Podcast_1606852350_aae25318a1_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrackIndex);
						Podcast_1606852350_aae25318a1_PlaylistManager.setCurrentPlaylist(
								currentPlaylist);
						startActivity(intent);
						launched = true;
					}
				}
				if(!launched) {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			}
			handled = true;
			break;

		case R.id.preferences:
			{
				startActivity(
					new Intent(this, PodcastPreferences.class));
			}
			handled = true;
			break;

		case R.id.refresh:
			{
				// The scroll position is saved before the list is rebuilt.
				savePreferences();
				expandPlaylist();
			}
			logEvent();
			getActivityTitleForAnalytics();
			handled = true;
			break;
			
		case R.id.repeat_mode_all:
			if(currentPlaylist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
						null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_off:
			if(currentPlaylist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF,
						null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if(currentPlaylist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
						null);
				handled = true;
			}
			break;

		// The share text prefers the service's now-playing text (unless it equals the no_track
		// string) followed by the current item's uri. Next comes the local playlist's current
		// track through describeItem, and last the listening_to string around the theme title.
		// Example: now-playing text Episode 3 and uri U give the listening_to text for Episode 3,
		// a space, then U.
		case R.id.share:
			{
				// Pick a representative track to share
				String sharedMessage = "";
				if(audioService != null && audioService.hasTrack()) {
					String nowPlayingText = audioService.getNowPlayingText();
					if(nowPlayingText != null && nowPlayingText.length() > 0 &&
							!nowPlayingText.equals(getString(R.string.no_track))) {
						sharedMessage =
								getString(R.string.listening_to,
										nowPlayingText);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if(audioItem != null) {
						if(sharedMessage.length() > 0)
							sharedMessage += " ";
						sharedMessage += audioItem.uri;
					}
				}
				else if(currentPlaylist != null &&
						currentPlaylist.getCurrentIndex() != -1) {
					sharedMessage =
							describeItem(currentPlaylist.getCurrentItem());
				}

				if(sharedMessage.length() == 0)
				{
					sharedMessage = getString(
							R.string.listening_to,
							ThemeHelper.getTitle(this,
									titleId));
				}

				Intent sharingIntent =
						new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(
						Intent.EXTRA_TEXT,
						sharedMessage);
				startActivity(sharingIntent);
			}
			handled = true;
			break;

		// Shuffle entries change only the playlist, not the service, and count as handled only
		// when a playlist exists.
		case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				if(currentPlaylist != null) {
					currentPlaylist.shuffleMode = shuffleMode;
					handled = true;
				}
			}
			break;
				
		case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				if(currentPlaylist != null) {
					currentPlaylist.shuffleMode = shuffleMode;
					handled = true;
				}
			}
			break;
				
		case R.id.stop:
			if(audioService != null)
			{
				Intent intent =
						new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		default:
			break;
		}

		// Items not handled here, including repeat entries chosen with no playlist, go to the
		// superclass.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Inflates the options menu and either pins share as an action with its icon or removes it.
	 * The refresh item is kept only when needRefreshAction is set, and keeping its reference lets
	 * a spinner requested earlier start now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if(shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady)
				startRefreshProgress();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}
	
	/**
	 * Dispatches on the group id, with the item id as the track position. An id of -1 or an
	 * unknown group goes to the superclass, and every handled group consumes the event.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position != -1) {
			int groupId = item.getGroupId();
			Intent intent = null; 
	        switch(groupId) {
	        // A ringtone type goes first to the write-settings step if the app lacks that
	        // permission, otherwise straight to the storage permission step. Nothing happens
	        // unless the matching enabled flag is set.
	        case GROUP_WRITE_RINGTONE:
				if(ringtoneEnabled) {
					if(canWriteSettings()) {
						requestStoragePermission(
								REQUEST_RINGTONE,
								position);
					}
					else {
						requestWriteSettingsPermission(
								REQUEST_RINGTONE,
								position);
					}
				}
				break;
	        case GROUP_WRITE_NOTIFICATION:
				if(notificationEnabled) {
					if(canWriteSettings()) {
						requestStoragePermission(
								REQUEST_NOTIFICATION,
								position);
					}
					else {
						requestWriteSettingsPermission(
								REQUEST_NOTIFICATION,
								position);
					}
				}
				break;
	        case GROUP_WRITE_ALARM:
				if(alarmEnabled) {
					if(canWriteSettings()) {
						requestStoragePermission(
								REQUEST_ALARM,
								position);
					}
					else {
						requestWriteSettingsPermission(
								REQUEST_ALARM,
								position);
					}
				}
				break;
	        case GROUP_AUDIO_SHARE:
	        	if(shareEnabled) {
		        	if(currentPlaylist != null) {
		    			AudioItem audioItem =
								currentPlaylist
										.getItem(position);
						if(audioItem != null) {
							String trackName = describeItem(audioItem);
							if(trackName.length() == 0)
								trackName = getString(
										R.string.listening_to,
										ThemeHelper.getTitle(this,
												titleId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackName);
						}
						else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
		        	}
		        	else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
		        	}
					if(intent != null)
						startActivity(intent);
	        	}
				break;
	        // Showing the pending dialog triggers onPrepareDialog, which starts the fetch for
	        // pendingTrackItem.
	        case GROUP_TRACK_INFO:
        		// Show track information
            	if(currentPlaylist != null)
            	{
            		AudioItem trackItem = currentPlaylist
            				.getItem(position);
            		if(trackItem != null) {
            			pendingTrackItem = trackItem;
            			showDialog(DIALOG_TRACK_INFO_PENDING);
            		}
	        	}
				break;
	        // Download and play: the cache service receives a pending PLAY intent to fire after
	        // the download. Without a bound cache service, the same request goes as a DOWNLOAD
	        // intent with autoplay extras, and startService starts the service if needed.
	        case GROUP_AUDIO_DOWNLOAD_AND_PLAY:
	        	if(currentPlaylist != null) {
		        	AudioItem audioItem = currentPlaylist.getItem(position);
					if(audioItem != null &&
							audioItem.isRemote() &&
							!audioItem.isLiveStream()) {
						int requestCode = RequestCodes.next();
						PendingIntent autoPlayIntent = createPlayPendingIntent(this,
								currentPlaylist, position, audioItem.title, requestCode);

						if(autoPlayIntent != null) {
							if(cacheService != null) {
								cacheService.startDownload(audioItem.uri,
										false, true, autoPlayIntent);
							}
							else {
								Intent downloadIntent =
										new Intent(
											"com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
										audioItem.uri);
								downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY",
										true);
								downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT",
										autoPlayIntent);
								startService(downloadIntent);
							}
							logEvent();
							getActivityTitleForAnalytics();
						}
						else
							Toast.makeText(this,
	        						R.string.error_unable_to_start_audio_service,
	        							Toast.LENGTH_LONG).show();
					}
	        	}
				break;
	        // Download only uses the bound service directly when there is one, otherwise a
	        // DOWNLOAD intent with autoplay off.
	        case GROUP_AUDIO_DOWNLOAD_ONLY:
	        	if(currentPlaylist != null) {
		        	AudioItem audioItem = currentPlaylist.getItem(position);
					if(audioItem != null &&
							audioItem.isRemote() &&
							!audioItem.isLiveStream()) {
						if(cacheService == null) {
	                		Intent downloadIntent =
	            				new Intent(
	            					"com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD",
	            					null,
	            					getApplicationContext(), AudioCacheService.class);
		        			downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
		        					audioItem.uri);
		        			downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY",
		        					false);
	            			startService(downloadIntent);
						}
						else {
	                		cacheService.startDownload(
	                			audioItem.uri, false);
						}
					}
	        	}
				break;
	        case GROUP_AUDIO_CANCEL_DOWNLOAD:
	        	if(currentPlaylist != null &&
	        			cacheService != null) {
		        	AudioItem audioItem = currentPlaylist.getItem(position);
		        	if(audioItem != null)
		        		cacheService.cancelDownload(audioItem.uri);
	        	}
				break;
	        // Stream and Play both go through playTrack.
	        case GROUP_AUDIO_STREAM:
	        case GROUP_AUDIO_PLAY:
	        	playTrack(position);
	        	logEvent();
	        	getActivityTitleForAnalytics();
				break;
	        // Pause and stop act only when the service is on this playlist and this position is
	        // current, so a stale menu entry cannot affect another track.
	        case GROUP_AUDIO_PAUSE:
	        	if(audioService != null &&
	        			currentPlaylist != null &&
	        			currentPlaylist.isSamePlaylist(
	        					audioService.getPlaylist()) &&
	        			currentPlaylist.isCurrentIndex(position)) {
					audioService.playerType = 2;
					audioService.setActive(true);

	                Intent startIntent = new Intent(
	                		audioService.getPauseAction(),
	                		null, this,
	                		audioService.getClass());
					startService(startIntent);
				}
				break;
	        case GROUP_AUDIO_STOP:
	        	if(audioService != null &&
	        			currentPlaylist != null &&
	        			currentPlaylist.isSamePlaylist(
	        					audioService.getPlaylist()) &&
	        			currentPlaylist.isCurrentIndex(position)) {
					audioService.playerType = 2;
					audioService.setActive(true);

	                Intent startIntent = new Intent(
	                		audioService.getStopAction(),
	                		null, this,
	                		audioService.getClass());
					startService(startIntent);
				}
				break;
	        // Rewind seeks the service to 0 when this track is the current one on the service's
	        // playlist. In either case, if there is a cache service, the saved progress is reset
	        // to 0, so playTrack later sends SEEK_TO 0.
	        case GROUP_AUDIO_REWIND:
	        	if(audioService != null &&
	        			currentPlaylist != null) {
	        		boolean needsRepaint = false;
	        		boolean serviceIsPlayingPlaylist =
	    	        		currentPlaylist.isSamePlaylist(
	    	    					audioService.getPlaylist()) &&
	    					currentPlaylist.isCurrentIndex(position);
	        		if(serviceIsPlayingPlaylist) {
						audioService.playerType = 2;
						audioService.setActive(true);
	        			
	        			audioService.seekTo(0);
	        			if(cacheService != null)
	        				cacheService.setProgress(
	        						currentPlaylist.getUri(position), 0);
	        			needsRepaint = true;
	        		}
	        		else {
	        			if(cacheService != null) {
	        				cacheService.setProgress(
	        						currentPlaylist.getUri(position), 0);
	        				needsRepaint = true;
	        			}
	        		}
					if(needsRepaint) {
						RecyclerView.Adapter adapter =
								recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
        			}
        		}
				break;
	        // Delete goes to the bound service directly or, if none is bound, as a DELETE intent.
	        // AudioCacheServiceReceiver shows a toast on a DELETED broadcast for a uri in this
	        // list.
	        case GROUP_AUDIO_DELETE:
	        	if(currentPlaylist != null) {
		        	AudioItem trackItem =
							currentPlaylist
									.getItem(position);
					if(trackItem != null) {
						if(cacheService == null) {
			        		Intent removeIntent =
								new Intent(
									"com.mivorio.dev22397.app142264.AudioCache.action.DELETE",
									null,
									getApplicationContext(), AudioCacheService.class);
			        		removeIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
			        				trackItem.uri);
			        		startService(removeIntent);
						}
						else {
			        		cacheService.deleteCache(trackItem.uri);
						}
					}
	        	}
				break;
	        default:
	            return super.onContextItemSelected(item);
	        }
	        return true;
	    }
	    return super.onContextItemSelected(item);
	}

	/**
	 * Builds the two dialogs. The info dialog inflates trackInfoView, and both its OK and cancel
	 * clear showingTrackInfo. Cancelling the spinner stops the running fetch and removes the
	 * dialog, so the next request builds a fresh one. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(
	                R.layout.audio_track_info,
	                null);

			dialog = (new AlertDialog.Builder(this))
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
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
		case DIALOG_TRACK_INFO_PENDING:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(
					getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
					if(trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackItem = null;
						removeDialog(DIALOG_TRACK_INFO_PENDING);
					}
				}
			});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Marks that a configuration change is keeping state; onPause clears the flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the track info dialog state and refresh flags for onCreate. The description's scroll
	 * offset is read from the view only while the dialog is showing. The pending item is stored so
	 * a recreated spinner can restart its fetch.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastFailedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
	 * A color of -1 is ignored, keeping the previous toolbar color.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int textColor) {
		if(color != -1) {
			toolbarColor = color;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Transport buttons. Play sends the service this playlist and its current index, or 0 without
	 * a playlist. Prev and next go to the service only while it plays this playlist; otherwise
	 * they just move the local current index and redraw.
	 */
	@Override
	public void onClick(View view) {
		if(view != null) {
			switch(view.getId()) {
			case R.id.play:
				if(audioService != null) {
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 2;

					Intent startIntent =
							new Intent(audioService.getPlayAction(),
										null, this,
										audioService.getClass());
					startIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX",
							currentPlaylist != null ?
									currentPlaylist.getCurrentIndex() :
									0);
					startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					startService(startIntent);
					logEvent();
					getActivityTitleForAnalytics();
				}
				break;
								
			case R.id.pause:
				if(audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(),
							null, this,
							audioService.getClass()));
				}
				break;
								
			case R.id.stop:
				if(audioService != null) {
					startService(new Intent(
							audioService.getStopAction(),
							null, this,
							audioService.getClass()));
				}
				break;

			case R.id.prev:
				if(isServicePlayingPlaylist()) {
					startService(new Intent(
							audioService.getPreviousAction(),
							null, this,
							audioService.getClass()));
				}
				else {
					if(currentPlaylist != null)
					{
						currentPlaylist.previous();
						RecyclerView.Adapter adapter =
								recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else
						Toast.makeText(this, R.string.
								error_no_playlist,
								Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.next:
				if(isServicePlayingPlaylist()) {
					startService(new Intent(
							audioService.getNextAction(),
							null, this,
							audioService.getClass()));
				}
				else {
					if(currentPlaylist != null)
					{
						currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter =
								recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else
						Toast.makeText(this, R.string.
								error_no_playlist,
								Toast.LENGTH_LONG).show();
				}
				break;
			
			// Toggles between SEQUENTIAL and SHUFFLE, reading the playlist's mode when set. Only
			// the playlist is changed, then a toast reports the new mode.
			case R.id.indicator_shuffle:
				Playlist.ShuffleMode shuffleMode;
				String message;
				if((currentPlaylist != null && currentPlaylist.shuffleMode != null ?
						currentPlaylist.shuffleMode : getShuffleMode()) ==
						Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					message =
						getString(R.string.audio_shuffle_is_on);
				}
				else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					message =
						getString(R.string.audio_shuffle_is_off);
				}
				if(currentPlaylist != null) {
					currentPlaylist.shuffleMode = shuffleMode;
				}
				showToast(message);
				break;
			
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing playlist or mode
			// counts as OFF, so the first tap selects ONE_TRACK.
			case R.id.indicator_repeat:
				Playlist.RepeatMode repeatMode =
						currentPlaylist != null && currentPlaylist.repeatMode != null ?
						currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;

				switch(repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Opens the episode screen for a tapped row through AdManager, after publishing
	 * currentPlaylist to the manager. Negative positions are ignored.
	 */
	@Override
	public void onEpisodeClick(int position) {
		if(position < 0) {
			return;
		}

		Intent intent = new Intent(this, Podcast_1606852350_aae25318a1_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1606852350_aae25318a1_PlaylistManager.setCurrentPlaylist(
				currentPlaylist);
		AdManager.launch(this, 
				new ActivityLaunchRequest(this, intent));
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}
	
	@Override
	protected boolean isParentReachable() {
        return(activityHelper.isReachable(this, "material"));
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return(false);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return(true);
	}
	
	@Override
    protected void setContentView() {
		setContentView(R.layout.audio_main);
    }

	/**
	 * Sets up the list, resolves the title id, restores dialog and refresh state from the bundle,
	 * and reads AutoPlayTrack from the launching intent. The playlist then arrives one of three
	 * ways. When expandable, it is loaded through the manager; otherwise it is built directly from
	 * resource arrays. When the manager is already loading or expanding, nothing new starts and
	 * only the flags and the spinner are set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched first because onStart, which runs after this, registers all the receivers on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1606852350_aae25318a1_activity_title);

		recyclerView =
				findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager =
				new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if(titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}
		
		// True if track information was being shown or fetched
		boolean restoringTrackInfo;

		if (savedInstanceState != null) {
			restoringTrackInfo =
					savedInstanceState.
					getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastFailedUrl =
					savedInstanceState.
					getString("LastBad7Html");
			
			pendingTrackItem =
					savedInstanceState.
					getParcelable("GettingTrackInfo");
			// A pending fetch also counts as restoring, so the playlist is then loaded with a
			// maximum age of 0 rather than a day.
			if(pendingTrackItem != null) {
				restoringTrackInfo = true;
			}
			
			trackInfoTitle =
					savedInstanceState.
					getString("TrackInfoTitle");
			trackInfoAlbum =
					savedInstanceState.
					getString("TrackInfoAlbum");
			trackInfoArtist =
					savedInstanceState.
					getString("TrackInfoArtist");
			trackInfoYear =
					savedInstanceState.
					getString("TrackInfoYear");
			trackInfoShoutcast =
					savedInstanceState.
					getString("TrackInfoShoutcast");
			trackInfoDescription =
					savedInstanceState.
					getString("TrackInfoDescription");
			trackInfoScrollY =
					savedInstanceState.
					getInt("TrackInfoScrollY", 0);
			
			statusText =
					savedInstanceState.
					getString("StatusText");
			if(statusText != null)
				setTrackTitle(statusText);

			startProgressWhenReady =
					savedInstanceState.
					getBoolean("StartProgressWhenActionReady");
			
			needRefreshAction = 
					savedInstanceState.
					getBoolean("NeedRefreshAction");
			
			playlistExpandable =
					savedInstanceState.
					getBoolean("PlaylistIsExpandable");
		}
		else
			restoringTrackInfo = false;

		Intent intent = getIntent();
        if(intent != null) {
        	autoPlayTrack = intent.getIntExtra(
        			"AutoPlayTrack",
        			-1);
        	intent.getBooleanExtra("fromNotification",
        			false);
        }

		playFirstPending = false;
		if(!Podcast_1606852350_aae25318a1_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Podcast_1606852350_aae25318a1_track_types,
					R.array.Podcast_1606852350_aae25318a1_track_files);

			if(playlistExpandable) {
				needRefreshAction = true;
				
				// Only accept a cached playlist up to a day old unless
				// track information is being restored
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ?
						DateUtils.DAY_IN_MILLIS : 0L);
			}
			else {
				Playlist.PlaylistBuilder builder =
						new Playlist.PlaylistBuilder(this);
				builder.id = "Podcast_1606852350_aae25318a1/podcast_playlist_42";
				Playlist.PlaylistBuilder filledBuilder = builder.fromResources(this,
						R.array.Podcast_1606852350_aae25318a1_track_files,
						R.array.Podcast_1606852350_aae25318a1_track_titles,
						R.array.Podcast_1606852350_aae25318a1_track_descriptions,
						R.array.Podcast_1606852350_aae25318a1_track_types);
      	    	filledBuilder.source = Playlist.PlaylistSource.MANUAL;
      	    	filledBuilder.shuffleMode = getShuffleMode();
				filledBuilder.repeatMode = Playlist.RepeatMode.OFF;
				filledBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606852350_aae25318a1_Episode";
					
				// Built synchronously here, so setupAdapter can show it at once without waiting
				// for a broadcast.
				currentPlaylist = filledBuilder.build();

				setupAdapter();
			}
		}
		else {
			// After recreation these flags come from the bundle; only a fresh start computes them
			// again.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Podcast_1606852350_aae25318a1_track_types,
						R.array.Podcast_1606852350_aae25318a1_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Podcast_1606852350_aae25318a1_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.refresh();

		Display display = ((WindowManager)getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Cancels any running info fetch so its result does not arrive after the activity is gone, and
	 * drops the service reference.
	 */
	@Override
	public void onDestroy() {
        if(trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
		pendingTrackItem = null;
		audioService = null;
        super.onDestroy();
	}

	/**
	 * Saves the scroll row and the playback index each time the screen leaves the foreground.
	 */
	@Override
    public void onPause() {
		super.onPause();
		
		savePreferences();

		retainingInstance = false;
	}

	/**
	 * On returning to the screen, an expandable playlist is refreshed according to the manager's
	 * last recorded status. EXPANDED expands again and SAVED reloads with a one-day limit; any
	 * other status changes nothing.
	 */
	@Override
    protected void onRestart() {
		super.onRestart();

		if(playlistExpandable) {
			AdManager.onActivityRestart();

			PlaylistStatus status = Podcast_1606852350_aae25318a1_PlaylistManager.
					readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
}
