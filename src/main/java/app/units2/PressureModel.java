/*
 * Keeps one expression per pressure unit and fills in the units the user did not enter by
 * converting from the ones that are known. Values arrive through evaluate, which checks a linked
 * value with checkCell and then calls the matching setter, and each setter hands the new and old
 * node to updateValue. recalculate clears the derived cells and then repeatedly calls convertUnit
 * for each unit in PressureUnit order until a whole pass derives nothing. The entered and derived
 * cell ids form the known set. Every cell is addressed by its PressureUnit ordinal, the same key
 * the registry uses for its token table and name map.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;

/**
 * Unit model for the pressure sheet, with nine cells from pascal to PSI.
 */
public class PressureModel extends AbstractUnitModel{
	/**
	 * One expression per unit. A null field means that unit has no value yet; entered cells keep
	 * their value across recalculation, derived ones are rebuilt.
	 */
	MathNode pascal, hectopascal, kilopascal, megapascal, bar, tor, atmosferaTechniczna, atmosferaFizyczna, psi;
	private PressureUnitRegistry registry;
	
	/**
	 * Builds the token table from PressureUnitRegistry.createUnitSystem, then chains through the
	 * one-argument constructor, which adds the default name map from createUnitNames.
	 */
	public PressureModel() {
		this(PressureUnitRegistry.createUnitSystem());
	}
	

	/**
	 * Derives the field for unit id by scaling the first known source unit by a fixed fraction;
	 * input holds the ordinals of units that are already known. Returns false at once if id itself
	 * is already known, so entered or earlier-derived values are never overwritten. Otherwise
	 * returns true when the field is non-null after the attempt.
	 */
	private boolean convertUnit(PressureUnit id, ArrayList input) {
		// Skips a unit whose own ordinal is in input; this is what stops recalculate from deriving
		// the same cell again.
		if (input.contains(id.ordinal())) return false;
		boolean result = false;
		switch (id) {
		case Pascal:
			// Each branch scans possible source units in a fixed order and only the first one
			// present in input is used. For example, with 2 hPa known, pascal becomes 2 × 100 =
			// 200.
			try {
				if (input.contains(PressureUnit.Hektopascal.ordinal()))
					pascal = CompositeExpression.scale(hectopascal, new FractionExpression(100L));
				else if (input.contains(PressureUnit.Kilopascal.ordinal()))
					pascal = CompositeExpression.scale(kilopascal, new FractionExpression(1000L));
				else if (input.contains(PressureUnit.Megapascal.ordinal()))
					pascal = CompositeExpression.scale(megapascal, new FractionExpression(1000000L));
				else if (input.contains(PressureUnit.Bar.ordinal()))
					pascal = CompositeExpression.scale(bar, new FractionExpression(100000L));
				else if (input.contains(PressureUnit.Tor.ordinal()))
					pascal = CompositeExpression.scale(tor, new FractionExpression(133322L, 1000L));
				else if (input.contains(PressureUnit.AtmosferaTechniczna.ordinal()))
					pascal = CompositeExpression.scale(atmosferaTechniczna, new FractionExpression(980665L, 10L));
				else if (input.contains(PressureUnit.AtmosferaFizyczna.ordinal()))
					pascal = CompositeExpression.scale(atmosferaFizyczna, new FractionExpression(101325L));
				else if (input.contains(PressureUnit.PSI.ordinal()))
					pascal = CompositeExpression.scale(psi, new FractionExpression(689476L, 100L));
			} catch (ArithmeticException ex) {
				// A failed exact-fraction scale stores a NaN symbol instead of leaving the field
				// null, so the cell still counts as derived and the loop moves on.
				pascal = new Symbol("NaN");
			}
			// The result depends only on the field being non-null after the try, not on which
			// branch, if any, ran.
			if (pascal!=null) result = true;
			break;
		case Hektopascal:
			// Hectopascal from kilopascal multiplies by 10, so 3 kPa gives 30 hPa. Pascal is the
			// first source tried.
			try {
				if (input.contains(PressureUnit.Pascal.ordinal()))
					hectopascal = CompositeExpression.scale(pascal, new FractionExpression(1L,100L));
				else if (input.contains(PressureUnit.Kilopascal.ordinal()))
					hectopascal = CompositeExpression.scale(kilopascal, new FractionExpression(10L));
				else if (input.contains(PressureUnit.Megapascal.ordinal()))
					hectopascal = CompositeExpression.scale(megapascal, new FractionExpression(10000L));
				else if (input.contains(PressureUnit.Bar.ordinal()))
					hectopascal = CompositeExpression.scale(bar, new FractionExpression(1000L));
				else if (input.contains(PressureUnit.Tor.ordinal()))
					hectopascal = CompositeExpression.scale(tor, new FractionExpression(133322L, 100000L));
				else if (input.contains(PressureUnit.AtmosferaTechniczna.ordinal()))
					hectopascal = CompositeExpression.scale(atmosferaTechniczna, new FractionExpression(980665L, 1000L));
				else if (input.contains(PressureUnit.AtmosferaFizyczna.ordinal()))
					hectopascal = CompositeExpression.scale(atmosferaFizyczna, new FractionExpression(101325L, 100L));
				else if (input.contains(PressureUnit.PSI.ordinal()))
					hectopascal = CompositeExpression.scale(psi, new FractionExpression(689476L, 10000L));
			} catch (ArithmeticException ex) {
				hectopascal = new Symbol("NaN");
			}
			if (hectopascal!=null) result = true;
			break;
		case Kilopascal:
			// Kilopascal divides pascal by 1000, so 4500 Pa gives 9/2 kPa as an exact fraction.
			try {
				if (input.contains(PressureUnit.Pascal.ordinal()))
					kilopascal = CompositeExpression.scale(pascal, new FractionExpression(1L, 1000L));
				else if (input.contains(PressureUnit.Hektopascal.ordinal()))
					kilopascal = CompositeExpression.scale(hectopascal, new FractionExpression(1L, 10L));
				else if (input.contains(PressureUnit.Megapascal.ordinal()))
					kilopascal = CompositeExpression.scale(megapascal, new FractionExpression(1000L));
				else if (input.contains(PressureUnit.Bar.ordinal()))
					kilopascal = CompositeExpression.scale(bar, new FractionExpression(100L));
				else if (input.contains(PressureUnit.Tor.ordinal()))
					kilopascal = CompositeExpression.scale(tor, new FractionExpression(133322L, 1000000L));
				else if (input.contains(PressureUnit.AtmosferaTechniczna.ordinal()))
					kilopascal = CompositeExpression.scale(atmosferaTechniczna, new FractionExpression(980665L, 10000L));
				else if (input.contains(PressureUnit.AtmosferaFizyczna.ordinal()))
					kilopascal = CompositeExpression.scale(atmosferaFizyczna, new FractionExpression(101325L, 1000L));
				else if (input.contains(PressureUnit.PSI.ordinal()))
					kilopascal = CompositeExpression.scale(psi, new FractionExpression(6894757L, 1000000L));
			} catch (ArithmeticException ex) {
				kilopascal = new Symbol("NaN");
			}
			if (kilopascal!=null) result = true;
			break;
		case Megapascal:
			// Megapascal is derived by dividing, for example 1/10 of a bar value, so 5 bar gives
			// 1/2 MPa.
			try {
				if (input.contains(PressureUnit.Pascal.ordinal()))
					megapascal = CompositeExpression.scale(pascal, new FractionExpression(1L, 1000000L));
				else if (input.contains(PressureUnit.Hektopascal.ordinal()))
					megapascal = CompositeExpression.scale(hectopascal, new FractionExpression(1L, 10000L));
				else if (input.contains(PressureUnit.Kilopascal.ordinal()))
					megapascal = CompositeExpression.scale(kilopascal, new FractionExpression(1L, 1000L));
				else if (input.contains(PressureUnit.Bar.ordinal()))
					megapascal = CompositeExpression.scale(bar, new FractionExpression(1L, 10L));
				else if (input.contains(PressureUnit.Tor.ordinal()))
					megapascal = CompositeExpression.scale(tor, new FractionExpression(133L, 1000000L));
				else if (input.contains(PressureUnit.AtmosferaTechniczna.ordinal()))
					megapascal = CompositeExpression.scale(atmosferaTechniczna, new FractionExpression(980665L, 10000000L));
				else if (input.contains(PressureUnit.AtmosferaFizyczna.ordinal()))
					megapascal = CompositeExpression.scale(atmosferaFizyczna, new FractionExpression(101325L, 1000000L));
				else if (input.contains(PressureUnit.PSI.ordinal()))
					megapascal = CompositeExpression.scale(psi, new FractionExpression(6895L, 1000000L));
			} catch (ArithmeticException ex) {
				megapascal = new Symbol("NaN");
			}
			if (megapascal!=null) result = true;
			break;
		case Bar:
			// Bar multiplies a megapascal value by 10 and divides smaller metric units by 100000,
			// 1000 or 100.
			try {
				if (input.contains(PressureUnit.Pascal.ordinal()))
					bar = CompositeExpression.scale(pascal, new FractionExpression(1L, 100000L));
				else if (input.contains(PressureUnit.Hektopascal.ordinal()))
					bar = CompositeExpression.scale(hectopascal, new FractionExpression(1L, 1000L));
				else if (input.contains(PressureUnit.Kilopascal.ordinal()))
					bar = CompositeExpression.scale(kilopascal, new FractionExpression(1L, 100L));
				else if (input.contains(PressureUnit.Megapascal.ordinal()))
					bar = CompositeExpression.scale(megapascal, new FractionExpression(10L));
				else if (input.contains(PressureUnit.Tor.ordinal()))
					bar = CompositeExpression.scale(tor, new FractionExpression(1333L, 1000000L));
				else if (input.contains(PressureUnit.AtmosferaTechniczna.ordinal()))
					bar = CompositeExpression.scale(atmosferaTechniczna, new FractionExpression(98067L, 100000L));
				else if (input.contains(PressureUnit.AtmosferaFizyczna.ordinal()))
					bar = CompositeExpression.scale(atmosferaFizyczna, new FractionExpression(101325L, 100000L));
				else if (input.contains(PressureUnit.PSI.ordinal()))
					bar = CompositeExpression.scale(psi, new FractionExpression(6895L, 100000L));
			} catch (ArithmeticException ex) {
				bar = new Symbol("NaN");
			}
			if (bar!=null) result = true;
			break;
		case Tor:
			try {
				// For the torr cell the search starts at hectopascal, and pascal is tried only
				// after bar. With several units known, the chosen source depends on this order.
				if (input.contains(PressureUnit.Hektopascal.ordinal()))
					tor = CompositeExpression.scale(hectopascal, new FractionExpression(750161683L, 1000000000L));
				else if (input.contains(PressureUnit.Kilopascal.ordinal()))
					tor = CompositeExpression.scale(kilopascal, new FractionExpression(750161683L, 100000000L));
				else if (input.contains(PressureUnit.Megapascal.ordinal()))
					tor = CompositeExpression.scale(megapascal, new FractionExpression(750161683L, 100000L));
				else if (input.contains(PressureUnit.Bar.ordinal()))
					tor = CompositeExpression.scale(bar, new FractionExpression(750061683L, 1000000L));
				else if (input.contains(PressureUnit.Pascal.ordinal()))
					tor = CompositeExpression.scale(pascal, new FractionExpression(7501L, 1000000L));
				else if (input.contains(PressureUnit.AtmosferaTechniczna.ordinal()))
					tor = CompositeExpression.scale(atmosferaTechniczna, new FractionExpression(7355613L, 10000L));
				else if (input.contains(PressureUnit.AtmosferaFizyczna.ordinal()))
					tor = CompositeExpression.scale(atmosferaFizyczna, new FractionExpression(760L));
				else if (input.contains(PressureUnit.PSI.ordinal()))
					tor = CompositeExpression.scale(psi, new FractionExpression(51714928L, 1000000L));
			} catch (ArithmeticException ex) {
				tor = new Symbol("NaN");
			}
			if (tor!=null) result = true;
			break;
		case AtmosferaTechniczna:
			try {
				// As for torr, pascal is tried only after the larger metric units and bar.
				if (input.contains(PressureUnit.Hektopascal.ordinal()))
					atmosferaTechniczna = CompositeExpression.scale(hectopascal, new FractionExpression(102L, 100000L));
				else if (input.contains(PressureUnit.Kilopascal.ordinal()))
					atmosferaTechniczna = CompositeExpression.scale(kilopascal, new FractionExpression(102L, 10000L));
				else if (input.contains(PressureUnit.Megapascal.ordinal()))
					atmosferaTechniczna = CompositeExpression.scale(megapascal, new FractionExpression(102L, 10L));
				else if (input.contains(PressureUnit.Bar.ordinal()))
					atmosferaTechniczna = CompositeExpression.scale(bar, new FractionExpression(1019716L, 1000000L));
				else if (input.contains(PressureUnit.Pascal.ordinal()))
					atmosferaTechniczna = CompositeExpression.scale(pascal, new FractionExpression(1L, 100000L));
				else if (input.contains(PressureUnit.Tor.ordinal()))
					atmosferaTechniczna = CompositeExpression.scale(tor, new FractionExpression(136L, 100000L));
				else if (input.contains(PressureUnit.AtmosferaFizyczna.ordinal()))
					atmosferaTechniczna = CompositeExpression.scale(atmosferaFizyczna, new FractionExpression(1033227L, 1000000L));
				else if (input.contains(PressureUnit.PSI.ordinal()))
					atmosferaTechniczna = CompositeExpression.scale(psi, new FractionExpression(70307L, 1000000L));
			} catch (ArithmeticException ex) {
				atmosferaTechniczna = new Symbol("NaN");
			}
			if (atmosferaTechniczna!=null) result = true;
			break;
		case AtmosferaFizyczna:
			try {
				// Same source order as the two cases above: metric units first, then pascal, then
				// the other non-metric units.
				if (input.contains(PressureUnit.Hektopascal.ordinal()))
					atmosferaFizyczna = CompositeExpression.scale(hectopascal, new FractionExpression(987L, 1000000L));
				else if (input.contains(PressureUnit.Kilopascal.ordinal()))
					atmosferaFizyczna = CompositeExpression.scale(kilopascal, new FractionExpression(9869L, 1000000L));
				else if (input.contains(PressureUnit.Megapascal.ordinal()))
					atmosferaFizyczna = CompositeExpression.scale(megapascal, new FractionExpression(9869233L, 1000000L));
				else if (input.contains(PressureUnit.Bar.ordinal()))
					atmosferaFizyczna = CompositeExpression.scale(bar, new FractionExpression(986923L, 1000000L));
				else if (input.contains(PressureUnit.Pascal.ordinal()))
					atmosferaFizyczna = CompositeExpression.scale(pascal, new FractionExpression(9869L, 1000000000L));
				else if (input.contains(PressureUnit.Tor.ordinal()))
					atmosferaFizyczna = CompositeExpression.scale(tor, new FractionExpression(1316L, 1000000L));
				else if (input.contains(PressureUnit.AtmosferaTechniczna.ordinal()))
					atmosferaFizyczna = CompositeExpression.scale(atmosferaTechniczna, new FractionExpression(9678L, 10000L));
				else if (input.contains(PressureUnit.PSI.ordinal()))
					atmosferaFizyczna = CompositeExpression.scale(psi, new FractionExpression(68046L, 1000000L));
			} catch (ArithmeticException ex) {
				atmosferaFizyczna = new Symbol("NaN");
			}
			if (atmosferaFizyczna!=null) result = true;
			break;
		case PSI:
			try {
				// PSI tries physical atmosphere before technical atmosphere, the reverse of the
				// other cases.
				if (input.contains(PressureUnit.Hektopascal.ordinal()))
					psi = CompositeExpression.scale(hectopascal, new FractionExpression(14504L, 1000000L));
				else if (input.contains(PressureUnit.Kilopascal.ordinal()))
					psi = CompositeExpression.scale(kilopascal, new FractionExpression(145038L, 1000000L));
				else if (input.contains(PressureUnit.Megapascal.ordinal()))
					psi = CompositeExpression.scale(megapascal, new FractionExpression(14503775L, 100000L));
				else if (input.contains(PressureUnit.Bar.ordinal()))
					psi = CompositeExpression.scale(bar, new FractionExpression(14503775L, 1000000L));
				else if (input.contains(PressureUnit.Pascal.ordinal()))
					psi = CompositeExpression.scale(pascal, new FractionExpression(145L, 1000000L));
				else if (input.contains(PressureUnit.Tor.ordinal()))
					psi = CompositeExpression.scale(tor, new FractionExpression(19337L, 1000000L));
				else if (input.contains(PressureUnit.AtmosferaFizyczna.ordinal()))
					psi = CompositeExpression.scale(atmosferaFizyczna, new FractionExpression(1469595L, 100000L));
				else if (input.contains(PressureUnit.AtmosferaTechniczna.ordinal()))
					psi = CompositeExpression.scale(atmosferaTechniczna, new FractionExpression(14223338L, 1000000L));
			} catch (ArithmeticException ex) {
				psi = new Symbol("NaN");
			}
			if (psi!=null) result = true;
			break;
		}
		return result;
	}
	

	/**
	 * Runs the inherited value listing with the global decimal setting forced to 10. The
	 * try/finally restores the previous setting even if the inherited call throws.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList valuesOf(int id, boolean rnd) {
		int decimals = MathUtils.getDecimals();
		try {
			MathUtils.setDecimals(10);
			return super.valuesOf(id, true);
		} finally {
			MathUtils.setDecimals(decimals);
		}
	}
	

	/**
	 * Stores the new pascal node and reports the old and new values to updateValue under the
	 * Pascal ordinal. The other setters follow the same pattern for their own unit.
	 */
	public void setPascal(MathNode pascal) {
		MathNode old = this.pascal;
		this.pascal = pascal;
		updateValue(PressureUnit.Pascal.ordinal(), this.pascal, old);		
	}
	

	/**
	 * Same old/new handoff to updateValue as setPascal, keyed by the PSI ordinal.
	 */
	public void setPsi(MathNode psi) {
		MathNode old = this.psi;
		this.psi = psi;
		updateValue(PressureUnit.PSI.ordinal(), this.psi, old);		
	}

	/**
	 * Stores an entered value for cell id. It returns the diagnostics only when a linked value
	 * fails checkCell, and null once the value has been stored.
	 */
	@Override
	public Diagnostics evaluate(int id, MathNode lambda) {
		// An id outside the enum range throws ArrayIndexOutOfBoundsException here before anything
		// is stored.
		PressureUnit unit = PressureUnit.values()[id];
		// Only values accepted by isValidLink are checked. Any other value goes straight to its
		// setter.
		if (isValidLink(lambda)) {
			Diagnostics diagnostics = checkCell(id, lambda);
			if (diagnostics.hasErrors())
				return diagnostics;
		}
		// Routes the value through the unit's setter, so updateValue sees the old and new node.
		switch (unit) {
		case Pascal:
			setPascal(lambda);
			break;
		case Hektopascal:
			setHectopascal(lambda);
			break;
		case Kilopascal:
			setKilopascal(lambda);
			break;
		case Megapascal:
			setMegapascal(lambda);
			break;
		case Bar:
			setBar(lambda);
			break;
		case Tor:
			setTor(lambda);
			break;
		case AtmosferaTechniczna:
			setAtmosferaTechniczna(lambda);
			break;
		case AtmosferaFizyczna:
			setAtmosferaFizyczna(lambda);
			break;
		case PSI:
			setPsi(lambda);
			break;
		}
		return null;
	}




	/**
	 * Same old/new handoff to updateValue as the other setters, keyed by the Tor ordinal.
	 */
	public void setTor(MathNode tor) {
		MathNode old = this.tor;
		this.tor = tor;
		updateValue(PressureUnit.Tor.ordinal(), this.tor, old);		
	}

	/**
	 * Writes a cell field directly, bypassing updateValue. Unlike the setters, no change
	 * notification happens.
	 */
	@Override
	public void setCell(int cellID, MathNode value) {
		PressureUnit unit = PressureUnit.values()[cellID];
		switch (unit) {
		case Pascal:
			this.pascal = value;
			break;
		case Hektopascal:
			this.hectopascal = value;
			break;
		case Kilopascal:
			this.kilopascal = value;
			break;
		case Megapascal:
			this.megapascal = value;
			break;
		case Bar:
			this.bar = value;
			break;
		case Tor:
			this.tor = value;
			break;
		case AtmosferaTechniczna:
			this.atmosferaTechniczna = value;
			break;
		case AtmosferaFizyczna:
			this.atmosferaFizyczna = value;
			break;
		case PSI:
			this.psi = value;
			break;
		}		
		
	}

	/**
	 * Rebuilds every derived cell from the entered cells and any still-listed outputs by repeated
	 * passes over all nine units.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void recalculate() {
		// Nulls the fields of the previous outputs first, so convertUnit sees them as unknown and
		// recomputes them.
		resetSheets();
		// Works on a copy so that adding ids during the passes does not alter inputIds or
		// outputIds themselves.
		ArrayList input = (ArrayList)inputIds.clone();
		input.addAll((ArrayList)outputIds.clone());
		boolean result;
		// Keep deriving units from the known ones until a pass adds nothing new
		do {
			result = false;
			PressureUnit id = PressureUnit.Pascal;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}
			id = PressureUnit.Hektopascal;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}
			id = PressureUnit.Kilopascal;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}
			id = PressureUnit.Megapascal;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}
			id = PressureUnit.Bar;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}
			id = PressureUnit.Tor;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}
			id = PressureUnit.AtmosferaTechniczna;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}
			id = PressureUnit.AtmosferaFizyczna;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}			
			id = PressureUnit.PSI;
			if (convertUnit(id, input)) {
				markOutput(id.ordinal());
				result = true;
			}
			// Adds the outputs of this pass to the known set. The resulting duplicates do not
			// affect contains checks.
			input.addAll((ArrayList)outputIds.clone());
		} while (result == true);
	}

	/**
	 * Clears every unit value, entered or derived, before the inherited reset runs.
	 */
	@Override
	public void clear() {
		pascal = null;
		hectopascal = null;
		kilopascal = null;
		megapascal = null;
		bar = null;
		tor = null;
		atmosferaTechniczna = null;
		atmosferaFizyczna = null;
		psi = null;
		super.clear();
	}

	/**
	 * Validates one numeric cell value and returns its diagnostics. An overflowing value produces
	 * a single translated error and skips the range check.
	 */
	@Override
	protected Diagnostics evaluateCell(int id, MathNode lambda) {
		PressureUnit unit = PressureUnit.values()[id];
		String[] tokens = cellTable.getTokens(id);
		Diagnostics diagnostics = new Diagnostics(id, tokens);
		// Wraps the evaluated number so that bounds can be passed to validateRange.
		Range range = new Range(lambda.getValue());
		if (MathUtils.isOverflow(range.getValue())) {
			diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna warto\u015b\u0107")));
			return diagnostics;
		}
		// For a value of zero or less, the lower bound is set to 0 and marked as set before
		// validateRange runs.
		if (range.getValue() <= 0) {
			range.setLowerBound(0);
			range.setLowerSet(true);
		}
		validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(), 
				range.getUpperBound(), range.isUpperSet());
		return diagnostics;
	}

	/**
	 * Pairs a caller-supplied token table with the default translated unit names.
	 */
	public PressureModel(ArgumentTable table) {
		this(table, PressureUnitRegistry.createUnitNames());
	}
	
	/**
	 * Stores the table and names in the inherited fields and builds a registry over the same two
	 * objects.
	 */
	public PressureModel(ArgumentTable table, LinkedHashMap names) {
		this.cellTable = table;
		this.names = names;
		registry = new PressureUnitRegistry(table, names);
		
	}

	public MathNode getAtmosferaFizyczna() {
		return atmosferaFizyczna;
	}

	public MathNode getAtmosferaTechniczna() {
		return atmosferaTechniczna;
	}

	public MathNode getBar() {
		return bar;
	}

	public MathNode getHectopascal() {
		return hectopascal;
	}

	public MathNode getKilopascal() {
		return kilopascal;
	}

	public MathNode getMegapascal() {
		return megapascal;
	}

	public MathNode getPascal() {
		return pascal;
	}

	public MathNode getPsi() {
		return psi;
	}

	public MathNode getTor() {
		return tor;
	}


	public void setAtmosferaFizyczna(MathNode atmosferaFizyczna) {
		MathNode old = this.atmosferaFizyczna;
		this.atmosferaFizyczna = atmosferaFizyczna;
		updateValue(PressureUnit.AtmosferaFizyczna.ordinal(), atmosferaFizyczna, old);		
	}


	/**
	 * Nulls only the fields whose ordinals are in outputIds, keeping the entered values, and then
	 * lets the superclass reset its own state.
	 */
	@Override
	public void resetSheets() {
		// Elements of outputIds are unboxed as Integer ordinals. Any other element type fails the
		// cast.
		for (Object object : outputIds) {
			int id = (Integer)object;
			PressureUnit unit = PressureUnit.values()[id];
			switch (unit) {
			case Pascal:
				this.pascal = null;
				break;
			case Hektopascal:
				this.hectopascal = null;
				break;
			case Kilopascal:
				this.kilopascal = null;
				break;
			case Megapascal:
				this.megapascal = null;
				break;
			case Bar:
				this.bar = null;
				break;
			case Tor:
				this.tor = null;
				break;
			case AtmosferaTechniczna:
				this.atmosferaTechniczna = null;
				break;
			case AtmosferaFizyczna:
				this.atmosferaFizyczna = null;
				break;
			case PSI:
				this.psi = null;
				break;
			}		
		}
		super.resetSheets();
	}

	public void setAtmosferaTechniczna(MathNode atmosferaTechniczna) {
		MathNode old = this.atmosferaTechniczna;
		this.atmosferaTechniczna = atmosferaTechniczna;
		updateValue(PressureUnit.AtmosferaTechniczna.ordinal(), this.atmosferaTechniczna, old);	
	}


	@Override
	public String getTitle() {
		return Messages.translate("Ciśnienie");
	}

	public void setBar(MathNode bar) {
		MathNode old = this.bar;
		this.bar = bar;
		updateValue(PressureUnit.Bar.ordinal(), this.bar, old);	
	}

	public void setHectopascal(MathNode hectopascal) {
		MathNode old = this.hectopascal;
		this.hectopascal = hectopascal;
		updateValue(PressureUnit.Hektopascal.ordinal(), this.hectopascal, old);	
	}

	/**
	 * Maps a cell ordinal to its getter. The final null is reached only if the switch matches no
	 * case.
	 */
	@Override
	public MathNode getCellValue(int cellId) {
		PressureUnit unit = PressureUnit.values()[cellId];
		switch (unit) {
		case Pascal:
			return getPascal();
		case Hektopascal:
			return getHectopascal();
		case Kilopascal:
			return getKilopascal();
		case Megapascal:
			return getMegapascal();
		case Bar:
			return getBar();
		case Tor:
			return getTor();
		case AtmosferaTechniczna:
			return getAtmosferaTechniczna();
		case AtmosferaFizyczna:
			return getAtmosferaFizyczna();
		case PSI:
			return getPsi();
		}
		return null;
	}



	/**
	 * Same old/new handoff to updateValue, keyed by the Kilopascal ordinal.
	 */
	public void setKilopascal(MathNode kilopascal) {
		MathNode old = this.kilopascal;
		this.kilopascal = kilopascal;
		updateValue(PressureUnit.Kilopascal.ordinal(), this.kilopascal, old);	
	}


	public void setMegapascal(MathNode megapascal) {
		MathNode old = this.megapascal;
		this.megapascal = megapascal;
		updateValue(PressureUnit.Megapascal.ordinal(), this.megapascal, old);	
	}



	
}
