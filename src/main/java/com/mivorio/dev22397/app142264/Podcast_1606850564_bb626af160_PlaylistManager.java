/*
 * Runs playlist load, expand, save and cancel requests as an IntentService, handling one queued
 * intent at a time on its worker thread. Load, expand and save steps record a PlaylistStatus both
 * in a field and in private SharedPreferences, so the static helpers can read progress from any
 * context. Outcomes go out as local broadcasts carrying the status, file name or playlist id. A
 * load keeps its result in a static playlist slot that a later expand reads and replaces, and an
 * expand can chain into a save. Cancel requests arrive through onStartCommand on the main thread
 * and flag the file or builder work in progress.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1606850564_bb626af160_PlaylistManager extends IntentService {
   /**
    * Prefix for action and broadcast names, fixed when the class initialises; LOAD, for example,
    * is matched as PREFIX plus "action.LOAD".
    */
   private static final String PREFIX = getPackagePrefix();
   // Extras use a shorter prefix than actions and broadcasts.
   private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app142264.PlaylistManager.extra.";
   /**
    * Name of the private preferences file that holds the persisted status under the key STATUS;
    * readStatus and saveStatus both open it.
    */
   private static final String PREFS_NAME = "com.mivorio.dev22397.app142264.Podcast_1606850564_bb626af160.PlaylistManager";
   /**
    * Default maximum age when a LOAD intent carries no age extra: 24 × 60 × 60 × 1000 = 86400000
    * ms.
    */
   private static final long ONE_DAY_MILLISECS = 86400000L;
   /**
    * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
    * read them and cancel the work on the main thread.
    */
   private volatile Playlist.PlaylistFile storage;
   private volatile Playlist.PlaylistBuilder expander;
   /**
    * Set by a CANCEL request and never cleared, so every later request handled by this instance
    * sees it.
    */
   private volatile boolean cancelled;
   private volatile PlaylistStatus status;
   /**
    * Shared across instances: a LOAD stores its result here, EXPAND reads and replaces it, and
    * SAVE writes whatever it holds.
    */
   private static Playlist loadedPlaylist;
   private android.support.v4.content.LocalBroadcastManager broadcastManager;

   public Podcast_1606850564_bb626af160_PlaylistManager() {
      // The name is given to the IntentService worker thread; the status starts UNKNOWN in memory
      // until the first setStatus writes it out.
      super("Podcast_1606850564_bb626af160_PlaylistManager");
      this.status = PlaylistStatus.UNKNOWN;
   }

   /**
    * Builds a LOAD request with a max age of 0, which loadPlaylist treats as no age limit, unlike
    * the one-day default used when the extra is absent.
    */
   static Intent createLoadIntent(Context packageContext, String fileName) {
      Intent intent = new Intent(PREFIX + "action.LOAD", null, packageContext, Podcast_1606850564_bb626af160_PlaylistManager.class);
      intent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
      intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   /**
    * Loads and checks the saved file, returning a playlist only when it is readable, not cancelled
    * and new enough; every other outcome returns null and leaves the reason in the status.
    */
   private Playlist loadPlaylist(String filePath, long maxAgeMilliseconds) {
      Playlist.PlaylistFile storage = this.storage = new Playlist.PlaylistFile();
      Playlist playlist = null;
      if (storage != null) {
         try {
            long now = System.currentTimeMillis();
            this.storage.load(this, filePath);
            // On cancel this returns null without changing the status, so the caller's
            // status stays in effect. A failure sets ERROR_LOADING.
            if (this.storage.isCancelled()) {
               return playlist;
            }

            if (this.storage.isFailed()) {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               return playlist;
            }

            // Age is measured from the timestamp stored in the file. With a limit of 86400000, a
            // file saved 1000 ms ago passes, while one saved 90000000 ms ago, or stamped in the
            // future so the age is negative, is STALE.
            long savedAge = now - this.storage.timestamp;
            if (maxAgeMilliseconds > 0L && (savedAge < 0L || savedAge > maxAgeMilliseconds)) {
               this.setStatus(PlaylistStatus.STALE);
               return playlist;
            }

            playlist = this.storage.toPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            // AudioService is told here, before onHandleIntent sends the PLAYLIST_LOADED
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
         } catch (FileNotFoundException notFound) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
         } catch (IOException ioEx) {
            ioEx.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   /**
    * Reads the persisted status rather than the field, so it works from any context without a
    * running instance; the stored string must name a PlaylistStatus constant, because valueOf
    * throws for any other name.
    */
   static PlaylistStatus readStatus(ContextWrapper wrapper) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      if (prefs != null && prefs.contains("STATUS")) {
         status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return status;
   }

   public static String getPackagePrefix() {
      String pkgName = "com.mivorio.dev22397.app142264";
      String clsName = "Podcast_1606850564_bb626af160";
      return pkgName + '.' + clsName + '.' + "PlaylistManager" + '.';
   }

   static void setLoadedPlaylist(Playlist loadedPlaylist) {
      Podcast_1606850564_bb626af160_PlaylistManager.loadedPlaylist = loadedPlaylist;
   }

   static Playlist getLoadedPlaylist() {
      return loadedPlaylist;
   }

   static boolean isExpanding(ContextWrapper wrapper) {
      return readStatus(wrapper) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoading(ContextWrapper wrapper) {
      PlaylistStatus status = readStatus(wrapper);
      // EXPANDING counts as loading here and as saving in isSaving, so callers treat an expand as
      // busy for both.
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSaving(ContextWrapper wrapper) {
      PlaylistStatus status = readStatus(wrapper);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A save in progress is left to finish; only a running or pending load is told to cancel.
      if (this.status != PlaylistStatus.SAVING
         && this.storage != null
         && (this.storage.isRunning() || this.storage.isPending())) {
         this.storage.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
      }

      if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         String action = intent.getAction();
         // LOAD marks LOADING. It then reports PLAYLIST_LOADED with the file name and playlist id,
         // or PLAYLIST_NOT_LOADED with the status left by loadPlaylist. It reports an ERROR when
         // cancelled or given no file name.
         if ((PREFIX + "action.LOAD").equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String filePath = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", ONE_DAY_MILLISECS);
            if (filePath != null && !"".equals(filePath)) {
               Playlist playlist = this.loadPlaylist(filePath, maxAgeMillisecs);
               // Any of the three cancel signals turns the outcome into CANCELLED_LOADING, even
               // when a playlist was read.
               if (!this.cancelled && (this.storage == null || !this.storage.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                  if (playlist != null) {
                     if (playlist != null) {
                        Intent loaded = new Intent();
                        loaded.setAction(PREFIX + "broadcast.PLAYLIST_LOADED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored statically so a later EXPAND or SAVE request can use it.
                        loadedPlaylist = playlist;
                        loaded.putExtra(EXTRA_PREFIX + "FILENAME", filePath);
                        loaded.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(loaded);
                     }
                  } else {
                     Intent notLoaded = new Intent();
                     notLoaded.setAction(PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                     notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                     // Carries NOT_FOUND, STALE or ERROR_LOADING as set by loadPlaylist.
                     notLoaded.putExtra(EXTRA_PREFIX + "STATUS", this.status.name());
                     notLoaded.putExtra(EXTRA_PREFIX + "FILENAME", filePath);
                     this.broadcastManager.sendBroadcast(notLoaded);
                  }
               } else {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(filePath, null);
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(filePath, null);
            }
         } else if ((PREFIX + "action.EXPAND").equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = loadedPlaylist;
            if (playlist != null) {
               boolean saveAfterExpanding = false;
               Playlist expanded = null;
               String playlistId = playlist.id;
               if (playlist != null) {
                  // Missing resource extras default to 0 and are passed straight to
                  // getStringArray.
                  int filesResourceId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                  int titlesResourceId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                  int descriptionsResourceId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                  int trackTypesResourceId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                  String filePath = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                  // A null path also passes this test; if the flag is set, savePlaylist then
                  // rejects the path and reports ERROR_SAVING.
                  if (!"".equals(filePath)) {
                     saveAfterExpanding = intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);
                  }

                  if (this.cancelled) {
                     this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                     this.broadcastError(null, playlist.id);
                     return;
                  } else if (playlist != null) {
                     Resources res = this.getResources();
                     if (res != null) {
                        this.expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                        if (this.expander != null) {
                           String[] playlistFiles = res.getStringArray(filesResourceId);
                           String[] playlistTitles = res.getStringArray(titlesResourceId);
                           String[] playlistDescriptions = res.getStringArray(descriptionsResourceId);
                           String[] playlistTrackTypes = res.getStringArray(trackTypesResourceId);
                           expanded = this.expander.addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).build();
                        }
                     }
                  }

                  // Checked after build, so a cancel that reached the builder during the build
                  // takes precedence over any result.
                  if (this.expander != null && this.expander.isCancelled()) {
                     this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                     this.broadcastError(null, playlistId);
                  } else if (expanded != null) {
                     this.setStatus(PlaylistStatus.EXPANDED);
                     AudioService.onPlaylistExpanded(playlist);
                     if (expanded != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PREFIX + "broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = expanded;
                        broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                     }

                     // The save runs in the same worker call, so its SAVING and then SAVED or
                     // ERROR_SAVING statuses follow EXPANDED.
                     if (saveAfterExpanding) {
                        this.savePlaylist(expanded, filePath);
                     }
                  } else {
                     this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                     this.broadcastError(null, playlistId);
                  }
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } else if ((PREFIX + "action.SAVE").equals(action)) {
            // SAVE writes the statically held playlist; with none loaded, savePlaylist reports
            // ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
         } else if ((PREFIX + "action.CANCEL").equals(action)) {
            // Cancellation is handled in onStartCommand.
         }
      }
   }

   /**
    * Writes the playlist through a new PlaylistFile, which also becomes the storage that onDestroy
    * and cancel inspect. Success gives SAVED and PLAYLIST_SAVED. A null playlist, a null or empty
    * path, or an IOException gives ERROR_SAVING and an ERROR broadcast with the path.
    */
   private void savePlaylist(Playlist playlist, String filePath) {
      if (playlist != null && filePath != null && !"".equals(filePath)) {
         this.setStatus(PlaylistStatus.SAVING);
         this.storage = new Playlist.PlaylistFile(playlist);
         if (this.storage == null) {
            return;
         }

         try {
            this.storage.save(this, filePath);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filePath);
            return;
         } catch (IOException ioEx) {
            ioEx.printStackTrace();
         }
      }

      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filePath, null);
   }

   /**
    * Every status change goes through here so the field and the persisted copy read by the static
    * helpers stay in step.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      this.saveStatus("STATUS", status);
   }

   private void saveStatus(String key, PlaylistStatus status) {
      SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously, so a readStatus call made right after sees the new
            // value.
            editor.commit();
         }
      }
   }

   /**
    * The STATUS extra is the current field value, so callers set the status first; the file name
    * and id are added only when non-null.
    */
   private void broadcastError(String filePath, String playlistId) {
      Intent intent = new Intent();
      intent.setAction(PREFIX + "broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_PREFIX + "STATUS", this.status.name());
      if (filePath != null) {
         intent.putExtra(EXTRA_PREFIX + "FILENAME", filePath);
      }

      if (playlistId != null) {
         intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
      }

      this.broadcastManager.sendBroadcast(intent);
   }

   private void broadcastSaved(String filePath) {
      Intent intent = new Intent();
      intent.setAction(PREFIX + "broadcast.PLAYLIST_SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_PREFIX + "FILENAME", filePath);
      this.broadcastManager.sendBroadcast(intent);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null && (PREFIX + "action.CANCEL").equals(intent.getAction())) {
         this.cancelled = true;
         if (this.storage != null) {
            this.storage.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
         }

         if (this.expander != null) {
            this.expander.cancel();
         }

         // The CANCEL intent still goes to the superclass below, which queues it, and
         // onHandleIntent then ignores it.
         this.stopSelf();
      }

      return super.onStartCommand(intent, flags, startId);
   }
}
