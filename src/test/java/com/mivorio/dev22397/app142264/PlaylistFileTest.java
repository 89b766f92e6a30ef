/*
 * Checks that Playlist.PlaylistFile writes a playlist to app-private storage and reads it back
 * unchanged, through the status the load leaves (pending, running, cancelled or failed) and
 * toPlaylist. A save goes through a ".tmp" sibling that is gone once it returns, a load reads the
 * file into fields and a timestamp, and toPlaylist builds the Playlist from them. A missing file
 * throws, a truncated one only marks the load failed, and a cancel set before the load leaves
 * nothing to build. The last test sends an AudioItem through an Intent parcel, as a broadcast
 * extra does.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFileTest {
    /**
     * The name the playlist is saved under in the app's files directory.
     */
    private static final String NAME = "Podcast_1606850510_09610cdff1_playlist.json";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedPlaylistReadsBackTheSame() throws IOException {
        Playlist.PlaylistBuilder builder = PlaylistTest.builder(3);
        builder.detailActivityClassName = "com.mivorio.dev22397.app142264.Podcast_1606850510_09610cdff1_Episode";
        builder.author = "Author";
        builder.link = "http://127.0.0.1/";
        Playlist saved = builder.build();
        saved.setCurrentIndex(1);
        saved.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        saved.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        saved.playbackState = AudioService.PlaybackState.Paused;
        // Taken before the save, so the read timestamp must lie between it and the moment of the
        // check.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistFile(saved).save(context, NAME);
        // No ".tmp" sibling remains once save returns.
        assertFalse(context.getFileStreamPath(NAME + ".tmp").exists());

        Playlist.PlaylistFile file = new Playlist.PlaylistFile();
        // A new file stays pending until load runs.
        assertTrue(file.isPending());
        file.load(context, NAME);
        assertFalse(file.isCancelled() || file.isFailed() || file.isRunning());
        assertTrue(file.timestamp >= before && file.timestamp <= System.currentTimeMillis());
        Playlist read = file.toPlaylist(context);
        assertTrue(read.isSamePlaylist(saved));
        assertEquals(saved.title, read.title);
        assertEquals(saved.detailActivityClassName, read.detailActivityClassName);
        assertEquals(saved.ownerName, read.ownerName);
        assertEquals("Author", read.author);
        assertEquals("http://127.0.0.1/", read.link);
        // imageUrl was never set, so it reads back null.
        assertEquals(null, read.imageUrl);
        assertEquals(1, read.getCurrentIndex());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, read.repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, read.shuffleMode);
        assertEquals(AudioService.PlaybackState.Paused, read.playbackState);
        assertEquals(3, read.size());
        for (int i = 0; i < 3; i++) {
            AudioItem a = saved.getItem(i), b = read.getItem(i);
            // Besides isSameAs, the titles, descriptions and downloadable flags are compared one
            // by one.
            assertTrue(a.isSameAs(b));
            assertEquals(a.title, b.title);
            assertEquals(a.description, b.description);
            assertEquals(a.isDownloadable(), b.isDownloadable());
        }
    }

    @Test
    public void aMissingFileIsNotFoundAndACorruptOneFails() throws IOException {
        try {
            // A missing file throws FileNotFoundException instead of marking the load failed.
            new Playlist.PlaylistFile().load(context, "missing_playlist.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        try (FileOutputStream out = context.openFileOutput(NAME, Context.MODE_PRIVATE)) {
            // Truncated JSON: load returns normally and only its status shows the failure.
            out.write("{\"items\":".getBytes("UTF-8"));
        }
        Playlist.PlaylistFile file = new Playlist.PlaylistFile();
        file.load(context, NAME);
        assertTrue(file.isFailed());
    }

    @Test
    public void aCancelledReadStopsAndGivesNoPlaylist() throws IOException {
        new Playlist.PlaylistFile(PlaylistTest.builder(2).build()).save(context, NAME);
        Playlist.PlaylistFile file = new Playlist.PlaylistFile();
        // Set before load, CANCEL stops the read: the status is cancelled, timestamp stays 0 and
        // toPlaylist throws IOException.
        file.cancelMode = Playlist.PlaylistFile.CancelMode.CANCEL;
        file.load(context, NAME);
        assertTrue(file.isCancelled());
        assertEquals(0, file.timestamp);
        try {
            file.toPlaylist(context);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void anItemSurvivesAnIntentExtra() {
        AudioItem item = PlaylistTest.builder(1).build().getItem(0);
        Intent intent = new Intent().putExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM", item);
        Parcel parcel = Parcel.obtain();
        // The whole Intent is written to a Parcel and read back as on delivery; the extras class
        // loader is set so the AudioItem can be unparcelled.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(AudioItem.class.getClassLoader());
        AudioItem copy = received.getParcelableExtra("com.mivorio.dev22397.app142264.extra.CURRENT_ITEM");
        // A different instance that still matches and is still downloadable.
        assertTrue(copy != item && copy.isSameAs(item) && copy.isDownloadable());
        assertEquals(item.title, copy.title);
    }
}
