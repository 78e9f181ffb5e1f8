package geometry2;

import app.formula.ArgumentSlot;
import app.formula.Relation;
import geometry.Equation;
import geometry.EquationSolver;
import geometry.LineGeometrySolver;
import math.CompositeExpression;
import math.ExprTags;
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
import analysis.IntersectionSolver;
import i18n.Messages;

import java.util.ArrayList;

/**
 * Drives a fixed-point deduction over geometric elements (points, lines, distances, angles) for
 * the current BarrelFigure mode, and for bisector elements writes the step-by-step working into
 * each element's calculation list.
 */
public class GeometryConstruction extends LineGeometrySolver {
	private Equation equationX;
	private MathNode cachedPointBY;
	private MathNode cachedMidpointY;
	private MathNode cachedPointZX;
	private ElementType selectedElement;
	private final BarrelFigure mode;
	private final GeometryFormulas figureFactory;


	@Override
	protected void recalculate() {
		// onInit runs first so each pass starts from state rebuilt from the current inputs.
		onInit();
		boolean loop = true;
		// The working set is a clone of inputIds plus outputIds; adding to it later never changes
		// inputIds or outputIds themselves.
		ArrayList availableSymbols = (ArrayList) inputIds.clone();
		availableSymbols.addAll((ArrayList) outputIds.clone());
		// Repeats whole passes while any deduction in the previous pass succeeded, so a fact found
		// late in one pass can feed an earlier check in the next. The loop ends after a pass with
		// no success, or as soon as the selected element is deduced.
		while (loop) {
			loop = false;
			// once the selected element itself is deduced, stop searching
			if (selectedElement != null && tryDeduceFact(selectedElement, availableSymbols)) {
				markOutput(selectedElement.ordinal());
				break;
			}
			// A whole point brings both its coordinates with it, so each coordinate is added to
			// outputIds too.
			if (tryDeduceFact(ElementType.PointA, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointA.ordinal();
				outputIds.add(eid);
				outputIds.add(ElementType.PointAX.ordinal());
				outputIds.add(ElementType.PointAY.ordinal());
			}
			// A single coordinate counts the whole point as known only when the other coordinate
			// is among the inputs. A coordinate that is merely deduced does not complete the point
			// here.
			if (tryDeduceFact(ElementType.PointAX, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointAX.ordinal();
				if (inputIds.contains(ElementType.PointAY.ordinal())) { // if all coordinates -> add Symbol
					outputIds.add(ElementType.PointA.ordinal());
				}
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.PointAY, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointAY.ordinal();
				if (inputIds.contains(ElementType.PointAX.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointA.ordinal());
				}
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.PointB, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointB.ordinal();
				outputIds.add(eid);
				outputIds.add(ElementType.PointBX.ordinal());
				outputIds.add(ElementType.PointBY.ordinal());
			}
			if (tryDeduceFact(ElementType.PointBX, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointBX.ordinal();
				if (inputIds.contains(ElementType.PointBY.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointB.ordinal());
				}
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.PointBY, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointBY.ordinal();
				if (inputIds.contains(ElementType.PointBX.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointB.ordinal());
				}
				outputIds.add(eid);
			}
			// Midpoint, MidpointX and MidpointY are never deduced in ReflectLineAboutPoint mode.
			if (mode != BarrelFigure.ReflectLineAboutPoint) {
				if (tryDeduceFact(ElementType.Midpoint, availableSymbols)) {
					loop = true;
					int eid = ElementType.Midpoint.ordinal();
					outputIds.add(eid);
					outputIds.add(ElementType.MidpointX.ordinal());
					outputIds.add(ElementType.MidpointY.ordinal());
				}
				if (tryDeduceFact(ElementType.MidpointX, availableSymbols)) {
					loop = true;
					int eid = ElementType.MidpointX.ordinal();
					if (inputIds.contains(ElementType.MidpointY.ordinal())) { // if all coordinates -> add Symbol
						outputIds.add(ElementType.Midpoint.ordinal());
					}
					outputIds.add(eid);
				}
				if (tryDeduceFact(ElementType.MidpointY, availableSymbols)) {
					loop = true;
					int eid = ElementType.MidpointY.ordinal();
					if (inputIds.contains(ElementType.MidpointX.ordinal())) // if all coordinates -> add Symbol
					{
						outputIds.add(ElementType.Midpoint.ordinal());
					}
					outputIds.add(eid);
				}
			}

			if (tryDeduceFact(ElementType.PointZ, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointZ.ordinal();
				outputIds.add(eid);
				outputIds.add(ElementType.PointZX.ordinal());
				outputIds.add(ElementType.PointZY.ordinal());
			}
			if (tryDeduceFact(ElementType.PointZX, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointZX.ordinal();
				if (inputIds.contains(ElementType.PointZY.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointZ.ordinal());
				}
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.PointZY, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointZY.ordinal();
				if (inputIds.contains(ElementType.PointZX.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointZ.ordinal());
				}
				outputIds.add(eid);
			}
			// LengthAB is deduced only in Segment mode.
			if (mode == BarrelFigure.Segment && tryDeduceFact(ElementType.LengthAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.LengthAB.ordinal();
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.LineAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.LineAB.ordinal();
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.BisectorAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.BisectorAB.ordinal();
				outputIds.add(eid);
			}
			// Elements marked optional are not deduced in this loop. The same guard appears on the
			// distances, the descriptive condition and the vector.
			if (!isOptional(ElementType.PerpendicularLineAB.ordinal())
					&& tryDeduceFact(ElementType.PerpendicularLineAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.PerpendicularLineAB.ordinal();
				outputIds.add(eid);
			}
			if (!isOptional(ElementType.ParallelLineAB.ordinal())
					&& tryDeduceFact(ElementType.ParallelLineAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.ParallelLineAB.ordinal();
				outputIds.add(eid);
			}
			// The reflected or translated line exists only in the three transform modes.
			if (mode == BarrelFigure.ReflectLineAboutPoint || mode == BarrelFigure.ReflectLineAboutLine
					|| mode == BarrelFigure.TranslateLineByVector) {
				if (tryDeduceFact(ElementType.LineABReflected, availableSymbols)) {
					loop = true;
					int eid = ElementType.LineABReflected.ordinal();
					outputIds.add(eid);
				}
			}
			if (tryDeduceFact(ElementType.LineAC, availableSymbols)) {
				loop = true;
				int eid = ElementType.LineAC.ordinal();
				outputIds.add(eid);
			}
			if (mode == BarrelFigure.TwoLines || mode == BarrelFigure.AngleValue) {
				if (tryDeduceFact(ElementType.AngleBetweenLines, availableSymbols)) {
					loop = true;
					int eid = ElementType.AngleBetweenLines.ordinal();
					outputIds.add(eid);
				}
			}
			if (mode == BarrelFigure.AngleBisectorOfTwoLines || mode == BarrelFigure.AngleBisector) {
				if (tryDeduceFact(ElementType.LineAngleBisector, availableSymbols)) {
					loop = true;
					int eid = ElementType.LineAngleBisector.ordinal();
					outputIds.add(eid);
				}
			}
			if (!isOptional(ElementType.DistanceFromPointZToLineAB.ordinal())
					&& tryDeduceFact(ElementType.DistanceFromPointZToLineAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.DistanceFromPointZToLineAB.ordinal();
				outputIds.add(eid);
			}
			if (mode == BarrelFigure.TwoLinesDistance && !isOptional(ElementType.DistanceBetweenLines.ordinal())
					&& tryDeduceFact(ElementType.DistanceBetweenLines, availableSymbols)) {
				loop = true;
				int eid = ElementType.DistanceBetweenLines.ordinal();
				outputIds.add(eid);
			}
			if (mode == BarrelFigure.LineLineLocation || mode == BarrelFigure.PointLineLocation
					|| mode == BarrelFigure.ThreePointsLocation) {
				if (!isOptional(ElementType.DescriptiveCondition.ordinal())
						&& tryDeduceFact(ElementType.DescriptiveCondition, availableSymbols)) {
					loop = true;
					int eid = ElementType.DescriptiveCondition.ordinal();
					outputIds.add(eid);
				}
			}

			if (!isOptional(ElementType.VectorU.ordinal()) && tryDeduceFact(ElementType.VectorU, availableSymbols)) {
				loop = true;
				int eid = ElementType.VectorU.ordinal();
				outputIds.add(eid);
				outputIds.add(ElementType.VectorUX.ordinal());
				outputIds.add(ElementType.VectorUY.ordinal());
			}
			// The optional check for VectorUX and VectorUY tests VectorU, so all three parts are
			// skipped together.
			if (!isOptional(ElementType.VectorU.ordinal()) && tryDeduceFact(ElementType.VectorUX, availableSymbols)) {
				loop = true;
				int eid = ElementType.VectorUX.ordinal();
				if (inputIds.contains(ElementType.VectorUY.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.VectorU.ordinal());
				}
				outputIds.add(eid);
			}
			if (!isOptional(ElementType.VectorU.ordinal()) && tryDeduceFact(ElementType.VectorUY, availableSymbols)) {
				loop = true;
				int eid = ElementType.VectorUY.ordinal();
				if (inputIds.contains(ElementType.VectorUX.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.VectorU.ordinal());
				}
				outputIds.add(eid);
			}
			// outputIds may hold the same id many times over passes, and the working set grows
			// with every pass; membership checks are unaffected by the repeats.
			availableSymbols.addAll((ArrayList) outputIds.clone());
		}

		// Runs once after the loop, with the full set of deduced outputs.
		registerBasePoints();
	}

	/**
	 * Builds the bisectors of the angle between two lines. Every point (x, y) on a bisector is
	 * equally far from both lines, so |A1x+B1y+C1|/sqrt(A1²+B1²) = |A2x+B2y+C2|/sqrt(A2²+B2²).
	 * Dropping the absolute values gives two equations, one per bisector.
	 */
	public void addAngleBisector(ElementType id, ElementType baseFigureA, ElementType baseFigureB) {
		Equation eqA = findFigureByIndex(baseFigureA.ordinal());
		Equation eqB = findFigureByIndex(baseFigureB.ordinal());
		// Returns quietly with no calculation started if either base line is missing or lacks one
		// side of its equation.
		if (eqA == null || !eqA.hasBothSides())
			return;
		if (eqB == null || !eqB.hasBothSides())
			return;

		int eid = id.ordinal();
		beginCalculation(eid);
		LineList list = getCalculations(eid);
		Symbol varX = new Symbol("x");
		Symbol varY = new Symbol("y");
		String protoLine = Messages
				.getMessage("Wszystkie punkty dwusiecznej kąta mają taką samą odległość od prostych %s i %s. "
						+ "W związku z tym stosujemy wzór na odległość punktu od prostej i tworzymy równanie");
		TextValue comment = new TextFormatter().format(protoLine,
				cellTable.getCellText(baseFigureA.ordinal()), cellTable.getCellText(baseFigureB.ordinal()));
		addExplanation(eid, comment);

		// First shows the distance formula in symbolic form; the null coefficients leave A, B and
		// C unsubstituted.
		ArrayList distFromA = figureFactory.toList(figureFactory.buildLineEquation(
				ElementType.DistanceFromPointZToLineAB.ordinal(), baseFigureA.ordinal(),
				ElementType.PointZ.ordinal(), varX, varY, null, null, null, null).getParts());
		ArrayList distFromB = figureFactory.toList(figureFactory.buildLineEquation(
				ElementType.DistanceFromPointZToLineAB.ordinal(), baseFigureB.ordinal(),
				ElementType.PointZ.ordinal(), varX, varY, null, null, null, null).getParts());
		addPart(eid, new MathLine(figureFactory.combineLists(distFromA, distFromB)));
		calculateInputs(eid, new int[] { baseFigureA.ordinal(), baseFigureB.ordinal() });

		comment = new TextFormatter().format((String) names.get(baseFigureA.ordinal()));
		addExplanation(eid, comment);
		// Each IntersectionSolver pulls A, B and C out of its line's equation and writes its steps
		// into the same list.
		IntersectionSolver solverA = new IntersectionSolver(eqA, list, figureFactory, baseFigureA.ordinal());
		solverA.solve();

		comment = new TextFormatter().format((String) names.get(baseFigureB.ordinal()));
		addExplanation(eid, comment);
		IntersectionSolver solverB = new IntersectionSolver(eqB, list, figureFactory, baseFigureB.ordinal());
		solverB.solve();
		// Without coefficients for both lines, nothing past the explanation is produced and the
		// calculation is just closed.
		if (solverA.isSolvable() && solverB.isSolvable()) {
			MathNode functionA = CompositeExpression.linearSum(
					CompositeExpression.scaledSymbol(solverA.getA(), varX),
					CompositeExpression.scaledSymbol(solverA.getB(), varY),
					solverA.getC());
			// Denominator is (A² + B²)^(1/2). For example, A=3 and B=4 give 25^(1/2) = 5.
			CompositeExpression denomA = new CompositeExpression(
					CompositeExpression.power(solverA.getA(), new Fraction(2)),
					CompositeExpression.Operator.Addition);
			denomA.addTerm(CompositeExpression.power(solverA.getB(), new Fraction(2)));
			denomA.reset();
			denomA.multiply(new Fraction(1, 2));
			String[] stringsA = ExprTags.wrapFraction(
					ExprTags.wrapAbsolute(functionA.toStrings()), denomA.toStrings());
			CompositeExpression resultA = CompositeExpression.combine(functionA, denomA);
			// A denominator of 1, for example A=1 and B=0, is reset so the side is not shown
			// divided by 1.
			if (MathUtils.nearlyEquals(denomA.getValue(), 1.0))
				resultA.reset();

			MathNode functionB = CompositeExpression.linearSum(
					CompositeExpression.scaledSymbol(solverB.getA(), varX),
					CompositeExpression.scaledSymbol(solverB.getB(), varY),
					solverB.getC());
			CompositeExpression denomB = new CompositeExpression(
					CompositeExpression.power(solverB.getA(), new Fraction(2)),
					CompositeExpression.Operator.Addition);
			denomB.addTerm(CompositeExpression.power(solverB.getB(), new Fraction(2)));
			denomB.reset();
			denomB.multiply(new Fraction(1, 2));
			String[] stringsB = ExprTags.wrapFraction(
					ExprTags.wrapAbsolute(functionB.toStrings()), denomB.toStrings());
			CompositeExpression resultB = CompositeExpression.combine(functionB, denomB);
			if (MathUtils.nearlyEquals(denomB.getValue(), 1.0))
				resultB.reset();

			// second side with its first term negated (the other sign of the absolute value)
			CompositeExpression resultB2 = (CompositeExpression) resultB.clone();
			CompositeExpression minusOne = new CompositeExpression(new FractionExpression(-1),
					CompositeExpression.Operator.Multiplication);
			// Only term 0 is negated. This equals negating the whole right side only if resultB is
			// a single term at the top level.
			minusOne.addTerm(resultB2.getTerm(0));
			resultB2.getTerms().set(0, minusOne);

			protoLine = Messages.getMessage("Wstawiamy do równania wyznaczone współczynniki prostych %s i %s");
			TextFormatter formatter = new TextFormatter();
			comment = formatter.format(protoLine, cellTable.getCellText(baseFigureA.ordinal()),
					cellTable.getCellText(baseFigureB.ordinal()));

			ArrayList equationA = figureFactory.toList(figureFactory.buildLineEquation(
					ElementType.DistanceFromPointZToLineAB.ordinal(), baseFigureA.ordinal(),
					ElementType.PointZ.ordinal(), varX, varY, solverA.getA(), solverA.getB(), solverA.getC(),
					null).getParts());
			ArrayList equationB = figureFactory.toList(figureFactory.buildLineEquation(
					ElementType.DistanceFromPointZToLineAB.ordinal(), baseFigureB.ordinal(),
					ElementType.PointZ.ordinal(), varX, varY, solverB.getA(), solverB.getB(), solverB.getC(),
					null).getParts());
			addPart(eid, new MathLine(figureFactory.combineLists(equationA, equationB), comment));

			comment = new TextFormatter().format(Messages.getMessage("Wykonanie działań"));
			list.addItem(new MathLine(figureFactory.buildEquality(stringsA, stringsB), comment));

			setText(eid, Messages.getMessage("Opuszczamy wartość bezwzględną i otrzymujemy 2 równania"));
			String[] lhsTokens = resultA.toStrings();
			String[] equalityView = figureFactory.formatEquation(lhsTokens, resultB, null, false);
			list.addItem(new MathLine(equalityView));
			equalityView = figureFactory.formatEquation(lhsTokens, resultB2, null, false);
			list.addItem(new MathLine(equalityView));
			list.addItem(new MathLine(new String[] {}, Messages.getMessage("Pierwsze równanie")));
			list.incrementDepth();

			ArgumentSlot slotA = new ArgumentSlot();
			ArgumentSlot slotB = new ArgumentSlot();
			CompositeExpression diff = CompositeExpression.difference(resultA, resultB);
			String solveVar;
			// The solver picks the variable to isolate: x when the difference has no y, which is
			// the case for a vertical bisector, and y otherwise.
			if (!CompositeExpression.containsSymbol(diff, varY)) {
				solveVar = "x";
				slotA.setTokens(new String[] { "x" });
				slotB.setTokens(new String[] { "y" });
			} else {
				solveVar = "y";
				slotA.setTokens(new String[] { "y" });
				slotB.setTokens(new String[] { "x" });
			}
			// Clones are passed because resultA is used again for the second equation. The second
			// solver takes the originals, since nothing uses them afterwards.
			EquationSolver solver = new EquationSolver(resultA.clone(), resultB.clone(), Relation.Equal);
			solver.setVariables(slotA);
			solver.setXVariable(slotB);
			// Index 1 of buildSolution holds the step list; that is what the cast relies on.
			LineList subList = (LineList) solver.buildSolution().get(1);
			list.appendList(subList);
			if (solver.hasSolution()) {
				MathNode simplified = solver.getSimplified();
				Equation resolved = buildEquationLine(simplified, new Symbol(solveVar), varX);
				// The first bisector is saved with storeLine and the second with setLine, so the
				// two solutions land in different places.
				storeLine(eid, resolved);
				String[] resT = resolved.getLhs().getTokens();
				equalityView = figureFactory.buildEquality(resT, resolved.getRhs().getTokens());
				list.addItem(new MathLine(equalityView, LineType.Result));
			}
			list.decrementDepth();
			list.addItem(new MathLine(new String[] {}, Messages.getMessage("Drugie równanie")));
			list.incrementDepth();

			diff = CompositeExpression.difference(resultA, resultB2);
			if (!CompositeExpression.containsSymbol(diff, varY)) {
				solveVar = "x";
				slotA.setTokens(new String[] { "x" });
				slotB.setTokens(new String[] { "y" });
			} else {
				solveVar = "y";
				slotA.setTokens(new String[] { "y" });
				slotB.setTokens(new String[] { "x" });
			}
			solver = new EquationSolver(resultA, resultB2, Relation.Equal);
			solver.setVariables(slotA);
			solver.setXVariable(slotB);
			subList = (LineList) solver.buildSolution().get(1);
			list.appendList(subList);
			if (solver.hasSolution()) {
				MathNode simplified = solver.getSimplified();
				Equation resolved = buildEquationLine(simplified, new Symbol(solveVar), varX);
				setLine(eid, resolved);
				String[] resT = resolved.getLhs().getTokens();
				equalityView = figureFactory.buildEquality(resT, resolved.getRhs().getTokens());
				list.addItem(new MathLine(equalityView, LineType.Result));
			}
			list.decrementDepth();
		}
		// Closes the calculation on every path after the early returns, including when the
		// coefficients could not be found.
		endCalculation(eid);
	}

	/**
	 * Returns the pointZX field.
	 */
	public MathNode getEquation() {
		return pointZX;
	}

	private MathNode pointZX;
	private Equation lineAC;
	private MathNode pointAX;
	private Equation lineAngleBisector;
	private MathNode pointAY;
}
