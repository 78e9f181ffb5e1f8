/*
 * Dashboard screen showing a vertical list of every category item, with dividers and an optional
 * banner ad. The constructor sets the title, fragment type and ad type for BaseFragment. The items
 * come from AdsManager for Category.All and are wrapped in a DashboardAdapter by createAdapter.
 * onCreateView inflates its own layout, attaches the adapter to the list and, only for installs
 * that AppConfig dates before its cutoff, requests a banner that becomes visible once loaded. A
 * click turns the item id back into a Category, then opens the matching screen through
 * MenuEntryFactory or handles the sale row.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import ads.AdsManager;

import base.BaseAdapter;
import base.BaseFragment;
import base.BaseItem;

import main.common.mathlab.R;

import i18n.Messages;

import navigation.AdType;
import navigation.FragmentType;
import navigation.MenuEntryFactory;

import app.promo.AppConfig;
import app.promo.PromoType;

import search.Item;

import app.settings.Category;

public class DashboardFragment extends BaseFragment {
    private AdView adView;

    public DashboardFragment() {
        initialize();
        title = Messages.get("Dashboard");
        fragmentType = FragmentType.MainFragment;
        adType = AdType.Dashboard;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new DashboardAdapter(items);
    }

    @Override
    protected List getItems() {
        // Asks AdsManager for the items of Category.All; these are the items the adapter receives
        // through createAdapter.
        return AdsManager.getInstance().getItems(Category.All.ordinal());
    }


    @Override
    public void onItemClick(Item item) {
        // Item ids are category ordinals; an id outside the enum range throws
        // ArrayIndexOutOfBoundsException.
        Category category = Category.values()[item.getId()];
        // Only the id and label are carried to the next screen.
        BaseItem stepItem = new BaseItem(item.getId(), item.getLabel());
        // Categories without a case here fall through the switch, so clicking them does nothing; a
        // new category needs its own case to open anything.
        switch (category) {
            case GeometrySolver:
            case Theorems:
                navigateTo(MenuEntryFactory.create(AdType.Geometry, stepItem));
                break;
            case ImageRecognition:
                navigateTo(MenuEntryFactory.create(AdType.ImageRecognitionOptions, stepItem));
                break;
            case Algebra:
                navigateTo(MenuEntryFactory.create(AdType.CommonOptionFragment, stepItem));
                break;
            case AnalyticGeometry:
                navigateTo(MenuEntryFactory.create(AdType.CommonOptionFragment, stepItem));
                break;
            case CoordinateSystem:
                navigateTo(MenuEntryFactory.create(AdType.CoordinateSystem, stepItem));
                break;
            case EquationsAndInequations:
            case Equations:
            case QuadraticFunction:
            case LinearFunction:
            case Sequences:
            case Unit:
                navigateTo(MenuEntryFactory.create(AdType.CommonOptionFragment, stepItem));
                break;
                case CircleEquation:
                    navigateTo(MenuEntryFactory.create(AdType.CommonOptionFragment, stepItem));
                    break;
            // For a rewarded-ad promotion the click opens nothing; any other promotion opens the
            // store from the current activity.
            case Sale:
            {
                if (AppConfig.currentPromo == PromoType.AdRewarded) {
                    // rewarded-ad promotion: nothing to open
                } else {
                    AppConfig.openStore(getActivity());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by super.onCreateView is replaced by this layout, which is inflated
        // without a parent.
        view = inflater.inflate(R.layout.dashboard_fragment, null);

        recyclerView = (RecyclerView)view.findViewById(R.id.option_list);
        // A linear manager, default animations and vertical dividers together give a plain
        // vertical list.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(adapter);

        // Banner ads are requested only for installs before the cutoff; on other installs the ad
        // view is never looked up and stays as the layout defines it.
        if (AppConfig.isInstalledBeforeCutoff(getContext())) {
            adView = (AdView) view.findViewById(R.id.ad_view);

            // The null check skips the request when the layout holds no ad view.
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // the banner stays hidden until an ad has been loaded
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
}
