package geometry2;

import app.formula.ArithmeticFormatter;
import geometry.Equation;
import geometry.EquationSolver;
import geometry.LineGeometrySolver;
import geometry.TermTriple;
import geometry.VectorExercise;
import geometry.VectorQuantity;
import i18n.Messages;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;
import math.CompositeExpression;

public class GeometryConstruction extends LineGeometrySolver {

	@Override
	public boolean allowsConstants() {
		return false;
	}

	/**
	 * Sets the X coordinate of point Z and passes the previous value to updateValue, so that
	 * listeners can compare the old value with the new one.
	 */
	public void setPointZX(final MathNode b) {
		MathNode old = pointZX;
		pointZX = b;
		updateValue(ElementType.PointZX.ordinal(), pointZX, old);
	}

	public MathNode getPointZConstruction() {
		return equationX.hasBothSides() ? equationX.getRhs() : null;
	}

	public void setPointZY(final MathNode b) {
		MathNode old = pointZY;
		pointZY = b;
		updateValue(ElementType.PointZY.ordinal(), pointZY, old);
	}

	public void setVectorUX(final MathNode b) {
		// The X component of vector U is stored as the first term of figureFinder, not in a field
		// of its own. getConstraint returns this same triple for the VectorU row.
		MathNode old = figureFinder.getFirst();
		figureFinder.setFirst(b);
		updateValue(ElementType.VectorUX.ordinal(), figureFinder.getFirst(), old);
	}

	public void setVectorUY(final MathNode b) {
		MathNode old = figureFinder.getSecond();
		figureFinder.setSecond(b);
		updateValue(ElementType.VectorUY.ordinal(), figureFinder.getSecond(), old);
	}

	@Override
	public boolean hasValue(final int row) {
		ElementType cell = ElementType.values()[row];

		switch (cell) {
		case PointA:
			return getPointAX() != null || getPointAY() != null;
		case PointB:
			return getPointBX() != null || getPointBY() != null;
		case PointC:
			return getPointCX() != null || getPointCY() != null;
		case Midpoint:
			return getMidpointX() != null || getMidpointY() != null;
		case PointZ:
			return getPointZX() != null || getPointZY() != null;
		case VectorU:
			return getVectorUX() != null || getVectorUY() != null;
		default:
			return super.hasValue(row);
		}
	}

	public void setPointBY(final MathNode b) {
		MathNode old = pointBY;
		pointBY = b;
		updateValue(ElementType.PointBY.ordinal(), pointBY, old);
	}

	public void setPointCX(final MathNode b) {
		MathNode old = pointCX;
		pointCX = b;
		updateValue(ElementType.PointCX.ordinal(), pointCX, old);
	}

	public void setPointCY(final MathNode b) {
		MathNode old = pointCY;
		pointCY = b;
		updateValue(ElementType.PointCY.ordinal(), pointCY, old);
	}

	public MathNode getLineConstruction() {
		return constructionLine.hasBothSides() ? constructionLine.getRhs() : null;
	}

	public MathNode getAngleLineA() {
		return angleLineA.hasBothSides() ? angleLineA.getRhs() : null;
	}

	public MathNode getLineABReflected() {
		return lineABReflected.hasBothSides() ? lineABReflected.getRhs() : null;
	}

	public void setFocusElement(ElementType cell) {
		this.selectedElement = cell;
	}
	/**
	 * Adds the two-point line equation to the step list of the given row, then solves for an
	 * explicit line equation. It returns null, leaving only the intermediate steps, when the
	 * solver finds no solution.
	 */
	public Equation addLineThroughPoints(int row, int x1, int y1, final MathNode urd1, final MathNode urd2, final MathNode urd3, final MathNode urd4) {
		LineList listRow = getStepsList(row);
		listRow.addItem(new MathLine(figureFactory.buildLinearDifference(x1, y1), Messages.translate("Równanie prostej przechodzącej przez 2 punkty")));
		EquationSolver przerobEq = EquationSolver.fromSystem(figureFactory.buildLinearDifferenceWithCoefficients(x1, y1, urd1, urd2, urd3, urd4).negate(), new ArithmeticFormatter());
		// When urd1 and urd3 are nearly equal, the two points share an x value. The line is then
		// vertical, so the solver is told to change the variable order instead of dividing by a
		// zero difference.
		przerobEq.setVariableOrder(MathUtils.nearlyEquals(urd1.getValue(), urd3.getValue()));
		// Only the second solution list, index 1, is appended to the steps. The buildSolution
		// result must therefore hold at least two entries.
		listRow.appendList(przerobEq.buildSolution().get(1));

		if (przerobEq.hasSolution()) {
			Equation newEq = buildEquationLine(przerobEq.getSimplified(), new Symbol(przerobEq.getVariables().getTitle(), przerobEq.getVariables().getDepth()), new Symbol(przerobEq.getXVariable().getName(), przerobEq.getXVariable().isHidden()));
			listRow.addItem(new MathLine(figureFactory.buildEquationText(newEq.getLhs().toStrings(), newEq.getRhs().toStrings()), LineType.Result));
			return newEq;
		}
		return null;
	}

	@Override
	public boolean isConstantCell(int i) {
		ElementType cell = ElementType.values()[i];

		switch (cell.ordinal()) {
		case 22:
		case 9:
		case 30:
		case 35:
			// getSecondLine returns null for any row other than the four line cells. This case
			// only works while these ordinals map to LineAB, LineAC, LineAngleBisector or
			// BisectorAB.
			return getSecondLine(i).hasBothSides();
		case 0:
		case 3:
		case 40:
		case 6:
		case 37:
			return hasBothAltValues(i);
		default:
			return false;
		}
	}

	@Override
	protected boolean isValidLink(MathNode mathNode) {
		return mathNode != null;
	}

	@Override
	protected TermTriple getConstraint(final int row) {
		switch (ElementType.values()[row]) {
		case VectorU:
			return figureFinder;
		default:
			return null;
		}
	}

	@Override
	public void setValue(int row, MathNode value) {
		ElementType cell = ElementType.values()[row];

		switch (cell) {
		case PointAX:
			cachedPointAX = value;
			break;
		case PointAY:
			cachedPointAY = value;
			break;
		case PointBX:
			cachedPointBX = value;
			break;
		case PointBY:
			cachedPointBY = value;
			break;
		case PointCX:
			cachedPointCX = value;
			break;
		case PointCY:
			cachedPointCY = value;
			break;
		case MidpointX:
			cachedMidpointX = value;
			break;
		case MidpointY:
			cachedMidpointY = value;
			break;
		case PointZX:
			cachedPointZX = value;
			break;
		case PointZY:
			cachedPointZY = value;
			break;
		default:
			break;
		}
	}

	@Override
	protected void setLine(int row, Equation newLine) {
		ElementType cell = ElementType.values()[row];

		switch (cell) {
		case LineAB:
			lineAB = newLine;
			break;
		case LineAC:
			lineAC = newLine;
			break;
		case LineAngleBisector:
			lineAngleBisector2 = newLine;
			break;
		case BisectorAB:
			bisectorAB = newLine;
			break;
		default:
			break;
		}
	}

	@Override
	protected Equation getSecondLine(int row) {
		ElementType cell = ElementType.values()[row];

		switch (cell) {
		case LineAB:
			return lineAB;
		case LineAC:
			return lineAC;
		case LineAngleBisector:
			return lineAngleBisector2;
		case BisectorAB:
			return bisectorAB;
		default:
			return null;
		}
	}

	public MathNode getPointAX() {
		return pointAX;
	}

	public MathNode getPointU() {
		return perpendicularLineAB.hasBothSides() ? perpendicularLineAB.getRhs() : null;
	}

	public MathNode getPointAY() {
		return pointAY;
	}

	public MathNode getPointBX() {
		return pointBX;
	}

	public MathNode getPointBY() {
		return pointBY;
	}

	public MathNode getBisectorPoint() {
		return parallelLineAB.hasBothSides() ? parallelLineAB.getRhs() : null;
	}

	@Override
	public void setCellFunction(int row, Equation value) {
		storeLine(row, value);
	}

	public MathNode getPointO() {
		// This returns the stored length of AB, not a point coordinate.
		return lengthAB;
	}

	public MathNode getPointQ() {
		return distanceBetweenLines;
	}

	public MathNode getPointN() {
		return distanceFromPointZToLineAB;
	}

	public MathNode getMidpointX() {
		return midpointX;
	}

	public MathNode getMidpointY() {
		return midpointY;
	}

	@Override
	public GeometryFormulas getCalculator() {
		return figureFactory;
	}

	// Builds the vectors from the vertex to both points and solves the angle between them via the cosine formula.
	public void buildCosineAngle(ElementType angleCell, ElementType vertexCell, ElementType firstPointCell, ElementType secondPointCell) {
		// Nothing is recorded unless the vertex and both points have both coordinates.
		if (hasBothValues(vertexCell.ordinal()) && hasBothValues(firstPointCell.ordinal()) && hasBothValues(secondPointCell.ordinal())) {
			MathNode Ux = getFirstLineValue(firstPointCell.ordinal());
			MathNode Uy = getSecondLineValue(firstPointCell.ordinal());
			MathNode Vx = getFirstLineValue(secondPointCell.ordinal());
			MathNode Vy = getSecondLineValue(secondPointCell.ordinal());
			MathNode Gx = getFirstLineValue(vertexCell.ordinal());
			MathNode Gy = getSecondLineValue(vertexCell.ordinal());

			int r = angleCell.ordinal();
			// Clearing the angle row first keeps steps from an earlier run from mixing with the
			// new ones.
			clearElement(r);
			LineList list = getStepsList(r);
			addExplanation(r, new TextFormatter().format(Messages.translate("Wykorzystamy wzór na cosinus kąta między wektorami. W tym celu wyznaczamy wektory z punktu %s do punktu %s oraz z punktu %s do %s"), argumentTable.getTokens(vertexCell.ordinal()),
				argumentTable.getTokens(firstPointCell.ordinal()), argumentTable.getTokens(vertexCell.ordinal()), argumentTable.getTokens(secondPointCell.ordinal())));
			calculateInputs(r, new int[] { vertexCell.ordinal(), firstPointCell.ordinal(), secondPointCell.ordinal() });

			list.addItem(new MathLine(figureFactory.buildVectorDefinition(ElementType.VectorU.ordinal(), vertexCell.ordinal(), firstPointCell.ordinal()), new TextFormatter().format(
				Messages.translate("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"), argumentTable.getTokens(vertexCell.ordinal()), argumentTable.getTokens(firstPointCell.ordinal()), argumentTable.getTokens(ElementType.VectorU.ordinal()))));
			list.addItem(new MathLine(figureFactory.buildVectorDefinitionWithLabels(ElementType.VectorU.ordinal(), vertexCell.ordinal(), firstPointCell.ordinal(), Gx, Gy, Ux, Uy)));
			// Vector U is the first point minus the vertex. The raw coordinates must be read
			// before this overwrites Ux and Uy. For example, vertex (1,2) and point (4,6) give U =
			// (3,4).
			Ux = CompositeExpression.difference(Ux, Gx);
			Uy = CompositeExpression.difference(Uy, Gy);
			list.addItem(new MathLine(figureFactory.buildVectorRelation(ElementType.VectorU.ordinal(), Ux, Uy)));
			list.addItem(new MathLine(figureFactory.buildVectorDefinition(ElementType.VectorV.ordinal(), vertexCell.ordinal(), secondPointCell.ordinal()), new TextFormatter().format(
				Messages.translate("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"), argumentTable.getTokens(vertexCell.ordinal()), argumentTable.getTokens(secondPointCell.ordinal()), argumentTable.getTokens(ElementType.VectorV.ordinal()))));
			list.addItem(new MathLine(figureFactory.buildVectorDefinitionWithLabels(ElementType.VectorV.ordinal(), vertexCell.ordinal(), secondPointCell.ordinal(), Gx, Gy, Vx, Vy)));
			Vx = CompositeExpression.difference(Vx, Gx);
			Vy = CompositeExpression.difference(Vy, Gy);
			list.addItem(new MathLine(figureFactory.buildVectorRelation(ElementType.VectorV.ordinal(), Vx, Vy)));

			VectorExercise tmp = createAngleTemplate();
			// Automatic recalculation stays off while the first three components are entered, so
			// the angle is computed only once, when the fourth component Vy arrives with
			// recalculation turned back on.
			tmp.setAutoRecalc(false);
			tmp.evaluate(VectorQuantity.UxCoordinate.ordinal(), Ux);
			tmp.evaluate(VectorQuantity.UyCoordinate.ordinal(), Uy);
			tmp.evaluate(VectorQuantity.VxCoordinate.ordinal(), Vx);
			tmp.setAutoRecalc(true);
			tmp.evaluate(VectorQuantity.VyCoordinate.ordinal(), Vy);

			// A null angle means the template could not compute it, for example when a vector has
			// zero length. In that case the angle cell gets no value, but endCalculation still
			// runs.
			if (tmp.getCellValue(VectorQuantity.AngleBetweenUAndV.ordinal()) != null) {
				// resetValue is called on the template angle before it is read back and stored in
				// the angle row.
				tmp.resetValue(VectorQuantity.AngleBetweenUAndV.ordinal());
				setCell(r, tmp.getCellValue(VectorQuantity.AngleBetweenUAndV.ordinal()));
				TextValue formula = new TextFormatter().format(Messages.translate("Wzór na cosinus kąta między wektorami"));
				// This records the list size before the template steps are appended. The first
				// appended step can then be labelled with the formula caption, so the template
				// must contribute at least one step.
				int rlistSize = list.size();
				appendListFiltered(r, tmp.getStepsList(VectorQuantity.AngleBetweenUAndV.ordinal()), 0, true);
				list.getItem(rlistSize).setSecondValue(formula);
			}
			endCalculation(r);
		}
	}

	private Equation equationX;
	private Equation angleLineA;
	private Equation lineAC;
	private Equation bisectorAB;
	private Equation perpendicularLineAB;
	private Equation parallelLineAB;
	private Equation lineABReflected;
	private Equation lineAB;
	private Equation lineAngleBisector2;
	private Equation constructionLine;
	private MathNode lengthAB;
	private MathNode distanceBetweenLines;
	private MathNode distanceFromPointZToLineAB;
	private MathNode midpointX;
	private MathNode midpointY;
	private MathNode pointAX;
	private MathNode pointAY;
	private MathNode pointBX;
	private MathNode pointBY;
	private MathNode pointCX;
	private MathNode pointCY;
	private MathNode cachedPointAX;
	private MathNode cachedPointAY;
	private MathNode cachedPointBX;
	private MathNode cachedPointBY;
	private MathNode cachedPointCX;
	private MathNode cachedPointCY;
	private MathNode cachedMidpointX;
	private MathNode cachedMidpointY;
	private MathNode cachedPointZX;
	private MathNode cachedPointZY;
	private TermTriple figureFinder;
	private MathNode pointZX;
	private MathNode pointZY;
	private ElementType selectedElement;
	private final GeometryFormulas figureFactory;
}
