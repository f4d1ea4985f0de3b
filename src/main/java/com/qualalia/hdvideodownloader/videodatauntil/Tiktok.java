package com.qualalia.hdvideodownloader.videodatauntil;

import com.qualalia.hdvideodownloader.untils.VideoDataHolder;

/**
 * TikTok pages carry the video's data as embedded JSON: "playAddr" or "downloadAddr" for the
 * file, "desc" for the caption and "cover" for the still.
 */
public class Tiktok {
    /**
     * Never null: each of video, title and image falls back to the generic reading on its own.
     */
    public static VideoDataHolder fetchTiktokVideoUrl(String url) {
        WebToVideoLink.Page page = WebToVideoLink.fetchPage(url);
        if (page == null) return new VideoDataHolder(null, null, null);
        VideoDataHolder generic = WebToVideoLink.read(page.html, page.url);
        // playAddr is preferred, and downloadAddr is used only when playAddr is missing or blank.
        String video = WebToVideoLink.jsonValue(page.html, "playAddr", "downloadAddr");
        // A blank caption counts as missing, so the page's og:title or title tag is used instead.
        String title = WebToVideoLink.jsonValue(page.html, "desc");
        String img = WebToVideoLink.jsonValue(page.html, "cover");
        return new VideoDataHolder(video != null ? video : generic.videoUrl, title != null ? title : generic.videoTitle, img != null ? img : generic.img);
    }
}
