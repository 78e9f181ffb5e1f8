/*
 * Fragment that lists the CoordinateSystem category's items from AdsManager in a RecyclerView
 * through OptionListAdapter. On a row click it builds a parameter presenter for that item and
 * navigates to the Presentation screen. Selecting an item stores it and its title, then reruns the
 * inherited initialize. A banner ad is requested only when AppConfig.isInstalledBeforeCutoff
 * holds, and the ad view is made visible once an ad loads. The options menu is emptied.
 */
package app.geometry2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import app.parameter.ParameterItem;
import app.parameter.ParameterPresenterFactory;
import app.promo.AppConfig;
import app.triangle2.ShapeType;

import main.common.mathlab.R;

import search.Item;

import sum.Presenter;

import ads.AdsManager;

import base.BaseAdapter;
import base.BaseItem;
import base.BaseFragment;

import app.settings.Category;

import navigation.AdType;
import navigation.Fragment2;
import navigation.NavigationAction;

public class GeometryFragment extends BaseFragment {

    private AdView adView;

    public GeometryFragment() {
        fragmentType = Fragment2.PreviewFragment;
        adType = AdType.CoordinateSystem;

        // Without this flag onCreateOptionsMenu would not be called, so the menu could not be
        // cleared.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any entries the superclass added, leaving this screen with no menu items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container2, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container2, savedInstanceState);

        // Inflated with a null parent, so the root's layout parameters from XML are not applied.
        View view = inflater.inflate(R.layout.geometry_fragment, null);

        RecyclerView rv = view.findViewById(R.id.option_list);
        recyclerView = rv;

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(requireContext());
        rv.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

        rv.setItemAnimator(itemAnimator);
        rv.setAdapter(adapter);

        if (AppConfig.isInstalledBeforeCutoff(requireContext())) {
            adView = view.findViewById(R.id.ad_view);
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                // Visibility changes only in onAdLoaded, so until an ad arrives, or if none does,
                // the view keeps the visibility set in the layout.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        return view;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter keeps a reference to the inherited items list, not a copy.
        return new OptionListAdapter(items);
    }

    @Override
    public void onItemSelected(BaseItem baseItem) {
        super.onItemSelected(baseItem);
        // The current item must be stored before the items are reloaded so the reload sees it.
        this.item = baseItem;
        // A null item leaves the previous title in place.
        if (baseItem != null) title = baseItem.getTitle();
        initialize();
    }

    @Override
    protected List getItems() {
        return AdsManager.getInstance().getItemsFor(Category.CoordinateSystem.ordinal());
    }

    @Override
    public void onItemClick(Item item) {
        // Throws ArrayIndexOutOfBoundsException when the item id is negative or not below the
        // number of ShapeType constants.
        ShapeType key = ShapeType.values()[item.getId()];
        Presenter presenter = ParameterPresenterFactory.createPresenter(item.getId(), item.getGroupId(), requireContext());
        ParameterItem parameterItem = new ParameterItem(item.getGroupId(), item.getTitle(), presenter, item);
        navigate(NavigationAction.create(AdType.Presentation, parameterItem));
    }
}
