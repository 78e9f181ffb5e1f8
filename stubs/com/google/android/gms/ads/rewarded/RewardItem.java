// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.rewarded): the reward of a
// watched ad; the stand-in never grants one.
package com.google.android.gms.ads.rewarded;

/**
 * Has no getAmount or getType, unlike the real interface.
 */
public interface RewardItem {
}
