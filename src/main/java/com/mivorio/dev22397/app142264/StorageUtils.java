/*
 * Two storage checks, both read fresh from Environment on every call.
 */
package com.mivorio.dev22397.app142264;

import android.os.Environment;

/**
 * Whether the audio cache can keep downloaded files, and whether queued downloads may go on.
 */
public class StorageUtils {
    /** True while the external storage, where the audio cache keeps its files, is mounted writable. */
    public static boolean isStorageAvailable() {
        // Read-only media reports a different state string, so it counts as unavailable, as does
        // removed or unmounted media.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Queued downloads start again by themselves whenever the storage can take their files. */
    public static boolean isAutoDownloadEnabled() {
        // No separate setting exists: this always gives the same answer as isStorageAvailable.
        return isStorageAvailable();
    }
}
