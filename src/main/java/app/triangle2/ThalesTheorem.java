/*
 * Solves a sheet of six segments A to F from their known values. Each entered value goes through
 * evaluate, which checks it in evaluateCell and then stores it with a setter that reports the
 * change through updateValue. recalculate then keeps retrying every unknown segment with
 * canDeduce. canDeduce picks one of two rules once three other segments are known, and
 * applyRuleOne or applyRuleTwo writes the result with setCell and logs each step into that
 * segment's calculation list. Segments are addressed everywhere by SegmentLabel ordinal, and
 * getCellValue and setCell map those indices onto the six fields.
 */
package app.triangle2;

import static app.triangle2.SegmentLabel.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import math.CompositeExpression;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import i18n.Messages;

public class ThalesTheorem extends AbstractFormula {
	/**
	 * Current value of each segment, read and written by SegmentLabel ordinal through getCellValue
	 * and setCell; null means the cell is empty.
	 */
	private MathNode valueA;
	private MathNode valueB;
	private MathNode valueC;
	private MathNode valueD;
	private MathNode valueE;
	private MathNode valueF;
	
	/**
	 * Builds every displayed formula line, sharing this sheet's cell table and name map.
	 */
	private ExpressionFormulas formulaBuilder;
	
	public ThalesTheorem() {
		this(ExpressionFormulas.createLabelTable(), ExpressionFormulas.segmentLabels());
	}
	public ThalesTheorem(ArgumentTable cellTable, LinkedHashMap names) {
		this.cellTable = cellTable;
		this.names = names;
		// Created after both inherited fields are assigned, so the builder sees the same table and
		// names as the sheet.
		formulaBuilder = new ExpressionFormulas(cellTable, names);
	}
	
	/**
	 * Sprawdza, czy odcinek można obliczyć ze znanych odcinków, i jeśli tak, oblicza go.
	 */
	private boolean canDeduce(SegmentLabel label, ArrayList known) {
		// An already known segment is never recomputed; returning false keeps recalculate from
		// marking it again.
		if (known.contains(label.ordinal()))
			return false;
		// Each case tries the four-segment proportion of A, B, C, D first, then rule two over the
		// triple A, E, B, F or C, E, D, F; the first rule whose three other labels are in known
		// wins. True is returned as soon as the labels match, even if the apply method then finds
		// a null value and writes nothing.
		switch (label) {
		case A:
			if (known.contains(B.ordinal()) &&
				known.contains(C.ordinal()) &&
				known.contains(D.ordinal())) {
				applyRuleOne(A, A, B, C, D);
				return true;
			}
			if (known.contains(B.ordinal()) &&
					known.contains(E.ordinal()) &&
					known.contains(F.ordinal())) {
					applyRuleTwo(A, A, E, B, F);
					return true;
				}
			break;
		case B:
			if (known.contains(A.ordinal()) &&
					known.contains(C.ordinal()) &&
					known.contains(D.ordinal())) {
					applyRuleOne(B, A, B, C, D);
					return true;
			}
			if (known.contains(A.ordinal()) &&
					known.contains(E.ordinal()) &&
					known.contains(F.ordinal())) {
					applyRuleTwo(B, A, E, B, F);
					return true;
				}
			break;
		case C:
			if (known.contains(B.ordinal()) &&
					known.contains(A.ordinal()) &&
					known.contains(D.ordinal())) {
					applyRuleOne(C, A, B, C, D);
					return true;
			}
			if (known.contains(D.ordinal()) &&
					known.contains(E.ordinal()) &&
					known.contains(F.ordinal())) {
					applyRuleTwo(C, C, E, D, F);
					return true;
			}
			break;
		case D:
			if (known.contains(B.ordinal()) &&
					known.contains(C.ordinal()) &&
					known.contains(A.ordinal())) {
					applyRuleOne(D, A, B, C, D);
					return true;
			}
			if (known.contains(C.ordinal()) &&
					known.contains(E.ordinal()) &&
					known.contains(F.ordinal())) {
					applyRuleTwo(D, C, E, D, F);
					return true;
			}
			break;
		// E and F appear only in rule two, so they can only be found from one of its two triples.
		case E:
			if (known.contains(B.ordinal()) &&
					known.contains(A.ordinal()) &&
					known.contains(F.ordinal())) {
					applyRuleTwo(E, A, E, B, F);
					return true;
			}
			if (known.contains(C.ordinal()) &&
					known.contains(D.ordinal()) &&
					known.contains(F.ordinal())) {
					applyRuleTwo(E, C, E, D, F);
					return true;
			}
			break;
		case F:
			if (known.contains(B.ordinal()) &&
					known.contains(A.ordinal()) &&
					known.contains(E.ordinal())) {
					applyRuleTwo(F, A, E, B, F);
					return true;
			}
			if (known.contains(C.ordinal()) &&
					known.contains(D.ordinal()) &&
					known.contains(E.ordinal())) {
					applyRuleTwo(F, C, E, D, F);
					return true;
			}
			break;
		}
		return false;
	}
		
	public static String defaultTitle() {
		return Messages.get("Twierdzenie Talesa");
	}

	@Override
	public Diagnostics evaluate(int index, MathNode value) {
		// The index is turned into a label first, so an index outside SegmentLabel's constants
		// throws here before anything is changed.
		SegmentLabel label = SegmentLabel.values()[index];
		refreshCell(index);
		// When processCell reports errors, the diagnostics are returned and the field keeps its
		// old value.
		Diagnostics diagnostics = processCell(index, value);
		if (diagnostics.hasErrors())
			return diagnostics;
		switch (label) {
		case A:
			setValueA(value);
			break;
		case B:
			setValueB(value);
			break;
		case C:
			setValueC(value);
			break;
		case D:
			setValueD(value);
			break;
		case E:
			setValueE(value);
			break;
		case F:
			setValueF(value);
			break;
		}
		// Success returns null rather than an empty Diagnostics, so callers must treat null as no
		// problems.
		return null;
	}
	
	/**
	 * Ustaw wartość odcinka.
	 * @param index indeks odcinka
	 * @param newCellValue nowa wartość odcinka
	 */
	@Override
	public void setCell(int index, MathNode newCellValue) {
		// Writes the field directly without updateValue, which is how computed results and resets
		// are stored without being reported as new input.
		SegmentLabel label = SegmentLabel.values()[index];
		switch (label) {
		case A:
			valueA = newCellValue;
			break;
		case B:
			valueB = newCellValue;
			break;
		case C:
			valueC = newCellValue;
			break;
		case D:
			valueD = newCellValue;
			break;
		case E:
			valueE = newCellValue;
			break;
		case F:
			valueF = newCellValue;
			break;
		}
	}
	
	@Override
	protected void recalculate() {
		// onInit runs before the known list is built from inputIds and outputIds.
		onInit();
		// Works on clones so that adding to known leaves inputIds and outputIds unchanged.
		ArrayList known = (ArrayList) inputIds.clone();
		known.addAll((ArrayList) outputIds.clone());
		boolean again;
		// powtarzaj, dopóki udaje się obliczyć kolejne odcinki
		do {
			// Segments marked in a pass join known only at the end of that pass, so they can feed
			// other rules only in the next pass. Example: with B, C, D, F given, pass one finds A
			// from B, C, D; E needs A, B, F, so it is found in pass two; pass three finds nothing
			// and the loop stops.
			again = false;
			if (canDeduce(A, known)) {
				markOutput(A.ordinal());
				again = true;
			}
			if (canDeduce(B, known)) {
				markOutput(B.ordinal());
				again = true;
			}
			if (canDeduce(C, known)) {
				markOutput(C.ordinal());
				again = true;
			}
			if (canDeduce(D, known)) {
				markOutput(D.ordinal());
				again = true;
			}
			if (canDeduce(E, known)) {
				markOutput(E.ordinal());
				again = true;
			}
			if (canDeduce(F, known)) {
				markOutput(F.ordinal());
				again = true;
			}
			// All output ids are appended each pass; the duplicates this creates do not affect
			// contains.
			known.addAll((ArrayList) outputIds.clone());
		} while (again);
	}
	
	/**
	 * Usuń dane.
	 */
	@Override
	public void clear() {
		valueA = null;
		valueB = null;
		valueC = null;
		valueD = null;
		valueE = null;
		valueF = null;
		// The six fields are nulled first, then the base class clears its own state.
		super.clear();
	}

	@Override
	protected Diagnostics evaluateCell(int index, MathNode cell) {
		SegmentLabel label = SegmentLabel.values()[index];
		Diagnostics diagnostics = new Diagnostics(index, cellTable.getTokens(index));
		// An empty cell yields diagnostics with no entries.
		if (cell == null) // komórka jest pusta
			return diagnostics;
		Range range = new Range(cell.getValue());
		if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
			diagnostics.add(new Diagnostic(Diagnostic.Severity.Error,
					Messages.get("Niepoprawna wartość")));
			return diagnostics;
		}
		// A zero or negative value gets a lower bound of 0, which is passed on to validateRange.
		if (range.getValue() <= 0) {
			range.setLowerBound(0);
			range.setLowerSet(true);
		}
		// sprawdza zakres poprawności odcinka na podstawie wartości innych odcinków
		switch (label) {
		case E:
			// E is bounded above by a known F. Example: F = 3 and E entered as 5 gives 5 ≥ 3, so
			// the upper bound becomes 3 if the range's own upper bound is at least 3.
			if (valueF != null) { // sprawdzam ograniczenie górne
				double limit = valueF.getValue();
				// jeśli wartość i górna granica nie są mniejsze od wartości odcinka F
				if (MathUtils.greaterOrEqual(range.getValue(), limit) &&
						MathUtils.greaterOrEqual(range.getUpperBound(), limit)) {
					range.setUpperBound(limit);
					range.setUpperSet(true);
				}
			}
			break;
		case F:
			// F is bounded below by a known E, mirroring the E case.
			if (valueE != null) { // sprawdzam ograniczenie dolne
				double limit = valueE.getValue();
				// jeśli wartość i dolna granica nie są większe od wartości odcinka E
				if (MathUtils.lessOrEqual(range.getValue(), limit) &&
						MathUtils.lessOrEqual(range.getLowerBound(), limit)) {
					range.setLowerBound(limit);
					range.setLowerSet(true);
				}
			}
			break;
		}
		// validateRange turns whatever bounds were set into entries in the diagnostics.
		validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(),
				range.getUpperBound(), range.isUpperSet());
		return diagnostics;
	}

	@Override
	public ArrayList getFlaggedList() {
		// Returns one list titled with the formulas: the proportion in two arrangements and rule
		// two for each of its two triples.
		ArrayList list = new ArrayList();
		LineList expressionList = new LineList();
		expressionList.setTitle(Messages.get("Wzory"));
		expressionList.append(new MathLine(formulaBuilder.formulaSymmetric(A.ordinal(), B.ordinal(), C.ordinal(), D.ordinal())));
		expressionList.append(new MathLine(formulaBuilder.formulaSymmetric(A.ordinal(), C.ordinal(), B.ordinal(), D.ordinal())));
		expressionList.append(new MathLine(formulaBuilder.formulaSymmetricFive(A.ordinal(), E.ordinal(), A.ordinal(), B.ordinal(), F.ordinal())));
		expressionList.append(new MathLine(formulaBuilder.formulaSymmetricFive(C.ordinal(), E.ordinal(), C.ordinal(), D.ordinal(), F.ordinal())));
		list.add(expressionList);
		return list;
	}
	
	/**
	 * Stosuje regułę nr 1 (a / b = c / d).
	 * @param input odcinek, którego wartość jest obliczana
	 * @param a pierwszy odcinek proporcji
	 * @param b drugi odcinek proporcji
	 * @param c trzeci odcinek proporcji
	 * @param d czwarty odcinek proporcji
	 */
	public void applyRuleOne(SegmentLabel input, SegmentLabel a, SegmentLabel b, SegmentLabel c, SegmentLabel d) {
		// s1, s2 and s3 are chosen so that the result is s1 * s2 / s3. Example: input A with B =
		// 2, C = 3, D = 6 gives 2 * 3 / 6 = 1; input D uses B * C / A.
		SegmentLabel s1 = a;
		SegmentLabel s2;
		SegmentLabel s3;
		if (input == a) {
			s1 = b;
			s2 = c;
			s3 = d;
		} else if (input == c) {
			s2 = d;
			s3 = b;
		} else if (input == b) {
			s2 = d;
			s3 = c;
		} else if (input == d) {
			s2 = c;
			s3 = a;
			s1 = b;
		} else {
			// Reached only when input is none of the four segments; canDeduce always passes one of
			// them.
			s1 = null;
			s2 = null;
			s3 = null;
		}
		MathNode v1 = getCellValue(s1.ordinal());
		MathNode v2 = getCellValue(s2.ordinal());
		MathNode v3 = getCellValue(s3.ordinal()); 
		// If any source value is null, nothing is written and no calculation is logged.
		if (v1 != null && v2 != null && v3 != null) {
			int index = input.ordinal();
			// Calls between beginCalculation and endCalculation fill that segment's calculation
			// list in display order.
			beginCalculation(index);
			// Obliczenie wartości
			getCalculations(index).addItem(new MathLine(formulaBuilder.formulaSymmetric(a.ordinal(), b.ordinal(), c.ordinal(), d.ordinal())));
			getCalculations(index).addItem(new MathLine(formulaBuilder.formulaSimple(a.ordinal(), b.ordinal(), c.ordinal(), d.ordinal())));
			getCalculations(index).addItem(new MathLine(formulaBuilder.formulaDifference(input.ordinal(), s1.ordinal(), s2.ordinal(), s3.ordinal())));
			// Records the three source segments this result was computed from.
			calculateInputs(index, new int[] { s1.ordinal(), s2.ordinal(), s3.ordinal() });
			getCalculations(index).addItem(new MathLine(formulaBuilder.formulaProductWithTermsThree(input.ordinal(), s1.ordinal(), s2.ordinal(), s3.ordinal(), v1, v2, v3)));
			CompositeExpression n = new CompositeExpression(CompositeExpression.product(v1, v2), CompositeExpression.Operator.Division);
			// The divisor is a clone of v3, and reset is called once the expression is complete.
			n.setDivisor(v3.clone());
			n.reset();
			// Stored through setCell, so updateValue is not called for the computed value.
			setCell(index, n);
			getCalculations(index).addItem(new MathLine(formulaBuilder.formatTerm(index, n)));
			endCalculation(index);
		}
	}
	
	/**
	 * Stosuje regułę nr 2.
	 * @param input odcinek, którego wartość jest obliczana
	 * @param a pierwszy odcinek wzoru reguły
	 * @param b drugi odcinek wzoru reguły
	 * @param c trzeci odcinek wzoru reguły
	 * @param d czwarty odcinek wzoru reguły
	 */
	public void applyRuleTwo(SegmentLabel input, SegmentLabel a, SegmentLabel b, SegmentLabel c, SegmentLabel d) {
		// s1, s2 and s3 name the three known segments for each unknown; the branches after
		// calculateInputs combine them in fixed positions.
		SegmentLabel s1 = a;
		SegmentLabel s2 = b;
		SegmentLabel s3 = c;
		if (input == a) {
			s1 = c;
			s2 = b;
			s3 = d;
		} else if (input == c) {
			s2 = d;
			s3 = b;
		} else if (input == b) {
			s3 = c;
			s2 = d;
		} else if (input == d) {
			s1 = b;
			s2 = a;
			s3 = c;
		} else {
			s1 = null;
			s2 = null;
			s3 = null;
		}
		MathNode v1 = getCellValue(s1.ordinal());
		MathNode v2 = getCellValue(s2.ordinal());
		MathNode v3 = getCellValue(s3.ordinal());
		if (v1 != null && v2 != null && v3 != null) {
			int index = input.ordinal();
			beginCalculation(index);
			// Obliczenie wartości
			getCalculations(index).addItem(new MathLine(formulaBuilder.formulaSymmetricFive(a.ordinal(), b.ordinal(), a.ordinal(), c.ordinal(), d.ordinal())));
			getCalculations(index).addItem(new MathLine(formulaBuilder.formulaSimpleFive(a.ordinal(), b.ordinal(), a.ordinal(), c.ordinal(), d.ordinal())));
			getCalculations(index).addItem(new MathLine(formulaBuilder.formulaProduct(input.ordinal(), a.ordinal(), b.ordinal(), a.ordinal(), c.ordinal(), d.ordinal())));
			calculateInputs(index, new int[] { s1.ordinal(), s2.ordinal(), s3.ordinal() });
			CompositeExpression n = null;
			// Since subtracting -1 times a value adds it, the branches compute: for a, c*b/(d+b);
			// for c, a*(d+b)/b; for b, a*d/(a−c); for d, b*(a−c)/a. Example: input a with c = 6, b
			// = 2, d = 4 gives 12/6 = 2.
			if (input == a) {
				// The null argument marks the unknown term's position in the substituted formula.
				getCalculations(index).addItem(new MathLine(formulaBuilder.formulaProductWithTerms(input.ordinal(), a.ordinal(), b.ordinal(), a.ordinal(), c.ordinal(), d.ordinal(), null, v2, v1, v3)));
				n = new CompositeExpression(CompositeExpression.product(v1, v2), CompositeExpression.Operator.Division);
				n.setDivisor(CompositeExpression.subtract(v3, CompositeExpression.product(new FractionExpression(-1L), v2)));
				n.reset();
			} else if (input == c) {
				getCalculations(index).addItem(new MathLine(formulaBuilder.formulaProductWithTerms(input.ordinal(), a.ordinal(), b.ordinal(), a.ordinal(), c.ordinal(), d.ordinal(), v1, v3, null, v2)));
				n = new CompositeExpression(CompositeExpression.product(v1, CompositeExpression.subtract(v2, CompositeExpression.product(new FractionExpression(-1L), v3))), CompositeExpression.Operator.Division);
				n.setDivisor(v3.clone());
				n.reset();
			} else if (input == b) {
				getCalculations(index).addItem(new MathLine(formulaBuilder.formulaProductWithTerms(input.ordinal(), a.ordinal(), b.ordinal(), a.ordinal(), c.ordinal(), d.ordinal(), v1, null, v3, v2)));
				n = new CompositeExpression(CompositeExpression.product(v1, v2), CompositeExpression.Operator.Division);
				n.setDivisor(CompositeExpression.subtract(v1, v3));
				n.reset();
			} else if (input == d) {
				getCalculations(index).addItem(new MathLine(formulaBuilder.formulaProductWithTerms(input.ordinal(), a.ordinal(), b.ordinal(), a.ordinal(), c.ordinal(), d.ordinal(), v2, v1, v3, null)));
				n = new CompositeExpression(CompositeExpression.product(v1, CompositeExpression.subtract(v2, v3)), CompositeExpression.Operator.Division);
				n.setDivisor(v2.clone());
				n.reset();
			} else
				n = null;
			// n is still null here only if input was none of the four segments.
			setCell(index, n);
			getCalculations(index).addItem(new MathLine(formulaBuilder.formatTerm(index, n)));
			endCalculation(index);
		}
	}
	
	public MathNode getValueA() {
		return valueA;
	}
	public MathNode getValueB() {
		return valueB;
	}
	public MathNode getValueC() {
		return valueC;
	}
	public MathNode getValueD() {
		return valueD;
	}
	public MathNode getValueE() {
		return valueE;
	}
	public MathNode getValueF() {
		return valueF;
	}
	
	public void setValueA(MathNode valueA) {
		MathNode oldValue = this.valueA;
		this.valueA = valueA;
		// Passes both the new and the old value so updateValue can compare them.
		updateValue(SegmentLabel.A.ordinal(), this.valueA, oldValue);
	}
	
	/**
	 * Zresetuj wartości znalezione podczas obliczeń.
	 */
	@Override
	public void resetSheets() {
		// Nulls every computed segment, using the current outputIds, before the base reset runs.
		for (int index : (ArrayList<Integer>) outputIds) {
			setCell(index, null);
		}
		super.resetSheets();
	}

	public void setValueB(MathNode valueB) {
		MathNode oldValue = this.valueB;
		this.valueB = valueB;
		updateValue(SegmentLabel.B.ordinal(), this.valueB, oldValue);
	}

	@Override
	public String getTitle() {
		return Messages.get("Twierdzenie Talesa");
	}
	
	public void setValueC(MathNode valueC) {
		MathNode oldValue = this.valueC;
		this.valueC = valueC;
		updateValue(SegmentLabel.C.ordinal(), this.valueC, oldValue);
	}

	public void setValueD(MathNode valueD) {
		MathNode oldValue = this.valueD;
		this.valueD = valueD;
		updateValue(SegmentLabel.D.ordinal(), this.valueD, oldValue);
	}

	@Override
	public MathNode getCellValue(int index) {
		// Maps an index to its segment's getter; the final null return is reached only for a label
		// outside A to F.
		SegmentLabel label = SegmentLabel.values()[index];
		switch (label) {
		case A:
			return getValueA();
		case B:
			return getValueB();
		case C:
			return getValueC();
		case D:
			return getValueD();
		case E:
			return getValueE();
		case F:
			return getValueF();
		}
		return null;
	}

	public void setValueE(MathNode valueE) {
		MathNode oldValue = this.valueE;
		this.valueE = valueE;
		updateValue(SegmentLabel.E.ordinal(), this.valueE, oldValue);
	}

	public void setValueF(MathNode valueF) {
		MathNode oldValue = this.valueF;
		this.valueF = valueF;
		updateValue(SegmentLabel.F.ordinal(), this.valueF, oldValue);
	}
}
