// Replacement for the AdvancedWebView library (not served by any registry here): only the members this app calls.
// The host keeps its own WebViewClient and WebChromeClient; this view only forwards downloads to the Listener.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    private static final String TAG = "AdvancedWebView";

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener listener;
    private boolean destroyed;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the listener and forwards the WebView's download requests to it. The activity is
     * accepted to match the callers; nothing here needs it.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
        if (listener == null) {
            setDownloadListener(null);
            return;
        }
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Listener current = AdvancedWebView.this.listener;
                if (current == null) {
                    return;
                }
                String suggestedFilename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                current.onDownloadRequested(url, suggestedFilename, mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * Takes the view out of its parent and releases it. Safe to call more than once; a step
     * that fails is logged and the remaining steps still run.
     */
    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        listener = null;

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            try {
                ((ViewGroup) parent).removeView(this);
            } catch (Exception e) {
                Log.w(TAG, "removeView failed", e);
            }
        }
        try {
            stopLoading();
        } catch (Exception e) {
            Log.w(TAG, "stopLoading failed", e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            Log.w(TAG, "removeAllViews failed", e);
        }
        try {
            destroy();
        } catch (Exception e) {
            Log.w(TAG, "destroy failed", e);
        }
    }
}
