/*
 * Downloads a file from a URI named in a start intent to a local path on the IntentService worker
 * thread, one request at a time in arrival order, and reports each stage through local broadcasts.
 * onHandleIntent reads the request extras and calls downloadFile. downloadFile resolves the target
 * file, holds a wifi lock, opens the connection through HttpHelper and streams to disk with a
 * ProgressReporter. The report methods broadcast the start, progress, success, error and cancel
 * stages. Cancel intents are acted on in onStartCommand on the main thread, which sets the shared
 * cancelled flags that the worker reads.
 */
package com.mivorio.dev22397.app142264;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * These are written by onStartCommand and onDestroy on the main thread and read by
     * onHandleIntent on the worker thread, hence volatile. onHandleIntent clears cancelled for
     * each new request.
     */
    private volatile boolean cancelled;
    /**
     * Timestamp extra of the request being handled, 0 when absent; it stays set after that request
     * ends, until the next one starts.
     */
    private volatile long timestamp;
    /**
     * URI of the current request, which onStartCommand matches against a cancel's EXTRA_FROM_URI.
     */
    private volatile String fromUri;
    /**
     * Set in onCreate; all broadcasts go through it, so they stay inside this app's process.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Reporter of the current download, replaced by downloadFile for each request; onStartCommand
     * and onDestroy set its flag so its next onProgress returns true.
     */
    ProgressReporter progressReporter;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    /**
     * Bridges HttpHelper progress callbacks to progress broadcasts for a single download and
     * carries that download's own cancel flag.
     */
    final class ProgressReporter implements HttpHelper.ProgressListener {
        private long totalBytes;
        private String fromUri;
        /**
         * A copy of the request intent, made in downloadFile, whose extras go into every progress
         * broadcast.
         */
        private Intent requestIntent;
        /**
         * Written on the main thread and read on the worker; once true, no further progress is
         * broadcast.
         */
        boolean cancelled;

        ProgressReporter(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        /**
         * With totalBytes at 100,000,000 this yields 5,000,000. With 10,000,000, or with
         * totalBytes still 0, the 2,097,152 floor applies instead.
         */
        @Override
        public final int getBufferSize() {
            // 5% of the total size, but at least 2 MiB
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }

        /**
         * The returned value is the cancel flag itself, handed back to HttpHelper on each
         * callback. Progress is broadcast only while not cancelled, so none follows the cancelled
         * broadcast.
         */
        @Override
        public final boolean onProgress(long progressBytes) {
            if (!cancelled) {
                FileDownloader.this.reportDownloadProgress(fromUri, progressBytes, totalBytes, requestIntent);
            }
            return cancelled;
        }

        /**
         * Until this is called totalBytes stays 0, so progress broadcasts carry a total of 0 and
         * getBufferSize returns the 2 MiB floor.
         */
        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here because every report method uses it, and onCreate always runs before
        // onHandleIntent.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A download still running on the worker sees these flags, stops at its next progress
        // callback and skips the success report.
        cancelled = true;
        if (progressReporter != null)
            progressReporter.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel has done its work in onStartCommand; the requests queued behind it still run.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // Without this reset, a cancel aimed at an earlier download would make this request skip
        // its success report.
        cancelled = false;
        // Stored in fields so onStartCommand can match incoming cancels. A missing timestamp
        // leaves 0, which lets a cancel of this URI pass the timestamp check.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // A missing extra counts as true, so an existing file is replaced.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // Both extras are required. Otherwise an error is broadcast, with a fromUri that may be
        // null.
        if (fromUri != null && toPath != null) {

            File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Checked before success, so a download stopped part way is not reported as downloaded
            // even when a file came back. onStartCommand has already reported it cancelled; a late
            // second report would land on a new download of the same URI.
            if (cancelled) {
                return;
            }
            // downloadFile returns null after an IOException, which it has already reported as an
            // error. An existing file kept because overwrite is false is also non-null and is
            // reported here as downloaded.
            if (downloadedFile != null) {
                reportDownloadSuccess(fromUri, downloadedFile.getAbsolutePath(), intent);
            }
        } else {
            reportError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    /**
     * Returns the resolved target file, or null when spec or out is null or an IOException occurs;
     * in the IOException case an error broadcast has already been sent.
     */
    private File downloadFile(String spec, String out, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent requestIntent) {

        if (spec != null && out != null) {
            WifiManager.WifiLock wifiLock = null;
            HttpURLConnection urlConnection = null;
            File targetFile = new File(out);
            File result = null;
            try {
                // When out is a directory, the name comes from the URI. A URI whose path ends in
                // report.pdf, with out "/sdcard/Download", gives "/sdcard/Download/report.pdf".
                if (targetFile.isDirectory()) {
                    String outFilename = URLUtil.guessFileName(spec, null, null);
                    if (outFilename == null)
                        throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                    targetFile = new File(targetFile, outFilename);
                }
                // Set before downloading so that both the early return and a normal finish hand
                // back the resolved file; the catch block resets it to null.
                result = targetFile;

                // If file exists and we want to not overwrite it then just return it without download
                if (!overwrite && targetFile.exists()) {
                    return result;
                }

                // create and acquire wifi lock
                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The lock keeps the wifi radio active while the transfer runs.
                wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
                if (wifiLock != null) {
                    // Not reference counted, so the single release in the finally block frees it
                    // no matter how often it was acquired.
                    wifiLock.setReferenceCounted(false);
                    try {
                        // If acquiring fails, the error is logged and the download goes ahead
                        // without the lock.
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException uoe) {
                        uoe.printStackTrace();
                    }
                }

                // Sent before connecting, so listeners learn the resolved path even when the
                // connection then fails.
                reportDownloadStart(spec, targetFile.getAbsolutePath(), requestIntent);
                // Stored in the field so that onStartCommand and onDestroy can cancel this
                // particular download.
                progressReporter = new ProgressReporter(spec, new Intent(requestIntent));
                if (spec == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                urlConnection = HttpHelper.openConnection(spec, acceptHeader, null, 30000, 60000);
                if (urlConnection != null) {
                    // Turning a rejected content type into FileNotFoundException, an IOException,
                    // sends it down the same error-broadcast path as network failures.
                    if (unacceptableMimeTypes != null && HttpHelper.isUnacceptableContentType(urlConnection, unacceptableMimeTypes)) {
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    HttpHelper.download(urlConnection, targetFile, progressReporter);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The null result stops onHandleIntent from also reporting success.
                reportError(spec, e.getMessage(), requestIntent);
                result = null;
            } finally {
                // Cleanup
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Each report method builds a fresh intent with the DEFAULT category and copies every request
     * extra so receivers can tell which request it concerns. It then puts FROM_URI and its own
     * stage extras, which overwrite any copied values with the same keys.
     */
    void reportDownloadProgress(String fromUri, long downloadedBytes, long totalBytes, Intent requestIntent) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_PROGRESS);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            Bundle requestExtras = requestIntent.getExtras();
            if (requestExtras != null) {
                resultIntent.putExtras(requestExtras);
            }
        }
        resultIntent.putExtra(EXTRA_FROM_URI, fromUri);
        resultIntent.putExtra(EXTRA_PROGRESS_BYTES, downloadedBytes);
        resultIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * EXTRA_TO_PATH carries the resolved path, which differs from the requested one when that
     * named a directory.
     */
    void reportDownloadStart(String fromUri, String localPath, Intent requestIntent) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_DOWNLOADING);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            Bundle requestExtras = requestIntent.getExtras();
            if (requestExtras != null) {
                resultIntent.putExtras(requestExtras);
            }
        }
        resultIntent.putExtra(EXTRA_FROM_URI, fromUri);
        resultIntent.putExtra(EXTRA_TO_PATH, localPath);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * EXTRA_TO_PATH is overwritten with the absolute path of the resolved file.
     */
    void reportDownloadSuccess(String fromUri, String downloadFile, Intent requestIntent) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_DOWNLOADED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            Bundle requestExtras = requestIntent.getExtras();
            if (requestExtras != null) {
                resultIntent.putExtras(requestExtras);
            }
        }
        resultIntent.putExtra(EXTRA_FROM_URI, fromUri);
        resultIntent.putExtra(EXTRA_TO_PATH, downloadFile);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * errorMessage can be null, for example when an IOException carries no message.
     */
    void reportError(String fromUri, String errorMessage, Intent requestIntent) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            Bundle requestExtras = requestIntent.getExtras();
            if (requestExtras != null) {
                resultIntent.putExtras(requestExtras);
            }
        }
        resultIntent.putExtra(EXTRA_FROM_URI, fromUri);
        resultIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        localBroadcastManager.sendBroadcast(resultIntent);
    }
    /**
     * Called from onStartCommand with the cancel intent, so the copied extras are those of the
     * cancel request, not of the download.
     */
    void reportDownloadCancelled(String fromUri, Intent requestIntent) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_CANCELLED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            Bundle requestExtras = requestIntent.getExtras();
            if (requestExtras != null) {
                resultIntent.putExtras(requestExtras);
            }
        }
        resultIntent.putExtra(EXTRA_FROM_URI, fromUri);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * Runs on the main thread as each intent arrives, before the IntentService queues it, so a
     * cancel takes effect while the worker is busy with a download.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel stamped 1000 against a current download stamped 2000 fails, so an older
                // cancel cannot stop a newer download of the same URI; a 0 on either side skips
                // the check.
                boolean canBeCancelled = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
                // A cancel without FROM_URI stops whatever is current. One with a URI must equal
                // the current request's URI and pass the timestamp check, and an empty URI matches
                // nothing.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && canBeCancelled)) {
                    cancelled = true;
                    if (progressReporter != null)
                        progressReporter.cancelled = true;
                    // The broadcast names the current request's URI, not the one in the cancel
                    // intent.
                    reportDownloadCancelled(this.fromUri, intent);
                }
            }
        }
        // The cancel intent is still queued for the worker, where onHandleIntent returns at once.
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String ACTION_CANCEL = "com.mivorio.dev22397.app142264.FileDownloader.action.CANCEL";

    /**
     * Broadcast actions, one per stage, sent only through the local broadcast manager.
     */
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev22397.app142264.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev22397.app142264.FileDownloader.broadcast.DOWNLOADED";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev22397.app142264.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142264.FileDownloader.broadcast.ERROR";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String EXTRA_FROM_URI = "com.mivorio.dev22397.app142264.extra.FROM_URI";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev22397.app142264.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev22397.app142264.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev22397.app142264.extra.TO_PATH";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev22397.app142264.extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev22397.app142264.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev22397.app142264.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev22397.app142264.extra.ERROR_MESSAGE";
    /**
     * A long; a value of 0 or an absent extra disables the timestamp check in onStartCommand.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String EXTRA_TIMESTAMP = "com.mivorio.dev22397.app142264.extra.TIMESTAMP";
}
