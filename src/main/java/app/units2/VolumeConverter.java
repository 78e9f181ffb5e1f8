/*
 * Converts a volume entered in one cell of a unit table into every other volume unit the table
 * shows, and keeps each unit's value as a MathNode expression rather than a plain number. Cells
 * are addressed by VolumeUnit ordinal: getCellValue, setCell, evaluate and resetSheets each switch
 * on VolumeUnit.values()[cell] to reach the matching field. evaluate checks and stores an entered
 * value. recalculate then clears the derived fields and calls deriveUnit over and over, scaling
 * the first known source unit by a fixed fraction, until a full pass derives nothing new.
 * evaluateCell and valuesOf add a range check and a ten-decimal display on top of
 * AbstractUnitModel.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;

/**
 * Holds one nullable MathNode per unit in 22 package-private fields, and a null field means that
 * unit has no value yet. The inherited inputIds and outputIds lists hold cell ordinals:
 * recalculate treats both as already known, and resetSheets nulls only the fields listed in
 * outputIds. Any VolumeUnit constant without a case in a switch falls through it, so getCellValue
 * returns null, deriveUnit returns false, and setCell, evaluate and resetSheets store or clear
 * nothing for it.
 */
public class VolumeConverter extends AbstractUnitModel {
	
	/**
	 * The cell index is the VolumeUnit ordinal, so cell 0 reads the field of the first constant,
	 * and an index outside the enum's range throws ArrayIndexOutOfBoundsException from the array
	 * lookup. The returned node is whatever the field holds at that moment. That is null for a
	 * unit that was neither entered nor derived yet, and the NaN symbol when deriveUnit's scaling
	 * raised an ArithmeticException.
	 */
	@Override
	public MathNode getCellValue(int i) {
		// VolumeUnit.values() builds a fresh array on each call, so this lookup allocates every
		// time. The same lookup is repeated in setCell, evaluate, resetSheets and evaluateCell.
		VolumeUnit t = VolumeUnit.values()[i];
		switch (t) {
		case Mililitr:
			return getMillilitres();
		case Centylitr:
			return getCentilitres();
		case Decylitr:
			return getDecilitres();
		case Litr:
			return getLitres();
		case MilimetrSzescienny:
			return getCubicMillimetres();
		case CentymetrSzescienny:
			return getCubicCentimetres();
		case DecymetrSzescienny:
			return getCubicDecimetres();
		case MetrSzescienny:
			return getCubicMetres();
		case CalSzescienny:
			return getCubicInches();
		case StopaSzescienna:
			return getCubicFeet();
		case JardSzescienny:
			return getCubicYards();
		case UncjaUK:
			return getUkFluidOunces();
		case PintaUK:
			return getUkPints();
		case KwartaUK:
			return getUkQuarts();
		case GalonUK:
			return getUkGallons();
		case BuszelUK:
			return getUkBushels();
		case UncjaUS:
			return getUsFluidOunces();
		case PintaUS:
			return getUsPints();
		case KwartaUS:
			return getUsQuarts();
		case GalonUS:
			return getUsGallons();
		case BuszelUS:
			return getUsBushels();
		case BarylkaRopy:
			return getOilBarrels();
		}
		// Reached only for a constant with no case above, because the elements of an enum's
		// values() array are never null.
		return null;
	}
	
	/**
	 * Writes the field directly without calling updateValue, unlike the setter methods that
	 * evaluate goes through, so the previous node is neither captured nor passed on. Code that
	 * needs the updateValue path has to use evaluate instead.
	 */
	@Override
	public void setCell(int cell, MathNode value) {
		// Uses the same ordinal-to-constant mapping as getCellValue. Storing null here leaves that
		// unit unknown for the next recalculate, since deriveUnit reports success only for a
		// non-null field.
		VolumeUnit t = VolumeUnit.values()[cell];
		switch (t) {
		case Mililitr:
			this.millilitres=value;
			break;
		case Centylitr:
			this.centilitres=value;
			break;
		case Decylitr:
			this.decilitres=value;
			break;
		case Litr:
			this.litres=value;
			break;
		case MilimetrSzescienny:
			this.cubicMillimetres=value;
			break;
		case CentymetrSzescienny:
			this.cubicCentimetres=value;
			break;
		case DecymetrSzescienny:
			this.cubicDecimetres=value;
			break;
		case MetrSzescienny:
			this.cubicMetres=value;
			break;
		case CalSzescienny:
			this.cubicInches=value;
			break;
		case StopaSzescienna:
			this.cubicFeet=value;
			break;
		case JardSzescienny:
			this.cubicYards=value;
			break;
		case UncjaUK:
			this.ukFluidOunces=value;
			break;
		case PintaUK:
			this.ukPints=value;
			break;
		case KwartaUK:
			this.ukQuarts=value;
			break;
		case GalonUK:
			this.ukGallons=value;
			break;
		case BuszelUK:
			this.ukBushels=value;
			break;
		case UncjaUS:
			this.usFluidOunces=value;
			break;
		case PintaUS:
			this.usPints=value;
			break;
		case KwartaUS:
			this.usQuarts=value;
			break;
		case GalonUS:
			this.usGallons=value;
			break;
		case BuszelUS:
			this.usBushels=value;
			break;
		case BarylkaRopy:
			this.oilBarrels=value;
			break;
		}
	}
	
	/**
	 * Entry point for a value entered in a cell. When isValidLink accepts the node, checkCell runs
	 * first, and any error ends the method before the field changes, returning those diagnostics.
	 * Otherwise, or once the checks pass, the matching setter stores the node. The success path
	 * returns null, so callers must treat a null result as "no diagnostics" rather than
	 * dereference it.
	 */
	@Override
	public Diagnostics evaluate(int cell, MathNode value) {
		VolumeUnit t = VolumeUnit.values()[cell];
		// Only nodes that isValidLink accepts are checked. A node it rejects skips checkCell
		// entirely and goes straight to the setter in the switch below.
		if (isValidLink(value)) {
			Diagnostics diagnostics = checkCell(cell, value);
			// A Diagnostics object whose hasErrors is false is dropped here, because the success
			// path returns null instead of it.
			if (diagnostics.hasErrors())
				return diagnostics;
		}
		// Each case calls a setter rather than assigning the field, so updateValue receives the
		// cell ordinal together with the new and the old node.
		switch (t) {
		case Mililitr:
			setMillilitres(value);
			break;
		case Centylitr:
			setCentilitres(value);
			break;
		case Decylitr:
			setDecilitres(value);
			break;
		case Litr:
			setLitres(value);
			break;
		case MilimetrSzescienny:
			setCubicMillimetres(value);
			break;
		case CentymetrSzescienny:
			setCubicCentimetres(value);
			break;
		case DecymetrSzescienny:
			setCubicDecimetres(value);
			break;
		case MetrSzescienny:
			// The MetrSzescienny cell goes through setMetrSzescienny, which writes cubicMetres
			// exactly as the other setters write their own fields.
			setMetrSzescienny(value);
			break;
		case CalSzescienny:
			setCubicInches(value);
			break;
		case StopaSzescienna:
			setCubicFeet(value);
			break;
		case JardSzescienny:
			setCubicYards(value);
			break;
		case UncjaUK:
			setUkFluidOunces(value);
			break;
		case PintaUK:
			setUkPints(value);
			break;
		case KwartaUK:
			setUkQuarts(value);
			break;
		case GalonUK:
			setUkGallons(value);
			break;
		case BuszelUK:
			setUkBushels(value);
			break;
		case UncjaUS:
			setUsFluidOunces(value);
			break;
		case PintaUS:
			setUsPints(value);
			break;
		case KwartaUS:
			setUsQuarts(value);
			break;
		case GalonUS:
			setUsGallons(value);
			break;
		case BuszelUS:
			setUsBushels(value);
			break;
		case BarylkaRopy:
			setOilBarrels(value);
			break;
		}
		// Success result. Unlike the early return above, no Diagnostics object reaches the caller.
		return null;
	}
		
	// Converts the unit from the first already known unit; returns whether the unit now has a value.
	private boolean deriveUnit(VolumeUnit t, ArrayList inputs) {
		
		// inputs holds Integer ordinals, and t.ordinal() is autoboxed, so ArrayList.contains
		// compares with Integer.equals. A unit already in the list was entered or derived earlier,
		// so it is left alone, and the false result tells recalculate that nothing new happened
		// for it.
		boolean check = inputs.contains(t.ordinal());
		if (check) return false;
		// Each case tries its source units in a fixed priority order and uses only the first one
		// found in inputs, even when several are known. For example, when both the Centylitr and
		// Litr ordinals are present, Mililitr is derived from centilitres alone. Each branch
		// carries its own written factor, so which branch fires decides the exact expression
		// built, and reordering branches can change the resulting digits. No case lists its own
		// unit as a source, since the check above already rules that out.
		switch (t) {
			
		// The Mililitr priority order is Centylitr, Decylitr, Litr, then the cubic metric units,
		// the cubic inch, foot and yard units, the UK units, the US units and finally BarylkaRopy.
		// Trace: with only the Litr ordinal known and litres holding 2, the Centylitr and Decylitr
		// tests fail, and the Litr branch scales by 1000, giving millilitres for 2000.
		case Mililitr:
			// The try encloses every branch, so an ArithmeticException raised while building a
			// factor or scaling becomes the NaN result below instead of escaping to recalculate.
			// Any other exception type is not caught here and leaves deriveUnit.
			try {
				if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					millilitres = CompositeExpression.scale(centilitres, new FractionExpression(10L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					millilitres = CompositeExpression.scale(decilitres, new FractionExpression(100L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					millilitres = CompositeExpression.scale(litres, new FractionExpression(1000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					// The two-argument FractionExpression gives a numerator and a denominator,
					// here 1 over 1000, so 5000 cubic millimetres become 5 millilitres. The
					// one-argument form used by most neighbouring branches gives a whole factor.
					millilitres = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1,1000));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					millilitres = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					millilitres = CompositeExpression.scale(cubicDecimetres, new FractionExpression(1000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					millilitres = CompositeExpression.scale(cubicMetres, new FractionExpression(1000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					// CalSzescienny uses 16387064 over 1000000, so 10 cubic inches become the node
					// for 163.87064 millilitres.
					millilitres = CompositeExpression.scale(cubicInches, new FractionExpression(16387064L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					millilitres = CompositeExpression.scale(cubicFeet, new FractionExpression(283168466L,10000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					millilitres = CompositeExpression.scale(cubicYards, new FractionExpression(764554858L,1000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					millilitres = CompositeExpression.scale(ukFluidOunces, new FractionExpression(28413063L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					millilitres = CompositeExpression.scale(ukPints, new FractionExpression(56826125L,100000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					millilitres = CompositeExpression.scale(ukQuarts, new FractionExpression(11365225L,10000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					// GalonUK scales by 454609 over 100, so 2 UK gallons give 9092.18 millilitres.
					millilitres = CompositeExpression.scale(ukGallons, new FractionExpression(454609L,100L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					millilitres = CompositeExpression.scale(ukBushels, new FractionExpression(3636872L,100L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					millilitres = CompositeExpression.scale(usFluidOunces, new FractionExpression(2957353L,100000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					millilitres = CompositeExpression.scale(usPints, new FractionExpression(473176473L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					millilitres = CompositeExpression.scale(usQuarts, new FractionExpression(946352946L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					millilitres = CompositeExpression.scale(usGallons, new FractionExpression(3785411784L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					millilitres = CompositeExpression.scale(usBushels, new FractionExpression(3523907017L,100000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					// This is the last Mililitr branch. When none of the tests match, millilitres
					// keeps whatever it held before, and the return below reports only whether
					// that value is non-null.
					millilitres = CompositeExpression.scale(oilBarrels, new FractionExpression(158987295L,1000));
				}
					
			}
			catch (ArithmeticException exc) {
				// The NaN symbol is non-null, so the return below reports success and recalculate
				// marks the cell as output. Later passes may then use this symbol as the source
				// for other units that have not been derived yet.
				millilitres = new Symbol("NaN");
			}
			// The result tells recalculate whether this unit counts as known. It is true whenever
			// the field is non-null, including when no branch matched but the field already held a
			// node. It is false only when inputs contain none of the listed sources and the field
			// is still null.
			return (millilitres!=null);
			
			
		// Centylitr tries Mililitr first, then Decylitr and Litr. Scaling 250 millilitres by one
		// tenth gives 25 centilitres, and with only Litr known, 0.3 litres times 100 gives 30.
		case Centylitr:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					centilitres = CompositeExpression.scale(millilitres, new FractionExpression(1L,10L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					centilitres = CompositeExpression.scale(decilitres, new FractionExpression(10L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					centilitres = CompositeExpression.scale(litres, new FractionExpression(100L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					centilitres = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1,10000));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					centilitres = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1L,10L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					centilitres = CompositeExpression.scale(cubicDecimetres, new FractionExpression(100L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					centilitres = CompositeExpression.scale(cubicMetres, new FractionExpression(100000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					centilitres = CompositeExpression.scale(cubicInches, new FractionExpression(1638706L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					centilitres = CompositeExpression.scale(cubicFeet, new FractionExpression(283168466L,100000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					centilitres = CompositeExpression.scale(cubicYards, new FractionExpression(764554858L,10000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					centilitres = CompositeExpression.scale(ukFluidOunces, new FractionExpression(2841306L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					centilitres = CompositeExpression.scale(ukPints, new FractionExpression(56826125L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					centilitres = CompositeExpression.scale(ukQuarts, new FractionExpression(11365225L,100000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					centilitres = CompositeExpression.scale(ukGallons, new FractionExpression(454609L,1000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					centilitres = CompositeExpression.scale(ukBushels, new FractionExpression(3636872L,1000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					centilitres = CompositeExpression.scale(usFluidOunces, new FractionExpression(2957353L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					centilitres = CompositeExpression.scale(usPints, new FractionExpression(47317647L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					centilitres = CompositeExpression.scale(usQuarts, new FractionExpression(94635295L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					centilitres = CompositeExpression.scale(usGallons, new FractionExpression(378541178L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					centilitres = CompositeExpression.scale(usBushels, new FractionExpression(3523907017L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					centilitres = CompositeExpression.scale(oilBarrels, new FractionExpression(15898729493L,1000000L));
				}
			}
			catch (ArithmeticException exc) {
				// The catch assigns a value, so a failing conversion never leaves centilitres
				// null. Once its ordinal reaches outputIds, later passes treat the unit as known
				// and do not retry it from a different source.
				centilitres = new Symbol("NaN");
			}
			return (centilitres!=null);
			
			
		// Decylitr scales Mililitr by 1/100, Centylitr by 1/10 and Litr by 10. For example, 1.5
		// litres give 15 decilitres. If millilitres are also known, the Mililitr branch wins
		// instead, and 1500 times 1/100 gives the same 15.
		case Decylitr:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					decilitres = CompositeExpression.scale(millilitres, new FractionExpression(1L,100L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					decilitres = CompositeExpression.scale(centilitres, new FractionExpression(1L,10L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					decilitres = CompositeExpression.scale(litres, new FractionExpression(10L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					decilitres = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1,100000));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					decilitres = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1L,100L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					decilitres = CompositeExpression.scale(cubicDecimetres, new FractionExpression(10L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					decilitres = CompositeExpression.scale(cubicMetres, new FractionExpression(10000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					decilitres = CompositeExpression.scale(cubicInches, new FractionExpression(163871L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					decilitres = CompositeExpression.scale(cubicFeet, new FractionExpression(283168466L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					decilitres = CompositeExpression.scale(cubicYards, new FractionExpression(764554858L,100000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					decilitres = CompositeExpression.scale(ukFluidOunces, new FractionExpression(284131L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					decilitres = CompositeExpression.scale(ukPints, new FractionExpression(5682613L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					decilitres = CompositeExpression.scale(ukQuarts, new FractionExpression(11365225L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					decilitres = CompositeExpression.scale(ukGallons, new FractionExpression(454609L,10000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					decilitres = CompositeExpression.scale(ukBushels, new FractionExpression(3636872L,10000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					decilitres = CompositeExpression.scale(usFluidOunces, new FractionExpression(295735L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					decilitres = CompositeExpression.scale(usPints, new FractionExpression(4731765L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					// The lowercase l suffix on 9463529l is an ordinary long literal, identical in
					// meaning to L.
					decilitres = CompositeExpression.scale(usQuarts, new FractionExpression(9463529l,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					decilitres = CompositeExpression.scale(usGallons, new FractionExpression(37854118L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					decilitres = CompositeExpression.scale(usBushels, new FractionExpression(352390702L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					decilitres = CompositeExpression.scale(oilBarrels, new FractionExpression(1589872949L,1000000L));
				}
			}
			catch (ArithmeticException exc) {
				// As in the other cases, only ArithmeticException is turned into NaN here. Other
				// exception types thrown while scaling pass up through recalculate unchanged.
				decilitres = new Symbol("NaN");
			}
			return (decilitres!=null);
			
		// In the Litr case, DecymetrSzescienny uses a factor of 1 and MetrSzescienny uses 1000. So
		// 0.25 cubic metres give 250 litres when none of the earlier sources is known: Mililitr,
		// Centylitr, Decylitr, MilimetrSzescienny, CentymetrSzescienny or DecymetrSzescienny.
		case Litr:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					litres = CompositeExpression.scale(millilitres, new FractionExpression(1L,1000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					litres = CompositeExpression.scale(centilitres, new FractionExpression(1L,100L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					litres = CompositeExpression.scale(decilitres, new FractionExpression(1L,10L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					litres = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1,1000000));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					litres = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1L,1000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					litres = CompositeExpression.scale(cubicDecimetres, new FractionExpression(1L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					litres = CompositeExpression.scale(cubicMetres, new FractionExpression(1000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					litres = CompositeExpression.scale(cubicInches, new FractionExpression(16387L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					litres = CompositeExpression.scale(cubicFeet, new FractionExpression(28316847L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					litres = CompositeExpression.scale(cubicYards, new FractionExpression(764554858L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					litres = CompositeExpression.scale(ukFluidOunces, new FractionExpression(28413L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					litres = CompositeExpression.scale(ukPints, new FractionExpression(568261L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					litres = CompositeExpression.scale(ukQuarts, new FractionExpression(1136523L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					litres = CompositeExpression.scale(ukGallons, new FractionExpression(454609L,100000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					litres = CompositeExpression.scale(ukBushels, new FractionExpression(3636872L,100000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					litres = CompositeExpression.scale(usFluidOunces, new FractionExpression(29574L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					litres = CompositeExpression.scale(usPints, new FractionExpression(473176L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					litres = CompositeExpression.scale(usQuarts, new FractionExpression(946353L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					litres = CompositeExpression.scale(usGallons, new FractionExpression(3785412L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					litres = CompositeExpression.scale(usBushels, new FractionExpression(3523907L,100000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					litres = CompositeExpression.scale(oilBarrels, new FractionExpression(158987295L,1000000L));
				}
			}
			catch (ArithmeticException exc) {
				litres = new Symbol("NaN");
			}
			return (litres!=null);
		
		
		// The MilimetrSzescienny factors grow large, reaching 1000000000 for cubic metres. The
		// BuszelUS numerator 35239068277905L lies beyond int range and must be written as a long
		// literal. With 3 millilitres known, scaling by 1000 gives 3000.
		case MilimetrSzescienny:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(millilitres, new FractionExpression(1000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(centilitres, new FractionExpression(10000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(decilitres, new FractionExpression(100000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(litres, new FractionExpression(1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(cubicDecimetres, new FractionExpression(1000000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(cubicMetres, new FractionExpression(1000000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(cubicInches, new FractionExpression(16387064L,1000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(cubicFeet, new FractionExpression(283168466L,10L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					// A single long argument gives a whole factor, here 764554858 per cubic yard.
					cubicMillimetres = CompositeExpression.scale(cubicYards, new FractionExpression(764554858L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(ukFluidOunces, new FractionExpression(284130624L,10000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(ukPints, new FractionExpression(568261248L,1000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(ukQuarts, new FractionExpression(1136522496L,1000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(ukGallons, new FractionExpression(4546089984L,1000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(ukBushels, new FractionExpression(3636871992L,100L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(usFluidOunces, new FractionExpression(295735296L,10000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(usPints, new FractionExpression(473176473L,1000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(usQuarts, new FractionExpression(946352946L,1000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(usGallons, new FractionExpression(378541178L,100L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(usBushels, new FractionExpression(35239068277905L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					cubicMillimetres = CompositeExpression.scale(oilBarrels, new FractionExpression(158987295L));
				}
			}
			catch (ArithmeticException exc) {
				cubicMillimetres = new Symbol("NaN");
			}
			return (cubicMillimetres!=null);
			

		// In the CentymetrSzescienny case, the Mililitr branch scales by 1, so 40 millilitres
		// yield 40. The remaining branches carry the same factors as the matching branches of the
		// Mililitr case, for example 1000 for Litr and 1000000 for MetrSzescienny.
		case CentymetrSzescienny:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(millilitres, new FractionExpression(1L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(centilitres, new FractionExpression(10L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(decilitres, new FractionExpression(100L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(litres, new FractionExpression(1000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1L,1000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(cubicDecimetres, new FractionExpression(1000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(cubicMetres, new FractionExpression(1000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(cubicInches, new FractionExpression(16387064L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(cubicFeet, new FractionExpression(283168466L,10000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(cubicYards, new FractionExpression(764554858L,1000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(ukFluidOunces, new FractionExpression(28413063L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(ukPints, new FractionExpression(56826125L,100000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(ukQuarts, new FractionExpression(11365225L,10000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(ukGallons, new FractionExpression(454609L,100L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(ukBushels, new FractionExpression(3636872L,100L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(usFluidOunces, new FractionExpression(2957353L,100000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(usPints, new FractionExpression(473176473L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(usQuarts, new FractionExpression(946352946L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(usGallons, new FractionExpression(3785411784L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(usBushels, new FractionExpression(3523907017L,100000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					cubicCentimetres = CompositeExpression.scale(oilBarrels, new FractionExpression(158987295L,1000L));
				}
			}
			catch (ArithmeticException exc) {
				cubicCentimetres = new Symbol("NaN");
			}
			return (cubicCentimetres!=null);
			
			
		// The metric branches of DecymetrSzescienny follow the Litr case. Litr scales by 1, so 2.5
		// litres give 2.5, and MetrSzescienny scales by 1000. Several imperial and US sources use
		// denominators of 1000000000L.
		case DecymetrSzescienny:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(millilitres, new FractionExpression(1L,1000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(centilitres, new FractionExpression(1L,100L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(decilitres, new FractionExpression(1L,10L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(litres, new FractionExpression(1L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1L,1000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(cubicMetres, new FractionExpression(1000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(cubicInches, new FractionExpression(16387064L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(cubicFeet, new FractionExpression(283168466L,10000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(cubicYards, new FractionExpression(764554858L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(ukFluidOunces, new FractionExpression(28413063L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(ukPints, new FractionExpression(56826125L,100000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(ukQuarts, new FractionExpression(11365225L,10000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(ukGallons, new FractionExpression(454609L,100000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(ukBushels, new FractionExpression(3636872L,100000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(usFluidOunces, new FractionExpression(2957353L,100000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(usPints, new FractionExpression(473176473L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(usQuarts, new FractionExpression(946352946L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(usGallons, new FractionExpression(3785411784L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(usBushels, new FractionExpression(3523907017L,100000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					cubicDecimetres = CompositeExpression.scale(oilBarrels, new FractionExpression(158987295L,1000000L));
				}
			}
			
			catch (ArithmeticException exc) {
				cubicDecimetres = new Symbol("NaN");
			}
			return (cubicDecimetres!=null);
			
		// In the MetrSzescienny case, every metric source is scaled down. For example, 500 litres
		// times 1/1000 give 0.5, and 2000000 cubic centimetres times 1/1000000 give 2. The
		// imperial denominators reach 1000000000000L, well past int range, so they carry the L
		// suffix.
		case MetrSzescienny:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					cubicMetres = CompositeExpression.scale(millilitres, new FractionExpression(1L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					cubicMetres = CompositeExpression.scale(centilitres, new FractionExpression(1L,100000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					cubicMetres = CompositeExpression.scale(decilitres, new FractionExpression(1L,10000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					cubicMetres = CompositeExpression.scale(litres, new FractionExpression(1L,1000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					cubicMetres = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					cubicMetres = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					cubicMetres = CompositeExpression.scale(cubicDecimetres, new FractionExpression(1L,1000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					cubicMetres = CompositeExpression.scale(cubicInches, new FractionExpression(16387064L,1000000000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					cubicMetres = CompositeExpression.scale(cubicFeet, new FractionExpression(283168466L,10000000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					cubicMetres = CompositeExpression.scale(cubicYards, new FractionExpression(764554858L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					cubicMetres = CompositeExpression.scale(ukFluidOunces, new FractionExpression(28413063L,1000000000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					cubicMetres = CompositeExpression.scale(ukPints, new FractionExpression(56826125L,100000000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					cubicMetres = CompositeExpression.scale(ukQuarts, new FractionExpression(11365225L,10000000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					cubicMetres = CompositeExpression.scale(ukGallons, new FractionExpression(454609L,100000000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					cubicMetres = CompositeExpression.scale(ukBushels, new FractionExpression(3636872L,100000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					cubicMetres = CompositeExpression.scale(usFluidOunces, new FractionExpression(2957353L,100000000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					cubicMetres = CompositeExpression.scale(usPints, new FractionExpression(473176473L,1000000000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					cubicMetres = CompositeExpression.scale(usQuarts, new FractionExpression(946352946L,1000000000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					cubicMetres = CompositeExpression.scale(usGallons, new FractionExpression(3785411784L,1000000000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					cubicMetres = CompositeExpression.scale(usBushels, new FractionExpression(3523907017L,100000000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					cubicMetres = CompositeExpression.scale(oilBarrels, new FractionExpression(158987295L,1000000000L));
				}
			}
			catch (ArithmeticException exc) {
				cubicMetres = new Symbol("NaN");
			}
			return (cubicMetres!=null);
			
		// CalSzescienny tests MetrSzescienny before CentymetrSzescienny, and StopaSzescienna
		// before DecymetrSzescienny, unlike the metric cases. So when both cubic feet and cubic
		// decimetres are known, the cubic-foot branch wins. StopaSzescienna scales by 1728 and
		// JardSzescienny by 46656, so 2 cubic feet give 3456 cubic inches.
		case CalSzescienny:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					cubicInches = CompositeExpression.scale(millilitres, new FractionExpression(60480L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					cubicInches = CompositeExpression.scale(centilitres, new FractionExpression(609984L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					cubicInches = CompositeExpression.scale(decilitres, new FractionExpression(6101568L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					cubicInches = CompositeExpression.scale(litres, new FractionExpression(61024320L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					cubicInches = CompositeExpression.scale(cubicMillimetres, new FractionExpression(60480L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					cubicInches = CompositeExpression.scale(cubicMetres, new FractionExpression(610237441L,10000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					cubicInches = CompositeExpression.scale(cubicCentimetres, new FractionExpression(60480L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					// This branch scales by a whole 1728 per cubic foot, and it is reached before
					// the DecymetrSzescienny test below.
					cubicInches = CompositeExpression.scale(cubicFeet, new FractionExpression(1728L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					cubicInches = CompositeExpression.scale(cubicDecimetres, new FractionExpression(61024320L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					cubicInches = CompositeExpression.scale(cubicYards, new FractionExpression(46656L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					cubicInches = CompositeExpression.scale(ukFluidOunces, new FractionExpression(1728L,1000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					cubicInches = CompositeExpression.scale(ukPints, new FractionExpression(34675776L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					cubicInches = CompositeExpression.scale(ukQuarts, new FractionExpression(69353280L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					cubicInches = CompositeExpression.scale(ukGallons, new FractionExpression(277418304L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					cubicInches = CompositeExpression.scale(ukBushels, new FractionExpression(2219346432L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					cubicInches = CompositeExpression.scale(usFluidOunces, new FractionExpression(1804032L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					cubicInches = CompositeExpression.scale(usPints, new FractionExpression(28874880L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					cubicInches = CompositeExpression.scale(usQuarts, new FractionExpression(57749760L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					cubicInches = CompositeExpression.scale(usGallons, new FractionExpression(230999040L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					cubicInches = CompositeExpression.scale(usBushels, new FractionExpression(2150419968L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					cubicInches = CompositeExpression.scale(oilBarrels, new FractionExpression(9701999424L,1000000L));
				}
			}
			catch (ArithmeticException exc) {
				cubicInches = new Symbol("NaN");
			}
			return (cubicInches!=null);
			
			
		// In the StopaSzescienna case, JardSzescienny scales by 27, so 2 cubic yards give 54 cubic
		// feet. Several factors here are written with int arguments, for example 579 and 1000000
		// for CalSzescienny, and all of them lie within int range.
		case StopaSzescienna:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					cubicFeet = CompositeExpression.scale(millilitres, new FractionExpression(35L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					cubicFeet = CompositeExpression.scale(centilitres, new FractionExpression(353L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					cubicFeet = CompositeExpression.scale(decilitres, new FractionExpression(3531L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					cubicFeet = CompositeExpression.scale(litres, new FractionExpression(35315L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					cubicFeet = CompositeExpression.scale(cubicMillimetres, new FractionExpression(35L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					cubicFeet = CompositeExpression.scale(cubicMetres, new FractionExpression(35315L,1000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					cubicFeet = CompositeExpression.scale(cubicCentimetres, new FractionExpression(35L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					cubicFeet = CompositeExpression.scale(cubicInches, new FractionExpression(579,1000000));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					cubicFeet = CompositeExpression.scale(cubicDecimetres, new FractionExpression(35315L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					// The factor is a whole 27. This branch is reached only when no metric source
					// and no CalSzescienny or DecymetrSzescienny value is known.
					cubicFeet = CompositeExpression.scale(cubicYards, new FractionExpression(27L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					cubicFeet = CompositeExpression.scale(ukFluidOunces, new FractionExpression(1L,1000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					cubicFeet = CompositeExpression.scale(ukPints, new FractionExpression(20067L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					cubicFeet = CompositeExpression.scale(ukQuarts, new FractionExpression(40135L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					cubicFeet = CompositeExpression.scale(ukGallons, new FractionExpression(160543L,1000000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					cubicFeet = CompositeExpression.scale(ukBushels, new FractionExpression(1284344L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					cubicFeet = CompositeExpression.scale(usFluidOunces, new FractionExpression(1044L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					cubicFeet = CompositeExpression.scale(usPints, new FractionExpression(16710,1000000));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					cubicFeet = CompositeExpression.scale(usQuarts, new FractionExpression(33420,1000000));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					cubicFeet = CompositeExpression.scale(usGallons, new FractionExpression(133680,1000000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					cubicFeet = CompositeExpression.scale(usBushels, new FractionExpression(1244456,1000000));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					cubicFeet = CompositeExpression.scale(oilBarrels, new FractionExpression(5614583,1000000));
				}
			}
			catch (ArithmeticException exc) {
				cubicFeet = new Symbol("NaN");
			}
			return (cubicFeet!=null);
	
				
		// In the JardSzescienny case, the StopaSzescienna branch scales by 1/27, so 54 cubic feet
		// give 2 cubic yards. The other branches reuse the numerators of the StopaSzescienna case
		// over denominators 27 times larger. For example, Litr uses 35315 over 27000000 here,
		// against 35315 over 1000000 there.
		case JardSzescienny:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					cubicYards = CompositeExpression.scale(millilitres, new FractionExpression(35L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					cubicYards = CompositeExpression.scale(centilitres, new FractionExpression(353L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					cubicYards = CompositeExpression.scale(decilitres, new FractionExpression(3531L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					cubicYards = CompositeExpression.scale(litres, new FractionExpression(35315L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					cubicYards = CompositeExpression.scale(cubicMillimetres, new FractionExpression(35L,27000000000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					cubicYards = CompositeExpression.scale(cubicMetres, new FractionExpression(35315L,27000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					cubicYards = CompositeExpression.scale(cubicCentimetres, new FractionExpression(35L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					cubicYards = CompositeExpression.scale(cubicInches, new FractionExpression(579,27000000));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					cubicYards = CompositeExpression.scale(cubicDecimetres, new FractionExpression(35315L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					cubicYards = CompositeExpression.scale(cubicFeet, new FractionExpression(1L,27L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					cubicYards = CompositeExpression.scale(ukFluidOunces, new FractionExpression(1L,27000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					cubicYards = CompositeExpression.scale(ukPints, new FractionExpression(20067L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					cubicYards = CompositeExpression.scale(ukQuarts, new FractionExpression(40135L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					cubicYards = CompositeExpression.scale(ukGallons, new FractionExpression(160543L,27000000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					cubicYards = CompositeExpression.scale(ukBushels, new FractionExpression(1284344L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					cubicYards = CompositeExpression.scale(usFluidOunces, new FractionExpression(1044L,27000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					cubicYards = CompositeExpression.scale(usPints, new FractionExpression(16710,27000000));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					cubicYards = CompositeExpression.scale(usQuarts, new FractionExpression(33420,27000000));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					cubicYards = CompositeExpression.scale(usGallons, new FractionExpression(133680,27000000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					cubicYards = CompositeExpression.scale(usBushels, new FractionExpression(1244456,27000000));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					cubicYards = CompositeExpression.scale(oilBarrels, new FractionExpression(5614583,27000000));
				}
			}
			catch (ArithmeticException exc) {
				cubicYards = new Symbol("NaN");
			}
			return (cubicYards!=null);
	
				
		// UncjaUK tests BuszelUK before PintaUK, KwartaUK and GalonUK, and its UK branches use
		// fractions over 1280. The factor 1280/64 gives 20 per pint, 1280/32 gives 40 per quart
		// and 1280/8 gives 160 per gallon, so 3 pints give 60. The US branches apply only when no
		// metric, cubic or UK source is known.
		case UncjaUK:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(millilitres, new FractionExpression(34560,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(centilitres, new FractionExpression(352000L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(decilitres, new FractionExpression(352000L,100000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(litres, new FractionExpression(35194880L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(cubicMillimetres, new FractionExpression(35195079680L,1_000_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(cubicMetres, new FractionExpression(35195079680L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(cubicCentimetres, new FractionExpression(35195079680L,1000000000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(cubicFeet, new FractionExpression(997L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(cubicDecimetres, new FractionExpression(35195079680L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(cubicInches, new FractionExpression(576744L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(cubicYards, new FractionExpression(26908569296L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					// BuszelUK scales by 1280 and is tested before the pint, quart and gallon
					// branches, so 2 bushels give 2560 fluid ounces.
					ukFluidOunces = CompositeExpression.scale(ukBushels, new FractionExpression(1280L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(ukPints, new FractionExpression(1280,64));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(ukQuarts, new FractionExpression(1280,32));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(ukGallons, new FractionExpression(1280,8));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(usFluidOunces, new FractionExpression(1040640L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(usPints, new FractionExpression(16654080L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(usQuarts, new FractionExpression(33306880L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(usGallons, new FractionExpression(133227520L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(usBushels, new FractionExpression(1240241920L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					ukFluidOunces = CompositeExpression.scale(oilBarrels, new FractionExpression(5595569920L,1000000L));
				}
					
			}
			catch (ArithmeticException exc) {
				ukFluidOunces = new Symbol("NaN");
			}
			return (ukFluidOunces!=null);
			
		// PintaUK uses whole UK ratios: KwartaUK 2, GalonUK 8, BuszelUK 64 and UncjaUK 64/1280. So
		// 3 gallons give 24 pints, and 40 fluid ounces give 2 pints.
		case PintaUK:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					ukPints = CompositeExpression.scale(millilitres, new FractionExpression(1728,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					ukPints = CompositeExpression.scale(centilitres, new FractionExpression(17600L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					ukPints = CompositeExpression.scale(decilitres, new FractionExpression(17600L,100000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					ukPints = CompositeExpression.scale(litres, new FractionExpression(1759744L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					ukPints = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1759753984L,1_000_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					ukPints = CompositeExpression.scale(cubicMetres, new FractionExpression(1759753984L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					ukPints = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1759753984,1_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					ukPints = CompositeExpression.scale(cubicFeet, new FractionExpression(49830684L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					ukPints = CompositeExpression.scale(cubicDecimetres, new FractionExpression(1759753984,1000000000));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					ukPints = CompositeExpression.scale(cubicInches, new FractionExpression(28837L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					ukPints = CompositeExpression.scale(cubicYards, new FractionExpression(134542846L,100000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					// 64/1280 equals 1/20, the inverse of the 1280/64 used in the UncjaUK case, so
					// converting 3 pints to 60 ounces and back returns 3.
					ukPints = CompositeExpression.scale(ukFluidOunces, new FractionExpression(64L,1280L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					ukPints = CompositeExpression.scale(ukBushels, new FractionExpression(64L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					ukPints = CompositeExpression.scale(ukQuarts, new FractionExpression(2L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					ukPints = CompositeExpression.scale(ukGallons, new FractionExpression(8L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					ukPints = CompositeExpression.scale(usFluidOunces, new FractionExpression(52032L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					ukPints = CompositeExpression.scale(usPints, new FractionExpression(832704L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					ukPints = CompositeExpression.scale(usQuarts, new FractionExpression(1665344L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					ukPints = CompositeExpression.scale(usGallons, new FractionExpression(6661376L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					ukPints = CompositeExpression.scale(usBushels, new FractionExpression(62012096L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					ukPints = CompositeExpression.scale(oilBarrels, new FractionExpression(279778496L,1000000L));
				}
					
			}
			catch (ArithmeticException exc) {
				ukPints = new Symbol("NaN");
			}
			return (ukPints!=null);
			
		// KwartaUK scales PintaUK by 1/2, GalonUK by 4 and BuszelUK by 32, so 10 pints give 5
		// quarts. UncjaUK uses 32/1280, so 80 fluid ounces give 2. The order here puts PintaUK
		// ahead of BuszelUK and GalonUK.
		case KwartaUK:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					ukQuarts = CompositeExpression.scale(millilitres, new FractionExpression(880,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					ukQuarts = CompositeExpression.scale(centilitres, new FractionExpression(8800L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					ukQuarts = CompositeExpression.scale(decilitres, new FractionExpression(8800L,100000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					ukQuarts = CompositeExpression.scale(litres, new FractionExpression(879872L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					ukQuarts = CompositeExpression.scale(cubicMillimetres, new FractionExpression(879876992L,1_000_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					ukQuarts = CompositeExpression.scale(cubicMetres, new FractionExpression(879876992L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					ukQuarts = CompositeExpression.scale(cubicCentimetres, new FractionExpression(879876992L,1_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					ukQuarts = CompositeExpression.scale(cubicFeet, new FractionExpression(25L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					ukQuarts = CompositeExpression.scale(cubicDecimetres, new FractionExpression(879876992L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					ukQuarts = CompositeExpression.scale(cubicInches, new FractionExpression(144,10000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					ukQuarts = CompositeExpression.scale(cubicYards, new FractionExpression(673L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					ukQuarts = CompositeExpression.scale(ukFluidOunces, new FractionExpression(32,1280));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					ukQuarts = CompositeExpression.scale(ukPints, new FractionExpression(1,2));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					ukQuarts = CompositeExpression.scale(ukBushels, new FractionExpression(32));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					ukQuarts = CompositeExpression.scale(ukGallons, new FractionExpression(4));
				}
				
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					ukQuarts = CompositeExpression.scale(usFluidOunces, new FractionExpression(26016L, 1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					ukQuarts = CompositeExpression.scale(usPints, new FractionExpression(416352L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					ukQuarts = CompositeExpression.scale(usQuarts, new FractionExpression(832672L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					ukQuarts = CompositeExpression.scale(usGallons, new FractionExpression(3330688L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					ukQuarts = CompositeExpression.scale(usBushels, new FractionExpression(31006048L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					ukQuarts = CompositeExpression.scale(oilBarrels, new FractionExpression(139889248L,1000000L));
				}
					
			}
			catch (ArithmeticException exc) {
				ukQuarts = new Symbol("NaN");
			}
			return (ukQuarts!=null);
			
		// GalonUK scales KwartaUK by 1/4 and BuszelUK by 8, so 12 quarts give 3 gallons and 2
		// bushels give 16. PintaUK uses 1/8 and UncjaUK uses 8/1280, so 320 fluid ounces give 2.
		case GalonUK:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					ukGallons = CompositeExpression.scale(millilitres, new FractionExpression(216,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					ukGallons = CompositeExpression.scale(centilitres, new FractionExpression(2200L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					ukGallons = CompositeExpression.scale(decilitres, new FractionExpression(2200L,100000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					ukGallons = CompositeExpression.scale(litres, new FractionExpression(219968L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					ukGallons = CompositeExpression.scale(cubicMillimetres, new FractionExpression(219969248L,1_000_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					ukGallons = CompositeExpression.scale(cubicMetres, new FractionExpression(219969248L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					ukGallons = CompositeExpression.scale(cubicCentimetres, new FractionExpression(219969248L,1_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					ukGallons = CompositeExpression.scale(cubicFeet, new FractionExpression(6228835L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					ukGallons = CompositeExpression.scale(cubicDecimetres, new FractionExpression(219969248L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					ukGallons = CompositeExpression.scale(cubicInches, new FractionExpression(3605L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					ukGallons = CompositeExpression.scale(cubicYards, new FractionExpression(168178558L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					ukGallons = CompositeExpression.scale(ukFluidOunces, new FractionExpression(8,1280));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					ukGallons = CompositeExpression.scale(ukPints, new FractionExpression(1,8L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					ukGallons = CompositeExpression.scale(ukQuarts, new FractionExpression(1,4));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					ukGallons = CompositeExpression.scale(ukBushels, new FractionExpression(8));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					ukGallons = CompositeExpression.scale(usFluidOunces, new FractionExpression(6504L, 1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					ukGallons = CompositeExpression.scale(usPints, new FractionExpression(104088L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					ukGallons = CompositeExpression.scale(usQuarts, new FractionExpression(208168L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					ukGallons = CompositeExpression.scale(usGallons, new FractionExpression(832672L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					ukGallons = CompositeExpression.scale(usBushels, new FractionExpression(7751512L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					ukGallons = CompositeExpression.scale(oilBarrels, new FractionExpression(34972312L,1000000L));
				}	
			}
			catch (ArithmeticException exc) {
				ukGallons = new Symbol("NaN");
			}
			return (ukGallons!=null);
			
			
			
		// BuszelUK scales GalonUK by 1/8 and PintaUK by 1/64, so 16 gallons or 128 pints each give
		// 2 bushels. The JardSzescienny branch scales by a whole 21.
		case BuszelUK:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					ukBushels = CompositeExpression.scale(millilitres, new FractionExpression(27L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					ukBushels = CompositeExpression.scale(centilitres, new FractionExpression(275L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					ukBushels = CompositeExpression.scale(decilitres, new FractionExpression(275L,100000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					ukBushels = CompositeExpression.scale(litres, new FractionExpression(27496L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					ukBushels = CompositeExpression.scale(cubicMillimetres, new FractionExpression(27496156L,1_000_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					ukBushels = CompositeExpression.scale(cubicMetres, new FractionExpression(27496156L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					ukBushels = CompositeExpression.scale(cubicCentimetres, new FractionExpression(27496156L,1_000_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					ukBushels = CompositeExpression.scale(cubicFeet, new FractionExpression(778604L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					ukBushels = CompositeExpression.scale(cubicDecimetres, new FractionExpression(27496156L,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					ukBushels = CompositeExpression.scale(cubicInches, new FractionExpression(5L,10000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					ukBushels = CompositeExpression.scale(cubicYards, new FractionExpression(21L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					ukBushels = CompositeExpression.scale(ukFluidOunces, new FractionExpression(1,1280));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					ukBushels = CompositeExpression.scale(ukPints, new FractionExpression(1,64));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					ukBushels = CompositeExpression.scale(ukQuarts, new FractionExpression(1,32));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					ukBushels = CompositeExpression.scale(ukGallons, new FractionExpression(1,8));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					ukBushels = CompositeExpression.scale(usFluidOunces, new FractionExpression(813,1000000));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					ukBushels = CompositeExpression.scale(usPints, new FractionExpression(13011L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					ukBushels = CompositeExpression.scale(usQuarts, new FractionExpression(26021,1000000));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					ukBushels = CompositeExpression.scale(usGallons, new FractionExpression(104084L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					ukBushels = CompositeExpression.scale(usBushels, new FractionExpression(968939,1000000));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					ukBushels = CompositeExpression.scale(oilBarrels, new FractionExpression(4371539,1000000));
				}
			}
			catch (ArithmeticException exc) {
				ukBushels = new Symbol("NaN");
			}
			return (ukBushels!=null);
			
			
		// UncjaUS tests GalonUS before PintaUS and KwartaUS, and it writes some whole ratios as
		// unreduced fractions: 16000/1000 per pint and 3200/100 per quart. GalonUS gives 128, so 2
		// gallons give 256 fluid ounces.
		case UncjaUS:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					usFluidOunces = CompositeExpression.scale(millilitres, new FractionExpression(33792L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					usFluidOunces = CompositeExpression.scale(centilitres, new FractionExpression(338176L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					usFluidOunces = CompositeExpression.scale(decilitres, new FractionExpression(3381376L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					usFluidOunces = CompositeExpression.scale(litres, new FractionExpression(33814016L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					usFluidOunces = CompositeExpression.scale(cubicMillimetres, new FractionExpression(33792,1000000000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					usFluidOunces = CompositeExpression.scale(cubicMetres, new FractionExpression(33814022656L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					usFluidOunces = CompositeExpression.scale(cubicCentimetres, new FractionExpression(33792,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					usFluidOunces = CompositeExpression.scale(cubicFeet, new FractionExpression(957506432L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					usFluidOunces = CompositeExpression.scale(cubicDecimetres, new FractionExpression(33814016L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					usFluidOunces = CompositeExpression.scale(cubicInches, new FractionExpression(554112L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					usFluidOunces = CompositeExpression.scale(cubicYards, new FractionExpression(25852675328L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					usFluidOunces = CompositeExpression.scale(ukFluidOunces, new FractionExpression(960768,1000000));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					usFluidOunces = CompositeExpression.scale(ukPints, new FractionExpression(19215232,1000000));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					usFluidOunces = CompositeExpression.scale(ukQuarts, new FractionExpression(38430336,1000000));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					usFluidOunces = CompositeExpression.scale(ukGallons, new FractionExpression(15372160L,100000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					usFluidOunces = CompositeExpression.scale(ukBushels, new FractionExpression(1229772672L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					// This branch scales by a whole 128 and wins over PintaUS and KwartaUS
					// whenever the GalonUS ordinal is known.
					usFluidOunces = CompositeExpression.scale(usGallons, new FractionExpression(128L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					usFluidOunces = CompositeExpression.scale(usPints, new FractionExpression(16000L,1000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					usFluidOunces = CompositeExpression.scale(usQuarts, new FractionExpression(3200L,100L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					usFluidOunces = CompositeExpression.scale(usBushels, new FractionExpression(1191574656L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					// BarylkaRopy scales by 5376. That equals the 42 per barrel used in the
					// GalonUS case times the 128 per gallon above, so both routes give the same
					// count.
					usFluidOunces = CompositeExpression.scale(oilBarrels, new FractionExpression(5376L));
				}
					
			}
			catch (ArithmeticException exc) {
				usFluidOunces = new Symbol("NaN");
			}
			return (usFluidOunces!=null);
			
		// PintaUS scales GalonUS by 8, KwartaUS by 200/100 and BarylkaRopy by 336, so 3 quarts
		// give 6 pints and half a barrel gives 168 pints. GalonUS is tested ahead of KwartaUS
		// here.
		case PintaUS:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					usPints = CompositeExpression.scale(millilitres, new FractionExpression(2112L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					usPints = CompositeExpression.scale(centilitres, new FractionExpression(21136L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					usPints = CompositeExpression.scale(decilitres, new FractionExpression(211336,1000000));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					usPints = CompositeExpression.scale(litres, new FractionExpression(2113376,1000000));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					usPints = CompositeExpression.scale(cubicMillimetres, new FractionExpression(2112,1000000000));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					usPints = CompositeExpression.scale(cubicMetres, new FractionExpression(2113376416L,1000000));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					usPints = CompositeExpression.scale(cubicCentimetres, new FractionExpression(2112,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					usPints = CompositeExpression.scale(cubicFeet, new FractionExpression(59844152,1000000));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					usPints = CompositeExpression.scale(cubicDecimetres, new FractionExpression(2113376,1000000));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					usPints = CompositeExpression.scale(cubicInches, new FractionExpression(34632L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					usPints = CompositeExpression.scale(cubicYards, new FractionExpression(1615792208L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					usPints = CompositeExpression.scale(ukFluidOunces, new FractionExpression(60048,1000000));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					usPints = CompositeExpression.scale(ukPints, new FractionExpression(1200952,1000000));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					usPints = CompositeExpression.scale(ukQuarts, new FractionExpression(2401896,1000000));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					usPints = CompositeExpression.scale(ukGallons, new FractionExpression(960760L,100000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					usPints = CompositeExpression.scale(ukBushels, new FractionExpression(76860792L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					usPints = CompositeExpression.scale(usFluidOunces, new FractionExpression(62504L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					usPints = CompositeExpression.scale(usGallons, new FractionExpression(8L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					usPints = CompositeExpression.scale(usQuarts, new FractionExpression(200L,100L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					usPints = CompositeExpression.scale(usBushels, new FractionExpression(74473416L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					// 336 per barrel equals 42 times the 8 per gallon used in the GalonUS branch
					// above.
					usPints = CompositeExpression.scale(oilBarrels, new FractionExpression(336));
				}
			}
			catch (ArithmeticException exc) {
				usPints = new Symbol("NaN");
			}
			return (usPints!=null);
			
		// KwartaUS scales PintaUS by 500/1000, GalonUS by 4 and BarylkaRopy by 168, so 3 gallons
		// give 12 quarts and 10 pints give 5.
		case KwartaUS:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					usQuarts = CompositeExpression.scale(millilitres, new FractionExpression(1056L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					usQuarts = CompositeExpression.scale(centilitres, new FractionExpression(10568L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					usQuarts = CompositeExpression.scale(decilitres, new FractionExpression(105668,1000000));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					usQuarts = CompositeExpression.scale(litres, new FractionExpression(1056688,1000000));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					usQuarts = CompositeExpression.scale(cubicMillimetres, new FractionExpression(1056,1000000000));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					usQuarts = CompositeExpression.scale(cubicMetres, new FractionExpression(1056688208L,1000000));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					usQuarts = CompositeExpression.scale(cubicCentimetres, new FractionExpression(1056,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					usQuarts = CompositeExpression.scale(cubicFeet, new FractionExpression(29922076,1000000));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					usQuarts = CompositeExpression.scale(cubicDecimetres, new FractionExpression(1056688,1000000));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					usQuarts = CompositeExpression.scale(cubicInches, new FractionExpression(17316L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					usQuarts = CompositeExpression.scale(cubicYards, new FractionExpression(807896104L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					usQuarts = CompositeExpression.scale(ukFluidOunces, new FractionExpression(30024,1000000));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					usQuarts = CompositeExpression.scale(ukPints, new FractionExpression(600476,1000000));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					usQuarts = CompositeExpression.scale(ukQuarts, new FractionExpression(1200948,1000000));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					usQuarts = CompositeExpression.scale(ukGallons, new FractionExpression(480380,100000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					usQuarts = CompositeExpression.scale(ukBushels, new FractionExpression(38430396,1000000));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					usQuarts = CompositeExpression.scale(usFluidOunces, new FractionExpression(31252L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					usQuarts = CompositeExpression.scale(usPints, new FractionExpression(500L,1000));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					usQuarts = CompositeExpression.scale(usGallons, new FractionExpression(4L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					usQuarts = CompositeExpression.scale(usBushels, new FractionExpression(37236708,1000000));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					// 168 per barrel equals 42 times the 4 per gallon used in the GalonUS branch.
					usQuarts = CompositeExpression.scale(oilBarrels, new FractionExpression(168));
				}
			}
			catch (ArithmeticException exc) {
				usQuarts = new Symbol("NaN");
			}
			return (usQuarts!=null);
			
		// GalonUS scales PintaUS by 125/1000, KwartaUS by 25/100 and BarylkaRopy by 42, so 2
		// barrels give 84 gallons and 16 pints give 2 gallons.
		case GalonUS:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					usGallons = CompositeExpression.scale(millilitres, new FractionExpression(264,1000000));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					usGallons = CompositeExpression.scale(centilitres, new FractionExpression(2642L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					usGallons = CompositeExpression.scale(decilitres, new FractionExpression(26417L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					usGallons = CompositeExpression.scale(litres, new FractionExpression(264172L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					usGallons = CompositeExpression.scale(cubicMillimetres, new FractionExpression(264,1000000000));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					usGallons = CompositeExpression.scale(cubicMetres, new FractionExpression(264172052,1000000));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					usGallons = CompositeExpression.scale(cubicCentimetres, new FractionExpression(264,1_000_000));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					usGallons = CompositeExpression.scale(cubicFeet, new FractionExpression(7480519L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					usGallons = CompositeExpression.scale(cubicDecimetres, new FractionExpression(264172,1000000));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					usGallons = CompositeExpression.scale(cubicInches, new FractionExpression(4329L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					usGallons = CompositeExpression.scale(cubicYards, new FractionExpression(201974026L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					usGallons = CompositeExpression.scale(ukFluidOunces, new FractionExpression(7506L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					usGallons = CompositeExpression.scale(ukPints, new FractionExpression(150119L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					usGallons = CompositeExpression.scale(ukQuarts, new FractionExpression(300237L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					usGallons = CompositeExpression.scale(ukGallons, new FractionExpression(120095,100000));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					usGallons = CompositeExpression.scale(ukBushels, new FractionExpression(9607599L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					usGallons = CompositeExpression.scale(usFluidOunces, new FractionExpression(7813L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					usGallons = CompositeExpression.scale(usPints, new FractionExpression(125L,1000));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					usGallons = CompositeExpression.scale(usQuarts, new FractionExpression(25L,100));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					usGallons = CompositeExpression.scale(usBushels, new FractionExpression(9309177,1000000));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					// The whole factor 42 per barrel here is the same multiplier that the UncjaUS,
					// PintaUS and KwartaUS cases scale up.
					usGallons = CompositeExpression.scale(oilBarrels, new FractionExpression(42));
				}
			}
			catch (ArithmeticException exc) {
				usGallons = new Symbol("NaN");
			}
			return (usGallons!=null);
			
		// BuszelUS has no branch with a whole-number factor, so every source uses a decimal
		// fraction. For example, Litr uses 28378 over 1000000, so 100 litres give 2.8378. The four
		// cubic metric branches share the numerator 28377593 over denominators that differ by
		// powers of ten.
		case BuszelUS:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					usBushels = CompositeExpression.scale(millilitres, new FractionExpression(28L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					usBushels = CompositeExpression.scale(centilitres, new FractionExpression(284L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					usBushels = CompositeExpression.scale(decilitres, new FractionExpression(2838L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					usBushels = CompositeExpression.scale(litres, new FractionExpression(28378L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					usBushels = CompositeExpression.scale(cubicMillimetres, new FractionExpression(28377593L,1000000000000000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					usBushels = CompositeExpression.scale(cubicMetres, new FractionExpression(28377593L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					usBushels = CompositeExpression.scale(cubicCentimetres, new FractionExpression(28377593L,1000000000000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					usBushels = CompositeExpression.scale(cubicFeet, new FractionExpression(803564L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					usBushels = CompositeExpression.scale(cubicDecimetres, new FractionExpression(28377593L,1_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					usBushels = CompositeExpression.scale(cubicInches, new FractionExpression(465L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					usBushels = CompositeExpression.scale(cubicYards, new FractionExpression(21696227L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					usBushels = CompositeExpression.scale(ukFluidOunces, new FractionExpression(806L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					usBushels = CompositeExpression.scale(ukPints, new FractionExpression(16126L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					usBushels = CompositeExpression.scale(ukQuarts, new FractionExpression(32252L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					usBushels = CompositeExpression.scale(ukGallons, new FractionExpression(129007L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					usBushels = CompositeExpression.scale(ukBushels, new FractionExpression(1032057,1000000));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					usBushels = CompositeExpression.scale(usFluidOunces, new FractionExpression(839L,1_000_000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					usBushels = CompositeExpression.scale(usPints, new FractionExpression(13428L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					usBushels = CompositeExpression.scale(usQuarts, new FractionExpression(26855L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					usBushels = CompositeExpression.scale(usGallons, new FractionExpression(107421L,1000000L));
				}
				else if (inputs.contains(VolumeUnit.BarylkaRopy.ordinal())) {
					usBushels = CompositeExpression.scale(oilBarrels, new FractionExpression(4511677L,1000000L));
				}
			}
			catch (ArithmeticException exc) {
				usBushels = new Symbol("NaN");
			}
			return (usBushels!=null);
			
			
		// BarylkaRopy tests BuszelUS before GalonUS, so GalonUS is the last source tried. KwartaUS
		// uses 25/4200 and PintaUS uses 125/42000, so 168 quarts or 336 pints each give 1 barrel.
		// Most of the other denominators are 42_000_000.
		case BarylkaRopy:
			try {
				if (inputs.contains(VolumeUnit.Mililitr.ordinal())) {
					oilBarrels = CompositeExpression.scale(millilitres, new FractionExpression(264L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.Centylitr.ordinal())) {
					oilBarrels = CompositeExpression.scale(centilitres, new FractionExpression(2642L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.Decylitr.ordinal())) {
					oilBarrels = CompositeExpression.scale(decilitres, new FractionExpression(26417L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.Litr.ordinal())) {
					oilBarrels = CompositeExpression.scale(litres, new FractionExpression(264172L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.MilimetrSzescienny.ordinal())) {
					oilBarrels = CompositeExpression.scale(cubicMillimetres, new FractionExpression(264L,42_000_000_000L));
				}
				else if (inputs.contains(VolumeUnit.MetrSzescienny.ordinal())) {
					oilBarrels = CompositeExpression.scale(cubicMetres, new FractionExpression(264172052L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.CentymetrSzescienny.ordinal())) {
					oilBarrels = CompositeExpression.scale(cubicCentimetres, new FractionExpression(264L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.StopaSzescienna.ordinal())) {
					oilBarrels = CompositeExpression.scale(cubicFeet, new FractionExpression(7480519L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.DecymetrSzescienny.ordinal())) {
					oilBarrels = CompositeExpression.scale(cubicDecimetres, new FractionExpression(264172L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.CalSzescienny.ordinal())) {
					oilBarrels = CompositeExpression.scale(cubicInches, new FractionExpression(4329L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.JardSzescienny.ordinal())) {
					oilBarrels = CompositeExpression.scale(cubicYards, new FractionExpression(201974026L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUK.ordinal())) {
					oilBarrels = CompositeExpression.scale(ukFluidOunces, new FractionExpression(7506L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUK.ordinal())) {
					oilBarrels = CompositeExpression.scale(ukPints, new FractionExpression(150119L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.KwartaUK.ordinal())) {
					oilBarrels = CompositeExpression.scale(ukQuarts, new FractionExpression(300237L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.GalonUK.ordinal())) {
					oilBarrels = CompositeExpression.scale(ukGallons, new FractionExpression(120095L,4200000L));
				}
				else if (inputs.contains(VolumeUnit.BuszelUK.ordinal())) {
					oilBarrels = CompositeExpression.scale(ukBushels, new FractionExpression(9607599L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.UncjaUS.ordinal())) {
					oilBarrels = CompositeExpression.scale(usFluidOunces, new FractionExpression(7813L,42_000_000L));
				}
				else if (inputs.contains(VolumeUnit.PintaUS.ordinal())) {
					oilBarrels = CompositeExpression.scale(usPints, new FractionExpression(125L,42_000));
				}
				else if (inputs.contains(VolumeUnit.KwartaUS.ordinal())) {
					oilBarrels = CompositeExpression.scale(usQuarts, new FractionExpression(25,4200));
				}
				else if (inputs.contains(VolumeUnit.BuszelUS.ordinal())) {
					oilBarrels = CompositeExpression.scale(usBushels, new FractionExpression(9309177,42_000_000));
				}
				else if (inputs.contains(VolumeUnit.GalonUS.ordinal())) {
					// GalonUS is reached only when no other unit, BuszelUS included, is known.
					oilBarrels = CompositeExpression.scale(usGallons, new FractionExpression(2381,100000));
				}
					
			}
			catch (ArithmeticException exc) {
				oilBarrels = new Symbol("NaN");
			}
			return (oilBarrels!=null);
			
		// Constants without a case above are never derived, so their fields keep whatever setCell
		// or a setter stored.
		default:
			return false;
			
		}
	}
	
	// Repeats the derivation pass until no further unit gets a value.
	@Override
	protected void recalculate() {
		// resetSheets runs first, so each recalculation starts from its initial state.
		resetSheets();
		// The pass below resets this flag and sets it again only when some deriveUnit call
		// succeeds. So the loop ends only after a full pass in which every call returns false.
		boolean continuous = true;
		// Shallow copies are taken so that adding ordinals to computedFlags never alters inputIds
		// or outputIds themselves.
		ArrayList computedFlags = (ArrayList)this.inputIds.clone();
		// Ordinals from both lists count as known sources from the start, so deriveUnit neither
		// overwrites them nor re-derives them.
		computedFlags.addAll(((ArrayList)this.outputIds.clone()));
		// Trace with only the Litr ordinal in computedFlags at the start: every case has a Litr
		// branch and no other candidate is known, so the first pass derives all other units from
		// litres. Once the newly marked ordinals are copied in at the end of that pass, the second
		// pass finds each unit already listed, every call returns false, and the loop stops.
		while (continuous) {
			continuous = false;
			// Units are visited in the fixed order written here, and computedFlags is not updated
			// inside a pass. So a unit derived in this pass cannot serve as a source for later
			// units until the next pass.
			if (deriveUnit(VolumeUnit.Mililitr, computedFlags)) {
				// The end-of-pass copy reads outputIds, so the loop's progress depends on
				// markOutput recording this ordinal there. Otherwise a derived unit would never
				// enter computedFlags.
				this.markOutput(VolumeUnit.Mililitr.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.Centylitr, computedFlags)) {
				this.markOutput(VolumeUnit.Centylitr.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.Decylitr, computedFlags)) {
				this.markOutput(VolumeUnit.Decylitr.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.Litr, computedFlags)) {
				this.markOutput(VolumeUnit.Litr.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.MilimetrSzescienny, computedFlags)) {
				this.markOutput(VolumeUnit.MilimetrSzescienny.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.CentymetrSzescienny, computedFlags)) {
				this.markOutput(VolumeUnit.CentymetrSzescienny.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.DecymetrSzescienny, computedFlags)) {
				this.markOutput(VolumeUnit.DecymetrSzescienny.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.MetrSzescienny, computedFlags)) {
				this.markOutput(VolumeUnit.MetrSzescienny.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.CalSzescienny, computedFlags)) {
				this.markOutput(VolumeUnit.CalSzescienny.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.StopaSzescienna, computedFlags)) {
				this.markOutput(VolumeUnit.StopaSzescienna.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.JardSzescienny, computedFlags)) {
				this.markOutput(VolumeUnit.JardSzescienny.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.UncjaUK, computedFlags)) {
				this.markOutput(VolumeUnit.UncjaUK.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.PintaUK, computedFlags)) {
				this.markOutput(VolumeUnit.PintaUK.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.KwartaUK, computedFlags)) {
				this.markOutput(VolumeUnit.KwartaUK.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.GalonUK, computedFlags)) {
				this.markOutput(VolumeUnit.GalonUK.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.BuszelUK, computedFlags)) {
				this.markOutput(VolumeUnit.BuszelUK.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.UncjaUS, computedFlags)) {
				this.markOutput(VolumeUnit.UncjaUS.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.PintaUS, computedFlags)) {
				this.markOutput(VolumeUnit.PintaUS.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.KwartaUS, computedFlags)) {
				this.markOutput(VolumeUnit.KwartaUS.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.GalonUS, computedFlags)) {
				this.markOutput(VolumeUnit.GalonUS.ordinal());
				continuous = true;
			}
			if (deriveUnit(VolumeUnit.BuszelUS, computedFlags)) {
				this.markOutput(VolumeUnit.BuszelUS.ordinal());
				continuous = true;
			}
			// This is the last unit in the pass. continuous is true if any call above derived a
			// value, which forces another pass.
			if (deriveUnit(VolumeUnit.BarylkaRopy, computedFlags)) {
				this.markOutput(VolumeUnit.BarylkaRopy.ordinal());
				continuous = true;
			}
			// outputIds is copied again after each pass so that units marked in this pass count as
			// known in the next. Ordinals already present are added again, which leaves contains
			// unaffected but lets the list grow by the size of outputIds on every pass.
			computedFlags.addAll(((ArrayList)this.outputIds.clone()));
		}
	}
	
	/**
	 * Each setter captures the previous node before overwriting it, so updateValue receives the
	 * cell ordinal, the new node and the old node in that order.
	 */
	public void setUkFluidOunces(MathNode m) {
		MathNode old = this.ukFluidOunces;
		 
		this.ukFluidOunces = m;
		updateValue(VolumeUnit.UncjaUK.ordinal(), this.ukFluidOunces, old);
	}
	
	/**
	 * The same pattern applies to the UncjaUS cell. Passing the field after assignment means
	 * updateValue sees exactly the node m.
	 */
	public void setUsFluidOunces(MathNode m) {
		MathNode old = this.usFluidOunces;
		
		this.usFluidOunces = m;
		updateValue(VolumeUnit.UncjaUS.ordinal(), this.usFluidOunces, old);
	}
	
	/**
	 * getCellValue reads the UncjaUK and UncjaUS cells through these accessors, which return the
	 * live field, null included.
	 */
	public MathNode getUkFluidOunces() {
		return ukFluidOunces;
	}
	public MathNode getUsFluidOunces() {
		return usFluidOunces;
	}
	
	/**
	 * Nulls all 22 unit fields, entered and derived alike, before AbstractUnitModel clears its own
	 * state. resetSheets, by contrast, touches only the fields listed in outputIds.
	 */
	@Override
	public void clear() {
		this.millilitres = null;
		this.centilitres = null;
		this.decilitres = null;
		this.litres = null;
		this.cubicMillimetres = null;
		this.cubicCentimetres = null;
		this.cubicDecimetres = null;
		this.cubicMetres = null;
		this.cubicInches = null;
		this.cubicFeet = null;
		this.cubicYards = null;
		this.oilBarrels = null;
		
		this.ukFluidOunces = null;
		this.usFluidOunces = null;
		this.ukPints = null;
		this.usPints = null;
		this.ukQuarts = null;
		this.usQuarts = null;
		this.ukGallons = null;
		this.usGallons = null;
		this.ukBushels = null;
		this.usBushels = null;
		
		super.clear();

	}

	/**
	 * The UK and US units are kept in separate fields, one per VolumeUnit constant. Each field is
	 * null until entered or derived, and it may hold the NaN symbol after a failed conversion. The
	 * fields are package-private, so other classes in app.units2 can write them directly,
	 * bypassing updateValue.
	 */
	MathNode ukFluidOunces;
	MathNode usFluidOunces;
	MathNode ukPints;
	MathNode usPints;
	MathNode ukQuarts;
	MathNode usQuarts;
	MathNode ukGallons;
	MathNode usGallons;
	MathNode ukBushels;
	MathNode usBushels;
	
	/**
	 * The litre-based metric units. deriveUnit reads them as sources for other units and writes
	 * each one in its own case.
	 */
	MathNode millilitres;
	MathNode centilitres;
	MathNode decilitres;
	MathNode litres;
	
	/**
	 * The cubic units and oil barrels. Like the fields above, each appears as the target of one
	 * deriveUnit case and as a source branch in the other cases.
	 */
	MathNode cubicMillimetres;
	MathNode cubicCentimetres;
	MathNode cubicDecimetres;
	MathNode cubicMetres;
	MathNode cubicInches;
	MathNode cubicFeet;
	MathNode cubicYards;
	MathNode oilBarrels;
	
	
	/**
	 * These getters return the live field, whether null, the NaN symbol or a node, and
	 * getCellValue dispatches to them by ordinal.
	 */
	public MathNode getMillilitres() {
		return millilitres;
	}
	public MathNode getCentilitres() {
		return centilitres;
	}
	public MathNode getDecilitres() {
		return decilitres;
	}
	public MathNode getLitres() {
		return litres;
	}
	
	public MathNode getCubicMillimetres() {
		return cubicMillimetres;
	}
	public MathNode getCubicCentimetres() {
		return cubicCentimetres;
	}
	public MathNode getCubicDecimetres() {
		return cubicDecimetres;
	}
	public MathNode getCubicMetres() {
		return cubicMetres;
	}
	public MathNode getCubicInches() {
		return cubicInches;
	}
	public MathNode getCubicFeet() {
		return cubicFeet;
	}
	public MathNode getCubicYards() {
		return cubicYards;
	}
	
	
/**
 * These accessors for the remaining UK, US and barrel fields likewise return the field as stored,
 * without checking it.
 */
public MathNode getUkPints() {
	return ukPints;
}


public MathNode getUsPints() {
	return usPints;
}


public MathNode getUkQuarts() {
	return ukQuarts;
}


public MathNode getUsQuarts() {
	return usQuarts;
}


public MathNode getUkGallons() {
	return ukGallons;
}


public MathNode getUsGallons() {
	return usGallons;
}


public MathNode getUkBushels() {
	return ukBushels;
}


public MathNode getUsBushels() {
	return usBushels;
}


public MathNode getOilBarrels() {
	return oilBarrels;
}


/**
 * The chained constructors build a default ArgumentTable and then a default name map, so all three
 * constructors end in the two-argument one.
 */
public VolumeConverter() {
		
		this(VolumeUnitDefaults.createDefaultTable());
		
	}
	
	/**
	 * Clears only the derived units: for each ordinal in outputIds the matching field is nulled.
	 * The fields of entered cells keep their nodes, so recalculate can derive from them again.
	 */
	@Override
	public void resetSheets() {
		// The raw Iterator yields Objects, so each element is cast to Integer below. A non-Integer
		// element would throw ClassCastException.
		Iterator iterator = this.outputIds.iterator();
		int cell;
		
		while(iterator.hasNext()) 
		{
				// The unboxed ordinal indexes values() directly, so an ordinal outside the enum's
				// range throws ArrayIndexOutOfBoundsException.
				cell = ((Integer) iterator.next()).intValue();
				switch (VolumeUnit.values()[cell]) {
				case Mililitr:
					millilitres = null;
					break;
				case Centylitr:
					centilitres = null;
					break;
				case Decylitr:
					decilitres = null;
					break;
				case Litr:
					litres = null;
					break;
				case MilimetrSzescienny:
					cubicMillimetres = null;
					break;
				case CentymetrSzescienny:
					cubicCentimetres = null;
					break;
				case DecymetrSzescienny:
					cubicDecimetres = null;
					break;
				case MetrSzescienny:
					cubicMetres = null;
					break;
				case CalSzescienny:
					cubicInches = null;
					break;
				case StopaSzescienna:
					cubicFeet = null;
					break;
				case JardSzescienny:
					cubicYards = null;
					break;
				case UncjaUK:
					ukFluidOunces = null;
					break;
				case PintaUK:
					ukPints = null;
					break;
				case KwartaUK:
					ukQuarts = null;
					break;
				case GalonUK:
					ukGallons = null;
					break;
				case BuszelUK:
					ukBushels = null;
					break;
				case UncjaUS:
					usFluidOunces = null;
					break;
				case PintaUS:
					usPints = null;
					break;
				case KwartaUS:
					usQuarts = null;
					break;
				case GalonUS:
					usGallons = null;
					break;
				case BuszelUS:
					usBushels = null;
					break;
				case BarylkaRopy:
					oilBarrels = null;
					break;
				}
				
		}
		// Called only after the loop has finished iterating outputIds, so the superclass acts on
		// its own state once the fields are already nulled.
		super.resetSheets();

	}
	
	/**
	 * Range-checks a cell's value. The node's value is wrapped in a Range, and an overflowing
	 * value yields an error diagnostic whose message comes from Messages.get. Any other value has
	 * its bounds passed to validateRange.
	 */
	@Override
	protected Diagnostics evaluateCell(int c, MathNode node)
	{
		VolumeUnit t = VolumeUnit.values()[c];
		// The Diagnostics object is built for cell c with the tokens that cellTable holds for that
		// cell.
		Diagnostics dg = new Diagnostics(c, this.cellTable.getTokens(c));
		// node must be non-null, since getValue is called on it before any check.
		Range r = new Range(node.getValue());
		
		// MathUtils.isOverflow decides the error case. An overflowing value skips validateRange
		// entirely, so this method adds exactly one diagnostic for it.
		if (MathUtils.isOverflow(r.getValue())) {
			dg.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
		}
		else {
			// For zero or a negative value, the lower bound is pinned to 0 and flagged as set
			// before validation. For example, a value of -3 reaches validateRange with lowerBound
			// 0 and lowerSet true, while 2.5 keeps whatever bounds Range built from it.
			if (r.getValue() <= 0) {
				r.setLowerBound(0);
				r.setLowerSet(true);
			}
			double lowerBound = r.getLowerBound(), upperBound = r.getUpperBound();
			boolean lowerSet = r.isLowerSet(), upperSet = r.isUpperSet();
			
			// The inherited validateRange receives plain copies of the bounds and flags, so its
			// checks run on the values as adjusted above.
			validateRange(dg, lowerBound, lowerSet, upperBound, upperSet);
		}	
		return(dg);
	}
	
	 /**
	  * Forces ten decimals and precision mode for the whole superclass call. The current MathUtils
	  * decimals setting is saved, set to 10 and restored in finally. For example, a setting of 4
	  * becomes 10 during super.valuesOf and is 4 again afterwards, even if that call throws. The
	  * flagPrecision argument is not passed on, since true is always used.
	  */
	 @Override
	 public ArrayList valuesOf(int cell, boolean flagPrecision)
		{
		 
			// The decimals setting is read and written through static MathUtils calls, so the
			// saved value is what any other caller would also see.
			int decimals = MathUtils.getDecimals();
			try {
				MathUtils.setDecimals(10);
				// Returning from inside the try still runs the finally block, so the list is built
				// at 10 decimals and the setting is restored afterwards.
				return super.valuesOf(cell, true);
			}
			catch (Exception exc) {
				// The catch rethrows the same exception unchanged. Java's precise rethrow lets
				// this compile without a throws clause as long as super.valuesOf declares no
				// checked exceptions.
				throw exc;
			}
			finally
			{
			// Restoring in finally puts the shared setting back whether super.valuesOf returned or
			// threw.
			MathUtils.setDecimals(decimals);
			}
		}
	
	/**
	 * The title text comes from Messages.get with a fixed key, so what is displayed depends on
	 * that i18n lookup.
	 */
	@Override
	public String getTitle() {
		return Messages.get("Objętość");
	}
	 
	/**
	 * evaluate calls this setter for the PintaUK cell. The order capture-old, assign, notify
	 * matters, because reading the field after assignment would lose the previous node.
	 */
	public void setUkPints(MathNode m) {
			
		MathNode old = this.ukPints;
		 
		this.ukPints = m;
		updateValue(VolumeUnit.PintaUK.ordinal(), this.ukPints, old);
		}
	
	/**
	 * The Litr setter, used by evaluate. Like the others it stores m without checking it, because
	 * checking happens in evaluate before the call.
	 */
	public void setLitres(MathNode m) {
		
		MathNode old = this.litres;
		 
		this.litres = m;
		updateValue(VolumeUnit.Litr.ordinal(), this.litres, old);
	}
	
	public void setMillilitres(MathNode m) {
		
		MathNode old = this.millilitres;
		 
		this.millilitres = m;
		updateValue(VolumeUnit.Mililitr.ordinal(), this.millilitres, old);
	}
	
	public void setCubicMillimetres(MathNode m) {
		
		MathNode old = this.cubicMillimetres;
		 
		this.cubicMillimetres = m;
		updateValue(VolumeUnit.MilimetrSzescienny.ordinal(), this.cubicMillimetres, old);
	}
	
	public void setCentilitres(MathNode m) {
		
		MathNode old = this.centilitres;
		 
		this.centilitres = m;
		updateValue(VolumeUnit.Centylitr.ordinal(), this.centilitres, old);
	}
	
	public void setDecilitres(MathNode m) {
		
		MathNode old = this.decilitres;
		 
		this.decilitres = m;
		updateValue(VolumeUnit.Decylitr.ordinal(), this.decilitres, old);
	}
	
	public void setCubicInches(MathNode m) {
		
		MathNode old = this.cubicInches;
		 
		this.cubicInches = m;
		updateValue(VolumeUnit.CalSzescienny.ordinal(), this.cubicInches, old);
	}
	
	/**
	 * This setter is named after its VolumeUnit constant rather than following the setCubicX
	 * pattern. evaluate calls it for MetrSzescienny, so renaming it means updating that call too.
	 */
	public void setMetrSzescienny(MathNode m) {
		MathNode old = this.cubicMetres;
		
		this.cubicMetres = m;
		updateValue(VolumeUnit.MetrSzescienny.ordinal(), this.cubicMetres, old);
	}
	
	public void setUsQuarts(MathNode m) {
		
		MathNode old = this.usQuarts;
		 
		this.usQuarts = m;
		updateValue(VolumeUnit.KwartaUS.ordinal(), this.usQuarts, old);
	}
	
	public void setUkQuarts(MathNode m) {
		
		MathNode old = this.ukQuarts;
		 
		this.ukQuarts = m;
		updateValue(VolumeUnit.KwartaUK.ordinal(), this.ukQuarts, old);
	}
	
	public void setCubicYards(MathNode m) {
		
		MathNode old = this.cubicYards;
		 
		this.cubicYards = m;
		updateValue(VolumeUnit.JardSzescienny.ordinal(), this.cubicYards, old);
	}
	
	public void setUsPints(MathNode m) {
		
		MathNode old = this.usPints;
		 
		this.usPints = m;
		updateValue(VolumeUnit.PintaUS.ordinal(), this.usPints, old);
	}
	
	public void setUkGallons(MathNode m) {
		
		MathNode old = this.ukGallons;
		 
		this.ukGallons = m;
		updateValue(VolumeUnit.GalonUK.ordinal(), this.ukGallons, old);
	}
	
	public void setUsGallons(MathNode m) {
		
		MathNode old = this.usGallons;
		 
		this.usGallons = m;
		updateValue(VolumeUnit.GalonUS.ordinal(), this.usGallons, old);
	}
	
	public void setUsBushels(MathNode m) {
		
		MathNode old = this.usBushels;
		 
		this.usBushels = m;
		updateValue(VolumeUnit.BuszelUS.ordinal(), this.usBushels, old);
	}
	
	public void setUkBushels(MathNode m) {
		
		MathNode old = this.ukBushels;
		 
		this.ukBushels = m;
		updateValue(VolumeUnit.BuszelUK.ordinal(), this.ukBushels, old);
	}
	
	/**
	 * Stores the BarylkaRopy cell. Like every setter here it does not validate m; evaluate runs
	 * checkCell for it only when isValidLink accepts the node.
	 */
	public void setOilBarrels(MathNode m) {
		
		MathNode old = this.oilBarrels;
		 
		this.oilBarrels = m;
		updateValue(VolumeUnit.BarylkaRopy.ordinal(), this.oilBarrels, old);
	}
	
	public void setCubicDecimetres(MathNode m) {
		
		MathNode old = this.cubicDecimetres;
		 
		this.cubicDecimetres = m;
		updateValue(VolumeUnit.DecymetrSzescienny.ordinal(), this.cubicDecimetres, old);
	}
	
	public void setCubicCentimetres(MathNode m) {
		
		MathNode old = this.cubicCentimetres;
		 
		this.cubicCentimetres = m;
		updateValue(VolumeUnit.CentymetrSzescienny.ordinal(), this.cubicCentimetres, old);
	}
	
	public void setCubicFeet(MathNode m) {
		
		MathNode old = this.cubicFeet;
		 
		this.cubicFeet = m;
		updateValue(VolumeUnit.StopaSzescienna.ordinal(), this.cubicFeet, old);
	}
	
	/**
	 * Supplies the name map from VolumeUnitDefaults.createNameMap, the same one the no-argument
	 * constructor ends up using.
	 */
	public VolumeConverter(ArgumentTable table) 
	{
		this(table, VolumeUnitDefaults.createNameMap());
	}
	
	/**
	 * super() runs first. cellTable and names are then assigned before VolumeUnitDefaults is
	 * built, because its constructor receives both fields and would get null if the assignments
	 * came later.
	 */
	public VolumeConverter(ArgumentTable table, LinkedHashMap names) {
		super();
		this.cellTable=table;
		this.names=names;
		
		// settings is assigned only here, after cellTable and names, so it always pairs this
		// converter's own table with its own name map.
		this.settings = new VolumeUnitDefaults(this.cellTable,this.names);
	}
	
	/**
	 * Holds the VolumeUnitDefaults built in the constructor from this converter's table and name
	 * map.
	 */
	private VolumeUnitDefaults settings;

}
