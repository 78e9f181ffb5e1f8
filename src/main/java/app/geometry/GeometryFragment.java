/*
 * Shows the geometry list screen: a RecyclerView backed by a GeometryListAdapter over the base
 * class's items, with an optional banner ad. Items come from the base class's itemSource, filtered
 * by AdsManager. A tap on a row turns the item id into a ShapeType. The Sale row either does
 * nothing or opens the store, and every other row builds a presenter and a ParameterItem and
 * starts a presentation fragment for it.
 */
package app.geometry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import main.common.mathlab.R;

import app.parameter.ParameterPresenterFactory;
import app.promo.AppConfig;
import app.promo.PromoType;
import app.triangle2.ShapeType;

import sum.Presenter;

import search.Item;

import ads.AdsManager;

import i18n.Messages;

import base.BaseAdapter;
import base.BaseFragment;
import base.BaseItem;

import navigation.AdType;
import navigation.Fragment2;
import navigation.MenuEntryFactory;

public class GeometryFragment extends BaseFragment {

    private AdView adView;

    /**
     * Sets the fragment kind and ad type before the base class uses them, and asks for
     * options-menu callbacks so onCreateOptionsMenu runs.
     */
    public GeometryFragment() {
        fragmentType = Fragment2.PreviewFragment;
        adType = AdType.Geometry;
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The entries added by the base class are kept only when geometry is the configured start
        // screen; otherwise the menu is emptied.
        if (AppConfig.startScreen != AdType.Geometry) {
            menu.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root is not attached here and the returned view is
        // attached by the caller.
        View fragment = inflater.inflate(R.layout.geometry_fragment, null);
        recyclerView = (RecyclerView) fragment.findViewById(R.id.option_list);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter field is inherited and is not created in this method.
        recyclerView.setAdapter(adapter);

        // The banner is requested only when the config reports the install as before its cutoff;
        // otherwise the ad view is left as the layout defines it.
        if (AppConfig.isInstalledBeforeCutoff(getContext())) {
            adView = (AdView) fragment.findViewById(R.id.ad_view);
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // Visibility is switched on only once onAdLoaded fires, so the banner area appears
                // only with a loaded ad.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        return fragment;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new GeometryListAdapter(items);
    }

    @Override
    public void onItemSelected(BaseItem item) {
        // A null item means nothing is selected, and the title falls back to the localized
        // Dashboard text before refreshTitle shows it.
        super.onItemSelected(item);
        if (item != null) {
            title = item.getTitle();
        } else {
            title = Messages.get("Dashboard");
        }
        refreshTitle();
    }

    @Override
    protected List createItems() {
        // The raw items pass through AdsManager's filter before they reach the list.
        return AdsManager.getInstance().filter(itemSource.getItems());
    }

    @Override
    public void onItemClick(Item item) {
        // The item id is used as a ShapeType ordinal; an id outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        ShapeType shapeType = ShapeType.values()[item.getId()];
        if (shapeType == ShapeType.Sale) {
            // With a rewarded-ad promo the Sale row does nothing here, and any other promo opens
            // the store; neither case goes on to the presentation screen.
            if (AppConfig.currentPromo == PromoType.AdRewarded) {
                return;
            } else {
                AppConfig.openStore(getActivity());
                return;
            }
        }

        // For other rows, the id and group id pick the presenter, which is wrapped with the group,
        // label and original item in a ParameterItem for the presentation fragment.
        Presenter presenter = ParameterPresenterFactory.createPresenter(item.getId(), item.getGroupId(), getContext());

        app.parameter.ParameterItem parameterItem = new app.parameter.ParameterItem(
                item.getGroupId(),
                item.getLabel(),
                presenter,
                item
        );
        startFragment(MenuEntryFactory.create(AdType.Presentation, parameterItem));
    }
}
