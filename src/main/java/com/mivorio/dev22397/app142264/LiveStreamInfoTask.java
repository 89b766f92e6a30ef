/*
 * Fetches a stream server's status page in the background and parses it into a ShoutcastInfo. On
 * the main thread it reports a failure code first and then always delivers a result.
 * doInBackground stores the stream url and the error code in fields that onPostExecute reads
 * afterwards, so both belong to a single execution.
 */
package com.mivorio.dev22397.app142264;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Reads the status page (/7.html) of a live stream's Shoutcast server. Its body is one line of seven
 * comma-separated fields: current listeners, status, peak listeners, max listeners, unique
 * listeners, bitrate and the song title, which may itself hold commas.
 */
class LiveStreamInfoTask extends TrackInfoTask<String, ShoutcastInfo> {
    /**
     * Error codes. Both -1 and -3 mean the server gives no usable status page, so asking again is
     * pointless: -1 when the answer is not a status page (not seven fields), -3 when it has the
     * fields but one of the numbers does not parse. -2 is an I/O failure (no connection, timeout,
     * an HTTP status other than 2xx), which may pass.
     */
    static final int ERROR_NOT_STATUS_PAGE = -1;
    static final int ERROR_IO = -2;
    static final int ERROR_BAD_NUMBER = -3;

    interface ShoutcastInfoListener {
        /** Called exactly once, also after an error, with ShoutcastInfo.empty() then. */
        void onInfoLoaded(ShoutcastInfo info);

        /** Called before onInfoLoaded when the lookup fails; url is the stream's uri. */
        void onError(String url, int code);
    }

    private final ShoutcastInfoListener listener;
    private String url;
    /**
     * 0 means success; it is set only in doInBackground, just before that method returns null.
     */
    private int errorCode;

    LiveStreamInfoTask(ShoutcastInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastInfo doInBackground(String... params) {
        // Only the first parameter is used.
        url = params[0];
        String body;
        try {
            // Shoutcast v1 servers send their status page only to a browser.
            String statusPage = new URL(new URL(url), "/7.html").toString();
            HttpURLConnection connection = HttpHelper.openConnection(statusPage, null,
                    Collections.singletonMap("User-Agent", "Mozilla/5.0"), 10000, 10000);
            try {
                body = read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Also catches a MalformedURLException from a bad stream url, since it is an
            // IOException, so that case is reported as ERROR_IO too.
            errorCode = ERROR_IO;
            return null;
        }
        // HTML tags are removed first. The limit of 7 keeps the title's commas in the last field:
        // for example, "5,1,9,100,4,128,A, B" gives the title "A, B".
        String[] fields = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            errorCode = ERROR_NOT_STATUS_PAGE;
            return null;
        }
        // Each numeric field is trimmed, so spaces around the commas do not fail the parse.
        try {
            return new ShoutcastInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            errorCode = ERROR_BAD_NUMBER;
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(ShoutcastInfo info) {
        // The error is sent before the result, in the order ShoutcastInfoListener promises.
        if (errorCode != 0) {
            listener.onError(url, errorCode);
        }
        // A null result is replaced by ShoutcastInfo.empty(), so the listener never receives null.
        listener.onInfoLoaded(info != null ? info : ShoutcastInfo.empty());
    }
}
