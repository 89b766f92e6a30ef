/*
 * Static checks on a link's scheme, plus helpers that format a link as dial or display text.
 */
package com.mivorio.dev22397.app142264;

import android.net.Uri;

/**
 * Tells the kinds of links a website screen meets and turns them into text for toasts.
 */
public class UriUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final int MAX_DISPLAY_LENGTH = 50;

    /** A link into this app: mivorio://ClassName/page. */
    public static boolean isAppUri(Uri uri) {
        // The scheme is compared exactly and case-sensitively.
        return "mivorio".equals(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /** The dial target of a tel link: tel:number. */
    public static String toDialUri(Uri uri) {
        // The scheme-specific part is kept as it is, so "tel:123" gives "tel:123" again.
        return "tel:" + uri.getSchemeSpecificPart();
    }

    public static String getDisplayUrl(Uri uri) {
        // Percent escapes are decoded for reading, so "%20" shows as a space.
        return Uri.decode(uri.toString());
    }

    /** A local page shows without the asset folder; a long text is shortened. */
    public static String formatForDisplay(String url) {
        if (url.startsWith(ASSET_PREFIX)) {
            url = url.substring(ASSET_PREFIX.length());
        }
        // A text over 50 characters keeps its first 49 and gains an ellipsis, making exactly 50.
        // For example, a 60-character link shows as 49 characters plus "…".
        return url.length() > MAX_DISPLAY_LENGTH ? url.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026" : url;
    }
}
