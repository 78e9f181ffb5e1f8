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

	// Roles of the vector templates (VectorFormulaFactory): each kind of quantity gets its own
	// colour, so u's and v's coordinates, lengths, sums, the angle and the products differ.
	public static PlotColor uComponentStyle() {
		return PlotColor.Blue;
	}

	public static PlotColor vComponentStyle() {
		return PlotColor.Red2;
	}

	public static PlotColor lengthStyle() {
		return PlotColor.Orange;
	}

	public static PlotColor vectorSumStyle() {
		return PlotColor.LightGreen2;
	}

	public static PlotColor angleStyle() {
		return PlotColor.Violet;
	}

	public static PlotColor productStyle() {
		return PlotColor.LightBlue;
	}

}
