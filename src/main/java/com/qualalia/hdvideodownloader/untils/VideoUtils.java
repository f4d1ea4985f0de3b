/*
 * Gathers display details for a remote video URL: a readable size from a HEAD request, plus
 * quality and duration. getVideoDetails fetches the size first. It then sends ".m3u8" URLs to
 * parseM3U8Details, which downloads and scans the playlist text, and all other URLs to
 * MediaMetadataRetriever. Both HTTP calls share one static OkHttpClient. hasAudio opens the URL
 * separately to look for an audio track. Failures are logged and become "Unknown" or "HLS Stream"
 * placeholders instead of exceptions.
 */
package com.qualalia.hdvideodownloader.untils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoUtils {
    private static final String TAG = "VideoUtils";

    /**
     * Each call through this client uses execute(), which blocks the calling thread for up to
     * these 30-second timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .build();

    /**
     * A HEAD request fetches headers only; a failed call, a non-success status, or a missing or
     * non-numeric Content-Length all leave size at 0 and return "Unknown".
     */
    public static String getFormattedFileSize(String url) {
        long size = 0;
        Request request = new Request.Builder().url(url).head().build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String lengthHeader = response.header("Content-Length");
                size = lengthHeader != null ? Long.parseLong(lengthHeader) : 0;
            }
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "Error fetching size: " + e.getMessage());
        }

        if (size <= 0) return "Unknown";
        // Thresholds step by 1024, e.g. 1,572,864 bytes gives "1.50 MB"; String.format uses the
        // default locale, so the decimal mark may be a comma.
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format("%.2f KB", size / 1024.0);
        if (size < 1024 * 1024 * 1024) return String.format("%.2f MB", size / (1024.0 * 1024));
        // Needs the long literal because 1024^4 overflows int, while 1024^3 (1,073,741,824) above
        // still fits.
        if (size < 1024L * 1024 * 1024 * 1024)
            return String.format("%.2f GB", size / (1024.0 * 1024 * 1024));
        return String.format("%.2f TB", size / (1024.0 * 1024 * 1024 * 1024));
    }

    public static VideoDetailHolder getVideoDetails(String url) {
        String fileSize = getFormattedFileSize(url);
        // Any URL containing ".m3u8" anywhere, in any case and including the query string, is
        // handled as an HLS playlist.
        if (url.toLowerCase().contains(".m3u8")) {
            return parseM3U8Details(url, fileSize);
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // A missing key makes parse throw; the catch then keeps the size but reports "Unknown"
            // quality and duration.
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);
            long duration = Long.parseLong(durationStr);

            // Labels use the height only, e.g. 1920 x 1080 gives "1080p (HD) • 1920x1080"; heights
            // of 720 and above count as HD.
            String resolution = h + "p";
            String dimension = w + "x" + h;
            String quality = h >= 720 ? "HD" : "SD";

            String qualityInfo = String.format("%s (%s) • %s", resolution, quality, dimension);
            // Duration is in milliseconds, e.g. 3,725,000 ms gives "01:02:05", and under one hour
            // the hour field is dropped.
            long seconds = (duration / 1000) % 60;
            long minutes = (duration / (1000 * 60)) % 60;
            long hours = (duration / (1000 * 60 * 60));
            String durationFormatted = hours > 0 ?
                    String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                    String.format("%02d:%02d", minutes, seconds);

            // Released here on success; with no finally block, the catch releases the retriever on
            // its own.
            retriever.release();
            return new VideoDetailHolder(fileSize, qualityInfo, durationFormatted);

        } catch (Exception e) {
            Log.e(TAG, "Error getting video details: " + e.getMessage());
            try {
                retriever.release();
            } catch (Exception unused) {
            }
            return new VideoDetailHolder(fileSize, "Unknown", "Unknown");
        }
    }

    /**
     * Reads the playlist line by line, summing #EXTINF segment lengths and collecting resolutions
     * from variant tags or segment names. A playlist with no #EXTINF lines keeps a total of 0,
     * shown as "00:00".
     */
    private static VideoDetailHolder parseM3U8Details(String url, String fileSize) {
        Request request = new Request.Builder().url(url).build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return new VideoDetailHolder(fileSize, "HLS Stream", "00:00");
            }

            String content = response.body().string();
            BufferedReader reader = new BufferedReader(new StringReader(content));
            String line;
            List<String> resolutions = new ArrayList<>();
            double totalDuration = 0;

            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (line.startsWith("#EXTINF:")) {
                    try {
                        // The number sits between the 8-character "#EXTINF:" prefix and the first
                        // comma, e.g. "#EXTINF:9.009," adds 9.009; without a comma, substring
                        // throws and the line is skipped.
                        double segmentDuration = Double.parseDouble(line.substring(8, line.indexOf(",")));
                        totalDuration += segmentDuration;
                    } catch (Exception e) {
                        // ignore segment if parse fails
                    }
                }

                if (line.startsWith("#EXT-X-STREAM-INF:") && line.contains("RESOLUTION=")) {
                    try {
                        // Takes the text after RESOLUTION= up to the next comma, e.g.
                        // "RESOLUTION=1280x720,CODECS=..." yields "720p".
                        String resInfo = line.split("RESOLUTION=")[1].split(",")[0];
                        String[] parts = resInfo.split("x");
                        int height = Integer.parseInt(parts[1].trim());
                        resolutions.add(height + "p");
                    } catch (Exception e) {
                        // skip
                    }
                }

                // Fallback used only while no resolution is known: a 3- or 4-digit number before
                // "p" in a .ts name, e.g. "seg_480p_01.ts" gives "480p".
                if (line.endsWith(".ts") && resolutions.isEmpty()) {
                    try {
                        Pattern pattern = Pattern.compile("(\\d{3,4})p");
                        Matcher matcher = pattern.matcher(line);
                        if (matcher.find()) {
                            resolutions.add(matcher.group(1) + "p");
                        }
                    } catch (Exception e) {
                        // skip
                    }
                }
            }

            String resDisplay;
            if (!resolutions.isEmpty()) {
                // Drops duplicates but keeps first-seen order, e.g. "HD • 360p, 720p".
                Set<String> uniqueResolutions = new LinkedHashSet<>(resolutions);
                String resList = TextUtils.join(", ", uniqueResolutions);

                // HD if any listed resolution is at least 720p
                boolean hasHD = false;
                for (String res : uniqueResolutions) {
                    try {
                        int resValue = Integer.parseInt(res.replace("p", "").trim());
                        if (resValue >= 720) {
                            hasHD = true;
                            break;
                        }
                    } catch (Exception e) {
                        // skip
                    }
                }

                String quality = hasHD ? "HD" : "SD";
                resDisplay = quality + " • " + resList;
            } else {
                resDisplay = "HLS Stream";
            }

            // Fractions are cut only after summing, e.g. 3725.9 seconds becomes 3725 and prints
            // "01:02:05".
            long durationSec = (long) totalDuration;
            long hours = durationSec / 3600;
            String durationFormatted = hours > 0 ?
                    String.format("%02d:%02d:%02d",
                            hours,
                            (durationSec / 60) % 60,
                            durationSec % 60) :
                    String.format("%02d:%02d",
                            (durationSec / 60) % 60,
                            durationSec % 60);

            return new VideoDetailHolder(fileSize, resDisplay, durationFormatted);

        } catch (IOException e) {
            Log.e(TAG, "M3U8 parse error: " + e.getMessage());
        }

        // Reached only when the request or the reading throws an IOException.
        return new VideoDetailHolder(fileSize, "HLS Stream", "00:00");
    }

    /**
     * Any exception gives false, and the finally block releases the retriever on every path.
     */
    public static boolean hasAudio(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            // Check both metadata and mime type for audio indication
            return (hasAudio != null && hasAudio.equalsIgnoreCase("yes")) ||
                    (mimeType != null && mimeType.toLowerCase().contains("audio"));
        } catch (Exception e) {
            Log.e(TAG, "Error checking audio track: " + e.getMessage());
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
