/*
 * Tries a fixed list of patterns in order against the trimmed text and returns the first one that
 * consumes all of it.
 */
package com.mivorio.dev22397.app142264;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of episodes and tags: feed dates (RFC 822), ISO dates, and a bare year.
 */
public class DateParser {
    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy"
    };

    /** Null when the text is empty or in none of the known forms. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : PATTERNS) {
            // A new format is made for each try, so no SimpleDateFormat, which is not thread-safe,
            // is shared between calls.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so an out-of-range field such as month 13 fails instead of rolling over
            // into the next year.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The parse must end at the end of the text, which rejects partial matches: for
            // example, pattern yyyy on "2020-05-01x" stops at index 4, not 11, so it is skipped.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
