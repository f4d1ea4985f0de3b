package com.qualalia.hdvideodownloader.untils;

import com.qualalia.hdvideodownloader.videodatauntil.WebToVideoLink;

/**
 * A page's title, read the way WebToVideoLink reads it: og:title, else the title tag, with HTML
 * entities decoded. Blocks while the page loads, so it is called off the main thread.
 */
public class TitleUtils {
    /**
     * "Unknown Title" when the page has none, does not answer 2xx or cannot be read.
     */
    public static String getPageTitle(String url) {
        String title = WebToVideoLink.fetchVideoVideoUrl(url).videoTitle;
        return title != null ? title : "Unknown Title";
    }
}
