/*
 * An immutable snapshot of a Shoutcast status page. It has a shared empty instance that callers
 * test by identity, and a title that is never null.
 */
package com.mivorio.dev22397.app142264;

/**
 * The status of a live stream's Shoutcast server, as its status page gives it. A status other than
 * 0 means the stream is on air.
 */
public class ShoutcastInfo {
    /**
     * All counters are zero and the status is 0, so the empty value also reads as off air.
     */
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    public final int status;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    public final int bitrate;
    private final String serverTitle;

    /** The arguments come in the order of the server's status page. */
    public ShoutcastInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String serverTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title is stored as "", which is what lets the getter promise never to return
        // null.
        this.serverTitle = serverTitle != null ? serverTitle : "";
    }

    /** "No information": always the same instance, as callers compare it by identity. */
    public static ShoutcastInfo empty() {
        return EMPTY;
    }

    /** What the server plays now; "" when it says nothing, never null. */
    public String getServerTitle() {
        return serverTitle;
    }
}
