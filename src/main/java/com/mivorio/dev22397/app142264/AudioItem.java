/*
 * Holds one episode's fields as final values and answers kind questions from the uri text and the
 * declared type: isRemote and isLocalFile test the uri's prefix, isAsset needs type ASSET and
 * neither prefix, and isLiveStream looks at the type only. Items travel as Parcelables, for
 * example inside AudioService's state broadcasts.
 */
package com.mivorio.dev22397.app142264;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One episode of a playlist. Its uri is a remote address (http or https), a file on the device
 * (a path or file:), or an asset path relative to the playlist's folder; it is also the episode's
 * key in the audio cache. Local file, asset and remote are exclusive; a live stream is a remote
 * item that can only be streamed. PlaylistBuilder and PlaylistFile make the items.
 */
public class AudioItem implements Parcelable {
    /**
     * The kind of a track, as the podcasts' track_types arrays spell it: "asset", "remote_file"
     * or "live_stream". The kind predicates below are the one way to ask it.
     */
    enum TrackType {
        ASSET, REMOTE_FILE, LIVE_STREAM;

        static TrackType parse(String text) {
            // Locale.US keeps the uppercasing independent of the device language; "remote_file"
            // becomes REMOTE_FILE, and an unknown word throws IllegalArgumentException.
            return valueOf(text.toUpperCase(Locale.US));
        }
    }

    /**
     * The uri is empty and the type is REMOTE_FILE, so isRemote, isLocalFile, isAsset and
     * isLiveStream all return false.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.REMOTE_FILE, "", "", "", "", 0, "");

    public final String uri;
    public final String title;
    public final String description;
    public final String artist;
    public final String album;
    public final String date;
    public final String year;
    /** In seconds; 0 when unknown. */
    public final int duration;
    public final String link;
    /**
     * Package-private: code outside the package asks through the kind predicates.
     */
    final TrackType type;

    AudioItem(String uri, String title, String description, TrackType type, String artist, String album,
            String date, String year, int duration, String link) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.date = date;
        this.year = year;
        this.duration = duration;
        this.link = link;
    }

    /** "No item": it has no uri, so it is the same as no real item and every kind test is false. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Both are there and are the same episode. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        // A null first argument gives false, and a null second one gives false through isSameAs.
        return a != null && a.isSameAs(b);
    }

    /** The same episode: the same uri. */
    public boolean isSameAs(AudioItem other) {
        // Only uri is compared, so two items with different titles but one uri count as the same
        // episode.
        return other != null && uri.equals(other.uri);
    }

    public boolean isLocalFile() {
        // The test is case-sensitive, unlike isRemote, so a "FILE:" prefix is not taken as local.
        return uri.startsWith("/") || uri.startsWith("file:");
    }

    public boolean isAsset() {
        // Example: type ASSET with uri "clips/a.mp3" is an asset, while the same type with an http
        // uri counts as remote instead.
        return type == TrackType.ASSET && !isLocalFile() && !isRemote();
    }

    public boolean isRemote() {
        String lower = uri.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public boolean isLiveStream() {
        return type == TrackType.LIVE_STREAM;
    }

    /** A remote file that is not a live stream: it can be cached, downloaded and set as a ringtone. */
    public boolean isDownloadable() {
        return isRemote() && !isLiveStream();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type goes as its constant name, and CREATOR reads it back with valueOf; the write
        // order here and the read order in CREATOR must match field for field.
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(date);
        out.writeString(year);
        out.writeInt(duration);
        out.writeString(link);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
                    in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
