package com.qualalia.hdvideodownloader.videodatauntil;

import android.os.Handler;
import android.os.Looper;

/**
 * Terabox share pages name the file's direct link under "dlink". The page is read on a thread of
 * its own and the answer is posted back to the main thread.
 */
public class Terabox {
    public interface VideoUrlCallback {
        void onSuccess(String videoUrl);

        void onError(Exception e);
    }

    /**
     * Calls back once, on the main thread: the "dlink" value, else the generic reading's video.
     */
    public static void fetchTeraboxVideoUrl(String url, VideoUrlCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // Each call starts a thread of its own, and nothing here stops it once it has started.
        new Thread(() -> {
            String video;
            try {
                // loadPage rather than fetchPage, so that a failed request or a non-2xx answer
                // reaches onError with its message.
                WebToVideoLink.Page page = WebToVideoLink.loadPage(url);
                video = WebToVideoLink.jsonValue(page.html, "dlink");
                if (video == null) video = WebToVideoLink.read(page.html, page.url).videoUrl;
            } catch (Exception e) {
                main.post(() -> callback.onError(e));
                return;
            }
            if (video == null) {
                main.post(() -> callback.onError(new Exception("No video link found")));
            } else {
                // The lambda needs an effectively final copy, because video is assigned in more
                // than one place.
                String found = video;
                main.post(() -> callback.onSuccess(found));
            }
        }).start();
    }
}
