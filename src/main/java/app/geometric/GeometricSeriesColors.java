/*
 * Fixed plot colours for the series: the parameter table uses orange for a₁, light green for q and
 * red for S, where red maps to Red2.
 */
package app.geometric;

import app.formula.PlotColor;

public abstract class GeometricSeriesColors {
    public static PlotColor getViolet() {
        return PlotColor.Violet;
    }
    public static PlotColor getLightBlue() {
        return PlotColor.LightBlue;
    }
    public static PlotColor getLightGreen() {
        return PlotColor.LightGreen;
    }
    public static PlotColor getRed() {
        return PlotColor.Red2;
    }
    public static PlotColor getOrange() { return PlotColor.Orange; }
}
