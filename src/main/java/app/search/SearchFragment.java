/*
 * Shows a search screen where each change of the query text runs a search through AdsManager and
 * swaps the results into a RecyclerView. A ViewSwitcher toggles between that list and a no-results
 * message. The fragment and its SearchResultAdapter start on the same results list, and
 * filterResults replaces the list in both on every search. Tapping a result builds a parameter
 * presenter for the item and opens it as a new fragment. Pausing or changing position clears the
 * input.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SearchView.OnQueryTextListener;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tracking.AnalyticsHelper;

import app.parameter.ParameterItem;
import app.parameter.ParameterPresenterFactory;

import java.util.ArrayList;
import java.util.List;

import main.common.mathlab.R;

import sum.Presenter;

import search.Item;

import ads.AdsManager;

import i18n.Messages;

import base.BaseAdapter;
import base.BaseFragment;

import navigation.AdType;
import navigation.Fragment2;
import navigation.MenuEntryFactory;

public class SearchFragment extends BaseFragment {

    public SearchFragment() {
        initViews();
        title = Messages.get("Szukaj");
        adType = AdType.Search;
        fragmentType = Fragment2.PreviewFragment;
        keepState = false;
        setHasOptionsMenu(true);
    }

    /**
     * Raw list of search items. filterResults reassigns it to the list AdsManager returns, so the
     * adapter must be handed the new reference each time.
     */
    List results = new ArrayList();
    SearchView searchView;
    TextView noResultText;
    ViewSwitcher viewSwitcher;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item from the menu, including any that super added, so the search screen
        // adds no options menu entries.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.search_fragment, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.option_list);
        viewSwitcher = (ViewSwitcher) v.findViewById(R.id.view_switcher);
        noResultText = (TextView) v.findViewById(R.id.no_result_textview);
        noResultText.setText(Messages.get("Brak wyników wyszukiwania"));

        searchView = (SearchView) v.findViewById(R.id.search_view);
        // These calls expand the search view and un-iconify it, so the text field is open as soon
        // as the view is shown.
        searchView.setActivated(true);
        searchView.setQueryHint(Messages.get("Wpisz frazę do wyszukania"));
        searchView.onActionViewExpanded();
        searchView.setIconified(false);

        // Only onQueryTextChange runs the search; onQueryTextSubmit returns false and leaves the
        // results unchanged.
        OnQueryTextListener textListener = new OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false lets the SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                runSearch(SearchFragment.this, query);
                return false;
            }

        };
        searchView.setOnQueryTextListener(textListener);

        // view/layout things
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(adapter);

        AnalyticsHelper.logSelectContent("search_open", "Wyszukiwanie");
        return v;
    }

    private void filterResults(String newText) {

        // A null or empty query clears the results and moves the switcher off the no-results text,
        // so a blank field shows an empty list rather than the message.
        if (newText == null || newText.equals("")) {
            results.clear();
            ((SearchResultAdapter) adapter).replaceItems(results);
            if (viewSwitcher.getCurrentView().getId() == R.id.no_result_textview) {
                viewSwitcher.showNext();
            }
            return;
        }

        List readObjects = AdsManager.getInstance().search(newText);

        // Example: a query that matches nothing gives size 0, so the switcher shows the no-results
        // text; a later query with hits moves it back to the list.
        if (readObjects.size() == 0) {
            // display "no results" message
            if (viewSwitcher.getCurrentView().getId() != R.id.no_result_textview) {
                viewSwitcher.showNext();
            }
        } else {
            // display results
            if (viewSwitcher.getCurrentView().getId() == R.id.no_result_textview) {
                viewSwitcher.showNext();
            }
        }

        // The old list is cleared before the new one is taken; replaceItems then receives the same
        // reference, so fragment and adapter share one list.
        results.clear();
        results = readObjects;
        ((SearchResultAdapter) adapter).replaceItems(results);

    }

    @Override
    public void onPause() {
        // Resets the query input and drops focus before the base class pauses.
        clearInput();
        searchView.clearFocus();
        super.onPause();
    }

    @Override
    protected void onPositionChanged(int position) {
        clearInput();
        super.onPositionChanged(position);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new SearchResultAdapter(results);
    }

    @Override
    protected List createItems() {
        return new ArrayList();
    }

    @Override
    public void onItemClick(int position, View view) {
        // Looks the row up by position in results, the list the adapter draws from.
        openRow((Item) results.get(position));
    }

    @Override
    public void onItemClick(Item option) {
        clearInput();
        searchView.clearFocus();
        // The presenter is chosen from the item's id and group id, and the group id also goes into
        // the ParameterItem.
        Presenter presenter = ParameterPresenterFactory.createPresenter(option.getId(), option.getGroupId(), requireContext());
        ParameterItem parameterItem = new ParameterItem(option.getGroupId(), option.getTitle(), presenter, option);
        AnalyticsHelper.logSelectContent("search_open", "S - " + searchView.getQuery() + " -> " + option.getDescription());

        // Opens the item through a Presentation menu entry.
        openFragment(MenuEntryFactory.create(AdType.Presentation, parameterItem));
    }

    /**
     * Static entry point that the anonymous listener uses to reach the private filterResults.
     */
    static void runSearch(SearchFragment searchFragment, String newText) {
        searchFragment.filterResults(newText);
    }
}
