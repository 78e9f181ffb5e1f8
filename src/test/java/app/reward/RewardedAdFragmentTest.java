/*
 * Drives the rewarded-ad screen inside a Robolectric NewMainActivity. When no ad loads, the screen
 * falls back to a message with retry and store buttons. Marked rows in the geometry,
 * coordinate-system and search lists open this screen in place of their solver. The helpers find
 * rows by their shown text, scrolling and laying out the RecyclerView by hand so that row views
 * exist. Unlocks go through AppConfig's static product list, which the @After step resets to null
 * so later tests start locked.
 */
package app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.parameter.PresentationFragment;
import app.promo.AppConfig;
import app.settings.Category;
import i18n.Messages;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;
import navigation.AdType;
import navigation.MenuEntryFactory;
import search.Item;
import selection.RewardListener;
import selection.RewardedAdState;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdFragmentTest {

    @After
    public void lock() {
        AppConfig.setRestrictedProducts(null);
    }

    private static NewMainActivity start() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Idling the main looper runs the tasks posted during setup before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; it returns null
     * when nothing matches, so callers must check. A view that is not a ViewGroup fails the loop
     * condition at once, which ends the recursion at leaves.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Scrolls the shown list until a row shows text, and taps that row. */
    private static void tapRow(NewMainActivity activity, String text) {
        RecyclerView list = activity.getCurrentPage().getFragment().getView().findViewById(R.id.option_list);
        View found = null;
        // Makes up to 40 passes. The first pass scrolls by 0, so rows already on screen are
        // checked; each later pass scrolls 400 px further, reaching at most 39 × 400 = 15600 px
        // down the list.
        for (int i = 0; found == null && i < 40; i++) {
            list.scrollBy(0, i == 0 ? 0 : 400);
            // Measuring and laying out at a fixed 720 × 1280 after each scroll makes the list
            // create row views for the new offset before they are searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            found = find(list, text);
        }
        // The row text is also the failure message, so a failure names the row that never showed.
        assertNotNull(text, found);
        // Climbs from the matched TextView to the list's direct child, the row itself, so the
        // click lands on the row and not on its label.
        while (found.getParent() != list) {
            found = (View) found.getParent();
        }
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String firstMessage(View screen) {
        RecyclerView list = screen.findViewById(R.id.option_list);
        // AT_MOST lets the list size to its content up to 1280 px. Only the first laid-out row's
        // name is read, so at least one row must exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        return ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void noAdIsShownAndTheButtonsRetryAndOpenTheStore() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        final List<Item> opened = new ArrayList<>();
        Item option = new Item(3, "Trapez", "Pole", null, -1, 0, 0, Boolean.TRUE, "Trapez");
        // The listener records every reward it gets, so the test can assert that none arrives
        // while no ad has loaded.
        activity.navigate(MenuEntryFactory.create(AdType.RewardedAd, new RewardedAdState(new RewardListener() {
            @Override
            public void onRewardSelected(Item item) {
                opened.add(item);
            }
        }, option)));
        View screen = ((RewardedAdFragment) activity.getCurrentPage()).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_layout).getVisibility());

        // The load fails (no ad), and with Play services missing the screen says so.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_layout).getVisibility());
        assertEquals("Brak lub nieaktualne usługi GooglePlayServices", firstMessage(screen));
        assertEquals(0, opened.size());

        // "Try again" shows the loading panel and loads again, with the same outcome.
        screen.findViewById(R.id.watch_premium_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_layout).getVisibility());

        // "Upgrade" opens the app's store page.
        screen.findViewById(R.id.upgrade_layout).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Here the store link names a fixed package, unlike PromoRowTest, which builds it from
        // AppConfig.getPackageId.
        assertEquals("market://details?id=main.common.mathlab.pro", store.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, opened.size());
    }

    @Test
    public void aMarkedRowOpensTheRewardedAdScreenWhoseRewardOpensTheRowsSolver() {
        NewMainActivity activity = start();
        tapRow(activity, Category.GeometrySolver.getDisplayName());
        tapRow(activity, Messages.translate("Ośmiokąt foremny"));
        // No ad fills: the screen offers its retry and the store, and the row stays closed.
        RewardedAdFragment screen = (RewardedAdFragment) activity.getCurrentPage();
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.main_layout).getVisibility());

        // A reward goes to the listener that the list handed the screen, which opens the row's solver.
        RewardedAdState state = (RewardedAdState) screen.getItem();
        state.getAdCallback().onRewardSelected(state.getSelectedOption());
        assertTrue(activity.getCurrentPage() instanceof PresentationFragment);
        assertEquals(Messages.translate("Ośmiokąt foremny"), activity.getSupportActionBar().getTitle().toString());

        // The coordinate-system list and the search results keep their marked rows locked too.
        activity = start();
        tapRow(activity, Category.CoordinateSystem.getDisplayName());
        tapRow(activity, Messages.translate("Odcinek"));
        assertTrue(activity.getCurrentPage() instanceof RewardedAdFragment);
        activity = start();
        // setQuery with submit false changes the query text without submitting it; the row is then
        // looked for among the shown results.
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(Messages.translate("Ośmiokąt"), false);
        tapRow(activity, Messages.translate("Ośmiokąt foremny"));
        assertTrue(activity.getCurrentPage() instanceof RewardedAdFragment);

        // Only the test's own unlock, with the catalogue rebuilt (by the start), opens the row at once.
        AppConfig.setRestrictedProducts(Arrays.asList(Category.All));
        activity = start();
        tapRow(activity, Category.GeometrySolver.getDisplayName());
        tapRow(activity, Messages.translate("Ośmiokąt foremny"));
        assertTrue(activity.getCurrentPage() instanceof PresentationFragment);
    }
}
