/*
 * Supplies two lookup tables for time units keyed by TimeUnit ordinal. One maps each ordinal to a
 * translated unit name. The other maps each ordinal to a translated short symbol and a display
 * color. An instance is an ExpressionFormatter bound to a given table and history map. Both
 * builders return a new collection on each call, so callers can change what they get without
 * affecting later calls.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import math.ExprTags;
import i18n.Messages;

import java.util.LinkedHashMap;

public class TimeUnitSettings extends ExpressionFormatter {

	/**
	 * Defaults to the pi symbol; this class never reads or writes it again.
	 */
	private String fallbackName = ExprTags.piSymbol;

	/**
	 * Stores the given references in the inherited model and cache fields; neither argument is
	 * checked for null.
	 */
	public TimeUnitSettings(ArgumentTable model, LinkedHashMap history) {
		this.model = model;
		this.cache = history;
	}

	/**
	 * Keys are TimeUnit ordinals, so reordering that enum changes which key each name sits
	 * under.
	 */
	public static LinkedHashMap buildUnitNames() {
		// LinkedHashMap keeps insertion order, so iterating the names runs from Nanosekunda up to
		// Rok.
		LinkedHashMap n = new LinkedHashMap();
		n.put(TimeUnit.Nanosekunda.ordinal(), Messages.translate("Nanosekunda"));
		n.put(TimeUnit.Mikrosekunda.ordinal(), Messages.translate("Mikrosekunda"));
		n.put(TimeUnit.Milisekunda.ordinal(), Messages.translate("Milisekunda"));
		n.put(TimeUnit.Sekunda.ordinal(), Messages.translate("Sekunda"));
		n.put(TimeUnit.Minuta.ordinal(), Messages.translate("Minuta"));
		n.put(TimeUnit.Kwadrans.ordinal(), Messages.translate("Kwadrans"));
		n.put(TimeUnit.Godzina.ordinal(), Messages.translate("Godzina"));
		n.put(TimeUnit.Dzien.ordinal(), Messages.translate("Dzień"));
		n.put(TimeUnit.Tydzien.ordinal(), Messages.translate("Tydzień"));
		n.put(TimeUnit.Miesiac.ordinal(), Messages.translate("Miesiąc"));
		n.put(TimeUnit.Rok.ordinal(), Messages.translate("Rok"));
		return n;
	}

	/**
	 * Each ordinal gets a one-token array holding the translated abbreviation, with transparency
	 * handled by the ArgumentTable method.
	 */
	public static ArgumentTable buildUnitTable() {
		ArgumentTable a = new ArgumentTable();
		// Units from Nanosekunda through Minuta are colored orange.
		a.putTokensWithTransparency(TimeUnit.Nanosekunda.ordinal(), new String[] { Messages.translate("ns") }, ColorPalette.getOrange());
		a.putTokensWithTransparency(TimeUnit.Mikrosekunda.ordinal(), new String[] { Messages.translate("µs") }, ColorPalette.getOrange());
		a.putTokensWithTransparency(TimeUnit.Milisekunda.ordinal(), new String[] { Messages.translate("ms") }, ColorPalette.getOrange());
		a.putTokensWithTransparency(TimeUnit.Sekunda.ordinal(), new String[] { Messages.translate("s") }, ColorPalette.getOrange());
		a.putTokensWithTransparency(TimeUnit.Minuta.ordinal(), new String[] { Messages.translate("min") }, ColorPalette.getOrange());
		// Units from Kwadrans through Rok are colored light blue.
		a.putTokensWithTransparency(TimeUnit.Kwadrans.ordinal(), new String[] { Messages.translate("kw") }, ColorPalette.getLightBlue());
		a.putTokensWithTransparency(TimeUnit.Godzina.ordinal(), new String[] { Messages.translate("h") }, ColorPalette.getLightBlue());
		a.putTokensWithTransparency(TimeUnit.Dzien.ordinal(), new String[] { Messages.translate("d") }, ColorPalette.getLightBlue());
		a.putTokensWithTransparency(TimeUnit.Tydzien.ordinal(), new String[] { Messages.translate("w") }, ColorPalette.getLightBlue());
		a.putTokensWithTransparency(TimeUnit.Miesiac.ordinal(), new String[] { Messages.translate("mon") }, ColorPalette.getLightBlue());
		a.putTokensWithTransparency(TimeUnit.Rok.ordinal(), new String[] { Messages.translate("y") }, ColorPalette.getLightBlue());
		return a;
	}

}
