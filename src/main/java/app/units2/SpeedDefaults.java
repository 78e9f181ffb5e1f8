/*
 * Supplies the default setup for the speed converter: a map from SpeedUnit ordinal to translated
 * unit name, and an argument table giving each unit one translated token and a color. An instance
 * keeps the converter's table and name map as its formatter model and cache.
 */
package app.units2;

import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import i18n.Messages;
import math.ExprTags;

/**
 * 
 * Default values.
 *
 */
public class SpeedDefaults extends ExpressionFormatter {

	private String label = ExprTags.piSymbol;

	/**
	 * Stores references to the table and map in the inherited model and cache fields.
	 */
	public SpeedDefaults(ArgumentTable table, LinkedHashMap map) {
		this.model = table;
		this.cache = map;
	}

	/**
	 * LinkedHashMap keeps insertion order, so iteration follows the enum order; keys are boxed
	 * ordinals matching the converter's cell ids.
	 */
	public static LinkedHashMap defaultUnitNames() {

		LinkedHashMap map = new LinkedHashMap();

		// Default names
		map.put(SpeedUnit.KilometrNaGodzine.ordinal(), Messages.translate("Kilometr na godzinę"));
		map.put(SpeedUnit.MilaNaGodzine.ordinal(), Messages.translate("Mila na godzinę"));
		map.put(SpeedUnit.KilometrNaSekunde.ordinal(), Messages.translate("Kilometr na sekundę"));
		map.put(SpeedUnit.MilaNaSekunde.ordinal(), Messages.translate("Mila na sekundę"));
		map.put(SpeedUnit.MetrNaSekunde.ordinal(), Messages.translate("Metr na sekundę"));
		map.put(SpeedUnit.StopaNaSekunde.ordinal(), Messages.translate("Stopa na sekundę"));
		map.put(SpeedUnit.Wezel.ordinal(), Messages.translate("Węzeł"));
		map.put(SpeedUnit.Mach.ordinal(), Messages.translate("Mach"));
		return map;
	}

	/**
	 * The first five units are drawn orange and the last three light blue; each unit gets a single
	 * translated token.
	 */
	public static ArgumentTable createDefaultUnits() {

		ArgumentTable table = new ArgumentTable();

		// Default values
		table.putTokensWithTransparency(SpeedUnit.KilometrNaGodzine.ordinal(), new String[] { Messages.translate("km/h") },
				ColorPalette.getOrange());
		table.putTokensWithTransparency(SpeedUnit.MilaNaGodzine.ordinal(), new String[] { Messages.translate("mph") },
				ColorPalette.getOrange());
		table.putTokensWithTransparency(SpeedUnit.KilometrNaSekunde.ordinal(), new String[] { Messages.translate("km/s") },
				ColorPalette.getOrange());
		table.putTokensWithTransparency(SpeedUnit.MilaNaSekunde.ordinal(), new String[] { Messages.translate("mps") },
				ColorPalette.getOrange());
		table.putTokensWithTransparency(SpeedUnit.MetrNaSekunde.ordinal(), new String[] { Messages.translate("m/s") },
				ColorPalette.getOrange());

		table.putTokensWithTransparency(SpeedUnit.StopaNaSekunde.ordinal(), new String[] { Messages.translate("fps") },
				ColorPalette.getLightBlue());
		table.putTokensWithTransparency(SpeedUnit.Wezel.ordinal(), new String[] { Messages.translate("kn") },
				ColorPalette.getLightBlue());

		table.putTokensWithTransparency(SpeedUnit.Mach.ordinal(), new String[] { Messages.translate("ma") },
				ColorPalette.getLightBlue());

		return table;

	}

}
