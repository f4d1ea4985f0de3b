package com.qualalia.hdvideodownloader.videodatauntil;

import com.qualalia.hdvideodownloader.untils.VideoDataHolder;

/**
 * Facebook pages name their playable files in embedded JSON; HD is preferred over SD.
 */
public class Facebook {
    /**
     * Tried in order and the first non-empty value wins, so every HD key comes before any SD key.
     */
    private static final String[] VIDEO_KEYS = {"browser_native_hd_url", "playable_url_quality_hd", "hd_src", "browser_native_sd_url", "playable_url", "sd_src"};

    /**
     * Never null: the title and image come from the generic reading, and so does the video when
     * no Facebook key has one.
     */
    public static VideoDataHolder fetchFacebookVideoUrl(String url) {
        WebToVideoLink.Page page = WebToVideoLink.fetchPage(url);
        if (page == null) return new VideoDataHolder(null, null, null);
        VideoDataHolder generic = WebToVideoLink.read(page.html, page.url);
        // A value from these keys beats the og:video meta tag that the generic reading would pick.
        String video = WebToVideoLink.jsonValue(page.html, VIDEO_KEYS);
        return new VideoDataHolder(video != null ? video : generic.videoUrl, generic.videoTitle, generic.img);
    }
}
