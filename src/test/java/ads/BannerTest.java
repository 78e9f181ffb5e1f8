package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dashboard.DashboardFragment;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void dashboardBannerStaysHiddenBecauseNoAdLoads() {
        // The app opens on its dashboard.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        DashboardFragment dashboard = (DashboardFragment) activity.getCurrentPage();

        // The load's answer (no fill) arrives on the main thread, as the real SDK's does.
        shadowOf(Looper.getMainLooper()).idle();

        View banner = dashboard.getView().findViewById(R.id.ad_view);
        assertNotNull(banner);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
