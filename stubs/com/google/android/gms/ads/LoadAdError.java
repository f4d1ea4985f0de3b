// Stand-in for the Google Mobile Ads SDK: no ad server here; every load reports that no ad was served.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error every load gets here: there is no ad server, so nothing is ever filled. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: no ad server is available.");
    }

    public String getMessage() {
        return message;
    }
}
