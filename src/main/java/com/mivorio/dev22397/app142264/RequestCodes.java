/*
 * Static counter that hands out increasing int codes.
 */
package com.mivorio.dev22397.app142264;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents: each call gives a new one, so no two intents replace each other.
 */
public class RequestCodes {
    private static final AtomicInteger lastCode = new AtomicInteger();

    public static int next() {
        // The first call returns 1; the atomic increment gives concurrent callers different values
        // until the int wraps.
        return lastCode.incrementAndGet();
    }
}
