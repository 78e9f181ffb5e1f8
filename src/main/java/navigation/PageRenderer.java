package navigation;

/**
 * The host that shows pages: opens the screen a page asks for and shows a page's title.
 */
public interface PageRenderer {
    void navigate(NavigationAction action);

    /**
     * NewMainActivity ignores this unless the page is the one shown now.
     */
    void refreshTitle(PageListener page);
}
