/*
 * Performs one-time app startup: sets chart density and the math typeface, initializes settings
 * with the config, installs formula and data sources, records locale details to Crashlytics, loads
 * localized choice lists and applies display scaling. The static initialized flag turns later
 * initialize calls into no-ops. It is set only after the last step, so if any step throws, the
 * flag stays false and a later call repeats every step.
 */
package app.promo;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;

import androidx.core.content.res.ResourcesCompat;

import app.formula.ChartPaints;

import app.language.ChoiceLists;

import app.settings.AppSettings;
import app.settings.DataSource;
import app.settings.DisplayScaler;
import app.settings.FormulaSource;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import main.common.mathlab.R;

public abstract class AppInitializer {
    private static boolean initialized;

    /**
     * Uses Resources.getFont on API 26 and up and ResourcesCompat below; any exception yields
     * null, which is passed on to ChartPaints as is.
     */
    private static Typeface loadMathFont(Context context) {
        Typeface typeface = null;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                typeface = context.getResources().getFont(R.font.latinmodernmath);
            } else {
                typeface = ResourcesCompat.getFont(context, R.font.latinmodernmath);
            }
        } catch (Exception unused) {
        }
        return typeface;
    }

    public static void initialize(Context context, AssetManager assetManager, Resources resources, AppConfig appConfig) {
        if (!initialized) {
            ChartPaints.density = context.getResources().getDisplayMetrics().density;
            // Settings are initialized before the language setting is read further down.
            AppSettings.init(appConfig, context);
            ChartPaints.setTypeface(loadMathFont(context));
            AppSettings.setFormulaSource(new FormulaSource() {
            });
            AppSettings.setDataSource(new DataSource() {
            });

            String language = AppSettings.getLanguage(context);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // The default locale and the resources' configuration locale can differ, so both
            // display languages are recorded for crash reports.
            crashlytics.setCustomKey("languageCodeFromLocaleDefault", Locale.getDefault().getDisplayLanguage());
            crashlytics.setCustomKey("languageCodeFromResources", resources.getConfiguration().locale.getDisplayLanguage());
            applyLocale(context, assetManager, resources, language);

            DisplayScaler.applyScale(context.getResources());
            initialized = true;
        }
    }

    // An empty or "-1" language falls back to the system locale's language.
    public static void applyLocale(Context context, AssetManager assets, Resources resources, String language) {
        // The display language name is passed, not a code; for example with "-1" and an English
        // resources locale, "English" is loaded.
        new ChoiceLists(null, AppConfig.product).load(
                assets,
                (language.length() == 0 || language.equals("-1"))
                        ? resources.getConfiguration().locale.getDisplayLanguage()
                        : language
        );
    }

    /**
     * True only when the language setting is "-1" and the system locale's display language is not
     * one ChoiceLists supports.
     */
    public static boolean needsLanguageOverride(Resources resources, Context context) {
        if (!AppSettings.getLanguage(context).equals("-1")) {
            return false;
        } else {
            return !ChoiceLists.isSupportedLanguage(resources.getConfiguration().locale.getDisplayLanguage());
        }
    }
}
