/*
 * Turns strings and URIs into the Uri passed to intents. Only the string form changes anything: it
 * adds tel: to text that has no colon.
 */
package com.mivorio.dev22397.app142264;

import android.net.Uri;

/**
 * Makes the URIs that the website screens hand to other apps. The code tells which kind of app
 * a URI is meant for; it is passed through and does not change the URI.
 */
public class IntentFactory {
    public static Uri prepareUri(Uri uri, int code) {
        return uri;
    }

    /** A bare number becomes a tel: URI. */
    public static Uri prepareUri(String uri, int code) {
        // For example, "5551234" becomes tel:5551234, while "sms:123" stays as it is because it
        // holds a colon.
        return prepareUri(Uri.parse(uri.contains(":") ? uri : "tel:" + uri), code);
    }

    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
