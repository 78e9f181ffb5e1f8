/*
 * Checks that the dashboard's sale row follows the static AppConfig.currentPromo when the row is
 * bound and when it is tapped, not only when it is built. One Item is built once, bound under a
 * rewarded-ad promotion and tapped under both promotions. The @After step sets the promotion back
 * to Sale, because the field is static and outlives each test.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dashboard.DashboardAdapter;
import app.dashboard.DashboardFragment;
import app.dashboard.SaleViewHolder;
import app.settings.Category;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;
import search.Item;

@RunWith(RobolectricTestRunner.class)
public class PromoRowTest {

    @After
    public void restorePromo() {
        AppConfig.currentPromo = PromoType.Sale;
    }

    @Test
    public void saleRowFollowsTheCurrentPromotion() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The cast requires the activity to open on the dashboard, whose onItemClick handles the
        // taps below.
        DashboardFragment dashboard = (DashboardFragment) activity.getCurrentPage();
        // The dashboard's sale row, as the catalogue builds it while a promotion runs.
        Item sale = new Item(Category.Sale.ordinal(), Category.Sale.getDisplayName(), AppConfig.getPremiumPromoText(),
                null, -1, Color.rgb(198, 40, 40), Category.All.ordinal(), false, "Sale");
        List<Item> rows = new ArrayList<>();
        rows.add(sale);
        DashboardAdapter adapter = new DashboardAdapter(rows);

        // A rewarded-ad promotion shows the watch-ad image, and a tap opens nothing.
        AppConfig.currentPromo = PromoType.AdRewarded;
        // The view type comes from the adapter for row 0, so the holder created is the kind the
        // adapter uses for the sale row, and the SaleViewHolder cast below depends on that.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(R.drawable.watch_ad,
                shadowOf(((SaleViewHolder) holder).getIndicatorImage().getDrawable()).getCreatedFromResId());
        dashboard.onItemClick(sale);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A sale sends the tap to the app's store page.
        AppConfig.currentPromo = PromoType.Sale;
        dashboard.onItemClick(sale);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected store link is built from AppConfig.getPackageId, so it follows whatever
        // package id that returns.
        assertEquals("market://details?id=" + AppConfig.getPackageId(), store.getDataString());
    }
}
