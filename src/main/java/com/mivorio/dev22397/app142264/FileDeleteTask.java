/*
 * Runs the deletions in AsyncTask's background step and hands the combined result to the callback
 * in onPostExecute, which runs on the main thread.
 */
package com.mivorio.dev22397.app142264;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then tells its callback on the main thread whether all of
 * them are gone. A file that is already missing counts as deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteResultCallback {
        void onResult(boolean success);
    }

    private final DeleteResultCallback callback;

    public FileDeleteTask(DeleteResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File file = new File(path);
            // exists is checked first, so a missing path is no failure; one failed delete makes
            // the result false, but the loop still tries the remaining paths.
            if (file.exists() && !file.delete()) {
                success = false;
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs once per execution, with the single result for all the paths.
        callback.onResult(success);
    }
}
