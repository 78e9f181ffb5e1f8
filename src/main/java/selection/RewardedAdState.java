package selection;

import base.BaseItem;

import search.Item;

/**
 * Item handed to the rewarded-ad screen: the option the ad unlocks and the listener that opens it.
 */
public class RewardedAdState extends BaseItem {
    private final RewardListener adCallback;
    private final Item selectedOption;

    public RewardedAdState(RewardListener adCallback, Item selectedOption) {
        super(selectedOption.getId(), selectedOption.getLabel());
        this.adCallback = adCallback;
        this.selectedOption = selectedOption;
    }

    public RewardListener getAdCallback() {
        return adCallback;
    }

    public Item getSelectedOption() {
        return selectedOption;
    }
}
