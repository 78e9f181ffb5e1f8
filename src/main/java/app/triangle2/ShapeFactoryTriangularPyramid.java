/*
 * Solves a regular triangular pyramid step by step: from the measurements a user enters, it
 * derives the others and builds a worked calculation sheet for each derived value. recalculate
 * makes repeated passes over canDerive, which picks the first rule whose inputs are known and
 * calls a derive method. Those methods either compute directly with CompositeExpression or load
 * known values into one of five cached TriangleSolver2 instances, each modelling a triangle inside
 * the pyramid, and copy its result and steps back. evaluateCell checks an entered value against
 * bounds implied by the other known values. All values live in MathNode fields, two of them
 * inherited.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.MeasureKind;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprTags;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.TrigFunction;

/**
 * Inherits from AbstractFormula the cell table, the labels, the inputIds and outputIds lists, the
 * outputValue and inputValue fields, and the sheet helpers (beginCalculation, appendPart,
 * calculateInputs, endCalculation and the like) that every derive method here relies on. Cells are
 * addressed by PyramidProperty ordinal throughout, so the int property passed to evaluate,
 * setCell, evaluateCell and getCellValue must be a valid ordinal, or values()[property] throws.
 */
public class ShapeFactoryTriangularPyramid extends AbstractFormula {
	/**
	 * Solver for one lateral face, an isosceles triangle. All five solver fields start null, are
	 * built on first use by their ensure method, are only cleared on later uses, and are set back
	 * to null at the start of each recalculate.
	 */
	private TriangleSolver2 isoscelesSolver;
	private TriangleSolver2 equilateralSolver;
	/**
	 * Right triangle formed by the pyramid height, the segment from the base centre to the middle
	 * of a base side (one third of the base height) and the lateral height, laid out by
	 * mapToOneThirdVariable.
	 */
	private TriangleSolver2 rightSolverOneThird;
	/**
	 * Right triangle formed by the pyramid height, the segment from the base centre to a base
	 * vertex (two thirds of the base height) and a lateral edge, laid out by
	 * mapToTwoThirdsVariable.
	 */
	private TriangleSolver2 rightSolverTwoThirds;
	/**
	 * Cross-section through the apex along one base height; its altitude onto the base height is
	 * the pyramid height.
	 */
	private TriangleSolver2 triangleSolver;
	/**
	 * Supplies the formula lines written onto the sheets; it is created in the last constructor,
	 * which every constructor reaches, so the derive methods and getFlaggedList can use it.
	 */
	private PrismFormulas generalFormula;
	/**
	 * Value fields: null means the quantity is unknown. Derive methods and setCell write them
	 * directly; the public setters also report the change through updateValue.
	 */
	private MathNode sideLength;
	private MathNode faceArea;
	/**
	 * Lengths of one third and two thirds of the base height; the base-triangle mapping treats
	 * them as the inradius and circumradius, which in an equilateral triangle are exactly those
	 * parts of the altitude.
	 */
	private MathNode baseHeightOneThird, baseHeightTwoTHirds;
	private MathNode angleLateralEdgeAndBase;
	private MathNode angleBaseAndLateralEdges;
	private MathNode angleLateralEdges;
	private MathNode angleLateralHeightAndBase;
	private MathNode baseArea;
	private MathNode lateralHeight;
	private MathNode areaCrossSection;
	private MathNode baseHeight;
	private MathNode lateralEdge;
	private MathNode height;
	private MathNode volume;

	/**
	 * Maps face values onto the isosceles triangle: the base side is SideA, the lateral edge
	 * SideB, the lateral height the altitude HeightA, the angle between lateral edges the apex
	 * angle Alpha and the face's base angle Beta. Any other property gives null, so callers may
	 * pass only these six; the derive methods call ordinal() on the result without a check.
	 */
	private TriangleProperty mapToIsoscelesVariable(PyramidProperty property) {
		switch (property) {
		case SideLength:
			return TriangleProperty.SideA;
		case LateralEdge:
			return TriangleProperty.SideB;
		case LateralHeight:
			return TriangleProperty.HeightA;
		case AngleBaseAndLateralEdges:
			return TriangleProperty.Beta;
		case AngleLateralEdges:
			return TriangleProperty.Alpha;
		case FaceArea:
			return TriangleProperty.Area;
		}
		return null;
	}

	/**
	 * Maps base values onto the equilateral base triangle. Only these six properties have a
	 * mapping; deriveBaseTriangle and ensureBaseTriangle use the same pairs, so both sides must
	 * change together.
	 */
	private TriangleProperty mapToBaseTriangleVariable(PyramidProperty property) {
		switch (property) {
		case SideLength:
			return TriangleProperty.SideA;
		case BaseHeight:
			return TriangleProperty.HeightA;
		case BaseArea:
			return TriangleProperty.Area;
		case BaseHeightOneThird:
			return TriangleProperty.Inradius;
		case BaseHeightTwoThirds:
			return TriangleProperty.Circumradius;
		case BasePerimeter:
			return TriangleProperty.Perimeter;
		}
		return null;
	}

	/**
	 * Maps values onto the cross-section through the apex: base height as SideA, lateral edge
	 * SideB, lateral height SideC, pyramid height as the altitude onto SideA. Beta, between SideA
	 * and SideC, is the lateral height's angle with the base; Gamma, between SideA and SideB, is
	 * the lateral edge's angle with the base.
	 */
	private TriangleProperty mapToGeneralTriangleVariable(PyramidProperty property) {
		switch (property) {
		case BaseHeight:
			return TriangleProperty.SideA;
		case LateralEdge:
			return TriangleProperty.SideB;
		case LateralHeight:
			return TriangleProperty.SideC;
		case Height:
			return TriangleProperty.HeightA;
		case AngleLateralHeightAndBase:
			return TriangleProperty.Beta;
		case AngleLateralEdgeAndBase:
			return TriangleProperty.Gamma;
		case AreaCrossSection:
			return TriangleProperty.Area;
		}
		return null;
	}

	/**
	 * Maps onto the one-third right triangle: legs SideA (one third of the base height) and SideB
	 * (pyramid height), hypotenuse SideC (lateral height). Beta, opposite the height, is the
	 * lateral height's angle with the base. evaluateCell also calls this with Height,
	 * LateralHeight and the angle as targets.
	 */
	private TriangleProperty mapToOneThirdVariable(PyramidProperty property) {
		switch (property) {
		case BaseHeightOneThird:
			return TriangleProperty.SideA;
		case Height:
			return TriangleProperty.SideB;
		case LateralHeight:
			return TriangleProperty.SideC;
		case AngleLateralHeightAndBase:
			return TriangleProperty.Beta;
		}
		return null;
	}

	/**
	 * Two-thirds counterpart: legs two thirds of the base height and the pyramid height, the
	 * lateral edge as hypotenuse, and Beta as the lateral edge's angle with the base.
	 */
	private TriangleProperty mapToTwoThirdsVariable(PyramidProperty property) {
		switch (property) {
		case BaseHeightTwoThirds:
			return TriangleProperty.SideA;
		case Height:
			return TriangleProperty.SideB;
		case LateralEdge:
			return TriangleProperty.SideC;
		case AngleLateralEdgeAndBase:
			return TriangleProperty.Beta;
		}
		return null;
	}

	/**
	 * Tries the rules for one target in a fixed priority order and runs the first whose
	 * prerequisites are all in inputs; a target already in inputs is refused at once. A true
	 * result means a rule matched and its derive method ran; whether that method produced a value
	 * is not checked here. Because the earliest matching rule wins, reordering the branches
	 * changes which calculation the sheet shows. Anything unmatched returns false.
	 */
	private boolean canDerive(PyramidProperty output, ArrayList<Integer> inputs) {
		if (inputs.contains(output.ordinal()))
			return false;
		switch (output) {
		// Side length: any single base measure fixes the equilateral base, so those are tried
		// first, in the order perimeter, base height, one third, two thirds, base area. Then come
		// pairs of face values and finally volume with height. A known perimeter of 12, for
		// instance, goes to the base solver and gives a side of 4.
		case SideLength:
			if (inputs.contains(PyramidProperty.BasePerimeter.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BasePerimeter);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeight.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeightOneThird);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeightTwoThirds);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseArea.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseArea);
				return true;
			}
			// Face rules need two values of the face triangle; the first property listed is passed
			// as input1, which deriveFaceTriangle evaluates before input2.
			if (inputs.contains(PyramidProperty.FaceArea.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.FaceArea);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.AngleBaseAndLateralEdges, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.AngleLateralEdges, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.AngleBaseAndLateralEdges, PyramidProperty.LateralHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.AngleLateralEdges, PyramidProperty.LateralHeight);
				return true;
			}
			// Uses V = √3·a²·h/12 solved for a, done in deriveFromVolume rather than by a triangle
			// solver.
			if (inputs.contains(PyramidProperty.Volume.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveFromVolume(output, PyramidProperty.Height);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			break;
		// The lateral height's base angle belongs to the one-third right triangle, so any two of
		// its three sides give it. With one third of the base height 3 and height 4 the angle is
		// atan(4/3), about 53.13°.
		case AngleLateralHeightAndBase:
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.BaseHeightOneThird, PyramidProperty.LateralHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.BaseHeightOneThird, PyramidProperty.Height);
				return true;
			}
			if (inputs.contains(PyramidProperty.Height.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.Height, PyramidProperty.LateralHeight);
				return true;
			}
			break;
		// Same pattern on the two-thirds triangle: with two thirds of the base height 3 and
		// lateral edge 5 the height is 4 and the angle is atan(4/3), about 53.13°.
		case AngleLateralEdgeAndBase:
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())
					&& inputs.contains(PyramidProperty.LateralEdge.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.BaseHeightTwoThirds, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.BaseHeightTwoThirds, PyramidProperty.Height);
				return true;
			}
			if (inputs.contains(PyramidProperty.Height.ordinal())
					&& inputs.contains(PyramidProperty.LateralEdge.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.Height, PyramidProperty.LateralEdge);
				return true;
			}
			break;
		// The apex angle alone fixes a face's base angles, since β = (180° − α)/2, so α = 40°
		// leads to 70° through solveFaceFromAngle. Otherwise two of side, lateral edge and lateral
		// height are needed.
		case AngleBaseAndLateralEdges:
			if (inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				solveFaceFromAngle(output, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.LateralEdge.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.LateralEdge);
				return true;
			}
			break;
		case AngleLateralEdges:
			if (inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				solveFaceFromAngle(output, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.LateralEdge.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.LateralEdge);
				return true;
			}
			break;
		// Face area: first from the total and base areas, F = (S − B)/3, then from any two face
		// values in the isosceles solver.
		case FaceArea:
			if (inputs.contains(PyramidProperty.Area.ordinal())
					&& inputs.contains(PyramidProperty.BaseArea.ordinal())) {
				deriveFaceArea();
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.SideLength, PyramidProperty.LateralHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.LateralEdge.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.SideLength, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.LateralEdge.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.SideLength, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.SideLength, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			break;
		// The lateral edge comes from the face triangle or from the two-thirds right triangle,
		// where it is the hypotenuse; the order of the branches decides which one is shown when
		// both apply.
		case LateralEdge:
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.LateralHeight.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.Height, PyramidProperty.BaseHeightTwoThirds);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.BaseHeightTwoThirds, PyramidProperty.AngleLateralEdgeAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.Height.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.Height, PyramidProperty.AngleLateralEdgeAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.SideLength, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.SideLength, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.LateralHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			break;
		// The lateral height is both the face's altitude and the hypotenuse of the one-third
		// triangle, so both solvers are tried; with one third of the base height 3 and height 4 it
		// comes out as 5.
		case LateralHeight:
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.LateralEdge.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.Height, PyramidProperty.BaseHeightOneThird);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.BaseHeightOneThird, PyramidProperty.AngleLateralHeightAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.Height.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.Height, PyramidProperty.AngleLateralHeightAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.SideLength, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.SideLength, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.AngleBaseAndLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.AngleBaseAndLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdges.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.AngleLateralEdges);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveFaceTriangle(output, PyramidProperty.FaceArea, PyramidProperty.LateralEdge);
				return true;
			}
			break;
		// The cross-section area is half the base height times the pyramid height, so 6 and 4 give
		// 12; this is the only rule that yields it.
		case AreaCrossSection:
			if (inputs.contains(PyramidProperty.BaseHeight.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveGeneralTriangle(output, PyramidProperty.Height, PyramidProperty.BaseHeight);
				return true;
			}
			break;
		// Height: first from the volume with side or base area, then from the cross-section, then
		// from the one-third or two-thirds right triangle.
		case Height:
			if (inputs.contains(PyramidProperty.Volume.ordinal())
					&& inputs.contains(PyramidProperty.SideLength.ordinal())) {
				deriveFromVolume(output, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.Volume.ordinal())
					&& inputs.contains(PyramidProperty.BaseArea.ordinal())) {
				deriveFromVolume(output, PyramidProperty.BaseArea);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeight.ordinal())
					&& inputs.contains(PyramidProperty.AreaCrossSection.ordinal())) {
				deriveGeneralTriangle(output, PyramidProperty.AreaCrossSection, PyramidProperty.BaseHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeight.ordinal())
					&& inputs.contains(PyramidProperty.AreaCrossSection.ordinal())) {
				deriveGeneralTriangle(output, PyramidProperty.AreaCrossSection, PyramidProperty.BaseHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.BaseHeightOneThird, PyramidProperty.LateralHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.BaseHeightTwoThirds, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.AngleLateralHeightAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.BaseHeightOneThird, PyramidProperty.AngleLateralHeightAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.AngleLateralEdgeAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.BaseHeightTwoThirds, PyramidProperty.AngleLateralEdgeAndBase);
				return true;
			}
			break;
		// Volume needs the height plus either the base area (V = B·h/3) or the side (V =
		// √3·a²·h/12); the base area is preferred when both are known.
		case Volume:
			if (inputs.contains(PyramidProperty.BaseArea.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveVolume(PyramidProperty.BaseArea);
				return true;
			}
			if (inputs.contains(PyramidProperty.SideLength.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveVolume(PyramidProperty.SideLength);
				return true;
			}
			break;
		// Base height, like the two cases after it, needs only one base measure, because any
		// single length or the area fixes the equilateral base; the last rules fall back on the
		// cross-section or on a right triangle.
		case BaseHeight:
			if (inputs.contains(PyramidProperty.SideLength.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeightOneThird);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeightTwoThirds);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseArea.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseArea);
				return true;
			}
			if (inputs.contains(PyramidProperty.BasePerimeter.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BasePerimeter);
				return true;
			}
			if (inputs.contains(PyramidProperty.AreaCrossSection.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveGeneralTriangle(output, PyramidProperty.Height, PyramidProperty.AreaCrossSection);
				return true;
			}
			break;
		case BaseHeightOneThird:
			if (inputs.contains(PyramidProperty.SideLength.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeight.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeightTwoThirds);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseArea.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseArea);
				return true;
			}
			if (inputs.contains(PyramidProperty.BasePerimeter.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BasePerimeter);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.Height, PyramidProperty.LateralHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralHeight.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.LateralHeight, PyramidProperty.AngleLateralHeightAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.Height.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())) {
				deriveOneThirdTriangle(output, PyramidProperty.Height, PyramidProperty.AngleLateralHeightAndBase);
				return true;
			}
			break;
		case BaseHeightTwoThirds:
			if (inputs.contains(PyramidProperty.SideLength.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeightOneThird);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeight.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseArea.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseArea);
				return true;
			}
			if (inputs.contains(PyramidProperty.BasePerimeter.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BasePerimeter);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.Height, PyramidProperty.LateralEdge);
				return true;
			}
			if (inputs.contains(PyramidProperty.LateralEdge.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.LateralEdge, PyramidProperty.AngleLateralEdgeAndBase);
				return true;
			}
			if (inputs.contains(PyramidProperty.Height.ordinal())
					&& inputs.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())) {
				deriveTwoThirdsTriangle(output, PyramidProperty.Height, PyramidProperty.AngleLateralEdgeAndBase);
				return true;
			}
			break;
		// Base area from one base measure, from volume with height (B = 3V/h) or from the total
		// and face areas (B = S − 3F).
		case BaseArea:
			if (inputs.contains(PyramidProperty.SideLength.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeight.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.BasePerimeter.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BasePerimeter);
				return true;
			}
			if (inputs.contains(PyramidProperty.Volume.ordinal()) && inputs.contains(PyramidProperty.Height.ordinal())) {
				deriveFromVolume(PyramidProperty.BaseArea, PyramidProperty.Height);
				return true;
			}
			if (inputs.contains(PyramidProperty.Area.ordinal()) && inputs.contains(PyramidProperty.FaceArea.ordinal())) {
				deriveBaseArea();
				return true;
			}
			break;
		case BasePerimeter:
			if (inputs.contains(PyramidProperty.SideLength.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.SideLength);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeight.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeight);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightOneThird.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeightOneThird);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseHeightTwoThirds.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseHeightTwoThirds);
				return true;
			}
			if (inputs.contains(PyramidProperty.BaseArea.ordinal())) {
				deriveBaseTriangle(output, PyramidProperty.BaseArea);
				return true;
			}
			break;
		// Total area S = B + 3F needs both terms; there is no other rule that yields it.
		case Area:
			if (inputs.contains(PyramidProperty.FaceArea.ordinal())
					&& inputs.contains(PyramidProperty.BaseArea.ordinal())) {
				deriveArea();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Builds the equilateral base solver on first use and only clears it on later calls, so within
	 * one recalculate every base rule reuses the same instance. Each copyToIndex places the
	 * pyramid's slot for a property at the triangle index that mapToBaseTriangleVariable pairs
	 * with it, so a change to one mapping must be matched in the other.
	 */
	private void ensureBaseTriangle() {
		if (equilateralSolver != null) {
			equilateralSolver.clear();
			return;
		}
		ArgumentTable table = TriangleFormulas.createBasicTable();
		table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(PyramidProperty.SideLength.ordinal()));
		table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getSlot(PyramidProperty.BaseHeight.ordinal()));
		table.copyToIndex(TriangleProperty.Area.ordinal(), cellTable.getSlot(PyramidProperty.BaseArea.ordinal()));
		table.copyToIndex(TriangleProperty.Circumradius.ordinal(),
				cellTable.getSlot(PyramidProperty.BaseHeightTwoThirds.ordinal()));
		table.copyToIndex(TriangleProperty.Inradius.ordinal(),
				cellTable.getSlot(PyramidProperty.BaseHeightOneThird.ordinal()));
		table.copyToIndex(TriangleProperty.Perimeter.ordinal(), cellTable.getSlot(PyramidProperty.BasePerimeter.ordinal()));
		// Unlike the other four solvers, the base solver gets no linkage or construction type.
		equilateralSolver = new TriangleSolver2(ShapeType.EquilateralTriangle, table);
	}

	/**
	 * Builds the one-third right triangle with the pairs of mapToOneThirdVariable. The lateral
	 * height, the hypotenuse, sits at SideC, so the right angle is Gamma, the angle handed to
	 * buildDefinition.
	 */
	private void ensureOneThirdTriangle() {
		if (rightSolverOneThird != null) {
			rightSolverOneThird.clear();
			return;
		}
		ArgumentTable table = TriangleFormulas2.buildDefinition(TriangleProperty.Gamma, true);
		table.copyToIndex(TriangleProperty.SideA.ordinal(),
				cellTable.getSlot(PyramidProperty.BaseHeightOneThird.ordinal()));
		table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(PyramidProperty.Height.ordinal()));
		table.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(PyramidProperty.LateralHeight.ordinal()));
		table.copyToIndex(TriangleProperty.Beta.ordinal(),
				cellTable.getSlot(PyramidProperty.AngleLateralHeightAndBase.ordinal()));
		// A one-slot table holding only the lateral height's base angle lets the formatter write
		// Alpha as a difference from that angle; the int array passed with it names the pyramid
		// property the expression refers to.
		ArgumentTable tempTable = new ArgumentTable();
		tempTable.putCopy(0, cellTable.getSlot(PyramidProperty.AngleLateralHeightAndBase.ordinal()));
		ArithmeticFormatter formatter = new ArithmeticFormatter(tempTable);
		// the other acute angle is 90 degrees minus the given one
		table.putIndexed(TriangleProperty.Alpha.ordinal(),
				formatter.buildDifference(new FractionExpression(90L), null),
				new int[] { PyramidProperty.AngleLateralHeightAndBase.ordinal() });
		// Linkage and construction tie the solver to this pyramid; the same ProblemType is the one
		// deriveOneThirdTriangle passes to HintFactory.
		rightSolverOneThird = new TriangleSolver2(ShapeType.RightTriangle, table);
		rightSolverOneThird.setLinkage(getShapeType());
		rightSolverOneThird.setConstruction(ProblemType.TriangularPyramidCrossSectionOneThirdsRightTriangle);
	}

	/**
	 * Two-thirds counterpart of ensureOneThirdTriangle: the lateral edge is the hypotenuse, its
	 * base angle sits at Beta and Alpha is derived the same way. It also registers optional tokens
	 * for CosineBeta, so a cosine step can appear under the pyramid's angle name.
	 */
	private void ensureTwoThirdsTriangle() {
		if (rightSolverTwoThirds != null) {
			rightSolverTwoThirds.clear();
			return;
		}
		ArgumentTable table = TriangleFormulas2.buildDefinition(TriangleProperty.Gamma, true);
		table.copyToIndex(TriangleProperty.SideA.ordinal(),
				cellTable.getSlot(PyramidProperty.BaseHeightTwoThirds.ordinal()));
		table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(PyramidProperty.Height.ordinal()));
		table.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(PyramidProperty.LateralEdge.ordinal()));
		table.copyToIndex(TriangleProperty.Beta.ordinal(),
				cellTable.getSlot(PyramidProperty.AngleLateralEdgeAndBase.ordinal()));
		ArgumentTable tempTable = new ArgumentTable();
		tempTable.putCopy(0, cellTable.getSlot(PyramidProperty.AngleLateralEdgeAndBase.ordinal()));
		ArithmeticFormatter formatter = new ArithmeticFormatter(tempTable);
		// the other acute angle is 90 degrees minus the given one
		table.putIndexed(TriangleProperty.Alpha.ordinal(),
				formatter.buildDifference(new FractionExpression(90L), null),
				new int[] { PyramidProperty.AngleLateralEdgeAndBase.ordinal() });
		// the angle at Beta is the pyramid's α, and so is the one its cosine names
		table.putOptionalTokens(TriangleProperty.CosineBeta.ordinal(), new String[] { ExprTags.cosName, Messages.translate("α") },
				ColorPalette.violetColor(), MeasureKind.Angle, true);
		rightSolverTwoThirds = new TriangleSolver2(ShapeType.RightTriangle, table);
		rightSolverTwoThirds.setLinkage(getShapeType());
		rightSolverTwoThirds.setConstruction(ProblemType.TriangularPyramidCrossSectionTwoThirdsRightTriangle);
	}

	/**
	 * Builds the isosceles face solver with the six pairs of mapToIsoscelesVariable;
	 * buildSymbolTable is keyed on Alpha, the apex angle between the two lateral edges.
	 */
	private void ensureFaceTriangle() {
		if (isoscelesSolver != null) {
			isoscelesSolver.clear();
			return;
		}
		ArgumentTable table = TriangleProblem.buildSymbolTable(TriangleProperty.Alpha, true);
		table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(PyramidProperty.SideLength.ordinal()));
		table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(PyramidProperty.LateralEdge.ordinal()));
		table.copyToIndex(TriangleProperty.HeightA.ordinal(),
				cellTable.getSlot(PyramidProperty.LateralHeight.ordinal()));
		table.copyToIndex(TriangleProperty.Area.ordinal(), cellTable.getSlot(PyramidProperty.FaceArea.ordinal()));
		table.copyToIndex(TriangleProperty.Alpha.ordinal(),
				cellTable.getSlot(PyramidProperty.AngleLateralEdges.ordinal()));
		table.copyToIndex(TriangleProperty.Beta.ordinal(),
				cellTable.getSlot(PyramidProperty.AngleBaseAndLateralEdges.ordinal()));
		isoscelesSolver = new TriangleSolver2(ShapeType.IsoscelesTriangle, table);
		isoscelesSolver.setLinkage(ShapeType.TriangularPyramid);
		isoscelesSolver.setConstruction(ProblemType.TriangularPyramidFaceIsoscelesHalfTriangle);
	}

	/**
	 * Builds the cross-section solver with the seven pairs of mapToGeneralTriangleVariable; it
	 * gets a linkage but, unlike the face and right-triangle solvers, no construction type.
	 */
	private void ensureGeneralTriangle() {
		if (triangleSolver != null) {
			triangleSolver.clear();
			return;
		}
		ArgumentTable table = TriangleFormulas4.generalProblem(true);
		table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(PyramidProperty.BaseHeight.ordinal()));
		table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(PyramidProperty.LateralEdge.ordinal()));
		table.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(PyramidProperty.LateralHeight.ordinal()));
		table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getSlot(PyramidProperty.Height.ordinal()));
		table.copyToIndex(TriangleProperty.Area.ordinal(), cellTable.getSlot(PyramidProperty.AreaCrossSection.ordinal()));
		table.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.getSlot(PyramidProperty.AngleLateralHeightAndBase.ordinal()));
		table.copyToIndex(TriangleProperty.Gamma.ordinal(), cellTable.getSlot(PyramidProperty.AngleLateralEdgeAndBase.ordinal()));
		triangleSolver = new TriangleSolver2(ShapeType.Triangle, table);
		triangleSolver.setLinkage(getShapeType());
	}

	/**
	 * Entry point for a value typed into a cell. refreshCell and processCell run first; if
	 * processCell reports errors they are returned and the field keeps its old value. Otherwise
	 * the value is stored through the matching setter, so updateValue sees both old and new
	 * values, and null is returned; callers must treat null as success.
	 */
	@Override
	public Diagnostics evaluate(int property, MathNode value) {
		PyramidProperty property_ = PyramidProperty.values()[property];
		refreshCell(property);
		Diagnostics res = processCell(property, value);
		if (res.hasErrors())
			return res;
		switch (property_) {
		case SideLength:
			setSideLength(value);
			break;
		case Height:
			setHeight(value);
			break;
		case AngleBaseAndLateralEdges:
			setAngleBaseAndLateralEdges(value);
			break;
		case AngleLateralEdgeAndBase:
			setAngleLateralEdgeAndBase(value);
			break;
		case LateralEdge:
			setLateralEdge(value);
			break;
		case AngleLateralEdges:
			setAngleLateralEdges(value);
			break;
		case AngleLateralHeightAndBase:
			setAngleLateralHeightAndBase(value);
			break;
		case AreaCrossSection:
			setAreaCrossSection(value);
			break;
		case BaseArea:
			setBaseArea(value);
			break;
		case BaseHeight:
			setBaseHeight(value);
			break;
		case BaseHeightOneThird:
			setBaseHeightOneThird(value);
			break;
		case BaseHeightTwoThirds:
			setBaseHeightTwoThirds(value);
			break;
		// Area and base perimeter have no field of their own: they are kept in the inherited
		// outputValue and inputValue, reached through setCenter and setOrigin.
		case Area:
			setCenter(value);
			break;
		case Volume:
			setVolume(value);
			break;
		case FaceArea:
			setFaceArea(value);
			break;
		case BasePerimeter:
			setOrigin(value);
			break;
		case LateralHeight:
			setLateralHeight(value);
			break;
		default:
			return null;
		}
		return null;
	}

	/**
	 * Stores a value straight into its field with no updateValue call. The derive methods use it
	 * to write results during recalculate, and resetSheets uses it with null to wipe outputs. Area
	 * and BasePerimeter go to outputValue and inputValue.
	 */
	@Override
	public void setCell(int property, MathNode value) {
		PyramidProperty property_ = PyramidProperty.values()[property];
		switch (property_) {
		case SideLength:
			this.sideLength = value;
			return;
		case Height:
			height = value;
			return;
		case Area:
			outputValue = value;
			return;
		case Volume:
			volume = value;
			return;
		case FaceArea:
			faceArea = value;
			return;
		case BaseArea:
			baseArea = value;
			return;
		case BaseHeight:
			baseHeight = value;
			return;
		case BaseHeightOneThird:
			baseHeightOneThird = value;
			return;
		case BaseHeightTwoThirds:
			baseHeightTwoTHirds = value;
			return;
		case BasePerimeter:
			inputValue = value;
			return;
		case LateralHeight:
			lateralHeight = value;
			return;
		case LateralEdge:
			lateralEdge = value;
			return;
		case AngleLateralEdgeAndBase:
			angleLateralEdgeAndBase = value;
			return;
		case AngleBaseAndLateralEdges:
			angleBaseAndLateralEdges = value;
			return;
		case AngleLateralEdges:
			angleLateralEdges = value;
			return;
		case AngleLateralHeightAndBase:
			angleLateralHeightAndBase = value;
			return;
		case AreaCrossSection:
			areaCrossSection = value;
			return;
		default:
			return;
		}
	}

	public MathNode getAngleBaseAndLateralEdges() {
		return angleBaseAndLateralEdges;
	}

	public MathNode getAngleLateralEdgeAndBase() {
		return angleLateralEdgeAndBase;
	}

	public MathNode getAngleLateralEdges() {
		return angleLateralEdges;
	}

	public MathNode getAngleLateralHeightAndBase() {
		return angleLateralHeightAndBase;
	}

	public MathNode getAreaCrossSection() {
		return areaCrossSection;
	}

	public MathNode getBaseArea() {
		return baseArea;
	}

	public MathNode getBaseHeight() {
		return baseHeight;
	}

	public MathNode getBaseHeightOneThird() {
		return baseHeightOneThird;
	}

	public MathNode getBaseHeightTwoThirds() {
		return baseHeightTwoTHirds;
	}

	public MathNode getFaceArea() {
		return faceArea;
	}

	public MathNode getHeight() {
		return height;
	}

	public MathNode getLateralEdge() {
		return lateralEdge;
	}

	public MathNode getLateralHeight() {
		return lateralHeight;
	}

	/**
	 * Used as the linkage for the one-third, two-thirds and cross-section solvers.
	 */
	public ShapeType getShapeType() {
		return ShapeType.TriangularPyramid;
	}

	public MathNode getSideLength() {
		return sideLength;
	}

	public MathNode getVolume() {
		return volume;
	}

	/**
	 * Validates an entered value without storing it. The value becomes a Range; each case below
	 * narrows the range using whatever other cells are known, and validateRange at the end turns
	 * the final bounds into diagnostics. A null cell returns an empty result, and NaN or infinity
	 * is reported as an error before any bound is considered. The TriangleSolver2 objects built
	 * here are local and distinct from the cached derive solvers, so validation leaves
	 * recalculate's state untouched.
	 */
	@Override
	protected Diagnostics evaluateCell(int property, MathNode cell) {
		PyramidProperty property_ = PyramidProperty.values()[property];
		Diagnostics result = new Diagnostics(property, cellTable.getTokens(property));
		if (cell == null) {
			return result;
		}
		Range range = new Range(cell.getValue());
		if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
			result.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
			return result;
		}
		// отрицательные значения отсекаются всегда
		if (range.getValue() <= 0) {
			// A zero floor is added only when the value is at or below zero, giving validateRange
			// a bound to reject it with.
			range.setLowerBound(0);
			range.setLowerSet(true);
		}
		switch (property_) {
		// Side length: a local isosceles solver loaded with the known face values narrows the side
		// first, then closed-form caps follow from lateral height, lateral edge, face area and
		// total area.
		case SideLength: {
			if (this.lateralEdge != null || this.faceArea != null || this.angleBaseAndLateralEdges != null
					|| this.angleLateralEdges != null || this.lateralHeight != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
				solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
				solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralEdge);
				solver.setCell(TriangleProperty.HeightA.ordinal(), this.lateralHeight);
				solver.setCell(TriangleProperty.Area.ordinal(), this.faceArea);
				solver.setCell(TriangleProperty.Alpha.ordinal(), this.angleLateralEdges);
				solver.setCell(TriangleProperty.Beta.ordinal(), this.angleBaseAndLateralEdges);
				solver.constrainSide(TriangleProperty.SideA, cell, range);
			}
			if (this.lateralHeight != null) {
				// A face's lateral height exceeds the base inradius a/(2√3), so a < 2√3·h₁.
				double maxSide = this.lateralHeight.getValue() * 2.0 * MathUtils.pow(3.0, 0.5);
				// Each cap below is applied only when both the entered value and the current upper
				// bound are at or beyond it, so a value in range is left alone and a tighter bound
				// set earlier survives. With lateral height 1 the cap is 2√3 ≈ 3.46: entering a
				// side of 5 lowers the upper bound to 3.46, while entering 3 changes nothing.
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			if (this.lateralEdge != null) {
				// The lateral edge exceeds the circumradius a/√3, which gives a < √3·b; for b = 2
				// the cap is about 3.46.
				double maxSide = this.lateralEdge.getValue() * MathUtils.pow(3.0, 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			if (this.faceArea != null) {
				// Face area F = a·h₁/2 with h₁ > a/(2√3) gives a² < 4√3·F; for F = 3 the cap is
				// about 4.56.
				double maxSide = MathUtils.pow(this.faceArea.getValue() * 4.0 * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			if (this.outputValue != null) {
				// The total area S = B + 3F exceeds a²·√3/2, so a² < 2√3·S/3; for S = 10 the side
				// cap is about 3.40.
				double maxSide = MathUtils.pow(this.outputValue.getValue() * 2.0 * MathUtils.pow(3.0, 0.5) / 3.0, 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			break;
		}
		// Height: up to three local solvers narrow it, the cross-section with the height as its
		// altitude and the two right triangles where the height is the leg SideB.
		case Height:
			if (this.sideLength != null || this.areaCrossSection != null || this.angleLateralEdgeAndBase != null
				|| this.angleLateralHeightAndBase != null || this.lateralEdge != null || this.lateralHeight != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.Triangle);
				solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
				solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralHeight);
				solver.setCell(TriangleProperty.SideA.ordinal(), this.baseHeight);
				solver.setCell(TriangleProperty.Area.ordinal(), this.areaCrossSection);
				solver.setCell(TriangleProperty.Beta.ordinal(), this.angleLateralHeightAndBase);
				solver.setCell(TriangleProperty.Gamma.ordinal(), this.angleLateralEdgeAndBase);
				solver.constrainHeightRange(TriangleProperty.HeightA, cell, range);
			}
			// The one-third triangle uses the known lateral height, one third of the base height
			// and the lateral height's angle; mapToOneThirdVariable(property_) turns the Height
			// target into SideB.
			if (this.lateralHeight != null || this.angleLateralHeightAndBase != null || this.baseHeightOneThird != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.RightTriangle);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.LateralHeight).ordinal(), this.lateralHeight);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.BaseHeightOneThird).ordinal(), this.baseHeightOneThird);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.AngleLateralHeightAndBase).ordinal(), this.angleLateralHeightAndBase);
				solver.constrainSide(mapToOneThirdVariable(property_), cell, range);
			}
			// Likewise for the two-thirds triangle with the lateral edge, two thirds of the base
			// height and the edge's angle.
			if (this.lateralEdge != null || this.angleLateralEdgeAndBase != null || this.baseHeightTwoTHirds != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.RightTriangle);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.LateralEdge).ordinal(), this.lateralEdge);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.BaseHeightTwoThirds).ordinal(), this.baseHeightTwoTHirds);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.AngleLateralEdgeAndBase).ordinal(), this.angleLateralEdgeAndBase);
				solver.constrainSide(mapToTwoThirdsVariable(property_), cell, range);
			}
			break;
		// Total area: S = B + 3F and 3F exceeds B, so S > 2B, S > 3F and S < 6F; three times the
		// cross-section area is a further floor. For F = 5 the total must lie between 15 and 30.
		// Floors use the mirror test: applied only when the value and the current lower bound are
		// both at or below the limit.
		case Area: {
			if (this.baseArea != null) {
				double minArea = 2 * this.baseArea.getValue();
				if (MathUtils.lessOrEqual(range.getValue(), minArea) && MathUtils.lessOrEqual(range.getLowerBound(), minArea)) {
					range.setLowerBound(minArea);
					range.setLowerSet(true);
				}
			}
			if (this.faceArea != null) {
				double minArea = 3 * this.faceArea.getValue();
				if (MathUtils.lessOrEqual(range.getValue(), minArea) && MathUtils.lessOrEqual(range.getLowerBound(), minArea)) {
					range.setLowerBound(minArea);
					range.setLowerSet(true);
				}
				double maxArea = 6 * this.faceArea.getValue();
				if (MathUtils.greaterOrEqual(range.getValue(), maxArea) && MathUtils.greaterOrEqual(range.getUpperBound(), maxArea)) {
					range.setUpperBound(maxArea);
					range.setUpperSet(true);
				}
			}
			if (this.areaCrossSection != null) {
				double minArea = 3 * this.areaCrossSection.getValue();
				if (MathUtils.lessOrEqual(range.getValue(), minArea) && MathUtils.lessOrEqual(range.getLowerBound(), minArea)) {
					range.setLowerBound(minArea);
					range.setLowerSet(true);
				}
			}
			break;
		}
		// Face area is bounded by the total from both sides: S/6 becomes the lower bound and S/3
		// the upper one, so S = 30 admits faces between 5 and 10. The cross-section area and a
		// third of the base area are further floors.
		case FaceArea: {
			if (this.outputValue != null) {
				double maxArea = this.outputValue.getValue() / 6;
				if (MathUtils.lessOrEqual(range.getValue(), maxArea) && MathUtils.lessOrEqual(range.getLowerBound(), maxArea)) {
					range.setLowerBound(maxArea);
					range.setLowerSet(true);
				}
				double minArea = this.outputValue.getValue() / 3;
				if (MathUtils.greaterOrEqual(range.getValue(), minArea) && MathUtils.greaterOrEqual(range.getUpperBound(), minArea)) {
					range.setUpperBound(minArea);
					range.setUpperSet(true);
				}
			}
			if (this.areaCrossSection != null) {
				double maxArea = this.areaCrossSection.getValue();
				if (MathUtils.lessOrEqual(range.getValue(), maxArea) && MathUtils.lessOrEqual(range.getLowerBound(), maxArea)) {
					range.setLowerBound(maxArea);
					range.setLowerSet(true);
				}
			}
			if (this.baseArea != null) {
				double maxArea = this.baseArea.getValue() / 3;
				if (MathUtils.lessOrEqual(range.getValue(), maxArea) && MathUtils.lessOrEqual(range.getLowerBound(), maxArea)) {
					range.setLowerBound(maxArea);
					range.setLowerSet(true);
				}
			}
			// The face solver then bounds the area from the known face lengths and angles.
			if (this.lateralEdge != null || this.sideLength != null || this.angleBaseAndLateralEdges != null
				|| this.angleLateralEdges != null || this.lateralHeight != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
				solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
				solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralEdge);
				solver.setCell(TriangleProperty.HeightA.ordinal(), this.lateralHeight);
				solver.setCell(TriangleProperty.SideA.ordinal(), this.sideLength);
				solver.setCell(TriangleProperty.Alpha.ordinal(), this.angleLateralEdges);
				solver.setCell(TriangleProperty.Beta.ordinal(), this.angleBaseAndLateralEdges);
				solver.constrainArea(TriangleProperty.Area.ordinal(), cell, range);
			}
			break;
		}
		// The base perimeter is checked as three sides: the local face solver bounds one side, and
		// those bounds are scaled back up.
		case BasePerimeter:
			if (this.lateralEdge != null || this.faceArea != null || this.angleBaseAndLateralEdges != null
				|| this.angleLateralEdges != null || this.lateralHeight != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
				solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
				solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralEdge);
				solver.setCell(TriangleProperty.HeightA.ordinal(), this.lateralHeight);
				solver.setCell(TriangleProperty.Area.ordinal(), this.faceArea);
				solver.setCell(TriangleProperty.Alpha.ordinal(), this.angleLateralEdges);
				solver.setCell(TriangleProperty.Beta.ordinal(), this.angleBaseAndLateralEdges);
				// the side is a third of the perimeter; its bounds are scaled back afterwards
				MathNode side = CompositeExpression.multiply(cell, new FractionExpression(1L, 3L));
				range.setValue(side.getValue());
				solver.constrainSide(TriangleProperty.SideA, side, range);
				range.setValue(cell.getValue());
				// Double.MAX_VALUE stands for an open upper bound and is left as it is, and a zero
				// floor needs no scaling. A side capped at 3.46 caps the perimeter at about 10.39.
				if (range.getUpperBound() < Double.MAX_VALUE) {
					range.setUpperBound(range.getUpperBound() * 3);
				}
				if (range.getLowerBound() > 0) {
					range.setLowerBound(range.getLowerBound() * 3);
				}
			}
			// The remaining caps are the side-length caps multiplied by three.
			if (this.lateralHeight != null) {
				double maxSide = this.lateralHeight.getValue() * 2.0 * MathUtils.pow(3.0, 0.5) * 3.0;
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			if (this.lateralEdge != null) {
				double maxSide = this.lateralEdge.getValue() * MathUtils.pow(3.0, 0.5) * 3.0;
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			if (this.faceArea != null) {
				double maxSide = MathUtils.pow(this.faceArea.getValue() * 4.0 * MathUtils.pow(3.0, 0.5), 0.5) * 3.0;
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			if (this.outputValue != null) {
				double maxSide = MathUtils.pow(this.outputValue.getValue() * 2.0 * MathUtils.pow(3.0, 0.5) / 3.0, 0.5) * 3.0;
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			break;
		// Base-area caps: B < 3F, B < S/2, B < (3√3/4)·b² and B < 3√3·h₁², the latter two being
		// the side caps put into B = √3·a²/4. For b = 2 the cap is about 5.20.
		case BaseArea:
			if (this.faceArea != null) {
				double minArea = this.faceArea.getValue() * 3;
				if (MathUtils.greaterOrEqual(range.getValue(), minArea) && MathUtils.greaterOrEqual(range.getUpperBound(), minArea)) {
					range.setUpperBound(minArea);
					range.setUpperSet(true);
				}
			}
			if (this.outputValue != null) {
				double minArea = this.outputValue.getValue() / 2;
				if (MathUtils.greaterOrEqual(range.getValue(), minArea) && MathUtils.greaterOrEqual(range.getUpperBound(), minArea)) {
					range.setUpperBound(minArea);
					range.setUpperSet(true);
				}
			}
			if (this.lateralEdge != null) {
				double minArea = MathUtils.pow(this.lateralEdge.getValue(), 2.0) * 0.75 * MathUtils.pow(3.0, 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), minArea) && MathUtils.greaterOrEqual(range.getUpperBound(), minArea)) {
					range.setUpperBound(minArea);
					range.setUpperSet(true);
				}
			}
			if (this.lateralHeight != null) {
				double minArea = MathUtils.pow(this.lateralHeight.getValue(), 2.0) * 3.0 * MathUtils.pow(3.0, 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), minArea) && MathUtils.greaterOrEqual(range.getUpperBound(), minArea)) {
					range.setUpperBound(minArea);
					range.setUpperSet(true);
				}
			}
			break;
		// Base height: the cross-section solver works on it as SideA first, then closed-form caps
		// follow from lateral height, lateral edge, face area and total area.
		case BaseHeight:
			if (this.height != null || this.areaCrossSection != null || this.angleLateralEdgeAndBase != null
				|| this.angleLateralHeightAndBase != null || this.lateralEdge != null || this.lateralHeight != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.Triangle);
				solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
				solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralHeight);
				solver.setCell(TriangleProperty.HeightA.ordinal(), this.height);
				solver.setCell(TriangleProperty.Area.ordinal(), this.areaCrossSection);
				solver.setCell(TriangleProperty.Beta.ordinal(), this.angleLateralHeightAndBase);
				solver.setCell(TriangleProperty.Gamma.ordinal(), this.angleLateralEdgeAndBase);
				solver.constrainSide(TriangleProperty.SideA, cell, range);
			}
			// The base height is three inradii and the inradius is a leg under h₁, so it stays
			// below 3·h₁; with h₁ = 2 the cap is 6. Being one and a half circumradii, it also
			// stays below 1.5·b.
			if (this.lateralHeight != null) {
				double maxSide = 3 * this.lateralHeight.getValue();
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			if (this.lateralEdge != null) {
				double maxSide = 1.5 * this.lateralEdge.getValue();
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			if (this.faceArea != null) {
				// The base height a√3/2 with a² < 4√3·F gives a square below 3√3·F; for F = 3 the
				// cap is about 3.95.
				double maxSide = MathUtils.pow(this.faceArea.getValue() * 3.0 * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			// The total area caps the base height at the square root of √3·S; for S = 10 that is
			// about 4.16.
			if (this.outputValue != null) {
				double maxSide = MathUtils.pow(this.outputValue.getValue() * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxSide) && MathUtils.greaterOrEqual(range.getUpperBound(), maxSide)) {
					range.setUpperBound(maxSide);
					range.setUpperSet(true);
				}
			}
			break;
		// One third of the base height equals the inradius r; it is narrowed by the one-third
		// right triangle, then capped by h₁ (a leg below its hypotenuse) and by b/2, because the
		// circumradius 2r is below b. With b = 4 the cap is 2.
		case BaseHeightOneThird:
			if (this.lateralHeight != null || this.angleLateralHeightAndBase != null || this.height != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.RightTriangle);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.LateralHeight).ordinal(), this.lateralHeight);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.Height).ordinal(), this.height);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.AngleLateralHeightAndBase).ordinal(), this.angleLateralHeightAndBase);
				solver.constrainSide(mapToOneThirdVariable(property_), cell, range);
			}
			if (this.lateralHeight != null) {
				double maxR = this.lateralHeight.getValue();
				if (MathUtils.greaterOrEqual(range.getValue(), maxR) && MathUtils.greaterOrEqual(range.getUpperBound(), maxR)) {
					range.setUpperBound(maxR);
					range.setUpperSet(true);
				}
			}
			if (this.lateralEdge != null) {
				double maxR = 0.5 * this.lateralEdge.getValue();
				if (MathUtils.greaterOrEqual(range.getValue(), maxR) && MathUtils.greaterOrEqual(range.getUpperBound(), maxR)) {
					range.setUpperBound(maxR);
					range.setUpperSet(true);
				}
			}
			if (this.faceArea != null) {
				// r = a/(2√3) with a² < 4√3·F gives r² < √3·F/3; for F = 3, r stays below about
				// 1.32.
				double maxR = MathUtils.pow(this.faceArea.getValue() * MathUtils.pow(3.0, 0.5) / 3.0, 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxR) && MathUtils.greaterOrEqual(range.getUpperBound(), maxR)) {
					range.setUpperBound(maxR);
					range.setUpperSet(true);
				}
			}
			if (this.outputValue != null) {
				// The total-area cap is the square root of √3·S/9; for S = 10 it is about 1.39.
				double maxR = MathUtils.pow(this.outputValue.getValue() * MathUtils.pow(3.0, 0.5) / 9.0, 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxR) && MathUtils.greaterOrEqual(range.getUpperBound(), maxR)) {
					range.setUpperBound(maxR);
					range.setUpperSet(true);
				}
			}
			break;
		// Two thirds of the base height is the circumradius R = 2r; after the two-thirds solver it
		// is capped by 2·h₁ and by the lateral edge, its hypotenuse. With h₁ = 2 the first cap is
		// 4.
		case BaseHeightTwoThirds:
			if (this.lateralEdge != null || this.angleLateralEdgeAndBase != null || this.height != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.RightTriangle);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.LateralEdge).ordinal(), this.lateralEdge);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.Height).ordinal(), this.height);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.AngleLateralEdgeAndBase).ordinal(), this.angleLateralEdgeAndBase);
				solver.constrainSide(mapToTwoThirdsVariable(property_), cell, range);
			}
			if (this.lateralHeight != null) {
				double maxR = 2 * this.lateralHeight.getValue();
				if (MathUtils.greaterOrEqual(range.getValue(), maxR) && MathUtils.greaterOrEqual(range.getUpperBound(), maxR)) {
					range.setUpperBound(maxR);
					range.setUpperSet(true);
				}
			}
			if (this.lateralEdge != null) {
				double maxR = this.lateralEdge.getValue();
				if (MathUtils.greaterOrEqual(range.getValue(), maxR) && MathUtils.greaterOrEqual(range.getUpperBound(), maxR)) {
					range.setUpperBound(maxR);
					range.setUpperSet(true);
				}
			}
			if (this.faceArea != null) {
				// R = a/√3 with a² < 4√3·F gives R² < (4/3)·√3·F; for F = 3, R stays below about
				// 2.63.
				double maxR = MathUtils.pow(this.faceArea.getValue() * 1.3333333333333333 * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxR) && MathUtils.greaterOrEqual(range.getUpperBound(), maxR)) {
					range.setUpperBound(maxR);
					range.setUpperSet(true);
				}
			}
			if (this.outputValue != null) {
				// The total-area cap is the square root of (4/9)·√3·S; for S = 10 it is about
				// 2.77.
				double maxR = MathUtils.pow(this.outputValue.getValue() * 0.4444444444444444 * MathUtils.pow(3.0, 0.5), 0.5);
				if (MathUtils.greaterOrEqual(range.getValue(), maxR) && MathUtils.greaterOrEqual(range.getUpperBound(), maxR)) {
					range.setUpperBound(maxR);
					range.setUpperSet(true);
				}
			}
			break;
		// Lateral edge: it is SideB in both the cross-section and the face triangle and the
		// hypotenuse of the two-thirds triangle, so up to three local solvers narrow it before the
		// floor of a/√3 is applied.
		case LateralEdge:
			if (this.sideLength != null || this.areaCrossSection != null || this.angleLateralEdgeAndBase != null
					|| this.angleLateralHeightAndBase != null || this.height != null || this.lateralHeight != null) {
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.Triangle);
					solver.setCell(TriangleProperty.HeightA.ordinal(), this.height);
					solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralHeight);
					solver.setCell(TriangleProperty.SideA.ordinal(), this.baseHeight);
					solver.setCell(TriangleProperty.Area.ordinal(), this.areaCrossSection);
					solver.setCell(TriangleProperty.Beta.ordinal(), this.angleLateralHeightAndBase);
					solver.setCell(TriangleProperty.Gamma.ordinal(), this.angleLateralEdgeAndBase);
					solver.constrainSide(TriangleProperty.SideB, cell, range);
			}
			if (this.sideLength != null || this.faceArea != null || this.angleBaseAndLateralEdges != null
					|| this.angleLateralEdges != null || this.lateralHeight != null) {
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
					solver.setCell(TriangleProperty.SideA.ordinal(), this.sideLength);
					solver.setCell(TriangleProperty.HeightA.ordinal(), this.lateralHeight);
					solver.setCell(TriangleProperty.Area.ordinal(), this.faceArea);
					solver.setCell(TriangleProperty.Alpha.ordinal(), this.angleLateralEdges);
					solver.setCell(TriangleProperty.Beta.ordinal(), this.angleBaseAndLateralEdges);
					solver.constrainSide(TriangleProperty.SideB, cell, range);
			}
			if (this.height != null || this.angleLateralEdgeAndBase != null || this.baseHeightTwoTHirds != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.RightTriangle);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.Height).ordinal(), this.height);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.BaseHeightTwoThirds).ordinal(), this.baseHeightTwoTHirds);
				solver.setCell(mapToTwoThirdsVariable(PyramidProperty.AngleLateralEdgeAndBase).ordinal(), this.angleLateralEdgeAndBase);
				solver.constrainSide(mapToTwoThirdsVariable(property_), cell, range);
			}
			if (this.sideLength != null) {
				// Bounds the lateral edge by the side: b > a/sqrt(3), the base's circumradius, the
				// limit as the apex sinks into the base. With a = 6, b stays above about 3.46.
				double minEdge = this.sideLength.getValue() / MathUtils.pow(3.0, 0.5);
				if (MathUtils.lessOrEqual(range.getValue(), minEdge) && MathUtils.lessOrEqual(range.getLowerBound(), minEdge)) {
					range.setLowerBound(minEdge);
					range.setLowerSet(true);
				}
			}
			break;
		// Lateral height: SideC of the cross-section, the face's altitude (hence
		// constrainHeightRange) and the hypotenuse of the one-third triangle; the floor a/(2√3)
		// follows.
		case LateralHeight:
			if (this.sideLength != null || this.areaCrossSection != null || this.angleLateralEdgeAndBase != null
					|| this.angleLateralHeightAndBase != null || this.height != null || this.lateralEdge != null) {
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.Triangle);
					solver.setCell(TriangleProperty.HeightA.ordinal(), this.height);
					solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
					solver.setCell(TriangleProperty.SideA.ordinal(), this.baseHeight);
					solver.setCell(TriangleProperty.Area.ordinal(), this.areaCrossSection);
					solver.setCell(TriangleProperty.Beta.ordinal(), this.angleLateralHeightAndBase);
					solver.setCell(TriangleProperty.Gamma.ordinal(), this.angleLateralEdgeAndBase);
					solver.constrainSide(TriangleProperty.SideC, cell, range);
			}
			if (this.lateralEdge != null || this.faceArea != null || this.angleBaseAndLateralEdges != null
					|| this.angleLateralEdges != null || this.sideLength != null) {
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
					solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
					solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralEdge);
					solver.setCell(TriangleProperty.SideA.ordinal(), this.sideLength);
					solver.setCell(TriangleProperty.Area.ordinal(), this.faceArea);
					solver.setCell(TriangleProperty.Alpha.ordinal(), this.angleLateralEdges);
					solver.setCell(TriangleProperty.Beta.ordinal(), this.angleBaseAndLateralEdges);
					solver.constrainHeightRange(TriangleProperty.HeightA, cell, range);
			}
			if (this.height != null || this.angleLateralHeightAndBase != null || this.baseHeightOneThird != null) {
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.RightTriangle);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.Height).ordinal(), this.height);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.BaseHeightOneThird).ordinal(), this.baseHeightOneThird);
				solver.setCell(mapToOneThirdVariable(PyramidProperty.AngleLateralHeightAndBase).ordinal(), this.angleLateralHeightAndBase);
				solver.constrainSide(mapToOneThirdVariable(property_), cell, range);
			}
			if (this.sideLength != null) {
				// Bounds the lateral height by the side: h₁ > a/(2√3), the base's inradius, the
				// limit as the apex sinks into the base. With a = 6, h₁ stays above about 1.73.
				double minHeight = this.sideLength.getValue() / (2 * MathUtils.pow(3.0, 0.5));
				if (MathUtils.lessOrEqual(range.getValue(), minHeight) && MathUtils.lessOrEqual(range.getLowerBound(), minHeight)) {
					range.setLowerBound(minHeight);
					range.setLowerSet(true);
				}
			}
			break;
		// Angles are in degrees. The lateral edge's angle with the base is capped at 90°, then
		// narrowed by the cross-section solver and the two-thirds solver; both are built whichever
		// cells are known and get the current fields, null ones included. constrainArea is called
		// with the angle's index here.
		case AngleLateralEdgeAndBase: {
			if (range.getValue() >= 90 && range.getUpperBound() >= 90) {
				range.setUpperBound(90);
				range.setUpperSet(true);
			}
			TriangleSolver2 solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(TriangleProperty.HeightA.ordinal(), this.height);
			solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
			solver.setCell(TriangleProperty.SideA.ordinal(), this.baseHeight);
			solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralHeight);
			solver.setCell(TriangleProperty.Beta.ordinal(), this.angleLateralHeightAndBase);
			solver.setCell(TriangleProperty.Area.ordinal(), this.areaCrossSection);
			solver.constrainArea(TriangleProperty.Gamma.ordinal(), cell, range);
			TriangleSolver2 solver2 = new TriangleSolver2(ShapeType.RightTriangle);
			solver2.setCell(mapToTwoThirdsVariable(PyramidProperty.Height).ordinal(), this.height);
			solver2.setCell(mapToTwoThirdsVariable(PyramidProperty.BaseHeightTwoThirds).ordinal(), this.baseHeightTwoTHirds);
			solver2.setCell(mapToTwoThirdsVariable(PyramidProperty.LateralEdge).ordinal(), this.lateralEdge);
			solver2.constrainArea(mapToTwoThirdsVariable(property_).ordinal(), cell, range);
			break;
		}
		// Three equal apex angles meet at the apex and sum to under 360°, so each is under 120°
		// and each face base angle, (180° − α)/2, is over 30°; 30 therefore becomes the floor.
		case AngleBaseAndLateralEdges: {
			if (range.getValue() <= 30 && range.getLowerBound() <= 30) {
				range.setLowerBound(30);
				range.setLowerSet(true);
			}
			TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
			solver.setCell(TriangleProperty.SideA.ordinal(), this.sideLength);
			solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
			solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralEdge);
			solver.setCell(TriangleProperty.HeightA.ordinal(), this.lateralHeight);
			solver.setCell(TriangleProperty.Area.ordinal(), this.faceArea);
			solver.setCell(TriangleProperty.Alpha.ordinal(), this.angleLateralEdges);
			solver.constrainArea(TriangleProperty.Beta.ordinal(), cell, range);
			break;
		}
		// The apex angle between lateral edges is capped at 120° for the same reason before the
		// face solver narrows it.
		case AngleLateralEdges: {
			if (range.getValue() >= 120 && range.getUpperBound() >= 120) {
				range.setUpperBound(120);
				range.setUpperSet(true);
			}
			TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
			solver.setCell(TriangleProperty.SideA.ordinal(), this.sideLength);
			solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
			solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralEdge);
			solver.setCell(TriangleProperty.HeightA.ordinal(), this.lateralHeight);
			solver.setCell(TriangleProperty.Area.ordinal(), this.faceArea);
			solver.setCell(TriangleProperty.Beta.ordinal(), this.angleBaseAndLateralEdges);
			solver.constrainArea(TriangleProperty.Alpha.ordinal(), cell, range);
			break;
		}
		// The lateral height's angle with the base: capped at 90°, then narrowed by the
		// cross-section solver and by the one-third right triangle.
		case AngleLateralHeightAndBase: {
			if (range.getValue() >= 90 && range.getUpperBound() >= 90) {
				range.setUpperBound(90);
				range.setUpperSet(true);
			}
			TriangleSolver2 solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(TriangleProperty.HeightA.ordinal(), this.height);
			solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
			solver.setCell(TriangleProperty.SideA.ordinal(), this.baseHeight);
			solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralHeight);
			solver.setCell(TriangleProperty.Area.ordinal(), this.areaCrossSection);
			solver.setCell(TriangleProperty.Gamma.ordinal(), this.angleLateralEdgeAndBase);
			solver.constrainArea(TriangleProperty.Beta.ordinal(), cell, range);
			TriangleSolver2 solver2 = new TriangleSolver2(ShapeType.RightTriangle);
			solver2.setCell(mapToOneThirdVariable(PyramidProperty.LateralHeight).ordinal(), this.lateralHeight);
			solver2.setCell(mapToOneThirdVariable(PyramidProperty.BaseHeightOneThird).ordinal(), this.baseHeightOneThird);
			solver2.setCell(mapToOneThirdVariable(PyramidProperty.Height).ordinal(), this.height);
			solver2.constrainArea(mapToOneThirdVariable(property_).ordinal(), cell, range);
			break;
		}
		// Cross-section area: below a face area, since the base height is below a and the pyramid
		// height below h₁, and below S/3, since S exceeds 3F.
		case AreaCrossSection: {
			if (this.outputValue != null) {
				double minArea = this.outputValue.getValue() / 3;
				if (MathUtils.greaterOrEqual(range.getValue(), minArea) && MathUtils.greaterOrEqual(range.getUpperBound(), minArea)) {
					range.setUpperBound(minArea);
					range.setUpperSet(true);
				}
			}
			if (this.faceArea != null) {
				double maxArea = this.faceArea.getValue();
				if (MathUtils.greaterOrEqual(range.getValue(), maxArea) && MathUtils.greaterOrEqual(range.getUpperBound(), maxArea)) {
					range.setUpperBound(maxArea);
					range.setUpperSet(true);
				}
			}
			if (this.sideLength != null || this.lateralHeight != null || this.angleLateralEdgeAndBase != null
					|| this.angleLateralHeightAndBase != null || this.height != null || this.lateralEdge != null) {
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.Triangle);
					solver.setCell(TriangleProperty.HeightA.ordinal(), this.height);
					solver.setCell(TriangleProperty.SideB.ordinal(), this.lateralEdge);
					solver.setCell(TriangleProperty.SideA.ordinal(), this.baseHeight);
					solver.setCell(TriangleProperty.SideC.ordinal(), this.lateralHeight);
					solver.setCell(TriangleProperty.Beta.ordinal(), this.angleLateralHeightAndBase);
					solver.setCell(TriangleProperty.Gamma.ordinal(), this.angleLateralEdgeAndBase);
					solver.constrainArea(TriangleProperty.Area.ordinal(), cell, range);
			}
			break;
		}
		default:
			break;
		}
		// Hands the narrowed bounds and their set flags to validateRange, which writes any
		// diagnostics into result.
		validateRange(result, range.getLowerBound(), range.getLowerSet(), range.getUpperBound(), range.getUpperSet());
		return result;
	}

	/**
	 * Each public setter follows this pattern: keep the old node, assign the new one, then pass
	 * both to updateValue with the property's ordinal.
	 */
	public void setSideLength(MathNode sideLength) {
		MathNode value = this.sideLength;
		this.sideLength = sideLength;
		updateValue(PyramidProperty.SideLength.ordinal(), this.sideLength, value);
	}

	public void setHeight(MathNode Height) {
		MathNode value = this.height;
		this.height = Height;
		updateValue(PyramidProperty.Height.ordinal(), this.height, value);
	}

	public void setVolume(MathNode volume) {
		MathNode value = this.volume;
		this.volume = volume;
		updateValue(PyramidProperty.Volume.ordinal(), this.volume, value);
	}

	/**
	 * Angle setters also mark the new node editable before reporting it.
	 */
	public void setAngleBaseAndLateralEdges(MathNode angleBaseAndLateralEdges) {
		MathNode value = this.angleBaseAndLateralEdges;
		this.angleBaseAndLateralEdges = angleBaseAndLateralEdges;
		if (this.angleBaseAndLateralEdges != null) {
			this.angleBaseAndLateralEdges.setEditable(true);
		}
		updateValue(PyramidProperty.AngleBaseAndLateralEdges.ordinal(), this.angleBaseAndLateralEdges, value);
	}

	/**
	 * Derives one face value from two others through the isosceles solver, and does nothing unless
	 * both inputs are known. Auto-recalculation is off while input1 goes in, so the solver works
	 * only once input2 has arrived. If the destination was produced, a sheet is opened, filled
	 * with the solver's formula sheet, the input steps, the solver's first part and its
	 * calculations, and closed; the value itself is written through setCell.
	 */
	public void deriveFaceTriangle(PyramidProperty output, PyramidProperty input1, PyramidProperty input2) {
		MathNode value1 = getCellValue(input1.ordinal());
		MathNode value2 = getCellValue(input2.ordinal());
		if (value1 != null && value2 != null) {
			int property = output.ordinal();
			TriangleProperty source1 = mapToIsoscelesVariable(input1);
			TriangleProperty source2 = mapToIsoscelesVariable(input2);
			TriangleProperty destination = mapToIsoscelesVariable(output);
			ensureFaceTriangle();
			if (isoscelesSolver != null) {
				isoscelesSolver.setCurrentProperty(destination);
				isoscelesSolver.setAutoRecalc(false);
				isoscelesSolver.evaluate(source1.ordinal(), value1);
				isoscelesSolver.setAutoRecalc(true);
				isoscelesSolver.evaluate(source2.ordinal(), value2);
				// A null destination means the solver could not reach the target from these
				// inputs; then no sheet is opened and the field stays as it was.
				if (isoscelesSolver.getCellValue(destination.ordinal()) != null) {
					beginCalculation(property);
					isoscelesSolver.expandLists(destination.ordinal());
					appendPart(property, isoscelesSolver.getFormulaSheet(destination.ordinal()));
					calculateInputs(property, new int[] { input1.ordinal(), input2.ordinal() });
					insertPart(property, isoscelesSolver.getFirstPart(destination.ordinal()));
					setCell(property, isoscelesSolver.getCellValue(destination.ordinal()));
					appendList(property, isoscelesSolver.getCalculations(destination.ordinal()), 0);
					endCalculation(property);
				}
			}
		}
	}

	/**
	 * Same sequence on the cross-section solver, except that the input steps are recorded before
	 * the formula sheet and no first part is inserted.
	 */
	public void deriveGeneralTriangle(PyramidProperty output, PyramidProperty input1, PyramidProperty input2) {
		MathNode value1 = getCellValue(input1.ordinal());
		MathNode value2 = getCellValue(input2.ordinal());
		if (value1 != null && value2 != null) {
			int property = output.ordinal();
			TriangleProperty source1 = mapToGeneralTriangleVariable(input1);
			TriangleProperty source2 = mapToGeneralTriangleVariable(input2);
			TriangleProperty destination = mapToGeneralTriangleVariable(output);
			ensureGeneralTriangle();
			if (triangleSolver != null) {
				triangleSolver.setCurrentProperty(destination);
				triangleSolver.setAutoRecalc(false);
				triangleSolver.evaluate(source1.ordinal(), value1);
				triangleSolver.setAutoRecalc(true);
				triangleSolver.evaluate(source2.ordinal(), value2);
				if (triangleSolver.getCellValue(destination.ordinal()) != null) {
					beginCalculation(property);
					triangleSolver.expandLists(destination.ordinal());
					calculateInputs(property, new int[] { input1.ordinal(), input2.ordinal() });
					appendPart(property, triangleSolver.getFormulaSheet(destination.ordinal()));
					setCell(property, triangleSolver.getCellValue(destination.ordinal()));
					appendList(property, triangleSolver.getCalculations(destination.ordinal()), 0);
					endCalculation(property);
				}
			}
		}
	}

	/**
	 * Two-thirds right-triangle version. When the edge's base angle plays no part, the hint names
	 * the height-division property and the Pythagorean theorem; height 4 and two thirds of the
	 * base height 3, for example, give a lateral edge of 5. When that angle is an input or the
	 * output, the hint names a trigonometric function.
	 */
	public void deriveTwoThirdsTriangle(PyramidProperty output, PyramidProperty input1, PyramidProperty input2) {
		MathNode value1 = getCellValue(input1.ordinal());
		MathNode value2 = getCellValue(input2.ordinal());
		if (value1 != null && value2 != null) {
			int property = output.ordinal();
			TriangleProperty source1 = mapToTwoThirdsVariable(input1);
			TriangleProperty source2 = mapToTwoThirdsVariable(input2);
			TriangleProperty destination = mapToTwoThirdsVariable(output);
			ensureTwoThirdsTriangle();
			if (rightSolverTwoThirds != null) {
				rightSolverTwoThirds.setCurrentProperty(destination);
				rightSolverTwoThirds.setAutoRecalc(false);
				rightSolverTwoThirds.evaluate(source1.ordinal(), value1);
				rightSolverTwoThirds.setAutoRecalc(true);
				rightSolverTwoThirds.evaluate(source2.ordinal(), value2);
				if (rightSolverTwoThirds.getCellValue(destination.ordinal()) != null) {
					beginCalculation(property);
					rightSolverTwoThirds.expandLists(destination.ordinal());
					appendPart(property, rightSolverTwoThirds.getFormulaSheet(destination.ordinal()));
					calculateInputs(property, new int[] { input1.ordinal(), input2.ordinal() });
					Hint hint;
					if (input1 != PyramidProperty.AngleLateralEdgeAndBase
							&& input2 != PyramidProperty.AngleLateralEdgeAndBase
							&& output != PyramidProperty.AngleLateralEdgeAndBase) {
						hint = HintFactory.createDefaultHint(
								ProblemType.TriangularPyramidCrossSectionTwoThirdsRightTriangle.ordinal(),
								new ArrayList<Integer>(Arrays.asList(input1.ordinal(), input2.ordinal())),
								new ArrayList<Integer>(Arrays.asList(property)),
								TheoremKind.HeightsInTriangularPyramidDivisionProperty, TheoremKind.PythagoreanTheorem);
					} else {
						hint = HintFactory.createDefaultHint(
								ProblemType.TriangularPyramidCrossSectionTwoThirdsRightTriangle.ordinal(),
								new ArrayList<Integer>(Arrays.asList(input1.ordinal(), input2.ordinal())),
								new ArrayList<Integer>(Arrays.asList(property)),
								TheoremKind.TrigonometricFunction);
					}
					// Inserting at position 0 puts the hint ahead of the lines already on the
					// sheet.
					getCalculations(property).insertItem(0, new MathLine(hint));
					setCell(property, rightSolverTwoThirds.getCellValue(destination.ordinal()));
					appendList(property, rightSolverTwoThirds.getCalculations(destination.ordinal()), 0);
					endCalculation(property);
				}
			}
		}
	}

	/**
	 * One-third counterpart: one third of the base height 3 and height 4 give a lateral height of
	 * 5 under the Pythagorean hint, while involving the lateral height's base angle switches the
	 * hint to trigonometry.
	 */
	public void deriveOneThirdTriangle(PyramidProperty output, PyramidProperty input1, PyramidProperty input2) {
		MathNode value1 = getCellValue(input1.ordinal());
		MathNode value2 = getCellValue(input2.ordinal());
		if (value1 != null && value2 != null) {
			int property = output.ordinal();
			TriangleProperty source1 = mapToOneThirdVariable(input1);
			TriangleProperty source2 = mapToOneThirdVariable(input2);
			TriangleProperty destination = mapToOneThirdVariable(output);
			ensureOneThirdTriangle();
			if (rightSolverOneThird != null) {
				rightSolverOneThird.setCurrentProperty(destination);
				rightSolverOneThird.setAutoRecalc(false);
				rightSolverOneThird.evaluate(source1.ordinal(), value1);
				rightSolverOneThird.setAutoRecalc(true);
				rightSolverOneThird.evaluate(source2.ordinal(), value2);
				if (rightSolverOneThird.getCellValue(destination.ordinal()) != null) {
					beginCalculation(property);
					rightSolverOneThird.expandLists(destination.ordinal());
					appendPart(property, rightSolverOneThird.getFormulaSheet(destination.ordinal()));
					calculateInputs(property, new int[] { input1.ordinal(), input2.ordinal() });
					Hint hint;
					if (input1 != PyramidProperty.AngleLateralHeightAndBase
							&& input2 != PyramidProperty.AngleLateralHeightAndBase
							&& output != PyramidProperty.AngleLateralHeightAndBase) {
						hint = HintFactory.createDefaultHint(
								ProblemType.TriangularPyramidCrossSectionOneThirdsRightTriangle.ordinal(),
								new ArrayList<Integer>(Arrays.asList(input1.ordinal(), input2.ordinal())),
								new ArrayList<Integer>(Arrays.asList(property)),
								TheoremKind.HeightsInTriangularPyramidDivisionProperty, TheoremKind.PythagoreanTheorem);
					} else {
						hint = HintFactory.createDefaultHint(
								ProblemType.TriangularPyramidCrossSectionOneThirdsRightTriangle.ordinal(),
								new ArrayList<Integer>(Arrays.asList(input1.ordinal(), input2.ordinal())),
								new ArrayList<Integer>(Arrays.asList(property)),
								TheoremKind.TrigonometricFunction);
					}
					getCalculations(property).insertItem(0, new MathLine(hint));
					setCell(property, rightSolverOneThird.getCellValue(destination.ordinal()));
					appendList(property, rightSolverOneThird.getCalculations(destination.ordinal()), 0);
					endCalculation(property);
				}
			}
		}
	}

	/**
	 * Derives one base value from a single other one, so no auto-recalc toggling is needed. For a
	 * side of 6 the matching base values are a base height of 3√3 ≈ 5.20, one third √3, two thirds
	 * 2√3, perimeter 18 and area 9√3.
	 */
	public void deriveBaseTriangle(PyramidProperty output, PyramidProperty input) {
		MathNode value = getCellValue(input.ordinal());
		if (value != null) {
			int property = output.ordinal();
			TriangleProperty source = mapToBaseTriangleVariable(input);
			TriangleProperty destination = mapToBaseTriangleVariable(output);
			ensureBaseTriangle();
			if (equilateralSolver != null) {
				equilateralSolver.setCurrentProperty(destination);
				equilateralSolver.evaluate(source.ordinal(), value);
				if (equilateralSolver.getCellValue(destination.ordinal()) != null) {
					beginCalculation(property);
					equilateralSolver.expandLists(destination.ordinal());
					appendPart(property, equilateralSolver.getFormulaSheet(destination.ordinal()));
					calculateInputs(property, new int[] { input.ordinal() });
					setCell(property, equilateralSolver.getCellValue(destination.ordinal()));
					appendList(property, equilateralSolver.getCalculations(destination.ordinal()), 0);
					endCalculation(property);
				}
			}
		}
	}

	/**
	 * Area lives in the inherited outputValue; the old node is captured before super.setCenter
	 * replaces it, so updateValue can compare the two.
	 */
	@Override
	public void setCenter(MathNode value) {
		MathNode temp = outputValue;
		super.setCenter(value);
		updateValue(PyramidProperty.Area.ordinal(), outputValue, temp);
	}

	/**
	 * Same for the base perimeter, held in the inherited inputValue.
	 */
	@Override
	public void setOrigin(MathNode value) {
		MathNode temp = this.inputValue;
		super.setOrigin(value);
		updateValue(PyramidProperty.BasePerimeter.ordinal(), this.inputValue, temp);
	}

	public void setAngleLateralEdgeAndBase(MathNode angleLateralEdgeAndBase) {
		MathNode temp = this.angleLateralEdgeAndBase;
		this.angleLateralEdgeAndBase = angleLateralEdgeAndBase;
		if (this.angleLateralEdgeAndBase != null) {
			this.angleLateralEdgeAndBase.setEditable(true);
		}
		updateValue(PyramidProperty.AngleLateralEdgeAndBase.ordinal(), this.angleLateralEdgeAndBase, temp);
	}

	public void setAngleLateralEdges(MathNode angleLateralEdges) {
		MathNode temp = this.angleLateralEdges;
		this.angleLateralEdges = angleLateralEdges;
		if (this.angleLateralEdges != null) {
			this.angleLateralEdges.setEditable(true);
		}
		updateValue(PyramidProperty.AngleLateralEdges.ordinal(), this.angleLateralEdges, temp);
	}

	public void setAngleLateralHeightAndBase(MathNode angleLateralHeightAndBase) {
		MathNode temp = this.angleLateralHeightAndBase;
		this.angleLateralHeightAndBase = angleLateralHeightAndBase;
		if (this.angleLateralHeightAndBase != null) {
			this.angleLateralHeightAndBase.setEditable(true);
		}
		updateValue(PyramidProperty.AngleLateralHeightAndBase.ordinal(), this.angleLateralHeightAndBase, temp);
	}

	public void setAreaCrossSection(MathNode value) {
		MathNode temp = this.areaCrossSection;
		this.areaCrossSection = value;
		updateValue(PyramidProperty.AreaCrossSection.ordinal(), this.areaCrossSection, temp);
	}

	/**
	 * Clears the pyramid's own value fields before super.clear runs; the cached solvers are not
	 * touched here and are discarded by the next recalculate.
	 */
	@Override
	public void clear() {
		sideLength = null;
		height = null;
		volume = null;
		faceArea = null;
		baseArea = null;
		baseHeight = null;
		baseHeightOneThird = null;
		baseHeightTwoTHirds = null;
		lateralHeight = null;
		lateralEdge = null;
		angleLateralEdgeAndBase = null;
		angleBaseAndLateralEdges = null;
		angleLateralEdges = null;
		angleLateralHeightAndBase = null;
		areaCrossSection = null;
		super.clear();
	}

	/**
	 * Re-derives everything from the current inputs. onInit runs first; then, when one base angle
	 * is an input and the other is an output, that output is dropped, so the closing step derives
	 * it again instead of treating it as known.
	 */
	@Override
	protected void recalculate() {
		onInit();
		if (inputIds.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())
			&& outputIds.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())) {
			outputIds.remove(Integer.valueOf(PyramidProperty.AngleLateralEdgeAndBase.ordinal()));
		} else if (inputIds.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())
					&& outputIds.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())) {
			outputIds.remove(Integer.valueOf(PyramidProperty.AngleLateralHeightAndBase.ordinal()));
		}
		// inputs starts as a copy of inputIds plus outputIds, so every value already entered or
		// derived counts as known and canDerive will not take it as a target.
		ArrayList<Integer> inputs = (ArrayList<Integer>) inputIds.clone();
		inputs.addAll((ArrayList<Integer>) this.outputIds.clone());
		// Dropping the solvers makes each ensure method rebuild them against the current cellTable
		// slots.
		equilateralSolver = null;
		triangleSolver = null;
		rightSolverOneThird = null;
		rightSolverTwoThirds = null;
		isoscelesSolver = null;
		boolean repeat;
		// Each pass offers every property once, in this order. outputIds is added to inputs only
		// at the end of a pass, so a value derived in one pass can serve as a prerequisite only in
		// the next. The loop ends after a pass in which nothing matched; a property stops matching
		// once markOutput has put it into outputIds and the pass has ended.
		do {
			repeat = false;
			if (canDerive(PyramidProperty.SideLength, inputs)) {
				markOutput(PyramidProperty.SideLength.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.BaseArea, inputs)) {
				markOutput(PyramidProperty.BaseArea.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.BaseHeight, inputs)) {
				markOutput(PyramidProperty.BaseHeight.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.BaseHeightOneThird, inputs)) {
				markOutput(PyramidProperty.BaseHeightOneThird.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.BaseHeightTwoThirds, inputs)) {
				markOutput(PyramidProperty.BaseHeightTwoThirds.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.BasePerimeter, inputs)) {
				markOutput(PyramidProperty.BasePerimeter.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.LateralEdge, inputs)) {
				markOutput(PyramidProperty.LateralEdge.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.LateralHeight, inputs)) {
				markOutput(PyramidProperty.LateralHeight.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.Height, inputs)) {
				markOutput(PyramidProperty.Height.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.Area, inputs)) {
				markOutput(PyramidProperty.Area.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.Volume, inputs)) {
				markOutput(PyramidProperty.Volume.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.FaceArea, inputs)) {
				markOutput(PyramidProperty.FaceArea.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.AreaCrossSection, inputs)) {
				markOutput(PyramidProperty.AreaCrossSection.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.AngleLateralEdgeAndBase, inputs)) {
				markOutput(PyramidProperty.AngleLateralEdgeAndBase.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.AngleBaseAndLateralEdges, inputs)) {
				markOutput(PyramidProperty.AngleBaseAndLateralEdges.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.AngleLateralEdges, inputs)) {
				markOutput(PyramidProperty.AngleLateralEdges.ordinal());
				repeat = true;
			}
			if (canDerive(PyramidProperty.AngleLateralHeightAndBase, inputs)) {
				markOutput(PyramidProperty.AngleLateralHeightAndBase.ordinal());
				repeat = true;
			}
			// All of outputIds is appended again each pass; duplicates pile up, but the list is
			// only ever asked contains.
			inputs.addAll((ArrayList<Integer>) this.outputIds.clone());
		} while (repeat);
		// one given base angle still determines the other one
		if (this.inputIds.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())
			&& !this.outputIds.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())) {
			// Closing step: with one base angle given and the other not derived, deriveAngle fills
			// the other in through the tangent relation.
			deriveAngle(PyramidProperty.AngleLateralEdgeAndBase);
			markOutput(PyramidProperty.AngleLateralEdgeAndBase.ordinal());
		} else if (this.inputIds.contains(PyramidProperty.AngleLateralEdgeAndBase.ordinal())
			&& !this.outputIds.contains(PyramidProperty.AngleLateralHeightAndBase.ordinal())) {
			deriveAngle(PyramidProperty.AngleLateralHeightAndBase);
			markOutput(PyramidProperty.AngleLateralHeightAndBase.ordinal());
		}
	}

	/**
	 * Converts one base angle into the other. Both angles stand over the same pyramid height at
	 * distances r and 2r from the centre, so the tangent of the lateral height's angle is twice
	 * that of the lateral edge's angle. The method writes the general and substituted formula
	 * lines, builds tan(x)·2 or tan(x)·1/2 and takes atan of its numeric value back to degrees.
	 * 45° gives atan 2 ≈ 63.43°; 60° the other way gives atan 0.866 ≈ 40.89°.
	 */
	public void deriveAngle(PyramidProperty output) {
		PyramidProperty input = PyramidProperty.AngleLateralEdgeAndBase;
		if (output == PyramidProperty.AngleLateralEdgeAndBase) {
			input = PyramidProperty.AngleLateralHeightAndBase;
		}
		MathNode value = getCellValue(input.ordinal());
		if (value != null) {
			int property = output.ordinal();
			beginCalculation(property);
			getCalculations(property).addItem(new MathLine(generalFormula.formulaFor(property)));
			calculateInputs(property, new int[] { input.ordinal() });
			getCalculations(property).addItem(new MathLine(generalFormula.angleFormulaFor(property, value)));
			// The trig expression is built on radians, so the entered angle in degrees is
			// converted first.
			CompositeExpression radians = TrigFunction.degreesToRadians(value);
			TrigFunction tan = new TrigFunction(TrigFunction.TrigKind.Tg, radians);
			MathNode divided;
			// the tangents of the two angles differ by a factor of two
			if (output == PyramidProperty.AngleLateralHeightAndBase) {
				divided = CompositeExpression.multiply(tan, new FractionExpression(2L));
			} else {
				divided = CompositeExpression.multiply(tan, new FractionExpression(1L, 2L));
			}
			getCalculations(property).addItem(new MathLine(generalFormula.formatTermLabeled(property, divided, ExprTags.ctgName)));
			// The result is a decimal from Math.atan rather than an exact expression, and it is
			// marked editable like an entered angle.
			MathNode res = FractionExpression.fromDouble(MathUtils.radiansToDegrees(Math.atan(divided.getValue())));
			res.setEditable(true);
			getCalculations(property).addItem(new MathLine(generalFormula.resultFormula(property, res)));
			setCell(property, res);
			endCalculation(property);
		}
	}

	/**
	 * Nulls every output cell through setCell before the superclass resets its sheets, so only the
	 * entered values keep theirs; each entry of outputIds is taken as a property ordinal.
	 */
	@Override
	public void resetSheets() {
		for (Integer property : (ArrayList<Integer>) this.outputIds) {
			setCell(property, null);
		}
		super.resetSheets();
	}

	public void setFaceArea(MathNode faceArea) {
		MathNode value = this.faceArea;
		this.faceArea = faceArea;
		updateValue(PyramidProperty.FaceArea.ordinal(), this.faceArea, value);
	}

	public void setBaseArea(MathNode baseArea) {
		MathNode value = this.baseArea;
		this.baseArea = baseArea;
		updateValue(PyramidProperty.BaseArea.ordinal(), this.baseArea, value);
	}

	public void setBaseHeightOneThird(MathNode baseHeightOneThird) {
		MathNode value = this.baseHeightOneThird;
		this.baseHeightOneThird = baseHeightOneThird;
		updateValue(PyramidProperty.BaseHeightOneThird.ordinal(), this.baseHeightOneThird, value);
	}

	public void setBaseHeightTwoThirds(MathNode baseHeightTwoThirds) {
		MathNode value = this.baseHeightTwoTHirds;
		this.baseHeightTwoTHirds = baseHeightTwoThirds;
		updateValue(PyramidProperty.BaseHeightTwoThirds.ordinal(), this.baseHeightTwoTHirds, value);
	}

	public void setBaseHeight(MathNode baseHeight) {
		MathNode value = this.baseHeight;
		this.baseHeight = baseHeight;
		updateValue(PyramidProperty.BaseHeight.ordinal(), this.baseHeight, value);
	}

	public void setLateralHeight(MathNode lateralHeight) {
		MathNode value = this.lateralHeight;
		this.lateralHeight = lateralHeight;
		updateValue(PyramidProperty.LateralHeight.ordinal(), this.lateralHeight, value);
	}

	public void setLateralEdge(MathNode lateralEdge) {
		MathNode value = this.lateralEdge;
		this.lateralEdge = lateralEdge;
		updateValue(PyramidProperty.LateralEdge.ordinal(), this.lateralEdge, value);
	}

	/**
	 * F = (S − B)/3, built as (S + (−1)·B)·1/3 so the sheet shows an exact expression; S = 30 and
	 * B = 9 give 7. It returns without opening a sheet if either is unknown, and the result goes
	 * straight into faceArea rather than through setCell.
	 */
	public void deriveFaceArea() {
		if (outputValue == null || baseArea == null) {
			return;
		}
		int property = PyramidProperty.FaceArea.ordinal();
		beginCalculation(property);
		getCalculations(property).addItem(new MathLine(generalFormula.areaFormula()));
		getCalculations(property).addItem(new MathLine(generalFormula.faceAreaFormula()));
		calculateInputs(property, new int[] { PyramidProperty.Area.ordinal(), PyramidProperty.BaseArea.ordinal() });
		getCalculations(property).addItem(new MathLine(generalFormula.faceAreaFormulaWith(outputValue, baseArea)));
		MathNode br = CompositeExpression.multiply(baseArea, new FractionExpression(-1L));
		faceArea = CompositeExpression.multiply(CompositeExpression.add(outputValue, br), new FractionExpression(1L, 3L));
		getCalculations(property).addItem(new MathLine(generalFormula.resultFormula(property, faceArea)));
		endCalculation(property);
	}

	/**
	 * S = B + 3F; B = 9 and F = 7 give 30, stored directly in outputValue.
	 */
	public void deriveArea() {
		if (baseArea == null || faceArea == null) {
			return;
		}
		int property = PyramidProperty.Area.ordinal();
		beginCalculation(property);
		getCalculations(property).addItem(new MathLine(generalFormula.areaFormula()));
		calculateInputs(property, new int[] { PyramidProperty.BaseArea.ordinal(), PyramidProperty.FaceArea.ordinal() });
		getCalculations(property).addItem(new MathLine(generalFormula.areaFormulaWith(baseArea, faceArea)));
		MathNode br = CompositeExpression.multiply(faceArea, new FractionExpression(3L));
		outputValue = CompositeExpression.add(baseArea, br);
		getCalculations(property).addItem(new MathLine(generalFormula.resultFormula(property, outputValue)));
		endCalculation(property);
	}

	/**
	 * B = S − 3F, written as S + (−3)·F; S = 30 and F = 7 give 9, stored directly in baseArea.
	 */
	public void deriveBaseArea() {
		if (outputValue == null || faceArea == null) {
			return;
		}
		int property = PyramidProperty.BaseArea.ordinal();
		beginCalculation(property);
		getCalculations(property).addItem(new MathLine(generalFormula.areaFormula()));
		getCalculations(property).addItem(new MathLine(generalFormula.baseAreaFormula()));
		calculateInputs(property, new int[] { PyramidProperty.Area.ordinal(), PyramidProperty.FaceArea.ordinal() });
		getCalculations(property).addItem(new MathLine(generalFormula.baseAreaFormulaWith(outputValue, faceArea)));
		MathNode br = CompositeExpression.multiply(faceArea, new FractionExpression(-3L));
		baseArea = CompositeExpression.add(outputValue, br);
		getCalculations(property).addItem(new MathLine(generalFormula.resultFormula(property, baseArea)));
		endCalculation(property);
	}

	/**
	 * Solves the volume formulas for the output. value starts as the base area and is replaced by
	 * the side or the height according to otherInput; the method quits without a sheet if that
	 * value or the volume is unknown.
	 */
	public void deriveFromVolume(PyramidProperty output, PyramidProperty otherInput) {
		MathNode value = this.baseArea;
		if (otherInput == PyramidProperty.SideLength) {
			value = this.sideLength;
		} else if (otherInput == PyramidProperty.Height){
			value = this.height;
		}
		if (value == null || this.volume == null) {
			return;
		}
		int property = output.ordinal();
		beginCalculation(property);
		CompositeExpression div;
		// Side from volume and height: V = √3·a²·h/12 gives a² = 4√3·V/h, so V = 12√3 with h = 4
		// gives a side of 6.
		if (output == PyramidProperty.SideLength) {
			getCalculations(property).addItem(new MathLine(generalFormula.volumeFromSideFormula()));
			getCalculations(property).addItem(new MathLine(generalFormula.sideLengthFormula()));
			calculateInputs(property, new int[] { PyramidProperty.Volume.ordinal(), otherInput.ordinal() });
			getCalculations(property).addItem(new MathLine(generalFormula.sideLengthFormulaWith(volume, value)));
			MathNode p = CompositeExpression.multiply(this.volume, MathUtils.createSquareRoot(3L, 1L));
			p = CompositeExpression.multiply(p, new FractionExpression(4L));
			div = new CompositeExpression(p, CompositeExpression.Operator.Division, new Fraction(1L, 2L));
			div.setSecondOperand(height.clone());
			div.simplify();
		} else if (otherInput == PyramidProperty.SideLength && output == PyramidProperty.Height){
			getCalculations(property).addItem(new MathLine(generalFormula.volumeFromSideFormula()));
			getCalculations(property).addItem(new MathLine(generalFormula.heightFormula()));
			calculateInputs(property, new int[] { PyramidProperty.Volume.ordinal(), otherInput.ordinal() });
			getCalculations(property).addItem(new MathLine(generalFormula.heightFormulaWith(volume, value)));
			MathNode p = CompositeExpression.multiply(this.volume, MathUtils.createSquareRoot(3L, 1L));
			p = CompositeExpression.multiply(p, new FractionExpression(4L));
			div = new CompositeExpression(p, CompositeExpression.Operator.Division);
			div.setSecondOperand(CompositeExpression.power(sideLength, new Fraction(2L)));
			div.simplify();
		} else {
			getCalculations(property).addItem(new MathLine(generalFormula.volumeFormula()));
			getCalculations(property).addItem(new MathLine(generalFormula.volumeDerivedFormula(property)));
			calculateInputs(property, new int[] { PyramidProperty.Volume.ordinal(), otherInput.ordinal() });
			getCalculations(property).addItem(new MathLine(generalFormula.volumeDerivedFormulaWith(property, volume, value)));
			div = new CompositeExpression(CompositeExpression.multiply(volume, new FractionExpression(3L)),
					CompositeExpression.Operator.Division);
			div.setSecondOperand(value.clone());
			div.simplify();
		}
		// Unlike deriveVolume, this stores the result through setCell.
		setCell(property, div);
		getCalculations(property).addItem(new MathLine(generalFormula.resultFormula(property, div)));
		endCalculation(property);
	}

	/**
	 * Volume from the height and either the base area or the side; it quits if either is unknown
	 * and assigns the result to volume directly.
	 */
	public void deriveVolume(PyramidProperty otherInput) {
		MathNode value = baseArea;
		if (otherInput == PyramidProperty.SideLength) {
			value = sideLength;
		}
		if (value == null || this.height == null) {
			return;
		}
		int property = PyramidProperty.Volume.ordinal();
		beginCalculation(property);
		if (otherInput == PyramidProperty.SideLength) {
			getCalculations(property).addItem(new MathLine(generalFormula.volumeFromSideFormula()));
			calculateInputs(property, new int[] { PyramidProperty.Height.ordinal(), otherInput.ordinal() });
			getCalculations(property).addItem(new MathLine(generalFormula.volumeFromSideFormulaWith(value, this.height)));
			// V = a²·√3·h/12; a = 6 and h = 4 give 12√3 ≈ 20.78.
			MathNode p = CompositeExpression.power(value, new Fraction(2L));
			volume = CompositeExpression.multiply(p, MathUtils.createSquareRoot(3L, 1L));
			MathNode h = CompositeExpression.multiply(this.height, new FractionExpression(1L, 12L));
			volume = CompositeExpression.multiply(volume, h);
		} else {
			getCalculations(property).addItem(new MathLine(generalFormula.volumeFormula()));
			calculateInputs(property, new int[] { PyramidProperty.Height.ordinal(), otherInput.ordinal() });
			getCalculations(property).addItem(new MathLine(generalFormula.volumeFormulaWith(value, this.height)));
			// V = B·h/3; B = 15 and h = 4 give 20.
			volume = CompositeExpression.multiply(value, new FractionExpression(1L, 3L));
			volume = CompositeExpression.multiply(volume, this.height);
		}
		getCalculations(property).addItem(new MathLine(generalFormula.resultFormula(property, volume)));
		endCalculation(property);
	}

	/**
	 * Single-input face derivation, used when one face angle yields the other through β = (180° −
	 * α)/2. The sheet is built as in deriveFaceTriangle, but without the auto-recalc toggle, since
	 * only one value goes in.
	 */
	public void solveFaceFromAngle(PyramidProperty output, PyramidProperty otherInput) {
		MathNode value2 = getCellValue(otherInput.ordinal());
		if (value2 == null)
			return;
		int property = output.ordinal();
		TriangleProperty source2 = mapToIsoscelesVariable(otherInput);
		TriangleProperty destination = mapToIsoscelesVariable(output);
		ensureFaceTriangle();
		if (isoscelesSolver == null)
			return;
		isoscelesSolver.setCurrentProperty(destination);
		isoscelesSolver.evaluate(source2.ordinal(), value2);
		if (isoscelesSolver.getCellValue(destination.ordinal()) != null) {
			beginCalculation(property);
			isoscelesSolver.expandLists(destination.ordinal());
			appendPart(property, isoscelesSolver.getFormulaSheet(destination.ordinal()));
			calculateInputs(property, new int[] { otherInput.ordinal() });
			insertPart(property, isoscelesSolver.getFirstPart(destination.ordinal()));
			setCell(property, isoscelesSolver.getCellValue(destination.ordinal()));
			appendList(property, isoscelesSolver.getCalculations(destination.ordinal()), 0);
			endCalculation(property);
		}
	}

	@Override
	public String getTitle() {
		return getTitle8();
	}

	/**
	 * Central read used by every derive method; Area and BasePerimeter come from getCenter and
	 * getOrigin, the inherited fields.
	 */
	@Override
	public MathNode getCellValue(int property) {
		PyramidProperty property_ = PyramidProperty.values()[property];
		switch (property_) {
		case SideLength:
			return getSideLength();
		case Height:
			return getHeight();
		case Area:
			return getCenter();
		case Volume:
			return getVolume();
		case FaceArea:
			return getFaceArea();
		case BaseArea:
			return getBaseArea();
		case BaseHeight:
			return getBaseHeight();
		case BaseHeightOneThird:
			return getBaseHeightOneThird();
		case BaseHeightTwoThirds:
			return getBaseHeightTwoThirds();
		case BasePerimeter:
			return getOrigin();
		case LateralHeight:
			return getLateralHeight();
		case LateralEdge:
			return getLateralEdge();
		case AngleLateralEdgeAndBase:
			return getAngleLateralEdgeAndBase();
		case AngleBaseAndLateralEdges:
			return getAngleBaseAndLateralEdges();
		case AngleLateralEdges:
			return getAngleLateralEdges();
		case AngleLateralHeightAndBase:
			return getAngleLateralHeightAndBase();
		case AreaCrossSection:
			return getAreaCrossSection();
		default:
			return null;
		}
	}

	/**
	 * Default construction chains to the prism formula table and then to the default labels.
	 */
	public ShapeFactoryTriangularPyramid() {
		this(PrismFormulas.createTable());
	}

	/**
	 * Builds the reference formula list: titled groups for volume, total area, base area, face
	 * area and supplementary formulas. ensureBaseTriangle and ensureFaceTriangle are called so the
	 * cached solvers exist and their formulas can be read. Triangle formulas are resolved against
	 * each solver's own cell table, which holds the pyramid's slots copied in by the ensure
	 * methods.
	 */
	@Override
	public ArrayList getFlaggedList() {
		ArrayList result = new ArrayList<>();
		LineList lines = new LineList();
		lines.setTitle(Messages.get("Objętość"));
		lines.append(new MathLine(generalFormula.volumeFormula()));
		lines.append(new MathLine(generalFormula.volumeFromSideFormula()));
		result.add(lines);
		lines = new LineList();
		lines.setTitle(Messages.get("Pole powierzchni"));
		lines.append(new MathLine(generalFormula.areaFormula()));
		result.add(lines);
		lines = new LineList();
		lines.setTitle(Messages.get("Pole podstawy"));
		ensureBaseTriangle();
		TriangleFormulas baseFormulas = (TriangleFormulas) equilateralSolver.getSolver();
		lines.append(new MathLine(
				resolveDependencies(baseFormulas.areaFromSideFormula(), equilateralSolver.getCellTable())));
		lines.append(new MathLine(generalFormula.baseAreaFormula()));
		result.add(lines);
		lines = new LineList();
		lines.setTitle(Messages.get("Pole ściany bocznej"));
		ensureFaceTriangle();
		lines.append(
				new MathLine(resolveDependencies(((TriangleProblem) isoscelesSolver.getSolver())
						.areaFromSide(TriangleProperty.SideA.ordinal()), isoscelesSolver.getCellTable())));
		lines.append(new MathLine(generalFormula.faceAreaFormula()));
		result.add(lines);
		lines = new LineList();
		lines.setTitle(Messages.get("Wzory uzupełniające"));
		lines.append(new MathLine(generalFormula.sideLengthFormula()));
		lines.append(new MathLine(generalFormula.heightFormula(), 1));
		lines.append(new MathLine(resolveDependencies(
				baseFormulas.altitudeFormulaFor(TriangleProperty.Circumradius.ordinal()), equilateralSolver.getCellTable())));
		lines.append(new MathLine(resolveDependencies(
				baseFormulas.altitudeFormulaFor(TriangleProperty.Inradius.ordinal()), equilateralSolver.getCellTable()),
				1));
		lines.append(new MathLine(resolveDependencies(
				baseFormulas.radiusFormulaFor(TriangleProperty.Circumradius.ordinal()), equilateralSolver.getCellTable())));
		lines.append(new MathLine(resolveDependencies(
				baseFormulas.radiusFormulaFor(TriangleProperty.Inradius.ordinal()), equilateralSolver.getCellTable())));
		result.add(lines);
		return result;
	}

	/**
	 * Uses the default labels for the given table.
	 */
	public ShapeFactoryTriangularPyramid(ArgumentTable table) {
		this(table, PrismFormulas.createLabels());
	}

	/**
	 * Main constructor: assigns the inherited cellTable and names and builds generalFormula on the
	 * same table and labels, which the derive methods and getFlaggedList need.
	 */
	public ShapeFactoryTriangularPyramid(ArgumentTable table, LinkedHashMap labels) {
		cellTable = table;
		names = labels;
		generalFormula = new PrismFormulas(table, labels);
	}

	/**
	 * Localized title, also returned by getTitle.
	 */
	public static String getTitle8() {
		return Messages.get("Ostrosłup prawidłowy trójkątny");
	}
}
