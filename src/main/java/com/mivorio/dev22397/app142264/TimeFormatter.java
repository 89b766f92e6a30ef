/*
 * Static helpers that turn millisecond positions, seconds and byte counts into display text, and
 * into the integer units the progress bars use.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts for play positions and download progress, and the units of the download progress bars.
 */
public class TimeFormatter {
    /** m:ss, or h:mm:ss from an hour on; no position (negative) shows 0:00. */
    public static String formatTime(long millis) {
        // Integer division drops the part below a second, so 59999 ms shows as "0:59".
        long seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600) {
            // For example, 3723000 ms is 3723 s, which shows as "1:02:03".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(long seconds) {
        // A duration in seconds uses the same layout as a play position.
        return formatTime(seconds * 1000);
    }

    /** A progress bar counts kilobytes, so that a large file still fits an int. */
    public static int toProgressValue(long bytes) {
        // Whole kilobytes only: 3000 bytes gives 2, and anything under 1024 bytes gives 0. An int
        // of kilobytes covers sizes up to about 2 TB.
        return (int) (bytes / 1024);
    }

    /** The format takes the bytes so far and the total, each as a size such as "1.2 MB". */
    public static String formatProgress(Context context, long progressBytes, long totalBytes, String format) {
        // The format must contain two %s placeholders, filled in that order.
        return String.format(format, Formatter.formatShortFileSize(context, progressBytes),
                Formatter.formatShortFileSize(context, totalBytes));
    }

    /** For a download of unknown length: the format takes the bytes so far. */
    public static String formatProgress(Context context, long progressBytes, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, progressBytes));
    }
}
