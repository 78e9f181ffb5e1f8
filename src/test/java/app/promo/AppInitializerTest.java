/*
 * Checks that AppInitializer.initialize does its setup only once per process. The first call
 * copies the display density into ChartPaints and logs two Crashlytics keys, and a later call
 * changes neither. The once-only guard is a static flag, which the test clears by reflection so
 * the outcome does not depend on which tests ran earlier in the same JVM.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.formula.ChartPaints;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void initializeRunsOnceAndRecordsTheLanguagesForCrashReports() throws Exception {
        // Another test in this JVM may already have started the app; start from a fresh process.
        Field initialized = AppInitializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        Context context = RuntimeEnvironment.getApplication();
        // Zeroing the density first means the equality below can only pass if initialize wrote the
        // value, not if it was left over from earlier.
        ChartPaints.density = 0f;
        ShadowLog.clear();

        AppInitializer.initialize(context, context.getAssets(), context.getResources(), new AppConfig());

        assertEquals(context.getResources().getDisplayMetrics().density, ChartPaints.density, 0f);
        List<ShadowLog.LogItem> keys = ShadowLog.getLogsForTag("Crashlytics");
        // Exactly two keys are expected, in this order: the language from the default locale, then
        // the one from the resources.
        assertEquals(2, keys.size());
        assertTrue(keys.get(0).msg.startsWith("languageCodeFromLocaleDefault = "));
        assertTrue(keys.get(1).msg.startsWith("languageCodeFromResources = "));

        // A second call does nothing: the density stays as it was set afterwards and nothing more
        // is recorded.
        ChartPaints.density = 7f;
        ShadowLog.clear();
        AppInitializer.initialize(context, context.getAssets(), context.getResources(), new AppConfig());
        assertEquals(7f, ChartPaints.density, 0f);
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").iterator().hasNext());
        // Puts the real density back, because the field is static and outlives this test.
        ChartPaints.density = context.getResources().getDisplayMetrics().density;
    }
}
