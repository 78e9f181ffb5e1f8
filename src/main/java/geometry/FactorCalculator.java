/*
 * Computes the least common multiple or the greatest common divisor of two or three positive
 * integers by prime factorisation, and builds step-by-step working for each result. Input cells
 * are checked in evaluateCell and stored through evaluate, and recalculate then fills the pair
 * results and the triple result from whichever numbers are present. Each result is produced by
 * factorize, which records the prime counts and the division steps. The min-exponent rule (GCD) or
 * max-exponent rule (LCM) then builds a multiplication node, and the working is rendered through
 * the ResultTable helper. Cells are addressed by EllipseFigure ordinals, which getCellValue and
 * setCell map onto the seven MathNode fields.
 */
package geometry;

import android.util.Pair;

import app.formula.ArgumentTable;
import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.TextNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A sheet with three input numbers and four results: 1 with 2, 1 with 3, 2 with 3, and all three
 * together. The Mode given at construction picks GCD or LCM for every result.
 */
public class FactorCalculator extends CalcSheetBase {
	private MathNode number1;
	private MathNode number2;
	private MathNode number3;
	/**
	 * The result fields are filled by the compute methods through setCell, or by evaluate when a
	 * value is typed into a result cell.
	 */
	private MathNode result1And3;
	private MathNode result2And3;
	private MathNode result1And2;
	/**
	 * Helper that renders factorisation tables and result terms into the calculation lines; it is
	 * built from the same cell table and names as this sheet.
	 */
	private ResultTable engine;
	/**
	 * Fixed at construction; computePair, computeTriple, getTitle and the result names all branch
	 * on it.
	 */
	private Mode mode;
	private MathNode result1And2And3;

	/**
	 * Mode.Gcd selects minimum shared exponents and Mode.Lcm selects maximum exponents; any mode
	 * other than Gcd falls through to the LCM path everywhere.
	 */
	public enum Mode {
		Lcm(1000),
		Gcd(2000);
		
		private int code;
		Mode(int code) {
			this.code = code;
		}
	}

	public MathNode getResult1And3() {
		return result1And3;
	}

	public MathNode getResult2And3() {
		return result2And3;
	}

	public MathNode getResult1And2And3() {
		return result1And2And3;
	}

	public MathNode getResult1And2() {
		return result1And2;
	}

	/**
	 * Each public setter keeps the previous node and hands both the old and the new value to
	 * updateValue for its cell. setCell, by contrast, writes the field without that notification.
	 */
	public void setResult1And2(MathNode result1And2) {
		MathNode old = this.result1And2;
		this.result1And2 = result1And2;
		updateValue(EllipseFigure.Result1And2.ordinal(), this.result1And2, old);
	}

	public void setNumber2(MathNode number2) {
		MathNode old = this.number2;
		this.number2 = number2;
		updateValue(EllipseFigure.Number2.ordinal(), this.number2, old);
	}

	public MathNode getNumber2() {
		return number2;
	}

	public void setNumber1(MathNode number1) {
		MathNode old = this.number1;
		this.number1 = number1;
		updateValue(EllipseFigure.Number1.ordinal(), this.number1, old);
	}

	public MathNode getNumber1() {
		return number1;
	}

	/**
	 * The title comes from the mode, so both modes share this class and differ only in the
	 * heading.
	 */
	@Override
	public String getTitle() {
		return describe(mode);
	}

	/**
	 * Any mode that is not Gcd gets the least-common-multiple heading.
	 */
	public static String describe(Mode mode) {
		if (mode == Mode.Gcd)
			return Messages.translate("Największy wspólny dzielnik");
		else
			return Messages.translate("Najmniejsza wspólna wielokrotność");
	}

	/**
	 * Clears all seven fields before the base class clears its own state.
	 */
	@Override
	public void clear() {
		number1 = null;
		number2 = null;
		result1And3 = null;
		result2And3 = null;
		result1And2 = null;
		result1And2And3 = null;
		number3 = null;
		super.clear();
	}

	/**
	 * The names map is filled with result labels below, so the caller's map is changed in place.
	 */
	public FactorCalculator(Mode operation, ArgumentTable table, LinkedHashMap names) {
		this.mode = operation;
		this.cellTable = table;
		this.names = names;
		
		this.engine = new ResultTable(cellTable, names);

		// All four result cells start marked. resetSheets marks the same four again after the base
		// reset.
		setMarked(EllipseFigure.Result1And2.ordinal(), true);
		setMarked(EllipseFigure.Result1And3.ordinal(), true);
		setMarked(EllipseFigure.Result2And3.ordinal(), true);
		
		setMarked(EllipseFigure.Result1And2And3.ordinal(), true);

		// The results are named by the operation's title, as the other solvers name every row:
		// their solution's header reads the name ("... wynosi:").
		names.put(EllipseFigure.Result1And2.ordinal(), describe(operation));
		names.put(EllipseFigure.Result1And3.ordinal(), describe(operation));
		names.put(EllipseFigure.Result2And3.ordinal(), describe(operation));
		names.put(EllipseFigure.Result1And2And3.ordinal(), describe(operation));
	}

	
	public void setNumber3(MathNode number3) {
		MathNode old = this.number3;
		this.number3 = number3;
		updateValue(EllipseFigure.Number3.ordinal(), this.number3, old);
	}

	public MathNode getNumber3() {
		return number3;
	}

	/**
	 * Checks one typed value. The overflow test runs first for every cell. The three number cells
	 * must then be whole and at least 1, so 0, -4 and 2.5 all get an error, while 7 passes. Result
	 * cells are only checked for overflow.
	 */
	@Override
	protected Diagnostics evaluateCell(int cellId, MathNode  cell) {
		// The cell id must be a valid EllipseFigure ordinal; otherwise values()[cellId] throws
		// ArrayIndexOutOfBoundsException.
		EllipseFigure symbol = EllipseFigure.values()[cellId];
		Range range;
		Diagnostics diagnostics = new Diagnostics((Integer) cellId, cellTable.getTokens((Integer) cellId));

		// A null cell adds no diagnostics, so clearing an input is never an error.
		if (cell != null) {
			range = new Range((cell.getValue()));
			// An overflowing value returns at once, which skips the range check below.
			if (MathUtils.isOverflow(range.getValue())) {
				diagnostics.add(new Diagnostic(Diagnostic.Severity.Error,
						Messages.translate("Niepoprawna wartość")));
				return diagnostics;
			}

			// The same natural-number rule applies to all three inputs. This keeps the later
			// (long) casts in the compute methods exact and keeps factorize's loop meaningful.
			switch (symbol) {
			case Number1:
				if (range.getValue() < 1 || !MathUtils.isInteger(range.getValue()))
					diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(
									Messages.translate("Wartość musi być liczbą naturalną większą od %s"), 0)));
				break;
			case Number2:
				if (range.getValue() < 1 || !MathUtils.isInteger(range.getValue()))
					diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(
							Messages.translate("Wartość musi być liczbą naturalną większą od %s"), 0)));
				break;
			case Number3:
				if (range.getValue() < 1 || !MathUtils.isInteger(range.getValue()))
					diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(
							Messages.translate("Wartość musi być liczbą naturalną większą od %s"), 0)));
				break;
			default:
				break;
			}
		}
		return diagnostics;
	}

	/**
	 * Entry point for a single edited cell. It refreshes the cell, runs checkCell, and stores the
	 * value only when no errors were found.
	 */
	@Override
	public Diagnostics evaluate(int cellId, MathNode  cell) {
		EllipseFigure symbol = EllipseFigure.values()[cellId];

		// The refresh happens before validation, so the cell is refreshed even when the new value
		// is then rejected.
		refreshCell(cellId);
		
		Diagnostics diagnostics = checkCell(cellId, cell); 
			
		// On error the field keeps its previous value and the diagnostics go back to the caller.
		if (diagnostics.hasErrors())
			return diagnostics;
		

			// Storing goes through the public setters so that updateValue sees each change.
			switch (symbol) {
			case Number1:
				setNumber1(cell);
				break;
			case Number2:
				setNumber2(cell);
				break;
			case Number3:
				setNumber3(cell);
				break;
			case Result1And2:
				setResult1And2(cell);
				break;
			case Result1And2And3:
				setResult1And2And3(cell);
				break;
			case Result1And3:
				setResult1And3(cell);
				break;
			case Result2And3:
				setResult2And3(cell);
				break;
			default:
				break;
			}
					
		// A successful store returns null, not an empty Diagnostics, so callers must treat null as
		// "no problems".
		return null;
	}

	
	public void setResult1And2And3(MathNode result1And2And3) {
		MathNode old = this.result1And2And3;
		this.result1And2And3 = result1And2And3;
		updateValue(EllipseFigure.Result1And2And3.ordinal(), this.result1And2And3, old);
	}

	public void setResult1And3(MathNode result1And3) {
		MathNode old = this.result1And3;
		this.result1And3 = result1And3;
		updateValue(EllipseFigure.Result1And3.ordinal(), this.result1And3, old);
	}

	public void setResult2And3(MathNode result2And3) {
		MathNode old = this.result2And3;
		this.result2And3 = result2And3;
		updateValue(EllipseFigure.Result2And3.ordinal(), this.result2And3, old);
	}

	/**
	 * Routes a three-input result to the GCD or LCM path according to mode; score is the third
	 * input cell.
	 */
	private void computeTriple(EllipseFigure elementId, EllipseFigure leftTriangleId,
			EllipseFigure rightTriangleId, EllipseFigure score) {
		if (mode == Mode.Gcd)
			gcdTriple(elementId,  leftTriangleId,
				 rightTriangleId,  score);
		else
			lcmTriple(elementId,  leftTriangleId,
					 rightTriangleId,  score);
	}

	/**
	 * Two-input counterpart of computeTriple.
	 */
	private void computePair(EllipseFigure elementId, EllipseFigure leftTriangleId,
			EllipseFigure rightTriangleId) {
		if (mode == Mode.Gcd)
			gcdPair(elementId,  leftTriangleId,
				 rightTriangleId);
		else
			lcmPair(elementId,  leftTriangleId,
					 rightTriangleId);
	}
	
	/**
	 * LCM of three numbers. It factorises each input, takes every prime to its highest exponent
	 * across the three, and highlights the primes shared by all three. Example 4, 6, 10: the
	 * counts are {2:2}, {2:1,3:1} and {2:1,5:1}, so the product is 2·2·3·5 = 60 and the common
	 * list is [2].
	 */
	private void lcmTriple(EllipseFigure elementId, EllipseFigure leftTriangleId,
			EllipseFigure rightTriangleId,  EllipseFigure score) {
		MathNode firstVal = getCellValue(leftTriangleId.ordinal());
		MathNode secondVal = getCellValue(rightTriangleId.ordinal());
		MathNode thirdVal = getCellValue(score.ordinal());

		// If any input is still empty, nothing is computed and no calculation is opened, so
		// tryCompute's true return does not guarantee a value.
		if (firstVal == null || secondVal == null || thirdVal == null)
			return;

		// beginCalculation and endCalculation bracket every line added for this result; the early
		// return above happens before the bracket opens.
		beginCalculation(elementId.ordinal());
		calculateInputs(
				(Integer) elementId.ordinal(),
				new int[] { (Integer) leftTriangleId.ordinal(),
						(Integer) rightTriangleId.ordinal(),
						(Integer) score.ordinal() });

		// Inputs that passed evaluateCell are whole numbers, so the truncating cast loses nothing
		// for them.
		long number1Value = (long) (firstVal.getValue());
		long number2Value = (long) (secondVal.getValue());
		long number3Value = (long) (thirdVal.getValue());
		
		// dzielniki maps each prime to its exponent, in ascending prime order as factorize finds
		// them. rozklad holds the division steps for the table rendering.
		LinkedHashMap<Long, Integer> dzielniki1 = new LinkedHashMap();
		ArrayList<Pair<Long,Long>> rozklad1 = new ArrayList<Pair<Long,Long>>();
		factorize(number1Value, dzielniki1,rozklad1);

		LinkedHashMap<Long, Integer> dzielniki2 = new LinkedHashMap();
		ArrayList<Pair<Long,Long>> rozklad2 = new ArrayList<Pair<Long,Long>>();
		factorize(number2Value, dzielniki2,rozklad2);

		LinkedHashMap<Long, Integer> dzielniki3 = new LinkedHashMap();
		ArrayList<Pair<Long,Long>> rozklad3 = new ArrayList<Pair<Long,Long>>();
		factorize(number3Value, dzielniki3,rozklad3);
		
		// The result is built as an unevaluated multiplication of prime factors, so the working
		// can show each factor before the value is taken.
		MathNode product = new CompositeExpression();
		((CompositeExpression)product).setOperator(CompositeExpression.Operator.Multiplication);

		// dzielnikiWspolne collects the primes common to all inputs, once per shared exponent.
		// dzielnikiProduktu collects the LCM factors, once per highest exponent.
		ArrayList<Long> dzielnikiWspolne = new ArrayList<Long>(); 
		ArrayList<Long> dzielnikiProduktu = new ArrayList<Long>(); 
				
		// The first pass covers every prime of the first number. Primes found in the second or
		// third number but not in the first are picked up by the two loops after this one, so each
		// prime is added exactly once.
		for (Map.Entry<Long,Integer> dzielnik : dzielniki1.entrySet()) {
			if (dzielniki2.containsKey(dzielnik.getKey()) && dzielniki3.containsKey(dzielnik.getKey())) {
				// The common exponent is the smallest of the three. For a prime shared by only two
				// numbers, nothing is added to the common list.
				int minimum = Math.min(dzielnik.getValue(), Math.min(dzielniki2.get(dzielnik.getKey()), dzielniki3.get(dzielnik.getKey())));
				
				for (int i = 1 ; i <= minimum; i++) {
				   dzielnikiWspolne.add(dzielnik.getKey());
				   
				}
				
				// The largest of the three exponents gives that prime's contribution to the LCM.
				int maksimum = Math.max(dzielnik.getValue(), Math.max(dzielniki2.get(dzielnik.getKey()), dzielniki3.get(dzielnik.getKey())));
				
				for (int i = 1 ; i <= maksimum; i++) {
					dzielnikiProduktu.add(dzielnik.getKey());					
				}

			}
			else if (dzielniki2.containsKey(dzielnik.getKey())) {
				
				// The prime appears in the first and second numbers only, so the larger of those
				// two exponents is used.
				int maksimum = Math.max(dzielnik.getValue(), dzielniki2.get(dzielnik.getKey()));

				
				for (int i = 1 ; i <= maksimum; i++)
					dzielnikiProduktu.add(dzielnik.getKey());
			} else if (dzielniki3.containsKey(dzielnik.getKey())) {
				
				// The prime appears in the first and third numbers only.
				int maksimum = Math.max(dzielnik.getValue(), dzielniki3.get(dzielnik.getKey()));
				
				for (int i = 1 ; i <= maksimum; i++)
					dzielnikiProduktu.add(dzielnik.getKey());
			} else {
				// The prime appears only in the first number, so its full exponent is carried
				// over.
				for (int i = 1 ; i <= dzielnik.getValue(); i++)
					dzielnikiProduktu.add(dzielnik.getKey());
			}
				
		}
		
		// Primes missing from the first number. Those also in the third take the larger exponent,
		// and the rest keep their own.
		for (Map.Entry<Long,Integer> dzielnik : dzielniki2.entrySet()) {
			
			if (!dzielniki1.containsKey(dzielnik.getKey())) {			
			
				if (dzielniki3.containsKey(dzielnik.getKey())) {
					int maksimum = Math.max(dzielnik.getValue(), dzielniki3.get(dzielnik.getKey()));
					
					for (int i = 1 ; i <= maksimum; i++)
						dzielnikiProduktu.add(dzielnik.getKey());
				} else {
					
						for (int i = 1 ; i <= dzielnik.getValue(); i++)
							dzielnikiProduktu.add(dzielnik.getKey());
					}
				}
		}
		
		// Only primes that appear in the third number alone are left, so none are counted twice.
		for (Map.Entry<Long,Integer> dzielnik : dzielniki3.entrySet()) {
			if (!dzielniki1.containsKey(dzielnik.getKey()) && !dzielniki2.containsKey(dzielnik.getKey())) {				
					for (int i = 1 ; i <= dzielnik.getValue(); i++)
						dzielnikiProduktu.add(dzielnik.getKey());
				}
			}
			// The product factors come from three maps in turn, so they must be sorted to put
			// equal primes together and in ascending order. The common list is sorted so the walk
			// below can match the two lists in step.
			Collections.sort(dzielnikiProduktu);
			
			Collections.sort(dzielnikiWspolne);
			
			// common factors are highlighted in the product
			int indexWspolne = 0;
			// Two-pointer walk: a factor is red only when it equals the next unmatched common
			// prime. Example lists [2,2,3,3] and [2,3] give red, plain, red, plain, so each shared
			// prime is highlighted once per shared exponent.
			for (Long dzielnik : dzielnikiProduktu) {
				boolean czyWspolny = false;
				
				if (dzielnikiWspolne.size() > indexWspolne && dzielnik.equals(dzielnikiWspolne.get(indexWspolne))) {
					czyWspolny = true;
					indexWspolne++;
				}
				
				MathNode multiplier = new FractionExpression(dzielnik.longValue());
				
				if (czyWspolny)
				  ((FractionExpression)multiplier).accept(ColorPalette.getRed());
				
				((CompositeExpression) product).addOperand(multiplier);
			}
			
				
			// One factorisation table per input, each rendered with the same common-prime list.
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.renderTable(firstVal, rozklad1, dzielnikiWspolne)));
			
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.renderTable(secondVal, rozklad2, dzielnikiWspolne)));
			
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.renderTable(thirdVal, rozklad3, dzielnikiWspolne)));
			
			// The first term shows the factored product, before reset and the overflow check.
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.formatTerm(elementId.ordinal(), product)));				
			
			// A product that overflows is replaced by a "NaN" text node, so the stored cell and
			// the final line show that text instead of a number.
			if (MathUtils.isOverflow(product.getValue()))
				product = new TextNode("NaN");
			else 
				product.reset();
			
			// accept is the same call that gave the common factors their red colour; here it is
			// given null for the whole product.
			product.accept(null);
			
			// setCell stores the result field directly, without the updateValue call that the
			// public setters make.
			setCell((Integer) elementId.ordinal(), product);		
			
			
			// The second term is written after the reset or replacement, so it shows the node that
			// was stored.
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.formatTerm(elementId.ordinal(), product)));			
			
			endCalculation(elementId.ordinal());
					
	}

	/**
	 * GCD of three numbers: for each prime present in all three inputs, the smallest exponent of
	 * the three is used. Example 12, 18, 30: {2:2,3:1}, {2:1,3:2} and {2:1,3:1,5:1} give 2·3 = 6.
	 */
	private void gcdTriple(EllipseFigure elementId, EllipseFigure leftTriangleId,
			EllipseFigure rightTriangleId, EllipseFigure score) {
		MathNode firstVal = getCellValue(leftTriangleId.ordinal());
		MathNode secondVal = getCellValue(rightTriangleId.ordinal());
		MathNode thirdVal = getCellValue(score.ordinal());

		if (firstVal == null || secondVal == null || thirdVal == null)
			return;

		beginCalculation(elementId.ordinal());
		calculateInputs(
				(Integer) elementId.ordinal(),
				new int[] { (Integer) leftTriangleId.ordinal(),
						(Integer) rightTriangleId.ordinal(),
						(Integer) score.ordinal() });

		long number1Value = (long) (firstVal.getValue());
		long number2Value = (long) (secondVal.getValue());
		long number3Value = (long) (thirdVal.getValue());
		
		LinkedHashMap<Long, Integer> dzielniki1 = new LinkedHashMap();
		ArrayList<Pair<Long,Long>> rozklad1 = new ArrayList<Pair<Long,Long>>();
		factorize(number1Value, dzielniki1,rozklad1);

		LinkedHashMap<Long, Integer> dzielniki2 = new LinkedHashMap();
		ArrayList<Pair<Long,Long>> rozklad2 = new ArrayList<Pair<Long,Long>>();
		factorize(number2Value, dzielniki2,rozklad2);

		LinkedHashMap<Long, Integer> dzielniki3 = new LinkedHashMap();
		ArrayList<Pair<Long,Long>> rozklad3 = new ArrayList<Pair<Long,Long>>();
		factorize(number3Value, dzielniki3,rozklad3);
		
		MathNode product = new CompositeExpression();
		((CompositeExpression) product).setOperator(CompositeExpression.Operator.Multiplication);

		// Every factor of a GCD is common, so the product and this list get the same primes. They
		// already come out ascending because dzielniki1 holds primes in the order factorize found
		// them.
		ArrayList<Long> dzielnikiWspolne = new ArrayList<Long>(); 
		
		// Only the first number's primes need scanning; a prime missing from it cannot divide the
		// GCD.
		for (Map.Entry<Long,Integer> dzielnik : dzielniki1.entrySet()) {
			if (dzielniki2.containsKey(dzielnik.getKey()) && dzielniki3.containsKey(dzielnik.getKey())) {
				// If the three numbers share no prime (for example when one of them is 1), both
				// the product and the common list stay empty.
				int minimum = Math.min(dzielnik.getValue(), Math.min(dzielniki2.get(dzielnik.getKey()), dzielniki3.get(dzielnik.getKey())));
				
				for (int i = 1 ; i <= minimum; i++) {
					MathNode multiplier = new FractionExpression(dzielnik.getKey().longValue());
					((CompositeExpression) product).addOperand(multiplier);
				   dzielnikiWspolne.add(dzielnik.getKey());
				}
			}
		}
			
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.renderTable(firstVal, rozklad1, dzielnikiWspolne)));
			
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.renderTable(secondVal, rozklad2, dzielnikiWspolne)));
			
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.renderTable(thirdVal, rozklad3, dzielnikiWspolne)));
			
			// Shows the factor product before reset.
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.formatTerm(elementId.ordinal(), product)));				
			
			// There is no overflow check here, unlike the LCM path; a GCD never exceeds its
			// inputs.
			product.reset();
			
			setCell((Integer) elementId.ordinal(), product);		
			
			
			getCalculations(elementId.ordinal()).addLine(
					new MathLine(engine.formatTerm(elementId.ordinal(), product)));			
			
			endCalculation(elementId.ordinal());
					
	}

	/**
	 * LCM of two numbers. Example 12 and 18: {2:2,3:1} and {2:1,3:2} give the product factors
	 * [2,2,3,3] = 36 and the common list [2,3].
	 */
	private void lcmPair(EllipseFigure elementId, EllipseFigure leftTriangleId,
			EllipseFigure rightTriangleId) {
		MathNode firstVal = getCellValue(leftTriangleId.ordinal());
		MathNode secondVal = getCellValue(rightTriangleId.ordinal());

		if (firstVal == null || secondVal == null)
			return;

		beginCalculation(elementId.ordinal());
		calculateInputs(
				(Integer) elementId.ordinal(),
				new int[] { (Integer) leftTriangleId.ordinal(),
						(Integer) rightTriangleId.ordinal() });

		long number1Value = (long) (firstVal.getValue());
		long number2Value = (long) (secondVal.getValue());

		LinkedHashMap<Long, Integer> dzielniki1 = new LinkedHashMap();
		ArrayList<Pair<Long, Long>> rozklad1 = new ArrayList<Pair<Long, Long>>();
		factorize(number1Value, dzielniki1, rozklad1);

		LinkedHashMap<Long, Integer> dzielniki2 = new LinkedHashMap();
		ArrayList<Pair<Long, Long>> rozklad2 = new ArrayList<Pair<Long, Long>>();
		factorize(number2Value, dzielniki2, rozklad2);

		MathNode product = new CompositeExpression();
		((CompositeExpression) product).setOperator(CompositeExpression.Operator.Multiplication);

		ArrayList<Long> dzielnikiWspolne = new ArrayList<Long>();

		ArrayList<Long> dzielnikiProduktu = new ArrayList<Long>();

		// Shared primes add their smaller exponent to the common list and their larger exponent to
		// the product. Primes found only in the first number add their own exponent.
		for (Map.Entry<Long, Integer> dzielnik : dzielniki1.entrySet()) {
			if (dzielniki2.containsKey(dzielnik.getKey())) {
				int minimum = Math.min(dzielnik.getValue(),
						dzielniki2.get(dzielnik.getKey()));

				for (int i = 1; i <= minimum; i++) {
					dzielnikiWspolne.add(dzielnik.getKey());
				}

				int maximum = Math.max(dzielnik.getValue(),
						dzielniki2.get(dzielnik.getKey()));

				for (int i = 1; i <= maximum; i++) {
					dzielnikiProduktu.add(dzielnik.getKey());
				}

			} else {

				for (int i = 1; i <= dzielnik.getValue(); i++)
					dzielnikiProduktu.add(dzielnik.getKey());
			}

		}

		// Primes found only in the second number; shared ones were already added above.
		for (Map.Entry<Long, Integer> dzielnik : dzielniki2.entrySet()) {
			if (!dzielniki1.containsKey(dzielnik.getKey())) {				
					for (int i = 1; i <= dzielnik.getValue(); i++)
						dzielnikiProduktu.add(dzielnik.getKey());
			}
		}

		Collections.sort(dzielnikiProduktu);

		Collections.sort(dzielnikiWspolne);

		// common factors are highlighted in the product
		int indexWspolne = 0;
		// Same two-pointer highlighting as lcmTriple. It relies on both lists being sorted, and
		// each common prime's count never exceeds its count in the product.
		for (Long dzielnik : dzielnikiProduktu) {			

			boolean czyWspolny = false;

			if (dzielnikiWspolne.size() > indexWspolne
					&& dzielnik.equals(dzielnikiWspolne.get(indexWspolne))) {
				czyWspolny = true;
				indexWspolne++;
			}

			MathNode multiplier = new FractionExpression(dzielnik.longValue());

			if (czyWspolny)
				((FractionExpression) multiplier).accept(ColorPalette.getRed());

			((CompositeExpression) product).addOperand(multiplier);
		}

		// The two tables are followed by the factored term, then the stored value.
		getCalculations(elementId.ordinal()).addLine(
				new MathLine(engine.renderTable(firstVal,
						rozklad1, dzielnikiWspolne)));

		getCalculations(elementId.ordinal()).addLine(
				new MathLine(engine.renderTable(
						secondVal, rozklad2, dzielnikiWspolne)));

			
		getCalculations(elementId.ordinal()).addLine(
				new MathLine(engine.formatTerm(elementId.ordinal(), product)));
		
		// The overflow replacement and the accept(null) call follow the same order as in
		// lcmTriple.
		if (MathUtils.isOverflow(product.getValue()))
			product = new TextNode("NaN");
		else 
			product.reset();
		
		product.accept(null);
		

		setCell((Integer) elementId.ordinal(), product);

		getCalculations(elementId.ordinal()).addLine(
				new MathLine(engine.formatTerm(
						elementId.ordinal(), product)));

		endCalculation(elementId.ordinal());

	}

	/**
	 * GCD of two numbers, using the smaller exponent of each shared prime. Example 12 and 18 give
	 * 2·3 = 6, and 8 and 9 give an empty product.
	 */
	private void gcdPair(EllipseFigure elementId, EllipseFigure leftTriangleId,
			EllipseFigure rightTriangleId) {
		MathNode firstVal = getCellValue(leftTriangleId.ordinal());
		MathNode secondVal = getCellValue(rightTriangleId.ordinal());

		if (firstVal == null || secondVal == null)
			return;

		beginCalculation(elementId.ordinal());
		calculateInputs(
				(Integer) elementId.ordinal(),
				new int[] { (Integer) leftTriangleId.ordinal(),
						(Integer) rightTriangleId.ordinal() });

		long number1Value = (long) (firstVal.getValue());
		long number2Value = (long) (secondVal.getValue());

		LinkedHashMap<Long, Integer> dzielniki1 = new LinkedHashMap();
		ArrayList<Pair<Long,Long>> rozklad1 = new ArrayList<Pair<Long,Long>>();
		factorize(number1Value, dzielniki1,rozklad1);

		LinkedHashMap<Long, Integer> dzielniki2 = new LinkedHashMap();
		ArrayList<Pair<Long,Long>> rozklad2 = new ArrayList<Pair<Long,Long>>();
		factorize(number2Value, dzielniki2,rozklad2);
				
		MathNode product = new CompositeExpression();
		((CompositeExpression) product).setOperator(CompositeExpression.Operator.Multiplication);

		ArrayList<Long> dzielnikiWspolne = new ArrayList<Long>(); 
		
		// Primes only in the second number cannot divide the GCD, so only the first map is
		// scanned.
		for (Map.Entry<Long,Integer> dzielnik : dzielniki1.entrySet()) {
			if (dzielniki2.containsKey(dzielnik.getKey())) {
				int minimum = Math.min(dzielnik.getValue(), dzielniki2.get(dzielnik.getKey()));
				
				for (int i = 1 ; i <= minimum; i++) {
					MathNode multiplier = new FractionExpression(dzielnik.getKey().longValue());
					((CompositeExpression) product).addOperand(multiplier);
				   dzielnikiWspolne.add(dzielnik.getKey());
				}
			}
				
			
		}
	
		
		// Writes the two tables, the factored term, then the stored value, in the same order as
		// gcdTriple.
		getCalculations(elementId.ordinal()).addLine(
				new MathLine(engine.renderTable(firstVal, rozklad1, dzielnikiWspolne)));
		
		getCalculations(elementId.ordinal()).addLine(
				new MathLine(engine.renderTable(secondVal, rozklad2, dzielnikiWspolne)));
		
		getCalculations(elementId.ordinal()).addLine(
				new MathLine(engine.formatTerm(elementId.ordinal(), product)));				
		
		// Reset before storing, with no overflow check, as in gcdTriple.
		product.reset();
		
		setCell((Integer) elementId.ordinal(), product);		
		
		
		getCalculations(elementId.ordinal()).addLine(
				new MathLine(engine.formatTerm(elementId.ordinal(), product)));			
		
		endCalculation(elementId.ordinal());
	}

	// Trial division: counts each prime factor and records every step as (factor, remaining quotient).
	private void factorize(long number, LinkedHashMap<Long,Integer> rozkladUjsciowy, ArrayList<Pair<Long,Long>> rozkladPelny) {
		// dzielnik is the part of the number still to be factorised. Each pass of the outer loop
		// removes exactly one prime factor. For number ≤ 1 the loop never runs and both outputs
		// stay empty.
		long dzielnik = number;
		
		
		long maxProbe;
			while (dzielnik > 1) {
				// The probe limit is the square root of the remaining value, recomputed on every
				// pass because the value shrinks.
				maxProbe = (long) MathUtils.pow(dzielnik, 0.5);
				
				boolean faktorFound = false;
				// Factors of 2 are taken first, one per pass. Example 12: the passes record (2,6)
				// and then (2,3), leaving 3.
				if (dzielnik % 2 == 0) {
					faktorFound = true;
					dzielnik = dzielnik / 2;
					
					if (!rozkladUjsciowy.containsKey(2L))
						rozkladUjsciowy.put(2L, 1);
					else
						rozkladUjsciowy.put(2L, rozkladUjsciowy.get(2L)+1);
					
					// Each step records the prime found and the quotient left after dividing by
					// it.
					rozkladPelny.add(new Pair<Long,Long>(2L,dzielnik));
				}
				
				// Odd probes restart from 3 on every pass. The first divisor found is therefore
				// the smallest remaining prime, so primes reach the map in ascending order.
				if (!faktorFound) {
				  long probe = 3;
				
					// The loop stops at the first divisor found, so one pass never removes more
					// than one factor.
					while (probe <= maxProbe && !faktorFound) {
						if (dzielnik % probe == 0) {
							faktorFound = true;
							dzielnik = dzielnik / probe;
							
							if (!rozkladUjsciowy.containsKey(probe))
								rozkladUjsciowy.put(probe, 1);
							else
								rozkladUjsciowy.put(probe, rozkladUjsciowy.get(probe)+1);
							
							rozkladPelny.add(new Pair<Long, Long>(probe, dzielnik));
						}
						// Only odd probes are tried; 2 has already been handled above.
						probe += 2;
					}
				}
				
				// No divisor up to the square root means the remaining value is prime. Example 3:
				// the limit is 1, no probe runs, and 3 is recorded with quotient 1.
				if (!faktorFound) {
					if (!rozkladUjsciowy.containsKey(dzielnik))
						rozkladUjsciowy.put(dzielnik, 1);
					else
						rozkladUjsciowy.put(dzielnik, rozkladUjsciowy.get(dzielnik)+1);
					
					// The final step always has quotient 1, which ends the outer loop.
					rozkladPelny.add(new Pair<Long, Long>(dzielnik, 1L));
					
					dzielnik = 1;
				}
			}		
	}

	/**
	 * Clears every output cell with setCell before the base reset, so stale results are not read
	 * while recomputing.
	 */
	@Override
	public void resetSheets() {
		
		// outputIds is cast to a list of cell ids; each one must be a valid EllipseFigure ordinal
		// for setCell.
		for (Integer cellId : (ArrayList<Integer>) outputIds) {
			setCell(cellId, null);
		}
		
		super.resetSheets();		
		
		// Restores the marks on the four result cells, matching the constructor.
		setMarked(EllipseFigure.Result1And2.ordinal(), true);
		setMarked(EllipseFigure.Result1And3.ordinal(), true);
		setMarked(EllipseFigure.Result2And3.ordinal(), true);
		
		setMarked(EllipseFigure.Result1And2And3.ordinal(), true);
		
	} 

	/**
	 * Uses the default names built by ResultTable.
	 */
	public FactorCalculator(Mode operation, ArgumentTable table) {
		// Uses the labels from ResultTable.numberLabels() as the names map, which the main
		// constructor then extends with the result labels.
		this(operation, table, ResultTable.numberLabels());				
	}

	/**
	 * Builds the argument table from the mode through ResultTable.createHints.
	 */
	public FactorCalculator(Mode operation) {
		this(operation, ResultTable.createHints(operation));		
	}

	/**
	 * Writes the field for a cell id directly, with no updateValue notification. The compute
	 * methods and resetSheets use it for that reason.
	 */
	@Override
	public void setCell(int cellId, MathNode  value) {
		// Ids outside the enum throw; ids of enum constants not handled here fall to default and
		// are ignored.
		EllipseFigure symbol = EllipseFigure.values()[cellId];
			
		switch (symbol) {
		case Number1:
			number1 = value;
			break;
		case Number2:
			number2 = value;
			break;
		case Number3:
			number3 = value;
			break;
		case Result1And2:
			result1And2 = value;
			break;
		case Result1And2And3:
			result1And2And3 = value;
			break;
		case Result1And3:
			result1And3 = value;
			break;
		case Result2And3:
			result2And3 = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the field that matches the cell id; the compute methods use it to fetch their inputs.
	 */
	@Override
	public MathNode getCellValue(int cellId) {
		EllipseFigure symbol = EllipseFigure.values()[cellId];

		switch (symbol) {
		case Number1:
			return getNumber1();
		case Number2:
			return getNumber2();
		case Number3:
			return getNumber3();
		case Result1And2:
			return getResult1And2();
		case Result1And2And3:
			return getResult1And2And3();
		case Result1And3:
			return getResult1And3();
		case Result2And3:
			return getResult2And3();
		default:
			break;
		}
		// Reached only for enum constants that have no matching field.
		return null;
	}

	
	
	/**
	 * The list holds cell ids that are already settled: inputs and outputs computed so far. A
	 * result is computed only when it is not yet in the list and all of its inputs are.
	 */
	private boolean tryCompute(EllipseFigure elementId, ArrayList ignored) {
		// A result already in the list is never recomputed, which stops recalculate's loop from
		// producing it twice.
		if (ignored.contains(elementId.ordinal()))
			return false;

		// Each case names the inputs of its result and picks the pair or triple computation.
		switch (elementId) {				
			case Result1And2:
				// Both numbers must be settled. Example: with Number1 and Number2 settled,
				// Result1And2 is computed even if Number3 is not.
				if (ignored.contains(EllipseFigure.Number1.ordinal())
						&& ignored
								.contains(EllipseFigure.Number2.ordinal())) {
					computePair(elementId,  EllipseFigure.Number1,
							 EllipseFigure.Number2);
					return true;
				}
				break;

			case Result1And3:
				if (ignored.contains(EllipseFigure.Number1.ordinal())
						&& ignored
								.contains(EllipseFigure.Number3.ordinal())) {
					computePair(elementId,  EllipseFigure.Number1,
							 EllipseFigure.Number3);
					return true;
				}
				break;

			case Result2And3:
				if (ignored.contains(EllipseFigure.Number2.ordinal())
						&& ignored
								.contains(EllipseFigure.Number3.ordinal())) {
					computePair(elementId,  EllipseFigure.Number2,
							 EllipseFigure.Number3);
					return true;
				}
				break;


			case Result1And2And3:
				if (ignored.contains(EllipseFigure.Number1.ordinal())
						&& ignored
								.contains(EllipseFigure.Number2.ordinal())
						&& ignored.contains(EllipseFigure.Number3.ordinal())) {
					computeTriple(elementId,  EllipseFigure.Number1,
							 EllipseFigure.Number2, EllipseFigure.Number3);
					return true;
				}
				break;

			// Number cells and any other ids are never computed here.
			default:
				return false;
			}
		return false;
	}

	/**
	 * Returns null, so callers get no flagged list from this sheet.
	 */
	@Override
	public ArrayList getFlaggedList() {
		return null;
	}

	/**
	 * Rebuilds every result from the current inputs by repeated passes. A pass tries all four
	 * results, and the loop ends after a pass in which none was computed.
	 */
	@Override
	protected void recalculate() {
		// Clears the old outputs first, so results from earlier inputs do not remain.
		resetSheets();
		
		// Clones keep the base lists unchanged while the ready list grows.
		ArrayList<Integer> ready = (ArrayList<Integer>) inputIds.clone();
		ready.addAll((ArrayList<Integer>) outputIds.clone());
		
		// repeat until no further result can be computed
		boolean atLeastOneAdded = true;
		
		// A single pass is enough here, because each result depends only on number cells, and the
		// second pass then finds nothing new and stops the loop.
		while (atLeastOneAdded) {
			atLeastOneAdded = false;
			if (tryCompute(EllipseFigure.Result1And2, ready)) {
				atLeastOneAdded = true;
				markOutput(EllipseFigure.Result1And2.ordinal());
			} 
			
			if (tryCompute(EllipseFigure.Result1And3, ready)) {
				atLeastOneAdded = true;
				markOutput(EllipseFigure.Result1And3.ordinal());
			} 
			if (tryCompute(EllipseFigure.Result2And3, ready)) {
				atLeastOneAdded = true;
				markOutput(EllipseFigure.Result2And3.ordinal());
			} 
			
			if (tryCompute(EllipseFigure.Result1And2And3, ready)) {
				atLeastOneAdded = true;
				markOutput(EllipseFigure.Result1And2And3.ordinal());
			} 

			
			
			// Re-adding outputIds after each pass lets tryCompute skip results that markOutput
			// recorded during this pass.
			ready.addAll((ArrayList<Integer>) outputIds.clone());
		}

	}

}
