package com.android.server.firmwareupdate.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads {@code size} bytes at {@code offset} of the file at a URL into a local file: an HTTP
 * range request, or a skip for other URLs (such as file://).
 */
public final class FileDownloader {

    private final String url;
    private final long offset;
    private final long size;
    private final File destination;

    public FileDownloader(String url, long offset, long size, File destination) {
        this.url = url;
        this.offset = offset;
        this.size = size;
        this.destination = destination;
    }

    /** Downloads the range; fails if the server or file does not hold all of it. */
    public void download() throws IOException {
        URLConnection connection = new URL(url).openConnection();
        long skip = offset;
        if (connection instanceof HttpURLConnection) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + size - 1));
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                skip = 0;
            } else if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download of " + url + " failed: HTTP " + code);
            }
        }
        File dir = destination.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    throw new IOException("Download of " + url + " ended before offset " + offset);
                }
                skip -= skipped;
            }
            byte[] buffer = new byte[64 * 1024];
            long left = size;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    throw new IOException("Download of " + url + " ended " + left + " bytes short");
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }
}
