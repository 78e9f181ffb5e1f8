/*
 * Checks the settings page opened from the main activity's menu: the preferences it lists and
 * their summaries, how picking a list entry is written to the app's shared preferences and applied
 * at once, and how stored values take effect when AppSettings.init runs. Each test gets a fresh
 * activity whose subclass counts screen refreshes, and picks go through the preference's real
 * AlertDialog. Decimal places live in static MathUtils state, so they are reset after every test.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.formula.DarkMode;
import app.promo.AppConfig;
import app.settings.AppSettings;
import math.MathUtils;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The main screen, counting the refreshes that the settings ask for. */
    public static class CountingMainActivity extends NewMainActivity {
        int refreshes;

        @Override
        public void refreshScreen() {
            // Counted before the real refresh runs, so tests can assert how often the settings
            // asked for one.
            refreshes++;
            super.refreshScreen();
        }
    }

    private CountingMainActivity activity;
    private SettingsFragment settings;

    // Opens Settings from the main screen's menu, as a user does.
    @Before
    public void openSettings() {
        activity = Robolectric.buildActivity(CountingMainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // Idling lets the page change posted by the menu click finish, so getCurrentPage returns
        // the settings page.
        shadowOf(Looper.getMainLooper()).idle();
        settings = (SettingsFragment) activity.getCurrentPage();
    }

    @After
    public void restoreDefaults() {
        // MathUtils.decimals is static and outlives a test, so it goes back to 4, the value
        // showsItsPreferences expects.
        MathUtils.setDecimals(4);
    }

    private SharedPreferences stored() {
        // The preferences file the settings write to, read back to check what was stored.
        return activity.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
    }

    // Opens the preference's dialog as a tap does and taps the given entry.
    private void pick(ListPreference preference, String entry) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        // The position is the entry's index in getEntries, so the dialog must list entries in that
        // order with all of them laid out as children.
        int position = java.util.Arrays.asList(preference.getEntries()).indexOf(entry);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsItsPreferences() {
        ListPreference language = settings.findPreference("language");
        assertNotNull(language);
        assertEquals("Wybierz język", language.getTitle().toString());
        assertEquals("<Systemowy>", language.getSummary().toString());
        ListPreference decimals = settings.findPreference("decimalPrecision");
        assertEquals("4", decimals.getSummary().toString());
        SwitchPreferenceCompat asDecimals = settings.findPreference("resultsInDecimal");
        assertEquals("Wyniki jako liczby dziesiętne", asDecimals.getTitle().toString());
        ListPreference theme = settings.findPreference("theme");
        assertEquals("<Systemowy>", theme.getSummary().toString());
    }

    @Test
    public void decimalPlacesAreStoredAndShown() {
        ListPreference decimals = settings.findPreference("decimalPrecision");
        pick(decimals, "6");
        assertEquals(6, stored().getInt("decimalPrecision", 0));
        assertEquals("6", decimals.getSummary().toString());
        assertEquals(6, MathUtils.decimals);
    }

    @Test
    public void storedDecimalPlacesAndThemeAreInForceAtTheNextStart() {
        // Stores values as an earlier run would leave them, then runs the start-up initialisation
        // that must apply them.
        stored().edit().putInt("decimalPrecision", 7).putInt("theme", AppCompatDelegate.MODE_NIGHT_YES).commit();
        try {
            AppSettings.init(new AppConfig(), activity);
            assertEquals(7, MathUtils.decimals);
            assertTrue(DarkMode.isEnabled());
        } finally {
            // Night mode set by init is process-wide in AppCompatDelegate, so it goes back to
            // following the system even when an assertion fails.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void choosingALanguageRefreshesTheScreen() {
        ListPreference language = settings.findPreference("language");
        pick(language, "Polski");
        assertEquals("Polski", stored().getString("language", null));
        assertEquals("Polski", language.getSummary().toString());
        // A changed language refreshes the screen exactly once.
        assertEquals(1, activity.refreshes);
    }

    @Test
    public void choosingTheSameLanguageReloadsNothing() {
        ListPreference language = settings.findPreference("language");
        pick(language, "<Systemowy>");
        assertEquals(0, activity.refreshes);
        // Picking the entry already in force neither refreshes nor writes the key.
        assertEquals(false, stored().contains("language"));
    }
}
