// The app's interstitial and rewarded ad helper: loads one ad of each kind ahead of time and shows
// it when asked. Showing never blocks; callers carry on right after showAd()/showRewardedAd().
package com.qualalia.hdvideodownloader;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class Admob {

    private static final String TAG = "Admob";

    // Google's public sample ad units.
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private final Activity activity;

    private InterstitialAd interstitialAd;

    private RewardedAd rewardedAd;

    public Admob(Activity activity) {
        this.activity = activity;
    }

    /** Starts loading an interstitial unless one is already loaded. */
    public void loadAd() {
        // Only a loaded ad skips this. A failed load leaves the field null, so the next showAd()
        // or loadAd() tries again.
        if (interstitialAd != null) {
            return;
        }
        // The callback stores the ad whenever it arrives. Until then showAd() finds nothing and
        // shows nothing.
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Interstitial ad failed to load: " + loadAdError.getMessage());
            }
        });
    }

    /** Shows the loaded interstitial, if any, and loads the next one. */
    public void showAd() {
        if (interstitialAd == null) {
            Log.d(TAG, "Interstitial ad not ready");
            // Nothing is shown this time and the caller is not told; only a load is started.
            loadAd();
            return;
        }
        // Clearing the field before show() means an ad is never shown twice, and loadAd() below is
        // not stopped by its null check.
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.show(activity);
        loadAd();
    }

    /** Starts loading a rewarded ad unless one is already loaded. */
    public void loadRewardedAd() {
        if (rewardedAd != null) {
            return;
        }
        RewardedAd.load(activity, REWARDED_AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Rewarded ad failed to load: " + loadAdError.getMessage());
            }
        });
    }

    /** Shows the loaded rewarded ad, if any, and loads the next one. The reward is only logged. */
    public void showRewardedAd() {
        if (rewardedAd == null) {
            Log.d(TAG, "Rewarded ad not ready");
            // No load is started here, so a rewarded ad comes only from loadRewardedAd() or the
            // reload after a show.
            return;
        }
        RewardedAd ad = rewardedAd;
        // Cleared before show() for the same reason as in showAd().
        rewardedAd = null;
        ad.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.d(TAG, "User earned reward: " + rewardItem.getAmount() + " " + rewardItem.getType());
            }
        });
        loadRewardedAd();
    }
}
