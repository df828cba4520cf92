// Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded ad grants. The app never reads
// it, so it has no members.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {}
