/*
 * Solves a rhombus for its eight quantities (perimeter, area, side, both diagonals, angles alpha
 * and beta, and height) from whichever cells the user enters, and records each derivation as a
 * list of displayable calculation lines. evaluate checks one cell, using the range rules in
 * evaluateCell among others, and stores the value through a setter. recalculate then looks at the
 * set of entered cells and runs a chain of compute methods, calling markComputed before each one.
 * The values live in six fields declared here plus the inherited inputValue (perimeter) and
 * outputValue (area). Every compute method reads these and overwrites one of them, so the order of
 * calls decides which inputs each step sees. Right-triangle steps take their labelled formulas
 * from four lazily built TriangleFormulas2 objects; all other formulas come from the
 * ParallelogramFormulas calculator.
 */
package figures;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import app.triangle2.AbstractFormula;
import app.triangle2.ParallelogramFormulas;
import app.triangle2.PolygonQuantity;
import app.triangle2.ProblemType;
import app.triangle2.ShapeType;
import app.triangle2.TriangleSolver2;
import app.triangle2.TriangleFormulas2;
import app.triangle2.TriangleProperty;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.CompositeExpression.Operator;
import math.ExprTags;
import math.Formulas;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.TrigFunction;
import math.TrigFunction.TrigKind;
import i18n.Messages;

/**
 * Quantities are addressed by PolygonQuantity ordinal throughout: cell positions, calculation
 * indices, hint givens and targets all use the same numbering.
 */
public class RhombusFigure extends AbstractFormula {
	/**
	 * Side length. Most compute methods read it, and several set it: the side-from-X methods,
	 * setSide and setCell.
	 */
	private MathNode side;
	/**
	 * Diagonal through the alpha vertices. In the half-diagonal right triangle, d1/2 = a·cos(α/2),
	 * so with alpha at most 90 it is the longer diagonal, and evaluateCell enforces d1 ≥ d2.
	 */
	private MathNode diagonal1;
	/**
	 * Diagonal through the beta vertices, with d2/2 = a·sin(α/2). For a=5 and α=60 it is 5, while
	 * diagonal1 is about 8.66.
	 */
	private MathNode diagonal2;

	/**
	 * Acute or right angle in degrees; evaluateCell caps it at 90. beta is kept as its supplement,
	 * 180 − alpha.
	 */
	private MathNode alpha;
	/**
	 * Obtuse or right angle in degrees; evaluateCell keeps it within [90, 180].
	 */
	private MathNode beta;

	/**
	 * Distance between opposite sides. It always satisfies h = a·sin α, which the height formulas
	 * and range checks rely on.
	 */
	private MathNode height;
	/**
	 * Right triangle formed by half-diagonals and side, built on first use by
	 * createSideDiagonalFormulas and reused afterwards.
	 */
	private TriangleFormulas2 sideDiagonalFormulas;
	/**
	 * Right triangle formed by height, an unnamed leg "x" and the side. Built on first use.
	 */
	private TriangleFormulas2 heightSideFormulas;
	/**
	 * Right triangle formed by height, leg "x" and diagonal2, with beta's half in the Alpha slot.
	 * Built on first use.
	 */
	private TriangleFormulas2 heightDiagonal2Formulas;
	/**
	 * Right triangle formed by height, leg "x" and diagonal1, with alpha's half in the Alpha slot.
	 * Built on first use.
	 */
	private TriangleFormulas2 heightDiagonal1Formulas;
	/**
	 * Source of the rhombus-level formulas (area, perimeter, side, diagonal, supplementary angle)
	 * and of formatTerm lines for the final results.
	 */
	private ParallelogramFormulas calculator;

	/**
	 * Uses the default definitions table; the label map comes through the table-only constructor
	 * below.
	 */
	public RhombusFigure() {
		this(ParallelogramFormulas.createDefinitions());
	}


	/**
	 * Maps a rhombus quantity to its slot in the side-diagonal triangle: side is the hypotenuse
	 * SideC, half of diagonal1 is leg SideB, half of diagonal2 is leg SideA, and the angles keep
	 * their own names. Every other quantity gives -1; each caller here passes one of the five
	 * mapped values.
	 */
	private int mapSideElement(final PolygonQuantity kind) {
		switch (kind) {
			case Side:
				return (TriangleProperty.SideC.ordinal());
			case Diagonal1:
				return (TriangleProperty.SideB.ordinal());
			case Diagonal2:
				return (TriangleProperty.SideA.ordinal());
			case Alpha:
				return (TriangleProperty.Alpha.ordinal());
			case Beta:
				return (TriangleProperty.Beta.ordinal());
			default:
				return (-1);
		}
	}

	/**
	 * Slot lookup for the height-diagonal1 triangle: Height maps to SideA and Alpha to the Alpha
	 * slot. The callers here ask only for Height and Alpha; any unmapped quantity gives -1.
	 */
	private int mapAlphaElement(final PolygonQuantity kind) {
		switch (kind) {
			case Diagonal2:
				return (TriangleProperty.SideC.ordinal());
			case Alpha:
				return (TriangleProperty.Alpha.ordinal());
			case Height:
				return (TriangleProperty.SideA.ordinal());
			default:
				return (-1);
		}
	}

	/**
	 * Slot lookup for the height-diagonal2 triangle, where beta's half sits in the Alpha slot and
	 * height in SideA. The callers here use only Height and Beta.
	 */
	private int mapBetaElement(final PolygonQuantity kind) {
		switch (kind) {
			case Diagonal2:
				return (TriangleProperty.SideC.ordinal());
			case Beta:
				return (TriangleProperty.Alpha.ordinal());
			case Height:
				return (TriangleProperty.SideA.ordinal());
			default:
				return (-1);
		}
	}

	/**
	 * Slot lookup for the height-side triangle: side is the hypotenuse SideC and height is leg
	 * SideA, opposite alpha. computeSideFromHeightAndAngle is the only caller.
	 */
	private int mapHeightElement(final PolygonQuantity kind) {
		switch (kind) {
			case Side:
				return (TriangleProperty.SideC.ordinal());
			case Alpha:
				return (TriangleProperty.Alpha.ordinal());
			case Beta:
				return (TriangleProperty.Beta.ordinal());
			case Height:
				return (TriangleProperty.SideA.ordinal());
			default:
				return (-1);
		}
	}


	/**
	 * Builds and caches the triangle used for every side/diagonal/angle step. Legs, hypotenuse and
	 * angles are labelled from the rhombus cells in cellTable, so cellTable must be set before the
	 * first call, as the constructor does.
	 */
	private TriangleFormulas2 createSideDiagonalFormulas() {
		if (sideDiagonalFormulas == null) {
			ArithmeticFormatter formFormatter;
			ArgumentTable argumentTable;

			// Each one-slot table wraps a single rhombus cell. Its formatter then renders the
			// label that the corresponding triangle slot will display.
			argumentTable = new ArgumentTable();
			argumentTable.putCopy(0, cellTable.getSlot(PolygonQuantity.Diagonal1.ordinal()));
			formFormatter = new ArithmeticFormatter(argumentTable);

			argumentTable = new ArgumentTable();
			argumentTable.putCopy(0, cellTable.getSlot(PolygonQuantity.Diagonal2.ordinal()));
			ArithmeticFormatter arithmeticformatter1 = new ArithmeticFormatter(argumentTable);

			argumentTable = new ArgumentTable();
			argumentTable.putCopy(0, cellTable.getSlot(PolygonQuantity.Alpha.ordinal()));
			ArithmeticFormatter arithmeticformatter2 = new ArithmeticFormatter(argumentTable);

			argumentTable = new ArgumentTable();
			argumentTable.putCopy(0, cellTable.getSlot(PolygonQuantity.Beta.ordinal()));
			ArithmeticFormatter arithmeticformatter3 = new ArithmeticFormatter(argumentTable);

			// Assembles the triangle in the layout mapSideElement assumes: diagonal2's label in
			// SideA, diagonal1's in SideB, the Side cell copied straight into SideC, and the alpha
			// and beta labels in the angle slots.
			argumentTable = new ArgumentTable();
			argumentTable.putIndexed(TriangleProperty.SideA.ordinal(), arithmeticformatter1.formatRoot());
			argumentTable.putIndexed(TriangleProperty.SideB.ordinal(), formFormatter.formatRoot());
			argumentTable.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(PolygonQuantity.Side.ordinal()));
			argumentTable.putIndexed(TriangleProperty.Alpha.ordinal(), arithmeticformatter2.formatRoot());
			argumentTable.putIndexed(TriangleProperty.Beta.ordinal(), arithmeticformatter3.formatRoot());

			sideDiagonalFormulas = new TriangleFormulas2(argumentTable);
		}

		return (sideDiagonalFormulas);
	}

	/**
	 * Builds and caches the triangle for height and diagonal1. Height is leg SideA, an unnamed leg
	 * "x" is SideB, and diagonal1 is the hypotenuse SideC. The Alpha slot shows alpha's label, and
	 * the Beta slot shows a difference built with 90 from the same alpha cell, the other acute
	 * angle of a right triangle.
	 */
	private TriangleFormulas2 createHeightDiagonal1Formulas() {
		if (heightDiagonal1Formulas == null) {
			ArgumentTable argumentTable = new ArgumentTable();

			argumentTable.putCopy(0, cellTable.getSlot(PolygonQuantity.Alpha.ordinal()));
			ArithmeticFormatter arithmeticformatter1 = new ArithmeticFormatter(argumentTable);

			argumentTable = new ArgumentTable();
			argumentTable.putCopy(1, cellTable.getSlot(PolygonQuantity.Alpha.ordinal()));
			ArithmeticFormatter arithmeticformatter2 = new ArithmeticFormatter(argumentTable);

			argumentTable = new ArgumentTable();
			argumentTable.copyToIndex(TriangleProperty.SideA.ordinal(), 
					cellTable.getSlot(PolygonQuantity.Height.ordinal()));
			argumentTable.putTokens(TriangleProperty.SideB.ordinal(), new String[] { "x" });
			argumentTable.copyToIndex(TriangleProperty.SideC.ordinal(), 
					cellTable.getSlot(PolygonQuantity.Diagonal1.ordinal()));
			argumentTable.putIndexed(TriangleProperty.Alpha.ordinal(), arithmeticformatter1.formatRoot());
			argumentTable.putIndexed(TriangleProperty.Beta.ordinal(), 
					arithmeticformatter2.buildDifference(null, new FractionExpression(90L)));

			heightDiagonal1Formulas = new TriangleFormulas2(argumentTable);
		}

		return (heightDiagonal1Formulas);
	}

	/**
	 * Builds and caches the triangle for height and diagonal2: height in SideA, leg "x" in SideB,
	 * and diagonal2 in SideC. Beta's label is placed in the Alpha slot, matching mapBetaElement;
	 * no Beta slot is filled.
	 */
	private TriangleFormulas2 createHeightDiagonal2Formulas() {
		if (heightDiagonal2Formulas == null) {
			ArgumentTable argumentTable;

			argumentTable = new ArgumentTable();
			argumentTable.putCopy(0, cellTable.getSlot(PolygonQuantity.Beta.ordinal()));
			ArithmeticFormatter arithmeticformatter = new ArithmeticFormatter(argumentTable);

			argumentTable = new ArgumentTable();
			argumentTable.copyToIndex(TriangleProperty.SideA.ordinal(), 
					cellTable.getSlot(PolygonQuantity.Height.ordinal()));
			argumentTable.putTokens(TriangleProperty.SideB.ordinal(), new String[] { "x" });
			argumentTable.putCopy(TriangleProperty.SideC.ordinal(), 
					cellTable.getSlot(PolygonQuantity.Diagonal2.ordinal()));
			argumentTable.putTokens(TriangleProperty.Alpha.ordinal(), arithmeticformatter.formatRoot());

			heightDiagonal2Formulas = new TriangleFormulas2(argumentTable);
		}

		return (heightDiagonal2Formulas);
	}

	/**
	 * Builds and caches the triangle for height and side: height in SideA, leg "x" in SideB, side
	 * as hypotenuse SideC, and alpha copied into the Alpha slot. This gives h = a·sin α. The Beta
	 * slot is a difference with 90 built from the beta cell.
	 */
	private TriangleFormulas2 createHeightSideFormulas() {
		if (heightSideFormulas == null) {
			ArgumentTable argumentTable;

			argumentTable = new ArgumentTable();
			argumentTable.putCopy(1, cellTable.getSlot(PolygonQuantity.Beta.ordinal()));
			ArithmeticFormatter arithmeticformatter = new ArithmeticFormatter(argumentTable);

			argumentTable = new ArgumentTable();
			argumentTable.copyToIndex(TriangleProperty.SideA.ordinal(), 
					cellTable.getSlot(PolygonQuantity.Height.ordinal()));
			argumentTable.putTokens(TriangleProperty.SideB.ordinal(), new String[] { "x" });
			argumentTable.copyToIndex(TriangleProperty.SideC.ordinal(), 
					cellTable.getSlot(PolygonQuantity.Side.ordinal()));
			argumentTable.copyToIndex(TriangleProperty.Alpha.ordinal(), 
					cellTable.getSlot(PolygonQuantity.Alpha.ordinal()));
			argumentTable.putIndexed(TriangleProperty.Beta.ordinal(), arithmeticformatter.buildDifference(
					null,
					new FractionExpression(90L)));

			heightSideFormulas = new TriangleFormulas2(argumentTable);
		}

		return (heightSideFormulas);
	}


	/**
	 * Oblicz drugą przekątną z pola i pierwszej przekątnej.
	 */
	public void computeAreaFromDiagonals() {
		// Derives diagonal2 rather than area: d2 = 2S / d1. It needs area (outputValue) and
		// diagonal1, and does nothing if either is null.
		if (outputValue == null || diagonal1 == null) {
			return;
		}

		// S = 1/2 * p * q
		final int objective = PolygonQuantity.Diagonal2.ordinal();
		// Every line added until the matching endCalculation is filed under the Diagonal2 index.
		beginCalculation(objective);
		getCalculations(objective).addItem(new MathLine(calculator.getDiagonal2Formula()));

		calculateInputs(objective, new int[] { PolygonQuantity.Area.ordinal(), PolygonQuantity.Diagonal1.ordinal() });
		getCalculations(objective).addItem(
				new MathLine(calculator.getDiagonal2FormulaWith(outputValue, diagonal1)));

		// diagonal1 is cloned so the divisor is a separate node from the stored field. The
		// quotient node is assigned to diagonal2 before its divisor is attached and is then reset.
		// For example, S=24 and d1=8 give 48 / 8 = 6.
		final MathNode denominator = diagonal1.clone();
		final CompositeExpression quotient = new CompositeExpression(
				CompositeExpression.multiply(outputValue, new FractionExpression(2L)), 
				Operator.Division);
		diagonal2 = quotient;
		quotient.addTerm(denominator);
		diagonal2.reset();

		getCalculations(objective).addItem(
				new MathLine(calculator.formatTerm(PolygonQuantity.Diagonal2.ordinal(), diagonal2)));

		endCalculation(objective);
	}

	/**
	 * Oblicz drugą przekątną z obwodu i pierwszej przekątnej.
	 */
	public void computeDiagonalsFromPerimeterAndDiagonal1() {
		// Needs perimeter and diagonal1. Side is taken from P/4 only when not already set, then
		// diagonal2 comes from side and diagonal1. Nested steps record under their own indices
		// inside this outer Diagonal2 pair.
		if (inputValue == null || diagonal1 == null) {
			return;
		}

		final int objective = PolygonQuantity.Diagonal2.ordinal();
		beginCalculation(objective);

		if (side == null) {
			computeSideFromPerimeter();
		}

		computeDiagonal2FromSideAndDiagonal1();

		endCalculation(objective);
	}

	@Override
	public Diagnostics evaluate(final int position, MathNode value) {
		// Validation happens before storage. refreshCell and processCell run first, and if the
		// diagnostics hold errors they are returned and no field changes. On success the matching
		// setter stores the value and reports it with the replaced one to updateValue. Null is
		// returned on success, so callers must treat null as "no errors".
		final PolygonQuantity kind = PolygonQuantity.values()[position];

		refreshCell(position);
		Diagnostics diagnostics = processCell(position, value);
		if (diagnostics.hasErrors()) {
			return (diagnostics);
		}

		// Perimeter and area go through setOrigin and setCenter, which are overridden below to
		// report the change. PolygonQuantity constants without a case are ignored.
		switch (kind) {
			case Perimeter:
				setOrigin(value);
				break;
			case Area:
				setCenter(value);
				break;
			case Side:
				setSide(value);
				break;
			case Diagonal1:
				setDiagonal1(value);
				break;
			case Diagonal2:
				setDiagonal2(value);
				break;
			case Alpha:
				setAlpha(value);
				break;
			case Beta:
				setBeta(value);
				break;
			case Height:
				setHeight(value);
				break;
			default:
				break;
		}

		return (null);
	}


	/**
	 * Oblicz długość drugiej przekątnej ze wzoru na bok i przekątną.
	 */
	public void computeDiagonal2FromSideAndDiagonal1() {
		// Needs side and diagonal1. In the half-diagonal triangle, side is the hypotenuse and d1/2
		// is one leg, so the other leg is half of diagonal2.
		if (side == null || diagonal1 == null) {
			return;
		}

		final PolygonQuantity objective = PolygonQuantity.Diagonal2;
		final int objectiveIndex = objective.ordinal();
		beginCalculation(objectiveIndex);

		// The first line shows the general formula for the SideA leg (diagonal2's slot), with
		// labels resolved against the triangle's model.
		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.legDifferenceDefault(mapSideElement(objective)),
						trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Side.ordinal(), PolygonQuantity.Diagonal1.ordinal() });
		// The hint lists the givens (side, diagonal1), the target, and the two theorems the step
		// rests on. It is built after the inputs are listed but inserted at index 0, so it appears
		// first in the calculation. The other hinted methods follow the same pattern.
		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Side.ordinal()), 
						Integer.valueOf(PolygonQuantity.Diagonal1.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))), 
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty,
				TheoremKind.PythagoreanTheorem);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));


		// Despite its name, this node is d1/2, the known leg of the triangle.
		final MathNode arcSineArg = CompositeExpression.multiply(diagonal1, new FractionExpression(
				new Fraction(1L, 2L)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.legDifference(mapSideElement(objective), arcSineArg, side)));

		// The missing leg, half of diagonal2. With the Pythagorean relation the hint names, a=5
		// and d1/2=4 give 3.
		final MathNode arcSine = Formulas.differenceQuotient(side, arcSineArg);
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.formatTerm(mapSideElement(objective), arcSine)));

		// Doubling turns the half-diagonal into the full one: 3 becomes d2 = 6.
		diagonal2 = CompositeExpression.multiply(arcSine, new FractionExpression(2L));
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(PolygonQuantity.Diagonal2.ordinal(), diagonal2)));

		endCalculation(objectiveIndex);
	}

	@Override
	public void setCell(final int position, final MathNode value) {
		// Raw assignment by position. Unlike setSide and the other setters, it neither calls
		// updateValue nor marks angles editable. resetSheets relies on it to null output cells.
		final PolygonQuantity kind = PolygonQuantity.values()[position];

		switch (kind) {
			case Perimeter:
				inputValue = value;
				break;
			case Area:
				outputValue = value;
				break;
			case Side:
				side = value;
				break;
			case Diagonal1:
				diagonal1 = value;
				break;
			case Diagonal2:
				diagonal2 = value;
				break;
			case Alpha:
				alpha = value;
				break;
			case Beta:
				beta = value;
				break;
			case Height:
				height = value;
				break;
			default:
				break;
		}
	}


	/**
	 * Oblicz długość przekątnej z tangensa i drugiej przekątnej.
	 */
	public void computeDiagonalWithTangent(final PolygonQuantity target, final PolygonQuantity kind) {
		// Computes target from the other diagonal and one angle. The known diagonal is whichever
		// one is not the target, read through getCellValue.
		final PolygonQuantity diagonal = target == PolygonQuantity.Diagonal2 ? PolygonQuantity.Diagonal1
				: PolygonQuantity.Diagonal2;
		final MathNode sideValue = getCellValue(diagonal.ordinal());
		final MathNode angleValue = kind == PolygonQuantity.Alpha ? alpha : beta;
		// In the half-diagonal triangle, tan(α/2) = (d2/2)/(d1/2) and tan(β/2) = (d1/2)/(d2/2). So
		// the target half is the known half times tangent when the half-angle is opposite the
		// target leg. It is times cotangent for Diagonal1 with Alpha and Diagonal2 with Beta,
		// where the angle is adjacent to the target.
		TrigKind triangleFunction = TrigKind.Tg;

		if (target == PolygonQuantity.Diagonal1 && kind == PolygonQuantity.Alpha || target == PolygonQuantity.Diagonal2
				&& kind == PolygonQuantity.Beta) {
			triangleFunction = TrigKind.Ctg;
		}

		// The function is chosen first, but nothing is recorded or changed when the known diagonal
		// or the chosen angle is missing.
		if (sideValue == null || angleValue == null) {
			return;
		}

		final int objectiveIndex = target.ordinal();
		beginCalculation(objectiveIndex);

		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigRelationDefault(mapSideElement(target),
						triangleFunction), trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { diagonal.ordinal(), kind.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(diagonal.ordinal()), Integer.valueOf(kind
						.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))), 
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty,
				TheoremKind.DiagonalsInRhombusBisectsOppositeAnglesProperty, TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		// Half of the known diagonal and half of the angle are the leg and the acute angle of the
		// triangle. The half-angle is marked editable like the other angle nodes.
		MathNode semiSideHalfAngle = CompositeExpression.multiply(sideValue, new FractionExpression(
				new Fraction(1L, 2L)));
		MathNode semiAngle = CompositeExpression.multiply(angleValue, new FractionExpression(new Fraction(
				1L, 2L)));
		semiAngle.setEditable(true);

		getCalculations(objectiveIndex).addItem(
				new MathLine(
						trigFormulas.trigRelationHinted(mapSideElement(target), triangleFunction, semiSideHalfAngle, semiAngle)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(
						trigFormulas.trigRelation(mapSideElement(target), triangleFunction, semiSideHalfAngle, semiAngle, true)));

		// The target half-diagonal. For d1=8 and α≈73.74°, 4·tg(36.87°) = 4·0.75 = 3.
		MathNode differenceValue = Formulas.applyFunctionTo(semiSideHalfAngle, semiAngle, triangleFunction);
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.formatTerm(mapSideElement(target), differenceValue)));

		// Doubled to the full diagonal (3 → 6) and stored in whichever diagonal field the target
		// names.
		MathNode cathetusValue = CompositeExpression.multiply(differenceValue, new FractionExpression(2L));
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, cathetusValue)));

		if (target == PolygonQuantity.Diagonal1) {
			diagonal1 = cathetusValue;
		} else {
			diagonal2 = cathetusValue;
		}

		endCalculation(objectiveIndex);
	}


	/**
	 * Oblicz długość przekątnej z sinusa lub cosinusa kąta i boku.
	 */
	public void computeDiagonalWithSine(final PolygonQuantity objective, PolygonQuantity kind) {
		// Computes a diagonal from side and one angle. Cosine applies when the angle is the one
		// the target diagonal bisects (Diagonal1 with Alpha, Diagonal2 with Beta), sine otherwise:
		// d1/2 = a·cos(α/2), and d2/2 = a·sin(α/2) = a·cos(β/2).
		final MathNode angleValue = kind == PolygonQuantity.Alpha ? alpha : beta;
		TrigKind triangleFunction = TrigKind.Sin;

		if (objective == PolygonQuantity.Diagonal1 && kind == PolygonQuantity.Alpha
				|| objective == PolygonQuantity.Diagonal2 && kind == PolygonQuantity.Beta) {
			triangleFunction = TrigKind.Cos;
		}

		// The function is picked before this check; without side or the chosen angle, nothing is
		// recorded.
		if (side == null || angleValue == null) {
			return;
		}

		final int objectiveIndex = objective.ordinal();
		beginCalculation(objectiveIndex);

		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigRelationDefault(mapSideElement(objective),
						triangleFunction), trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Side.ordinal(), kind.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Side.ordinal()),
						Integer.valueOf(kind.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))), 
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty, 
				TheoremKind.DiagonalsInRhombusBisectsOppositeAnglesProperty,
				TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		// Half of the rhombus angle is the triangle's acute angle at that vertex, since each
		// diagonal bisects the angles it joins.
		MathNode semiAngle = CompositeExpression.multiply(angleValue, new FractionExpression(
				new Fraction(1L, 2L)));
		semiAngle.setEditable(true);
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigRelationHinted(mapSideElement(objective), triangleFunction,
						side, semiAngle)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigRelation(mapSideElement(objective), triangleFunction, side,
						semiAngle, true)));

		// Half-diagonal from side and half-angle. For a=5 and α=60, Diagonal1 gives 5·cos30° ≈
		// 4.33, and Diagonal2 gives 5·sin30° = 2.5.
		MathNode differenceValue = Formulas.applyFunction(side, semiAngle, triangleFunction);
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.formatTerm(mapSideElement(objective), differenceValue)));

		// Doubled to the full diagonal, about 8.66 and 5 in that example. The result replaces the
		// field the objective names.
		MathNode cathetusValue = CompositeExpression.multiply(differenceValue, new FractionExpression(2L));
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, cathetusValue)));

		if (objective == PolygonQuantity.Diagonal1) {
			diagonal1 = cathetusValue;
		} else {
			diagonal2 = cathetusValue;
		}

		endCalculation(objectiveIndex);
	}


	/**
	 * Oblicz wysokość ze wzoru na pole i obwód.
	 */
	public void computeHeightFromAreaAndPerimeter() {
		// Needs area and perimeter. Side comes from P/4 only if unset, then h = S / a. When side
		// is already set, the stored side is used even if it differs from P/4.
		if (outputValue == null || inputValue == null) {
			return;
		}

		final int objectiveIndex = PolygonQuantity.Height.ordinal();
		beginCalculation(objectiveIndex);

		if (side == null) {
			computeSideFromPerimeter();
		}

		computeHeightFromAreaAndSide();
		endCalculation(objectiveIndex);
	}


	/**
	 * Oblicz wysokość ze wzoru na pole i bok.
	 */
	public void computeHeightFromAreaAndSide() {
		// h = S / a. Needs area and side, and records nothing when either is null.
		if (outputValue == null || side == null) {
			return;
		}
		final int objective = PolygonQuantity.Height.ordinal();

		// H = S / a
		beginCalculation(objective);

		getCalculations(objective).addItem(new MathLine(calculator.getHeightFromArea()));

		calculateInputs(objective, new int[] { PolygonQuantity.Side.ordinal(), PolygonQuantity.Area.ordinal() });
		getCalculations(objective).addItem(
				new MathLine(calculator.getHeightFromAreaWith(outputValue, side)));

		// The quotient is built like the other divisions: clones of area and side, with the node
		// assigned to height before its divisor is attached. S=24 and a=5 give 4.8.
		final MathNode denominator = side.clone();
		final CompositeExpression quotient = new CompositeExpression(outputValue.clone(), Operator.Division);
		height = quotient;
		quotient.addTerm(denominator);
		height.reset();

		getCalculations(objective).addItem(
				new MathLine(calculator.formatTerm(PolygonQuantity.Height.ordinal(), height)));

		endCalculation(objective);
	}

	/**
	 * Oblicz wysokość z sinusa i przekątnej.
	 */
	public void computeDiagonalFromHeight(final PolygonQuantity objective) {
		// Computes height, not a diagonal: h = d·sin(half-angle), pairing diagonal1 with alpha or
		// diagonal2 with beta. The result is stored in height and recorded under the Height index.
		MathNode diagonalValue = objective == PolygonQuantity.Diagonal1 ? diagonal1 : diagonal2;
		final PolygonQuantity kind = objective == PolygonQuantity.Diagonal1 ? PolygonQuantity.Alpha
				: PolygonQuantity.Beta;
		MathNode angleValue = kind == PolygonQuantity.Alpha ? alpha : beta;
		TrigKind triangleFunction = TrigKind.Sin;

		if (angleValue == null || diagonalValue == null) {
			return;
		}

		final int objectiveIndex = PolygonQuantity.Height.ordinal();
		beginCalculation(objectiveIndex);

		// Triangle, problem type and slot all follow the chosen diagonal. Both lookups return
		// SideA, where each height triangle keeps the height.
		final TriangleFormulas2 trigFormulas = objective == PolygonQuantity.Diagonal1 ? createHeightDiagonal1Formulas()
				: createHeightDiagonal2Formulas();
		final ProblemType problemType = objective == PolygonQuantity.Diagonal1 ? 
				ProblemType.RhombusRightTriangleHeightAndDiagonal1
				: ProblemType.RhombusRightTriangleHeightAndDiagonal2;
		final int position = objective == PolygonQuantity.Diagonal1 ? mapAlphaElement(PolygonQuantity.Height)
				: mapBetaElement(PolygonQuantity.Height);
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigRelationDefault(position, triangleFunction),
						trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { objective.ordinal(), kind.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(problemType.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objective.ordinal()), Integer.valueOf(kind.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))), TheoremKind.DiagonalsInRhombusBisectsOppositeAnglesProperty,
				TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));


		MathNode semiAngle = CompositeExpression.multiply(angleValue, new FractionExpression(
				new Fraction(1L, 2L)));
		semiAngle.setEditable(true);
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigRelationHinted(position, triangleFunction, diagonalValue,
						semiAngle)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigRelation(position, triangleFunction, diagonalValue, semiAngle, true)));

		// For a=5 and α=60: d1≈8.66 gives 8.66·sin30° ≈ 4.33, equal to 5·sin60°. d2=5 with β=120
		// also gives 5·sin60° ≈ 4.33.
		height = Formulas.applyFunction(diagonalValue, semiAngle, triangleFunction);
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, height)));

		endCalculation(objectiveIndex);
	}


	/**
	 * Oblicz wysokość ze wzoru na przekątne.
	 */
	public void computeHeightFromDiagonals() {
		// Chains three steps: side by Pythagoras if unset, area = d1·d2/2 if unset, then h = S /
		// a. For d1=8 and d2=6 this gives a=5, S=24, h=4.8. Side or area values that already exist
		// are reused as they stand.
		if (diagonal1 == null || diagonal2 == null) {
			return;
		}

		final int objective = PolygonQuantity.Height.ordinal();
		beginCalculation(objective);

		if (side == null) {
			computeSideFromDiagonals();
		}

		if (outputValue == null) {
			computeAreaFromDiagonals2();
		}

		computeHeightFromAreaAndSide();

		endCalculation(objective);
	}

	/**
	 * Oblicz wysokość ze wzoru na obwód i kąt alfa
	 */
	public void computeHeightFromPerimeterAndAlpha() {
		// Needs perimeter and alpha. Side is derived as P/4 only when missing, then h = a·sin α.
		// For P=20 and α=60: a=5, h≈4.33.
		if (inputValue == null || alpha == null) {
			return;
		}

		final int objective = PolygonQuantity.Height.ordinal();
		beginCalculation(objective);

		if (side == null) {
			computeSideFromPerimeter();
		}

		computeHeightFromSideAndAlpha();

		endCalculation(objective);
	}

	/**
	 * Oblicz wysokość ze wzoru na bok i kąt
	 */
	public void computeHeightFromSideAndAlpha() {
		// h = a·sin α. In the height-side triangle, h is leg SideA opposite alpha and the side is
		// the hypotenuse, so the sine relation for SideA applies.
		if (side == null || alpha == null) {
			return;
		}
		final int objectiveIndex = PolygonQuantity.Height.ordinal();
		beginCalculation(objectiveIndex);

		final TriangleFormulas2 trigFormulas = createHeightSideFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigRelationDefault(
						TriangleProperty.SideA.ordinal(), TrigKind.Sin), trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Side.ordinal(), PolygonQuantity.Alpha.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleHeightAndSide.ordinal(),
				new ArrayList<Integer>(Arrays.asList(
						Integer.valueOf(PolygonQuantity.Side.ordinal()), Integer.valueOf(PolygonQuantity.Alpha.ordinal()))),
						new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))),
						TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigRelationHinted(TriangleProperty.SideA.ordinal(), TrigKind.Sin, side, alpha)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigRelation(TriangleProperty.SideA.ordinal(), TrigKind.Sin, side, alpha, true)));

		// alpha is stored in degrees. A clone is converted to radians for the sine node, so the
		// stored alpha node stays in degrees. For a=5 and α=60°, h ≈ 4.33.
		CompositeExpression alphaRad = TrigFunction.degreesToRadians(alpha.clone());
		alphaRad.setEditable(true);
		TrigFunction trigFunction = new TrigFunction(TrigKind.Sin, alphaRad);
		height = CompositeExpression.multiply(side, trigFunction);
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, height)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Oblicz wysokość ze wzoru na bok i kąt
	 */
	public void computeHeightFromSideAndBeta() {
		// Height from side and beta via cosine, on the same height-side triangle as the alpha
		// version.
		if (side == null || beta == null) {
			return;
		}
		final int objectiveIndex = PolygonQuantity.Height.ordinal();
		beginCalculation(objectiveIndex);

		final TriangleFormulas2 trigFormulas = createHeightSideFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigRelationDefault(
						TriangleProperty.SideA.ordinal(), TrigKind.Cos), trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Side.ordinal(), PolygonQuantity.Beta.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleHeightAndSide.ordinal(),
				new ArrayList<Integer>(Arrays.asList(
						Integer.valueOf(PolygonQuantity.Side.ordinal()), Integer.valueOf(PolygonQuantity.Beta.ordinal()))),
						new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))),
						TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		// h = a·cos(β − 90°), because β − 90° is the complement of alpha. For β=120° and a=5:
		// cos30° ≈ 0.866, so h ≈ 4.33.
		MathNode betaArg = CompositeExpression.add(beta, new FractionExpression(-90L));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigRelationHinted(TriangleProperty.SideA.ordinal(), TrigKind.Cos, side, betaArg)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigRelation(TriangleProperty.SideA.ordinal(), TrigKind.Cos, side, betaArg, true)));

		CompositeExpression betaRadArg = TrigFunction.degreesToRadians(betaArg);
		betaRadArg.setEditable(true);
		TrigFunction trigFunction = new TrigFunction(TrigKind.Cos, betaRadArg);
		height = CompositeExpression.multiply(side, trigFunction);

		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, height)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Oblicz obwód rombu ze wzoru na przekątne.
	 */
	public void computePerimeterFromDiagonals() {
		// P = 4a, with side derived from the diagonals by Pythagoras if missing. d1=8 and d2=6
		// give a=5 and P=20.
		if (diagonal1 == null || diagonal2 == null) {
			return;
		}

		final int objective = PolygonQuantity.Perimeter.ordinal();
		beginCalculation(objective);

		if (side == null) {
			computeSideFromDiagonals();
		}

		computePerimeterFromSide();

		endCalculation(objective);
	}

	/**
	 * Oblicz obwód z pola i wysokości.
	 */
	public void computePerimeterFromAreaAndHeight() {
		// P = 4a, with side derived as S / h if missing. S=24 and h=4.8 give a=5 and P=20.
		if (outputValue == null || height == null) {
			return;
		}

		final int objective = PolygonQuantity.Perimeter.ordinal();
		beginCalculation(objective);

		if (side == null) {
			computeSideFromAreaAndHeight();
		}

		computePerimeterFromSide();

		endCalculation(objective);
	}

	/**
	 * Oblicz obwód z boku.
	 */
	public void computePerimeterFromSide() {
		// P = 4a. Needs side only.
		if (side == null) {
			return;
		}

		// O = 4 * a
		final PolygonQuantity objective = PolygonQuantity.Perimeter;
		final int objectiveIndex = objective.ordinal();
		beginCalculation(objectiveIndex);

		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(calculator.getPerimeterFromSummary(),
						calculator.getSummary().getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Side.ordinal() });
		getCalculations(objectiveIndex).addItem(new MathLine(calculator.getPerimeterFromSummaryWith(side)));

		// The result goes into the inherited inputValue, which holds the perimeter cell. a=5 gives
		// 20.
		inputValue = CompositeExpression.multiply(side, new FractionExpression(4L));
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objective.ordinal(), inputValue)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Oblicz bok z pola i kąta.
	 */
	public void computeSideFromAreaAndAngle(final PolygonQuantity angle) {
		// a = √(S / sin α), needing area and the requested angle. The formula itself always uses
		// alpha.
		final MathNode angleValue = angle == PolygonQuantity.Alpha ? alpha : beta;
		if (outputValue == null || angleValue == null) {
			return;
		}

		final int objective = PolygonQuantity.Side.ordinal();
		beginCalculation(objective);

		// A beta request first derives alpha = 180 − beta when alpha is missing. If alpha is
		// already set, that stored alpha is used as it stands.
		if (angle == PolygonQuantity.Beta && alpha == null) {
			computeAlphaFromBeta();
		}

		getCalculations(objective).addItem(new MathLine(calculator.getAreaBySidesAndAlpha()));
		getCalculations(objective).addItem(new MathLine(calculator.getSideFromAreaAndAlpha()));

		calculateInputs(objective, new int[] { PolygonQuantity.Area.ordinal(), PolygonQuantity.Alpha.ordinal() });
		getCalculations(objective).addItem(
				new MathLine(calculator.getSideFromAreaAndAlphaWith(outputValue, alpha)));

		// S is divided by sin of alpha in radians, then raised to the power 1/2. S=24 and α≈73.74°
		// (sin 0.96) give √25 = 5.
		final CompositeExpression alphaRad = TrigFunction.degreesToRadians(alpha.clone());
		alphaRad.setEditable(true);
		final TrigFunction sine = new TrigFunction(TrigKind.Sin, alphaRad);
		final CompositeExpression quotient = new CompositeExpression(outputValue.clone(), Operator.Division);
		quotient.addTerm(sine);
		quotient.reset();
		side = CompositeExpression.power(quotient, new Fraction(1L, 2L));

		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, side)));

		endCalculation(objective);
	}

	/**
	 * Oblicz bok z pola i przekątnej.
	 */
	public void computeSideFromAreaAndDiagonal(final PolygonQuantity diagonal) {
		// Goes through both diagonals. The missing other diagonal is derived from side and the
		// given one, and computeSideFromDiagonals then needs both diagonals set. That derivation
		// needs side, so with side unset it records nothing. recalculate therefore derives the
		// other diagonal from the area before calling this.
		final MathNode diagonalValue = diagonal == PolygonQuantity.Diagonal1 ? diagonal1 : diagonal2;
		if (outputValue == null || diagonalValue == null) {
			return;
		}

		final int objective = PolygonQuantity.Side.ordinal();
		beginCalculation(objective);

		if (diagonal == PolygonQuantity.Diagonal1) {
			if (diagonal2 == null) {
				computeDiagonal2FromSideAndDiagonal1();
			}
		} else if (diagonal1 == null) {
			computeDiagonal1FromSideAndDiagonal2();
		}

		computeSideFromDiagonals();

		endCalculation(objective);
	}

	/**
	 * Oblicz bok z pola i wysokości.
	 */
	public void computeSideFromAreaAndHeight() {
		// a = S / h. Needs area and height; S=24 and h=4.8 give 5.
		if (outputValue == null || height == null) {
			return;
		}

		// a = S / h
		final int objective = PolygonQuantity.Side.ordinal();
		beginCalculation(objective);

		getCalculations(objective).addItem(new MathLine(calculator.getSideFromAreaAndHeight()));

		calculateInputs(objective, new int[] { PolygonQuantity.Height.ordinal(), PolygonQuantity.Area.ordinal() });
		getCalculations(objective).addItem(
				new MathLine(calculator.getSideFromAreaAndHeightWith(outputValue, height)));

		// Cloned operands and the assign-then-attach quotient pattern, as in the height-from-area
		// step.
		final MathNode denominator = height.clone();
		final CompositeExpression quotient = new CompositeExpression(outputValue.clone(), Operator.Division);
		side = quotient;
		quotient.addTerm(denominator);
		side.reset();

		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, side)));

		endCalculation(objective);
	}

	/**
	 * Oblicz bok z przekątnej i kąta.
	 */
	public void computeSideFromDiagonalAndAngle(final PolygonQuantity diagonal, final PolygonQuantity kind) {
		// a = (d/2) / f(half-angle). f is cosine for the bisected pairs Diagonal1/Alpha and
		// Diagonal2/Beta, and sine otherwise.
		final MathNode diagonalValue = diagonal == PolygonQuantity.Diagonal1 ? diagonal1 : diagonal2;
		final MathNode angleValue = kind == PolygonQuantity.Alpha ? alpha : beta;
		TrigKind triangleFunction = TrigKind.Sin;

		if (diagonal == PolygonQuantity.Diagonal1 && kind == PolygonQuantity.Alpha
				|| diagonal == PolygonQuantity.Diagonal2 && kind == PolygonQuantity.Beta) {
			triangleFunction = TrigKind.Cos;
		}

		if (diagonalValue == null || angleValue == null) {
			return;
		}

		final int objectiveIndex = PolygonQuantity.Side.ordinal();
		beginCalculation(objectiveIndex);

		// The general line solves the side-diagonal triangle for the hypotenuse from the
		// diagonal's leg slot and the angle's slot.
		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.sideByTrigRelationAt(mapSideElement(diagonal),
						mapSideElement(kind)), trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { diagonal.ordinal(), kind.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(diagonal.ordinal()),
						Integer.valueOf(kind.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))),
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty,
				TheoremKind.DiagonalsInRhombusBisectsOppositeAnglesProperty, TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		final MathNode halfDiagonal = CompositeExpression.multiply(diagonalValue, new FractionExpression(
				new Fraction(1L, 2L)));
		final MathNode semiAngle = CompositeExpression.multiply(angleValue, new FractionExpression(
				new Fraction(1L, 2L)));
		semiAngle.setEditable(true);

		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.sideByTrigRelationWithHints(mapSideElement(diagonal), mapSideElement(kind),
						halfDiagonal, semiAngle)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.sideByTrigRelation(mapSideElement(diagonal), mapSideElement(kind),
						halfDiagonal, semiAngle, true)));

		// For d1=8 and α≈73.74°: 4 / cos36.87° = 4 / 0.8 = 5. For d2=6 with the same alpha: 3 /
		// sin36.87° = 3 / 0.6 = 5.
		side = Formulas.divideByFunction(halfDiagonal, semiAngle, triangleFunction);
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, side)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Oblicz bok z przekątnych (twierdzenie Pitagorasa).
	 */
	public void computeSideFromDiagonals() {
		// Side by Pythagoras from both diagonals. Records nothing unless both are set.
		if (diagonal1 == null || diagonal2 == null) {
			return;
		}

		final int objectiveIndex = PolygonQuantity.Side.ordinal();
		beginCalculation(objectiveIndex);

		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.legSquaresEquationDefault(), trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Diagonal1.ordinal(), PolygonQuantity.Diagonal2.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Diagonal1.ordinal()),
						Integer.valueOf(PolygonQuantity.Diagonal2.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))),
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty,
				TheoremKind.PythagoreanTheorem);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		// The halves of both diagonals are the legs of the right triangle formed where the
		// diagonals cross at right angles. Diagonals 8 and 6 give legs 4 and 3 and side 5.
		final MathNode halfDiagonal1 = CompositeExpression.multiply(diagonal1, new FractionExpression(
				new Fraction(1L, 2L)));
		final MathNode halfDiagonal2 = CompositeExpression.multiply(diagonal2, new FractionExpression(
				new Fraction(1L, 2L)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.legSquaresEquation(halfDiagonal1, halfDiagonal2)));

		side = Formulas.hypotenuse(halfDiagonal1, halfDiagonal2);
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, side)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Oblicz bok z wysokości i kąta.
	 */
	public void computeSideFromHeightAndAngle(final PolygonQuantity kind) {
		// With alpha, the height is opposite the angle, h = a·sin α. With beta, the code uses β −
		// 90° and cosine, the same quantity because cos(β − 90°) = sin β.
		final MathNode angleValue;
		if (kind == PolygonQuantity.Alpha) {
			angleValue = alpha;
		} else {
			angleValue = CompositeExpression.add(beta, new FractionExpression(-90L));
		}
		final TrigKind triangleFunction = kind == PolygonQuantity.Alpha ? TrigKind.Sin : TrigKind.Cos;

		if (height == null || angleValue == null) {
			return;
		}

		final int objectiveIndex = PolygonQuantity.Side.ordinal();
		beginCalculation(objectiveIndex);

		// Both display lines solve the height-side triangle for SideC, with slots taken from
		// mapHeightElement.
		final TriangleFormulas2 trigFormulas = createHeightSideFormulas();
		final PolygonQuantity leg = PolygonQuantity.Height;
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.sideByTrigRelationAt(mapHeightElement(leg),
						mapHeightElement(kind)), trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { leg.ordinal(), kind.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleHeightAndSide.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(leg.ordinal()),
						Integer.valueOf(kind.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))),
				TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.sideByTrigRelationWithHints(mapHeightElement(leg), mapHeightElement(kind),
						height, angleValue)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.sideByTrigRelation(mapHeightElement(leg), mapHeightElement(kind),
						height, angleValue, true)));

		// a = h / f(angle). h=4.8 with α≈73.74° gives 4.8 / 0.96 = 5. With β≈106.26°, β − 90 ≈
		// 16.26° and cos ≈ 0.96, also 5.
		side = Formulas.divideByFunction(height, angleValue, triangleFunction);
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, side)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Oblicz bok z obwodu.
	 */
	public void computeSideFromPerimeter() {
		// a = P / 4, written as P·1/4. Needs perimeter only.
		if (inputValue == null) {
			return;
		}

		// a = O / 4
		final int objective = PolygonQuantity.Side.ordinal();
		beginCalculation(objective);

		getCalculations(objective).addItem(
				new MathLine(resolveDependencies(calculator.getSideFromSummary(),
						calculator.getSummary().getModel())));

		calculateInputs(objective, new int[] { PolygonQuantity.Perimeter.ordinal() });
		getCalculations(objective).addItem(new MathLine(calculator.getSideFromSummaryWith(inputValue)));

		// P=20 gives 5.
		side = CompositeExpression.multiply(inputValue, new FractionExpression(new Fraction(1L, 4L)));
		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, side)));

		endCalculation(objective);
	}

	@Override
	public void setOrigin(final MathNode value) {
		// The replaced perimeter is kept so updateValue receives both it and inputValue as left by
		// super.setOrigin.
		final MathNode previous = inputValue;
		super.setOrigin(value);
		updateValue(PolygonQuantity.Perimeter.ordinal(), inputValue, previous);
	}

	public MathNode getAlpha() {
		return (alpha);
	}

	/**
	 * Wylicz brakujące wartości na podstawie podanych danych.
	 */
	@Override
	protected void recalculate() {
		// onInit runs first. The rest reads only inputIds, the cells the user entered, and fills
		// the others. Each markComputed comes right before the compute call that fills that cell.
		onInit();

		final int sideCell = PolygonQuantity.Side.ordinal();
		final int perimeterCell = PolygonQuantity.Perimeter.ordinal();
		final int areaCell = PolygonQuantity.Area.ordinal();
		final int heightCell = PolygonQuantity.Height.ordinal();
		final int alphaCell = PolygonQuantity.Alpha.ordinal();
		final int betaCell = PolygonQuantity.Beta.ordinal();
		final int diagonal1Cell = PolygonQuantity.Diagonal1.ordinal();
		final int diagonal2Cell = PolygonQuantity.Diagonal2.ordinal();

		// Single-input derivations run before the pair branches so those branches can rely on
		// them. A perimeter input yields side here, which every perimeter-based branch below
		// reads. An angle input yields its supplement, which the beta-based diagonal and height
		// steps use.
		if (inputIds.contains(sideCell)) {
			markComputed(perimeterCell);
			computePerimeterFromSide();
		}
		if (inputIds.contains(perimeterCell)) {
			markComputed(sideCell);
			computeSideFromPerimeter();
		}
		if (inputIds.contains(alphaCell)) {
			markComputed(betaCell);
			computeBetaFromAlpha();
		}
		if (inputIds.contains(betaCell)) {
			markComputed(alphaCell);
			computeAlphaFromBeta();
		}

		// Side and height: area, then alpha = asin(h/a), then beta, then both diagonals from side
		// and alpha. Alpha must be computed before the diagonal steps, which read it.
		if (inputIds.contains(sideCell) && inputIds.contains(heightCell)) {
			markComputed(areaCell);
			computeAreaFromSideAndHeight();
			markComputed(alphaCell);
			computeAlphaFromSideAndHeight();
			markComputed(betaCell);
			computeBetaFromSideAndHeight();
			markComputed(diagonal1Cell);
			computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Alpha);
			markComputed(diagonal2Cell);
			computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Alpha);
		} else if (!inputIds.contains(sideCell) && !inputIds.contains(perimeterCell)
				|| !inputIds.contains(alphaCell)) {
			// This point is reached unless side (entered or taken from the perimeter) and alpha
			// are both available; that case falls to the outer else and uses h = a·sin α. The test
			// here likewise sends side-or-perimeter with beta to its else, which uses h = a·cos(β
			// − 90°).
			if (!inputIds.contains(sideCell) && !inputIds.contains(perimeterCell)
					|| !inputIds.contains(betaCell)) {
				// The remaining pairs are tried in order and only the first match runs. Side and
				// area: h = S / a, then angles from side and height, then both diagonals through
				// beta.
				if (inputIds.contains(sideCell) && inputIds.contains(areaCell)) {
					markComputed(heightCell);
					computeHeightFromAreaAndSide();
					markComputed(alphaCell);
					computeAlphaFromSideAndHeight();
					markComputed(betaCell);
					computeBetaFromSideAndHeight();
					markComputed(diagonal1Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Beta);
					markComputed(diagonal2Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Beta);
				} else if (inputIds.contains(sideCell) && inputIds.contains(diagonal1Cell)) {
					// Side and diagonal1: both angles from the ratio of half-diagonal to side,
					// then diagonal2, area from the diagonals, and height from side and alpha. For
					// a=5 and d1=8: α≈73.74°, d2=6, S=24, h=4.8.
					markComputed(alphaCell);
					computeAngleFromSideAndDiagonal(PolygonQuantity.Alpha, PolygonQuantity.Diagonal1);
					markComputed(betaCell);
					computeAngleFromSideAndDiagonal(PolygonQuantity.Beta, PolygonQuantity.Diagonal1);
					markComputed(diagonal2Cell);
					computeDiagonal2FromSideAndDiagonal1();
					markComputed(areaCell);
					computeAreaFromSideAndDiagonal(PolygonQuantity.Diagonal1);
					markComputed(heightCell);
					computeHeightFromSideAndAlpha();
				} else if (inputIds.contains(sideCell) && inputIds.contains(diagonal2Cell)) {
					// Side and diagonal2: same chain with the roles of the diagonals swapped. Area
					// then finds diagonal1 already set and skips the fallback.
					markComputed(alphaCell);
					computeAngleFromSideAndDiagonal(PolygonQuantity.Alpha, PolygonQuantity.Diagonal2);
					markComputed(betaCell);
					computeAngleFromSideAndDiagonal(PolygonQuantity.Beta, PolygonQuantity.Diagonal2);
					markComputed(diagonal1Cell);
					computeDiagonal1FromSideAndDiagonal2();
					markComputed(areaCell);
					computeAreaFromSideAndDiagonal(PolygonQuantity.Diagonal2);
					markComputed(heightCell);
					computeHeightFromSideAndAlpha();
				} else if (inputIds.contains(heightCell) && inputIds.contains(alphaCell)) {
					// Height and alpha: side is found first because area, both diagonals and
					// perimeter all read it.
					markComputed(sideCell);
					computeSideFromHeightAndAngle(PolygonQuantity.Alpha);
					markComputed(areaCell);
					computeAreaFromSideAndHeight();
					markComputed(diagonal1Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Alpha);
					markComputed(diagonal2Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Alpha);
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(heightCell) && inputIds.contains(betaCell)) {
					// Height and beta: side from h and β − 90°. The diagonals use beta, and alpha
					// was already derived from beta at the top.
					markComputed(sideCell);
					computeSideFromHeightAndAngle(PolygonQuantity.Beta);
					markComputed(areaCell);
					computeAreaFromSideAndHeight();
					markComputed(diagonal1Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Beta);
					markComputed(diagonal2Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Beta);
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(heightCell) && inputIds.contains(areaCell)) {
					// Height and area: side = S / h first. The perimeter call then finds side set
					// and reduces to P = 4a.
					markComputed(sideCell);
					computeSideFromAreaAndHeight();
					markComputed(alphaCell);
					computeAlphaFromSideAndHeight();
					markComputed(betaCell);
					computeBetaFromSideAndHeight();
					markComputed(diagonal1Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Beta);
					markComputed(diagonal2Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Beta);
					markComputed(perimeterCell);
					computePerimeterFromAreaAndHeight();
				} else if (inputIds.contains(heightCell) && inputIds.contains(diagonal1Cell)) {
					// Height and diagonal1: alpha from asin(h/d1) doubled, then beta, then side
					// from h and alpha. Diagonal2 comes last because it needs that side.
					markComputed(alphaCell);
					computeAngleFromHeightAndDiagonal(PolygonQuantity.Diagonal1);
					markComputed(betaCell);
					computeBetaFromAlpha();
					markComputed(sideCell);
					computeSideFromHeightAndAngle(PolygonQuantity.Alpha);
					markComputed(diagonal2Cell);
					computeDiagonal2FromSideAndDiagonal1();
					markComputed(areaCell);
					computeAreaFromSideAndHeight();
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(heightCell) && inputIds.contains(diagonal2Cell)) {
					// Height and diagonal2: beta from asin(h/d2) doubled, then alpha, side from h
					// and beta, and diagonal1 from side and diagonal2.
					markComputed(betaCell);
					computeAngleFromHeightAndDiagonal(PolygonQuantity.Diagonal2);
					markComputed(alphaCell);
					computeAlphaFromBeta();
					markComputed(sideCell);
					computeSideFromHeightAndAngle(PolygonQuantity.Beta);
					markComputed(diagonal1Cell);
					computeDiagonal1FromSideAndDiagonal2();
					markComputed(areaCell);
					computeAreaFromSideAndHeight();
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(heightCell) && inputIds.contains(perimeterCell)) {
					// Height and perimeter: side already came from the perimeter at the top, so
					// the angles can use side and height. The area call skips recomputing side.
					markComputed(alphaCell);
					computeAlphaFromSideAndHeight();
					markComputed(betaCell);
					computeBetaFromSideAndHeight();
					markComputed(diagonal1Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Alpha);
					markComputed(diagonal2Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Alpha);
					markComputed(areaCell);
					computeAreaFromPerimeterAndHeight();
				} else if (inputIds.contains(diagonal1Cell) && inputIds.contains(diagonal2Cell)) {
					// Both diagonals: side and area first, so the height step finds both set and
					// reduces to h = S / a.
					markComputed(sideCell);
					computeSideFromDiagonals();
					markComputed(areaCell);
					computeAreaFromDiagonals2();
					markComputed(alphaCell);
					computeAlphaFromDiagonals();
					markComputed(betaCell);
					computeBetaFromDiagonals();
					markComputed(heightCell);
					computeHeightFromDiagonals();
					markComputed(perimeterCell);
					computePerimeterFromDiagonals();
				} else if (inputIds.contains(diagonal1Cell)
						&& (inputIds.contains(alphaCell) || inputIds.contains(betaCell))) {
					// A diagonal with an angle prefers alpha when both angles were entered. The
					// height step always reads alpha; when only beta was entered, alpha was
					// derived from it at the top.
					final PolygonQuantity angle = inputIds.contains(alphaCell) ? PolygonQuantity.Alpha
							: PolygonQuantity.Beta;
					markComputed(sideCell);
					computeSideFromDiagonalAndAngle(PolygonQuantity.Diagonal1, angle);
					markComputed(diagonal2Cell);
					computeDiagonalWithTangent(PolygonQuantity.Diagonal2, angle);
					markComputed(areaCell);
					computeAreaFromDiagonals2();
					markComputed(heightCell);
					computeDiagonalFromHeight(PolygonQuantity.Diagonal1);
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(diagonal1Cell) && inputIds.contains(areaCell)) {
					// Diagonal1 and area: diagonal2 = 2S / d1 comes first, so side can come from
					// both diagonals.
					markComputed(diagonal2Cell);
					computeAreaFromDiagonals();
					markComputed(sideCell);
					computeSideFromAreaAndDiagonal(PolygonQuantity.Diagonal1);
					markComputed(alphaCell);
					computeAlphaFromDiagonals();
					markComputed(betaCell);
					computeBetaFromDiagonals();
					markComputed(heightCell);
					computeHeightFromAreaAndSide();
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(diagonal1Cell) && inputIds.contains(perimeterCell)) {
					// Diagonal1 and perimeter: side is already P/4, so diagonal2 comes straight
					// from side and diagonal1. The angles then come from the diagonals, and height
					// from side and alpha.
					markComputed(diagonal2Cell);
					computeDiagonalsFromPerimeterAndDiagonal1();
					markComputed(alphaCell);
					computeAlphaFromDiagonals();
					markComputed(betaCell);
					computeBetaFromDiagonals();
					markComputed(heightCell);
					computeHeightFromPerimeterAndAlpha();
					markComputed(areaCell);
					computeAreaFromDiagonals2();
				} else if (inputIds.contains(diagonal2Cell)
						&& (inputIds.contains(alphaCell) || inputIds.contains(betaCell))) {
					// Diagonal2 with an angle: the height step reads beta, which the top derives
					// when only alpha was entered.
					final PolygonQuantity angle = inputIds.contains(alphaCell) ? PolygonQuantity.Alpha
							: PolygonQuantity.Beta;
					markComputed(sideCell);
					computeSideFromDiagonalAndAngle(PolygonQuantity.Diagonal2, angle);
					markComputed(diagonal1Cell);
					computeDiagonalWithTangent(PolygonQuantity.Diagonal1, angle);
					markComputed(areaCell);
					computeAreaFromDiagonals2();
					markComputed(heightCell);
					computeDiagonalFromHeight(PolygonQuantity.Diagonal2);
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(diagonal2Cell) && inputIds.contains(areaCell)) {
					// Diagonal2 and area: diagonal1 = 2S / d2 first, so the side step finds both
					// diagonals.
					markComputed(diagonal1Cell);
					computeDiagonal1FromArea();
					markComputed(sideCell);
					computeSideFromAreaAndDiagonal(PolygonQuantity.Diagonal2);
					markComputed(alphaCell);
					computeAlphaFromDiagonals();
					markComputed(betaCell);
					computeBetaFromDiagonals();
					markComputed(heightCell);
					computeHeightFromAreaAndSide();
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(diagonal2Cell) && inputIds.contains(perimeterCell)) {
					// Diagonal2 and perimeter: side from P/4 at the top, then diagonal1 from side
					// and diagonal2.
					markComputed(diagonal1Cell);
					computeDiagonal1FromPerimeterAndDiagonal2();
					markComputed(alphaCell);
					computeAlphaFromDiagonals();
					markComputed(betaCell);
					computeBetaFromDiagonals();
					markComputed(heightCell);
					computeHeightFromPerimeterAndAlpha();
					markComputed(areaCell);
					computeAreaFromDiagonals2();
				} else if (inputIds.contains(areaCell)
						&& (inputIds.contains(alphaCell) || inputIds.contains(betaCell))) {
					// Area with an angle: side = √(S / sin α) first, since the diagonals, height
					// and perimeter all build on it.
					final PolygonQuantity angle = inputIds.contains(alphaCell) ? PolygonQuantity.Alpha
							: PolygonQuantity.Beta;
					markComputed(sideCell);
					computeSideFromAreaAndAngle(angle);
					markComputed(diagonal1Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal1, angle);
					markComputed(diagonal2Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal2, angle);
					markComputed(heightCell);
					computeHeightFromAreaAndSide();
					markComputed(perimeterCell);
					computePerimeterFromSide();
				} else if (inputIds.contains(areaCell) && inputIds.contains(perimeterCell)) {
					// Area and perimeter: side is already P/4, so height = S / a, and the angles
					// follow from side and height.
					markComputed(heightCell);
					computeHeightFromAreaAndPerimeter();
					markComputed(alphaCell);
					computeAlphaFromSideAndHeight();
					markComputed(betaCell);
					computeBetaFromSideAndHeight();
					markComputed(diagonal1Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Beta);
					markComputed(diagonal2Cell);
					computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Beta);
				}
			} else {
				// Side or perimeter with beta: h = a·cos(β − 90°), then area and both diagonals
				// from side and beta.
				markComputed(heightCell);
				computeHeightFromSideAndBeta();
				markComputed(areaCell);
				computeAreaFromSideAndHeight();
				markComputed(diagonal1Cell);
				computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Beta);
				markComputed(diagonal2Cell);
				computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Beta);
			}
		} else {
			// Side or perimeter with alpha: h = a·sin α, then area and both diagonals from side
			// and alpha.
			markComputed(heightCell);
			computeHeightFromSideAndAlpha();
			markComputed(areaCell);
			computeAreaFromSideAndHeight();
			markComputed(diagonal1Cell);
			computeDiagonalWithSine(PolygonQuantity.Diagonal1, PolygonQuantity.Alpha);
			markComputed(diagonal2Cell);
			computeDiagonalWithSine(PolygonQuantity.Diagonal2, PolygonQuantity.Alpha);
		}
	}

	public MathNode getBeta() {
		return (beta);
	}

	public MathNode getDiagonal1() {
		return (diagonal1);
	}

	@Override
	public void clear() {
		// Nulls the six fields declared here, then lets super.clear reset the inherited state.
		side = null;
		diagonal1 = null;
		diagonal2 = null;
		height = null;
		alpha = null;
		beta = null;
		super.clear();
	}

	public MathNode getDiagonal2() {
		return (diagonal2);
	}

	public MathNode getHeight() {
		return (height);
	}

	public MathNode getSide() {
		return (side);
	}

	@Override
	protected Diagnostics evaluateCell(final int position, final MathNode value) {
		// Checks a candidate value against quantities already known and returns diagnostics tied
		// to the cell's tokens. Bounds only ever move inward: a min is raised only when the value
		// lies below the limit and the min still admits it, and a max is lowered likewise.
		// validateRange finally receives the resulting interval.
		final PolygonQuantity kind = PolygonQuantity.values()[position];
		final Diagnostics diagnostics = new Diagnostics(position, cellTable.getTokens(position));
		// An empty cell yields empty diagnostics with no checks.
		if (value == null) {
			return (diagnostics);
		}

		final Range range = new Range(value.getValue());
		// NaN or infinite values produce a single error and skip all range rules.
		if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
			diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
			return (diagnostics);
		}

		// A non-positive value gets an inclusive minimum of 0 before the per-quantity rules run.
		if (range.getValue() <= 0.0) {
			range.setMin(0.0);
			range.setMinInclusive(true);
		}

		switch (kind) {
			// Side must exceed h and √S, because S = a²·sin α ≤ a². Because alpha ≤ 90, d1 ≥ a√2
			// and d2 ≤ a√2. So d1/2 ≤ a ≤ d1/√2 and a ≥ d2/√2; with d1=8, a must lie between 4 and
			// about 5.66.
			case Side: {
				if (height != null) {
					final double limit = height.getValue();
					if (range.getValue() < limit && range.getMin() < limit) {
						range.setMin(limit);
						range.setMinInclusive(false);
					}
				}
				if (outputValue != null) {
					final double limit = MathUtils.pow(outputValue.getValue(), 0.5);
					if (range.getValue() < limit && range.getMin() < limit) {
						range.setMin(limit);
						range.setMinInclusive(false);
					}
				}
				if (diagonal1 != null) {
					final double half = diagonal1.getValue() / 2.0;
					if (range.getValue() <= half && range.getMin() <= half) {
						range.setMin(half);
						range.setMinInclusive(true);
					}
					final double limit = diagonal1.getValue() / MathUtils.pow(2.0, 0.5);
					if (MathUtils.greaterOrEqual(range.getValue(), limit) && MathUtils.greaterOrEqual(range.getMax(), limit)) {
						range.setMax(limit);
						range.setMaxInclusive(true);
					}
				}
				if (diagonal2 != null) {
					final double limit = diagonal2.getValue() / MathUtils.pow(2.0, 0.5);
					if (MathUtils.lessOrEqual(range.getValue(), limit) && MathUtils.lessOrEqual(range.getMin(), limit)) {
						range.setMin(limit);
						range.setMinInclusive(true);
					}
				}
				break;
			}
			// Diagonal1 must be at least diagonal2, more than h, at least h·√2 (h = d1·sin(α/2) ≤
			// d1/√2), at least a√2, and at most P/2.
			case Diagonal1: {
				if (diagonal2 != null) {
					final double limit = diagonal2.getValue();
					if (MathUtils.lessOrEqual(range.getValue(), limit) && MathUtils.lessOrEqual(range.getMin(), limit)) {
						range.setMin(limit);
						range.setMinInclusive(true);
					}
				}
				if (height != null) {
					final double limit = height.getValue();
					if (MathUtils.less(range.getValue(), limit) && MathUtils.less(range.getMin(), limit)) {
						range.setMin(limit);
						range.setMinInclusive(false);
					}
					final double scaled = height.getValue() * MathUtils.pow(2.0, 0.5);
					if (MathUtils.lessOrEqual(range.getValue(), scaled) && MathUtils.lessOrEqual(range.getMin(), scaled)) {
						range.setMin(scaled);
						range.setMinInclusive(true);
					}
				}
				if (side != null) {
					// An isosceles triangle with both legs equal to the side, and the height in
					// HeightA, lets TriangleSolver2 bound its third side, which the diagonal
					// forms. range is handed to constrainSide to narrow.
					final TriangleSolver2 triangle = new TriangleSolver2(ShapeType.Triangle);
					triangle.setCell(TriangleProperty.SideA.ordinal(), side);
					triangle.setCell(TriangleProperty.SideB.ordinal(), side);
					triangle.setCell(TriangleProperty.HeightA.ordinal(), height);
					triangle.constrainSide(TriangleProperty.SideC, value, range);
					final double scaled = side.getValue() * MathUtils.pow(2.0, 0.5);
					if (MathUtils.lessOrEqual(range.getValue(), scaled) && MathUtils.lessOrEqual(range.getMin(), scaled)) {
						range.setMin(scaled);
						range.setMinInclusive(true);
					}
				}
				if (inputValue != null) {
					final double half = inputValue.getValue() / 2.0;
					if (range.getValue() >= half && range.getMax() >= half) {
						range.setMax(half);
						range.setMaxInclusive(true);
					}
				}
				break;
			}
			// Diagonal2 must be at most diagonal1, more than h, at most h·√2 (h = d2·sin(β/2) with
			// β ≥ 90), at most a√2, and at most P/2.
			case Diagonal2: {
				if (diagonal1 != null) {
					final double limit = diagonal1.getValue();
					if (MathUtils.greaterOrEqual(range.getValue(), limit) && MathUtils.greaterOrEqual(range.getMax(), limit)) {
						range.setMax(limit);
						range.setMaxInclusive(true);
					}
				}
				if (height != null) {
					final double limit = height.getValue();
					if (MathUtils.less(range.getValue(), limit) && MathUtils.less(range.getMin(), limit)) {
						range.setMin(limit);
						range.setMinInclusive(false);
					}
					final double scaled = height.getValue() * MathUtils.pow(2.0, 0.5);
					if (MathUtils.greaterOrEqual(range.getValue(), scaled) && MathUtils.greaterOrEqual(range.getMax(), scaled)) {
						range.setMax(scaled);
						range.setMaxInclusive(true);
					}
				}
				if (side != null) {
					final TriangleSolver2 triangle = new TriangleSolver2(ShapeType.Triangle);
					triangle.setCell(TriangleProperty.SideA.ordinal(), side);
					triangle.setCell(TriangleProperty.SideB.ordinal(), side);
					triangle.setCell(TriangleProperty.HeightA.ordinal(), height);
					triangle.constrainSide(TriangleProperty.SideC, value, range);
					final double scaled = side.getValue() * MathUtils.pow(2.0, 0.5);
					if (MathUtils.greaterOrEqual(range.getValue(), scaled) && MathUtils.greaterOrEqual(range.getMax(), scaled)) {
						range.setMax(scaled);
						range.setMaxInclusive(true);
					}
				}
				if (inputValue != null) {
					final double half = inputValue.getValue() / 2.0;
					if (range.getValue() >= half && range.getMax() >= half) {
						range.setMax(half);
						range.setMaxInclusive(true);
					}
				}
				break;
			}
			// Area must be below a², since sin α < 1 unless alpha is 90. It must also be at least
			// h², since S = a·h with a > h.
			case Area: {
				if (side != null) {
					final double limit = MathUtils.pow(side.getValue(), 2.0);
					if (range.getValue() > limit && range.getMax() > limit) {
						range.setMax(limit);
						range.setMaxInclusive(false);
					}
				}
				if (height != null) {
					final double limit = MathUtils.pow(height.getValue(), 2.0);
					if (range.getValue() <= limit && range.getMin() <= limit) {
						range.setMin(limit);
						range.setMinInclusive(true);
					}
				}
				break;
			}
			// Perimeter must exceed 4h and 4√S, and be at least twice each diagonal, since each
			// diagonal is shorter than 2a.
			case Perimeter: {
				if (height != null) {
					final double limit = height.getValue() * 4.0;
					if (range.getValue() < limit && range.getMin() < limit) {
						range.setMin(limit);
						range.setMinInclusive(false);
					}
				}
				if (outputValue != null) {
					final double limit = MathUtils.pow(outputValue.getValue(), 0.5) * 4.0;
					if (range.getValue() < limit && range.getMin() < limit) {
						range.setMin(limit);
						range.setMinInclusive(false);
					}
				}
				if (diagonal1 != null) {
					final double limit = diagonal1.getValue() * 2.0;
					if (range.getValue() <= limit && range.getMin() <= limit) {
						range.setMin(limit);
						range.setMinInclusive(true);
					}
				}
				if (diagonal2 != null) {
					final double limit = diagonal2.getValue() * 2.0;
					if (range.getValue() <= limit && range.getMin() <= limit) {
						range.setMin(limit);
						range.setMinInclusive(true);
					}
				}
				break;
			}
			// Alpha is capped at 90°; no minimum beyond the non-positive rule applies.
			case Alpha:
				if (MathUtils.greaterOrEqual(range.getValue(), 90.0) && MathUtils.greaterOrEqual(range.getMax(), 90.0)) {
					range.setMax(90.0);
					range.setMaxInclusive(true);
				}
				break;
			// Beta is kept within [90°, 180°].
			case Beta:
				if (MathUtils.greaterOrEqual(range.getValue(), 180.0) && MathUtils.greaterOrEqual(range.getMax(), 180.0)) {
					range.setMax(180.0);
					range.setMaxInclusive(true);
				}
				if (MathUtils.lessOrEqual(range.getValue(), 90.0) && MathUtils.lessOrEqual(range.getMin(), 90.0)) {
					range.setMin(90.0);
					range.setMinInclusive(true);
				}
				break;
			// Height must be below a, at most √S, and below each diagonal. It is also bounded
			// above by d1/√2 and below by d2/√2, mirroring the diagonal rules.
			case Height: {
				if (side != null) {
					final double limit = side.getValue();
					if (range.getValue() > limit && range.getMax() > limit) {
						range.setMax(limit);
						range.setMaxInclusive(false);
					}
				}
				if (outputValue != null) {
					final double limit = MathUtils.pow(outputValue.getValue(), 0.5);
					if (range.getValue() >= limit && range.getMax() >= limit) {
						range.setMax(limit);
						range.setMaxInclusive(true);
					}
				}
				if (diagonal1 != null) {
					final double limit = diagonal1.getValue();
					if (MathUtils.greater(range.getValue(), limit) && MathUtils.greater(range.getMax(), limit)) {
						range.setMax(limit);
						range.setMaxInclusive(false);
					}
					final double scaled = limit / MathUtils.pow(2.0, 0.5);
					if (MathUtils.greaterOrEqual(range.getValue(), scaled) && MathUtils.greaterOrEqual(range.getMax(), scaled)) {
						range.setMax(scaled);
						range.setMaxInclusive(true);
					}
				}
				if (diagonal2 != null) {
					final double limit = diagonal2.getValue();
					if (MathUtils.greater(range.getValue(), limit) && MathUtils.greater(range.getMax(), limit)) {
						range.setMax(limit);
						range.setMaxInclusive(false);
					}
					final double scaled = limit / MathUtils.pow(2.0, 0.5);
					if (MathUtils.lessOrEqual(range.getValue(), scaled) && MathUtils.lessOrEqual(range.getMin(), scaled)) {
						range.setMin(scaled);
						range.setMinInclusive(true);
					}
				}
				break;
			}
			default:
				break;
		}

		// The collected bounds and their inclusive flags go to validateRange, which fills
		// diagnostics.
		validateRange(diagnostics, range.getMin(), range.isMinInclusive(), range.getMax(), range.isMaxInclusive());
		return (diagnostics);
	}

	/**
	 * Stores alpha, marks a non-null value editable as computed angles are, and reports old and
	 * new values to updateValue.
	 */
	public void setAlpha(final MathNode value) {
		final MathNode previous = alpha;
		alpha = value;
		if (value != null) {
			value.setEditable(true);
		}
		updateValue(PolygonQuantity.Alpha.ordinal(), alpha, previous);
	}

	@Override
	public ArrayList getFlaggedList() {
		// Returns two titled groups of reference formulas. The basic group holds area by
		// diagonals, by side and height and by side and angle, perimeter, and the supplementary
		// angle. The supplementary group holds the side and diagonal formulas.
		final ArrayList<LineList> groups = new ArrayList<>();

		final LineList basic = new LineList();
		basic.setTitle(Messages.get("Wzory podstawowe"));
		basic.addEntry(new MathLine(calculator.getAreaByDiagonals()));
		basic.addEntry(new MathLine(calculator.getAreaBySideHeight()));
		basic.addEntry(new MathLine(calculator.getAreaBySidesAndAlpha(), 1));
		basic.addEntry(new MathLine(calculator.getPerimeterFromSummary(), 1));
		basic.addEntry(new MathLine(calculator.getSupplementaryAngle(PolygonQuantity.Alpha.ordinal())));
		groups.add(basic);

		final LineList supplementary = new LineList();
		supplementary.setTitle(Messages.get("Wzory uzupe\u0142niaj\u0105ce"));
		supplementary.addEntry(new MathLine(calculator.getSideFromAreaAndHeight()));
		supplementary.addEntry(new MathLine(calculator.getSideFromAreaAndAlpha()));
		supplementary.addEntry(new MathLine(calculator.getSideFromSummary(), 1));
		supplementary.addEntry(new MathLine(calculator.getDiagonal1Formula()));
		supplementary.addEntry(new MathLine(calculator.getDiagonal2Formula()));
		groups.add(supplementary);

		return (groups);
	}

	/**
	 * Oblicz kąt alfa z kąta beta.
	 */
	public void computeAlphaFromBeta() {
		// α = 180 − β, built as 180 + (−1·β). β=120 gives 60.
		if (beta == null) {
			return;
		}

		// A = 180 - B
		final int objective = PolygonQuantity.Alpha.ordinal();
		beginCalculation(objective);

		getCalculations(objective).addItem(new MathLine(calculator.getSupplementaryAngle(objective)));
		calculateInputs(objective, new int[] { PolygonQuantity.Beta.ordinal() });
		getCalculations(objective).addItem(new MathLine(calculator.getSupplementaryAngleWith(objective, beta)));

		final MathNode negated = CompositeExpression.multiply(beta, new FractionExpression(-1L));
		alpha = CompositeExpression.add(new FractionExpression(180L), negated);
		alpha.setEditable(true);
		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, alpha)));

		endCalculation(objective);
	}

	public void setBeta(final MathNode value) {
		final MathNode previous = beta;
		beta = value;
		if (value != null) {
			value.setEditable(true);
		}
		updateValue(PolygonQuantity.Beta.ordinal(), beta, previous);
	}

	/**
	 * Oblicz kąt alfa z przekątnych.
	 */
	public void computeAlphaFromDiagonals() {
		// α = 2·atan((d2/2)/(d1/2)). Needs both diagonals.
		if (diagonal1 == null || diagonal2 == null) {
			return;
		}

		final int objective = PolygonQuantity.Alpha.ordinal();
		beginCalculation(objective);

		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		final int position = TriangleProperty.Alpha.ordinal();
		getCalculations(objective).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigFunctionDefault(position, TrigKind.Tg),
						trigFormulas.getModel())));

		calculateInputs(objective, new int[] { PolygonQuantity.Diagonal1.ordinal(), PolygonQuantity.Diagonal2.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Diagonal1.ordinal()),
						Integer.valueOf(PolygonQuantity.Diagonal2.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objective))),
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty,
				TheoremKind.DiagonalsInRhombusBisectsOppositeAnglesProperty, TheoremKind.TrigonometricFunction);
		getCalculations(objective).insertItem(0, new MathLine(hint));

		final MathNode halfDiagonal1 = CompositeExpression.multiply(diagonal1, new FractionExpression(
				new Fraction(1L, 2L)));
		final MathNode halfDiagonal2 = CompositeExpression.multiply(diagonal2, new FractionExpression(
				new Fraction(1L, 2L)));
		getCalculations(objective).addItem(
				new MathLine(trigFormulas.trigFunction(position, TrigKind.Tg, halfDiagonal2, halfDiagonal1)));

		// The ratio of the leg opposite the half-angle (d2/2) to the adjacent leg (d1/2); 3 / 4 =
		// 0.75.
		final CompositeExpression ratio = new CompositeExpression(halfDiagonal2, Operator.Division);
		ratio.addTerm(halfDiagonal1);
		ratio.reset();
		getCalculations(objective).addItem(
				new MathLine(trigFormulas.formatTermLabeled(position, ratio, ExprTags.tgName)));

		// The arctangent is converted to degrees and held in alpha briefly, so the triangle's line
		// shows the half angle, 36.87° here. The node is numeric, not symbolic.
		alpha = FractionExpression.fromValue(MathUtils.toDegrees(Math.atan(ratio.getValue())));
		alpha.setEditable(true);
		getCalculations(objective).addItem(new MathLine(trigFormulas.formatTerm(position, alpha)));

		// Doubled to the rhombus angle, about 73.74°, and recorded with the calculator's label.
		alpha = CompositeExpression.multiply(alpha, new FractionExpression(2L));
		alpha.setEditable(true);
		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, alpha)));

		endCalculation(objective);
	}

	/**
	 * Stores diagonal1 and reports old and new values to updateValue.
	 */
	public void setDiagonal1(final MathNode value) {
		final MathNode previous = diagonal1;
		diagonal1 = value;
		updateValue(PolygonQuantity.Diagonal1.ordinal(), diagonal1, previous);
	}

	@Override
	public void setCenter(final MathNode value) {
		// The replaced area is kept so updateValue receives both it and outputValue as left by
		// super.setCenter.
		final MathNode previous = outputValue;
		super.setCenter(value);
		updateValue(PolygonQuantity.Area.ordinal(), outputValue, previous);
	}

	/**
	 * Oblicz kąt alfa z boku i wysokości.
	 */
	public void computeAlphaFromSideAndHeight() {
		// α = asin(h/a). Needs side and height.
		if (side == null || height == null) {
			return;
		}

		final int objective = PolygonQuantity.Alpha.ordinal();
		beginCalculation(objective);

		final TriangleFormulas2 trigFormulas = createHeightSideFormulas();
		final int position = TriangleProperty.Alpha.ordinal();
		getCalculations(objective).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigFunctionDefault(position, TrigKind.Sin),
						trigFormulas.getModel())));

		calculateInputs(objective, new int[] { PolygonQuantity.Side.ordinal(), PolygonQuantity.Height.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleHeightAndSide.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Side.ordinal()),
						Integer.valueOf(PolygonQuantity.Height.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objective))),
				TheoremKind.TrigonometricFunction);
		getCalculations(objective).insertItem(0, new MathLine(hint));

		getCalculations(objective).addItem(
				new MathLine(trigFormulas.trigFunction(position, TrigKind.Sin, height, side)));

		final CompositeExpression ratio = new CompositeExpression(height.clone(), Operator.Division);
		ratio.addTerm(side.clone());
		ratio.reset();
		getCalculations(objective).addItem(
				new MathLine(trigFormulas.formatTermLabeled(position, ratio, ExprTags.sinName)));

		// 4.8 / 5 = 0.96 gives about 73.74°. asin never exceeds 90°, matching alpha's cap in
		// evaluateCell.
		alpha = FractionExpression.fromValue(MathUtils.toDegrees(Math.asin(ratio.getValue())));
		alpha.setEditable(true);
		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, alpha)));

		endCalculation(objective);
	}

	public void setDiagonal2(final MathNode value) {
		final MathNode previous = diagonal2;
		diagonal2 = value;
		updateValue(PolygonQuantity.Diagonal2.ordinal(), diagonal2, previous);
	}

	/**
	 * Oblicz kąt z wysokości i przekątnej.
	 */
	public void computeAngleFromHeightAndDiagonal(final PolygonQuantity diagonal) {
		// Diagonal1 yields alpha and diagonal2 yields beta, since h = d1·sin(α/2) = d2·sin(β/2).
		// Only sine is used.
		final MathNode diagonalValue = diagonal == PolygonQuantity.Diagonal1 ? diagonal1 : diagonal2;
		final PolygonQuantity kind = diagonal == PolygonQuantity.Diagonal1 ? PolygonQuantity.Alpha
				: PolygonQuantity.Beta;
		final TrigKind triangleFunction = TrigKind.Sin;
		final String label = ExprTags.sinName;

		if (height == null || diagonalValue == null) {
			return;
		}

		final int objectiveIndex = kind.ordinal();
		beginCalculation(objectiveIndex);

		final TriangleFormulas2 trigFormulas = diagonal == PolygonQuantity.Diagonal1 ? createHeightDiagonal1Formulas()
				: createHeightDiagonal2Formulas();
		final ProblemType problemType = diagonal == PolygonQuantity.Diagonal1
				? ProblemType.RhombusRightTriangleHeightAndDiagonal1
				: ProblemType.RhombusRightTriangleHeightAndDiagonal2;
		final int position = diagonal == PolygonQuantity.Diagonal1 ? mapAlphaElement(kind) : mapBetaElement(kind);
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigFunctionDefault(position, triangleFunction),
						trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Height.ordinal(), diagonal.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(problemType.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Height.ordinal()),
						Integer.valueOf(diagonal.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))),
				TheoremKind.DiagonalsInRhombusBisectsOppositeAnglesProperty, TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigFunction(position, triangleFunction, height, diagonalValue)));

		final CompositeExpression ratio = new CompositeExpression(height.clone(), Operator.Division);
		ratio.addTerm(diagonalValue.clone());
		ratio.reset();
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.formatTermLabeled(position, ratio, label)));

		// The inverse sine of h/d is the half angle. h=4.8 with d1=8 gives 0.6 → 36.87°, so α ≈
		// 73.74°. With d2=6 it gives 0.8 → 53.13°, so β ≈ 106.26°.
		final MathNode semiAngle = FractionExpression.fromValue(MathUtils.inverse(triangleFunction, ratio.getValue()));
		semiAngle.setEditable(true);
		getCalculations(objectiveIndex).addItem(new MathLine(trigFormulas.formatTerm(position, semiAngle)));

		final MathNode angleValue = CompositeExpression.multiply(semiAngle, new FractionExpression(2L));
		angleValue.setEditable(true);
		getCalculations(objectiveIndex).addItem(new MathLine(calculator.formatTerm(objectiveIndex, angleValue)));

		if (kind == PolygonQuantity.Alpha) {
			alpha = angleValue;
		} else {
			beta = angleValue;
		}

		endCalculation(objectiveIndex);
	}

	public void setHeight(final MathNode value) {
		final MathNode previous = height;
		height = value;
		updateValue(PolygonQuantity.Height.ordinal(), height, previous);
	}

	/**
	 * Oblicz kąt z boku i przekątnej.
	 */
	public void computeAngleFromSideAndDiagonal(final PolygonQuantity kind, final PolygonQuantity diagonal) {
		// Angle from side and a diagonal. Cosine applies to the bisected pairs (Diagonal1/Alpha,
		// Diagonal2/Beta), sine otherwise, and the label follows the chosen function.
		final MathNode diagonalValue = diagonal == PolygonQuantity.Diagonal1 ? diagonal1 : diagonal2;
		TrigKind triangleFunction = TrigKind.Sin;

		if (diagonal == PolygonQuantity.Diagonal1 && kind == PolygonQuantity.Alpha
				|| diagonal == PolygonQuantity.Diagonal2 && kind == PolygonQuantity.Beta) {
			triangleFunction = TrigKind.Cos;
		}

		final String label = triangleFunction == TrigKind.Sin ? ExprTags.sinName : ExprTags.cosName;

		if (side == null || diagonalValue == null) {
			return;
		}

		final int objectiveIndex = kind.ordinal();
		beginCalculation(objectiveIndex);

		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigFunctionDefault(mapSideElement(kind),
						triangleFunction), trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Side.ordinal(), diagonal.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Side.ordinal()),
						Integer.valueOf(diagonal.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))),
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty,
				TheoremKind.DiagonalsInRhombusBisectsOppositeAnglesProperty, TheoremKind.TrigonometricFunction);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		final MathNode halfDiagonal = CompositeExpression.multiply(diagonalValue, new FractionExpression(
				new Fraction(1L, 2L)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.trigFunction(mapSideElement(kind), triangleFunction, halfDiagonal,
						side)));

		// The ratio is half-diagonal over side. a=5 and d1=8 give 0.8: inverse cosine gives
		// 36.87°, so alpha ≈ 73.74°; inverse sine gives 53.13°, so beta ≈ 106.26°.
		final CompositeExpression ratio = new CompositeExpression(halfDiagonal, Operator.Division);
		ratio.addTerm(side.clone());
		ratio.reset();
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.formatTermLabeled(mapSideElement(kind), ratio, label)));

		final MathNode semiAngle = FractionExpression.fromValue(MathUtils.inverse(triangleFunction, ratio.getValue()));
		semiAngle.setEditable(true);
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.formatTerm(mapSideElement(kind), semiAngle)));

		final MathNode angleValue = CompositeExpression.multiply(semiAngle, new FractionExpression(2L));
		angleValue.setEditable(true);
		getCalculations(objectiveIndex).addItem(new MathLine(calculator.formatTerm(objectiveIndex, angleValue)));

		if (kind == PolygonQuantity.Alpha) {
			alpha = angleValue;
		} else {
			beta = angleValue;
		}

		endCalculation(objectiveIndex);
	}

	/**
	 * Stores side and reports old and new values to updateValue.
	 */
	public void setSide(final MathNode value) {
		final MathNode previous = side;
		side = value;
		updateValue(PolygonQuantity.Side.ordinal(), side, previous);
	}

	/**
	 * Oblicz pole jako połowę iloczynu przekątnych.
	 */
	public void computeAreaFromDiagonals2() {
		// S = d1·d2·1/2. Needs both diagonals; 8·6/2 = 24.
		if (diagonal1 == null || diagonal2 == null) {
			return;
		}

		// S = 1/2 * p * q
		final PolygonQuantity objective = PolygonQuantity.Area;
		final int objectiveIndex = objective.ordinal();
		beginCalculation(objectiveIndex);

		getCalculations(objectiveIndex).addItem(new MathLine(calculator.getAreaByDiagonals()));
		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Diagonal1.ordinal(), PolygonQuantity.Diagonal2.ordinal() });
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.getAreaByDiagonalsWith(diagonal1, diagonal2)));

		outputValue = CompositeExpression.multiply(CompositeExpression.multiply(diagonal1, diagonal2),
				new FractionExpression(new Fraction(1L, 2L)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objective.ordinal(), outputValue)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Oblicz pole z obwodu i wysokości.
	 */
	public void computeAreaFromPerimeterAndHeight() {
		// S = a·h, with side derived as P/4 only when missing. P=20 and h=4.8 give 24.
		if (inputValue == null || height == null) {
			return;
		}

		final int objective = PolygonQuantity.Area.ordinal();
		beginCalculation(objective);

		if (side == null) {
			computeSideFromPerimeter();
		}

		computeAreaFromSideAndHeight();

		endCalculation(objective);
	}

	/**
	 * Oblicz pole z boku i przekątnej.
	 */
	public void computeAreaFromSideAndDiagonal(final PolygonQuantity diagonal) {
		// Fills the missing other diagonal from side and the given one, then S = d1·d2/2. If the
		// other diagonal was already set, it is used as it stands.
		final MathNode diagonalValue = diagonal == PolygonQuantity.Diagonal1 ? diagonal1 : diagonal2;
		if (side == null || diagonalValue == null) {
			return;
		}

		final PolygonQuantity objective = PolygonQuantity.Area;
		final int objectiveIndex = objective.ordinal();
		beginCalculation(objectiveIndex);

		if (diagonal == PolygonQuantity.Diagonal1) {
			if (diagonal2 == null) {
				computeDiagonal2FromSideAndDiagonal1();
			}
		} else if (diagonal1 == null) {
			computeDiagonal1FromSideAndDiagonal2();
		}

		getCalculations(objectiveIndex).addItem(new MathLine(calculator.getAreaByDiagonals()));
		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Diagonal1.ordinal(), PolygonQuantity.Diagonal2.ordinal() });
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.getAreaByDiagonalsWith(diagonal1, diagonal2)));

		outputValue = CompositeExpression.multiply(CompositeExpression.multiply(diagonal1, diagonal2),
				new FractionExpression(new Fraction(1L, 2L)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objective.ordinal(), outputValue)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Oblicz pole z boku i wysokości.
	 */
	public void computeAreaFromSideAndHeight() {
		// S = a·h. Needs side and height; 5·4.8 = 24.
		if (side == null || height == null) {
			return;
		}

		// S = a * h
		final int objective = PolygonQuantity.Area.ordinal();
		beginCalculation(objective);

		getCalculations(objective).addItem(new MathLine(calculator.getAreaBySideHeight()));
		calculateInputs(objective, new int[] { PolygonQuantity.Side.ordinal(), PolygonQuantity.Height.ordinal() });
		getCalculations(objective).addItem(new MathLine(calculator.getAreaBySideHeightWith(side, height)));

		outputValue = CompositeExpression.multiply(side, height);
		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, outputValue)));

		endCalculation(objective);
	}

	/**
	 * Oblicz kąt beta z kąta alfa.
	 */
	public void computeBetaFromAlpha() {
		// β = 180 − α, built as 180 + (−1·α). α=60 gives 120.
		if (alpha == null) {
			return;
		}

		// B = 180 - A
		final int objective = PolygonQuantity.Beta.ordinal();
		beginCalculation(objective);

		getCalculations(objective).addItem(new MathLine(calculator.getSupplementaryAngle(objective)));
		calculateInputs(objective, new int[] { PolygonQuantity.Alpha.ordinal() });
		getCalculations(objective).addItem(new MathLine(calculator.getSupplementaryAngleWith(objective, alpha)));

		final MathNode negated = CompositeExpression.multiply(alpha, new FractionExpression(-1L));
		beta = CompositeExpression.add(new FractionExpression(180L), negated);
		beta.setEditable(true);
		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, beta)));

		endCalculation(objective);
	}

	@Override
	public void resetSheets() {
		// Each output cell is nulled through setCell, which skips updateValue, before the
		// inherited reset runs.
		for (Integer index : (ArrayList<Integer>) outputIds) {
			final int position = index;
			final PolygonQuantity kind = PolygonQuantity.values()[position];
			setCell(position, null);
		}
		super.resetSheets();
	}

	/**
	 * Oblicz kąt beta z przekątnych.
	 */
	public void computeBetaFromDiagonals() {
		// β = 2·atan((d1/2)/(d2/2)). For d1=8 and d2=6: 4/3 → 53.13°, doubled to about 106.26°.
		if (diagonal1 == null || diagonal2 == null) {
			return;
		}

		final int objective = PolygonQuantity.Beta.ordinal();
		beginCalculation(objective);

		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		final int position = TriangleProperty.Beta.ordinal();
		getCalculations(objective).addItem(
				new MathLine(resolveDependencies(trigFormulas.trigFunctionDefault(position, TrigKind.Tg),
						trigFormulas.getModel())));

		calculateInputs(objective, new int[] { PolygonQuantity.Diagonal1.ordinal(), PolygonQuantity.Diagonal2.ordinal() });

		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Diagonal1.ordinal()),
						Integer.valueOf(PolygonQuantity.Diagonal2.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objective))),
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty,
				TheoremKind.DiagonalsInRhombusBisectsOppositeAnglesProperty, TheoremKind.TrigonometricFunction);
		getCalculations(objective).insertItem(0, new MathLine(hint));

		final MathNode halfDiagonal1 = CompositeExpression.multiply(diagonal1, new FractionExpression(
				new Fraction(1L, 2L)));
		final MathNode halfDiagonal2 = CompositeExpression.multiply(diagonal2, new FractionExpression(
				new Fraction(1L, 2L)));
		getCalculations(objective).addItem(
				new MathLine(trigFormulas.trigFunction(position, TrigKind.Tg, halfDiagonal1, halfDiagonal2)));

		final CompositeExpression ratio = new CompositeExpression(halfDiagonal1, Operator.Division);
		ratio.addTerm(halfDiagonal2);
		ratio.reset();
		getCalculations(objective).addItem(
				new MathLine(trigFormulas.formatTermLabeled(position, ratio, ExprTags.tgName)));

		beta = FractionExpression.fromValue(MathUtils.toDegrees(Math.atan(ratio.getValue())));
		beta.setEditable(true);
		getCalculations(objective).addItem(new MathLine(trigFormulas.formatTerm(position, beta)));

		beta = CompositeExpression.multiply(beta, new FractionExpression(2L));
		beta.setEditable(true);
		getCalculations(objective).addItem(new MathLine(calculator.formatTerm(objective, beta)));

		endCalculation(objective);
	}

	@Override
	public String getTitle() {
		// Title looked up through the message bundle.
		return (Messages.get("Romb"));
	}

	/**
	 * Oblicz kąt beta z boku i wysokości.
	 */
	public void computeBetaFromSideAndHeight() {
		// Beta from side and height goes through alpha. Alpha = asin(h/a) is computed only if
		// missing, then β = 180 − α.
		if (side == null || height == null) {
			return;
		}

		final int objective = PolygonQuantity.Beta.ordinal();
		beginCalculation(objective);

		if (alpha == null) {
			computeAlphaFromSideAndHeight();
		}

		computeBetaFromAlpha();

		endCalculation(objective);
	}

	/**
	 * Oblicz pierwszą przekątną z pola i drugiej przekątnej.
	 */
	public void computeDiagonal1FromArea() {
		// d1 = 2S / d2. Needs area and diagonal2; S=24 and d2=6 give 8.
		if (outputValue == null || diagonal2 == null) {
			return;
		}

		final PolygonQuantity objective = PolygonQuantity.Diagonal1;
		final int objectiveIndex = objective.ordinal();
		beginCalculation(objectiveIndex);

		getCalculations(objectiveIndex).addItem(new MathLine(calculator.getDiagonal1Formula()));
		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Area.ordinal(), PolygonQuantity.Diagonal2.ordinal() });
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.getDiagonal1FormulaWith(outputValue, diagonal2)));

		final MathNode denominator = diagonal2.clone();
		final CompositeExpression quotient = new CompositeExpression(
				CompositeExpression.multiply(outputValue, new FractionExpression(2L)),
				Operator.Division);
		diagonal1 = quotient;
		quotient.addTerm(denominator);
		diagonal1.reset();

		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objective.ordinal(), diagonal1)));

		endCalculation(objectiveIndex);
	}

	@Override
	public MathNode getCellValue(final int position) {
		// Reads any of the eight quantities by position. Area and perimeter come from the
		// inherited output and input values.
		final PolygonQuantity kind = PolygonQuantity.values()[position];

		switch (kind) {
			case Side:
				return (getSide());
			case Diagonal1:
				return (getDiagonal1());
			case Diagonal2:
				return (getDiagonal2());
			case Area:
				return (getOutputValue());
			case Perimeter:
				return (getInputValue());
			case Alpha:
				return (getAlpha());
			case Beta:
				return (getBeta());
			case Height:
				return (getHeight());
			default:
				return (null);
		}
	}

	/**
	 * Oblicz pierwszą przekątną z obwodu i drugiej przekątnej.
	 */
	public void computeDiagonal1FromPerimeterAndDiagonal2() {
		// Each step runs only if its result is missing: side as P/4, then diagonal1 from side and
		// diagonal2. An already-set diagonal1 is left unchanged.
		if (inputValue == null || diagonal2 == null) {
			return;
		}

		final int objective = PolygonQuantity.Diagonal1.ordinal();
		beginCalculation(objective);

		if (side == null) {
			computeSideFromPerimeter();
		}

		if (diagonal1 == null) {
			computeDiagonal1FromSideAndDiagonal2();
		}

		endCalculation(objective);
	}

	/**
	 * Oblicz długość pierwszej przekątnej ze wzoru na bok i przekątną.
	 */
	public void computeDiagonal1FromSideAndDiagonal2() {
		// Needs side and diagonal2. The half of diagonal2 is one leg and side is the hypotenuse,
		// so the other leg is half of diagonal1.
		if (side == null || diagonal2 == null) {
			return;
		}

		final PolygonQuantity objective = PolygonQuantity.Diagonal1;
		final int objectiveIndex = objective.ordinal();
		beginCalculation(objectiveIndex);

		final TriangleFormulas2 trigFormulas = createSideDiagonalFormulas();
		getCalculations(objectiveIndex).addItem(
				new MathLine(resolveDependencies(trigFormulas.legDifferenceDefault(mapSideElement(objective)),
						trigFormulas.getModel())));

		calculateInputs(objectiveIndex, new int[] { PolygonQuantity.Side.ordinal(), PolygonQuantity.Diagonal2.ordinal() });
		final Hint hint = HintFactory.createDefaultHint(
				ProblemType.RhombusRightTriangleSideAndDiagonals.ordinal(),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(PolygonQuantity.Side.ordinal()),
						Integer.valueOf(PolygonQuantity.Diagonal2.ordinal()))),
				new ArrayList<Integer>(Arrays.asList(Integer.valueOf(objectiveIndex))),
				TheoremKind.DiagonalsInRhombusArePerpendicularAndBisectProperty,
				TheoremKind.PythagoreanTheorem);
		getCalculations(objectiveIndex).insertItem(0, new MathLine(hint));

		final MathNode halfDiagonal = CompositeExpression.multiply(diagonal2, new FractionExpression(
				new Fraction(1L, 2L)));
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.legDifference(mapSideElement(objective), halfDiagonal, side)));

		// The missing leg. For a=5 and d2/2=3, the Pythagorean relation gives 4, which is doubled
		// to d1 = 8.
		final MathNode leg = Formulas.differenceQuotient(side, halfDiagonal);
		getCalculations(objectiveIndex).addItem(
				new MathLine(trigFormulas.formatTerm(mapSideElement(objective), leg)));

		diagonal1 = CompositeExpression.multiply(leg, new FractionExpression(2L));
		getCalculations(objectiveIndex).addItem(
				new MathLine(calculator.formatTerm(objectiveIndex, diagonal1)));

		endCalculation(objectiveIndex);
	}

	/**
	 * Uses the parallelogram label map for the given table.
	 */
	public RhombusFigure(final ArgumentTable table) {
		this(table, ParallelogramFormulas.getLabels());
	}

	/**
	 * The calculator shares this cellTable and symbol map. The triangle formulas built later also
	 * read cellTable, so it must be set here before any compute call.
	 */
	public RhombusFigure(final ArgumentTable cellTable, final LinkedHashMap symbols) {
		this.cellTable = cellTable;
		this.names = symbols;
		calculator = new ParallelogramFormulas(cellTable, symbols);
	}
}
