/*
 * Renders a three-track playlist through PlaylistAdapter in a laid-out RecyclerView and checks the
 * rows against a fake cache snapshot. The snapshot marks only the remote episode as downloading,
 * so its row shows a status, a progress bar and a position. The asset row stays bare. A tap on a
 * row reaches the click listener with that row's index.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The episode rows and the preferences that every podcast screen uses. */
@RunWith(RobolectricTestRunner.class)
public class PodcastPartsTest {

    @Test
    public void rowsShowEachEpisodeWithItsDownloadStateAndReportClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The four arrays are parallel by index: URIs, titles, descriptions and track types. So
        // index 0 is a bundled asset, index 1 a remote file and index 2 a live stream.
        Playlist playlist = new Playlist.PlaylistBuilder("Podcast_X/podcast_playlist_1", "X")
                .addTracks(new String[] { "beep.mp3", "https://example.com/one.mp3", "https://example.com/live" },
                        new String[] { "Tone", "One", "Live" }, new String[] { "", "", "" },
                        new String[] { "asset", "remote_file", "live_stream" })
                .build();
        CacheSnapshot cache = new CacheSnapshot() {
            @Override
            public CacheItem.CacheState getStatus(String uri) {
                // Only the URI ending in "one.mp3" reports DOWNLOADING. Every other track reads as
                // NONE.
                return uri.endsWith("one.mp3") ? CacheItem.CacheState.DOWNLOADING : CacheItem.CacheState.NONE;
            }

            @Override
            public int getProgress(String uri) {
                // The row shows 65000 as "1:05" (65000 ms is 65 s, which is 1 min 5 s). The -1
                // given for the other URIs stands for no stored position.
                return uri.endsWith("one.mp3") ? 65000 : -1;
            }
        };
        // Collects the indices passed to onEpisodeClick so the tap on row 1 can be checked
        // afterwards.
        final List<Integer> clicks = new ArrayList<Integer>();
        PlaylistAdapter.EpisodeClickListener clickListener = new PlaylistAdapter.EpisodeClickListener() {
            @Override
            public void onEpisodeClick(int index) {
                clicks.add(index);
            }
        };
        // The context-menu listener does nothing here, because this test never long-presses a row.
        PlaylistAdapter.TrackContextMenuListener menuListener = new PlaylistAdapter.TrackContextMenuListener() {
            @Override
            public void onCreateTrackContextMenu(ContextMenu menu, int index) {
            }
        };
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recycler);
        recycler.setAdapter(new PlaylistAdapter(activity, clickListener, menuListener, playlist, cache,
                R.layout.podcast_list_row_podcast_1606850307_2b46daad76));
        // RecyclerView creates its child rows only during layout. Without this exact 480x800
        // measure and the layout call, getChildCount would be 0, not 3.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);

        assertEquals(3, recycler.getChildCount());
        View row = recycler.getChildAt(1);
        assertEquals("One", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Downloading", ((TextView) row.findViewById(R.id.status_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress).getVisibility());
        assertEquals("1:05", ((TextView) row.findViewById(R.id.position_text)).getText().toString());
        // An asset is never downloaded: its row shows no download state.
        assertEquals(View.GONE, recycler.getChildAt(0).findViewById(R.id.status_text).getVisibility());
        assertEquals(View.GONE, recycler.getChildAt(0).findViewById(R.id.download_progress).getVisibility());

        row.performClick();
        assertEquals(java.util.Collections.singletonList(1), clicks);
        // The adapter hands out the playlist's own item object at the same index, not a copy of
        // it.
        assertSame(playlist.getItem(2), ((PlaylistAdapter) recycler.getAdapter()).getItem(2));
    }
}
