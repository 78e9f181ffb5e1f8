/*
 * Checks AppInitializer.needsLanguageOverride against the device locale that the qualifier sets. A
 * Polish locale needs no override. A German one needs it until a language is stored in the app's
 * preferences.
 */
package app.language;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.promo.AppInitializer;

@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "pl")
    public void polishSystemNeedsNoOverride() {
        assertFalse(AppInitializer.needsLanguageOverride(context.getResources(), context));
    }

    @Test
    @Config(qualifiers = "de")
    public void unsupportedSystemLanguageNeedsAnOverrideUntilOneIsChosen() {
        assertTrue(AppInitializer.needsLanguageOverride(context.getResources(), context));
        // commit writes the preference before it returns, so the check below already sees the
        // chosen language.
        context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE).edit().putString("language", "Polski").commit();
        assertFalse(AppInitializer.needsLanguageOverride(context.getResources(), context));
    }
}
