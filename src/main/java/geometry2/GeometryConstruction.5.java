package geometry2;

import app.formula.Relation;
import geometry.AbstractSolver;
import geometry.Equation;
import geometry.EquationSolver;
import i18n.Messages;
import lineform.IntersectionSolver;
import math.CompositeExpression;
import math.ExprUtils;
import math.FractionExpression;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;

import java.util.ArrayList;

public class GeometryConstruction extends AbstractSolver {
	/**
	 * Distance between two lines. Returns without output unless both figures are valid lines.
	 * Parallel lines with matching or opposite coefficients use the general-form formula. Any
	 * other pair uses a point on one line and its distance to the other line.
	 */
	public void solveLinesDistance(final ElementType solveFor, final ElementType element1, final ElementType element2) {
		Equation line1 = findFigureByIndex(element1.ordinal());
		Equation line2 = findFigureByIndex(element2.ordinal());

		if (!CollinearityChecker.isValidLine(line1) || !CollinearityChecker.isValidLine(line2)) {
			return;
		}

		final int targetSlot = solveFor.ordinal();
		beginCalculation(targetSlot);

		LineList calc = getCalculations(targetSlot);
		// Lines reported here as coinciding get a distance of zero and end at once. No coefficient
		// formula is shown for them.
		if (CollinearityChecker.areParallel(line1, line2)) {
			addExplanation(targetSlot,
					new TextFormatter().format(Messages.translate("Proste %s i %s się pokrywają"),
							argumentTable.getTokens(element1.ordinal()), argumentTable.getTokens(element2.ordinal())));
			MathNode zero = new FractionExpression(0L);
			setCell(targetSlot, zero);
			calc.addItem(new MathLine(figureFactory.buildValueFormula(targetSlot, zero), LineType.Result));
			endCalculation(targetSlot);
			return;
		}

		IntersectionSolver solver1 = new IntersectionSolver(line1, null, null);
		solver1.prepare(false, false);
		IntersectionSolver solver2 = new IntersectionSolver(line2, null, null);
		solver2.prepare(false, false);
		if (!solver1.isValid() || !solver2.isValid()) {
			endCalculation(targetSlot);
			return;
		}

		// The first pair of coefficient sets comes from prepare(false, ...). When A and B match,
		// or are exactly negated, the lines can use the |C1 - C2| formula directly.
		boolean isSameValues = MathUtils.nearlyEquals(solver1.getA().getValue(), solver2.getA().getValue())
				&& MathUtils.nearlyEquals(solver1.getB().getValue(), solver2.getB().getValue());
		boolean isOppositeValues = false;
		boolean useNormalizedEquationFor1 = false;
		if (!isSameValues) {
			isOppositeValues = MathUtils.nearlyEquals(solver1.getA().getValue(), -solver2.getA().getValue())
					&& MathUtils.nearlyEquals(solver1.getB().getValue(), -solver2.getB().getValue());
			if (!isOppositeValues) {
				// The first comparison failed, so both lines are compared again after
				// prepare(true, ...). The flag is set even if this second comparison also fails.
				// It only matters inside the parallel branch below.
				IntersectionSolver solver3 = new IntersectionSolver(line1, null, null);
				solver3.prepare(true, false);
				IntersectionSolver solver4 = new IntersectionSolver(line2, null, null);
				solver4.prepare(true, false);
				isSameValues = MathUtils.nearlyEquals(solver3.getA().getValue(), solver4.getA().getValue())
						&& MathUtils.nearlyEquals(solver3.getB().getValue(), solver4.getB().getValue());
				if (!isSameValues) {
					isOppositeValues = MathUtils.nearlyEquals(solver3.getA().getValue(), -solver4.getA().getValue())
							&& MathUtils.nearlyEquals(solver3.getB().getValue(), -solver4.getB().getValue());
				}
				useNormalizedEquationFor1 = true;
			}
		}
		if (isSameValues || isOppositeValues) {
			addExplanation(targetSlot, new TextFormatter()
					.format(Messages.translate("Wzór na odległość między prostymi równoległymi podanymi w postaci ogólnej")));
			calc.addItem(new MathLine(figureFactory.buildAbsDifference(targetSlot, element1.ordinal(), element2.ordinal())));
			calculateInputs(targetSlot, new int[]{element1.ordinal(), element2.ordinal()});
			addExplanation(targetSlot, new TextFormatter().format((String) names.get(element1.ordinal())));
			// These solvers rebuild the coefficients and write their steps into calc, so they
			// appear in the explanation. They use the same prepare mode that made the comparison
			// succeed.
			IntersectionSolver solver3 = new IntersectionSolver(line1, calc, figureFactory, element1.ordinal());
			solver3.prepare(useNormalizedEquationFor1, false);
			addExplanation(targetSlot, new TextFormatter().format((String) names.get(element2.ordinal())));
			IntersectionSolver solver4 = new IntersectionSolver(line2, calc, figureFactory, element2.ordinal());
			// The second flag is true only when the coefficients were found to be opposite. Its
			// value depends on the comparison above.
			solver4.prepare(useNormalizedEquationFor1, isOppositeValues);

			TextValue description = new TextFormatter().format(Messages.translate("Podstawiamy do wzoru"));
			calc.addItem(new MathLine(figureFactory.buildAbsDifferenceWithCoefficients(targetSlot, element1.ordinal(),
					element2.ordinal(), solver3.getA(), solver3.getB(), solver3.getC(), solver4.getC()), description));
			// The value is shown once as computed. It is then reset and stored, and shown again as
			// the final result line.
			MathNode result = CollinearityChecker.computeCrossTerm(solver3.getA(), solver3.getB(), solver3.getC(), solver4.getC());
			calc.addItem(new MathLine(figureFactory.buildValueFormula(targetSlot, result)));
			result.reset();
			setCell(targetSlot, result);
			calc.addItem(new MathLine(figureFactory.buildValueFormula(targetSlot, result), LineType.Result));

			endCalculation(targetSlot);
			return;
		}

		Equation displayLine;
		// By default the point is found on element1 and measured against element2. The block below
		// can swap both the equations and the labels.
		ElementType movingPointSource = element1; //  Punkt obliczany najpierw na tej prostej
		ElementType targetLine = element2;
		// When line2 has neither side near zero, the roles are swapped. The point is then taken on
		// line2 and measured to line1. The labels are swapped with the equations so the text stays
		// consistent.
		if (!MathUtils.nearlyEquals(line2.getRhs().getValue(), 0) && !MathUtils.nearlyEquals(line2.getLhs().getValue(), 0)) {
			Equation temporary = line1;
			line1 = line2;
			line2 = temporary;
			ElementType temporaryLine = movingPointSource;
			movingPointSource = targetLine;
			targetLine = temporaryLine;
		}

		Equation equation1_general = new Equation(line1.getLhs().clone(), line1.getRhs().clone(), line1.getOperator());
		MathNode equation1_diff = CompositeExpression.subtract(equation1_general.getLhs(), equation1_general.getRhs());
		// The equation is solved for y when it contains y, otherwise for x. The other variable is
		// then set to 0 to get one point. For example, 2x + y - 4 = 0 gives y = -2x + 4, then x =
		// 0 gives the point (0, 4).
		boolean isByY = ExprUtils.containsVariable(equation1_diff, "y");
		ExprUtils.containsVariable(equation1_diff, "x");
		EquationSolver eSolver = EquationSolver.createPair(equation1_general.getLhs(), equation1_general.getRhs(), !isByY);
		ArrayList<LineList> solveList = eSolver.buildSolution();
		displayLine = new Equation(new Symbol(eSolver.getVariables().getName(), eSolver.getVariables().getLabel()),
				eSolver.getSimplified(), Relation.Equal);

		addExplanation(targetSlot, new TextFormatter()
				.format(Messages.translate("Wyznaczymy dowolny punkt na prostej %s i obliczymy odległość tego punktu od prostej %s"),
						argumentTable.getTokens(movingPointSource.ordinal()), argumentTable.getTokens(targetLine.ordinal())));
		calculateInputs(targetSlot, new int[]{element1.ordinal(), element2.ordinal()});
		// Index 1 of the solution lists holds the steps that are appended to the calculation. Both
		// solvers must return at least two lists.
		solveList.get(1).getItem(0).setAltLabel((String) names.get(movingPointSource.ordinal()));
		solveList.get(1).peekLast().setFixed(true);
		calc.appendList(solveList.get(1));

		ElementType targetPoint1 = ElementType.PointA;
		TextValue description1 = new TextFormatter().format(Messages.translate("Wyznaczamy współrzędne dowolnego punktu %s na prostej %s np. gdy %s=%s"),
				argumentTable.getTokens(targetPoint1.ordinal()), argumentTable.getTokens(movingPointSource.ordinal()),
				new String[]{isByY ? "x" : "y"}, new String[]{Integer.toString(0)});
		EquationSolver eSolver2 = EquationSolver.createPair(displayLine.getLhs().clone().substitute(isByY ? "x" : "y", new FractionExpression(0L)),
				displayLine.getRhs().clone().substitute(isByY ? "x" : "y", new FractionExpression(0L)), !isByY);
		solveList = eSolver2.buildSolution();
		solveList.get(1).getItem(0).setSecondValue(description1);
		calc.appendList(solveList.get(1));
		// This returns when no value exists for the chosen coordinate.
		if (!eSolver2.hasSolution()) {
			return;
		}

		MathNode value1 = isByY ? new FractionExpression(0L) : eSolver2.getSimplified();
		MathNode value2 = isByY ? eSolver2.getSimplified() : new FractionExpression(0L);
		calc.addItem(new MathLine(figureFactory.buildCoordinateFormula(targetPoint1.ordinal(), value1, value2)));
		// PointA is stored only for the duration of the point-to-line steps. It is cleared right
		// afterwards so the temporary point is not left in the cells.
		setCell(figureFactory.getFirstComponent(targetPoint1.ordinal()), value1);
		setCell(figureFactory.getSecondComponent(targetPoint1.ordinal()), value2);

		addPointLineDistanceSteps(targetSlot, targetPoint1.ordinal(), targetLine.ordinal());

		setCell(figureFactory.getFirstComponent(targetPoint1.ordinal()), null);
		setCell(figureFactory.getSecondComponent(targetPoint1.ordinal()), null);
		endCalculation(targetSlot);
	}

	private Equation lineAC;
	private MathNode pointAX;
	private MathNode midpointY;
	private ElementType currentElement;
	private MathNode cachedPointAY;
	private MathNode cachedMidpointY;
	private final GeometryFormulas figureFactory;

	/**
	 * Angle bisector through the vertex. A point Z is built on the side2 arm at the same distance
	 * from the vertex as side1. This makes the triangle side1-vertex-Z isosceles, and the bisector
	 * is the perpendicular bisector of side1-Z. For example, with A(0,0), B(3,0) and C(0,4): |AB|
	 * = 3, |AC| = 4, u = (0,4), v = (3/4)u = (0,3), and Z = (0,3).
	 */
	public void solveAngleBisector(final ElementType solveFor, final ElementType vertex, final ElementType side1, final ElementType side2) {
		// All three points need both coordinates. Otherwise nothing is computed and no calculation
		// is started.
		if (!hasBothValues(vertex.ordinal()) || !hasBothValues(side1.ordinal()) || !hasBothValues(side2.ordinal())) {
			return;
		}
		MathNode pointB_x = getFirstLineValue(side1.ordinal());
		MathNode pointB_y = getSecondLineValue(side1.ordinal());
		MathNode pointC_x = getFirstLineValue(side2.ordinal());
		MathNode pointC_y = getSecondLineValue(side2.ordinal());
		MathNode pointA_x = getFirstLineValue(vertex.ordinal());
		MathNode pointA_y = getSecondLineValue(vertex.ordinal());
		int hypothesisPointZ = ElementType.PointZ.ordinal();
		final int targetSlot = solveFor.ordinal();
		beginCalculation(targetSlot);

		LineList calc = getCalculations(targetSlot);
		addExplanation(targetSlot, new TextFormatter().format(Messages.translate("Na ramionach kąta budujemy trójkąt równoramienny. "
						+ "Szukana dwusieczna jest symetralną odcinka będącego podstawą tego trójkąta. Przyjmijmy, że odcinek "
						+ "%s%s jest jednym z ramion trójkąta, a drugi zostanie obliczony"),
					argumentTable.getTokens(vertex.ordinal()), argumentTable.getTokens(side1.ordinal())));
		calculateInputs(targetSlot, new int[]{vertex.ordinal(), side1.ordinal(), side2.ordinal()});
		TextValue description;
		description = new TextFormatter().format(Messages.translate("Wyznaczamy długość odcinka |%s%s|"),
				argumentTable.getTokens(vertex.ordinal()), argumentTable.getTokens(side1.ordinal()));
		calc.addItem(new MathLine(figureFactory.buildSquaredDistanceFormula(vertex.ordinal(), side1.ordinal(), null, null, null, null, null, true), description));
		MathLine line = new MathLine(figureFactory.buildSquaredDistanceFormula(vertex.ordinal(), side1.ordinal(), pointA_x, pointA_y, pointB_x, pointB_y, null, true));
		calc.addItem(line);
		MathNode distanceAB = computeDistance(pointA_x, pointA_y, pointB_x, pointB_y);
		calc.addItem(new MathLine(figureFactory.buildLabeledResult(argumentTable.getResolvedTokens(figureFactory.getCrossTerm(vertex.ordinal(),
				side1.ordinal())), distanceAB)));

		description = new TextFormatter().format(Messages.translate("Wyznaczamy długość odcinka |%s%s|"),
				argumentTable.getTokens(vertex.ordinal()), argumentTable.getTokens(side2.ordinal()));
		calc.addItem(new MathLine(figureFactory.buildSquaredDistanceFormula(vertex.ordinal(), side2.ordinal(), null, null, null, null, null, true), description));
		calc.addItem(new MathLine(figureFactory.buildSquaredDistanceFormula(vertex.ordinal(), side2.ordinal(), pointA_x, pointA_y, pointC_x, pointC_y, null, true)));
		MathNode distanceAC = computeDistance(pointA_x, pointA_y, pointC_x, pointC_y);
		calc.addItem(new MathLine(figureFactory.buildLabeledResult(argumentTable.getResolvedTokens(figureFactory.getCrossTerm(vertex.ordinal(),
				side2.ordinal())), distanceAC)));

		// When the arms are already equally long, the triangle is already isosceles. The
		// perpendicular bisector of side1-side2 is used directly, and no Z is built.
		if (MathUtils.nearlyEquals(distanceAB.getValue(), distanceAC.getValue())) {
			addExplanation(targetSlot, new TextFormatter().format(Messages.translate("Odcinki są takiej samej długości, więc trójkąt "
							+ "%s%s%s jest już równoramienny. Symetralna odcinka %s%s będzie szukaną dwusieczną kąta"),
					argumentTable.getTokens(side1.ordinal()), argumentTable.getTokens(vertex.ordinal()),
					argumentTable.getTokens(side2.ordinal()), argumentTable.getTokens(side1.ordinal()),
					argumentTable.getTokens(side2.ordinal())));
			addPerpendicularBisectorSteps(targetSlot, side1.ordinal(), side2.ordinal(), ElementType.Midpoint.ordinal());
			endCalculation(targetSlot);
			return;
		}

		description = new TextFormatter().format(Messages.translate("Wyznaczamy stosunek długości odcinka |%s%s| do |%s%s|"),
				argumentTable.getTokens(vertex.ordinal()), argumentTable.getTokens(side1.ordinal()),
				argumentTable.getTokens(vertex.ordinal()), argumentTable.getTokens(side2.ordinal()));
		CompositeExpression list = CompositeExpression.of(new Symbol("x",
					argumentTable.getResolvedTokens(figureFactory.getCrossTerm(vertex.ordinal(),
					side1.ordinal()))), new Symbol("y", argumentTable.getResolvedTokens(figureFactory.getCrossTerm(vertex.ordinal(), side2.ordinal()))));
		// This is the ratio |vertex-side1| / |vertex-side2|. Scaling u by it gives a vector along
		// the side2 arm whose length equals |vertex-side1|. The distances are nearly equal only in
		// the branch above, so the two lengths differ here.
		CompositeExpression quotientExpression = CompositeExpression.of(distanceAB, distanceAC);
		line = new MathLine(figureFactory.buildExpressionLine(list.toStrings(), quotientExpression, null, false), description);
		calc.addItem(line);
		// The ratio is shown before and after reset. The same expression object is later used to
		// scale u.
		quotientExpression.reset();
		line = new MathLine(figureFactory.buildExpressionLine(list.toStrings(), quotientExpression, null, false));
		calc.addItem(line);

		description = new TextFormatter().format(Messages.translate("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"),
				argumentTable.getTokens(vertex.ordinal()), argumentTable.getTokens(side2.ordinal()), argumentTable.getTokens(ElementType.VectorU.ordinal()));
		line = new MathLine(figureFactory.buildVectorDefinition(ElementType.VectorU.ordinal(), vertex.ordinal(), side2.ordinal()), description);
		calc.addItem(line);
		line = new MathLine(figureFactory.buildVectorDefinitionWithLabels(ElementType.VectorU.ordinal(), vertex.ordinal(), side2.ordinal(), pointA_x, pointA_y, pointC_x, pointC_y));
		calc.addItem(line);
		MathNode vectorU_x = CompositeExpression.subtract(pointC_x, pointA_x);
		MathNode vectorU_y = CompositeExpression.subtract(pointC_y, pointA_y);
		line = new MathLine(figureFactory.buildVectorComponents(ElementType.VectorU.ordinal(), vectorU_x, vectorU_y));
		calc.addItem(line);

		description = new TextFormatter().format(Messages.translate("Wyznaczamy wektor o długości odcinka |%s%s| na drugim ramieniu kąta"),
				argumentTable.getTokens(vertex.ordinal()), argumentTable.getTokens(side1.ordinal()));
		CompositeExpression quotient2 = new CompositeExpression(quotientExpression, CompositeExpression.Operator.Multiplication);
		quotient2.appendSymbol(new Symbol("u", argumentTable.getResolvedTokens(ElementType.VectorU.ordinal())));
		line = new MathLine(figureFactory.buildValueFormula(ElementType.VectorV.ordinal(), quotient2), description);
		calc.addItem(line);
		// v = ratio * u, taken componentwise.
		MathNode vectorV_x = CompositeExpression.scale(quotientExpression, vectorU_x);
		MathNode vectorV_y = CompositeExpression.scale(quotientExpression, vectorU_y);
		line = new MathLine(figureFactory.buildVectorComponents(ElementType.VectorV.ordinal(), vectorV_x, vectorV_y));
		calc.addItem(line);

		description = new TextFormatter().format(Messages.translate("Wyznaczamy na drugim ramieniu kąta punkt %s, równooddalony od wierzchołka "
						+ "%s jak punkt %s i otrzymujemy trójkąt równoramienny %s%s%s"),
				argumentTable.getTokens(hypothesisPointZ), argumentTable.getTokens(vertex.ordinal()),
				argumentTable.getTokens(side1.ordinal()), argumentTable.getTokens(side1.ordinal()),
				argumentTable.getTokens(vertex.ordinal()), argumentTable.getTokens(hypothesisPointZ));
		line = new MathLine(figureFactory.buildSwitchedEquation(hypothesisPointZ,
				ElementType.VectorV.ordinal(), vertex.ordinal(), hypothesisPointZ), description);
		calc.addItem(line);
		line = new MathLine(figureFactory.buildSwitchedEquationWithLabels(hypothesisPointZ,
				ElementType.VectorV.ordinal(), vertex.ordinal(), hypothesisPointZ, vectorV_x, vectorV_y, pointA_x, pointA_y));
		calc.addItem(line);

		// Z = vertex + v, which puts Z on the side2 arm at the side1 distance from the vertex.
		MathNode pointZ_x = CompositeExpression.add(pointA_x, vectorV_x);
		MathNode pointZ_y = CompositeExpression.add(pointA_y, vectorV_y);
		line = new MathLine(figureFactory.buildCoordinateFormula(hypothesisPointZ, pointZ_x, pointZ_y));
		calc.addItem(line);

		addExplanation(targetSlot, new TextFormatter().format(Messages.translate("Wyznaczamy symetralną odcinka %s%s będącego podstawą trójkąta "
						+ "równoramiennego %s%s%s. Symetralna będzie szukaną dwusieczną kąta"),
				argumentTable.getTokens(side1.ordinal()), argumentTable.getTokens(hypothesisPointZ),
				argumentTable.getTokens(side1.ordinal()), argumentTable.getTokens(vertex.ordinal()),
				argumentTable.getTokens(hypothesisPointZ)));

		// Z's coordinates are placed in the cells only while the bisector steps read them. They
		// are cleared straight afterwards.
		setCell(figureFactory.getFirstComponent(hypothesisPointZ), pointZ_x);
		setCell(figureFactory.getSecondComponent(hypothesisPointZ), pointZ_y);
		addPerpendicularBisectorSteps(targetSlot, side1.ordinal(), hypothesisPointZ, ElementType.Midpoint.ordinal());
		setCell(figureFactory.getFirstComponent(hypothesisPointZ), null);
		setCell(figureFactory.getSecondComponent(hypothesisPointZ), null);
		endCalculation(targetSlot);
	}
}
