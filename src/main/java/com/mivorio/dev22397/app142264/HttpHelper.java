/*
 * Wraps HttpURLConnection for the download and status-page code. openConnection sends the request
 * with its own redirect handling and returns only a connected 2xx answer; callers can then test
 * its type with isUnacceptableContentType and pass it to download, or read it themselves. download
 * streams the body into a temporary file, reports progress at the interval the listener chooses,
 * and moves the file into place only when it is complete and not cancelled. From the moment
 * download is called it owns the connection and disconnects it in every case.
 */
package com.mivorio.dev22397.app142264;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP for the downloads and the stream status pages: connections that fail on any status other
 * than 2xx, and a download that reports its progress and can be cancelled.
 */
final class HttpHelper {
    private static final int MAX_REDIRECTS = 5;

    interface ProgressListener {
        /** The number of bytes between two progress reports. */
        int getBufferSize();

        /** Returns true to stop the download. */
        boolean onProgress(long progressBytes);

        /** 0 when the length is not known. */
        void setTotalBytes(long totalBytes);
    }

    /**
     * Connects and follows redirects, also from http to https. Throws an IOException that names the
     * HTTP status when the answer is not 2xx.
     */
    static HttpURLConnection openConnection(String spec, String accept, Map<String, String> headers,
            int connectTimeoutMs, int readTimeoutMs) throws IOException {
        URL url = new URL(spec);
        // Each pass opens a fresh connection. redirects counts from 0, so at most five hops are
        // followed; a sixth 3xx falls through to the status check below and throws.
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // Redirects are followed by hand so that http-to-https hops, which HttpURLConnection
            // does not follow on its own, are taken and counted too.
            connection.setInstanceFollowRedirects(false);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // getResponseCode sends the request, so every request property must be set above this
            // line.
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
                connection.disconnect();
                // The Location is resolved against the current URL, so a relative value such as
                // /a.mp3 keeps the current scheme and host.
                url = new URL(url, location);
                continue;
            }
            // A 3xx with no Location, or one past the redirect limit, also ends up here and
            // throws.
            if (status < 200 || status >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + status + " " + url);
            }
            return connection;
        }
    }

    /** Whether the answer's type, without its parameters, is one of the given types. */
    static boolean isUnacceptableContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
        String type = connection.getContentType();
        if (type == null) {
            // With no Content-Type header, nothing matches.
            return false;
        }
        // For example, "Audio/MPEG; charset=x" becomes "audio/mpeg"; both sides are lowercased, so
        // the match ignores case.
        type = type.split(";")[0].trim().toLowerCase(Locale.US);
        for (String mimeType : mimeTypes) {
            if (type.equals(mimeType.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the answer to a temporary file beside the target and renames it when complete, so a
     * target that exists is always whole. A cancelled download leaves no file. Each download has
     * its own temporary file, so a cancelled one that still reads on cannot write into or delete
     * that of a new download of the same target.
     */
    static void download(HttpURLConnection connection, File target, ProgressListener listener) throws IOException {
        // getContentLength is -1 when the length is unknown, and that is reported as 0.
        long length = connection.getContentLength();
        listener.setTotalBytes(length > 0 ? length : 0);
        int step = listener.getBufferSize();
        File parent = target.getAbsoluteFile().getParentFile();
        // A parent folder that cannot be created stops the download before any temporary file
        // exists.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Gets a unique name of the form target.<random>.part in the same folder as the target, so
        // the final renameTo never moves the file to another filesystem.
        File temp = File.createTempFile(target.getName() + ".", ".part", parent);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long total = 0;
            // A report comes once at least step bytes have arrived since the last one; for
            // example, with a step of 65536 and 8192-byte reads, the first report is at 65536
            // bytes and the next at 131072 or later.
            long nextReport = step;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                if (total >= nextReport) {
                    nextReport = total + step;
                    if (listener.onProgress(total)) {
                        // Cancelled mid-stream: the finally block closes both streams and deletes
                        // the temporary file, so no target appears.
                        return;
                    }
                }
            }
            // Closed before the final report and the rename so that every byte is written; setting
            // it to null keeps finally from closing it a second time.
            out.close();
            out = null;
            // A last report with the full count, which can still cancel before the rename.
            if (listener.onProgress(total)) {
                return;
            }
            // When the rename fails, the caller gets the IOException and finally still removes the
            // temporary file.
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot rename " + temp + " to " + target);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // After a successful rename the temporary file no longer exists, so this only clears
            // up after a failure or a cancel.
            temp.delete();
            // Callers must not use the connection after download returns or throws.
            connection.disconnect();
        }
    }
}
