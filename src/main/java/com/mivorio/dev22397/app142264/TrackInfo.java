/*
 * A value holder for three tags. The constructor turns each null into "", so readers need only
 * check the TrackInfo itself for null.
 */
package com.mivorio.dev22397.app142264;

/**
 * The tags of an asset or remote file. A missing tag is "", never null; a null TrackInfo means the
 * file has no tags at all.
 */
public class TrackInfo {
    public final String artist;
    public final String album;
    public final String year;

    public TrackInfo(String artist, String album, String year) {
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }
}
