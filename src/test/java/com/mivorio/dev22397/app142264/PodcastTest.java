/*
 * Runs each podcast in PodcastHost.podcasts() through its list screen, episode screen and playlist
 * manager using only views and menus. openList records the podcast in name and its saved playlist
 * in saved, and the helpers and assertions read both fields. Every helper that presses something
 * then calls host.runServices, so the services react before the next assertion. Each loop pass
 * ends with host.end() before the next podcast starts, and tearDown finishes the host.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each podcast job over every podcast list screen that the root screen lists, with its
 * episode screen (the list's name + "_Episode") and playlist manager, through the screens' views
 * and menus only. PodcastHost does the system's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PodcastHost.ManagedDialogs.class, instrumentedPackages = "com.mivorio.dev22397.app142264.host")
public class PodcastTest {
    private PodcastHost host;
    /** The podcast under test and its saved playlist: a bundled tone, a remote episode, a live stream. */
    private String name;
    private Playlist saved;

    @Before
    public void setUp() throws Exception {
        host = new PodcastHost();
    }

    @After
    public void tearDown() throws Exception {
        host.finish();
    }

    /** Starts one podcast's run: its playlist saved on an earlier day, its list screen opened from the root screen. */
    private Activity openList(String podcast) throws Exception {
        // name is set first so that pick and menu can put it in their failure messages.
        name = podcast;
        saved = host.savePlaylist(name);
        host.startServices();
        return host.openList(name);
    }

    private static String text(View view, int id) {
        // The view found by id must be a TextView, or the cast fails.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View row(Activity list, int index) {
        return PodcastHost.rows(list).getChildAt(index);
    }

    private AudioService player() {
        return host.audio.get();
    }

    /** Long-presses the view and returns the items that its context menu offers. */
    private List<String> offered(View view) {
        // The long-press queues the context menu, and idle() lets it show before the latest alert
        // dialog is read.
        view.performLongClick();
        host.idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
            // Items are compared by their displayed text, so callers look them up with getString.
            items.add(shadowOf(menu).getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** Long-presses the view and picks the first of these items that its context menu offers. */
    private void pick(View view, int... titles) throws Exception {
        // The titles are tried in order and only the first one offered is clicked; for example,
        // row 2 may offer Play or Stream, depending on the podcast.
        List<String> items = offered(view);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int title : titles) {
            if (items.contains(view.getContext().getString(title))) {
                shadowOf(menu).clickOnItem(items.indexOf(view.getContext().getString(title)));
                host.runServices();
                return;
            }
        }
        // The assertion fails with the podcast name and the items actually offered, for example "X
        // offers none of the items sought in [Download, Stream]".
        throw new AssertionError(name + " offers none of the items sought in " + items);
    }

    /** Picks the item with this id from the screen's options menu, which must show it. */
    private void menu(Activity screen, int id) throws Exception {
        RoboMenu menu = new RoboMenu(screen);
        // Create and then prepare, as the framework does, so that visibility set in
        // onPrepareOptionsMenu counts.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertTrue(name + " shows " + screen.getResources().getResourceEntryName(id), item != null && item.isVisible());
        screen.onOptionsItemSelected(item);
        host.runServices();
    }

    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        host.runServices();
    }

    /** The episode screen of the row, opened by tapping the row. */
    private Activity openEpisode(Activity list, int index) throws Exception {
        row(list, index).performClick();
        host.runServices();
        // The tap only starts the episode activity; host.openStarted opens the activity that was
        // started and returns it.
        return host.openStarted();
    }

    @Test
    public void theListShowsTheEpisodesExpandedAndSavedOnFirstStartAndLoadedLater() throws Exception {
        // Each podcast is opened twice: first with no saved playlist, which expands and saves one,
        // then through openList, which saves one first, so it loads.
        for (String podcast : PodcastHost.podcasts()) {
            name = podcast;
            host.startServices();
            Activity list = host.openList(name);
            String[] titles = host.array(name, "titles");
            assertEquals(name, titles.length, PodcastHost.rows(list).getChildCount());
            for (int i = 0; i < titles.length; i++) {
                assertEquals(name, titles[i], text(row(list, i), R.id.title_text));
            }
            // host.started holds the actions of the services started, built from PREFIX and the
            // podcast's simple name.
            assertTrue(name, host.started.contains(PodcastHost.PREFIX + PodcastHost.simpleName(name) + ".PlaylistManager.action.EXPAND"));
            Playlist.PlaylistFile file = new Playlist.PlaylistFile();
            file.load(host.app, PodcastHost.simpleName(name) + "_playlist.json");
            // The saved playlist file holds the second file listed in the podcast's resources at
            // index 1.
            assertEquals(name, host.array(name, "files")[1], file.toPlaylist(host.app).getUri(1));
            host.end();

            list = openList(name);
            assertTrue(name, host.started.contains(PodcastHost.PREFIX + PodcastHost.simpleName(name) + ".PlaylistManager.action.LOAD"));
            assertFalse(name, host.started.contains(PodcastHost.PREFIX + PodcastHost.simpleName(name) + ".PlaylistManager.action.EXPAND"));
            assertEquals(name, titles.length, PodcastHost.rows(list).getChildCount());
            assertEquals(name, titles[2], text(row(list, 2), R.id.title_text));
            host.end();
        }
    }

    @Test
    public void anEmptyPlaylistFileLoadedWithNoScreenOpenIsRebuiltWhenTheListOpens() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            name = podcast;
            String file = PodcastHost.simpleName(name) + "_playlist.json";
            // Creates a zero-byte playlist file.
            host.app.openFileOutput(file, Context.MODE_PRIVATE).close();
            host.startServices();
            // The player asks the manager for the playlist, as for its notification's play.
            host.app.startService(new Intent(PodcastHost.PREFIX + PodcastHost.simpleName(name) + ".PlaylistManager.action.LOAD")
                    .setClassName(host.app, name + "_PlaylistManager").putExtra(PodcastHost.PREFIX + "PlaylistManager.extra.FILENAME", file));
            host.runServices();
            Activity list = host.openList(name);
            // Opening the list still shows every title, so the empty file was rebuilt rather than
            // shown as an empty list.
            assertEquals(name, host.array(name, "titles").length, PodcastHost.rows(list).getChildCount());
            host.end();
        }
    }

    @Test
    public void tappingAnEpisodeOpensItsEpisodeScreen() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity episode = openEpisode(openList(podcast), 1);
            assertEquals(name + "_Episode", episode.getClass().getName());
            assertEquals(name, saved.getItem(1).title, text(episode.getWindow().getDecorView(), R.id.title_text));
            // Index 1 of the three saved items is shown counting from one: "2 of 3".
            assertEquals(name, "2 of 3", text(episode.getWindow().getDecorView(), R.id.track_text));
            assertEquals(name, saved.getItem(1).description, text(episode.getWindow().getDecorView(), R.id.description_text));
            host.end();
        }
    }

    @Test
    public void theListControlsPlayPauseStopAndStepThroughTheEpisodes() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity list = openList(podcast);
            // Row 0 is the bundled tone.wav, and its now-playing marker turns visible.
            pick(row(list, 0), R.string.audio_context_menu_play);
            assertTrue(name, player().isPlaying());
            assertEquals(name, "tone.wav", player().getCurrentItem().uri);
            assertEquals(name, View.VISIBLE, row(list, 0).findViewById(R.id.now_playing).getVisibility());
            click(list, R.id.pause);
            assertTrue(name, player().isPaused());
            click(list, R.id.play);
            assertTrue(name, player().isPlaying());
            assertEquals(name, 0, player().currentIndex);
            click(list, R.id.next);
            // Next moves to item 1, the remote episode, which plays by streaming.
            assertEquals(name, saved.getUri(1), player().getCurrentItem().uri);
            assertTrue(name, player().isPlaying() && player().isStreaming());
            click(list, R.id.prev);
            assertEquals(name, 0, player().currentIndex);
            click(list, R.id.stop);
            assertTrue(name, player().isStopped());
            host.end();
        }
    }

    @Test
    public void theEpisodeScreenPlaysPausesSeeksAndRewinds() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity list = openList(podcast);
            Activity episode = openEpisode(list, 0);
            click(episode, R.id.play);
            assertTrue(name, player().isPlaying());
            assertEquals(name, View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
            // host.play advances playback by 3000 ms, which the screen shows as "0:03" and the
            // seek bar shows as the same position.
            host.play(3000);
            SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
            assertEquals(name, player().getPosition(), seekBar.getProgress());
            assertEquals(name, "0:03", text(episode.getWindow().getDecorView(), R.id.time_current));
            // The user drags the bar.
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 6000, true);
            host.idle();
            assertEquals(name, 6000, player().getPosition());
            click(episode, R.id.pause);
            assertTrue(name, player().isPaused());
            assertEquals(name, View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
            // Rewind returns to 0 while the player stays paused; the status only changes once Play
            // is pressed.
            menu(episode, R.id.rewind);
            assertEquals(name, 0, player().getPosition());
            assertEquals(name, "0:00", text(episode.getWindow().getDecorView(), R.id.time_current));
            assertEquals(name, episode.getString(R.string.status_paused), text(episode.getWindow().getDecorView(), R.id.status_text));
            click(episode, R.id.play);
            assertEquals(name, episode.getString(R.string.status_playing), text(episode.getWindow().getDecorView(), R.id.status_text));
            // The live stream plays from its screen too.
            click(openEpisode(list, 2), R.id.play);
            assertEquals(name, saved.getUri(2), player().getCurrentItem().uri);
            assertTrue(name, player().isPlaying());
            host.end();
        }
    }

    @Test
    public void anEpisodeThatCannotBeOpenedShowsTheErrorOnItsScreen() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity list = openList(podcast);
            // Makes setting item 1's URI as a data source throw IOException, so Play ends with the
            // player stopped and the error status.
            ShadowMediaPlayer.addException(DataSource.toDataSource(saved.getItem(1).uri), new IOException());
            Activity episode = openEpisode(list, 1);
            click(episode, R.id.play);
            assertTrue(name, player().isStopped());
            assertEquals(name, episode.getString(R.string.status_error), text(episode.getWindow().getDecorView(), R.id.status_text));
            host.end();
        }
    }

    @Test
    public void repeatWrapsAtTheEndAndCyclesAndShuffleTakesEffect() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity list = openList(podcast);
            menu(list, R.id.repeat_mode_all);
            pick(row(list, 2), R.string.audio_context_menu_play, R.string.audio_context_menu_stream);
            // With repeat all on, Next from the last item (index 2) wraps to index 0.
            click(list, R.id.next);
            assertEquals(name, 0, player().currentIndex);
            // The row left behind can be played again.
            List<String> items = offered(row(list, 2));
            assertTrue(name + " " + items, items.contains(list.getString(R.string.audio_context_menu_play))
                    || items.contains(list.getString(R.string.audio_context_menu_stream)));
            // Closes the context menu that was only read, not used.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            menu(list, R.id.repeat_mode_off);
            // With repeat off, Prev at index 0 stays at 0.
            click(list, R.id.prev);
            assertEquals(name, 0, player().currentIndex);
            // The shuffled order begins at the current track; shuffle off, Next follows the list order again.
            menu(list, R.id.shuffle_mode_on);
            assertEquals(name, Playlist.ShuffleMode.SHUFFLE, player().getShuffleMode());
            click(list, R.id.next);
            int shuffled = player().currentIndex;
            // Shuffle starts from the current track, so the first Next lands on a different index.
            assertNotEquals(name, 0, shuffled);
            menu(list, R.id.shuffle_mode_off);
            assertEquals(name, Playlist.ShuffleMode.SEQUENTIAL, player().getShuffleMode());
            click(list, R.id.next);
            // With repeat off, Next stops at the last index, 2: from shuffled 1 it goes to 2, and
            // from shuffled 2 it stays at 2.
            assertEquals(name, Math.min(shuffled + 1, 2), player().currentIndex);
            // The repeat indicator cycles off, one track, all tracks, off.
            click(list, R.id.indicator_repeat);
            click(list, R.id.indicator_repeat);
            assertEquals(name, list.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
            click(list, R.id.indicator_repeat);
            assertEquals(name, list.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
            host.end();
        }
    }

    @Test
    public void goToTheCurrentTrackAndShareFromBothScreens() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity list = openList(podcast);
            // Streams row 1 so that it is the current track for Share and Go to current track.
            pick(row(list, 1), R.string.audio_context_menu_stream);
            menu(list, R.id.share);
            Intent share = shadowOf(host.app).getNextStartedActivity();
            assertEquals(name, Intent.ACTION_SEND, share.getAction());
            assertTrue(name, share.getStringExtra(Intent.EXTRA_TEXT).contains(saved.getItem(1).title));
            menu(list, R.id.goto_current_track);
            Activity episode = host.openStarted();
            assertEquals(name, "2 of 3", text(episode.getWindow().getDecorView(), R.id.track_text));

            // Go to current track on row 0's screen switches that same screen to the playing item
            // 1, so no new activity is opened.
            episode = openEpisode(list, 0);
            menu(episode, R.id.share);
            share = shadowOf(host.app).getNextStartedActivity();
            assertTrue(name, share.getStringExtra(Intent.EXTRA_TEXT).contains(saved.getItem(0).title));
            menu(episode, R.id.goto_current_track);
            assertEquals(name, "2 of 3", text(episode.getWindow().getDecorView(), R.id.track_text));
            host.end();
        }
    }

    @Test
    public void anEpisodeDownloadsWithProgressInItsRowAndOnItsScreenIsCancelledAndDeleted() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            final Activity list = openList(podcast);
            final String uri = saved.getUri(1);
            // Downloads are held so that the in-progress state can be seen and cancelled.
            host.holdDownloads();
            pick(row(list, 1), R.string.audio_context_menu_download);
            host.waitFor(() -> row(list, 1).findViewById(R.id.download_progress).getVisibility() == View.VISIBLE);
            assertEquals(name, "Downloading", text(row(list, 1), R.id.status_text));
            pick(row(list, 1), R.string.audio_context_menu_cancel_download);
            host.waitFor(() -> text(row(list, 1), R.id.status_text).equals("Download cancelled"));
            host.releaseDownloads();
            // The list plays the tone meanwhile, so the service is on another episode.
            pick(row(list, 0), R.string.audio_context_menu_play);
            host.play(3000);

            final Activity episode = openEpisode(list, 1);
            final View screen = episode.getWindow().getDecorView();
            host.holdDownloads();
            menu(episode, R.id.download);
            host.waitFor(() -> screen.findViewById(R.id.download_progress).getVisibility() == View.VISIBLE);
            assertTrue(name, text(screen, R.id.status_text).startsWith("Downloading"));
            assertEquals(name, 2048, ((android.widget.ProgressBar) screen.findViewById(R.id.download_progress)).getProgress());
            menu(episode, R.id.cancel_download);
            host.waitFor(() -> text(screen, R.id.status_text).equals("Download cancelled"));
            assertEquals(name, View.GONE, screen.findViewById(R.id.download_progress).getVisibility());
            host.releaseDownloads();
            menu(episode, R.id.download);
            host.waitFor(() -> text(screen, R.id.status_text).equals("Downloaded"));
            // The tone's position is not this episode's: it has not played yet.
            assertTrue(name, host.cache.get().getProgress(uri) <= 0);
            File file = new File(host.cache.get().getFilePath(uri));
            assertEquals(name, PodcastHost.EPISODE_BYTES, file.length());
            // The options menu offers Delete for the download; it is then downloaded again.
            menu(episode, R.id.delete);
            host.waitFor(() -> !file.exists() && host.cache.get().getStatus(uri) != CacheState.DOWNLOADED);
            menu(episode, R.id.download);
            host.waitFor(() -> host.cache.get().isCached(uri));
            click(episode, R.id.play);
            assertTrue(name, player().isPlaying() && !player().isStreaming());
            menu(episode, R.id.stop);
            assertTrue(name, player().isStopped());
            assertEquals(name, "Downloaded", text(screen, R.id.status_text));

            // Some episode screens offer Delete only in the controls' context menu.
            pick(episode.findViewById(R.id.play), R.string.audio_context_menu_delete);
            // The cache learns of the deletion on the main thread, after the file is gone.
            host.waitFor(() -> !file.exists() && host.cache.get().getStatus(uri) != CacheState.DOWNLOADED);
            assertEquals(name, episode.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
            assertNotEquals(name, CacheState.DOWNLOADED, host.cache.get().getStatus(uri));
            host.end();
        }
    }

    /** The track-info dialog (2) of the row, opened from the row's context menu. */
    private View trackInfo(Activity list, int index) throws Exception {
        // The info is looked up asynchronously, so the test waits until the support-library dialog
        // is showing.
        pick(row(list, index), R.string.track_info_dialog_title);
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
    }

    @Test
    public void theTrackInfoDialogShowsTheTagsOfAnAssetAndARemoteFileAndTheStatusOfALiveStream() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity list = openList(podcast);
            // Index 0 is the asset and index 1 the remote file, both read for their tags; index 2
            // is the live stream, which reports its song and listener counts.
            for (int index = 0; index < 3; index++) {
                View info = trackInfo(list, index);
                assertTrue(name, text(info, R.id.title_text).startsWith(saved.getItem(index).title));
                if (index < 2) {
                    assertEquals(name, PodcastHost.ARTIST, text(info, R.id.artist_text));
                    assertEquals(name, saved.getItem(index).description, text(info, R.id.description_text));
                } else {
                    assertTrue(name, text(info, R.id.title_text).endsWith(PodcastHost.SONG));
                    assertTrue(name, text(info, R.id.shoutcast_text).contains("Listeners: 12 (25 unique)"));
                }
                ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            }
            host.end();
        }
    }

    @Test
    public void thePreferencesScreenChoosesDownloadBeforePlaying() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity list = openList(podcast);
            menu(list, R.id.preferences);
            PodcastPreferences preferences = (PodcastPreferences) host.openStarted();
            ((ListPreference) preferences.findPreference("player_type")).setValue("download");
            host.holdDownloads();
            Activity episode = openEpisode(list, 1);
            click(episode, R.id.play);
            host.waitFor(() -> host.cache.get().getStatus(saved.getUri(1)) == CacheState.DOWNLOADING);
            assertFalse(name, player().isPlaying());
            host.end();
        }
    }

    @Test
    public void theScreensComeBackAfterRecreation() throws Exception {
        for (String podcast : PodcastHost.podcasts()) {
            Activity list = openList(podcast);
            trackInfo(list, 0);
            // The recreated list has its three rows and the same info dialog still showing.
            list = host.recreate(list);
            assertEquals(name, 3, PodcastHost.rows(list).getChildCount());
            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(name, info.isShowing());
            assertEquals(name, saved.getItem(0).title, text(info.findViewById(R.id.scrollview), R.id.title_text));

            // Recreated while the tone's info is still being looked up and before the playlist is loaded again.
            ((android.support.v7.app.AlertDialog) info).getButton(Dialog.BUTTON_POSITIVE).performClick();
            List<String> items = offered(row(list, 0));
            // The info request is made and the screen is recreated at once, so the lookup finishes
            // after recreation and its dialog must appear on the new screen.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.indexOf(list.getString(R.string.track_info_dialog_title)));
            list = host.recreate(list);
            host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(name, saved.getItem(0).title, text(ShadowDialog.getLatestDialog().findViewById(R.id.scrollview), R.id.title_text));

            // The episode screen keeps its track position through recreation.
            Activity episode = host.recreate(openEpisode(list, 1));
            assertEquals(name, "2 of 3", text(episode.getWindow().getDecorView(), R.id.track_text));
            host.end();
        }
    }
}
