package app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;
import navigation.AdType;
import navigation.MenuEntryFactory;
import search.Item;
import selection.RewardListener;
import selection.RewardedAdState;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdFragmentTest {

    private static String firstMessage(View screen) {
        RecyclerView list = screen.findViewById(R.id.option_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        return ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void noAdIsShownAndTheButtonsRetryAndOpenTheStore() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        final List<Item> opened = new ArrayList<>();
        Item option = new Item(3, "Trapez", "Pole", null, -1, 0, 0, Boolean.TRUE, "Trapez");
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
        assertEquals("market://details?id=main.common.mathlab.pro", store.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, opened.size());
    }
}
