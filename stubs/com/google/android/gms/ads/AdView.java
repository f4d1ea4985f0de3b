// Stand-in for the Google Mobile Ads SDK: no ad server here; every load reports that no ad was served.
// A banner slot usable from layout XML; it never receives an ad, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Accepts the request; no ad is served, so the slot keeps no content. */
    public void loadAd(AdRequest adRequest) {
    }
}
