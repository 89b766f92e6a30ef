/*
 * Loads the podcast settings screen from an XML resource. It also gives other code a static way to
 * read the chosen player type from the default shared preferences without opening that screen.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The podcast preferences: whether an episode streams or is downloaded before it plays.
 */
public class PodcastPreferences extends PreferenceActivity {
    private static final String PLAYER_TYPE = "player_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    public static PlayerType getPlayerType(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYER_TYPE, "stream");
        // Only the exact string "download" picks DOWNLOAD. A missing key yields the default
        // "stream", and "Download" or any other text also falls back to STREAM.
        return "download".equals(value) ? PlayerType.DOWNLOAD : PlayerType.STREAM;
    }
}
