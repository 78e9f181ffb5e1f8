/*
 * Derives the screen diagonal in inches from pixels and dpi. It sets the screen offset to a
 * quarter of the shorter side. Screens of 7 inches or more get a scale above 1 and a larger chart
 * zoom.
 */
package app.settings;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.formula.ChartPaints;
import app.geom.ScreenOffset;

public abstract class DisplayScaler {

    public static void applyScale(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        int size = Math.min(metrics.widthPixels, metrics.heightPixels);
        int x = metrics.widthPixels;
        int y = metrics.heightPixels;
        // screen diagonal in inches
        double diag = Math.sqrt(Math.pow(x / metrics.xdpi, 2) + Math.pow(y / metrics.ydpi, 2));
        // Integer division: 1080×1920 gives 1080 / 4 = 270.
        double dimension = size / 4;
        ScreenOffset.set((int)dimension, (int)dimension);

        // screens of 7 inches and more get scaled up
        if (diag >= 7) {
            // A 10-inch screen gives 10 / 7 ≈ 1.43.
            scale = (float)diag / 7;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.scaledDensity = metrics.scaledDensity * scale;
            displayMetrics.density = metrics.density * scale;
            displayMetrics.densityDpi = (int) (metrics.densityDpi * scale);
            displayMetrics.xdpi = metrics.xdpi * scale;
            displayMetrics.ydpi = metrics.ydpi * scale;

            // displayMetrics.density already includes the scale, so density 2 with scale 1.5 gives
            // 2 × 1.5 × 1.5 = 4.5.
            ChartPaints.density = displayMetrics.density * scale;
            ChartPaints.zoomScale = 1.5f;
        }
        else {
            // ChartPaints.density keeps its previous value on smaller screens.
            scale = 1f;
            ChartPaints.zoomScale = 1.0f;
        }
    }

    private static float scale;
}
