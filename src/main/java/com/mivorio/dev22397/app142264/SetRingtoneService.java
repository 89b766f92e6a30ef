/*
 * An IntentService that reads an AudioItem, an asset folder and a sound type from its start
 * intent, and then sends one local broadcast back. addToMediaStore gets the bytes from openAudio
 * and pumps them through copy into a new MediaStore audio row. The uri of that row becomes the
 * system default for the type. An IOException or SecurityException anywhere on that path turns the
 * reply from RINGTONE_SET into ERROR, so every handled intent ends in exactly one broadcast.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets an episode as the ringtone, notification or alarm sound: copies its audio (the asset, the
 * local or cached file, or a download) into the public folder of that sound type, adds it to the
 * MediaStore with the type's flag and makes it the default. The list screen has checked the item,
 * the storage and the permissions; the answer is a RINGTONE_SET or ERROR local broadcast.
 */
public class SetRingtoneService extends IntentService {
    /**
     * The three extras and both reply actions are this prefix plus a name, so the sender and the
     * receivers must build the same full strings.
     */
    private static final String PREFIX = "com.mivorio.dev22397.app142264.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type extra means TYPE_RINGTONE. The item extra must be present, because a null
        // item fails outside the caught exceptions and then no broadcast goes out.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The reply starts as RINGTONE_SET and changes only in the catch, so success needs no
        // further step.
        Intent result = new Intent(PREFIX + "RINGTONE_SET");
        try {
            // The default is set only after the row exists and its file is fully copied. A refusal
            // by the system to change the setting surfaces as SecurityException and is reported
            // like an I/O failure.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, addToMediaStore(item, folder, type));
        } catch (IOException | SecurityException e) {
            result.setAction(PREFIX + "ERROR");
        }
        // An intent matches only filters that list all of its categories, so the receiving
        // screen's filter must include CATEGORY_DEFAULT.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Only receivers registered in this process see the reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * Copies the item's audio into the type's folder as a MediaStore audio row and returns its uri.
     * Before Android 10 the app writes the file itself and replaces the row of the same path; from
     * 10 on the MediaStore makes the file, and gives a second copy of a name a new name.
     */
    private Uri addToMediaStore(AudioItem item, String folder, int type) throws IOException {
        String name = Uri.parse(item.uri).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            throw new IOException(getString(R.string.unable_to_determine_filename));
        }
        // An alarm goes to Alarms and a notification to Notifications. Every other type value,
        // known or not, goes to Ringtones.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        // The MIME type is looked up from the name's extension, so "ep1.mp3" gives "mp3" and then
        // "audio/mpeg". A name with no extension, or one the map does not know, gives null, which
        // the next lines replace with "audio/mpeg".
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // An item without a title is listed under its file name.
        values.put(MediaStore.MediaColumns.TITLE, item.title != null && !item.title.isEmpty() ? item.title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // For the three known types exactly one of these flags is true. Any other type sets all
        // three to false even though the file lands in Ringtones.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        ContentResolver resolver = getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The source is opened before either branch, so a failure to open inserts nothing.
        // Try-with-resources closes it on every return and exception.
        try (InputStream in = openAudio(item, folder)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the row carries only the folder name, such as "Ringtones". The
                // provider chooses the real path and makes the empty file on insert, and the bytes
                // follow through the returned uri.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    throw new IOException("Cannot add " + name + " to the media store");
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    copy(in, out);
                }
                return uri;
            }
            // Before Android 10 the file is written directly into the public folder, under the
            // exact name, which overwrites a file of that name.
            File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
            // The result of mkdirs is not checked. If the folder is still missing, the
            // FileOutputStream below fails with an IOException.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            // Any earlier row for this path is removed first, so setting the same episode again
            // leaves one row for the one file rather than two.
            resolver.delete(collection, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = resolver.insert(collection, values);
            if (uri == null) {
                throw new IOException("Cannot add " + name + " to the media store");
            }
            return uri;
        }
    }

    /** The asset in the playlist's folder (null or "" = the assets root), the local file, the cached copy, or the download. */
    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // A folder prefixes the asset name, so folder "show" and uri "ep1.mp3" open
            // "show/ep1.mp3".
            return getAssets().open(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri);
        }
        if (item.isLocalFile()) {
            return new FileInputStream(item.uri.startsWith("file:") ? Uri.parse(item.uri).getPath() : item.uri);
        }
        // A copy already in the audio cache is read in preference to the network.
        String cached = AudioService.findCachedFile(null, item.uri);
        if (cached != null) {
            return new FileInputStream(cached);
        }
        // As a last resort the bytes stream straight from an HTTP connection that HttpHelper opens
        // to the uri. The caller's try-with-resources closes that stream.
        return HttpHelper.openConnection(item.uri, "audio/*", null, 15000, 30000).getInputStream();
    }

    /**
     * Reads until end of stream and writes each chunk as it arrives, so 20000 bytes go out as
     * 8192, 8192 and 3616. It closes neither stream, because the callers own both, and their close
     * flushes the output.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
    }
}
