/*
 * Builds a settings screen in code with one category of four preferences: language, decimal
 * places, a decimal-results switch and theme. Each is pre-filled from AppSettings and given a
 * summary. Each change listener updates the summary, then passes the key and new value to
 * saveChangedPreference. That method writes the "NaNSolversFiles" preferences only when the value
 * differs from what AppSettings reports, and returns whether it wrote. Only a real change triggers
 * follow-up work: reapplying the locale and redrawing the host, updating MathUtils decimals, or
 * switching the night mode. As a PageListener it reports its type, ad slot and title to the host
 * and removes itself on close.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import ads.AdsManager;
import favorites.CacheManager;
import app.language.ChoiceLists;
import main.common.mathlab.R;
import math.MathUtils;
import nan.mathstudio.step.NewMainActivity;
import navigation.FragmentNavigationListener;
import navigation.PageListener;
import navigation.PageRenderer;
import app.promo.AppInitializer;
import navigation.AdType;
import navigation.FragmentType;
import app.settings.AppSettings;
import i18n.Messages;

public class SettingsFragment
        extends PreferenceFragmentCompat
        implements PageListener
{
    /**
     * Defaults reported to the host through the PageListener getters below.
     */
    protected boolean enabled                           = true;
    protected FragmentType homeFragment     = FragmentType.MainFragment;
    protected AdType navItem = AdType.Settings;
    protected String title;

    /**
     * Created anew in onCreatePreferences each time the screen is built, so they are null before
     * that.
     */
    ListPreference languagePref;
    ListPreference decimalPref;
    SwitchPreferenceCompat decimalSwitch;
    ListPreference themePref;

    /**
     * Opened in onCreatePreferences; saveChangedPreference writes through it, so no change can be
     * saved before the screen has been built.
     */
    private SharedPreferences prefs;

    public SettingsFragment()
    {
        // Lets onCreateOptionsMenu run, where the menu is cleared while settings are shown.
        setHasOptionsMenu(true);

        // Translated once at construction, so a later language change made on this screen does not
        // retranslate this title.
        title = Messages.translate("Ustawienia");
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public FragmentType getFragmentType()
    {
        return homeFragment;
    }

    @Override
    public AdType getAdType()
    {
        return navItem;
    }

    @Override
    public Fragment getFragment()
    {
        return this;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String key)
    {
        // Every preference is built in code with the preference manager's context instead of being
        // inflated from XML.
        final Context context = getPreferenceManager().getContext();
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(context);

        // New values are written here, while current values for the change check are read back
        // through AppSettings.
        prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);

        PreferenceCategory category = new PreferenceCategory(context);
        category.setKey("general_category");
        category.setTitle(Messages.translate("Ustawienia ogólne"));
        preferenceScreen.addPreference(category);

        languagePref = new ListPreference(context);
        languagePref.setEntries(ChoiceLists.getLanguages(true));
        // The values array comes from a second call and its first element is replaced with "-1",
        // so picking the first entry stores "-1" instead of that entry's label.
        CharSequence[] listEntryValues = ChoiceLists.getLanguages(true);
        listEntryValues[0] = "-1";
        languagePref.setEntryValues(listEntryValues);
        languagePref.setIcon(R.drawable.language);
        languagePref.setKey("language");
        languagePref.setTitle(Messages.translate("Wybierz język"));
        languagePref.setNegativeButtonText(Messages.translate("Anuluj"));
        languagePref.setDialogTitle(Messages.translate("Wybierz język"));
        category.addPreference(languagePref);

        // Summary
        languagePref.setValue(AppSettings.getLanguage(context));
        // The summary shows the language name from AppSettings, not the stored value, so a stored
        // "-1" still displays a readable label.
        languagePref.setSummary(AppSettings.getLanguageName(context));

        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = newValue.toString();

                ListPreference listPreference = (ListPreference) preference;
                // Maps the chosen value back to its displayed label, e.g. value "-1" gives index 0
                // and the first entry; a value absent from the list would give -1 and the array
                // access would throw.
                int index = listPreference.findIndexOfValue(value);
                preference.setSummary(listPreference.getEntries()[index]);

                // Stores first and acts only on a real change, so reselecting the current language
                // does not reapply the locale or reload anything.
                boolean isChanged = saveChangedPreference(preference.getKey(), value);

                if (isChanged)
                    applyLanguage(context, value);

                // Returning true also lets the ListPreference keep the new value under its key in
                // the preference manager's own storage.
                return true;
            }
        });

        decimalPref = new ListPreference(context);
        // Entries and values are identical digit strings, so choosing "5" shows summary "5" and
        // calls MathUtils.setDecimals(5).
        decimalPref.setEntries(new String[]{"2", "3", "4", "5", "6", "7", "8"});
        decimalPref.setIcon(R.drawable.decimal_places);
        decimalPref.setEntryValues(new String[]{"2", "3", "4", "5", "6", "7", "8"});
        decimalPref.setKey("decimalPrecision");
        decimalPref.setTitle(Messages.translate("Ilość miejsc po przecinku"));
        decimalPref.setNegativeButtonText(Messages.translate("Anuluj"));
        decimalPref.setDialogTitle(Messages.translate("Wybierz ilość miejsc po przecinku"));
        category.addPreference(decimalPref);

        // Summary
        String decimalPlaces = Integer.toString(AppSettings.getDecimalPrecision(context));
        // Preselects the stored precision in the dialog; a stored value outside 2 to 8 matches no
        // entry, so none is checked.
        decimalPref.setValue(decimalPlaces);
        decimalPref.setSummary(decimalPlaces);

        decimalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String decPlaces = newValue.toString();

                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(decPlaces);
                preference.setSummary(listPreference.getEntries()[index]);

                boolean isChanged = saveChangedPreference(preference.getKey(), decPlaces);

                if (isChanged) {
                    // Integer.valueOf cannot fail here because every selectable value is one of
                    // the listed digit strings.
                    MathUtils.setDecimals(Integer.valueOf(decPlaces));
                }

                return true;
            }
        });

        decimalSwitch = new SwitchPreferenceCompat(context);
        decimalSwitch.setKey("resultsInDecimal");
        decimalSwitch.setTitle(Messages.translate("Wyniki jako liczby dziesiętne"));
        decimalSwitch.setIcon(R.drawable.show_as_decimals);
        category.addPreference(decimalSwitch);

        // Summary
        decimalSwitch.setChecked(AppSettings.isResultsInDecimal(context));
        String summary = Messages.translate("Jeśli włączone to wyniki obliczeń będą prezentowane jako liczby dziesiętne");
        // A translation of exactly "-" means no summary, so the switch is shown without one.
        if(!summary.equals("-")){
            decimalSwitch.setSummary(summary);
        }

        decimalSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The switch passes a Boolean, so toString gives "true" or "false", which
                // saveChangedPreference parses back with Boolean.valueOf.
                String emValue = newValue.toString();

                // No follow-up depends on this setting, so whether the value changed is ignored.
                saveChangedPreference(preference.getKey(), emValue);

                return true;
            }
        });

        themePref = new ListPreference(context);
        themePref.setEntries(new String[]{Messages.translate("<Systemowy>"), Messages.translate("Jasny"), Messages.translate("Ciemny")});
        // -1, 1 and 2 are AppCompatDelegate's follow-system, no and yes night modes, so the stored
        // string can be applied directly after parsing.
        themePref.setEntryValues(new String[]{"-1", "1", "2"});
        themePref.setIcon(R.drawable.dark_model);
        themePref.setKey("theme");
        themePref.setTitle(Messages.translate("Motyw"));
        themePref.setNegativeButtonText(Messages.translate("Anuluj"));
        themePref.setDialogTitle(Messages.translate("Wybierz motyw"));
        category.addPreference(themePref);

        // Summary
        int themeMode = AppSettings.getTheme(context);

        // The stored int is turned back into its string value so the matching entry is
        // preselected.
        String version = Integer.toString(themeMode);
        themePref.setValue(version);

        // Any stored mode other than 1 or 2, including -1, gets the system label.
        String themeName = Messages.translate("<Systemowy>");
        if (themeMode == 1) {
            themeName = Messages.translate("Jasny");
        } else if (themeMode == 2) {
            themeName = Messages.translate("Ciemny");
        }

        themePref.setSummary(themeName);

        themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String ver = newValue.toString();

                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(ver);
                preference.setSummary(listPreference.getEntries()[index]);

                boolean isChanged = saveChangedPreference(preference.getKey(), ver);

                if (isChanged) {
                    // The stored values are AppCompatDelegate's night modes, which DarkMode reads.
                    AppCompatDelegate.setDefaultNightMode(Integer.valueOf(ver));
                    // Runs after the night mode is set, so the ads side is told once the new mode
                    // is in place.
                    AdsManager.onThemeChanged(context);
                }

                return true;
            }
        });

        // Installed only after all four preferences and their listeners are attached.
        setPreferenceScreen(preferenceScreen);
    }

    /**
     * Removes this fragment from the activity's fragment manager with a close transition; close
     * calls it before asking the host to update.
     */
    private void showSettingsFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(this)
                .commit();
    }

    /**
     * Applies the chosen value, which may be "-1" for the first entry, to the context's assets and
     * resources, then notifies ads, asks the host to redraw and reloads the cache.
     */
    private void applyLanguage(Context context, String locale) {
        AppInitializer.applyLocale(
                context,
                context.getAssets(),
                context.getResources(),
                locale
        );

        AdsManager.onLanguageChanged();

        refreshHost();

        CacheManager.reload(context);
    }

    /**
     * Parses the value to its key's type and compares it with AppSettings' current value,
     * committing only on a difference. It returns false for an unchanged value or an unknown key.
     * Example: with precision 4 stored, "4" returns false and writes nothing, while "6" writes 6
     * and returns true.
     */
    private boolean saveChangedPreference(String key, String value) {
        final Context context = getPreferenceManager().getContext();

        if (key.equals("language")) {
            String current = AppSettings.getLanguage(context);
            if (!current.equals(value)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("language", value);
                // commit writes synchronously, so the value is stored before the caller applies
                // the change.
                editor.commit();
                return true;
            }
        } else if (key.equals("decimalPrecision")) {
            int current = AppSettings.getDecimalPrecision(context);
            // The boxed Integer is unboxed for the comparison with an int, so the two are compared
            // as numbers, not references.
            if (current != Integer.valueOf(value)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("decimalPrecision", Integer.valueOf(value));
                editor.commit();
                return true;
            }
        } else if (key.equals("resultsInDecimal")) {
            boolean currentEm = AppSettings.isResultsInDecimal(context);
            // Same unboxing as above: "true" or "false" is compared by value with the current
            // flag.
            if (currentEm != Boolean.valueOf(value)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("resultsInDecimal", Boolean.valueOf(value));
                editor.commit();
                return true;
            }
        } else if (key.equals("theme")) {
            int currentTheme = AppSettings.getTheme(context);
            if (currentTheme != Integer.valueOf(value)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("theme", Integer.valueOf(value));
                editor.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the activity does not implement FragmentNavigationListener.
     */
    private void refreshHost() {
        if (getActivity() instanceof FragmentNavigationListener) {
            ((FragmentNavigationListener) getActivity()).refreshScreen();
        }
    }

    /**
     * Intentionally empty: the screen rebuilds its own state in onCreatePreferences and uses no
     * renderer.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void setRenderer(PageRenderer renderer) {

    }

    /**
     * Delegates page changes to the host activity, and ignores the request if the host does not
     * implement FragmentNavigationListener.
     */
    @Override
    public void openPage(PageListener pageListener) {
        if(getActivity() instanceof FragmentNavigationListener){
            ((FragmentNavigationListener)getActivity()).showPage(pageListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes every item, including any the host added, so the
        // settings page shows no options menu.
        menu.clear();
    }

    @Override
    public boolean isModal() {
        // Reported as non-modal to the host.
        return false;
    }

    @Override
    public void close() {
        // The fragment is removed first, then a NewMainActivity host is asked to update its
        // current screen.
        showSettingsFragment();

        if(getActivity() instanceof NewMainActivity)
            ((NewMainActivity)getActivity()).updateCurrentScreen();
    }

}
