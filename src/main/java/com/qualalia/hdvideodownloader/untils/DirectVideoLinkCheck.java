package com.qualalia.hdvideodownloader.untils;

import com.qualalia.hdvideodownloader.videodatauntil.WebToVideoLink;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells whether a link answers with a video file or stream. It runs on the calling thread and
 * calls the callback there exactly once, so callers start it on a thread of their own.
 */
public class DirectVideoLinkCheck {
    private static final List<String> PLAYLIST_TYPES = Arrays.asList("application/vnd.apple.mpegurl", "application/x-mpegurl", "audio/mpegurl", "application/dash+xml");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "mov", "webm", "avi", "flv", "wmv", "3gp", "m4v", "mpeg", "mpg", "ts", "m3u8", "mpd");
    /**
     * Captures the name after filename= or filename*=, dropping an optional UTF-8'' prefix and
     * opening quote, and stops at a quote or semicolon. E.g. filename*=UTF-8''my%20clip.mp4
     * captures my%20clip.mp4, which videoName() decodes to "my clip.mp4".
     */
    private static final Pattern FILENAME = Pattern.compile("filename\\*?\\s*=\\s*(?:UTF-8'')?\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build();

    public interface VideoCheckCallback {
        void onSuccess(String directVideoUrl, String message);

        void onError(String errorMessage);
    }

    /**
     * On success gives the final URL after redirects and a name for the video, taken from
     * Content-Disposition or else the last path segment.
     */
    public static void checkVideoLink(String url, VideoCheckCallback callback) {
        // Null, blank and non-http(s) strings all fail here, because HttpUrl.parse returns null
        // for them.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url.trim());
        if (httpUrl == null) {
            callback.onError("Invalid URL");
            return;
        }

        // The verdict is settled first and the callback called after, so an exception thrown by
        // the callback itself can never lead to a second call.
        String error;
        String finalUrl = null;
        String name = null;
        try (Response response = request(httpUrl)) {
            String type = contentType(response);
            // The URL of the request that produced this response. After redirects it is the
            // address that answered, not the one passed in.
            HttpUrl answered = response.request().url();
            if (!response.isSuccessful()) {
                error = "HTTP " + response.code();
            } else if (!isVideo(type, answered)) {
                // type is never null; an empty string means the header was missing.
                error = "Not a video link (" + (type.isEmpty() ? "unknown type" : type) + ")";
            } else {
                error = null;
                finalUrl = answered.toString();
                name = videoName(response.header("Content-Disposition"), answered);
            }
        } catch (Exception e) {
            // Network errors and timeouts end here. The message falls back to the exception's
            // class name.
            error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        }

        if (error == null) {
            callback.onSuccess(finalUrl, name);
        } else {
            callback.onError(error);
        }
    }

    /**
     * HEAD first; a server that refuses it gets a GET whose body is never read.
     */
    private static Response request(HttpUrl url) throws IOException {
        // The returned response is closed by the caller's try-with-resources, whichever of the two
        // it is.
        Response head = client.newCall(builder(url).head().build()).execute();
        if (head.isSuccessful()) {
            return head;
        }
        head.close();
        // A failing GET is returned too; its status is checked by the caller.
        return client.newCall(builder(url).get().build()).execute();
    }

    private static Request.Builder builder(HttpUrl url) {
        return new Request.Builder().url(url).header("User-Agent", WebToVideoLink.USER_AGENT).header("Accept", "*/*");
    }

    /**
     * The media type without parameters, lower case; empty when the header is missing.
     */
    private static String contentType(Response response) {
        String type = response.header("Content-Type");
        if (type == null) return "";
        int semicolon = type.indexOf(';');
        return (semicolon >= 0 ? type.substring(0, semicolon) : type).trim().toLowerCase(Locale.US);
    }

    private static boolean isVideo(String type, HttpUrl url) {
        // A declared video or playlist type wins, and any HTML type loses. Other types, such as
        // application/octet-stream, fall back to the file extension.
        if (type.startsWith("video/") || PLAYLIST_TYPES.contains(type)) return true;
        if (type.contains("html")) return false;
        String last = lastSegment(url).toLowerCase(Locale.US);
        int dot = last.lastIndexOf('.');
        // E.g. /media/Clip.MP4 gives "mp4" and passes; a last segment with no dot fails.
        return dot >= 0 && VIDEO_EXTENSIONS.contains(last.substring(dot + 1));
    }

    /**
     * The file name from Content-Disposition (filename*= or filename=), else the last path
     * segment, else the host.
     */
    private static String videoName(String disposition, HttpUrl url) {
        Matcher file = disposition == null ? null : FILENAME.matcher(disposition);
        if (file != null && file.find()) {
            try {
                // filename*= values are percent-encoded. URLDecoder also turns '+' into a space.
                return URLDecoder.decode(file.group(1).trim(), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A malformed escape, such as a lone '%', keeps the raw text.
                return file.group(1).trim();
            }
        }
        String last = lastSegment(url);
        return last.isEmpty() ? url.host() : last;
    }

    /**
     * pathSegments() are already percent-decoded.
     */
    private static String lastSegment(HttpUrl url) {
        List<String> segments = url.pathSegments();
        // Empty segments are skipped, so /videos/ still gives "videos".
        for (int i = segments.size() - 1; i >= 0; i--) {
            if (!segments.get(i).isEmpty()) return segments.get(i);
        }
        return "";
    }
}
