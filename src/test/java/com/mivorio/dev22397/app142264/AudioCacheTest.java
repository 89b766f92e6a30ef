/*
 * Tests the audio cache through AudioCacheService as CacheHost starts it, against a local HTTP
 * server. The server sends a 3000-byte body in two writes: 1000 bytes, then the remaining 2000.
 * "/missing.mp3" answers 404, and "/slow.mp3" blocks between the two writes until slowRelease is
 * counted down. Each test drives the services with host.runServices, host.next and host.waitFor,
 * then checks item states and the broadcasts that host.received recorded. stop() releases any
 * blocked slow response before finishing the host and stopping the server.
 */
package com.mivorio.dev22397.app142264;

import static com.mivorio.dev22397.app142264.CacheHost.PREFIX;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev22397.app142264.CacheItem.CacheState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Downloads, deletes and the saved index, through AudioCacheService as the screens start it. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Filled with (byte) i in serve(), so the values wrap every 256 bytes; downloaded files are
     * compared with it byte for byte.
     */
    private static final byte[] AUDIO = new byte[3000];
    private final CacheHost host = new CacheHost();
    /**
     * Counted down once "/slow.mp3" has flushed its first 1000 bytes, which proves the downloader
     * is mid-read.
     */
    private final CountDownLatch slowRequested = new CountDownLatch(1);
    /**
     * Lets the blocked "/slow.mp3" handler write its last 2000 bytes; stop() counts it down as
     * well, and a second countDown has no effect.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool of threads keeps a handler blocked on slowRelease from holding up later requests
        // such as queued.mp3.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/missing.mp3")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Content-Length is announced as 3000 before any bytes are sent, which is what the
            // TOTAL_BYTES check expects.
            exchange.sendResponseHeaders(200, AUDIO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(AUDIO, 0, 1000);
                out.flush();
                if (path.equals("/slow.mp3")) {
                    slowRequested.countDown();
                    slowRelease.await();
                }
                out.write(AUDIO, 1000, AUDIO.length - 1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The bytes are filled after start() but before any test sends a request.
        for (int i = 0; i < AUDIO.length; i++) AUDIO[i] = (byte) i;
    }

    @After
    public void stop() {
        slowRelease.countDown();
        host.finish();
        server.stop(0);
    }

    @Test
    public void downloadEndsDownloadedWithProgressInTheNotificationAndDeleteRemovesTheFile() throws Exception {
        AudioCacheService service = host.start();
        final String url = base + "episode.mp3";
        // Each entry is {progress, max} read from the foreground notification at the moment a
        // PROGRESS broadcast arrives.
        final List<int[]> notified = new ArrayList<int[]>();
        final NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter progressFilter = new IntentFilter(PREFIX + "FileDownloader.broadcast.PROGRESS");
        // A filter matches only if it holds every category of the intent, so DEFAULT is added to
        // match the progress broadcasts.
        progressFilter.addCategory(Intent.CATEGORY_DEFAULT);
        BroadcastReceiver notificationReader = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Notification notification = shadowOf(notifications).getNotification(R.id.audio_download_notification);
                notified.add(new int[] { notification.extras.getInt(Notification.EXTRA_PROGRESS),
                        notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) });
            }
        };
        LocalBroadcastManager.getInstance(host.app).registerReceiver(notificationReader, progressFilter);

        // The item is QUEUED and the download notification is in the foreground before any queued
        // service runs.
        assertTrue(service.startDownload(url, false));
        assertEquals(CacheState.QUEUED, service.getStatus(url));
        assertEquals(R.id.audio_download_notification, shadowOf(service).getLastForegroundNotificationId());
        host.runServices();
        LocalBroadcastManager.getInstance(host.app).unregisterReceiver(notificationReader);

        File file = new File(service.getFilePath(url));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(url));
        assertTrue(service.isCached(url));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertEquals(file.getName(), service.getItem(url).fileName);
        // getFilePath also accepts the stored file name and resolves it to the same path.
        assertEquals(file.getPath(), service.getFilePath(service.getItem(url).fileName));
        Intent progress = host.received("FileDownloader.broadcast.PROGRESS").get(0);
        // The first PROGRESS broadcast already reports 3000 of 3000, and the notification then
        // held the same pair.
        assertEquals(AUDIO.length, progress.getLongExtra(PREFIX + "extra.PROGRESS_BYTES", 0));
        assertEquals(AUDIO.length, progress.getLongExtra(PREFIX + "extra.TOTAL_BYTES", 0));
        assertArrayEquals(new int[] { AUDIO.length, AUDIO.length }, notified.get(0));
        Intent downloaded = host.received("AudioCache.broadcast.DOWNLOADED").get(0);
        assertEquals(url, downloaded.getStringExtra(PREFIX + "extra.FROM_URI"));
        assertEquals(file.getPath(), downloaded.getStringExtra(PREFIX + "extra.TO_PATH"));
        assertTrue(shadowOf(service).isForegroundStopped());

        // A second download of a cached episode fetches nothing and leaves no notification.
        assertTrue(service.startDownload(url, false));
        assertNull(host.next());
        assertTrue(shadowOf(service).isForegroundStopped());

        // Deletion completes asynchronously, so the test polls for the DELETED broadcast before
        // checking the file.
        assertTrue(service.deleteCache(url));
        host.waitFor(() -> !host.received("AudioCache.broadcast.DELETED").isEmpty());
        Intent deleted = host.received("AudioCache.broadcast.DELETED").get(0);
        assertEquals(url, deleted.getStringExtra(PREFIX + "extra.FROM_URI"));
        assertEquals(file.getPath(), deleted.getStringExtra(PREFIX + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(service.isCached(url));
        assertEquals(CacheState.READY, service.getStatus(url));
    }

    @Test
    public void cancelEndsCancelledAndAnHttpErrorEndsError() throws Exception {
        AudioCacheService service = host.start();
        String missing = base + "missing.mp3";
        // A 404 ends in ERROR with the status code in the message, and no file is left behind.
        assertTrue(service.startDownload(missing, false));
        host.runServices();
        assertEquals(CacheState.ERROR, service.getStatus(missing));
        Intent error = host.received("AudioCache.broadcast.ERROR").get(0);
        assertTrue(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE").contains("404"));
        assertFalse(new File(service.getFilePath(missing)).exists());

        // The cancel reaches the downloader while it reads and another download waits behind it:
        // the host runs the downloads on the IntentService's own thread and destroys the
        // downloader once it stops itself.
        final String slow = base + "slow.mp3";
        final String queued = base + "queued.mp3";
        assertTrue(service.startDownload(slow, false));
        // The test builds FileDownloader itself so that it chooses when each queued start command
        // is delivered; start ids 1, 2 and 3 follow the order of the requests.
        Intent request = host.next();
        IntentServiceController<FileDownloader> downloader =
                Robolectric.buildIntentService(FileDownloader.class, request).create();
        downloader.get().onStartCommand(request, 0, 1);
        assertTrue(slowRequested.await(10, TimeUnit.SECONDS));
        // Runs the main looper so the DOWNLOADING status that the downloader reported is applied.
        host.idle();
        assertEquals(CacheState.DOWNLOADING, service.getStatus(slow));
        assertTrue(service.startDownload(queued, false));
        downloader.get().onStartCommand(host.next(), 0, 2);
        // The cancel becomes another request for the downloader, delivered next as start id 3.
        service.cancelDownload(slow);
        downloader.get().onStartCommand(host.next(), 0, 3);
        if (shadowOf(downloader.get()).isStoppedBySelf()) downloader.destroy();
        slowRelease.countDown();
        // The cancelled one reads on to the end, reports nothing more and leaves no file; the
        // waiting one is downloaded.
        host.waitFor(() -> service.getStatus(queued) == CacheState.DOWNLOADED);
        downloader.destroy();
        // The IntentService's worker looper is read by reflection so the test can join its thread
        // and check that the cancelled read has ended.
        Looper worker = ReflectionHelpers.getField(downloader.get(), "mServiceLooper");
        worker.getThread().join(30000);
        assertFalse(worker.getThread().isAlive());
        host.idle();
        assertEquals(1, host.received("FileDownloader.broadcast.CANCELLED").size());
        assertEquals(CacheState.CANCELLED, service.getStatus(slow));
        assertFalse(new File(service.getFilePath(slow)).exists());
        // Only the queued download's file remains in the cache directory.
        assertEquals(1, new File(service.getCacheDirectory()).list().length);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void theIndexSurvivesARestartAndAPodcastsOwnCacheIsMergedAndDeleted() throws Exception {
        String kept = base + "kept.mp3";
        AudioCacheService service = host.start();
        // Selecting the index file and running the services loads it.
        service.selectFile("audio_cache.dat");
        host.runServices();
        service.setPersistent(kept, true);
        // The entry is set to DOWNLOADED with progress 1234 directly, without any download, so
        // only the saved index can bring it back.
        service.setProgressWithStatus(kept, 1234, CacheState.DOWNLOADED);
        AudioCacheService.requestSave(host.app, service);
        host.runServices();
        assertEquals("audio_cache.dat", host.received("AudioCache.broadcast.SAVED").get(0).getStringExtra(PREFIX + "extra.FILENAME"));

        // The process ends: the service goes, and with it the maps it registered.
        host.controller.destroy();
        // Clears the map registered under this file name, so the restarted service has to read
        // audio_cache.dat from disk.
        AudioCacheService.registerCache("audio_cache.dat", null);
        service = host.start();
        service.selectFile("audio_cache.dat");
        host.runServices();
        assertEquals(CacheState.DOWNLOADED, service.getStatus(kept));
        assertTrue(service.isCached(kept));
        assertEquals(1234, service.getProgress(kept));

        // A podcast's own cache file is read, merged into the selected one, and deleted.
        String podcastFile = "Podcast_1606850307_2b46daad76_cache.dat";
        String old = base + "old.mp3";
        // Built and saved directly, so the file stands for a cache a podcast left behind.
        AudioCacheMap podcastCache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        podcastCache.setPersistent(old, true);
        podcastCache.setProgressWithStatus(old, 500, CacheState.DOWNLOADED);
        final File podcastPath = host.app.getFileStreamPath(podcastFile);
        podcastCache.save(podcastPath);
        String played = base + "played.mp3";
        // Set before preload to show that the merge keeps entries already in the selected map.
        service.setProgress(played, 77);
        service.preload(podcastFile);
        host.runServices();
        host.waitFor(() -> !podcastPath.exists());
        assertTrue(service.isCached(old));
        assertEquals(500, service.getProgress(old));
        assertTrue(service.isCached(kept));
        assertEquals(77, service.getProgress(played));
        assertEquals(podcastFile, host.received("AudioCache.broadcast.LOADED").get(1).getStringExtra(PREFIX + "extra.FILENAME"));
        service.preload(podcastFile);
        // The podcast file is gone after the merge, so a second preload requests nothing.
        assertNull(host.next());
    }
}
