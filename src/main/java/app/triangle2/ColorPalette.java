/*
 * Maps drawing roles to fixed PlotColor constants through chains of static methods, so changing
 * one base method recolours every role that forwards to it. Angles resolve to violet, sides and
 * radius to orange, and heights to light blue. Area and perimeter resolve to red.
 */
package app.triangle2;

import app.formula.PlotColor;

abstract public class ColorPalette
{
	public static PlotColor violetColor()
	{
		return PlotColor.Violet;
	}

	public static PlotColor redColor()
	{
		return PlotColor.Red2;
	}

	public static PlotColor defaultBlueColor()
	{
		return lightBlueColor();
	}

	public static PlotColor lightBlueColor()
	{
		return PlotColor.LightBlue;
	}

	public static PlotColor redFallbackColor()
	{
		return redColor();
	}

	public static PlotColor defaultOrangeColor()
	{
		return orangeColor();
	}

	public static PlotColor orangeColor()
	{
		return PlotColor.Orange;
	}

	public static PlotColor redDefaultColor()
	{
		return redColor();
	}

	public static PlotColor angleColor()
	{
		return violetColor();
	}

	public static PlotColor sideColor()
	{
		return orangeColor();
	}

	public static PlotColor heightColor()
	{
		return lightBlueColor();
	}

	public static PlotColor areaColor()
	{
		return redColor();
	}

	/**
	 * Resolves through redFallbackColor to redColor, so it always equals areaColor.
	 */
	public static PlotColor perimeterColor()
	{
		return redFallbackColor();
	}

	public static PlotColor radiusColor()
	{
		return defaultOrangeColor();
	}
}
