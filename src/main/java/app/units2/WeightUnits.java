/*
 * Supplies the lookup data for weight units: display names and coloured symbol arrays, both keyed
 * by WeightUnit ordinals, so a cell key and a unit map to each other directly. Each call to either
 * static builder returns a new object. The constructor keeps a table and a name map, typically the
 * ones those builders return, in the inherited model and cache fields that the formatter works
 * from.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import i18n.Messages;
import java.util.LinkedHashMap;
import math.ExprTags;

public class WeightUnits extends ExpressionFormatter {
	private String label = ExprTags.piSymbol;

	/**
	 * Constructor
	 * 
	 * @param model Table of unit symbols for unit type. The symbols are stored in
	 *              ensemble of arrays, where one array contains labels for unit.
	 *              Tablica symboli jednostek dla danego rodzaju jednostek. Symbole
	 *              są przechowywane w zespole tabel, gdzie każda tabela zawiera
	 *              znaczniki danej wielkości.
	 * @param cache Map of unit display names, keyed by unit ordinal.
	 *              Mapa nazw jednostek według numeru porządkowego jednostki.
	 */
	public WeightUnits(ArgumentTable model, LinkedHashMap cache) {
		// Both arguments are stored as given, without copying, so later changes to the table or
		// map are seen by this formatter.
		this.model = model;
		this.cache = cache;
	}

	/**
	 * Keys are Integer ordinals, inserted in the declaration order of WeightUnit, so iteration
	 * lists the metric units first and ends with Grain, Karat and Kwintal. Every name goes through
	 * Messages.get.
	 */
	@SuppressWarnings("rawtypes")
	public static LinkedHashMap unitNames() {
		LinkedHashMap map = new LinkedHashMap();
		map.put(WeightUnit.Miligram.ordinal(), Messages.get("Miligram"));
		map.put(WeightUnit.Gram.ordinal(), Messages.get("Gram"));
		map.put(WeightUnit.Dekagram.ordinal(), Messages.get("Dekagram"));
		map.put(WeightUnit.Kilogram.ordinal(), Messages.get("Kilogram"));
		map.put(WeightUnit.Tona.ordinal(), Messages.get("Tona"));
		map.put(WeightUnit.Uncja.ordinal(), Messages.get("Uncja"));
		map.put(WeightUnit.Funt.ordinal(), Messages.get("Funt"));
		map.put(WeightUnit.Kamien.ordinal(), Messages.get("Kamień"));
		map.put(WeightUnit.TonaKrotka.ordinal(), Messages.get("Tona krótka (US)"));
		map.put(WeightUnit.TonaDluga.ordinal(), Messages.get("Tona długa (UK)"));
		map.put(WeightUnit.Grain.ordinal(), Messages.get("Gran"));
		map.put(WeightUnit.Karat.ordinal(), Messages.get("Karat"));
		map.put(WeightUnit.Kwintal.ordinal(), Messages.get("Kwintal"));
		return map;
	}

	/**
	 * Each unit gets a single-element symbol array and a colour. Metric units are orange; the
	 * imperial units and Grain are light blue; Karat and Kwintal are blue.
	 */
	public static ArgumentTable unitConfig() {
		ArgumentTable pom = new ArgumentTable();
		pom.putTokensWithTransparency(WeightUnit.Miligram.ordinal(), new String[] { Messages.get("mg") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(WeightUnit.Gram.ordinal(), new String[] { Messages.get("g") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(WeightUnit.Dekagram.ordinal(), new String[] { Messages.get("dag") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(WeightUnit.Kilogram.ordinal(), new String[] { Messages.get("kg") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(WeightUnit.Tona.ordinal(), new String[] { Messages.get("t") },
				ColorPalette.getOrange());
		// The imperial units start here, which is where the colour switches from orange to light
		// blue.
		pom.putTokensWithTransparency(WeightUnit.Uncja.ordinal(), new String[] { Messages.get("oz") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(WeightUnit.Funt.ordinal(), new String[] { Messages.get("lb") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(WeightUnit.Kamien.ordinal(), new String[] { Messages.get("stone") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(WeightUnit.TonaKrotka.ordinal(), new String[] { Messages.get("ton US") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(WeightUnit.TonaDluga.ordinal(), new String[] { Messages.get("ton UK") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(WeightUnit.Grain.ordinal(), new String[] { Messages.get("gr") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(WeightUnit.Karat.ordinal(), new String[] { Messages.get("ct") },
				ColorPalette.getBlue());
		// This is the only symbol in the table used as a literal, without a Messages.get lookup,
		// so it is the same string whatever Messages would return.
		pom.putTokensWithTransparency(WeightUnit.Kwintal.ordinal(), new String[] { "q" },
				ColorPalette.getBlue());
		return pom;
	}
}
