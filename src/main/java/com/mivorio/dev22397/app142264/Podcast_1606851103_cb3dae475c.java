/*
 * Runs the list screen of one podcast playlist and keeps three services in step: the playlist
 * manager, which loads, expands and saves the playlist and answers by local broadcast;
 * AudioService, which plays it; and AudioCacheService, which downloads episodes. onStart binds
 * both services and registers the three receivers; onStop saves the playlist, cancels the cache
 * task and undoes the rest, so service and receiver fields can be null outside that span. The
 * playlist field stays null until it is built here or a broadcast brings it. When both hold the
 * same playlist, it is swapped for the player's instance. The track-info fields are shared with
 * helper classes and kept across recreation.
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
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev22397.app142264.AudioService.PlaybackState;
import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The podcast's list screen. Its PlaylistManager loads the saved playlist, or expands it from the
 * four track arrays and saves it; the screen shows it, plays it through AudioService, downloads its
 * episodes through AudioCacheService and opens the episode screen. Dialog 3 looks up the track info
 * through the track-info helper classes, and dialog 2 shows it.
 */
public class Podcast_1606851103_cb3dae475c extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter.EpisodeClickListener, PlaylistAdapter.TrackContextMenuListener {

	private static final String PREFIX = "com.mivorio.dev22397.app142264.";
	/**
	 * Manager requests are this prefix plus action.LOAD, action.EXPAND or action.SAVE, and its
	 * answers are this prefix plus broadcast.*; their extras are MANAGER_EXTRA plus a key.
	 */
	private static final String MANAGER_PREFIX = PREFIX + "Podcast_1606851103_cb3dae475c.PlaylistManager.";
	private static final String MANAGER_EXTRA = PREFIX + "PlaylistManager.extra.";
	private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	/**
	 * One file name for loading, saving and the load request inside getPlayPendingIntent, so all
	 * three name the same saved playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast_1606851103_cb3dae475c_playlist.json";
	/**
	 * Set on every playlist this screen builds, both in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_ID = "Podcast_1606851103_cb3dae475c/podcast_playlist_33";
	/**
	 * The cache service selects CACHE_FILENAME and preloads PODCAST_CACHE_FILENAME; a LOADED
	 * broadcast for either one starts a cache refresh.
	 */
	private static final String CACHE_FILENAME = "audio_cache.dat";
	private static final String PODCAST_CACHE_FILENAME = "Podcast_1606851103_cb3dae475c_cache.dat";
	/**
	 * A saved playlist up to a day old is shown without expanding it again.
	 */
	private static final long MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Player type this screen sets on the service, as its episode screen does.
	 */
	private static final int PLAYER_TYPE_PODCAST = 2;

	private static final int DIALOG_TRACKINFO = 2;
	/**
	 * Dialog 2 shows the collected info; dialog 3 is the progress dialog, and preparing it starts
	 * the lookup.
	 */
	private static final int DIALOG_GETTING_TRACKINFO = 3;

	/**
	 * Context-menu groups; the item id of each entry is the track index.
	 */
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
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
	 * Static, so one checker serves every instance of this screen.
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	private LocalBroadcastManager broadcastManager;
	/**
	 * The *Requested flags stop a second bind while a connection is still pending.
	 */
	private AudioService audioService;
	/**
	 * The bound flags are set in the connection callbacks; onStop clears each pair only after
	 * unbinding.
	 */
	private boolean audioBound;
	private boolean audioBindRequested;
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private BroadcastReceiver playlistReceiver;
	private BroadcastReceiver cacheReceiver;
	private BroadcastReceiver audioReceiver;
	/**
	 * The latest cache reconciliation, cancelled in onStop.
	 */
	private CacheRefreshTask cacheTask;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	/**
	 * Null until built in onCreate or brought by PlaylistManagerReceiver; audioConnection may swap
	 * in the service's own instance.
	 */
	private Playlist playlist;
	/**
	 * True when the track arrays need expanding by the manager; only then is the playlist loaded,
	 * saved and refreshable.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; set together with playlistExpandable and kept
	 * across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Null before the menu is built and while the refresh item has been removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A refresh animation asked for before the menu existed; onCreateOptionsMenu starts it.
	 */
	private boolean progressActive;
	private String statusText;
	/**
	 * -1 until onCreate asks ThemeHelper; the share fallback title uses it.
	 */
	private int titleId = -1;
	private Toast toast;
	/**
	 * Created with the activity, so posts run on the UI thread whatever thread a lookup ends on.
	 */
	private final Handler handler = new Handler();

	/**
	 * The track-info dialog's content, filled by showTrackInfo and the track-info helper classes.
	 */
	private View trackInfoView;
	/**
	 * Read from the dialog's scroll view in onSaveInstanceState and applied in onPrepareDialog;
	 * reset to 0 for new content.
	 */
	int trackInfoScrollY;
	/**
	 * A null or empty section text hides that section in dialog 2.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True from filling the fields until OK or cancel closes dialog 2; together with pendingItem
	 * it decides whether onCreate restores track info.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info dialog 3 is getting, and the lookup it runs.
	 */
	AudioItem pendingItem;
	/**
	 * Non-null while a lookup runs; showTrackInfo, onDestroy and cancelling dialog 3 clear it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The live stream whose last status page was unusable; it is not fetched again. Written by the
	 * ShoutcastInfoListener.
	 */
	volatile String lastFailedUrl;

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder hands the service over through serviceReference, whose get() can give
			// null; the check below covers that case.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			audioBound = true;
			// With no playlist yet, PlaylistManagerReceiver passes it to the service once it
			// arrives.
			if (playlist != null && audioService != null) {
				Playlist playerPlaylist = audioService.getPlaylist();
				// An idle player gets this playlist and is set active for the podcast player type.
				if (playerPlaylist == null || playerPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE_PODCAST;
					audioService.setActive(true);
				} else if (playlist.isSamePlaylist(playerPlaylist)) {
					// The service's instance is adopted, so the index and state it changes are the
					// ones the rows show.
					playlist = playerPlaylist;
					audioService.playerType = PLAYER_TYPE_PODCAST;
					audioService.setActive(true);
					refreshList();
				}
				// A player holding another playlist is left alone; in every case the cache states
				// are reconciled now that the player is known.
				startCacheRefresh();
			}
			// Rebuilds the menu so goto_current_track reflects the newly bound player.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag drops; audioService itself is not cleared here.
			audioBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			// Both cache files are chosen on every bind, and again in onStart while the binding
			// still holds.
			cacheService.selectFile(CACHE_FILENAME);
			cacheService.preload(PODCAST_CACHE_FILENAME);
			// The audio service may not be bound yet; isPlayingThisPlaylist is then false and
			// nothing is activated.
			if (isPlayingThisPlaylist()) {
				audioService.setActive(true);
			}
			// No adapter exists before the first refreshList, which then gets cacheService when it
			// creates the adapter.
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(cacheService);
			}
			startCacheRefresh();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// The rows stop reading from the disconnected service.
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSnapshot(null);
			}
		}
	};

	/**
	 * The play request for one track of this podcast, for AudioService to run once a download
	 * has finished: it names the playlist and hands over a load request for the saved playlist,
	 * which the service sends when it does not hold the playlist. Each caller passes its own
	 * request code, since PendingIntents differing only in extras would be one.
	 */
	static PendingIntent getPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
		Intent intent = new Intent(PREFIX + "audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
		intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_PODCAST);
		if (playlist != null) {
			// Without a playlist the id is left out, and only the load request names the playlist.
			intent.putExtra(PREFIX + "extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra(PREFIX + "extra.PLAYLIST_MANAGER_PREFIX", Podcast_1606851103_cb3dae475c_PlaylistManager.getKeyPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra(PREFIX + "extra.TITLE", title);
		}
		// The load request takes its own code from RequestCodes.next(), so it is not merged with
		// another PendingIntent.
		Intent loadIntent = Podcast_1606851103_cb3dae475c_PlaylistManager.buildLoadIntent(context, PLAYLIST_FILENAME);
		intent.putExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		// With flags 0, an equal intent under the same request code returns the existing
		// PendingIntent with its old extras, since extras are not compared.
		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * The share text: "title (album, artist, date) uri" with the missing parts left out, the uri
	 * alone when there is no title.
	 */
	private String describeTrack(AudioItem item) {
		// A null item, or one with neither title nor uri, gives listening_to with an empty text.
		String text = "";
		if (item != null && item.title != null && item.title.length() > 0) {
			Date date = DateParser.parse(item.date);
			String details = "";
			// Album, artist and the formatted date are joined with commas, and null or empty parts
			// are skipped: title "T", album "A", no artist, no date and uri "u" give "T (A) u".
			for (String part : new String[] { item.album, item.artist,
					date != null ? DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE) : null }) {
				if (part != null && part.length() > 0) {
					details += (details.length() > 0 ? ", " : "") + part;
				}
			}
			text = item.title + (details.length() > 0 ? " (" + details + ")" : "") + " " + item.uri;
		} else if (item != null && item.uri != null) {
			// With no title, the text is the uri alone, e.g. "u".
			text = item.uri;
		}
		return getString(R.string.listening_to, text);
	}

	private void share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(intent);
	}

	/**
	 * The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED when there is no saved
	 * playlist of at most maxAge ms (0: of any age).
	 */
	private void requestPlaylistLoad(long maxAge) {
		// Started, not bound: the answer comes back through PlaylistManagerReceiver.
		Intent intent = new Intent(MANAGER_PREFIX + "action.LOAD", null, this, Podcast_1606851103_cb3dae475c_PlaylistManager.class);
		intent.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILENAME);
		intent.putExtra(MANAGER_EXTRA + "MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The manager expands the playlist it holds from the four arrays, then saves it. The refresh
	 * animation runs until PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(MANAGER_PREFIX + "action.EXPAND", null, getApplicationContext(), Podcast_1606851103_cb3dae475c_PlaylistManager.class);
		// A new empty playlist with only the id and the episode screen's class goes into the
		// manager's static slot before the EXPAND request, which fills it from the arrays named
		// below.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = PLAYLIST_ID;
		builder.detailActivityClassName = PREFIX + "Podcast_1606851103_cb3dae475c_Episode";
		Podcast_1606851103_cb3dae475c_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra(MANAGER_EXTRA + "FILES_RES_ID", R.array.Podcast_1606851103_cb3dae475c_track_files);
		intent.putExtra(MANAGER_EXTRA + "TITLES_RES_ID", R.array.Podcast_1606851103_cb3dae475c_track_titles);
		intent.putExtra(MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast_1606851103_cb3dae475c_track_descriptions);
		intent.putExtra(MANAGER_EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast_1606851103_cb3dae475c_track_types);
		intent.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILENAME);
		// The expanded playlist is written to PLAYLIST_FILENAME, so a later onCreate can load it
		// within MAX_AGE_MILLISECS.
		intent.putExtra(MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The animation is asked for even without a menu; progressActive then holds it for
		// onCreateOptionsMenu.
		startRefreshAnimation();
	}

	/**
	 * The manager saves the playlist it holds, so it is handed over first.
	 */
	private void savePlaylist() {
		Intent intent = new Intent(MANAGER_PREFIX + "action.SAVE", null, this, Podcast_1606851103_cb3dae475c_PlaylistManager.class);
		intent.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILENAME);
		// The static slot is set before the SAVE request, which the manager handles later.
		Podcast_1606851103_cb3dae475c_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The end of a live stream's lookup (ShoutcastInfoListener): the stream's title goes below the item's, and its
	 * status in the Shoutcast section; ShoutcastInfo.empty() leaves only the item's title.
	 */
	void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		// Cleared at once on the calling thread, so onDestroy or cancelling dialog 3 no longer
		// cancels a lookup that has already finished.
		trackInfoTask = null;
		pendingItem = null;
		// Posted through handler because the lookup may end off the UI thread, and dialogs are
		// shown on it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeDialog(DIALOG_GETTING_TRACKINFO);
				trackInfoTitle = item.title;
				trackInfoShoutcast = "";
				// empty() is compared by reference, so a stats object that is not that instance
				// fills the Shoutcast section even if all its counts are 0.
				if (info != null && info != ShoutcastInfo.empty()) {
					String lineSeparator = System.getProperty("line.separator");
					// With server title "S", item title "T" becomes "T", two line separators, then
					// "S".
					if (info.getServerTitle().length() > 0) {
						trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getServerTitle();
					}
					// A nonzero status reads online and 0 offline; current and unique listeners,
					// peak listeners, max listeners and the bitrate follow, one per line.
					trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
							+ lineSeparator + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
							+ lineSeparator + getString(R.string.metadata_peak_listeners, info.peakListeners)
							+ lineSeparator + getString(R.string.metadata_max_listeners, info.maxListeners)
							+ lineSeparator + getString(R.string.metadata_bitrate, info.bitrate);
				}
				// A live stream has no tags here, so artist, album and year are emptied and their
				// sections hide.
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				showDialog(DIALOG_TRACKINFO);
			}
		});
	}

	/**
	 * The mode goes to the service and the playlist, and is kept under "REPEAT_MODE", where
	 * AudioService reads it back.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		// An unbound service misses this call and reads the saved value instead.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		// commit() writes at once, to the SoundBoardActivity preferences file, not to this
		// screen's getPreferences.
		getSharedPreferences(PREFIX + "SoundBoardActivity", MODE_PRIVATE).edit().putString("REPEAT_MODE", mode.name()).commit();
		// The options menu passes null, which shows no toast.
		showToast(message);
	}

	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		// Shuffle is set only on the playlist: neither the service nor the preferences get it.
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
		showToast(message);
	}

	private void showToast(String message) {
		if (message != null) {
			// One toast is reused, so quick changes replace its text.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	private static boolean isCachedFile(AudioCacheService cacheService, String fileName) {
		// Short-circuits, so getFilePath is never called without a service, or with a null or
		// empty name.
		return cacheService != null && fileName != null && fileName.length() > 0 && new File(cacheService.getFilePath(fileName)).exists();
	}

	/**
	 * A newly loaded playlist takes the place of the one the service holds when it is the same
	 * playlist: the service's current track is found again in it, by index while that still
	 * points at the item that plays, else by item or uri, and its playback state is copied.
	 */
	private void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens while unbound; audioConnection syncs the playlist once the service
		// connects.
		if (audioService == null || newPlaylist == null) {
			return;
		}
		Playlist oldPlaylist = audioService.getPlaylist();
		if (oldPlaylist != null) {
			Playlist.prepare();
			// When the service already holds the shown instance, its index is right already, and
			// only the playback state is copied.
			if (!oldPlaylist.isSameInstance(playlist)) {
				// A service on another playlist keeps it and is not touched.
				if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
					return;
				}
				AudioItem currentItem = audioService.getCurrentItem();
				int index = oldPlaylist.getCurrentIndex();
				// Example: if old index 3 still holds the playing item, the new playlist also gets
				// 3; otherwise the item is looked up by identity, then by uri.
				if (index == -1 || !AudioItem.areSame(oldPlaylist.getItem(index), currentItem)) {
					index = newPlaylist.indexOf(currentItem);
					if (index == -1) {
						index = newPlaylist.indexOfUri(currentItem.uri);
					}
				}
				// An index that was not found (-1) leaves the new playlist's own current index in
				// place.
				if (newPlaylist.isValidIndex(index)) {
					newPlaylist.setCurrentIndex(index);
				}
			}
			// Copied for the same instance too, so the rows show the player's state.
			newPlaylist.playbackState = audioService.getPlaybackState();
		}
		// With no old playlist, the new one is simply handed over.
		audioService.setPlaylist(newPlaylist);
		audioService.playerType = PLAYER_TYPE_PODCAST;
	}

	/**
	 * Shown in the title line above the controls, and kept across recreation.
	 */
	private void setStatusText(String text) {
		statusText = text;
		((TextView) findViewById(R.id.track_title)).setText(text);
	}

	/**
	 * Hands the playlist to the service with this track as its current one, then plays it from
	 * its saved position, if any.
	 */
	private void playTrack(int index) {
		// With no item or no service, nothing plays.
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item != null && audioService != null) {
			// Set before setPlaylist, so the service starts with this track as its current one.
			playlist.setCurrentIndex(index);
			audioService.setPlaylist(playlist);
			audioService.playerType = PLAYER_TYPE_PODCAST;
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
			intent.putExtra(EXTRA_TRACK_INDEX, index);
			// A progress of 0 or more counts as a saved position, so 0 seeks to the start; a
			// negative progress adds no SEEK_TO.
			if (cacheService != null && cacheService.getProgress(item.uri) >= 0) {
				intent.putExtra(PREFIX + "extra.SEEK_TO", cacheService.getProgress(item.uri));
			}
			startService(intent);
		}
	}

	/**
	 * The adapter is made once and then given each new playlist; the list goes back to the row
	 * it showed last.
	 */
	private void refreshList() {
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter == null) {
			// Made with the current cacheService, which may still be null; the cache connection
			// hands it over later.
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, cacheService,
					R.layout.podcast_list_row_podcast_1606851103_cb3dae475c));
		} else {
			adapter.setPlaylist(playlist);
			if (cacheService != null) {
				adapter.setCacheSnapshot(cacheService);
			}
		}
		// listIndex comes from saveScrollPosition, and is 0 when it was never saved.
		layoutManager.scrollToPosition(getPreferences(MODE_PRIVATE).getInt("listIndex", 0));
	}

	private void redrawList() {
		// There is nothing to redraw before the first refreshList.
		if (recyclerView.getAdapter() != null) {
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * The first fully shown row, for refreshList after a reload or a refresh.
	 */
	private void saveScrollPosition() {
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		// NO_POSITION (-1), as when no row is fully visible, is stored as 0.
		getPreferences(MODE_PRIVATE).edit().putInt("listIndex", index == RecyclerView.NO_POSITION ? 0 : index).commit();
	}

	/**
	 * An AsyncTask runs once, so each reconciliation is a new task; onStop cancels the latest.
	 */
	private void startCacheRefresh() {
		// The earlier task's reference is replaced without cancelling that task.
		cacheTask = new CacheRefreshTask();
		cacheTask.execute();
	}

	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void startRefreshAnimation() {
		// Example: called from onCreate before the menu exists, it leaves progressActive true, and
		// onCreateOptionsMenu expands the item later and clears the flag.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
		progressActive = refreshMenuItem == null;
	}

	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressActive = false;
	}

	/**
	 * The episode screen finds the playlist in the manager's static slot and the track in
	 * "TRACK_INDEX".
	 */
	private Intent getEpisodeIntent(int index) {
		Intent intent = new Intent(this, Podcast_1606851103_cb3dae475c_Episode.class);
		// CLEAR_TOP brings back an episode screen already in the task and closes those above it,
		// instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		// The slot is overwritten on each call, so the episode screen gets the playlist shown now.
		Podcast_1606851103_cb3dae475c_PlaylistManager.setCurrentPlaylist(playlist);
		return intent;
	}

	/**
	 * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
	 */
	@Override
	public void onEpisodeClick(int index) {
		if (index >= 0) {
			AdManager.launch(this, new ActivityLaunchRequest(this, getEpisodeIntent(index)));
		}
	}

	/**
	 * Download entries for a remote episode that is not cached, by its download state; play
	 * entries for every other item, by the playlist's playback state; rewind once there is a
	 * position to go back from.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int index) {
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item == null) {
			return;
		}
		menu.setHeaderTitle(item.title);
		// True only for this playlist's current track while the player holds this playlist.
		boolean playingThis = isPlayingThisPlaylist() && playlist.isCurrentIndex(index);
		// Without a bound cache service, only track info and share are added.
		if (cacheService != null) {
			// A remote episode not yet cached: the entries follow its download state.
			if (item.isDownloadable() && !cacheService.isCached(item.uri)) {
				CacheState state = cacheService.getStatus(item.uri);
				// Example: NONE adds download-and-play, download and stream; STREAMING adds
				// download only; DOWNLOADING adds cancel only; QUEUED adds stream only; DOWNLOADED
				// or PLAYING add none of these.
				if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
					if (state != CacheState.STREAMING) {
						menu.add(MENU_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
					}
					menu.add(MENU_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
				}
				if (state == CacheState.DOWNLOADING) {
					menu.add(MENU_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
				}
				if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
					menu.add(MENU_STREAM, index, 0, R.string.audio_context_menu_stream);
				}
				// Pause and stop here follow the player's own state, not the playlist's.
				if (playingThis && audioService.isPlaying()) {
					menu.add(MENU_PAUSE, index, 0, R.string.audio_context_menu_pause);
				}
				if (playingThis && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(MENU_STOP, index, 0, R.string.audio_context_menu_stop);
				}
			} else {
				// Cached or not downloadable: the entries follow the playlist's playback state.
				PlaybackState state = playlist.playbackState;
				// Play is offered unless this very track is playing, so a paused current track
				// gets it.
				if (!(playingThis && state == PlaybackState.Playing)) {
					menu.add(MENU_PLAY, index, 0, R.string.audio_context_menu_play);
				}
				if (playingThis && (state == PlaybackState.Playing || state == PlaybackState.Preparing)) {
					menu.add(MENU_PAUSE, index, 0, R.string.audio_context_menu_pause);
				}
				if (playingThis && state != PlaybackState.Stopped) {
					menu.add(MENU_STOP, index, 0, R.string.audio_context_menu_stop);
				}
				// Delete is offered only when the file is cached.
				if (cacheService.isCached(item.uri)) {
					menu.add(MENU_DELETE, index, 0, R.string.audio_context_menu_delete);
				}
			}
			// The playing track's rewind depends on the player's position, any other track's on
			// its saved progress; a progress of 0, or a negative one, offers no rewind.
			if (playingThis ? audioService.getPosition() > 0 : cacheService.getProgress(item.uri) > 0) {
				menu.add(MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
			}
		}
		// Info and share are always added, even without a cache service.
		menu.add(MENU_TRACK_INFO, index, 0, R.string.track_info_dialog_title);
		menu.add(MENU_SHARE, index, 0, R.string.audio_context_menu_share);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1606851103_cb3dae475c_activity_title);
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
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
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * The controls above the list. Previous and next move the player when it plays this
	 * playlist, else only the playlist's current track.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// The service gets the shown playlist before the play request, which names its
				// current index, or 0 without a playlist.
				audioService.setPlaylist(playlist);
				audioService.playerType = PLAYER_TYPE_PODCAST;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
				intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_PODCAST);
				startService(intent);
			}
		} else if (id == R.id.pause || id == R.id.stop) {
			if (audioService != null) {
				// Pause and stop go to the service whatever playlist it holds.
				startService(new Intent(id == R.id.pause ? audioService.getPauseAction() : audioService.getStopAction(), null, this, AudioService.class));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction(), null, this, AudioService.class));
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(Playlist.AdvanceReason.MANUAL);
				}
				redrawList();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// A null playlist counts as not shuffled, so the press turns shuffle on and shows its
			// toast.
			if (playlist != null && playlist.shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
		} else if (id == R.id.indicator_repeat) {
			// Off, one track, all tracks, off.
			switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The group id picks the action; the item id is the row index the menu was built for.
		int index = menuItem.getItemId();
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		switch (menuItem.getGroupId()) {
			case MENU_DOWNLOAD_AND_PLAY:
				// The service plays the track once it is downloaded.
				if (item != null && item.isDownloadable() && cacheService != null) {
					// Each download-and-play request takes a new request code, so its
					// PendingIntent is not merged with an earlier one for another track.
					cacheService.startDownload(item.uri, false, true, getPlayPendingIntent(this, playlist, index, item.title, RequestCodes.next()));
				}
				return true;
			case MENU_DOWNLOAD:
				if (item != null && item.isDownloadable() && cacheService != null) {
					cacheService.startDownload(item.uri, false);
				}
				return true;
			case MENU_CANCEL_DOWNLOAD:
				if (item != null && cacheService != null) {
					cacheService.cancelDownload(item.uri);
				}
				return true;
			case MENU_STREAM:
			// Stream and play take the same path through playTrack.
			case MENU_PLAY:
				playTrack(index);
				return true;
			case MENU_PAUSE:
			case MENU_STOP:
				// Only the track that plays from this playlist is paused or stopped.
				if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
					// The service is set active for the podcast player type before the pause or
					// stop request.
					audioService.playerType = PLAYER_TYPE_PODCAST;
					audioService.setActive(true);
					startService(new Intent(menuItem.getGroupId() == MENU_PAUSE ? audioService.getPauseAction() : audioService.getStopAction(), null, this, AudioService.class));
				}
				return true;
			case MENU_REWIND:
				// The saved position goes too, or the next play would resume there.
				if (item != null) {
					if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
						// Only this playlist's current track moves the player back to 0.
						audioService.seekTo(0);
					}
					if (cacheService != null) {
						cacheService.setProgress(item.uri, 0);
					}
					redrawList();
				}
				return true;
			case MENU_DELETE:
				if (item != null && cacheService != null) {
					cacheService.deleteCache(item.uri);
				}
				return true;
			case MENU_SHARE:
				if (item != null) {
					share(describeTrack(item));
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				return true;
			case MENU_TRACK_INFO:
				// Dialog 3 starts the lookup when it is prepared.
				if (item != null) {
					// Set before showDialog, because onPrepareDialog reads it to choose the kind
					// of lookup.
					pendingItem = item;
					showDialog(DIALOG_GETTING_TRACKINFO);
				}
				return true;
			default:
				return super.onContextItemSelected(menuItem);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1606851103_cb3dae475c_activity_title);
		recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Used by the share fallback in onOptionsItemSelected.
		titleId = ThemeHelper.getTitleId(this);

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			// Restored before the playlist request, since restoringTrackInfo decides the age it
			// asks for.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The key is "LastBad7Html", the same one onSaveInstanceState writes.
			lastFailedUrl = savedInstanceState.getString("LastBad7Html");
			// A lookup that was running starts again when the managed dialog 3 is prepared.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = showingTrackInfo || pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			if (savedInstanceState.getString("StatusText") != null) {
				setStatusText(savedInstanceState.getString("StatusText"));
			}
			// A refresh animation that was running is taken up again once the menu exists.
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// While the manager loads or expands, its broadcast brings the playlist. An expandable
		// playlist is loaded from its file (of any age while track info is being restored), else
		// built from the arrays here.
		if (!Podcast_1606851103_cb3dae475c_PlaylistManager.isLoadingOrExpanding(this)) {
			// Decided from the type and file arrays, and saved in the bundle again later.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851103_cb3dae475c_track_types, R.array.Podcast_1606851103_cb3dae475c_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a start with no track info to restore asks for a saved playlist at most
				// 86400000 ms old; one restoring dialog 2 or 3 asks with 0.
				requestPlaylistLoad(restoringTrackInfo ? 0 : MAX_AGE_MILLISECS);
			} else {
				// Not expandable: the playlist is built here and shown at once, with no load, save
				// or refresh.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this).fromResources(this,
						R.array.Podcast_1606851103_cb3dae475c_track_files, R.array.Podcast_1606851103_cb3dae475c_track_titles,
						R.array.Podcast_1606851103_cb3dae475c_track_descriptions, R.array.Podcast_1606851103_cb3dae475c_track_types);
				builder.id = PLAYLIST_ID;
				builder.detailActivityClassName = PREFIX + "Podcast_1606851103_cb3dae475c_Episode";
				playlist = builder.build();
				refreshList();
			}
		} else {
			// The manager is busy: a fresh start computes the flags, a recreation keeps those from
			// the bundle, and the playlist arrives by broadcast.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1606851103_cb3dae475c_track_types, R.array.Podcast_1606851103_cb3dae475c_track_files);
			}
			// An expansion already running keeps the refresh animation going.
			if (Podcast_1606851103_cb3dae475c_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Volume keys on this screen set the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.refresh();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back on the screen, a list expanded last time is expanded again and a saved one is
		// reloaded, if it is under a day old.
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus status = Podcast_1606851103_cb3dae475c_PlaylistManager.getStatus(this);
			// EXPANDED runs the expansion again, SAVED asks for the saved file, and any other
			// status does nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			// The START intent also carries the podcast player type.
			Intent intent = new Intent(PREFIX + "audio.action.START", null, this, AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_PODCAST);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			// Started as well as bound, so downloads go on after onStop unbinds it.
			Intent intent = new Intent(PREFIX + "AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			cacheService.selectFile(CACHE_FILENAME);
			cacheService.preload(PODCAST_CACHE_FILENAME);
		}
		// Each receiver is registered once per start; onStop unregisters it and sets the field
		// back to null.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(MANAGER_PREFIX + "broadcast.PLAYLIST_LOADED");
			filter.addAction(MANAGER_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(MANAGER_PREFIX + "broadcast.PLAYLIST_EXPANDED");
			filter.addAction(MANAGER_PREFIX + "broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			broadcastManager.registerReceiver(playlistReceiver, filter);
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(PREFIX + "AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction(PREFIX + "AudioCache.broadcast.DELETED");
			filter.addAction(PREFIX + "AudioCache.broadcast.LOADED");
			filter.addAction(PREFIX + "AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			broadcastManager.registerReceiver(cacheReceiver, filter);
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(PREFIX + "broadcast.STATE_CHANGED");
			filter.addAction(PREFIX + "broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			broadcastManager.registerReceiver(audioReceiver, filter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved on every pause, so refreshList can return to this row.
		saveScrollPosition();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is saving or expanding it already.
		if (playlistExpandable && !Podcast_1606851103_cb3dae475c_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			// cancel(true) also interrupts the task's thread; its loop checks isCancelled between
			// items.
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
		}
		// The adapter drops its snapshot before the cache service is let go.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCacheSnapshot(null);
		}
		// Asked before the unbind, while cacheService still holds the bound service; it is null
		// when the bind never finished.
		AudioCacheService.requestSave(this, cacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			// cacheService is cleared here, while audioService is kept until onDestroy.
			cacheService = null;
		}
		for (BroadcastReceiver receiver : new BroadcastReceiver[] { playlistReceiver, cacheReceiver, audioReceiver }) {
			if (receiver != null) {
				broadcastManager.unregisterReceiver(receiver);
			}
		}
		playlistReceiver = null;
		cacheReceiver = null;
		audioReceiver = null;
		// Leaves progressActive false, so no animation shows on return until a new expansion
		// starts one.
		stopRefreshAnimation();
	}

	@Override
	public void onDestroy() {
		// A running lookup is cancelled, so its result shows no dialog on a destroyed screen.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written only while a lookup is pending; otherwise onCreate reads null.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastFailedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The live scroll offset is read only while dialog 2 is showing; otherwise no offset is
		// saved and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// progressActive is saved under the StartProgressWhenActionReady key.
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_TRACKINFO:
				// Inflated when the managed dialog is first created; later showDialog calls reuse
				// it, and onPrepareDialog refills it.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				// Closed either way, it is not brought back after recreation.
				return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						}).create();
			case DIALOG_GETTING_TRACKINFO:
				// Indeterminate and without buttons; back cancels it.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The lookup stops, and its late result opens no dialog.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
							// Removed, not only dismissed, so the managed dialog is not kept or
							// brought back after recreation.
							removeDialog(DIALOG_GETTING_TRACKINFO);
						}
					}
				});
				return progressDialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * Each section of the info dialog shows only with its text.
	 */
	private void showTrackInfoSection(int headingId, int lineId, int textId, String text) {
		// Null or empty text hides heading, rule line and text; a null year, for example, hides
		// the whole year section.
		int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = trackInfoView.findViewById(textId);
		textView.setText(text);
		textView.setVisibility(visibility);
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields. Dialog 3 starts the lookup of the pending
	 * item, also when the framework prepares it again after recreation: a live stream's status
	 * page (unless it was unusable last time), an asset's or a remote file's tags.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACKINFO && showingTrackInfo && trackInfoView != null) {
			((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoTitle != null && trackInfoTitle.length() > 0
					? trackInfoTitle : getString(R.string.track_has_no_title));
			showTrackInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTrackInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTrackInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTrackInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showTrackInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
			final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
			// Scrolled once laid out.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, trackInfoScrollY);
				}
			});
		} else if (id == DIALOG_GETTING_TRACKINFO) {
			// With no item to look up, the error runnable is posted instead of a lookup.
			AudioItem item = pendingItem;
			if (item == null) {
				handler.post(new Podcast_1606851103_cb3dae475c_TrackInfoErrorRunnable(this));
			} else if (item.isLiveStream()) {
				// A null uri, or the uri whose status page failed last time, skips the lookup and
				// shows only the item's fields through ShoutcastInfo.empty().
				if (item.uri != null && !item.uri.equals(lastFailedUrl)) {
					LiveStreamInfoTask task = new LiveStreamInfoTask(new Podcast_1606851103_cb3dae475c_ShoutcastInfoListener(this, item));
					// Stored before execute, so cancelling dialog 3 can stop it.
					trackInfoTask = task;
					task.execute(item.uri);
				} else {
					showTrackInfo(item, ShoutcastInfo.empty());
				}
			} else if (item.isAsset()) {
				AssetInfoTask task = new AssetInfoTask(new Podcast_1606851103_cb3dae475c_TrackInfoCallback(this, item));
				trackInfoTask = task;
				try {
					String folder = playlist != null ? playlist.folder : null;
					// Folder "pod" and uri "a.mp3" open "pod/a.mp3"; a null or empty folder opens
					// the uri as it is.
					task.execute(getAssets().openFd(folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri));
				} catch (IOException e) {
					// An asset stored compressed cannot be opened as a descriptor: the dialog
					// shows the item's title and description.
					trackInfoTask = null;
					pendingItem = null;
					handler.post(new Podcast_1606851103_cb3dae475c_EmptyTrackInfoRunnable(this, item));
				}
			} else {
				// Any other item is looked up by StreamInfoTask from its uri, and its result comes
				// back through the same callback type as an asset's.
				StreamInfoTask task = new StreamInfoTask(new Podcast_1606851103_cb3dae475c_TrackInfoCallback(this, item));
				trackInfoTask = task;
				task.execute(item.uri);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		MenuItem shareItem = menu.findItem(R.id.share);
		// Share always sits in the toolbar with its own icon.
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		shareItem.setIcon(R.drawable.ic_share_black_24dp);
		// Refresh is offered for an expandable playlist; an animation asked for earlier starts now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			// The refresh item leaves the menu, and refreshMenuItem stays null, so a requested
			// animation waits in progressActive.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Going to the current track is offered while the player has a track of this playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			// Hidden when the player holds another playlist or this one has no current track (-1).
			item.setVisible(isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			case R.id.repeat_mode_off:
			case R.id.repeat_mode_single:
			case R.id.repeat_mode_all:
				// Without a playlist, the item falls through to the superclass.
				if (playlist == null) {
					break;
				}
				// The three ids map to OFF, ONE_TRACK and ALL_TRACKS; the null message shows no
				// toast.
				setRepeatMode(item.getItemId() == R.id.repeat_mode_off ? Playlist.RepeatMode.OFF
						: item.getItemId() == R.id.repeat_mode_single ? Playlist.RepeatMode.ONE_TRACK : Playlist.RepeatMode.ALL_TRACKS, null);
				return true;
			case R.id.shuffle_mode_on:
			case R.id.shuffle_mode_off:
				if (playlist == null) {
					break;
				}
				setShuffleMode(item.getItemId() == R.id.shuffle_mode_on ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL, null);
				return true;
			case R.id.share:
			{
				// What the player plays, else this playlist's current track, else the app.
				String text = "";
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					// The no_track placeholder is not shared as a title, so the text is then the
					// uri alone; title "X" gives listening_to with "X", a space, then the uri.
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, title) + " ";
					}
					text += audioService.getCurrentItem().uri;
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// With no player track, the playlist's current item is shared through
					// describeTrack.
					text = describeTrack(playlist.getCurrentItem());
				}
				// With nothing found, the app's title from titleId is shared.
				share(text.length() > 0 ? text : getString(R.string.listening_to, ThemeHelper.getTitle(this, titleId)));
				return true;
			}
			case R.id.refresh:
				// The row is saved first, so the expanded list opens at it.
				saveScrollPosition();
				expandPlaylist();
				return true;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
				}
				return true;
			case R.id.goto_current_track:
				if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
					// Unlike a row click, this goes straight to startActivity without AdManager.
					startActivity(getEpisodeIntent(playlist.getCurrentIndex()));
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Brings the cache records of the playlist's items in line with the files on storage and
	 * with the player, off the main thread, and redraws the rows when one changed.
	 */
	final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// The fields are read once, so a change made on the UI thread meanwhile cannot mix two
			// playlists or services in one pass.
			Playlist list = playlist;
			AudioCacheService cache = cacheService;
			AudioService player = audioService;
			// With no playlist or cache yet, it returns false, so nothing is redrawn.
			if (list == null || cache == null) {
				return false;
			}
			boolean changed = false;
			// Checked once per pass; with storage unavailable, fileExists is false for every item,
			// so persistent items lose that flag and DOWNLOADED ones go to NONE.
			boolean storageAvailable = StorageUtils.isStorageAvailable();
			boolean playingThis = player != null && list.isSamePlaylist(player.getPlaylist());
			// No item of this playlist plays while the player plays another one.
			AudioItem currentItem = playingThis ? player.getCurrentItem() : AudioItem.empty();
			// isCancelled is checked before each item, so onStop's cancel ends the pass early.
			for (int i = 0; i < list.size() && !isCancelled(); i++) {
				AudioItem item = list.getItem(i);
				boolean currentTrack = item.isSameAs(currentItem);
				if (cache.containsItem(item.uri)) {
					CacheItem cacheItem = cache.getItem(item.uri);
					CacheState state = cacheItem.state;
					boolean fileExists = storageAvailable && isCachedFile(cache, cacheItem.fileName);
					// A kept file that is gone is kept no more; a finished download is kept when
					// its file is there and forgotten when it is not.
					if (cacheItem.persistent && !fileExists) {
						cache.setPersistent(item.uri, false);
						changed = true;
					} else if (!cacheItem.persistent && state == CacheState.DOWNLOADED) {
						if (fileExists) {
							cache.setPersistent(item.uri, true);
						} else {
							cache.setStatus(item.uri, CacheState.NONE);
						}
						changed = true;
					}
					// Without a player, queued downloads and play states are left as they are.
					if (player != null) {
						// A queued item starts downloading only with auto download on, and this
						// does not set changed.
						if (state == CacheState.QUEUED && StorageUtils.isAutoDownloadEnabled() && item.isDownloadable()) {
							cache.startDownload(item.uri, false);
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(playingThis && currentTrack)) {
							cache.setStatus(item.uri, CacheState.STOPPED);
							changed = true;
						}
					}
				}
				// The track the player is on shows what the player does.
				if (playingThis && currentTrack && (player.isPlaying() || player.isPaused())) {
					// Paused gives PAUSED, else streaming gives STREAMING, else PLAYING; this also
					// runs for items without a cache record.
					cache.setStatus(item.uri, player.isPaused() ? CacheState.PAUSED : player.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					changed = true;
				}
			}
			return changed;
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			if (changed && !isCancelled()) {
				redrawList();
			}
		}
	}

	/**
	 * A loaded or expanded playlist takes the place of the shown one, with repeat off and in
	 * order; the player is given it when it held none or this one. Without a saved playlist the
	 * arrays are expanded.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean loaded = (MANAGER_PREFIX + "broadcast.PLAYLIST_LOADED").equals(action);
			if (loaded || (MANAGER_PREFIX + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
				// Computed before playlist changes, so the player takes the new playlist only if
				// it held none or the one shown until now.
				boolean setPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist newPlaylist = Podcast_1606851103_cb3dae475c_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					// A loaded or expanded playlist always starts with repeat off and in order,
					// whatever was set before.
					playlist.repeatMode = Playlist.RepeatMode.OFF;
					playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					// updateServicePlaylist runs first and may already hand it over with the
					// player's current track and state.
					updateServicePlaylist(playlist);
					refreshList();
					if (loaded) {
						// A loaded playlist is saved back through the manager, while an expanded
						// one was already saved by the manager, since SAVE_AFTER_EXPANDING was
						// set.
						savePlaylist();
					}
					if (setPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_PODCAST;
					}
					supportInvalidateOptionsMenu();
				}
				// Only an expansion starts the animation, so a load leaves it alone.
				if (!loaded) {
					stopRefreshAnimation();
				}
			} else if ((MANAGER_PREFIX + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				// With no saved playlist young enough, the arrays are expanded instead.
				expandPlaylist();
			} else if ((MANAGER_PREFIX + "broadcast.ERROR").equals(action)
					&& PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra(MANAGER_EXTRA + "STATUS"))) {
				stopRefreshAnimation();
			}
		}
	}

	/**
	 * Download states redraw the rows; a deleted episode of this playlist and a cache error are
	 * told in a toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((PREFIX + "AudioCache.broadcast.STATUS_CHANGE").equals(action)) {
				redrawList();
			} else if ((PREFIX + "AudioCache.broadcast.DELETED").equals(action)) {
				String fromUri = intent.getStringExtra(PREFIX + "extra.FROM_URI");
				// Only a deleted episode of this playlist is reported.
				if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(Podcast_1606851103_cb3dae475c.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ((PREFIX + "AudioCache.broadcast.LOADED").equals(action)) {
				String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
				// Either cache file finishing its load starts a reconciliation and a redraw.
				if (CACHE_FILENAME.equals(filename) || PODCAST_CACHE_FILENAME.equals(filename)) {
					startCacheRefresh();
					redrawList();
				}
			} else if ((PREFIX + "AudioCache.broadcast.ERROR").equals(action)) {
				String message = intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE");
				// A missing or empty message shows nothing.
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1606851103_cb3dae475c.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The player's state redraws the rows and its errors show in the title line, while it plays
	 * this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while no player is bound or the player holds another
			// playlist.
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ((PREFIX + "broadcast.STATE_CHANGED").equals(intent.getAction())) {
				redrawList();
			} else if (intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE") != null) {
				setStatusText(intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
			}
		}
	}
}
