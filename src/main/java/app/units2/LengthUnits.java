/*
 * Supplies the lookup data for length units: display names and coloured symbol arrays, both keyed
 * by LengthUnit ordinals, so a cell key and a unit map to each other directly. Each call to either
 * static builder returns a new object. The constructor keeps a table and a name map, typically the
 * ones those builders return, in the inherited model and cache fields that the formatter works
 * from. Every name and symbol here is looked up through Messages.get.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import i18n.Messages;
import java.util.LinkedHashMap;
import math.ExprTags;

public class LengthUnits extends ExpressionFormatter {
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
	public LengthUnits(ArgumentTable model, LinkedHashMap cache) {
		// Both arguments are stored as given, without copying, so later changes to the table or
		// map are seen by this formatter.
		this.model = model;
		this.cache = cache;
	}

	/**
	 * Keys are Integer ordinals. Insertion follows the declaration order of LengthUnit, so
	 * iteration lists the metric units, then the English ones, then the nautical ones.
	 */
	@SuppressWarnings("rawtypes")
	public static LinkedHashMap unitNames() {
		LinkedHashMap map = new LinkedHashMap();
		map.put(LengthUnit.Milimetr.ordinal(), Messages.get("Milimetr"));
		map.put(LengthUnit.Centymetr.ordinal(), Messages.get("Centymetr"));
		map.put(LengthUnit.Decymetr.ordinal(), Messages.get("Decymetr"));
		map.put(LengthUnit.Metr.ordinal(), Messages.get("Metr"));
		map.put(LengthUnit.Kilometr.ordinal(), Messages.get("Kilometr"));
		map.put(LengthUnit.Cal.ordinal(), Messages.get("Cal"));
		map.put(LengthUnit.Stopa.ordinal(), Messages.get("Stopa"));
		map.put(LengthUnit.Jard.ordinal(), Messages.get("Jard"));
		map.put(LengthUnit.Mila.ordinal(), Messages.get("Mila"));
		map.put(LengthUnit.Liga.ordinal(), Messages.get("Liga"));
		map.put(LengthUnit.Kabel.ordinal(), Messages.get("Kabel"));
		map.put(LengthUnit.MilaMorska.ordinal(), Messages.get("Mila morska"));
		map.put(LengthUnit.LigaMorska.ordinal(), Messages.get("Liga morska"));
		return map;
	}

	/**
	 * Each unit gets a single-element symbol array and a colour. The colour follows the unit's
	 * group: orange for metric, light blue for English and blue for nautical.
	 */
	public static ArgumentTable unitConfig() {
		ArgumentTable pom = new ArgumentTable();
		pom.putTokensWithTransparency(LengthUnit.Milimetr.ordinal(), new String[] { Messages.get("mm") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(LengthUnit.Centymetr.ordinal(), new String[] { Messages.get("cm") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(LengthUnit.Decymetr.ordinal(), new String[] { Messages.get("dm") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(LengthUnit.Metr.ordinal(), new String[] { Messages.get("m") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(LengthUnit.Kilometr.ordinal(), new String[] { Messages.get("km") },
				ColorPalette.getOrange());
		// English units start here, which is where the colour switches from orange to light blue.
		pom.putTokensWithTransparency(LengthUnit.Cal.ordinal(), new String[] { Messages.get("in") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(LengthUnit.Stopa.ordinal(), new String[] { Messages.get("ft") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(LengthUnit.Jard.ordinal(), new String[] { Messages.get("yd") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(LengthUnit.Mila.ordinal(), new String[] { Messages.get("mi") },
				ColorPalette.getLightBlue());
		// Liga, Kabel and LigaMorska use their full message keys as the symbol rather than a short
		// abbreviation.
		pom.putTokensWithTransparency(LengthUnit.Liga.ordinal(), new String[] { Messages.get("Liga") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(LengthUnit.Kabel.ordinal(), new String[] { Messages.get("Kabel") },
				ColorPalette.getBlue());
		pom.putTokensWithTransparency(LengthUnit.MilaMorska.ordinal(), new String[] { Messages.get("NM") },
				ColorPalette.getBlue());
		pom.putTokensWithTransparency(LengthUnit.LigaMorska.ordinal(), new String[] { Messages.get("Liga morska") },
				ColorPalette.getBlue());
		return pom;
	}
}
