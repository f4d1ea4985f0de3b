// Stand-in for the Google Mobile Ads SDK: no ad server here; every load reports that no ad was served.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
