/*
 * Builds the two per-unit lookup tables the pressure model uses, both keyed by PressureUnit
 * ordinal. createUnitNames gives a translated long name for each unit. createUnitSystem gives a
 * translated short token and a display colour for each cell. The constructor stores a table and
 * name map in the inherited model and cache fields.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import i18n.Messages;
import geometry.ColorPalette;
import java.util.LinkedHashMap;
import math.ExprTags;

public class PressureUnitRegistry extends ExpressionFormatter{
	private String defaultName = ExprTags.piSymbol;
	

	/**
	 * Keeps the passed table and names in the inherited model and cache fields.
	 */
	public PressureUnitRegistry(ArgumentTable table, LinkedHashMap names) {
		this.model = table;
		this.cache = names;
	}

	/**
	 * Creates the translated display names of the pressure units, keyed by unit ordinal.
	 */
	public static LinkedHashMap createUnitNames() {
		// A LinkedHashMap keeps insertion order, so iterating the names follows the enum order
		// from pascal to PSI.
		LinkedHashMap map = new LinkedHashMap();
		map.put(PressureUnit.Pascal.ordinal(), Messages.translate("Paskal"));
		map.put(PressureUnit.Hektopascal.ordinal(), Messages.translate("Hektopaskal"));
		map.put(PressureUnit.Kilopascal.ordinal(), Messages.translate("Kilopaskal"));
		map.put(PressureUnit.Megapascal.ordinal(), Messages.translate("Megapaskal"));
		map.put(PressureUnit.Bar.ordinal(), Messages.translate("Bar"));
		map.put(PressureUnit.Tor.ordinal(), Messages.translate("Tor/Milimetr s\u0142upa rt\u0119ci"));
		map.put(PressureUnit.AtmosferaTechniczna.ordinal(), Messages.translate("Atmosfera techniczna"));
		map.put(PressureUnit.AtmosferaFizyczna.ordinal(), Messages.translate("Atmosfera fizyczna"));
		map.put(PressureUnit.PSI.ordinal(), Messages.translate("PSI"));
		return map;
	}		
	
	/**
	 * Creates a fresh ArgumentTable with one translated short token per unit.
	 */
	public static ArgumentTable createUnitSystem() {
		ArgumentTable cellTable = new ArgumentTable();
		// The five pascal-based and bar cells are orange; torr, both atmospheres and PSI are light
		// blue.
		cellTable.putTokensWithTransparency(PressureUnit.Pascal.ordinal(), new String[]{Messages.translate("Pa")}, ColorPalette.getOrange());
		cellTable.putTokensWithTransparency(PressureUnit.Hektopascal.ordinal(), new String[]{Messages.translate("hPa")}, ColorPalette.getOrange());
		cellTable.putTokensWithTransparency(PressureUnit.Kilopascal.ordinal(), new String[]{Messages.translate("kPa")}, ColorPalette.getOrange());
		cellTable.putTokensWithTransparency(PressureUnit.Megapascal.ordinal(), new String[]{Messages.translate("MPa")}, ColorPalette.getOrange());
		cellTable.putTokensWithTransparency(PressureUnit.Bar.ordinal(), new String[]{Messages.translate("bar")}, ColorPalette.getOrange());
		cellTable.putTokensWithTransparency(PressureUnit.Tor.ordinal(), new String[]{Messages.translate("mmHg")}, ColorPalette.getLightBlue());
		cellTable.putTokensWithTransparency(PressureUnit.AtmosferaTechniczna.ordinal(), new String[]{Messages.translate("at")}, ColorPalette.getLightBlue());
		cellTable.putTokensWithTransparency(PressureUnit.AtmosferaFizyczna.ordinal(), new String[]{Messages.translate("atm")}, ColorPalette.getLightBlue());
		cellTable.putTokensWithTransparency(PressureUnit.PSI.ordinal(), new String[]{Messages.translate("Psi")}, ColorPalette.getLightBlue());
		return cellTable;
	}		
	
}
