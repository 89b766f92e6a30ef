/*
 * Drives AudioService under Robolectric the way the podcast screens do. setUp gives the host's
 * media to the shadow media player, binds AudioCacheService and records every player broadcast in
 * arrival order. Each test then binds the player with bind, sends commands through send, and reads
 * the outcome from the recorded broadcasts and the service's getters. The main looper is idled
 * after every step, so posted work and local broadcasts have been delivered before anything is
 * asserted. The last test runs SetRingtoneService and reads its answer broadcasts and what it
 * wrote through the shadow content resolver.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player as the podcast screens start and bind it, and the ringtone service. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Every action, extra and broadcast name is built from this package prefix, and the ringtone
     * test strips it again with substring(P.length()).
     */
    private static final String P = "com.mivorio.dev22397.app142264.";
    /**
     * setUp gives no media to this address, so the player can open it only in tests that add it;
     * the error test relies on that.
     */
    private static final String REMOTE = "http://example.com/episode.mp3";
    /**
     * The live stream gets media in setUp, so track 2 can always be prepared.
     */
    private static final String LIVE = "http://example.com/live";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent from the five player broadcasts, in arrival order; states() and last() read it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private AudioCacheService cache;
    /**
     * Controllers in creation order; tearDown destroys them newest first.
     */
    private final List<ServiceController<?>> running = new ArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    /**
     * Rises by one on each send, so every startCommand carries a new start id as the system would
     * give.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The host's media: every file descriptor source is known by its offset, each track lasts 1 s.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        try (AssetFileDescriptor tone = app.getAssets().openFd("tone.wav")) {
            // Only the descriptor, offset and length are needed for the key; try-with-resources
            // closes the descriptor afterwards.
            addMedia(DataSource.toDataSource(tone.getFileDescriptor(), tone.getStartOffset(), tone.getLength()));
        }
        addMedia(DataSource.toDataSource(LIVE));
        // The cache service the player binds.
        Intent bindCache = new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class);
        ServiceController<AudioCacheService> cacheController = Robolectric.buildService(AudioCacheService.class, bindCache).create();
        running.add(cacheController);
        cache = cacheController.get();
        // Any bindService to this component is answered with this cache instance's binder, so
        // AudioService binds the instance the tests can reach through cache.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(bindCache));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { "STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR" }) {
            filter.addAction(P + "broadcast." + action);
        }
        // Every category of an intent must be in the filter, so adding the default one lets
        // broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** The host ends what the test started, as the broadcast manager outlives each test. */
    @After
    public void tearDown() {
        // Newest first, the reverse of creation, so each player is destroyed before the cache it
        // bound.
        for (int i = running.size() - 1; i >= 0; i--) {
            running.get(i).destroy();
        }
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
    }

    /**
     * Kept so tearDown can unregister it; otherwise the shared manager would keep feeding
     * receivers from earlier tests.
     */
    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    private static void addMedia(DataSource source) {
        // Each registered source lasts 1000 ms, which is the duration asserted in the first test
        // and what the 1100 ms idles in the repeat test outlast.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * One track of each type: 0 the bundled asset, 1 the remote file, 2 the live stream, all with
     * empty descriptions.
     */
    private static Playlist playlist() {
        return new Playlist.PlaylistBuilder("Podcast_Test/podcast_playlist_1", "Test")
                .addTracks(new String[] { "tone.wav", REMOTE, LIVE }, new String[] { "Tone", "Episode", "Live" },
                        new String[] { "", "", "" }, new String[] { "asset", "remote_file", "live_stream" })
                .build();
    }

    /** A screen's onStart: binds with START; with a playlist it hands it over as the screens do. */
    private void bind(Playlist playlist) {
        // START with player type 2, as a screen's onStart sends it.
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        start.putExtra(P + "extra.PLAYER_TYPE", 2);
        controller = Robolectric.buildService(AudioService.class, start).create();
        running.add(controller);
        @SuppressWarnings("unchecked")
        ServiceBinder<AudioService> binder = (ServiceBinder<AudioService>) controller.get().onBind(start);
        service = binder.serviceReference.get();
        // With null the service is only created and holds no playlist, which the loading test
        // relies on.
        if (playlist != null) {
            service.setPlaylist(playlist);
            service.playerType = 2;
            service.setActive(true);
        }
        // Delivers whatever create and setActive posted before the test sends commands.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        // withIntent swaps the controller's intent, then startCommand calls onStartCommand with
        // flags 0 and the next start id.
        controller.withIntent(intent).startCommand(0, ++startId);
        idle();
    }

    private Intent command(String action) {
        return new Intent(action, null, app, AudioService.class);
    }

    /**
     * The service's own play action is used, so the tests never spell it out; the player type
     * matches the one bind gave.
     */
    private Intent play(int index) {
        Intent intent = command(service.getPlayAction());
        intent.putExtra(P + "extra.TRACK_INDEX", index);
        intent.putExtra(P + "extra.PLAYER_TYPE", 2);
        return intent;
    }

    /**
     * The STATE extra of each STATE_CHANGED broadcast in order, for example ["Preparing",
     * "Playing"] after the first play.
     */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                states.add(intent.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    /**
     * The last matching broadcast wins; with none it returns null, and the caller's getter fails.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(P + "broadcast." + action)) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void playsAnAssetPausesResumesFromItsPositionAndStops() {
        Playlist playlist = playlist();
        bind(playlist);
        // The list's play button on a list that has not played sends its current index, -1.
        send(play(-1));

        assertEquals(List.of("Preparing", "Playing"), states());
        // The index -1 sent above was taken as the first track, 0.
        assertEquals(0, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        Intent playing = last("STATE_CHANGED");
        assertEquals(2, playing.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals("tone.wav", ((AudioItem) playing.getParcelableExtra(P + "extra.CURRENT_ITEM")).uri);
        assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
        assertEquals("Tone", service.getNowPlayingText());
        assertTrue(service.isPrepared() && service.hasTrack() && !service.isStreaming());
        assertEquals(1000, service.getDuration());

        // 400 ms of looper clock moves the shadow player's position on, so the pause below reports
        // exactly 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        send(command(service.getPauseAction()));
        assertTrue(service.isPaused());
        int position = service.getPosition();
        assertEquals(400, position);
        // Pausing broadcasts the position together with the file, which is where a screen takes
        // its resume point from.
        assertEquals(position, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", -1));
        assertEquals("tone.wav", last("POSITION_CHANGED").getStringExtra(P + "extra.FILE"));

        // A resume is a play of the same index with SEEK_TO; the states gain Paused and Playing
        // but no second Preparing.
        Intent resume = play(0);
        resume.putExtra(P + "extra.SEEK_TO", position);
        send(resume);
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());
        assertEquals(position, service.getPosition());

        send(command(service.getStopAction()));
        assertTrue(service.isStopped() && !service.hasTrack());
        // After a stop the service reports -1, while the broadcast position is 0.
        assertEquals(-1, service.getPosition());
        assertEquals(0, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", -1));
        assertEquals(AudioService.PlaybackState.Stopped, playlist.playbackState);
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void nextPreviousAndCompletionFollowTheRepeatMode() {
        // Gives the remote episode media here, so Next can prepare track 1 instead of failing as
        // in the error test.
        addMedia(DataSource.toDataSource(REMOTE));
        Playlist playlist = playlist();
        bind(playlist);
        send(play(0));
        send(command(service.getNextAction()));
        assertEquals(1, service.currentIndex);
        assertEquals(REMOTE, service.getCurrentItem().uri);
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        send(command(service.getPreviousAction()));
        assertEquals(0, service.currentIndex);
        // With repeat OFF, previous at index 0 stays at 0.
        send(command(service.getPreviousAction()));
        assertEquals(0, service.currentIndex);
        // OFF: the last track ends the playback.
        send(play(2));
        // 1100 ms outlasts the 1000 ms track, so completion fires; at the last index with OFF
        // playback stops and the index stays 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(service.isStopped());
        assertEquals(2, service.currentIndex);

        // ALL_TRACKS, as a screen saved it: the ends wrap.
        app.getSharedPreferences(P + "SoundBoardActivity", Context.MODE_PRIVATE).edit()
                .putString("REPEAT_MODE", Playlist.RepeatMode.ALL_TRACKS.name()).commit();
        // A second bind builds a new AudioService, which this time finds ALL_TRACKS saved; the
        // first one stays in running until tearDown.
        bind(playlist);
        send(play(2));
        send(command(service.getNextAction()));
        assertEquals(0, service.currentIndex);
        send(command(service.getPreviousAction()));
        assertEquals(2, service.currentIndex);
        // Completion of index 2 now wraps to 0 and playback goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, service.currentIndex);
        assertTrue(service.isPlaying());
    }

    @Test
    public void aCachedRemoteItemPlaysItsFileAndAnUncachedOneStreams() throws Exception {
        // The remote episode is marked persistent and an empty file is made at its cache path,
        // then that path gets media, so track 1 opens the file and not the network.
        cache.setPersistent(REMOTE, true);
        File file = new File(cache.getFilePath(REMOTE));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        addMedia(DataSource.toDataSource(file.getPath()));
        bind(playlist());

        send(play(1));
        assertTrue(service.isPlaying() && service.isPlayingCachedFile() && !service.isStreaming());
        send(play(2));
        // Track 2 is the live stream, which has no cached file and streams.
        assertTrue(service.isPlaying() && service.isStreaming() && !service.isPlayingCachedFile());
    }

    @Test
    public void anUnknownIndexOrSourceBroadcastsAnError() {
        bind(playlist());
        // Index 7 is past the three tracks.
        send(play(7));
        assertEquals(app.getString(R.string.error_could_not_get_selected_item), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertTrue(service.isStopped());

        // The uncached remote file has no media here: the player cannot open it.
        send(play(1));
        assertEquals(app.getString(R.string.cannot_access_track, REMOTE), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        // The failed open ends in Stopped as the latest state.
        assertEquals("Stopped", states().get(states().size() - 1));
    }

    @Test
    public void playForAPlaylistItLacksLoadsItAndPlaysWhenItArrives() throws Exception {
        // No playlist is handed over, so the play below must have the playlist fetched first.
        bind(null);
        String manager = P + "Podcast_Test.PlaylistManager.";
        Intent load = new Intent(manager + "action.LOAD").setClassName(app, P + "Podcast_Test_PlaylistManager");
        Intent intent = play(0);
        intent.putExtra(P + "extra.PLAYLIST_ID", "Podcast_Test/podcast_playlist_1");
        intent.putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", manager);
        // The service sends this PendingIntent, which shows as the last started service with the
        // manager's LOAD action.
        intent.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1, load, PendingIntent.FLAG_IMMUTABLE));
        send(intent);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(manager + "action.LOAD", started.get(started.size() - 1).getAction());
        // Playback waits for the playlist, so the player is still stopped.
        assertTrue(service.isStopped());

        // The manager's worker: a fresh load, then its broadcast.
        final Playlist loaded = playlist();
        // LocalBroadcastManager posts delivery to the main thread, so the broadcast from this
        // worker arrives only at the idle after join.
        Thread worker = new Thread(() -> {
            AudioService.onPlaylistLoaded(loaded);
            Intent done = new Intent(manager + "broadcast.PLAYLIST_LOADED").addCategory(Intent.CATEGORY_DEFAULT);
            done.putExtra(P + "PlaylistManager.extra.PLAYLIST_ID", loaded.id);
            LocalBroadcastManager.getInstance(app).sendBroadcast(done);
        });
        worker.start();
        worker.join();
        idle();
        // The service keeps the very instance given to onPlaylistLoaded and plays its track 0.
        assertSame(loaded, service.getPlaylist());
        assertTrue(service.isPlaying());
        assertEquals(0, loaded.getCurrentIndex());
    }

    @Test
    public void setsAnAssetAsTheRingtoneAndAnswersErrorForAMissingOne() throws Exception {
        Uri row = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The test expects the service's insert to give row 1 of external audio and captures the
        // bytes written to that row.
        shadowOf(app.getContentResolver()).registerOutputStream(row, written);
        List<String> answers = new ArrayList<>();
        IntentFilter filter = new IntentFilter(P + "SetRingtoneService.RINGTONE_SET");
        filter.addAction(P + "SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The prefix is stripped so the answers read as short action names.
                answers.add(intent.getAction().substring(P.length()));
            }
        }, filter);

        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(P + "SetRingtoneService.AUDIO_ITEM", playlist().getItem(0));
        // With an empty folder the written bytes must equal assets/tone.wav; the second run's
        // "missing" folder has to end in ERROR.
        intent.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // handleIntent runs onHandleIntent on this thread; the idle then delivers the answer
        // broadcast.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).handleIntent();
        idle();

        assertEquals(List.of("SetRingtoneService.RINGTONE_SET"), answers);
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        try (InputStream tone = app.getAssets().open("tone.wav")) {
            assertArrayEquals(tone.readAllBytes(), written.toByteArray());
        }
        // The first insert must have marked the row as a ringtone.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));

        intent.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "missing");
        Robolectric.buildIntentService(SetRingtoneService.class, intent).handleIntent();
        idle();
        assertEquals("SetRingtoneService.ERROR", answers.get(1));
    }
}
