/*
 * Solves systems of two or three linear equations and records the worked steps, with one
 * calculation list per SolveMethod code. Inputs are cells addressed by TermType ordinal:
 * coefficients, constants, results and free-form equation sides. Public setters report each change
 * through updateValue, while setCell assigns without that call. recalculate clears the outputs,
 * then computes the determinants and results before any step writer runs, because every writer
 * prints resultX to resultZ and reads the det fields for its verdict. The three-unknown mixed
 * method eliminates one unknown and solves the reduced pair with a nested two-unknown instance.
 * solveGeneral handles equations entered as whole left and right sides.
 */
package geometry;

import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.Relation;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import i18n.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Each input and output cell is a MathNode field that stays null while the cell is empty.
 * isAutoCalc requires the full set for the chosen size before any solving method writes a step.
 */
public class EquationSolver3 extends CalcSheetBase {

	/**
	 * Each solving method writes to the calculation list keyed by its code. For three unknowns
	 * recalculate uses Mixed and ByDeterminants. For two it uses BySubstitution, ByOpposite,
	 * ByDeterminants and Graphical. solveGeneral writes under the BySubstitution code.
	 */
	public static enum SolveMethod {
		ByOpposite(1000),
		BySubstitution(2000),
		ByDeterminants(3000),
		Graphical(4000),
		Mixed(5000);

		/**
		 * A distinct value per method, used as the key for getCalculations, beginCalculation and
		 * endCalculation.
		 */
		private int code;

		private SolveMethod(int code) {this.code = code;}

		public int getCode() {return code;}
	}

	/**
	 * Solution values as symbolic expressions. The determinant pass sets each one to its numerator
	 * determinant over det, and nulls them when det is near zero. solveGeneral may set them
	 * directly. hasResult tests these fields; resultX is declared further down with the
	 * coefficients.
	 */
	private MathNode resultY;
	private MathNode resultZ;
	/**
	 * Alternative result values. setResultAt stores them and getLinkedCell returns them for the
	 * three result cells; solveGeneral keeps a second solution here. clearDeterminants nulls them
	 * on reset and on clear.
	 */
	private MathNode tempX;
	private MathNode tempY;
	private MathNode tempZ;
	/**
	 * Cramer's rule determinants. det is built from the coefficients alone; detX, detY and detZ
	 * have the constants column in place of that unknown's column. solveTwoVariables or
	 * computeDeterminants sets them, and the writers read them to choose the verdict when no
	 * result exists.
	 */
	private MathNode detX;
	private MathNode detY;
	private MathNode detZ;
	private MathNode det;

	/**
	 * Free-form equation sides, used by solveGeneral and moveTermsToSides. When all the sides for
	 * the chosen size are set, isAutoCalc is true even if the coefficient cells are empty.
	 */
	private MathNode leftSide1;
	private MathNode leftSide2;
	private MathNode leftSide3;
	private MathNode rightSide1;
	private MathNode rightSide2;
	private MathNode rightSide3;

	/**
	 * When true, the elimination writer prints only the unknown left after adding the equations.
	 * It then skips the back-substitution that finds the other unknown.
	 */
	private boolean skipCheck;

	/**
	 * Coefficient of x, y or z in the equation named by the suffix; constant1 to constant3 are the
	 * right-hand constants. The two-unknown methods read only suffixes 1 and 2.
	 */
	private MathNode coefX1;
	private MathNode coefX2;
	private MathNode coefX3;
	private MathNode coefY1;
	private MathNode coefY2;
	private MathNode coefY3;
	private MathNode coefZ1;
	private MathNode coefZ2;
	private MathNode coefZ3;
	private MathNode constant1;
	private MathNode constant2;
	private MathNode constant3;
	private MathNode resultX;

	/**
	 * Fixed at construction. It selects which cells isAutoCalc and hasResult require and which
	 * methods recalculate runs. It also decides whether evaluateCell checks the third-equation
	 * cells and the z cells.
	 */
	private boolean threeVariables;
	/**
	 * Every step writer shares this for variable names and layout. setNames and setVariableNames
	 * change it in place, so later runs use the new names.
	 */
	private LinearSystemFormatter formatter;

	/**
	 * Uses a default cell table built by LinearSystemFormatter for the chosen size, and no names.
	 * solveMixed creates its reduced two-unknown solver this way.
	 */
	public EquationSolver3(boolean threeVariables) {
		this(threeVariables, LinearSystemFormatter.buildCoefficientMatrix(threeVariables));
	}

	public EquationSolver3(boolean threeVariables, ArgumentTable cellTable) {
		this(threeVariables, cellTable, null);
	}

	/**
	 * names may be null, which is what the two-argument form passes. The formatter is created here
	 * from the given table and names, and the size flag cannot change afterwards.
	 */
	public EquationSolver3(boolean threeVariables, ArgumentTable cellTable, LinkedHashMap names) {
		this.threeVariables = threeVariables;
		this.cellTable = cellTable;
		this.names = names;
		formatter = new LinearSystemFormatter(cellTable, names, threeVariables);
	}

	/**
	 * solveGeneral uses this to choose the move-terms path. It is true when both left sides pass
	 * isLinearIn for x, or both pass it for y. It is also true when the first left side keeps a
	 * nonzero constant part after its x and y terms are removed; only c1 is checked for a constant
	 * part.
	 */
	private boolean isDegenerate(MathNode c1, MathNode c3) {
		Symbol symbolX = new Symbol(formatter.getXName());
		Symbol symbolY = new Symbol(formatter.getYName());

		return CompositeExpression.isLinearIn(c1, symbolX) && CompositeExpression.isLinearIn(c3, symbolX) ||
				CompositeExpression.isLinearIn(c1, symbolY) && CompositeExpression.isLinearIn(c3, symbolY) ||
				isNonZero(combineTerms(c1, symbolX, symbolY));
	}

	/**
	 * Maps equation number 1, 2 or 3 to its constant cell; any other number gives null. solveMixed
	 * passes its targetCoef, which is always 1 to 3 at that point.
	 */
	private MathNode getConstantByIndex(short eqNumber) {
		MathNode constant = null;

		if (eqNumber == 1) {
			constant = constant1;
		} else if (eqNumber == 2) {
			constant = constant2;
		} else if (eqNumber == 3) {
			constant = constant3;
		}

		return constant;
	}

	/**
	 * Localized title chosen by the number of unknowns; getTitle delegates here with this
	 * instance's flag.
	 */
	public static String titleFor(boolean threeVariables) {
		return threeVariables ? Messages.localize("Trzy niewiadome") : Messages.localize("Dwie niewiadome");
	}

	/**
	 * Strips the x term and then the y term from the expression, leaving only its constant part;
	 * an expression of unknowns alone has the constant 0.
	 */
	private MathNode combineTerms(MathNode expr, Symbol symbolX, Symbol symbolY) {
		MathNode result = CompositeExpression.extractTerm(expr, symbolX.getName(), false);

		if (result != null) {
			result = CompositeExpression.extractTerm(result, symbolY.getName(), false);
		}

		// When either extraction returns null, the result falls back to a literal zero. Callers
		// can then test the constant with isNonZero and pass it to setCell without a null check.
		return result != null ? result : new FractionExpression(0);
	}

	/**
	 * Wraps left = right as a one-unknown EquationSolver with the Equal relation, for
	 * solveGeneral. With isXY false the two names swap slots, so the equation is solved for y.
	 * Callers then read getSimplified, hasSolution or getAlternative.
	 */
	private EquationSolver buildEquation(MathNode left, MathNode right, boolean isXY) {
		EquationSolver equation = new EquationSolver(left, right, Relation.Equal);
		ArgumentSlot xVar = new ArgumentSlot();
		ArgumentSlot yVar = new ArgumentSlot();

		if (isXY) {
			xVar.setTokens(new String[] {formatter.getXName()});
			yVar.setTokens(new String[] {formatter.getYName()});
		} else {
			xVar.setTokens(new String[] {formatter.getYName()});
			yVar.setTokens(new String[] {formatter.getXName()});
		}

		// The slots are crossed on purpose: the x-variable gets yVar and the variables list, which
		// names the unknown solved for, gets xVar, so with isXY set the equation is solved for x.
		equation.setXVariable(yVar);
		equation.setVariables(xVar);

		return equation;
	}

	/**
	 * The six equation-side cells hold whole expressions. evaluateCell uses this test to exempt
	 * them from the overflow check on their numeric value.
	 */
	private boolean isEquationSide(TermType type) {
		return type == TermType.LeftSideEquation1 || type == TermType.LeftSideEquation2 || type == TermType.LeftSideEquation3 || type == TermType.RightSideEquation1 || type == TermType.RightSideEquation2 || type == TermType.RightSideEquation3;
	}

	/**
	 * Checks the left and right sides together: all six for three unknowns, or the first two pairs
	 * for two. isAutoCalc accepts this in place of a full coefficient grid.
	 */
	private boolean hasAllLeftSide() {
		return threeVariables ? leftSide1 != null && leftSide2 != null && leftSide3 != null && rightSide1 != null && rightSide2 != null && rightSide3 != null :
				leftSide1 != null && leftSide2 != null && rightSide1 != null && rightSide2 != null;
	}

	/**
	 * Loads the two-unknown coefficients in row order. term1 and term2 are x and y of equation 1;
	 * term3 and term4 are x and y of equation 2. Every two-unknown writer indexes the terms by
	 * this layout, and each term carries its TermType, value and variable names.
	 */
	private void applyGeneralFormula(EquationTerm term1, EquationTerm term2, EquationTerm term3, EquationTerm term4) {
		term1.configure(TermType.CoefficientX1, coefX1, formatter.getXValues());
		term2.configure(TermType.CoefficientY1, coefY1, formatter.getYValues());
		term3.configure(TermType.CoefficientX2, coefX2, formatter.getXValues());
		term4.configure(TermType.CoefficientY2, coefY2, formatter.getYValues());
	}

	/**
	 * Null counts as zero, so an unknown missing from an expression (a null coefficient) behaves
	 * like one with a zero coefficient.
	 */
	private boolean isNonZero(MathNode node) {return node != null && !node.isZero();}

	/**
	 * Writes elimination steps for two equations. It chooses multipliers so that adding the scaled
	 * equations cancels one unknown, and prints the scaling and the sum. It then divides out the
	 * survivor and, unless skipCheck is set, back-substitutes into equation 1. The values it
	 * prints come from resultX and resultY, so solveTwoVariables must have run first. methodCode
	 * lets moveTermsToSides reuse this writer under another list.
	 */
	private void solveOppositeSteps(int methodCode) {
		// Without a complete input set for the chosen size, no calculation is begun for this code.
		if (isAutoCalc()) {
			beginCalculation(methodCode);

			LineList calculations = getCalculations(methodCode);
			EquationTerm term1 = new EquationTerm();
			EquationTerm term2 = new EquationTerm();
			EquationTerm term3 = new EquationTerm();
			EquationTerm term4 = new EquationTerm();

			applyGeneralFormula(term1, term2, term3, term4);

			// The numeric values steer the choice of multipliers. The symbolic values are what
			// gets printed and multiplied, so fractions stay exact in the output.
			double coef1 = term1.getNumericValue();
			double coef2 = term2.getNumericValue();
			double coef3 = term3.getNumericValue();
			double coef4 = term4.getNumericValue();

			// Each equation holds exactly one unknown, and the two unknowns differ, e.g. 0x + 2y =
			// 4 with 3x + 0y = 6. There is nothing useful to cancel, so the substitution steps are
			// written into this same list and the method returns.
			if (term1.getValue().isZero() && !term2.getValue().isZero() && !term3.getValue().isZero() && term4.getValue().isZero() || !term1.getValue().isZero() && term2.getValue().isZero() && term3.getValue().isZero() && !term4.getValue().isZero()) {
				solveSubstitutionSteps(methodCode);
				endCalculation(methodCode);

				return;
			}

			// Multipliers for equation 1 and equation 2. A null leaves that equation unscaled and
			// leaves its multiplier out of the printed scaling step.
			MathNode mult1 = null;
			MathNode mult2 = null;
			// xSimple: no elimination possible; ySimple: x is eliminated and the y coefficients are scaled
			boolean xSimple = false;
			boolean ySimple = false;

			// Both x or both y coefficients are near zero, so one unknown is missing from both
			// equations. Setting xSimple skips the whole elimination block below. Only the opening
			// system is written, plus the verdict when there is no result.
			if (MathUtils.nearlyEquals(coef1, 0) && MathUtils.nearlyEquals(coef3, 0) || MathUtils.nearlyEquals(coef2, 0) && MathUtils.nearlyEquals(coef4, 0)) {
				xSimple = true;
				ySimple = true;
			} else if (MathUtils.nearlyEquals(coef1, -coef3)) {
				ySimple = true;
			} else if (MathUtils.nearlyEquals(coef2, -coef4)) {
				ySimple = false;
			} else if (MathUtils.nearlyEquals(coef1, coef3)) {
				if (MathUtils.greaterOrEqual(coef2, coef4)) {
					mult2 = new FractionExpression(-1);
				} else {
					mult1 = new FractionExpression(-1);
				}

				ySimple = true;
			} else if (MathUtils.nearlyEquals(coef2, coef4)) {
				if (MathUtils.greaterOrEqual(coef1, coef3)) {
					mult2 = new FractionExpression(-1);
				} else {
					mult1 = new FractionExpression(-1);
				}
			} else if (MathUtils.isInteger(coef1 / coef3) && !MathUtils.nearlyEquals((coef1 / coef3), 0) || MathUtils.isInteger(coef3 / coef1) && !MathUtils.nearlyEquals((coef3 / coef1), 0) || MathUtils.isInteger(coef2 / coef4) && !MathUtils.nearlyEquals((coef2 / coef4), 0) || MathUtils.isInteger(coef4 / coef2) && !MathUtils.nearlyEquals((coef4 / coef2), 0)) {
				// rate1 is the x ratio, turned round when needed so that it is a whole number if
				// possible. reduceZero first records which way round it was taken; e.g. x
				// coefficients 2 and 6 give rate1 = 3 with reduceZero true.
				double rate1 = coef1 / coef3;
				double rate2;
				// true when the first equation gets multiplied, otherwise the second one
				boolean reduceZero;

				if (MathUtils.isInteger(rate1) && !MathUtils.nearlyEquals(rate1, 0)) {
					reduceZero = false;
				} else {
					rate1 = coef3 / coef1;
					reduceZero = true;
				}

				rate2 = coef2 / coef4;

				// A zero rate2 would scale an equation by 0, so it goes to the inverse ratio
				// instead.
				if (MathUtils.isInteger(rate2) && !MathUtils.nearlyEquals(rate2, 0)) {
					// Both ratios are whole. The x ratio wins when it is no larger in magnitude:
					// e.g. x ratio 2 and y ratio 3 put multiplier -2 on equation 2, cancelling x.
					// Otherwise equation 2 is scaled by minus the y ratio, which cancels y.
					if (!(Math.abs(rate1) > Math.abs(rate2)) && MathUtils.isInteger(rate1) && !MathUtils.nearlyEquals(rate1, 0)) {
						rate2 = rate1;
						ySimple = true;
					} else {
						reduceZero = false;
					}
				} else {
					// The y ratio is inverted to coef4/coef2 and used to scale equation 1. coef2
					// times -(coef4/coef2) equals -coef4, which cancels y.
					rate2 = coef4 / coef2;

					// Falls back to the x ratio when the inverted y ratio is not a nonzero whole
					// number, or when the x ratio is whole and no larger. E.g. 3x + 2y and 5x + 4y
					// give x ratios 0.6 and 1.67 and y ratio 2. Equation 1 is scaled by -2 and y
					// cancels.
					if (!MathUtils.isInteger(rate2) || MathUtils.nearlyEquals(rate2, 0) || !(Math.abs(rate1) > Math.abs(rate2)) && MathUtils.isInteger(rate1) && !MathUtils.nearlyEquals(rate1, 0)) {
						rate2 = rate1;
						ySimple = true;
					} else {
						reduceZero = true;
					}
				}

				// Math.round turns the near-whole ratio into an exact whole multiplier. The minus
				// sign makes the targeted terms opposite, so their sum is zero.
				if (reduceZero) {
					mult1 = new FractionExpression(-Math.round(rate2));
				} else {
					mult2 = new FractionExpression(-Math.round(rate2));
				}
			} else if (MathUtils.isInteger(coef1) && MathUtils.isInteger(coef3) && !MathUtils.nearlyEquals(coef1, 0) && !MathUtils.nearlyEquals(coef3, 0) || MathUtils.isInteger(coef2) && MathUtils.isInteger(coef4) && !MathUtils.nearlyEquals(coef2, 0) && !MathUtils.nearlyEquals(coef4, 0)) {
				long lcm1 = 0;
				long lcm2 = 0;

				if (MathUtils.isInteger(coef1) && MathUtils.isInteger(coef3) && !MathUtils.nearlyEquals(coef1, 0) && !MathUtils.nearlyEquals(coef3, 0)) {
					long lcm;

					lcm = MathUtils.lcm(Math.round(coef1), Math.round(coef3));
					// Absolute multipliers that take each coefficient to the lcm; e.g. 4 and 6
					// give lcm 12, lcm1 = 3 and lcm2 = 2. A value of zero marks a pair that cannot
					// be used.
					lcm1 = Math.abs(lcm / Math.round(coef1));
					lcm2 = Math.abs(lcm / Math.round(coef3));
				}

				long lcm3 = 0;
				long lcm4 = 0;

				if (MathUtils.isInteger(coef2) && MathUtils.isInteger(coef4) && !MathUtils.nearlyEquals(coef2, 0) && !MathUtils.nearlyEquals(coef4, 0)) {
					long lcm;

					lcm = MathUtils.lcm(Math.round(coef2), Math.round(coef4));
					lcm3 = Math.abs(lcm / Math.round(coef2));
					lcm4 = Math.abs(lcm / Math.round(coef4));
				}

				// Eliminates through the pair whose largest multiplier is smaller. The y pair is
				// used when the x pair needs larger multipliers and a y pair exists, or when there
				// is no x pair. E.g. x pair 3, 2 against y pair 5, 2: 3 is not greater than 5, so
				// x is eliminated and y survives.
				if (Math.max(lcm1, lcm2) > Math.max(lcm3, lcm4) && lcm3 != 0 || lcm1 == 0) {
					mult1 = new FractionExpression(lcm3);

					// Coefficients with the same sign need multipliers of opposite sign to cancel.
					// Opposite signs cancel with both multipliers positive, e.g. 4x and -6x scaled
					// by 3 and 2.
					if (Math.signum(coef2) == Math.signum(coef4)) {
						mult2 = new FractionExpression(-lcm4);
					} else {
						mult2 = new FractionExpression(lcm4);
					}
				} else {
					mult1 = new FractionExpression(lcm1);

					if (Math.signum(coef1) == Math.signum(coef3)) {
						mult2 = new FractionExpression(-lcm2);
					} else {
						mult2 = new FractionExpression(lcm2);
					}

					ySimple = true;
				}
			} else if (CompositeExpression.isFraction(term1.getValue()) && CompositeExpression.isFraction(term3.getValue()) && !MathUtils.nearlyEquals(coef1, 0) && !MathUtils.nearlyEquals(coef3, 0)) {
				MathNode f1 = CompositeExpression.unwrapFraction(term1.getValue());
				MathNode f2 = CompositeExpression.unwrapFraction(term3.getValue());

				if (f1 == null || f2 == null) {
					return;
				}

				long lcm = MathUtils.lcm(((FractionExpression) f1).getNumerator().getDenominator(), ((FractionExpression) f2).getNumerator().getDenominator());
				long gcd = MathUtils.gcd(((FractionExpression) f1).getNumerator().getDenominator(), ((FractionExpression) f2).getNumerator().getDenominator());
				// Since lcm times gcd equals the product of the denominators, each factor equals
				// the other fraction's denominator. E.g. denominators 2 and 3 give lcm 6, gcd 1,
				// f1d = 3 and f2d = 2.
				long f1d = Math.abs(lcm / ((FractionExpression) f1).getNumerator().getDenominator() * gcd);
				long f2d = Math.abs(lcm / ((FractionExpression) f2).getNumerator().getDenominator() * gcd);
				long numeratorLcm = MathUtils.lcm(((FractionExpression) f1).getNumerator().getNumerator(), ((FractionExpression) f2).getNumerator().getNumerator());
				long f1gcd = Math.abs(numeratorLcm / ((FractionExpression) f1).getNumerator().getNumerator());
				long f2gcd = Math.abs(numeratorLcm / ((FractionExpression) f2).getNumerator().getNumerator());

				// mult1 is q1·L/p1, which takes p1/q1 to L, the numerator lcm; mult2 takes p2/q2
				// to L the same way. E.g. for 1/2 and 2/3: L = 2, mult1 = 2·2 = 4 and mult2 = 3·1
				// = 3, negated for equal signs. The x terms become 2x and -2x.
				mult1 = new FractionExpression(f2d * f1gcd);

				if (Math.signum(coef1) == Math.signum(coef3)) {
					mult2 = new FractionExpression(-(f1d * f2gcd));
				} else {
					mult2 = new FractionExpression(f1d * f2gcd);
				}

				ySimple = true;
			} else if (CompositeExpression.isFraction(term2.getValue()) && CompositeExpression.isFraction(term4.getValue()) && !MathUtils.nearlyEquals(coef2, 0) && !MathUtils.nearlyEquals(coef4, 0)) {
				MathNode f1 = CompositeExpression.unwrapFraction(term2.getValue());
				MathNode f2 = CompositeExpression.unwrapFraction(term4.getValue());

				if (f1 == null || f2 == null) {
					return;
				}

				long lcm = MathUtils.lcm(((FractionExpression) f1).getNumerator().getDenominator(), ((FractionExpression) f2).getNumerator().getDenominator());
				long gcd = MathUtils.gcd(((FractionExpression) f1).getNumerator().getDenominator(), ((FractionExpression) f2).getNumerator().getDenominator());
				long f1d = Math.abs(lcm / ((FractionExpression) f1).getNumerator().getDenominator() * gcd);
				long f2d = Math.abs(lcm / ((FractionExpression) f2).getNumerator().getDenominator() * gcd);
				long numeratorLcm = MathUtils.lcm(((FractionExpression) f1).getNumerator().getNumerator(), ((FractionExpression) f2).getNumerator().getNumerator());
				long f1gcd = Math.abs(numeratorLcm / ((FractionExpression) f1).getNumerator().getNumerator());
				long f2gcd = Math.abs(numeratorLcm / ((FractionExpression) f2).getNumerator().getNumerator());

				mult1 = new FractionExpression(f2d * f1gcd);

				if (Math.signum(coef2) == Math.signum(coef4)) {
					mult2 = new FractionExpression(-(f1d * f2gcd));
				} else {
					mult2 = new FractionExpression(f1d * f2gcd);
				}
			} else if (!MathUtils.nearlyEquals(coef1, 0) && !MathUtils.nearlyEquals(coef3, 0)) {
				mult1 = term3.getValue().clone();

				if (Math.signum(coef1) == Math.signum(coef3)) {
					mult2 = CompositeExpression.negated(term1.getValue());
				} else {
					mult2 = term1.getValue().clone();
				}

				ySimple = true;
			} else {
				mult1 = term4.getValue().clone();

				if (Math.signum(coef2) == Math.signum(coef4)) {
					mult2 = CompositeExpression.negated(term2.getValue());
				} else {
					mult2 = term2.getValue().clone();
				}
			}

			MathNode equation1 = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
			MathNode equation2 = CompositeExpression.sumOf(term3.getResult(), term4.getResult());

			// The opening system. The flag passed to formatEquationPairHline is true only when the
			// equations are added as they stand, with no scaling row and with an elimination to
			// follow.
			calculations.addItem(new MathLine(formatter.formatEquationPairHline(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()), !xSimple && mult1 == null && mult2 == null)));

			if (!xSimple) {
				// Right-hand sides that follow the equations through the scaling and the addition.
				MathNode equationX1 = constant1;
				MathNode equationX2 = constant2;

				// When there is any multiplier, each equation is shown beside its multiplier. Then
				// both sides and the survivor's coefficient are scaled, and the scaled pair is
				// shown. The cancelled unknown's coefficient is left alone, since it drops out of
				// the sum.
				if (mult1 != null || mult2 != null) {
					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.formatDivisionEntry(equation1, equationX1, mult1, CompositeExpression.Operator.Multiplication).getLines(), formatter.formatDivisionEntry(equation2, constant2, mult2, CompositeExpression.Operator.Multiplication).getLines())));

					if (mult1 != null) {
						equation1 = CompositeExpression.product(equation1, mult1);
						equationX1 = CompositeExpression.product(equationX1, mult1);

						if (ySimple) {
							term2.setValue(CompositeExpression.product(term2.getValue(), mult1));
						} else {
							term1.setValue(CompositeExpression.product(term1.getValue(), mult1));
						}
					}

					if (mult2 != null) {
						equation2 = CompositeExpression.product(equation2, mult2);
						equationX2 = CompositeExpression.product(equationX2, mult2);

						if (ySimple) {
							term4.setValue(CompositeExpression.product(term4.getValue(), mult2));
						} else {
							term3.setValue(CompositeExpression.product(term3.getValue(), mult2));
						}
					}

					calculations.addItem(new MathLine(formatter.formatEquationPairHline(formatter.equate(equation1.toStrings(), equationX1.toStrings()), formatter.equate(equation2.toStrings(), equationX2.toStrings()), true)));
				}

				// Adds the right-hand sides. The left side is rebuilt below from the survivor's
				// two coefficients only, so the cancelled terms never appear in the sum.
				equationX1 = CompositeExpression.sumOf(equationX1, equationX2);

				if (ySimple) {
					equation1 = CompositeExpression.sumOf(term2.getValue(), term4.getValue());

					EquationTerm tempY = new EquationTerm(TermType.CoefficientY1, equation1, formatter.getYValues());

					// A near-zero sum means the survivor cancelled as well, so the bare equation
					// is shown without a division. A sum of 1 needs no division line either.
					if (MathUtils.nearlyEquals(tempY.getNumericValue(), 0)) {
						calculations.addItem(new MathLine(formatter.equate(tempY.getResult().toStrings(), equationX1.toStrings())));
					} else if (!MathUtils.nearlyEquals(tempY.getNumericValue(), 1)) {
						calculations.addItem(new MathLine(formatter.formatDivisionEntry(tempY.getResult(), equationX1, tempY.getValue(), CompositeExpression.Operator.Division)));
					}

					// The value printed is resultY from solveTwoVariables, not one derived from
					// these steps. Without a result, the verdict at the end is added instead.
					if (hasResult()) {
						calculations.addItem(new MathLine(formatter.equate(formatter.getYValues(), resultY.toStrings())));

						if (!skipCheck) {
							EquationTerm tempX1 = new EquationTerm(TermType.CoefficientX1, coefX1, formatter.getXValues());
							EquationTerm tempX3 = new EquationTerm(TermType.CoefficientY1, coefY1, formatter.getYValues());

							equation1 = CompositeExpression.sumOf(tempX1.getResult(), tempX3.getResult());

							// Back-substitution into equation 1. The substituted form is shown,
							// then reset and compared. It is shown a second time only if the reset
							// changed its text, so no duplicate row appears.
							MathNode substituted = equation1.substitute(tempY.getSymbolName(), resultY.clone());
							MathLine eq1 = new MathLine(formatter.appendValue(substituted.toStrings(), constant1));

							calculations.addItem(eq1);

							substituted.reset();

							MathLine eq2 = new MathLine(formatter.appendValue(substituted.toStrings(), constant1));

							if (!eq1.equals(eq2)) {
								calculations.addItem(new MathLine(formatter.appendValue(substituted.toStrings(), constant1)));
							}

							// Divides c1 minus b1·y by the x coefficient unless that coefficient
							// is 1. E.g. 2x + 3y = 10 with y = 2 builds 10 + 3·(-2) over 2.
							if (!MathUtils.nearlyEquals(tempX1.getNumericValue(), 1)) {
								calculations.addItem(new MathLine(formatter.formatDivisionEntry(tempX1.getResult(), CompositeExpression.sumOf(constant1, CompositeExpression.product(tempX3.getValue(), CompositeExpression.negated(resultY))), tempX1.getValue(), CompositeExpression.Operator.Division)));
							}

							calculations.addItem(new MathLine(formatter.equate(formatter.getXValues(), resultX.toStrings())));
						}
					}
				} else {
					// x survives: the same steps with the roles swapped. The summed x coefficients
					// are divided out, and x is back-substituted into equation 1 to reach y.
					equation1 = CompositeExpression.sumOf(term1.getValue(), term3.getValue());

					EquationTerm tempX = new EquationTerm(TermType.CoefficientX1, equation1, formatter.getXValues());

					if (MathUtils.nearlyEquals(tempX.getNumericValue(), 0)) {
						calculations.addItem(new MathLine(formatter.equate(tempX.getResult().toStrings(), equationX1.toStrings())));
					} else if (!MathUtils.nearlyEquals(tempX.getNumericValue(), 1)) {
						calculations.addItem(new MathLine(formatter.formatDivisionEntry(tempX.getResult(), equationX1, tempX.getValue(), CompositeExpression.Operator.Division)));
					}

					if (hasResult()) {
						calculations.addItem(new MathLine(formatter.equate(formatter.getXValues(), resultX.toStrings())));

						if (!skipCheck) {
							EquationTerm tempX1 = new EquationTerm(TermType.CoefficientX1, coefX1, formatter.getXValues());
							EquationTerm tempX3 = new EquationTerm(TermType.CoefficientY1, coefY1, formatter.getYValues());

							equation1 = CompositeExpression.sumOf(tempX1.getResult(), tempX3.getResult());

							MathNode substituted = equation1.substitute(tempX.getSymbolName(), resultX.clone());
							MathLine eq1 = new MathLine(formatter.appendValue(substituted.toStrings(), constant1));

							calculations.addItem(eq1);

							substituted.reset();

							MathLine eq2 = new MathLine(formatter.appendValue(substituted.toStrings(), constant1));

							if (!eq1.equals(eq2)) {
								calculations.addItem(new MathLine(formatter.appendValue(substituted.toStrings(), constant1)));
							}

							// Divides c1 minus a1·x by the y coefficient of equation 1, held in
							// tempX3 here, unless it is 1.
							if (!MathUtils.nearlyEquals(tempX3.getNumericValue(), 1)) {
								calculations.addItem(new MathLine(formatter.formatDivisionEntry(tempX3.getResult(), CompositeExpression.sumOf(constant1, CompositeExpression.product(tempX1.getValue(), CompositeExpression.negated(resultX))), tempX3.getValue(), CompositeExpression.Operator.Division)));
							}

							calculations.addItem(new MathLine(formatter.equate(formatter.getYValues(), resultY.toStrings())));
						}
					}
				}
			}

			// With no result, a verdict line is added. One localized message is used when detX and
			// detY are both near zero, and the other message otherwise.
			if (!hasResult()) {
				if (MathUtils.nearlyEquals(detX.getValue(), 0) && MathUtils.nearlyEquals(detY.getValue(), 0)) {
					calculations.addItem(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}, 0, 1));
				} else {
					calculations.addItem(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 0, 1));
				}
			}

			endCalculation(methodCode);
		}
	}

	/**
	 * Writes substitution steps for two equations. It picks an equation and an unknown to isolate,
	 * prints the isolation and the division, and substitutes into the other equation. It then
	 * collects the remaining unknown and prints both values from resultX and resultY. Like the
	 * elimination writer, it depends on solveTwoVariables having run.
	 */
	private void solveSubstitutionSteps(int methodCode) {
		if (isAutoCalc()) {
			beginCalculation(methodCode);

			LineList calculations = getCalculations(methodCode);
			EquationTerm term1 = new EquationTerm();
			EquationTerm term2 = new EquationTerm();
			EquationTerm term3 = new EquationTerm();
			EquationTerm term4 = new EquationTerm();

			applyGeneralFormula(term1, term2, term3, term4);

			MathNode equation1 = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
			MathNode equation2 = CompositeExpression.sumOf(term3.getResult(), term4.getResult());

			calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()))));

			// isXY: the variable is isolated from the first equation; isolateX: the isolated variable is x
			boolean isXY = true;
			boolean isolateX = true;
			boolean abort = false;

			// Both x or both y coefficients near zero sets abort. Only the system is then written,
			// plus the verdict when there is no result.
			if (MathUtils.nearlyEquals(term1.getNumericValue(), 0) && MathUtils.nearlyEquals(term3.getNumericValue(), 0) || MathUtils.nearlyEquals(term2.getNumericValue(), 0) && MathUtils.nearlyEquals(term4.getNumericValue(), 0)) {
				abort = true;
			} else if (MathUtils.nearlyEquals(term1.getNumericValue(), 0)) {
				isXY = true;
				isolateX = false;
			} else if (MathUtils.nearlyEquals(term2.getNumericValue(), 0)) {
				isXY = true;
				isolateX = true;
			} else if (MathUtils.nearlyEquals(term3.getNumericValue(), 0)) {
				isXY = false;
				isolateX = false;
			} else if (MathUtils.nearlyEquals(term4.getNumericValue(), 0)) {
				isXY = false;
				isolateX = true;
			} else if (MathUtils.nearlyEquals(term1.getNumericValue(), 1)) {
				isXY = true;
				isolateX = true;
			} else if (MathUtils.nearlyEquals(term2.getNumericValue(), 1)) {
				isXY = true;
				isolateX = false;
			} else if (MathUtils.nearlyEquals(term3.getNumericValue(), 1)) {
				isXY = false;
				isolateX = true;
			} else if (MathUtils.nearlyEquals(term4.getNumericValue(), 1)) {
				isXY = false;
				isolateX = false;
			} else if (MathUtils.nearlyEquals(term1.getNumericValue(), -1)) {
				isXY = true;
				isolateX = true;
			} else if (MathUtils.nearlyEquals(term2.getNumericValue(), -1)) {
				isXY = true;
				isolateX = false;
			} else if (MathUtils.nearlyEquals(term3.getNumericValue(), -1)) {
				isXY = false;
				isolateX = true;
			} else if (MathUtils.nearlyEquals(term4.getNumericValue(), -1)) {
				isXY = false;
				isolateX = false;
			} else if (MathUtils.isInteger(term1.getNumericValue()) || MathUtils.isInteger(term2.getNumericValue())) {
				isXY = true;
				isolateX = !(MathUtils.isInteger(term1.getNumericValue()) && MathUtils.isInteger(term2.getNumericValue()) ? Math.abs(term1.getNumericValue()) > Math.abs(term2.getNumericValue()) : MathUtils.isInteger(term2.getNumericValue()));
			} else if (MathUtils.isInteger(term3.getNumericValue()) || MathUtils.isInteger(term4.getNumericValue())) {
				isXY = false;
				isolateX = !(MathUtils.isInteger(term3.getNumericValue()) && MathUtils.isInteger(term4.getNumericValue()) ? Math.abs(term3.getNumericValue()) > Math.abs(term4.getNumericValue()) : MathUtils.isInteger(term4.getNumericValue()));
			} else if (CompositeExpression.isEmptyTerm(coefX1)) {
				isXY = true;
				isolateX = true;
			} else if (CompositeExpression.isEmptyTerm(coefY1)) {
				isXY = true;
				isolateX = false;
			} else if (CompositeExpression.isEmptyTerm(coefX2)) {
				isXY = false;
				isolateX = true;
			} else if (CompositeExpression.isEmptyTerm(coefY2)) {
				isXY = false;
				isolateX = false;
			} else {
				isXY = true;
				isolateX = true;
			}

			MathNode result1 = null;
			MathNode result2 = null;

			// result1 belongs to the equation the variable is isolated from, result2 to the other one
			if (isXY) {
				result1 = constant1;
				result2 = constant2;
			} else {
				result1 = constant2;
				result2 = constant1;
			}

			if (!abort) {
				EquationTerm isolated;
				EquationTerm rest;
				EquationTerm otherCoef;
				EquationTerm otherRest;

				// Role assignment. isolated is the chosen unknown's term and rest is the other
				// term of the same equation. otherCoef is the chosen unknown in the other equation
				// and otherRest is that equation's other term. With isXY and isolateX both true,
				// these are term1, term2, term3 and term4.
				if (isXY) {
					if (isolateX) {
						isolated = term1;
						rest = term2;
						otherCoef = term3;
						otherRest = term4;
					} else {
						isolated = term2;
						rest = term1;
						otherCoef = term4;
						otherRest = term3;
					}
				} else {
					if (isolateX) {
						isolated = term3;
						rest = term4;
						otherCoef = term1;
						otherRest = term2;
					} else {
						isolated = term4;
						rest = term3;
						otherCoef = term2;
						otherRest = term1;
					}
				}

				// Right side of the isolated equation: its constant minus the rest term, e.g. 2x +
				// 3y = 7 gives 7 - 3y.
				MathNode tempEquation = CompositeExpression.sumOf(result1, CompositeExpression.negated(rest.getResult()));
				// both equations hold a single variable each
				boolean numerator2NonZero = MathUtils.nearlyEquals(otherCoef.getNumericValue(), 0) && MathUtils.nearlyEquals(rest.getNumericValue(), 0);

				// Normal case: the isolated equation shows its division step and the other
				// equation is reprinted unchanged. Each stays in its own row, by equation number.
				if (!numerator2NonZero) {
					if (isXY) {
						calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.formatDivisionEntry(isolated.getResult(), tempEquation, isolated.getValue(), CompositeExpression.Operator.Division).getLines(), formatter.equate(equation2.toStrings(), constant2.toStrings()))));
					} else {
						calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.formatDivisionEntry(isolated.getResult(), tempEquation, isolated.getValue(), CompositeExpression.Operator.Division).getLines())));
					}
				} else {
					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.formatDivisionEntry(isolated.getResult(), tempEquation, isolated.getValue(), CompositeExpression.Operator.Division).getLines(), formatter.formatDivisionEntry(otherRest.getResult(), result2, otherRest.getValue(), CompositeExpression.Operator.Division).getLines())));
				}

				// Divides by the isolated coefficient unless it is 1. tempEquation then holds the
				// expression for the isolated unknown, e.g. (7 - 3y)/2.
				if (!numerator2NonZero && !MathUtils.nearlyEquals(isolated.getNumericValue(), 1)) {
					CompositeExpression tempEquation2 = new CompositeExpression(tempEquation, CompositeExpression.Operator.Division);

					tempEquation2.setOperand(isolated.getValue().clone());
					tempEquation2.reset();

					if (isXY) {
						calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(isolated.getExpressionLines(), tempEquation2.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()))));
					} else {
						calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(isolated.getExpressionLines(), tempEquation2.toStrings()))));
					}

					tempEquation = tempEquation2;
				}

				// Substitutes into the other equation as otherCoef times the expression, plus
				// otherRest. The operands are ordered so that the x part prints first in either
				// case.
				if (!numerator2NonZero) {
					CompositeExpression substitution;

					if (isolated.isX()) {
						CompositeExpression tempEquation3 = new CompositeExpression(otherCoef.getValue().clone(), CompositeExpression.Operator.Multiplication);

						tempEquation3.setOperand(tempEquation.clone());
						tempEquation3.simplifyShallow();
						substitution = new CompositeExpression(tempEquation3, CompositeExpression.Operator.Addition);
						substitution.setOperand(otherRest.getResult().clone());
					} else {
						CompositeExpression tempEquation3 = new CompositeExpression(otherCoef.getValue().clone(), CompositeExpression.Operator.Multiplication);

						tempEquation3.setOperand(tempEquation.clone());
						tempEquation3.simplifyShallow();
						substitution = new CompositeExpression(otherRest.getResult().clone(), CompositeExpression.Operator.Addition);
						substitution.setOperand(tempEquation3);
					}

					calculations.addItem(new MathLine(formatter.equate(substitution.toStrings(), result2.toStrings())));
					substitution.reset();
					calculations.addItem(new MathLine(formatter.equate(substitution.toStrings(), result2.toStrings())));

					// Collects the other unknown: its coefficient is otherRest -
					// otherCoef·rest/isolated and its constant is result2 -
					// otherCoef·result1/isolated. E.g. putting 2x + 3y = 7 into 4x + 5y = 13 gives
					// 5 - 12/2 = -1 and 13 - 28/2 = -1, so y = 1.
					if (hasResult()) {
						CompositeExpression equation1Reset = new CompositeExpression(CompositeExpression.negated(CompositeExpression.product(otherCoef.getValue(), rest.getValue())), CompositeExpression.Operator.Division);

						equation1Reset.setOperand(isolated.getValue().clone());
						equation1Reset.reset();

						MathNode coefficientSum = CompositeExpression.sumOf(otherRest.getValue(), equation1Reset);
						CompositeExpression equation2Reset = new CompositeExpression(CompositeExpression.negated(CompositeExpression.product(otherCoef.getValue(), result1)), CompositeExpression.Operator.Division);

						equation2Reset.setOperand(isolated.getValue().clone());
						equation2Reset.reset();

						MathNode constantSum = CompositeExpression.sumOf(result2, equation2Reset);
						CompositeExpression equation1NonZero = new CompositeExpression(coefficientSum);

						equation1NonZero.setOperand(otherRest.getDescription());

						// The division line is skipped when the collected coefficient evaluates to
						// 1.
						if (!MathUtils.nearlyEquals(coefficientSum.getValue(), 1)) {
							calculations.addItem(new MathLine(formatter.formatDivisionEntry(equation1NonZero, constantSum, coefficientSum, CompositeExpression.Operator.Division)));
						}

						// Prints the stored result for whichever unknown otherRest belongs to.
						calculations.addItem(new MathLine(formatter.equate(otherRest.getExpressionLines(), (otherRest.isX() ? resultX : resultY).toStrings())));

						// Puts that value into the isolation expression. The row is skipped when
						// rest is zero, because the expression then holds no other unknown.
						MathNode tempEquation4 = tempEquation.substitute(rest.getSymbolName(), otherRest.isX() ? resultX : resultY);

						if (!MathUtils.nearlyEquals(rest.getNumericValue(), 0)) {
							calculations.addItem(new MathLine(formatter.equate(isolated.getExpressionLines(), tempEquation4.toStrings())));
						}

						calculations.addItem(new MathLine(formatter.equate(isolated.getExpressionLines(), (isolated.isX() ? resultX : resultY).toStrings())));
					}
				} else if (hasResult()) {
					calculations.addItem(new MathLine(formatter.equate(isolated.getExpressionLines(), (isolated.isX() ? resultX : resultY).toStrings())));
					calculations.addItem(new MathLine(formatter.equate(otherRest.getExpressionLines(), (otherRest.isX() ? resultX : resultY).toStrings())));
				}
			}

			if (!hasResult()) {
				if (MathUtils.nearlyEquals(detX.getValue(), 0) && MathUtils.nearlyEquals(detY.getValue(), 0)) {
					calculations.addItem(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}, 0, 1));
				} else {
					calculations.addItem(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 0, 1));
				}
			}

			endCalculation(methodCode);
		}
	}

	/**
	 * Turns two free-form equations into a·x + b·y = c. Unknown terms move from the right side to
	 * the left and constants from the left to the right, each move printed as one row. It then
	 * stores the coefficients in the cells, computes the determinants, and writes elimination or
	 * substitution steps.
	 */
	private void moveTermsToSides(int methodCode, LineList calculations, MathNode equation1Left, MathNode equation1Right, MathNode equation2Left, MathNode equation2Right) {
		MathNode left1 = equation1Left;
		MathNode right1 = equation1Right;
		MathNode left2 = equation2Left;
		MathNode right2 = equation2Right;
		Symbol symbolX = new Symbol(formatter.getXName(), formatter.getXValues());
		Symbol symbolY = new Symbol(formatter.getYName(), formatter.getYValues());
		// Coefficients and constant of every side, taken before any move. coefficientOf may give
		// null when the unknown is absent; isNonZero and the later defaults treat that as zero.
		MathNode xLeft1 = CompositeExpression.coefficientOf(equation1Left, symbolX, false);
		MathNode yLeft1 = CompositeExpression.coefficientOf(equation1Left, symbolY, false);
		MathNode constLeft1 = combineTerms(equation1Left, symbolX, symbolY);
		MathNode xRight1 = CompositeExpression.coefficientOf(equation1Right, symbolX, false);
		MathNode yRight1 = CompositeExpression.coefficientOf(equation1Right, symbolY, false);
		MathNode constRight1 = combineTerms(equation1Right, symbolX, symbolY);
		MathNode xLeft2 = CompositeExpression.coefficientOf(equation2Left, symbolX, false);
		MathNode yLeft2 = CompositeExpression.coefficientOf(equation2Left, symbolY, false);
		MathNode constLeft2 = combineTerms(equation2Left, symbolX, symbolY);
		MathNode xRight2 = CompositeExpression.coefficientOf(equation2Right, symbolX, false);
		MathNode yRight2 = CompositeExpression.coefficientOf(equation2Right, symbolY, false);
		MathNode constRight2 = combineTerms(equation2Right, symbolX, symbolY);
		EquationSteps steps = new EquationSteps();

		// Only an equation whose right side holds an unknown gets a move step. The other equation
		// is reprinted as it stands, so the two rows stay paired.
		if (isNonZero(xRight1) || isNonZero(yRight1) || isNonZero(xRight2) || isNonZero(yRight2)) {
			String[] line1;
			String[] line2;

			if (isNonZero(xRight1) || isNonZero(yRight1)) {
				// rightTerms is the right side without its constant. Subtracting it from the left,
				// and keeping only the constant on the right, moves the unknowns across, e.g. 2x =
				// 3y + 4 becomes 2x - 3y = 4. The left coefficients are then read again.
				MathNode rightTerms = CompositeExpression.subtractNodes(equation1Right, constRight1);

				line1 = steps.buildStep(equation1Left, equation1Right, Relation.Equal, rightTerms, CompositeExpression.Operator.Addition).getLines();
				left1 = CompositeExpression.subtractNodes(equation1Left, rightTerms);
				xLeft1 = CompositeExpression.coefficientOf(left1, symbolX, false);
				yLeft1 = CompositeExpression.coefficientOf(left1, symbolY, false);
				right1 = constRight1;
			} else {
				line1 = formatter.appendValue(equation1Left.toStrings(), equation1Right);
			}

			if (isNonZero(xRight2) || isNonZero(yRight2)) {
				MathNode rightTerms = CompositeExpression.subtractNodes(equation2Right, constRight2);

				line2 = steps.buildStep(equation2Left, equation2Right, Relation.Equal, rightTerms, CompositeExpression.Operator.Addition).getLines();
				left2 = CompositeExpression.subtractNodes(equation2Left, rightTerms);
				xLeft2 = CompositeExpression.coefficientOf(left2, symbolX, false);
				yLeft2 = CompositeExpression.coefficientOf(left2, symbolY, false);
				right2 = constRight2;
			} else {
				line2 = formatter.appendValue(equation2Left.toStrings(), equation2Right);
			}

			calculations.addItem(new MathLine(formatter.formatEquationPair(line1, line2), Messages.localize("Przeniesienie niewiadomych na lewą stronę i zmiana ich znaków")));
		}

		// Constants on the left move right: the new right constant is the right side minus the
		// left constant, e.g. 2x - 3y + 1 = 4 gives 3.
		if (isNonZero(constLeft1) || isNonZero(constLeft2)) {
			String[] line1;
			String[] line2;

			if (isNonZero(constLeft1)) {
				line1 = steps.buildStep(left1, right1, Relation.Equal, constLeft1, CompositeExpression.Operator.Addition).getLines();

				// The returned left side is not kept. The cells take the coefficients read earlier
				// and the new right constant, and neither depends on the left constant.
				CompositeExpression.subtractNodes(left1, constLeft1);
				constRight1 = CompositeExpression.subtractNodes(right1, constLeft1);
			} else {
				line1 = formatter.appendValue(left1.toStrings(), right1);
			}

			if (isNonZero(constLeft2)) {
				line2 = steps.buildStep(left2, right2, Relation.Equal, constLeft2, CompositeExpression.Operator.Addition).getLines();

				CompositeExpression.subtractNodes(left2, constLeft2);
				constRight2 = CompositeExpression.subtractNodes(right2, constLeft2);
			} else {
				line2 = formatter.appendValue(left2.toStrings(), right2);
			}

			calculations.addItem(new MathLine(formatter.formatEquationPair(line1, line2), Messages.localize("Przeniesienie stałych na prawą stronę i zmiana ich znaków")));
		}

		// Absent coefficients become literal zeros, so the two-unknown cell set is complete and
		// isAutoCalc holds for solveTwoVariables and the writers. setCell is used, so no
		// updateValue fires.
		setCell(TermType.CoefficientX1.ordinal(), xLeft1 != null ? xLeft1 : new FractionExpression(0));
		setCell(TermType.CoefficientY1.ordinal(), yLeft1 != null ? yLeft1 : new FractionExpression(0));
		setCell(TermType.Constant1.ordinal(), constRight1 == null ? new FractionExpression(0) : constRight1);
		setCell(TermType.CoefficientX2.ordinal(), xLeft2 != null ? xLeft2 : new FractionExpression(0));
		setCell(TermType.CoefficientY2.ordinal(), yLeft2 != null ? yLeft2 : new FractionExpression(0));
		setCell(TermType.Constant2.ordinal(), constRight2 != null ? constRight2 : new FractionExpression(0));

		// The determinants must be computed before either writer runs, since both print resultX
		// and resultY.
		solveTwoVariables();

		// Elimination is written only when all four coefficients are nonzero, under the caller's
		// code. Otherwise substitution is written, under the BySubstitution code.
		if (isNonZero(xLeft1) && isNonZero(yLeft1) && isNonZero(xLeft2) && isNonZero(yLeft2)) {
			solveOppositeSteps(methodCode);
		} else {
			solveBySubstitution();
		}
	}

	/**
	 * Clears only the alternative values; the det fields are nulled in clear.
	 */
	private void clearDeterminants() {
		tempX = null;
		tempY = null;
		tempZ = null;
	}


	/**
	 * Public setters keep the previous value so that updateValue gets both the old and the new
	 * one. setCell assigns without that call.
	 */
	public void setLeftSide3(MathNode expression3) {
		MathNode oldValue = leftSide3;

		leftSide3 = expression3;
		updateValue(TermType.LeftSideEquation3.ordinal(), leftSide3, oldValue);
	}

	/**
	 * Slope of equation 1 as a line, -a/b; e.g. 2x + 4y = 8 gives -0.5. Returns NaN when a cell is
	 * empty or when b is near zero, which makes the line vertical.
	 */
	public double getSlope1() {
		if (coefX1 != null && coefY1 != null && !MathUtils.nearlyEquals(coefY1.getValue(), 0)) {
			return -coefX1.getValue() / coefY1.getValue();
		} else {
			return Double.NaN;
		}
	}

	/**
	 * Result setters go through updateValue, whereas the determinant pass assigns resultX
	 * directly.
	 */
	public void setResultX(MathNode value) {
		MathNode oldValue = resultX;

		resultX = value;
		updateValue(TermType.ResultX.ordinal(), resultX, oldValue);
	}

	/**
	 * Refreshes and validates the cell first. If there are errors, the diagnostics are returned
	 * and nothing is stored. Otherwise the matching setter runs and null is returned, so null
	 * means the value was accepted.
	 */
	@Override
	public Diagnostics evaluate(int index, MathNode node) {
		TermType term = TermType.values()[index];

		refreshCell(index);

		Diagnostics diagnostics = checkCell(index, node);

		if (diagnostics.hasErrors()) {
			return diagnostics;
		}

		switch (term) {
			case CoefficientX1:
				setCoefX1(node);
				break;
			case CoefficientX2:
				setCoefX2(node);
				break;
			case CoefficientX3:
				setCoefX3(node);
				break;
			case CoefficientY1:
				setCoefY1(node);
				break;
			case CoefficientY2:
				setCoefY2(node);
				break;
			case CoefficientY3:
				setCoefY3(node);
				break;
			case CoefficientZ1:
				setCoefZ1(node);
				break;
			case CoefficientZ2:
				setCoefZ2(node);
				break;
			case CoefficientZ3:
				setCoefZ3(node);
				break;
			case Constant1:
				setConstant1(node);
				break;
			case Constant2:
				setConstant2(node);
				break;
			case Constant3:
				setConstant3(node);
				break;
			case ResultX:
				setResultX(node);
				break;
			case ResultY:
				setResultY(node);
				break;
			case ResultZ:
				setResultZ(node);
				break;
			case LeftSideEquation1:
				setLeftSide1(node);
				break;
			case LeftSideEquation2:
				setLeftSide2(node);
				break;
			case LeftSideEquation3:
				setLeftSide3(node);
				break;
			case RightSideEquation1:
				setRightSide1(node);
				break;
			case RightSideEquation2:
				setRightSide2(node);
				break;
			case RightSideEquation3:
				setRightSide3(node);
				break;
			default:
				break;
		}

		return null;
	}

	/**
	 * Slope of equation 2, computed as in getSlope1.
	 */
	public double getSlope2() {
		if (coefX2 != null && coefY2 != null && !MathUtils.nearlyEquals(coefY2.getValue(), 0)) {
			return -coefX2.getValue() / coefY2.getValue();
		} else {
			return Double.NaN;
		}
	}

	public void setResultY(MathNode yNode) {
		MathNode oldValue = resultY;

		resultY = yNode;
		updateValue(TermType.ResultY.ordinal(), resultY, oldValue);
	}

	/**
	 * Raw assignment by TermType ordinal, without updateValue. It serves internal writes such as
	 * moved coefficients, results and the nested solver's inputs. Terms not listed are ignored.
	 */
	@Override
	public void setCell(int index, MathNode value) {
		TermType term = TermType.values()[index];

		switch (term) {
			case CoefficientX1:
				coefX1 = value;
				break;
			case CoefficientX2:
				coefX2 = value;
				break;
			case CoefficientX3:
				coefX3 = value;
				break;
			case CoefficientY1:
				coefY1 = value;
				break;
			case CoefficientY2:
				coefY2 = value;
				break;
			case CoefficientY3:
				coefY3 = value;
				break;
			case CoefficientZ1:
				coefZ1 = value;
				break;
			case CoefficientZ2:
				coefZ2 = value;
				break;
			case CoefficientZ3:
				coefZ3 = value;
				break;
			case Constant1:
				constant1 = value;
				break;
			case Constant2:
				constant2 = value;
				break;
			case Constant3:
				constant3 = value;
				break;
			case ResultX:
				resultX = value;
				break;
			case ResultY:
				resultY = value;
				break;
			case ResultZ:
				resultZ = value;
				break;
			case LeftSideEquation1:
				leftSide1 = value;
				break;
			case LeftSideEquation2:
				leftSide2 = value;
				break;
			case LeftSideEquation3:
				leftSide3 = value;
				break;
			case RightSideEquation1:
				rightSide1 = value;
				break;
			case RightSideEquation2:
				rightSide2 = value;
				break;
			case RightSideEquation3:
				rightSide3 = value;
				break;
			default:
				break;
		}
	}

	/**
	 * Intercept c/b of equation 1, e.g. 2x + 4y = 8 gives 2. With b near zero it returns c/a,
	 * where the vertical line meets the x axis. It returns NaN when both are near zero or a needed
	 * cell is empty.
	 */
	public double getConstantRatio1() {
		if (constant1 == null || coefY1 == null) {
			return Double.NaN;
		}

		if (MathUtils.nearlyEquals(coefY1.getValue(), 0)) {
			if (coefX1 == null || MathUtils.nearlyEquals(coefX1.getValue(), 0)) {
				return Double.NaN;
			} else {
				return constant1.getValue() / coefX1.getValue();
			}
		} else {
			return constant1.getValue() / coefY1.getValue();
		}
	}

	public void setResultZ(MathNode value) {
		MathNode oldValue = resultZ;

		resultZ = value;
		updateValue(TermType.ResultZ.ordinal(), resultZ, oldValue);
	}

	/**
	 * The same intercept rule as getConstantRatio1, applied to equation 2.
	 */
	public double getConstantRatio2() {
		if (constant2 == null || coefY2 == null) {
			return Double.NaN;
		}

		if (MathUtils.nearlyEquals(coefY2.getValue(), 0)) {
			if (coefX2 == null || MathUtils.nearlyEquals(coefX2.getValue(), 0)) {
				return Double.NaN;
			} else {
				return constant2.getValue() / coefX2.getValue();
			}
		} else {
			return constant2.getValue() / coefY2.getValue();
		}
	}

	public void setRightSide1(MathNode expression1) {
		MathNode oldValue = rightSide1;

		rightSide1 = expression1;
		updateValue(TermType.RightSideEquation1.ordinal(), rightSide1, oldValue);
	}

	public MathNode getCoefX1() {
		return coefX1;
	}

	public void setRightSide2(MathNode expression2) {
		MathNode oldValue = rightSide2;

		rightSide2 = expression2;
		updateValue(TermType.RightSideEquation2.ordinal(), rightSide2, oldValue);
	}

	/**
	 * A result cell counts as constant when setResultAt stored an alternative value for it. No
	 * other cell ever does, because getLinkedCell returns null for them.
	 */
	@Override
	public boolean isConstantCell(int index) {
		return getLinkedCell(index) != null;
	}

	public MathNode getCoefX2() {
		return coefX2;
	}

	public void setRightSide3(MathNode expression3) {
		MathNode oldValue = rightSide3;

		rightSide3 = expression3;
		updateValue(TermType.RightSideEquation3.ordinal(), rightSide3, oldValue);
	}

	public MathNode getCoefX3() {
		return coefX3;
	}

	/**
	 * Stores an alternative value for a result cell and leaves resultX to resultZ untouched.
	 * solveGeneral uses it for a second solution. Other indices are ignored.
	 */
	public void setResultAt(int index, MathNode tempNode) {TermType term = TermType.values()[index];

		switch (term) {
			case ResultX:
				tempX = tempNode;
				break;
			case ResultY:
				tempY = tempNode;
				break;
			case ResultZ:
				tempZ = tempNode;
				break;
			default:
				break;
		}}

	public MathNode getCoefY1() {
		return coefY1;
	}

	/**
	 * Set before recalculate to shorten the elimination steps; clear leaves it as it is.
	 */
	public void setSkipCheck(boolean skipCheck) {this.skipCheck = skipCheck;}

	public MathNode getCoefY2() {
		return coefY2;
	}

	/**
	 * Display names for each unknown. solveMixed passes the names of the two remaining unknowns,
	 * and null for z, to its nested solver.
	 */
	public void setVariableNames(String[] xNames, String[] yNames, String[] zNames) {
		formatter.setXValues(xNames);
		formatter.setYValues(yNames);
		formatter.setZValues(zNames);
	}

	public MathNode getCoefY3() {
		return coefY3;
	}

	/**
	 * Names used to find the unknowns inside expressions, in isDegenerate, evaluateCell and
	 * solveGeneral. They are separate from the display names set by setVariableNames.
	 */
	public void setNames(String xName, String yName, String zName) {
		formatter.setXName(xName);
		formatter.setYName(yName);
		formatter.setZName(zName);
	}

	public MathNode getCoefZ1() {
		return coefZ1;
	}

	public MathNode getCoefZ2() {
		return coefZ2;
	}

	public MathNode getCoefZ3() {
		return coefZ3;
	}

	public MathNode getConstant1() {
		return constant1;
	}

	public MathNode getConstant2() {
		return constant2;
	}

	public MathNode getConstant3() {
		return constant3;
	}

	/**
	 * Builds the text of equation 1, 2 or 3 as its terms equal to its constant. eqNumber must be 1
	 * to 3, since any other value leaves the term types null.
	 */
	public String[] getEquationText(int eqNumber) {
		TermType coefX = null;
		TermType coefY = null;
		TermType coefZ = null;
		TermType constTerm = null;

		if (eqNumber == 1) {
			coefX = TermType.CoefficientX1;
			coefY = TermType.CoefficientY1;
			coefZ = TermType.CoefficientZ1;
			constTerm = TermType.Constant1;
		} else if (eqNumber == 2) {
			coefX = TermType.CoefficientX2;
			coefY = TermType.CoefficientY2;
			coefZ = TermType.CoefficientZ2;
			constTerm = TermType.Constant2;
		} else if (eqNumber == 3) {
			coefX = TermType.CoefficientX3;
			coefY = TermType.CoefficientY3;
			coefZ = TermType.CoefficientZ3;
			constTerm = TermType.Constant3;
		}

		// Empty cells print as a placeholder symbol that carries the cell's resolved tokens as
		// aliases, so the equation can be shown before all values are entered.
		MathNode valueX = getCellValue(coefX.ordinal());

		if (valueX == null) {
			valueX = new Symbol("a");
			((Symbol) valueX).setAliases(cellTable.getResolvedTokens(coefX.ordinal()));
		}

		EquationTerm term1 = new EquationTerm(coefX, valueX, formatter.getXValues());
		MathNode coefYNode = getCellValue(coefY.ordinal());

		if (coefYNode == null) {
			coefYNode = new Symbol("b");
			((Symbol) coefYNode).setAliases(cellTable.getResolvedTokens(coefY.ordinal()));
		}

		EquationTerm term2 = new EquationTerm(coefY, coefYNode, formatter.getYValues());
		MathNode constNode = getCellValue(constTerm.ordinal());

		if (constNode == null) {
			constNode = new Symbol("d");
			((Symbol) constNode).setAliases(cellTable.getResolvedTokens(constTerm.ordinal()));
		}

		// The z term is added only for three unknowns, although its term type is chosen for every
		// equation number.
		if (threeVariables) {
			MathNode valueZ = getCellValue(coefZ.ordinal());

			if (valueZ == null) {
				valueZ = new Symbol("c");
				((Symbol) valueZ).setAliases(cellTable.getResolvedTokens(coefZ.ordinal()));
			}

			EquationTerm term3 = new EquationTerm(coefZ, valueZ, formatter.getZValues());
			MathNode equation = CompositeExpression.sumOfThree(term1.getResult(), term2.getResult(), term3.getResult());

			return formatter.equate(equation.toStrings(), constNode.toStrings());
		}

		MathNode equation = CompositeExpression.sumOf(term1.getResult(), term2.getResult());

		return formatter.equate(equation.toStrings(), constNode.toStrings());
	}

	public LinearSystemFormatter getFormatter() {return formatter;}

	public MathNode getLeftSide1() {
		return leftSide1;
	}

	public MathNode getLeftSide2() {
		return leftSide2;
	}

	public MathNode getLeftSide3() {
		return leftSide3;
	}

	public MathNode getResultX() {
		return resultX;
	}

	public MathNode getResultY() {
		return resultY;
	}

	/**
	 * Rebuilds every section from scratch. Outputs are cleared and the determinants and results
	 * computed. Each writer then runs, and its list is copied into a fresh titled LineList in
	 * blockedIds, in the order the sections appear.
	 */
	@Override
	protected void recalculate() {
		resetSheets();

		// A new list on each run, so it holds only this run's sections; it stays empty when
		// isAutoCalc is false.
		blockedIds = new ArrayList<Object>();

		if (isAutoCalc()) {
			LineList calculations;

			if (threeVariables) {
				calculations = new LineList();

				// computeDeterminants must run first, because solveMixed and solveByDeterminants
				// print its results and det values.
				computeDeterminants();
				solveMixed();

				calculations.setTitle(Messages.localize("Rozwiązanie"));
				calculations.setItemsFrom(getCalculations(SolveMethod.Mixed.getCode()));
				blockedIds.add(calculations);

				solveByDeterminants();

				calculations = new LineList();
				calculations.setTitle(Messages.localize("Metoda wyznaczników"));
				calculations.setItemsFrom(getCalculations(SolveMethod.ByDeterminants.getCode()));
				blockedIds.add(calculations);
			} else {
				calculations = new LineList();

				// solveTwoVariables must come before the four writers, which print resultX and
				// resultY and read det, detX and detY.
				solveTwoVariables();
				solveBySubstitution();

				calculations.setTitle(Messages.localize("Metoda podstawienia"));
				calculations.setItemsFrom(getCalculations(SolveMethod.BySubstitution.getCode()));
				blockedIds.add(calculations);

				solveByOpposite();

				calculations = new LineList();
				calculations.setTitle(Messages.localize("Metoda przeciwnych współczynników"));
				calculations.setItemsFrom(getCalculations(SolveMethod.ByOpposite.getCode()));
				blockedIds.add(calculations);

				solveTwoByDeterminants();

				calculations = new LineList();
				calculations.setTitle(Messages.localize("Metoda wyznaczników"));
				calculations.setItemsFrom(getCalculations(SolveMethod.ByDeterminants.getCode()));
				blockedIds.add(calculations);

				solveGraphically();

				calculations = new LineList();
				calculations.setTitle(Messages.localize("Metoda graficzna"));
				calculations.setItemsFrom(getCalculations(SolveMethod.Graphical.getCode()));
				blockedIds.add(calculations);
			}
		}
	}

	public MathNode getResultZ() {
		return resultZ;
	}

	public MathNode getRightSide1() {
		return rightSide1;
	}

	/**
	 * Nulls every input, result and determinant, then the alternative values, before the base
	 * class clears its own state. The formatter and skipCheck are not touched here.
	 */
	@Override
	public void clear() {
		coefX1 = null;
		coefX2 = null;
		coefX3 = null;
		coefY1 = null;
		coefY2 = null;
		coefY3 = null;
		coefZ1 = null;
		coefZ2 = null;
		coefZ3 = null;
		constant1 = null;
		constant2 = null;
		constant3 = null;
		resultX = null;
		resultY = null;
		resultZ = null;
		detX = null;
		detY = null;
		detZ = null;
		det = null;
		leftSide1 = null;
		leftSide2 = null;
		leftSide3 = null;
		rightSide1 = null;
		rightSide2 = null;
		rightSide3 = null;

		clearDeterminants();
		super.clear();
	}

	public MathNode getRightSide2() {
		return rightSide2;
	}

	/**
	 * True when the coefficient grid for the chosen size is full, or when every equation side is
	 * set; either input form lets solving run. Two unknowns need six cells and three need twelve.
	 */
	@Override
	public boolean isAutoCalc() {
		return threeVariables ? coefX1 != null && coefX2 != null && coefX3 != null && coefY1 != null && coefY2 != null && coefY3 != null && constant1 != null && constant2 != null && constant3 != null && coefZ1 != null && coefZ2 != null && coefZ3 != null || hasAllLeftSide() :
				coefX1 != null && coefX2 != null && coefY1 != null && coefY2 != null && constant1 != null && constant2 != null || hasAllLeftSide();
	}

	public MathNode getRightSide3() {
		return rightSide3;
	}

	/**
	 * In the coefficient path, a missing result means det was near zero. The writers then add a
	 * verdict line instead of values.
	 */
	public boolean hasResult() {
		return threeVariables ? resultY != null && resultX != null && resultZ != null : resultY != null && resultX != null;
	}

	/**
	 * True when every alternative value for the chosen size is set.
	 */
	public boolean hasAllTemps() {
		return threeVariables ? tempY != null && tempX != null && tempZ != null : tempY != null && tempX != null;
	}

	/**
	 * Validates one candidate cell value without storing it. Any value other than an equation side
	 * is rejected when MathUtils.isOverflow flags it. A zero coefficient is rejected when the
	 * other coefficients of its equation are already zero. Equation sides must pass
	 * ExprUtils.matchesVariable for each unknown.
	 */
	@Override
	protected Diagnostics evaluateCell(int index, MathNode node) {
		Diagnostic diagnostic;
		TermType term = TermType.values()[index];
		Diagnostics diagnostics = new Diagnostics(index, cellTable.getTokens(index));

		if (node != null) {
			// Range wraps the node's numeric value; only getValue is read from it below.
			Range range = new Range(node.getValue());

			if (!isEquationSide(term) && MathUtils.isOverflow(range.getValue())) {
				diagnostic = new Diagnostic(Diagnostic.Severity.Error, Messages.localize("Niepoprawna wartość"));
				diagnostics.add(diagnostic);

				return diagnostics;
			}

			switch (term) {
				case CoefficientX1:
					if (threeVariables) {
						// E.g. with y1 = 0 and z1 = 0 already entered, x1 = 0 is refused, because
						// equation 1 would lose every unknown. Empty neighbouring cells never
						// trigger the check.
						if (coefY1 != null && coefZ1 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefY1.getValue(), 0) && MathUtils.nearlyEquals(coefZ1.getValue(), 0)) {
							diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
							diagnostics.add(diagnostic);
						}
					} else if (coefY1 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefY1.getValue(), 0)) {
							diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
							diagnostics.add(diagnostic);
					}

					break;
				case CoefficientX2:
					if (threeVariables) {
						if (coefY2 != null && coefZ2 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefY2.getValue(), 0) && MathUtils.nearlyEquals(coefZ2.getValue(), 0)) {
							diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
							diagnostics.add(diagnostic);
						}
					} else if (coefY2 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefY2.getValue(), 0)) {
							diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
							diagnostics.add(diagnostic);
					}

					break;
				case CoefficientX3:
					// Third-equation cells and z cells are checked only for three unknowns; with
					// two unknowns they pass unchecked.
					if (threeVariables && coefY3 != null && coefZ3 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefY3.getValue(), 0) && MathUtils.nearlyEquals(coefZ3.getValue(), 0)) {
						diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
						diagnostics.add(diagnostic);
					}

					break;
				case CoefficientY1:
					if (threeVariables) {
						if (coefX1 != null && coefZ1 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefX1.getValue(), 0) && MathUtils.nearlyEquals(coefZ1.getValue(), 0)) {
							diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
							diagnostics.add(diagnostic);
						}
					} else if (coefX1 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefX1.getValue(), 0)) {
							diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
							diagnostics.add(diagnostic);
					}

					break;
				case CoefficientY2:
					if (threeVariables) {
						if (coefX2 != null && coefZ2 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefX2.getValue(), 0) && MathUtils.nearlyEquals(coefZ2.getValue(), 0)) {
							diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
							diagnostics.add(diagnostic);
						}
					} else if (coefX2 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefX2.getValue(), 0)) {
							diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
							diagnostics.add(diagnostic);
					}

					break;
				case CoefficientY3:
					if (threeVariables && coefX3 != null && coefZ3 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefX3.getValue(), 0) && MathUtils.nearlyEquals(coefZ3.getValue(), 0)) {
						diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
						diagnostics.add(diagnostic);
					}

					break;
				case CoefficientZ1:
					if (threeVariables && coefY1 != null && coefX1 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefY1.getValue(), 0) && MathUtils.nearlyEquals(coefX1.getValue(), 0)) {
						diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
						diagnostics.add(diagnostic);
					}

					break;
				case CoefficientZ2:
					if (threeVariables && coefY2 != null && coefX2 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefY2.getValue(), 0) && MathUtils.nearlyEquals(coefX2.getValue(), 0)) {
						diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
						diagnostics.add(diagnostic);
					}

					break;
				case CoefficientZ3:
					if (threeVariables && coefY3 != null && coefX3 != null && MathUtils.nearlyEquals(range.getValue(), 0) && MathUtils.nearlyEquals(coefY3.getValue(), 0) && MathUtils.nearlyEquals(coefX3.getValue(), 0)) {
						diagnostic = new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.localize("Wartość musi być różna od %s"), 0));
						diagnostics.add(diagnostic);
					}

					break;
				case LeftSideEquation1:
				case LeftSideEquation2:
				case LeftSideEquation3:
				case RightSideEquation1:
				case RightSideEquation2:
				case RightSideEquation3:
					// Each side must pass matchesVariable with Fraction(1) for x and for y, and
					// also for z with three unknowns. Failing any one of these adds an error.
					if (!ExprUtils.matchesVariable(node, formatter.getXName(), new Fraction(1)) || !ExprUtils.matchesVariable(node, formatter.getYName(), new Fraction(1)) || threeVariables && !ExprUtils.matchesVariable(node, formatter.getZName(), new Fraction(1))) {
						diagnostic = new Diagnostic(Diagnostic.Severity.Error, Messages.localize("Niepoprawne równanie"));
						diagnostics.add(diagnostic);
					}

					break;
				default:
					break;
			}
		}

		return diagnostics;
	}

	public boolean isThreeVariable() {
		return threeVariables;
	}

	/**
	 * Builds two reference lists showing the general determinant layout, the conditions and the
	 * verdicts: one for two unknowns and one for three, whatever this instance's size.
	 */
	@Override
	public ArrayList getFlaggedList() {
		ArrayList result = new ArrayList();
		LinearSystemFormatter.Variable variable;
		String[] variableLines;
		LineList twoVariableList = new LineList();

		twoVariableList.setTitle(Messages.localize("Dwie niewiadome"));
		twoVariableList.append(new MathLine(formatter.formatEquationPair(formatter.formatCoefficientEquation(1, false).getLines(), formatter.formatCoefficientEquation(2, false).getLines()), 1));
		twoVariableList.append(new MathLine(formatter.formatPartialMatrixEntry((variable = LinearSystemFormatter.Variable.Main).ordinal())));
		twoVariableList.append(new MathLine(formatter.formatPartialLinesEntry(variable.ordinal()), 1));
		twoVariableList.append(new MathLine(formatter.formatPartialMatrixEntry((variable = LinearSystemFormatter.Variable.X).ordinal())));
		twoVariableList.append(new MathLine(formatter.formatPartialLinesEntry(variable.ordinal()), 1));
		twoVariableList.append(new MathLine(formatter.formatPartialMatrixEntry((variable = LinearSystemFormatter.Variable.Y).ordinal())));
		twoVariableList.append(new MathLine(formatter.formatPartialLinesEntry(variable.ordinal()), 1));

		// The condition row for a nonzero main determinant is built once here and reused in the
		// three-unknown list.
		ArrayList varParts = new ArrayList();

		varParts.add(Messages.localize("Dla "));
		Collections.addAll(varParts, formatter.appendRelation(formatter.getVariableSymbols(LinearSystemFormatter.Variable.Main.ordinal()), new FractionExpression(0), null, false, Relation.NotEqual));
		variableLines = new String[varParts.size()];
		varParts.toArray(variableLines);
		twoVariableList.append(new MathLine(variableLines));
		twoVariableList.append(new MathLine(formatter.formatResultAssignment(TermType.ResultX.ordinal())));
		twoVariableList.append(new MathLine(formatter.formatResultAssignment(TermType.ResultY.ordinal()), 1));
		twoVariableList.append(new MathLine(formatter.formatNonZeroCondition(false)));
		twoVariableList.append(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 1));
		twoVariableList.append(new MathLine(formatter.formatDeterminantZero(false)));
		twoVariableList.append(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}));
		result.add(twoVariableList);

		LineList threeVariableList = new LineList();

		threeVariableList.setTitle(Messages.localize("Trzy niewiadome"));
		threeVariableList.append(new MathLine(formatter.formatEquationTriple(formatter.formatCoefficientEquation(1, true).getLines(), formatter.formatCoefficientEquation(2, true).getLines(), formatter.formatCoefficientEquation(3, true).getLines()), 1));
		threeVariableList.append(new MathLine(formatter.formatMatrixEntry((variable = LinearSystemFormatter.Variable.Main).ordinal())));
		threeVariableList.append(new MathLine(formatter.formatLinesEntry(variable.ordinal()), 1));
		threeVariableList.append(new MathLine(formatter.formatMatrixEntry((variable = LinearSystemFormatter.Variable.X).ordinal())));
		threeVariableList.append(new MathLine(formatter.formatLinesEntry(variable.ordinal()), 1));
		threeVariableList.append(new MathLine(formatter.formatMatrixEntry((variable = LinearSystemFormatter.Variable.Y).ordinal())));
		threeVariableList.append(new MathLine(formatter.formatLinesEntry(variable.ordinal()), 1));
		threeVariableList.append(new MathLine(formatter.formatMatrixEntry((variable = LinearSystemFormatter.Variable.Z).ordinal())));
		threeVariableList.append(new MathLine(formatter.formatLinesEntry(variable.ordinal()), 1));
		// Reuses the condition row built for the two-unknown list.
		threeVariableList.append(new MathLine(variableLines));

		threeVariableList.append(new MathLine(formatter.formatResultAssignment(TermType.ResultX.ordinal())));
		threeVariableList.append(new MathLine(formatter.formatResultAssignment(TermType.ResultY.ordinal())));
		threeVariableList.append(new MathLine(formatter.formatResultAssignment(TermType.ResultZ.ordinal()), 1));
		threeVariableList.append(new MathLine(formatter.formatNonZeroCondition(true)));
		threeVariableList.append(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 1));
		threeVariableList.append(new MathLine(formatter.formatDeterminantZero(true)));
		threeVariableList.append(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}));
		result.add(threeVariableList);

		return result;
	}

	/**
	 * 3×3 Cramer's rule by the rule of Sarrus. Each determinant is three diagonal products minus
	 * three anti-diagonal products. For detX, detY and detZ the constants column replaces the x, y
	 * or z column. Rows are equations and columns are x, y and z.
	 */
	public void computeDeterminants() {
		if (isAutoCalc()) {
			MathNode group1;
			MathNode group2;

			group1 = CompositeExpression.sumOfThree(CompositeExpression.productOfThree(constant1, coefY2, coefZ3), CompositeExpression.productOfThree(constant3, coefY1, coefZ2), CompositeExpression.productOfThree(constant2, coefY3, coefZ1));
			group2 = CompositeExpression.sumOfThree(CompositeExpression.productOfThree(constant3, coefY2, coefZ1), CompositeExpression.productOfThree(constant1, coefY3, coefZ2), CompositeExpression.productOfThree(constant2, coefY1, coefZ3));
			detX = CompositeExpression.sumOf(group1, CompositeExpression.negated(group2));
			group1 = CompositeExpression.sumOfThree(CompositeExpression.productOfThree(coefX1, constant2, coefZ3), CompositeExpression.productOfThree(coefX3, constant1, coefZ2), CompositeExpression.productOfThree(coefX2, constant3, coefZ1));
			group2 = CompositeExpression.sumOfThree(CompositeExpression.productOfThree(coefX3, constant2, coefZ1), CompositeExpression.productOfThree(coefX1, constant3, coefZ2), CompositeExpression.productOfThree(coefX2, constant1, coefZ3));
			detY = CompositeExpression.sumOf(group1, CompositeExpression.negated(group2));
			group1 = CompositeExpression.sumOfThree(CompositeExpression.productOfThree(coefX1, coefY2, constant3), CompositeExpression.productOfThree(coefX3, coefY1, constant2), CompositeExpression.productOfThree(coefX2, coefY3, constant1));
			group2 = CompositeExpression.sumOfThree(CompositeExpression.productOfThree(coefX3, coefY2, constant1), CompositeExpression.productOfThree(coefX1, coefY3, constant2), CompositeExpression.productOfThree(coefX2, coefY1, constant3));
			detZ = CompositeExpression.sumOf(group1, CompositeExpression.negated(group2));
			// Main determinant: x1·y2·z3 + x3·y1·z2 + x2·y3·z1, minus the sum x3·y2·z1 + x1·y3·z2
			// + x2·y1·z3.
			group1 = CompositeExpression.sumOfThree(CompositeExpression.productOfThree(coefX1, coefY2, coefZ3), CompositeExpression.productOfThree(coefX3, coefY1, coefZ2), CompositeExpression.productOfThree(coefX2, coefY3, coefZ1));
			group2 = CompositeExpression.sumOfThree(CompositeExpression.productOfThree(coefX3, coefY2, coefZ1), CompositeExpression.productOfThree(coefX1, coefY3, coefZ2), CompositeExpression.productOfThree(coefX2, coefY1, coefZ3));
			det = CompositeExpression.sumOf(group1, CompositeExpression.negated(group2));

			// A near-zero det leaves every result null, which hasResult and the writers read as no
			// single solution. Otherwise each result is its numerator determinant over det, e.g.
			// detX = 6 and det = 2 give x = 6/2.
			if (MathUtils.nearlyEquals(det.getValue(), 0)) {
				resultX = null;
				resultY = null;
				resultZ = null;
			} else {
				resultX = new CompositeExpression(detX.clone(), CompositeExpression.Operator.Division);
				((CompositeExpression) resultX).setOperand(det.clone());
				resultX.reset();
				resultY = new CompositeExpression(detY.clone(), CompositeExpression.Operator.Division);
				((CompositeExpression) resultY).setOperand(det.clone());
				resultY.reset();
				resultZ = new CompositeExpression(detZ.clone(), CompositeExpression.Operator.Division);
				((CompositeExpression) resultZ).setOperand(det.clone());
				resultZ.reset();
			}
		}
	}

	public void setCoefX1(MathNode expression1) {
		MathNode oldValue = coefX1;
		coefX1 = expression1;
		updateValue(TermType.CoefficientX1.ordinal(), coefX1, oldValue);
	}

	/**
	 * Three-unknown substitution. It expresses one unknown by the others from one equation and
	 * substitutes it into the other two. It then solves that pair with a nested EquationSolver3,
	 * appends its steps, and back-substitutes. The printed values come from resultX to resultZ, so
	 * computeDeterminants must run first.
	 */
	public void solveMixed() {
		if (isAutoCalc()) {
			EquationTerm term1 = new EquationTerm(TermType.CoefficientX1, coefX1, formatter.getXValues());
			EquationTerm term2 = new EquationTerm(TermType.CoefficientY1, coefY1, formatter.getYValues());
			EquationTerm term3 = new EquationTerm(TermType.CoefficientZ1, coefZ1, formatter.getZValues());
			EquationTerm term4 = new EquationTerm(TermType.CoefficientX2, coefX2, formatter.getXValues());
			EquationTerm term5 = new EquationTerm(TermType.CoefficientY2, coefY2, formatter.getYValues());
			EquationTerm term6 = new EquationTerm(TermType.CoefficientZ2, coefZ2, formatter.getZValues());
			EquationTerm term7 = new EquationTerm(TermType.CoefficientX3, coefX3, formatter.getXValues());
			EquationTerm term8 = new EquationTerm(TermType.CoefficientY3, coefY3, formatter.getYValues());
			EquationTerm term9 = new EquationTerm(TermType.CoefficientZ3, coefZ3, formatter.getZValues());
			// the term whose variable gets expressed by the others and the equation it comes from
			EquationTerm cancelEquationLeft = null;
			// True when the chosen equation holds only its unknown, with coefficient 1, so no
			// isolation rows are printed.
			boolean oneNumerator = false;
			boolean abort = false;
			int methodCode = SolveMethod.Mixed.getCode();

			beginCalculation(methodCode);

			LineList calculations = getCalculations(methodCode);
			// sum of the remaining terms of the chosen equation
			MathNode zeroNode = new FractionExpression(0);
			// Number of the equation the unknown comes from, 1 to 3. It picks the constant, the
			// substitution targets and the row that holds the isolation step.
			int targetCoef = 1;

			// Aborts when an unknown has near-zero coefficients in all three equations. Otherwise
			// an equation with a single unknown wins, then a coefficient of 1, then -1, then whole
			// numbers, then empty terms. Within each rank z comes before y before x, and equation
			// 1 before 2 and 3. The fallback is z from equation 1.
			if (MathUtils.nearlyEquals(term1.getNumericValue(), 0) && MathUtils.nearlyEquals(term4.getNumericValue(), 0) && MathUtils.nearlyEquals(term7.getNumericValue(), 0) || MathUtils.nearlyEquals(term2.getNumericValue(), 0) && MathUtils.nearlyEquals(term5.getNumericValue(), 0) && MathUtils.nearlyEquals(term8.getNumericValue(), 0) || MathUtils.nearlyEquals(term3.getNumericValue(), 0) && MathUtils.nearlyEquals(term6.getNumericValue(), 0) && MathUtils.nearlyEquals(term9.getNumericValue(), 0)) {
				abort = true;
			} else if (MathUtils.nearlyEquals(term2.getNumericValue(), 0) && MathUtils.nearlyEquals(term3.getNumericValue(), 0)) {
				targetCoef = 1;
				oneNumerator = MathUtils.nearlyEquals(term1.getNumericValue(), 1);
				cancelEquationLeft = term1;
			} else if (MathUtils.nearlyEquals(term1.getNumericValue(), 0) && MathUtils.nearlyEquals(term3.getNumericValue(), 0)) {
				targetCoef = 1;
				oneNumerator = MathUtils.nearlyEquals(term2.getNumericValue(), 1);
				cancelEquationLeft = term2;
			} else if (MathUtils.nearlyEquals(term1.getNumericValue(), 0) && MathUtils.nearlyEquals(term2.getNumericValue(), 0)) {
				targetCoef = 1;
				oneNumerator = MathUtils.nearlyEquals(term3.getNumericValue(), 1);
				cancelEquationLeft = term3;
			} else if (MathUtils.nearlyEquals(term5.getNumericValue(), 0) && MathUtils.nearlyEquals(term6.getNumericValue(), 0)) {
				targetCoef = 2;
				oneNumerator = MathUtils.nearlyEquals(term4.getNumericValue(), 1);
				cancelEquationLeft = term4;
			} else if (MathUtils.nearlyEquals(term4.getNumericValue(), 0) && MathUtils.nearlyEquals(term6.getNumericValue(), 0)) {
				targetCoef = 2;
				oneNumerator = MathUtils.nearlyEquals(term5.getNumericValue(), 1);
				cancelEquationLeft = term5;
			} else if (MathUtils.nearlyEquals(term4.getNumericValue(), 0) && MathUtils.nearlyEquals(term5.getNumericValue(), 0)) {
				targetCoef = 2;
				oneNumerator = MathUtils.nearlyEquals(term6.getNumericValue(), 1);
				cancelEquationLeft = term6;
			} else if (MathUtils.nearlyEquals(term8.getNumericValue(), 0) && MathUtils.nearlyEquals(term9.getNumericValue(), 0)) {
				targetCoef = 3;
				oneNumerator = MathUtils.nearlyEquals(term7.getNumericValue(), 1);
				cancelEquationLeft = term7;
			} else if (MathUtils.nearlyEquals(term7.getNumericValue(), 0) && MathUtils.nearlyEquals(term9.getNumericValue(), 0)) {
				targetCoef = 3;
				oneNumerator = MathUtils.nearlyEquals(term8.getNumericValue(), 1);
				cancelEquationLeft = term8;
			} else if (MathUtils.nearlyEquals(term7.getNumericValue(), 0) && MathUtils.nearlyEquals(term8.getNumericValue(), 0)) {
				targetCoef = 3;
				oneNumerator = MathUtils.nearlyEquals(term9.getNumericValue(), 1);
				cancelEquationLeft = term9;
			} else if (MathUtils.nearlyEquals(term3.getNumericValue(), 1)) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
				cancelEquationLeft = term3;
			} else if (MathUtils.nearlyEquals(term6.getNumericValue(), 1)) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term4.getResult(), term5.getResult());
				cancelEquationLeft = term6;
			} else if (MathUtils.nearlyEquals(term9.getNumericValue(), 1)) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term7.getResult(), term8.getResult());
				cancelEquationLeft = term9;
			} else if (MathUtils.nearlyEquals(term2.getNumericValue(), 1)) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term3.getResult());
				cancelEquationLeft = term2;
			} else if (MathUtils.nearlyEquals(term5.getNumericValue(), 1)) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term4.getResult(), term6.getResult());
				cancelEquationLeft = term5;
			} else if (MathUtils.nearlyEquals(term8.getNumericValue(), 1)) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term7.getResult(), term9.getResult());
				cancelEquationLeft = term8;
			} else if (MathUtils.nearlyEquals(term1.getNumericValue(), 1)) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term2.getResult(), term3.getResult());
				cancelEquationLeft = term1;
			} else if (MathUtils.nearlyEquals(term4.getNumericValue(), 1)) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term5.getResult(), term6.getResult());
				cancelEquationLeft = term4;
			} else if (MathUtils.nearlyEquals(term7.getNumericValue(), 1)) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term8.getResult(), term9.getResult());
				cancelEquationLeft = term7;
			} else if (MathUtils.nearlyEquals(term3.getNumericValue(), -1)) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
				cancelEquationLeft = term3;
			} else if (MathUtils.nearlyEquals(term6.getNumericValue(), -1)) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term4.getResult(), term5.getResult());
				cancelEquationLeft = term6;
			} else if (MathUtils.nearlyEquals(term9.getNumericValue(), -1)) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term7.getResult(), term8.getResult());
				cancelEquationLeft = term9;
			} else if (MathUtils.nearlyEquals(term2.getNumericValue(), -1)) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term3.getResult());
				cancelEquationLeft = term2;
			} else if (MathUtils.nearlyEquals(term5.getNumericValue(), -1)) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term4.getResult(), term6.getResult());
				cancelEquationLeft = term5;
			} else if (MathUtils.nearlyEquals(term8.getNumericValue(), -1)) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term7.getResult(), term9.getResult());
				cancelEquationLeft = term8;
			} else if (MathUtils.nearlyEquals(term1.getNumericValue(), -1)) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term2.getResult(), term3.getResult());
				cancelEquationLeft = term1;
			} else if (MathUtils.nearlyEquals(term4.getNumericValue(), -1)) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term5.getResult(), term6.getResult());
				cancelEquationLeft = term4;
			} else if (MathUtils.nearlyEquals(term7.getNumericValue(), -1)) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term8.getResult(), term9.getResult());
				cancelEquationLeft = term7;
			} else if (MathUtils.isInteger(term3.getNumericValue())) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
				cancelEquationLeft = term3;
			} else if (MathUtils.isInteger(term6.getNumericValue())) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term4.getResult(), term5.getResult());
				cancelEquationLeft = term6;
			} else if (MathUtils.isInteger(term9.getNumericValue())) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term7.getResult(), term8.getResult());
				cancelEquationLeft = term9;
			} else if (MathUtils.isInteger(term2.getNumericValue())) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term3.getResult());
				cancelEquationLeft = term2;
			} else if (MathUtils.isInteger(term5.getNumericValue())) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term4.getResult(), term6.getResult());
				cancelEquationLeft = term5;
			} else if (MathUtils.isInteger(term8.getNumericValue())) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term7.getResult(), term9.getResult());
				cancelEquationLeft = term8;
			} else if (MathUtils.isInteger(term1.getNumericValue())) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term2.getResult(), term3.getResult());
				cancelEquationLeft = term1;
			} else if (MathUtils.isInteger(term4.getNumericValue())) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term5.getResult(), term6.getResult());
				cancelEquationLeft = term4;
			} else if (MathUtils.isInteger(term7.getNumericValue())) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term8.getResult(), term9.getResult());
				cancelEquationLeft = term7;
			} else if (CompositeExpression.isEmptyTerm(term3.getValue())) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
				cancelEquationLeft = term3;
			} else if (CompositeExpression.isEmptyTerm(term6.getValue())) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term4.getResult(), term5.getResult());
				cancelEquationLeft = term6;
			} else if (CompositeExpression.isEmptyTerm(term9.getValue())) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term7.getResult(), term8.getResult());
				cancelEquationLeft = term9;
			} else if (CompositeExpression.isEmptyTerm(term2.getValue())) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term3.getResult());
				cancelEquationLeft = term2;
			} else if (CompositeExpression.isEmptyTerm(term5.getValue())) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term4.getResult(), term6.getResult());
				cancelEquationLeft = term5;
			} else if (CompositeExpression.isEmptyTerm(term8.getValue())) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term7.getResult(), term9.getResult());
				cancelEquationLeft = term8;
			} else if (CompositeExpression.isEmptyTerm(term1.getValue())) {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term2.getResult(), term3.getResult());
				cancelEquationLeft = term1;
			} else if (CompositeExpression.isEmptyTerm(term4.getValue())) {
				targetCoef = 2;
				zeroNode = CompositeExpression.sumOf(term5.getResult(), term6.getResult());
				cancelEquationLeft = term4;
			} else if (CompositeExpression.isEmptyTerm(term7.getValue())) {
				targetCoef = 3;
				zeroNode = CompositeExpression.sumOf(term8.getResult(), term9.getResult());
				cancelEquationLeft = term7;
			} else {
				targetCoef = 1;
				zeroNode = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
				cancelEquationLeft = term3;
			}

			MathNode equation1 = CompositeExpression.sumOfThree(term1.getResult(), term2.getResult(), term3.getResult());
			MathNode equation2 = CompositeExpression.sumOfThree(term4.getResult(), term5.getResult(), term6.getResult());
			MathNode equation3 = CompositeExpression.sumOfThree(term7.getResult(), term8.getResult(), term9.getResult());

			calculations.addItem(new MathLine(formatter.formatEquationTriple(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()), formatter.equate(equation3.toStrings(), constant3.toStrings()))));

			if (!abort) {
				// A fresh two-unknown solver for the reduced pair. Its cells are filled with
				// setCell, and its lists are separate from this solver's.
				EquationSolver3 nextSolver = new EquationSolver3(false);
				MathNode temp1;
				MathNode temp2;
				MathNode temp3;
				MathNode temp4;
				MathNode temp5;
				MathNode temp6;

				// To eliminate unknown v with coefficient p using equation t, each other
				// equation's coefficients and constant become value minus (its v
				// coefficient)·(equation t's matching value)/p. E.g. taking x from x + y + z = 6
				// into 2x + 3y + z = 11 gives y coefficient 3 - 2·1/1 = 1 and constant 11 - 2·6/1
				// = -1.
				if (cancelEquationLeft.isX()) {
					// The nested solver's x and y display names are the two unknowns that remain,
					// in x, y, z order.
					nextSolver.setVariableNames(formatter.getYValues(), formatter.getZValues(), null);

					if (targetCoef == 1) {
						temp1 = CompositeExpression.sumOf(term5.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term4.getValue(), term2.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term6.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term4.getValue(), term3.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term8.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term7.getValue(), term2.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term9.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term7.getValue(), term3.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant2, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term4.getValue(), constant1), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant3, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term7.getValue(), constant1), cancelEquationLeft.getValue().clone())));
					} else if (targetCoef == 2) {
						temp1 = CompositeExpression.sumOf(term2.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term1.getValue(), term5.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term3.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term1.getValue(), term6.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term8.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term7.getValue(), term5.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term9.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term7.getValue(), term6.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant1, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term1.getValue(), constant2), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant3, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term7.getValue(), constant2), cancelEquationLeft.getValue().clone())));
					} else {
						temp1 = CompositeExpression.sumOf(term2.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term1.getValue(), term8.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term3.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term1.getValue(), term9.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term5.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term4.getValue(), term8.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term6.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term4.getValue(), term9.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant1, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term1.getValue(), constant3), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant2, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term4.getValue(), constant3), cancelEquationLeft.getValue().clone())));
					}
				} else if (cancelEquationLeft.isY()) {
					nextSolver.setVariableNames(formatter.getXValues(), formatter.getZValues(), null);

					if (targetCoef == 1) {
						temp1 = CompositeExpression.sumOf(term4.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term5.getValue(), term1.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term6.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term5.getValue(), term3.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term7.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term8.getValue(), term1.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term9.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term8.getValue(), term3.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant2, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term5.getValue(), constant1), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant3, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term8.getValue(), constant1), cancelEquationLeft.getValue().clone())));
					} else if (targetCoef == 2) {
						temp1 = CompositeExpression.sumOf(term1.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term2.getValue(), term4.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term3.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term2.getValue(), term6.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term7.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term8.getValue(), term4.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term9.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term8.getValue(), term6.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant1, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term2.getValue(), constant2), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant3, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term8.getValue(), constant2), cancelEquationLeft.getValue().clone())));
					} else {
						temp1 = CompositeExpression.sumOf(term1.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term2.getValue(), term7.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term3.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term2.getValue(), term9.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term4.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term5.getValue(), term7.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term6.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term5.getValue(), term9.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant1, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term2.getValue(), constant3), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant2, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term5.getValue(), constant3), cancelEquationLeft.getValue().clone())));
					}
				} else {
					nextSolver.setVariableNames(formatter.getXValues(), formatter.getYValues(), null);

					if (targetCoef == 1) {
						temp1 = CompositeExpression.sumOf(term4.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term6.getValue(), term1.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term5.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term6.getValue(), term2.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term7.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term9.getValue(), term1.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term8.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term9.getValue(), term2.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant2, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term6.getValue(), constant1), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant3, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term9.getValue(), constant1), cancelEquationLeft.getValue().clone())));
					} else if (targetCoef == 2) {
						temp1 = CompositeExpression.sumOf(term1.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term3.getValue(), term4.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term2.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term3.getValue(), term5.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term7.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term9.getValue(), term4.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term8.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term9.getValue(), term5.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant1, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term3.getValue(), constant2), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant3, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term9.getValue(), constant2), cancelEquationLeft.getValue().clone())));
					} else {
						temp1 = CompositeExpression.sumOf(term1.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term3.getValue(), term7.getValue()), cancelEquationLeft.getValue().clone())));
						temp2 = CompositeExpression.sumOf(term2.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term3.getValue(), term8.getValue()), cancelEquationLeft.getValue().clone())));
						temp3 = CompositeExpression.sumOf(term4.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term6.getValue(), term7.getValue()), cancelEquationLeft.getValue().clone())));
						temp4 = CompositeExpression.sumOf(term5.getValue(), CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term6.getValue(), term8.getValue()), cancelEquationLeft.getValue().clone())));
						temp5 = CompositeExpression.sumOf(constant1, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term3.getValue(), constant3), cancelEquationLeft.getValue().clone())));
						temp6 = CompositeExpression.sumOf(constant2, CompositeExpression.negated(CompositeExpression.quotient(CompositeExpression.product(term6.getValue(), constant3), cancelEquationLeft.getValue().clone())));
					}
				}

				// temp1 and temp2 are the first remaining equation's coefficients, temp3 and temp4
				// the second's, and temp5 and temp6 their constants. The remaining equations keep
				// their original order.
				nextSolver.setCell(TermType.CoefficientX1.ordinal(), temp1);
				nextSolver.setCell(TermType.CoefficientY1.ordinal(), temp2);
				nextSolver.setCell(TermType.CoefficientX2.ordinal(), temp3);
				nextSolver.setCell(TermType.CoefficientY2.ordinal(), temp4);
				nextSolver.setCell(TermType.Constant1.ordinal(), temp5);
				nextSolver.setCell(TermType.Constant2.ordinal(), temp6);

				// Right side of the isolation: the equation's constant minus its other two terms.
				// For a single-unknown equation zeroNode stays 0, so the constant is left as it
				// is.
				MathNode cancelEquationRight = CompositeExpression.sumOf(getConstantByIndex((short) targetCoef), CompositeExpression.negated(zeroNode));

				// The division row is skipped when the chosen equation already reads v = c.
				// Otherwise it sits in its own equation's row, beside the two unchanged equations.
				if (!oneNumerator) {
					if (targetCoef == 1) {
						calculations.addItem(new MathLine(formatter.formatEquationTriple(formatter.formatDivisionEntry(cancelEquationLeft.getResult(), cancelEquationRight, cancelEquationLeft.getValue(), CompositeExpression.Operator.Division).getLines(), formatter.equate(equation2.toStrings(), constant2.toStrings()), formatter.equate(equation3.toStrings(), constant3.toStrings()))));
					} else if (targetCoef == 2) {
						calculations.addItem(new MathLine(formatter.formatEquationTriple(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.formatDivisionEntry(cancelEquationLeft.getResult(), cancelEquationRight, cancelEquationLeft.getValue(), CompositeExpression.Operator.Division).getLines(), formatter.equate(equation3.toStrings(), constant3.toStrings()))));
					} else {
						calculations.addItem(new MathLine(formatter.formatEquationTriple(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()), formatter.formatDivisionEntry(cancelEquationLeft.getResult(), cancelEquationRight, cancelEquationLeft.getValue(), CompositeExpression.Operator.Division).getLines())));
					}
				}

				// Divides by the chosen coefficient unless it is 1. The quotient then replaces
				// cancelEquationRight as the expression substituted below.
				if (!MathUtils.nearlyEquals(cancelEquationLeft.getNumericValue(), 1)) {
					CompositeExpression divided = new CompositeExpression(cancelEquationRight, CompositeExpression.Operator.Division);

					divided.setOperand(cancelEquationLeft.getValue().clone());
					divided.reset();

					if (targetCoef == 1) {
						calculations.addItem(new MathLine(formatter.formatEquationTriple(formatter.equate(cancelEquationLeft.getExpressionLines(), divided.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()), formatter.equate(equation3.toStrings(), constant3.toStrings()))));
					} else if (targetCoef == 2) {
						calculations.addItem(new MathLine(formatter.formatEquationTriple(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(cancelEquationLeft.getExpressionLines(), divided.toStrings()), formatter.equate(equation3.toStrings(), constant3.toStrings()))));
					} else {
						calculations.addItem(new MathLine(formatter.formatEquationTriple(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()), formatter.equate(cancelEquationLeft.getExpressionLines(), divided.toStrings()))));
					}

					cancelEquationRight = divided;
				}

				// Substitutes by the unknown's printed name, the first expression line, into the
				// other two equations. Each pair is shown as built and again after reset.
				if (targetCoef == 1) {
					MathNode substitutedX = equation2.substitute(cancelEquationLeft.getExpressionLines()[0], cancelEquationRight);
					MathNode substitutedY = equation3.substitute(cancelEquationLeft.getExpressionLines()[0], cancelEquationRight);

					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(substitutedX.toStrings(), constant2.toStrings()), formatter.equate(substitutedY.toStrings(), constant3.toStrings()))));
					substitutedX.reset();
					substitutedY.reset();
					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(substitutedX.toStrings(), constant2.toStrings()), formatter.equate(substitutedY.toStrings(), constant3.toStrings()))));
				} else if (targetCoef == 2) {
					MathNode substitutedX = equation1.substitute(cancelEquationLeft.getExpressionLines()[0], cancelEquationRight);
					MathNode substitutedY = equation3.substitute(cancelEquationLeft.getExpressionLines()[0], cancelEquationRight);

					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(substitutedX.toStrings(), constant1.toStrings()), formatter.equate(substitutedY.toStrings(), constant3.toStrings()))));
					substitutedX.reset();
					substitutedY.reset();
					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(substitutedX.toStrings(), constant1.toStrings()), formatter.equate(substitutedY.toStrings(), constant3.toStrings()))));
				} else {
					MathNode substitutedX = equation1.substitute(cancelEquationLeft.getExpressionLines()[0], cancelEquationRight);
					MathNode substitutedY = equation2.substitute(cancelEquationLeft.getExpressionLines()[0], cancelEquationRight);

					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(substitutedX.toStrings(), constant1.toStrings()), formatter.equate(substitutedY.toStrings(), constant2.toStrings()))));
					substitutedX.reset();
					substitutedY.reset();
					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(substitutedX.toStrings(), constant1.toStrings()), formatter.equate(substitutedY.toStrings(), constant2.toStrings()))));
				}

				// Runs the nested solver in full. Its elimination list is taken when all four
				// reduced coefficients are nonzero, and its substitution list otherwise, the same
				// rule moveTermsToSides uses.
				nextSolver.recalculate();

				LineList nestedCalculations;

				if (!MathUtils.nearlyEquals(nextSolver.getCoefX1().getValue(), 0) && !MathUtils.nearlyEquals(nextSolver.getCoefX2().getValue(), 0) && !MathUtils.nearlyEquals(nextSolver.getCoefY1().getValue(), 0) && !MathUtils.nearlyEquals(nextSolver.getCoefY2().getValue(), 0)) {
					nestedCalculations = nextSolver.getCalculations(SolveMethod.ByOpposite.getCode());
				} else {
					nestedCalculations = nextSolver.getCalculations(SolveMethod.BySubstitution.getCode());
				}

				// Only a non-empty nested list is appended, through the base class helper, under
				// this solver's mixed code.
				if (nestedCalculations != null && nestedCalculations.getItemCount() > 0) {
					appendListFiltered(methodCode, nestedCalculations, 0, true);
				}

				// Back-substitution uses this solver's own results for the other two unknowns, not
				// the nested solver's.
				if (hasResult()) {
					MathNode substituted = cancelEquationLeft.isX() ? cancelEquationRight.substitute(term2.getSymbolName(), resultY).substitute(term3.getSymbolName(), resultZ)
							: cancelEquationLeft.isY() ? cancelEquationRight.substitute(term1.getSymbolName(), resultX).substitute(term3.getSymbolName(), resultZ) : cancelEquationRight.substitute(term1.getSymbolName(), resultX).substitute(term2.getSymbolName(), resultY);

					// When zeroNode is zero the expression holds no other unknown, so the
					// substituted row would add nothing and is skipped.
					if (!MathUtils.nearlyEquals(zeroNode.getValue(), 0)) {
						calculations.addItem(new MathLine(formatter.equate(cancelEquationLeft.getExpressionLines(), substituted.toStrings())));
					}

					calculations.addItem(new MathLine(formatter.equate(cancelEquationLeft.getExpressionLines(), (cancelEquationLeft.isX() ? resultX : cancelEquationLeft.isY() ? resultY : resultZ).toStrings())));
				}
			}

			// Three-unknown verdict: the first message requires detX, detY and detZ all to be near
			// zero.
			if (!hasResult()) {
				if (MathUtils.nearlyEquals(detX.getValue(), 0) && MathUtils.nearlyEquals(detY.getValue(), 0) && MathUtils.nearlyEquals(detZ.getValue(), 0)) {
					calculations.addItem(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}, 0, 1));
				} else {
					calculations.addItem(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 0, 1));
				}
			}

			endCalculation(methodCode);
		}
	}

	public void setCoefX2(MathNode expression2) {
		MathNode oldValue = coefX2;

		coefX2 = expression2;
		updateValue(TermType.CoefficientX2.ordinal(), coefX2, oldValue);
	}

	/**
	 * Prints the 3×3 determinant method. For the main determinant, and then for x, y and z in
	 * turn, it adds a matrix row, a lines row and the value from computeDeterminants. The result
	 * quotients or a verdict follow.
	 */
	public void solveByDeterminants() {
		if (isAutoCalc()) {
			int methodCode = SolveMethod.ByDeterminants.getCode();

			beginCalculation(methodCode);

			LineList calculations = getCalculations(methodCode);
			EquationTerm term1 = new EquationTerm(TermType.CoefficientX1, coefX1, formatter.getXValues());
			EquationTerm term2 = new EquationTerm(TermType.CoefficientY1, coefY1, formatter.getYValues());
			EquationTerm term3 = new EquationTerm(TermType.CoefficientZ1, coefZ1, formatter.getZValues());
			EquationTerm term4 = new EquationTerm(TermType.CoefficientX2, coefX2, formatter.getXValues());
			EquationTerm term5 = new EquationTerm(TermType.CoefficientY2, coefY2, formatter.getYValues());
			EquationTerm term6 = new EquationTerm(TermType.CoefficientZ2, coefZ2, formatter.getZValues());
			EquationTerm term7 = new EquationTerm(TermType.CoefficientX3, coefX3, formatter.getXValues());
			EquationTerm term8 = new EquationTerm(TermType.CoefficientY3, coefY3, formatter.getYValues());
			EquationTerm term9 = new EquationTerm(TermType.CoefficientZ3, coefZ3, formatter.getZValues());
			MathNode equation1 = CompositeExpression.sumOfThree(term1.getResult(), term2.getResult(), term3.getResult());
			MathNode equation2 = CompositeExpression.sumOfThree(term4.getResult(), term5.getResult(), term6.getResult());
			MathNode equation3 = CompositeExpression.sumOfThree(term7.getResult(), term8.getResult(), term9.getResult());

			calculations.addItem(new MathLine(formatter.formatEquationTriple(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()), formatter.equate(equation3.toStrings(), constant3.toStrings()))));

			LinearSystemFormatter.Variable currentVar;

			calculations.addItem(new MathLine(formatter.formatMatrixEntryWithValues((currentVar = LinearSystemFormatter.Variable.Main).ordinal(), term1.getValue(), term2.getValue(), term3.getValue(), term4.getValue(), term5.getValue(), term6.getValue(), term7.getValue(), term8.getValue(), term9.getValue())));
			calculations.addItem(new MathLine(formatter.formatLinesEntryWithValues(currentVar.ordinal(), term1.getValue(), term2.getValue(), term3.getValue(), term4.getValue(), term5.getValue(), term6.getValue(), term7.getValue(), term8.getValue(), term9.getValue())));
			calculations.addItem(new MathLine(formatter.equate(formatter.getVariableSymbols(currentVar.ordinal()), det.toStrings())));
			// The constants replace the x column, so each row becomes constant, y coefficient, z
			// coefficient.
			calculations.addItem(new MathLine(formatter.formatMatrixEntryWithValues((currentVar = LinearSystemFormatter.Variable.X).ordinal(), constant1, term2.getValue(), term3.getValue(), constant2, term5.getValue(), term6.getValue(), constant3, term8.getValue(), term9.getValue())));
			calculations.addItem(new MathLine(formatter.formatLinesEntryWithValues(currentVar.ordinal(), constant1, term2.getValue(), term3.getValue(), constant2, term5.getValue(), term6.getValue(), constant3, term8.getValue(), term9.getValue())));
			calculations.addItem(new MathLine(formatter.equate(formatter.getVariableSymbols(currentVar.ordinal()), detX.toStrings())));
			// The constants replace the y column.
			calculations.addItem(new MathLine(formatter.formatMatrixEntryWithValues((currentVar = LinearSystemFormatter.Variable.Y).ordinal(), term1.getValue(), constant1, term3.getValue(), term4.getValue(), constant2, term6.getValue(), term7.getValue(), constant3, term9.getValue())));
			calculations.addItem(new MathLine(formatter.formatLinesEntryWithValues(currentVar.ordinal(), term1.getValue(), constant1, term3.getValue(), term4.getValue(), constant2, term6.getValue(), term7.getValue(), constant3, term9.getValue())));
			calculations.addItem(new MathLine(formatter.equate(formatter.getVariableSymbols(currentVar.ordinal()), detY.toStrings())));
			// The constants replace the z column.
			calculations.addItem(new MathLine(formatter.formatMatrixEntryWithValues((currentVar = LinearSystemFormatter.Variable.Z).ordinal(), term1.getValue(), term2.getValue(), constant1, term4.getValue(), term5.getValue(), constant2, term7.getValue(), term8.getValue(), constant3)));
			calculations.addItem(new MathLine(formatter.formatLinesEntryWithValues(currentVar.ordinal(), term1.getValue(), term2.getValue(), constant1, term4.getValue(), term5.getValue(), constant2, term7.getValue(), term8.getValue(), constant3)));
			calculations.addItem(new MathLine(formatter.equate(formatter.getVariableSymbols(currentVar.ordinal()), detZ.toStrings())));

			// With det near zero, the numerator determinants choose the condition row and the
			// verdict.
			if (MathUtils.nearlyEquals(det.getValue(), 0)) {
				if (MathUtils.nearlyEquals(detX.getValue(), 0) && MathUtils.nearlyEquals(detY.getValue(), 0) && MathUtils.nearlyEquals(detZ.getValue(), 0)) {
					calculations.addItem(new MathLine(formatter.formatDeterminantZero(threeVariables)));
					calculations.addItem(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}, 0, 1));
				} else {
					calculations.addItem(new MathLine(formatter.formatNonZeroCondition(threeVariables)));
					calculations.addItem(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 0, 1));
				}
			} else {
				calculations.addItem(new MathLine(formatter.formatResultAssignment(TermType.ResultX.ordinal())));
				calculations.addItem(new MathLine(formatter.formatResultAssignmentWithValues(TermType.ResultX.ordinal(), detX, det)));

				MathLine lineX = new MathLine(formatter.equate(formatter.getXValues(), resultX.toStrings()));

				// The plain result row is skipped when it is identical to the quotient row just
				// added, so a value that prints the same both ways appears only once.
				if (!lineX.equals(calculations.getItem(calculations.getItemCount() - 1))) {
					calculations.addItem(lineX);
				}

				calculations.addItem(new MathLine(formatter.formatResultAssignment(TermType.ResultY.ordinal())));
				calculations.addItem(new MathLine(formatter.formatResultAssignmentWithValues(TermType.ResultY.ordinal(), detY, det)));

				MathLine lineY = new MathLine(formatter.equate(formatter.getYValues(), resultY.toStrings()));

				if (!lineY.equals(calculations.getItem(calculations.getItemCount() - 1))) {
					calculations.addItem(lineY);
				}

				calculations.addItem(new MathLine(formatter.formatResultAssignment(TermType.ResultZ.ordinal())));
				calculations.addItem(new MathLine(formatter.formatResultAssignmentWithValues(TermType.ResultZ.ordinal(), detZ, det)));

				MathLine lineZ = new MathLine(formatter.equate(formatter.getZValues(), resultZ.toStrings()));

				if (!lineZ.equals(calculations.getItem(calculations.getItemCount() - 1))) {
					calculations.addItem(lineZ);
				}
			}

			endCalculation(methodCode);
		}
	}

	public void setCoefX3(MathNode expression3) {
		MathNode oldValue = coefX3;

		coefX3 = expression3;
		updateValue(TermType.CoefficientX3.ordinal(), coefX3, oldValue);
	}

	public void setCoefY1(MathNode expression1) {
		MathNode oldValue = coefY1;
		coefY1 = expression1;
		updateValue(TermType.CoefficientY1.ordinal(), coefY1, oldValue);
	}

	/**
	 * 2×2 Cramer's rule: det = a1·b2 - a2·b1, detX = c1·b2 - c2·b1 and detY = a1·c2 - a2·c1. E.g.
	 * 2x + y = 5 and x - y = 1 give det -3, detX -6 and detY -3, so x = 2 and y = 1. It writes no
	 * steps, and every two-unknown writer depends on it.
	 */
	public void solveTwoVariables() {
		if (isAutoCalc()) {
			MathNode group1;
			MathNode group2;

			group1 = CompositeExpression.product(constant1, coefY2);
			group2 = CompositeExpression.product(constant2, coefY1);
			detX = CompositeExpression.sumOf(group1, CompositeExpression.negated(group2));
			group1 = CompositeExpression.product(coefX1, constant2);
			group2 = CompositeExpression.product(coefX2, constant1);
			detY = CompositeExpression.sumOf(group1, CompositeExpression.negated(group2));
			group1 = CompositeExpression.product(coefY2, coefX1);
			group2 = CompositeExpression.product(coefX2, coefY1);
			det = CompositeExpression.sumOf(group1, CompositeExpression.negated(group2));

			// A near-zero det nulls both results, and the writers then report a verdict. Otherwise
			// each result is its numerator over det.
			if (MathUtils.nearlyEquals(det.getValue(), 0)) {
				resultX = null;
				resultY = null;
			} else {
				resultX = new CompositeExpression(detX.clone(), CompositeExpression.Operator.Division);
				((CompositeExpression) resultX).setOperand(det.clone());
				resultX.reset();
				resultY = new CompositeExpression(detY.clone(), CompositeExpression.Operator.Division);
				((CompositeExpression) resultY).setOperand(det.clone());
				resultY.reset();
			}
		}
	}

	public void setCoefY2(MathNode expression2) {
		MathNode oldValue = coefY2;

		coefY2 = expression2;
		updateValue(TermType.CoefficientY2.ordinal(), coefY2, oldValue);
	}

	/**
	 * Two-unknown counterpart of solveByDeterminants; it prints the 2×2 determinants from the det
	 * fields set by solveTwoVariables.
	 */
	public void solveTwoByDeterminants() {
		if (isAutoCalc()) {
			int methodCode = SolveMethod.ByDeterminants.getCode();

			beginCalculation(methodCode);

			LineList calculations = getCalculations(methodCode);
			EquationTerm term1 = new EquationTerm();
			EquationTerm term2 = new EquationTerm();
			EquationTerm term3 = new EquationTerm();
			EquationTerm term4 = new EquationTerm();

			applyGeneralFormula(term1, term2, term3, term4);

			MathNode equation1 = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
			MathNode equation2 = CompositeExpression.sumOf(term3.getResult(), term4.getResult());

			calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()))));
			// The main determinant rows use the coefficient matrix. The x and y rows below swap in
			// the constants column: (c, b) for x and (a, c) for y.
			calculations.addItem(new MathLine(formatter.formatPartialMatrixEntryWithValues(LinearSystemFormatter.Variable.Main.ordinal(), term1.getValue(), term2.getValue(), term3.getValue(), term4.getValue()))); calculations.addItem(new MathLine(formatter.formatPartialLinesEntryWithValues(LinearSystemFormatter.Variable.Main.ordinal(), term1.getValue(), term2.getValue(), term3.getValue(), term4.getValue())));
			calculations.addItem(new MathLine(formatter.equate(formatter.getVariableSymbols(LinearSystemFormatter.Variable.Main.ordinal()), det.toStrings())));
			calculations.addItem(new MathLine(formatter.formatPartialMatrixEntryWithValues(LinearSystemFormatter.Variable.X.ordinal(), constant1, term2.getValue(), constant2, term4.getValue()))); calculations.addItem(new MathLine(formatter.formatPartialLinesEntryWithValues(LinearSystemFormatter.Variable.X.ordinal(), constant1, term2.getValue(), constant2, term4.getValue())));

			calculations.addItem(new MathLine(formatter.equate(formatter.getVariableSymbols(LinearSystemFormatter.Variable.X.ordinal()), detX.toStrings())));
			calculations.addItem(new MathLine(formatter.formatPartialMatrixEntryWithValues(LinearSystemFormatter.Variable.Y.ordinal(), term1.getValue(), constant1, term3.getValue(), constant2))); calculations.addItem(new MathLine(formatter.formatPartialLinesEntryWithValues(LinearSystemFormatter.Variable.Y.ordinal(), term1.getValue(), constant1, term3.getValue(), constant2)));
			calculations.addItem(new MathLine(formatter.equate(formatter.getVariableSymbols(LinearSystemFormatter.Variable.Y.ordinal()), detY.toStrings())));

			if (MathUtils.nearlyEquals(det.getValue(), 0)) {
				if (MathUtils.nearlyEquals(detX.getValue(), 0) && MathUtils.nearlyEquals(detY.getValue(), 0)) {
					calculations.addItem(new MathLine(formatter.formatDeterminantZero(threeVariables)));
					calculations.addItem(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}, 0, 1));
				} else {
					calculations.addItem(new MathLine(formatter.formatNonZeroCondition(threeVariables)));
					calculations.addItem(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 0, 1));
				}
			} else {
				calculations.addItem(new MathLine(formatter.formatResultAssignment(TermType.ResultX.ordinal())));
				calculations.addItem(new MathLine(formatter.formatResultAssignmentWithValues(TermType.ResultX.ordinal(), detX, det)));

				MathLine lineX = new MathLine(formatter.equate(formatter.getXValues(), resultX.toStrings()));

				if (!lineX.equals(calculations.getItem(calculations.getItemCount() - 1))) {
					calculations.addItem(lineX);
				}

				calculations.addItem(new MathLine(formatter.formatResultAssignment(TermType.ResultY.ordinal())));
				calculations.addItem(new MathLine(formatter.formatResultAssignmentWithValues(TermType.ResultY.ordinal(), detY, det)));

				MathLine lineY = new MathLine(formatter.equate(formatter.getYValues(), resultY.toStrings()));

				if (!lineY.equals(calculations.getItem(calculations.getItemCount() - 1))) {
					calculations.addItem(lineY);
				}
			}

			endCalculation(methodCode);
		}
	}

	public void setCoefY3(MathNode expression3) {
		MathNode oldValue = coefY3;

		coefY3 = expression3;
		updateValue(TermType.CoefficientY3.ordinal(), coefY3, oldValue);
	}

	/**
	 * Rewrites each equation in the explicit form used to draw a line: y = (c - a·x)/b when b is
	 * nonzero, otherwise x = c/a. It prints the division and, when some divisor is not 1, the
	 * simplified pair.
	 */
	public void solveGraphically() {
		if (isAutoCalc()) {
			int methodCode = SolveMethod.Graphical.getCode();
			EquationTerm term1;
			EquationTerm term2;
			EquationTerm term3;
			EquationTerm term4;
			MathNode equation1;
			MathNode equation2;
			boolean hasZero = false;
			boolean oneNumerator = false;

			beginCalculation(methodCode);

			LineList calculations = getCalculations(methodCode);

			term1 = new EquationTerm();
			term2 = new EquationTerm();
			term3 = new EquationTerm();
			term4 = new EquationTerm();
			applyGeneralFormula(term1, term2, term3, term4);

			MathNode cancelEquation;

			boolean isY = false;

			equation1 = CompositeExpression.sumOf(term1.getResult(), term2.getResult());
			equation2 = CompositeExpression.sumOf(term3.getResult(), term4.getResult());

			calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(equation1.toStrings(), constant1.toStrings()), formatter.equate(equation2.toStrings(), constant2.toStrings()))));

			// hasZero and oneNumerator mark equations that already have the form x = c or y = c.
			// When both do, only the opening system is written.
			if (MathUtils.nearlyEquals(term1.getNumericValue(), 0) && MathUtils.nearlyEquals(term2.getNumericValue(), 1) || MathUtils.nearlyEquals(term1.getNumericValue(), 1) && MathUtils.nearlyEquals(term2.getNumericValue(), 0)) {
				hasZero = true;
			}

			if (MathUtils.nearlyEquals(term3.getNumericValue(), 0) && MathUtils.nearlyEquals(term4.getNumericValue(), 1) || MathUtils.nearlyEquals(term3.getNumericValue(), 1) && MathUtils.nearlyEquals(term4.getNumericValue(), 0)) {
				oneNumerator = true;
			}

			if (!hasZero || !oneNumerator) {
				String[] tempLines1;
				String[] tempLines2;
				String[] equation1Lines;
				String[] equation2Lines;

				// The y coefficient is nonzero, so the equation is solved for y by moving the x
				// term right, e.g. 2x + 4y = 8 gives (8 - 2x)/4.
				if (!MathUtils.nearlyEquals(term2.getNumericValue(), 0)) {
					cancelEquation = CompositeExpression.sumOf(constant1, CompositeExpression.negated(term1.getResult()));
					tempLines1 = formatter.formatDivisionEntry(term2.getResult(), cancelEquation, term2.getValue(), CompositeExpression.Operator.Division).getLines();
					equation1Lines = term2.getExpressionLines();

					if (!MathUtils.nearlyEquals(term2.getNumericValue(), 1)) {
						MathNode tempEquation = new CompositeExpression(cancelEquation, CompositeExpression.Operator.Division);

						((CompositeExpression) tempEquation).setOperand(term2.getValue().clone());
						tempEquation.reset();
						// isY records that some divisor differed from 1, which adds the simplified
						// row at the end. A divisor of 1 already leaves the explicit form.
						isY = true;
						cancelEquation = tempEquation;
					}
				} else {
					// The y coefficient is zero, so the line is vertical: x = c/a.
					tempLines1 = formatter.formatDivisionEntry(term1.getResult(), constant1, term1.getValue(), CompositeExpression.Operator.Division).getLines();
					equation1Lines = term1.getExpressionLines();

					// With a coefficient of 1 the constant itself is the explicit form, and isY
					// keeps its earlier value.
					if (MathUtils.nearlyEquals(term1.getNumericValue(), 1)) {
						cancelEquation = constant1.clone();
					} else {
						MathNode tempEquation = new CompositeExpression(constant1.clone(), CompositeExpression.Operator.Division);

						((CompositeExpression) tempEquation).setOperand(term1.getValue().clone());
						tempEquation.reset();
						isY = true;
						cancelEquation = tempEquation;
					}
				}

				// Equation 2 is handled the same way, and its result overwrites equation2 with the
				// explicit form.
				if (!MathUtils.nearlyEquals(term4.getNumericValue(), 0)) {
					equation2 = CompositeExpression.sumOf(constant2, CompositeExpression.negated(term3.getResult()));
					tempLines2 = formatter.formatDivisionEntry(term4.getResult(), equation2, term4.getValue(), CompositeExpression.Operator.Division).getLines();
					equation2Lines = term4.getExpressionLines();

					if (!MathUtils.nearlyEquals(term4.getNumericValue(), 1)) {
						MathNode tempEquation = new CompositeExpression(equation2, CompositeExpression.Operator.Division);

						((CompositeExpression) tempEquation).setOperand(term4.getValue().clone());
						tempEquation.reset();
						isY = true;
						equation2 = tempEquation;
					}
				} else {
					tempLines2 = formatter.formatDivisionEntry(term3.getResult(), constant2, term3.getValue(), CompositeExpression.Operator.Division).getLines();
					equation2Lines = term3.getExpressionLines();

					if (MathUtils.nearlyEquals(term3.getNumericValue(), 1)) {
						equation2 = constant2.clone();
					} else {
						MathNode tempEquation = new CompositeExpression(constant2.clone(), CompositeExpression.Operator.Division);

						((CompositeExpression) tempEquation).setOperand(term3.getValue().clone());
						tempEquation.reset();
						isY = true;
						equation2 = tempEquation;
					}
				}

				calculations.addItem(new MathLine(formatter.formatEquationPair(tempLines1, tempLines2)));

				// The simplified explicit forms, shown only when some division took place.
				if (isY) {
					calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(equation1Lines, cancelEquation.toStrings()), formatter.equate(equation2Lines, equation2.toStrings()))));
				}
			}

			endCalculation(methodCode);
		}
	}

	public void setCoefZ1(MathNode expression1) {
		MathNode oldValue = coefZ1;

		coefZ1 = expression1;
		updateValue(TermType.CoefficientZ1.ordinal(), coefZ1, oldValue);
	}

	/**
	 * Elimination steps under the ByOpposite code.
	 */
	public void solveByOpposite() {solveOppositeSteps(SolveMethod.ByOpposite.getCode());}

	public void setCoefZ2(MathNode expression2) {
		MathNode oldValue = coefZ2;

		coefZ2 = expression2;
		updateValue(TermType.CoefficientZ2.ordinal(), coefZ2, oldValue);
	}

	/**
	 * Substitution steps under the BySubstitution code.
	 */
	public void solveBySubstitution() {solveSubstitutionSteps(SolveMethod.BySubstitution.getCode());}

	public void setCoefZ3(MathNode expression3) {
		MathNode oldValue = coefZ3;

		coefZ3 = expression3;
		updateValue(TermType.CoefficientZ3.ordinal(), coefZ3, oldValue);
	}

	/**
	 * Nulls every output cell through setCell, so no updateValue fires, and clears cell names
	 * where arguments exist. It then clears the alternative values and the base state.
	 */
	@Override
	public void resetSheets() {
		for (int index : (ArrayList<Integer>) outputIds) {
			setCell(index, null);
			if (getCellArgs(index) != null) {
				setCellNames(index, null);
			}
		}

		clearDeterminants();
		super.resetSheets();
	}

	/**
	 * Alternative values for the result cells. Returns null for every other cell, and when no
	 * value is stored.
	 */
	@Override
	public MathNode getLinkedCell(int index) {
		MathNode tempNode = null;
		TermType term = TermType.values()[index];

		switch (term) {
			case ResultX:
				tempNode = tempX;
				break;
			case ResultY:
				tempNode = tempY;
				break;
			case ResultZ:
				tempNode = tempZ;
				break;
			default:
				break;
		}

		return tempNode;
	}

	public void setConstant1(MathNode expression1) {
		MathNode oldValue = constant1;
		constant1 = expression1;
		updateValue(TermType.Constant1.ordinal(), constant1, oldValue);
	}

	@Override
	public String getTitle() {return titleFor(threeVariables);}

	/**
	 * Solves two equations entered as whole left and right sides, writing under the BySubstitution
	 * code. Linear left sides go through moveTermsToSides, and a bare unknown on the first left
	 * side is substituted into the second equation. Other shapes are matched by the unknown each
	 * left side contains. Results are set here directly, not through solveTwoVariables.
	 */
	public void solveGeneral() {
		if (isAutoCalc()) {
			int methodCode = SolveMethod.BySubstitution.getCode();

			beginCalculation(methodCode);

			LineList calculations = getCalculations(methodCode);
			String xName = formatter.getXName();
			String yName = formatter.getYName();
			// equation1 and equation2 are the first equation's left and right sides; equation3 and
			// equation4 are the second's.
			MathNode equation1 = leftSide1.clone();
			MathNode equation2 = rightSide1.clone();
			MathNode equation3 = leftSide2.clone();
			MathNode equation4 = rightSide2.clone();

			calculations.addItem(new MathLine(formatter.formatEquationPair(formatter.equate(equation1.toStrings(), equation2.toStrings()), formatter.equate(equation3.toStrings(), equation4.toStrings()))));

			// isDegenerate sends linear forms to moveTermsToSides, which fills the coefficient
			// cells and reuses the coefficient writers.
			if (isDegenerate(equation1, equation3)) {
				moveTermsToSides(methodCode, calculations, equation1, equation2, equation3, equation4);
			} else if (CompositeExpression.isBareVariable(equation1) && !CompositeExpression.isBareVariable(equation3)) {
				boolean isSwapped;
				TermType targetVar;
				TermType otherVar;

				// If the bare unknown is y, the names are swapped so the branch can treat it as x.
				// targetVar and otherVar keep the real result cells, and isSwapped tells
				// buildEquation which name to solve for.
				if (ExprUtils.containsVariable(equation1, yName)) {
					String temp = yName;

					targetVar = TermType.ResultY;
					otherVar = TermType.ResultX;
					isSwapped = true;
					yName = xName;
					xName = temp;
				} else {
					targetVar = TermType.ResultX;
					otherVar = TermType.ResultY;
					isSwapped = false;
				}

				// Replacing the first unknown in both sides of equation 2 with the first right
				// side leaves one unknown, e.g. x = y + 1 with x + y = 5 gives (y + 1) + y = 5.
				EquationSolver solver1 = buildEquation(equation3.substitute(xName, equation2), equation4.substitute(xName, equation2), isSwapped);

				calculations.appendAll((LineList) solver1.buildSolution().get(1));

				if (solver1.hasSolution()) {
					setCell(otherVar.ordinal(), solver1.getSimplified());

					// If the first right side holds no other unknown, it already is the target
					// value. Otherwise the first equation is solved again with the found value put
					// in.
					if (!ExprUtils.containsVariable(equation2, yName)) {
						setCell(targetVar.ordinal(), equation2.clone());
					} else {
						EquationSolver solver2 = buildEquation(equation1, equation2.substitute(yName, getCellValue(otherVar.ordinal()).clone()), !isSwapped);

						calculations.appendAll((LineList) solver2.buildSolution().get(1));
						setCell(targetVar.ordinal(), solver2.getSimplified());
					}
				} else if (solver1.hasAlternative() && (solver1.getAlternative().hasTwoRoots())) {
					MathNode firstRoot = (MathNode) solver1.getAlternative().getRoots().get(0);

					setCell(otherVar.ordinal(), firstRoot);

					if (!ExprUtils.containsVariable(equation2, yName)) {
						setCell(targetVar.ordinal(), equation2.clone());
						// With a constant right side, both solutions share the same target value.
						setResultAt(targetVar.ordinal(), equation2.clone());

						MathNode secondRoot = (MathNode) solver1.getAlternative().getRoots().get(1);

						setResultAt(otherVar.ordinal(), secondRoot);
					} else {
						EquationSolver solver2;
						MathNode result;

						// Otherwise each root gets its own labeled block, bracketed by
						// incrementDepth and decrementDepth, in which the first equation is solved
						// with that root substituted.
						calculations.addItem(new MathLine(new String[] {Messages.localize("Dwa rozwiązania")}, 0, 1));
						calculations.addItem(new MathLine(formatter.prependLabel(Messages.localize("Dla "), formatter.relate(formatter.getResultValues(otherVar.ordinal()), firstRoot.toStrings(), Relation.Equal))));
						calculations.incrementDepth();
						solver2 = buildEquation(equation1.clone(), equation2.clone().substitute(yName, firstRoot), !isSwapped);
						calculations.appendAll((LineList) solver2.buildSolution().get(1));
						setCell(targetVar.ordinal(), solver2.getSimplified());
						calculations.decrementDepth();

						result = (MathNode) solver1.getAlternative().getRoots().get(1);
						setResultAt(otherVar.ordinal(), result);
						calculations.addItem(new MathLine(formatter.prependLabel(Messages.localize("Dla "), formatter.relate(formatter.getResultValues(otherVar.ordinal()), result.toStrings(), Relation.Equal))));
						calculations.incrementDepth();
						solver2 = buildEquation(equation1, equation2.substitute(yName, result), !isSwapped);
						calculations.appendAll((LineList) solver2.buildSolution().get(1));
						setResultAt(targetVar.ordinal(), solver2.getSimplified());
						calculations.decrementDepth();
					}
				} else if (solver1.hasAlternative() && (solver1.getAlternative().hasNoRoots())) {
					calculations.addItem(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 0, 1));
				} else if (solver1.hasAlternative() && (solver1.getAlternative().hasInfiniteRoots())) {
					calculations.addItem(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}, 0, 1));
				}
			} else if (ExprUtils.containsVariable(equation1, yName) && ExprUtils.containsVariable(equation3, yName)) {
					EquationSolver solver1 = buildEquation(equation2, equation4, true);

					calculations.appendAll((LineList) solver1.buildSolution().get(1));

					if (solver1.hasSolution()) {
						// resultX is assigned directly, bypassing setResultX and updateValue.
						resultX = solver1.getSimplified();
						if (!ExprUtils.containsVariable(equation2, xName)) {
							resultY = equation2.clone();
						} else if (!ExprUtils.containsVariable(equation4, xName)) {
							resultY = equation4.clone();
						} else {
							MathNode nextEquation = equation2.substitute(xName, resultX.clone());

							nextEquation.reset();

							EquationSolver solver2 = buildEquation(equation1, nextEquation, false);

							calculations.appendAll((LineList) solver2.buildSolution().get(1));
							resultY = solver2.getSimplified();
						}

						resultY.reset();
					} else if (solver1.hasAlternative() && (solver1.getAlternative().hasNoRoots())) {
						calculations.addItem(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 0, 1));
					} else if (solver1.hasAlternative() && (solver1.getAlternative().hasInfiniteRoots())) {
						calculations.addItem(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}, 0, 1));
					}
			} else if (ExprUtils.containsVariable(equation1, yName) && ExprUtils.containsVariable(equation3, xName)) {
				MathNode nextEquation;

				resultX = equation4.clone();
				resultX.reset();

				if (!ExprUtils.containsVariable(equation2, xName)) {
					resultY = equation2.clone();
				} else {
					nextEquation = equation2.substitute(xName, resultX.clone());
					nextEquation.reset();

					EquationSolver solver1 = buildEquation(equation1, nextEquation, false);

					calculations.appendAll((LineList) solver1.buildSolution().get(1));
					resultY = solver1.getSimplified();
				}

				resultY.reset();
			} else if (ExprUtils.containsVariable(equation3, yName) && ExprUtils.containsVariable(equation1, xName)) {
				MathNode nextEquation;

				resultX = equation2.clone();
				resultX.reset();

				if (!ExprUtils.containsVariable(equation4, xName)) {
					resultY = equation4.clone();
				} else {
					nextEquation = equation4.substitute(xName, resultX.clone());
					nextEquation.reset();

					EquationSolver solver1 = buildEquation(equation3, nextEquation, false);

					calculations.appendAll((LineList) solver1.buildSolution().get(1));
					resultY = solver1.getSimplified();
				}

				resultY.reset();
			} else if (!MathUtils.nearlyEquals(equation2.getValue(), equation4.getValue())) {
				calculations.addItem(new MathLine(new String[] {Messages.localize("Brak rozwiązań")}, 0, 1));
			} else {
				calculations.addItem(new MathLine(new String[] {Messages.localize("Nieskończenie wiele rozwiązań")}, 0, 1));
			}

			endCalculation(methodCode);
		}
	}

	public void setConstant2(MathNode expression2) {
		MathNode oldValue = constant2;
		constant2 = expression2;
		updateValue(TermType.Constant2.ordinal(), constant2, oldValue);
	}

	public void setConstant3(MathNode expression3) {
		MathNode oldValue = constant3;
		constant3 = expression3;
		updateValue(TermType.Constant3.ordinal(), constant3, oldValue);
	}

	/**
	 * Read counterpart of setCell, using the getters; terms not listed give null.
	 */
	@Override
	public MathNode getCellValue(int index) {
		MathNode result = null;
		TermType term = TermType.values()[index];

		switch (term) {
			case CoefficientX1:
				result = getCoefX1();
				break;
			case CoefficientX2:
				result = getCoefX2();
				break;
			case CoefficientX3:
				result = getCoefX3();
				break;
			case CoefficientY1:
				result = getCoefY1();
				break;
			case CoefficientY2:
				result = getCoefY2();
				break;
			case CoefficientY3:
				result = getCoefY3();
				break;
			case CoefficientZ1:
				result = getCoefZ1();
				break;
			case CoefficientZ2:
				result = getCoefZ2();
				break;
			case CoefficientZ3:
				result = getCoefZ3();
				break;
			case Constant1:
				result = getConstant1();
				break;
			case Constant2:
				result = getConstant2();
				break;
			case Constant3:
				result = getConstant3();
				break;
			case ResultX:
				result = getResultX();
				break;
			case ResultY:
				result = getResultY();
				break;
			case ResultZ:
				result = getResultZ();
				break;
			case LeftSideEquation1:
				result = getLeftSide1();
				break;
			case LeftSideEquation2:
				result = getLeftSide2();
				break;
			case LeftSideEquation3:
				result = getLeftSide3();
				break;
			case RightSideEquation1:
				result = getRightSide1();
				break;
			case RightSideEquation2:
				result = getRightSide2();
				break;
			case RightSideEquation3:
				result = getRightSide3();
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * True only for a two-unknown instance with enough input to solve.
	 */
	public boolean isTwoVariable() {
		return !threeVariables && isAutoCalc();
	}

	public void setLeftSide1(MathNode expression1) {
		MathNode oldValue = leftSide1;

		leftSide1 = expression1;
		updateValue(TermType.LeftSideEquation1.ordinal(), leftSide1, oldValue);
	}

	public void setLeftSide2(MathNode expression2) {
		MathNode oldValue = leftSide2;

		leftSide2 = expression2;
		updateValue(TermType.LeftSideEquation2.ordinal(), leftSide2, oldValue);
	}
}
