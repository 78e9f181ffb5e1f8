/*
 * Converts one data size among Bit, Bajt and the units Kilobajt to Petabajt, with each step a
 * factor of 1024, and keeps one MathNode per unit. Entered values arrive through evaluate, which
 * checks linked values and then calls the matching setter, so updateValue sees both the old and
 * the new value. recalculate nulls the output fields, then runs passes of computeFrom over the
 * seven units, each pass deriving every unknown unit from a known one, until a pass derives
 * nothing. valuesOf raises the decimal precision only while the inherited code builds the values.
 */
package app.units2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.formula.ArgumentTable;
import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import i18n.Messages;

public class DataModel extends CalcSheetBase {

	/**
	 * Each field holds the current value of one unit, or null while it is unknown; inputs arrive
	 * through the setters or setCell, derived values come from computeFrom, and resetSheets nulls
	 * them again.
	 */
	private MathNode bit;
	private MathNode bajt;
	private MathNode kilobajt;
	private MathNode megabajt;
	private MathNode gigabajt;
	private MathNode terabajt;
	private MathNode petabajt;
	
	private DataUnitModel table;

	/**
	 * Uses DataUnitModel.bitSymbols as the cell table and, through the one-argument constructor,
	 * bitNames as the names.
	 */
	public DataModel() {
		this(DataUnitModel.bitSymbols());
	}

	/**
	 * Returns false at once when unit is already in ids, so a known value is never overwritten.
	 * Otherwise the unit is scaled from the first source in its else-if chain that is in ids, and
	 * the method returns whether the field is non-null afterwards. Example: Kilobajt from Megabajt
	 * is megabajt × 1024, because one Megabajt holds 1024 Kilobajt, while Kilobajt from Bit is bit
	 * × 1/8192, because 8192 = 8 × 1024.
	 */
	private boolean computeFrom(DataUnit unit, ArrayList ids) {
		
		if (ids.contains(unit.ordinal())) return false;
		
		switch(unit) {
		case Bajt:
			try {
			if (ids.contains(DataUnit.Bit.ordinal())) {
				// Only the Bit–Bajt step uses 8; every other factor is a power of 1024, for
				// example 1048576 = 1024² and 1099511627776 = 1024⁴.
				bajt = CompositeExpression.scale(bit, new FractionExpression(1, 8));
			}
			else if (ids.contains(DataUnit.Kilobajt.ordinal())) {
				bajt = CompositeExpression.scale(kilobajt, new FractionExpression(1024));
			}
			else if (ids.contains(DataUnit.Megabajt.ordinal())) {
				bajt = CompositeExpression.scale(megabajt, new FractionExpression(1048576));
			}
			else if (ids.contains(DataUnit.Gigabajt.ordinal())) {
				bajt = CompositeExpression.scale(gigabajt, new FractionExpression(1073741824));
			}
			else if (ids.contains(DataUnit.Terabajt.ordinal())) {
				bajt = CompositeExpression.scale(terabajt, new FractionExpression(1099511627776L));
			}
			else if (ids.contains(DataUnit.Petabajt.ordinal())) {
				bajt = CompositeExpression.scale(petabajt, new FractionExpression(1125899906842624L));
			}
			}
			catch(ArithmeticException e) {
				// A NaN symbol is non-null, so a failed scaling still counts as derived and
				// recalculate marks the unit as an output.
				bajt = new Symbol("NaN");
			}
			return bajt != null;
		case Bit:
			try {
			if (ids.contains(DataUnit.Bajt.ordinal())) {
				// Bajt comes first in this chain, so whenever Bajt is known, Bit is taken as bajt
				// × 8.
				bit = CompositeExpression.scale(bajt, new FractionExpression(8));
			}
			else if (ids.contains(DataUnit.Kilobajt.ordinal())) {
				bit = CompositeExpression.scale(kilobajt, new FractionExpression(8192));
			}
			else if (ids.contains(DataUnit.Megabajt.ordinal())) {
				bit = CompositeExpression.scale(megabajt, new FractionExpression(8388608));
			}
			else if (ids.contains(DataUnit.Gigabajt.ordinal())) {
				bit = CompositeExpression.scale(gigabajt, new FractionExpression(8589934592L));
			}
			else if (ids.contains(DataUnit.Terabajt.ordinal())) {
				bit = CompositeExpression.scale(terabajt, new FractionExpression(8796093022208L));
			}
			else if (ids.contains(DataUnit.Petabajt.ordinal())) {
				bit = CompositeExpression.scale(petabajt, new FractionExpression(9007199254740992L));
			}
			}
			catch(ArithmeticException e) {
				bit = new Symbol("NaN");
			}
			return bit != null;
		case Gigabajt:
			try {
			if (ids.contains(DataUnit.Bit.ordinal())) {
				// 8589934592 = 8 × 1024³, the number of bits in one Gigabajt.
				gigabajt = CompositeExpression.scale(bit, new FractionExpression(1, 8589934592L));
			}
			else if (ids.contains(DataUnit.Bajt.ordinal())) {
				gigabajt = CompositeExpression.scale(bajt, new FractionExpression(1, 1073741824));
			}
			else if (ids.contains(DataUnit.Kilobajt.ordinal())) {
				gigabajt = CompositeExpression.scale(kilobajt, new FractionExpression(1, 1048576));
			}
			else if (ids.contains(DataUnit.Megabajt.ordinal())) {
				gigabajt = CompositeExpression.scale(megabajt, new FractionExpression(1, 1024));
			}
			else if (ids.contains(DataUnit.Terabajt.ordinal())) {
				gigabajt = CompositeExpression.scale(terabajt, new FractionExpression(1024));
			}
			else if (ids.contains(DataUnit.Petabajt.ordinal())) {
				gigabajt = CompositeExpression.scale(petabajt, new FractionExpression(1048576));
			}
			}
			catch(ArithmeticException e) {
				gigabajt = new Symbol("NaN");
			}
			return gigabajt != null;
		case Kilobajt:
			try {
			if (ids.contains(DataUnit.Bit.ordinal())) {
				kilobajt = CompositeExpression.scale(bit, new FractionExpression(1, 8192));
			}
			else if (ids.contains(DataUnit.Bajt.ordinal())) {
				kilobajt = CompositeExpression.scale(bajt, new FractionExpression(1, 1024));
			}
			else if (ids.contains(DataUnit.Megabajt.ordinal())) {
				kilobajt = CompositeExpression.scale(megabajt, new FractionExpression(1024));
			}
			else if (ids.contains(DataUnit.Gigabajt.ordinal())) {
				kilobajt = CompositeExpression.scale(gigabajt, new FractionExpression(1048576));
			}
			else if (ids.contains(DataUnit.Terabajt.ordinal())) {
				kilobajt = CompositeExpression.scale(terabajt, new FractionExpression(1073741824));
			}
			else if (ids.contains(DataUnit.Petabajt.ordinal())) {
				kilobajt = CompositeExpression.scale(petabajt, new FractionExpression(1099511627776L));
			}
			}
			catch(ArithmeticException e) {
				kilobajt = new Symbol("NaN");
			}
			return kilobajt != null;
		case Megabajt:
			try {
			if (ids.contains(DataUnit.Bit.ordinal())) {
				megabajt = CompositeExpression.scale(bit, new FractionExpression(1, 8388608));
			}
			else if (ids.contains(DataUnit.Bajt.ordinal())) {
				megabajt = CompositeExpression.scale(bajt, new FractionExpression(1, 1048576));
			}
			else if (ids.contains(DataUnit.Kilobajt.ordinal())) {
				megabajt = CompositeExpression.scale(kilobajt, new FractionExpression(1, 1024));
			}
			else if (ids.contains(DataUnit.Gigabajt.ordinal())) {
				megabajt = CompositeExpression.scale(gigabajt, new FractionExpression(1024));
			}
			else if (ids.contains(DataUnit.Terabajt.ordinal())) {
				megabajt = CompositeExpression.scale(terabajt, new FractionExpression(1048576));
			}
			else if (ids.contains(DataUnit.Petabajt.ordinal())) {
				megabajt = CompositeExpression.scale(petabajt, new FractionExpression(1073741824));
			}
			}
			catch(ArithmeticException e) {
				megabajt = new Symbol("NaN");
			}
			return megabajt != null;
		case Terabajt:
			try {
			// Terabajt and Petabajt try Bit only after the byte units, whereas Bajt, Gigabajt,
			// Kilobajt and Megabajt try Bit first.
			if (ids.contains(DataUnit.Bajt.ordinal())) {
				terabajt = CompositeExpression.scale(bajt, new FractionExpression(1, 1099511627776L));
			}
			else if (ids.contains(DataUnit.Kilobajt.ordinal())) {
				terabajt = CompositeExpression.scale(kilobajt, new FractionExpression(1, 1073741824));
			}
			else if (ids.contains(DataUnit.Megabajt.ordinal())) {
				terabajt = CompositeExpression.scale(megabajt, new FractionExpression(1, 1048576));
			}
			else if (ids.contains(DataUnit.Gigabajt.ordinal())) {
				terabajt = CompositeExpression.scale(gigabajt, new FractionExpression(1, 1024));
			}
			else if (ids.contains(DataUnit.Bit.ordinal())) {
				terabajt = CompositeExpression.scale(bit, new FractionExpression(1, 8796093022208L));
			}
			else if (ids.contains(DataUnit.Petabajt.ordinal())) {
				terabajt = CompositeExpression.scale(petabajt, new FractionExpression(1024));
			}
			}
			catch(ArithmeticException e) {
				terabajt = new Symbol("NaN");
			}
			return terabajt != null;
		case Petabajt:
			try {
			if (ids.contains(DataUnit.Bajt.ordinal())) {
				petabajt = CompositeExpression.scale(bajt, new FractionExpression(1, 1125899906842624L));
			}
			else if (ids.contains(DataUnit.Kilobajt.ordinal())) {
				petabajt = CompositeExpression.scale(kilobajt, new FractionExpression(1, 1099511627776L));
			}
			else if (ids.contains(DataUnit.Megabajt.ordinal())) {
				petabajt = CompositeExpression.scale(megabajt, new FractionExpression(1, 1073741824));
			}
			else if (ids.contains(DataUnit.Gigabajt.ordinal())) {
				petabajt = CompositeExpression.scale(gigabajt, new FractionExpression(1, 1048576));
			}
			else if (ids.contains(DataUnit.Bit.ordinal())) {
				// 9007199254740992 = 8 × 1024⁵, the number of bits in one Petabajt.
				petabajt = CompositeExpression.scale(bit, new FractionExpression(1, 9007199254740992L));
			}
			else if (ids.contains(DataUnit.Terabajt.ordinal())) {
				petabajt = CompositeExpression.scale(terabajt, new FractionExpression(1, 1024));
			}
			}
			catch(ArithmeticException e) {
				petabajt = new Symbol("NaN");
			}
			return petabajt != null;
		// Any other unit is never derived here.
		default : return false;
		}
		
	}

	/**
	 * Sets the static MathUtils decimal count to 10 for the inherited computation, always
	 * forwarding true for isCell, and restores the previous count in finally even when that
	 * computation throws.
	 */
	@Override
	public ArrayList valuesOf(int id, boolean isCell) {
		
		int oldDecimals = MathUtils.getDecimals();
		
		try {
			MathUtils.setDecimals(10);
			return super.valuesOf(id, true); // computed with 10 decimal places
		}
		finally {
			MathUtils.setDecimals(oldDecimals);
		}
	}

	/**
	 * Runs checkCell only for values that pass isValidLink, and returns its diagnostics as soon as
	 * they hold errors. Otherwise the value is stored through the unit's setter, so updateValue
	 * sees the change. An id outside DataUnit.values() throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public Diagnostics evaluate(int id, MathNode value) {
		DataUnit unit = DataUnit.values()[id];
		if (isValidLink(value)) {
			Diagnostics diagnostics = checkCell(id, value);
			if (diagnostics.hasErrors())
				return diagnostics;
		}
		
		switch (unit) {
		case Bit: setBit(value); break;
		case Bajt: setBajt(value); break;
		case Kilobajt: setKilobajt(value); break;
		case Megabajt: setMegabajt(value); break;
		case Gigabajt: setGigabajt(value); break;
		case Terabajt: setTerabajt(value); break;
		case Petabajt: setPetabajt(value); break;
		}
		
		// A value that got here passed evaluateCell: no diagnostics.
		return null;			
	}

	/**
	 * Unlike the setBit-style setters, this assigns the field directly and does not call
	 * updateValue.
	 */
	@Override
	public void setCell(int id, MathNode value) {
		DataUnit unit = DataUnit.values()[id];
		
		switch (unit) {
		case Bit: bit = value; break;
		case Bajt: bajt = value; break;
		case Kilobajt: kilobajt = value; break;
		case Megabajt: megabajt = value; break;
		case Gigabajt: gigabajt = value; break;
		case Terabajt: terabajt = value; break;
		case Petabajt: petabajt = value; break;
		}
	}

	@Override
	protected void recalculate() {
		
		// Nulls the fields of the current output units before any value is derived.
		resetSheets();

		boolean updated = true;
		// Cloning keeps the additions to ids out of inputIds and outputIds; ids starts with every
		// input and output, so computeFrom skips those units.
		ArrayList ids = (ArrayList) inputIds.clone();
		ids.addAll((ArrayList) outputIds.clone());

		// Within a pass, a unit derived earlier is not yet in ids, so later units cannot use it as
		// a source. Example with only Kilobajt entered: the first pass derives Bit as kilobajt ×
		// 8192 and Bajt as kilobajt × 1024, not from the new Bit.
		while (updated) {
			updated = false;
			DataUnit unit = DataUnit.Bit;
			
			if (computeFrom(unit, ids)) {
				markOutput(unit.ordinal());
				updated = true;
			}
			
			unit = DataUnit.Bajt;
			
			if (computeFrom(unit, ids)) {
				markOutput(unit.ordinal());
				updated = true;
			}
			
			unit = DataUnit.Kilobajt;
			
			if (computeFrom(unit, ids)) {
				markOutput(unit.ordinal());
				updated = true;
			}			

			unit = DataUnit.Megabajt;
			
			if (computeFrom(unit, ids)) {
				markOutput(unit.ordinal());
				updated = true;
			}			
			
			unit = DataUnit.Gigabajt;
			
			if (computeFrom(unit, ids)) {
				markOutput(unit.ordinal());
				updated = true;
			}			

			unit = DataUnit.Terabajt;
			
			if (computeFrom(unit, ids)) {
				markOutput(unit.ordinal());
				updated = true;
			}			

			unit = DataUnit.Petabajt;
			
			if (computeFrom(unit, ids)) {
				markOutput(unit.ordinal());
				updated = true;
			}			

			// Refreshes ids from outputIds at the end of each pass so that the next pass skips the
			// units just marked; duplicates are harmless because ids is only queried with
			// contains.
			ids.addAll((ArrayList) outputIds.clone());
		}
	}

	/**
	 * Nulls all seven unit fields before the inherited clear runs.
	 */
	@Override
	public void clear() {

		bit = null;
		bajt = null;
		kilobajt = null;
		megabajt = null;
		gigabajt = null;
		terabajt = null;
		petabajt = null;
		
		super.clear();
	}
	
	/**
	 * Builds diagnostics that carry the id and the cell's tokens from cellTable. An overflowing
	 * value gets a single error and returns at once; any other value has its range bounds checked
	 * by validateRange.
	 */
	@Override
	protected Diagnostics evaluateCell(int id, MathNode value) {
		
		DataUnit unit = DataUnit.values()[id];
		Diagnostics diag = new Diagnostics(id, cellTable.getTokens(id));
		Range range = new Range(value.getValue());
		
		if (MathUtils.isOverflow(range.getValue())) {
			diag.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
			return diag;
		}
		
		// a non-positive value gets a lower bound of 0
		if (range.getValue() <= 0) {
			range.setLowerBound(0);
			range.setLowerSet(true);
		}

		validateRange(diag, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(),
			range.isUpperSet());
		return diag;
	}

	public MathNode getBajt() {
		return this.bajt;
	}

	public MathNode getBit() {
		return this.bit;
	}

	public MathNode getGigabajt() {
		return this.gigabajt;
	}

	public MathNode getKilobajt() {
		return this.kilobajt;
	}

	public MathNode getMegabajt() {
		return this.megabajt;
	}

	public MathNode getPetabajt() {
		return this.petabajt;
	}

	public MathNode getTerabajt() {
		return this.terabajt;
	}

	/**
	 * Each setter keeps the previous value so that updateValue receives both the new and the old
	 * value for the unit's id.
	 */
	public void setBajt(MathNode value) {
		MathNode old = this.bajt;
		this.bajt = value;
		updateValue(DataUnit.Bajt.ordinal(), this.bajt, old);
	}

	public void setBit(MathNode value) {
		MathNode old = this.bit;
		this.bit = value;
		updateValue(DataUnit.Bit.ordinal(), this.bit, old);
	}

	public void setGigabajt(MathNode value) {
		MathNode old = this.gigabajt;
		this.gigabajt = value;
		updateValue(DataUnit.Gigabajt.ordinal(), this.gigabajt, old);
	}

	/**
	 * Nulls only the fields whose ids are in outputIds, so entered input values survive, and then
	 * runs the inherited reset.
	 */
	@Override
	public void resetSheets() {
		
		for(int id : (ArrayList<Integer>) outputIds) {
			DataUnit unit = DataUnit.values()[id];
			
			switch(unit) {
			case Bajt : bajt = null; break;
			case Bit : bit = null; break;
			case Gigabajt : gigabajt = null; break;
			case Kilobajt : kilobajt = null; break;
			case Megabajt : megabajt = null; break;
			case Terabajt : terabajt = null; break;
			case Petabajt : petabajt = null; break;
			}
		}
		
		super.resetSheets();
	}

	public void setKilobajt(MathNode value) {
		MathNode old = this.kilobajt;
		this.kilobajt = value;
		updateValue(DataUnit.Kilobajt.ordinal(), this.kilobajt, old);
	}

	/**
	 * Translates the key "Dane I" and removes every " I" from the result; an untranslated key
	 * gives "Dane".
	 */
	@Override
	public String getTitle() {
		return Messages.translate("Dane I").replace(" I", "");
	}	

	public void setMegabajt(MathNode value) {
		MathNode old = this.megabajt;
		this.megabajt = value;
		updateValue(DataUnit.Megabajt.ordinal(), this.megabajt, old);
	}

	public void setPetabajt(MathNode value) {
		MathNode old = this.petabajt;
		this.petabajt = value;
		updateValue(DataUnit.Petabajt.ordinal(), this.petabajt, old);
	}	

	/**
	 * Returns the unit's current field through its getter, which is null while the value is not
	 * known.
	 */
	@Override
	public MathNode getCellValue(int id) {
		
		DataUnit unit = DataUnit.values()[id];
		
		switch(unit) {
		case Bajt: return getBajt();
		case Bit: return getBit();
		case Gigabajt: return getGigabajt();
		case Kilobajt: return getKilobajt();
		case Megabajt: return getMegabajt();
		case Petabajt: return getPetabajt();
		case Terabajt: return getTerabajt();
		}
		
		return null;
	}

	public void setTerabajt(MathNode value) {
		MathNode old = this.terabajt;
		this.terabajt = value;
		updateValue(DataUnit.Terabajt.ordinal(), this.terabajt, old);
	}

	/**
	 * Supplies DataUnitModel.bitNames as the names for the given cell table.
	 */
	public DataModel(ArgumentTable cellTable) {
		this(cellTable, DataUnitModel.bitNames());
	}
	
	/**
	 * Stores the table and names in inherited fields and builds a DataUnitModel over the same
	 * table and map.
	 */
	public DataModel(ArgumentTable cellTable, LinkedHashMap names) {
		this.cellTable = cellTable;
		this.names = names;
		
		table = new DataUnitModel(cellTable, names);
	}
}
