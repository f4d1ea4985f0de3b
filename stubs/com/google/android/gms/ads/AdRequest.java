// Stand-in for the Google Mobile Ads SDK: no ad server here; every load reports that no ad was served.
package com.google.android.gms.ads;

public class AdRequest {

    /** The request went through but there was no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
