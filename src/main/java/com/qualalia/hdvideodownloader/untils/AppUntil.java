package com.qualalia.hdvideodownloader.untils;

import com.qualalia.hdvideodownloader.Web;
import com.qualalia.hdvideodownloader.videodatauntil.WebToVideoLink;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks up a file's size from the headers of a HEAD request.
 */
public class AppUntil {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .followRedirects(true)
            .build();

    public interface FileSizeCallback {
        void onResult(String size);

        void onError(Exception e);
    }

    /**
     * Returns at once; the request runs on a new thread, and the callback is called once from
     * that thread, so callers hop to the UI thread themselves.
     */
    public static void getFileSizeFromUrl(String url, FileSizeCallback callback) {
        new Thread(() -> {
            long length;
            try {
                length = contentLength(url);
            } catch (Exception e) {
                // Any exception ends here, not just IOException; an unparseable URL fails inside
                // Request.Builder.url().
                callback.onError(e);
                return;
            }
            // Called outside the try, so an exception thrown by onResult is never turned into an
            // onError call.
            callback.onResult(Web.formatFileSize(length));
        }).start();
    }

    /**
     * The Content-Length of a 2xx answer; anything else is thrown.
     */
    private static long contentLength(String url) throws IOException {
        Request request = new Request.Builder().url(url).head().header("User-Agent", WebToVideoLink.USER_AGENT).build();
        // try-with-resources closes the response, which returns the connection to the shared
        // client.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            String header = response.header("Content-Length");
            long length;
            try {
                length = header != null ? Long.parseLong(header.trim()) : -1;
            } catch (NumberFormatException e) {
                length = -1;
            }
            // A missing, unparseable, zero or negative length all end here, so onResult never gets
            // a size of 0 or less.
            if (length <= 0) {
                throw new IOException("File size not available");
            }
            return length;
        }
    }
}
