/*
 * Drives a podcast episode list screen: a RecyclerView of AudioItems backed by a Playlist, with
 * playback handed to a bound AudioService and downloads, cache states and resume positions handed
 * to a bound AudioCacheService. The playlist is either built directly from resource arrays in
 * onCreate or arrives asynchronously from the playlist manager service. The manager's LOADED,
 * NOT_LOADED and EXPANDED broadcasts install it, reconcile it with whatever the audio service
 * already holds, and refresh the adapter. onStart binds both services and registers four local
 * receivers, and onStop saves, unbinds and unregisters them, so the service fields are usable only
 * between those calls. Context-menu actions carry the track position as the menu item id, and
 * set-as-sound actions chain write-settings and storage permission steps through
 * pendingRequestCode and pendingTrackIndex.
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

public class Podcast_1606851027_c95a451148 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {
	/**
	 * Sound types sent to SetRingtoneService as RINGTONE_TYPE and named by getSoundTypeName. ALARM
	 * is 4, not 3, so a permission request code must be mapped to one of these through a switch
	 * rather than passed on directly.
	 */
	private static final int RINGTONE = 1;
	private static final int NOTIFICATION = 2;
	private static final int ALARM = 4;
	/**
	 * Request codes for the storage permission request, also held in pendingRequestCode.
	 * onRequestPermissionsResult and the granted branch of setSoundWithPermission translate them
	 * into the sound types above.
	 */
	private static final int PERMISSION_FOR_RINGTONE = 1;
	private static final int PERMISSION_FOR_NOTIFICATION = 2;
	private static final int PERMISSION_FOR_ALARM = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult acts only on this code
	 * before resuming the pending sound request.
	 */
	private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;
	/**
	 * Managed dialog ids for showDialog and removeDialog. Preparing the progress dialog starts the
	 * info fetch, and showTrackInfo replaces it with the info dialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TITLE_PROGRESS = 3;
	/**
	 * Context-menu group ids. onCreateTrackContextMenu adds every item with one of these as its
	 * group and the track position as its item id. onContextItemSelected switches on the group and
	 * treats the item id as the track index.
	 */
	private static final int MNU_CONTEXT_SET_AS_RINGTONE = 1;
	private static final int MNU_CONTEXT_SET_AS_NOTIFICATION_SOUND = 2;
	private static final int MNU_CONTEXT_SET_AS_ALARM_SOUND = 3;
	private static final int MNU_CONTEXT_SHARE = 4;
	private static final int MNU_TRACK_INFO = 6;
	private static final int MNU_CONTEXT_DOWNLOAD_AND_PLAY_TRACK = 11;
	private static final int MNU_CONTEXT_DOWNLOAD_TRACK = 12;
	private static final int MNU_CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int MNU_CONTEXT_STREAM_TRACK = 14;
	private static final int MNU_CONTEXT_PLAY_TRACK = 15;
	private static final int MNU_CONTEXT_PAUSE_TRACK = 16;
	private static final int MNU_CONTEXT_STOP_TRACK = 17;
	private static final int MNU_CONTEXT_REWIND_TRACK = 18;
	private static final int MNU_CONTEXT_DELETE_DOWNLOAD = 19;
	private static boolean downloadEnabled = true;
	/**
	 * Shared by all instances; isParentReachable asks it whether a parent screen can be reached.
	 */
	private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
	private String statusMessage;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on the main thread;
	 * showTrackInfo and the asset-failure path post through it.
	 */
	private final Handler handler = new Handler();
	int titleId = -1;
	/**
	 * -1 means no sound request is waiting. Both fields are set together when a set-as-sound
	 * action needs a permission. They are reset to -1 together on decline, cancel, permission
	 * result or completion, so dialog callbacks and onActivityResult always see a consistent pair.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int savedX = -0x20000001;
	private int savedY = -0x20000001;
	private int toolbarSwatch;
	/**
	 * bindService is called only when both the bound and the requested flag are false, so onStart
	 * and playTrack never issue a second bind while one is in flight. onStop clears both flags
	 * after unbinding.
	 */
	private boolean audioServiceBound = false;
	private boolean audioBindRequested = false;
	private AudioService audioService;
	/**
	 * Same bind bookkeeping as the audio flags, for the cache service connection.
	 */
	private boolean audioCacheBound;
	private boolean audioCacheBindRequested;
	private AudioCacheService cacheService;
	private CacheUpdateTask cacheUpdateTask;
	/**
	 * Flipped by blinkTimer on each tick in which the time text view exists.
	 */
	private boolean timeTextVisible = false;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean contextShareEnabled = true;
	private boolean shareMenuVisible = true;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private View trackInfoView;
	/**
	 * True while the track info dialog is on screen. It is saved and restored across recreation,
	 * and onPrepareDialog fills the dialog only while it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical offset of the info dialog's ScrollView. It is captured in onSaveInstanceState and
	 * reapplied after layout in onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched. It is non-null from choosing Track info until the
	 * result arrives or the fetch is cancelled, and it is saved so a recreated activity can
	 * restart the fetch.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * URI compared by isNotFailedUrl to skip a repeated live stream query. It is volatile, so a
	 * write made on another thread is visible to the main thread without locking.
	 */
	volatile String lastFailedUrl;
	/**
	 * Whether the playlist comes from the manager service rather than straight from resources. It
	 * decides whether onCreate loads, onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayFirst;
	private boolean retainingInstance;
	private int rotation = -1;
	/**
	 * Track index requested by the launching intent's AutoPlayTrack extra, or -1 for none.
	 * Whichever of refreshAdapter or the audio service connection runs first with both a playlist
	 * and a service consumes it and resets it to -1.
	 */
	private int autoPlayTrack = -1;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The playlist shown and handed to the service. On connect it may be replaced by the service's
	 * own instance, so that both share one current index and one playback state.
	 */
	private Playlist currentPlaylist;
	private MenuItem refreshItem;
	/**
	 * Set when a refresh spinner was requested before the options menu existed;
	 * onCreateOptionsMenu then starts it. The flag survives recreation through the saved state.
	 */
	private boolean refreshProgress;
	/**
	 * Whether the options menu keeps its refresh action; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private CacheSnapshot cacheIndex;

	/**
	 * Wraps buildPlayIntent as a service PendingIntent, which download-and-play hands to the cache
	 * service as the autoplay intent. The caller supplies a fresh request code because
	 * PendingIntents with equal intents and equal request codes are treated as the same one.
	 */
	static PendingIntent buildPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
			int requestCode) {
		Intent buildPlay = buildPlayIntent(context, playlist, trackIndex, title);

		return PendingIntent.getService(context, requestCode, buildPlay, 0);
	}

	/**
	 * Builds an explicit PLAY intent for AudioService. It carries the track index, player type 2
	 * (the value this activity also writes to audioService.playerType), the playlist id when a
	 * playlist is given, the manager's action prefix, and a title only when one is non-empty. It
	 * also embeds a PendingIntent that loads the saved playlist file, created with its own request
	 * code from RequestCodes.next().
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606851027_c95a451148_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1606851027_c95a451148_PlaylistManager.createLoadIntent(context, "Podcast_1606851027_c95a451148_playlist.json");
		PendingIntent loadPending = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
		intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", loadPending);
		return intent;
	}

	/**
	 * Formats share text as the title, then album, artist and date in parentheses, then the URI,
	 * and wraps the whole in the listening_to string. Example: title "Intro", album "Show", no
	 * artist, no date and uri "u" give "Intro (Show) u". With only artist "A" the result is "Intro
	 * (A) u". Without a title the bare URI is used, and with no item or URI the inner text is
	 * empty.
	 */
	private String buildShareText(AudioItem audioItem) {
		String shareText = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String album = audioItem.album;
				String artist = audioItem.artist;
				String releaseDate = audioItem.date;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasReleaseDate = (releaseDate != null && releaseDate.length() > 0);
				if (hasAlbum || hasArtist || hasReleaseDate) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasReleaseDate) {
							// Release dates are parsed by DateParser and reformatted as a date
							// with an abbreviated month. The three branches differ only in whether
							// a comma separator comes before each part.
							Date date = DateParser.parse(releaseDate);
							title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasReleaseDate) {
							Date date = DateParser.parse(releaseDate);
							title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasReleaseDate) {
						Date date = DateParser.parse(releaseDate);
						title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_MONTH);
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				title += audioItem.uri;
				shareText = title;
			} else {
				String uri = audioItem.uri;
				if (uri != null && uri.length() > 0) {
					shareText = audioItem.uri;
				}
			}
		}
		// Wrapping happens even while shareText is still empty, so callers always receive the
		// formatted listening_to string.
		shareText = getString(R.string.listening_to, shareText);
		return shareText;
	}

	/**
	 * Records the request, then asks for WRITE_EXTERNAL_STORAGE if it is not held, showing a
	 * rationale first when the system says one is due. When the permission is already held, it
	 * maps the request code to a sound type, applies it at once, and clears the pending pair.
	 */
	private void setSoundWithPermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
				.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				// OK requests the permission with the stored pendingRequestCode, so the answer
				// reaches onRequestPermissionsResult under the same code. Any other button, or a
				// cancel, drops the pending request.
				showPermissionRationale(message, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Podcast_1606851027_c95a451148.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									pendingRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
			} else {
				// No rationale is due, so the request goes out directly;
				// onRequestPermissionsResult finishes the work using pendingTrackIndex.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
			}
		} else {
			switch (requestCode) {
			case PERMISSION_FOR_RINGTONE:
				setAsSound(trackIndex, RINGTONE);
				break;
			case PERMISSION_FOR_NOTIFICATION:
				setAsSound(trackIndex, NOTIFICATION);
				break;
			case PERMISSION_FOR_ALARM:
				setAsSound(trackIndex, ALARM);
				break;
			default:
				break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist; the answer arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate passes one day, or 0 while track
	 * info state is shown or being restored, and onRestart passes one day. The value is only
	 * passed through as the MAX_AGE extra.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		final Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.action.LOAD", null, Podcast_1606851027_c95a451148.this,
				Podcast_1606851027_c95a451148_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851027_c95a451148_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Clears the in-flight task and item first, so onSaveInstanceState stops saving the item and
	 * the progress dialog's cancel listener does nothing. It then posts the UI work to the
	 * handler. A null or empty ShoutcastInfo leaves the title as the item title and the shoutcast
	 * text empty.
	 */
	void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(DIALOG_TITLE_PROGRESS);
					String shoutcast = "";
					if (info != null && info != ShoutcastInfo.empty()) {
						String lineSep = System.getProperty("line.separator");
						if (info.getServerTitle().length() > 0) {
							// With a server title, the item title and the server title are
							// separated by two line separators, leaving a blank line between them.
							trackInfoTitle = item.title + lineSep + lineSep + info.getServerTitle();
						} else {
							trackInfoTitle = item.title;
						}
						// Any non-zero status reads as online; the remaining lines give listener
						// counts, peak, maximum and bitrate, one per line.
						int stringId = info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
						shoutcast = getString(stringId) +
								lineSep +
								getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
								lineSep +
								getString(R.string.metadata_peak_listeners, info.peakListeners) +
								lineSep +
								getString(R.string.metadata_max_listeners, info.maxListeners) +
								lineSep +
								getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = shoutcast;
					// Artist, album and year are cleared, so onPrepareDialog hides those rows;
					// only title, shoutcast text and description can show.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// The progress dialog was removed above, so the info dialog replaces it
					// instead of stacking on top of it.
					showDialog(DIALOG_TRACK_INFO);
					isNotFailedUrl(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the repeat mode to the service when bound and to the playlist. It then saves the
	 * mode's enum name under REPEAT_MODE in a named preferences file, separate from the
	 * per-activity preferences used for the list position. A toast appears only for a non-empty
	 * message, so menu selections that pass null change the mode silently.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (currentPlaylist != null) {
			currentPlaylist.repeatMode = repeatMode;
		}
		// Store the repeat mode in persistent storage
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously on this thread and returns only after the write
				// finishes.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Changes only the playlist's shuffle mode; unlike repeat, it is not pushed to the service or
	 * saved here. showToast ignores null, so menu callers get no toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (currentPlaylist != null) {
			currentPlaylist.shuffleMode = shuffleMode;
		}
		showToast(message);
	}

	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is created lazily and reused, so rapid toggles replace the visible
			// text instead of queueing one toast per tap.
			if (toast == null) {
				toast = Toast.makeText(Podcast_1606851027_c95a451148.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument. Dismissing
	 * with back or an outside touch goes to the cancel listener instead.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * A null uri is never new. While lastFailedUrl is null, any non-null uri is new.
	 */
	private boolean isNotFailedUrl(String uriString) {
		return uriString != null && !uriString.equals(lastFailedUrl);
	}

	/**
	 * Write-settings cannot be requested as a runtime permission. After the rationale, OK opens
	 * the system settings page for this package, and onActivityResult resumes with the pending
	 * pair. Any other button, or a cancel, drops the request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		String message = getString(R.string.write_settings_permission_request);
		showPermissionRationale(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
					startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * Hands a freshly loaded playlist to the audio service while keeping the service's current
	 * track. If the service holds a different playlist, it returns without touching the service.
	 * If the service holds the very instance shown here, only the playback state is copied.
	 * Otherwise the old current index is reused when it still points at the service's item; if
	 * not, the item is searched for in the new playlist by id, then by URI. Example: old index -1
	 * and the service's item found at 5 by id make 5 current.
	 */
	private void reconcilePlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// Reconcile the current track index with that from
				// the old playlist
				Playlist.prepare();
				if (!oldPlaylist.isSameInstance(currentPlaylist)) {
					if (!oldPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int oldIndex = oldPlaylist.getCurrentIndex();
					if (oldIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						// no match yet -- try getting the audio item from the service
						AudioItem oldItem = audioService.getCurrentItem();
						if (oldItem != null) {
							// try by ID
							oldIndex = playlist.indexOf(oldItem);
							if (oldIndex == -1) {
								// try by URI
								oldIndex = playlist.indexOfUri(oldItem.uri);
							}
						} else {
							oldIndex = -1;
						}
					}
					// A failed search leaves -1, which isValidIndex rejects, so the new playlist
					// keeps its own current index.
					if (playlist.isValidIndex(oldIndex)) {
						playlist.setCurrentIndex(oldIndex);
					}
				}
				// Copying the service's playback state lets the context menu, which reads
				// playlist.playbackState, match what the service is doing.
				playlist.playbackState = audioService.getPlaybackState();
			}
			// Also reached when the service had no playlist, so the loaded playlist becomes the
			// service's playlist.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Stores the text so onSaveInstanceState can keep it, and looks up the title view lazily.
	 * onStop and playTrack null the cached view, so the next call looks it up again.
	 */
	private void setStatusText(String text) {
		statusMessage = text;
		if (trackTitleView == null) {
			trackTitleView = findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Marks the track current. Then, only when the adapter yields an item and the service is
	 * bound, it pushes the playlist to the service and starts the play action. A stored resume
	 * position is added as SEEK_TO when it is 0 or more, so a rewound track with progress 0 still
	 * sends SEEK_TO 0, while -1 sends none.
	 */
	private void playTrack(int trackIndex) {
		if (currentPlaylist != null) {
			currentPlaylist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem;
		if (adapter != null) {
			audioItem = (AudioItem) adapter.getItem(trackIndex);
		} else {
			audioItem = null;
		}
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(currentPlaylist);
			audioService.playerType = 2;
			audioService.setActive(true);
			// The play action comes from the service instance; the same intent is reused to bind
			// when no binding exists yet.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
			if (cacheService != null) {
				// Resume from the last stored position of this track
				int position = cacheService.getProgress(audioItem.uri);
				if (position >= 0) {
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", position);
				}
			}
			startService(playIntent);
			trackTitleView = null;
			if (!audioServiceBound) {
				audioBindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Checks run in this order: mounted external storage, a playlist, a valid index with an item,
	 * not a live stream, then the device check. Each failure shows a long toast naming the
	 * problem. A passing request goes to SetRingtoneService with the item, the playlist folder and
	 * the sound type. Non-ringtone types always reach the service; a ringtone reaches it only when
	 * isNotPhoneDevice() returns true.
	 */
	private void setAsSound(int trackIndex, int type) {
		if (isExternalStorageMounted()) {
			AudioItem audioItem = null;
			if (currentPlaylist != null) {
				if (currentPlaylist.isValidIndex(trackIndex)) {
					audioItem = currentPlaylist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.isLiveStream()) {
						String soundType = getSoundTypeName(type);
						String message = getString(R.string.unable_to_set_live_stream, soundType);
						Toast.makeText(Podcast_1606851027_c95a451148.this, message, Toast.LENGTH_LONG).show();
						return;
					}
					if (isNotPhoneDevice() || type != RINGTONE) {
						Intent setIntent = new Intent(this, SetRingtoneService.class);
						setIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", audioItem);
						setIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
						setIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setIntent);
					} else {
						Toast.makeText(Podcast_1606851027_c95a451148.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(Podcast_1606851027_c95a451148.this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast_1606851027_c95a451148.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String soundType = getSoundTypeName(type);
			String message = getString(R.string.unable_to_set_no_external_storage, soundType);
			Toast.makeText(Podcast_1606851027_c95a451148.this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a sound type to its display name for messages. Any value other than RINGTONE,
	 * NOTIFICATION or ALARM throws IllegalArgumentException, so callers must pass one of those
	 * constants, not a permission request code.
	 */
	private String getSoundTypeName(int type) {
		String name = "";
		switch (type) {
		case RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private static final String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Asks the manager service to rebuild the playlist from the track resource arrays and to save
	 * it afterwards. The manager is first given an empty playlist carrying the id, source, modes
	 * and detail activity, the same settings onCreate uses for a resource-built playlist. The
	 * result arrives as PLAYLIST_EXPANDED, or as an ERROR broadcast with ERROR_EXPANDING status;
	 * either one stops the refresh progress started here.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast_1606851027_c95a451148_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Podcast_1606851027_c95a451148/podcast_playlist_32";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148_Episode";
		Podcast_1606851027_c95a451148_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1606851027_c95a451148_track_files);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1606851027_c95a451148_track_titles);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1606851027_c95a451148_track_descriptions);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1606851027_c95a451148_track_types);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
				"Podcast_1606851027_c95a451148_playlist.json");
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	/**
	 * Installs currentPlaylist in the list, creating the adapter on first use and otherwise
	 * swapping in the playlist and the cache snapshot, then scrolls to the saved row. With both a
	 * playlist and a service, a pending autoPlayTrack starts only when the service is stopped, or
	 * paused on a different playlist, and the request is cleared either way. Example:
	 * AutoPlayTrack 4 with a stopped service plays track 4 and resets the field to -1, while a
	 * service paused on this playlist keeps its state.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, currentPlaylist, cacheService, R.layout.podcast_list_row_podcast_1606851027_c95a451148);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(currentPlaylist);
				if (cacheService != null) {
					adapter.setCacheSnapshot(cacheService);
				}
			}
		}
		restoreListIndex();
		if (currentPlaylist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean match = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !match)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!autoPlayFirst) {
					return;
				}
				boolean match = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !match)) {
					playTrack(0);
				}
			}
			autoPlayFirst = false;
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (currentPlaylist != null) {
				shuffleMode = currentPlaylist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Scrolls to the row saved by saveListState in this activity's own preferences, or to the top
	 * when none was saved.
	 */
	private void restoreListIndex() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Saves the first fully visible row, falling back to 0 when no row is fully visible, together
	 * with the playlist's playback state name and current index. It runs on every onPause and
	 * before a manual refresh, so restoreListIndex can return to the same row after the list is
	 * rebuilt.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (currentPlaylist != null) {
						editor.putString("playerState", currentPlaylist.playbackState.name());
						editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlaylistActive() {
		// This is true if AudioService is using this playlist.
		return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Below API level M there is no runtime write-settings check, so the method reports true.
	 */
	private boolean canWriteSettings() {
		boolean can = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			can = Settings.System.canWrite(this);
		}
		return can;
	}

	private boolean isNotPhoneDevice() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Only the read-write MEDIA_MOUNTED state counts; read-only and every other state fail.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Expands the refresh item's action view when the menu already exists. Otherwise it sets
	 * refreshProgress, so onCreateOptionsMenu starts the progress once it finds the item.
	 */
	private void startRefreshProgress() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			refreshProgress = false;
		} else {
			// No menu item yet, so start the progress once the action is ready
			refreshProgress = true;
		}
	}

	/**
	 * Also clears the deferred flag, so a menu created later does not start progress for a refresh
	 * that has already finished.
	 */
	private void stopRefreshProgress() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshProgress = false;
	}

	/**
	 * The SAVE intent carries only the file name. The playlist itself passes through the manager's
	 * static current-playlist slot, which must therefore be set before startService.
	 */
	private void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.action.SAVE", null, this,
				Podcast_1606851027_c95a451148_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME", "Podcast_1606851027_c95a451148_playlist.json");
		Podcast_1606851027_c95a451148_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(intent);
	}

	/**
	 * Opens the episode detail screen for a row; negative positions such as
	 * RecyclerView.NO_POSITION are ignored. The playlist travels through the manager's static slot
	 * rather than the intent. FLAG_ACTIVITY_CLEAR_TOP brings an existing detail screen in the task
	 * back to the top, closing any screens above it.
	 */
	@Override
	public final void onEpisodeClick(int position) {
		if (position < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1606851027_c95a451148_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1606851027_c95a451148_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		AdManager.launch(this, new ActivityLaunchRequest(this, intent));
	}

	/**
	 * Builds a row's menu from cache and playback state; without a bound cache service only Track
	 * info and Share appear. Remote tracks not yet cached get download, cancel and stream choices
	 * by cache state, with pause, stop and rewind driven by the live service. Local or cached
	 * tracks get play, pause and stop driven by the playlist's stored playbackState, plus delete
	 * for cached files. Example: a remote track in state NONE shows Download and play, Download
	 * and Stream; once STREAMING it shows only Download plus any playback items.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
			AudioItem audioItem = currentPlaylist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				boolean isCurrentTrack;
				if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !cacheService.isCached(audioItem.uri)) {
					// Remote track that has not been downloaded
					if (downloadEnabled) {
						CacheItem.CacheState state;
						// Download is offered unless the track is queued, downloading, downloaded
						// or playing; Download and play is also held back while streaming.
						boolean canDownload = cacheService != null
								&& (state = cacheService.getStatus(audioItem.uri)) != CacheItem.CacheState.QUEUED
								&& state != CacheItem.CacheState.DOWNLOADING
								&& state != CacheItem.CacheState.DOWNLOADED
								&& state != CacheItem.CacheState.PLAYING;
						if (canDownload) {
							if (cacheService.getStatus(audioItem.uri) != CacheItem.CacheState.STREAMING) {
								menu.add(MNU_CONTEXT_DOWNLOAD_AND_PLAY_TRACK, position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(MNU_CONTEXT_DOWNLOAD_TRACK, position, 0, R.string.audio_context_menu_download);
						}
					}
					if (cacheService != null && cacheService.getStatus(audioItem.uri) == CacheItem.CacheState.DOWNLOADING) {
						menu.add(MNU_CONTEXT_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheItem.CacheState streamState;
					// Stream is offered unless the track is already streaming, downloading,
					// downloaded or playing, so a queued track can still be streamed.
					boolean canStream = cacheService != null
							&& (streamState = cacheService.getStatus(audioItem.uri)) != CacheItem.CacheState.STREAMING
							&& streamState != CacheItem.CacheState.DOWNLOADING
							&& streamState != CacheItem.CacheState.DOWNLOADED
							&& streamState != CacheItem.CacheState.PLAYING;
					if (canStream) {
						menu.add(MNU_CONTEXT_STREAM_TRACK, position, 0, R.string.audio_context_menu_stream);
					}
					// A row counts as current only when the service plays this same playlist and
					// the row is its current index.
					isCurrentTrack = audioService != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
							&& currentPlaylist.isCurrentIndex(position);
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(MNU_CONTEXT_PAUSE_TRACK, position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MNU_CONTEXT_STOP_TRACK, position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MNU_CONTEXT_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(audioItem.uri) > 0) {
						menu.add(MNU_CONTEXT_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					isCurrentTrack = audioService != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
							&& currentPlaylist.isCurrentIndex(position);
					AudioService.PlaybackState state = currentPlaylist.playbackState;
					// Play is offered for every row except the current one while it is playing.
					if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
						menu.add(MNU_CONTEXT_PLAY_TRACK, position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
							menu.add(MNU_CONTEXT_PAUSE_TRACK, position, 0, R.string.audio_context_menu_pause);
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(MNU_CONTEXT_STOP_TRACK, position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MNU_CONTEXT_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(audioItem.uri) > 0) {
						menu.add(MNU_CONTEXT_REWIND_TRACK, position, 0, R.string.audio_context_menu_rewind);
					}
					if (audioItem != null && cacheService.isCached(audioItem.uri)) {
						menu.add(MNU_CONTEXT_DELETE_DOWNLOAD, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			menu.add(MNU_TRACK_INFO, position, 0, R.string.track_info_dialog_title);
			if (contextShareEnabled) {
				menu.add(MNU_CONTEXT_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Reacts to cache service broadcasts. It redraws rows on status changes, confirms deletions
	 * that belong to this playlist, runs a cache consistency pass once either of the two cache
	 * files has loaded, and shows error text sent by the service.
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
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uriString = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (uriString != null && uriString.length() > 0) {
					if (currentPlaylist != null) {
						currentPlaylist.indexOfUri(uriString);
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				String uriString = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (uriString != null && uriString.length() > 0) {
					if (currentPlaylist != null) {
						int index = currentPlaylist.indexOfUri(uriString);
						// Deletions from other playlists arrive here too; the toast appears only
						// when the URI is in the playlist on screen.
						if (index != -1) {
							Toast.makeText(Podcast_1606851027_c95a451148.this, R.string.downloaded_file_deleted,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				// Either the shared cache file or this podcast's own file counts, matching the two
				// files that onStart and the cache connection select and preload.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1606851027_c95a451148_cache.dat"))) {
					cacheUpdateTask = new CacheUpdateTask();
					if (cacheUpdateTask != null) {
						cacheUpdateTask.execute();
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1606851027_c95a451148.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Playback broadcasts are ignored unless the service is playing this playlist, so playback
	 * started elsewhere does not move this seek bar or status line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlaylistActive()) {
				if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
					intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
					intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
					// Update seek position
					if (seekBar != null) {
						// A missing SEEK_POSITION extra reads as 0, which moves the bar and the
						// text to the start.
						int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						String positionText = TimeFormatter.formatTime(position);
						if (timeCurrentView == null) {
							timeCurrentView = Podcast_1606851027_c95a451148.this.findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText(positionText);
						}
					}
				} else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						Podcast_1606851027_c95a451148.this.setStatusText(errorMessage);
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Completes the asynchronous playlist steps. LOADED and EXPANDED both adopt the manager's
	 * playlist, force repeat off, apply getShuffleMode(), reconcile with the service and redraw;
	 * LOADED also saves the playlist back. NOT_LOADED falls back to expanding from resources, and
	 * ERROR with ERROR_EXPANDING stops the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before currentPlaylist is replaced, so the new playlist goes to the
				// service only if the service had none or was playing the previous one.
				boolean isActive = audioService != null &&
						(audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSamePlaylist(currentPlaylist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager's static slot holds the playlist it produced; null leaves the
				// current list unchanged.
				Playlist restoredPlaylist = Podcast_1606851027_c95a451148_PlaylistManager.getCurrentPlaylist();
				if (restoredPlaylist != null) {
					currentPlaylist = restoredPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					reconcilePlaylist(currentPlaylist);
					refreshAdapter();
					savePlaylist();
					if (isActive) {
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 2;
					}
					// Recomputes the options menu, so Go to current track reflects the new
					// playlist.
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved file to load, the playlist is rebuilt from resources.
				expandPlaylist();
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isActive = audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(currentPlaylist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist restoredPlaylist = Podcast_1606851027_c95a451148_PlaylistManager.getCurrentPlaylist();
				if (restoredPlaylist != null) {
					currentPlaylist = restoredPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					reconcilePlaylist(currentPlaylist);
					refreshAdapter();
					if (isActive) {
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// Progress stops even when no playlist came back.
				stopRefreshProgress();
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a status name that
					// PlaylistStatus does not declare.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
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

	/**
	 * -1 means no swatch, so the previous value is kept.
	 */
	@Override
	protected void onToolbarSwatchReady(int defaultSwatch, int badgeIconsBackground) {
		if (defaultSwatch != -1) {
			toolbarSwatch = defaultSwatch;
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
		// Intentionally does nothing
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * When the service is playing this playlist, the next action is sent to it. Otherwise only the
	 * playlist's current index advances and the list redraws, without starting playback. Without a
	 * playlist a toast is shown.
	 */
	private void triggerNext() {
		if (isPlaylistActive()) {
			startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
		} else if (currentPlaylist != null) {
			currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(Podcast_1606851027_c95a451148.this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Mirrors triggerNext for the previous track; the playlist's previous() takes no reason
	 * argument.
	 */
	private void triggerPrevious() {
		if (isPlaylistActive()) {
			startService(new Intent(audioService.getPreviousAction(), null,
					this, audioService.getClass()));
		} else if (currentPlaylist != null) {
			currentPlaylist.previous();
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(Podcast_1606851027_c95a451148.this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The settings screen's result code is not used; the permission is read again with
	 * canWriteSettings. When it is granted and a request is pending, the storage permission step
	 * continues; when it is still denied, the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		// super is still called, so every other request code reaches the base activity.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Play pushes this playlist to the service and plays
	 * its current index, or index 0 without a playlist. Pause and stop are forwarded only when the
	 * service is bound. Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
	 * toast at each step.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 2;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex;
					if (currentPlaylist != null) {
						trackIndex = currentPlaylist.getCurrentIndex();
					} else {
						trackIndex = 0;
					}
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					startService(playIntent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				triggerPrevious();
			} else if (id == R.id.next) {
				triggerNext();
			} else if (id == R.id.indicator_shuffle) {
				// Without a playlist, getShuffleMode() supplies the state; anything other than
				// SEQUENTIAL switches back to SEQUENTIAL.
				if ((currentPlaylist != null ? currentPlaylist.shuffleMode : getShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Without a playlist the repeat cycle starts from OFF.
				Playlist.RepeatMode repeatMode = currentPlaylist != null ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Dispatches on the item's group, which names the action, and uses the item id as the track
	 * index. An id of -1 and unknown groups go to the superclass. Every handled group returns
	 * true, even when nothing could be done.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		int itemId = aItem.getItemId();
		if (itemId != -1) {
			int groupId = aItem.getGroupId();
			switch (groupId) {
			// Each set-as-sound action is gated by its allowed flag. Write-settings is resolved
			// first, either directly or through the settings screen, and only then the storage
			// permission inside setSoundWithPermission.
			case MNU_CONTEXT_SET_AS_RINGTONE:
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						setSoundWithPermission(PERMISSION_FOR_RINGTONE, itemId);
					} else {
						requestWriteSettingsPermission(PERMISSION_FOR_RINGTONE, itemId);
					}
				}
				break;
			case MNU_CONTEXT_SET_AS_NOTIFICATION_SOUND:
				if (notificationAllowed) {
					if (canWriteSettings()) {
						setSoundWithPermission(PERMISSION_FOR_NOTIFICATION, itemId);
					} else {
						requestWriteSettingsPermission(PERMISSION_FOR_NOTIFICATION, itemId);
					}
				}
				break;
			case MNU_CONTEXT_SET_AS_ALARM_SOUND:
				if (alarmAllowed) {
					if (canWriteSettings()) {
						setSoundWithPermission(PERMISSION_FOR_ALARM, itemId);
					} else {
						requestWriteSettingsPermission(PERMISSION_FOR_ALARM, itemId);
					}
				}
				break;
			case MNU_CONTEXT_SHARE:
				if (contextShareEnabled) {
					// Share builds a plain-text ACTION_SEND from the track's details; a missing
					// item or playlist ends with a toast and no intent is sent.
					Intent shareIntent = null;
					if (currentPlaylist != null) {
						AudioItem audioItem;
						audioItem = currentPlaylist.getItem(itemId);
						if (audioItem != null) {
							String shareText = buildShareText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ThemeHelper.getTitle(this, titleId));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(Podcast_1606851027_c95a451148.this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Podcast_1606851027_c95a451148.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case MNU_TRACK_INFO:
				if (currentPlaylist != null) {
					AudioItem audioItem = currentPlaylist.getItem(itemId);
					if (audioItem != null) {
						// The item is stored before the progress dialog is shown, because
						// onPrepareDialog reads trackInfoItem to choose and start the fetch task.
						trackInfoItem = audioItem;
						showDialog(DIALOG_TITLE_PROGRESS);
					}
				}
				break;
			case MNU_CONTEXT_DOWNLOAD_AND_PLAY_TRACK:
			{
				if (currentPlaylist != null) {
					AudioItem audioItem = currentPlaylist.getItem(itemId);
					// Download actions apply only to remote items that are not live streams; local
					// files and live streams are left alone.
					if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
						int requestCode = RequestCodes.next();
						PendingIntent pending = buildPendingIntent(this, currentPlaylist,
								itemId, audioItem.title, requestCode);
						if (pending != null) {
							// With the cache service bound, the download starts directly with the
							// autoplay PendingIntent. Otherwise a DOWNLOAD intent carrying the
							// same data goes to the service through startService.
							if (cacheService != null) {
								cacheService.startDownload(audioItem.uri, false, true, pending);
							} else {
								final Intent download = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
								download.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
								download.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pending);
								startService(download);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			case MNU_CONTEXT_DOWNLOAD_TRACK:
			{
				if (currentPlaylist != null) {
					AudioItem audioItem = currentPlaylist.getItem(itemId);
					if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.uri, false);
						} else {
							final Intent download = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
							download.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
							startService(download);
						}
					}
				}
				break;
			}
			case MNU_CONTEXT_CANCEL_DOWNLOAD:
			{
				if (currentPlaylist != null && cacheService != null) {
					AudioItem audioItem = currentPlaylist.getItem(itemId);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}
			// Stream and Play both call playTrack, so they differ only in which rows offer them.
			case MNU_CONTEXT_STREAM_TRACK:
			case MNU_CONTEXT_PLAY_TRACK:
				playTrack(itemId);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			case MNU_CONTEXT_PAUSE_TRACK:
			{
				// Pause and stop are sent only when the chosen row is the service's current track
				// in this playlist, so a menu opened on another row does nothing.
				boolean match = false;
				if (audioService != null && currentPlaylist != null) {
					match = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				}
				if (match && currentPlaylist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setActive(true);
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;
			}
			case MNU_CONTEXT_STOP_TRACK:
			{
				boolean match = false;
				if (audioService != null && currentPlaylist != null) {
					match = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				}
				if (match && currentPlaylist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setActive(true);
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;
			}
			case MNU_CONTEXT_REWIND_TRACK:
			{
				// Rewind on the current track seeks the service to 0 and clears the stored
				// position. On any other row it only sets the stored position to 0, which
				// playTrack later sends as SEEK_TO 0.
				if (audioService != null && currentPlaylist != null) {
					boolean match = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
					boolean updated = false;
					if (match && currentPlaylist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setActive(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(currentPlaylist.getUri(itemId), 0);
						}
						updated = true;
					} else if (cacheService != null) {
						cacheService.setProgress(currentPlaylist.getUri(itemId), 0);
						updated = true;
					}
					if (updated) {
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Delete goes to the bound cache service directly, or as a DELETE intent through
			// startService when the service is not bound.
			case MNU_CONTEXT_DELETE_DOWNLOAD:
			{
				if (currentPlaylist != null) {
					AudioItem audioItem = currentPlaylist.getItem(itemId);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.uri);
						} else {
							final Intent delete = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", audioItem.uri);
							startService(delete);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(aItem);
			}
		} else {
			return super.onContextItemSelected(aItem);
		}
		return true;
	}

	/**
	 * Stores the display rotation in rotation, which stays -1 when no display is returned.
	 */
	private void setRotationIfAvailable() {
		// Save the current screen rotation if possible
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Sets up the list before anything can call refreshAdapter, restores dialog, status and
	 * refresh state, then obtains the playlist. If the manager is idle, an expandable playlist is
	 * loaded from its saved file, and any other playlist is built from resource arrays at once. If
	 * the manager is already loading or expanding, no new request is sent and progress restarts
	 * only while it is expanding. The result then arrives through the playlist receiver registered
	 * in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1606851027_c95a451148_activity_title);

		recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}

		// True when a track info dialog is showing or being fetched
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastFailedUrl = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved in-flight item also counts as restoring, even if the dialog itself was not
			// showing.
			if (trackInfoItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusMessage = savedInstanceState.getString("StatusText");
			if (statusMessage != null) {
				setStatusText(statusMessage);
			}
			refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayFirst = false;
		if (!Podcast_1606851027_c95a451148_PlaylistManager.isLoadingOrExpanding(this)) {
			// There is no saved playlist, look for a raw one
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851027_c95a451148_track_types,
					R.array.Podcast_1606851027_c95a451148_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillisecs = 0L;
				// While track info is shown or being restored, the max age passed on is 0 instead
				// of one day.
				if (!showingTrackInfo && !restoringTrackInfo) {
					maxAgeMillisecs = 86400000L;	// 1 day
				}
				loadPlaylist(maxAgeMillisecs);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Podcast_1606851027_c95a451148/podcast_playlist_32";
				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Podcast_1606851027_c95a451148_track_files,
						R.array.Podcast_1606851027_c95a451148_track_titles,
						R.array.Podcast_1606851027_c95a451148_track_descriptions,
						R.array.Podcast_1606851027_c95a451148_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148_Episode";
				currentPlaylist = resourceBuilder.build();
				refreshAdapter();
			}
		} else {
			// Only a fresh start recomputes expandability here; after recreation the saved values
			// are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851027_c95a451148_track_types,
						R.array.Podcast_1606851027_c95a451148_track_files);
				needRefreshAction = playlistExpandable;
			}
			boolean reloadAllowed = Podcast_1606851027_c95a451148_PlaylistManager.isExpanding(this);
			if (reloadAllowed) {
				startRefreshProgress();
			}
		}
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.refresh();

		setRotationIfAvailable();
	}

	/**
	 * Builds each of the two managed dialogs once; the system keeps them and calls onPrepareDialog
	 * before every show. The info dialog keeps its inflated view in trackInfoView, for filling and
	 * for saving the scroll offset. Cancelling the progress dialog cancels the running fetch and
	 * removes the dialog, so the next Track info request builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
			break;
		case DIALOG_TITLE_PROGRESS: {
			ProgressDialog progressDialog = new ProgressDialog(Podcast_1606851027_c95a451148.this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(DIALOG_TITLE_PROGRESS);
					}
				}
			});
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * For the info dialog, it fills the title, falling back to a placeholder when empty, and five
	 * optional rows: artist, album, year, shoutcast and description. Each optional row shows its
	 * heading, divider and text only when its text is non-empty. For the progress dialog, it
	 * starts the fetch for trackInfoItem. Because prepare runs on every showDialog, each Track
	 * info request starts a new task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					String displayTitle = trackInfoTitle;
					if (displayTitle == null || displayTitle.length() == 0) {
						displayTitle = getString(R.string.track_has_no_title);
					}
					textView.setText(displayTitle);
				}
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Restore the saved scroll position once the layout is done
						final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the newly set text has been laid
							// out; an earlier scrollTo would be clamped to the old content height.
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, Podcast_1606851027_c95a451148.this.trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TITLE_PROGRESS) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.isLiveStream()) {
					// Don't repeat the request if we already got bad HTML
					// from this URI
					if (isNotFailedUrl(item.uri)) {
						trackInfoItem = item;
						// trackInfoTask keeps a reference to the running task, so the progress
						// dialog's cancel listener or onDestroy can stop it.
						LiveStreamInfoTask.ShoutcastInfoListener listener = new Podcast_1606851027_c95a451148_ShoutcastInfoListener(this, item);
						LiveStreamInfoTask liveTask = new LiveStreamInfoTask(listener);
						trackInfoTask = liveTask;
						liveTask.execute(item.uri);
					} else {
						// A live stream whose URI matches lastFailedUrl gets an info dialog with
						// no shoutcast data instead of a new query.
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoCallback listener = new Podcast_1606851027_c95a451148_TrackInfoCallback(this, item);
					// Assets are read through a file descriptor; other non-live items are queried
					// by URI through StreamInfoTask.
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
						try {
							String baseFilePath = item.uri;
							// Asset paths are relative to the playlist folder when one is set.
							// Folder "ep" and uri "a.mp3" open "ep/a.mp3"; a null or empty folder
							// opens "a.mp3".
							String playlistPath = currentPlaylist != null ? currentPlaylist.folder : null;
							String filePath = baseFilePath;
							if (playlistPath != null && !"".equals(playlistPath)) {
								// File is in specified folder within the assets folder
								filePath = playlistPath + "/" + baseFilePath;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filePath) });
						} catch (IOException e) {
							// openFd fails for a missing or compressed asset. The task is dropped
							// and a runnable is posted to report empty details.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Podcast_1606851027_c95a451148_EmptyTrackInfoRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						trackInfoTask = streamTask;
						streamTask.execute(item.uri);
					}
				}
			} else {
				// With no item to fetch, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new Podcast_1606851027_c95a451148_TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Cancels an in-flight info fetch, so onPostExecute is not called for a destroyed activity,
	 * and drops the service reference; unbinding already happened in onStop.
	 */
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

	/**
	 * Maps the storage request code back to its sound type and, when the permission is granted,
	 * applies it to pendingTrackIndex; a denial does nothing. The pending pair is cleared
	 * afterwards for every code, including codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_FOR_RINGTONE:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingTrackIndex, RINGTONE);
			}
			break;
		case PERMISSION_FOR_NOTIFICATION:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingTrackIndex, NOTIFICATION);
			}
			break;
		case PERMISSION_FOR_ALARM:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingTrackIndex, ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Keeps the refresh item only when needRefreshAction is set, remembering it for
	 * startRefreshProgress and stopRefreshProgress. It also starts any progress deferred by
	 * startRefreshProgress. The share item is pinned to the toolbar or removed according to
	 * shareMenuVisible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgress) {
				startRefreshProgress();
			}
		} else {
			refreshItem = null;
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

	/**
	 * Shows Go to current track only when the service is playing this playlist and the playlist
	 * has a current index. The supportInvalidateOptionsMenu calls made after connecting and after
	 * loading rerun this check.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrack != null) {
			boolean match = false;
			if (currentPlaylist != null && audioService != null) {
				match = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
			}
			int currentTrackIndex = -1;
			if (match) {
				currentTrackIndex = currentPlaylist.getCurrentIndex();
			}
			gotoCurrentTrack.setVisible(match && currentTrackIndex != -1);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles the options menu; each handled item sets handled, so only other items reach the
	 * superclass. Repeat and shuffle items need a playlist and apply silently; without one they
	 * fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track: {
			handled = true;
			boolean match = false;
			int currentTrackIndex = -1;
			if (currentPlaylist != null && audioService != null) {
				match = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				currentTrackIndex = currentPlaylist.getCurrentIndex();
			}
			if (!match || currentTrackIndex == -1) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, Podcast_1606851027_c95a451148_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", currentTrackIndex);
				Podcast_1606851027_c95a451148_PlaylistManager.setCurrentPlaylist(currentPlaylist);
				startActivity(intent);
			}
			break;
		}
		case R.id.preferences:
			handled = true;
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.refresh:
			handled = true;
			// The list position is saved before expanding, so restoreListIndex in refreshAdapter
			// returns to the same row after PLAYLIST_EXPANDED.
			saveListState();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			break;
		case R.id.share: {
			handled = true;
			String shareText = "";
			// Share prefers the service's now-playing text, skipping the no_track placeholder,
			// followed by the playing item's URI. Otherwise it describes the playlist's current
			// item, and as a last resort the app title.
			if (audioService != null && audioService.hasTrack()) {
				String audioTitle = audioService.getNowPlayingText();
				if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, audioTitle);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += audioItem.uri;
				}
			} else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
				shareText = buildShareText(currentPlaylist.getCurrentItem());
			}
			if (shareText.length() == 0) {
				shareText = getString(R.string.listening_to,
						ThemeHelper.getTitle(this, titleId));
			}
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
			startActivity(intent);
			break;
		}
		case R.id.repeat_mode_off:
			if (currentPlaylist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (currentPlaylist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (currentPlaylist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.shuffle_mode_off:
			if (currentPlaylist != null) {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = true;
			}
			break;
		case R.id.shuffle_mode_on:
			if (currentPlaylist != null) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = true;
			}
			break;
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
										null, this, audioService.getClass()));
			}
			break;
		default:
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * On returning to the screen, an expandable playlist is refreshed according to the manager's
	 * stored status. EXPANDED expands from resources again, SAVED reloads the file with a one-day
	 * max age, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus status = Podcast_1606851027_c95a451148_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillisecs = 86400000;	// 1 day
				loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Saves dialog state, the last failed URL, the status text and the refresh flags for onCreate
	 * to restore. The info scroll offset is read from the live view only while the dialog is
	 * showing; otherwise the key is absent and restores as 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusMessage);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606851027_c95a451148_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String [] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Binds to the audio service with a START intent, binding without starting it. It starts and
	 * then binds the cache service. Each bind happens only when no bind exists or is pending, and
	 * a cache service that is still bound reselects and preloads its files instead. Each receiver
	 * is created and registered only when its field is null, pairing with onStop, which
	 * unregisters it and sets the field back to null.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioServiceBound && !audioBindRequested) {
			// The flag is set before binding, so a second onStart or playTrack cannot bind again
			// before onServiceConnected runs.
			audioBindRequested = true;
			final Intent startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!audioCacheBound && !audioCacheBindRequested) {
			audioCacheBindRequested = true;
			final Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			// BIND_IMPORTANT asks the system to keep the cache service at the same importance
			// level as this foreground client.
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (audioCacheBound && cacheService != null) {
			cacheService.selectFile("audio_cache.dat");
			cacheService.preload("Podcast_1606851027_c95a451148_cache.dat");
		}
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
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
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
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
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev22397.app142264.Podcast_1606851027_c95a451148.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	/**
	 * Tears down what onStart set up. It saves an expandable playlist unless the manager is
	 * already saving or expanding, cancels the cache pass, and unbinds both services. It then
	 * detaches the adapter's cache snapshot, asks the cache service to save, unregisters all four
	 * receivers and drops cached views. Clearing the bound and requested flags lets the next
	 * onStart bind again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast_1606851027_c95a451148_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBindRequested = false;
		}
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
		if (playlistAdapter != null) {
			// The snapshot is detached before the cache service reference is dropped, so the
			// adapter stops reading from a service that is no longer bound.
			playlistAdapter.setCacheSnapshot(null);
		}
		// The cache service is asked to save before its binding is released.
		AudioCacheService.requestSave(this, cacheService);
		if (audioCacheBound) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBindRequested = false;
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
		stopRefreshProgress();
	}

	/**
	 * Saves the list position on every pause, so a later return or recreation scrolls back to it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Reconciles each track's cache entry with the files on disk and with the service's live
	 * state, on a background thread. A persistent entry whose file is gone loses its persistent
	 * flag. A non-persistent DOWNLOADED entry becomes persistent if its file exists, or NONE if
	 * not. With the service bound, it also starts queued downloads when auto-download is on and
	 * marks stale PLAYING or STREAMING entries STOPPED. It then sets the service's current track
	 * from live playback and reports whether anything changed.
	 */
	final class CacheUpdateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected final Boolean doInBackground(Void... aParams) {
			// The fields are read once into locals, so onStop setting them to null does not change
			// the references mid-loop.
			final AudioCacheService cacheService = Podcast_1606851027_c95a451148.this.cacheService;
			final AudioService audioService = Podcast_1606851027_c95a451148.this.audioService;
			boolean updated = false;
			if (currentPlaylist != null && cacheService != null) {
				boolean externalAvailable = StorageUtils.isStorageAvailable();
				boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
				if (audioService != null) {
					boolean match = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
					// Without a match the placeholder AudioItem.empty() stands in for the service's
					// item. Every use of isCurrentTrack below is also gated by match.
					AudioItem currentItem = match ? audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = currentPlaylist.size();
					// isCancelled is checked for each track, so cancel(true) from onStop ends the
					// pass between tracks.
					for (int index = 0; index < trackCount && !isCancelled(); ++index) {
						AudioItem audioItem = currentPlaylist.getItem(index);
						if (audioItem != null) {
							String audioUri = audioItem.uri;
							boolean isCurrentTrack = audioItem.isSameAs(currentItem);
							if (cacheService.containsItem(audioUri)) {
								CacheItem cacheItem = cacheService.getItem(audioUri);
								if (cacheItem.persistent) {
									// Drop the downloaded flag when the file is gone
									boolean exists = externalAvailable &&
											cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											new File(cacheService.getFilePath(cacheItem.fileName)).exists();
									if (!exists) {
										cacheService.setPersistent(audioUri, false);
										updated = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// Example: a non-persistent DOWNLOADED entry whose file is
									// present becomes persistent and sets updated, so
									// onPostExecute redraws the list.
									boolean exists = externalAvailable &&
											cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											new File(cacheService.getFilePath(cacheItem.fileName)).exists();
									if (exists) {
										cacheService.setPersistent(audioUri, true);
									} else {
										cacheService.setStatus(audioUri, CacheItem.CacheState.NONE);
									}
									updated = true;
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								// Auto-download starts only entries already queued in the cache,
								// and only for remote items that are not live streams; others stay
								// queued.
								if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
									// Don't auto-download live streams
									if (audioItem.isRemote() && !audioItem.isLiveStream()) {
										cacheService.startDownload(audioItem.uri, false);
									}
								} else if ((cacheState == CacheItem.CacheState.PLAYING ||
											cacheState == CacheItem.CacheState.STREAMING) && (!match || !isCurrentTrack)) {
									// Streaming/playing without the player active
									cacheService.setStatus(audioUri, CacheItem.CacheState.STOPPED);
									updated = true;
								}
							}
							// For the service's current track, the live service state replaces
							// whatever cache state the checks above left.
							if (match && isCurrentTrack) {
								CacheItem.CacheState cacheState;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cacheState = CacheItem.CacheState.STREAMING;
									} else {
										cacheState = CacheItem.CacheState.PLAYING;
									}
								} else {
									// A current track that is neither playing nor paused keeps its
									// cache state; continue skips the update.
									if (!audioService.isPaused()) {
										continue;
									}
									cacheState = CacheItem.CacheState.PAUSED;
								}
								cacheService.setStatus(audioUri, cacheState);
								updated = true;
							}
						}
					}
				} else {
					// Without the audio service only the file-existence checks run; no state is
					// derived from playback.
					int trackCount = currentPlaylist.size();
					for (int index = 0; index < trackCount && !isCancelled(); ++index) {
						AudioItem audioItem = currentPlaylist.getItem(index);
						if (audioItem != null) {
							String audioUri = audioItem.uri;
							if (cacheService.containsItem(audioUri)) {
								CacheItem cacheItem = cacheService.getItem(audioUri);
								if (cacheItem.persistent) {
									// Drop the downloaded flag when the file is gone
									boolean exists = externalAvailable &&
											cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											new File(cacheService.getFilePath(cacheItem.fileName)).exists();
									if (!exists) {
										cacheService.setPersistent(audioUri, false);
										updated = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										boolean exists = externalAvailable &&
												cacheService != null &&
												cacheItem.fileName != null &&
												cacheItem.fileName.length() > 0 &&
												new File(cacheService.getFilePath(cacheItem.fileName)).exists();
										if (exists) {
											cacheService.setPersistent(audioUri, true);
										} else {
											cacheService.setStatus(audioUri, CacheItem.CacheState.NONE);
										}
										updated = true;
									}
								}
							}
						}
					}
				}
			}
			return Boolean.valueOf(updated);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean updated) {
			// A cancelled task, or a pass that changed nothing, leaves the list untouched.
			if (!isCancelled() && updated) {
				if (recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * On connect, it adopts the service's playlist when that playlist is non-empty and matches, so
	 * the list and the service share one instance. When the service holds no playlist or an empty
	 * one, it gives the service this playlist. A different non-empty playlist is left in place. It
	 * then runs a cache pass and any pending auto-play, and always recomputes the options menu.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			audioServiceBound = true;
			if (currentPlaylist != null && audioService != null) {
				Playlist runningPlaylist = audioService.getPlaylist();
				if (runningPlaylist != null && runningPlaylist.size() != 0) {
					if (currentPlaylist.isSamePlaylist(runningPlaylist)) {
						currentPlaylist = runningPlaylist;
						audioService.playerType = 2;
						audioService.setActive(true);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(runningPlaylist);
						}
					}
				} else {
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 2;
					audioService.setActive(true);
				}
				// A cache pass runs on each connect, so cache states match what the service is
				// doing now.
				cacheUpdateTask = new CacheUpdateTask();
				if (cacheUpdateTask != null) {
					cacheUpdateTask.execute();
				}
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrack(0);
					autoPlayFirst = false;
				}
			}
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			audioServiceBound = false;
		}
	};

	/**
	 * On connect, it selects the shared cache file, preloads this podcast's file, and reactivates
	 * the audio service if that service is playing this playlist. It then gives the adapter the
	 * cache snapshot and starts a cache pass. On disconnect the adapter loses its snapshot.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			audioCacheBound = true;
			cacheService.selectFile("audio_cache.dat");
			cacheService.preload("Podcast_1606851027_c95a451148_cache.dat");

			if (audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setActive(true);
			}
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(cacheService);
			}
			cacheUpdateTask = new CacheUpdateTask();
			if (cacheUpdateTask != null) {
				cacheUpdateTask.execute();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			audioCacheBound = false;
			cacheIndex = null;
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(null);
			}
		}
	};

	// Toggles the visibility of the current time text on each tick
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// The flag is flipped after it is applied, so starting from false the first tick hides
			// the text and the next one shows it.
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(timeTextVisible ? View.VISIBLE : View.INVISIBLE);
				timeTextVisible = !timeTextVisible;
			}
		}
	});

	/**
	 * Refreshes the seek bar and the elapsed-time text from the service's position; a position of
	 * -1 shows "0:00". It reschedules itself one second later through the seek bar only while the
	 * service is playing. The loop therefore ends on its own once playback stops and must be
	 * posted again to restart.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					String positionText;
					if (position != -1) {
						seekBar.setProgress(position);
						positionText = TimeFormatter.formatTime(position);
					} else {
						seekBar.setProgress(position);
						positionText = "0:00";
					}
					if (timeCurrentView == null) {
						timeCurrentView = Podcast_1606851027_c95a451148.this.findViewById(R.id.time_current);
					}
					if (timeCurrentView != null) {
						timeCurrentView.setText(positionText);
					}
					// Keep updating once a second while playing
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

}
