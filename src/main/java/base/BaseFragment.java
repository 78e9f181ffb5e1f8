package base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ads.AdsManager;

import navigation.AdType;
import navigation.FragmentNavigationListener;
import navigation.FragmentType;
import navigation.MenuEntryFactory;
import navigation.NavigationAction;
import navigation.PageListener;
import navigation.PageRenderer;

import search.Item;

import selection.RewardListener;
import selection.RewardedAdState;

import text.format.ItemSource;

/**
 * A screen of the app: a list of items built by getItems()/createItems() and shown through the
 * adapter from createAdapter(); a tap on a row comes to onItemClick(Item), a marked row's (watch-ad
 * or premium) after the rewarded-ad screen's reward (onRewardSelected). NewMainActivity hands
 * the screen its item with setItem(...) and shows its title.
 */
public abstract class BaseFragment extends Fragment implements PageListener, ViewHolderListener, RewardListener {
    protected String title = "";
    protected FragmentType fragmentType = FragmentType.MainFragment;
    protected AdType adType;
    protected boolean enabled = true;
    protected boolean keepState = true;
    protected boolean backStackEnabled = true;

    protected List items = new ArrayList();
    protected BaseAdapter adapter;
    protected RecyclerView recyclerView;
    protected ItemSource itemSource;
    protected BaseItem item;
    protected PageRenderer renderer;

    /**
     * Fills the items and builds the adapter (once) that shows them.
     */
    protected void initialize() {
        // items is refilled in place, not replaced; a null from createItems leaves it empty.
        items.clear();
        List created = createItems();
        if (created != null) {
            items.addAll(created);
        }
        // The adapter is created and wired to this screen only once; later calls just redraw it
        // over the refilled rows.
        if (adapter == null) {
            adapter = createAdapter();
            if (adapter != null) {
                adapter.setListener(this);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A screen that keeps its state outlives a recreated activity with its item and what it built
     * from it (the system would restore it without them).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(keepState);
    }

    protected void initViews() {
        initialize();
    }

    protected List getItems() {
        return new ArrayList();
    }

    /**
     * Defaults to getItems(), so a screen may override either one to supply its rows.
     */
    protected List createItems() {
        return getItems();
    }

    protected BaseAdapter createAdapter() {
        return null;
    }

    public void setItem(BaseItem item) {
        onItemSelected(item);
    }

    /**
     * Keeps the item this screen opened with. The rows' source is the item itself when it supplies
     * a list, else the catalogue's list of the category that the item's id names.
     */
    public void onItemSelected(final BaseItem item) {
        this.item = item;
        // A null item keeps the previous source but still clears and rebuilds the rows.
        if (item instanceof ItemSource) {
            itemSource = (ItemSource) item;
        } else if (item != null) {
            itemSource = new ItemSource() {
                @Override
                public List getItems() {
                    // The catalogue is asked again on every call, not once when the screen opens.
                    return AdsManager.getInstance().getItemsFor(item.getId());
                }
            };
        }
        initialize();
    }

    public BaseItem getItem() {
        return item;
    }

    public void onItemClick(Item item) {
    }

    @Override
    public void onItemClick(int position, View view) {
        // A tap on a position outside the list, or on a row that is not an Item, is ignored.
        if (position >= 0 && position < items.size() && items.get(position) instanceof Item) {
            openRow((Item) items.get(position));
        }
    }

    /**
     * Opens a tapped row; a marked one opens the rewarded-ad screen instead, which hands it back to
     * onRewardSelected once a reward comes.
     */
    protected void openRow(Item row) {
        if (row.isSelected()) {
            // The row travels with this screen into the rewarded-ad state; onItemClick runs for it
            // only after the reward comes back.
            navigateTo(MenuEntryFactory.create(AdType.RewardedAd, new RewardedAdState(this, row)));
        } else {
            onItemClick(row);
        }
    }

    @Override
    public void onRewardSelected(Item option) {
        onItemClick(option);
    }

    protected void onPositionChanged(int position) {
    }

    public void refreshTitle() {
        if (renderer != null) {
            renderer.refreshTitle(this);
        }
    }

    /**
     * Does nothing until setRenderer has supplied a renderer; navigate, startFragment and
     * openFragment all end here.
     */
    public void navigateTo(NavigationAction action) {
        if (renderer != null) {
            renderer.navigate(action);
        }
    }

    public void navigate(NavigationAction action) {
        navigateTo(action);
    }

    public void startFragment(NavigationAction action) {
        navigateTo(action);
    }

    public void openFragment(NavigationAction action) {
        navigateTo(action);
    }

    /**
     * Hides the soft keyboard this screen may have opened.
     */
    protected void clearInput() {
        View view = getView();
        Context context = getContext();
        // Needs both a view and a context; before the view exists or after the screen is detached,
        // nothing happens.
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public FragmentType getFragmentType() {
        return fragmentType;
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRenderer(PageRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void openPage(PageListener pageListener) {
        // Only an activity that is a FragmentNavigationListener can show the page; otherwise the
        // call does nothing.
        if (getActivity() instanceof FragmentNavigationListener) {
            ((FragmentNavigationListener) getActivity()).showPage(pageListener);
        }
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void close() {
        // A screen that is not added has no parent fragment manager to pop, so nothing happens.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
