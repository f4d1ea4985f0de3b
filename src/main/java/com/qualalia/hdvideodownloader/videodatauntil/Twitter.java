package com.qualalia.hdvideodownloader.videodatauntil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Twitter / X pages list a video's mp4 variants on video.twimg.com, each in a JSON object with
 * its bitrate.
 */
public class Twitter {
    // Matches the link plain or JSON-escaped (https:\/\/video.twimg.com\/...).
    private static final Pattern TWIMG = Pattern.compile("https?:(?:\\\\?/){2}video\\.twimg\\.com[^\"'\\s<>]*", Pattern.CASE_INSENSITIVE);
    private static final Pattern BITRATE = Pattern.compile("\"bitrate\"\\s*:\\s*(\\d+)");

    /**
     * The highest-bitrate mp4 (the first one when no bitrate is given), else the generic
     * reading's video; null when there is none or the page cannot be read.
     */
    public static String fetchTwitterVideoUrl(String url) {
        WebToVideoLink.Page page = WebToVideoLink.fetchPage(url);
        if (page == null) return null;
        String best = null;
        long bestBitrate = -1;
        Matcher link = TWIMG.matcher(page.html);
        while (link.find()) {
            String mp4 = WebToVideoLink.unescape(link.group());
            // The query and fragment are dropped before the extension check, so ".../a.mp4?tag=12"
            // passes.
            String path = mp4.split("[?#]", 2)[0].toLowerCase(Locale.US);
            if (!path.endsWith(".mp4")) continue;
            long bitrate = bitrate(page.html, link.start(), link.end());
            // Strict > keeps the earliest link on a tie, and a link without a bitrate (-1) loses
            // to any link that has one.
            if (best == null || bitrate > bestBitrate) {
                best = mp4;
                bestBitrate = bitrate;
            }
        }
        return best != null ? best : WebToVideoLink.read(page.html, page.url).videoUrl;
    }

    /**
     * The bitrate in the innermost {...} around the link, or -1 when the link is not inside one
     * or it gives none.
     */
    private static long bitrate(String html, int start, int end) {
        // The brace search is flat text with no nesting, so only a link in an object with no inner
        // objects gets a bitrate.
        int open = html.lastIndexOf('{', start);
        int close = html.indexOf('}', end);
        // A '}' between the nearest '{' and the link means that object closed before the link
        // began.
        if (open < 0 || close < 0 || html.lastIndexOf('}', start) > open) return -1;
        int nextOpen = html.indexOf('{', end);
        // A '{' before the closing brace means that brace belongs to a nested object, so no
        // bitrate is taken.
        if (nextOpen >= 0 && nextOpen < close) return -1;
        Matcher rate = BITRATE.matcher(html.substring(open, close + 1));
        if (!rate.find()) return -1;
        try {
            return Long.parseLong(rate.group(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
