/*
 * Plays the system's and the network's part for PodcastTest. The constructor sets the shadows,
 * gives every media source DURATION ms and starts a local HTTP server; savePlaylist writes a
 * podcast's playlist file pointing at it; startServices must come before any screen opens, since
 * binds are answered with the binders it registers. open, openList, openStarted and recreate build
 * screens and then drain the services they started through runServices, and waitFor repeats that
 * until work on other threads has finished. end closes one podcast's screens and services, and
 * finish does the same and stops the server, so it comes last.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for PodcastTest, and nothing of the app's: it binds and starts AudioService and
 * AudioCacheService as the system would, runs the services the screens start, idles the main
 * looper, gives every media source DURATION ms of audio and the host's tags, and serves each
 * podcast's remote episode and its live stream's Shoutcast status page from 127.0.0.1. The
 * podcast's saved playlist file points at that server; the arrays' example.com addresses are never
 * fetched.
 */
class PodcastHost {
    static final String PREFIX = "com.mivorio.dev22397.app142264.";
    /**
     * Every media source reports this many milliseconds, through the provider set in the
     * constructor.
     */
    static final int DURATION = 10000;
    /** A remote episode: over 2 MiB, so the downloader reports its progress once before the end. */
    static final int EPISODE_BYTES = 3 * 1024 * 1024;
    /**
     * The artist tag given to tone.wav and to each remote address savePlaylist writes.
     */
    static final String ARTIST = "The Artist";
    /** The live stream's status page: 12 listeners (25 unique), on air, peak 30, limit 100, 128 kbit/s. */
    static final String SONG = "The Song";

    final Application app = RuntimeEnvironment.getApplication();
    /** Each action the app started a service with, in order. */
    final List<String> started = new ArrayList<String>();
    /**
     * Bound to port 0, so a free port is chosen; base is built from it once the server has
     * started.
     */
    private final HttpServer server;
    private final String base;
    /** While set, an episode download stops after its first 2 MiB until this is counted down. */
    private volatile CountDownLatch hold;
    /**
     * In opening order; end closes them newest first.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private final List<IntentServiceController<FileDownloader>> downloaders = new ArrayList<IntentServiceController<FileDownloader>>();
    ServiceController<AudioCacheService> cache;
    ServiceController<AudioService> audio;
    /**
     * One counter for both AudioService and AudioCacheService commands.
     */
    private int startId;

    PodcastHost() throws IOException {
        // External storage reports mounted for the code that checks it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        // The provider answers for any source, so unlike PlaybackTest no source has to be added
        // first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool of threads, so a held download does not block the status page or another request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Only /7.html is the status page; every other path gets EPISODE_BYTES of zero bytes
            // as audio/mpeg.
            boolean status = exchange.getRequestURI().getPath().equals("/7.html");
            byte[] body = status ? ("<html><body>12,1,30,100,25,128," + SONG + "</body></html>").getBytes("UTF-8") : new byte[EPISODE_BYTES];
            exchange.getResponseHeaders().set("Content-Type", status ? "text/html" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The status page goes out whole; an episode sends 2,097,152 of its 3,145,728
                // bytes, then the remaining 1,048,576 after any hold.
                int first = status ? body.length : 2 * 1024 * 1024;
                out.write(body, 0, first);
                out.flush();
                // Read once into a local, so a release that nulls the field cannot change it
                // between the check and the wait.
                CountDownLatch held = hold;
                if (held != null) {
                    // Waits at most 20 s; then the rest is sent even if no release came.
                    held.await(20, TimeUnit.SECONDS);
                }
                out.write(body, first, body.length - first);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interruption is wrapped in one.
                throw new IOException(e);
            }
        });
        server.start();
        // base ends in '/', and savePlaylist appends "<podcast>/<type>".
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (AssetFileDescriptor tone = app.getAssets().openFd("tone.wav")) {
            // The tag is keyed by the asset's offset, through the transform set above.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tone.getFileDescriptor(), tone.getStartOffset(), tone.getLength()),
                    MediaMetadataRetriever.METADATA_KEY_ARTIST, ARTIST);
        }
    }

    /** The podcast list screens that the root screen lists. */
    static List<String> podcasts() {
        List<String> names = new ArrayList<String>();
        for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.screen_classes)) {
            // Only the entries of screen_classes that contain ".Podcast_" are kept.
            if (name.contains(".Podcast_")) {
                names.add(name);
            }
        }
        return names;
    }

    static String simpleName(String name) {
        // The part after the last dot; a name with no dot is returned whole, since lastIndexOf
        // gives -1 and the substring starts at 0.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The podcast's track array of this kind: files, titles, descriptions or types. */
    String[] array(String name, String kind) {
        Resources resources = app.getResources();
        // For "a.b.Podcast_X" and "titles" this looks up the array resource
        // "Podcast_X_track_titles".
        return resources.getStringArray(resources.getIdentifier(simpleName(name) + "_track_" + kind, "array", app.getPackageName()));
    }

    /**
     * Saves the podcast's playlist file as the app would have saved it on an earlier day: the
     * arrays' episodes, with the remote episode and the live stream on this host's server. The
     * remote episode has the host's tags.
     */
    Playlist savePlaylist(String name) throws IOException {
        String[] files = array(name, "files");
        String[] types = array(name, "types");
        for (int i = 0; i < files.length; i++) {
            // A non-asset track becomes base + "Podcast_X/remote_file" or the like, and that
            // address gets the artist tag.
            if (!types[i].equals("asset")) {
                files[i] = base + simpleName(name) + "/" + types[i];
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(files[i]), MediaMetadataRetriever.METADATA_KEY_ARTIST, ARTIST);
            }
        }
        // Id "<podcast>/podcast_playlist", owned by the podcast's simple name.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(simpleName(name) + "/podcast_playlist", simpleName(name));
        builder.detailActivityClassName = name + "_Episode";
        Playlist playlist = builder.addTracks(files, array(name, "titles"), array(name, "descriptions"), types).build();
        // Saved as "<podcast>_playlist.json".
        new Playlist.PlaylistFile(playlist).save(app, simpleName(name) + "_playlist.json");
        return playlist;
    }

    /** The services the screens bind, made as the system makes them on the first bind; any other bind reaches AudioService. */
    void startServices() {
        Intent startCache = new Intent(PREFIX + "AudioCache.action.START", null, app, AudioCacheService.class);
        cache = Robolectric.buildService(AudioCacheService.class, startCache).create();
        // This bind is tied to intents like startCache; the plain registration below answers every
        // other bind with AudioService's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(startCache, new ComponentName(app, AudioCacheService.class), cache.get().onBind(startCache));
        Intent startAudio = new Intent(PREFIX + "audio.action.START", null, app, AudioService.class);
        audio = Robolectric.buildService(AudioService.class, startAudio).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.get().onBind(startAudio));
        idle();
    }

    /** Opens the screen that the intent names, as the system does, and runs what it starts. */
    Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        // The services the screen started while coming up run before it is returned.
        runServices();
        return screen.get();
    }

    /** A podcast's list screen, opened with the intent that the root screen sends. */
    Activity openList(String name) throws Exception {
        return open(new Intent().setClassName(app, name));
    }

    /** The screen that the app started last, opened. */
    Activity openStarted() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** The screen recreated, as after a rotation. */
    Activity recreate(Activity activity) throws Exception {
        // Matched by instance; recreate gives back a new Activity object.
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) {
                screen.recreate();
                runServices();
                return screen.get();
            }
        }
        throw new IllegalArgumentException("not open");
    }

    /**
     * Runs each service the app started, in order: AudioService and AudioCacheService take their
     * intents, each download runs on its own FileDownloader's thread (a cancel reaches the running
     * ones), and every other IntentService handles its intent.
     */
    void runServices() throws Exception {
        idle();
        // Drains the started services until none is left, including those started while earlier
        // ones ran, in the order they were started.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            started.add(intent.getAction());
            String type = intent.getComponent().getClassName();
            if (type.equals(AudioService.class.getName())) {
                // Calls onStartCommand on the one already created instance; no new service is
                // built.
                audio.get().onStartCommand(intent, 0, ++startId);
            } else if (type.equals(AudioCacheService.class.getName())) {
                cache.get().onStartCommand(intent, 0, ++startId);
            } else if (type.equals(FileDownloader.class.getName())) {
                download(intent);
            } else {
                IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService(
                        Class.forName(type).asSubclass(IntentService.class), intent).create().handleIntent();
                service.destroy();
            }
            // Idles after each, so broadcasts and posts it caused are delivered before the next
            // service runs.
            idle();
        }
    }

    private void download(Intent intent) {
        // A cancel goes to every live downloader; one that stopped itself is destroyed and
        // dropped, so a copy of the list is walked.
        if (FileDownloader.ACTION_CANCEL.equals(intent.getAction())) {
            for (IntentServiceController<FileDownloader> downloader : new ArrayList<IntentServiceController<FileDownloader>>(downloaders)) {
                downloader.get().onStartCommand(intent, 0, 2);
                if (shadowOf(downloader.get()).isStoppedBySelf()) {
                    downloader.destroy();
                    downloaders.remove(downloader);
                }
            }
        } else {
            // A new downloader per download; its onStartCommand hands the intent to the
            // IntentService's worker thread, so the download runs while the test goes on and
            // waitFor polls for its result.
            IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class, intent).create();
            downloaders.add(downloader);
            downloader.get().onStartCommand(intent, 0, 1);
        }
    }

    /** From now on each episode download waits after its first 2 MiB until releaseDownloads. */
    void holdDownloads() {
        // A new latch per hold; downloads that reach 2 MiB after this wait on it.
        hold = new CountDownLatch(1);
    }

    void releaseDownloads() {
        if (hold != null) {
            // Frees the downloads waiting now; the null below lets later ones run straight
            // through.
            hold.countDown();
        }
        hold = null;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays on for ms of the host's clock. */
    void play(long ms) {
        // Advances the looper's clock and runs what falls due, so a playing track moves on by ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs the services and idles the main looper until the work on other threads has brought the condition about. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // 30 s of wall-clock time, polled every 10 ms; services are run on each pass, so those
        // started by the background work run too.
        long end = System.currentTimeMillis() + 30000;
        for (runServices(); !condition.call(); runServices()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The rows of a list screen, laid out as on a screen. */
    static RecyclerView rows(Activity list) {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        // An exact 480 by 1600 measure and layout makes the RecyclerView create and bind its rows,
        // so they can be read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        return recycler;
    }

    /** Closes the screens and ends the services: one podcast's run is over. */
    void end() throws Exception {
        releaseDownloads();
        // Newest first; a screen already destroyed is skipped.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
        // Runs the services the screens started while closing.
        runServices();
        for (IntentServiceController<FileDownloader> downloader : downloaders) {
            downloader.destroy();
        }
        downloaders.clear();
        // The null check lets end run before startServices or twice; the cache goes with the
        // player, as both are made together in startServices.
        if (audio != null) {
            audio.destroy();
            cache.destroy();
            audio = null;
        }
        AudioCacheService.registerCache("audio_cache.dat", null);
        // Cleared, so the next podcast's checks see only its own actions.
        started.clear();
        idle();
    }

    /**
     * Android's managed dialogs, which Robolectric's ShadowActivity replaces: each showDialog
     * prepares the dialog again, and a showing dialog comes back after recreation.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @ForType(Activity.class)
        interface Framework {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }

        private Framework framework() {
            // realActivity is the shadowed Activity that ShadowActivity holds.
            return Reflector.reflector(Framework.class, realActivity);
        }

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            return framework().showDialog(id, args);
        }

        @Implementation
        @Override
        protected void showDialog(int id) {
            // The one-argument form goes to the two-argument one with null args.
            framework().showDialog(id, null);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            framework().dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            framework().removeDialog(id);
        }
    }

    /** The host's last part, also after a failed test: the broadcast manager outlives each test. */
    void finish() throws Exception {
        // The server is stopped even when end throws; stop(0) does not wait for open exchanges.
        try {
            end();
        } finally {
            server.stop(0);
        }
    }
}
