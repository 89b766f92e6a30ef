/*
 * Shows a podcast's episodes in a RecyclerView and drives their playback, downloads, track info
 * and ringtone setting. The playlist is built straight from resource arrays, or, when it can be
 * expanded, comes from the playlist manager service; that service's results arrive as local
 * broadcasts and are read through the manager's shared playlist. onStart binds AudioService and
 * AudioCacheService and registers four broadcast receivers, and onStop unbinds and unregisters
 * them, so audioService, cacheService and the receivers are only live between those calls. After
 * either service connects, CacheSyncTask matches each item's cache state against files on disk and
 * against the player, and the adapter is redrawn when anything changed.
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
import android.support.v4.view.MenuItemCompat;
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
 * The activity is the player buttons' click listener and also the adapter's episode-click and
 * track-context-menu listener; refreshList passes this instance three times to the PlaylistAdapter
 * constructor.
 */
public class Podcast_1606850510_09610cdff1 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {
	/**
	 * Static and true from the start; it gates the download and download-and-play entries that
	 * onCreateTrackContextMenu offers for remote, uncached items.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * One checker shared by every instance of this activity; isParentReachable asks it about this
	 * activity with the "material" argument.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * Wraps the play intent as a service PendingIntent with flags 0. Android treats PendingIntents
	 * whose intents are equal apart from extras, and whose request codes match, as the same
	 * object, keeping the first extras. The caller therefore passes a code from
	 * RequestCodes.next(), so a pending play for one track is not replaced by one for another.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int track, String text, int requestCode) {
		return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, track, text), 0);
	}
	/**
	 * Builds the PLAY intent for AudioService: track index, player type 2, the playlist id when a
	 * playlist is given, and the playlist manager prefix. The title extra is added only when the
	 * text is non-null and non-empty. It also nests a PendingIntent that loads the playlist JSON
	 * file, which lets whoever fires the play intent have the playlist reloaded.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int track, String text) {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", track);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
		}
		String prefix = Podcast_1606850510_09610cdff1_PlaylistManager.getPackagePrefix();
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", prefix);
		if (text != null && !text.isEmpty()) {
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", text);
		}
		Intent requestIntent =
			Podcast_1606850510_09610cdff1_PlaylistManager.createLoadIntent(context, "Podcast_1606850510_09610cdff1_playlist.json");
		// The nested load intent also takes its own request code from RequestCodes.next(), so it
		// does not collide with the play PendingIntent built around it.
		PendingIntent playlistIntent = PendingIntent.getService(context, RequestCodes.next(), requestIntent, 0);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", playlistIntent);
		return intent;
	}
	/**
	 * The four receivers are null while unregistered. onStart creates and registers each one only
	 * when it is null, and onStop unregisters each one and sets it back to null, so a receiver is
	 * never registered twice.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	/**
	 * volatile so a value set on another thread is seen by isNotFailedUrl; null matches no URI.
	 */
	volatile String lastFailedUrl;
	private boolean retainingConfig;
	/**
	 * Stays -1 until onCreate reads the default display's rotation into it.
	 */
	private int lastRotationValue = -1;
	protected LinearLayoutManager layoutManager;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for an expandable
	 * playlist, and it is saved and restored as "NeedRefreshAction".
	 */
	private boolean needRefresh;
	/**
	 * The track and type of a ringtone request that is waiting for a permission answer; -1 means
	 * none. The type is 1 for ringtone, 2 for notification or 3 for alarm, and it doubles as the
	 * permission request code. Every outcome of a request resets both fields to -1.
	 */
	private int pendingPermissionTrack = -1;
	private int pendingPermissionType = -1;
	/**
	 * True when the resource arrays describe a playlist that the manager service must expand. When
	 * it is true, onStop saves the playlist and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next service connection or refreshList starts track 0 if the player is idle.
	 * Both of those places clear it after acting.
	 */
	private boolean refreshPending;
	protected RecyclerView recyclerView;
	private AudioCacheService cacheService;
	/**
	 * The bound flags are set in the connection callbacks. The pending flags are set as soon as
	 * bindService is issued, so onStart does not bind twice while a connection is still on its
	 * way; onStop clears both.
	 */
	private boolean cacheBound;
	private boolean cacheBindPending;
	private LocalBroadcastManager broadcastManager;
	private AudioService audioService;
	/**
	 * Last text shown in the track title view; it is saved as "StatusText" and shown again in
	 * onCreate.
	 */
	private String statusText;
	private SeekBar seekBar;
	/**
	 * shareMenuShown decides whether the options menu keeps the share item; shareEnabled gates the
	 * per-track share entry and its handler.
	 */
	private boolean shareMenuShown = true;
	private boolean shareEnabled = true;
	/**
	 * Records that the refresh spinner should be running. When the menu item did not exist yet,
	 * onCreateOptionsMenu starts the spinner later; the flag is saved across recreation.
	 */
	private boolean refreshSpinning;
	/**
	 * Holds only the most recently started sync task, which is the one onStop cancels.
	 */
	private CacheSyncTask cacheSyncTask;
	private CacheSnapshot cacheStatusSource;
	/**
	 * Null until the options menu has been created with the refresh item kept; showRefreshSpinner
	 * and hideRefreshSpinner only act on the item when it is set.
	 */
	private MenuItem refreshMenuItem;
	private TextView currentTimeView;
	/**
	 * Null until it is built from resources or delivered by the playlist manager, so most handlers
	 * check it first.
	 */
	private Playlist playlist;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Created on first use by showToast and then reused, so a new message replaces the old one
	 * instead of stacking.
	 */
	private Toast toast = null;
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/*package*/ boolean trackInfoShowing;
	/*package*/ String trackInfoTitle;
	/*package*/ String trackInfoAlbum;
	/*package*/ String trackInfoArtist;
	/*package*/ String trackInfoYear;
	/*package*/ String trackInfoShoutcast;
	/*package*/ String trackInfoDescription;
	/*package*/ int trackInfoScrollY;	
	/**
	 * Looked up lazily by setStatusText. It is set back to null in playTrack and onStop so the
	 * next use finds the current view again.
	 */
	private TextView trackTitleView;
	/**
	 * Set by onToolbarSwatchReady.
	 */
	private int toolbarColor;
	/**
	 * Inflated by onCreateDialog for dialog 2. onPrepareDialog fills it, and onSaveInstanceState
	 * reads its scroll position from it.
	 */
	private View trackInfoView;
	/*package*/ TrackInfoTask trackInfoTask;
	/*package*/ AudioItem trackInfoItem;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean timeVisible = false;
	/**
	 * A no-argument Handler is tied to the Looper of the thread that builds the activity, which is
	 * the main thread. Posting through it lets showTrackInfo be called from any thread while the
	 * UI work still runs on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Track index taken from the launch intent's "AutoPlayTrack" extra, with -1 meaning none. It
	 * is used once, either when the audio service connects or in refreshList, and then reset to
	 * -1.
	 */
	private int autoPlayTrack = -1;
	private boolean serviceBindPending = false;
	private boolean serviceBound = false;
	/*package*/ int titleId = -1;
	private ServiceConnection audioConnection = new ServiceConnection() {
		// Resolves the service through the binder's reference, which may yield null, hence the
		// check. If the service already holds a non-empty playlist with the same identity, the
		// activity adopts the service's instance so the current index and state carry over. If the
		// service holds a different non-empty playlist, that playlist is left alone. If the
		// service holds nothing, it is given this activity's playlist. A pending auto-play or
		// refresh then starts, and the menu is rebuilt so "go to current track" shows correctly.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceBound = true;
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setActive(true);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setActive(true);
				}
				startCacheSync();
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					refreshPending = false;
				} else if (refreshPending) {
					playTrack(0);
					refreshPending = false;
				}
			}
			supportInvalidateOptionsMenu();
		}
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			cacheService.selectFile("audio_cache.dat");
			cacheService.preload("Podcast_1606850510_09610cdff1_cache.dat");
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setActive(true);
			}
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(cacheService);
			}
			startCacheSync();
		}
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheStatusSource = null;
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(null);
			}
		}
	};
	// Blinks the current time text
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				// Each tick flips the state. Because timeVisible starts false, the first tick
				// hides the text and sets the flag true, and the next tick shows it again.
				if (timeVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				timeVisible = !timeVisible;
			}
		}
	});
	private Runnable positionUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatTime(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Podcast_1606850510_09610cdff1.this.positionUpdater, 1000L);
					}
				}
			}
		}
	};
	/**
	 * Builds the share text for one item. It uses the title when present, followed by any of
	 * artist, album and date in parentheses and then the URI; with no title it uses the URI alone.
	 * For example, title "Ep 1", artist "Ann" and a date give "Ep 1 (Ann, <formatted date>)
	 * <uri>". With no title and no URI, an empty string goes into listening_to.
	 */
	private String describeItem(AudioItem audioItem) {
		String text = "";
		if (audioItem != null) {
			String title = audioItem.title;
			String uri = audioItem.uri;
			if (uri!=null && uri.length()>0) {text = uri;}
			if (title != null && title.length() > 0) {
				text = title;
				String artist = audioItem.artist;
				String album = audioItem.album;
				String date = audioItem.date;
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);
				if (hasArtist || hasAlbum || hasDate) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasDate) {
							// Dates are parsed by DateParser and formatted with abbreviated month
							// names and the date only, with no time.
							Date d = DateParser.parse(date);
							text += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasAlbum) {
						text += album;
						if (hasDate) {
							Date d = DateParser.parse(date);
							text += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasDate) {
						Date d = DateParser.parse(date);
						text += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
					}
					text += ")";
				}
				text = text + " " + audioItem.uri;
			}
		}
		return getString(R.string.listening_to, text);
	}
	/**
	 * Stores the request as pending, then takes one of three paths. If storage write permission is
	 * already granted, it sets the sound at once. If Android wants a rationale, it shows a confirm
	 * dialog first. Otherwise it asks for the permission directly. In both asking paths the type
	 * is the request code, so onRequestPermissionsResult can tell ringtone, notification and alarm
	 * apart.
	 */
	private void requestStoragePermissionThenSet(int type, int track) {
		pendingPermissionType = type;
		pendingPermissionTrack = track;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case DialogInterface.BUTTON_NEGATIVE:
							pendingPermissionType = -1;
							pendingPermissionTrack = -1;
							break;
						case DialogInterface.BUTTON_POSITIVE:
							// Uses the stored pendingPermissionType as the request code, because
							// the dialog answer arrives after this method has returned.
							ActivityCompat.requestPermissions(
								Podcast_1606850510_09610cdff1.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								pendingPermissionType
							);
							break;
						default:
							pendingPermissionType = -1;
							pendingPermissionTrack = -1;
							break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionTrack = -1;
					}
				};
				this.showConfirmDialog(message, listener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					type
				);
			}
		} else {
			// Permission is already held, so the type is mapped to its RingtoneManager constant
			// here. Any other type sets nothing, and the pending request is cleared either way.
			switch (type) {
			case 1:
				setRingtone(track, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtone(track, RingtoneManager.TYPE_ALARM);
				break;
			}
			pendingPermissionType = -1;
			pendingPermissionTrack = -1;
		}
	}
	/**
	 * Asks the playlist manager to load the saved playlist JSON, passing the maximum age it may
	 * have. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
	 * second one leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.action.LOAD", null, this, Podcast_1606850510_09610cdff1_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850510_09610cdff1_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);			
		this.startService(intent);
	}
	/**
	 * Called when track info has been fetched. It clears the task and item first, so a later save
	 * no longer records a fetch in progress. The dialog work is posted to the main thread: the
	 * progress dialog 3 is removed, the info fields are filled, and dialog 2 is shown.
	 */
	void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(3);
					// ShoutcastInfo.empty() is compared by reference here, so only that exact
					// instance counts as "no server info".
					if (info != null && info != ShoutcastInfo.empty()) {
						String newline = System.getProperty("line.separator");
						// A server title, when present, goes under the track title after two line
						// separators. For example, "Live" plus "Morning show" gives "Live", a
						// blank line, then "Morning show".
						trackInfoTitle = ((info.getServerTitle().length()>0) ? audioItem.title + newline + newline + info.getServerTitle() : audioItem.title);
						trackInfoShoutcast = getString(((info.status!=0) ? R.string.metadata_status_online : R.string.metadata_status_offline)) + newline +
							getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newline +
							getString(R.string.metadata_peak_listeners, info.peakListeners) + newline +
							getString(R.string.metadata_max_listeners, info.maxListeners) + newline +
							getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						trackInfoTitle = audioItem.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are emptied so values from an earlier track are not
					// shown. onPrepareDialog hides every section whose text is empty.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					trackInfoScrollY = 0;
					trackInfoShowing = true;
					showDialog(2);
					isNotFailedUrl(audioItem.uri);
				}
			});
		}
	}
	/**
	 * The same listener serves both buttons and tells them apart by the which argument. Cancelling
	 * the dialog goes to the separate cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}
	/**
	 * False when there is no service, no file name or an empty one. Otherwise the result is
	 * whether the file exists at the path the cache service gives for that name.
	 */
	private static boolean hasCachedFile(AudioCacheService cacheService, String fileName) {
		return cacheService != null && fileName != null && fileName.length() > 0
			&& new File(cacheService.getFilePath(fileName)).exists();
	}
	/**
	 * True for a non-null URI other than lastFailedUrl.
	 */
	private boolean isNotFailedUrl(String s) {
		return (s != null && !s.equals(lastFailedUrl));
	}
	/**
	 * Used when the app may not change system settings. OK opens the system write-settings screen
	 * for this app with request code 50, and onActivityResult then carries on with the storage
	 * permission step. Cancel, any other button or dismissing the dialog drops the pending
	 * request.
	 */
	private void requestWriteSettings(int type, int track) {
		pendingPermissionType = type;
		pendingPermissionTrack = track;
		String message = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE:
					pendingPermissionType = -1;
					pendingPermissionTrack = -1;
					break;
				case DialogInterface.BUTTON_POSITIVE:
					String action = Settings.ACTION_MANAGE_WRITE_SETTINGS;
					Intent intent = new Intent(action);
					Uri uri = Uri.parse("package:com.mivorio.dev22397.app142264");
					intent.setData(uri);
					Podcast_1606850510_09610cdff1.this.startActivityForResult(intent, 50);
					break;
				default:
					pendingPermissionType = -1;
					pendingPermissionTrack = -1;
					break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
		};
		showConfirmDialog(message, listener, cancelListener);
	}
	/**
	 * Gives newPlaylist to the service. When the service already holds a different instance with
	 * another identity, the method returns and nothing is changed. When the identity matches, the
	 * service's current track is carried over, and the playback state is copied too. When the
	 * service holds no playlist at all, it simply receives the new one. Callers assign
	 * this.playlist to newPlaylist before calling, so the isSameInstance check asks whether the
	 * service already holds this very object.
	 */
	private void setSharedPlaylistIfNeeded(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Carry the service's current track over to the new playlist
					int track = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only while its item still matches the item
					// playing. Otherwise the playing item is looked up in the new list, first as
					// an item and then by URI. For example, if the index is 3 but episode X is
					// playing, the index becomes X's position, or -1 if X is absent, and -1 leaves
					// the new list's index as it was.
					if (track == -1 || !AudioItem.areSame(servicePlaylist.getItem(track), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							track = newPlaylist.indexOf(currentItem);
							if (track == -1) {
								track = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							track = -1;
						}
					}
					if (newPlaylist.isValidIndex(track)) {
						newPlaylist.setCurrentIndex(track);
					}
				}
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	/**
	 * Stores the text even when no title view exists yet, so it can be saved in
	 * onSaveInstanceState and shown again.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	/**
	 * Sets the playlist's current index first, so the list highlights the choice even when nothing
	 * can play. The item comes from the adapter, and playback starts only when both the item and
	 * the bound service exist. The play intent is sent with startService, so playback outlives the
	 * binding, and the activity binds afterwards if it is not bound yet.
	 */
	private void playTrack(int track) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(track);
		}
		PlaylistAdapter adapter =(PlaylistAdapter)recyclerView.getAdapter();
		AudioItem playlistItem =
			(adapter != null) ? (AudioItem)adapter.getItem(track) : null;
		if (playlistItem != null && audioService != null) {
			audioService.setPlaylist(this.playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
			Intent playIntent =
				new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", track);
			if (cacheService != null) {
				// The cache service keeps a saved position per URI; any value of 0 or more is sent
				// as SEEK_TO, so the track resumes where it stopped.
				int progress = cacheService.getProgress(playlistItem.uri);
				if (progress >= 0) {
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
				}
			}
			startService(playIntent);
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindPending = true;
				bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}
	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index, and not a live
	 * stream. Ringtones additionally need a phone radio. Each failed check shows its own toast.
	 * When all pass, the item, folder and type go to SetRingtoneService, which answers by
	 * broadcast.
	 */
	private void setRingtone(int track, int type) {
		if (isExternalStorageMounted()) {
			if (this.playlist != null) {
				AudioItem playlistItem =
					(this.playlist.isValidIndex(track)) ? this.playlist.getItem(track) : null;
				if (playlistItem != null) {
					if (playlistItem.isLiveStream()) {
						int string = R.string.unable_to_set_live_stream;
						Toast.makeText(this, getString(string, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
					} else {
						if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent ringtoneIntent =
								new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", playlistItem);
							ringtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
							ringtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", type);
							startService(ringtoneIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String status = getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type));
			Toast.makeText(this, status, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Maps only the alarm, notification and ringtone types to labels and throws
	 * IllegalArgumentException for any other value. Callers here pass only those three constants.
	 */
	private String getRingtoneLabel(int type) {
		int stringId;
		switch(type) {
		case RingtoneManager.TYPE_ALARM:
			stringId = R.string.alarm_sound;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			stringId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_RINGTONE:
			stringId = R.string.ringtone;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(stringId);
	}
	/**
	 * Yields "podcast_event".
	 */
	private static String analyticsEventName() { return "Podcast".toLowerCase() + "_event"; }
	/**
	 * Puts a fresh, empty builder's playlist into the manager's shared slot, carrying the id,
	 * manual source, shuffle and repeat modes and the detail activity class. It then asks the
	 * manager to expand the four resource arrays into the playlist file and to save it afterwards.
	 * The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1606850510_09610cdff1_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Podcast_1606850510_09610cdff1/podcast_playlist_26";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1_Episode";
		Podcast_1606850510_09610cdff1_PlaylistManager.setSharedPlaylist(builder.build());			
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606850510_09610cdff1_track_files);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606850510_09610cdff1_track_titles);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606850510_09610cdff1_track_descriptions);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606850510_09610cdff1_track_types);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850510_09610cdff1_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshSpinner();
	}
	/**
	 * Creates the adapter on first use and afterwards only swaps in the current playlist and cache
	 * service, then scrolls back to the saved position. A pending auto-play track or refresh plays
	 * only when the service is stopped, or is paused on another playlist. For example, with
	 * autoPlayTrack 2 and the service paused on this same playlist, nothing plays but the request
	 * is still used up.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1606850510_09610cdff1));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if(adapter!=null){
				adapter.setPlaylist(playlist);
				if (cacheService != null) { adapter.setCacheSnapshot(cacheService); }
			}
		}
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isStopped()) || (audioService.isPaused() && !isCurrent)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (refreshPending){
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isStopped()) || (audioService.isPaused() && !isCurrent)) {
					playTrack(0);
				}
			} else {
				return;
			}
			refreshPending = false;
		}
	}
	/**
	 * Gives the shuffle mode applied to playlists built in onCreate, in expandPlaylist, and to
	 * playlists received from the manager. As written it returns SEQUENTIAL.
	 */
	private Playlist.ShuffleMode currentShuffleMode()
	{
		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	/**
	 * Reads "listIndex" from this activity's private preferences, defaulting to 0, and scrolls
	 * there. saveListPosition writes that key.
	 */
	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int position = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, along with the
	 * playlist's playback state name and current index. commit writes synchronously, so the values
	 * are on disk before onPause or a refresh goes on.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) { position = 0; }
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	/**
	 * True only when the service is bound and holds a playlist with this playlist's identity;
	 * prev/next and the audio receiver depend on it.
	 */
	private boolean isPlayingPlaylist() {
		return (audioService != null && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())));
	}
	/**
	 * Before Android M there is no separate write-settings grant, so the answer is true there.
	 */
	private boolean canWriteSettings() {
		int version = Build.VERSION.SDK_INT;
		boolean allowed = true;
		if (version >= Build.VERSION_CODES.M) {
			allowed = Settings.System.canWrite(this);
		}
		return allowed;
	}
	/**
	 * Starts a new sync on every call; previous tasks are not cancelled here. AsyncTask.execute
	 * runs tasks one after another on a shared serial executor, so syncs do not overlap.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}
	/**
	 * A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE counts as a device
	 * without a phone radio, which is the case that blocks setting a ringtone.
	 */
	private boolean isPhone() {
		TelephonyManager manager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/**
	 * Expands the refresh action view when the menu item exists. Otherwise it records that the
	 * spinner is wanted, and onCreateOptionsMenu calls this again once the item exists.
	 */
	private void showRefreshSpinner() {
		boolean pending;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		} else {
			pending = true;
		}
		refreshSpinning = pending;
	}
	private void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}
	/**
	 * Applies the mode to the service and to the playlist, and stores its name as "REPEAT_MODE" in
	 * the shared preferences file named after SoundBoardActivity. showToast ignores the null text
	 * passed from the options menu, so that path shows no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		showToast(text);
	}
	/**
	 * Changes only the playlist's mode. The service and the preferences are not told, so the mode
	 * lasts only as long as this playlist object.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String text) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		showToast(text);
	}
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	/**
	 * Places this playlist in the manager's shared slot before sending SAVE with the file name, so
	 * the manager saves this instance.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.action.SAVE", null, this, Podcast_1606850510_09610cdff1_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606850510_09610cdff1_playlist.json");
		Podcast_1606850510_09610cdff1_PlaylistManager.setSharedPlaylist(this.playlist);
		startService(intent);
	}
	@Override
	public final void onEpisodeClick(int track) {
		if (track < 0) { return; }
		Intent intent = new Intent(this, Podcast_1606850510_09610cdff1_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", track);
		Podcast_1606850510_09610cdff1_PlaylistManager.setSharedPlaylist(this.playlist);
		ActivityLaunchRequest launchIntent = new ActivityLaunchRequest(this, intent);
		AdManager.launch(this, launchIntent);
	}
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
		boolean isCurrent = false;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}				
			if (cacheService != null) {
				if (item != null && item.isRemote() && !(item.isLocalFile()) && !cacheService.isCached(item.uri)) {
					if (downloadEnabled) {
						// Download
						boolean canDownload = false;
						// Downloading is offered for any state except QUEUED, DOWNLOADING,
						// DOWNLOADED and PLAYING; "download and play" is further left out while
						// STREAMING. For example, a STOPPED item gets both entries, and a
						// STREAMING one only gets plain download.
						CacheItem.CacheState state = (cacheService == null) ? CacheItem.CacheState.NONE : cacheService.getStatus(item.uri);
						if (state == CacheItem.CacheState.QUEUED) {
							canDownload = false;
						} else if (state == CacheItem.CacheState.DOWNLOADING) {
							canDownload = false;
						} else if (state == CacheItem.CacheState.DOWNLOADED) {
							canDownload = false;
						} else if (state == CacheItem.CacheState.PLAYING) {
							canDownload = false;
						} else {
							canDownload = true;
						}
						if (canDownload) {
							state = cacheService.getStatus(item.uri);
							if (state != CacheItem.CacheState.STREAMING) {
								menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, index, 0, R.string.audio_context_menu_download);
						}
					}
					// Cancel Download
					boolean canCancelDownload = false;
					CacheItem.CacheState state = (cacheService == null) ? CacheItem.CacheState.NONE : cacheService.getStatus(item.uri);
					if (state == CacheItem.CacheState.DOWNLOADING) {
						canCancelDownload = true;
					}
					if (canCancelDownload) {
						menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
					}
				    // Stream
					boolean canStream = false;
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					state = (cacheService == null) ? CacheItem.CacheState.NONE : cacheService.getStatus(item.uri);
					if (state == CacheItem.CacheState.STREAMING) {
						canStream = false;
					} else if (state == CacheItem.CacheState.DOWNLOADING) {
						canStream = false;
					} else if (state == CacheItem.CacheState.DOWNLOADED) {
						canStream = false;
					} else if (state == CacheItem.CacheState.PLAYING) {
						canStream = false;
					} else {
						canStream = true;
					}
					if (canStream) {
						menu.add(14, index, 0, R.string.audio_context_menu_stream);
					}
					// Pause
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						isCurrent = true;
					}
					boolean isCurrentTrack = (isCurrent && (playlist.isCurrentIndex(index)));
					if (isCurrentTrack && (audioService.isPlaying())) {
						menu.add(16, index, 0, R.string.audio_context_menu_pause);
					}
					// Stop
					boolean canStop = false;
					if (isCurrent && (playlist.isCurrentIndex(index))) {
						canStop = true;
					}
					// Stop, and rewind when the position is past 0, apply only to the current
					// track while playing or paused. Any other track gets rewind only when the
					// cache service holds a saved position above 0.
					if (canStop && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, index, 0, R.string.audio_context_menu_stop);
						// Rewind
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, index, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(item.uri) > 0) {
						menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// Play/Pause
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						isCurrent = true;
					}
					boolean isCurrentTrack = (isCurrent && (playlist.isCurrentIndex(index)));
					// This branch reads the playlist's own playback state rather than asking the
					// service, so play is hidden only when this track is current and the state is
					// Playing.
					AudioService.PlaybackState currentState = playlist.playbackState;
					boolean isPlaying = (isCurrentTrack && (currentState == AudioService.PlaybackState.Playing));
					if (!isPlaying) {
						menu.add(15, index, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (currentState == AudioService.PlaybackState.Playing || currentState == AudioService.PlaybackState.Preparing) {
							menu.add(16, index, 0, R.string.audio_context_menu_pause);
						}
						if (currentState != AudioService.PlaybackState.Stopped) {
							menu.add(17, index, 0, R.string.audio_context_menu_stop);
						}
						// Rewind
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, index, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(item.uri) > 0) {
						menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
					// Delete
					if (item != null && cacheService.isCached(item.uri)) {
						menu.add(19, index, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			menu.add(6, index, 0, R.string.track_info_dialog_title);
			if (shareEnabled) {
				// Share
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}
	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Podcast_1606850510_09610cdff1_activity_title); }
	@Override
	protected String getActivityTypeForAnalytics() { return "Podcast"; }
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	@Override
	public String[] getParentClassNamesArray() { return this.getResources().getStringArray(R.array.activity_000_classes); }
	@Override
	protected boolean isDetailActivity() { return false; }
	@Override
	protected boolean isParentReachable() { return Podcast_1606850510_09610cdff1.parentChecker.isReachable(this, "material"); }
	@Override
	protected boolean isToolbarEnabled() { return true; }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
		switch (requestCode) {
		case 50:
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
					requestStoragePermissionThenSet(pendingPermissionType, pendingPermissionTrack);
				}
			} else {
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, returnData);
	}
	@Override
	public void onBackPressed() { super.onBackPressed(); }
	@Override
	public void onClick(View v) {
		if (v != null) {
			int buttonId = v.getId();
			if (buttonId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", (playlist==null) ? 0 : playlist.getCurrentIndex());
					intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					startService(intent);
					analyticsEventName();
					getActivityTitleForAnalytics();
				}
			} else if (buttonId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (buttonId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (buttonId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {adapter.notifyDataSetChanged();}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (buttonId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {adapter.notifyDataSetChanged();}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (buttonId == R.id.indicator_shuffle) {
				// Toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL becomes
				// SEQUENTIAL, and a toast reports the new state.
				Playlist.ShuffleMode shuffleMode = playlist != null ? playlist.shuffleMode : currentShuffleMode();
				String newStatus;
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					newStatus =
						getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					newStatus =
						getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(shuffleMode, newStatus);
			} else if (buttonId == R.id.indicator_repeat) {
				// Cycles off -> one track -> all tracks -> off
				Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch(repeatMode) {
				case OFF:
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						requestStoragePermissionThenSet(1, itemId);
					} else {
						requestWriteSettings(1, itemId);
					}
				}
				break;
			case 2: // Notification
				if (notificationAllowed) {
					if (canWriteSettings()) {
						requestStoragePermissionThenSet(2, itemId);
					} else {
						requestWriteSettings(2, itemId);
					}
				}
				break;
			case 3: // Alarm
				if (alarmAllowed) {
					if (canWriteSettings()) {
						requestStoragePermissionThenSet(3, itemId);
					} else {
						requestWriteSettings(3, itemId);
					}
				}
				break;
			// Shares the tapped track's description as plain text through the system chooser, or
			// shows a toast when the item or playlist is missing.
			case 4: // Share
				if (shareEnabled) {
					Intent shareIntent = null;
					String messageText;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							messageText = describeItem(audioItem);
							if (messageText.length() == 0) {
								messageText =
									getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
						} else {
							messageText = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
						}
					} else {
						messageText = getString(R.string.error_no_playlist);
						Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) { startActivity(shareIntent); }
				}
				break;
			// Only remembers the item and opens the progress dialog; onPrepareDialog for dialog 3
			// then starts the matching info fetch.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Downloads and then plays. The PendingIntent with its own request code is handed to
			// the bound cache service, or, when that service is not bound, sent to it inside a
			// DOWNLOAD intent with AUTOPLAY true. Live streams and non-remote items are skipped.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
						int requestCode = RequestCodes.next();
						PendingIntent playPendingIntent =
							buildPlayPendingIntent(this, this.playlist, itemId, audioItem.title, requestCode);
						if (playPendingIntent != null) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
							} else {
								Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(intent);
							}
							analyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Same as download-and-play but with no play intent, so the file only goes into the
			// cache.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.uri, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it the tap does nothing.
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			case 14:
			case 15:
				playTrack(itemId);
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			// Pause and stop act only when the service holds this playlist and the tapped track is
			// its current index; otherwise the tap is ignored.
			case 16:
				if (audioService != null) {
					boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					// Can only pause/resume current track
					if (isCurrent && (playlist.isCurrentIndex(itemId))) {
						audioService.playerType = 2;
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null) {
					boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					// Can only stop current track
					if (isCurrent && (playlist.isCurrentIndex(itemId))) {
						audioService.playerType = 2;
						audioService.setActive(true);
						Intent intent =
							new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Rewinds the current track by seeking the player to 0. For any track, the saved
			// position is also reset to 0 when the cache service is bound. The list is redrawn
			// only if something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId));
					if (isCurrent) {
						audioService.playerType = 2;
						audioService.setActive(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(itemId), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(itemId), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes through the bound cache service, or sends a DELETE intent when it is not
			// bound. The DELETED broadcast then shows a toast.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.uri);
						} else {
							Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1606850510_09610cdff1_activity_title);
		recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (titleId == -1) { titleId = ThemeHelper.getTitleId(this); }
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastFailedUrl = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch counts as pending when the info dialog was open or an item was still being
			// looked up at save time.
			trackInfoPending = trackInfoShowing || (trackInfoItem != null);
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
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		refreshPending = false;
		if (!Podcast_1606850510_09610cdff1_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850510_09610cdff1_track_types, R.array.Podcast_1606850510_09610cdff1_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				// Normally a saved playlist up to 1000*60*60*24 = 86,400,000 ms (one day) old is
				// accepted. While track info is showing or pending it is 0, which passes zero as
				// the allowed age.
				long maxAgeMillis = (!trackInfoShowing && !trackInfoPending) ? (long)(1000 * 60 * 60 * 24) : 0;
				loadPlaylist(maxAgeMillis);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Podcast_1606850510_09610cdff1/podcast_playlist_26";
				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Podcast_1606850510_09610cdff1_track_files, R.array.Podcast_1606850510_09610cdff1_track_titles, R.array.Podcast_1606850510_09610cdff1_track_descriptions,R.array.Podcast_1606850510_09610cdff1_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
				resourceBuilder.shuffleMode = currentShuffleMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1_Episode";
				playlist = resourceBuilder.build();
				refreshList();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606850510_09610cdff1_track_types, R.array.Podcast_1606850510_09610cdff1_track_files);
				needRefresh = playlistExpandable;
			}
			if (Podcast_1606850510_09610cdff1_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
		Display display =
			((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotationValue = display.getRotation();
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { trackInfoShowing = false; }
			};
			DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) { trackInfoShowing = false; }				
			};
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setOnCancelListener(listener)
				.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(3);
					}				
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuShown) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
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
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.preferences: {
			handled = true;
			Intent intent =
				new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		}
		case R.id.shuffle_mode_off: {
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			if (this.playlist != null) {
				handled = true;
				setShuffleMode(shuffleMode, null);
			}
			break;
		}
		case R.id.shuffle_mode_on: {
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			if (this.playlist != null) {
				handled = true;
				setShuffleMode(shuffleMode, null);
			}
			break;
		}
		case R.id.repeat_mode_off: {
			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
			if (this.playlist != null) {
				handled = true;
				setRepeatMode(repeatMode, null);
			}
			break;
		}
		case R.id.repeat_mode_all: {
			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
			if (this.playlist != null) {
				handled = true;
				setRepeatMode(repeatMode, null);
			}
			break;
		}
		case R.id.repeat_mode_single: {
			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
			if (this.playlist != null) {
				handled = true;
				setRepeatMode(repeatMode, null);
			}
			break;
		}
		case R.id.share: {
			handled = true;
			String messageText = "";
			// Uses the service's now-playing text unless it equals the no_track string, then
			// appends the playing item's URI. Without a track in the service it describes the
			// playlist's current item. With neither it shares the app title.
			if (this.audioService != null && this.audioService.hasTrack()) {
				String audioTitle = this.audioService.getNowPlayingText();
				if (audioTitle != null && audioTitle.length() > 0 &&!audioTitle.equals(getString(R.string.no_track))) {
					messageText = getString(R.string.listening_to, audioTitle);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null) {
					if (messageText.length() > 0) {
						messageText += " ";
					}
					messageText = messageText + audioItem.uri;
				}
			} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = this.playlist.getCurrentItem();
				messageText = describeItem(audioItem);
			}
			if (messageText.length() == 0) {
				messageText =
					getString(R.string.listening_to, ThemeHelper.getTitle(this, this.titleId));
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
			startActivity(shareIntent);
			break;
		}
		// Opens the episode screen for the current track only when the service holds this playlist
		// and an index is set, the same test that onPrepareOptionsMenu uses for the item's
		// visibility.
		case R.id.goto_current_track: {
			handled = true;
			if (playlist != null && audioService != null) {
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isCurrent && currentTrack != -1) {
					Intent intent =
						new Intent(this, Podcast_1606850510_09610cdff1_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast_1606850510_09610cdff1_PlaylistManager.setSharedPlaylist(this.playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;
		}
		// The list position is saved first so refreshList can scroll back to it after the expanded
		// playlist arrives.
		case R.id.refresh:
			handled = true;
			saveListPosition();
			expandPlaylist();
			analyticsEventName();
			getActivityTitleForAnalytics();
			break;
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		}
		return (handled) ? true : super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			if (trackInfoShowing && trackInfoView != null) {
				TextView titleView = trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					String titleText = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
					titleView.setText(titleText);
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
					if (artistLine != null) {artistLine.setVisibility(View.VISIBLE); }
					if (artistText != null) {artistText.setText(trackInfoArtist);artistText.setVisibility(View.VISIBLE); }
				} else {
					if (artistHeading != null) { artistHeading.setVisibility(View.GONE); }
					if (artistLine != null) {artistLine.setVisibility(View.GONE); }
					if (artistText != null) {artistText.setVisibility(View.GONE); }
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {albumHeading.setVisibility(View.VISIBLE); }
					if (albumLine != null) {albumLine.setVisibility(View.VISIBLE); }
					if (albumText != null) {albumText.setText(trackInfoAlbum);albumText.setVisibility(View.VISIBLE); }
				} else {
					if (albumHeading != null) {albumHeading.setVisibility(View.GONE); }
					if (albumLine != null) {albumLine.setVisibility(View.GONE); }
					if (albumText != null) {albumText.setVisibility(View.GONE); }
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {yearHeading.setVisibility(View.VISIBLE); }
					if (yearLine != null) {yearLine.setVisibility(View.VISIBLE); }
					if (yearText != null) {yearText.setText(trackInfoYear);yearText.setVisibility(View.VISIBLE); }
				} else {
					if (yearHeading != null) {yearHeading.setVisibility(View.GONE); }
					if (yearLine != null) {yearLine.setVisibility(View.GONE); }
					if (yearText != null) {yearText.setVisibility(View.GONE); }
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.VISIBLE); }
					if (shoutcastLine != null) { shoutcastLine.setVisibility(View.VISIBLE); }
					if (shoutcastText != null) { shoutcastText.setText(trackInfoShoutcast); shoutcastText.setVisibility(View.VISIBLE); }
				} else {
					if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.GONE); }
					if (shoutcastLine != null) { shoutcastLine.setVisibility(View.GONE); }
					if (shoutcastText != null) { shoutcastText.setVisibility(View.GONE); }
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) { descriptionHeading.setVisibility(View.VISIBLE); }
					if (descriptionLine != null) { descriptionLine.setVisibility(View.VISIBLE); }
					if (descriptionText != null) { descriptionText.setText(trackInfoDescription);descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) { descriptionHeading.setVisibility(View.GONE); }
					if (descriptionLine != null) { descriptionLine.setVisibility(View.GONE); }
					if (descriptionText != null) { descriptionText.setVisibility(View.GONE); }
				}
			}
			break;
		case 3:
			final AudioItem audioItem = trackInfoItem;
			// With no item there is nothing to fetch, so the error runnable is posted instead.
			if (audioItem == null) {
				if (handler != null) {
					handler.post(new Podcast_1606850510_09610cdff1_TrackInfoErrorRunnable(this));
				}
				break;
			}
			if (audioItem.isLiveStream()) {
				// A live stream whose URI equals lastFailedUrl is not fetched again; the dialog
				// opens with empty server info.
				if (isNotFailedUrl(audioItem.uri)) {
					trackInfoItem = audioItem;
					LiveStreamInfoTask.ShoutcastInfoListener custom = new Podcast_1606850510_09610cdff1_ShoutcastInfoListener(this, audioItem);
					LiveStreamInfoTask liveTask = new LiveStreamInfoTask(custom);
					trackInfoTask = liveTask;
					liveTask.execute(new String[] { audioItem.uri });
				} else {
					showTrackInfo(audioItem, ShoutcastInfo.empty());
				}
			} else {
				trackInfoItem = audioItem;
				TrackInfoCallback custom = new Podcast_1606850510_09610cdff1_TrackInfoCallback(this, audioItem);
				if (audioItem.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(custom);
					trackInfoTask = assetTask;
					try {
						String filePath = audioItem.uri;
						// Asset paths are prefixed with the playlist folder when one is set. For
						// example, folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3".
						String folder = playlist != null ? playlist.folder : null;
						if (folder != null && !"".equals(folder)) {
							filePath = folder + "/" + filePath;
						}
						AssetFileDescriptor afd = getAssets().openFd(filePath);
						assetTask.execute(new AssetFileDescriptor[] { afd });
					} catch (IOException ex) {
						ex.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new Podcast_1606850510_09610cdff1_EmptyTrackInfoRunnable(this, audioItem));
						}
					}
				} else {
					StreamInfoTask streamTask = new StreamInfoTask(custom);
					trackInfoTask = streamTask;
					streamTask.execute(new String[] { audioItem.uri });
				}
			}
			break;
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
		if (gotoCurrent != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isCurrent && currentTrack != -1) {
					visible = true;
				}
			}
			gotoCurrent.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		switch (requestCode) {
		case 1: // Ringtone
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 3: // Alarm
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 2: // Notification
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, results);
			break;
		}
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus status = Podcast_1606850510_09610cdff1_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long MILLISECS_IN_DAY = (1000*60*60*24);
				loadPlaylist(MILLISECS_IN_DAY);
			}
		}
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
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastFailedUrl);
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		if (trackInfoShowing && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	@Override
	public void onStart() {
		super.onStart();
		playbackMode = PodcastPreferences.getPlayerType(this);
		if (!(serviceBound || serviceBindPending)) {
			serviceBindPending = true;
			Intent intent =
				new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!(cacheBound || cacheBindPending)) {
			cacheBindPending = true;
			Intent intent =
				new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			cacheService.selectFile("audio_cache.dat");
			cacheService.preload("Podcast_1606850510_09610cdff1_cache.dat");
		}
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Podcast_1606850510_09610cdff1_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindPending = false;
		}
		PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
		if (playlistAdapter != null) {
			playlistAdapter.setCacheSnapshot(null);
		}
		AudioCacheService.requestSave(this, cacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
	}
	@Override
	protected void onToolbarSwatchReady(int foreground, int background) {
		if (foreground != 0xFFFFFFFF) {
			toolbarColor = foreground;
		}
	}
	@Override
	protected void onUserLeaveHint() {}
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	public class AudioCacheServiceReceiver extends android.content.BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
		   	} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	    		String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
	    		if (fromUri != null && fromUri.length() > 0) {
	    			if (playlist != null) {
	    				playlist.indexOfUri(fromUri);
	    			}
	    		}
		   	} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
		   		String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
		   		if (fromUri != null && fromUri.length() > 0) {
		   			if (playlist != null) {
		   				int track = playlist.indexOfUri(fromUri);
	    				if (track != -1) {
							Toast.makeText(Podcast_1606850510_09610cdff1.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
	    				}
	    			}		   			
		   		}
		   	} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
		   		String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
		   		if (filename != null && (filename.equals("audio_cache.dat")
		   		  || filename.equals("Podcast_1606850510_09610cdff1_cache.dat"))) {
					startCacheSync();
			        RecyclerView.Adapter adapter = recyclerView.getAdapter();
			        if (adapter != null) {
			        	adapter.notifyDataSetChanged();
			        }
		   		}
		   	} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
		   	} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
		   		String messageText = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
		   		if (messageText != null && messageText.length() > 0) {
		   			Toast.makeText(Podcast_1606850510_09610cdff1.this, messageText, Toast.LENGTH_LONG).show();
		   		}
		   	} 
	   	}
	}
	public class AudioServiceReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingPlaylist()) {return;}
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
        			setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
        		}
        	} else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	} else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
        		String messageText = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
        		if (messageText != null) {
        			setStatusText(messageText);
				}
        	}
    	}
	}
	final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
		public CacheSyncTask() {}
		/**
		 * Runs off the main thread with the current services copied into locals, so a later clear
		 * of the activity's fields does not affect the loop; the loop stops early on cancel. A
		 * persistent entry with no readable file loses persistence. A DOWNLOADED entry becomes
		 * persistent when its file exists, or returns to NONE. The result tells onPostExecute
		 * whether to redraw.
		 */
		@Override
		protected final Boolean doInBackground(Object[] params) {
			boolean changed = false;
			AudioCacheService cacheService = Podcast_1606850510_09610cdff1.this.cacheService;
			AudioService audioService = Podcast_1606850510_09610cdff1.this.audioService;
			if (playlist != null && cacheService != null) {
				boolean canStoreLocally = StorageUtils.isStorageAvailable();
				boolean autoDownloadFiles = StorageUtils.isAutoDownloadEnabled();
				if (audioService != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentItem = (isCurrent) ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					for (int i=0; i<count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item == null) { continue; }
						String uri = item.uri;
						boolean isCurrentItem = item.isSameAs(currentItem);
						if (cacheService.containsItem(uri)) {
							CacheItem cacheItem = cacheService.getItem(uri);
							if (cacheItem.persistent) {
								// Already downloaded
								boolean hasLocalCopy = canStoreLocally && hasCachedFile(cacheService, cacheItem.fileName);
								if (!hasLocalCopy) {
									cacheService.setPersistent(uri, false);
									changed = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean hasLocalCopy = canStoreLocally && hasCachedFile(cacheService, cacheItem.fileName);
								if (hasLocalCopy) {
									cacheService.setPersistent(uri, true);
								} else {
									cacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
							CacheItem.CacheState state = cacheItem.state;
							// With auto-download on, QUEUED remote, non-live items start
							// downloading.
							if (autoDownloadFiles && state == CacheItem.CacheState.QUEUED) {
								if (item.isRemote() && !item.isLiveStream()) {
									cacheService.startDownload(item.uri, false);
								}
							} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
									&& (!isCurrent || !isCurrentItem)) {
								cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}
						// The playing item is marked STREAMING or PLAYING, or PAUSED when paused.
						// In any other player state it is skipped without marking a change.
						if (isCurrent && isCurrentItem) {
							CacheItem.CacheState newState;
							if (audioService.isPlaying()) {
								newState = (audioService.isStreaming())
									? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
							} else if (audioService.isPaused()) {
								newState = CacheItem.CacheState.PAUSED;
							} else {
								continue;
							}
							cacheService.setStatus(uri, newState);
							changed = true;
						}
					}
				} else {
					// Without a bound player there is no playing item, so only the file and
					// persistence checks run, and entries that need no change are skipped without
					// marking one.
					int count = playlist.size();
					for (int i=0; i<count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item == null) {continue;}
						String uri = item.uri;
						if (cacheService.containsItem(uri)) {
							CacheItem cacheItem = cacheService.getItem(uri);
							if (cacheItem.persistent) {
								boolean hasLocalCopy = canStoreLocally && hasCachedFile(cacheService, cacheItem.fileName);
								if (!hasLocalCopy) {
									cacheService.setPersistent(uri, false);
								} else {
									continue;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean hasLocalCopy = canStoreLocally && hasCachedFile(cacheService, cacheItem.fileName);
								if (hasLocalCopy) {
									cacheService.setPersistent(uri, true);
								} else {
									cacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
							} else {continue;}
							changed = true;
						}
					}
				}
			}
		   	return changed;
		 }
		@Override
		protected final void onCancelled() {
		}
		@Override
		protected final void onPostExecute(Boolean changed) {
			if (!isCancelled() && changed && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	public class PlaylistManagerReceiver extends android.content.BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isCurrent = false;
			if("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
				if (audioService != null) {
					isCurrent = audioService.getPlaylist() != null ?
						(audioService.getPlaylist().isSamePlaylist(playlist)) : true;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist sharedPlaylist = Podcast_1606850510_09610cdff1_PlaylistManager.getSharedPlaylist();
	        	if (sharedPlaylist != null) {
	        		playlist = sharedPlaylist;
	        		playlist.repeatMode = repeatMode;
	        		playlist.shuffleMode = shuffleMode;
	        		setSharedPlaylistIfNeeded(playlist);
	        		refreshList();
	        		savePlaylist();
	        		if (isCurrent) {
						// isCurrent can only be true when audioService was non-null above, so this
						// call does not reach a null service.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
	        		}
	        		supportInvalidateOptionsMenu();
	        	}
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if (audioService != null) {
					isCurrent = audioService.getPlaylist() != null ?
						(audioService.getPlaylist().isSamePlaylist(playlist)) : true;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist sharedPlaylist = Podcast_1606850510_09610cdff1_PlaylistManager.getSharedPlaylist();
	        	if (sharedPlaylist != null) {
	        		playlist = sharedPlaylist;
	        		playlist.repeatMode = repeatMode;
	        		playlist.shuffleMode = shuffleMode;
	        		setSharedPlaylistIfNeeded(playlist);
					refreshList();
	        		if (isCurrent) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
	        		}
	       			supportInvalidateOptionsMenu();
	       		}
				hideRefreshSpinner();
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusValue = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
				if (statusValue != null) {
					// Enum.valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus; only ERROR_EXPANDING changes anything, by stopping the
					// spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					switch(status) {
					case ERROR_EXPANDING:
						hideRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	public class SetRingtoneReceiver extends android.content.BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
		   	} else if ("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action)) {
		   	}
		}
	}
}
