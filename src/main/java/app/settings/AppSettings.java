/*
 * Static holder for app-wide settings. init must run once with a context before getCategoryFilter
 * is used. It stores the filter, records whether the screen is short and applies the stored
 * decimal places and theme. The remaining getters read one private shared-preferences file on
 * every call. Their defaults are theme -1, 4 decimals, language "-1" and decimal results off.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatDelegate;

import i18n.Messages;
import math.MathUtils;

public abstract class AppSettings {

    /**
     * Set only by init.
     */
    private static boolean isReady = false;
    private  static boolean isSmall = false;

    public static void init(CategoryFilter filter, Context context) {
        categoryFilter = filter;
        isReady = true;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        // A screen counts as small at a height of 320 pixels or less.
        isSmall = (height <= 320);

        // The stored decimal places and theme are in force from the start, not only after a change.
        MathUtils.setDecimals(getDecimalPrecision(context));
        // The default of -1 equals AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.
        AppCompatDelegate.setDefaultNightMode(getTheme(context));
    }

    private static CategoryFilter categoryFilter;

    public static CategoryFilter getCategoryFilter() {
        // If init never ran, the process exits with status 2 instead of returning null.
        if (categoryFilter == null)
            System.exit(2);

        return categoryFilter;
    }

    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returned unchanged when the package manager cannot find this package.
        String version = "???";

        try {
            version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return version;
    }

    public static int getTheme(Context context) {
        SharedPreferences pref = context.getSharedPreferences("NaNSolversFiles",Context.MODE_PRIVATE);
        return pref.getInt("theme", -1);
    }

    public static int getDecimalPrecision(Context context) {
        SharedPreferences pref = context.getSharedPreferences("NaNSolversFiles",Context.MODE_PRIVATE);
        return pref.getInt("decimalPrecision", 4);
    }

    public static String getLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("NaNSolversFiles",Context.MODE_PRIVATE);
        return pref.getString("language","-1");
    }

    public static String getLanguageName(Context context) {
        SharedPreferences pref = context.getSharedPreferences("NaNSolversFiles",Context.MODE_PRIVATE);
        // Both a missing key and the stored "-1" yield the translated placeholder for the system
        // language.
        String code = pref.getString("language", Messages.translate("<Systemowy>"));

        if (code.equals("-1"))
            code = Messages.translate("<Systemowy>");

        return code;
    }
    private static FormulaSource formulaSource;

    public static void setFormulaSource(FormulaSource source) {
        formulaSource = source;
    }
    private static DataSource dataSource;

    public static void setDataSource(DataSource source) {
        dataSource = source;
    }

    private static int resultsInDecimalFlag = -1;

    /**
     * The preference is read again on every call, so the flag field only holds the latest result.
     */
    public static boolean isResultsInDecimal(Context context) {
        resultsInDecimalFlag = -1;

        SharedPreferences pref = context.getSharedPreferences("NaNSolversFiles",Context.MODE_PRIVATE);
        resultsInDecimalFlag = pref.getBoolean("resultsInDecimal", false) ? 1 : 0;

        return resultsInDecimalFlag == 1;
    }
}
