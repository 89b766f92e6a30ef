/*
 * Builds and starts intents for links. In-app links are mapped by their host to an activity class
 * and checked before launch; other links become VIEW or SENDTO intents.
 */
package com.mivorio.dev22397.app142264;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the links of the website screens: links into this app, sms links and pages outside.
 */
public class IntentLauncher {
    /**
     * Starts the screen that mivorio://ClassName/page names, at that page; false when the app has
     * no such screen.
     */
    public static boolean openAppUri(Context context, Uri uri) {
        // The host is taken as a class name inside the app's package: for example, host Main in
        // package p gives p.Main. The path goes along as the page.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + uri.getHost());
        // A null result means no activity of that name is declared, so nothing is started.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        intent.putExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE", uri.getPath());
        context.startActivity(intent);
        return true;
    }

    public static Intent createIntent(Uri uri, String scheme) {
        // smsto links get SENDTO, so they open a message composer; every other scheme gets VIEW.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /** Throws ActivityNotFoundException when no app takes the URL. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
