package selection;

import search.Item;

/**
 * Told which option to open once the user has watched a rewarded ad for it.
 */
public interface RewardListener {
    void onRewardSelected(Item option);
}
