package navigation;

import base.BaseItem;

/**
 * Builds the navigation request for a menu entry.
 */
public final class MenuEntryFactory {
    private MenuEntryFactory() {
    }

    /**
     * Same as NavigationAction.create; neither argument is checked.
     */
    public static NavigationAction create(AdType type, BaseItem item) {
        return new NavigationAction(type, item);
    }
}
