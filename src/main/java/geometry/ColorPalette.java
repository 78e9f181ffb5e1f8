package geometry;

import app.formula.PlotColor;

/**
 * Static accessors that map palette roles to PlotColor values. Primary and secondary currently
 * both return Violet.
 */
public abstract class ColorPalette {

	public static PlotColor getPrimaryColor() {
		return PlotColor.Violet;
	}

	public static PlotColor getBlue() {
		return PlotColor.Blue;
	}

	public static PlotColor getSecondaryColor() {
		return PlotColor.Violet;
	}

	public static PlotColor getLightBlue() {
		return PlotColor.LightBlue;
	}

	public static PlotColor getLightGreen() {
		return PlotColor.LightGreen2;
	}

	public static PlotColor getOrange() {
		return PlotColor.Orange;
	}

	public static PlotColor getRed() {
		return PlotColor.Red2;
	}

}
