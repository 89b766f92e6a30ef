/*
 * Runs a podcast episode list screen: it builds or loads a playlist, shows it in a RecyclerView,
 * and controls playback and downloads through two bound services, AudioService for playback and
 * AudioCacheService for downloads and saved resume positions. onStart binds both services and
 * registers four local broadcast receivers, and onStop undoes all of it. Results of asynchronous
 * work come back through those receivers and the service connections, not through return values.
 * Loading, expanding and saving the playlist are handed to the PlaylistManager service, with the
 * playlist itself passed through that manager's static current-playlist slot. A background
 * CacheStatusTask matches cache records against files and playback state, and managed dialogs show
 * per-track information fetched by loader tasks chosen by track type.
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

/**
 * Screen activity that also serves as the click, episode-click and track context-menu listener
 * passed three times to each PlaylistAdapter it creates, so row events come back into onClick,
 * onEpisodeClick and onCreateTrackContextMenu.
 */
public class Podcast_1606852209_687c6d278b extends MivorioActivity
		implements View.OnClickListener,
		PlaylistAdapter.EpisodeClickListener,
		PlaylistAdapter.TrackContextMenuListener {

	/**
	 * Request codes shared by the storage permission request, the parked-action bookkeeping and
	 * the switch in onRequestPermissionsResult; each one selects which RingtoneManager type
	 * setItemAsSound receives. SETTINGS_REQUEST_CODE is kept apart so onActivityResult can tell a
	 * return from the write-settings screen from these.
	 */
	private static final int RINGTONE_REQUEST_CODE = 1;
	private static final int NOTIFICATION_REQUEST_CODE = 2;
	private static final int ALARM_REQUEST_CODE = 3;
	private static final int SETTINGS_REQUEST_CODE = 50;

	//Dialog keys
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Managed-dialog ids for showDialog and removeDialog: the task dialog is an indeterminate
	 * progress dialog whose preparation starts a loader, and the info dialog shows the fields that
	 * the loader's result fills in.
	 */
	private static final int TRACK_INFO_TASK_DIALOG = 3;

	//Context menu groups
	private static final int RINGTONE_MENU_GROUP = 1;
	/**
	 * Group ids of the per-track context menu. onCreateTrackContextMenu stores the track index as
	 * each item's id and the action as its group, so onContextItemSelected switches on the group
	 * and reads the index back from getItemId.
	 */
	private static final int NOTIFICATION_MENU_GROUP = 2;
	private static final int ALARM_MENU_GROUP = 3;
	private static final int SHARE_MENU_GROUP = 4;
	private static final int TRACK_INFO_MENU_GROUP = 6;
	private static final int DOWNLOAD_AND_PLAY_MENU_GROUP = 11;
	private static final int DOWNLOAD_MENU_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
	private static final int STREAM_MENU_GROUP = 14;
	private static final int PLAY_MENU_GROUP = 15;
	private static final int PAUSE_MENU_GROUP = 16;
	private static final int STOP_MENU_GROUP = 17;
	private static final int REWIND_MENU_GROUP = 18;
	private static final int DELETE_MENU_GROUP = 19;

	//String keys for parcels and outstate
	private static final String GETTING_TRACK_INFO_PARCELABLE = "GettingTrackInfo";
	/**
	 * Bundle key for lastFailedUrl; the restored value decides whether a live stream's info is
	 * fetched again after recreation.
	 */
	private static final String KEY_LAST_FAILED_URL = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO_OUTSTATE = "ShowingTrackInfo";
	private static final String TRACK_INFO_SCROLL_OUTSTATE = "TrackInfoScrollY";
	private static final String TRACK_INFO_TITLE_OUTSTATE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_OUTSTATE = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_OUTSTATE = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_OUTSTATE = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_OUTSTATE = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_OUTSTATE = "TrackInfoDescription";
	private static final String START_PROGRESS_OUTSTATE = "StartProgressWhenActionReady";
	private static final String NEED_INVALIDATE_OUTSTATE = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_OUTSTATE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_OUTSTATE = "StatusText";

	/**
	 * Intent extra with a track index to start once both the audio service and the playlist are
	 * ready; onCreate copies it into autoPlayTrack, with -1 meaning none.
	 */
	private static final String AUTO_PLAY_TRACK_EXTRA = "AutoPlayTrack";

	/**
	 * File name the PlaylistManager is given for loading, saving and expanding this screen's
	 * playlist; buildPlayIntent also puts it into a nested load request.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast_1606852209_687c6d278b_playlist.json";
	/**
	 * Cache files handed to AudioCacheService: the default one is selected and this screen's own
	 * one is preloaded whenever the service is bound or the screen starts again, and a LOADED
	 * broadcast naming either of them reruns the cache status pass.
	 */
	private static final String DEFAULT_CACHE_FILENAME = "audio_cache.dat";
	private static final String CACHE_FILENAME = "Podcast_1606852209_687c6d278b_cache.dat";

	/**
	 * Resource id used for the app title in share messages; it stays -1 until onCreate resolves it
	 * through ThemeHelper.
	 */
	int titleId = -1;

	//Checks safe navigation path to the parent activity
	private static final MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();

	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * Ringtone-type action waiting for a permission answer, and the playlist index it applies to;
	 * -1 in both means none. They outlive the dialog callbacks and the system permission and
	 * settings screens, and each way out of those flows resets them to -1.
	 */
	private int pendingRequestCode = -1;
	private int pendingItemPosition = -1;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private PlayerType playerType = PlayerType.STREAM;
	private Playlist playlist;
	private CacheSnapshot cacheListing;
	private Toast toast = null;
	private int defaultPosition = -536870913;
	private int defaultDuration = -536870913;
	/**
	 * The current cache matching pass. Every starter cancels the previous pass before creating a
	 * new one, so only one is held here, and onStop cancels and clears it.
	 */
	private CacheStatusTask cacheStatusTask;
	private TextView trackTitleView;
	/**
	 * Last text put in the track title view, saved in instance state so that an error message
	 * survives recreation.
	 */
	private String statusText;
	/**
	 * Bind bookkeeping: the pending flag is set when bindService is called and keeps onStart from
	 * binding twice before the connection callback arrives, while the bound flag is set in
	 * onServiceConnected and decides whether onStop unbinds.
	 */
	private boolean audioServiceBound = false;
	private boolean audioServiceBindPending = false;
	private boolean cacheServiceBound, cacheServiceBindPending;
	/**
	 * Gates for the ringtone, notification and alarm context actions; onContextItemSelected
	 * ignores those groups while a flag is false.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private static boolean downloadOptionsEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareMenu = true;
	private boolean timeTextVisible = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; the track info paths use it to touch dialogs.
	 */
	private final Handler handler = new Handler();
	private int toolbarColor;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog; onPrepareDialog fills it
	 * and onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;

	/**
	 * Fields shown by the track info dialog. showTrackInfo or a loader callback sets them,
	 * onPrepareDialog displays them, and they are saved and restored with the instance state; an
	 * empty or null field hides its section.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;

	/*Item whose info is being loaded; kept in the saved instance state while the info dialog
	is being prepared.*/
	AudioItem trackInfoItem;
	/**
	 * Vertical scroll of the info dialog's description: captured on save, reapplied after layout
	 * in onPrepareDialog, and reset to 0 by showTrackInfo for each new track.
	 */
	int trackInfoScrollY;

	/*The running track info loading task, or null.*/
	TrackInfoTask trackInfoTask;

	/**
	 * Live stream URL whose info lookup failed; onPrepareDialog does not fetch that URL again.
	 * volatile makes a write from any thread visible to the main thread.
	 */
	volatile String lastFailedUrl;

	/**
	 * True when the playlist comes through the PlaylistManager (load or expand) instead of being
	 * built at once from resources; it drives the refresh action, saving in onStop and reloading
	 * in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Request to start track 0 once ready; onCreate clears it, and the playback paths consume it
	 * together with autoPlayTrack.
	 */
	private boolean autoPlayFirst;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh menu item while the options menu shows it, else null; refreshSpinning records a
	 * start request made while no item exists, so onCreateOptionsMenu can apply it later.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshSpinning;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it only for a
	 * PlaylistManager-backed playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * True from showTrackInfo until the info dialog is confirmed or cancelled; restored on
	 * recreation, where it selects a zero max age for the reload.
	 */
	boolean showingTrackInfo;

	/*Index of the track to play once the audio service and the playlist are ready, or -1.*/
	private int autoPlayTrack = -1;

	private SeekBar seekBar;
	private TextView timeCurrentView;
	private int initialRotation = -1;

	/**
	 * Builds an explicit AudioService PLAY intent carrying the track index, player type 2, the
	 * playlist id when a playlist is given, the PlaylistManager action prefix and a non-empty
	 * title. It also nests a PendingIntent for a PlaylistManager load of PLAYLIST_FILENAME. A new
	 * request code from RequestCodes.next() keeps that PendingIntent from matching an earlier one
	 * with an equal intent, which Android would return with its old extras under flag 0.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int itemIndex,
										  String title) {
		Intent playIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY");
		playIntent.setClass(context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", itemIndex);
		playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
		if (playlist != null)
			playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_ID", playlist.id);
		playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1606852209_687c6d278b_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty())
			playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TITLE", title);
		Intent loadIntent = Podcast_1606852209_687c6d278b_PlaylistManager.createLoadIntent(context,
				PLAYLIST_FILENAME);
		PendingIntent loadPending = PendingIntent.getService(context,
				RequestCodes.next(),
				loadIntent, 0);
		playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYLIST_LOAD_INTENT", loadPending);
		return playIntent;
	}

	/**
	 * Wraps the play intent in a service PendingIntent; the download-and-play action calls it with
	 * a new request code, so separate requests get separate PendingIntents.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int itemIndex,
												String title, int requestCode) {
		Intent playIntent = buildPlayIntent(context, playlist, itemIndex, title);
		return PendingIntent.getService(context, requestCode,
				playIntent, 0);
	}

	/**
	 * Builds the share text for one item: the title, then the non-empty parts among album, artist
	 * and formatted publication date in parentheses, then the item URI, all wrapped in the
	 * listening_to string. For title "Intro", artist "Ann", no album or date and URI "intro.mp3"
	 * the label is "Intro (Ann) intro.mp3". With no title the label is the bare URI, and with
	 * neither it is empty.
	 */
	private String formatTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String pubDate = item.date;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasPub = pubDate != null && pubDate.length() > 0;
				// Parentheses appear only when at least one of the three parts exists; parts are
				// joined by ", ", and a date is parsed with DateParser and then formatted as an
				// abbreviated date in the context's locale.
				if (hasAlbum || hasArtist || hasPub) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist)
							title += ", " + artist;
						if (hasPub) {
							Date date = DateParser.parse(pubDate);
							title += ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						if (hasArtist) {
							title += artist;
							if (hasPub) {
								Date date = DateParser.parse(pubDate);
								title += ", " + DateUtils.formatDateTime(this, date.getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						} else if (hasPub) {
							Date date = DateParser.parse(pubDate);
							title += DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					title += ")";
				}
				// The title is non-empty on this path, so a single space always separates the
				// label from the URI.
				if (title.length() > 0)
					title += " ";
				label = title += item.uri;
			} else {
				String track = item.uri;
				if (track != null && track.length() > 0)
					label = item.uri;
			}
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Runs a ringtone, notification or alarm assignment once external storage may be written. The
	 * request is first parked in pendingRequestCode and pendingItemPosition so the dialog callback
	 * and onRequestPermissionsResult know what to finish. Without the permission it either shows a
	 * rationale dialog whose OK button makes the system request, or requests at once; with it, it
	 * dispatches on the code now and clears the parked pair. An unknown code does nothing.
	 */
	private void applyRingtoneWithPermission(int requestCode, final int itemPosition) {
		pendingRequestCode = requestCode;
		pendingItemPosition = itemPosition;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user; the permission is requested
				// once the user accepts it.
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// OK and Cancel share this listener, so the button id decides: OK
								// asks the system using the parked code, and any other button
								// drops the parked action.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE: // YES button
										ActivityCompat.requestPermissions(
												Podcast_1606852209_687c6d278b.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE: // NO button
										pendingRequestCode = -1;
										pendingItemPosition = -1;
										break;
									default:
										pendingRequestCode = -1;
										pendingItemPosition = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingRequestCode = -1;
								pendingItemPosition = -1;
							}
						});
			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			switch (requestCode) {
				case RINGTONE_REQUEST_CODE:
					setItemAsSound(itemPosition, RingtoneManager.TYPE_RINGTONE);
					break;
				case NOTIFICATION_REQUEST_CODE:
					setItemAsSound(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case ALARM_REQUEST_CODE:
					setItemAsSound(itemPosition, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRequestCode = -1;
			pendingItemPosition = -1;
		}
	}

	/**
	 * Asks the PlaylistManager service to load this screen's playlist file, passing maxAge in
	 * milliseconds as the maximum-age extra. The outcome arrives at PlaylistManagerReceiver as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to an expand from resources.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent(
				"com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.action.LOAD",
				null, this, Podcast_1606852209_687c6d278b_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		loadIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(loadIntent);
	}

	/**
	 * Turns a loaded item, plus optional stream statistics, into the info dialog. It first clears
	 * the running task and item, so saved state no longer records a pending lookup, then posts the
	 * UI work to the main-thread handler: remove the progress dialog, fill the track fields and
	 * show the info dialog, whose onPrepareDialog reads those fields. Artist, album and year are
	 * always cleared here, so this path shows only title, stream details and description.
	 */
	void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(TRACK_INFO_TASK_DIALOG);
					String shoutcast;
					// Null, or the instance ShoutcastInfo.empty() returns (compared by reference),
					// means no statistics: the title stays plain and the statistics section is
					// hidden. Otherwise the server title goes two line breaks below the item
					// title, and five lines report status, current and unique listeners, peak,
					// maximum and bitrate.
					if (info == null || info == ShoutcastInfo.empty()) {
						trackTitle = item.title;
						shoutcast = "";
					} else {
						String lineSep = System.getProperty("line.separator");
						trackTitle = info.getServerTitle().length() > 0 ?
								item.title + lineSep + lineSep + info.getServerTitle() : item.title;
						// A non-zero status selects the online wording; zero selects offline.
						String format = getString(info.status != 0 ? R.string.metadata_status_online :
								R.string.metadata_status_offline);
						shoutcast = format + lineSep +
								getString(R.string.metadata_current_listeners,
										info.currentListeners, info.uniqueListeners) + lineSep +
								getString(R.string.metadata_peak_listeners,
										info.peakListeners) + lineSep +
								getString(R.string.metadata_max_listeners,
										info.maxListeners) + lineSep +
								getString(R.string.metadata_bitrate, info.bitrate);
					}
					trackShoutcast = shoutcast;
					trackArtist = "";
					trackAlbum = "";
					trackYear = "";
					trackDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					isNotFailedUrl(item.uri);
				}
			});
		}
	}

	/**
	 * Applies a repeat mode wherever it is kept: the service when bound, the in-memory playlist,
	 * and the REPEAT_MODE entry of a shared preferences file, written with commit so it reaches
	 * storage before the toast. A null or empty message shows no toast, which is how the
	 * options-menu variants stay silent.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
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
		showToast(message);
	}

	/**
	 * Changes shuffle on the in-memory playlist only; nothing is stored or pushed to the service
	 * here.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		showToast(message);
	}

	/**
	 * Reuses one Toast, so quick mode changes replace the visible text instead of queuing new
	 * toasts; null or empty messages are ignored.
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

	/**
	 * Two-button confirmation dialog. The same listener gets both buttons, so callers switch on
	 * the button id, and back-button or outside-tap cancellation goes to cancelListener.
	 */
	private void showPermissionDialog(String message,
									  DialogInterface.OnClickListener listener,
									  DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener);
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * True only for a non-null URL that differs from the one that last failed; a null
	 * lastFailedUrl never equals a non-null URL.
	 */
	private boolean isNotFailedUrl(String url) {
		return url != null && !url.equals(lastFailedUrl);
	}

	/**
	 * Used when the app may not modify system settings: it parks the action like
	 * applyRingtoneWithPermission, then on OK opens the system write-settings screen for this
	 * package. onActivityResult, keyed by SETTINGS_REQUEST_CODE, resumes the parked action if the
	 * permission was granted there.
	 */
	private void requestWriteSettingsPermission(int requestCode, final int itemPosition) {
		pendingRequestCode = requestCode;
		pendingItemPosition = itemPosition;
		String message = getString(R.string.write_settings_permission_request);
		showPermissionDialog(message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
								startActivityForResult(intent, SETTINGS_REQUEST_CODE);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestCode = -1;
								pendingItemPosition = -1;
								break;
							default:
								pendingRequestCode = -1;
								pendingItemPosition = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						pendingRequestCode = -1;
						pendingItemPosition = -1;
					}
				});
	}

	/**
	 * Hands a freshly loaded or expanded playlist to the audio service without losing the
	 * service's place. Callers assign the playlist field before calling, so the instance check
	 * asks whether the service already holds this very object. If the service holds another object
	 * for a different playlist, nothing is set; for the same playlist the current track is carried
	 * over. The service's playback state is copied whenever it has a playlist, and with no service
	 * playlist the new one is set directly.
	 */
	private void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keep the track the service is playing selected in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is used only while it still points at the service's
					// current item; otherwise that item is looked up in the new list by equality,
					// then by URI. Example: the service's index is -1 but its current item sits at
					// position 5 of the new list, so index becomes 5. An item found by neither
					// lookup leaves -1, which isValidIndex rejects.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			// Player type 2 is also the value this screen puts in its PLAYER_TYPE extras.
			audioService.playerType = 2;
		}
	}

	/**
	 * Shows a status or error line in the track title view and remembers it for instance state;
	 * the view is looked up lazily because onStop and playTrack drop the cached reference.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Starts one track: marks it current in the playlist, takes the item from the adapter, gives
	 * the service this playlist and sends a PLAY intent with the index. When the cache service
	 * reports a saved position of 0 or more for the URI, it is sent as SEEK_TO so playback resumes
	 * there. If the service is not bound yet, binding with the same intent brings
	 * onServiceConnected afterwards. Nothing is sent while the service reference is null.
	 */
	private void playTrack(int itemIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(itemIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(itemIndex);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
			Intent playIntent = new Intent(audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", itemIndex);
			if (cacheService != null) {
				int progress = cacheService.getProgress(item.uri);
				if (progress >= 0) {
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
				}
			}
			startService(playIntent);
			trackTitleView = null;
			if (!audioServiceBound) {
				audioServiceBindPending = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Asks SetRingtoneService to install a playlist item as ringtone, notification or alarm sound,
	 * passing the item, the playlist's folder and the type. It refuses with a toast when external
	 * storage is not mounted, there is no playlist, the index is invalid or holds no item, the
	 * item is a live stream, or a ringtone is asked for on a device without a phone radio;
	 * notification and alarm sounds don't need the radio.
	 */
	private void setItemAsSound(int itemIndex, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemIndex)) {
					item = playlist.getItem(itemIndex);
				}
				if (item != null) {
					if (item.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						boolean hasPhoneRadio = hasPhoneRadio();
						if (hasPhoneRadio || type != RingtoneManager.TYPE_RINGTONE) {
							Intent setRingtoneIntent = new Intent(this,
									SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.AUDIO_FOLDER",
									playlist.folder);
							setRingtoneIntent.putExtra("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_TYPE", type);
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					String toastMessage = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
				}
			} else {
				String message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for messages; any other type throws
	 * IllegalArgumentException, and the callers here pass only those three.
	 */
	private String getSoundTypeName(int type) {

		int resId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

	/**
	 * Yields "podcast_event": the fixed name in lower case plus a suffix.
	 */
	private static String getEventName() {
		final String name = "Podcast";
		return name.toLowerCase() + "_event";
	}

	/**
	 * Opens the episode screen for a row: the playlist goes into the PlaylistManager's static
	 * current-playlist slot and the index into TRACK_INDEX, the same pairing the
	 * goto_current_track action uses. CLEAR_TOP brings back an existing episode screen in the task
	 * instead of stacking another, and the launch goes through AdManager. Negative positions are
	 * ignored.
	 */
	@Override
	public void onEpisodeClick(int position) {
		// Opens the episode detail activity for the clicked track
		if (position >= 0) {
			Intent trackDetailIntent = new Intent(this, Podcast_1606852209_687c6d278b_Episode.class);
			trackDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			trackDetailIntent.putExtra("TRACK_INDEX", position);
			Podcast_1606852209_687c6d278b_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.launch(this, new ActivityLaunchRequest(this,
					trackDetailIntent));
		}
	}

	/**
	 * Builds the per-track menu from the track's cache state and whether it is the service's
	 * current track. isCurrent needs the service to hold this playlist and isPlaying also needs
	 * this index to be current, so isPlaying implies a bound service. Cache-dependent entries
	 * appear only while the cache service is bound; Track info and, if enabled, Share are added
	 * for any valid index. Nothing is added for a missing playlist or an invalid index.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {

		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				boolean isCurrent = false;
				boolean isPlaying = false;
				isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
				if (isCurrent) {
					isPlaying = playlist.isCurrentIndex(trackIndex);
				}
				// Remote tracks not yet cached: download, cancel and stream follow the cache
				// state, and pause, stop and rewind follow live service state. Every other case
				// uses the else branch, which reads the playlist's recorded playback state and may
				// offer delete.
				if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
					if (downloadOptionsEnabled) {
						boolean couldDownload = false;
						String itemId = item.uri;
						if (cacheService != null) {
							CacheItem.CacheState state = cacheService.getStatus(itemId);
							// Download is offered unless the item is queued, downloading,
							// downloaded or playing; Download and play is also withheld while the
							// item streams.
							couldDownload = state != CacheItem.CacheState.QUEUED &&
									state != CacheItem.CacheState.DOWNLOADING &&
									state != CacheItem.CacheState.DOWNLOADED &&
									state != CacheItem.CacheState.PLAYING;
						}
						if (couldDownload) {
							if (cacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
								menu.add(DOWNLOAD_AND_PLAY_MENU_GROUP,
										trackIndex, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(DOWNLOAD_MENU_GROUP,
									trackIndex, 0, R.string.audio_context_menu_download);
						}
					}
					String itemId = item.uri;
					boolean downloading = false;
					if (cacheService != null) {
						downloading = cacheService.getStatus(itemId) ==
								CacheItem.CacheState.DOWNLOADING;
					}
					if (downloading) {
						menu.add(CANCEL_DOWNLOAD_MENU_GROUP,
								trackIndex, 0, R.string.audio_context_menu_cancel_download);
					}
					String uri = item.uri;
					boolean couldStream = false;
					if (cacheService != null) {
						CacheItem.CacheState state = cacheService.getStatus(uri);
						// Stream is offered unless the item is already streaming, downloading,
						// downloaded or playing.
						couldStream = state != CacheItem.CacheState.STREAMING &&
								state != CacheItem.CacheState.DOWNLOADING &&
								state != CacheItem.CacheState.DOWNLOADED &&
								state != CacheItem.CacheState.PLAYING;
					}
					if (couldStream) {
						menu.add(STREAM_MENU_GROUP,
								trackIndex, 0, R.string.audio_context_menu_stream);
					}
					if (isPlaying && audioService.isPlaying()) {
						menu.add(PAUSE_MENU_GROUP,
								trackIndex, 0, R.string.audio_context_menu_pause);
					}
					// Stop, and a rewind based on the live position, need the current track to be
					// playing or paused; otherwise rewind is offered when a saved resume position
					// above 0 exists.
					if (isPlaying && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(STOP_MENU_GROUP,
								trackIndex, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(REWIND_MENU_GROUP,
									trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						int progress = cacheService.getProgress(item.uri);
						if (progress > 0) {
							menu.add(REWIND_MENU_GROUP,
									trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					AudioService.PlaybackState playState = playlist.playbackState;
					// Play is hidden only when this very track is current and its recorded state
					// is Playing; pause covers Playing and Preparing, and stop covers any state
					// other than Stopped.
					if (!isPlaying || playState != AudioService.PlaybackState.Playing) {
						menu.add(PLAY_MENU_GROUP,
								trackIndex, 0, R.string.audio_context_menu_play);
					}
					if (isPlaying) {
						if (playState == AudioService.PlaybackState.Playing ||
								playState == AudioService.PlaybackState.Preparing) {
							menu.add(PAUSE_MENU_GROUP,
									trackIndex, 0, R.string.audio_context_menu_pause);
						}
						if (playState != AudioService.PlaybackState.Stopped) {
							menu.add(STOP_MENU_GROUP,
									trackIndex, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(REWIND_MENU_GROUP,
									trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						int progress = cacheService.getProgress(item.uri);
						if (progress > 0) {
							menu.add(REWIND_MENU_GROUP,
									trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete appears only when the cache holds a file for this URI.
					if (item != null && cacheService.isCached(item.uri)) {
						menu.add(DELETE_MENU_GROUP,
								trackIndex, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			menu.add(TRACK_INFO_MENU_GROUP, trackIndex, 0, R.string.track_info_dialog_title);
			if (shareEnabled) {
				menu.add(SHARE_MENU_GROUP,
						trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Takes over the service once bound. If the service has no tracks it gets this playlist; if it
	 * already plays the same playlist, the screen switches to the service's instance so rows show
	 * its current index and state; a different playlist in the service is left untouched. Then a
	 * new cache status pass starts, a pending auto-play runs (a given index wins over track 0),
	 * and the options menu is rebuilt so goto_current_track is checked again.
	 */
	private ServiceConnection audioServiceConnection =

			new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					// The binder carries a reference to the service object, and get() returns the
					// in-process service instance.
					audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
					audioServiceBound = true;
					if (playlist != null && audioService != null) {
						Playlist serviceList = audioService.getPlaylist();
						if (serviceList == null || serviceList.size() == 0) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
							audioService.setActive(true);

						} else {
							if (playlist.isSamePlaylist(serviceList)) {
								playlist = serviceList;
								audioService.playerType = 2;
								audioService.setActive(true);
								PlaylistAdapter adapter =
										(PlaylistAdapter) recyclerView.getAdapter();
								if (adapter != null) {
									adapter.setPlaylist(serviceList);
								}
							}
						}
						if (cacheStatusTask != null) cacheStatusTask.cancel(true);
						cacheStatusTask = new CacheStatusTask();
						if (cacheStatusTask != null) {
							cacheStatusTask.execute();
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

				// Only the bound flag is cleared; the service reference stays as it was.
				@Override
				public void onServiceDisconnected(ComponentName name) {
					audioServiceBound = false;
				}
			};

	/**
	 * Once bound, the cache service selects the default cache file and preloads this screen's
	 * file, the audio service is reactivated if it holds this playlist, the adapter gets the cache
	 * service as its snapshot source, and a new cache status pass starts. A disconnect withdraws
	 * the snapshot so rows stop reading cache state.
	 */
	private ServiceConnection cacheServiceConnection =

			new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
					cacheServiceBound = true;
					cacheService.selectFile(DEFAULT_CACHE_FILENAME);
					cacheService.preload(CACHE_FILENAME);
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							audioService.setActive(true);
						}
					}
					PlaylistAdapter adapter =
							(PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setCacheSnapshot(cacheService);
					}
					if (cacheStatusTask != null) cacheStatusTask.cancel(true);
					cacheStatusTask = new CacheStatusTask();
					if (cacheStatusTask != null) {
						cacheStatusTask.execute();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					cacheServiceBound = false;
					cacheListing = null;
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setCacheSnapshot(null);
					}
				}
			};

	/**
	 * Each tick applies timeTextVisible to the current-time label and then inverts the flag, so
	 * consecutive ticks alternate visible and invisible; nothing happens before the label has been
	 * found.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				int vis = timeTextVisible ? View.VISIBLE : View.INVISIBLE;
				timeCurrentView.setVisibility(vis);
				timeTextVisible = !timeTextVisible;
			}
		}
	});

	/**
	 * Copies the service position to the seek bar and time label, then reposts itself on the seek
	 * bar every 1000 ms while the service plays, so the loop ends by itself on pause or stop. A
	 * position of -1 means none and shows 0:00. It needs both the service and the seek bar, and
	 * onStop nulls the seek bar.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = 0;
					currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						if (timeCurrentView == null) {
							timeCurrentView = findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText(TimeFormatter.formatTime(currentPosition));
						}
					} else {
						seekBar.setProgress(currentPosition);
						if (timeCurrentView == null) {
							timeCurrentView = findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText("0:00");
						}
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Reacts to playback broadcasts only while the service plays this screen's playlist, so
	 * playback of another list never changes these rows. STATE_CHANGED redraws all rows,
	 * POSITION_CHANGED moves the seek bar and time label, and ERROR shows the message in the title
	 * view.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingPlaylist())
				return;
			if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
				String stateLabel =
						intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
				int playerValue =
						intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();

			} else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					if (timeCurrentView == null) {
						timeCurrentView = findViewById(R.id.time_current);
					}
					if (timeCurrentView != null) {
						timeCurrentView.setText(TimeFormatter.formatTime(position));
					}
				}

			} else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
				if (error != null) {
					setTrackTitle(error);
				}
			}
		}
	}

	/**
	 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts while the screen is started;
	 * onStart registers it and onStop removes it.
	 */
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
	 * Keeps the list in step with AudioCacheService: status changes redraw all rows, deleting a
	 * track of this playlist shows a toast, a LOADED broadcast for either of this screen's cache
	 * files reruns the status pass and redraws, and non-empty errors appear as toasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if (
				"com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action) ||
						"com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					int position = playlist.indexOfUri(uri);
					if (position != -1) {
						Toast.makeText(Podcast_1606852209_687c6d278b.this,
								R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
				if (filename != null &&
						(filename.equals(DEFAULT_CACHE_FILENAME) ||
								filename.equals(CACHE_FILENAME))) {
					if (cacheStatusTask != null) cacheStatusTask.cancel(true);
					cacheStatusTask = new CacheStatusTask();
					if (cacheStatusTask != null) {
						cacheStatusTask.execute();
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
				String error =
						intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					Toast.makeText(Podcast_1606852209_687c6d278b.this,
							error, Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Completes the asynchronous load and expand requests. Both success broadcasts take the
	 * playlist the manager left in its static slot, reset repeat to OFF, apply the shuffle mode,
	 * sync it with the service, rebind the adapter and rebuild the menu. A load also saves the
	 * playlist, while an expand was already sent with SAVE_AFTER_EXPANDING and stops the spinner.
	 * A failed load falls back to expanding from resources.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist field is replaced, so it compares the service's list
				// with the previous one. It is true only with a bound service whose playlist is
				// null or the same playlist, which also guarantees audioService is non-null in the
				// later block.
				boolean autoRestart = false;
				if (audioService != null) {
					Playlist currentList = audioService.getPlaylist();
					autoRestart =
							currentList == null || currentList.isSamePlaylist(playlist);
				}
				Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffle = getShuffleMode();
				Playlist requestedPlaylist =
						Podcast_1606852209_687c6d278b_PlaylistManager.getCurrentPlaylist();
				if (requestedPlaylist != null) {
					playlist = requestedPlaylist;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncPlaylistWithService(playlist);
					refreshAdapter();
					savePlaylist();
					if (autoRestart) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}

			} else if ("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				launchPlaylistExpand();

			} else if ("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean autoRestart = false;
				if (audioService != null) {
					Playlist currentList = audioService.getPlaylist();
					autoRestart =
							currentList == null || currentList.isSamePlaylist(playlist);
				}
				Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffle = getShuffleMode();
				Playlist requestedPlaylist =
						Podcast_1606852209_687c6d278b_PlaylistManager.getCurrentPlaylist();
				if (requestedPlaylist != null) {
					playlist = requestedPlaylist;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncPlaylistWithService(playlist);
					refreshAdapter();
					if (autoRestart) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				stopRefreshAnimation();

			} else if ("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusCode = intent.getStringExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.STATUS");
				if (statusCode != null) {
					// valueOf throws IllegalArgumentException for an unknown name; of the known
					// statuses only ERROR_EXPANDING is acted on, by stopping the refresh spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusCode);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Background pass that matches each playlist item's cache record against the files on storage
	 * and against what the audio service is doing, and reports whether anything changed. It copies
	 * the service and playlist fields into locals once, so later field changes don't affect a
	 * running pass, and it checks isCancelled between items because starters cancel it with
	 * interruption. onPostExecute redraws the list only after a pass that changed something and
	 * was not cancelled.
	 */
	final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void[] params) {
			final AudioCacheService cacheService = Podcast_1606852209_687c6d278b.this.cacheService;
			final AudioService audioService = Podcast_1606852209_687c6d278b.this.audioService;
			final Playlist playlist = Podcast_1606852209_687c6d278b.this.playlist;
			boolean changed = false;
			if (playlist != null && cacheService != null) {
				boolean cacheAllowed = StorageUtils.isStorageAvailable();
				boolean downloadAllowed = StorageUtils.isAutoDownloadEnabled();
				// The current item is the service's own only when the service plays this playlist;
				// otherwise AudioItem.empty() is used. In that case isItemCurrent decides nothing,
				// because each use of it also requires isCurrent.
				boolean isCurrent;
				AudioItem current;
				if (audioService != null) {
					isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					current = isCurrent ? audioService.getCurrentItem() :
							AudioItem.empty();
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String itemId = item.uri;
							boolean isItemCurrent = item.isSameAs(current);
							if (cacheService.containsItem(itemId)) {
								CacheItem cacheItem =
										cacheService.getItem(itemId);
								// A persistent record keeps its flag only while storage is
								// available and its named file exists. A downloaded but
								// non-persistent record becomes persistent when its file exists
								// and goes back to NONE when it doesn't; either outcome counts as
								// a change.
								if (cacheItem.persistent) {
									boolean exists = cacheAllowed && cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											(new File(cacheService.
													getFilePath(cacheItem.fileName))).exists();
									if (!exists) {
										cacheService.setPersistent(itemId, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean exists = cacheAllowed && cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											(new File(cacheService.
													getFilePath(cacheItem.fileName))).exists();
									if (exists) {
										cacheService.setPersistent(itemId, true);
									} else {
										cacheService.setStatus(itemId, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued remote, non-live items start downloading when
								// auto-download is on; a PLAYING or STREAMING mark on an item the
								// service is not currently on becomes STOPPED.
								if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
									if (item.isRemote() && !item.isLiveStream()) {
										cacheService.startDownload(item.uri, false);
									}
								} else if (state == CacheItem.CacheState.PLAYING ||
										state == CacheItem.CacheState.STREAMING) {
									if (!isCurrent || !isItemCurrent) {
										cacheService.setStatus(itemId, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							// Last, the service's current item gets STREAMING or PLAYING while the
							// service plays and PAUSED while it is paused; a stopped service
							// leaves the record as set above.
							if (isCurrent) {
								if (isItemCurrent) {
									if (audioService.isPlaying()) {
										if (audioService.isStreaming()) {
											cacheService.setStatus(itemId,
													CacheItem.CacheState.STREAMING);
										} else {
											cacheService.setStatus(itemId,
													CacheItem.CacheState.PLAYING);
										}
										changed = true;
									} else if (audioService.isPaused()) {
										cacheService.setStatus(itemId,
												CacheItem.CacheState.PAUSED);
										changed = true;
									}
								}
							}
						}
					}
				} else {
					// Without a bound audio service only the file-existence checks run; playback
					// marks are left alone.
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String itemId = item.uri;
							if (cacheService.containsItem(itemId)) {
								CacheItem cacheItem = cacheService.getItem(itemId);
								if (cacheItem.persistent) {
									boolean exists = cacheAllowed && cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											(new File(cacheService.
													getFilePath(cacheItem.fileName))).exists();
									if (!exists) {
										cacheService.setPersistent(itemId, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean exists = cacheAllowed && cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											(new File(cacheService.
													getFilePath(cacheItem.fileName))).exists();
									if (exists) {
										cacheService.setPersistent(itemId, true);
									} else {
										cacheService.setStatus(itemId, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
							}
						}
					}
				}
			}
			return changed;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled() && result && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Title and type names reported to analytics.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606852209_687c6d278b_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Delegates to the shared static ParentChecker with the "material" argument.
	 */
	@Override
	protected boolean isParentReachable() {
		return themeHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Supplies the base class with the class names in the activity_000_classes resource array.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * -1 is treated as no colour; any other value replaces toolbarColor.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int textColor) {
		if (color != -1)
			toolbarColor = color;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * True when the service is bound and holds the same playlist as this screen; previous, next
	 * and the playback receiver branch on it.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Before API 23 apps need no runtime grant to write system settings, so only newer devices are
	 * checked with Settings.System.canWrite.
	 */
	private boolean canWriteSettings() {
		boolean canWrite;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		} else {
			canWrite = true;
		}
		return canWrite;
	}

	/**
	 * A missing TelephonyManager counts as having a radio, so only a device reporting
	 * PHONE_TYPE_NONE is refused a ringtone assignment.
	 */
	private boolean hasPhoneRadio() {
			TelephonyManager manager =
					(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			return manager == null ||
					manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * True only in the MEDIA_MOUNTED state; read-only or absent storage counts as unavailable.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Shows refresh progress by expanding the refresh item's action view. Before the menu exists
	 * it records the request in refreshSpinning, which onCreateOptionsMenu replays and
	 * onSaveInstanceState keeps across recreation.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	/**
	 * Collapses the action view when the item exists and always clears the pending flag, so a
	 * later menu rebuild doesn't restart the spinner.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}

	/**
	 * Publishes the playlist through the manager's static slot before asking the manager to save
	 * it, because the save intent itself carries only the file name.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.action.SAVE",
				null, this, Podcast_1606852209_687c6d278b_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		Podcast_1606852209_687c6d278b_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Rebuilds the playlist from the four track resource arrays through the manager: a playlist
	 * built from this screen's id, manual source, shuffle from getShuffleMode, repeat OFF and the
	 * episode screen as detail activity goes into the manager's static slot, then the manager is
	 * asked to expand it and save the result. The spinner runs until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status arrives, or until onStop stops it.
	 */
	private void launchPlaylistExpand() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1606852209_687c6d278b_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Podcast_1606852209_687c6d278b/podcast_playlist_40";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b_Episode";
		Playlist requestedPlaylist = builder.build();
		Podcast_1606852209_687c6d278b_PlaylistManager.setCurrentPlaylist(requestedPlaylist);
		expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1606852209_687c6d278b_track_files);
		expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1606852209_687c6d278b_track_titles);
		expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1606852209_687c6d278b_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1606852209_687c6d278b_track_types);
		expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		expandIntent.putExtra("com.mivorio.dev22397.app142264.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(expandIntent);
		startRefreshAnimation();
	}

	/**
	 * Shows the current playlist: the first call creates the adapter with this activity as its
	 * three listeners and the podcast row layout, later calls swap the playlist and cache source
	 * into the existing one. It then restores the saved scroll position and runs a pending
	 * auto-play, which starts only if the service is stopped, or paused on a different playlist,
	 * so an ongoing session on this list is not restarted. The auto-play request is used up either
	 * way. With no RecyclerView it returns before all of this.
	 */
	private void refreshAdapter() {
		if (recyclerView != null) {
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
						playlist, cacheService,
						R.layout.podcast_list_row_podcast_1606852209_687c6d278b));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null) {
						adapter.setCacheSnapshot(cacheService);
					}
				}
			}
		} else
			return;
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isAlreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isAlreadyPlaying)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayFirst = false;
			} else if (autoPlayFirst) {
				boolean isAlreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isAlreadyPlaying)) {
					playTrack(0);
				}
				autoPlayFirst = false;
			}
		}
	}

	/**
	 * Scrolls to the first fully visible row that saveListState stored in this activity's private
	 * preferences, or to the top when none was stored.
	 */
	private void restoreListPosition() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			int lastIndex = settings.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(lastIndex);
			}
		}
	}

	/**
	 * Records the first completely visible row (0 when no row is fully visible), plus the
	 * playlist's playback state name and current index, in this activity's private preferences;
	 * commit writes synchronously. Runs on pause and before a refresh.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleIndex == RecyclerView.NO_POSITION) {
				firstVisibleIndex = 0;
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisibleIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffle = audioService.getShuffleMode();
			} else {
				shuffle = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffle;
	}

	/**
	 * Runs before each showDialog display. For the info dialog it copies the stored fields into
	 * the inflated view. For the progress dialog it starts the loader that matches the item's kind
	 * and keeps it in trackInfoTask so a cancel can stop it; loaders report back through listener
	 * objects given this activity and the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case TRACK_INFO_DIALOG:
				// Each optional section has a heading, a divider line and a text view that are
				// shown together when the field is non-empty and all set GONE otherwise; the title
				// instead falls back to track_has_no_title.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						String title = trackTitle != null && trackTitle.length() > 0 ?
								trackTitle : getString(R.string.track_has_no_title);
						titleText.setText(title);
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = trackInfoView.findViewById(R.id.artist_text);
					if (trackArtist != null && trackArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = trackInfoView.findViewById(R.id.album_text);
					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = trackInfoView.findViewById(R.id.year_text);
					if (trackYear != null && trackYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText =
							trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading =
							trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText =
							trackInfoView.findViewById(R.id.description_text);
					if (trackDescription != null && trackDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the new text is laid out;
							// ScrollView clamps scrollTo to its content, so scrolling earlier
							// could stop short.
							final ScrollView scrollView =
									trackInfoView.findViewById(R.id.scrollview);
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
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;
			case TRACK_INFO_TASK_DIALOG:
				// trackInfoItem comes from the Track info menu action or from saved state; without
				// it an error runnable is posted instead of a loader.
				if (trackInfoItem != null) {
					final AudioItem item = trackInfoItem;
					if (item.isLiveStream()) { //live stream
						// A live stream whose URI equals lastFailedUrl is not fetched again; the
						// dialog opens with empty stream info instead.
						if (isNotFailedUrl(item.uri)) {
							trackInfoItem = item;
							LiveStreamInfoTask.ShoutcastInfoListener loadListener =
									new Podcast_1606852209_687c6d278b_ShoutcastInfoListener(this, item);
							LiveStreamInfoTask liveTask = new LiveStreamInfoTask(loadListener);
							trackInfoTask = liveTask;
							liveTask.execute(new String[]{item.uri});
						} else {
							showTrackInfo(item, ShoutcastInfo.empty());
						}
					} else {
						trackInfoItem = item;
						TrackInfoCallback loadListener =
								new Podcast_1606852209_687c6d278b_TrackInfoCallback(this, item);
						if (item.isAsset()) { //asset
							// Asset tracks are read through their file descriptor.
							AssetInfoTask assetTask = new AssetInfoTask(loadListener);
							trackInfoTask = assetTask;
							try {
								String uri = item.uri;
								// Asset paths are relative to the playlist's folder when it has
								// one: folder "podcasts" and URI "ep1.mp3" open
								// "podcasts/ep1.mp3", while a null or empty folder uses the URI as
								// it is.
								String folder = playlist != null ? playlist.folder : null;
								String assetPath = folder == null || "".equals(folder) ? uri :
										folder + "/" + uri;
								AssetFileDescriptor afd = getAssets().openFd(assetPath);
								assetTask.execute(new AssetFileDescriptor[]{afd});
							} catch (IOException e) {
								// When the asset can't be opened, the pending task and item are
								// cleared and an empty-info runnable is posted to the handler
								// instead.
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Podcast_1606852209_687c6d278b_EmptyTrackInfoRunnable(this, item));
								}
							}
						} else { //online stream
							StreamInfoTask streamTask = new StreamInfoTask(loadListener);
							trackInfoTask = streamTask;
							streamTask.execute(new String[]{item.uri});
						}
					}
				} else {
					if (handler != null) {
						handler.post(new Podcast_1606852209_687c6d278b_TrackInfoErrorRunnable(this));
					}
				}
				break;
		}
	}

	/**
	 * Saves what is needed to rebuild the track info flow and the refresh UI after recreation: the
	 * item whose info is still loading, the failed stream URL, the dialog fields and flag, the
	 * description's scroll position, the spinner and refresh flags, expandability and the status
	 * line. onCreate reads the same keys back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_PARCELABLE, trackInfoItem);
		}
		outState.putString(KEY_LAST_FAILED_URL, lastFailedUrl);
		outState.putBoolean(SHOWING_TRACK_INFO_OUTSTATE, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// Taken from the view at save time, since scrolling the dialog does not update the
				// field itself.
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_OUTSTATE, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_OUTSTATE, trackTitle);
		outState.putString(TRACK_INFO_ALBUM_OUTSTATE, trackAlbum);
		outState.putString(TRACK_INFO_ARTIST_OUTSTATE, trackArtist);
		outState.putString(TRACK_INFO_YEAR_OUTSTATE, trackYear);
		outState.putString(TRACK_INFO_SHOUTCAST_OUTSTATE, trackShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_OUTSTATE, trackDescription);
		outState.putBoolean(START_PROGRESS_OUTSTATE, refreshSpinning);
		outState.putBoolean(NEED_INVALIDATE_OUTSTATE, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_OUTSTATE, playlistExpandable);
		outState.putString(STATUS_TEXT_OUTSTATE, statusText);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Creates each managed dialog. The info dialog keeps its inflated layout in trackInfoView for
	 * onPrepareDialog, and OK and cancel both end showingTrackInfo. The progress dialog's cancel
	 * stops the running loader and removes the dialog, so the next request builds and prepares a
	 * new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case TRACK_INFO_DIALOG:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								showingTrackInfo = false;
							}
						});
				dialog = builder.create();
				break;
			case TRACK_INFO_TASK_DIALOG:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(TRACK_INFO_TASK_DIALOG);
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

	/**
	 * Cancels a running info loader and drops the service reference before the base class tears
	 * down; unbinding already happened in onStop.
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
	 * Return from the system write-settings screen. If writing is now allowed and an action is
	 * still parked, it runs through applyRingtoneWithPermission, which may still ask for the
	 * storage permission; otherwise the parked action is discarded. Every request code then also
	 * goes to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SETTINGS_REQUEST_CODE) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingItemPosition != -1) {
					applyRingtoneWithPermission(pendingRequestCode, pendingItemPosition);
				}
			} else {
				pendingRequestCode = -1;
				pendingItemPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Transport buttons. Play does nothing without a bound service; otherwise it gives the service
	 * this playlist and starts the playlist's current index, or 0 without a playlist. Pause and
	 * stop go to the service whichever playlist it holds. Previous and next go through the service
	 * only while it plays this playlist; otherwise they just move the local selection and redraw.
	 * Shuffle toggles between sequential and shuffle, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS
	 * and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent playIntent = new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					int trackToPlay = 0;
					if (playlist != null) {
						trackToPlay = playlist.getCurrentIndex();
					}
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackToPlay);
					playIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
					startService(playIntent);
				} else {
					return;
				}
				String eventname = getEventName();
				getActivityTitleForAnalytics();
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent =
							new Intent(audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						String message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						String message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				String message = null;
				Playlist.ShuffleMode shuffle = playlist != null && playlist.shuffleMode != null ?
						playlist.shuffleMode : getShuffleMode();
				if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffle = Playlist.ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffle = Playlist.ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(shuffle, message);
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeat = playlist != null && playlist.repeatMode != null ?
						playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeat) {
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Dispatches a context action on its group id, with the track index taken from the item id set
	 * in onCreateTrackContextMenu. Each recognised group returns true even when a guard skips the
	 * action; unknown groups and id -1 go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int index =
				item.getItemId();
		Intent intent = null;
		if (index != -1) {
			int groupId = item.getGroupId();
			switch (groupId) {
				case TRACK_INFO_MENU_GROUP:
					if (playlist != null) {
						// The item must be set before showDialog, because onPrepareDialog reads it
						// to choose and start the loader.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							showDialog(TRACK_INFO_TASK_DIALOG);
						}
					}
					break;
				case RINGTONE_MENU_GROUP:
					// Each sound action first needs the write-settings grant and then the storage
					// grant; both routes park the code and index until the answer arrives.
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							applyRingtoneWithPermission(RINGTONE_REQUEST_CODE, index);
						} else {
							requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, index);
						}
					}
					break;
				case NOTIFICATION_MENU_GROUP:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							applyRingtoneWithPermission(NOTIFICATION_REQUEST_CODE, index);
						} else {
							requestWriteSettingsPermission(NOTIFICATION_REQUEST_CODE, index);
						}
					}
					break;
				case ALARM_MENU_GROUP:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							applyRingtoneWithPermission(ALARM_REQUEST_CODE, index);
						} else {
							requestWriteSettingsPermission(ALARM_REQUEST_CODE, index);
						}
					}
					break;
				case SHARE_MENU_GROUP:
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								// An empty label falls back to the app title in the listening_to
								// wording.
								String message = formatTrackLabel(audioItem);
								if (message.length() == 0) {
									message = getString(R.string.listening_to,
											ThemeHelper.getTitle(this, titleId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								String toastMessage =
										getString(R.string.error_could_not_get_selected_item);
								Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
							}
						} else {
							String message = getString(R.string.error_no_playlist);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case DOWNLOAD_AND_PLAY_MENU_GROUP:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
							// A new request code gives each download-and-play request its own
							// PendingIntent. With the cache service bound it is passed directly;
							// otherwise the same request goes out as a DOWNLOAD intent with
							// AUTOPLAY true and the PendingIntent as AUTOPLAY_INTENT, which also
							// starts the service.
							int code = RequestCodes.next();
							PendingIntent playPending = buildPlayPendingIntent(this,
									playlist, index, audioItem.title, code);
							if (playPending != null) {
								if (cacheService != null) {
									cacheService.startDownload(audioItem.uri,
											false, true, playPending);
								} else {
									Intent downloadIntent =
											new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD");
									downloadIntent.setClass(getApplicationContext(),
											AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
											audioItem.uri);
									downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY",
											true);
									downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT",
											playPending);
									startService(downloadIntent);
								}
								getEventName();
								getActivityTitleForAnalytics();
							} else {
								String toastMessage = getString(
										R.string.error_unable_to_start_audio_service);
								Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case DOWNLOAD_MENU_GROUP:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream()) {
							if (cacheService != null) {
								// Plain download: the same two routes as download-and-play, but
								// without autoplay.
								cacheService.startDownload(audioItem.uri, false);
							} else {
								Intent downloadIntent =
										new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD");
								downloadIntent.setClass(getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
										audioItem.uri);
								downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY",
										false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case CANCEL_DOWNLOAD_MENU_GROUP:
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				case DELETE_MENU_GROUP:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (cacheService != null) {
								// Deleting works with or without a binding; unbound, a DELETE
								// intent carries the URI to the service.
								cacheService.deleteCache(audioItem.uri);
							} else {
								Intent deleteIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE");
								deleteIntent.setClass(getApplicationContext(),
										AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI",
										audioItem.uri);
								startService(deleteIntent);
							}
						}
					}
					break;
				// Stream and play both go through playTrack, which resumes from any saved cache
				// position.
				case STREAM_MENU_GROUP:
				case PLAY_MENU_GROUP:
					playTrack(index);
					String eventname = getEventName();
					getActivityTitleForAnalytics();
					break;
				case PAUSE_MENU_GROUP:
					if (audioService != null) {
						boolean currentIsPlaylist = false;
						if (playlist != null) {
							if (audioService != null) {
								currentIsPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
							}
							if (currentIsPlaylist) {
								// Pause and stop act only when the service holds this playlist and
								// the chosen row is its current track; other rows are ignored.
								if (playlist.isCurrentIndex(index)) {
									audioService.playerType = 2;
									audioService.setActive(true);
									Intent stopIntent =
											new Intent(audioService.getPauseAction(),
													null,
													this,
													audioService.getClass());
									startService(stopIntent);
								}
							}
						}
					}
					break;
				case STOP_MENU_GROUP:
					if (audioService != null) {
						boolean currentIsPlaylist = false;
						if (playlist != null) {
							if (audioService != null) {
								currentIsPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
							}
							if (currentIsPlaylist) {
								if (playlist.isCurrentIndex(index)) {
									audioService.playerType = 2;
									audioService.setActive(true);
									Intent stopIntent =
											new Intent(audioService.getStopAction(),
													null,
													this,
													audioService.getClass());
									startService(stopIntent);
								}
							}
						}
					}
					break;
				// For the service's current track, rewind seeks to 0 and clears the saved
				// position; for any other track only the saved position is reset, and only while
				// the cache service is bound. The list is redrawn only when something was reset.
				case REWIND_MENU_GROUP:
					if (audioService != null && playlist != null) {
						boolean currentIsPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (currentIsPlaylist && playlist.isCurrentIndex(index)) {
							audioService.playerType = 2;
							audioService.setActive(true);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(index), 0);
							}
							handled = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
							handled = true;
						}
						if (handled) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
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
	 * Inflates the list menu, pins Share to the action bar with its icon when enabled, and keeps
	 * Refresh only for a PlaylistManager-backed playlist. Holding the refresh item in
	 * refreshMenuItem lets the spinner methods reach it, and a spin requested earlier starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (showShareMenu) {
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
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				handled = true;
				break;
			// Share prefers the service's now-playing text, unless it equals the no_track text,
			// followed by the current item's URI; next the label of the playlist's current item;
			// and last the app title.
			case R.id.share:
				String shareMessage = "";
				if (audioService != null && audioService.hasTrack()) {
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null &&
							nowPlaying.length() > 0 &&
							!nowPlaying.equals(getString(R.string.no_track))) {
						shareMessage = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (shareMessage.length() > 0) {
							shareMessage += " ";
						}
						shareMessage += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem audioItem = playlist.getCurrentItem();
					shareMessage = formatTrackLabel(audioItem);
				}
				if (shareMessage.length() == 0) {
					shareMessage = getString(R.string.listening_to,
							ThemeHelper.getTitle(this, titleId));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so refreshAdapter can restore it once the
				// expanded playlist arrives.
				saveListState();
				launchPlaylistExpand();
				String eventname = getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			// The menu variants of the mode changes pass no message, so no toast appears, and they
			// need a loaded playlist.
			case R.id.shuffle_mode_off:
				Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
				if (playlist != null) {
					setShuffleMode(shuffle, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_on:
				shuffle = Playlist.ShuffleMode.SHUFFLE;
				if (playlist != null) {
					setShuffleMode(shuffle, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
					setRepeatMode(mode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(mode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(mode, null);
					handled = true;
				}
				break;
			// Opens the episode screen for the current track only when the service holds this
			// playlist and it has a current index; otherwise a toast says there is none.
			// onPrepareOptionsMenu hides the item under the same condition.
			case R.id.goto_current_track:
				boolean isPlaylist = false;
				int trackIndex = -1;
				if (playlist != null && audioService != null) {
					isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					trackIndex = playlist.getCurrentIndex();
				}
				if (isPlaylist && trackIndex != -1) {
					intent = new Intent(this, Podcast_1606852209_687c6d278b_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					Podcast_1606852209_687c6d278b_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					String message = getString(R.string.no_current_track);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
		}
		if (handled)
			return true;
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean isPlaylist = false;
			int trackIndex = -1;
			if (playlist != null && audioService != null) {
				isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				trackIndex = playlist.getCurrentIndex();
			}
			boolean visible = isPlaylist && trackIndex != -1;
			item.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Finishes a parked sound action after the storage permission dialog. The index comes from
	 * pendingItemPosition, stored when the request was made; the action runs only when the first
	 * result is a grant, and the parked pair is cleared whatever the answer, including for codes
	 * passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		switch (requestCode) {
			case RINGTONE_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setItemAsSound(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setItemAsSound(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setItemAsSound(pendingItemPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;

		}
		pendingRequestCode = -1;
		pendingItemPosition = -1;
	}

	/**
	 * Stores the list position each time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * When the screen returns with a manager-backed playlist, the manager's last recorded status
	 * decides: an expanded playlist is expanded again, a saved one is loaded with a one-day
	 * maximum age, and other statuses trigger nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus playlistStatus =
					Podcast_1606852209_687c6d278b_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				launchPlaylistExpand();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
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
	 * Connects the screen to its services and broadcasts each time it becomes visible. The audio
	 * service is bound with BIND_AUTO_CREATE; the cache service is started before being bound so
	 * it keeps running after onStop unbinds, and BIND_IMPORTANT raises its priority. An already
	 * bound cache service only selects its files again. Each receiver is registered on the local
	 * broadcast manager only when its field is null, matching onStop, which unregisters and nulls
	 * all four.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioServiceBound && !audioServiceBindPending) {
			audioServiceBindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev22397.app142264.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBindPending) {
			cacheServiceBindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			int flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
			bindService(startIntent, cacheServiceConnection, flags);
		} else if (cacheServiceBound && cacheService != null) {
			cacheService.selectFile(DEFAULT_CACHE_FILENAME);
			cacheService.preload(CACHE_FILENAME);
		}
		if (cacheReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app142264.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev22397.app142264.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * Undoes onStart: a manager-backed playlist is saved unless the manager is already saving or
	 * expanding, the cache pass is cancelled, the audio service is unbound, the adapter loses its
	 * cache source before the cache service is asked to save and is unbound, and all four
	 * receivers are removed. View references are dropped so they are looked up again, and the
	 * spinner stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast_1606852209_687c6d278b_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
			cacheStatusTask = null;
		}
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBindPending = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCacheSnapshot(null);
		}
		// Called while cacheService is still set, before the unbind below clears it.
		AudioCacheService.requestSave(this, cacheService);
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBindPending = false;
			cacheService = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * Sets up the list and chooses how the playlist arrives. The local broadcast manager must
	 * exist before onStart registers receivers. Saved state restores the info dialog fields,
	 * status line and refresh flags. With the manager idle, a manager-backed playlist is requested
	 * through loadPlaylist, otherwise the playlist is built from the resource arrays at once and
	 * shown. With the manager busy, its pending broadcast completes the work and only the flags
	 * are derived here.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1606852209_687c6d278b_activity_title);

		recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}

		boolean wasShowingTrackInfo = false;

		if (state != null) {
			wasShowingTrackInfo =
					state.getBoolean(SHOWING_TRACK_INFO_OUTSTATE);
			showingTrackInfo = wasShowingTrackInfo;
			lastFailedUrl = state.getString(KEY_LAST_FAILED_URL);
			trackInfoItem = state.getParcelable(GETTING_TRACK_INFO_PARCELABLE);
			// A lookup that was still loading counts as showing track info, so the reload below
			// also uses a zero max age in that case.
			wasShowingTrackInfo = wasShowingTrackInfo || trackInfoItem != null;
			trackTitle = state.getString(TRACK_INFO_TITLE_OUTSTATE);
			trackAlbum = state.getString(TRACK_INFO_ALBUM_OUTSTATE);
			trackArtist = state.getString(TRACK_INFO_ARTIST_OUTSTATE);
			trackYear = state.getString(TRACK_INFO_YEAR_OUTSTATE);
			trackShoutcast = state.getString(TRACK_INFO_SHOUTCAST_OUTSTATE);
			trackDescription = state.getString(TRACK_INFO_DESCRIPTION_OUTSTATE);
			trackInfoScrollY = state.getInt(TRACK_INFO_SCROLL_OUTSTATE, 0);
			statusText = state.getString(STATUS_TEXT_OUTSTATE);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshSpinning = state.getBoolean(START_PROGRESS_OUTSTATE);
			needRefreshAction = state.getBoolean(NEED_INVALIDATE_OUTSTATE);
			playlistExpandable = state.getBoolean(PLAYLIST_IS_EXPANDABLE_OUTSTATE);
		}

		Intent intent = getIntent();
		if (intent != null) {
			// The extra defaults to -1 when absent, which means no auto-play.
			autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK_EXTRA, -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayFirst = false;
		if (!Podcast_1606852209_687c6d278b_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast_1606852209_687c6d278b_track_types, R.array.Podcast_1606852209_687c6d278b_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reload immediately when track info was being shown, otherwise accept a day-old playlist
				long maxAge = !showingTrackInfo && !wasShowingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L;
				loadPlaylist(maxAge);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Podcast_1606852209_687c6d278b/podcast_playlist_40";
				builder = builder.fromResources(this,
						R.array.Podcast_1606852209_687c6d278b_track_files,
						R.array.Podcast_1606852209_687c6d278b_track_titles,
						R.array.Podcast_1606852209_687c6d278b_track_descriptions,
						R.array.Podcast_1606852209_687c6d278b_track_types);
				builder.source = Playlist.PlaylistSource.MANUAL;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606852209_687c6d278b_Episode";
				playlist = builder.build();
				refreshAdapter();
			}
		} else {
			if (state == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1606852209_687c6d278b_track_types,
						R.array.Podcast_1606852209_687c6d278b_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A rebuilt screen joining an expand already under way shows the spinner until
			// PLAYLIST_EXPANDED or an error arrives.
			if (Podcast_1606852209_687c6d278b_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.refresh();

		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}
	}

	/**
	 * Repeats the ad refresh from onCreate when the base class reports a delayed ad load.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}
}
