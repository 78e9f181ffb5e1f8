package navigation;

import androidx.fragment.app.Fragment;

/**
 * A page that NewMainActivity shows: its fragment, title and navigation traits.
 */
public interface PageListener {
    boolean isEnabled();

    FragmentType getFragmentType();

    AdType getAdType();

    Fragment getFragment();

    String getTitle();

    void refresh();

    /**
     * NewMainActivity may call this more than once: before showing the page and again on attach.
     */
    void setRenderer(PageRenderer renderer);

    void openPage(PageListener pageListener);

    boolean isModal();

    void close();
}
