package navigation;

import base.BaseItem;

/**
 * A request to open the screen of a type with the item it shows.
 */
public class NavigationAction {
    private final AdType type;
    private final BaseItem item;

    /**
     * Both fields are fixed once set. Neither is checked for null, and a null item opens the
     * screen without one.
     */
    public NavigationAction(AdType type, BaseItem item) {
        this.type = type;
        this.item = item;
    }

    public static NavigationAction create(AdType type, BaseItem item) {
        return new NavigationAction(type, item);
    }

    public AdType getType() {
        return type;
    }

    public BaseItem getItem() {
        return item;
    }
}
