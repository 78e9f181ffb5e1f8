/*
 * Converts a mass given in any of thirteen units into the others, holding each unit's value as a
 * MathNode expression and scaling it by rational FractionExpression factors. A value enters
 * through evaluate, which may check it first and then stores it through a setter that reports the
 * change with updateValue. recalculate clears the derived units, collects the ordinals of the
 * known units from inputIds and outputIds, and then, pass after pass, tries to derive each unit
 * not yet known from the first known unit in a fixed preference list. Units are addressed
 * everywhere by WeightUnit ordinal, so the fields, every switch and the ordinal lists must stay in
 * step. evaluateCell rejects overflowing values and sets a lower bound of zero on values that are
 * zero or below, and valuesOf works at ten decimals.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import i18n.Messages;

/**
 * Uses from AbstractUnitModel the fields cellTable, names, inputIds and outputIds and the helpers
 * markOutput, updateValue, checkCell, isValidLink and validateRange; this subclass supplies the
 * storage for each unit, the conversion table and the value checks.
 */
public class WeightConverter extends AbstractUnitModel {

	/**
	 * Built in the three-argument constructor from the same ArgumentTable and name map that go
	 * into the inherited cellTable and names fields.
	 */
	private WeightUnits settings;
	
	/**
	 * One node per unit; null means that unit has no value. The WeightUnit ordinal of each field
	 * is what inputIds, outputIds and every switch use to reach it, and recalculate counts a unit
	 * as derived only when its field is non-null afterwards.
	 */
	MathNode milligram;
	MathNode gram;
	MathNode dekagram;
	MathNode kilogram;
	MathNode tona;
	MathNode uncja;
	MathNode funt;
	MathNode kamien;
	MathNode tonaKrotka;
	MathNode tonaDluga;
	MathNode grain;
	MathNode karat;
	MathNode kwintal;
	
	/**
	 * Uses the default table from WeightUnits.unitConfig() and, through the next constructor, the
	 * default unit names.
	 */
	public WeightConverter() {
		this(WeightUnits.unitConfig());
	}
	
	/**
	 * Takes the caller's table but the default names from WeightUnits.unitNames().
	 */
	public WeightConverter(ArgumentTable settings) {
		this(settings, WeightUnits.unitNames());
	}
	
	/**
	 * The raw LinkedHashMap goes into names and into WeightUnits as it is given; the ArgumentTable
	 * becomes cellTable, which evaluateCell later reads for a cell's tokens.
	 */
	public WeightConverter(ArgumentTable settings, LinkedHashMap references) {
		this.cellTable = settings;
		this.names = references;
		this.settings = new WeightUnits(settings, references);
	}
	
	/**
	 * Nulls every unit node, entered ones included, before the base class clears its own state;
	 * resetSheets, by contrast, nulls only the outputs.
	 */
	@Override
	public void clear() {
		milligram = null;
		gram = null;
		dekagram = null;
		kilogram = null;
		tona = null;
		uncja = null;
		funt = null;
		kamien = null;
		tonaKrotka = null;
		tonaDluga = null;
		grain = null;
		karat = null;
		kwintal = null;
		
		super.clear();
	}
	
	/**
	 * Nulls only the nodes of units whose ordinals are in outputIds, so entered values survive
	 * while derived ones are dropped before a new derivation.
	 */
	@Override
	public void resetSheets() {
		
		// outputIds is a raw list cast to ArrayList<Integer>; each element has to be an Integer
		// ordinal or the loop fails with ClassCastException.
		for (Integer index : (ArrayList<Integer>) outputIds) {
			// An id outside the enum's range throws ArrayIndexOutOfBoundsException here.
			WeightUnit item = WeightUnit.values()[index];
			
			switch (item) {
				case Miligram: milligram = null; break;
				case Gram: gram = null; break;
				case Dekagram: dekagram = null; break;
				case Kilogram: kilogram = null; break;
				case Tona: tona = null; break;
				case Uncja: uncja = null; break;
				case Funt: funt = null; break;
				case Kamien: kamien = null; break;
				case TonaKrotka: tonaKrotka = null; break;
				case TonaDluga: tonaDluga = null; break;
				case Grain: grain = null; break;
				case Karat: karat = null; break;
				case Kwintal: kwintal = null; break;
			}
		}
		
		// The loop above reads outputIds before the base reset runs, so it sees the ids that were
		// listed when the method was entered.
		super.resetSheets();
	}

	@Override
	protected void recalculate() {
		// Set when any unit is derived during a pass; a pass that derives no new unit ends the
		// loop.
		boolean proceed = false;
		
		// resetSheets runs before references is built from inputIds and outputIds.
		resetSheets();
		
		// clone gives a separate list, so the additions below and in the loop never change
		// inputIds or outputIds. The list holds the ordinal of each unit whose node is already
		// known.
		ArrayList<Integer> references = (ArrayList<Integer>) inputIds.clone();
		references.addAll((ArrayList<Integer>) outputIds.clone());
		
		// Each pass tries the thirteen units in the order written below. A unit derived in a pass
		// is not in references during that same pass, so it can serve as a source only from the
		// next pass on.
		do {
			proceed = false;
			
			// Every unit follows the same pattern: recalculate returns true only when the unit was
			// not known and its node is non-null afterwards, and only then is markOutput called
			// with its ordinal.
			WeightUnit key = WeightUnit.Miligram;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.Gram;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.Dekagram;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.Kilogram;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.Tona;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}

			key = WeightUnit.Uncja;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.Funt;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}

			key = WeightUnit.Kamien;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.TonaKrotka;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.TonaDluga;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.Grain;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.Karat;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}
			
			key = WeightUnit.Kwintal;
			
			if (recalculate(key, references)) {
				markOutput(key.ordinal());
				
				proceed = true;
			}

			// Merges the current outputIds into references, so any ordinal listed there counts as
			// a known source on the next pass; a derived unit is retried until its ordinal appears
			// there. The same ordinal can be added many times, which only lengthens the list,
			// since lookups use contains.
			references.addAll((ArrayList<Integer>) outputIds.clone());
		} while (proceed);
	}
	
	/**
	 * Tries to fill one unit from a known one. Returns false at once when the unit is already
	 * known. Otherwise the first listed source found in references wins, and its node is scaled by
	 * a factor meaning target units per source unit; the result says whether the field is now
	 * non-null. With no source found, the field keeps its value. Example: with Kilogram and Funt
	 * known, milligram becomes kilogram times 1000000 and Funt is never read.
	 */
	private boolean recalculate(WeightUnit key, ArrayList<Integer> references) {
		
		if (references.contains(key.ordinal()))
			return false;
		
		switch (key) {
		// Imperial factors are written as fractions of a milligram: a pound is 45359237/100 =
		// 453592.37 mg, so 2 lb become 907184.74 mg, and a stone is 635029318/100 = 6350293.18 mg.
		case Miligram:
			try {
				if (references.contains(WeightUnit.Gram.ordinal())) {
					milligram = CompositeExpression.scale(gram, new FractionExpression(1000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					milligram = CompositeExpression.scale(dekagram, new FractionExpression(10000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					milligram = CompositeExpression.scale(kilogram, new FractionExpression(1000000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					milligram = CompositeExpression.scale(tona, new FractionExpression(1000000000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					milligram = CompositeExpression.scale(uncja, new FractionExpression(28349523, 1000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					milligram = CompositeExpression.scale(funt, new FractionExpression(45359237, 100));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					milligram = CompositeExpression.scale(kamien, new FractionExpression(635029318, 100));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					milligram = CompositeExpression.scale(tonaKrotka, new FractionExpression(907184740));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					// 10160469088 is beyond the int range, so it needs the long literal; divided
					// by 10 it gives 1016046908.8 mg per long ton.
					milligram = CompositeExpression.scale(tonaDluga, new FractionExpression(10160469088L, 10));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					// 6479891/100000 = 64.79891 mg per grain, so 100 grains give 6479.891 mg.
					milligram = CompositeExpression.scale(grain, new FractionExpression(6479891, 100000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					milligram = CompositeExpression.scale(karat, new FractionExpression(200));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					milligram = CompositeExpression.scale(kwintal, new FractionExpression(100000000));
				}
			} catch (ArithmeticException e) {
				// An ArithmeticException during scaling stores a NaN symbol instead. Because that
				// is non-null, the unit still counts as derived and is marked, and later units may
				// be taken from it.
				milligram = new Symbol("NaN");
			}
			return milligram != null;
		// The metric sources differ only by powers of ten: 3 dag × 10 = 30 g, 2 kg × 1000 = 2000
		// g, 500 mg × 1/1000 = 0.5 g. The imperial factors equal the milligram ones divided by
		// 1000, for example 45359237/100000 = 453.59237 g per pound.
		case Gram:
			try {
				if (references.contains(WeightUnit.Miligram.ordinal())) {
					gram = CompositeExpression.scale(milligram, new FractionExpression(1, 1000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					gram = CompositeExpression.scale(dekagram, new FractionExpression(10));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					gram = CompositeExpression.scale(kilogram, new FractionExpression(1000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					gram = CompositeExpression.scale(tona, new FractionExpression(1000000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					gram = CompositeExpression.scale(uncja, new FractionExpression(28349523, 1000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					gram = CompositeExpression.scale(funt, new FractionExpression(45359237, 100000));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					gram = CompositeExpression.scale(kamien, new FractionExpression(635029318, 100000));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					gram = CompositeExpression.scale(tonaKrotka, new FractionExpression(907184740, 1000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					gram = CompositeExpression.scale(tonaDluga, new FractionExpression(10160469088L, 10000));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					gram = CompositeExpression.scale(grain, new FractionExpression(6479891, 100000000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					gram = CompositeExpression.scale(karat, new FractionExpression(200, 1000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					gram = CompositeExpression.scale(kwintal, new FractionExpression(100000));
				}
			} catch (ArithmeticException e) {
				gram = new Symbol("NaN");
			}
			return gram != null;
		// One dekagram is ten grams, so each factor here is the gram factor divided by ten: a
		// kilogram gives 100 dag, a pound 45359237/1000000 = 45.359237 dag and a carat 2/100 =
		// 0.02 dag.
		case Dekagram:
			try {
				if (references.contains(WeightUnit.Miligram.ordinal())) {
					dekagram = CompositeExpression.scale(milligram, new FractionExpression(1, 10000));
				} else if (references.contains(WeightUnit.Gram.ordinal())) {
					dekagram = CompositeExpression.scale(gram, new FractionExpression(1, 10));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					dekagram = CompositeExpression.scale(kilogram, new FractionExpression(100));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					dekagram = CompositeExpression.scale(tona, new FractionExpression(100000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					dekagram = CompositeExpression.scale(uncja, new FractionExpression(28349523, 10000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					dekagram = CompositeExpression.scale(funt, new FractionExpression(45359237, 1000000));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					dekagram = CompositeExpression.scale(kamien, new FractionExpression(635029318, 1000000));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					dekagram = CompositeExpression.scale(tonaKrotka, new FractionExpression(907184740, 10000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					dekagram = CompositeExpression.scale(tonaDluga, new FractionExpression(10160469088L, 100000));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					dekagram = CompositeExpression.scale(grain, new FractionExpression(6479891, 1000000000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					dekagram = CompositeExpression.scale(karat, new FractionExpression(2, 100));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					dekagram = CompositeExpression.scale(kwintal, new FractionExpression(10000));
				}
			} catch (ArithmeticException e) {
				dekagram = new Symbol("NaN");
			}
			return dekagram != null;
		// Example: from quintals, 3 × 100 = 300 kg; a short ton gives 907184740/1000000 =
		// 907.18474 kg, so 2 short tons give 1814.36948 kg. The grain denominator 100000000000L is
		// beyond the int range and so is written as a long.
		case Kilogram:
			try {
				if (references.contains(WeightUnit.Miligram.ordinal())) {
					kilogram = CompositeExpression.scale(milligram, new FractionExpression(1, 1000000));
				} else if (references.contains(WeightUnit.Gram.ordinal())) {
					kilogram = CompositeExpression.scale(gram, new FractionExpression(1, 1000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					kilogram = CompositeExpression.scale(dekagram, new FractionExpression(1, 100));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					kilogram = CompositeExpression.scale(tona, new FractionExpression(1000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					kilogram = CompositeExpression.scale(uncja, new FractionExpression(28349523, 1000000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					kilogram = CompositeExpression.scale(funt, new FractionExpression(45359237, 100000000));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					kilogram = CompositeExpression.scale(kamien, new FractionExpression(635029318, 100000000));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					kilogram = CompositeExpression.scale(tonaKrotka, new FractionExpression(907184740, 1000000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					kilogram = CompositeExpression.scale(tonaDluga, new FractionExpression(10160469088L, 10000000));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					kilogram = CompositeExpression.scale(grain, new FractionExpression(6479891, 100000000000L));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					kilogram = CompositeExpression.scale(karat, new FractionExpression(2, 10000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					kilogram = CompositeExpression.scale(kwintal, new FractionExpression(100));
				}
			} catch (ArithmeticException e) {
				kilogram = new Symbol("NaN");
			}
			return kilogram != null;
		// Tonnes are the largest metric target, so most factors are below one: a kilogram is
		// 1/1000 t and a quintal 1/10 t, so 25 quintals give 2.5 t. Denominators beyond the int
		// range are written as long literals.
		case Tona:
			try {
				if (references.contains(WeightUnit.Miligram.ordinal())) {
					tona = CompositeExpression.scale(milligram, new FractionExpression(1, 1000000000));
				} else if (references.contains(WeightUnit.Gram.ordinal())) {
					tona = CompositeExpression.scale(gram, new FractionExpression(1, 1000000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					tona = CompositeExpression.scale(dekagram, new FractionExpression(1, 100000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					tona = CompositeExpression.scale(kilogram, new FractionExpression(1, 1000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					tona = CompositeExpression.scale(uncja, new FractionExpression(28349523, 1000000000000L));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					tona = CompositeExpression.scale(funt, new FractionExpression(45359237, 100000000000L));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					tona = CompositeExpression.scale(kamien, new FractionExpression(635029318, 100000000000L));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					tona = CompositeExpression.scale(tonaKrotka, new FractionExpression(907184740, 1000000000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					tona = CompositeExpression.scale(tonaDluga, new FractionExpression(10160469088L, 10000000000L));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					tona = CompositeExpression.scale(grain, new FractionExpression(6479891, 100000000000000L));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					tona = CompositeExpression.scale(karat, new FractionExpression(2, 10000000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					tona = CompositeExpression.scale(kwintal, new FractionExpression(1, 10));
				}
			} catch (ArithmeticException e) {
				tona = new Symbol("NaN");
			}
			return tona != null;
		// Gram, dekagram, kilogram and tonne are tried before milligram in this case. The imperial
		// ratios are whole numbers where they are exact, 16 oz per pound and 224 per stone, so 2
		// lb give 32 oz; a kilogram gives 35273962/1000000 = 35.273962 oz.
		case Uncja:
			try {
				if (references.contains(WeightUnit.Gram.ordinal())) {
					uncja = CompositeExpression.scale(gram, new FractionExpression(35274, 1000000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					uncja = CompositeExpression.scale(dekagram, new FractionExpression(35274, 100000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					uncja = CompositeExpression.scale(kilogram, new FractionExpression(35273962, 1000000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					uncja = CompositeExpression.scale(tona, new FractionExpression(35273962105L, 1000000));
				} else if (references.contains(WeightUnit.Miligram.ordinal())) {
					// 35274/1000000000 oz per mg matches the gram line above, which is tried first.
					uncja = CompositeExpression.scale(milligram, new FractionExpression(35274, 1000000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					uncja = CompositeExpression.scale(funt, new FractionExpression(16));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					uncja = CompositeExpression.scale(kamien, new FractionExpression(224));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					uncja = CompositeExpression.scale(tonaKrotka, new FractionExpression(32000000141L, 1000000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					uncja = CompositeExpression.scale(tonaDluga, new FractionExpression(35840000158L, 1000000));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					uncja = CompositeExpression.scale(grain, new FractionExpression(2286, 1000000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					uncja = CompositeExpression.scale(karat, new FractionExpression(7055, 1000000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					uncja = CompositeExpression.scale(kwintal, new FractionExpression(3527396211L, 1000000));
				}
			} catch (ArithmeticException e) {
				uncja = new Symbol("NaN");
			}
			return uncja != null;
		// The imperial sources give whole counts: 14 lb per stone, 2000 per short ton and 2240 per
		// long ton, so 3 stone become 42 lb; ounces use 625/10000 = 1/16. A kilogram gives
		// 2204623/1000000 = 2.204623 lb.
		case Funt:
			try {
				if (references.contains(WeightUnit.Gram.ordinal())) {
					funt = CompositeExpression.scale(gram, new FractionExpression(2205, 1000000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					funt = CompositeExpression.scale(dekagram, new FractionExpression(22046, 1000000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					funt = CompositeExpression.scale(kilogram, new FractionExpression(2204623, 1000000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					funt = CompositeExpression.scale(tona, new FractionExpression(2204622622L, 1000000));
				} else if (references.contains(WeightUnit.Miligram.ordinal())) {
					// 2205/1000000000 lb per mg matches the gram factor; it is used only when
					// milligrams are the first known source.
					funt = CompositeExpression.scale(milligram, new FractionExpression(2205, 1000000000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					funt = CompositeExpression.scale(uncja, new FractionExpression(625, 10000));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					funt = CompositeExpression.scale(kamien, new FractionExpression(14));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					funt = CompositeExpression.scale(tonaKrotka, new FractionExpression(2000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					funt = CompositeExpression.scale(tonaDluga, new FractionExpression(2240));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					funt = CompositeExpression.scale(grain, new FractionExpression(143, 1000000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					funt = CompositeExpression.scale(karat, new FractionExpression(441, 1000000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					funt = CompositeExpression.scale(kwintal, new FractionExpression(220462262, 1000000));
				}
			} catch (ArithmeticException e) {
				funt = new Symbol("NaN");
			}
			return funt != null;
		// A long ton is exactly 160 stone and a grain is 1/98000 stone, so 196000 grains give 2
		// stone. A kilogram gives 157473/1000000 = 0.157473 stone, so 10 kg become 1.57473 stone.
		case Kamien:
			try {
				if (references.contains(WeightUnit.Gram.ordinal())) {
					kamien = CompositeExpression.scale(gram, new FractionExpression(157, 1000000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					kamien = CompositeExpression.scale(dekagram, new FractionExpression(1575, 1000000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					kamien = CompositeExpression.scale(kilogram, new FractionExpression(157473, 1000000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					kamien = CompositeExpression.scale(tona, new FractionExpression(157473044, 1000000));
				} else if (references.contains(WeightUnit.Miligram.ordinal())) {
					kamien = CompositeExpression.scale(milligram, new FractionExpression(157, 1000000000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					kamien = CompositeExpression.scale(uncja, new FractionExpression(4464, 1000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					kamien = CompositeExpression.scale(funt, new FractionExpression(71429, 1000000));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					kamien = CompositeExpression.scale(tonaKrotka, new FractionExpression(142857143, 1000000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					kamien = CompositeExpression.scale(tonaDluga, new FractionExpression(160));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					kamien = CompositeExpression.scale(grain, new FractionExpression(1, 98000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					kamien = CompositeExpression.scale(karat, new FractionExpression(31, 1000000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					kamien = CompositeExpression.scale(kwintal, new FractionExpression(15747304, 1000000));
				}
			} catch (ArithmeticException e) {
				kamien = new Symbol("NaN");
			}
			return kamien != null;
		// Kamien is checked before Funt here. A long ton gives 112/100 = 1.12 short tons and a
		// grain 1/14000000, so 7000000 grains are half a short ton; a pound gives 5/10000 =
		// 1/2000.
		case TonaKrotka:
			try {
				if (references.contains(WeightUnit.Gram.ordinal())) {
					// 1102/1000000000 short ton per gram matches the kilogram factor
					// 1102/1000000.
					tonaKrotka = CompositeExpression.scale(gram, new FractionExpression(1102, 1000000000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					tonaKrotka = CompositeExpression.scale(dekagram, new FractionExpression(11, 1000000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					tonaKrotka = CompositeExpression.scale(kilogram, new FractionExpression(1102, 1000000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					tonaKrotka = CompositeExpression.scale(tona, new FractionExpression(1102311, 1000000));
				} else if (references.contains(WeightUnit.Miligram.ordinal())) {
					tonaKrotka = CompositeExpression.scale(milligram, new FractionExpression(1102, 1000000000000L));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					tonaKrotka = CompositeExpression.scale(uncja, new FractionExpression(31, 1000000));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					tonaKrotka = CompositeExpression.scale(kamien, new FractionExpression(7, 1000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					tonaKrotka = CompositeExpression.scale(funt, new FractionExpression(5, 10000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					tonaKrotka = CompositeExpression.scale(tonaDluga, new FractionExpression(112, 100));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					tonaKrotka = CompositeExpression.scale(grain, new FractionExpression(1, 14000000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					tonaKrotka = CompositeExpression.scale(karat, new FractionExpression(22, 100000000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					tonaKrotka = CompositeExpression.scale(kwintal, new FractionExpression(110231, 1000000));
				}
			} catch (ArithmeticException e) {
				tonaKrotka = new Symbol("NaN");
			}
			return tonaKrotka != null;
		// Kilogram is checked only after TonaKrotka here, so when grams and kilograms are both
		// known the gram factor is used. A grain gives 1/15680000 long tons, so 15680000 grains
		// make exactly one, and a stone gives 625/100000 = 1/160.
		case TonaDluga:
			try {
				if (references.contains(WeightUnit.Miligram.ordinal())) {
					tonaDluga = CompositeExpression.scale(milligram, new FractionExpression(984, 1000000000000L));
				} else if (references.contains(WeightUnit.Gram.ordinal())) {
					// 984/1000000000 long ton per gram keeps three digits, as the milligram
					// line above does.
					tonaDluga = CompositeExpression.scale(gram, new FractionExpression(984, 1000000000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					tonaDluga = CompositeExpression.scale(dekagram, new FractionExpression(984, 100000000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					tonaDluga = CompositeExpression.scale(tona, new FractionExpression(984207, 1000000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					tonaDluga = CompositeExpression.scale(uncja, new FractionExpression(28, 1000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					tonaDluga = CompositeExpression.scale(funt, new FractionExpression(446, 1000000));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					tonaDluga = CompositeExpression.scale(kamien, new FractionExpression(625, 100000));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					tonaDluga = CompositeExpression.scale(tonaKrotka, new FractionExpression(892857, 1000000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					tonaDluga = CompositeExpression.scale(kilogram, new FractionExpression(984, 1000000));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					tonaDluga = CompositeExpression.scale(grain, new FractionExpression(1, 15680000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					tonaDluga = CompositeExpression.scale(karat, new FractionExpression(197, 1000000000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					tonaDluga = CompositeExpression.scale(kwintal, new FractionExpression(98421, 1000000));
				}
			} catch (ArithmeticException e) {
				tonaDluga = new Symbol("NaN");
			}
			return tonaDluga != null;
		// The imperial ratios are whole numbers: 7000 grains per pound, 98000 per stone, 14000000
		// per short ton and 15680000 per long ton, so 0.5 lb give 3500 grains. Kilogram comes
		// after TonaKrotka in the order, so tonnes, ounces, pounds and stones are all preferred to
		// it.
		case Grain:
			try {
				if (references.contains(WeightUnit.Miligram.ordinal())) {
					grain = CompositeExpression.scale(milligram, new FractionExpression(15432, 1000000));
				} else if (references.contains(WeightUnit.Gram.ordinal())) {
					grain = CompositeExpression.scale(gram, new FractionExpression(15432358, 1000000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					grain = CompositeExpression.scale(dekagram, new FractionExpression(154323584, 1000000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					grain = CompositeExpression.scale(tona, new FractionExpression(15432358353L, 1000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					grain = CompositeExpression.scale(uncja, new FractionExpression(437499998, 1000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					grain = CompositeExpression.scale(funt, new FractionExpression(7000));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					grain = CompositeExpression.scale(kamien, new FractionExpression(98000));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					grain = CompositeExpression.scale(tonaKrotka, new FractionExpression(14000000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					grain = CompositeExpression.scale(kilogram, new FractionExpression(15432358353L, 1000000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					grain = CompositeExpression.scale(tonaDluga, new FractionExpression(15680000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					grain = CompositeExpression.scale(karat, new FractionExpression(3086472, 1000000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					grain = CompositeExpression.scale(kwintal, new FractionExpression(1543235835, 1000));
				}
			} catch (ArithmeticException e) {
				grain = new Symbol("NaN");
			}
			return grain != null;
		// A carat is 200 mg, so the metric factors are five times a power of ten: 5 per gram, 5000
		// per kilogram, 500000 per quintal; 3 g give 15 carats. A pound gives 226796185/100000 =
		// 2267.96185 carats.
		case Karat:
			try {
				if (references.contains(WeightUnit.Miligram.ordinal())) {
					karat = CompositeExpression.scale(milligram, new FractionExpression(5, 1000));
				} else if (references.contains(WeightUnit.Gram.ordinal())) {
					karat = CompositeExpression.scale(gram, new FractionExpression(5));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					karat = CompositeExpression.scale(dekagram, new FractionExpression(50));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					karat = CompositeExpression.scale(kilogram, new FractionExpression(5000));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					karat = CompositeExpression.scale(tona, new FractionExpression(5000000));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					karat = CompositeExpression.scale(kamien, new FractionExpression(317514659, 10000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					karat = CompositeExpression.scale(uncja, new FractionExpression(141747615, 1000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					karat = CompositeExpression.scale(funt, new FractionExpression(226796185, 100000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					karat = CompositeExpression.scale(tonaDluga, new FractionExpression(5080234544L, 1000));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					karat = CompositeExpression.scale(tonaKrotka, new FractionExpression(45359237, 10));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					karat = CompositeExpression.scale(grain, new FractionExpression(323995, 1000000));
				} else if (references.contains(WeightUnit.Kwintal.ordinal())) {
					karat = CompositeExpression.scale(kwintal, new FractionExpression(500000));
				}
			} catch (ArithmeticException e) {
				karat = new Symbol("NaN");
			}
			return karat != null;
		// A quintal is 100 kg, so 250 kg × 1/100 = 2.5 quintals and 3 t × 10 = 30. The case lists
		// every unit but itself, so once any other unit is known this one is derived in the first
		// pass.
		case Kwintal:
			try {
				if (references.contains(WeightUnit.Miligram.ordinal())) {
					kwintal = CompositeExpression.scale(milligram, new FractionExpression(1, 100000000));
				} else if (references.contains(WeightUnit.Gram.ordinal())) {
					kwintal = CompositeExpression.scale(gram, new FractionExpression(1, 100000));
				} else if (references.contains(WeightUnit.Dekagram.ordinal())) {
					kwintal = CompositeExpression.scale(dekagram, new FractionExpression(1, 10000));
				} else if (references.contains(WeightUnit.Kilogram.ordinal())) {
					kwintal = CompositeExpression.scale(kilogram, new FractionExpression(1, 100));
				} else if (references.contains(WeightUnit.Tona.ordinal())) {
					kwintal = CompositeExpression.scale(tona, new FractionExpression(10));
				} else if (references.contains(WeightUnit.Kamien.ordinal())) {
					kwintal = CompositeExpression.scale(kamien, new FractionExpression(63503, 1000000));
				} else if (references.contains(WeightUnit.Uncja.ordinal())) {
					kwintal = CompositeExpression.scale(uncja, new FractionExpression(283, 1000000));
				} else if (references.contains(WeightUnit.Funt.ordinal())) {
					kwintal = CompositeExpression.scale(funt, new FractionExpression(4536, 1000000));
				} else if (references.contains(WeightUnit.TonaDluga.ordinal())) {
					kwintal = CompositeExpression.scale(tonaDluga, new FractionExpression(10160469, 1000000));
				} else if (references.contains(WeightUnit.TonaKrotka.ordinal())) {
					kwintal = CompositeExpression.scale(tonaKrotka, new FractionExpression(9071847, 1000000));
				} else if (references.contains(WeightUnit.Grain.ordinal())) {
					kwintal = CompositeExpression.scale(grain, new FractionExpression(648, 1000000000));
				} else if (references.contains(WeightUnit.Karat.ordinal())) {
					kwintal = CompositeExpression.scale(karat, new FractionExpression(2, 1000000));
				}
			} catch (ArithmeticException e) {
				kwintal = new Symbol("NaN");
			}
			return kwintal != null;
		}
		
		return false;
	}

	/**
	 * Maps the index to a unit, then runs checkCell only when isValidLink accepts the cell. If
	 * that check reports errors they are returned and no field changes; otherwise the matching
	 * setter stores the cell and reports it through updateValue.
	 */
	@Override
	public Diagnostics evaluate(int index, MathNode cell) {
		// An index outside the WeightUnit range throws here, before any check runs.
		WeightUnit key = WeightUnit.values()[index];
		if (isValidLink(cell)) {
			Diagnostics diagnostics = checkCell(index, cell);
			if (diagnostics.hasErrors())
				return diagnostics;
		}
		
		switch (key) {
		case Miligram:
			setMiligram(cell);
			break;
		case Gram:
			setGram(cell);
			break;
		case Dekagram:
			setDekagram(cell);
			break;
		case Kilogram:
			setKilogram(cell);
			break;
		case Tona:
			setTona(cell);
			break;
		case Uncja:
			setUncja(cell);
			break;
		case Funt:
			setFunt(cell);
			break;
		case Kamien:
			setKamien(cell);
			break;
		case TonaKrotka:
			setTonaKrotka(cell);
			break;
		case TonaDluga:
			setTonaDluga(cell);
			break;
		case Grain:
			setGrain(cell);
			break;
		case Karat:
			setKarat(cell);
			break;
		case Kwintal:
			setKwintal(cell);
			break;
		}
		
		// A value that got here passed evaluateCell; the setters report changes through updateValue
		// rather than through a returned Diagnostics.
		return null;
	}

	/**
	 * Stores the node straight into the unit's field without calling updateValue as the setX
	 * methods do, so no change is reported.
	 */
	@Override
	public void setCell(int index, MathNode value) {
		WeightUnit key = WeightUnit.values()[index];
		
		switch (key) {
		case Miligram:
			milligram = value;
			break;
		case Gram:
			gram = value;
			break;
		case Dekagram:
			dekagram = value;
			break;
		case Kilogram:
			kilogram = value;
			break;
		case Tona:
			tona = value;
			break;
		case Uncja:
			uncja = value;
			break;
		case Funt:
			funt = value;
			break;
		case Kamien:
			kamien = value;
			break;
		case TonaKrotka:
			tonaKrotka = value;
			break;
		case TonaDluga:
			tonaDluga = value;
			break;
		case Grain:
			grain = value;
			break;
		case Karat:
			karat = value;
			break;
		case Kwintal:
			kwintal = value;
			break;
		}
	}

	/**
	 * Builds a Diagnostics for the cell from its tokens in cellTable and returns at once with one
	 * error for an overflowing value; otherwise the bounds of a Range built from the value go to
	 * validateRange.
	 */
	@Override
	protected Diagnostics evaluateCell(int index, MathNode value) {
		WeightUnit key = WeightUnit.values()[index];
		Diagnostics result = new Diagnostics(index, cellTable.getTokens(index));
		
		// The Range starts from the cell's numeric value, and its lower bound may be changed below
		// before validation.
		Range range = new Range(value.getValue());
		
		if (MathUtils.isOverflow(range.getValue()))
		{
			result.add(new Diagnostic(Diagnostic.Severity.Error, Messages.localize("Niepoprawna wartość")));
			return result;
		}
		
		// Weights cannot be negative.
		if (range.getValue() <= 0) {
			// For a value of -5 or 0 the lower bound becomes 0 and is marked as set; a positive
			// value such as 12 keeps the bounds the Range was built with.
			range.setLowerBound(0);
			range.setLowerSet(true);
		}

		// The same result object is returned after this call, so whatever validateRange records in
		// it reaches the caller.
		validateRange(result, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());

		return result;
	}

	
	
	/**
	 * Retrieves gram node.
	 * @return Gram node.
	 */
	public MathNode getGram() {
		return gram;
	}

	/**
	 * Updates gram node.
	 * @param gram Gram node.
	 */
	public void setGram(MathNode gram) {
		MathNode old = this.gram;
		
		this.gram = gram;
	
		// The old node is read before the assignment so updateValue gets both the new and the
		// previous value for the Gram ordinal; each setter below follows the same three steps.
		updateValue(WeightUnit.Gram.ordinal(), this.gram, old);
	}

	/**
	 * Retrieves karat node.
	 * @return Karat node.
	 */
	public MathNode getKarat() {
		return karat;
	}

	/**
	 * Updates karat node.
	 * @param karat Karat node.
	 */
	public void setKarat(MathNode karat) {
		MathNode old = this.karat;
		
		this.karat = karat;
	
		updateValue(WeightUnit.Karat.ordinal(), this.karat, old);
	}

	/**
	 * Retrieves tonaKrotka node.
	 * @return tonaKrotka node.
	 */
	public MathNode getTonaKrotka() {
		return tonaKrotka;
	}

	/**
	 * Updates tonaKrotka node.
	 * @param tonaKrotka tonaKrotka node.
	 */
	public void setTonaKrotka(MathNode tonaKrotka) {
		MathNode old = this.tonaKrotka;
		
		this.tonaKrotka = tonaKrotka;
	
		updateValue(WeightUnit.TonaKrotka.ordinal(), this.tonaKrotka, old);
	}

	/**
	 * Retrieves kwintal node.
	 * @return Kwintal node.
	 */
	public MathNode getKwintal() {
		return kwintal;
	}

	/**
	 * Updates kwintal node.
	 * @param kwintal Kwintal node.
	 */
	public void setKwintal(MathNode kwintal) {
		MathNode old = this.kwintal;
		
		this.kwintal = kwintal;
	
		updateValue(WeightUnit.Kwintal.ordinal(), this.kwintal, old);
	}

	/**
	 * Retrieves tona node.
	 * @return Tona node.
	 */
	public MathNode getTona() {
		return tona;
	}

	/**
	 * Updates tona node.
	 * @param tona Tona node.
	 */
	public void setTona(MathNode tona) {
		MathNode old = this.tona;
		
		this.tona = tona;
	
		updateValue(WeightUnit.Tona.ordinal(), this.tona, old);
	}

	/**
	 * Retrieves kilogram node.
	 * @return Kilogram node.
	 */
	public MathNode getKilogram() {
		return kilogram;
	}

	/**
	 * Updates kilogram node.
	 * @param kilogram Kilogram node.
	 */
	public void setKilogram(MathNode kilogram) {
		MathNode old = this.kilogram;
		
		this.kilogram = kilogram;
	
		updateValue(WeightUnit.Kilogram.ordinal(), this.kilogram, old);
	}

	/**
	 * Retrieves dekagram node.
	 * @return Dekagram node.
	 */
	public MathNode getDekagram() {
		return dekagram;
	}

	/**
	 * Updates dekagram node.
	 * @param dekagram Dekagram node.
	 */
	public void setDekagram(MathNode dekagram) {
		MathNode old = this.dekagram;
		
		this.dekagram = dekagram;
	
		updateValue(WeightUnit.Dekagram.ordinal(), this.dekagram, old);
	}

	/**
	 * Retrieves tonaDluga node.
	 * @return Tona Długa node.
	 */
	public MathNode getTonaDluga() {
		return tonaDluga;
	}

	/**
	 * Updates tonaDluga node.
	 * @param tonaDluga Tona Długa node.
	 */
	public void setTonaDluga(MathNode tonaDluga) {
		MathNode old = this.tonaDluga;
		
		this.tonaDluga = tonaDluga;
	
		updateValue(WeightUnit.TonaDluga.ordinal(), this.tonaDluga, old);
	}

	/**
	 * Retrieves kamien node.
	 * @return Kamień node.
	 */
	public MathNode getKamien() {
		return kamien;
	}

	/**
	 * Updates kamien node.
	 * @param kamien Kamień node.
	 */
	public void setKamien(MathNode kamien) {
		MathNode old = this.kamien;
		
		this.kamien = kamien;
	
		updateValue(WeightUnit.Kamien.ordinal(), this.kamien, old);
	}

	/**
	 * Retrieves funt node.
	 * @return Funt node.
	 */
	public MathNode getFunt() {
		return funt;
	}

	/**
	 * Updates funt node.
	 * @param funt Funt node.
	 */
	public void setFunt(MathNode funt) {
		MathNode old = this.funt;
		
		this.funt = funt;
	
		updateValue(WeightUnit.Funt.ordinal(), this.funt, old);
	}

	/**
	 * Retrieves grain node.
	 * @return Grain node.
	 */
	public MathNode getGrain() {
		return grain;
	}
	
	/**
	 * Updates grain node.
	 * @param grain Grain item.
	 */
	public void setGrain(MathNode grain) {
		MathNode old = this.grain;
		
		this.grain = grain;
	
		updateValue(WeightUnit.Grain.ordinal(), this.grain, old);
	}
	
	/**
	 * Retrieves miligram node.
	 * @return Miligram node.
	 */
	public MathNode getMiligram() {
		return milligram;
	}

	/**
	 * Updates miligram node.
	 * @param gram Miligram node.
	 */
	public void setMiligram(MathNode gram) {
		MathNode old = this.milligram;
		
		// The parameter is named gram, but the value goes into the milligram field and is reported
		// under the Miligram ordinal.
		this.milligram = gram;
	
		updateValue(WeightUnit.Miligram.ordinal(), this.milligram, old);
	}

	/**
	 * Retrieves uncja node.
	 * @return Uncja node.
	 */
	public MathNode getUncja() {
		return uncja;
	}

	/**
	 * Updates uncja node.
	 * @param uncja Uncja node.
	 */
	public void setUncja(MathNode uncja) {
		MathNode old = this.uncja;
		
		this.uncja = uncja;
	
		updateValue(WeightUnit.Uncja.ordinal(), this.uncja, old);
	}

	@Override
	public String getTitle() {
		// The title text passes through Messages.localize, so what is shown depends on the active
		// translation.
		return Messages.localize("Masa");
	}
	
	@Override
	public MathNode getCellValue(int index) {
		WeightUnit key = WeightUnit.values()[index];
		
		switch (key) {
		case Miligram:
			return getMiligram();
		case Gram:
			return getGram();
		case Dekagram:
			return getDekagram();
		case Kilogram:
			return getKilogram();
		case Tona:
			return getTona();
		case Uncja:
			return getUncja();
		case Funt:
			return getFunt();
		case Kamien:
			return getKamien();
		case TonaKrotka:
			return getTonaKrotka();
		case TonaDluga:
			return getTonaDluga();
		case Grain:
			return getGrain();
		case Karat:
			return getKarat();
		case Kwintal:
			return getKwintal();
		}
		
		return null;
	}

	@Override
	public ArrayList valuesOf(int cellIndex, boolean unknown) {
		// MathUtils decimals is a global setting, so the current value is saved first and put back
		// afterwards; any other code that reads it during the call sees 10.
		int currentDecimals = MathUtils.getDecimals();
		
		try {
			MathUtils.setDecimals(10);

			// Passes true for the unknown flag whatever the caller gave, and returns the base
			// result as it is. The catch rethrows the exception unchanged, and the finally block
			// restores the saved decimals even when the call throws.
			return super.valuesOf(cellIndex, true);
		} catch(Exception ex) {
			throw ex;
		} finally {
			MathUtils.setDecimals(currentDecimals);
		}
	}
}
