/*
 * Runs the link helpers against responses from the test server. DirectVideoLinkCheck decides
 * whether a link is a video, and TitleUtils reads a page title. The Facebook, WebToVideoLink and
 * Twitter readers pull a video address out of a page, and VideoUtils formats a size. Each test
 * registers responses first, then calls a helper and compares its result.
 */
package com.qualalia.hdvideodownloader.untils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qualalia.hdvideodownloader.AppTestSupport;
import com.qualalia.hdvideodownloader.videodatauntil.Facebook;
import com.qualalia.hdvideodownloader.videodatauntil.Twitter;
import com.qualalia.hdvideodownloader.videodatauntil.WebToVideoLink;

import org.junit.Test;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The rules the link jobs rest on: the direct-video check, page titles and the page readers. */
public class LinkRulesTest extends AppTestSupport {

    /**
     * A video content type passes and reports the final URL with its last path segment as the
     * name. A redirect is followed to the video, while HTML and a 404 produce error messages.
     */
    @Test
    public void directVideoLinkCheck() {
        serve("/v.mp4", "video/mp4", new byte[10]);
        serveHtml("/page", "<html></html>");
        redirect("/short", url("/v.mp4"));
        fail("/gone", 404);

        assertEquals("ok " + url("/v.mp4") + " v.mp4", checkLink(url("/v.mp4")));
        assertEquals("error Not a video link (text/html)", checkLink(url("/page")));
        assertEquals("ok " + url("/v.mp4") + " v.mp4", checkLink(url("/short")));
        assertEquals("error HTTP 404", checkLink(url("/gone")));

        // A server that refuses HEAD is asked again with GET.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "HEAD".equals(request.getMethod()) ? new MockResponse().setResponseCode(405)
                        : new MockResponse().setHeader("Content-Type", "video/webm").setBody(new Buffer().write(new byte[10]));
            }
        });
        // HEAD gets 405 and only GET gets a video body, so an ok result shows the GET retry. With
        // no dot in the path, the whole segment "clip" is the name.
        assertEquals("ok " + url("/clip") + " clip", checkLink(url("/clip")));
    }

    /**
     * og:title wins even when the title tag comes first, and entities such as &amp; are decoded.
     * No title, or a failed fetch, yields "Unknown Title".
     */
    @Test
    public void titleUtils_ogTitleThenTitleTagElseUnknown() {
        serveHtml("/og", "<title>Tag</title><meta property=\"og:title\" content=\"Og title\">");
        serveHtml("/tag", "<title>Tom &amp; Jerry</title>");
        serveHtml("/none", "<html><body>nothing</body></html>");
        fail("/gone", 404);

        assertEquals("Og title", TitleUtils.getPageTitle(url("/og")));
        assertEquals("Tom & Jerry", TitleUtils.getPageTitle(url("/tag")));
        assertEquals("Unknown Title", TitleUtils.getPageTitle(url("/none")));
        assertEquals("Unknown Title", TitleUtils.getPageTitle(url("/gone")));
    }

    /**
     * For Facebook, an escaped hd_src value is preferred over og:video, which is preferred over a
     * source tag. JSON escapes, slashes and HTML entities are undone in the returned address.
     */
    @Test
    public void readers_keyThenMetaThenSource_noVideo_unreachable() {
        String source = "<video><source src=\"/s.mp4\"></video>";
        String meta = "<meta property=\"og:video\" content=\"http://127.0.0.1/m.mp4?a=1&amp;b=2\">";
        serveHtml("/all", "{\"hd_src\":\"http:\\/\\/127.0.0.1\\/k.mp4?a=1\\u0026b=2\"}" + meta + source);
        serveHtml("/meta", meta + source);
        serveHtml("/source", source);

        assertEquals("http://127.0.0.1/k.mp4?a=1&b=2", Facebook.fetchFacebookVideoUrl(url("/all")).videoUrl);
        assertEquals("http://127.0.0.1/m.mp4?a=1&b=2", Facebook.fetchFacebookVideoUrl(url("/meta")).videoUrl);
        // The relative "/s.mp4" comes back resolved against the page's server.
        assertEquals(url("/s.mp4"), WebToVideoLink.fetchVideoVideoUrl(url("/source")).videoUrl);

        // Twitter: the highest-bitrate mp4 variant named in the page.
        serveHtml("/tw", "[{\"bitrate\":632000,\"url\":\"https:\\/\\/video.twimg.com\\/v\\/320x180\\/a.mp4\"},"
                + "{\"bitrate\":2176000,\"url\":\"https:\\/\\/video.twimg.com\\/v\\/1280x720\\/b.mp4?tag=12\"}]");
        // The 2176000 bitrate beats 632000, so the 1280x720 variant is returned with its query
        // kept.
        assertEquals("https://video.twimg.com/v/1280x720/b.mp4?tag=12", Twitter.fetchTwitterVideoUrl(url("/tw")));

        serveHtml("/plain", "<title>Plain</title>");
        fail("/gone", 404);

        VideoDataHolder plain = WebToVideoLink.fetchVideoVideoUrl(url("/plain"));
        assertNull(plain.videoUrl);
        assertEquals("Plain", plain.videoTitle);
        // The fetch fails here, yet the reader still returns a holder, only without a video URL.
        VideoDataHolder gone = Facebook.fetchFacebookVideoUrl("http://127.0.0.1:1/unreachable");
        assertNotNull(gone);
        assertNull(gone.videoUrl);
        // Unlike the other readers, Twitter returns null itself when the page cannot be read.
        assertNull(Twitter.fetchTwitterVideoUrl(url("/gone")));
    }

    @Test
    public void videoUtils_nonNumericLengthReadsUnknown() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "video/mp4").setHeader("Content-Length", "abc");
            }
        });
        // A Content-Length that is not a number gives "Unknown" rather than an exception.
        assertEquals("Unknown", VideoUtils.getFormattedFileSize(url("/v.mp4")));
    }

    /** The callback's answer as "ok URL NAME" or "error MESSAGE". */
    private static String checkLink(String link) {
        // The array slot lets the callbacks hand back their text. It is read as soon as
        // checkVideoLink returns, so the callback must have run by then, or null comes back.
        String[] answer = new String[1];
        DirectVideoLinkCheck.checkVideoLink(link, new DirectVideoLinkCheck.VideoCheckCallback() {
            @Override
            public void onSuccess(String directVideoUrl, String message) {
                answer[0] = "ok " + directVideoUrl + " " + message;
            }

            @Override
            public void onError(String errorMessage) {
                answer[0] = "error " + errorMessage;
            }
        });
        return answer[0];
    }
}
