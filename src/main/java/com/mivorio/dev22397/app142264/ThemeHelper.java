package com.mivorio.dev22397.app142264;

import android.content.Context;

/**
 * Ids that name a screen: the string resource of its title.
 */
public class ThemeHelper {
    public static int getThemeId(Context context) {
        return context.getResources().getIdentifier(context.getClass().getSimpleName() + "_activity_title", "string", context.getPackageName());
    }
}
