/*
 * Plain JUnit tests of Playlist, its builder and AudioItem with no Android runtime. They cover how
 * a track's type string and uri decide its kind, how items and playlists are matched, the range of
 * the current index, and how next and previous move under each repeat and shuffle mode. builder
 * and playlist make remote-file playlists of any length and are shared with PlaylistFileTest.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlaylistTest {
    /**
     * The part before '/' becomes the playlist's ownerName, as asserted in the first test.
     */
    static final String ID = "Podcast_1606850510_09610cdff1/podcast_playlist_26";

    /**
     * Builds n remote_file tracks, for n = 2 episode0.mp3 and episode1.mp3, with all four arrays
     * of the same length.
     */
    static Playlist.PlaylistBuilder builder(int tracks) {
        String[] files = new String[tracks], titles = new String[tracks], descriptions = new String[tracks], types = new String[tracks];
        for (int i = 0; i < tracks; i++) {
            files[i] = "http://127.0.0.1/episode" + i + ".mp3";
            titles[i] = "Episode " + i;
            descriptions[i] = "About " + i;
            types[i] = "remote_file";
        }
        return new Playlist.PlaylistBuilder(ID, "Podcast").addTracks(files, titles, descriptions, types);
    }

    /**
     * Sets the modes on a fresh build, so next and previous follow them from index -1.
     */
    static Playlist playlist(int tracks, Playlist.RepeatMode repeat, Playlist.ShuffleMode shuffle) {
        Playlist playlist = builder(tracks).build();
        playlist.repeatMode = repeat;
        playlist.shuffleMode = shuffle;
        return playlist;
    }

    @Test
    public void builderMakesOneItemPerIndexOfItsKind() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(ID, "Podcast");
        assertTrue(builder.isPending());
        Playlist playlist = builder.addTracks(
                new String[] {"tone.mp3", "http://127.0.0.1/e.mp3", "https://127.0.0.1/live", "/sdcard/a.mp3", "extra.mp3"},
                new String[] {"Asset", "Remote", "Live", "Local", "no title"},
                new String[] {"d0", "d1", "d2", "d3"},
                new String[] {"asset", "remote_file", "live_stream", "asset", "asset"}).build();
        // The build ends the builder's pending state.
        assertFalse(builder.isPending());
        // The fifth file lacks a description, so it makes no track.
        assertEquals(4, playlist.size());
        // A new playlist has no current track (-1) and is Stopped.
        assertEquals(-1, playlist.getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Stopped, playlist.playbackState);
        assertEquals("Podcast_1606850510_09610cdff1", playlist.ownerName);
        AudioItem asset = playlist.getItem(0), remote = playlist.getItem(1), live = playlist.getItem(2), local = playlist.getItem(3);
        assertEquals("tone.mp3", asset.uri);
        assertEquals("Remote", remote.title);
        assertEquals("d2", live.description);
        // An asset is never downloadable; a remote file is; the live stream is remote but not
        // downloadable.
        assertTrue(asset.isAsset() && !asset.isRemote() && !asset.isLocalFile() && !asset.isDownloadable());
        assertTrue(remote.isRemote() && remote.isDownloadable() && !remote.isAsset() && !remote.isLiveStream());
        assertTrue(live.isRemote() && live.isLiveStream() && !live.isDownloadable());
        // Track 3 was typed asset, yet its absolute path makes it a local file and not an asset.
        assertTrue(local.isLocalFile() && !local.isAsset() && !local.isRemote());
        // Index 4 is empty because the fifth file made no track; getUri(-1) is null as well.
        assertNull(playlist.getItem(4));
        assertNull(playlist.getUri(-1));
        assertEquals(2, playlist.indexOfUri("https://127.0.0.1/live"));
        assertEquals(-1, playlist.indexOfUri("http://127.0.0.1/other.mp3"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMisspelledTrackTypeIsRejected() {
        // The type must match exactly: "remote file" with a space throws IllegalArgumentException.
        new Playlist.PlaylistBuilder(ID, "Podcast").addTracks(new String[] {"a.mp3"}, new String[] {"A"}, new String[] {"a"}, new String[] {"remote file"});
    }

    @Test
    public void aCancelledBuildIsReportedAndGivesNoPlaylist() {
        Playlist.PlaylistBuilder builder = builder(3);
        // Cancelled before build: build returns null and the builder is not running.
        builder.cancel();
        assertTrue(builder.isCancelled());
        assertNull(builder.build());
        assertFalse(builder.isRunning());
    }

    @Test
    public void itemsAndPlaylistsAreMatchedByUriAndIdNotByInstance() {
        Playlist first = builder(3).build(), second = builder(3).build();
        AudioItem item = first.getItem(1);
        assertTrue(item.isSameAs(second.getItem(1)) && AudioItem.areSame(item, second.getItem(1)));
        // null never matches, not even null, and the empty item matches no real item.
        assertFalse(AudioItem.areSame(null, null) || item.isSameAs(null) || item.isSameAs(AudioItem.empty()));
        assertEquals(-1, first.indexOf(AudioItem.empty()));
        // indexOf finds only this playlist's own item, so the twin from another build gives -1
        // while indexOfUri finds index 1.
        assertEquals(-1, second.indexOf(item));
        assertEquals(1, second.indexOfUri(item.uri));
        assertTrue(first.isSamePlaylist(second) && !first.isSameInstance(second) && first.isSameInstance(first));
        assertFalse(first.isSamePlaylist(new Playlist.PlaylistBuilder("Podcast_1606851027_c95a451148/podcast_playlist_30", "Other").build()));
        AudioItem empty = AudioItem.empty();
        assertFalse(empty.isAsset() || empty.isRemote() || empty.isLocalFile() || empty.isLiveStream());
        // An index outside the list is ignored.
        assertTrue(first.setCurrentIndex(2));
        // With three tracks, 3 is out of range: false, and the index stays 2.
        assertFalse(first.setCurrentIndex(3));
        assertEquals(2, first.getCurrentIndex());
        assertTrue(first.isCurrentIndex(2));
    }

    @Test
    public void sequentialStopsAtTheEndsUnlessRepeatingAll() {
        Playlist off = playlist(3, Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SEQUENTIAL);
        // From -1 a manual next goes to 0 and reports true.
        assertTrue(off.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        off.next(Playlist.AdvanceReason.MANUAL);
        off.next(Playlist.AdvanceReason.MANUAL);
        // With OFF, completion at the last index reports false and stays at 2.
        assertFalse(off.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(2, off.getCurrentIndex());
        // Three steps back from 2 stop at 0 without wrapping.
        off.previous();
        off.previous();
        off.previous();
        assertEquals(0, off.getCurrentIndex());

        Playlist all = playlist(3, Playlist.RepeatMode.ALL_TRACKS, Playlist.ShuffleMode.SEQUENTIAL);
        all.setCurrentIndex(2);
        // ALL_TRACKS wraps both ways: 2 to 0 on completion, 0 to 2 on previous.
        assertTrue(all.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(0, all.getCurrentIndex());
        all.previous();
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void repeatOneReplaysACompletedTrackButMovesOnRequest() {
        Playlist one = playlist(3, Playlist.RepeatMode.ONE_TRACK, Playlist.ShuffleMode.SEQUENTIAL);
        one.setCurrentIndex(1);
        // ONE_TRACK replays index 1 on completion, moves to 2 on a manual next, and does not wrap
        // at the end.
        assertTrue(one.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, one.getCurrentIndex());
        assertFalse(one.next(Playlist.AdvanceReason.MANUAL));
        one.previous();
        assertEquals(1, one.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheCurrentOneAndStepsBack() {
        // Six tracks started at 4: next runs until it reports false, and the six indices played
        // must all differ.
        Playlist shuffled = playlist(6, Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SHUFFLE);
        shuffled.setCurrentIndex(4);
        List<Integer> played = new ArrayList<>();
        played.add(4);
        while (shuffled.next(Playlist.AdvanceReason.MANUAL)) {
            played.add(shuffled.getCurrentIndex());
        }
        assertEquals(6, played.size());
        assertEquals(6, new java.util.HashSet<>(played).size());
        // Each previous retraces the shuffle order, from played[4] back to played[0], which is 4.
        for (int i = 4; i >= 0; i--) {
            shuffled.previous();
            assertEquals(played.get(i), Integer.valueOf(shuffled.getCurrentIndex()));
        }
        shuffled.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // With ALL_TRACKS, previous from the first track wraps to the last one played, and next
        // goes back to 4.
        shuffled.previous();
        assertEquals(played.get(5), Integer.valueOf(shuffled.getCurrentIndex()));
        assertTrue(shuffled.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(4, shuffled.getCurrentIndex());
    }
}
