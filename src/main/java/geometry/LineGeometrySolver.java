/*
 * Adds coordinate-geometry constructions to the calculation sheet: distances, midpoints, shifts by
 * a vector, vector differences, line intersections, and perpendicular lines and bisectors, each
 * written as a list of explanation steps. The construction methods read point coordinates or line
 * equations from source cells and return without writing anything when an input is missing.
 * Otherwise they open a calculation with beginCalculation, append labelled MathLine steps, write
 * the result cells and close with endCalculation. A point keeps x and y in two component cells
 * found through getCalculator(), and it may carry a second, alternative pair; constructions then
 * add an indented second branch and write that result through setValue or setLine. Line
 * intersections record special outcomes in shared state (a texts key for no solution, an id in
 * degenerateIds for coincident lines), which buildExpression checks first and which clear and
 * resetSheets empty.
 */
package geometry;

import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.formula.ArgumentTable;
import app.formula.CalcSheetBase;
import app.formula.ArithmeticFormatter;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import app.formula.Relation;
import app.expr.ExpressionWrapper;
import app.expr.InfiniteSolutions;
import app.expr.NoSolutionResult;
import app.expr.Point2DPresentation;
import app.expr.Presentation;
import app.expr.SetPresentation;
import app.expr.TextPresentation;
import app.expr.Vector2DPresentation;
import solver.IntersectionSolver;
import geometry2.ConstructionValidator;
import geometry2.GeometryCalculator;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;
import i18n.Messages;

/**
 * EN: CalcSheetBase specialised for analytic-geometry cells (points, lines,
 * vectors). Builds the explanation steps of each construction and keeps
 * per-cell text results and cells whose lines coincide.
 * Pl: CalcSheetBase specjalizowane pod obiekty geometrii analitycznej (punkty,
 * proste, wektory). Buduje kroki wyjaśnień konstrukcji oraz przechowuje wyniki
 * tekstowe per komórka i komórki, w których proste się pokrywają.
 */
public abstract class LineGeometrySolver extends CalcSheetBase {

	
	// EN: Relations between lines and points, used repeatedly during solving.
	// Pl: Relacje między prostymi i punktami, używane wielokrotnie podczas rozwiązywania.
	protected final GeometryCalculator lineRelations = new GeometryCalculator();
	
	// EN: Text results (typically "no solution") keyed by cell id.
	// Pl: Wyniki tekstowe (zwykle "brak rozwiązań") kluczowane identyfikatorem
	//     komórki.
	protected final LinkedHashMap texts = new LinkedHashMap();
	// EN: Cells whose lines coincide, so they have infinitely many solutions.
	// Pl: Komórki, w których proste się pokrywają, więc mają nieskończenie wiele
	//     rozwiązań.
	protected final ArrayList degenerateIds = new ArrayList();
	/**
	 * Validator built over this same sheet and the same lineRelations instance, so both work
	 * against one sheet and one relation calculator for its whole life.
	 */
	protected final ConstructionValidator solverHelper = new ConstructionValidator(this, lineRelations);
	// EN: Header line shown before results that have two solutions.
	// Pl: Nagłówek wyświetlany przed wynikami z dwoma rozwiązaniami.
	protected final Symbol resultLabel = new Symbol("2s", new String[] { Messages.get("Dwa rozwiązania") });

	
	// EN: Add the steps that bring both line equations to explicit form
	// Pl: Dodaj kroki sprowadzające oba równania prostych do postaci jawnej
	private void addLineEquationSteps(int cellId, Equation l1, Equation l2, boolean addLabels, int id1, int id2) {
		// The y test runs on lhs minus rhs rather than on one side, so y counts wherever it
		// stands. The flag passed to createPair is the negation of hasY, so an equation with no y,
		// such as x = 3, is built with the flag set and one with y without it.
		MathNode expr = CompositeExpression.difference(l1.getLhs(), l1.getRhs());
		boolean hasY = ExprUtils.containsVariable(expr, "y");
// create solver according to the chosen way
		EquationSolver solve = EquationSolver.createPair(l1.getLhs(), l1.getRhs(), !hasY);
		// buildSolution returns a list whose element 1 is the LineList of displayed steps; this
		// method and the other callers use only that element.
		ArrayList list = solve.buildSolution();
		if (addLabels)
			((LineList) list.get(1)).getItem(0).setAltLabel(Messages.get("Równanie") + " I");
		else ((LineList) list.get(1)).getItem(0).setAltLabel((String) names.get(id1));
		// Rewrites l1 in place as primaryVariable = simplified right side. Callers must therefore
		// pass copies; solveLineIntersection clones both equations first, so the stored cell
		// equations keep their form. The rewritten sides are what solveSystemSteps then hands to
		// the system solver.
		l1.setLhs(new Symbol(solve.getVariables().getPrimaryName(), solve.getVariables().getTokens()));
		l1.setRhs(solve.getSimplified());
		((LineList) list.get(1)).peekLast().setFixed(true);
		// Steps go into the calculations of cellId, which the caller must already have opened with
		// beginCalculation; this method never opens or closes one itself.
		getCalculations(cellId).appendList((LineList) list.get(1));
// ========= second equation of two lines:
		hasY = ExprUtils.containsVariable(CompositeExpression.difference(l2.getLhs(), l2.getRhs()), "y");
		// Same pipeline for the second equation. hasY is worked out again from l2, so the two
		// lines may take different flags, for example a vertical line paired with a slanted one.
		EquationSolver solveB = EquationSolver.createPair(l2.getLhs(), l2.getRhs(), !hasY);
		list = solveB.buildSolution();
		if (addLabels)
			((LineList) list.get(1)).getItem(0).setAltLabel(Messages.get("Równanie") + " II");
		else ((LineList) list.get(1)).getItem(0).setAltLabel((String) names.get(id2));
		l2.setLhs(new Symbol(solveB.getVariables().getPrimaryName(), solveB.getVariables().getTokens()));
		l2.setRhs(solveB.getSimplified());
		// EN: Mark the last step as fixed.
        // Pl: Oznacz ostatni krok jako ustalony.
		((LineList) list.get(1)).peekLast().setFixed(true);
		getCalculations(cellId).appendList((LineList) list.get(1));
	}
	

// solve a system of two line equations, optionally adding the steps of both equations first
	protected EquationSolver3 solveSystemSteps(int cellId, Equation l1, Equation l2, boolean addSteps) {
		// With addSteps both equations are first shown and rewritten to explicit form, so the
		// solver receives the rewritten sides; with false it receives l1 and l2 exactly as passed.
		if (addSteps)
			addLineEquationSteps(cellId, l1, l2, true, -1, -1);
// prepare for solving:
		EquationSolver3 solve3 = new EquationSolver3(false);
		// Auto recalculation is off and solveGeneral is called once, after all four sides are set.
		// The caller then reads hasResult, getResultX, getResultY and getCalculations from the
		// returned solver.
		solve3.setAutoRecalc(false);
		solve3.setLeftSide1(l1.getLhs());
		solve3.setRightSide1(l1.getRhs());
		solve3.setLeftSide2(l2.getLhs());
		solve3.setRightSide2(l2.getRhs());
		solve3.solveGeneral();
		return solve3;
	}
	
	// builds the equation lhsVar = (expression combined in variable)
	protected Equation buildEquationLine(MathNode slope, Symbol lhsVar, Symbol variable) {
		// Wraps the expression as a linear form in variable, combines it and returns lhsVar = base
		// with an Equal relation. The bisector steps use it to turn the solver's simplified right
		// side into y as an expression in x.
		LinearForm line = new LinearForm(slope, variable);
		line.combine();
		return new Equation(lhsVar, line.getBase(), Relation.Equal);
	}

	
// cells whose lines coincide have infinitely many solutions
	public boolean hasInfiniteSolutions(int cellId) {
		// degenerateIds is a raw list of boxed Integers, so cellId is autoboxed and matched by
		// value. Ids are added only by markDegenerate and removed only by clear and resetSheets.
		return degenerateIds.contains(cellId);
	}





	protected TermTriple makePointPair(int cellId) {
		// The pair is built when at least one coordinate is present and not NaN, so a half-filled
		// point still yields a triple whose other slot may be null or NaN. The third slot is
		// always null. Example: x = 2 and y unset gives (2, null, null).
		if (hasAnyValue(cellId))
			return new TermTriple(getFirstLineValue(cellId), getSecondLineValue(cellId), null);
		return null;
	}
	
	


	@Override
	public boolean isMatrix(int cellId) {
		// True for any cell with a key in texts, even when the stored text is null as
		// markNoSolution stores it. buildExpression relies on this to show a no-solution result
		// for both points and lines.
		return texts.containsKey(cellId);
	}



// substitute point coordinates into the line equation and show both sides
	protected void addPointOnLineCheck(int cellId, int lineId, int checkId, Equation lineEq, MathNode pX, MathNode pY) {
		// The heading names the checked point and the line. Both sides are cloned before
		// substitution so the stored equation keeps its x and y symbols, and each coordinate is
		// cloned per use so the two sides share no nodes.
		TextValue line0 = new TextFormatter().format(
				Messages.get("Sprawdzamy czy punkt %s należy do prostej %s"), cellTable.getTokens(checkId),
				cellTable.getTokens(lineId));
// show equation from table:
		MathNode left = lineEq.getLhs().clone();
		MathNode right = lineEq.getRhs().clone();
		// Example: line y = 2x + 1 and point (1, 3) give the sides 3 and 2·1 + 1 on the first
		// line, then their simplified form on the second.
		MathNode eqX = left.substitute("x", pX.clone()).substitute("y", pY.clone());
		MathNode eqY = right.substitute("x", pX.clone()).substitute("y", pY.clone());
// substituted sides:
		getCalculations(cellId).addItem(
				new MathLine(getCalculator().appendValueLabeled(eqX.toStrings(), eqY, null, false), line0));
		// reset is applied to both substituted sides between the two lines, so the first line
		// shows the raw substitution and the second the form after reset.
		eqX.reset();
		eqY.reset();
// simplified sides:
		getCalculations(cellId).addItem(
				new MathLine(getCalculator().appendValueLabeled(eqX.toStrings(), eqY, null, false)));
	}
	
	
	
	protected TermTriple makeSecondPointPair(int cellIndex) {
		// Unlike makePointPair this needs both alternative coordinates, read through
		// getLinkedCell; null means no second point, which buildExpression shows as a single
		// point.
		if (hasBothAltValues(cellIndex))
			return new TermTriple(getFirstAltValue(cellIndex), getSecondAltValue(cellIndex), null);
		return null;
	}

// ---------- Helper methods -----------	

	protected String getText(int cellIndex) {
		// Null is returned both for a missing key and for a key stored with null text, so callers
		// must use isMatrix to tell the two apart.
		if (texts.containsKey(cellIndex))
			return (String) texts.get(cellIndex);
		return null;
	}
	
	/**
	 * Supplies the formatting of steps and the mapping from a cell id to its component cell ids;
	 * every construction reads coordinates and writes results through these mappings.
	 */
	public abstract EquationFormatter getCalculator();


	/**
	 * A point keeps x in its first component cell and y in its second. The Line getters read the
	 * main pair through getCellValue; the Alt getters read the second pair through getLinkedCell.
	 */
	public MathNode getFirstLineValue(int cellIndex) {
		return getCellValue(getCalculator().getFirstComponent(cellIndex));
	}
	
	public MathNode getFirstAltValue(int cellIndex) {
		return getLinkedCell(getCalculator().getFirstComponent(cellIndex));
	}
	
	public MathNode getSecondLineValue(int cellIndex) {
		return getCellValue(getCalculator().getSecondComponent(cellIndex));
	}
	
	public MathNode getSecondAltValue(int cellIndex) {
		return getLinkedCell(getCalculator().getSecondComponent(cellIndex));
	}
	
	protected boolean hasAnyValue(int cellIndex) {
		MathNode v1 = getFirstLineValue(cellIndex);
		MathNode v2 = getSecondLineValue(cellIndex);
		// True when either coordinate is present and not NaN. Example: x = 2, y = NaN gives true,
		// while hasBothValues gives false. makePointPair is the only caller.
		return (v1 != null && !Symbol.isNaN(v1)) || (v2 != null && !Symbol.isNaN(v2));
	}
	
	public boolean hasBothValues(int cellIndex) {
		MathNode v1 = getFirstLineValue(cellIndex);
		MathNode v2 = getSecondLineValue(cellIndex);
		// Constructions that read points check this before any coordinate is read, so the main
		// pair they use is never null or NaN.
		return (v1 != null && v2 != null && !Symbol.isNaN(v1) && !Symbol.isNaN(v2));
	}
	
	protected boolean hasBothAltValues(int cellIndex) {
		MathNode v1 = getFirstAltValue(cellIndex);
		MathNode v2 = getSecondAltValue(cellIndex);
		// Decides whether a construction adds the second, indented branch for the alternative
		// point.
		return (v1 != null && v2 != null && !Symbol.isNaN(v1) && !Symbol.isNaN(v2));
	}
		
	protected void markDegenerate(int cellIndex) {
		// The guard keeps each id in the list at most once, even when the intersection for the
		// same cell is computed again.
		if (!degenerateIds.contains(cellIndex))
			degenerateIds.add(cellIndex);
	}

	protected void markNoSolution(int cellIndex) {
		// Stores the key with a null text; the key alone makes isMatrix true. Through
		// putTextIfAbsent, an earlier entry for the same cell is kept.
		putTextIfAbsent(cellIndex, null);
	}
	
	protected void putTextIfAbsent(int cellIndex, String text) {
		// First write wins: later calls for the same cell, with any text, leave the earlier value
		// until clear or resetSheets empties the map.
		if (!texts.containsKey(cellIndex))
			texts.put(cellIndex, text);
	}
		
	/**
	 * Writes a value by id. The constructions use it for alternative results and clearValues uses
	 * it for clearing, while main results go through setCell.
	 */
	public abstract void setValue(int id, MathNode node);

	@Override
	public Diagnostics computeFunction(int typeId, MathNode x, MathNode y) {
		// Both components are cleared first, so a failed or partial entry never leaves earlier
		// coordinates behind.
		clearValues(typeId);
		int lhsId = getCalculator().getFirstComponent(typeId);
		int rhsId = getCalculator().getSecondComponent(typeId);

// undefined input?
		if (!inputIds.contains(typeId) && x != null && y != null) {
			// The point counts as an input only while both coordinates are given: it is added once
			// when both arrive and removed as soon as either is missing.
			inputIds.add(typeId);
		} else if ((x == null || y == null) && inputIds.contains(typeId)) {
			// The Integer cast makes the call remove the id as an element, not as a list index.
			inputIds.remove((Integer) typeId);
		}

// compute only for defined input		
        if (lhsId > -1) {
        	// The component cells are never inputs on their own, so they are removed whenever the
        	// parent point is entered.
        	inputIds.remove((Integer) lhsId);
        	inputIds.remove((Integer) rhsId);
        	Diagnostics mess;
			mess = evaluate(lhsId, x);
			// y is evaluated after a successful x, and also when x is null. When x is given and y
			// is null, rhsId is skipped and stays cleared from clearValues. Example: x = 3, y =
			// null evaluates only lhsId, and the cell is not an input.
			if (mess == null && (y != null || x == null))
				mess = evaluate(rhsId, y);
			// On any message, the error is reported at the parent cell and the cell stops counting
			// as an input; a refused y takes the x evaluated before it along, so the point feeds nothing.
			if (mess != null) {
				mess.setPosition(typeId);
				inputIds.remove((Integer) typeId);
				evaluate(lhsId, null);
			}
			// Null on success; the else branch also returns null when the cell has no components,
			// that is when lhsId is -1.
			return mess;
		} else return null;
	}

// store a line equation and evaluate it:
	@Override
	public Diagnostics computeComparison(int cellId, MathNode x, MathNode y, Relation relation) {
		// The relation x relation y becomes the cell's equation, the subclass refreshes what
		// depends on the line, and only then is the cell evaluated with y. On an error the cell
		// value is set to null and the diagnostics are still returned.
		Equation eq = new Equation(x, y, relation);
		setCellFunction(cellId, eq);
		updateLineDependency(cellId);
		Diagnostics val = evaluate(cellId, y);
		if (val != null && val.hasErrors()) {
			setCell(cellId, null);
		}
		return val;
	}

	@Override
	public void clear() {
		// Geometry state is emptied before the base clear, so no no-solution key or
		// coincident-lines id survives into new sheet contents.
		texts.clear();
		degenerateIds.clear();
		super.clear();
	}

	@Override
	public Diagnostics computeResult(int typeId, MathNode x, MathNode y) {
		// Vectors use the left and right components, whereas points use the first and second
		// components.
		int xContentId = getCalculator().getLeftComponent(typeId);
		int yContentId = getCalculator().getRightComponent(typeId);
		// An existing triple is reset before the new components are evaluated, so earlier vector
		// terms do not linger; without one, an empty triple is made only locally.
		TermTriple triple = getConstraint(typeId);
// remove evaluation from here:
		if (triple != null) 
			triple.reset();
		else triple = new TermTriple(null, null, null);
		
		// Unlike computeFunction, the cell is always added first and then removed on an error or
		// when either component is missing.
		if (!inputIds.contains(typeId)) {
			inputIds.add(typeId);
		}

		if (xContentId > -1) {
			Diagnostics mess;
			mess = evaluate(xContentId, x);
			// y is evaluated only after x succeeds, so an error in x is the one reported and y is
			// left unevaluated.
			if (mess == null) 
				mess = evaluate(yContentId, y);
			if (mess != null) {
				mess.setPosition(typeId);
				inputIds.remove((Integer) typeId);
			} else if (x == null || y == null) {
// absent input, no error
				inputIds.remove((Integer) typeId);
			}
			return mess;
		} else return null;
	}

	@Override
	public Pair getPair(int cellId, double sampleX) {
		// Works on a clone so solving leaves the stored equation untouched. The solver exposes the
		// line as a·x + b·y + c = 0 through getCoefX, getCoefY and getConstant.
		Equation eq = getCellDesc(cellId).clone();
		IntersectionSolver solve = new IntersectionSolver(eq, null, getCalculator());
		solve.solve();
		double x = Double.NaN;
		double y = Double.NaN;
// assuming linearity for this method, see if coefficient (y) is 0
		if (!solve.getCoefY().isZero()) {
			double coefA = solve.getCoefX().getValue();
			double coefB = solve.getConstant().getValue();
// produce a corresponding y
			y = -(coefA * sampleX + coefB) / solve.getCoefY().getValue();
		} 
// we have a line of form ax+b=0, so there are no (x,y) values, but we can have only x value:
		else if (!solve.getCoefX().isZero()) {
			// Example: 2x - 4 = 0 gives x = 4 / 2 = 2 and no y, returned as (2, null). When both
			// coefficients are zero the pair is (null, null).
			x = -solve.getConstant().getValue() / solve.getCoefX().getValue();
		}
		
		// NaN is mapped to null, so a caller reads a missing coordinate as null rather than NaN.
		return new Pair(!Double.isNaN(x) ? x : null, !Double.isNaN(y) ? y : null);
	}

	public void addMidpointSteps(int resultId, int linePointA, int linePointB) {
		// Both points must be complete; otherwise nothing is opened or written and the result cell
		// keeps what it held.
		if (hasBothValues(linePointA) && hasBothValues(linePointB)) {
			MathNode aX = getFirstLineValue(linePointA);
			MathNode aY = getSecondLineValue(linePointA);
			MathNode bX = getFirstLineValue(linePointB);
			MathNode bY = getSecondLineValue(linePointB);
			
			beginCalculation(resultId);
			LineList calculations = getCalculations(resultId);
			// Steps appear in this order: the general formula, the input points from
			// calculateInputs, the formula with coordinates filled in, then the result line.
			calculations.addItem(new MathLine(getCalculator().buildSquaredSumEquation(linePointA, linePointB)));
			
			calculateInputs(resultId, new int[] { linePointA, linePointB });
			
			calculations.addItem(
					new MathLine(getCalculator().buildSquaredSumEquationWithLabels(linePointA, linePointB, aX, aY, bX, bY)));
	
			// The value from computeDistance is stored in resultId itself rather than in component
			// cells, since the result is a single expression.
			MathNode distance = computeDistance(aX, aY, bX, bY);
	    	setCell(resultId, distance);
			calculations.addItem(new MathLine(getCalculator().formatTerm(resultId, distance), LineType.Result));

			endCalculation(resultId);
		}
	}



	public void addLineCombinationSteps(int resultId, int linePointA, int linePointB) {
		// Same gate and opening steps as addMidpointSteps, with the full squared-sum formula shown
		// first without and then with coordinates.
		if (hasBothValues(linePointA) && hasBothValues(linePointB)) {
			MathNode aX = getFirstLineValue(linePointA);
			MathNode aY = getSecondLineValue(linePointA);
			MathNode bX = getFirstLineValue(linePointB);
			MathNode bY = getSecondLineValue(linePointB);

			beginCalculation(resultId);
			LineList calculations = getCalculations(resultId);
			calculations.addItem(new MathLine(getCalculator().buildSquaredSumEquationFull(linePointA, linePointB, null, null, null, null, null, false)));
			
			calculateInputs(resultId, new int[] { linePointA, linePointB });
			
			calculations.addItem(new MathLine(
					getCalculator().buildSquaredSumEquationFull(linePointA, linePointB, aX, aY, bX, bY, null, false)));
	
			// The squared expression is shown under a d symbol, then passed with the fraction 1/2
			// to CompositeExpression.scale, the same step computeDistance applies to
			// computeDistanceSquared; the stored value therefore matches computeDistance for these
			// two points.
			MathNode squaredProduct = computeDistanceSquared(aX, aY, bX, bY);
			Symbol dSquared = new Symbol("d", cellTable.getTokens(resultId), new Fraction(2L));
			
			calculations.addItem(new MathLine(getCalculator().appendValue(dSquared.toStrings(), squaredProduct)));
	
	    	MathNode eqd = CompositeExpression.scale(squaredProduct, new Fraction(1L, 2L));
	    	setCell(resultId, eqd);
			calculations.addItem(new MathLine(
					getCalculator().formatTerm(resultId, eqd), LineType.Result));
	    	
			endCalculation(resultId);
		}
	}
	

	public void addPointLineDistanceSteps(int resultId, int pointId, int lineId) {
		Equation eq = getCellDesc(lineId);
		// Returns before a calculation is opened when the line is undefined or the point is
		// incomplete.
		if (!lineRelations.isDefined(eq) || !hasBothValues(pointId)) {
			return;
		}
		MathNode pointX = getFirstLineValue(pointId);
		MathNode pointY = getSecondLineValue(pointId);

		beginCalculation(resultId);
		LineList calculations = getCalculations(resultId);
		
		addExplanation(resultId, new TextFormatter().format(Messages.get("Wzór na odległość punktu %s od prostej %s"),
				cellTable.getTokens(pointId), cellTable.getTokens(lineId)));

		calculations.addItem(new MathLine(getCalculator().buildProductSumEquation(resultId, lineId, pointId)));
		
		calculateInputs(resultId, new int[] { pointId, lineId });
				
		TextValue replacement;

		// This solver is given the step list and the line id, unlike the one in getPair, and its
		// coefficients feed the substituted formula below.
		IntersectionSolver solver = new IntersectionSolver(eq, calculations, getCalculator(), lineId);
		solver.solve();
		
		// When the coefficients cannot be read, the calculation is still closed, with only the
		// formula and inputs shown and no value stored.
		if (solver.isValid()) {
			replacement = new TextFormatter().format(Messages.get("Podstawiamy do wzoru"));
			calculations.addItem(
					new MathLine(getCalculator().buildProductSumEquationWithLabels(resultId, lineId, pointId, pointX, pointY,
							solver.getCoefX(), solver.getCoefY(), solver.getConstant(), null), replacement));
			// The value comes from lineRelations.computeAngleBisector with the point's coordinates
			// and the three line coefficients. It is shown once before reset, then stored in
			// resultId and shown again as the result line.
			MathNode root = lineRelations.computeAngleBisector(pointX, pointY, solver.getCoefX(),
					solver.getCoefY(), solver.getConstant());

			calculations.addItem(new MathLine(getCalculator().formatTermWith(resultId, root, null, false)));
			root.reset();
			setCell(resultId, root);
			calculations.addItem(
					new MathLine(getCalculator().formatTerm(resultId, root), LineType.Result));
		}
		endCalculation(resultId);		
	}


	public void addSegmentMidpointSteps(int resultId, int linePointA, int linePointB) {
		// Both endpoints must be complete; otherwise nothing is written.
		if (!hasBothValues(linePointA) || !hasBothValues(linePointB)) {
			return;
		}
		
		MathNode aX = getFirstLineValue(linePointA);
		MathNode aY = getSecondLineValue(linePointA);
		MathNode bX = getFirstLineValue(linePointB);
		MathNode bY = getSecondLineValue(linePointB);
		
		beginCalculation(resultId);
		LineList calculations = getCalculations(resultId);
		calculations.addItem(
				new MathLine(getCalculator().buildSumOfProductsEquation(resultId, linePointA, linePointB)));
		
		calculateInputs(resultId, new int[] { linePointA, linePointB });

		// When either endpoint has an alternative pair, a result header and a For heading with the
		// main coordinates are added and the main steps are indented one level.
		boolean aLine = hasBothAltValues(linePointA);
		boolean bLine = hasBothAltValues(linePointB);
				
		if (aLine || bLine) {
			calculations.addItem(new MathLine(resultLabel.toStrings(), LineType.Text));
			// The heading uses A's main coordinates when A has an alternative pair, otherwise B's.
			String[] text = (aLine ? getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(linePointA, aX, aY).getLines())
					: getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(linePointB, bX, bY).getLines()));
			calculations.addItem(new MathLine(text, LineType.Text));
			calculations.incrementDepth();
		}

		calculations.addItem(
				new MathLine(getCalculator().buildSumOfProductsWithLabels(resultId, linePointA, linePointB, aX, aY, bX, bY)));
    	// The main result is ((aX + bX)/2, (aY + bY)/2), stored with setCell in the two
    	// components. Example: A(2, 4) and B(6, 0) give (4, 2).
    	MathNode midX = CompositeExpression.product(CompositeExpression.sum(aX, bX), new FractionExpression(1L, 2L));
    	MathNode midY = CompositeExpression.product(CompositeExpression.sum(aY, bY), new FractionExpression(1L, 2L));
    	setCell(getCalculator().getFirstComponent(resultId), midX);
    	setCell(getCalculator().getSecondComponent(resultId), midY);
		calculations.addItem(new MathLine(
				getCalculator().buildHalvedSquareEquationWithLabels(resultId, midX, midY),
				LineType.Result));
		// Second branch: depth is restored, a heading for the alternative point is added and
		// indented, and the alternative midpoint is written with setValue so the main one from
		// setCell is kept. When both points have alternative pairs, only A's is used, paired with
		// B's main coordinates.
		if (aLine || bLine) {
			calculations.decrementDepth();
			if (aLine) {
				MathNode altX = getFirstAltValue(linePointA);
				MathNode altY = getSecondAltValue(linePointA);
		    	String[] text = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(linePointA, altX, altY).getLines());
				calculations.addItem(new MathLine(text, LineType.Text));
				calculations.incrementDepth();
				calculations.addItem(new MathLine(
						getCalculator().buildSumOfProductsWithLabels(resultId, linePointA, linePointB, altX, altY, bX, bY)));
				// Example: A's alternative (0, 4) with B(6, 0) gives (3, 2).
				altX = CompositeExpression.product(CompositeExpression.sum(altX, bX), new FractionExpression(1L, 2L));
		    	altY = CompositeExpression.product(CompositeExpression.sum(altY, bY), new FractionExpression(1L, 2L));
				setValue(getCalculator().getFirstComponent(resultId), altX);
				setValue(getCalculator().getSecondComponent(resultId), altY);
				calculations.addItem(new MathLine(
						getCalculator().buildHalvedSquareEquationWithLabels(resultId, altX, altY), LineType.Result));
			} else {
// if second point has an alternative value
				MathNode altX = getFirstAltValue(linePointB);
				MathNode altY = getSecondAltValue(linePointB);
		    	String[] text = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(linePointB, altX, altY).getLines());
				calculations.addItem(new MathLine(text, LineType.Text));
				calculations.incrementDepth();
				calculations.addItem(
						new MathLine(getCalculator().buildSumOfProductsWithLabels(resultId, linePointA, linePointB, aX, aY, altX, altY)));
		    	altX = CompositeExpression.product(CompositeExpression.sum(aX, altX), new FractionExpression(1L, 2L));
		    	altY = CompositeExpression.product(CompositeExpression.sum(aY, altY), new FractionExpression(1L, 2L));
				setValue(getCalculator().getFirstComponent(resultId), altX);
				setValue(getCalculator().getSecondComponent(resultId), altY);
				calculations.addItem(new MathLine(
						getCalculator().buildHalvedSquareEquationWithLabels(resultId, altX, altY), LineType.Result));
			}
			// Depth returns to the level before the branch, so the calculation ends at the same
			// indent it began with.
			calculations.decrementDepth();
		}
		endCalculation(resultId);
	}



	/**
	 * Parameters come as result, B, A. Inputs are gathered with collectInputs and true rather than
	 * calculateInputs.
	 */
	public void addWeightedSumSteps(int resultId, int pointIdB, int pointIdA) {
		if (!hasBothValues(pointIdA) || !hasBothValues(pointIdB)) 
			return;

		MathNode aX = getFirstLineValue(pointIdA);
		MathNode aY = getSecondLineValue(pointIdA);
		MathNode bX = getFirstLineValue(pointIdB);
		MathNode bY = getSecondLineValue(pointIdB);

		beginCalculation(resultId);
		LineList list = getCalculations(resultId);
		list.addItem(new MathLine(getCalculator().buildScaledDifferenceEquation(resultId, pointIdB, pointIdA)));
		
		collectInputs(resultId, new int[] { pointIdB, pointIdA }, true);
		
		list.addItem(new MathLine(getCalculator().buildScaledDifferenceWithLabels(resultId, pointIdB, pointIdA, bX, bY, aX, aY)));

// 2*B - A
    	MathNode sumX = CompositeExpression.difference(CompositeExpression.product(bX, new FractionExpression(2L)), aX);
    	// The result is 2B - A, the point for which B is the midpoint of A and itself. Example:
    	// A(1, 1), B(3, 2) give (5, 3), and the midpoint of (1, 1) and (5, 3) is (3, 2).
    	MathNode sumY = CompositeExpression.difference(CompositeExpression.product(bY, new FractionExpression(2L)), aY);
    	
    	setCell(getCalculator().getFirstComponent(resultId), sumX);
    	setCell(getCalculator().getSecondComponent(resultId), sumY);
		list.addItem(new MathLine(getCalculator().buildHalvedSquareEquationWithLabels(resultId, sumX, sumY), LineType.Result));
		endCalculation(resultId);
	}



	@Override
	public Presentation buildExpression(int cellId, boolean forceSubst) {
		// Order of checks matters: a texts key wins over the coincident-lines marker, and both win
		// over stored coordinates, so a cell marked by solveLineIntersection shows its marker
		// whatever its components hold.
		if (isTwoDimensionalPoint(cellId)) {
			if (isMatrix(cellId)) {
				return new NoSolutionResult(getText(cellId));				
			} else if (hasInfiniteSolutions(cellId)) {
				return new InfiniteSolutions();				
			}
			TermTriple pair = makePointPair(cellId);
			// Two pairs are shown as a set when the alternative pair is complete; a point with
			// only main values is shown alone, and a point with no value gives null.
			if (pair != null) {
			    Point2DPresentation singlePoint = new Point2DPresentation(pair, getDirection(getCalculator().getFirstComponent(cellId)), getDirection(getCalculator().getSecondComponent(cellId)));
			    TermTriple pairB = makeSecondPointPair(cellId);
			    if (pairB != null) {
			    	Point2DPresentation alterPoint = new Point2DPresentation(pairB, getDirection(getCalculator().getFirstComponent(cellId)), getDirection(getCalculator().getSecondComponent(cellId)));
			    	return new SetPresentation(singlePoint, alterPoint);
			    } else {
			    	return singlePoint;			    	
			    }
			} else {
				return null;
			}
		} else if (isFunction(cellId)) {
			if (isMatrix(cellId)) {
				return new NoSolutionResult(getText(cellId));				
			} else if (hasInfiniteSolutions(cellId)) {
				return new InfiniteSolutions();				
			}
			Equation desc = getCellDesc(cellId);
			// The second equation from getSecondLine joins the set only when both its sides exist;
			// otherwise the main line is shown alone.
			if (desc != null && desc.hasBothSides()) {
				ExpressionWrapper main = new ExpressionWrapper(desc);
				desc = getSecondLine(cellId);
				if (desc != null && desc.hasBothSides()) {
					ExpressionWrapper second = new ExpressionWrapper(desc);
				    return new SetPresentation(main, second);			    	
				} else {
					return main;			    	
				}
			} else {
				return null;
			}
		} else if (isVector(cellId)) {
			TermTriple vector = getConstraint(cellId);
			// hasAny(true) lets a vector with at least one component be shown.
			if (vector != null && vector.hasAny(true)) {
				// The constructions keep a vector's components as the triple's first and second terms;
				// Vector2DPresentation shows the second and third.
				return new Vector2DPresentation(new TermTriple(null, vector.getFirst(), vector.getSecond()),
						getDirection(getCalculator().getLeftComponent(cellId)), getDirection(getCalculator().getRightComponent(cellId)));
			} else {
				return null;
			}
		} else if (isText(cellId)) {
			// Text cells show their stored node directly, or nothing when it is null.
			MathNode node = getCellValue(cellId);
			if (node != null) {
				return new TextPresentation(node);			    	
			} else {
				return null;
			}
		} else {
			// Every other cell kind falls back to the base sheet's presentation.
			return super.buildExpression(cellId, forceSubst);
		}
	}
	
	public void solveLineIntersection(int resultId, int id1, int id2) {
		Equation l1 = getCellDesc(id1);
		Equation l2 = getCellDesc(id2);
		// Both lines must be defined; otherwise no calculation is opened and no marker is set.
		if (!lineRelations.isDefined(l1) || !lineRelations.isDefined(l2)) {
			return;
		}
		// Clones are needed because addLineEquationSteps and solveSystemSteps rewrite the
		// equations in place, and the stored cell equations must keep their form.
		l1 = l1.clone();
		l2 = l2.clone();
		beginCalculation(resultId);
		LineList calculations = getCalculations(resultId);
		// Three outcomes. When areIntersecting reports true, the cell goes into degenerateIds and
		// the steps state that the lines coincide. When the lines are parallel, a no-solution key
		// is stored. Otherwise the system is solved, and only this branch writes coordinates.
		if (lineRelations.areIntersecting(l1, l2)) {
// the lines coincide
			markDegenerate(resultId);
			
			addLineEquationSteps(resultId, l1, l2, false, id1, id2);
			TextValue line =  new TextFormatter().format(
					Messages.get("Proste %s i %s sie pokrywają, więc mają one nieskończenie wiele punktów wspólnych"), cellTable.getTokens(id1),
					cellTable.getTokens(id2));

			calculations.addItem(new MathLine(new String [] { Messages.get("Nieskończenie wiele rozwiązań")}, 0, 1, FontStyle.NormalBold, -1, line, null, true, LineType.Result));
		} else if (lineRelations.areLinesParallel(l1, l2)) {
			// markNoSolution stores a null text, so buildExpression shows NoSolutionResult with
			// null while the localized reason lives only in the step list.
			markNoSolution(resultId);
			addLineEquationSteps(resultId, l1, l2, false, id1, id2);
			TextValue line =  new TextFormatter().format(
					Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"), cellTable.getTokens(id1),
					cellTable.getTokens(id2));
			calculations.addItem(new MathLine(new String [] { Messages.get("Brak rozwiązań")}, 0, 1, FontStyle.NormalBold, -1, line, null, true, LineType.Result));
		} else {
			addExplanation(resultId, new TextFormatter().format(Messages.get("Punkt %s jest punktem przecięcia prostych %s i %s"), cellTable.getTokens(resultId),
					cellTable.getTokens(id1), cellTable.getTokens(id2)));
			calculateInputs(resultId, new int[] {id1, id2});
			addExplanation(resultId, new TextFormatter().format(
					Messages.get("Aby wyznaczyć punkt przecięcia prostych %s i %s należy rozwiązać układ równań"),
					cellTable.getTokens(id1), cellTable.getTokens(id2)));
// prepare for solving:
			EquationSolver3 solver = solveSystemSteps(resultId, l1, l2, true);
			// The size is taken before appending, so the solving-the-system label lands on the
			// first of the appended substitution steps.
			int index = calculations.size();
			calculations.appendAllFrom(solver.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));
			calculations.getItem(index).setAltLabel(Messages.get("Rozwiązujemy układ równań"));
			// Coordinates and the result line are written only when the solver has a result;
			// otherwise the steps end without one.
			if (solver.hasResult()) {
				setCell(getCalculator().getFirstComponent(resultId), solver.getResultX());
				setCell(getCalculator().getSecondComponent(resultId), solver.getResultY());
				calculations.addItem(new MathLine(
						getCalculator().buildHalvedSquareEquationWithLabels(resultId, solver.getResultX(), solver.getResultY()), LineType.Result));
			}
		}
		endCalculation(resultId);
	}
	
	public void addLineShiftSteps(int resultId, int pointId, int shiftedId, int vectorId) {
		TermTriple vectorFormula = getConstraint(vectorId);
		// When pointId differs from resultId, the point is shifted by the vector. When they are
		// equal, the result is the start point before the shift, found from shiftedId by
		// subtracting the vector.
		boolean shiftPoint = pointId != resultId;
		int pId = shiftPoint ? pointId : shiftedId;

		// The vector triple must be complete; its first and second terms are the vector's x and y
		// components.
		if (!hasBothValues(pId) || vectorFormula == null || !vectorFormula.isComplete(true)) {
			return;
		}

		MathNode pointX = getFirstLineValue(pId);
		MathNode pointY = getSecondLineValue(pId);
		
		beginCalculation(resultId);
		LineList list = getCalculations(resultId);
		
		list.addItem(new MathLine(getCalculator().buildSwitchedEquation(resultId, vectorId, pointId, shiftedId)));

		calculateInputs(resultId, new int[] { vectorId, pId });
		list.addItem(new MathLine(getCalculator().buildSwitchedEquationWithLabels(resultId, vectorId, pointId,
				shiftedId, vectorFormula.getFirst(), vectorFormula.getSecond(), pointX, pointY)));
		MathNode resultX;
		MathNode resultY;
		
		// Example: point (1, 2) and vector [3, -1] give (4, 1); in the reverse case, shifted point
		// (4, 1) with the same vector gives back (1, 2).
		if (shiftPoint) {
			resultX = CompositeExpression.sum(pointX, vectorFormula.getFirst());
			resultY = CompositeExpression.sum(pointY, vectorFormula.getSecond());
		} else {
			resultX = CompositeExpression.difference(pointX, vectorFormula.getFirst());
			resultY = CompositeExpression.difference(pointY, vectorFormula.getSecond());
		}
		setCell(getCalculator().getFirstComponent(resultId), resultX);
		setCell(getCalculator().getSecondComponent(resultId), resultY);
		list.addItem(new MathLine(getCalculator().buildHalvedSquareEquationWithLabels(resultId, resultX, resultY),
				LineType.Result));
		endCalculation(resultId);
	}


	public void addReflectionSteps(int resultId, int lineId, int pointId) {
		Equation lineEq = getCellDesc(lineId);
		// Goes on only when the line has both sides, the point is complete and the point lies on
		// the line; in every other case it returns without opening a calculation.
		if (lineEq == null || !lineEq.hasBothSides() || !hasBothValues(pointId))
			return;
		MathNode aX = getFirstLineValue(pointId);
		MathNode aY = getSecondLineValue(pointId);

		if (!lineRelations.isPointOnLine(lineEq, aX, aY))
			return;
		
		beginCalculation(resultId);
		LineList calculations = getCalculations(resultId);
		// Works on a copy so the stored line equation is not rewritten.
		Equation l1 = new Equation(lineEq.getLhs().clone(), lineEq.getRhs().clone(), lineEq.getOperator());
		
		MathNode expr = CompositeExpression.difference(l1.getLhs(), l1.getRhs());
		boolean hasY = ExprUtils.containsVariable(expr, "y");
		ExprUtils.containsVariable(expr, "x");
		
		EquationSolver solve = EquationSolver.createPair(l1.getLhs(), l1.getRhs(), !hasY);
		ArrayList list = solve.buildSolution();
		// The explicit form built here is what addPointOnLineCheck substitutes into, so the check
		// shows y = ... rather than the raw entry.
		l1 = new Equation(new Symbol(solve.getVariables().getPrimaryName(), solve.getVariables().getTokens()), solve.getSimplified(), Relation.Equal);
		
		calculateInputs(resultId, new int[] { lineId, pointId });

		((LineList) list.get(1)).getItem(0).setAltLabel((String) names.get(lineId));
		calculations.appendList((LineList) list.get(1));
		addPointOnLineCheck(resultId, lineId, pointId, l1, aX, aY);
// let's assign results:
		MathNode pX = aX.clone();
		MathNode pY = aY.clone();
		setCell(getCalculator().getFirstComponent(resultId), pX);
		setCell(getCalculator().getSecondComponent(resultId), pY);
		
// point lies on the line, so the reflected point is the same point
		TextValue text = new TextFormatter().format(
				Messages.get("Punkt należy do prostej, więc punkt przekształcony ma takie same współrzędne jak %s"),
				cellTable.getTokens(pointId));
		calculations.addItem(new MathLine(getCalculator().buildHalvedSquareEquationWithLabels(resultId, pX, pY),
				0, 0, FontStyle.NormalBold, -1, text, null, false,  LineType.Result));
		endCalculation(resultId);
	}
	
	
	@Override
	public void resetSheets() {
		// Same order as clear: geometry markers first, then the base reset.
		texts.clear();
		degenerateIds.clear();
		super.resetSheets();
	}

	public void addVectorDifferenceSteps(int resultId, int originId, int tipId) {
		if (!hasBothValues(originId) || !hasBothValues(tipId)) {
			return;
		}
		
		// Components are end minus start, stored in the left and right components that
		// computeResult also uses for vectors. Example: origin (1, 2) and tip (4, 6) give [3, 4].
		MathNode beginX = getFirstLineValue(originId);
		MathNode beginY = getSecondLineValue(originId);
		MathNode endX = getFirstLineValue(tipId);
		MathNode endY = getSecondLineValue(tipId);
		
		
		beginCalculation(resultId);
		LineList calculations = getCalculations(resultId);
		calculations.addItem(
				new MathLine(getCalculator().buildRangeEquation(resultId, originId, tipId)));

		calculateInputs(resultId, new int[] { originId, tipId });
		calculations.addItem(
				new MathLine(getCalculator().buildRangeEquationWithLabels(resultId, originId, tipId, beginX, beginY, endX, endY)));

		MathNode diffX = CompositeExpression.difference(endX, beginX);
		MathNode diffY = CompositeExpression.difference(endY, beginY);

		setCell(getCalculator().getLeftComponent(resultId), diffX);
		setCell(getCalculator().getRightComponent(resultId), diffY);
		calculations.addItem(
				new MathLine(getCalculator().buildBracketEquation(resultId, diffX, diffY), LineType.Result));
		endCalculation(resultId);
	}

	protected void addPerpendicularLineSteps(int resultId, int lineId, int pointId) {
		Equation pline = getCellDesc(lineId);
		
		// Needs a complete point and a line equation with both sides; otherwise nothing is opened.
		if (!hasBothValues(pointId) || pline == null || pline.getLhs() == null || pline.getRhs() == null)
			return;
		MathNode pointX = getFirstLineValue(pointId);
		MathNode pointY = getSecondLineValue(pointId);
		beginCalculation(resultId);
		LineList calculations = getCalculations(resultId);	
		
// --------- isolating variable -----:
		Equation l1 = new Equation(pline.getLhs().clone(), pline.getRhs().clone(), pline.getOperator());

		MathNode expr = CompositeExpression.difference(l1.getLhs(), l1.getRhs());
		boolean hasY = ExprUtils.containsVariable(expr, "y");
		boolean hasX = ExprUtils.containsVariable(expr, "x");
		
// create solver according to the chosen way
		EquationSolver p1Solve = EquationSolver.createPair(l1.getLhs(), l1.getRhs(), !hasY);
		ArrayList p1List = p1Solve.buildSolution();
		
		Equation p1Line = new Equation(new Symbol(p1Solve.getVariables().getPrimaryName(), p1Solve.getVariables().getTokens()), 
				p1Solve.getSimplified(), Relation.Equal);
		
        // The branch is chosen by the variables in lhs - rhs: both x and y, y only, or no y at
        // all.
        if (hasY) {
            if (hasX) {
// line y = ax + b: the perpendicular has slope -1/a, b is found from the point
            	Symbol coefMain = new Symbol("b");
            	coefMain.setAliases(new String[] { "b"});
    			TextValue replaceK = new TextFormatter().format(
            			Messages.get("Prosta %s prostopadła do prostej %s i przechodząca przez punkt %s jest wyrażona wzorem"), cellTable.getTokens(resultId),
            			cellTable.getTokens(lineId), cellTable.getTokens(pointId));
            	calculations.addItem(new MathLine(getCalculator().buildDifferenceEquation(lineId, pointId, null, coefMain), replaceK));
            	calculateInputs(resultId, new int[] { pointId, lineId });
// -------------- add the equation as found:
            	((LineList) p1List.get(1)).peekLast().setAltLabel((String) names.get(lineId));
            	calculations.appendList((LineList) p1List.get(1));
// --------------------- slope of the given line:
            	LinearForm k1Line = new LinearForm(p1Line.getRhs().clone(), new Symbol("x"));
            	String label = (String) names.get(getCalculator().getComplement(lineId));
            	calculations.addItem(new MathLine(getCalculator().formatTerm(getCalculator().getComplement(lineId), k1Line.getCoefficient()), label));
// ----- check for alternative calculation:	
				boolean hasAlt = hasBothAltValues(pointId);
				if (hasAlt) {
					calculations.addItem(new MathLine(resultLabel.toStrings(), LineType.Text));
					String[] alt = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(pointId, pointX, pointY).getLines());
					calculations.addItem(new MathLine(alt, LineType.Text));
					calculations.incrementDepth();
				}
				TextValue replaceB = new TextFormatter().format(Messages.get("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"), cellTable.getTokens(pointId), new String [] { coefMain.getName() });
				// When the slope is within tolerance of 1, the substituted equation is added as a
				// step with the explanation; otherwise the explanation is set as the result cell's
				// format rule.
				if (MathUtils.nearlyEquals(k1Line.getCoefficient().getValue(), 1.0)) {
					calculations.addItem(new MathLine(getCalculator().buildDifferenceEquationFull(lineId,
							pointId, k1Line.getCoefficient(), coefMain, pointX, pointY), replaceB));
					
				} else {
					setFormatRule(resultId, replaceB);
				}
// --------- now let's calculate value of b:
				ArgumentTable argument = new ArgumentTable();
				argument.putTokens(0, coefMain.toStrings());
				ArithmeticFormatter formatter = new ArithmeticFormatter(argument);
				// b is solved from the equation the formatter builds from the line, the point and
				// the slope, with b placed in slot 0 of an ArgumentTable so the solver treats it
				// as the unknown.
				EquationSolver solve2 = EquationSolver.fromSystem(getCalculator().buildDifferenceEquationFull(lineId, pointId, k1Line.getCoefficient(), coefMain, pointX, pointY).getLines(), formatter);
				solve2.setVariables(argument.getSlot(0));
				calculations.appendList((LineList) solve2.buildSolution().get(1));

				if (solve2.hasSolution()) {
					// The new coefficient is -1/a, as in the equation just solved. The constant is
					// the value of b just solved for.
					CompositeExpression slope = CompositeExpression.divide(new FractionExpression(-1L), k1Line.getCoefficient().clone());
	            	slope.reset();
	            	k1Line.setCoefficient(slope);
	            	k1Line.setConstant(solve2.getSimplified());
	            	k1Line.combine();
	            	k1Line.simplify();
					// Example: slope 2 in the given line gives the new coefficient -1/2.
					Equation resultLine = new Equation(new Symbol("y"), k1Line.getBase(), Relation.Equal);
// put first line into resultId cell:
					setCellFunction(resultId, resultLine);
					calculations.addItem(
							new MathLine(getCalculator().equate(resultLine.getLhs().toStrings(), resultLine.getRhs().toStrings()), LineType.Result));
				}
// ------------- in case there's alternative value: ------------------
                if (hasAlt) {
                	// k1Line is rebuilt from p1Line because the first branch overwrote its
                	// coefficient and constant. The second line is stored with setLine, so the
                	// first, stored with setCellFunction, is kept.
                	pointX = getFirstAltValue(pointId);
    				pointY = getSecondAltValue(pointId);
    				k1Line = new LinearForm(p1Line.getRhs().clone(), new Symbol("x"));
                	calculations.decrementDepth();
                	String[] alt = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(pointId, pointX, pointY).getLines());
					calculations.addItem(new MathLine(alt, LineType.Text));
					calculations.incrementDepth();
					replaceB = new TextFormatter().format(Messages.get("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"), cellTable.getTokens(pointId), new String [] { coefMain.getName() });
					if (MathUtils.nearlyEquals(k1Line.getCoefficient().getValue(), 1.0)) {
						calculations.addItem(new MathLine(getCalculator().buildDifferenceEquationFull(lineId,
								pointId, k1Line.getCoefficient(), coefMain, pointX, pointY), replaceB));
						
					} else {
						setFormatRule(resultId, replaceB);
					}
// --------- now let's calculate value of b:
					solve2 = EquationSolver.fromSystem(getCalculator().buildDifferenceEquationFull(lineId, pointId, k1Line.getCoefficient(), coefMain, pointX, pointY).getLines(), formatter);
					solve2.setVariables(argument.getSlot(0));
					calculations.appendList((LineList) solve2.buildSolution().get(1));

					if (solve2.hasSolution()) {
						CompositeExpression slope = CompositeExpression.divide(new FractionExpression(-1L), k1Line.getCoefficient().clone());
		            	slope.reset();
		            	k1Line.setCoefficient(slope);
		            	k1Line.setConstant(solve2.getSimplified());
		            	k1Line.combine();
		            	k1Line.simplify();
						Equation resultLine = new Equation(new Symbol("y"), k1Line.getBase(), Relation.Equal);
						setLine(resultId, resultLine);
						calculations.addItem(
								new MathLine(getCalculator().equate(resultLine.getLhs().toStrings(), resultLine.getRhs().toStrings()), LineType.Result));
					}

					calculations.decrementDepth();
                }
// -------------- end of alternative case -----------------------
            } else {
// horizontal line y = b: the perpendicular is x = const
            	Symbol unknown = new Symbol("x");
            	// The line has y but no x, so the perpendicular through the point is x = pointX.
            	// Example: line y = 3 and point (2, 5) give x = 2.
            	calculateInputs(resultId, new int[] { pointId, lineId });

            	calculations.appendList((LineList) p1List.get(1));
				TextValue label = new TextFormatter().format(Messages.get("Równanie prostej przechodzącej przez punkt %s i prostopadłej do prostej %s"), cellTable.getTokens(pointId), new String [] { "y=b"});
            	setFormatRule(resultId, label);
            	boolean hasAlt = hasBothAltValues(pointId);
            	if (hasAlt) {
            		calculations.addItem(new MathLine(resultLabel.toStrings(), LineType.Text));
            		String[] alt = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(pointId, pointX, pointY).getLines());
            		calculations.addItem(new MathLine(alt, LineType.Text));
            		calculations.incrementDepth();
            	}
            	calculations.addItem(new MathLine(getCalculator().appendTermAt(unknown.toStrings(), getCalculator().getFirstComponent(pointId))));
            	p1Line = new Equation(unknown, pointX, Relation.Equal);
            	setCellFunction(resultId, p1Line);
            	calculations.addItem(new MathLine(getCalculator().equate(p1Line.getLhs().toStrings(), p1Line.getRhs().toStrings()), null, true,
            			LineType.Result));
// alternative value: 
            	if (hasAlt) {
					// The alternative point gives a second vertical line, stored with setLine.
					pointX = getFirstAltValue(pointId);
					pointY = getSecondAltValue(pointId);
            		calculations.decrementDepth();
            		
                	String str[] = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(pointId, pointX, pointY).getLines());
	        		calculations.addItem(new MathLine(str, LineType.Text));
	        		calculations.incrementDepth();
	            	calculations.addItem(new MathLine(getCalculator().appendTermAt(unknown.toStrings(), getCalculator().getFirstComponent(pointId))));
	            	p1Line = new Equation(unknown, pointX, Relation.Equal);
	            	setLine(resultId, p1Line);
					calculations.addItem(new MathLine(getCalculator().equate(p1Line.getLhs().toStrings(), p1Line.getRhs().toStrings()), null, true,
							LineType.Result));
            	}

            }
        } else {
// vertical line x = c: the perpendicular is y = const
			Symbol unknown = new Symbol("y");
			// No y occurs, so the line has the form x = c and the perpendicular through the point
			// is y = pointY. Example: x = 1 and point (4, -2) give y = -2.
			calculateInputs(resultId, new int[] { pointId, lineId });
	    	
	    	calculations.appendList((LineList) p1List.get(1));
			TextValue replaceK = new TextFormatter().format(Messages.get("Równanie prostej przechodzącej przez punkt %s i prostopadłej do prostej %s "), cellTable.getTokens(pointId), new String [] { "x=c"});
			setFormatRule(resultId, replaceK);

			boolean hasAlt = hasBothAltValues(pointId);
        	if (hasAlt) {
        		calculations.addItem(new MathLine(resultLabel.toStrings(), LineType.Text));
            	String str[] = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(pointId, pointX, pointY).getLines());
        		calculations.addItem(new MathLine(str, LineType.Text));
        		calculations.incrementDepth();
        	}

        	calculations.addItem(new MathLine(getCalculator().appendTermAt(unknown.toStrings(), getCalculator().getSecondComponent(pointId))));
        	p1Line = new Equation(unknown, pointY, Relation.Equal);
        	setCellFunction(resultId, p1Line);
        	calculations.addItem(new MathLine(getCalculator().equate(p1Line.getLhs().toStrings(), p1Line.getRhs().toStrings()), null, true,
        			LineType.Result));

// alternative value: 			
        	if (hasAlt) {
				pointX = getFirstAltValue(pointId);
				pointY = getSecondAltValue(pointId);
				
        		calculations.decrementDepth();
        		
            	String str[] = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(pointId, pointX, pointY).getLines());
        		calculations.addItem(new MathLine(str, LineType.Text));
        		calculations.incrementDepth();
            	calculations.addItem(new MathLine(getCalculator().appendTermAt(unknown.toStrings(), getCalculator().getSecondComponent(pointId))));
            	p1Line = new Equation(unknown, pointY, Relation.Equal);
            	setLine(resultId, p1Line);
				calculations.addItem(new MathLine(getCalculator().equate(p1Line.getLhs().toStrings(), p1Line.getRhs().toStrings()), null, true,
						LineType.Result));
        	}
        		
        }
        endCalculation(resultId);
	}
	
	// perpendicular bisector of a segment: points equally distant from both ends
	protected void addPerpendicularBisectorSteps(int resultId, int aChild, int bChild, int sideId) {
		
		// Both endpoints must be complete; otherwise nothing is written.
		if (!hasBothValues(aChild) || !hasBothValues(bChild))
			return;
		
		MathNode aX = getFirstLineValue(aChild);
		MathNode aY = getSecondLineValue(aChild);
		MathNode bX = getFirstLineValue(bChild);
		MathNode bY = getSecondLineValue(bChild);

		Symbol pointX = new Symbol("x");
		Symbol pointY = new Symbol("y");

		// Labels for the two distances that the first step sets equal, naming the side point
		// against each endpoint.
		String[] label1 = getCalculator().getAbsoluteLabels(aChild, sideId);
		String[] label2 = getCalculator().getAbsoluteLabels(sideId, bChild);
        
		beginCalculation(resultId);
		LineList calculations = getCalculations(resultId);
		calculateInputs(resultId, new int[] { aChild, bChild });

		String[] pointLabel = new String[] { getCalculator().getConcatenatedLabel(aChild, bChild) };
		
		TextValue replaceK = new TextFormatter().format(Messages.get("Symetralna odcinka %s to zbiór punktów o współrzędnych %s=(x,y), które spełniają równanie"), pointLabel, cellTable.getTokens(sideId));

		calculations.addItem(new MathLine(getCalculator().equate(label1, label2), replaceK));
		
		Symbol eq1ASum = new Symbol("a", label1, new Fraction(2L));
		Symbol eq2ASum = new Symbol("b", label2, new Fraction(2L));
		
		calculations.addItem(new MathLine(getCalculator().appendValue(eq1ASum.toStrings(), eq2ASum)));
		
		// First the equation with the general point (x, y) and no coordinates filled in; after the
		// optional branch heading, the same equation with A's and B's coordinates.
		ArrayList eq1Line = getCalculator().rightSide(getCalculator().buildSquaredSumEquationFull(aChild, sideId, null, null, pointX, pointY, null, false).getLines());
		ArrayList eq2Line = getCalculator().rightSide(getCalculator().buildSquaredSumEquationFull(bChild, sideId, null, null, pointX, pointY, null, false).getLines());
		getCalculations(resultId).addItem(new MathLine(getCalculator().joinLists(eq1Line, eq2Line)));
// find alternative value:
		boolean aLine = hasBothAltValues(aChild);
		boolean bLine = hasBothAltValues(bChild);
		if (aLine || bLine) {
			calculations.addItem(new MathLine(resultLabel.toStrings(), LineType.Text));
			String[] text;
				if (aLine)
					text = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(aChild, aX, aY).getLines());
				else text = getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(bChild, bX, bY).getLines());
			calculations.addItem(new MathLine(text, LineType.Text));
			calculations.incrementDepth();
		}
		
		eq1Line = getCalculator().rightSide(getCalculator().buildSquaredSumEquationFull(aChild, sideId, aX, aY, pointX, pointY, null, false).getLines());
		eq2Line = getCalculator().rightSide(getCalculator().buildSquaredSumEquationFull(bChild, sideId, bX, bY, pointX, pointY, null, false).getLines());

		// The solver first runs with variable order false. Its last step is bolded and marked as
		// an important calculation even when no solution follows.
		EquationSolver solver = EquationSolver.fromLists(eq1Line, eq2Line, new ArithmeticFormatter());
		solver.setVariableOrder(false);
		ArrayList list = solver.buildSolution();
		
		MathLine last = ((LineList) list.get(1)).peekLast();
		if (last != null) {
			last.setStyle(FontStyle.NormalBold);
			last.setLineType(LineType.ImportantCalculation);
		}
		// On failure a second solver with variable order true is tried, and its result is stored
		// as x = value with no separate result line. The first solver's result is stored as y =
		// expression in x via buildEquationLine. If both fail, no equation is stored and the first
		// attempt's steps are not appended.
		if (!solver.hasSolution()) {
// retry with simplification, e.g. for a vertical bisector x = c:
			EquationSolver solver2 = EquationSolver.fromLists(eq1Line, eq2Line, new ArithmeticFormatter());
			solver2.setVariableOrder(true);
			list = solver2.buildSolution();
			if (solver2.hasSolution()) {
				calculations.appendList((LineList) list.get(1));
				Equation eq = new Equation(new Symbol("x"), solver2.getSimplified(), Relation.Equal);
				setCellFunction(resultId, eq);
			}
		} else {
// add the solution steps:
			calculations.appendList((LineList) list.get(1));

			Equation newLine = buildEquationLine(solver.getSimplified(), new Symbol("y"), new Symbol("x"));
			setCellFunction(resultId, newLine);
			calculations.addItem(new MathLine(getCalculator().equate(newLine.getLhs().toStrings(), newLine.getRhs().toStrings()), LineType.Result));
		}
// --------- now let's handle the alternative case:
		if (aLine || bLine) {
			MathNode tailX;
			MathNode tailY;
			MathNode tipX;
			MathNode tipY;
			if (aLine) {
// first point has the alternative value
				tailX = getFirstAltValue(aChild);
				tailY = getSecondAltValue(aChild);
				tipX = getFirstLineValue(bChild);
				tipY = getSecondLineValue(bChild);
	
			} else {
// second point has the alternative value
				tipX = getFirstAltValue(bChild);
				tipY = getSecondAltValue(bChild);
				tailX = getFirstLineValue(aChild);
				tailY = getSecondLineValue(aChild);
	
			}
		   	// Fresh x and y symbols are made for the second set of equations.
		   	pointX = new Symbol("x");
	    	pointY = new Symbol("y");
		   	
			String[] text = (aLine ? getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(aChild, tailX, tailY).getLines())
					: getCalculator().prependLabel(Messages.get("Dla "), getCalculator().buildHalvedSquareEquationWithLabels(bChild, tipX, tipY).getLines()));
			// Depth is lowered for the heading and raised again after it, so the second branch
			// sits at the same level as the first.
			calculations.decrementDepth();
			calculations.addItem(new MathLine(text, LineType.Text));
	    	
			calculations.incrementDepth();
			eq1Line = getCalculator().rightSide(((getCalculator().buildSquaredSumEquationFull(aChild, sideId, tailX, tailY, pointX, pointY, null, false)).getLines()));
			eq2Line = getCalculator().rightSide(((getCalculator().buildSquaredSumEquationFull(bChild, sideId, tipX, tipY, pointX, pointY, null, false)).getLines()));
	
			solver = EquationSolver.fromLists(eq1Line, eq2Line, new ArithmeticFormatter());
			solver.setVariableOrder(false);
			list = solver.buildSolution();
			
			last = ((LineList) list.get(1)).peekLast();
			if (last != null) {
				last.setStyle(FontStyle.NormalBold);
				last.setLineType(LineType.ImportantCalculation);
			}
			if (!solver.hasSolution()) {
// retry with simplification:
				EquationSolver solver2 = EquationSolver.fromLists(eq1Line, eq2Line, new ArithmeticFormatter());
				solver2.setVariableOrder(true);
				list = solver2.buildSolution();
				if (solver2.hasSolution()) {
					calculations.appendList((LineList) list.get(1));
					Equation eq = new Equation(new Symbol("x"), solver2.getSimplified(), Relation.Equal);
					setLine(resultId, eq);
				}
			} else {
	// add the solution steps:
				calculations.appendList((LineList) list.get(1));
	
				Equation newLine = buildEquationLine(solver.getSimplified(), new Symbol("y"), new Symbol("x"));
				setLine(resultId, newLine);
				calculations.addItem(new MathLine(getCalculator().equate(newLine.getLhs().toStrings(), newLine.getRhs().toStrings()), LineType.Result));
			}
			calculations.decrementDepth();
		}
		endCalculation(resultId);
	}
	
	/**
	 * Stores a cell's second line; the constructions call it for the alternative branch after the
	 * first line was stored with setCellFunction.
	 */
	protected abstract void setLine(int id, Equation line);
	
	/**
	 * Called by computeComparison after the equation is stored and before the cell is evaluated.
	 */
	protected abstract void updateLineDependency(int id);
	
	/**
	 * Read by buildExpression to show a second line beside the main one.
	 */
	protected abstract Equation getSecondLine(int id);
	
	/**
	 * Terms of a vector cell. The constructions keep its components in the first and second terms,
	 * and computeResult resets it before new components are evaluated.
	 */
	protected abstract TermTriple getConstraint(int id);
	
	public void clearValues(int id) {
		// Clears both the main and the alternative values of both components, so a point edited to
		// fewer solutions keeps no earlier second pair.
		setCell(getCalculator().getFirstComponent(id), null);
		setCell(getCalculator().getSecondComponent(id), null);
		
		setValue(getCalculator().getFirstComponent(id), null);
		setValue(getCalculator().getSecondComponent(id), null);
	}

	public MathNode computeDistance(MathNode aX, MathNode aY, MathNode bX, MathNode bY) {
		// Applies CompositeExpression.scale with 1/2 to the expression from
		// computeDistanceSquared; addLineCombinationSteps does the same step itself so that it can
		// show the intermediate line.
		return CompositeExpression.scale(computeDistanceSquared(aX, aY, bX, bY), new Fraction(1L, 2L));
	}
	
	public MathNode computeDistanceSquared(MathNode aX, MathNode aY, MathNode bX, MathNode bY) {
    	// Forms bX - aX and bY - aY as sums with a negated term, applies scale with 2 to each and
    	// adds the two. Example: A(1, 2), B(4, 6) give the differences 3 and 4.
    	MathNode diffX = CompositeExpression.sum(bX, CompositeExpression.negated(aX));
    	MathNode diffY = CompositeExpression.sum(bY, CompositeExpression.negated(aY));
    	CompositeExpression eqd = new CompositeExpression(CompositeExpression.scale(diffX, new Fraction(2L)), CompositeExpression.Operator.Addition);
    	eqd.addTerm(CompositeExpression.scale(diffY, new Fraction(2L)));
    	eqd.reset();
    	return eqd;
	}

}
