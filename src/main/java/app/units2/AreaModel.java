/*
 * Supplies the names and symbols for the area units. areaNames maps each AreaUnit ordinal to a
 * translated name, and areaSymbols maps each ordinal to a translated symbol token with a colour
 * that groups related units. An instance stores a cell table and a name map for the inherited
 * formatting code, in the same way as DataUnitModel.
 */
package app.units2;

import java.util.LinkedHashMap;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import math.ExprTags;
import i18n.Messages;

public class AreaModel extends ExpressionFormatter {

	private String prefix = ExprTags.piSymbol;

	/**
	 * Stores the table and map in fields inherited from ExpressionFormatter; no copy is made, so
	 * later changes to either object are seen here.
	 */
	public AreaModel(ArgumentTable model, LinkedHashMap cache) {
		this.model = model;
		this.cache = cache;
	}

	/**
	 * Keys are AreaUnit ordinals, so reordering the enum changes every key. The LinkedHashMap
	 * keeps insertion order, which here matches the enum's declaration order, so iteration lists
	 * the units in that order.
	 */
	public static LinkedHashMap areaNames() {
		LinkedHashMap map = new LinkedHashMap();
		map.put(AreaUnit.Milimetr2.ordinal(), Messages.translate("Milimetr kwadratowy"));
		map.put(AreaUnit.Centymetr2.ordinal(), Messages.translate("Centymetr kwadratowy"));
		map.put(AreaUnit.Decymetr2.ordinal(), Messages.translate("Decymetr kwadratowy"));
		map.put(AreaUnit.Metr2.ordinal(), Messages.translate("Metr kwadratowy"));
		map.put(AreaUnit.Kilometr2.ordinal(), Messages.translate("Kilometr kwadratowy"));
		map.put(AreaUnit.Cal2.ordinal(), Messages.translate("Cal kwadratowy"));
		map.put(AreaUnit.Stopa2.ordinal(), Messages.translate("Stopa kwadratowa"));
		map.put(AreaUnit.Jard2.ordinal(), Messages.translate("Jard kwadratowy"));
		map.put(AreaUnit.Mila2.ordinal(), Messages.translate("Mila kwadratowa"));
		map.put(AreaUnit.Ar.ordinal(), Messages.translate("Ar"));
		map.put(AreaUnit.Hektar.ordinal(), Messages.translate("Hektar"));
		map.put(AreaUnit.AkrUK.ordinal(), Messages.translate("UK akr"));
		map.put(AreaUnit.AkrUS.ordinal(), Messages.translate("US akr"));
		
		return map;
	}

	/**
	 * Colours split the units into three groups: the five square metric units from Milimetr2 to
	 * Kilometr2 are orange; Ar, Hektar, Cal2, Stopa2, Jard2 and Mila2 are light blue; the two acre
	 * units are blue. Each unit gets a single token, and the insertion order differs from
	 * areaNames, with Ar and Hektar placed before Cal2.
	 */
	public static ArgumentTable areaSymbols() {
		
		ArgumentTable table = new ArgumentTable();
		table.putTokensWithTransparency(AreaUnit.Milimetr2.ordinal(), new String[] { Messages.translate("mm²")}, 
			ColorPalette.getOrange());
		table.putTokensWithTransparency(AreaUnit.Centymetr2.ordinal(), new String[] { Messages.translate("cm²")}, 
			ColorPalette.getOrange());
		table.putTokensWithTransparency(AreaUnit.Decymetr2.ordinal(), new String[] { Messages.translate("dm²")}, 
			ColorPalette.getOrange());
		table.putTokensWithTransparency(AreaUnit.Metr2.ordinal(), new String[] { Messages.translate("m²")}, 
			ColorPalette.getOrange());
		table.putTokensWithTransparency(AreaUnit.Kilometr2.ordinal(), new String[] { Messages.translate("km²")},
			ColorPalette.getOrange());
		table.putTokensWithTransparency(AreaUnit.Ar.ordinal(), new String[] { Messages.translate("ar")}, 
			ColorPalette.getLightBlue());
		table.putTokensWithTransparency(AreaUnit.Hektar.ordinal(), new String[] { Messages.translate("ha")}, 
			ColorPalette.getLightBlue());
		table.putTokensWithTransparency(AreaUnit.Cal2.ordinal(), new String[] { Messages.translate("in²")}, 
			ColorPalette.getLightBlue());
		table.putTokensWithTransparency(AreaUnit.Stopa2.ordinal(), new String[] { Messages.translate("ft²")},
			ColorPalette.getLightBlue());
		table.putTokensWithTransparency(AreaUnit.Jard2.ordinal(), new String[] { Messages.translate("yd²")},
			ColorPalette.getLightBlue());
		table.putTokensWithTransparency(AreaUnit.Mila2.ordinal(), new String[] { Messages.translate("mi²")},
			ColorPalette.getLightBlue());
		table.putTokensWithTransparency(AreaUnit.AkrUK.ordinal(), new String[] { Messages.translate("UK akr")},
			ColorPalette.getBlue());
		table.putTokensWithTransparency(AreaUnit.AkrUS.ordinal(), new String[] { Messages.translate("US akr")}, 
			ColorPalette.getBlue());

		return table;
	}
}
