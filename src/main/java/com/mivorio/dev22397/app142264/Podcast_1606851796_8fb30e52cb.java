/*
 * Shows a podcast's episodes in a list and drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService. onCreate either builds the playlist straight from
 * resource arrays or, when Playlist.isExpandable says so, asks the
 * Podcast_1606851796_8fb30e52cb_PlaylistManager service to load or expand it. The reply comes back
 * as a local broadcast to PlaylistManagerReceiver, which swaps in the new playlist, hands it to
 * the player service and refreshes the adapter. onStart binds both services and registers the
 * receivers, and onStop reverses that after saving the playlist and cache. Click and context-menu
 * handlers turn user choices into service intents, while CacheSyncTask reconciles each track's
 * cache state with the files on disk and with the player in the background.
 */
package com.mivorio.dev22397.app142264;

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

public class Podcast_1606851796_8fb30e52cb

extends MivorioActivity
	implements View.OnClickListener, PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener
{
	/**
	 * Static and assigned only here, so the Download and Download-and-play entries in
	 * onCreateTrackContextMenu are offered by every instance of this activity.
	 */
	private static boolean showDownloadOptions = true;

	// Static so that it can be used without holding on to an activity instance.
	private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();

	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. Preparing
	 * DIALOG_GETTING_TRACK_INFO is what starts the fetch, and showTrackInfo later swaps it for
	 * DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Runtime-permission request codes, also kept in pendingPermissionGroup and mapped back to a
	 * RingtoneManager type in onRequestPermissionsResult. Their values 1, 2 and 3 match the
	 * context-menu group ids handled as cases 1 to 3 in onContextItemSelected.
	 */
	private static final int PERMISSION_REQUEST_RINGTONE_AUDIO = 1;
	private static final int PERMISSION_REQUEST_RINGTONE_NOTIFICATION = 2;
	private static final int PERMISSION_REQUEST_RINGTONE_ALARM = 3;

	/**
	 * Request code for the system write-settings screen; onActivityResult only acts on results
	 * that carry it.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

	/**
	 * 86400000 ms is 24 hours, the maximum age passed with a LOAD request in onCreate and
	 * onRestart; onCreate passes 0 instead when a track-info dialog was open before recreation.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	// Player type sent to the audio service.
	private static final int PLAYER_TYPE = 2;

	/**
	 * Date only, with month and weekday names abbreviated; used for every date that
	 * buildNowPlayingText formats.
	 */
	private static final int DATE_FORMAT_FLAGS =
		DateUtils.FORMAT_SHOW_DATE |
		DateUtils.FORMAT_ABBREV_ALL;

	/**
	 * Context-menu group ids. onCreateTrackContextMenu puts the track index in the item id, and
	 * onContextItemSelected switches on the group id to pick the action. The track-info entry uses
	 * the plain value 6.
	 */
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_SHARE = 4;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DOWNLOAD = 12;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_STREAM = 14;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_PLAY = 15;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_PAUSE = 16;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_STOP = 17;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_REWIND = 18;
	private static final int GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DELETE = 19;

	/**
	 * Prefixes that are joined with suffixes such as ".TRACK_INDEX" or ".action.LOAD" to form the
	 * action and extra names sent to and received from the services, so changing one renames every
	 * name built from it.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.extra";
	private static final String BROADCAST_PREFIX = "com.mivorio.dev22397.app142264.broadcast";
	private static final String AUDIO_CACHE_PREFIX = "com.mivorio.dev22397.app142264.AudioCache";
	private static final String SET_RINGTONE_PREFIX = "com.mivorio.dev22397.app142264.SetRingtoneService";
	private static final String PLAYLIST_MANAGER_PREFIX =
		"com.mivorio.dev22397.app142264.Podcast_1606851796_8fb30e52cb.PlaylistManager";
	private static final String PLAYLIST_MANAGER_EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.extra";

	/**
	 * PLAYLIST_FILENAME goes with every LOAD, EXPAND and SAVE request to the playlist manager. The
	 * two cache file names are passed to selectFile and preload on the cache service and are
	 * matched again when its LOADED broadcast arrives.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast_1606851796_8fb30e52cb_playlist.json";
	private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
	private static final String PLAYLIST_CACHE_FILENAME = "Podcast_1606851796_8fb30e52cb_cache.dat";
	/**
	 * Id given to playlists built in onCreate and expandPlaylist; isSamePlaylist comparisons
	 * against the service's playlist depend on it.
	 */
	private static final String PLAYLIST_ID = "Podcast_1606851796_8fb30e52cb/podcast_playlist_38";
	private static final String EPISODE_CLASS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606851796_8fb30e52cb_Episode";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; a key must stay
	 * identical in both places.
	 */
	private static final String REFRESH_SPINNING_BUNDLE_EXTRA_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_BUNDLE_EXTRA_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_BUNDLE_EXTRA_KEY = "PlaylistIsExpandable";

	private static final String SHOWING_TRACK_INFO_BUNDLE_EXTRA_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_BUNDLE_EXTRA_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_BUNDLE_EXTRA_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_BUNDLE_EXTRA_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_BUNDLE_EXTRA_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_BUNDLE_EXTRA_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_BUNDLE_EXTRA_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_EXTRA_KEY = "TrackInfoScrollY";

	/**
	 * Bundle key under which lastFailedUrl survives recreation.
	 */
	private static final String KEY_LAST_FAILED_URL = "LastBad7Html";

	// Track whose information is currently being fetched.
	private static final String GETTING_TRACK_INFO_BUNDLE_EXTRA_KEY = "GettingTrackInfo";

	/**
	 * Intent extra holding a track index to start playing. onCreate copies it into
	 * pendingAutoPlayTrack, with -1 when the extra is absent.
	 */
	private static final String AUTOPLAY_TRACK_INTENT_EXTRA_KEY = "AutoPlayTrack";

	private static final String STATUS_TEXT_EXTRA_KEY = "StatusText";

	/**
	 * Last text passed to setTrackTitle. It is saved in the bundle and re-applied in onCreate, so
	 * an error shown as the title survives rotation.
	 */
	private String statusText;

	/**
	 * Set by playerConnection when the service connects and cleared in onDestroy. Most handlers
	 * check it for null because clicks can arrive before binding completes.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * cacheBound is true while cacheConnection is connected. cacheBinding is true from the bind
	 * request in onStart until onStop, so onStart never issues a second bind while one is pending.
	 */
	private boolean cacheBound;
	private boolean cacheBinding;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * At most one running sync task; startCacheSync cancels the previous one before replacing it.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;

	/**
	 * Contents of the track-info dialog. setTrackInfo fills them, onPrepareDialog displays them,
	 * and onSaveInstanceState keeps them so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched and the task doing the fetch. Both are null when no
	 * fetch is running, and the progress dialog's cancel listener uses pendingTask to stop it.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask pendingTask;
	/**
	 * Declared volatile, so a write from any thread is visible to the UI-thread reads in
	 * isNotFailedUrl.
	 */
	volatile String lastFailedUrl;

	/**
	 * True when the resource arrays describe a playlist that the manager must expand. It decides
	 * whether onStop saves the playlist file and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set to false in onCreate. playerConnection and refreshList consume it to start track 0 once.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * refreshMenuItem is non-null only when needRefresh kept the refresh item in the menu.
	 * refreshSpinning records a spin that was requested before that item existed.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshSpinning;
	private boolean needRefresh;
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot cacheIndex;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	private int toolbarColor;

	/**
	 * -1 until onCreate asks ThemeHelper for the title id; the share fallbacks pass it to
	 * ThemeHelper.getTitle.
	 */
	int titleId = -1;
	/**
	 * A pending ringtone request, kept across the permission dialogs and the settings screen; -1
	 * in both means none is pending.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and then reused for every message.
	 */
	private Toast toast = null;
	private int flagsA = 0xdfffffff;
	private int flagsB = 0xdfffffff;
	/**
	 * serviceBound follows the player connection. serviceStarting marks a bind already requested,
	 * so neither onStart nor playTrackAt binds twice; onStop resets both.
	 */
	private boolean serviceBound = false;
	private boolean serviceStarting = false;
	private boolean ringtoneAllowedAudio = false;
	private boolean ringtoneAllowedNotification = false;
	private boolean ringtoneAllowedAlarm = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	private boolean timeBlinkOn = false;
	/**
	 * Created on the thread that constructs the activity, so runnables posted from task callbacks
	 * run on that thread.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * Track index requested through the launching intent; -1 when none is pending.
	 */
	private int pendingAutoPlayTrack = -1;

	/**
	 * Connection to the player service. On connect, the service's playlist is adopted when it has
	 * the same id as ours; otherwise ours is handed over, but only when the service holds none or
	 * an empty one. Cache sync and the pending autoplay then run.
	 */
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder exposes the service through serviceReference; a null result skips
			// everything down to the menu refresh.
			audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
			serviceBound = true;

			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					// Take over the service's copy if it is our playlist.
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						// Sharing the service's Playlist instance keeps the activity's current
						// index and playback state identical to the player's.
						playlist = servicePlaylist;
						audioService.playerType = PLAYER_TYPE;
						audioService.setActive(true);

						PlaylistAdapter adapter =
							(PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE;
					audioService.setActive(true);
				}

				// Started after the playlist is settled, so cache states are checked against the
				// final playlist and the now-known player.
				startCacheSync();

				// Play a track that was requested before the service was bound.
				if (pendingAutoPlayTrack >= 0)
				{
					playTrackAt(pendingAutoPlayTrack);

					pendingAutoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending)
				{
					playTrackAt(0);

					autoPlayPending = false;
				}
			}

			// onPrepareOptionsMenu shows goto_current_track only when audioService holds this
			// playlist, so the menu is rebuilt now that the service is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps pointing at the old instance until
			// onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Connection to the cache service. On connect it selects the cache files, reactivates the
	 * player when it is on this playlist, gives the adapter a cache snapshot so download
	 * indicators redraw, and starts a cache sync. On disconnect the adapter loses the snapshot.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			cacheBound = true;

			// Selects the shared audio cache file and preloads this playlist's cache file before
			// any status lookups are made.
			audioCacheService.selectFile(AUDIO_CACHE_FILENAME);
			audioCacheService.preload(PLAYLIST_CACHE_FILENAME);

			if (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				audioService.setActive(true);
			}

			// Force each of the indicators to update.
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setCacheSnapshot(audioCacheService);
			}

			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			cacheIndex = null;
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setCacheSnapshot(null);
			}
		}
	};

	/**
	 * Each run flips the time label between visible and invisible, so running it repeatedly makes
	 * it blink. It does nothing until setTimeText has found the view.
	 */
	private BlinkTimer blinkScheduler = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (timeCurrentView != null)
			{
				timeCurrentView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
				timeBlinkOn = !timeBlinkOn;
			}
		}
	});

	/**
	 * Copies the player's position into the seek bar and time label, then reposts itself after
	 * 1000 ms only while the service reports playing, so updates stop on their own when playback
	 * stops. A position of -1 means there is no position; the label then shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int currentPosition = audioService.getPosition();

					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setTimeText(formatTime(currentPosition));
					}
					else
					{
						seekBar.setProgress(currentPosition);
						setTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Only MEDIA_MOUNTED counts, so read-only media or media being checked report false.
	 */
	private static boolean isExternalStorageMounted()
	{
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state))
	    {
	        return true;
	    }
	    return false;
	}

	/**
	 * PendingIntents that differ only in extras are treated as equal by Android, so the caller
	 * passes a fresh request id to keep each track's play intent separate.
	 */
	static PendingIntent buildPlayPendingIntent(
		Context context, Playlist playlist, int trackIndex, String trackTitle, int requestId)
	{
		Intent intent = buildPlayIntent(context, playlist, trackIndex, trackTitle);
		return PendingIntent.getService(
			context, requestId, intent, 0);
	}

	/**
	 * Builds the PLAY intent for AudioService carrying the track index, player type, playlist id
	 * and manager prefix, and the title only when it is non-empty. It also carries a PendingIntent
	 * that asks the playlist manager to load PLAYLIST_FILENAME. Each call takes a new RequestCodes
	 * value for that inner intent.
	 */
	private static Intent buildPlayIntent(
		Context context, Playlist playlist, int trackIndex, String trackTitle)
	{
		Intent playIntent = new Intent(
				"com.mivorio.dev22397.app142264.audio.action.PLAY", null,
				context, AudioService.class);
		playIntent.putExtra(EXTRA_PREFIX + ".TRACK_INDEX", trackIndex);
		playIntent.putExtra(EXTRA_PREFIX + ".PLAYER_TYPE", PLAYER_TYPE);

		if (playlist != null)
		{
			playIntent.putExtra(EXTRA_PREFIX + ".PLAYLIST_ID", playlist.id);
		}

		playIntent.putExtra(
			EXTRA_PREFIX + ".PLAYLIST_MANAGER_PREFIX",
			Podcast_1606851796_8fb30e52cb_PlaylistManager.getActionPrefix());

		if (trackTitle != null && !trackTitle.isEmpty())
		{
			playIntent.putExtra(EXTRA_PREFIX + ".TITLE", trackTitle);
		}

		Intent loadIntent =
			Podcast_1606851796_8fb30e52cb_PlaylistManager.createLoadIntent(
				context,
				PLAYLIST_FILENAME);

		PendingIntent loadPendingIntent = PendingIntent.getService(
			context,
			RequestCodes.next(),
			loadIntent,
			0);

		playIntent.putExtra(
			EXTRA_PREFIX + ".PLAYLIST_LOAD_INTENT", loadPendingIntent);
		return playIntent;
	}

	/**
	 * Builds the "listening to" text. A titled item becomes title, then album, artist and
	 * formatted date in that order inside parentheses, skipping empty parts, then a space and the
	 * uri. For example, title "Intro", no album, artist "Host" and a date give "Intro (Host,
	 * <date>) <uri>". An untitled item gives just the uri, and a null item gives an empty string;
	 * either way the text is wrapped in R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String trackAlbum = item.album;
				String trackArtist = item.artist;
				String trackDate = item.date;
				boolean hasTrackAlbum = (trackAlbum != null && trackAlbum.length() > 0);
				boolean hasTrackArtist = (trackArtist != null && trackArtist.length() > 0);
				boolean hasTrackDate = (trackDate != null && trackDate.length() > 0);
				// Parentheses are added only when at least one of album, artist or date is
				// present; otherwise only the title and uri are used.
				if (hasTrackAlbum || hasTrackArtist || hasTrackDate)
				{
					StringBuilder sb = new StringBuilder(title).append(" (");
					if (hasTrackAlbum)
					{
						sb.append(trackAlbum);
						if (hasTrackArtist)
						{
							sb.append(", ").append(trackArtist);
						}
						if (hasTrackDate)
						{
							Date date = DateParser.parse(trackDate);
							String formattedDate = DateUtils.formatDateTime(
								this, date.getTime(), DATE_FORMAT_FLAGS);
							sb.append(", ").append(formattedDate);
						}
					}
					else
					{
						if (hasTrackArtist)
						{
							sb.append(trackArtist);
							if (hasTrackDate)
							{
								Date date = DateParser.parse(trackDate);
								String formattedDate = DateUtils.formatDateTime(
									this, date.getTime(), DATE_FORMAT_FLAGS);
								sb.append(", ").append(formattedDate);
							}
						}
						else
						{
							if (hasTrackDate)
							{
								Date date = DateParser.parse(trackDate);
								String formattedDate = DateUtils.formatDateTime(
									this, date.getTime(), DATE_FORMAT_FLAGS);
								sb.append(formattedDate);
							}
						}
					}

					// Close the parentheses.
					sb.append(")");

					title = sb.toString();
				}

				// Add a space before the Uri.
				text = (title.length() > 0 ? title + " " : title) + item.uri;
			}
			else
			{
				String uri = item.uri;
				if (uri != null && uri.length() > 0)
				{
					text = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Records group and item first, because onRequestPermissionsResult and the rationale dialog
	 * read them later. Without storage permission it either shows a rationale or requests the
	 * permission, using the group as the request code. With permission it sets the ringtone at
	 * once and clears the pending request.
	 */
	private void requestStoragePermissionForRingtone(int group, int item)
	{
		pendingPermissionGroup = group;
		pendingPermissionItem = item;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
			android.content.pm.PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionDialog(
					getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case Dialog.BUTTON_NEGATIVE:
									pendingPermissionGroup = -1;
									pendingPermissionItem = -1;
									break;

								case Dialog.BUTTON_POSITIVE:
									// pendingPermissionGroup still holds the group recorded above,
									// so the result reaches the matching case in
									// onRequestPermissionsResult.
									ActivityCompat.requestPermissions(
										Podcast_1606851796_8fb30e52cb.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingPermissionGroup);
									break;

								default:
									pendingPermissionGroup = -1;
									pendingPermissionItem = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							pendingPermissionGroup = -1;
							pendingPermissionItem = -1;
						}
					});
			}
			else
			{
				// No explanation needed; request the permission.
				ActivityCompat.requestPermissions(
					this,
					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					group);
			}
		}
		else
		{
			// The permission is already granted, so the group maps straight to a RingtoneManager
			// type; an unknown group does nothing.
			switch (group)
			{
				case PERMISSION_REQUEST_RINGTONE_AUDIO:
					setRingtoneForItem(item, RingtoneManager.TYPE_RINGTONE);
					break;

				case PERMISSION_REQUEST_RINGTONE_NOTIFICATION:
					setRingtoneForItem(item, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case PERMISSION_REQUEST_RINGTONE_ALARM:
					setRingtoneForItem(item, RingtoneManager.TYPE_ALARM);
					break;

				default:
					break;
			}

			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
		}
	}

	/**
	 * Asks the playlist manager to LOAD the saved playlist file, passing the maximum age the file
	 * may have. The reply arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the latter triggers expandPlaylist.
	 */
	private void loadPlaylistIfStale(long staleTime)
	{
		Intent intent =
			new Intent(
				PLAYLIST_MANAGER_PREFIX + ".action.LOAD",
				null,
				this,
				Podcast_1606851796_8fb30e52cb_PlaylistManager.class);
		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".FILENAME",
			PLAYLIST_FILENAME);
		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".MAX_AGE_MILLISECS",
			staleTime);
		this.startService(intent);
	}

	// Called when the information for a track has been fetched.
	void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		// Cleared at once, before the posted work runs, so a cancel or a state save in between no
		// longer sees a fetch in progress.
		pendingTask = null;
		pendingTrackItem = null;

		if (handler != null)
		{
			// Posted, so the dialog calls run on the handler's thread even when a fetch task's
			// callback calls this from elsewhere.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					setTrackInfo(item, info);
					// A freshly fetched dialog starts at the top; only a restored dialog uses a
					// saved scroll offset.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNotFailedUrl(item.uri);
				}
			});
		}
	}

	/**
	 * Fills the dialog fields from the item and optional Shoutcast data. With data, the server
	 * title is appended after two line separators when it is non-empty, and five lines are built:
	 * online/offline from status being non-zero, current and unique listeners, peak, maximum and
	 * bitrate. Null or ShoutcastInfo.empty() gives the plain title and no Shoutcast text. Artist,
	 * album and year are always blanked, so onPrepareDialog hides those sections.
	 */
	private void setTrackInfo(AudioItem item, ShoutcastInfo info)
	{
		String shoutcastText;
		if (info != null && info != ShoutcastInfo.empty())
		{
			String separator = System.getProperty("line.separator");
			trackInfoTitle = info.getServerTitle().length() > 0 ?
				item.title + separator + separator + info.getServerTitle() :
				item.title;
			shoutcastText = new StringBuilder()
				.append(getString(info.status != 0 ?
					R.string.metadata_status_online : R.string.metadata_status_offline))
				.append(separator).append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
				.append(separator).append(getString(R.string.metadata_peak_listeners, info.peakListeners))
				.append(separator).append(getString(R.string.metadata_max_listeners, info.maxListeners))
				.append(separator).append(getString(R.string.metadata_bitrate, info.bitrate))
				.toString();
		}
		else
		{
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription =
			item.description;
	}

	/**
	 * Both buttons share one click listener, which tells them apart by the which argument;
	 * dismissing the dialog goes to the cancel listener.
	 */
	private void showPermissionDialog(
		String permissionRequest,
		DialogInterface.OnClickListener clickListener,
		DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
			.setMessage(permissionRequest)
			.setPositiveButton(android.R.string.ok, clickListener)
			.setNegativeButton(android.R.string.cancel, clickListener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * Returns false without touching the disk when the service is null or the name is null or
	 * empty. Otherwise it checks that the path the cache service gives for the name exists.
	 */
	private static boolean isFileCached(AudioCacheService audioCacheService, String uri)
	{
		return audioCacheService != null &&
			uri != null && uri.length() > 0 &&
			new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for a null url or for the url recorded as lastFailedUrl, so a live stream that failed
	 * before is not fetched again.
	 */
	private boolean isNotFailedUrl(String url)
	{
		return
			url != null &&
			!url.equals(lastFailedUrl);
	}

	private static String formatTime(int time)
	{
		return TimeFormatter.formatTime(time);
	}

	/**
	 * The positive button opens the system screen for this package's write-settings permission.
	 * onActivityResult then continues to the storage-permission step when access was granted.
	 */
	private void requestWriteSettingsPermission(int group, int item)
	{
		pendingPermissionGroup = group;
		pendingPermissionItem = item;
		showPermissionDialog(
			getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case Dialog.BUTTON_NEGATIVE:
							pendingPermissionGroup = -1;
							pendingPermissionItem = -1;
							break;

						case Dialog.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev22397.app142264"));
							startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
							break;

						default:
							pendingPermissionGroup = -1;
							pendingPermissionItem = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
				}
			});
	}

	// Brings the service's playlist in line with the given playlist and hands it to the service.
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (!servicePlaylist.isSameInstance(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// The service's own index is used when the item there is the one being played.
					// Otherwise the played item is looked up in newPlaylist, first by item and
					// then by uri. For example, index -1 with the played item's uri at position 2
					// of newPlaylist gives 2, and an index that is not valid is never applied.
					int mostCurrentIndex = servicePlaylist.getCurrentIndex();
					if (mostCurrentIndex == -1 ||
						!AudioItem.areSame(
							servicePlaylist.getItem(mostCurrentIndex),
							audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							mostCurrentIndex = newPlaylist.indexOf(audioItem);
							if (mostCurrentIndex == -1)
							{
								mostCurrentIndex = newPlaylist.indexOfUri(audioItem.uri);
							}
						}
						else
						{
							mostCurrentIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(mostCurrentIndex))
					{
						newPlaylist.setCurrentIndex(mostCurrentIndex);
					}
				}

				// Copied for every service playlist, so the context menu's playbackState checks
				// follow the player.
				newPlaylist.playbackState =
					audioService.getPlaybackState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = PLAYER_TYPE;
		}
	}

	/**
	 * Remembers the text for onSaveInstanceState and looks the view up lazily. playTrackAt and
	 * onStop reset trackTitleView, so the next call looks it up again.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Moves the playlist's current index before anything else, then plays only when the adapter
	 * has an item at the index and the service is known. A saved cache position of 0 or more is
	 * sent as SEEK_TO, so playback resumes where it stopped. If the service is not bound, the play
	 * intent is also used to bind it.
	 */
	private void playTrackAt(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = null;
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		if (adapter != null)
		{
			audioItem = (AudioItem)adapter.getItem(index);
		}

		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = PLAYER_TYPE;
			audioService.setActive(true);
			Intent playIntent = new Intent(
				audioService.getPlayAction(), null,
				this, audioService.getClass());

			playIntent.putExtra(EXTRA_PREFIX + ".TRACK_INDEX", index);
			if (audioCacheService != null)
			{
				// Resume from the last saved position.
				int progress = audioCacheService.getProgress(audioItem.uri);
				if (progress >= 0)
				{
					playIntent.putExtra(EXTRA_PREFIX + ".SEEK_TO", progress);
				}
			}

			startService(playIntent);

			trackTitleView = null;

			if (!serviceBound)
			{
				serviceStarting = true;
				this.bindService(
					playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Checks in order: mounted storage, a playlist, a valid index, not a live stream, and
	 * telephony when the type is a phone ringtone. Each failure shows its own toast. Only when all
	 * pass is SetRingtoneService started with the item, the playlist folder and the type.
	 */
	private void setRingtoneForItem(int itemIndex, int ringtoneType)
	{
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem playlistItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
				if (playlistItem != null)
				{
					if (playlistItem.isLiveStream())
					{
						Toast.makeText(
							Podcast_1606851796_8fb30e52cb.this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(
							Podcast_1606851796_8fb30e52cb.this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra(
							SET_RINGTONE_PREFIX + ".AUDIO_ITEM",
							playlistItem);
						ringtoneIntent.putExtra(
							SET_RINGTONE_PREFIX + ".AUDIO_FOLDER",
							playlist.folder);
						ringtoneIntent.putExtra(
							SET_RINGTONE_PREFIX + ".RINGTONE_TYPE",
							ringtoneType);
						startService(ringtoneIntent);
					}
				}
				else
				{
					Toast.makeText(
						Podcast_1606851796_8fb30e52cb.this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(
					Podcast_1606851796_8fb30e52cb.this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(
				Podcast_1606851796_8fb30e52cb.this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types used in this class are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		int resId;
		switch (ringtoneType)
		{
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(resId);
	}

	/**
	 * Always returns "podcast_event".
	 */
	private static String getEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Publishes a bare playlist carrying this list's id, modes and detail activity through the
	 * manager's static setCurrentPlaylist, then asks the manager to EXPAND it from the four
	 * resource arrays and save the result to PLAYLIST_FILENAME. The refresh spinner runs until
	 * PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	private void expandPlaylist()
	{
		Intent intent =
			new Intent(
				PLAYLIST_MANAGER_PREFIX + ".action.EXPAND",
				null,
				this.getApplicationContext(),
				Podcast_1606851796_8fb30e52cb_PlaylistManager.class);

		Playlist.PlaylistBuilder playlistBuilder =
			new Playlist.PlaylistBuilder(this);
		playlistBuilder.id = PLAYLIST_ID;
		playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
		playlistBuilder.shuffleMode = getShuffleMode();
		playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
		playlistBuilder.detailActivityClassName = EPISODE_CLASS_NAME;

		Podcast_1606851796_8fb30e52cb_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".FILES_RES_ID",
			R.array.Podcast_1606851796_8fb30e52cb_track_files);
		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".TITLES_RES_ID",
			R.array.Podcast_1606851796_8fb30e52cb_track_titles);
		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID",
			R.array.Podcast_1606851796_8fb30e52cb_track_descriptions);
		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".TRACK_TYPES_RES_ID",
			R.array.Podcast_1606851796_8fb30e52cb_track_types);

		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".FILENAME",
			PLAYLIST_FILENAME);

		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING",
			true);
		this.startService(intent);

		startRefreshSpinner();
	}

	/**
	 * Creates the adapter on first use, or otherwise gives the existing one the current playlist
	 * and cache snapshot, then restores the saved scroll position. Autoplay runs only when the
	 * service is known.
	 */
	private void refreshList()
	{
		if (recyclerView == null)
		{
			return;
		}

		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(
				new PlaylistAdapter(this, this, this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1606851796_8fb30e52cb));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
				if (audioCacheService != null)
				{
					adapter.setCacheSnapshot(audioCacheService);
				}
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (pendingAutoPlayTrack >= 0)
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads stopped, or paused on a different
				// playlist. A player paused on this playlist keeps its track; the pending index is
				// dropped either way.
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
				{
					playTrackAt(pendingAutoPlayTrack);
				}
				pendingAutoPlayTrack = -1;
			}
			else
			{
				// Returning here leaves autoPlayPending untouched; it is cleared only after an
				// autoplay attempt.
				if (!autoPlayPending)
				{
					return;
				}

				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
				{
					playTrackAt(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Supplies the shuffle mode for playlists built in onCreate and expandPlaylist, for playlists
	 * arriving in PlaylistManagerReceiver, and for the shuffle toggle when no playlist exists.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Scrolls to the index saved by saveListState in this activity's private preferences; 0 when
	 * nothing was saved.
	 */
	private void restoreListPosition()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Looks the label up once and reuses it; a layout without R.id.time_current makes this a
	 * no-op.
	 */
	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Saves the first fully visible row, with -1 (no fully visible row) stored as 0, plus the
	 * playlist's playback state name and current index. commit writes synchronously, so the values
	 * are on disk before onPause returns.
	 */
	private void saveListState()
	{
		if (layoutManager != null)
		{
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1)
			{
				firstVisible = 0;
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", firstVisible);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True whenever the service holds a playlist with this id, whatever the playback state,
	 * including paused or stopped.
	 */
	private boolean isCurrentPlaylistPlaying()
	{
		// Are we viewing the playlist the service has?
		return
			audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Before API 23 (M) the permission is granted at install time, so this returns true.
	 */
	private boolean canWriteSettings()
	{
		boolean hasPermission;
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			hasPermission = Settings.System.canWrite(this);
		}
		else
		{
			hasPermission = true;
		}
		return hasPermission;
	}

	/**
	 * Each call cancels any earlier task, starts a new one and keeps it in cacheSyncTask; onStop
	 * cancels that one.
	 */
	private void startCacheSync()
	{
		if (cacheSyncTask != null)
		{
			// cancel(true) also interrupts the worker, and doInBackground checks isCancelled
			// between tracks, so the old pass stops early.
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null)
		{
			cacheSyncTask.execute();
		}
	}

	/**
	 * Counts as telephony unless the manager exists and reports PHONE_TYPE_NONE, so a missing
	 * TelephonyManager still allows phone ringtones.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasTelephony =
			telephonyManager == null ||
			telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}

	/**
	 * Expands the refresh item's action view when the menu exists. Otherwise it sets
	 * refreshSpinning, so onCreateOptionsMenu starts the spin once the item is created.
	 */
	private void startRefreshSpinner()
	{
		boolean spinPending;
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			spinPending = false;
		}
		else
		{
			// Start it once the menu item exists.
			spinPending = true;
		}
		refreshSpinning = spinPending;
	}

	/**
	 * Collapses the action view if the item exists and always clears the deferred-spin flag.
	 */
	private void stopRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}

	/**
	 * setCurrentPlaylist must run before the SAVE request, since the manager saves the playlist
	 * published there to PLAYLIST_FILENAME.
	 */
	private void savePlaylistToFile()
	{
		Intent intent =
			new Intent(
				PLAYLIST_MANAGER_PREFIX + ".action.SAVE",
				null,
				this,
				Podcast_1606851796_8fb30e52cb_PlaylistManager.class);
		intent.putExtra(
			PLAYLIST_MANAGER_EXTRA_PREFIX + ".FILENAME",
			PLAYLIST_FILENAME);
		Podcast_1606851796_8fb30e52cb_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Updates the service and the playlist, stores the mode's name under REPEAT_MODE in the shared
	 * preferences file, and shows the message. The options-menu callers pass null, so no toast
	 * appears for them.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences sharedPreferences =
			getSharedPreferences("com.mivorio.dev22397.app142264.SoundBoardActivity", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		showToast(message);
	}

	/**
	 * Only the playlist object changes; the service sees it through the shared or handed-over
	 * Playlist instance.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
		}
		showToast(message);
	}

	/**
	 * Reusing one Toast replaces the text of a toast already showing instead of queuing a new one;
	 * null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Negative indexes are ignored. The playlist is published through the manager's static
	 * setCurrentPlaylist so the episode activity can read it, and CLEAR_TOP reuses an episode
	 * screen already on the stack.
	 */
	@Override
	public void onEpisodeClick(int index)
	{
		if (index < 0)
		{
			return;
		}

		Intent intent = new Intent(this, Podcast_1606851796_8fb30e52cb_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);

		Podcast_1606851796_8fb30e52cb_PlaylistManager.setCurrentPlaylist(playlist);

		AdManager.launch(this, new ActivityLaunchRequest(this, intent));
	}

	/**
	 * Each entry carries the track index as its item id. A remote, non-local, uncached track gets
	 * download, stream and transport entries chosen by its cache status. Any other track gets
	 * play, transport and delete entries. Without a cache service only Track info and Share are
	 * added. For example, a remote track with status NONE and no saved progress gets Download and
	 * play, Download and Stream.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu contextMenu, int trackIndex)
	{
		if (playlist == null || !playlist.isValidIndex(trackIndex))
		{
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item != null)
		{
			contextMenu.setHeaderTitle(item.title);
		}
		else
		{
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (audioCacheService != null)
		{
			if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri))
			{
				if (showDownloadOptions)
				{
					boolean downloadable = false;
					if (audioCacheService != null)
					{
						CacheItem.CacheState status = audioCacheService.getStatus(item.uri);
						// Download is offered only when the track is not queued, downloading,
						// downloaded or playing.
						downloadable =
							status != CacheItem.CacheState.QUEUED &&
							status != CacheItem.CacheState.DOWNLOADING &&
							status != CacheItem.CacheState.DOWNLOADED &&
							status != CacheItem.CacheState.PLAYING;
					}
					if (downloadable)
					{
						// Download-and-play is left out while the track is streaming, since it is
						// already playing.
						if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING)
						{
							contextMenu.add(
								GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DOWNLOAD_AND_PLAY, trackIndex, Menu.NONE,
								R.string.audio_context_menu_download_and_play);
						}

						contextMenu.add(
							GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DOWNLOAD, trackIndex, Menu.NONE,
							R.string.audio_context_menu_download);
					}
				}

				boolean downloading = audioCacheService != null ?
					audioCacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING : false;
				if (downloading)
				{
					contextMenu.add(
						GROUP_AUDIO_CONTEXT_MENU_OPTIONS_CANCEL_DOWNLOAD, trackIndex, Menu.NONE,
						R.string.audio_context_menu_cancel_download);
				}

				boolean streamable = false;
				if (audioCacheService != null)
				{
					CacheItem.CacheState status = audioCacheService.getStatus(item.uri);
					// Stream is offered only when the track is not streaming, downloading,
					// downloaded or playing.
					streamable =
						status != CacheItem.CacheState.STREAMING &&
						status != CacheItem.CacheState.DOWNLOADING &&
						status != CacheItem.CacheState.DOWNLOADED &&
						status != CacheItem.CacheState.PLAYING;
				}
				if (streamable)
				{
					contextMenu.add(
						GROUP_AUDIO_CONTEXT_MENU_OPTIONS_STREAM, trackIndex, Menu.NONE,
						R.string.audio_context_menu_stream);
				}

				// Current means the service holds this playlist and this track is its current one.
				boolean current =
					isCurrentPlaylistPlaying() &&
					playlist.isCurrentIndex(trackIndex);
				if (current && audioService.isPlaying())
				{
					contextMenu.add(
						GROUP_AUDIO_CONTEXT_MENU_OPTIONS_PAUSE, trackIndex, Menu.NONE,
						R.string.audio_context_menu_pause);
				}
				// Stop and Rewind belong to the current track. Any other track is offered Rewind
				// only when the cache holds a saved position above 0.
				if (current && (audioService.isPlaying() || audioService.isPaused()))
				{
					contextMenu.add(
						GROUP_AUDIO_CONTEXT_MENU_OPTIONS_STOP, trackIndex, Menu.NONE,
						R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0)
					{
						contextMenu.add(
							GROUP_AUDIO_CONTEXT_MENU_OPTIONS_REWIND, trackIndex, Menu.NONE,
							R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getProgress(item.uri) > 0)
				{
					contextMenu.add(
						GROUP_AUDIO_CONTEXT_MENU_OPTIONS_REWIND, trackIndex, Menu.NONE,
						R.string.audio_context_menu_rewind);
				}
			}
			else
			{
				boolean current =
					isCurrentPlaylistPlaying() &&
					playlist.isCurrentIndex(trackIndex);
				// Uses the playlist's playbackState, which syncServicePlaylist copies from the
				// player, so a current track that is playing gets no Play entry.
				AudioService.PlaybackState state = playlist.playbackState;
				if (!current || state != AudioService.PlaybackState.Playing)
				{
					contextMenu.add(
						GROUP_AUDIO_CONTEXT_MENU_OPTIONS_PLAY, trackIndex, Menu.NONE,
						R.string.audio_context_menu_play);
				}

				if (current)
				{
					if (state == AudioService.PlaybackState.Playing ||
						state == AudioService.PlaybackState.Preparing)
					{
						contextMenu.add(
							GROUP_AUDIO_CONTEXT_MENU_OPTIONS_PAUSE, trackIndex, Menu.NONE,
							R.string.audio_context_menu_pause);
					}
					if (state != AudioService.PlaybackState.Stopped)
					{
						contextMenu.add(
							GROUP_AUDIO_CONTEXT_MENU_OPTIONS_STOP, trackIndex, Menu.NONE,
							R.string.audio_context_menu_stop);
					}
					if (audioService != null && audioService.getPosition() > 0)
					{
						contextMenu.add(
							GROUP_AUDIO_CONTEXT_MENU_OPTIONS_REWIND, trackIndex, Menu.NONE,
							R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getProgress(item.uri) > 0)
				{
					contextMenu.add(
						GROUP_AUDIO_CONTEXT_MENU_OPTIONS_REWIND, trackIndex, Menu.NONE,
						R.string.audio_context_menu_rewind);
				}

				// Delete appears only for tracks in this branch that the cache reports as cached.
				if (item != null && audioCacheService.isCached(item.uri))
				{
					contextMenu.add(
						GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DELETE, trackIndex, Menu.NONE,
						R.string.audio_context_menu_delete);
				}
			}
		}

		// Group 6 opens the track-info dialog through case 6 of onContextItemSelected.
		contextMenu.add(6, trackIndex, Menu.NONE, R.string.track_info_dialog_title);
		if (shareEnabled)
		{
			contextMenu.add(
				GROUP_AUDIO_CONTEXT_MENU_OPTIONS_SHARE, trackIndex, Menu.NONE,
				R.string.audio_context_menu_share);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1606851796_8fb30e52cb_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * Parent activity class names come from the R.array.activity_000_classes resource.
	 */
	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * Uses the static helper, so the check needs no state held by this instance.
	 */
	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * After the write-settings screen, a granted permission moves a pending ringtone request on to
	 * the storage-permission step; a refusal drops it. super is called for every request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CODE_WRITE_SETTINGS)
		{
			if (canWriteSettings())
			{
				if (pendingPermissionGroup != -1 && pendingPermissionItem != -1)
				{
					requestStoragePermissionForRingtone(pendingPermissionGroup, pendingPermissionItem);
				}
			}
			else
			{
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Play hands the playlist to the service and plays its
	 * current index, or 0 without a playlist. Prev and next go to the service only when it holds
	 * this playlist; otherwise they move the local current index and redraw. Repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null)
		{
			return;
		}

		int id = view.getId();
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = PLAYER_TYPE;

				Intent playIntent = new Intent(
					audioService.getPlayAction(), null,
					this, audioService.getClass());

				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				playIntent.putExtra(EXTRA_PREFIX + ".TRACK_INDEX", trackIndex);
				playIntent.putExtra(EXTRA_PREFIX + ".PLAYER_TYPE", PLAYER_TYPE);

				startService(playIntent);

				getEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev)
		{
			if (isCurrentPlaylistPlaying())
			{
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				return;
			}

			if (playlist != null)
			{
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				return;
			}

			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.next)
		{
			if (isCurrentPlaylistPlaying())
			{
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				return;
			}

			if (playlist != null)
			{
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				return;
			}

			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.indicator_shuffle)
		{
			// Without a playlist the toggle reads getShuffleMode, and setShuffleMode only shows
			// the toast.
			if ((playlist != null ? playlist.shuffleMode : getShuffleMode()) == Playlist.ShuffleMode.SEQUENTIAL)
			{
				Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(newMode, getString(R.string.audio_shuffle_is_on));
				return;
			}

			Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
			setShuffleMode(newMode, getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat)
		{
			Playlist.RepeatMode currentMode =
				playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (currentMode)
			{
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

	/**
	 * The item id carries the track index set in onCreateTrackContextMenu; -1 marks items from
	 * elsewhere and goes to super. Handled groups return true, and unknown groups fall through to
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int trackIndex = item.getItemId();
		if (trackIndex == -1)
		{
			return super.onContextItemSelected(item);
		}

		int group = item.getGroupId();
		switch (group)
		{
			// Ringtone groups 1 to 3 need write-settings access first and storage permission
			// second; each step records the group and track so the flow can resume after a dialog
			// or the settings screen.
			case 1:
			{
				if (ringtoneAllowedAudio)
				{
					if (canWriteSettings())
					{
						requestStoragePermissionForRingtone(PERMISSION_REQUEST_RINGTONE_AUDIO, trackIndex);
					}
					else
					{
						requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE_AUDIO, trackIndex);
					}
				}
				break;
			}

			case 2:
			{
				if (ringtoneAllowedNotification)
				{
					if (canWriteSettings())
					{
						requestStoragePermissionForRingtone(PERMISSION_REQUEST_RINGTONE_NOTIFICATION, trackIndex);
					}
					else
					{
						requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE_NOTIFICATION, trackIndex);
					}
				}
				break;
			}

			case 3:
			{
				if (ringtoneAllowedAlarm)
				{
					if (canWriteSettings())
					{
						requestStoragePermissionForRingtone(PERMISSION_REQUEST_RINGTONE_ALARM, trackIndex);
					}
					else
					{
						requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE_ALARM, trackIndex);
					}
				}
				break;
			}

			// Shares the track's "listening to" text as plain text; when that is empty, the app
			// title is used instead.
			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_SHARE:
			{
				if (shareEnabled)
				{
					String errorMessage = null;

					Intent intent = null;
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null)
						{
							String subject = buildNowPlayingText(selectedItem);
							if (subject.length() == 0)
							{
								subject = getString(
									R.string.listening_to,
									ThemeHelper.getTitle(this, titleId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, subject);
						}
						else
						{
							errorMessage = getString(R.string.error_could_not_get_selected_item);
						}
					}
					else
					{
						errorMessage = getString(R.string.error_no_playlist);
					}

					if (intent != null)
					{
						startActivity(intent);
					}
					else
					{
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

			// Downloads a remote, non-live track and hands the cache service a PendingIntent built
			// with a fresh request id, so the track can be played after the download. Without a
			// bound cache service the same request is sent as a DOWNLOAD intent with AUTOPLAY set.
			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DOWNLOAD_AND_PLAY:
			{
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null && selectedItem.isRemote() && !selectedItem.isLiveStream())
					{
						int requestId = RequestCodes.next();
						PendingIntent pendingIntent = buildPlayPendingIntent(
							this, playlist, trackIndex, selectedItem.title, requestId);
						if (pendingIntent != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(selectedItem.uri, false, true, pendingIntent);
							}
							else
							{
								Intent intent = new Intent(
									AUDIO_CACHE_PREFIX + ".action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra(
									EXTRA_PREFIX + ".FROM_URI", selectedItem.uri);
								intent.putExtra(
									EXTRA_PREFIX + ".AUTOPLAY", true);
								intent.putExtra(
									EXTRA_PREFIX + ".AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}

							getEventName();
							getActivityTitleForAnalytics();
						}
						else
						{
							Toast.makeText(this,
								R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
								.show();
						}
					}
				}
				break;
			}

			// Same as above but without autoplay; the unbound path sends AUTOPLAY false.
			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DOWNLOAD:
			{
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null && selectedItem.isRemote() && !selectedItem.isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(
								selectedItem.uri, false);
						}
						else
						{
							Intent intent = new Intent(
								AUDIO_CACHE_PREFIX + ".action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra(
								EXTRA_PREFIX + ".FROM_URI", selectedItem.uri);
							intent.putExtra(
								EXTRA_PREFIX + ".AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}

			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_CANCEL_DOWNLOAD:
			{
				if (playlist != null && audioCacheService != null)
				{
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null)
					{
						audioCacheService.cancelDownload(selectedItem.uri);
					}
				}
				break;
			}

			// Stream and Play share playTrackAt; whether the track streams is left to the player
			// and the cache state.
			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_STREAM:
			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_PLAY:
			{
				playTrackAt(trackIndex);

				getEventName();
				getActivityTitleForAnalytics();
				break;
			}

			// Pause and Stop act only on the current track of the service's playlist, so a stale
			// menu for another track does nothing.
			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_PAUSE:
			{
				if (audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(trackIndex))
				{
					audioService.playerType = PLAYER_TYPE;
					audioService.setActive(true);

					Intent intent = new Intent(
						audioService.getPauseAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				break;
			}

			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_STOP:
			{
				if (audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(trackIndex))
				{
					audioService.playerType = PLAYER_TYPE;
					audioService.setActive(true);

					Intent intent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				break;
			}

			// The current track is seeked to 0 and its saved cache position reset. Any other track
			// only has its saved position reset, which needs the cache service. The list redraws
			// so progress indicators update.
			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_REWIND:
			{
				if (audioService != null && playlist != null)
				{
					boolean rewound = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(trackIndex))
					{
						audioService.playerType = PLAYER_TYPE;
						audioService.setActive(true);

						audioService.seekTo(0);

						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						}

						rewound = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						rewound = true;
					}

					if (rewound)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}

			// Deletes through the bound service, or through a DELETE intent when the cache service
			// is not bound.
			case GROUP_AUDIO_CONTEXT_MENU_OPTIONS_DELETE:
			{
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCache(selectedItem.uri);
						}
						else
						{
							Intent intent = new Intent(
								AUDIO_CACHE_PREFIX + ".action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra(
								EXTRA_PREFIX + ".FROM_URI", selectedItem.uri);
							startService(intent);
						}
					}
				}
				break;
			}

			// Track information.
			case 6:
			{
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null)
					{
						pendingTrackItem = selectedItem;
						// Preparing this dialog is what starts the fetch, in onPrepareDialog.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}

			default:
			{
				return super.onContextItemSelected(item);
			}
		}
		return true;
	}

	/**
	 * Restores dialog, title and refresh state from the bundle, reads the autoplay index from the
	 * intent, then gets a playlist. If the manager is idle, an expandable list is loaded through
	 * it and a fixed one is built from resources and shown at once. If the manager is busy, the
	 * result will arrive by broadcast and only the refresh state is set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1606851796_8fb30e52cb_activity_title);

		recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// titleId stays -1 until this point, so the title id is only queried once per
		// instance.
		if (titleId == -1)
		{
			titleId = ThemeHelper.getTitleId(this);
		}

		boolean trackInfoShown;
		if (savedInstanceState != null)
		{
			trackInfoShown = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_BUNDLE_EXTRA_KEY);
			showingTrackInfo = trackInfoShown;
			lastFailedUrl = savedInstanceState.getString(KEY_LAST_FAILED_URL);

			pendingTrackItem =
				savedInstanceState.getParcelable(GETTING_TRACK_INFO_BUNDLE_EXTRA_KEY);
			// A fetch cut short by recreation counts as a shown track-info dialog when the load
			// age is chosen below.
			if (pendingTrackItem != null)
			{
				trackInfoShown = true;
			}

			this.trackInfoTitle =
				savedInstanceState.getString(TRACK_INFO_TITLE_BUNDLE_EXTRA_KEY);
			this.trackInfoAlbum =
				savedInstanceState.getString(TRACK_INFO_ALBUM_BUNDLE_EXTRA_KEY);
			this.trackInfoArtist =
				savedInstanceState.getString(TRACK_INFO_ARTIST_BUNDLE_EXTRA_KEY);
			this.trackInfoYear =
				savedInstanceState.getString(TRACK_INFO_YEAR_BUNDLE_EXTRA_KEY);
			this.trackInfoShoutcast =
				savedInstanceState.getString(TRACK_INFO_SHOUTCAST_BUNDLE_EXTRA_KEY);
			this.trackInfoDescription =
				savedInstanceState.getString(TRACK_INFO_DESCRIPTION_BUNDLE_EXTRA_KEY);
			this.trackInfoScrollY =
				savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_EXTRA_KEY, 0);

			statusText =
				savedInstanceState.getString(STATUS_TEXT_EXTRA_KEY);
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			refreshSpinning =
				savedInstanceState.getBoolean(REFRESH_SPINNING_BUNDLE_EXTRA_KEY);
			needRefresh =
				savedInstanceState.getBoolean(NEED_REFRESH_BUNDLE_EXTRA_KEY);

			playlistExpandable =
				savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_BUNDLE_EXTRA_KEY);
		}
		else
		{
			trackInfoShown = false;
		}

		Intent extrasIntent = getIntent();
		if (extrasIntent != null)
		{
			pendingAutoPlayTrack = extrasIntent.getIntExtra(AUTOPLAY_TRACK_INTENT_EXTRA_KEY, -1);
			extrasIntent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		if (!Podcast_1606851796_8fb30e52cb_PlaylistManager.isBusyLoading(this))
		{
			playlistExpandable =
				Playlist.isExpandable(
					this,
					R.array.Podcast_1606851796_8fb30e52cb_track_types,
					R.array.Podcast_1606851796_8fb30e52cb_track_files);

			if (playlistExpandable)
			{
				needRefresh = true;

				// Normally 86400000 ms. It is 0 when a track-info dialog was shown or being
				// fetched before recreation, which is then passed to the manager as the maximum
				// age.
				long maxAge = !showingTrackInfo && !trackInfoShown ?
					PLAYLIST_MAX_AGE_MILLISECS : 0L;
				loadPlaylistIfStale(maxAge);
			}
			else
			{
				Playlist.PlaylistBuilder playlistBuilder =
					new Playlist.PlaylistBuilder(this);
				playlistBuilder.id = PLAYLIST_ID;
				playlistBuilder =
					playlistBuilder.fromResources(
						this,
						R.array.Podcast_1606851796_8fb30e52cb_track_files,
						R.array.Podcast_1606851796_8fb30e52cb_track_titles,
						R.array.Podcast_1606851796_8fb30e52cb_track_descriptions,
						R.array.Podcast_1606851796_8fb30e52cb_track_types);
				playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
				playlistBuilder.shuffleMode = getShuffleMode();
				playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
				playlistBuilder.detailActivityClassName = EPISODE_CLASS_NAME;
				this.playlist = playlistBuilder.build();
				refreshList();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// Chained assignment, so on a fresh start needRefresh and playlistExpandable get
				// the same value.
				needRefresh = playlistExpandable =
					Playlist.isExpandable(
						this,
						R.array.Podcast_1606851796_8fb30e52cb_track_types,
						R.array.Podcast_1606851796_8fb30e52cb_track_files);
			}

			// Resumes the spinner for an expansion that began before this instance existed.
			if (Podcast_1606851796_8fb30e52cb_PlaylistManager.isExpanding(this))
			{
				startRefreshSpinner();
			}
		}

		// So the buttons change the music volume.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.refresh();

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// Display rotation at creation, stored in rotation.
			this.rotation = display.getRotation();
		}
	}

	/**
	 * The track-info view is kept in trackInfoView, where onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll. Dismissing with OK or cancelling clears
	 * showingTrackInfo. The progress dialog's cancel stops a pending fetch and removes the dialog,
	 * so the next showDialog builds a fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case DIALOG_TRACK_INFO:
			{
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Podcast_1606851796_8fb30e52cb.this.showingTrackInfo = false;
							}
						})
					.setOnCancelListener(
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								Podcast_1606851796_8fb30e52cb.this.showingTrackInfo = false;
							}
						})
					.create();
				break;
			}

			case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);

				progressDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							if (pendingTask != null)
							{
								pendingTask.cancel(true);
								pendingTask = null;
								pendingTrackItem = null;
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
					});
				break;
			}

			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Share is forced onto the action bar or removed, depending on showShareAction. The refresh
	 * item exists only when needRefresh is set, and a spin deferred by startRefreshSpinner starts
	 * here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (needRefresh)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
			{
				startRefreshSpinner();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}

	/**
	 * Stops any track-info fetch and drops the service reference; unbinding and receivers are
	 * handled in onStop.
	 */
	@Override
	public void onDestroy()
	{
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrackItem = null;

		audioService = null;

		super.onDestroy();
	}

	/**
	 * goto_current_track opens the episode screen at the current index only when the service holds
	 * this playlist; otherwise it shows a toast. Refresh saves the list position before expanding.
	 * Repeat and shuffle items count as handled only when a playlist exists, and unhandled items
	 * go to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
			{
				Intent intent = null;

				if (playlist != null && audioService != null)
				{
					boolean samePlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();

					if (samePlaylist && index != -1)
					{
						intent = new Intent(
							this,
							Podcast_1606851796_8fb30e52cb_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(
							"TRACK_INDEX",
							index);

						Podcast_1606851796_8fb30e52cb_PlaylistManager.setCurrentPlaylist(playlist);
					}
				}

				if (intent != null)
				{
					startActivity(intent);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			}

			case R.id.preferences:
			{
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(prefsIntent);
				handled = true;
				break;
			}

			case R.id.refresh:
			{
				saveListState();

				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.share:
			{
				String text = "";
				// Prefers the service's now-playing text, unless it equals R.string.no_track,
				// followed by the current item's uri. Without a track it falls back to the
				// playlist's current item, and finally to the app title.
				if (audioService != null && audioService.hasTrack())
				{
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 &&
						!title.equals(getString(R.string.no_track)))
					{
						text = getString(R.string.listening_to, title);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null)
					{
						if (text.length() > 0)
						{
							text += " ";
						}
						text += audioItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					text = buildNowPlayingText(playlist.getCurrentItem());
				}

				// Fall back to the app title.
				if (text.length() == 0)
				{
					text = getString(
						R.string.listening_to,
						ThemeHelper.getTitle(this, titleId));
				}

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(intent);

				handled = true;
				break;
			}

			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				if (playlist != null)
				{
					setShuffleMode(shuffleMode, null);
					handled = true;
				}
				break;
			}

			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				if (playlist != null)
				{
					setShuffleMode(shuffleMode, null);
					handled = true;
				}
				break;
			}

			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			}

			default:
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saved each time the activity leaves the foreground, so restoreListPosition returns to the
	 * same row.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		saveListState();

		retainingInstance = false;
	}

	/**
	 * Runs on every showDialog. For the info dialog, each of five sections is shown only when its
	 * text is non-empty; otherwise its heading, divider and text are hidden, and a missing title
	 * falls back to R.string.track_has_no_title. For the progress dialog, it starts the fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView trackTitle =
					trackInfoView.findViewById(R.id.title_text);
				if (trackTitle != null)
				{
					trackTitle.setText(
						trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
							getString(R.string.track_has_no_title));
				}

				View trackArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View trackArtistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackArtist =
					trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (trackArtistHeading != null)
					{
						trackArtistHeading.setVisibility(View.VISIBLE);
					}
					if (trackArtistLine != null)
					{
						trackArtistLine.setVisibility(View.VISIBLE);
					}
					if (trackArtist != null)
					{
						trackArtist.setText(trackInfoArtist);
						trackArtist.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackArtistHeading != null)
					{
						trackArtistHeading.setVisibility(View.GONE);
					}
					if (trackArtistLine != null)
					{
						trackArtistLine.setVisibility(View.GONE);
					}
					if (trackArtist != null)
					{
						trackArtist.setVisibility(View.GONE);
					}
				}

				View trackAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				View trackAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackAlbum =
					trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (trackAlbumHeading != null)
					{
						trackAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (trackAlbumLine != null)
					{
						trackAlbumLine.setVisibility(View.VISIBLE);
					}
					if (trackAlbum != null)
					{
						trackAlbum.setText(trackInfoAlbum);
						trackAlbum.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackAlbumHeading != null)
					{
						trackAlbumHeading.setVisibility(View.GONE);
					}
					if (trackAlbumLine != null)
					{
						trackAlbumLine.setVisibility(View.GONE);
					}
					if (trackAlbum != null)
					{
						trackAlbum.setVisibility(View.GONE);
					}
				}

				View trackYearHeading = trackInfoView.findViewById(R.id.year_heading);
				View trackYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackYear =
					trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (trackYearHeading != null)
					{
						trackYearHeading.setVisibility(View.VISIBLE);
					}
					if (trackYearLine != null)
					{
						trackYearLine.setVisibility(View.VISIBLE);
					}
					if (trackYear != null)
					{
						trackYear.setText(trackInfoYear);
						trackYear.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackYearHeading != null)
					{
						trackYearHeading.setVisibility(View.GONE);
					}
					if (trackYearLine != null)
					{
						trackYearLine.setVisibility(View.GONE);
					}
					if (trackYear != null)
					{
						trackYear.setVisibility(View.GONE);
					}
				}

				View trackShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View trackShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackShoutcast =
					trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (trackShoutcastHeading != null)
					{
						trackShoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (trackShoutcastLine != null)
					{
						trackShoutcastLine.setVisibility(View.VISIBLE);
					}
					if (trackShoutcast != null)
					{
						trackShoutcast.setText(trackInfoShoutcast);
						trackShoutcast.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackShoutcastHeading != null)
					{
						trackShoutcastHeading.setVisibility(View.GONE);
					}
					if (trackShoutcastLine != null)
					{
						trackShoutcastLine.setVisibility(View.GONE);
					}
					if (trackShoutcast != null)
					{
						trackShoutcast.setVisibility(View.GONE);
					}
				}

				View trackDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View trackDescriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackDescription =
					trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (trackDescriptionHeading != null)
					{
						trackDescriptionHeading.setVisibility(View.VISIBLE);
					}
					if (trackDescriptionLine != null)
					{
						trackDescriptionLine.setVisibility(View.VISIBLE);
					}
					if (trackDescription != null)
					{
						trackDescription.setText(trackInfoDescription);
						trackDescription.setVisibility(View.VISIBLE);

						final ScrollView scroller = trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
						{
							// Defer so that the scroller knows how far to scroll.
							scroller.post(new Runnable()
							{
								@Override
								public void run()
								{
									scroller.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (trackDescriptionHeading != null)
					{
						trackDescriptionHeading.setVisibility(View.GONE);
					}
					if (trackDescriptionLine != null)
					{
						trackDescriptionLine.setVisibility(View.GONE);
					}
					if (trackDescription != null)
					{
						trackDescription.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Chooses the fetch by item type: live streams use LiveStreamInfoTask, assets use
			// AssetInfoTask, and everything else uses StreamInfoTask. Each result reaches the UI
			// through the handler.
			final AudioItem item = pendingTrackItem;
			if (item != null)
			{
				// Live streams fetch Shoutcast data unless their uri matches lastFailedUrl; in
				// that case the info dialog shows at once with no Shoutcast section.
				if (item.isLiveStream())
				{
					// A live uri equal to lastFailedUrl is not fetched again; the dialog shows the
					// item with no Shoutcast section.
					if (isNotFailedUrl(item.uri))
					{
						pendingTrackItem = item;
						LiveStreamInfoTask task = new LiveStreamInfoTask(
							new Podcast_1606851796_8fb30e52cb_ShoutcastInfoListener(this, item));
						pendingTask = task;
						task.execute(new String[]{item.uri});
						return;
					}

					showTrackInfo(item, ShoutcastInfo.empty());
					return;
				}

				pendingTrackItem = item;
				TrackInfoCallback listener = new TrackInfoLoadListener(this, item);

				// Assets are read through an AssetFileDescriptor. Other items are fetched by uri
				// with StreamInfoTask.
				if (item.isAsset())
				{
					AssetInfoTask task = new AssetInfoTask(listener);
					pendingTask = task;
					try
					{
						// Assets may live in a subfolder.
						String assetName = item.uri;
						// Prefixes the playlist folder when one is set, giving "folder/name";
						// otherwise the bare uri is the asset name.
						String assetFolder = playlist != null ? playlist.folder : null;
						if (assetFolder != null && !"".equals(assetFolder))
						{
							assetName = assetFolder + "/" + item.uri;
						}
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
						return;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						pendingTask = null;
						pendingTrackItem = null;
						if (handler != null)
						{
							handler.post(new Podcast_1606851796_8fb30e52cb_EmptyTrackInfoRunnable(this, item));
						}
						return;
					}
				}

				StreamInfoTask task = new StreamInfoTask(listener);
				pendingTask = task;
				task.execute(new String[]{item.uri});
				return;
			}

			// Without a pending item there is nothing to fetch, so an error runnable is posted.
			if (handler != null)
			{
				handler.post(new ShowTrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * goto_current_track is visible only when the service holds this playlist and it has a current
	 * index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			boolean hasState = false;
			if (playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				hasState = samePlaylist && index != -1;
			}
			item.setVisible(hasState);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Maps the request code back to a ringtone type and sets it only when the first result is
	 * granted; an empty result array counts as denied. The pending request is cleared for every
	 * code, including unknown ones passed to super.
	 */
	@Override
	public void onRequestPermissionsResult(
		int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSION_REQUEST_RINGTONE_AUDIO:
				if (grantResults.length > 0 &&
					grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneForItem(
						pendingPermissionItem,
						RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case PERMISSION_REQUEST_RINGTONE_NOTIFICATION:
				if (grantResults.length > 0 &&
					grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneForItem(
						pendingPermissionItem,
						RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case PERMISSION_REQUEST_RINGTONE_ALARM:
				if (grantResults.length > 0 &&
					grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneForItem(
						pendingPermissionItem,
						RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(
					requestCode, permissions, grantResults);
				break;
		}

		pendingPermissionGroup = -1;
		pendingPermissionItem = -1;
	}

	/**
	 * For expandable lists only. An EXPANDED status expands again, and SAVED reloads the file if
	 * it is older than 24 hours; any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.onActivityRestart();

			PlaylistStatus status = Podcast_1606851796_8fb30e52cb_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
			{
				loadPlaylistIfStale(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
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
	 * retainingInstance stays true until the next onPause.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The scroll offset is read live from the dialog view when it is showing. pendingTrackItem is
	 * stored only when non-null, so onCreate's null check can tell that no fetch was running.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (pendingTrackItem != null)
		{
			outState.putParcelable(GETTING_TRACK_INFO_BUNDLE_EXTRA_KEY, pendingTrackItem);
		}

		outState.putString(KEY_LAST_FAILED_URL, lastFailedUrl);

		outState.putBoolean(SHOWING_TRACK_INFO_BUNDLE_EXTRA_KEY, showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null)
			{
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_EXTRA_KEY, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE_BUNDLE_EXTRA_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_BUNDLE_EXTRA_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_BUNDLE_EXTRA_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_BUNDLE_EXTRA_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_BUNDLE_EXTRA_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_BUNDLE_EXTRA_KEY, trackInfoDescription);

		outState.putBoolean(REFRESH_SPINNING_BUNDLE_EXTRA_KEY, refreshSpinning);

		outState.putBoolean(NEED_REFRESH_BUNDLE_EXTRA_KEY, needRefresh);

		outState.putBoolean(PLAYLIST_EXPANDABLE_BUNDLE_EXTRA_KEY, playlistExpandable);

		outState.putString(STATUS_TEXT_EXTRA_KEY, statusText);
	}

	/**
	 * Binds the player with a START intent unless a bind is active or pending. The cache service
	 * is both started and bound, so it runs past onStop's unbind; when it is already bound, the
	 * cache files are selected again. Each receiver is registered only when its field is null, and
	 * onStop nulls them again.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceStarting)
		{
			serviceStarting = true;
			Intent playerIntent = new Intent(
				"com.mivorio.dev22397.app142264.audio.action.START", null,
				this, AudioService.class);
			playerIntent.putExtra(EXTRA_PREFIX + ".PLAYER_TYPE", PLAYER_TYPE);
			this.bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			Intent intent = new Intent(
				AUDIO_CACHE_PREFIX + ".action.START",
				null,
				getApplicationContext(),
				AudioCacheService.class);
			startService(intent);
			this.bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCacheService != null)
		{
			audioCacheService.selectFile(AUDIO_CACHE_FILENAME);
			audioCacheService.preload(PLAYLIST_CACHE_FILENAME);
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(AUDIO_CACHE_PREFIX + ".broadcast.DOWNLOADED");
			intentFilter.addAction(AUDIO_CACHE_PREFIX + ".broadcast.STATUS_CHANGE");
			intentFilter.addAction(AUDIO_CACHE_PREFIX + ".broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction(AUDIO_CACHE_PREFIX + ".broadcast.DELETED");
			intentFilter.addAction(AUDIO_CACHE_PREFIX + ".broadcast.LOADED");
			intentFilter.addAction(AUDIO_CACHE_PREFIX + ".broadcast.CANCELLED");
			intentFilter.addAction(AUDIO_CACHE_PREFIX + ".broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
			{
				broadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
			}
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
				BROADCAST_PREFIX + ".STATE_CHANGED");
			intentFilter.addAction(BROADCAST_PREFIX + ".NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction(BROADCAST_PREFIX + ".POSITION_CHANGED");
			intentFilter.addAction(BROADCAST_PREFIX + ".TRACK_CHANGED");
			intentFilter.addAction(BROADCAST_PREFIX + ".ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(
					audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
				SET_RINGTONE_PREFIX + ".RINGTONE_SET");
			intentFilter.addAction(SET_RINGTONE_PREFIX + ".ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(
					ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
				PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(PLAYLIST_MANAGER_PREFIX + ".broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				broadcastManager.registerReceiver(
					playlistReceiver, intentFilter);
			}
		}
	}

	/**
	 * Saves the playlist when it is expandable and the manager is not already saving, then stops
	 * the sync task and unbinds the player. The adapter loses its snapshot and requestSave runs
	 * while audioCacheService is still set, before the cache unbind. Receivers are then
	 * unregistered, and cached views and the spinner are reset.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (playlistExpandable &&
			!Podcast_1606851796_8fb30e52cb_PlaylistManager.isBusySaving(this))
		{
			savePlaylistToFile();
		}

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound)
		{
			this.unbindService(playerConnection);
			serviceBound = false;
			serviceStarting = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		if (adapter != null)
		{
			adapter.setCacheSnapshot(null);
		}

		AudioCacheService.requestSave(this, audioCacheService);
		if (cacheBound)
		{
			this.unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}

		if (audioCacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		stopRefreshSpinner();
	}

	@Override
	protected void onToolbarSwatchReady(int color, int swatch)
	{
		// -1 means no colour, and the previous toolbarColor is kept.
		if (color != -1)
		{
			toolbarColor = color;
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!(SET_RINGTONE_PREFIX + ".RINGTONE_SET").equals(action))
			{
				(SET_RINGTONE_PREFIX + ".ERROR").equals(action);
			}
		}
	}

	/**
	 * LOADED and EXPANDED install the manager's playlist with repeat OFF and the current shuffle
	 * mode, sync it into the service, redraw, and refresh the menu; only LOADED also saves it.
	 * NOT_LOADED falls back to expanding from resources. An ERROR status of ERROR_EXPANDING stops
	 * the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ((PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_LOADED").equals(action))
			{
				// Only hand the new playlist to the service if it has ours or none.
				boolean samePlaylist =
					audioService != null &&
					(audioService.getPlaylist() == null ||
					 audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Podcast_1606851796_8fb30e52cb_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();

					savePlaylistToFile();

					if (samePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE;
					}

					supportInvalidateOptionsMenu();
				}
			}
			else if (
				(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED").equals(action))
			{
				expandPlaylist();
			}
			else if (
				(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_EXPANDED").equals(action))
			{
				boolean samePlaylist =
					audioService != null &&
					(audioService.getPlaylist() == null ||
					 audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Podcast_1606851796_8fb30e52cb_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();

					if (samePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE;
					}

					supportInvalidateOptionsMenu();
				}

				stopRefreshSpinner();
			}
			else if (
				(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_SAVED").equals(action))
			{
			}
			else if (
				(PLAYLIST_MANAGER_PREFIX + ".broadcast.ERROR").equals(action))
			{
				String status = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + ".STATUS");
				if (status != null)
				{
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
					case ERROR_EXPANDING:
						stopRefreshSpinner();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * STATUS_CHANGE redraws the list. DELETED toasts only for uris in this playlist. LOADED for
	 * either of this activity's cache files restarts the sync and redraws. ERROR shows its message
	 * when the message is non-empty.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ((AUDIO_CACHE_PREFIX + ".broadcast.STATUS_CHANGE").equals(action))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ((AUDIO_CACHE_PREFIX + ".broadcast.DOWNLOADED").equals(action) ||
					 (AUDIO_CACHE_PREFIX + ".broadcast.ALREADY_IN_CACHE").equals(action))
			{
				final String uri =
					intent.getStringExtra(EXTRA_PREFIX + ".FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null)
				{
					playlist.indexOfUri(uri);
				}
			}
			else if ((AUDIO_CACHE_PREFIX + ".broadcast.DELETED").equals(action))
			{
				final String uri =
					intent.getStringExtra(EXTRA_PREFIX + ".FROM_URI");
				if (uri != null && uri.length() > 0 &&
					playlist != null && playlist.indexOfUri(uri) != -1)
				{
					Toast.makeText(
						Podcast_1606851796_8fb30e52cb.this,
						R.string.downloaded_file_deleted, Toast.LENGTH_LONG)
						.show();
				}
			}
			else if ((AUDIO_CACHE_PREFIX + ".broadcast.LOADED").equals(action))
			{
				String fileName =
					intent.getStringExtra(EXTRA_PREFIX + ".FILENAME");
				if (fileName != null &&
					(fileName.equals(AUDIO_CACHE_FILENAME) ||
					 fileName.equals(PLAYLIST_CACHE_FILENAME)))
				{
					startCacheSync();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ((AUDIO_CACHE_PREFIX + ".broadcast.CANCELLED").equals(action))
			{
			}
			else if ((AUDIO_CACHE_PREFIX + ".broadcast.ERROR").equals(action))
			{
				final String error =
					intent.getStringExtra(EXTRA_PREFIX + ".ERROR_MESSAGE");
				if (error != null && error.length() > 0)
				{
					Toast.makeText(
						Podcast_1606851796_8fb30e52cb.this,
						error,
						Toast.LENGTH_LONG)
						.show();
				}
			}
		}
	}

	/**
	 * Broadcasts are ignored unless the service holds this playlist, so another list's playback
	 * never moves this seek bar or title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isCurrentPlaylistPlaying())
			{
				return;
			}

			if ((BROADCAST_PREFIX + ".STATE_CHANGED").equals(action))
			{
				intent.getStringExtra(EXTRA_PREFIX + ".STATE");
				intent.getIntExtra(EXTRA_PREFIX + ".PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ((BROADCAST_PREFIX + ".POSITION_CHANGED").equals(action))
			{
				// seekBar is cleared in onStop; while it is null, position updates are dropped.
				if (seekBar != null)
				{
					int value = intent.getIntExtra(
						EXTRA_PREFIX + ".SEEK_POSITION", 0);
					seekBar.setProgress(value);
					setTimeText(formatTime(value));
				}
			}
			else if ((BROADCAST_PREFIX + ".NOW_PLAYING_TEXT_CHANGED").equals(action))
			{
			}
			else if ((BROADCAST_PREFIX + ".TRACK_CHANGED").equals(action))
			{
			}
			else if ((BROADCAST_PREFIX + ".ERROR").equals(action))
			{
				final String error =
					intent.getStringExtra(EXTRA_PREFIX + ".ERROR_MESSAGE");
				// Errors replace the title text, so they are also saved across recreation through
				// statusText.
				if (error != null)
				{
					setTrackTitle(error);
				}
			}
		}
	}

	// Brings the cache states of the playlist's tracks in line with the files and the player.
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
	{
		public CacheSyncTask()
		{
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Copied once into locals, so the loop keeps using the same service objects even if
			// onStop clears the fields meanwhile.
			final AudioCacheService audioCacheService =
				Podcast_1606851796_8fb30e52cb.this.audioCacheService;
			final AudioService audioService = Podcast_1606851796_8fb30e52cb.this.audioService;
			boolean updated = false;
			if (playlist != null && audioCacheService != null)
			{
				boolean cachingAvailable = StorageUtils.isStorageAvailable();
				boolean autoMode = StorageUtils.isAutoDownloadEnabled();

				// With a player, each track gets file checks, auto-download of queued remote
				// tracks, and its playing or streaming mark changed to STOPPED unless it is the
				// current track. The current track's status is then set from the player: STREAMING
				// or PLAYING while playing, PAUSED when paused, and left unchanged otherwise.
				if (audioService != null)
				{
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service is on another playlist, AudioItem.empty() stands in for its
					// current item, and isCurrentItem is combined with samePlaylist before any
					// current-track status is written.
					AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = playlist.size();
					updated = false;
					for (int i = 0; i < trackCount && !isCancelled(); i++)
					{
						AudioItem item = playlist.getItem(i);
						if (item == null)
						{
							continue;
						}

						String uri = item.uri;
						boolean isCurrentItem = item.isSameAs(currentItem);

						if (audioCacheService.containsItem(uri))
						{
							CacheItem itemInfo =
								audioCacheService.getItem(uri);
							// A persistent entry whose file is gone, or caching is unavailable,
							// loses persistence. A non-persistent DOWNLOADED entry becomes
							// persistent if its file exists and is reset to NONE otherwise.
							if (itemInfo.persistent)
							{
								boolean fileExists =
									cachingAvailable &&
									isFileCached(audioCacheService, itemInfo.fileName);
								if (!fileExists)
								{
									audioCacheService.setPersistent(uri, false);
									updated = true;
								}
							}
							else if (itemInfo.state == CacheItem.CacheState.DOWNLOADED)
							{
								boolean fileExists =
									cachingAvailable &&
									isFileCached(audioCacheService, itemInfo.fileName);
								if (fileExists)
								{
									audioCacheService.setPersistent(uri, true);
								}
								else
								{
									audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
								updated = true;
							}

							CacheItem.CacheState status = itemInfo.state;
							if (autoMode && status == CacheItem.CacheState.QUEUED)
							{
								if (item.isRemote() && !item.isLiveStream())
								{
									audioCacheService.startDownload(item.uri, false);
								}
							}
							else if ((status == CacheItem.CacheState.PLAYING ||
								status == CacheItem.CacheState.STREAMING) &&
								(!samePlaylist || !isCurrentItem))
							{
								// No longer playing.
								audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
								updated = true;
							}
						}

						if (samePlaylist && isCurrentItem)
						{
							CacheItem.CacheState newStatus;
							if (audioService.isPlaying())
							{
								if (audioService.isStreaming())
								{
									newStatus = CacheItem.CacheState.STREAMING;
								}
								else
								{
									newStatus = CacheItem.CacheState.PLAYING;
								}
							}
							else
							{
								if (!audioService.isPaused())
								{
									continue;
								}
								newStatus = CacheItem.CacheState.PAUSED;
							}

							audioCacheService.setStatus(uri, newStatus);
							updated = true;
						}
					}
				}
				else
				{
					int trackCount = playlist.size();
					updated = false;
					for (int i = 0; i < trackCount && !isCancelled(); i++)
					{
						AudioItem item = playlist.getItem(i);
						if (item == null)
						{
							continue;
						}

						String uri = item.uri;
						if (audioCacheService.containsItem(uri))
						{
							CacheItem itemInfo =
								audioCacheService.getItem(uri);
							if (itemInfo.persistent)
							{
								if (cachingAvailable && isFileCached(audioCacheService, itemInfo.fileName))
								{
									continue;
								}
								audioCacheService.setPersistent(uri, false);
							}
							else
							{
								if (itemInfo.state != CacheItem.CacheState.DOWNLOADED)
								{
									continue;
								}
								if (cachingAvailable && isFileCached(audioCacheService, itemInfo.fileName))
								{
									audioCacheService.setPersistent(uri, true);
								}
								else
								{
									audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
							}
							updated = true;
						}
					}
				}
			}
			else if (playlist != null)
			{
				AudioCacheService service = audioCacheService;
			}
			return updated;
		}

		@Override
		protected void onCancelled()
		{
		}

		/**
		 * Redraws only when a pass that was not cancelled changed some state and the view still
		 * exists.
		 */
		@Override
		protected void onPostExecute(Boolean updated)
		{
			if (!isCancelled() && updated && recyclerView != null)
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
