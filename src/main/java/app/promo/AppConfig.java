/*
 * Holds the app's static product configuration and gating decisions: which product this build is,
 * its name, icon, package id and ad unit, and whether features, ads and promotions apply. Most
 * checks read the list set through setRestrictedProducts, where null, containing All, or
 * containing a given category lead to different answers. isInstalledBeforeCutoff caches its result
 * in adsState on its first call. isPromoActive stores the current date range that getRangeLabel
 * later formats, so getRangeLabel needs a prior isPromoActive call that returned true.
 */
package app.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import navigation.AdType;

import app.formula.DarkMode;

import app.settings.Category;
import app.settings.CategoryFilter;

import i18n.Messages;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import main.common.mathlab.R;

public class AppConfig extends CategoryFilter {
    public static final Boolean falseValue = false;
    public static final Boolean initialFlag = falseValue;
    public static final AdType startScreen = AdType.Dashboard;
    public static final Boolean trueValue = true;
    private static final Boolean premiumFlag = trueValue;
    private static final Boolean adsFlag = premiumFlag;
    public static final Category product = Category.GeometrySolver;
    public static boolean analyticsEnabled = true;
    public static PromoType currentPromo = PromoType.Sale;
    public static int sessionCount;
    public static boolean useTestAds = false;
    public static boolean forceShowAds = false;
    // The app's mode, read by the search rows; 0 is the default mode.
    public static int mode;
    // Whether a separate pro app is offered; the changelog rows of older versions carry it.
    public static final Boolean isProAppAvailable = falseValue;
    private static DateRange currentRange;
    // 0 = not computed yet, 1 = false, 2 = true.
    private static int adsState = 0;
    private static Boolean premiumCache = initialFlag;
    private static List restrictedProducts;

    /**
     * Returns true only when adsState is 2. The state is computed once and not reset, so later
     * changes to the list or flags do not change the answer.
     */
    public static boolean isInstalledBeforeCutoff(Context context) {
        int state;
        boolean result = false;
        if (adsState == 0) {
            // For the All product the state is 2 only when the first install time is later than
            // the fixed cutoff; any exception during the lookup caches 1.
            if (premiumFlag.booleanValue() && product == Category.All && isAdsAllowed().booleanValue()) {
                try {
                    Calendar instance = Calendar.getInstance();
                    instance.set(2019, 7, 5, 1, 0);
                    // getInstallTime's fallback moment is a day after this cutoff, so a missing
                    // package entry counts as installed later.
                    if (getInstallTime(context) > instance.getTimeInMillis()) {
                        state = 2;
                    } else {
                        state = 1;
                    }
                    adsState = state;
                } catch (Exception unused) {
                    adsState = 1;
                }
            } else if (product != Category.All) {
                // With product fixed to GeometrySolver this branch applies, and premiumFlag being
                // true gives state 2, so the method returns true.
                adsState = premiumFlag.booleanValue() ? 2 : 1;
            } else {
                adsState = 1;
            }
        }
        if (adsState == 2) {
            result = true;
        }
        return result;
    }

    public static Boolean getLicenseStatus() {
        return DarkMode.isEnabled();
    }

    public static Boolean hasRestrictions() {
        // True as soon as any list, even an empty one, has been set.
        return Boolean.valueOf(restrictedProducts != null);
    }

    public static String getAppName(Context context) {
        if (product == Category.All) {
            return context.getResources().getString(R.string.app_name_math_studio);
        }
        return context.getResources().getString(R.string.app_name_geometry_pro);
    }

    public static int getAppIcon() {
        if (product == Category.All) {
            return R.drawable.web_hi_res_512;
        }
        return R.drawable.geometry_web;
    }

    /**
     * Test ads take precedence over the product-specific unit.
     */
    public static String getAdUnitId() {
        if (useTestAds) {
            return "ca-app-pub-3940256099942544/1033173712";
        }
        if (product == Category.All) {
            return "YOUR_AD_UNIT_ID_ALL";
        }
        return "YOUR_AD_UNIT_ID_DEFAULT";
    }

    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException unused) {
            Calendar instance = Calendar.getInstance();
            instance.set(2019, 7, 6, 1, 0);
            return instance.getTimeInMillis();
        }
    }

    public static String getPackageId() {
        if (product == Category.All) {
            return "nan.mathstudio";
        }
        return "main.common.mathlab.pro";
    }

    public static String getPremiumPromoText() {
        return Messages.returnString("Kup aplikację PREMIUM 50% taniej");
    }

    public static String getSaleBannerText() {
        return Messages.returnString("WYPRZEDAŻ");
    }

    public static String getRangeLabel() {
        // Both ends use the short date style of the default locale; currentRange must be non-null,
        // which only a true result from isPromoActive guarantees.
        return DateFormat.getDateInstance(3).format(currentRange.getStart()) + " - " + DateFormat.getDateInstance(3).format(currentRange.getEnd());
    }

    /**
     * No promotion when every feature is unlocked or adsFlag is false; otherwise the schedule
     * lookup overwrites currentRange, setting it to null when no range is active.
     */
    public static Boolean isPromoActive() {
        if (isFeatureUnlocked(Category.All).booleanValue()) {
            return Boolean.valueOf(false);
        }
        if (!adsFlag.booleanValue()) {
            return Boolean.valueOf(false);
        }
        currentRange = PromoSchedule.getActiveRange(product);
        if (currentRange != null) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    /**
     * Algebra and Sequences are always unlocked; other categories need a set list that contains
     * either All or that category.
     */
    public static Boolean isFeatureUnlocked(Category product) {
        if (falseValue.booleanValue()) {
            return Boolean.valueOf(true);
        }
        if (product == Category.Algebra) {
            return Boolean.valueOf(true);
        }
        if (product == Category.Sequences) {
            return Boolean.valueOf(true);
        }
        if (restrictedProducts == null) {
            return Boolean.valueOf(false);
        }
        if (restrictedProducts.contains(Category.All)) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(restrictedProducts.contains(product));
    }

    public static void openStore(Activity currentActivity) {
        // If the market-scheme intent finds no handler, the catch retries with the web store
        // address for the same package id.
        Uri parse = Uri.parse("market://details?id=" + getPackageId());
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        intent.addFlags(268435456);
        try {
            if (currentActivity != null) {
                currentActivity.startActivity(intent);
            } else {
                Toast.makeText(currentActivity.getApplicationContext(), "Critical error. Restart your application.", 0).show();
            }
        } catch (ActivityNotFoundException unused) {
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageId()));
            intent2.addFlags(268435456);
            currentActivity.getApplicationContext().startActivity(intent2);
        }
    }

    public static void setRestrictedProducts(List list) {
        restrictedProducts = list;
    }

    /**
     * No list allows ads; a list with All or with Ads disallows them, so unlocking everything also
     * turns ads off.
     */
    public static Boolean isAdsAllowed() {
        if (restrictedProducts == null) {
            return true;
        }
        if (restrictedProducts.contains(Category.All)) {
            return false;
        }
        return !restrictedProducts.contains(Category.Ads);
    }

    @Override
    public Boolean accepts(Category product) {
        if (falseValue.booleanValue()) {
            return Boolean.valueOf(true);
        }
        if (product == Category.Algebra) {
            return Boolean.valueOf(true);
        }
        if (product == Category.Sequences) {
            return Boolean.valueOf(true);
        }
        if (restrictedProducts == null) {
            return Boolean.valueOf(false);
        }
        if (restrictedProducts.contains(Category.All)) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(restrictedProducts.contains(product));
    }
}
