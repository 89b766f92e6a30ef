/*
 * Derives a screen's title from the class name, by looking up a string resource named after it.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;

/**
 * Ids that name a screen: the string resource of its title.
 */
public class ThemeHelper {
    public static int getTitleId(Context context) {
        // Uses the runtime class of the context, normally the Activity itself.
        return getTitleId(context, context.getClass().getName());
    }

    public static int getTitleId(Context context, String className) {
        // Only the simple name counts: "com.example.MainActivity" looks up the string
        // "MainActivity_activity_title". When no such string exists, getIdentifier returns 0, and
        // getTitle then falls back to the app name.
        return context.getResources().getIdentifier(className.substring(className.lastIndexOf('.') + 1) + "_activity_title", "string", context.getPackageName());
    }

    /** The title that the id names; the app's name for 0. */
    public static String getTitle(Context context, int id) {
        return context.getString(id != 0 ? id : R.string.app_name);
    }
}
