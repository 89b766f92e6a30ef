/*
 * Reads colours from a toolbar style by resolving one attribute at a time. getContrastColor picks
 * black or white text for a background colour.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Colours for the episode controls, taken from the style that the theme's toolbar_theme names.
 */
public class ThemeUtils {
    /** The resource that a theme attribute names, or 0 when the theme has none. */
    public static int resolveAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // A theme that resolves the attribute to a plain value rather than a resource also gives a
        // resourceId of 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The background colour of a toolbar style. */
    public static int getToolbarColor(Context context, int style) {
        return getStyleColor(context, style, android.R.attr.colorBackground);
    }

    /** The text colour of a toolbar style. */
    public static int getToolbarTextColor(Context context, int style) {
        return getStyleColor(context, style, android.R.attr.textColorPrimary);
    }

    /** Black on a light colour, white on a dark one. */
    public static int getContrastColor(int color) {
        // This is a weighted sum of red, green and blue, scaled back to 0 to 255. Pure red gives
        // 255*299/1000 = 76, so white is chosen. Yellow gives (76245+149685)/1000 = 225, so black
        // is chosen.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }

    private static int getStyleColor(Context context, int style, int attr) {
        TypedArray values = context.obtainStyledAttributes(style, new int[] { attr });
        // A style without the attribute gives white.
        int color = values.getColor(0, Color.WHITE);
        // The array must be recycled only after the colour has been read from it.
        values.recycle();
        return color;
    }
}
