/*
 * Shows one playlist episode with its title, position in the list, date, description, times and
 * seek bar, and lets the user play, pause, stop, rewind, stream, download into a cache, cancel a
 * download or delete a cached copy. onStart binds AudioService and AudioCacheService and registers
 * three local broadcast receivers, and onStop saves the cache, unbinds and unregisters them, so
 * code that touches either service checks it for null first. showTrack sets trackIndex, and most
 * later actions find the episode's uri from it through getCurrentFilename. Playback requests go to
 * AudioService as intents, while broadcasts from the playback, cache and downloader services
 * update the status text, seek bar, play/pause buttons and menu items.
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

import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import java.util.Date;

/**
 * Detail activity built on MivorioActivity; the overrides near the middle supply the layout,
 * toolbar, parent-navigation and analytics answers the base class asks for, and the rest keeps the
 * episode view in step with the two services.
 */
public class Podcast_1606850865_1423a79706_Episode extends MivorioActivity {

    /**
     * Set only by onToolbarSwatchReady when it receives a colour other than -1, and used there as
     * the background of the controls and the episode header.
     */
    private int toolbarColor;
    /**
     * -1 means not looked up yet; onCreate fills it once through ThemeHelper.getTitleId, and
     * showTrack passes it to ThemeHelper.getTitle.
     */
    int titleId = -1;
    /**
     * Index of the shown episode in playlist, or -1 when none is shown. showTrack changes it only
     * after playlist.getItem returns an item, and onSaveInstanceState stores it under "Track".
     */
    private int trackIndex = -1;
    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart; playWithType uses
     * it to decide whether an uncached downloadable item is streamed or downloaded first.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Static, so every instance of this activity shares it; when false the download menu item is
     * hidden and the two download entries are left out of the context menu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Shared by all instances and consulted by isParentReachable.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    private Playlist playlist;
    /**
     * Each service has a bound/binding pair: binding is set before bindService so a second onStart
     * does not bind again while a connection is pending, bound is set in onServiceConnected, and
     * onStop clears both after unbinding.
     */
    private boolean audioServiceBound;
    private boolean audioServiceBinding;
    private boolean audioCacheBound;
    private boolean audioCacheBinding;
    
    /**
     * Taken from the binder in onServiceConnected; null before the connection arrives, after
     * onStop and after onServiceDisconnected.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    
    /**
     * Used to register the receivers in onStart and to unregister them in onStop.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A receiver field is non-null exactly while it is registered; onStart creates and registers
     * one only when the field is null, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    
    /**
     * Captured in onCreateOptionsMenu, so they stay null until the options menu is built; every
     * method that changes their visibility checks for null.
     */
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    
    /**
     * View references found lazily with findViewById by the helper methods; onStop sets seekBar
     * and statusTextView back to null so the next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusTextView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private ProgressBar downloadProgressView;
    private boolean shareEnabled = true;
    
    /**
     * Created on the thread that builds the activity, the main thread, and used to restore the
     * status text a few seconds after a cached file is deleted.
     */
    private final Handler handler = new Handler();
    /**
     * Default tint used until applyAccentColor replaces it with a theme-derived or swatch colour.
     */
    private int accentColor = 0xDFFFFFFF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        
        setToolbarTitle(R.string.Podcast_1606850865_1423a79706_activity_title);
        
        // Inflates episode_controls in place of the stub. Passing View.NO_ID to setInflatedId
        // keeps whatever id the inflated layout root declares, so later lookups by
        // R.id.music_controls depend on that layout's own id.
        final ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            // When inflation yields no view the stub is hidden so it takes no space.
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        
        // Register play and pause button handlers.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        // Play and pause get click handlers, and registering them and the button container for a
        // context menu lets a long press open the entries built in onCreateContextMenu.
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton); // For long-press
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton); // For long-press
        }
        
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            // Register a context menu for all buttons, too
            registerForContextMenu(buttonsView);
        }
        
        // Look up the title id once
        if (titleId == -1) {
            // Looked up with a fixed class-name string and kept for showTrack.
            titleId = ThemeHelper.getTitleId(this, "com.mivorio.dev22397.app142264.Podcast_1606850865_1423a79706");
        }
        
        // The saved "Track" value is restored; Bundle.getInt returns 0 when the key is absent. The
        // track is shown here only if a playlist is already set, otherwise onStart shows it after
        // fetching the playlist.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        // Falls back to the TRACK_INDEX extra, with -1 as its default; showTrack leaves everything
        // unchanged when the playlist has no item at that index.
        if (playlist != null && trackIndex == -1) {
            final Intent intent = getIntent();
            if (intent != null) {
                final int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1606850865_1423a79706_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }
        
        findViewById(R.id.contentAdLayout);
        // Refreshes the ad area when the screen is created.
        AdManager.refresh();
        
        // Makes the hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Passing -1 makes applyAccentColor take the default accent from the toolbar theme before
        // any swatch colour arrives.
        applyAccentColor(-1);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // The playlist is taken from the playlist manager only when none is held yet, so a
        // playlist adopted from the service in onServiceConnected is kept.
        if (playlist == null) {
            playlist = Podcast_1606850865_1423a79706_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A track index already known, from saved state or an earlier showTrack, wins over the
            // intent extra; the extra is used only when it is not -1.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
            else {
                final Intent intent = getIntent();
                if (intent != null) {
                    final int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        
        // Read again on every start so a change made on the preferences screen applies when the
        // user comes back.
        playerType = PodcastPreferences.getPlayerType(this);
        
        // Binds to AudioService with the START action and player type 2; BIND_AUTO_CREATE creates
        // the service if it is not running. The connection callback later sets audioServiceBound.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound, so it keeps running after onStop unbinds
        // it; BIND_IMPORTANT asks the system to treat it as important to this client.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            final Intent intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, audioCacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
        else if (audioCacheBound && audioCacheService != null) {
            // When the cache service is still bound, the same two cache files are selected and
            // preloaded as in audioCacheConnection.onServiceConnected.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1606850865_1423a79706_cache.dat");
        }
        
        // Register broadcast receivers for incoming messages
        if (audioServiceReceiver == null) {
            // Filter for playback broadcasts; AudioServiceReceiver branches on these action
            // strings.
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (fileDownloaderReceiver == null) {
            // Filter for downloader broadcasts, handled by FileDownloaderReceiver.
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            // Filter for cache broadcasts; AudioCacheServiceReceiver matches each one against the
            // shown episode's uri.
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
            }
        }

        // Returns early while AudioService is not connected yet; the connection callback calls it
        // again once the service is available.
        updateSeekBar();        
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // Asks the cache service to save before the binding is dropped below, passing the current
        // reference, which is null when the service never connected.
        AudioCacheService.requestSave(this, audioCacheService);
        
        // Unbinding and clearing both flags lets the next onStart bind again from scratch.
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }
        
        // Receivers are unregistered and nulled so onStart registers fresh ones.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        
        // Cached views are dropped so the helpers look them up again on the next start.
        statusTextView = null;
        seekBar = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("Track", trackIndex);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
	@Override
    public void onBackPressed() {
		 finish();
		 super.onBackPressed();
    }
    
    @Override
    public void onDelayedAdLoad() {
        // Refreshes ads again once the base class signals a delayed ad load.
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.refresh();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls in onStart see the new intent. The manager's
        // current playlist replaces the held one only when it is non-null, and the track is shown
        // only when the extra is present.
        if (intent != null) {
            setIntent(intent);
            final Playlist currentPlaylist = Podcast_1606850865_1423a79706_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }
            final int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu and keeps references to the items that onPrepareOptionsMenu and
        // updateMenuItems show or hide.
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        // Always show the share button in the action bar
        if (shareEnabled) {
            // shareEnabled starts true and is not changed in the code shown, so the share item is
            // kept in the action bar with its icon; when it is false the item is removed.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }        
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The base class gets the inflater and menu as well, so it can add its own items.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to-current-track item is shown when the service holds this playlist, the playlist
        // has a current index and that index differs from the shown one. For example, service on
        // index 4 and screen on 2 shows it; screen on 4 hides it.
        if (goToCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                final boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentTrackIndex = playlist.getCurrentIndex();
                goToCurrentTrackItem.setVisible(isPlaylistPlaying && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
            }
            else {
                goToCurrentTrackItem.setVisible(false);
            }
        }

        // An item is a download candidate when it is downloadable and not cached. Download also
        // needs canDownload, and cancel needs QUEUED or DOWNLOADING, which canDownload rejects, so
        // the two are not shown together. Delete needs a cached copy.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
		    final String filename = getCurrentFilename();
		    final AudioItem audioItem = playlist.getItem(trackIndex);
			final boolean downloadVisible = (audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(filename));
		    
            if (downloadItem != null) {
                downloadItem.setVisible(downloadVisible && canDownload(filename));
            }
            if (cancelDownloadItem != null) {
            	cancelDownloadItem.setVisible(downloadVisible && isQueuedOrDownloading(filename));
            }
		    if (deleteItem != null) {
		    	deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(filename));
		    }
        }
        else {
		    // Without downloads enabled, a bound cache service and a playlist, all three
		    // download-related items are hidden.
		    if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
            	cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
            	deleteItem.setVisible(false);
            }
        }
        
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Adds an entry only when the menu has no item with that id yet, so repeated calls during one
	 * menu build do not add duplicates. Every entry gets order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
	    final MenuItem item = menu.findItem(itemId);
	    if (item == null) {
	        menu.add(Menu.NONE, itemId, 0, stringId);
	    }
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        if (menu == null) {
            return;
        }

        // Entries use ids 11 to 19, and onContextItemSelected switches on the same numbers.
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Download, download and play, stream and cancel download, plus other, more obvious actions
        if (audioCacheService != null && playlist != null) {
            final AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(getCurrentFilename())) {
                // Both download entries need downloads enabled and a status that canDownload
                // accepts, for example NONE or CANCELLED but not QUEUED.
                if (downloadEnabled && canDownload(getCurrentFilename())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFilename())) {
                	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                
                final String filename = getCurrentFilename();
                boolean itemVisible = false;
                if (audioCacheService != null) {
                    // Stream is offered only when the cached status is none of STREAMING,
                    // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED; for example QUEUED or NONE shows
                    // it.
                    CacheState status = audioCacheService.getStatus(filename);
                    if (!(status == CacheState.STREAMING || status == CacheState.DOWNLOADING
                            || status == CacheState.DOWNLOADED || status == CacheState.PLAYING
                            || status == CacheState.PAUSED)) {
                        
                        itemVisible = true;
                    }
                }
                if (itemVisible) {
                	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                
                // isCurrentTrackPlaying checks audioService for null first, so the following
                // audioService calls run only when the service is bound.
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            else {
                if (audioService == null) {
                    // Not bound to the Audio service.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    	addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
                else {
                    // Play appears unless this track is loaded in the service and playing; pause
                    // appears only while it plays, and stop while it plays or is paused.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    	addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }

            // Rewind is offered only when the seek bar is past its start.
            if (seekBar != null) {
	        	final int progress = seekBar.getProgress();
	            if (progress > 0) {
	            	addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
	            }
	        }

            // Delete is added whenever a cached copy exists, whatever branch ran above.
            if (audioCacheService.isCached(getCurrentFilename())) {
            	addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }        
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        
        Intent intent = null;
        
        switch (item.getItemId()) {
            // Download and play: a fresh request code keeps this PendingIntent from being matched
            // with one made for another track. With the service bound the download starts
            // directly; otherwise a DOWNLOAD intent carries the uri, AUTOPLAY true and the
            // PendingIntent.
            case 11:
                {
                    // Download (cache) and play
                    if (playlist == null) {
                        return true;
                    }

                    final AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem == null) {
                        return true;
                    }
                    
                    // Pass the play intent along so playback can start automatically after the download.
                    final int requestCode = RequestCodes.next();
                    
                    final PendingIntent pendingIntent = Podcast_1606850865_1423a79706.createPlayPendingIntent(
                            Podcast_1606850865_1423a79706_Episode.this, playlist, trackIndex, audioItem.title, requestCode);
                    
                    if (audioCacheService != null) {
                        audioCacheService.startDownload(getCurrentFilename(), false, true, pendingIntent);
                    }
                    else {
                        final Intent downloadIntent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFilename());
                        downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY_INTENT", pendingIntent);
                        startService(downloadIntent);
                    }
                    getActivityTitleForAnalytics();
                }
                break;
            
            // Plain download with AUTOPLAY false; with the cache service unbound the request is
            // sent as an intent, which also starts the service.
            case 12:
                {
                    // Download (cache)
                    
                    if (audioCacheService != null) {
                    	audioCacheService.startDownload(getCurrentFilename(), false);
                    }
                    else {
                        intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFilename());
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            
            // A cancel is sent only through a bound cache service; when it is unbound the
            // selection does nothing.
            case 13:
                {
                    // Cancel download

                    if (audioCacheService != null) {
                    	audioCacheService.cancelDownload(getCurrentFilename());
                    }
                }
                break;
                
            // Stream ignores the preference and forces the STREAM path in playWithType.
            case 14:
                {
                	// Force stream
                	playWithType(PlayerType.STREAM);
                	getActivityTitleForAnalytics();
                }
                break;
            
            // Play uses the player type read from preferences in onStart.
            case 15:
                {
                    // Use the default method for playback
                	playWithType(playerType);
                	getActivityTitleForAnalytics();
                }
                break;
                
            // Pause is sent only when the shown track is the one loaded in the service.
            case 16:
                {
                    // Pause
                	if (isCurrentTrackPlaying()) {
                        pausePlayback();
                    }
                }
                break;
                
            // Stop is sent whenever the service holds this playlist, even if it is on a different
            // track of it.
            case 17:
                {
                    // Stop
                    if (isPlaylistPlaying()) {
                        intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                        startService(intent);
                    }
                }
                break;
                
            // Start over seeks the service to 0 and resets the stored progress of the playlist's
            // current item, which may not be the shown track; the seek bar and time are reset only
            // when the shown track is the loaded one.
            case 18:
                {
                    // Start over
                    if (isPlaylistPlaying()) {
                        audioService.seekTo(0);
                        if (audioCacheService != null && playlist != null) {
                        	final AudioItem currentItem = playlist.getCurrentItem();
                        	if (currentItem != null) {
                                audioCacheService.setProgress(currentItem.uri, 0);
                            }
                        }
                        
                        if (getSeekBar() != null && isCurrentTrackPlaying()) {
                	        seekBar.setProgress(0);
                            setCurrentTime("0:00");
	                    }
                    }
                }
                break;
                
            // Delete goes through the bound cache service, or else as a DELETE intent carrying the
            // uri.
            case 19:
                {
                    // Delete from cache
                    if (audioCacheService != null) {
                    	audioCacheService.deleteCache(getCurrentFilename());
                    }
                    else {
                        intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFilename());
                        startService(intent);
                    }
                }
                break;
                
            // Ids not listed here go to the base class; the handled ones fall through to return
            // true.
            default:
                return super.onContextItemSelected(item);
        }
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        Intent intent = null;
        
        switch (item.getItemId()) {
            // Jumps to the playlist's current index when there is one; otherwise shows a long
            // toast saying there is no current track or no playlist.
            case R.id.goto_current_track:
                {
                    String message = null;
                    if (playlist != null) {
                        final int currentTrackIndex = playlist.getCurrentIndex();
                        if (currentTrackIndex != -1) {
                            showTrack(currentTrackIndex);
                            return true;
                        }
                        message = getString(R.string.no_current_track);
                    }
                    else {
                        message = getString(R.string.error_no_playlist);
                    }
                    if (message != null) {
                        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                return true;
            // Same download path as context entry 12, with AUTOPLAY false when sent as an intent.
            case R.id.download:
                {
                    // Download (cache)
                    
                    if (audioCacheService != null) {
                        audioCacheService.startDownload(getCurrentFilename(), false);
                    }
                    else {
                        intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFilename());
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                return true;
            // Cancel works only while the cache service is bound.
            case R.id.cancel_download:
                {
                    // Cancel download
                    
                    if (audioCacheService != null) {
                        audioCacheService.cancelDownload(getCurrentFilename());
                    }
                }
                return true;
            // Same start-over steps as context entry 18.
            case R.id.rewind:
                {
                    // Start over
                    if (isPlaylistPlaying()) {
                        audioService.seekTo(0);
                        if (audioCacheService != null && playlist != null) {
                            final AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null) {
                                audioCacheService.setProgress(currentItem.uri, 0);
                            }
                        }
                        
                        if (getSeekBar() != null && isCurrentTrackPlaying()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            // Same delete path as context entry 19.
            case R.id.delete:
                {
                    // Delete from cache
                    if (audioCacheService != null) {
                        audioCacheService.deleteCache(getCurrentFilename());
                    }
                    else {
                        intent = new Intent("com.mivorio.dev22397.app142264.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142264.extra.FROM_URI", getCurrentFilename());
                        startService(intent);
                    }
                }
                return true;
                
            case R.id.share:
                {
                    // Starts as the activity title and is replaced by the composed share text when
                    // a playlist is held; that text stays empty when the shown index has no item.
                    String message = getTitle().toString();
                    
                    // The shared text is "title (author, album, date) url", with missing parts
                    // left out. For example, "T (A, 30:00) " followed by the URL. A date that
                    // fails to parse is left out.
                    if (playlist != null) {
                        String shareText = "";
                        final AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String episodeTitle = audioItem.title;
                            final String author = audioItem.artist;
                            final String album = audioItem.album;
                            final String pubDate = audioItem.date;
                            
                            final boolean hasAuthor = author != null && author.length() > 0;
                            final boolean hasAlbum = album != null && album.length() > 0;
                            final boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                            
                            if (hasAuthor || hasAlbum || hasPubDate) {
                                // For example title "T", author "A", album "B" and a parsable date
                                // give "T (A, B, <date>) " followed by the uri; album and date
                                // alone give "T (B, <date>) ".
                                episodeTitle += " (";
                                if (hasAuthor) {
                                    episodeTitle += author;
                                    if (hasAlbum) {
                                        episodeTitle += ", " + album;
                                    }
                                    if (hasPubDate) {
                                        final Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            episodeTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasAlbum) {
                                    episodeTitle += album;
                                    if (hasPubDate) {
                                        final Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            episodeTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasPubDate) {
                                    final Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        episodeTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                episodeTitle += ")";
                            }

                            episodeTitle += " ";
                            shareText = episodeTitle + audioItem.uri;
                        }
                        
                        message = shareText;
                    }
                    
                    // A plain-text ACTION_SEND intent; the message is wrapped in the listening_to
                    // string before being sent.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, message));
                    startActivity(intent);
                }
                return true;
                
            // Stop is sent whenever the service holds this playlist.
            case R.id.stop:
                {
                    // Stop
                    if (isPlaylistPlaying()) {
                        intent = new Intent("com.mivorio.dev22397.app142264.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                        startService(intent);
                    }
                }
                return true;
            case R.id.preferences:
                {
                    // Preferences is the only case that breaks instead of returning, so it alone
                    // reaches the startActivity below.
                    intent = new Intent(this, PodcastPreferences.class);
                }
                break;    
            default:
                return super.onOptionsItemSelected(item);
        }
        
        startActivity(intent);
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the possible parent activities, read from a string array resource for the
        // base class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        // Hooks the base activity reads: a detail activity with the toolbar on and
        // audio_episode_main as its layout.
        return true;
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }
    
    @Override
    protected boolean isParentReachable() {
        // Parent reachability is decided by the shared ParentChecker for this activity with the
        // "material" argument.
        return parentChecker.isReachable(this, "material");
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        // Analytics title and type; several handlers call the title getter without using its
        // result.
        return getString(R.string.Podcast_1606850865_1423a79706_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        // false leaves window colouring to the base class rather than this activity.
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int color, int colorAccent) {
        // -1 means no toolbar colour; then the control and header backgrounds are left as they
        // are, but the accent is still applied, and a colorAccent of -1 makes applyAccentColor
        // fall back to the theme.
        if (color != -1) {
            this.toolbarColor = color;
            
            // The controls look better with an opaque background
            
            final LinearLayout musicControls = findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
            
            final LinearLayout episodeHeader = findViewById(R.id.episode_header);
            if (episodeHeader != null) {
                episodeHeader.setBackgroundColor(this.toolbarColor);
            }
        }
        
        applyAccentColor(colorAccent);        
    }    

    private void applyAccentColor(int accentColor) {
        // -1 means take the theme default: the contrast colour of the toolbar theme's colour. When
        // the theme attribute resolves to 0 the previous accentColor is kept.
        if (accentColor == -1) {
            // Get the default accent color from the toolbar theme attribute
            final int toolbarThemeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                this.accentColor = ThemeUtils.getContrastColor(ThemeUtils.getToolbarColor(this, toolbarThemeResId));
            }
        }
        else {
            this.accentColor = accentColor;
        }
        
        final ImageView playButtonView = findViewById(R.id.play);
        if (playButtonView != null) {
            // SRC_IN keeps each icon's shape and alpha but replaces its colour with the accent.
            playButtonView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        
        final ImageView pauseButtonView = findViewById(R.id.pause);
        if (pauseButtonView != null) {
            pauseButtonView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        
        // The time, status, track and date texts share the accent so they read against the
        // toolbar-coloured background.
        final TextView currentTimeView = findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(this.accentColor);
        }

        final TextView statusView = findViewById(R.id.status_text);
        if (statusView != null) {
            statusView.setTextColor(this.accentColor);
        }
        
        final TextView totalTimeView = findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(this.accentColor);
        }

        final TextView trackNrView = findViewById(R.id.track_text);
        if (trackNrView != null) {
            trackNrView.setTextColor(this.accentColor);
        }
        
        final TextView dateView = findViewById(R.id.date_text);
        if (dateView != null) {
            dateView.setTextColor(this.accentColor);
        }
    }
    
    private void startAudioService(Intent intent) {
        // Starting the service before binding keeps it alive after the activity unbinds. When
        // already bound the seek bar is refreshed at once; otherwise onServiceConnected does it
        // once the binding completes.
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        else {
            updateSeekBar(); // Service already connected? We can call this here
        }
    }
    
    /**
     * READY and STOPPED show an empty status; every other state shows the label from
     * CacheState.getLabel.
     */
    private void setStatusText(CacheState status) {
        if (statusTextView == null) {
            statusTextView = findViewById(R.id.status_text);
        }
        if (statusTextView != null) {
            statusTextView.setText(
                status == CacheState.READY || status == CacheState.STOPPED ? ""
                        : status.getLabel(Podcast_1606850865_1423a79706_Episode.this));
        }
    }
    
    /**
     * For free text, such as download progress or error details, that no CacheState label covers.
     */
    private void setStatusMessage(String message) {
        if (statusTextView == null) {
            statusTextView = findViewById(R.id.status_text);
        }
        if (statusTextView != null) {
            statusTextView.setText(message);
        }
    }
    
    /**
     * false without a cache service; otherwise true for any state except QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING, for example NONE, CANCELLED, ERROR or STREAMING.
     */
    private boolean canDownload(String filename) {
    	if (audioCacheService == null) {
    		return false;
    	}
    	final CacheState status = audioCacheService.getStatus(filename);
    	return !(status == CacheState.QUEUED || status == CacheState.DOWNLOADING || status == CacheState.DOWNLOADED
    			|| status == CacheState.PLAYING);
    }

    /**
     * QUEUED or DOWNLOADING; used by onPrepareOptionsMenu and the context menu to show cancel.
     */
    private boolean isQueuedOrDownloading(String filename) {
        if (audioCacheService == null) {
            return false;
        }
        final CacheState status = audioCacheService.getStatus(filename);
        return (status == CacheState.QUEUED || status == CacheState.DOWNLOADING);
    }

    /**
     * Only DOWNLOADING; updateMenuItems uses this narrower test for the cancel item.
     */
    private boolean isDownloading(String filename) {
        if (audioCacheService == null) {
            return false;
        }
        final CacheState status = audioCacheService.getStatus(filename);
        return status == CacheState.DOWNLOADING;
    }

    /**
     * Finds the progress bar lazily and hides it; safe to call when the layout has no such view.
     */
    private void hideDownloadProgress() {
        if (downloadProgressView == null) {
            downloadProgressView = findViewById(R.id.download_progress);
        }
        if (downloadProgressView != null) {
            downloadProgressView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns without changes when there is no playlist or no item at index; otherwise sets
     * trackIndex before anything else, so status, menu and progress updates below work on the new
     * track.
     */
    private void showTrack(int index) {
        if (playlist == null) {
            return;
        }
        final AudioItem audioItem = playlist.getItem(index);
        if (audioItem == null) {
            return;
        }
        
        trackIndex = index;
        final String title = audioItem.title;
        final String description = audioItem.description;
        String date = "";
        
        String track = null;
        if (trackIndex != -1 && playlist != null) {
            // Position text is 1-based: index 0 in a 12-item playlist passes 1 and 12 to the
            // x_of_y string.
            track = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
        }
                
        // Get the publication date
        if (audioItem.date != null && audioItem.date.length() > 0) {
            // Convert the date to a more readable format, using relative dates
            final Date parsedDate = DateParser.parse(audioItem.date);
            final Date now = new Date();
            if (parsedDate != null) {
                // Relative date with minute resolution and abbreviated units; a date that
                // DateParser cannot parse is shown as the raw string.
                final CharSequence relative = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                date = relative.toString();
            }
            else {
                date = audioItem.date;
            }
        }
        
        final TextView titleView = findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
        final TextView trackNrView = findViewById(R.id.track_text);
        if (trackNrView != null) {
            if (track != null) {
                trackNrView.setText(track);
                trackNrView.setVisibility(View.VISIBLE);
            }
            else {
                trackNrView.setVisibility(View.GONE);
            }
        }
        final TextView dateView = findViewById(R.id.date_text);
        if (dateView != null) {
            if (date != null && date.length() > 0) {
                dateView.setText(date);
                dateView.setVisibility(View.VISIBLE);
            }
            else {
                dateView.setVisibility(View.GONE);
            }
        }
        final TextView descriptionView = findViewById(R.id.description_text);
        if (descriptionView != null) {
            // A null description shows the no_description placeholder; an empty one is shown as
            // empty text.
            if (description == null) {
                descriptionView.setText(getString(R.string.no_description));
            }
            else {
                descriptionView.setText(description);
            }
        }

        String artist = "";
        
        // Get references to all artist related UI elements.
        final TextView artistLabelView = findViewById(R.id.artist_heading);
        final View artistLineView = findViewById(R.id.artist_line);
        final TextView artistTextView = findViewById(R.id.artist_text);
        // artist starts empty, so the artist heading, line and text are hidden and the views below
        // them move up.
        if (artist.length() > 0) {
            if (artistLabelView != null) {
                artistLabelView.setVisibility(View.VISIBLE);
            }
            if (artistLineView != null) {
                artistLineView.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(artist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Hide the label and item so the other items shift upwards.
            if (artistLabelView != null) {
                artistLabelView.setVisibility(View.GONE);
            }
            if (artistLineView != null) {
                artistLineView.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }
        
        final String filename = audioItem.uri;
        // Shows the cache status of the new track; the download bar stays visible only while that
        // file is DOWNLOADING.
        refreshStatus(filename);
        if (getCacheStatus(filename) != CacheState.DOWNLOADING) {
            // Keep the download progress visible while the file is being downloaded.
            hideDownloadProgress();
        }
               
        // With a positive duration the total time is shown and the seek bar maximum is the
        // duration times 1000, for example 1800 becomes 1800000; otherwise both keep the previous
        // track's values.
        if (audioItem.duration > 0) {
            final String time = TimeFormatter.formatDuration(audioItem.duration);
            setTotalTime(time);
            if (getSeekBar() != null) {
                seekBar.setMax(audioItem.duration * 1000);
            }
        }
        
        // Shows the position saved in the cache when it is above zero.
        restoreProgress(filename);
        
        // Determine the enabled/disabled state of the go to current track action
        updateGoToCurrentTrackItem();
        // Determine the enabled/disabled state of the download, cancel download, delete items
        updateMenuItems();
        // Brings the buttons, blinking and status in line with what the service is doing for this
        // track.
        updatePlaybackUi();
        
        getActivityTitleForAnalytics();
        String screenClass = "Podcast (" + ThemeHelper.getTitle(this, titleId) + ")";
   }
    
    private void playWithType(PlayerType playerType) {
        // Nothing happens without a playlist or when trackIndex is not a valid index in it.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // The service gets this playlist, player type 2 and the active flag before the item checks
        // below, even if playback then does not start.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }
        
        final AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem == null) {
            return;
        }
        
        // Items that are neither local, bundled nor live are dropped here if not downloadable.
        // The rest need the cache service below.
        if (!(audioItem.isLocalFile() || audioItem.isAsset() || audioItem.isLiveStream())) {
            if (audioItem.isLiveStream() || !audioItem.isDownloadable()) {
                return;
            }
        }
        else {
            // Local files, bundled items and live streams are played directly.
            final Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            
            // The seek bar position is sent as SEEK_TO and also stored in the cache, so playback
            // starts where the user left the bar.
            final int progress = getSeekProgress();
            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
            if (audioCacheService != null) {
                audioCacheService.setProgress(audioItem.uri, progress);
            }
            setStatusText(CacheState.PLAYING);
            
            startAudioService(intent);
            return;
        }
        
        // Remote items need the cache service to decide between cached, streamed and downloaded
        // playback; when it is not bound a toast is shown.
        if (audioCacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioCacheService.isCached(audioItem.uri)) {

            final Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
            final int progress = getSeekProgress();
            intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
            audioCacheService.setProgress(audioItem.uri, progress);
            CacheState status = CacheState.PLAYING;
            // Status starts as PLAYING, but becomes STREAMING when the service is already on this
            // file and streaming it.
            if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri)) {
                if (audioService.isStreaming()) {
                    status = CacheState.STREAMING;
                }
            }
            setStatusText(status);
            
            startAudioService(intent);
        }
        else {
            if (playerType == PlayerType.STREAM) {
                // Create an intent to start streaming.
                final Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 2);
                final int progress = getSeekProgress();
                intent.putExtra("com.mivorio.dev22397.app142264.extra.SEEK_TO", progress);
                audioCacheService.setProgress(audioItem.uri, progress);
                // Status starts as STREAMING, but becomes PLAYING when the service is already on
                // this file and playing it from the cache.
                CacheState state = CacheState.STREAMING;
                if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri)) {
                    if (audioService.isPlayingCachedFile()) {
                        state = CacheState.PLAYING;
                    }
                }
                setStatusText(state);
                
                startAudioService(intent);
            }
            else {
                // Download the file into the cache.
                if (canDownload(audioItem.uri)) {
                    if (audioCacheService != null) {
                        final String filename = audioItem.uri;
                        if (filename != null && filename.length() > 0) {
                            if (StorageUtils.isStorageAvailable()) {
                                audioCacheService.setProgress(audioItem.uri, getSeekProgress());
                                if (!audioCacheService.startDownload(filename, true)) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }                               
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Mirrors the STATE_CHANGED handling in AudioServiceReceiver, but reads the state from the
     * bound service directly; it does nothing until the service is connected.
     */
    private void updatePlaybackUi() {
        if (audioService == null) {
            return;
        }
        // When the service holds another playlist or track, the play button is shown and blinking
        // stops.
        if (!isCurrentTrackPlaying()) {
            updatePlayButtons(false);
            stopBlinking();
            return;
        }
        updatePlayButtons(audioService.isPlaying());
        
        final AudioService.PlaybackState status = audioService.getPlaybackState();
        if (status == AudioService.PlaybackState.Playing) {
            // Ensure that the seek bar is updated
            updateSeekBar();
            // Stop blinking
            stopBlinking();
            // resolveCacheState prefers the cache's own status, so a cached file can show
            // DOWNLOADED while it plays; PLAYING is used when the cache has no entry.
            setStatusText(resolveCacheState(getCurrentFilename(), CacheState.PLAYING));
        }
        else if (status == AudioService.PlaybackState.Paused) {
            startBlinking();
            setStatusText(CacheState.PAUSED);
        }
        else if (status == AudioService.PlaybackState.Stopped) {
            // A stopped track resets the bar and time to zero.
            resetProgress();
            stopBlinking();
            setStatusText(resolveCacheState(getCurrentFilename(), CacheState.STOPPED));
        }
        else if (status == AudioService.PlaybackState.Preparing) {
            stopBlinking();
            if (playlist != null) {
                final AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    // Buffering is shown only for downloadable items without a cached copy, since
                    // a cached file needs no buffering.
                    if (item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }
    
    /**
     * Returns the cache's status unless it is NONE or the service is unbound, in which case
     * defaultStatus is returned; for example NONE with default PLAYING gives PLAYING.
     */
    private CacheState resolveCacheState(String filename, CacheState defaultStatus) {
        final CacheState status =
                audioCacheService != null ? audioCacheService.getStatus(filename) : CacheState.NONE;
        return status != CacheState.NONE ? status : defaultStatus;
    }
    
    private CacheState getCacheStatus(String filename) {
        // NONE when the cache service is not bound.
        return audioCacheService != null ? audioCacheService.getStatus(filename) : CacheState.NONE;
    }
    
    private void refreshStatus(String filename) {
        // Leaves the status text unchanged when the cache service is not bound.
        if (audioCacheService != null) {
            setStatusText(audioCacheService.getStatus(filename));
        }
    }
    
    /**
     * The shown item's uri, or an empty string when there is no playlist or item; broadcast
     * handlers require a non-empty uri, so the empty string does not match them.
     */
    private String getCurrentFilename() {
        String filename = "";
        
        if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                return audioItem.uri;
            }
        }
        
        return filename;
    }
    
    private int getSeekProgress() {
        // 0 when the layout has no seek bar.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }
    
    private void restoreProgress(String filename) {
        // Only positive saved positions are applied; 0 leaves the bar where it is.
        if (audioCacheService != null) {
            final int progress = audioCacheService.getProgress(filename);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatTime(progress));
            }
        }
    }
    
    private void updatePlayButtons(boolean playing) {
        if (this.playButton == null) {
            this.playButton = findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = findViewById(R.id.pause);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        
        // The container's click listener is switched so a tap pauses while playing and plays
        // otherwise.
        if (this.buttonsView != null) {
            // The following code makes sure that the user always triggers the correct action.
            this.buttonsView.setOnClickListener(playing ? 
                    pauseClickListener : playClickListener);
        }
        
        if (this.playButton != null) {
            // Exactly one of the play and pause buttons is visible.
            this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
    
    private void setTotalTime(String totalTime) {
        if (this.totalTimeView == null) {
            this.totalTimeView = findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTime);
        }
    }
    
    private void setCurrentTime(String currentTime) {
        if (this.currentTimeView == null) {
            this.currentTimeView = findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTime);
        }
    }

	private SeekBar getSeekBar() {
        // Lazy lookup; onStop clears the field so this finds the view again after a restart.
        if (this.seekBar == null) {
            this.seekBar = findViewById(R.id.seekbar);
        }
        return this.seekBar;
	}

    private boolean isCurrentFile(String filename) {
        // null or empty names never match, even though getCurrentFilename may return an empty
        // string.
        return filename != null && filename.length() > 0 && filename.equals(getCurrentFilename());
    }

    /**
     * True when the service holds this playlist at the shown index, whether it is playing, paused
     * or stopped.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null
                && this.playlist != null
                && this.playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == this.trackIndex;
    }
    
    private boolean isCurrentTrack() {
        // Compares with the playlist's own current index rather than the service's index.
        if (playlist != null) {
            return (playlist.getCurrentIndex() == this.trackIndex); 
        }
        return false;
    }
    
    private boolean isPlaylistPlaying() {
        // True when the service holds this playlist, whatever track it is on.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    private void pausePlayback() {
        if (audioService == null || playlist == null) {
            return;
        }
        
        // Pause is sent only when the service is on this playlist at the shown index.
        boolean currentItemPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
        if (currentItemPlaying) {
            // Immediately update the audiocache file
            if (audioCacheService != null) {
                // The cache entry is marked PAUSED at once, before the service reports its state
                // change.
                audioCacheService.setStatus(getCurrentFilename(), CacheState.PAUSED);
            }
            final Intent intent = new Intent("com.mivorio.dev22397.app142264.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }        
    }
    
    private void startBlinking() {
        // BlinkTimer is created with the field, so it is never null after construction.
        if (this.blinkTimer != null) {
            blinkTimer.start();
        }
    }
    
    private void stopBlinking() {
        // Blinking stops only when the time view has been looked up, and the view is then made
        // visible so it does not stay hidden mid-blink.
        if (this.blinkTimer != null && this.currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    private void resetProgress() {
        if (this.seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // Sets "0:00" even when there is no seek bar.
        setCurrentTime("0:00");
    }
    
    private void updateSeekBar() {
        // The seek bar is looked up on every call rather than taken from the field.
        this.seekBar = findViewById(R.id.seekbar);
        if (this.seekBar == null || audioService == null) {
            return;
        }
        
        // Same test as isCurrentTrackPlaying: this playlist is loaded in the service at the shown
        // index.
        final boolean isCurrentTrackLoaded = playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
        
        // When the service is prepared on this track, the bar range and position come from the
        // service, and the one-second positionUpdater is scheduled while it plays.
        if (audioService.isPrepared() && isCurrentTrackLoaded) {
            seekBar.setMax(audioService.getDuration());
            final int position = audioService.getPosition();
            if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.formatTime(position));
            }
            else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            final int duration = audioService.getDuration();
            setTotalTime(duration > 0 ? TimeFormatter.formatTime(duration) : "0:00");
            if (audioService.isPlaying()) {
                seekBar.postDelayed(positionUpdater, 1000);
            }
        }
        else {
            // Otherwise the bar shows the position stored in the cache, or 0 when nothing is
            // stored or the cache service is unbound.
            final AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
            if (audioCacheService != null && audioItem != null) {
                // Show the position stored in the cache
                final int progress = audioCacheService.getProgress(audioItem.uri);
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatTime(progress));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            else {
                seekBar.setProgress(0);
            }
        }
        
        // Replaces any earlier listener; only user drags act, and only while the playback service
        // is bound.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    // The service seeks only when this track is loaded; the new position is still
                    // stored in the cache, so the next play starts from it through
                    // getSeekProgress.
                    if (isCurrentTrackPlaying()) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.formatTime(progress));
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(getCurrentFilename(), progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        
        // Pause is shown only when the service is playing this track.
        updatePlayButtons(audioService.isPlaying() && isCurrentTrackLoaded);
    }
    
    /**
     * Flipped on each blink tick; the next tick sets the time view to the state this holds.
     */
    private boolean blinkVisible;
    /**
     * The runnable alternates the current-time view between VISIBLE and INVISIBLE; startBlinking
     * and stopBlinking start and stop the timer.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            // Toggle visibility from VISIBLE to INVISIBLE and back.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

	/**
	 * Enabled when the service is bound, a track is shown, the service holds this playlist and the
	 * playlist's current index is not the shown one.
	 */
	private void updateGoToCurrentTrackItem() {
	    // Determine the enabled/disabled state of the go to current track action.
	    if (goToCurrentTrackItem != null) {
	        // Only enable when playing and when there is a separate current track
	        boolean visible = goToCurrentTrackItem.isVisible();
	        boolean enabled = false;
	        
	        if (audioService != null && trackIndex != -1) {
		        // There is a current track and we may not be viewing it currently.
	            if (isPlaylistPlaying() && !isCurrentTrack()) {
	                enabled = true;    
	            }
	        }
	        
	        // Visibility is set directly and the menu invalidated only when it changes, which
	        // avoids needless rebuilds.
	        if (visible != enabled) {
	            goToCurrentTrackItem.setVisible(enabled); // Do immediately to avoid flicker
	            supportInvalidateOptionsMenu();
	        }
	    }
	}
	
    /**
     * Applies the same visibility rules as onPrepareOptionsMenu, with isDownloading for cancel,
     * and invalidates the menu once at the end only if at least one item changed.
     */
    private void updateMenuItems() {
        
        // The options menu may already have been created at this point
        boolean refreshMenu = false;
		if (audioCacheService != null && playlist != null) {
		    final String filename = getCurrentFilename();
		    final AudioItem audioItem = playlist.getItem(trackIndex);
			final boolean downloadVisible = (audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(filename));
		    
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean enabled = downloadVisible && canDownload(filename);
                if (visible != enabled) {
                    downloadItem.setVisible(enabled);
                    refreshMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
            	boolean visible = cancelDownloadItem.isVisible();
        		boolean enabled = downloadVisible && isDownloading(filename);
                if (visible != enabled) {
                	cancelDownloadItem.setVisible(enabled);
                    refreshMenu = true;
                }
            }
		    if (deleteItem != null) {
		    	boolean visible = deleteItem.isVisible();
		    	boolean enabled = audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(filename);
                if (visible != enabled) {
		    	    deleteItem.setVisible(enabled);
                    refreshMenu = true;
                }
		    }
        }
		else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                refreshMenu = true;
                
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
            	cancelDownloadItem.setVisible(false);
                refreshMenu = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
            	deleteItem.setVisible(false);
                refreshMenu = true;
            }
        }
        
		if (refreshMenu) {
			supportInvalidateOptionsMenu();
		}
	}
    
    // Button actions
    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Plays with the preferred player type.
            playWithType(playerType);
            getActivityTitleForAnalytics();
        }
    }
    private class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// Pauses only when the shown track is loaded in the service.
        	pausePlayback();
        }
    }

    /**
     * Created during construction, before onCreate attaches them to the buttons.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is read from the binder's serviceReference; if that yields null the
            // method returns and audioServiceBound stays false.
            final ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceReference.get();
            if (audioService == null) {
                return;
            }
            
            audioServiceBound = true;
            updateSeekBar();
            
            // With a playlist held: an empty service takes it, a service already on the same
            // playlist gives its own instance so both share index and state, and a different
            // playlist is replaced only when it is not preparing, playing or paused.
            if (playlist != null) {
                final Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(currentPlaylist)) {
                    playlist = currentPlaylist;
                }
                else if (currentPlaylist.playbackState != AudioService.PlaybackState.Preparing
                        && currentPlaylist.playbackState != AudioService.PlaybackState.Playing
                        && currentPlaylist.playbackState != AudioService.PlaybackState.Paused) {
                    // Only replace the service's playlist when it is idle
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Invalidating lets onPrepareOptionsMenu recompute the items now that the service
                // is known.
                supportInvalidateOptionsMenu(); // See whether the menu items need to be enabled/disabled.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    // If the shown track is the one paused in the service, the time starts
                    // blinking as in the Paused broadcast case.
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        final AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null && audioItem.isSameAs(audioService.getCurrentItem())) {
                            startBlinking();
                        }
                    }
                }
            }
            else {
                // With no playlist held, the service's non-empty playlist is adopted when its
                // player type is 2 and it names this class as detail activity, or this class name
                // contains its owner name.
                final Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() > 0) {
                    // Reconnect if this was the playlist this activity was playing
                    if (audioService.getPlayerType() == 2) {
                        final String className = getClass().getName();
                        if (className.equals(currentPlaylist.detailActivityClassName) || className.contains(currentPlaylist.ownerName)) {
                            playlist = currentPlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
        
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection is lost, for example when the service's
            // process dies; both the flag and the reference are cleared.
            audioServiceBound = false;
            audioService = null;
        }
    };
    
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        
        public void onServiceConnected(ComponentName name, IBinder service) {
            final ServiceBinder binder = (ServiceBinder)service;
            // audioCacheBound is set even when the reference is null, so onStart then does not
            // bind again.
            audioCacheService = (AudioCacheService)binder.serviceReference.get();
            audioCacheBound = true;
            if (audioCacheService != null) {
                // Selects the cache data file and preloads the podcast's own file, the same two
                // names the LOADED broadcast is checked against.
                audioCacheService.selectFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1606850865_1423a79706_cache.dat");
                
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshStatus(item.uri);
                        // A saved position is shown only when the service is not playing this
                        // track; otherwise updateSeekBar shows the live position.
                        boolean isTrackPlaying =
                                (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
                        if (!isTrackPlaying) {
                            restoreProgress(item.uri);
                        }
                    }
                    // Runs for any held playlist, even when the shown index has no item.
                    updateMenuItems();
                }
            }
        }
        
        public void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;
            audioCacheService = null;
        }
    };
    
    private Runnable positionUpdater = new Runnable() {
        public void run() {
            // Stops without rescheduling when the seek bar was cleared by onStop or the service is
            // gone.
            if (seekBar == null || audioService == null) {
                return;
            }
            
            // Stops when the service is neither playing nor paused.
            if (!audioService.isPlaying() && !audioService.isPaused()) {
                // Return without scheduling the updater again
                return;
            }
            
            final boolean isPlaylistPlaying =
                    playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            final boolean isCurrentTrackPlaying =
                    isPlaylistPlaying && audioService.currentIndex == trackIndex;
            
            // The bar moves only when the service is on this playlist at the shown index; another
            // track leaves it alone.
            if (isCurrentTrackPlaying) {
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatTime(position));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            
            // Reschedules only while playing, so a paused track gets one more update and then the
            // loop ends until updateSeekBar starts it again.
            if (audioService.isPlaying()) {
                // Schedule self again in one second...
                seekBar.postDelayed(positionUpdater, 1000);
            }
        }
    };
    
    public class AudioServiceReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            final String action = intent.getAction();
            // STATE_CHANGED is applied only for player type 2, a held playlist whose current index
            // is the shown track, and a broadcast item matching that playlist's current item.
            if ("com.mivorio.dev22397.app142264.broadcast.STATE_CHANGED".equals(action)) {
                // Change the UI to the correct state, but only if we're in podcast mode
                final String state = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem =
                        intent.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
                
                if (playerType == 2 && playlist != null
                        && currentItem != null && playlist.getCurrentIndex() == trackIndex
                        && currentItem.isSameAs(playlist.getCurrentItem())) {
                    
                    // valueOf throws when the state string is null or not a PlaybackState name.
                    final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    final boolean playing = playbackState == AudioService.PlaybackState.Playing;
                    updatePlayButtons(playing);
                    
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        // Ensure that the seek bar is updated
                        updateSeekBar();
                        // Stop blinking
                        stopBlinking();
                        setStatusText(resolveCacheState(getCurrentFilename(), CacheState.PLAYING));
                    }
                    else if (playbackState == AudioService.PlaybackState.Paused) {
                        startBlinking();
                        setStatusText(CacheState.PAUSED);
                    }
                    else if (playbackState == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        stopBlinking();
                        setStatusText(resolveCacheState(getCurrentFilename(), CacheState.STOPPED));
                    }
                    else if (playbackState == AudioService.PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            final AudioItem item = playlist.getItem(trackIndex);
                            if (item != null) {
                                if (item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                       
                    // Reaching Playing may make the go-to-current-track item change.
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        // Determine the enabled state of the go to current track action.
                        updateGoToCurrentTrackItem();
                    }
                }
                else {
                    // Another item or playlist is active. Reset the progress and stop blinking the time display.
                    resetProgress();
                    updatePlayButtons(false);
                    stopBlinking();
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.POSITION_CHANGED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                // Only positions for the shown file are applied; the value updates the bar and
                // time and is stored in the cache as the resume point.
                if (isCurrentFile(filename)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.formatTime(seekPosition));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(filename, seekPosition);
                    }
                }                
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Do nothing; this activity does not display the now playing text.
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.TRACK_CHANGED".equals(action)) {
                // The local trackIndex shadows the field, so the outer field is named explicitly
                // in the check; the new track is shown only when it differs and this playlist is
                // in the service.
                int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142264.extra.TRACK_INDEX", -1);
                if (trackIndex != Podcast_1606850865_1423a79706_Episode.this.trackIndex && isPlaylistPlaying()) {
                    showTrack(trackIndex);
                }
            }
            else if ("com.mivorio.dev22397.app142264.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the playback service is bound.
                if (audioService != null) {
                    setStatusText(CacheState.ERROR);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            final String action = intent.getAction();
            // LOADED is accepted only for the two cache files selected when the cache service
            // connects.
            if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILENAME");
                if (filename != null && (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1606850865_1423a79706_cache.dat"))) {
                    
                    // See whether the menu items need to be enabled or disabled.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // The menu is refreshed only when the broadcast uri is the shown file.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilename())) {
                    // Update visibility of menu items
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev22397.app142264.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                
                // Set the status to downloaded
            	final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // DOWNLOADED and ALREADY_IN_CACHE both hide the download bar, refresh the menu and
                // show DOWNLOADED for the shown file.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilename())) {

                    // Hide download progress indicator
                    hideDownloadProgress();
                    
                    // See whether the menu items need to be enabled or disabled.
                    updateMenuItems();

                    setStatusText(CacheState.DOWNLOADED);

                    if (audioCacheService != null && playlist != null) {
                        // -1 stands for "no playback service, or another track loaded in it". In
                        // that case only the status is stored and the saved position is left as it is.
                        final int position = isCurrentTrackPlaying() ? audioService.getPosition() : -1;
                        if (position != -1) {
                            audioCacheService.setProgressWithStatus(fromUri, position, CacheState.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(fromUri, CacheState.DOWNLOADED);
                        }
                    }

                }
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.DELETED".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilename())) {

                    // Shows the deleted message now and a toast below; 4500 ms later the status is
                    // rebuilt from the playback state or, failing that, the cache status, and the
                    // menu is refreshed.
                    String message = context.getString(R.string.status_deleted);
                    setStatusMessage(message);

                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setStatusText(CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setStatusText(CacheState.PAUSED);
                                    } else if (audioCacheService != null) {
                                        setStatusText(audioCacheService.getStatus(getCurrentFilename()));
                                    }
                                } else if (audioCacheService != null) {
                                    setStatusText(audioCacheService.getStatus(getCurrentFilename()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }

                    message = context.getString(R.string.downloaded_file_deleted);
                    Toast toast = Toast.makeText(Podcast_1606850865_1423a79706_Episode.this, message, Toast.LENGTH_LONG);
                    toast.show();
                }

            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.CANCELLED".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilename())) {

                    // A cancelled cache download shows CANCELLED and refreshes the menu.
                    setStatusText(CacheState.CANCELLED);
                    updateMenuItems();

                }                             
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.ERROR".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilename())) {

                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown through the error_message string;
                    // otherwise the plain ERROR label is used.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        setStatusText(CacheState.ERROR);
                    }
                    updateMenuItems();

                }                             
            }
            else if ("com.mivorio.dev22397.app142264.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            	final String filename = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FILE");
                if (filename != null && filename.length() > 0 && filename.equals(getCurrentFilename())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.STATUS");
                    if (statusString != null) {
                        // valueOf throws when the status string is not a CacheState name; a null
                        // string is skipped above.
                        CacheState status = CacheState.valueOf(statusString);
                        setStatusText(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }
    
    public class FileDownloaderReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                // Progress is applied only for the shown file. With a known total the text shows
                // progress and total, and the bar shows both scaled by toProgressValue, hiding
                // once progress reaches the maximum.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilename())) {
                    long progress = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev22397.app142264.extra.TOTAL_BYTES", 0L);
                    if (total > 0L) {
                        String statusMessage = TimeFormatter.formatProgress(context, progress, total,
                                context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusMessage(statusMessage);
                        
                        int barProgress = TimeFormatter.toProgressValue(progress);
                        int barMax = TimeFormatter.toProgressValue(total);
                        
                        if (downloadProgressView == null) {
                            downloadProgressView = findViewById(R.id.download_progress);
                        }
                        if (downloadProgressView != null) {
                            downloadProgressView.setMax(barMax);
                            downloadProgressView.setProgress(barProgress);
                            downloadProgressView.setVisibility(barProgress < barMax ? View.VISIBLE : View.GONE);
                        }
                        
                    }
                    else {
                        // A total of 0 means the size is unknown, so only the downloaded amount is
                        // shown and the bar is left unchanged.
                        String statusMessage = TimeFormatter.formatProgress(context, progress,
                                context.getString(R.string.downloading_x_bytesize));
                        setStatusMessage(statusMessage);
                    }
                    
                    // See whether the menu items need to be enabled or disabled.
                    updateMenuItems();                    
                }
            }
            else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilename())) {

                    // A cancelled download shows CANCELLED, hides the bar and refreshes the menu.
                    setStatusText(CacheState.CANCELLED);
                    
                    hideDownloadProgress();
                    
                    updateMenuItems();

                }                             
            }
            else if ("com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFilename())) {

                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE");
                    // Same error display as the cache receiver, and the download bar is also
                    // hidden.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        setStatusText(CacheState.ERROR);
                    }

                    hideDownloadProgress();
                    
                    updateMenuItems();

                }                             
            }
        }
    }
}
