/*
 * Keeps one area value per unit as a MathNode expression and fills the empty units by converting
 * from the units that already hold values. New values come in through evaluate, which may first
 * run checkCell and then calls a per-unit setter; each setter hands the new and the old node to
 * updateValue, while setCell writes a field without that call. recalculate drops earlier derived
 * values, then keeps asking convertInto to fill every unit that is not yet a source, and records
 * each success with markOutput, until a full pass fills nothing. Every method identifies a row by
 * its AreaUnit ordinal, and getCellValue, setCell and resetSheets map an ordinal back to its field
 * with the same case list.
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

/**
 * Each switch in this class lists thirteen AreaUnit cases and maps them to the thirteen value
 * fields declared below, so a new unit needs a field, a getter, a setter and a case in every
 * switch, including both switches in convertInto and recalculate's chain of calls.
 */
public class AreaQuantity extends AbstractUnitModel
{

	/**
	 * A null field means the row has no value. After recalculate, a derived field can also hold a
	 * Symbol named NaN when its conversion threw ArithmeticException. The other twelve unit fields
	 * follow the same rule.
	 */
	MathNode squareMillimetres;
	
	MathNode squareCentimetres;
	
	MathNode squareDecimetres;
	
	MathNode squareMetres;
	
	MathNode squareKilometres;
	
	MathNode squareInches;
	
	MathNode squareFeet;
	
	MathNode squareYards;
	
	MathNode squareMiles;
	
	MathNode ares;
	
	MathNode hectares;
	
	MathNode acresUk;
	
	MathNode acresUs;
	
	/**
	 * Built in the two-argument constructor from the same cellTable and names that the base fields
	 * receive.
	 */
	private AreaModel settings;
	
	/**
	 * Passes AreaModel.areaSymbols() to a one-argument constructor, so all setup runs in the
	 * constructors at the end of the class.
	 */
	public AreaQuantity()
	{
		this(AreaModel.areaSymbols());
	}

	/**
	 * Fills the field of targetUnit from the first source unit in a fixed priority chain,
	 * multiplying the source field by a constant factor. sourceUnits holds Integer ordinals, and
	 * contains autoboxes each ordinal to compare. The result is true when the target field is
	 * non-null after the attempt, which recalculate treats as "this unit was derived".
	 */
	private boolean convertInto(AreaUnit targetUnit, ArrayList sourceUnits)
	{
		// A unit that is already a source, whether user input or an output recorded earlier, is
		// never overwritten. The false result tells recalculate that nothing changed for this
		// unit.
		if(sourceUnits.contains(targetUnit.ordinal()))
			return false;
		
	
		// Each case checks the other units in its own order, and the first one present wins. The
		// order is not the same for every target: for Cal2 the checks start at Centymetr2 and
		// reach Milimetr2 only fifth.
		switch(targetUnit)
		{
			case Milimetr2:				
				// The factors are exact ratios. In the two-argument form the first number is the
				// numerator and the second the denominator, so 64516/100 turns 1 in² into 645.16
				// mm². Literals such as 1000000000000l carry the long suffix because they exceed
				// the int range.
				try
				{
					// With both Centymetr2 and Metr2 present, 5 cm² gives 5 × 100 = 500 mm² and
					// the Metr2 value is never looked at.
					if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						squareMillimetres = CompositeExpression.multiply(squareCentimetres, new FractionExpression(100));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						squareMillimetres = CompositeExpression.multiply(squareDecimetres, new FractionExpression(10000));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						squareMillimetres = CompositeExpression.multiply(squareMetres, new FractionExpression(1000000));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						squareMillimetres = CompositeExpression.multiply(squareKilometres, new FractionExpression(1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						squareMillimetres = CompositeExpression.multiply(squareInches, new FractionExpression(64516,100));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						squareMillimetres = CompositeExpression.multiply(squareFeet, new FractionExpression(9290304,100));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						squareMillimetres = CompositeExpression.multiply(squareYards, new FractionExpression(83612736,100));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						squareMillimetres = CompositeExpression.multiply(squareMiles, new FractionExpression(2589881100000l));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareMillimetres = CompositeExpression.multiply(ares, new FractionExpression(100000000));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareMillimetres = CompositeExpression.multiply(hectares, new FractionExpression(10000000000l));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareMillimetres = CompositeExpression.multiply(acresUk, new FractionExpression(4046856420l));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareMillimetres = CompositeExpression.multiply(acresUs, new FractionExpression(4046872610l));
				}
				catch(ArithmeticException ae)
				{
					// On an arithmetic failure the field gets a NaN symbol instead of staying
					// null. The method still returns true, so the unit is marked as an output and
					// the NaN can feed later conversions.
					squareMillimetres = new Symbol("NaN");
				}
				// If no unit in the chain is a source, the field keeps whatever it held. For a
				// field that resetSheets or clear has nulled, the method then returns false.
				return squareMillimetres != null;
		
			case Centymetr2:				
				try
				{
					// Milimetr2 is tried first here. For example, 250 mm² × 1/100 = 2.5 cm², and 2
					// m² reaches this case as 2 × 10000 = 20000 cm² only when neither mm² nor dm²
					// is a source.
					if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						squareCentimetres = CompositeExpression.multiply(squareMillimetres, new FractionExpression(1,100));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						squareCentimetres = CompositeExpression.multiply(squareDecimetres, new FractionExpression(100));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						squareCentimetres = CompositeExpression.multiply(squareMetres, new FractionExpression(10000));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						squareCentimetres = CompositeExpression.multiply(squareKilometres, new FractionExpression(10000000000l));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						squareCentimetres = CompositeExpression.multiply(squareInches, new FractionExpression(64516,10000));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						squareCentimetres = CompositeExpression.multiply(squareFeet, new FractionExpression(9290304,10000));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						squareCentimetres = CompositeExpression.multiply(squareYards, new FractionExpression(83612736,10000));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						squareCentimetres = CompositeExpression.multiply(squareMiles, new FractionExpression(25898811000l));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareCentimetres = CompositeExpression.multiply(ares, new FractionExpression(1000000));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareCentimetres = CompositeExpression.multiply(hectares, new FractionExpression(100000000));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareCentimetres = CompositeExpression.multiply(acresUk, new FractionExpression(40468564));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareCentimetres = CompositeExpression.multiply(acresUs, new FractionExpression(40468726));
				}
				catch(ArithmeticException ae)
				{
					squareCentimetres = new Symbol("NaN");
				}
				return squareCentimetres != null;	

			case Decymetr2:
				try
				{
					// Metric sources use powers of ten, such as 3 m² × 100 = 300 dm². The imperial
					// factors keep their exact digits over a larger denominator, for example
					// 64516/1000000 dm² per square inch.
					if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						squareDecimetres = CompositeExpression.multiply(squareMillimetres, new FractionExpression(1,10000));
					else if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						squareDecimetres = CompositeExpression.multiply(squareCentimetres, new FractionExpression(1,100));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						squareDecimetres = CompositeExpression.multiply(squareMetres, new FractionExpression(100));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						squareDecimetres = CompositeExpression.multiply(squareKilometres, new FractionExpression(100000000));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						squareDecimetres = CompositeExpression.multiply(squareInches, new FractionExpression(64516,1000000));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						squareDecimetres = CompositeExpression.multiply(squareFeet, new FractionExpression(9290304,1000000));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						squareDecimetres = CompositeExpression.multiply(squareYards, new FractionExpression(83612736,1000000));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						squareDecimetres = CompositeExpression.multiply(squareMiles, new FractionExpression(258988110));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareDecimetres = CompositeExpression.multiply(ares, new FractionExpression(10000));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareDecimetres = CompositeExpression.multiply(hectares, new FractionExpression(1000000));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareDecimetres = CompositeExpression.multiply(acresUk, new FractionExpression(404685642,1000));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareDecimetres = CompositeExpression.multiply(acresUs, new FractionExpression(404687261,1000));
				}
				catch(ArithmeticException ae)
				{
					squareDecimetres = new Symbol("NaN");
				}
				return squareDecimetres != null;	

			case Metr2:	
				try
				{
					// 3 ares × 100 = 300 m² and 1 ha × 10000 = 10000 m². The Ar and Hektar checks
					// come after every length-based unit, so they are used only when none of those
					// is a source.
					if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						squareMetres = CompositeExpression.multiply(squareMillimetres, new FractionExpression(1,1000000));
					else if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						squareMetres = CompositeExpression.multiply(squareCentimetres, new FractionExpression(1,10000));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						squareMetres = CompositeExpression.multiply(squareDecimetres, new FractionExpression(1,100));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						squareMetres = CompositeExpression.multiply(squareKilometres, new FractionExpression(1000000));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						squareMetres = CompositeExpression.multiply(squareInches, new FractionExpression(64516,100000000));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						squareMetres = CompositeExpression.multiply(squareFeet, new FractionExpression(9290304,100000000));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						squareMetres = CompositeExpression.multiply(squareYards, new FractionExpression(83612736,100000000));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						squareMetres = CompositeExpression.multiply(squareMiles, new FractionExpression(2589881));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareMetres = CompositeExpression.multiply(ares, new FractionExpression(100));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareMetres = CompositeExpression.multiply(hectares, new FractionExpression(10000));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareMetres = CompositeExpression.multiply(acresUk, new FractionExpression(404685642,100000));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareMetres = CompositeExpression.multiply(acresUs, new FractionExpression(404687261,100000));					
				}
				catch(ArithmeticException ae)
				{
					squareMetres = new Symbol("NaN");
				}
				return squareMetres != null;	

			case Kilometr2:		
				try
				{
					// Small factors such as 1 in² = 64516/10^14 km² = 6.4516e-10 km² keep a long
					// denominator, so the ratio stays exact rather than rounding to zero in int.
					if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						squareKilometres = CompositeExpression.multiply(squareMillimetres, new FractionExpression(1,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						squareKilometres = CompositeExpression.multiply(squareCentimetres, new FractionExpression(1,10000000000l));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						squareKilometres = CompositeExpression.multiply(squareDecimetres, new FractionExpression(1,100000000));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						squareKilometres = CompositeExpression.multiply(squareMetres, new FractionExpression(1,1000000));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						squareKilometres = CompositeExpression.multiply(squareInches, new FractionExpression(64516,100000000000000l));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						squareKilometres = CompositeExpression.multiply(squareFeet, new FractionExpression(9290304,100000000000000l));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						squareKilometres = CompositeExpression.multiply(squareYards, new FractionExpression(83612736,100000000000000l));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						squareKilometres = CompositeExpression.multiply(squareMiles, new FractionExpression(2589881, 1000000));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareKilometres = CompositeExpression.multiply(ares, new FractionExpression(1,10000));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareKilometres = CompositeExpression.multiply(hectares, new FractionExpression(1,100));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareKilometres = CompositeExpression.multiply(acresUk, new FractionExpression(4047,1000000));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareKilometres = CompositeExpression.multiply(acresUs, new FractionExpression(4047,1000000));					
				}
				catch(ArithmeticException ae)
				{
					squareKilometres = new Symbol("NaN");
				}
				return squareKilometres != null;
								
			case Cal2:
				try
				{
					// Whole-number imperial ratios appear here: 2 ft² × 144 = 288 in², and 1 yd² ×
					// 1296 = 1296 in², since 1296 is 36 squared. A Milimetr2 source is used only
					// when no larger metric unit is present.
					if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						squareInches = CompositeExpression.multiply(squareCentimetres, new FractionExpression(15500031l,100000000));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						squareInches = CompositeExpression.multiply(squareDecimetres, new FractionExpression(15500031,1000000));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						squareInches = CompositeExpression.multiply(squareMetres, new FractionExpression(15500031l,10000));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						squareInches = CompositeExpression.multiply(squareKilometres, new FractionExpression(1550003100l));
					else if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						squareInches = CompositeExpression.multiply(squareMillimetres, new FractionExpression(155l,100000));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						squareInches = CompositeExpression.multiply(squareFeet, new FractionExpression(144));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						squareInches = CompositeExpression.multiply(squareYards, new FractionExpression(1296));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						squareInches = CompositeExpression.multiply(squareMiles, new FractionExpression(4014489600l));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareInches = CompositeExpression.multiply(ares, new FractionExpression(15500031l,100));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareInches = CompositeExpression.multiply(hectares, new FractionExpression(15500031l));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareInches = CompositeExpression.multiply(acresUk, new FractionExpression(6272640l));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareInches = CompositeExpression.multiply(acresUs, new FractionExpression(6272665091l,1000));
				}
				catch(ArithmeticException ae)
				{
					squareInches = new Symbol("NaN");
				}
				return squareInches != null;

			case Stopa2:
				try
				{
					// 3 yd² × 9 = 27 ft² and 1 UK acre × 43560 = 43560 ft². A Milimetr2 source
					// comes after Kilometr2 in this chain.
					if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						squareFeet = CompositeExpression.multiply(squareCentimetres, new FractionExpression(1076,1000000));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						squareFeet = CompositeExpression.multiply(squareDecimetres, new FractionExpression(107639,1000000));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						squareFeet = CompositeExpression.multiply(squareMetres, new FractionExpression(1076391,100000));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						squareFeet = CompositeExpression.multiply(squareKilometres, new FractionExpression(10763910417l,1000));
					else if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						squareFeet = CompositeExpression.multiply(squareMillimetres, new FractionExpression(11,1000000));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						squareFeet = CompositeExpression.multiply(squareInches, new FractionExpression(6944,1000000));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						squareFeet = CompositeExpression.multiply(squareYards, new FractionExpression(9));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						squareFeet = CompositeExpression.multiply(squareMiles, new FractionExpression(2787724819l,100));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareFeet = CompositeExpression.multiply(ares, new FractionExpression(1076391042,1000000));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareFeet = CompositeExpression.multiply(hectares, new FractionExpression(107639104,1000));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareFeet = CompositeExpression.multiply(acresUk, new FractionExpression(43560));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareFeet = CompositeExpression.multiply(acresUs, new FractionExpression(43560174242l,1000000));
				}
				catch(ArithmeticException ae)
				{
					squareFeet = new Symbol("NaN");
				}
				return squareFeet != null;

			case Jard2:
				try
				{
					// 1 UK acre × 4840 = 4840 yd², and 2 ha × 11960 = 23920 yd². Metric sources
					// are checked before Stopa2 and Cal2.
					if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						squareYards = CompositeExpression.multiply(squareCentimetres, new FractionExpression(1196,10000000));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						squareYards = CompositeExpression.multiply(squareDecimetres, new FractionExpression(1196,100000));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						squareYards = CompositeExpression.multiply(squareMetres, new FractionExpression(1196,1000));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						squareYards = CompositeExpression.multiply(squareKilometres, new FractionExpression(1196000));
					else if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						squareYards = CompositeExpression.multiply(squareMillimetres, new FractionExpression(1196,1000000000));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						squareYards = CompositeExpression.multiply(squareInches, new FractionExpression(7716,10000000));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						squareYards = CompositeExpression.multiply(squareFeet, new FractionExpression(1111,10000));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						squareYards = CompositeExpression.multiply(squareMiles, new FractionExpression(3097472));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareYards = CompositeExpression.multiply(ares, new FractionExpression(1196,10));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareYards = CompositeExpression.multiply(hectares, new FractionExpression(11960));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareYards = CompositeExpression.multiply(acresUk, new FractionExpression(4840));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareYards = CompositeExpression.multiply(acresUs, new FractionExpression(48400194,10000));
				}
				catch(ArithmeticException ae)
				{
					squareYards = new Symbol("NaN");
				}
				return squareYards != null;	
				
			case Mila2:
				try
				{
					// Kilometr2 is checked before Milimetr2. For example, 10 km² × 3861/10000 =
					// 3.861 mi². Jard2 is checked before Stopa2 in this chain.
					if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						squareMiles = CompositeExpression.multiply(squareCentimetres, new FractionExpression(386,10000000000000l));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						squareMiles = CompositeExpression.multiply(squareDecimetres, new FractionExpression(38612,10000000000000l));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						squareMiles = CompositeExpression.multiply(squareMetres, new FractionExpression(3861181,10000000000000l));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						squareMiles = CompositeExpression.multiply(squareKilometres, new FractionExpression(3861,10000));
					else if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						squareMiles = CompositeExpression.multiply(squareMillimetres, new FractionExpression(4,10000000000000l));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						squareMiles = CompositeExpression.multiply(squareInches, new FractionExpression(2491,10000000000000l));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						squareMiles = CompositeExpression.multiply(squareYards, new FractionExpression(3228,10000000000l));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						squareMiles = CompositeExpression.multiply(squareFeet, new FractionExpression(35872,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						squareMiles = CompositeExpression.multiply(ares, new FractionExpression(386118,10000000000l));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						squareMiles = CompositeExpression.multiply(hectares, new FractionExpression(38612,10000000l));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						squareMiles = CompositeExpression.multiply(acresUk, new FractionExpression(15626,10000000));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						squareMiles = CompositeExpression.multiply(acresUs, new FractionExpression(15626,10000000));
				}
				catch(ArithmeticException ae)
				{
					squareMiles = new Symbol("NaN");
				}
				return squareMiles != null;	
				
			case Ar:
				try
				{
					// Metr2 is checked only after Mila2. So 250 m² becomes 250 × 1/100 = 2.5 ares
					// only when no mm², cm², dm², km², in², ft², yd² or mi² value is a source.
					if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						ares = CompositeExpression.multiply(squareMillimetres, new FractionExpression(1,100000000));
					else if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						ares = CompositeExpression.multiply(squareCentimetres, new FractionExpression(1,1000000));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						ares = CompositeExpression.multiply(squareDecimetres, new FractionExpression(1,10000));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						ares = CompositeExpression.multiply(squareKilometres, new FractionExpression(10000));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						ares = CompositeExpression.multiply(squareInches, new FractionExpression(64516,10000000000l));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						ares = CompositeExpression.multiply(squareFeet, new FractionExpression(9290304,10000000000l));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						ares = CompositeExpression.multiply(squareYards, new FractionExpression(83612736,10000000000l));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						ares = CompositeExpression.multiply(squareMiles, new FractionExpression(25898811034l,1000000));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						ares = CompositeExpression.multiply(squareMetres, new FractionExpression(1,100));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						ares = CompositeExpression.multiply(hectares, new FractionExpression(100));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						ares = CompositeExpression.multiply(acresUk, new FractionExpression(404685642,10000000));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						ares = CompositeExpression.multiply(acresUs, new FractionExpression(404687261,10000000));
				}
				catch(ArithmeticException ae)
				{
					ares = new Symbol("NaN");
				}
				return ares != null;				
			
			case Hektar:
				try
				{
					// 5 ares × 1/100 = 0.05 ha. The Ar check follows the Metr2 check, so a
					// square-metre source wins whenever both are present.
					if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						hectares = CompositeExpression.multiply(squareMillimetres, new FractionExpression(1,10000000000l));
					else if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						hectares = CompositeExpression.multiply(squareCentimetres, new FractionExpression(1,100000000));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						hectares = CompositeExpression.multiply(squareDecimetres, new FractionExpression(1,1000000));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						hectares = CompositeExpression.multiply(squareKilometres, new FractionExpression(100));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						hectares = CompositeExpression.multiply(squareInches, new FractionExpression(64516l,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						hectares = CompositeExpression.multiply(squareFeet, new FractionExpression(9290304l,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						hectares = CompositeExpression.multiply(squareYards, new FractionExpression(83612736,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						hectares = CompositeExpression.multiply(squareMiles, new FractionExpression(25898811034l,100000000));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						hectares = CompositeExpression.multiply(squareMetres, new FractionExpression(1,10000));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						hectares = CompositeExpression.multiply(ares, new FractionExpression(1,100));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						hectares = CompositeExpression.multiply(acresUk, new FractionExpression(404685642,1000000000));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						hectares = CompositeExpression.multiply(acresUs, new FractionExpression(404687261,1000000000));					
				}
				catch(ArithmeticException ae)
				{
					hectares = new Symbol("NaN");
				}
				return hectares != null;	
	
			case AkrUK:
				try
				{
					// Jard2 is checked before Cal2 and Stopa2 here, and Mila2 after Ar. For
					// example, 2 ha × 2471054/1000000 ≈ 4.942 UK acres. AkrUS is checked last.
					if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						acresUk = CompositeExpression.multiply(squareMillimetres, new FractionExpression(247105,1000000000000000l));
					else if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						acresUk = CompositeExpression.multiply(squareCentimetres, new FractionExpression(24710538,1000000000000000l));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						acresUk = CompositeExpression.multiply(squareDecimetres, new FractionExpression(2471054,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						acresUk = CompositeExpression.multiply(squareMetres, new FractionExpression(247105381,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						acresUk = CompositeExpression.multiply(squareKilometres, new FractionExpression(247105381,1000000));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						acresUk = CompositeExpression.multiply(squareYards, new FractionExpression(206612,1000000000));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						acresUk = CompositeExpression.multiply(squareInches, new FractionExpression(159422508,1000000000000000l));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						acresUk = CompositeExpression.multiply(squareFeet, new FractionExpression(22956841,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						acresUk = CompositeExpression.multiply(ares, new FractionExpression(24710538,1000000000));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						acresUk = CompositeExpression.multiply(squareMiles, new FractionExpression(639973558,1000000));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						acresUk = CompositeExpression.multiply(hectares, new FractionExpression(2471054,1000000));
					else if(sourceUnits.contains(AreaUnit.AkrUS.ordinal()))
						acresUk = CompositeExpression.multiply(acresUs, new FractionExpression(1000004,1000000));
				}
				catch(ArithmeticException ae)
				{
					acresUk = new Symbol("NaN");
				}
				return acresUk != null;		
				
			case AkrUS:
				try
				{
					// Uses the same order as the AkrUK chain. The UK acre value is checked last
					// and scaled by 999996/1000000, so 1 UK acre gives 0.999996 US acres.
					if(sourceUnits.contains(AreaUnit.Milimetr2.ordinal()))
						acresUs = CompositeExpression.multiply(squareMillimetres, new FractionExpression(247104,1000000000000000l));
					else if(sourceUnits.contains(AreaUnit.Centymetr2.ordinal()))
						acresUs = CompositeExpression.multiply(squareCentimetres, new FractionExpression(24710439,1000000000000000l));
					else if(sourceUnits.contains(AreaUnit.Decymetr2.ordinal()))
						acresUs = CompositeExpression.multiply(squareDecimetres, new FractionExpression(2471044,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Metr2.ordinal()))
						acresUs = CompositeExpression.multiply(squareMetres, new FractionExpression(247104393,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Kilometr2.ordinal()))
						acresUs = CompositeExpression.multiply(squareKilometres, new FractionExpression(247104393,1000000));
					else if(sourceUnits.contains(AreaUnit.Jard2.ordinal()))
						acresUs = CompositeExpression.multiply(squareYards, new FractionExpression(2066107,10000000000l));
					else if(sourceUnits.contains(AreaUnit.Cal2.ordinal()))
						acresUs = CompositeExpression.multiply(squareInches, new FractionExpression(159421870,1000000000000000l));
					else if(sourceUnits.contains(AreaUnit.Stopa2.ordinal()))
						acresUs = CompositeExpression.multiply(squareFeet, new FractionExpression(22956749,1000000000000l));
					else if(sourceUnits.contains(AreaUnit.Ar.ordinal()))
						acresUs = CompositeExpression.multiply(ares, new FractionExpression(24710439,1000000000));
					else if(sourceUnits.contains(AreaUnit.Mila2.ordinal()))
						acresUs = CompositeExpression.multiply(squareMiles, new FractionExpression(639970998,1000000));
					else if(sourceUnits.contains(AreaUnit.Hektar.ordinal()))
						acresUs = CompositeExpression.multiply(hectares, new FractionExpression(2471043,1000000));
					else if(sourceUnits.contains(AreaUnit.AkrUK.ordinal()))
						acresUs = CompositeExpression.multiply(acresUk, new FractionExpression(999996,1000000));
				}
				catch(ArithmeticException ae)
				{
					acresUs = new Symbol("NaN");
				}
				return acresUs != null;	
				
		}
		// Reached only for an AreaUnit value that has no case in the switch, because every listed
		// case returns on its own.
		return false;
	}

	/**
	 * Raises the decimal precision in MathUtils to 10 for the length of the base call. The forms
	 * argument is not passed on: the base call always receives true.
	 */
	public ArrayList valuesOf(int sourceGrid, boolean forms)
	{
		// The setting is static on MathUtils, so the prior value is kept here and put back in
		// finally, whether the base call returns or throws.
		int save = MathUtils.getDecimals();		

		try
		{			
			MathUtils.setDecimals(10);
			return super.valuesOf(sourceGrid, true);
		}
		catch(Exception e1)
		{
			throw e1;
		}
		finally
		{	
			MathUtils.setDecimals(save);
		}
	}
	
	
	/**
	 * Keeps the previous node so that updateValue receives both the new and the old value for the
	 * Ar row. Every setter in this class follows the same pattern.
	 */
	public void setAres(MathNode ares)
	{
		MathNode old = this.ares;
		this.ares = ares;
		updateValue(AreaUnit.Ar.ordinal(), this.ares, old);
	}
	
	/**
	 * The field is assigned before updateValue runs, so anything reached from updateValue that
	 * reads this field sees the new value.
	 */
	public void setSquareInches(MathNode squareInches)
	{
		MathNode old = this.squareInches;
		this.squareInches = squareInches;
		updateValue(AreaUnit.Cal2.ordinal(), this.squareInches, old);
	}
	
	/**
	 * Dispatches a new value to the setter for the row at targetUnitIndex. The index must be a
	 * valid AreaUnit ordinal, or values() indexing throws ArrayIndexOutOfBoundsException. A value
	 * that evaluateCell refuses is not set, and its diagnostics are returned; otherwise null.
	 */
	public Diagnostics evaluate(int targetUnitIndex, MathNode newValue)
	{
		AreaUnit targetUnit = AreaUnit.values()[targetUnitIndex];
		// checkCell runs only when isValidLink accepts newValue. Any other value goes straight to
		// its setter without a check.
		if(isValidLink(newValue))
		{
			Diagnostics diagnostics = checkCell(targetUnitIndex, newValue);
			// Only errors stop the update. Diagnostics without errors are dropped here, and the
			// value is still set.
			if(diagnostics.hasErrors())
				return diagnostics;
		}
		
		// Going through the setter rather than setCell means updateValue runs with the old and new
		// node for this row.
		switch(targetUnit)
		{
			case Milimetr2:
				setSquareMillimetres(newValue);
				break;
				
			case Centymetr2:
				setSquareCentimetres(newValue);
				break;

			case Decymetr2:
				setSquareDecimetres(newValue);
				break;
								
			case Metr2:
				setSquareMetres(newValue);
				break;
				
			case Kilometr2:
				setSquareKilometres(newValue);
				break;
				
			case Cal2:
				setSquareInches(newValue);
				break;

			case Stopa2:
				setSquareFeet(newValue);
				break;

			case Jard2:
				setSquareYards(newValue);
				break;

			case Mila2:
				setSquareMiles(newValue);
				break;

			case Ar:
				setAres(newValue);
				break;

			case Hektar:
				setHectares(newValue);
				break;

			case AkrUK:
				setAcresUk(newValue);
				break;

			case AkrUS:
				setAcresUs(newValue);
				break;
		}
		
		return null;
	}
	
	/**
	 * The same store-then-notify pattern applied to the Centymetr2 row.
	 */
	public void setSquareCentimetres(MathNode squareCentimetres)
	{
		MathNode old = this.squareCentimetres;
		this.squareCentimetres = squareCentimetres;		
		updateValue(AreaUnit.Centymetr2.ordinal(), this.squareCentimetres, old);
	}
	
	/**
	 * Writes the field for row cell directly and skips updateValue, unlike the setX methods. cell
	 * must be a valid AreaUnit ordinal, or values() indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setCell(int cell, MathNode value)
	{
		AreaUnit targetUnit = AreaUnit.values()[cell];
		
		switch(targetUnit)
		{
			case Milimetr2:
				squareMillimetres = value;
				break;
				
			case Centymetr2:
				squareCentimetres = value;
				break;

			case Decymetr2:
				squareDecimetres = value;
				break;
								
			case Metr2:
				squareMetres = value;
				break;
				
			case Kilometr2:
				squareKilometres = value;
				break;
				
			case Cal2:
				squareInches = value;
				break;

			case Stopa2:
				squareFeet = value;
				break;

			case Jard2:
				squareYards = value;
				break;

			case Mila2:
				squareMiles = value;
				break;

			case Ar:
				ares = value;
				break;

			case Hektar:
				hectares = value;
				break;

			case AkrUK:
				acresUk = value;
				break;

			case AkrUS:
				acresUs = value;
				break;
		}	
	}

	/**
	 * The store-then-notify pattern for the Decymetr2 row.
	 */
	public void setSquareDecimetres(MathNode squareDecimetres)
	{
		MathNode old = this.squareDecimetres;
		this.squareDecimetres = squareDecimetres;
		updateValue(AreaUnit.Decymetr2.ordinal(), this.squareDecimetres, old);
	}
	
	/**
	 * The store-then-notify pattern for the Hektar row.
	 */
	public void setHectares(MathNode hectares)
	{
		MathNode old = this.hectares;
		this.hectares = hectares;
		updateValue(AreaUnit.Hektar.ordinal(), this.hectares, old);
	}
	
	public void setSquareYards(MathNode squareYards)
	{
		MathNode old = this.squareYards;
		this.squareYards = squareYards;
		updateValue(AreaUnit.Jard2.ordinal(), this.squareYards, old);
	}
	
	public void setSquareKilometres(MathNode squareKilometres)
	{
		MathNode old = this.squareKilometres;
		this.squareKilometres = squareKilometres;
		updateValue(AreaUnit.Kilometr2.ordinal(), this.squareKilometres, old);
	}
	
	public void setSquareMetres(MathNode squareMetres)
	{
		MathNode old = this.squareMetres;
		this.squareMetres = squareMetres;		
		updateValue(AreaUnit.Metr2.ordinal(), this.squareMetres, old);
	}
	
	public void setSquareMiles(MathNode squareMiles)
	{
		MathNode old = this.squareMiles;
		this.squareMiles = squareMiles;
		updateValue(AreaUnit.Mila2.ordinal(), this.squareMiles, old);
	}
	
	public void setSquareMillimetres(MathNode squareMillimetres)
	{
		MathNode old = this.squareMillimetres;
		this.squareMillimetres = squareMillimetres;
		updateValue(AreaUnit.Milimetr2.ordinal(), this.squareMillimetres, old);
	}
	
	public void setSquareFeet(MathNode squareFeet)
	{
		MathNode old = this.squareFeet;
		this.squareFeet = squareFeet;
		updateValue(AreaUnit.Stopa2.ordinal(), this.squareFeet, old);
	}
	
	/**
	 * Fills every empty unit from the units that hold values, working toward a fixed point. As an
	 * example, with only Metr2 as input, the first pass derives the other twelve units from it,
	 * such as 1 m² → 10000 cm². The second pass finds each unit already a source once markOutput
	 * has recorded it, so changed stays false and the loop ends.
	 */
	protected void recalculate()
	{
		// resetSheets runs before the source list is built, so values derived in an earlier run
		// are dropped first.
		resetSheets();
		
		// Both lists are cloned so that appending to sourceIds never changes inputIds or
		// outputIds. ArrayList.clone gives a new list object.
		ArrayList sourceIds = (ArrayList)inputIds.clone();
		sourceIds.addAll((ArrayList)outputIds.clone());
		boolean changed;
		// The loop repeats while any unit was filled in the pass. It ends when a pass fills
		// nothing, which includes the first pass when no unit has a value.
		do
		{
			changed = false;
			// Within a pass the units are tried in AreaUnit order. Because sourceIds grows only at
			// the end of the pass, a unit derived now is not offered as a source to the later
			// units of the same pass.
			AreaUnit unit = AreaUnit.Milimetr2;
			if(convertInto(unit, sourceIds))
			{
				// markOutput runs only after a successful conversion, so a target whose whole
				// chain had no source is not recorded.
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Centymetr2;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Decymetr2;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Metr2;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Kilometr2;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Cal2;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Stopa2;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Jard2;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Mila2;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Ar;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.Hektar;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.AkrUK;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			unit = AreaUnit.AkrUS;
			if(convertInto(unit, sourceIds))
			{
				changed = true;
				markOutput(unit.ordinal());
			}
			
			// Appends outputIds as markOutput has updated them, so units derived in this pass
			// count as sources on the next pass and convertInto skips them. Repeated appends leave
			// duplicates, which contains ignores.
			sourceIds.addAll((ArrayList)outputIds.clone());
		}
		while(changed);
	
	}
	

	/**
	 * Drops every unit value, user input included, before the base clear runs.
	 */
	public void clear()
	{
		squareMillimetres = null;
		squareCentimetres = null;
		squareDecimetres = null;
		squareMetres = null;
		squareKilometres = null;
		squareInches = null;
		squareFeet = null;
		squareYards = null;
		squareMiles = null;
		ares = null;
		hectares = null;
		acresUk = null;
		acresUs = null;
		super.clear();
	}
	
	/**
	 * Builds the diagnostics for one row from the row's tokens in cellTable, then checks the
	 * numeric value of node. node must not be null, and row must be a valid AreaUnit ordinal.
	 */
	protected Diagnostics evaluateCell(int row, MathNode node)
	{
		AreaUnit unit = AreaUnit.values()[row];
		
		Diagnostics ds = new Diagnostics(row, cellTable.getTokens(row));

		// getValue is read once to build the Range that every later check uses.
		Range r = new Range(node.getValue());
		
		// An overflowing value yields a single Error diagnostic and returns at once, so range
		// validation is skipped.
		if(MathUtils.isOverflow(r.getValue()))
		{
			ds.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna warto\u015b\u0107")));
			return ds;
		}
		
		// Zero and negative values get an explicit lower bound of 0 before validation. For
		// example, -4 gives a range whose lower bound 0 is marked as set. Positive values keep the
		// bounds that Range built.
		if(r.getValue() <= 0)
		{
			r.setLowerBound(0);
			r.setLowerSet(true);
		}		

		
		// validateRange receives ds and the two bounds with their set flags, and ds is returned
		// whether or not anything was added.
		validateRange(ds, r.getLowerBound(), r.isLowerSet(), r.getUpperBound(), r.isUpperSet());
		
		return ds;
	}
	
	public MathNode getAcresUk()
	{
		return acresUk;
	}
	
	public MathNode getAcresUs()
	{
		return acresUs;
	}
	
	public MathNode getAres()
	{
		return ares;
	}
	
	public MathNode getSquareInches()
	{
		return squareInches;
	}
	
	public MathNode getSquareCentimetres()
	{
		return squareCentimetres;
	}
	
	public MathNode getSquareDecimetres()
	{
		return squareDecimetres;
	}
	
	public MathNode getHectares()
	{
		return hectares;
	}
	
	public MathNode getSquareYards()
	{
		return squareYards;
	}
	
	public MathNode getSquareKilometres()
	{
		return squareKilometres;
	}
	
	public MathNode getSquareMetres()
	{
		return squareMetres;
	}

	/**
	 * Nulls only the fields of units listed in outputIds, so user input survives and recalculate
	 * can derive the outputs again from it.
	 */
	public void resetSheets()
	{
		Iterator<Integer> it = outputIds.iterator();
		
		while(it.hasNext())
		{
			int outputId = it.next();
			// Each output id must be a valid AreaUnit ordinal, or values() indexing throws.
			AreaUnit unit = AreaUnit.values()[outputId];
			
			switch(unit)
			{
				case Milimetr2:
					squareMillimetres = null;
					break;
					
				case Centymetr2:
					squareCentimetres = null;
					break;

				case Decymetr2:
					squareDecimetres = null;
					break;
									
				case Metr2:
					squareMetres = null;
					break;
					
				case Kilometr2:
					squareKilometres = null;
					break;
					
				case Cal2:
					squareInches = null;
					break;

				case Stopa2:
					squareFeet = null;
					break;

				case Jard2:
					squareYards = null;
					break;

				case Mila2:
					squareMiles = null;
					break;

				case Ar:
					ares = null;
					break;

				case Hektar:
					hectares = null;
					break;

				case AkrUK:
					acresUk = null;
					break;

				case AkrUS:
					acresUs = null;
					break;
			}			
		}
		// Called after the loop, so outputIds is read as it stood before the base reset.
		super.resetSheets();
	}
	
	public MathNode getSquareMiles()
	{
		return squareMiles;
	}
	
	/**
	 * The title string passes through Messages.translate.
	 */
	public String getTitle()
	{
		return Messages.translate("Pole powierzchni");
	}

	public MathNode getSquareMillimetres()
	{
		return squareMillimetres;
	}
	
	public MathNode getSquareFeet()
	{
		return squareFeet;
	}

	
	/**
	 * The read-side counterpart of setCell: it maps a row ordinal to that unit's getter. An
	 * ordinal outside AreaUnit.values() throws ArrayIndexOutOfBoundsException.
	 */
	public MathNode getCellValue(int row)
	{
		AreaUnit unit = AreaUnit.values()[row];
		
		switch(unit)
		{
			case Milimetr2:
				return getSquareMillimetres();
				
			case Centymetr2:
				return getSquareCentimetres();

			case Decymetr2:
				return getSquareDecimetres();
								
			case Metr2:
				return getSquareMetres();
				
			case Kilometr2:
				return getSquareKilometres();
				
			case Cal2:
				return getSquareInches();

			case Stopa2:
				return getSquareFeet();

			case Jard2:
				return getSquareYards();
				
			case Mila2:
				return getSquareMiles();

			case Ar:
				return getAres();
				
			case Hektar:
				return getHectares();
				
			case AkrUK:
				return getAcresUk();
				
			case AkrUS:
				return getAcresUs();
				
		}			
		// Reached only for an AreaUnit value that has no case above.
		return null;
	}
	
	
	/**
	 * The store-then-notify pattern for the AkrUK row.
	 */
	public void setAcresUk(MathNode acresUk)
	{
		MathNode old = this.acresUk;
		this.acresUk = acresUk;
		
		updateValue(AreaUnit.AkrUK.ordinal(), this.acresUk, old);
	}
	
	/**
	 * The store-then-notify pattern for the AkrUS row.
	 */
	public void setAcresUs(MathNode acresUs)
	{
		MathNode old = this.acresUs;
		this.acresUs = acresUs;
		
		updateValue(AreaUnit.AkrUS.ordinal(), this.acresUs, old);
	}
	
	/**
	 * Creates a new quantity table.
	 * 
	 * @param cellTable
	 *            source grid of the quantity table
	 */
	public AreaQuantity(ArgumentTable cellTable)
	{
		// Supplies AreaModel.areaNames() as the names map for the two-argument constructor.
		this(cellTable, AreaModel.areaNames());
	}
	
	/**
	 * Creates a new quantity table.
	 * 
	 * @param cellTable
	 *            source grid of the quantity table
	 */
	public AreaQuantity(ArgumentTable cellTable, LinkedHashMap names)
	{
		// cellTable and names are set on this object first. AreaModel is then built from the same
		// two arguments passed in, not from the fields.
		this.cellTable = cellTable;
		this.names = names;
		settings = new AreaModel(cellTable, names);
	}
}
