/*
 * Holds one value per power unit and fills in the units the user did not enter by converting from
 * units that are already known. An entered cell goes through evaluate: values that isValidLink
 * accepts are first checked by checkCell, then a setter stores the value and passes it to
 * updateValue. recalculate drops the previously derived cells and calls deriveUnitValue for every
 * unit, pass after pass, until a whole pass derives nothing. Cell keys are PowerUnit ordinals
 * throughout, and each switch maps a key to one of the six fields. evaluateCell provides the
 * per-cell range check.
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

public class PowerMeasure extends AbstractUnitModel {
        /**
         * Each PowerUnit has one expression field. Null means the unit has been neither entered
         * nor derived, and deriveUnitValue relies on that.
         */
        MathNode wat;
        MathNode kilowat;
        MathNode megawaty;
        MathNode konMechaniczny;
        MathNode konParowy;
        MathNode btuNaGodzine;
        /**
         * Formatter built over the same symbol table and name map that the constructor receives.
         */
        private PowerUnits names2;

	/**
	 * Uses the default symbol table and, through the next constructor, the default display names.
	 */
	public PowerMeasure() {
		this(PowerUnits.unitConfig());
	}
	
       public PowerMeasure(ArgumentTable analyticModel) {
		this(analyticModel, PowerUnits.unitNames());
	}
	
	/**
	 * cellTable and names are inherited fields. The formatter is given the same two objects, so
	 * the model and the formatter share them.
	 */
	public PowerMeasure(ArgumentTable analyticModel, LinkedHashMap names) {
		this.cellTable = analyticModel;
		this.names = names;
		names2 = new PowerUnits(analyticModel, names);
	}
	
	/**
	 * Derives the value of the given unit from the first unit already present in
	 * cellIndex. Returns true when a value has been set.
	 */
        private boolean deriveUnitValue(PowerUnit unitType, ArrayList cellIndex) {

		// A unit that is already known, as an input or as an earlier output, is never overwritten.
		// This is what lets the recalculate loop reach a pass that derives nothing.
		if (cellIndex.contains(unitType.ordinal())) {
			return false;
		}

		// Each case tries the source units in a fixed order and converts from the first one
		// present by an exact fraction. For example, with Kilowat = 2 the result is Wat = 2 × 1000
		// = 2000; with only KonMechaniczny = 1 it is Wat = 73549875/100000 = 735.49875.
		switch (unitType) {
		case Wat:
			try {
				if (cellIndex.contains(PowerUnit.Kilowat.ordinal())) {
					wat = CompositeExpression.scale(kilowat,new FractionExpression(1000L));
				} else if (cellIndex.contains(PowerUnit.Megawaty.ordinal())) {
					wat = CompositeExpression.scale(megawaty, new FractionExpression(1000000L));
				} else if (cellIndex.contains(PowerUnit.KonMechaniczny.ordinal())) {
					wat = CompositeExpression.scale(konMechaniczny, new FractionExpression(73549875L, 100000L));
				} else if (cellIndex.contains(PowerUnit.KonParowy.ordinal())) {
					wat = CompositeExpression.scale(konParowy,new FractionExpression(745699872L, 1000000L));
				} else if (cellIndex.contains(PowerUnit.BTUNaGodzine.ordinal())) {
					wat = CompositeExpression.scale(btuNaGodzine, new FractionExpression(293071L, 1000000L));
				}

			} catch (ArithmeticException e) {
				// If scaling throws an arithmetic error, the unit holds the symbol NaN instead of
				// a number. It still counts as derived, so recalculate marks it as an output.
				wat = new Symbol("NaN");
			}

			// A non-null field after the attempt counts as success. When no source unit is
			// present, the field normally stays null and the method falls through to return false.
			if (wat != null)
				return true;
			break;

		case Kilowat:

			try {
				// With Wat = 2500, Kilowat becomes 2500 × 1/1000 = 2.5.
				if (cellIndex.contains(PowerUnit.Wat.ordinal())) {
					kilowat = CompositeExpression.scale(wat,new FractionExpression(1L, 1000L));
				} else if (cellIndex.contains(PowerUnit.Megawaty.ordinal())) {
					kilowat = CompositeExpression.scale(megawaty, new FractionExpression(1000L));
				} else if (cellIndex.contains(PowerUnit.KonMechaniczny.ordinal())) {
					kilowat = CompositeExpression.scale(konMechaniczny, new FractionExpression(735499L, 1000000L));
				} else if (cellIndex.contains(PowerUnit.KonParowy.ordinal())) {
					kilowat = CompositeExpression.scale(konParowy, new FractionExpression(745699L, 1000000L));
				} else if (cellIndex.contains(PowerUnit.BTUNaGodzine.ordinal())) {
					kilowat = CompositeExpression.scale(btuNaGodzine, new FractionExpression(293L, 1000000L));
				}

			} catch (ArithmeticException e) {
				kilowat = new Symbol("NaN");
			}

			if (kilowat != null)
				return true;
			break;

		case Megawaty:

			try {
				if (cellIndex.contains(PowerUnit.Wat.ordinal())) {
					megawaty = CompositeExpression.scale(wat, new FractionExpression(1L, 1000000L));
				} else if (cellIndex.contains(PowerUnit.Kilowat.ordinal())) {
					megawaty = CompositeExpression.scale(kilowat, new FractionExpression(1L, 1000L));
				} else if (cellIndex.contains(PowerUnit.KonMechaniczny.ordinal())) {
					// The horsepower factors for megawatts use the same numerators as the kilowatt
					// ones, divided by a further 1000: 735499/1000000000 against 735499/1000000.
					megawaty = CompositeExpression.scale(konMechaniczny, new FractionExpression(735499L, 1000000000L));
				} else if (cellIndex.contains(PowerUnit.KonParowy.ordinal())) {
					megawaty = CompositeExpression.scale(konParowy, new FractionExpression(745699L, 1000000000L));
				} else if (cellIndex.contains(PowerUnit.BTUNaGodzine.ordinal())) {
					megawaty = CompositeExpression.scale(btuNaGodzine, new FractionExpression(293L, 1000000000L));
				}

			} catch (ArithmeticException e) {
				megawaty = new Symbol("NaN");
			}

			if (megawaty != null)
				return true;
			break;

		case KonMechaniczny:

			try {
				if (cellIndex.contains(PowerUnit.Wat.ordinal())) {
					konMechaniczny = CompositeExpression.scale(wat,new FractionExpression(136L, 100000L));
				} else if (cellIndex.contains(PowerUnit.Kilowat.ordinal())) {
					konMechaniczny = CompositeExpression.scale(kilowat,new FractionExpression(1359622L, 1000000L));
				} else if (cellIndex.contains(PowerUnit.Megawaty.ordinal())) {
					konMechaniczny = CompositeExpression.scale(megawaty, new FractionExpression(1359622L, 1000L));
				} else if (cellIndex.contains(PowerUnit.KonParowy.ordinal())) {
					konMechaniczny = CompositeExpression.scale(konParowy, new FractionExpression(101387L, 100000L));
				} else if (cellIndex.contains(PowerUnit.BTUNaGodzine.ordinal())) {
					konMechaniczny = CompositeExpression.scale(btuNaGodzine, new FractionExpression(398L, 1000000L));
				}

			} catch (ArithmeticException e) {
				konMechaniczny = new Symbol("NaN");
			}

			if (konMechaniczny != null)
				return true;
			break;

		case KonParowy:

			try {
				if (cellIndex.contains(PowerUnit.Wat.ordinal())) {
					konParowy = CompositeExpression.scale(wat, new FractionExpression(1341L, 1000000L));
				} else if (cellIndex.contains(PowerUnit.Kilowat.ordinal())) {
					konParowy = CompositeExpression.scale(kilowat, new FractionExpression(1341L, 1000L));
				} else if (cellIndex.contains(PowerUnit.Megawaty.ordinal())) {
					konParowy = CompositeExpression.scale(megawaty, new FractionExpression(1341L));
				} else if (cellIndex.contains(PowerUnit.KonMechaniczny.ordinal())) {
					konParowy = CompositeExpression.scale(konMechaniczny, new FractionExpression(98632L, 100000L));
				} else if (cellIndex.contains(PowerUnit.BTUNaGodzine.ordinal())) {
					konParowy = CompositeExpression.scale(btuNaGodzine, new FractionExpression(393L, 1000000L));
				}

			} catch (ArithmeticException e) {
				konParowy = new Symbol("NaN");
			}

			if (konParowy != null)
				return true;
			break;

		case BTUNaGodzine:
			try {
				// Unlike the other cases, this one checks Wat last, so when both Wat and Kilowat
				// are known, BTU per hour is taken from Kilowat.
				if (cellIndex.contains(PowerUnit.Kilowat.ordinal())) {
					btuNaGodzine = CompositeExpression.scale(kilowat,new FractionExpression(3412142L, 1000L));
				} else if (cellIndex.contains(PowerUnit.Megawaty.ordinal())) {
					btuNaGodzine = CompositeExpression.scale(megawaty,new FractionExpression(3412142L));
				} else if (cellIndex.contains(PowerUnit.KonMechaniczny.ordinal())) {
					btuNaGodzine = CompositeExpression.scale(konMechaniczny,new FractionExpression(2509626507L, 1000000L));
				} else if (cellIndex.contains(PowerUnit.KonParowy.ordinal())) {
					btuNaGodzine = CompositeExpression.scale(konParowy,new FractionExpression(2544434187L, 1000000L));
				} else if (cellIndex.contains(PowerUnit.Wat.ordinal())) { 
					btuNaGodzine = CompositeExpression.scale(wat,new FractionExpression(3412142L, 1000000L));
				}

			} catch (ArithmeticException e) {
				btuNaGodzine = new Symbol("NaN");
			}

			if (btuNaGodzine != null)
				return true;
			break;
		}

		return false;
	}
        
	/**
	 * Evaluates with ten decimals and always asks the superclass for cached values, whatever
	 * useCache says. The finally block restores the previous global decimals setting even if the
	 * superclass call throws.
	 */
	@Override
	public ArrayList valuesOf(int cellKey, boolean useCache) {
		int decimals = MathUtils.getDecimals();
		try {
			MathUtils.setDecimals(10);
			return super.valuesOf(cellKey, true);
		} finally {
			MathUtils.setDecimals(decimals);
		}
	}

	/**
	 * Evaluates passed cell
	 * 
	 */
	@Override
	public Diagnostics evaluate(int token, MathNode mathNode) {
		// The token must be a valid PowerUnit ordinal; any other value throws
		// ArrayIndexOutOfBoundsException before any check runs.
		PowerUnit unitType = PowerUnit.values()[token];
		// An error from checkCell returns its diagnostics at once and leaves the field unchanged.
		// Values that isValidLink rejects skip the check and go straight to the setter.
		if (isValidLink(mathNode)) {
			Diagnostics diagnostics = checkCell(token, mathNode);
			if (diagnostics.hasErrors())
				return diagnostics;
		}
		switch (unitType) {
			case Wat:
				setWat(mathNode);
				break;
			case Kilowat:
				setKilowat(mathNode);
				break;
			case Megawaty:
				setMegawaty(mathNode);
				break;
			case KonMechaniczny:
				setKonMechaniczny(mathNode);
				break;
			case KonParowy:
				setKonParowy(mathNode);
				break;
			case BTUNaGodzine:
				setBTUNaGodzine(mathNode);
				break;
		}

		// A value that got here passed evaluateCell; each setter goes through updateValue.
		return null;
	}

	/**
	 * Method sets the cell without applying recalculation.
	 * 
	 */
	@Override
	public void setCell(int cellKey, MathNode e) {
		// Assigns the field directly and bypasses updateValue, unlike the setX methods.
		PowerUnit unitType = PowerUnit.values()[cellKey];
		switch (unitType) {
			case Wat:
				wat = e;
				break;
			case Kilowat:
				kilowat = e;
				break;
			case Megawaty:
				megawaty = e;
				break;
			case KonMechaniczny:
				konMechaniczny = e;
				break;
			case KonParowy:
				konParowy = e;
				break;
			case BTUNaGodzine:
				btuNaGodzine = e;
				break;
		}

	}

	/**
	 * Method makes model to convert its values to proper units based on values held
	 * in model. Repeats until no further unit can be derived.
	 * 
	 */
	@Override
	protected void recalculate() {
		// Previously derived values are dropped first, so every output is recomputed from the
		// current inputs rather than kept from an earlier run.
		resetSheets();
		// The clones keep the working list separate from inputIds and outputIds, so the additions
		// below do not change those lists.
		ArrayList cellIndex = (ArrayList) inputIds.clone();
		cellIndex.addAll((ArrayList) outputIds.clone());
		boolean recalculate;
		// Example with only KonParowy = 10 entered. The first pass derives Wat = 7456.99872,
		// Kilowat = 7.45699, Megawaty = 0.00745699, KonMechaniczny = 10.1387 and BTUNaGodzine =
		// 25444.34187, each from KonParowy, because cellIndex grows only after the pass. The
		// second pass finds every unit known, derives nothing and ends the loop.
		do {
			recalculate = false;
			PowerUnit unitType = PowerUnit.Wat;
			if (deriveUnitValue(unitType, cellIndex)) {
				markOutput(unitType.ordinal());
				recalculate = true;
			}
			unitType = PowerUnit.Kilowat;
			if (deriveUnitValue(unitType, cellIndex)) {
				markOutput(unitType.ordinal());
				recalculate = true;
			}

			unitType = PowerUnit.Megawaty;
			if (deriveUnitValue(unitType, cellIndex)) {
				markOutput(unitType.ordinal());
				recalculate = true;
			}

			unitType = PowerUnit.KonMechaniczny;
			if (deriveUnitValue(unitType, cellIndex)) {
				markOutput(unitType.ordinal());
				recalculate = true;
			}
			unitType = PowerUnit.KonParowy;
			if (deriveUnitValue(unitType, cellIndex)) {
				markOutput(unitType.ordinal());
				recalculate = true;
			}
			
			unitType = PowerUnit.BTUNaGodzine;
			if (deriveUnitValue(unitType, cellIndex)) {
				markOutput(unitType.ordinal());
				recalculate = true;
			}
			// Newly marked outputs join the known set here, so the next pass skips them. Outputs
			// added on earlier passes are added again, which only creates duplicates that contains
			// ignores.
			cellIndex.addAll((ArrayList) outputIds.clone());
		} while (recalculate);
	}

	/**
	 * Method clears what was assigned to model by clear values in model and calling
	 * method of parent class.
	 * 
	 */

	@Override
	public void clear() {
		// All six values are dropped before the superclass clears its own state, so afterwards
		// getCellValue returns null for every unit.
		wat = null;
		kilowat = null;
		megawaty = null;
		konMechaniczny = null;
		konParowy = null;
		btuNaGodzine = null;
		super.clear();
	}

	/**
	 * Method returns diagnostic for the cell.
	 * 
	 * @param cellIndex Contains identifier of cell to evaluate
	 * @param input     Contains representation of given cell as MathNode instance
	 * @return Diagnostics for the cell.
	 */
	@Override
	protected Diagnostics evaluateCell(int cellIndex, MathNode input) {
		
		PowerUnit unitType = PowerUnit.values()[cellIndex];
		
		// The diagnostics are labelled with this cell's own unit tokens from cellTable.
		Diagnostics retvalue = new Diagnostics(cellIndex, cellTable.getTokens(cellIndex));
		Range x = new Range(input.getValue());
		double result = x.getValue();

		// An overflowing value is rejected at once with an invalid-value error, and no range check
		// is done.
		if (MathUtils.isOverflow(result)) {
			retvalue.add((new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość"))));
			return retvalue;
		}
		
		// A zero or negative value, such as -3, gets an explicit lower bound of 0 before
		// validateRange runs. Positive values keep the bounds that Range built.
		if (result <= 0) {
			x.setLowerBound(0);
			x.setLowerSet(true);
		}

		validateRange(retvalue, x.getLowerBound(), x.isLowerSet(), x.getUpperBound(), x.isUpperSet());

		return retvalue;
	}

	public MathNode getBTUNaGodzine() {
		return btuNaGodzine;
	}

	public MathNode getKilowat() {
		return kilowat;
	}

	public MathNode getKonMechaniczny() {
		return konMechaniczny;
	}

	public MathNode getKonParowy() {
		return konParowy;
	}

	public MathNode getMegawaty() {
		return megawaty;
	}

	public MathNode getWat() {
		return wat;
	}

	/**
	 * Each setter keeps the previous value so that updateValue receives both the new and the old
	 * expression for this unit's key.
	 */
	public void setBTUNaGodzine(MathNode btuNaGodzine) {
		MathNode oldValue = this.btuNaGodzine;
		this.btuNaGodzine = btuNaGodzine;
		updateValue(PowerUnit.BTUNaGodzine.ordinal(), this.btuNaGodzine, oldValue);
	}

        public void setKilowat(MathNode kilowat) {
	    MathNode oldValue = this.kilowat;
	    this.kilowat=kilowat;
	    updateValue(PowerUnit.Kilowat.ordinal(),this.kilowat,oldValue);
	}
	
        public void setKonMechaniczny(MathNode konMechaniczny) {
		MathNode oldValue = this.konMechaniczny;
		this.konMechaniczny = konMechaniczny;
		updateValue(PowerUnit.KonMechaniczny.ordinal(), this.konMechaniczny, oldValue);
	}

        public void setKonParowy(MathNode konParowy) {
		MathNode oldValue = this.konParowy;
		this.konParowy = konParowy;
		updateValue(PowerUnit.KonParowy.ordinal(), this.konParowy, oldValue);
	}

	
	/**
	 * Method clears all the output cells and calls superclass method.
	 * 
	 */
	@Override
	public void resetSheets() {
		// Only cells listed in outputIds are cleared, so entered values survive. The cast relies
		// on outputIds holding Integer ordinals that unbox to valid PowerUnit indexes.
		for (int cellIndex : (ArrayList<Integer>) outputIds) {

			PowerUnit unitType = PowerUnit.values()[cellIndex];
			switch (unitType) {
				case Wat:
					wat = null;
					break;
				case Kilowat:
					kilowat = null;
					break;
				case Megawaty:
					megawaty = null;
					break;
				case KonMechaniczny:
					konMechaniczny = null;
					break;
				case KonParowy:
					konParowy = null;
					break;
				case BTUNaGodzine:
					btuNaGodzine = null;
					break;
			}
		}

		// Runs after the loop above has read outputIds to clear the matching fields.
		super.resetSheets();
	}

	public void setMegawaty(MathNode megawaty) {
		MathNode oldValue = this.megawaty;
		this.megawaty = megawaty;
		updateValue(PowerUnit.Megawaty.ordinal(), this.megawaty, oldValue);
	}

	@Override
	public String getTitle() {
		return Messages.get("Moc");
	}

        
	public void setWat(MathNode wat) {
	    MathNode oldValue = this.wat;
	    this.wat=wat;
	    updateValue(PowerUnit.Wat.ordinal(),this.wat,oldValue);
	}


	@Override
	public MathNode getCellValue(int cellIndex) {
		// Maps the cell key back to its field. All six constants have a case, so the trailing null
		// is reached only if a new constant is added without one.
		PowerUnit unitType = PowerUnit.values()[cellIndex];
		switch (unitType) {
		case Wat:
			return getWat();
		case Kilowat:
			return getKilowat();
		case Megawaty:
			return getMegawaty();
		case KonMechaniczny:
			return getKonMechaniczny();
		case KonParowy:
			return getKonParowy();
		case BTUNaGodzine:
			return getBTUNaGodzine();
		}
		return null;
	}

}
