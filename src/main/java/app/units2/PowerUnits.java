package app.units2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import i18n.Messages;
import java.util.LinkedHashMap;
import math.ExprTags;

/**
 * Symbol and name tables for the power units. Entries are keyed by PowerUnit ordinal, not by
 * position in the map.
 */
public class PowerUnits extends ExpressionFormatter {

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
	public PowerUnits(ArgumentTable model, LinkedHashMap cache) {
		this.model = model;
		this.cache = cache;
	}

	/**
	 * Insertion order sets the display order: Megawat is listed third, although its ordinal is 5.
	 */
	@SuppressWarnings("rawtypes")
	public static LinkedHashMap unitNames() {
		LinkedHashMap map = new LinkedHashMap();
		map.put(PowerUnit.Wat.ordinal(), Messages.get("Wat"));
		map.put(PowerUnit.Kilowat.ordinal(), Messages.get("Kilowat"));
		map.put(PowerUnit.Megawaty.ordinal(), Messages.get("Megawat"));
		map.put(PowerUnit.KonMechaniczny.ordinal(), Messages.get("Koń mechaniczny"));
		map.put(PowerUnit.KonParowy.ordinal(), Messages.get("Koń parowy"));
		map.put(PowerUnit.BTUNaGodzine.ordinal(), Messages.get("BTU na godzinę"));
		return map;
	}

	/**
	 * Each unit gets one symbol token and a color. Only BTU/h is light blue; the other five are
	 * orange.
	 */
	public static ArgumentTable unitConfig() {
		ArgumentTable pom = new ArgumentTable();
		pom.putTokensWithTransparency(PowerUnit.Wat.ordinal(), new String[] { Messages.get("W") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(PowerUnit.Kilowat.ordinal(), new String[] { Messages.get("kW") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(PowerUnit.Megawaty.ordinal(), new String[] { Messages.get("MW") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(PowerUnit.KonMechaniczny.ordinal(), new String[] { Messages.get("KM") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(PowerUnit.KonParowy.ordinal(), new String[] { Messages.get("HP") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(PowerUnit.BTUNaGodzine.ordinal(), new String[] { Messages.get("BTU/h") },
				ColorPalette.getLightBlue());

		return pom;
	}
}
