package com.qualalia.hdvideodownloader.videodatauntil;

import com.qualalia.hdvideodownloader.untils.VideoDataHolder;

/**
 * Instagram pages name the post's file under "video_url" in embedded JSON.
 */
public class Instagram {
    /**
     * Never null: the title and image come from the generic reading, and so does the video when
     * "video_url" is missing.
     */
    public static VideoDataHolder fetchInstagramVideoUrl(String url) {
        WebToVideoLink.Page page = WebToVideoLink.fetchPage(url);
        // A page that cannot be fetched gives all three fields null and no exception.
        if (page == null) return new VideoDataHolder(null, null, null);
        VideoDataHolder generic = WebToVideoLink.read(page.html, page.url);
        // When it is present, "video_url" beats og:video and any video tag on the page.
        String video = WebToVideoLink.jsonValue(page.html, "video_url");
        return new VideoDataHolder(video != null ? video : generic.videoUrl, generic.videoTitle, generic.img);
    }
}
