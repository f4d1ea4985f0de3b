package com.qualalia.hdvideodownloader.videodatauntil;

import android.text.Html;
import android.util.Log;

import com.qualalia.hdvideodownloader.untils.VideoDataHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a video link, title and image out of a web page's own HTML. The package-private helpers
 * are shared by the site readers, which only add their site's JSON keys on top.
 */
public class WebToVideoLink {
    private static final String TAG = "WebToVideoLink";
    /** The desktop browser that every page and file request here presents itself as. */
    public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36";
    /**
     * Order is preference: the first key that has a non-empty content is used, even when later
     * keys are present.
     */
    private static final String[] VIDEO_META = {"og:video", "og:video:secure_url", "og:video:url", "twitter:player:stream"};
    private static final Pattern META_TAG = Pattern.compile("<meta\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * A value may be double-quoted, single-quoted or bare, giving groups 2, 3 and 4.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern MEDIA_SRC = Pattern.compile("<(?:video|source)\\b[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * One client is shared by every reader. Redirects are followed so that short links reach the
     * real page, and Page.url records where they ended.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build();

    /**
     * A fetched page: the URL it was finally served from, after redirects, and its HTML.
     */
    static final class Page {
        final String url;
        final String html;

        Page(String url, String html) {
            this.url = url;
            this.html = html;
        }
    }

    /**
     * Never null: a page without a video, or one that cannot be read, gives a null videoUrl.
     */
    public static VideoDataHolder fetchVideoVideoUrl(String url) {
        Page page = fetchPage(url);
        return page == null ? new VideoDataHolder(null, null, null) : read(page.html, page.url);
    }

    /**
     * The page, or null when it cannot be fetched or does not answer 2xx.
     */
    static Page fetchPage(String url) {
        try {
            return loadPage(url);
        } catch (Exception e) {
            Log.e(TAG, "Page not read: " + e.getMessage());
            return null;
        }
    }

    /**
     * Like fetchPage, but a failure is thrown, with "HTTP 404" and the like for a non-2xx answer.
     */
    static Page loadPage(String url) throws IOException {
        Request request = new Request.Builder().url(url)
                .header("User-Agent", USER_AGENT)
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .header("Accept-Language", "en-US,en;q=0.9")
                .build();
        // try-with-resources closes the response, so the body has to be read inside the block.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            // An empty body gives "" rather than null, so the readers can always search the html.
            return new Page(response.request().url().toString(), body != null ? body.string() : "");
        }
    }

    /**
     * The generic reading of a fetched page. Video: the first of the video meta tags, else a
     * video or source tag's src, else a JSON "contentUrl"; a relative link is resolved against
     * pageUrl. Title: og:title, else the title tag. Image: og:image.
     */
    static VideoDataHolder read(String html, String pageUrl) {
        Map<String, String> meta = metaTags(html);
        String video = null;
        for (String key : VIDEO_META) {
            video = meta.get(key);
            if (video != null) break;
        }
        if (video == null) {
            Matcher media = MEDIA_SRC.matcher(html);
            // blob: and data: sources are skipped without ending the search, so a later usable src
            // can still be found.
            while (video == null && media.find()) {
                String src = media.group(1).trim();
                // blob: and data: sources only exist inside the browser that made them.
                if (!src.startsWith("blob:") && !src.startsWith("data:")) video = src;
            }
        }
        if (video == null) {
            video = jsonValue(html, "contentUrl");
        }

        String title = meta.get("og:title");
        if (title == null) {
            Matcher tag = TITLE.matcher(html);
            if (tag.find()) title = tag.group(1);
        }
        String img = meta.get("og:image");
        return new VideoDataHolder(resolve(pageUrl, unescape(video)), cleanTitle(title), resolve(pageUrl, unescape(img)));
    }

    /**
     * The first non-empty "key":"value" string for the keys, tried in order, unescaped. Only the
     * first occurrence of each key is looked at; null when none has a value.
     */
    static String jsonValue(String html, String... keys) {
        for (String key : keys) {
            // Pattern.quote makes the key match literally. Only the first match of each key is
            // scanned, even if later ones have values.
            Matcher start = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"").matcher(html);
            if (!start.find()) continue;
            // Scanned by hand rather than by regex: a long value would overflow the regex stack.
            StringBuilder value = new StringBuilder();
            // A value with no closing quote before the end of the page gives nothing, and the next
            // key is tried.
            for (int i = start.end(); i < html.length(); i++) {
                char c = html.charAt(i);
                if (c == '"') {
                    String found = unescape(value.toString()).trim();
                    // A blank value moves on to the next key, not to a later occurrence of the
                    // same key.
                    if (!found.isEmpty()) return found;
                    break;
                }
                value.append(c);
                // An escaped character is copied along with its backslash, so \" does not end the
                // value; unescape removes both later.
                if (c == '\\' && i + 1 < html.length()) {
                    value.append(html.charAt(++i));
                }
            }
        }
        return null;
    }

    /**
     * Undoes JSON escapes (slash, quote, backslash, n, t and four-hex-digit u escapes) and the
     * HTML-escaped {@code &amp;} found in links.
     */
    static String unescape(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 >= text.length()) {
                out.append(c);
                continue;
            }
            char next = text.charAt(i + 1);
            if (next == 'u' && i + 6 <= text.length() && text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (next == 'n') {
                out.append('\n');
                i++;
            } else if (next == 't') {
                out.append('\t');
                i++;
            } else if (next == '/' || next == '"' || next == '\\' || next == '\'') {
                out.append(next);
                i++;
            } else {
                // An unknown escape such as \r keeps its backslash, and the next character is then
                // copied on the following pass.
                out.append(c);
            }
        }
        return out.toString().replace("&amp;", "&");
    }

    /**
     * Meta tags by their property or name, lower case; the first non-empty content wins.
     */
    private static Map<String, String> metaTags(String html) {
        Map<String, String> metas = new HashMap<>();
        Matcher tag = META_TAG.matcher(html);
        while (tag.find()) {
            Map<String, String> attributes = new HashMap<>();
            Matcher attribute = ATTRIBUTE.matcher(tag.group());
            while (attribute.find()) {
                String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                // Names are lower-cased, and a repeated attribute in one tag overwrites the
                // earlier one.
                attributes.put(attribute.group(1).toLowerCase(Locale.US), value);
            }
            // property takes precedence over name whenever a tag has both.
            String key = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
            String content = attributes.get("content");
            if (key != null && content != null && !content.trim().isEmpty()) {
                key = key.trim().toLowerCase(Locale.US);
                // For duplicate keys the first tag with a non-blank content wins, and later tags
                // are ignored.
                if (!metas.containsKey(key)) metas.put(key, content.trim());
            }
        }
        return metas;
    }

    /**
     * Absolute http(s) links come back unchanged; anything else is resolved against the page.
     */
    private static String resolve(String pageUrl, String link) {
        if (link == null || link.trim().isEmpty()) return null;
        String trimmed = link.trim();
        String lower = trimmed.toLowerCase(Locale.US);
        // Only http and https count as absolute; a protocol-relative "//cdn/x.mp4" takes the
        // page's scheme.
        if (lower.startsWith("http://") || lower.startsWith("https://")) return trimmed;
        HttpUrl base = pageUrl == null ? null : HttpUrl.parse(pageUrl);
        HttpUrl resolved = base == null ? null : base.resolve(trimmed);
        // When the page URL cannot be parsed or the link cannot be resolved against it, the
        // trimmed link is returned as is.
        return resolved != null ? resolved.toString() : trimmed;
    }

    /**
     * HTML entities decoded and whitespace trimmed; blank reads as null.
     */
    private static String cleanTitle(String title) {
        if (title == null) return null;
        // Tags are stripped along with entities: "<b>Tom &amp; Jerry</b>" becomes "Tom & Jerry".
        String text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        return text.isEmpty() ? null : text;
    }
}
