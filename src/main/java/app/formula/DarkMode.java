package app.formula;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Tells whether the app draws in its dark theme. The stored theme setting ("-1" system, "1" light,
 * "2" dark) holds AppCompatDelegate's night modes; the system mode follows the device's night flag.
 */
public abstract class DarkMode {

    public static boolean isEnabled() {
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
            return false;
        }
        int night = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isActive() {
        return isEnabled();
    }
}
