package navigation;

/**
 * The activity that pages call back: redraws the current screen or shows another page.
 */
public interface FragmentNavigationListener {
    void refreshScreen();

    /**
     * NewMainActivity puts the page on the back stack, so back returns here.
     */
    void showPage(PageListener pageListener);
}
