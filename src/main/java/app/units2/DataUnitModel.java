/*
 * Supplies the display data for DataModel's units. bitNames maps each DataUnit ordinal to a
 * translated name, and bitSymbols maps each ordinal to one translated symbol token. An instance
 * stores a cell table and a name map in fields inherited from ExpressionFormatter.
 */
package app.units2;

import java.util.LinkedHashMap;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import math.ExprTags;
import i18n.Messages;

public class DataUnitModel extends ExpressionFormatter {

	private String prefix = ExprTags.piSymbol;

	/**
	 * Stores the given table and map without copying them, so DataModel and this formatter share
	 * the same objects.
	 */
	public DataUnitModel(ArgumentTable model, LinkedHashMap cache) {
		this.model = model;
		this.cache = cache;
	}

	/**
	 * Keys are DataUnit ordinals, so reordering the enum changes every key. The LinkedHashMap
	 * keeps the insertion order Bit through Petabajt for anything that iterates it.
	 */
	public static LinkedHashMap bitNames() {
		LinkedHashMap map = new LinkedHashMap();
		map.put(DataUnit.Bit.ordinal(), Messages.translate("Bit"));
		map.put(DataUnit.Bajt.ordinal(), Messages.translate("Bajt"));
		map.put(DataUnit.Kilobajt.ordinal(), Messages.translate("Kilobajt"));
		map.put(DataUnit.Megabajt.ordinal(), Messages.translate("Megabajt"));
		map.put(DataUnit.Gigabajt.ordinal(), Messages.translate("Gigabajt"));
		map.put(DataUnit.Terabajt.ordinal(), Messages.translate("Terabajt"));
		map.put(DataUnit.Petabajt.ordinal(), Messages.translate("Petabajt"));
		
		return map;
	}

	/**
	 * Every data unit gets the same orange colour, whereas AreaModel.areaSymbols uses three colour
	 * groups.
	 */
	public static ArgumentTable bitSymbols() {
		ArgumentTable table = new ArgumentTable();
		table.putTokensWithTransparency(DataUnit.Bit.ordinal(), new String[] { Messages.translate("b") }, ColorPalette
			.getOrange());
		table.putTokensWithTransparency(DataUnit.Bajt.ordinal(), new String[] { Messages.translate("B") }, ColorPalette
			.getOrange());
		table.putTokensWithTransparency(DataUnit.Kilobajt.ordinal(), new String[] { Messages.translate("kB") }, ColorPalette
			.getOrange());
		table.putTokensWithTransparency(DataUnit.Megabajt.ordinal(), new String[] { Messages.translate("MB") }, ColorPalette
			.getOrange());
		table.putTokensWithTransparency(DataUnit.Gigabajt.ordinal(), new String[] { Messages.translate("GB") }, ColorPalette
			.getOrange());
		table.putTokensWithTransparency(DataUnit.Terabajt.ordinal(), new String[] { Messages.translate("TB") }, ColorPalette
			.getOrange());
		table.putTokensWithTransparency(DataUnit.Petabajt.ordinal(), new String[] { Messages.translate("PB") }, ColorPalette
			.getOrange());
		
		return table;
	}
}
