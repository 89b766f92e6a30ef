/*
 * Keeps an access-ordered map from episode URI to a small Entry and guards it with the map's own
 * lock; setters create missing entries and trim the map to maxSize, while getters never create
 * one. Entries leave through evict, which hands leftover files to FileDeleteTask and reports
 * through deleteListener, and status changes reach statusListener after the lock is released. save
 * and load turn the map into a versioned binary file, and mergeFrom folds a second map into this
 * one.
 */
package com.mivorio.dev22397.app142264;

import android.os.Environment;
import android.util.AtomicFile;
import android.webkit.URLUtil;

import com.mivorio.dev22397.app142264.CacheItem.CacheState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache index of one cache file: for each episode URI its state, saved play position,
 * whether its downloaded file is kept, and that file's name. The screens' sync tasks and the saver
 * use it off the main thread, so every access is synchronized and getItem hands out a copy.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        /**
         * Called after the background delete ends, with the entry's URI, the full path of its file
         * (not the temp path) and whether the delete succeeded.
         */
        void onDeleteResult(String fromUri, String filePath, boolean success);
    }

    /**
     * A shared map with no delete listener, built once, with the default size, when the class
     * loads.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
    /**
     * MAGIC and VERSION open every saved file, and load rejects a file whose first two ints
     * differ, so changing the record layout needs a new VERSION.
     */
    private static final int MAGIC = 0x41434d50;
    private static final int VERSION = 1;

    /**
     * Both listeners are plain fields read without the lock; notifyStatus and the delete callback
     * each read the field once before calling it.
     */
    public DeleteListener deleteListener;
    public StatusListener statusListener;
    private final int maxSize;
    /** In access order, so the first entry is the one used longest ago. */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(16, 0.75f, true);

    /**
     * Entry is mutable and private to the map; callers outside get copies or CacheItem views,
     * never an Entry itself.
     */
    private static final class Entry {
        CacheState state = CacheState.NONE;
        /**
         * -1 means no saved position; getProgress returns -1 for a missing URI, and mergeFrom
         * treats any negative value as unknown.
         */
        int progress = -1;
        boolean persistent;
        String fileName;
        String tempPath = "";

        Entry(String fileName) {
            this.fileName = fileName;
        }

        /**
         * A field-by-field copy, so that a snapshot from copyEntries can be read or changed with
         * no lock held.
         */
        Entry copy() {
            Entry copy = new Entry(fileName);
            copy.state = state;
            copy.progress = progress;
            copy.persistent = persistent;
            copy.tempPath = tempPath;
            return copy;
        }
    }

    /** maxSize is the number of entries kept; past it the oldest unkept, idle entries go. */
    public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    /**
     * The other map's entries are newer and go into this one. Where they know less than this
     * map's (not kept, no position, state NONE), this map's value stays.
     */
    void mergeFrom(AudioCacheMap other) {
        // The other map is copied under its own lock before this one is taken, so the two locks
        // are never held together.
        Map<String, Entry> newer = other.copyEntries();
        synchronized (this) {
            for (Map.Entry<String, Entry> pair : newer.entrySet()) {
                Entry entry = pair.getValue();
                Entry old = entries.get(pair.getKey());
                if (old != null) {
                    // Example: this map keeps file x at position 5000, and the newer entry is
                    // unkept, with position -1 and state NONE; the merged entry is kept, named x,
                    // at 5000, with this map's state.
                    if (!entry.persistent && old.persistent) {
                        entry.persistent = true;
                        entry.fileName = old.fileName;
                    }
                    if (entry.progress < 0) entry.progress = old.progress;
                    if (entry.state == CacheState.NONE) entry.state = old.state;
                }
                // put on an access-ordered map counts as a use, so the merged entries become the
                // newest, in the other map's order.
                entries.put(pair.getKey(), entry);
            }
            // Trimming runs once, after the whole merge, with no entry shielded from it.
            evict(null);
        }
    }

    public void setStatus(String uri, CacheState status) {
        synchronized (this) {
            entry(uri).state = status;
        }
        // The listener runs after the lock is released, so it may call back into the map.
        notifyStatus(uri, status);
    }

    public synchronized CacheState getStatus(String uri) {
        // In access order even a get counts as a use and moves the entry to the newest end;
        // containsItem's containsKey does not move it.
        Entry entry = entries.get(uri);
        return entry != null ? entry.state : CacheState.NONE;
    }

    /** A position change alone tells no listener: it comes with every tick of the player. */
    public synchronized void setProgress(String uri, int ms) {
        entry(uri).progress = ms;
    }

    public synchronized int getProgress(String uri) {
        Entry entry = entries.get(uri);
        return entry != null ? entry.progress : -1;
    }

    public void setProgressWithStatus(String uri, int ms, CacheState status) {
        // One lock span covers both fields, so no reader sees the new position alongside the old
        // state.
        synchronized (this) {
            Entry entry = entry(uri);
            entry.progress = ms;
            entry.state = status;
        }
        notifyStatus(uri, status);
    }

    public synchronized void setPersistent(String uri, boolean persistent) {
        entry(uri).persistent = persistent;
    }

    public synchronized boolean isCached(String uri) {
        Entry entry = entries.get(uri);
        return entry != null && entry.persistent;
    }

    public synchronized boolean containsItem(String uri) {
        return entries.containsKey(uri);
    }

    public synchronized CacheItem getItem(String uri) {
        Entry entry = entries.get(uri);
        // The copy carries the state, the kept flag and the file name only; the position and the
        // temp path stay inside the map.
        return entry != null ? new CacheItem(entry.state, entry.persistent, entry.fileName) : CacheItem.empty();
    }

    /** Takes a URI, or a file name as CacheItem.fileName holds it. */
    public String getFilePath(String uriOrFileName) {
        return new File(getCacheDirectory(), getFileName(uriOrFileName)).getPath();
    }

    /**
     * A key with ':' or '/' is a URI: its entry's file name, or the one it will get. The name is
     * made from the URI alone, so the downloader's target and the entry always agree.
     */
    public synchronized String getFileName(String uriOrFileName) {
        // Example: "a.mp3" has neither ':' nor '/' and comes back unchanged, while a remote URI
        // has both and goes through the lookup.
        if (uriOrFileName.indexOf(':') < 0 && uriOrFileName.indexOf('/') < 0) {
            return uriOrFileName;
        }
        Entry entry = entries.get(uriOrFileName);
        // A missing entry is not created here; the name is computed the same way that entry()
        // would store it.
        return entry != null ? entry.fileName : fileNameOf(uriOrFileName);
    }

    /** The file path with ".part"; HttpHelper's temporary files also have a unique part in between. */
    public String getTempPath(String uri) {
        return getFilePath(uri) + ".part";
    }

    public synchronized void setTempPath(String uri, String path) {
        entry(uri).tempPath = path;
    }

    /**
     * The audio files live in the app's own folder on external storage, found without a Context
     * since the map has none: <external storage>/Android/data/<package>/files/audio.
     */
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev22397.app142264/files/audio").getPath();
    }

    /** Writes the entries, oldest use first, to file through a temporary copy and a rename. */
    void save(File file) throws IOException {
        // Snapshot first: the disk write below runs without the map's lock, so setters are not
        // held up while the file is written.
        Map<String, Entry> copy = copyEntries();
        AtomicFile atomicFile = new AtomicFile(file);
        // On failure failWrite discards the partial write, so the previously saved file stays
        // readable, and the error still reaches the caller.
        FileOutputStream stream = atomicFile.startWrite();
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
            // Layout: MAGIC, VERSION and the entry count, then for each entry the key, state name,
            // position, kept flag, file name and temp path; load reads the same fields in the same
            // order.
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            out.writeInt(copy.size());
            for (Map.Entry<String, Entry> pair : copy.entrySet()) {
                Entry entry = pair.getValue();
                // writeUTF throws UTFDataFormatException, an IOException, for a string over 65535
                // encoded bytes, and that fails the whole save.
                out.writeUTF(pair.getKey());
                out.writeUTF(entry.state.name());
                out.writeInt(entry.progress);
                out.writeBoolean(entry.persistent);
                out.writeUTF(entry.fileName);
                out.writeUTF(entry.tempPath);
            }
            out.flush();
            atomicFile.finishWrite(stream);
        } catch (IOException e) {
            atomicFile.failWrite(stream);
            throw e;
        }
    }

    /** Adds the entries of a saved file; a missing file throws FileNotFoundException. */
    void load(File file) throws IOException {
        // openRead throws FileNotFoundException when no saved file exists, which AudioCacheLoader
        // reports apart from other read failures.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new AtomicFile(file).openRead()));
        try {
            if (in.readInt() != MAGIC || in.readInt() != VERSION) {
                throw new IOException("Not an audio cache file: " + file);
            }
            // Entries are read into a side map first, so a file that breaks off midway throws
            // before anything is added to this map.
            Map<String, Entry> loaded = new LinkedHashMap<String, Entry>();
            for (int count = in.readInt(); count > 0; count--) {
                String uri = in.readUTF();
                Entry entry = new Entry(null);
                entry.state = stateOf(in.readUTF());
                entry.progress = in.readInt();
                entry.persistent = in.readBoolean();
                entry.fileName = in.readUTF();
                entry.tempPath = in.readUTF();
                loaded.put(uri, entry);
            }
            synchronized (this) {
                // Loaded entries replace entries with the same key whole, with no merging, and
                // become the newest in the file's order.
                entries.putAll(loaded);
                evict(null);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Example: a saved name that matches no CacheState constant returns NONE, so a file holding
     * states this build lacks still loads.
     */
    private static CacheState stateOf(String name) {
        try {
            return CacheState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return CacheState.NONE;
        }
    }

    private static String fileNameOf(String uri) {
        // The hash prefix tells apart URIs that end in the same file name; toHexString treats a
        // negative hash as unsigned, so the prefix never has a minus sign.
        return Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
    }

    private synchronized Map<String, Entry> copyEntries() {
        Map<String, Entry> copy = new LinkedHashMap<String, Entry>();
        // Iterating does not count as a use, so the copy keeps the oldest-first order that save
        // writes out.
        for (Map.Entry<String, Entry> pair : entries.entrySet()) {
            copy.put(pair.getKey(), pair.getValue().copy());
        }
        return copy;
    }

    private void notifyStatus(String uri, CacheState status) {
        // Read once into a local, so a listener cleared by another thread between the test and the
        // call is never called as null.
        StatusListener listener = statusListener;
        if (listener != null) listener.onStatusChanged(uri, status);
    }

    /** Setters make the entry they miss. */
    private Entry entry(String uri) {
        // Callers hold the lock; a new entry goes in as the newest and is passed to evict as keep,
        // so the entry just made is never the one dropped.
        Entry entry = entries.get(uri);
        if (entry == null) {
            entry = new Entry(fileNameOf(uri));
            entries.put(uri, entry);
            evict(entry);
        }
        return entry;
    }

    /**
     * Past maxSize, drops the entries used longest ago that are not kept and not downloading, but
     * never keep. A dropped entry's leftover file is deleted, and the delete listener told.
     */
    private void evict(Entry keep) {
        Iterator<Map.Entry<String, Entry>> iterator = entries.entrySet().iterator();
        // The loop ends once the size is back at maxSize or the iterator runs out; when every
        // older entry is kept or busy, the map stays over maxSize.
        while (entries.size() > maxSize && iterator.hasNext()) {
            Map.Entry<String, Entry> pair = iterator.next();
            final Entry entry = pair.getValue();
            // Example: maxSize 2, with entries A kept, B idle and C new, oldest first; A is
            // skipped, B is removed, and the map is back to 2 entries.
            if (entry != keep && !entry.persistent
                    && entry.state != CacheState.QUEUED && entry.state != CacheState.DOWNLOADING) {
                iterator.remove();
                final String uri = pair.getKey();
                // getFilePath is given the stored name rather than the URI, and it returns that
                // name as is when it has neither ':' nor '/'.
                final String path = getFilePath(entry.fileName);
                // A delete task starts only when the file or the partial download is present;
                // otherwise the entry just goes and no listener is told.
                if (new File(path).exists() || new File(entry.tempPath).exists()) {
                    // The delete runs in the background, and its callback captures uri and path
                    // because the entry has left the map by then.
                    new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            DeleteListener listener = deleteListener;
                            if (listener != null) listener.onDeleteResult(uri, path, success);
                        }
                    }).execute(path, entry.tempPath);
                }
            }
        }
    }
}
