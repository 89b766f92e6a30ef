/*
 * Holds a podcast's episodes and the current one, and steps through them in list order or one
 * shuffled order under a repeat mode. PlaylistBuilder gathers the fields and AudioItems, either
 * from string arrays through addTracks or from a saved file through PlaylistFile.toPlaylist. build
 * then copies them into the playlist's private item list, while the current index, the modes and
 * the playback state stay mutable. PlaylistFile.load must run before toPlaylist, and save writes
 * every field that toPlaylist reads back. The builder and the file keep volatile flags, so one
 * thread can do the work while another polls or cancels it.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A podcast's episodes, the current one, and how playback moves through them. The list screen,
 * the episode screen and the audio service share one instance; PlaylistBuilder makes it from the
 * podcast's track arrays and PlaylistFile saves it and reads it back.
 */
public class Playlist {
    /**
     * OFF stops at both ends. ONE_TRACK repeats only after a COMPLETED advance, while a MANUAL
     * next still moves on. ALL_TRACKS wraps at both ends.
     */
    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /**
     * The builder's source field is neither copied into the playlist nor written to its file.
     */
    public enum PlaylistSource { MANUAL }

    /** MANUAL: the user asks for the next track. COMPLETED: the service's track has ended. */
    public enum AdvanceReason { MANUAL, COMPLETED }

    /** The identity, "Podcast_X/podcast_playlist_NN": two lists with one id are the same playlist. */
    public final String id;
    public final String title;
    /** The folder of the asset items; null or "" means the root of the app's assets. */
    public final String folder;
    /** The class of the podcast's episode screen, as the list screen that built it gives it. */
    public final String detailActivityClassName;
    /**
     * The podcast's name, the id up to its "/": the episode screen adopts a list whose name its
     * class name contains, also when the list was built or read without detailActivityClassName.
     * A list with no id gives "/", which no class name contains.
     */
    public final String ownerName;
    public final String author;
    public final String description;
    public final String imageUrl;
    public final String link;
    public RepeatMode repeatMode;
    public ShuffleMode shuffleMode;
    /**
     * Starts Stopped. save writes it and toPlaylist restores it, and PlaylistAdapter reads it to
     * show the play or pause icon on the current row.
     */
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    /**
     * Always -1 or a valid index: setCurrentIndex rejects other values, and next and previous set
     * it only through indexAt.
     */
    private int currentIndex = -1;
    /** The SHUFFLE order of the indexes, made when first needed. */
    private int[] shuffleOrder;

    private Playlist(PlaylistBuilder builder) {
        id = builder.id;
        title = builder.title;
        folder = builder.folder;
        detailActivityClassName = builder.detailActivityClassName;
        // split with a limit of 2 keeps only the part before the first "/". Example:
        // "Podcast_A/podcast_playlist_01" gives "Podcast_A", and an id with no "/" gives the whole
        // id.
        ownerName = id == null ? "/" : id.split("/", 2)[0];
        author = builder.author;
        description = builder.description;
        imageUrl = builder.imageUrl;
        link = builder.link;
        repeatMode = builder.repeatMode;
        shuffleMode = builder.shuffleMode;
        // A copy, so tracks added to the same builder after build do not change this playlist.
        items = new ArrayList<>(builder.items);
    }

    /**
     * A podcast with any track that is not a bundled asset (a remote file or a live stream) is
     * expandable: its manager builds the list, saves it to the podcast's file and reloads that for
     * a day, and the refresh action builds it again. A podcast of assets only is built straight
     * from its arrays with fromResources.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        // Uses the same shorter-array count as addTracks, so a type with no matching file is never
        // examined. Example: three types and two files look only at the first two types.
        int count = Math.min(types.length, resources.getStringArray(filesRes).length);
        for (int i = 0; i < count; i++) {
            if (AudioItem.TrackType.parse(types[i]) != AudioItem.TrackType.ASSET) {
                return true;
            }
        }
        return false;
    }

    /** Called before the screens compare playlists; there is nothing to prepare. */
    public static void prepare() {
    }

    /** This very object: the service already holds it. */
    public boolean isSameInstance(Object other) {
        return this == other;
    }

    /** The same playlist, maybe another instance of it: the same id. */
    public boolean isSamePlaylist(Playlist other) {
        // False when either id is null, so two lists without ids never count as the same playlist.
        return other != null && id != null && id.equals(other.id);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** -1 when no track is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /**
     * Makes a track current, or none with -1; any other index is ignored. Returns whether a track
     * is current now.
     */
    public boolean setCurrentIndex(int index) {
        // Example with 3 items: setCurrentIndex(5) leaves the current track unchanged and returns
        // false, and setCurrentIndex(-1) clears it and also returns false.
        if (index == -1 || isValidIndex(index)) {
            currentIndex = index;
        }
        return isValidIndex(index);
    }

    /** The index of this very item object; indexOfUri finds the same episode in another list. */
    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // A null uri argument matches nothing, and the first of two items sharing a uri wins.
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track of the play order. Past the last one it wraps under ALL_TRACKS and
     * otherwise stays; after a completed track, ONE_TRACK stays on it to play it again. With no
     * current track it moves to the first. Returns whether there is a track to play.
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // Checked before moving, so a MANUAL next under ONE_TRACK still advances; with no current
        // track this falls through and the first track is chosen.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // positionOf(-1) is -1 in both modes, so with no current track the position becomes 0.
        // Example: SEQUENTIAL with 3 items and current 2 gives position 3, which equals the size;
        // OFF then returns false and stays on 2, and ALL_TRACKS moves to index 0.
        int position = positionOf(currentIndex) + 1;
        if (position == items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /** Moves to the previous track of the play order: before the first it wraps under ALL_TRACKS, and otherwise stays. */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            // Example with 4 items and current 0: ALL_TRACKS moves to position 3. Under OFF, or
            // with no current track, it lands on position 0, the first track of the play order.
            position = repeatMode == RepeatMode.ALL_TRACKS && currentIndex != -1 ? items.size() - 1 : 0;
        }
        currentIndex = indexAt(position);
    }

    /** SEQUENTIAL plays the list order; SHUFFLE one random order, which begins at the track current when it is made. */
    private int positionOf(int index) {
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            // In SEQUENTIAL the position and the index are the same number.
            return index;
        }
        int[] order = shuffleOrder();
        for (int position = 0; position < order.length; position++) {
            if (order[position] == index) {
                return position;
            }
        }
        // Reached only for an index that is not in the order, which in practice is -1 itself.
        return -1;
    }

    private int indexAt(int position) {
        return shuffleMode != ShuffleMode.SHUFFLE ? position : shuffleOrder()[position];
    }

    private int[] shuffleOrder() {
        // Built once and then kept: later changes to the current index or to shuffleMode never
        // reshuffle, so next and previous walk one stable order.
        if (shuffleOrder == null) {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                order.add(i);
            }
            Collections.shuffle(order);
            // Putting the current track first lets next visit every other track before reaching
            // the end. Example: order [2,0,1] with current 1 becomes [1,2,0].
            if (isValidIndex(currentIndex)) {
                order.remove(Integer.valueOf(currentIndex));
                order.add(0, currentIndex);
            }
            shuffleOrder = new int[order.size()];
            for (int i = 0; i < shuffleOrder.length; i++) {
                shuffleOrder[i] = order.get(i);
            }
        }
        return shuffleOrder;
    }

    /**
     * Makes a playlist. A list screen starts one with its context and sets the id and its episode
     * screen; a manager starts one with the id and title of the list it expands and copies the
     * rest. The manager's worker adds the tracks while the main thread may cancel it.
     */
    public static class PlaylistBuilder {
        public String id;
        public String title;
        public String folder;
        public PlaylistSource source = PlaylistSource.MANUAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public String detailActivityClassName;
        public String author;
        public String description;
        public String imageUrl;
        public String link;

        private final List<AudioItem> items = new ArrayList<>();
        /**
         * Volatile so that a thread polling isPending or isRunning, or calling cancel, sees the
         * latest value written by the worker thread.
         */
        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean cancelled;

        /** The context is not kept: fromResources is handed its own. */
        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds the tracks of the podcast's four string arrays, read with the context's resources. */
        public PlaylistBuilder fromResources(Context context, int files, int titles, int descriptions, int types) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(files), resources.getStringArray(titles),
                    resources.getStringArray(descriptions), resources.getStringArray(types));
        }

        /**
         * Adds one track per index: file (the uri), title, description and track type. An index
         * that one of the arrays lacks makes no track. A cancel stops the adding.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            started = true;
            running = true;
            try {
                // The shortest array sets the count. Example: 5 files, 5 titles, 4 descriptions
                // and 5 types make 4 tracks.
                int count = Math.min(Math.min(files.length, titles.length), Math.min(descriptions.length, types.length));
                // cancelled is checked before each track, so tracks already added stay in the
                // builder, although build will then return null.
                for (int i = 0; i < count && !cancelled; i++) {
                    // The arrays carry only four values, so artist, album, date, year and link are
                    // empty strings and duration is 0.
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.parse(types[i]),
                            "", "", "", "", 0, ""));
                }
            } finally {
                running = false;
            }
            return this;
        }

        /** The playlist, with no current track and Stopped; null once cancelled. */
        public Playlist build() {
            started = true;
            // items is not cleared, so calling build twice gives two playlists that each hold a
            // copy of the same items.
            return cancelled ? null : new Playlist(this);
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** Nothing has been added or built yet. */
        public boolean isPending() {
            return !started;
        }

        /** Tracks are being added. */
        public boolean isRunning() {
            return running;
        }
    }

    /**
     * A playlist in a file of the app's private files, as JSON:
     * {"timestamp": save time in ms, "playlist": {the fields, "currentIndex", "items": [...]}}.
     * To read, load reads the file and its timestamp, and toPlaylist then makes the playlist; to
     * write, save stores the playlist it was made with. A manager's worker does the I/O while the
     * main thread may cancel it.
     */
    public static class PlaylistFile {
        public enum CancelMode { NONE, CANCEL }

        /** Set to CANCEL from another thread: a load stops at its next read. */
        public volatile CancelMode cancelMode = CancelMode.NONE;
        /** When the file was saved, in ms since the epoch. */
        public long timestamp;

        private final Playlist playlist;
        /**
         * The "playlist" object of the last load that completed. It stays null after a cancelled
         * or failed load, and toPlaylist then throws.
         */
        private JSONObject read;
        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean failed;

        public PlaylistFile() {
            this(null);
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file. A missing file throws FileNotFoundException and an unreadable one
         * IOException; a file that holds no playlist (empty or not this JSON) leaves isFailed().
         */
        public void load(Context context, String name) throws IOException {
            started = true;
            running = true;
            try (InputStream in = context.openFileInput(name)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Cancellation is checked before each read of up to 8192 bytes. A cancelled load
                // returns with read still null and failed still false, so only isCancelled tells
                // this case apart.
                for (int count; !isCancelled() && (count = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, count);
                }
                if (isCancelled()) {
                    return;
                }
                // Decoded as UTF-8, the charset that save writes. A missing "timestamp" or
                // "playlist" key also raises JSONException, which marks the load failed.
                JSONObject json = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
                timestamp = json.getLong("timestamp");
                read = json.getJSONObject("playlist");
            } catch (JSONException e) {
                failed = true;
            } finally {
                running = false;
            }
        }

        /** The playlist as it was saved, with its items, current index, modes and state. */
        public Playlist toPlaylist(Context context) throws IOException {
            if (read == null) {
                throw new IOException("No playlist has been read");
            }
            try {
                // org.json drops a key whose value is put as null, so save leaves null fields out
                // of the file, and optString with a null fallback brings them back as null.
                PlaylistBuilder builder = new PlaylistBuilder(read.optString("id", null), read.optString("title", null));
                builder.folder = read.optString("folder", null);
                builder.detailActivityClassName = read.optString("detailActivityClassName", null);
                builder.author = read.optString("author", null);
                builder.description = read.optString("description", null);
                builder.imageUrl = read.optString("imageUrl", null);
                builder.link = read.optString("link", null);
                // These keys are required: a missing key, or a name that is not one of the enum's
                // constants, ends in the IOException below.
                builder.repeatMode = RepeatMode.valueOf(read.getString("repeatMode"));
                builder.shuffleMode = ShuffleMode.valueOf(read.getString("shuffleMode"));
                JSONArray items = read.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // Per item, only uri and type are required; a missing duration reads as 0.
                    builder.items.add(new AudioItem(item.getString("uri"), item.optString("title", null),
                            item.optString("description", null), AudioItem.TrackType.valueOf(item.getString("type")),
                            item.optString("artist", null), item.optString("album", null), item.optString("date", null),
                            item.optString("year", null), item.optInt("duration"), item.optString("link", null)));
                }
                Playlist playlist = builder.build();
                // An index outside the items read is ignored by setCurrentIndex, so the playlist
                // is left with no current track.
                playlist.setCurrentIndex(read.getInt("currentIndex"));
                playlist.playbackState = AudioService.PlaybackState.valueOf(read.getString("playbackState"));
                return playlist;
            } catch (JSONException | IllegalArgumentException e) {
                throw new IOException("Not a playlist file", e);
            }
        }

        /** Writes the playlist to a temporary file, then renames that to the name, so a reader never sees half a file. */
        public void save(Context context, String name) throws IOException {
            started = true;
            running = true;
            try {
                // Set before anything is written, so the timestamp changes even when the write or
                // the rename then fails.
                timestamp = System.currentTimeMillis();
                JSONArray items = new JSONArray();
                for (AudioItem item : playlist.items) {
                    // Each item is saved with all ten AudioItem fields, under the keys that
                    // toPlaylist reads back.
                    items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name())
                            .put("artist", item.artist).put("album", item.album).put("date", item.date)
                            .put("year", item.year).put("duration", item.duration).put("link", item.link));
                }
                JSONObject json = new JSONObject().put("id", playlist.id).put("title", playlist.title)
                        .put("folder", playlist.folder).put("detailActivityClassName", playlist.detailActivityClassName)
                        .put("author", playlist.author).put("description", playlist.description)
                        .put("imageUrl", playlist.imageUrl).put("link", playlist.link)
                        .put("repeatMode", playlist.repeatMode.name()).put("shuffleMode", playlist.shuffleMode.name())
                        .put("playbackState", playlist.playbackState.name())
                        .put("currentIndex", playlist.currentIndex).put("items", items);
                byte[] text = new JSONObject().put("timestamp", timestamp).put("playlist", json).toString()
                        .getBytes(StandardCharsets.UTF_8);
                String temporary = name + ".tmp";
                try (OutputStream out = context.openFileOutput(temporary, Context.MODE_PRIVATE)) {
                    out.write(text);
                }
                // The rename happens only after the stream is closed, so the target name never
                // points at a partly written file.
                if (!context.getFileStreamPath(temporary).renameTo(context.getFileStreamPath(name))) {
                    throw new IOException("Cannot rename " + temporary + " to " + name);
                }
            } catch (JSONException e) {
                // JSON errors are rethrown as IOException, so callers handle a single exception
                // type for every save failure.
                throw new IOException(e);
            } finally {
                running = false;
            }
        }

        public boolean isCancelled() {
            return cancelMode != CancelMode.NONE;
        }

        /** The file held no playlist. */
        public boolean isFailed() {
            return failed;
        }

        /** No reading or writing has begun. */
        public boolean isPending() {
            return !started;
        }

        /** Reading or writing is under way. */
        public boolean isRunning() {
            return running;
        }
    }
}
