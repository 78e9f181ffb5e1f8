package app.units2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import i18n.Messages;
import java.util.LinkedHashMap;
import math.ExprTags;

/**
 * Symbol and name tables for EnergyUnit. Every entry is keyed by ordinal, so the enum order, not
 * the put order, decides the keys.
 */
public class EnergyUnits2 extends ExpressionFormatter {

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
	public EnergyUnits2(ArgumentTable model, LinkedHashMap cache) {
		this.model = model;
		this.cache = cache;
	}

	@SuppressWarnings("rawtypes")
	public static LinkedHashMap unitNames() {
		LinkedHashMap map = new LinkedHashMap();
		// Kilogramometr is put last, although its ordinal is 2. The map's iteration order follows
		// these put calls.
		map.put(EnergyUnit.Joul.ordinal(), Messages.get("D\u017cul"));
		map.put(EnergyUnit.Kilojoul.ordinal(), Messages.get("Kilod\u017cul"));
		map.put(EnergyUnit.Watogodzina.ordinal(), Messages.get("Watogodzina"));
		map.put(EnergyUnit.Kilowatogodzina.ordinal(), Messages.get("Kilowatogodzina"));
		map.put(EnergyUnit.Kalorie.ordinal(), Messages.get("Kalorie"));
		map.put(EnergyUnit.KiloKalorie.ordinal(), Messages.get("Kilokalorie"));
		map.put(EnergyUnit.BTU.ordinal(), Messages.get("BTU"));
		map.put(EnergyUnit.Kilogramometr.ordinal(), Messages.get("Kilogramometr"));
		return map;
	}

	/**
	 * Kilogramometr, KiloKalorie and BTU get light blue; the other energy units get orange.
	 */
	public static ArgumentTable unitConfig() {
		ArgumentTable pom = new ArgumentTable();
		pom.putTokensWithTransparency(EnergyUnit.Joul.ordinal(), new String[] { Messages.get("J") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(EnergyUnit.Kilojoul.ordinal(), new String[] { Messages.get("kJ") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(EnergyUnit.Kilogramometr.ordinal(), new String[] { Messages.get("kgfm") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(EnergyUnit.Watogodzina.ordinal(), new String[] { Messages.get("Wh") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(EnergyUnit.Kilowatogodzina.ordinal(), new String[] { Messages.get("kWh") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(EnergyUnit.Kalorie.ordinal(), new String[] { Messages.get("cal") },
				ColorPalette.getOrange());
		pom.putTokensWithTransparency(EnergyUnit.KiloKalorie.ordinal(), new String[] { Messages.get("kcal") },
				ColorPalette.getLightBlue());
		pom.putTokensWithTransparency(EnergyUnit.BTU.ordinal(), new String[] { Messages.get("BTU") },
				ColorPalette.getLightBlue());
		return pom;
	}
}
