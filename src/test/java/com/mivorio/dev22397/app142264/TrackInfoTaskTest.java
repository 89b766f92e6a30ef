/*
 * Tests the two metadata lookups. LiveStreamInfoTask runs against a loopback HttpServer that
 * serves a status page, and its listener appends every result to the shared events list, so tests
 * check both what arrived and in what order. AssetInfoTask is fed descriptors whose tags come from
 * Robolectric's metadata shadow. Each lookup runs on AsyncTask's background thread while await
 * keeps idling the main looper, where results are delivered; stopServer frees the port after each
 * test.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    private HttpServer server;
    /**
     * Not cleared between lookups inside one test, so a test that looks up twice clears it itself.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Kept as a field so the server's handler can cancel the running task in the middle of its
     * request.
     */
    private LiveStreamInfoTask liveTask;

    private final LiveStreamInfoTask.ShoutcastInfoListener listener = new LiveStreamInfoTask.ShoutcastInfoListener() {
        @Override
        public void onInfoLoaded(ShoutcastInfo info) {
            events.add(info);
        }

        @Override
        public void onError(String url, int code) {
            events.add(url + " " + code);
        }
    };

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves body as /7.html; returns the stream's uri on that server. */
    private String serve(final String body, final boolean cancelFirst) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, read back below to
        // build the uri.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The served uri's path is the stream, yet only /7.html answers: the task is expected to
        // fetch the status page from the stream's host and port.
        server.createContext("/7.html", exchange -> {
            if (cancelFirst) {
                liveTask.cancel(true);
            }
            // Only clients whose User-Agent starts with Mozilla get the real body; any other
            // client gets a page without the status fields, so a passing lookup also shows the
            // task sends such a header.
            boolean browser = exchange.getRequestHeaders().getFirst("User-Agent").startsWith("Mozilla");
            byte[] bytes = (browser ? body : "<html>use a browser</html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (task.getStatus() != AsyncTask.Status.FINISHED) {
            assertTrue("task still running", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // The background work runs on a real thread, but the result callbacks are posted to
            // the main looper, which Robolectric runs only when idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<Object> lookUp(String uri) throws InterruptedException {
        liveTask = new LiveStreamInfoTask(listener);
        liveTask.execute(uri);
        await(liveTask);
        return events;
    }

    @Test
    public void statusPageGivesItsSevenFieldsWithCommasInTheSongTitle() throws Exception {
        // Six numbers precede the title; the commas inside the title show that everything after
        // the sixth comma becomes the title.
        String uri = serve("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + "12,1,30,100,25,128,Artist - Song, Part 2, Live</body></html>", false);
        lookUp(uri);
        assertEquals(1, events.size());
        ShoutcastInfo info = (ShoutcastInfo) events.get(0);
        assertArrayEquals(new int[] {12, 1, 30, 100, 25, 128}, new int[] {info.currentListeners, info.status,
                info.peakListeners, info.maxListeners, info.uniqueListeners, info.bitrate});
        assertEquals("Artist - Song, Part 2, Live", info.getServerTitle());
    }

    @Test
    public void failuresReportTheStreamUriAndCodeThenTheEmptyInfoOnce() throws Exception {
        String uri = serve("<html><body>Not a status page</body></html>", false);
        lookUp(uri);
        assertEquals(2, events.size());
        // A page without the comma-separated fields gives code -1, reported with the stream uri as
        // given, followed by the one shared empty info.
        assertEquals(uri + " -1", events.get(0));
        assertSame(ShoutcastInfo.empty(), events.get(1));

        events.clear();
        server.stop(0);
        // A non-numeric second field gives code -3.
        uri = serve("<body>12,on air,30,100,25,128,Song</body>", false);
        lookUp(uri);
        assertEquals(uri + " -3", events.get(0));
        assertSame(ShoutcastInfo.empty(), events.get(1));

        events.clear();
        int port;
        // Binding and closing a socket yields a port that nothing listens on, so the connection
        // fails and code -2 is reported.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        uri = "http://127.0.0.1:" + port + "/stream";
        lookUp(uri);
        assertEquals(2, events.size());
        assertEquals(uri + " -2", events.get(0));
        assertSame(ShoutcastInfo.empty(), events.get(1));
    }

    @Test
    public void cancelledLookupReportsNothing() throws Exception {
        // The handler cancels the task before replying, so the response still arrives but neither
        // callback may run.
        lookUp(serve("<body>12,1,30,100,25,128,Song</body>", true));
        assertTrue(liveTask.isCancelled());
        assertEquals(0, events.size());
    }

    @Test
    public void assetTagsComeThroughAndMissingOnesAreEmpty() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes only give the file a size; the tags come from the shadow, keyed by this
            // descriptor, offset and length.
            out.write(new byte[64]);
        }
        AssetFileDescriptor tagged = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        DataSource source = DataSource.toDataSource(tagged.getFileDescriptor(), 0, file.length());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        final List<TrackInfo> results = new ArrayList<>();
        TrackInfoCallback callback = new TrackInfoCallback() {
            @Override
            public void onTrackInfo(TrackInfo trackInfo) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                results.add(trackInfo);
            }
        };
        AssetInfoTask task = new AssetInfoTask(callback);
        task.execute(tagged);
        await(task);
        assertEquals(1, results.size());
        assertEquals("Artist", results.get(0).artist);
        assertEquals("Album", results.get(0).album);
        assertEquals("", results.get(0).year);

        // A second descriptor for the same file has no metadata registered under it, and the task
        // then reports null instead of a TrackInfo.
        AssetFileDescriptor untagged = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        task = new AssetInfoTask(callback);
        task.execute(untagged);
        await(task);
        assertEquals(2, results.size());
        assertNull(results.get(1));
    }
}
