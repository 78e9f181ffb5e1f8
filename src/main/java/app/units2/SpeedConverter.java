/*
 * Holds one speed value per SpeedUnit as a MathNode and fills in the units that were not entered
 * by multiplying a known unit by a fixed fraction. A value entered through evaluate is checked,
 * stored by its setter and reported to updateValue together with the previous node. recalculate
 * first clears derived fields through resetSheets. It then repeats passes over all eight units,
 * each calling computeConversion with the ids known so far and marking newly derived units as
 * outputs, until a pass derives nothing. Cell ids everywhere are SpeedUnit ordinals, so an id
 * outside 0 to 7 throws ArrayIndexOutOfBoundsException.
 */
package app.units2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;

public class SpeedConverter extends AbstractUnitModel {

	/**
	 * One node per unit, selected in the switches below by SpeedUnit; null means the unit is
	 * unknown, and a Symbol named NaN means its conversion threw ArithmeticException.
	 */
	private MathNode kilometresPerHour;
	private MathNode milesPerHour;
	private MathNode kilometresPerSecond;
	private MathNode milesPerSecond;
	private MathNode metresPerSecond;
	private MathNode feetPerSecond;
	private MathNode knots;
	private MathNode mach;

	/**
	 * Formatter built over the same argument table and name map that the converter itself uses.
	 */
	private SpeedDefaults defaults;

	/**
	 * Chains through the one-argument constructor, so the default token table is paired with the
	 * default unit names.
	 */
	public SpeedConverter() {
		this(SpeedDefaults.createDefaultUnits());
	}

	/**
	 * Derives the field for unit from the first unit in its else-if chain whose ordinal is in
	 * list, then reports whether that field is non-null. The chain order is the source priority:
	 * with both KilometrNaGodzine and Mach known, kilometresPerHour is never a source for itself,
	 * and milesPerHour comes from kilometresPerHour rather than mach. list must hold Integer
	 * ordinals, because contains compares boxed values. If no source is known the field keeps its
	 * current value, which is null for a unit that resetSheets just cleared, so false is returned.
	 */
	private boolean computeConversion(SpeedUnit unit, ArrayList list) {

		// Do not evaluate any value which is in input set.
		if (list.contains(unit.ordinal())) {
			// Returning false for known units is what lets recalculate stop once every unit is in
			// its known list.
			return false;
		}

		// Each case has the same shape: try the other units in a fixed order, multiply the first
		// known one by its conversion fraction, and catch ArithmeticException raised by the
		// arithmetic.
		switch (unit) {

		case KilometrNaGodzine: {
			try {
				// Example: with only MetrNaSekunde known and metresPerSecond equal to 10, the
				// chain falls through to the MetrNaSekunde branch and gives 10 × 36/10 = 36.
				if (list.contains(SpeedUnit.MilaNaGodzine.ordinal()))
					kilometresPerHour = CompositeExpression.multiply(milesPerHour, new FractionExpression(16093, 10000));
				else if (list.contains(SpeedUnit.KilometrNaSekunde.ordinal()))
					kilometresPerHour = CompositeExpression.multiply(kilometresPerSecond, new FractionExpression(3600));

				else if (list.contains(SpeedUnit.MilaNaSekunde.ordinal()))
					kilometresPerHour = CompositeExpression.multiply(milesPerSecond, new FractionExpression(57936384,10000));
				else if (list.contains(SpeedUnit.MetrNaSekunde.ordinal()))
					kilometresPerHour = CompositeExpression.multiply(metresPerSecond, new FractionExpression(36,10));
				else if (list.contains(SpeedUnit.StopaNaSekunde.ordinal()))
					kilometresPerHour = CompositeExpression.multiply(feetPerSecond, new FractionExpression(10973,10000));
				else if (list.contains(SpeedUnit.Wezel.ordinal()))
					kilometresPerHour = CompositeExpression.multiply(knots, new FractionExpression(1852,1000));
				else if (list.contains(SpeedUnit.Mach.ordinal()))
					kilometresPerHour = CompositeExpression.multiply(mach, new FractionExpression(1225044,1000));		
			} catch (ArithmeticException e) {
				// NaN is non-null, so the unit is still reported as derived and recalculate marks
				// it as an output.
				kilometresPerHour = new Symbol("NaN");
			}

			return kilometresPerHour != null;
		}
		case MilaNaGodzine: {
			try {
			// KilometrNaGodzine is tried first here, so an entered km/h value wins over every
			// other source for milesPerHour.
			if (list.contains(SpeedUnit.KilometrNaGodzine.ordinal()))
				milesPerHour = CompositeExpression.multiply(kilometresPerHour, new FractionExpression(621371, 1000000));
			else if (list.contains(SpeedUnit.KilometrNaSekunde.ordinal()))
				milesPerHour = CompositeExpression.multiply(kilometresPerSecond, new FractionExpression(2236936292L, 1000000));

			else if (list.contains(SpeedUnit.MilaNaSekunde.ordinal()))
				milesPerHour = CompositeExpression.multiply(milesPerSecond, new FractionExpression(3600));
			else if (list.contains(SpeedUnit.MetrNaSekunde.ordinal()))
				milesPerHour = CompositeExpression.multiply(metresPerSecond, new FractionExpression(2236936,1000000));
			else if (list.contains(SpeedUnit.StopaNaSekunde.ordinal()))
				milesPerHour = CompositeExpression.multiply(feetPerSecond, new FractionExpression(681818,1000000));
			else if (list.contains(SpeedUnit.Wezel.ordinal()))
				milesPerHour = CompositeExpression.multiply(knots, new FractionExpression(1150779,1000000));
			else if (list.contains(SpeedUnit.Mach.ordinal()))
				milesPerHour = CompositeExpression.multiply(mach, new FractionExpression(76117971,100000));		
			} catch (ArithmeticException e) {
				milesPerHour = new Symbol("NaN");
			}

			return milesPerHour != null;
		}
		case KilometrNaSekunde: {
			try {
			if (list.contains(SpeedUnit.KilometrNaGodzine.ordinal()))
				kilometresPerSecond = CompositeExpression.multiply(kilometresPerHour, new FractionExpression(278, 1000000));
			else if (list.contains(SpeedUnit.MilaNaGodzine.ordinal()))
				kilometresPerSecond = CompositeExpression.multiply(milesPerHour, new FractionExpression(447, 1000000));

			else if (list.contains(SpeedUnit.MilaNaSekunde.ordinal()))
				kilometresPerSecond = CompositeExpression.multiply(milesPerSecond, new FractionExpression(1609344,1000000));
			else if (list.contains(SpeedUnit.MetrNaSekunde.ordinal()))
				kilometresPerSecond = CompositeExpression.multiply(metresPerSecond, new FractionExpression(1, 1000));
			else if (list.contains(SpeedUnit.StopaNaSekunde.ordinal()))
				kilometresPerSecond = CompositeExpression.multiply(feetPerSecond, new FractionExpression(305,1000000));
			else if (list.contains(SpeedUnit.Wezel.ordinal()))
				kilometresPerSecond = CompositeExpression.multiply(knots, new FractionExpression(514,1000000));
			else if (list.contains(SpeedUnit.Mach.ordinal()))
				kilometresPerSecond = CompositeExpression.multiply(mach, new FractionExpression(340278,1000000));		
			} catch (ArithmeticException e) {
				kilometresPerSecond = new Symbol("NaN");
			}

			return kilometresPerSecond != null;
		}
		case MilaNaSekunde: {
			try {
			if (list.contains(SpeedUnit.KilometrNaGodzine.ordinal()))
				milesPerSecond = CompositeExpression.multiply(kilometresPerHour, new FractionExpression(173, 1000000));
			else if (list.contains(SpeedUnit.MilaNaGodzine.ordinal()))
				milesPerSecond = CompositeExpression.multiply(milesPerHour, new FractionExpression(278, 1000000));

			else if (list.contains(SpeedUnit.KilometrNaSekunde.ordinal()))
				milesPerSecond = CompositeExpression.multiply(kilometresPerSecond, new FractionExpression(621371,1000000));
			else if (list.contains(SpeedUnit.MetrNaSekunde.ordinal()))
				milesPerSecond = CompositeExpression.multiply(metresPerSecond, new FractionExpression(621,1000000));
			else if (list.contains(SpeedUnit.StopaNaSekunde.ordinal()))
				milesPerSecond = CompositeExpression.multiply(feetPerSecond, new FractionExpression(189,1000000));
			else if (list.contains(SpeedUnit.Wezel.ordinal()))
				milesPerSecond = CompositeExpression.multiply(knots, new FractionExpression(32,100000));
			else if (list.contains(SpeedUnit.Mach.ordinal()))
				milesPerSecond = CompositeExpression.multiply(mach, new FractionExpression(211439,1000000));		
			} catch (ArithmeticException e) {
				milesPerSecond = new Symbol("NaN");
			}

			return milesPerSecond != null;
		}
		case MetrNaSekunde: {
			try {
			if (list.contains(SpeedUnit.KilometrNaGodzine.ordinal()))
				metresPerSecond = CompositeExpression.multiply(kilometresPerHour, new FractionExpression(277778,1000000));
			else if (list.contains(SpeedUnit.MilaNaGodzine.ordinal()))
				metresPerSecond = CompositeExpression.multiply(milesPerHour, new FractionExpression(44704, 100000));

			else if (list.contains(SpeedUnit.KilometrNaSekunde.ordinal()))
				metresPerSecond = CompositeExpression.multiply(kilometresPerSecond, new FractionExpression(1000));
			else if (list.contains(SpeedUnit.MilaNaSekunde.ordinal()))
				metresPerSecond = CompositeExpression.multiply(milesPerSecond, new FractionExpression(1609344,1000));
			else if (list.contains(SpeedUnit.StopaNaSekunde.ordinal()))
				metresPerSecond = CompositeExpression.multiply(feetPerSecond, new FractionExpression(3048,10000));
			else if (list.contains(SpeedUnit.Wezel.ordinal()))
				metresPerSecond = CompositeExpression.multiply(knots, new FractionExpression(514444,1000000));
			else if (list.contains(SpeedUnit.Mach.ordinal()))
				metresPerSecond = CompositeExpression.multiply(mach, new FractionExpression(340277778,1000000));		
			} catch (ArithmeticException e) {
				metresPerSecond = new Symbol("NaN");
			}

			return metresPerSecond != null;
		}
		case StopaNaSekunde: {
			try {
			// This chain checks MilaNaGodzine before KilometrNaGodzine, so when both are known
			// feetPerSecond is computed from milesPerHour; the knots and mach chains below use the
			// same order.
			if (list.contains(SpeedUnit.MilaNaGodzine.ordinal()))
				feetPerSecond = CompositeExpression.multiply(milesPerHour, new FractionExpression(1466667,1000000));
			else if (list.contains(SpeedUnit.KilometrNaSekunde.ordinal()))
				feetPerSecond = CompositeExpression.multiply(kilometresPerSecond, new FractionExpression(3280839895L,1000000));

			else if (list.contains(SpeedUnit.MilaNaSekunde.ordinal()))
				feetPerSecond = CompositeExpression.multiply(milesPerSecond, new FractionExpression(5280));
			else if (list.contains(SpeedUnit.MetrNaSekunde.ordinal()))
				feetPerSecond = CompositeExpression.multiply(metresPerSecond, new FractionExpression(328084,100000));
			else if (list.contains(SpeedUnit.KilometrNaGodzine.ordinal()))
				feetPerSecond = CompositeExpression.multiply(kilometresPerHour, new FractionExpression(911344,1000000));
			else if (list.contains(SpeedUnit.Wezel.ordinal()))
				feetPerSecond = CompositeExpression.multiply(knots, new FractionExpression(168781,100000));
			else if (list.contains(SpeedUnit.Mach.ordinal()))
				feetPerSecond = CompositeExpression.multiply(mach, new FractionExpression(1116396909,1000000));		
			} catch (ArithmeticException e) {
				feetPerSecond = new Symbol("NaN");
			}

			return feetPerSecond != null;
		}
		case Wezel: {
			try {
			if (list.contains(SpeedUnit.MilaNaGodzine.ordinal()))
				knots = CompositeExpression.multiply(milesPerHour, new FractionExpression(868976,1000000));
			else if (list.contains(SpeedUnit.KilometrNaSekunde.ordinal()))
				knots = CompositeExpression.multiply(kilometresPerSecond, new FractionExpression(1943844492,1000000));

			else if (list.contains(SpeedUnit.MilaNaSekunde.ordinal()))
				knots = CompositeExpression.multiply(milesPerSecond, new FractionExpression(3128314471L,1000000));
			else if (list.contains(SpeedUnit.MetrNaSekunde.ordinal()))
				knots = CompositeExpression.multiply(metresPerSecond, new FractionExpression(1943844,1000000));
			else if (list.contains(SpeedUnit.KilometrNaGodzine.ordinal()))
				knots = CompositeExpression.multiply(kilometresPerHour, new FractionExpression(539957,1000000));
			else if (list.contains(SpeedUnit.StopaNaSekunde.ordinal()))
				knots = CompositeExpression.multiply(feetPerSecond, new FractionExpression(592484,1000000));
			else if (list.contains(SpeedUnit.Mach.ordinal()))
				knots = CompositeExpression.multiply(mach, new FractionExpression(661447084,1000000));		
			} catch (ArithmeticException e) {
				knots = new Symbol("NaN");
			}

			return knots != null;
		}
		case Mach: {
			try {
			if (list.contains(SpeedUnit.MilaNaGodzine.ordinal()))
				mach = CompositeExpression.multiply(milesPerHour, new FractionExpression(1314,1000000));
			else if (list.contains(SpeedUnit.KilometrNaSekunde.ordinal()))
				mach = CompositeExpression.multiply(kilometresPerSecond, new FractionExpression(2938776, 1000000));

			else if (list.contains(SpeedUnit.MilaNaSekunde.ordinal()))
				mach = CompositeExpression.multiply(milesPerSecond, new FractionExpression(4729501,1000000));
			else if (list.contains(SpeedUnit.MetrNaSekunde.ordinal()))
				mach = CompositeExpression.multiply(metresPerSecond, new FractionExpression(2939,1000000));
			else if (list.contains(SpeedUnit.KilometrNaGodzine.ordinal()))
				mach = CompositeExpression.multiply(kilometresPerHour, new FractionExpression(816,1000000));
			else if (list.contains(SpeedUnit.StopaNaSekunde.ordinal()))
				mach = CompositeExpression.multiply(feetPerSecond, new FractionExpression(896,1000000));
			else if (list.contains(SpeedUnit.Wezel.ordinal()))
				mach = CompositeExpression.multiply(knots, new FractionExpression(1512,1000000));		
			} catch (ArithmeticException e) {
				mach = new Symbol("NaN");
			}

			return mach != null;
		}

		// Every current SpeedUnit constant has its own case above, each ending in a return.
		default:
			break;
		}

		return false;
	}

	/**
	 * Pairs the given table with the default unit names.
	 */
	public SpeedConverter(ArgumentTable table) {
		this(table, SpeedDefaults.defaultUnitNames());
	}

	/**
	 * Assigns the inherited cellTable and names before building defaults, which receives the same
	 * two objects.
	 */
	public SpeedConverter(ArgumentTable table, LinkedHashMap names) {
		this.cellTable = table;
		this.names = names;
		defaults = new SpeedDefaults(table, names);
	}

	/**
	 * Returns the diagnostics of a value that evaluateCell refuses, which is not set, otherwise
	 * null. An id outside the enum range throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public Diagnostics evaluate(int id, MathNode node) {

		SpeedUnit unit = SpeedUnit.values()[id];
		// Only a node accepted by isValidLink is run through checkCell; any other node is stored
		// without diagnostics.
		if (isValidLink(node)) {
			Diagnostics diagnostics = checkCell(id, node);
			if (diagnostics.hasErrors())
				return diagnostics;
		}
		// Storing goes through the setters rather than setCell, so updateValue is told about the
		// change and the previous node.
		switch (unit) {
		case KilometrNaGodzine:
			setKilometresPerHour(node);
			break;
		case MilaNaGodzine:
			setMilesPerHour(node);
			break;
		case KilometrNaSekunde:
			setKilometresPerSecond(node);
			break;
		case MilaNaSekunde:
			setMilesPerSecond(node);
			break;
		case MetrNaSekunde:
			setMetresPerSecond(node);
			break;
		case StopaNaSekunde:
			setFeetPerSecond(node);
			break;
		case Wezel:
			setKnots(node);
			break;
		case Mach:
			setMach(node);
			break;
		default:
			break;
		}

		// null signals that the value was stored; a refused value returns its Diagnostics above
		// instead.
		return null;
	}

	@Override
	public MathNode getCellValue(int id) {

		// The returned node may be null for an unknown unit or a NaN Symbol for a failed
		// conversion.
		SpeedUnit unit = SpeedUnit.values()[id];
		switch (unit) {
		case KilometrNaGodzine:
			return getKilometresPerHour();
		case MilaNaGodzine:
			return getMilesPerHour();
		case KilometrNaSekunde:
			return getKilometresPerSecond();
		case MilaNaSekunde:
			return getMilesPerSecond();
		case MetrNaSekunde:
			return getMetresPerSecond();
		case StopaNaSekunde:
			return getFeetPerSecond();
		case Wezel:
			return getKnots();
		case Mach:
			return getMach();
		default:
			break;
		}

		return null;
	}

	public MathNode getFeetPerSecond() {
		return feetPerSecond;
	}

	public MathNode getKilometresPerHour() {
		return kilometresPerHour;
	}

	public MathNode getKilometresPerSecond() {
		return kilometresPerSecond;
	}

	public MathNode getMach() {
		return mach;
	}

	@Override
	public String getTitle() {
		// The title text is looked up in Messages with this literal key, so it follows the active
		// translation.
		return Messages.translate("Prędkość");
	}

	public MathNode getMetresPerSecond() {
		return metresPerSecond;
	}

	public MathNode getMilesPerHour() {
		return milesPerHour;
	}

	public MathNode getMilesPerSecond() {
		return milesPerSecond;
	}

	public MathNode getKnots() {
		return knots;
	}

	/**
	 * Assigns the field directly without calling updateValue, unlike the setter methods, so no
	 * change and no old value are reported.
	 */
	@Override
	public void setCell(int id, MathNode node) {

		SpeedUnit unit = SpeedUnit.values()[id];
		switch (unit) {
		case KilometrNaGodzine:
			kilometresPerHour = node;
			break;
		case MilaNaGodzine:
			milesPerHour = node;
			break;
		case KilometrNaSekunde:
			kilometresPerSecond = node;
			break;
		case MilaNaSekunde:
			milesPerSecond = node;
			break;
		case MetrNaSekunde:
			metresPerSecond = node;
			break;
		case StopaNaSekunde:
			feetPerSecond = node;
			break;
		case Wezel:
			knots = node;
			break;
		case Mach:
			mach = node;
			break;
		default:
			break;
		}

	}

	/**
	 * Captures the previous node first, because the field is overwritten before updateValue runs
	 * and updateValue receives both the new and the old node; the other setters follow the same
	 * order.
	 */
	public void setFeetPerSecond(MathNode node) {
		MathNode old = feetPerSecond;
		feetPerSecond = node;
		updateValue(SpeedUnit.StopaNaSekunde.ordinal(), feetPerSecond, old);
	}

	public void setKilometresPerHour(MathNode node) {
		MathNode old = kilometresPerHour;
		kilometresPerHour = node;
		updateValue(SpeedUnit.KilometrNaGodzine.ordinal(), kilometresPerHour, old);

	}

	public void setKilometresPerSecond(MathNode node) {
		MathNode old = kilometresPerSecond;
		kilometresPerSecond = node;
		updateValue(SpeedUnit.KilometrNaSekunde.ordinal(), kilometresPerSecond, old);

	}

	public void setKnots(MathNode node) {
		MathNode old = knots;
		knots = node;
		updateValue(SpeedUnit.Wezel.ordinal(), knots, old);
	}

	public void setMach(MathNode node) {
		MathNode old = mach;
		mach = node;
		updateValue(SpeedUnit.Mach.ordinal(), mach, old);
	}

	public void setMetresPerSecond(MathNode node) {
		MathNode old = metresPerSecond;
		metresPerSecond = node;
		updateValue(SpeedUnit.MetrNaSekunde.ordinal(), metresPerSecond, old);
	}

	public void setMilesPerHour(MathNode node) {
		MathNode old = milesPerHour;
		milesPerHour = node;
		updateValue(SpeedUnit.MilaNaGodzine.ordinal(), milesPerHour, old);
	}

	public void setMilesPerSecond(MathNode node) {
		MathNode old = milesPerSecond;
		milesPerSecond = node;
		updateValue(SpeedUnit.MilaNaSekunde.ordinal(), milesPerSecond, old);

	}
	
	/**
	 * Saves the global decimal setting, forces 10 places for the base computation and restores the
	 * saved setting in finally, so it is put back even when super.valuesOf throws. The symbolic
	 * argument is not forwarded; super always receives true.
	 */
	@Override
	public ArrayList valuesOf(int id, boolean symbolic) {
		
		int decimals = MathUtils.getDecimals();
		
		try {
			MathUtils.setDecimals(10);			
			return super.valuesOf(id, true);
		} catch (Exception e) {
			throw e;
		} finally {
			MathUtils.setDecimals(decimals);
		}
	}

	/**
	 * Drops all eight values before the base class clears its own state.
	 */
	@Override
	public void clear() {
		kilometresPerHour = null;
		milesPerHour = null;
		kilometresPerSecond = null;
		milesPerSecond = null;
		metresPerSecond = null;
		feetPerSecond = null;
		knots = null;
		mach = null;
		super.clear();
	}

	@Override
	protected void recalculate() {

		/*
		 * 1. Get input ids 2. Solve for any possible output
		 */
		resetSheets();

		// canContinue drives a repeat-until-stable loop: it stays true only while the last pass
		// derived at least one unit.
		boolean canContinue = true;
		boolean found = false;
		// known is a copy, so adding ids to it leaves inputIds and outputIds untouched; it lists
		// the ids computeConversion may use as sources.
		ArrayList known = (ArrayList) inputIds.clone();
		known.addAll((ArrayList) outputIds.clone());

		// Sources come from known as it stood at the start of the pass, because known is extended
		// only at the end. Example: with only KilometrNaGodzine in known and a value of 100, every
		// other unit in the first pass is computed from kilometresPerHour, such as milesPerHour =
		// 100 × 621371/1000000 = 62.1371.
		while (canContinue) {
			found = false;
			{
				SpeedUnit unit = SpeedUnit.KilometrNaGodzine;
				if (computeConversion(unit, known)) {
					markOutput(unit.ordinal());
					found = true;
				}
			}
			{
				SpeedUnit unit = SpeedUnit.MilaNaGodzine;
				if (computeConversion(unit, known)) {
					markOutput(unit.ordinal());
					found = true;
				}
			}
			{
				SpeedUnit unit = SpeedUnit.KilometrNaSekunde;
				if (computeConversion(unit, known)) {
					markOutput(unit.ordinal());
					found = true;
				}
			}
			{
				SpeedUnit unit = SpeedUnit.MilaNaSekunde;
				if (computeConversion(unit, known)) {
					markOutput(unit.ordinal());
					found = true;
				}
			}
			{
				SpeedUnit unit = SpeedUnit.MetrNaSekunde;
				if (computeConversion(unit, known)) {
					markOutput(unit.ordinal());
					found = true;
				}
			}
			{
				SpeedUnit unit = SpeedUnit.StopaNaSekunde;
				if (computeConversion(unit, known)) {
					markOutput(unit.ordinal());
					found = true;
				}
			}
			{
				SpeedUnit unit = SpeedUnit.Wezel;
				if (computeConversion(unit, known)) {
					markOutput(unit.ordinal());
					found = true;
				}
			}
			{
				SpeedUnit unit = SpeedUnit.Mach;
				if (computeConversion(unit, known)) {
					markOutput(unit.ordinal());
					found = true;
				}
			}

			// A pass that derived nothing ends the loop.
			canContinue = found;
			// Ids now in outputIds join known, so the next pass skips those units and may use them
			// as sources; duplicate ids in known do not affect contains.
			known.addAll((ArrayList) outputIds.clone());
		}

	}

	@Override
	protected Diagnostics evaluateCell(int id, MathNode node) {

		SpeedUnit unit = SpeedUnit.values()[id];
		Diagnostics result = new Diagnostics(id, cellTable.getTokens(id));

		// Requires a non-null node; the range starts from its numeric value.
		final Range range = new Range(node.getValue());

		// An overflowing value returns at once with a single error and skips range validation.
		if (MathUtils.isOverflow(range.getValue())) {
			result.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
			return result;
		}

		// Zero or negative values get a set lower bound of 0 before validateRange; for example -5
		// yields lowerBound 0 with isLowerSet true, while 5 leaves the bounds as Range built them.
		if (range.getValue() <= 0) {
			range.setLowerBound(0);
			range.setLowerSet(true);
		}

		validateRange(result, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());

		return result;
	}

	@Override
	public void resetSheets() {

		// Only units whose ids are in outputIds are nulled; every other field keeps its node.
		Iterator<Integer> iter = outputIds.iterator();
		while (iter.hasNext()) {
			int index = iter.next();

			SpeedUnit unit = SpeedUnit.values()[index];

			switch (unit) {
			case KilometrNaGodzine:
				kilometresPerHour = null;
				break;
			case MilaNaGodzine:
				milesPerHour = null;
				break;
			case KilometrNaSekunde:
				kilometresPerSecond = null;
				break;

			case MilaNaSekunde:
				milesPerSecond = null;
				break;

			case MetrNaSekunde:
				metresPerSecond = null;
				break;

			case StopaNaSekunde:
				feetPerSecond = null;
				break;

			case Wezel:
				knots = null;
				break;
				

			case Mach:
				mach = null;
				break;
				
			default:
				break;
			}

		}
		// The base reset runs only after outputIds has been read to clear the fields above.
		super.resetSheets();
	}

}
